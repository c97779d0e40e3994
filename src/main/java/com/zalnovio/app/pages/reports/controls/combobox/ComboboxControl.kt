/*
 * A form field that shows the chosen items as text and opens a picking dialog on tap.
 * selectedItems holds the choice: the dialog's OK replaces it, clear empties it, and showSelection
 * redraws the text from it. The result sent is a JSON array of the chosen values.
 */
package com.zalnovio.app.pages.reports.controls.combobox

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnovio.app.R
import com.zalnovio.app.pages.reports.ReportsFragment
import com.zalnovio.app.pages.reports.controls.ReportsControl
import com.zalnovio.app.pages.reports.data.IReportsPageData
import org.json.JSONArray

class ComboboxControl(controlData: IReportsPageData.IReportControl, reportsFragment: ReportsFragment) :
    ReportsControl<TextView>(controlData, reportsFragment) {

    private var selectedItems: List<ComboBoxItem> = emptyList()

    override fun createControl(inflater: LayoutInflater, parent: ViewGroup, isRtl: Boolean): TextView {
        view = TextView(context).apply {
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            textDirection = if (isRtl) View.TEXT_DIRECTION_RTL else View.TEXT_DIRECTION_LTR
            setPadding(PADDING_PX, PADDING_PX, PADDING_PX, PADDING_PX)
            setOnClickListener { openDialog(isRtl) }
        }
        showSelection()
        return view!!
    }

    private fun openDialog(isRtl: Boolean) {
        ComboboxDialog.newInstance(
            isRtl, mControlData.isMultiple, mControlData.caption,
            context.getString(android.R.string.ok), context.getString(android.R.string.cancel),
            mControlData.items, selectedItems.map { it.mValue }
        ).setOnOkButtonClickListener(object : ComboboxDialog.OnOkButtonClickListener {
            override fun onClick(checkedItems: List<ComboBoxItem>) {
                selectedItems = checkedItems
                showSelection()
            }
        }).show(mReportsFragment.childFragmentManager, DIALOG_TAG)
    }

    private fun showSelection() {
        // Also removes the error border that an earlier failed isValid set.
        view?.setBackgroundColor(Color.TRANSPARENT)
        // Titles are joined with ", ", so A and B show as "A, B"; nothing chosen shows the
        // ellipsis.
        view?.text = if (selectedItems.isEmpty()) NOTHING_SELECTED else selectedItems.joinToString { it.mTitle }
    }

    override fun isValid(): Boolean {
        // Only a mandatory field with nothing chosen fails; an optional one is always valid.
        if (mControlData.isMandatory && selectedItems.isEmpty()) {
            view?.setBackgroundResource(R.drawable.bg_white_transparent_rounded_with_error_border_20dp)
            return false
        }
        return true
    }

    /**
     * An empty choice gives an empty JSON array, not null.
     */
    override fun getControlResult(): Any = JSONArray(selectedItems.map { it.mValue })

    override fun clear() {
        selectedItems = emptyList()
        showSelection()
    }

    companion object {
        private const val DIALOG_TAG = "combobox"
        private const val NOTHING_SELECTED = "…"
        /**
         * Raw pixels, not dp, on every screen density.
         */
        private const val PADDING_PX = 24
    }
}
