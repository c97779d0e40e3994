/*
 * Wraps the parsed settings JSON and answers lookups from it. load reads the bundled asset into
 * one JSONObject, and every getter then reads that object directly, without caching. translate
 * checks a page's own map before the global translations, then fills in placeholders.
 */
package com.zalnovio.app.data;

import android.content.Context;
import android.graphics.Color;

import com.zalnovio.app.ILocalization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Scanner;

/** The app's settings, read from assets/app.json: its pages, service URLs, direction, colours and translations. */
public class AppSettings implements IAppData, ILocalization {

    private static final String SETTINGS_FILE = "app.json";

    private final JSONObject mJson;

    public AppSettings(JSONObject json) {
        mJson = json;
    }

    public static AppSettings load(Context context) throws IOException, JSONException {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            // The \A delimiter makes next() return the whole stream as one token. An empty file
            // makes next() throw NoSuchElementException.
            return new AppSettings(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        }
    }

    public JSONArray getPages() {
        return mJson.optJSONArray("pages");
    }

    public String getServiceUrl(String serviceName) {
        // Returns null when the name has no entry, which callers can test for.
        return mJson.optJSONObject("services").optString(serviceName, null);
    }

    public int getColor(String name) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything it cannot parse.
        return Color.parseColor(mJson.optJSONObject("colors").optString(name));
    }

    /** Translates "{$Key}" or "Key" (a page's custom translation first), then puts each "{$name}" replacement in. */
    public String translate(String key, Map<String, String> customTranslation, Map<String, String> replacements) {
        // Strips a {$...} wrapper, so "{$Photos}" gives "Photos" while "Photos" passes through
        // unchanged.
        String name = key.replaceAll("^\\{\\$(.*)\\}$", "$1");
        String text = customTranslation != null && customTranslation.containsKey(name)
                ? customTranslation.get(name) : mJson.optJSONObject("translations").optString(name, name);
        if (replacements != null) {
            for (Map.Entry<String, String> replacement : replacements.entrySet()) {
                // Example: the text "{$number} photos" with number=12 gives "12 photos".
                // Placeholders with no replacement stay as written.
                text = text.replace("{$" + replacement.getKey() + "}", replacement.getValue());
            }
        }
        return text;
    }

    @Override
    public boolean isRtl() {
        return mJson.optBoolean("rtl");
    }

    @Override
    public String formatNumber(int number) {
        // Uses the default locale's grouping, so 1234 shows as "1,234" in an English locale.
        return NumberFormat.getInstance().format(number);
    }
}
