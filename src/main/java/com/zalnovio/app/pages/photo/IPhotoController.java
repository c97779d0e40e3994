/*
 * Extends the page controller with a handler for an album picked by position in the given
 * activity.
 */
package com.zalnovio.app.pages.photo;

import androidx.fragment.app.FragmentActivity;

import com.zalnovio.app.pages.IPageController;
import com.zalnovio.app.pages.photo.data.IPhotoPageData;

public interface IPhotoController extends IPageController<IPhotoPageData, IPhotoPageData.IPhotosFeedData> {

    void onPhotosAlbumSelected(FragmentActivity currentActivity, int position);
}
