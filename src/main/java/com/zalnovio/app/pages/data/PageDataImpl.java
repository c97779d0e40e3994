/*
 * Builds a page's feeds from its JSON "contents" array through the subclass's buildContentData.
 * Each feed is stored with the channel it creates, so an index means the same feed in getContent
 * and getContentsTitle.
 */
package com.zalnovio.app.pages.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PageDataImpl<F extends IPageData.IPageContent<?, ?>> implements IPageData {

    private static final String CONTENTS_KEY = "contents";

    private final List<F> mContents = new ArrayList<>();

    private final List<IPageContent.IChannel> mChannels = new ArrayList<>();

    public PageDataImpl(JSONObject json) {
        JSONArray contents = json.optJSONArray(CONTENTS_KEY);
        // A missing contents array leaves both lists empty.
        for (int i = 0; contents != null && i < contents.length(); i++) {
            F content = buildContentData(contents.optJSONObject(i));
            // A null from buildContentData skips that entry, so later feeds move down one index.
            if (content != null) {
                mContents.add(content);
                // Each content must be a PageFeedImpl, or this cast throws ClassCastException.
                mChannels.add(((PageFeedImpl<?, ?>) content).createChannel());
            }
        }
    }

    protected abstract F buildContentData(JSONObject json);

    protected abstract int getDefaultFeedNavigation();

    @Override
    public int getNumberOfContents() {
        return mContents.size();
    }

    @Override
    public List<IPageContent.IChannel> getContentsTitle() {
        return mChannels;
    }

    @Override
    public F getContent(int index) {
        return mContents.get(index);
    }
}
