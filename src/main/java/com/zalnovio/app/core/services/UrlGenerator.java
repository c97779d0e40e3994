/*
 * Appends query parameters to a base URL. It holds no state, so one shared instance serves every
 * caller.
 */
package com.zalnovio.app.core.services;

import android.net.Uri;

import java.util.Map;

public class UrlGenerator {

    private static final UrlGenerator sInstance = new UrlGenerator();

    public static UrlGenerator getInstance() {
        return sInstance;
    }

    /** The url with each param added to its query. */
    public String generateUrl(String url, Map<String, String> params) {
        // A null url or a null map returns url unchanged, so a null url stays null.
        if (url == null || params == null) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // appendQueryParameter encodes keys and values, so a value "a b" is added as a%20b.
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
