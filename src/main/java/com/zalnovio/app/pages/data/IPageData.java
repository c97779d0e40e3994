package com.zalnovio.app.pages.data;

import java.util.List;
import java.util.Map;

public interface IPageData {

    int getNumberOfContents();

    List<IPageContent.IChannel> getContentsTitle();

    IPageContent<?, ?> getContent(int index);

    /** One feed of a page: a header, and items that the CMS hands out in pages. */
    interface IPageContent<H, I> {

        enum CacheMethod {
            NoCache
        }

        interface IGetFeedItemsCallback<H, I> {

            void getFeedItemsCallback(H headerData, List<I> feedItems, boolean hasMore, boolean isFromCache);
        }

        /** A feed as its page lists it: a title and some images. */
        interface IChannel {

            interface ImageCallback {

                void success(String[] images);
            }

            String getTitle();

            void getImage(ImageCallback callback);
        }

        String getTitle();

        H getHeader();

        Map<String, String> getCustomTranslation();

        int getFeedItemsCount();

        I getFeedItem(int index);

        I getCurrentFeedItem();

        void setCurrentFeedItem(int index);

        /**
         * Asks the CMS for count items from offset; keepItems adds them to this feed's items,
         * keepHeader makes the answer's header this feed's header.
         */
        void getFeedItemsInner(IGetFeedItemsCallback<H, I> callback, int offset, int count, boolean keepItems,
                               boolean keepHeader, CacheMethod cacheMethod);
    }
}
