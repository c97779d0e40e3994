/*
 * Base for one page feed loaded from the CMS in pages. The constructor reads the title and the
 * per-feed translations. getFeedItemsInner builds the request from the subclass's getParams plus
 * offset and count, sends it through IServices to the service named by getServiceMapKey, and
 * parses the answer with getResponseHandler. The parsed header and items may be stored on this
 * feed. The callback hears of both success and failure, with null data on failure. The current
 * item index picks one stored item.
 */
package com.zalnovio.app.pages.data;

import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.core.Injector;
import com.zalnovio.app.core.services.CallBack;
import com.zalnovio.app.core.services.IServices;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PageFeedImpl<H, I> implements IPageData.IPageContent<H, I> {

    private static final String TITLE_KEY = "title";

    private static final String CUSTOM_TRANSLATION_KEY = "customTranslation";

    private static final String OFFSET_PARAM = "offset";

    private static final String COUNT_PARAM = "count";

    public static abstract class IResponseHandler<H, I> {

        /**
         * Receives the feed's current header together with the answer and returns the new header
         * and this page's items.
         */
        protected abstract Pair<H, List<I>> parseResult(JSONObject json, H oldHeaderData);
    }

    protected String mTitle;

    protected H mHeaderData;

    private final List<I> mFeedItems = new ArrayList<>();

    private final Map<String, String> mCustomTranslation = new HashMap<>();

    /**
     * -1 means no item is current, and getCurrentFeedItem then returns null.
     */
    private int mCurrentFeedItem = -1;

    public PageFeedImpl(JSONObject json) {
        mTitle = ParseUtils.getStringValueNotNull(json, TITLE_KEY);
        // A customTranslation that is not an object is ignored, and each value is kept as its
        // string form.
        JSONObject translation = json != null ? json.optJSONObject(CUSTOM_TRANSLATION_KEY) : null;
        if (translation != null) {
            for (Iterator<String> keys = translation.keys(); keys.hasNext(); ) {
                String key = keys.next();
                mCustomTranslation.put(key, translation.optString(key));
            }
        }
    }

    protected abstract String getServiceMapKey();

    protected abstract void getParams(JSONObject json) throws JSONException;

    public abstract IResponseHandler<H, I> getResponseHandler();

    public abstract boolean isMissingData();

    protected abstract IPageData.IPageContent.IChannel createChannel();

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public H getHeader() {
        return mHeaderData;
    }

    @Override
    public Map<String, String> getCustomTranslation() {
        return mCustomTranslation;
    }

    @Override
    public int getFeedItemsCount() {
        return mFeedItems.size();
    }

    @Override
    public I getFeedItem(int index) {
        return mFeedItems.get(index);
    }

    @Override
    public I getCurrentFeedItem() {
        // The index must be below getFeedItemsCount, or get throws IndexOutOfBoundsException.
        return mCurrentFeedItem >= 0 ? mFeedItems.get(mCurrentFeedItem) : null;
    }

    @Override
    public void setCurrentFeedItem(int index) {
        mCurrentFeedItem = index;
    }

    @Override
    public void getFeedItemsInner(IGetFeedItemsCallback<H, I> callback, int offset, int count, boolean keepItems,
                                  boolean keepHeader, CacheMethod cacheMethod) {
        JSONObject params = new JSONObject();
        try {
            getParams(params);
        } catch (JSONException e) {
            callback.getFeedItemsCallback(null, null, false, false);
            return;
        }
        HashMap<String, Object> paging = new HashMap<>();
        // Paging goes in the params map, separate from the JSON body; offset 20 and count 10 ask
        // for items 20 to 29.
        paging.put(OFFSET_PARAM, offset);
        paging.put(COUNT_PARAM, count);

        Injector.getInstance().inject(IServices.class).executeService(getServiceMapKey(), params, new CallBack() {
            @Override
            public void onResultsSucceeded(Object results) {
                // With a null resultHandler this runs on the main thread, so mHeaderData and
                // mFeedItems change there.
                Pair<H, List<I>> result = getResponseHandler().parseResult((JSONObject) results, mHeaderData);
                if (keepHeader) {
                    mHeaderData = result.first;
                }
                // Items are appended, so pages must be requested in order; asking for the same
                // offset again with keepItems stores duplicates.
                if (keepItems && result.second != null) {
                    mFeedItems.addAll(result.second);
                }
                // A full page means there may be more: count 10 with 10 items gives hasMore true,
                // and 7 items gives false.
                boolean hasMore = result.second != null && result.second.size() >= count;
                // result.first is passed on even when keepHeader is false, so the caller sees the
                // header without it being stored.
                callback.getFeedItemsCallback(result.first, result.second, hasMore, false);
            }

            @Override
            public void onResultsFail(List<String> results, String errorMessage, Boolean rejected) {
                // Failure leaves the stored header and items as they were.
                callback.getFeedItemsCallback(null, null, false, false);
            }
        }, paging, IServices.ExecType.FORCE_NETWORK, null);
    }
}
