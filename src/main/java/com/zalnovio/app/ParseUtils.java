/*
 * Reads string values from a JSONObject and falls back to a default for a null object, a missing
 * key or a JSON null.
 */
package com.zalnovio.app;

import org.json.JSONObject;

public final class ParseUtils {

    private ParseUtils() {
    }

    public static String getStringValueNotNull(JSONObject json, String key) {
        return getStringValueNotNull(json, key, "");
    }

    public static String getStringValueNotNull(JSONObject json, String key, String defaultValue) {
        // The isNull check matters because optString would turn a JSON null into the text "null".
        return json != null && json.has(key) && !json.isNull(key) ? json.optString(key) : defaultValue;
    }
}
