/*
 * Static helpers grouped by topic: string checks, dp-to-pixel conversion, "time ago" text and date
 * formatting, error logging, starting the gallery or an outside app for a link, downsampled image
 * loading, and temporary image files. The time-ago and translation helpers read the AppSettings
 * registered in the Injector, so they work only after it is registered.
 */
package com.zalnovio.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppSettings;
import com.zalnovio.app.pages.photo.GalleryActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Utils {

    private Utils() {
    }

    public static final class Strings {

        /**
         * Null, empty and whitespace-only strings all count as blank.
         */
        public static boolean isBlankString(String value) {
            return value == null || value.trim().isEmpty();
        }

        /**
         * A null view is ignored, so callers may pass the result of a lookup that found nothing.
         */
        public static void setTextToTextView(String text, TextView textView) {
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    public static final class UI {

        public static final int PHOTO_PLACEHOLDER_ICON_ID = R.drawable.photo_placeholder;

        /**
         * Uses the system display density, not an activity's; for example, density 2.0 turns 16 dp
         * into 32 px, and 1.5 turns 5 dp into 7.5, rounded to 8.
         */
        public static int convertDpToPx(int dp) {
            return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
        }
    }

    public static final class DateTime {

        /**
         * Parallel to TIME_AGO_UNITS, index for index: the key chosen names the unit the number is
         * counted in.
         */
        private static final String[] TIME_AGO_KEYS = {"HtmlTextTimeAgoSeconds", "HtmlTextTimeAgoMinutes",
                "HtmlTextTimeAgoHours", "HtmlTextTimeAgoDays"};

        private static final long[] TIME_AGO_UNITS = {1, 60, 60 * 60, 24 * 60 * 60};

        /**
         * Steps down from days to the largest unit the age reaches; for example, 90 seconds fails
         * days and hours, stops at minutes, and gives number 1 with the minutes key. A time in the
         * future is clamped to 0 seconds.
         */
        public static String toTimeAgo(long unixTime, Map<String, String> customTranslation) {
            long seconds = Math.max(0, System.currentTimeMillis() / 1000 - unixTime);
            int unit = TIME_AGO_UNITS.length - 1;
            while (unit > 0 && seconds < TIME_AGO_UNITS[unit]) {
                unit--;
            }
            HashMap<String, String> replacements = new HashMap<>();
            replacements.put("number", String.valueOf(seconds / TIME_AGO_UNITS[unit]));
            // If no AppSettings is registered, inject returns null and this throws
            // NullPointerException.
            return Injector.getInstance().inject(AppSettings.class)
                    .translate(TIME_AGO_KEYS[unit], customTranslation, replacements);
        }

        /**
         * unixTime is in seconds and is turned into milliseconds for Date; a new formatter per
         * call means none is shared between threads.
         */
        public static String dateStringFromUNIXWithFormat(String format, long unixTime) {
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(unixTime * 1000));
        }
    }

    public static final class Log {

        public static void e(String tag, String message, Throwable throwable) {
            android.util.Log.e(tag, message, throwable);
        }
    }

    public static final class Navigation {

        // schemes that the web view loads itself (intent:// links are left to the caller)
        private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "intent", "file", "about",
                "data", "javascript", "blob");

        /**
         * Hands every argument to GalleryActivity as an intent extra under its own key; the
         * activity reads them from there.
         */
        public static void showGallery(Activity activity, int position, String[] images, String[] thumbnails,
                                       String[] titles, String[] times, String[] shareTexts, String[] emailSubjects,
                                       String[] descriptions, String photoId) {
            activity.startActivity(new Intent(activity, GalleryActivity.class)
                    .putExtra(GalleryActivity.EXTRA_POSITION, position)
                    .putExtra(GalleryActivity.EXTRA_IMAGES, images)
                    .putExtra(GalleryActivity.EXTRA_THUMBNAILS, thumbnails)
                    .putExtra(GalleryActivity.EXTRA_TITLES, titles)
                    .putExtra(GalleryActivity.EXTRA_TIMES, times)
                    .putExtra(GalleryActivity.EXTRA_SHARE_TEXTS, shareTexts)
                    .putExtra(GalleryActivity.EXTRA_EMAIL_SUBJECTS, emailSubjects)
                    .putExtra(GalleryActivity.EXTRA_DESCRIPTIONS, descriptions)
                    .putExtra(GalleryActivity.EXTRA_PHOTO_ID, photoId));
        }

        /**
         * Returns false when the web view should load the URL itself: no scheme (a relative link)
         * or one of WEB_SCHEMES, compared in lower case, so "HTTPS" counts too. Any other scheme,
         * such as mailto, goes to an outside app as ACTION_VIEW and returns true. It also returns
         * false when no app can take it.
         */
        public static boolean handleActionUri(String url, WebView webView, Fragment fragment) {
            String scheme = Uri.parse(url).getScheme();
            if (scheme == null || WEB_SCHEMES.contains(scheme.toLowerCase(Locale.ROOT))) {
                return false;
            }
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
    }

    public static final class Images {

        /**
         * Decodes in two passes because the first read uses up the stream. The first pass reads
         * only the size, which picks a power-of-two sample. For example, a 4000x3000 image with
         * maxSizePx 1200 halves once (2000 >= 1200) but not again (1000 < 1200), so it decodes at
         * 2000x1500. Scale 0.6 then gives 1200x900. A max size of 0 or less is treated as 1.
         */
        public static Bitmap sampleBitmapFromUri(Uri uri, ContentResolver resolver, int maxSizePx) throws IOException {
            int maxSize = Math.max(maxSizePx, 1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles while half the next sample still reaches maxSize. If the bounds pass failed,
            // the sizes are -1 and the sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // A stream that isn't an image decodes to null and becomes an IOException.
            if (bitmap == null) {
                throw new IOException("not an image: " + uri);
            }
            float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            // An image already within maxSize, on its longer side, is returned unscaled.
            if (scale >= 1) {
                return bitmap;
            }
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
    }

    public static final class FileManager {

        /**
         * Creates an empty, uniquely named img_*.png file in the activity's cache dir and returns
         * its path.
         */
        public static String createTempImgFile(Activity activity) throws IOException {
            return File.createTempFile("img_", ".png", activity.getCacheDir()).getAbsolutePath();
        }
    }
}
