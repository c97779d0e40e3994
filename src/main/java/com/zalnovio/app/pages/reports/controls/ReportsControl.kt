package com.zalnovio.app.pages.reports.controls

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zalnovio.app.pages.reports.ReportsFragment
import com.zalnovio.app.pages.reports.data.IReportsPageData

/** One control of a report form: it makes its view, checks itself and gives its result. */
abstract class ReportsControl<T : View>(
    protected val mControlData: IReportsPageData.IReportControl,
    protected val mReportsFragment: ReportsFragment
) {
    var view: T? = null

    val fragment: Fragment get() = mReportsFragment

    val context: Context get() = mReportsFragment.requireContext()

    val controlId: String get() = mControlData.id

    abstract fun isValid(): Boolean

    abstract fun getControlResult(): Any

    abstract fun createControl(inflater: LayoutInflater, parent: ViewGroup, isRtl: Boolean): T

    open fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // a control that starts no activity has no result to take
    }

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>) {
        // a control that asks no permission has nothing to do
    }

    abstract fun clear()
}
