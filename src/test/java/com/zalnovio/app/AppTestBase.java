/*
 * Base for the app's Robolectric tests. Before each test it writes small PNG albums into a
 * temporary folder, starts CmsServer over them with a storage folder, and empties FileProvider's
 * static root cache; after each test it stops the server. Tests then start MainActivity, wait on
 * conditions while the main looper runs, press menu items and read back the visible texts or views
 * through the helpers here. The server answers on other threads, so checks go through waitFor
 * rather than a single idle.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnovio.app.pages.MainActivity;
import com.zalnovio.stubs.CmsServer;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/** Starts the CMS stand-in on albums made here (Holidays: 25 photos, Family: 2) and the app as its launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    /**
     * JUnit deletes this folder, with both the album and storage trees, after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected File albums;

    protected File storage;

    /**
     * Tests may stop it and store a new server here, so stopServer stops the one started last.
     */
    protected CmsServer server;

    @Before
    public void startServer() throws Exception {
        albums = folder.newFolder("albums");
        storage = folder.newFolder("storage");
        // %02d pads the number, so i = 1 writes Holidays/Photo_01.png, giving 25 files in all.
        for (int i = 1; i <= 25; i++) {
            image(new File(albums, String.format("Holidays/Photo_%02d.png", i)), 40, 30);
        }
        image(new File(albums, "Family/Birthday.png"), 40, 30);
        image(new File(albums, "Family/Garden.png"), 40, 30);
        server = CmsServer.start(albums, storage);
        // FileProvider keeps the first cache folder it saw; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Parent folders are made as needed; each image is a single-colour PNG of the given size.
     */
    protected static File image(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A camera app on the device, which the chooser offers. */
    protected static void addCameraApp(Activity activity) {
        // Registered for a bare ACTION_IMAGE_CAPTURE intent, so a query for that action, such as
        // the one createCameraIntents makes, finds this activity.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    protected static MainActivity start() {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Lets the main thread run, with time passing, until condition holds (the CMS answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of a 20 ms sleep plus 20 ms of looper time, so about five seconds of
        // real waiting.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checks once more, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static RoboMenu menu(Activity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // A fresh menu on each call, filled by the activity's own onCreateOptionsMenu.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Picks the menu item with that title, as a user does from the action bar. */
    protected static void clickMenu(Activity activity, String title) {
        RoboMenu menu = menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares the String with the title as a CharSequence.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                // Runs the work the selection posted before returning.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The texts of the shown TextViews under view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is not visible, so texts under a hidden
        // group are left out; the walk is depth first, parent before children.
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The first shown view with that id under view. */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T shown(View view, int id) {
        // Depth first like texts; null when no shown view has the id.
        if (view.isShown() && view.getId() == id) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return (T) found;
            }
        }
        return null;
    }

    protected static List<String> screenTexts(Activity activity) {
        return texts(activity.findViewById(android.R.id.content));
    }
}
