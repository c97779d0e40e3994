/*
 * Describes a report form as a list of controls, each with an id, type, caption, flags and
 * options.
 */
package com.zalnovio.app.pages.reports.data

import com.zalnovio.app.pages.reports.controls.combobox.ComboBoxItem

interface IReportsPageData {

    val controls: List<IReportControl>

    interface IReportControl {
        val id: String
        val type: String
        val caption: String
        val isMandatory: Boolean
        val isMultiple: Boolean
        val items: List<ComboBoxItem>
    }
}
