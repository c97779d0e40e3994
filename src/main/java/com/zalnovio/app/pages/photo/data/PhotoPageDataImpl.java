/*
 * Parses a photo page's JSON into a feed whose header describes an album and whose items describe
 * single photos. buildContentData wraps the content object in PhotosFeedImpl, whose constructor
 * seeds a header from that JSON and keeps the type, user name and extra params for later requests.
 * getParams supplies those values as request parameters, and the shared response handler rebuilds
 * the album header and photo list from each response, falling back to the previous header's
 * values. createChannel exposes up to six thumbnails and the total photo count, reusing loaded
 * items when there are any and otherwise requesting the first six without cache.
 */
package com.zalnovio.app.pages.photo.data;

import android.text.TextUtils;
import android.util.Pair;

import com.zalnovio.app.ParseUtils;
import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.pages.data.PageDataImpl;
import com.zalnovio.app.pages.data.PageFeedImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page data whose content is a single photos feed, built by buildContentData below.
 */
public class PhotoPageDataImpl extends PageDataImpl<IPhotoPageData.IPhotosFeedData> implements IPhotoPageData {

    public PhotoPageDataImpl(JSONObject json) {
        super(json);
    }

    /**
     * Album header value holder; the enclosing feed code writes its fields directly, right after
     * construction, and mTotalPhotos stays 0 unless a response sets it.
     */
    private static class PhotosAlbumImpl implements IPhotoAlbum {

        private String mTitle;

        private String mDescription;

        private String mImageUrl;

        private String mAlbumDisplayName;

        private int mTotalPhotos = 0;

        @Override
        public String getAlbumName() {
            return mTitle;
        }

        @Override
        public String getAlbumDescription() {
            return mDescription;
        }

        @Override
        public String getCoverPhotoUrl() {
            return mImageUrl;
        }

        @Override
        public int getTotalPhotosNum() {
            return mTotalPhotos;
        }

        @Override
        public String getAlbumDisplayName() {
            return mAlbumDisplayName;
        }
    }

    /**
     * Feed of photo items with an album header; the header built in the constructor has only a
     * title and description, while the cover URL and photo count come from the response handler.
     */
    public static class PhotosFeedImpl extends PageFeedImpl<IPhotoAlbum, IPhotosFeedItemData>
            implements IPhotosFeedData {

        private static final String PHOTOS_SERVICE_NAME = "CMS_PHOTOS_GET";

        private static final String TYPE_KEY = "type";

        private static final String PARAMS_KEY = "params";

        private static final String DESCRIPTION_KEY = "description";

        private static final String PHOTOS_KEY = "photos";

        private static final String ALBUM_NAME_KEY = "albumName";

        private static final String COVER_PHOTO_URL_KEY = "coverPhotoUrl";

        private static final String ALBUM_DISPLAY_NAME_KEY = "albumDisplayName";

        private static final String USER_NAME_KEY = "userName";

        private static final String PARAM_EXTRA_INFO_KEY = "extraInfo";

        private static final String TOTAL_PHOTOS_KEY = "totalPhotos";

        private static final String OPEN_SEARCH_KEY = "opeanSearch";

        private static final String TOTAL_RESULTS_KEY = "TotalResults";

        /**
         * Static, so one handler is created on first use and shared by every PhotosFeedImpl; it
         * holds no per-feed state and reads earlier values only from the oldHeaderData it is
         * given.
         */
        private static IResponseHandler<IPhotoAlbum, IPhotosFeedItemData> sParseHandler;

        private String mType;

        private JSONObject mParams;

        /**
         * Kept as "undefined" when json is null, and otherwise passed as the third argument when
         * userName is parsed.
         */
        private String mUserName = "undefined";

        public PhotosFeedImpl(JSONObject json) {
            super(json);

            // With null json, mType stays null and mUserName keeps its default.
            if (json != null) {
                mType = ParseUtils.getStringValueNotNull(json, TYPE_KEY);
                mUserName = ParseUtils.getStringValueNotNull(json, USER_NAME_KEY, mUserName);

                mParams = json.optJSONObject(PARAMS_KEY);
            }

            // Ensures getParams can call mParams.toString() without a null check; a missing or
            // non-object "params" entry ends up sent as "{}".
            if (mParams == null) {
                mParams = new JSONObject();
            }

            // The initial header takes the title the base constructor already set and reuses it as
            // the display name; the cover URL stays null and the count 0 until a response is
            // parsed.
            PhotosAlbumImpl headerData = new PhotosAlbumImpl();
            headerData.mTitle = mTitle;
            headerData.mDescription = ParseUtils.getStringValueNotNull(json, DESCRIPTION_KEY, null);
            headerData.mAlbumDisplayName = headerData.mTitle;

            mHeaderData = headerData;
        }

        @Override
        protected String getServiceMapKey() {
            return PHOTOS_SERVICE_NAME;
        }

        @Override
        protected void getParams(JSONObject json) throws JSONException {
            json.put(TYPE_KEY, mType);
            json.put(USER_NAME_KEY, mUserName);
            json.put(PARAM_EXTRA_INFO_KEY, mParams.toString());
        }

        @Override
        public IResponseHandler<IPhotoAlbum, IPhotosFeedItemData> getResponseHandler() {
            if (sParseHandler == null) {
                sParseHandler = new IResponseHandler<IPhotoAlbum, IPhotosFeedItemData>() {
                    @Override
                    protected Pair<IPhotoAlbum, List<IPhotosFeedItemData>> parseResult(JSONObject json, IPhotoAlbum oldHeaderData) {
                        PhotosAlbumImpl headerData = new PhotosAlbumImpl();
                        headerData.mTitle = ParseUtils.getStringValueNotNull(json, ALBUM_NAME_KEY, oldHeaderData.getAlbumName());
                        headerData.mDescription = ParseUtils.getStringValueNotNull(json, DESCRIPTION_KEY,
                                oldHeaderData.getAlbumDescription());
                        headerData.mAlbumDisplayName = ParseUtils.getStringValueNotNull(json, ALBUM_DISPLAY_NAME_KEY,
                                headerData.mTitle);
                        headerData.mImageUrl = ParseUtils.getStringValueNotNull(json, COVER_PHOTO_URL_KEY, oldHeaderData.getCoverPhotoUrl());
                        headerData.mTotalPhotos = json.optInt(TOTAL_PHOTOS_KEY, 0);

                        // A TotalResults value inside opeanSearch overrides totalPhotos:
                        // totalPhotos 20 with TotalResults 135 gives 135, and an opeanSearch
                        // without TotalResults keeps 20.
                        JSONObject openSearch = json.optJSONObject(OPEN_SEARCH_KEY);
                        if (openSearch != null) {
                            headerData.mTotalPhotos = openSearch.optInt(TOTAL_RESULTS_KEY, headerData.mTotalPhotos);
                        }

                        // items stays null when the response has no photos array, so the pair then
                        // carries a null list, while an empty array yields an empty list.
                        List<IPhotosFeedItemData> items = null;
                        JSONArray photos = json.optJSONArray(PHOTOS_KEY);
                        if (photos != null) {
                            int length = photos.length();
                            items = new ArrayList<>();

                            // One item per array entry, in response order.
                            for (int i = 0; i < length; i++) {
                                items.add(new PhotosFeedItemDataImpl(photos.optJSONObject(i)));
                            }
                        }

                        return new Pair<IPhotoAlbum, List<IPhotosFeedItemData>>(headerData, items);
                    }
                };
            }

            return sParseHandler;
        }

        @Override
        public boolean isMissingData() {
            return false;
        }

        @Override
        protected IPageData.IPageContent.IChannel createChannel() {
            return new IPhotoChannel() {

                private int mPhotosCount = -1;

                private String[] mImages = null;

                @Override
                public String getTitle() {
                    return mTitle;
                }

                @Override
                public void getImage(ImageCallback callback) {
                    // Three cases: loaded items give up to six thumbnails and refresh the count
                    // from the header; otherwise a cached array from an earlier call is reused;
                    // otherwise the first six items are fetched with CacheMethod.NoCache and the
                    // callback fires from that result. E.g. 10 loaded items give 6 thumbnails and
                    // 3 give 3.
                    String[] images = null;
                    int itemsCount = getFeedItemsCount();
                    if (itemsCount > 0) {
                        int imagesCount = Math.min(itemsCount, 6);
                        images = new String[imagesCount];

                        for (int i = 0; i < imagesCount; i++) {
                            images[i] = getFeedItem(i).getThumbnailImage();
                        }

                        mImages = images;
                        mPhotosCount = getHeader().getTotalPhotosNum();
                    } else if (mImages != null) {
                        images = mImages;
                    }

                    if (images != null) {
                        callback.success(images);
                    } else {
                        getFeedItemsInner(new IGetFeedItemsCallback<IPhotoAlbum, IPhotosFeedItemData>() {
                            @Override
                            public void getFeedItemsCallback(IPhotoAlbum headerData, List<IPhotosFeedItemData> feedItems, boolean hasMore,
                                                             boolean isFromCache) {
                                // images stays null when feedItems is null or empty, and that null
                                // both replaces the cached array and is passed to
                                // callback.success.
                                String[] images = null;

                                if (headerData != null) {
                                    mPhotosCount = headerData.getTotalPhotosNum();
                                }

                                if (feedItems != null) {
                                    int itemsCount = feedItems.size();
                                    if (itemsCount > 0) {
                                        int imagesCount = Math.min(itemsCount, 6);
                                        images = new String[imagesCount];

                                        for (int i = 0; i < imagesCount; i++) {
                                            images[i] = feedItems.get(i).getThumbnailImage();
                                        }
                                    }
                                }

                                mImages = images;
                                callback.success(images);
                            }
                        }, 0, 6, false, false, CacheMethod.NoCache);
                    }
                }

                @Override
                public int getTotalPhotosNum() {
                    return mPhotosCount;
                }
            };
        }
    }

    /**
     * Photo item built once from one entry of the photos array; json must be non-null because
     * optLong and getJSONObject are called on it directly.
     */
    private static class PhotosFeedItemDataImpl implements IPhotosFeedItemData {

        private static final String TITLE_KEY = "title";

        private static final String DESCRIPTION_KEY = "description";

        private static final String ID_KEY = "id";

        private static final String SMALL_IMAGE_KEY = "smallImage";

        private static final String MEDIUM_IMAGE_KEY = "mediumImage";

        private static final String LARGE_IMAGE_KEY = "largeImage";

        private static final String PHOTO_TIME_KEY = "photoTime";

        private static final String SOCIAL_INFO_KEY = "socialInfo";

        private String mPhotoTitle;

        private String mPhotoDescription;

        private String mPhotoId;

        private String mPhotoSmallImage;

        private String mPhotoMediumImage;

        private String mPhotoLargeImage;

        private long mPhotoTime;

        private SocialInfo mSocialInfo;

        public PhotosFeedItemDataImpl(JSONObject json) {
            mPhotoTitle = ParseUtils.getStringValueNotNull(json, TITLE_KEY);
            mPhotoDescription = ParseUtils.getStringValueNotNull(json, DESCRIPTION_KEY);
            mPhotoId = ParseUtils.getStringValueNotNull(json, ID_KEY);
            mPhotoSmallImage = ParseUtils.getStringValueNotNull(json, SMALL_IMAGE_KEY);
            mPhotoMediumImage = ParseUtils.getStringValueNotNull(json, MEDIUM_IMAGE_KEY);
            mPhotoLargeImage = ParseUtils.getStringValueNotNull(json, LARGE_IMAGE_KEY);
            // A missing or non-numeric photoTime gives 0.
            mPhotoTime = json.optLong(PHOTO_TIME_KEY, 0);

            // getJSONObject throws JSONException when socialInfo is absent or not an object; the
            // catch leaves mSocialInfo null, so getPhotoSocialInfo can return null.
            try {
                JSONObject jsonSocialInfo = json.getJSONObject(SOCIAL_INFO_KEY);
                mSocialInfo = SocialInfo.build(jsonSocialInfo);
            } catch (JSONException e) {
                // Do nothing
            }
        }

        @Override
        public String getPhotoTitle() {
            return mPhotoTitle;
        }

        @Override
        public String getPhotoDescription() {
            return mPhotoDescription;
        }

        @Override
        public String getPhotoId() {
            return mPhotoId;
        }

        @Override
        public String getLargestImage() {
            if (!TextUtils.isEmpty(mPhotoLargeImage)) {
                return mPhotoLargeImage;
            }

            if (!TextUtils.isEmpty(mPhotoMediumImage)) {
                return mPhotoMediumImage;
            }

            return mPhotoSmallImage;
        }

        @Override
        public String getThumbnailImage() {
            if (!TextUtils.isEmpty(mPhotoMediumImage)) {
                return mPhotoMediumImage;
            }

            if (!TextUtils.isEmpty(mPhotoLargeImage)) {
                return mPhotoLargeImage;
            }

            return mPhotoSmallImage;
        }

        @Override
        public long getPhotoTime() {
            return mPhotoTime;
        }

        @Override
        public SocialInfo getPhotoSocialInfo() {
            return mSocialInfo;
        }
    }

    @Override
    protected IPhotosFeedData buildContentData(JSONObject json) {
        return (json != null) ? new PhotosFeedImpl(json) : null;
    }

    @Override
    protected int getDefaultFeedNavigation() {
        return 4;
    }

}
