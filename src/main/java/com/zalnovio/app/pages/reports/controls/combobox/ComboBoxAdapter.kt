/*
 * Adapts combobox items to Android's built-in rows: check marks when several may be chosen, radio
 * buttons when only one may, and no rows for a null list. Each row gets the form's text direction
 * as it is handed out.
 */
package com.zalnovio.app.pages.reports.controls.combobox

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

class ComboBoxAdapter(context: Context, items: List<ComboBoxItem>?, private val isRtl: Boolean, isMultiple: Boolean) :
    ArrayAdapter<ComboBoxItem>(
        context,
        if (isMultiple) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_single_choice,
        items.orEmpty()
    ) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getView(position, convertView, parent).apply {
            layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
}
