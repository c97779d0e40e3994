/*
 * Builds a report form in code from the page data and posts its answers through the app's
 * services. onCreateView makes, in data order, a caption and a view for each control of a known
 * type, and keeps those controls in a list that every other method walks. Sending checks all
 * controls, gathers each result under its control id and runs the reports service over the
 * network. Success clears every control, while failure only shows a message. Activity and
 * permission results reaching the fragment are handed to each control.
 */
package com.zalnovio.app.pages.reports

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.zalnovio.app.R
import com.zalnovio.app.core.Injector
import com.zalnovio.app.core.services.CallBack
import com.zalnovio.app.core.services.IServices
import com.zalnovio.app.data.IAppData
import com.zalnovio.app.layout.LayoutApplier
import com.zalnovio.app.pages.ConduitFragment
import com.zalnovio.app.pages.reports.controls.PhotoControl
import com.zalnovio.app.pages.reports.controls.ReportsControl
import com.zalnovio.app.pages.reports.controls.combobox.ComboboxControl
import com.zalnovio.app.pages.reports.data.IReportsPageData
import com.zalnovio.app.views.AlertSnackbar

/** The report form page: its controls in order, and a button that checks them and sends their results. */
class ReportsFragment(private val pageData: IReportsPageData) : ConduitFragment() {

    /**
     * Rebuilt by each onCreateView in form order; send and the result forwarding use it.
     */
    private val controls = ArrayList<ReportsControl<*>>()

    /**
     * Anchor for the snackbars; while it is null no message is shown.
     */
    private var rootView: FrameLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val isRtl = Injector.getInstance().inject(IAppData::class.java).isRtl
        val form = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            layoutDirection = if (isRtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
        }
        // Cleared first so a view built again does not keep controls tied to the old views.
        controls.clear()
        for (controlData in pageData.controls) {
            // A type other than photo or combobox is skipped whole: no caption, no view and no
            // entry in controls.
            val control = when (controlData.type) {
                PHOTO_CONTROL -> PhotoControl(controlData, this)
                COMBOBOX_CONTROL -> ComboboxControl(controlData, this)
                else -> continue
            }
            form.addView(TextView(requireContext()).apply {
                // A mandatory field's caption is passed into a format string; others show the
                // caption as it is.
                text = if (controlData.isMandatory)
                    getString(R.string.mandatory_field_caption_holder, controlData.caption)
                else
                    controlData.caption
            })
            form.addView(control.createControl(inflater, form, isRtl))
            controls.add(control)
        }
        form.addView(Button(requireContext()).apply {
            setText(R.string.report_send)
            setOnClickListener { send() }
        })
        LayoutApplier.getInstance().applyColors(form)

        rootView = FrameLayout(requireContext()).apply { addView(ScrollView(requireContext()).apply { addView(form) }) }
        return rootView!!
    }

    private fun send() {
        // every control checks itself, so each failing one shows its error
        if (controls.map { it.isValid() }.contains(false)) {
            showMessage(R.string.report_form_not_valid)
            return
        }
        // Keyed by control id, so if two controls share an id only the later one's result is sent.
        val results = HashMap<String, Any?>()
        controls.forEach { results[it.controlId] = it.getControlResult() }
        Injector.getInstance().inject(IServices::class.java).executeService(REPORTS_SERVICE_NAME, null, object : CallBack {
            override fun onResultsSucceeded(results: Any) {
                // The answer can come after the fragment has left its activity, when getString
                // would throw, so nothing is shown then.
                if (!isAdded) return
                showMessage(R.string.report_sent)
                // Only success clears the inputs; on failure they stay as entered.
                controls.forEach { it.clear() }
            }

            override fun onResultsFail(results: List<String>?, errorMessage: String?, rejected: Boolean?) {
                if (isAdded) showMessage(R.string.report_send_failed)
            }
        }, results, IServices.ExecType.FORCE_NETWORK, null)
    }

    private fun showMessage(textRes: Int) {
        rootView?.let { AlertSnackbar.make(it, BaseTransientBottomBar.LENGTH_LONG, getString(textRes)).show() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every control receives every result; the base control ignores them.
        controls.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        controls.forEach { it.onRequestPermissionsResult(requestCode, permissions) }
    }

    companion object {
        private const val REPORTS_SERVICE_NAME = "CMS_REPORTS_POST"
        private const val PHOTO_CONTROL = "photo"
        private const val COMBOBOX_CONTROL = "combobox"
    }
}
