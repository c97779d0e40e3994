/*
 * Drives the photos pages against the albums AppTestBase makes: the album grid and its column
 * count, a large-screen split, a single album that loads its photos in pages and opens
 * GalleryActivity, and an album whose count the server cannot give. Each test starts MainActivity,
 * waits for the server's answers to show, then acts and checks what is shown or started.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.zalnovio.app.pages.MainActivity;
import com.zalnovio.app.pages.photo.GalleryActivity;
import com.zalnovio.stubs.CmsServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class PhotosTest extends AppTestBase {

    @Test
    public void anAlbumOpensItsPhotosAndBackReturnsToTheAlbums() throws Exception {
        MainActivity activity = start();
        // "2 photos" is Family's count, so the album list has loaded.
        waitFor(() -> screenTexts(activity).contains("2 photos"));
        GridView albums = activity.findViewById(R.id.photos_page_albums_container);
        // Portrait shows one column; after the landscape change below it shows two.
        assertEquals(1, albums.getNumColumns());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        waitFor(() -> albums.getNumColumns() == 2);
        // Position 1 is the second album, Family; Holidays is first, as the large-screen test
        // shows.
        albums.performItemClick(albums.getChildAt(1), 1, 1);
        waitFor(() -> screenTexts(activity).containsAll(List.of("Family", "2 photos", "Birthday", "Garden")));
        assertFalse(albums.isShown());
        // The photos were written moments ago, so their age reads in seconds.
        assertTrue(((TextView) activity.findViewById(R.id.time_ago)).getText().toString().matches("\\d+ seconds ago"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(albums.isShown());
        assertFalse(screenTexts(activity).contains("Birthday"));
    }

    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp-land")
    public void aLargeScreenShowsTheFirstAlbumBesideTheAlbums() throws Exception {
        MainActivity activity = start();
        waitFor(() -> screenTexts(activity).containsAll(List.of("Family", "25 photos", "Photo 01")));
        View details = activity.findViewById(R.id.page_detail_container);
        // Weights of 3 and 1 give the detail pane three quarters of the width.
        assertEquals(3, ((LinearLayout.LayoutParams) details.getLayoutParams()).weight, 0);
        assertEquals(1, ((LinearLayout.LayoutParams) activity.findViewById(R.id.list_linearlayout_container).getLayoutParams()).weight, 0);
    }

    @Test
    public void aSingleAlbumPageLoadsItsPhotosPageByPageAndOpensTheGallery() throws Exception {
        MainActivity activity = start();
        // The menu item named after an album opens that album alone.
        clickMenu(activity, "Holidays");
        waitFor(() -> screenTexts(activity).containsAll(List.of("Holidays", "25 photos", "Photo 01")));
        ImageView thumbnail = shown(activity.getWindow().getDecorView(), R.id.image);
        // Waits until the thumbnail's first GradientDrawable has been replaced by a loaded image.
        waitFor(() -> !(thumbnail.getDrawable() instanceof GradientDrawable));
        GridView photos = (GridView) thumbnail.getParent().getParent();
        // Only 20 of the 25 photos come in the first page.
        assertEquals(20, photos.getCount());
        // With the server down, scrolling to the end asks for the next page and gets no answer;
        // the sleep lets that request fail.
        server.stop();
        photos.setSelection(19);
        waitFor(() -> photos.getLastVisiblePosition() == 19);
        Thread.sleep(300);
        // A new server on the same folders; scrolling back and then to the end again makes the
        // next page load, bringing the count to 25.
        server = CmsServer.start(albums, storage);
        photos.setSelection(0);
        waitFor(() -> photos.getFirstVisiblePosition() == 0);
        photos.setSelection(19);
        waitFor(() -> photos.getCount() == 25);

        // Position 1 is Photo_02, so the gallery opens on page 1 with that id.
        photos.performItemClick(photos.getChildAt(0), 1, 1);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("Holidays/Photo_02.png", gallery.getStringExtra(GalleryActivity.EXTRA_PHOTO_ID));
        GalleryActivity galleryActivity = Robolectric.buildActivity(GalleryActivity.class, gallery).setup().get();
        // The pager is the only child of the content view, as GalleryActivity sets it.
        ViewPager2 pager = (ViewPager2) ((android.view.ViewGroup) galleryActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(screenTexts(galleryActivity).contains("Photo 02"));
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screenTexts(galleryActivity).contains("Photo 03"));
        // Item id 1 is GalleryActivity's share item.
        shadowOf(galleryActivity).clickMenuItem(1);
        // The share intent sits inside the chooser intent.
        Intent share = shadowOf(galleryActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at this photo: Photo 03", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A photo from Holidays", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void anAlbumTheServerCannotAnswerShowsWithoutItsCount() throws Exception {
        // With the Family folder gone the server cannot give its count, yet the album still shows
        // by name.
        for (File photo : new File(albums, "Family").listFiles()) {
            photo.delete();
        }
        new File(albums, "Family").delete();
        MainActivity activity = start();
        waitFor(() -> screenTexts(activity).contains("25 photos"));
        GridView albums = activity.findViewById(R.id.photos_page_albums_container);
        // INVISIBLE hides the count while keeping its space.
        assertEquals(View.INVISIBLE, albums.getChildAt(1).findViewById(R.id.photoCountTextView).getVisibility());
        assertTrue(screenTexts(activity).contains("Family"));
    }
}
