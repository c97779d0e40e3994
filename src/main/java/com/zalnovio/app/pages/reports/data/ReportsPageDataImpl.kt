/*
 * Parses the report form JSON into read-only control descriptions, all at construction time.
 */
package com.zalnovio.app.pages.reports.data

import com.zalnovio.app.pages.reports.controls.combobox.ComboBoxItem
import org.json.JSONArray
import org.json.JSONObject

/** A report form page: {"controls": [{"id", "type": "photo"|"combobox", "caption", "mandatory", "multiple", "items": [{"title", "value"}]}]} */
class ReportsPageDataImpl(json: JSONObject) : IReportsPageData {

    override val controls: List<IReportsPageData.IReportControl> =
        json.optJSONArray("controls").objects().map { ReportControlImpl(it) }

    private class ReportControlImpl(json: JSONObject) : IReportsPageData.IReportControl {
        /**
         * optString and optBoolean give empty text and false for absent keys, so a partial control
         * still builds.
         */
        override val id: String = json.optString("id")
        override val type: String = json.optString("type")
        override val caption: String = json.optString("caption")
        override val isMandatory: Boolean = json.optBoolean("mandatory")
        override val isMultiple: Boolean = json.optBoolean("multiple")
        override val items: List<ComboBoxItem> =
            json.optJSONArray("items").objects().map { ComboBoxItem(it.optString("title"), it.optString("value")) }
    }
}

private fun JSONArray?.objects(): List<JSONObject> =
    if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }
