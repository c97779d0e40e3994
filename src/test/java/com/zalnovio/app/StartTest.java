/*
 * Checks that the app opens on the album list filled from the CMS stub, and that the menu reaches
 * the report form and comes back to the albums.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnovio.app.pages.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void firstPageShowsTheAlbumsFromTheServerAndEveryPageCanBeReached() throws Exception {
        MainActivity activity = start();
        // Albums arrive asynchronously from the server, so the test waits until both albums' photo
        // counts are on screen.
        waitFor(() -> screenTexts(activity).contains("25 photos") && screenTexts(activity).contains("2 photos"));
        assertEquals("Albums", activity.getTitle());
        assertTrue(screenTexts(activity).containsAll(java.util.List.of("Holidays", "Family")));

        clickMenu(activity, "Report");
        assertTrue(screenTexts(activity).containsAll(java.util.List.of("Photos *", "Kind *", "Places", "Send")));
        clickMenu(activity, "Albums");
        assertEquals("Albums", activity.getTitle());
        assertTrue(screenTexts(activity).contains("25 photos"));
    }
}
