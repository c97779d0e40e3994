/*
 * Narrows page data to photo feeds whose header is an album and whose items are photos, and adds a
 * photo count to the channel.
 */
package com.zalnovio.app.pages.photo.data;

import com.zalnovio.app.data.SocialInfo;
import com.zalnovio.app.pages.data.IPageData;

public interface IPhotoPageData extends IPageData {

    @Override
    IPhotosFeedData getContent(int index);

    interface IPhotoAlbum {

        String getAlbumName();

        String getAlbumDescription();

        String getCoverPhotoUrl();

        int getTotalPhotosNum();

        String getAlbumDisplayName();
    }

    interface IPhotosFeedData extends IPageContent<IPhotoAlbum, IPhotosFeedItemData> {
    }

    interface IPhotosFeedItemData {

        String getPhotoTitle();

        String getPhotoDescription();

        String getPhotoId();

        String getLargestImage();

        String getThumbnailImage();

        long getPhotoTime();

        SocialInfo getPhotoSocialInfo();
    }

    interface IPhotoChannel extends IPageContent.IChannel {

        int getTotalPhotosNum();
    }
}
