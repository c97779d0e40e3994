/*
 * Holds an item's sharing texts read from JSON. build leaves a field null when its key is missing
 * or JSON null, instead of using the empty-string default of the two-argument reader.
 */
package com.zalnovio.app.data;

import com.zalnovio.app.ParseUtils;

import org.json.JSONObject;

public class SocialInfo {

    private static final String EMAIL_SUBJECT_KEY = "emailSubject";

    private static final String SHORT_DESC_KEY = "shortDesc";

    private String mEmailSubject;

    private String mShortDesc;

    /**
     * A null json gives an instance with both fields null.
     */
    public static SocialInfo build(JSONObject json) {
        SocialInfo socialInfo = new SocialInfo();
        socialInfo.mEmailSubject = ParseUtils.getStringValueNotNull(json, EMAIL_SUBJECT_KEY, null);
        socialInfo.mShortDesc = ParseUtils.getStringValueNotNull(json, SHORT_DESC_KEY, null);
        return socialInfo;
    }

    public String getEmailSubject() {
        return mEmailSubject;
    }

    public String getShortDesc() {
        return mShortDesc;
    }
}
