/*
 * Shows a list of ComboBoxItem entries in a dialog for picking one or several. It pre-checks
 * entries whose mValue is in a given list and hands the checked items to a listener when OK is
 * pressed. newInstance stores every setting in the fragment arguments, and the private getters
 * read them back from that bundle on each access, so they survive fragment recreation, while the
 * OK listener lives only in a field. onCreateView builds the list and its check state, and the OK
 * button then gathers checked positions, reports them and dismisses.
 */
package com.zalnovio.app.pages.reports.controls.combobox

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.zalnovio.app.R
import com.zalnovio.app.layout.LayoutApplier

class ComboboxDialog : DialogFragment() {

    interface OnOkButtonClickListener {
        fun onClick(checkedItems: List<ComboBoxItem>)
    }

    /**
     * Set through setOnOkButtonClickListener; while null, OK only dismisses the dialog.
     */
    private var onOkButtonClickListener: OnOkButtonClickListener? = null

    private var adapter: ComboBoxAdapter? = null
    private var listView: ListView? = null

    /**
     * Each getter calls requireArguments, which throws if the fragment was created without
     * arguments, so build it with newInstance.
     */
    private val isRtl get() = requireArguments().getBoolean(KEY_IS_RTL)
    private val isMultiple get() = requireArguments().getBoolean(KEY_IS_MULTIPLE)
    private val controlCaption get() = requireArguments().getString(KEY_CONTROL_CAPTION)
    private val okButtonText get() = requireArguments().getString(KEY_OK_BUTTON_TEXT)
    private val cancelButtonText get() = requireArguments().getString(KEY_CANCEL_BUTTON_TEXT)
    private val items get() = requireArguments().getParcelableArrayList<ComboBoxItem>(KEY_ITEMS)
    private val selectedItems get() = requireArguments().getStringArrayList(KEY_SELECTED_ITEMS)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(
                if(isRtl)
                    R.layout.report_combobox_dialog_fragment_rtl
                else
                    R.layout.report_combobox_dialog_fragment,
                container
        )

        initCancelButton(view)
        initOkButton(view)

        view.findViewById<TextView>(R.id.title).text = controlCaption

        adapter = ComboBoxAdapter(activity as Context, items, isRtl, isMultiple)
        listView = view.findViewById<ListView>(R.id.list_view)?.apply {
            adapter = this@ComboboxDialog.adapter
        }

        if(isMultiple) {
            listView?.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        } else {
            listView?.choiceMode = ListView.CHOICE_MODE_SINGLE
        }

        // Runs only when preselected values exist: each item whose mValue is in the list is
        // checked, and the list scrolls to the first such item. E.g. values [a, b, c] with
        // selection [b, c]: multiple mode checks 1 and 2 and scrolls to 1; single mode checks 1
        // and stops.
        if(selectedItems?.isNotEmpty() == true) {
            var firstSelectedItemIndex = -1

            for (it in items!!.indices) {
                if(selectedItems!!.contains(items!![it].mValue)) {
                    if(firstSelectedItemIndex == -1) {
                        firstSelectedItemIndex = it
                    }

                    listView?.setItemChecked(it, true)

                    // Single choice: stop at the first match
                    if(!isMultiple) break
                }
            }

            listView?.setSelection(firstSelectedItemIndex)
        }

        listView?.dividerHeight = 0

        // Window features must be requested before the dialog's content is set, which
        // DialogFragment does after this method returns.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)

        LayoutApplier.getInstance().applyColors(view)
        return view
    }

    private fun initCancelButton(root: View) {
        root.findViewById<TextView>(R.id.button_cancel).run {
            setTextColor(Color.TRANSPARENT)
            text = cancelButtonText
            setOnClickListener {
                dialog!!.dismiss()
            }
        }
    }

    private fun initOkButton(root: View) {
        root.findViewById<TextView>(R.id.button_ok).run {
            setTextColor(Color.TRANSPARENT)
            text = okButtonText
            setOnClickListener {
                handleOkButtonClick()

                // Dismisses even when nothing was reported, as with no listener or no checked
                // rows.
                dismiss()
            }
        }
    }

    private fun handleOkButtonClick() {
        if(onOkButtonClickListener == null) {
            return
        }

        val checked = mutableListOf<ComboBoxItem>()
        // A sparse map from position to checked flag that can keep false entries for unchecked
        // rows, so only true values are collected. E.g. {1: true, 3: false, 4: true} yields the
        // adapter items at 1 and 4, in key order.
        val checkedPositions = listView!!.checkedItemPositions

        // With nothing recorded the listener is not called at all, rather than being called with
        // an empty list.
        if(checkedPositions == null || checkedPositions.size() == 0) {
            return
        }

        (0 until checkedPositions.size()).forEach {
            if(checkedPositions.valueAt(it)) {
                checked.add(adapter!!.getItem(checkedPositions.keyAt(it)))
            }
        }

        onOkButtonClickListener!!.onClick(checked)
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    fun setOnOkButtonClickListener(
            onOkButtonClickListener: OnOkButtonClickListener?
    ): ComboboxDialog {
        this.onOkButtonClickListener = onOkButtonClickListener
        return this
    }

    companion object {
        private val KEY_IS_RTL = "KEY_IS_RTL"
        private val KEY_IS_MULTIPLE = "KEY_IS_MULTIPLE"
        private val KEY_CONTROL_CAPTION = "KEY_CONTROL_CAPTION"
        private val KEY_OK_BUTTON_TEXT = "KEY_OK_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = "KEY_CANCEL_BUTTON_TEXT"
        private val KEY_ITEMS = "KEY_ITEMS"
        private val KEY_SELECTED_ITEMS = "KEY_SELECTED_ITEMS"

        /**
         * Both items and selectedItems must be non-null, since each is copied into an ArrayList
         * through !!, which throws on null. Pass an empty list for no preselection.
         */
        fun newInstance(isRtl: Boolean, isMultiple: Boolean,
                        controlCaption: String?, okButtonText: String?,
                        cancelButtonText: String?, items: List<ComboBoxItem>?,
                        selectedItems: List<String>?): ComboboxDialog {
            val args = bundleOf(
                KEY_IS_RTL to isRtl,
                KEY_IS_MULTIPLE to isMultiple,
                KEY_CONTROL_CAPTION to controlCaption,
                KEY_OK_BUTTON_TEXT to okButtonText,
                KEY_CANCEL_BUTTON_TEXT to cancelButtonText,
                KEY_ITEMS to ArrayList(items!!),
                KEY_SELECTED_ITEMS to ArrayList(selectedItems!!)
            )

            val dialog = ComboboxDialog()
            dialog.arguments = args

            return dialog
        }
    }
}
