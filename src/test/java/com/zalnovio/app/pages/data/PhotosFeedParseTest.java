/*
 * Checks how PhotosFeedImpl's response handler turns a photos answer into an album and its items,
 * including the fallbacks for missing fields.
 */
package com.zalnovio.app.pages.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import com.zalnovio.app.pages.photo.data.IPhotoPageData;
import com.zalnovio.app.pages.photo.data.PhotoPageDataImpl;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotosFeedParseTest {

    @Test
    public void theCountAndImagesFallBackAsTheResponseAllows() throws Exception {
        PhotoPageDataImpl.PhotosFeedImpl feed = new PhotoPageDataImpl.PhotosFeedImpl(new JSONObject("{title: 'Trip'}"));
        Pair<IPhotoPageData.IPhotoAlbum, List<IPhotoPageData.IPhotosFeedItemData>> result = feed.getResponseHandler()
                .parseResult(new JSONObject("{totalPhotos: 3, opeanSearch: {TotalResults: 40}, photos: ["
                        + "{smallImage: 's', largeImage: 'l'}, {smallImage: 's', mediumImage: 'm', socialInfo: {emailSubject: 'e'}}]}"),
                        feed.getHeader());
        // opeanSearch.TotalResults (40) is used rather than totalPhotos (3). The album name comes
        // from the JSON given to the constructor.
        assertEquals(40, result.first.getTotalPhotosNum());
        assertEquals("Trip", result.first.getAlbumName());
        IPhotoPageData.IPhotosFeedItemData first = result.second.get(0);
        IPhotoPageData.IPhotosFeedItemData second = result.second.get(1);
        // Both image getters take largeImage first and then mediumImage, ahead of smallImage. So
        // the first item gives l twice and the second gives m twice.
        assertEquals(List.of("l", "l", "m", "m"),
                List.of(first.getThumbnailImage(), first.getLargestImage(), second.getThumbnailImage(), second.getLargestImage()));
        // A missing title becomes the empty string, and a missing socialInfo gives null.
        assertEquals("", first.getPhotoTitle());
        assertNull(first.getPhotoSocialInfo());
        assertEquals("e", second.getPhotoSocialInfo().getEmailSubject());
    }
}
