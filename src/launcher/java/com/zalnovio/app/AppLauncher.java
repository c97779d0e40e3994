/*
 * Runs the app under Robolectric against a stub CMS server that serves the folder named by the
 * "albums" property. It finds the launcher activity through the package manager and builds it. If
 * the "page" property is set, it selects the menu item with that title. It then lets the main
 * looper take the CMS answers, draws the window into a 540x960 PNG, and prints the title and the
 * visible view tree. The server is stopped whether or not any step fails.
 */
package com.zalnovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalnovio.stubs.CmsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

/** The start under Robolectric, as the README gives it (no Test suffix, so `mvn test` leaves it out). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        CmsServer server = CmsServer.start(new File(System.getProperty("albums", "stubs/cms/albums")), new File("target/cms"));
        try {
            android.content.Context app = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
            // Takes the first activity that answers the launcher intent; an app without one fails
            // here with IndexOutOfBoundsException.
            String name = launchers.get(0).activityInfo.name;
            System.out.println("Launching " + name);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // setup() takes the activity through create, start and resume, so its first page and
            // menu exist before the page is chosen.
            Activity activity = Robolectric.buildActivity(type, new Intent(main).setClassName(app, name)).setup().get();
            String page = System.getProperty("page", "");
            if (!page.isEmpty()) {
                RoboMenu menu = new RoboMenu(activity);
                activity.onCreateOptionsMenu(menu);
                for (int i = 0; i < menu.size(); i++) {
                    // The title is a CharSequence, hence contentEquals; every item with a matching
                    // title is selected, and when none matches the start page stays.
                    if (page.contentEquals(menu.getItem(i).getTitle())) {
                        activity.onOptionsItemSelected(menu.getItem(i));
                    }
                }
            }
            // the CMS answers on other threads: let the main thread take the answers and lay out the screen
            for (int i = 0; i < 40; i++) {
                // The sleep gives the server and worker threads real time; idleFor then runs the
                // main-thread tasks due in the next 50 ms, about 2 s over the 40 rounds.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            View root = activity.getWindow().getDecorView();
            // Exact specs fix the size at 540x960 pixels, whatever the emulated display is.
            root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 540, 960);
            Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // For example, page "Photos" gives target/screenshots/Photos.png, and no page gives
            // start.png.
            File png = new File("target/screenshots/" + (page.isEmpty() ? "start" : page) + ".png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Title: " + activity.getTitle());
            dump(root, "");
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints one line per visible view, indenting children two spaces deeper; an invisible or gone
     * view hides its whole subtree.
     */
    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids below 0x01000000, such as NO_ID (-1) or ids from View.generateViewId, have no
        // resource entry, so only resource ids are named.
        String id = view.getId() < 0x01000000 ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? " " + ((WebView) view).getUrl() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
