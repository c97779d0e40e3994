/*
 * Tests three view helpers on real views inside a started MainActivity: EllipsizedTextView's
 * clickable ellipsis, observeText binding LiveData to a TextView, and Glide's
 * centerCropAndRoundCorners. JUnit builds a new instance for each test, so the field initializer
 * gives every test its own activity. add() attaches a view at a fixed size so that it gets laid
 * out.
 */
package com.zalnovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.zalnovio.app.pages.MainActivity;
import com.zalnovio.app.utils.LiveDataExtensionsKt;
import com.zalnovio.app.utils.glide.GlideExtensionsKt;
import com.zalnovio.app.utils.span.CustomTypefaceSpan;
import com.zalnovio.app.utils.span.NoUnderlineClickableSpan;
import com.zalnovio.app.views.EllipsizedTextView;

import java.io.File;

import org.junit.Test;

public class ViewsTest extends AppTestBase {

    private final MainActivity activity = start();

    private <T extends View> T add(T view, int width, int height) {
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(width, height));
        return view;
    }

    @Test
    public void ellipsizedTextViewEndsLongTextWithItsEllipsisWhichTakesTouches() throws Exception {
        EllipsizedTextView view = add(new EllipsizedTextView(activity), 300, 100);
        view.setMaxLines(1);
        view.setPadding(10, 0, 10, 0);
        view.setEllipsisTextColor(Color.RED);
        view.setEllipsis("… more");
        boolean[] clicked = new boolean[1];
        view.setOnEllipsisClickListener(v -> clicked[0] = true);
        view.setText("A sentence much longer than the single line of three hundred pixels that it is given");
        // The ellipsis appears only once the view has a layout, so the wait checks both.
        waitFor(() -> view.getLayout() != null && view.getText().toString().endsWith("… more"));

        Spanned text = (Spanned) view.getText();
        assertTrue(text.toString().startsWith("A sentence") && text.toString().endsWith("… more"));
        // Two characters from the end falls inside "more". All three spans must cover that point,
        // while the clickable span must not reach the first character.
        int ellipsis = text.length() - 2;
        assertEquals(Color.RED, text.getSpans(ellipsis, ellipsis, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(1, text.getSpans(ellipsis, ellipsis, CustomTypefaceSpan.class).length);
        assertEquals(1, text.getSpans(ellipsis, ellipsis, NoUnderlineClickableSpan.class).length);
        assertEquals(0, text.getSpans(0, 1, NoUnderlineClickableSpan.class).length);

        Layout layout = view.getLayout();
        // The tap lands at that character's x plus the left padding of 10, and 2 pixels above the
        // first line's baseline so that it hits the glyphs. DOWN then UP at one point makes a tap.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(ellipsis);
        float y = view.getTotalPaddingTop() + layout.getLineBaseline(0) - 2;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        }
        assertTrue(clicked[0]);

        // Text that fits is kept unchanged, with no ellipsis added.
        view.setText("Short");
        assertEquals("Short", view.getText().toString());
    }

    @Test
    public void observeTextFollowsTheLiveDataWhileTheFragmentsViewLives() {
        // The root of web_link_item is a TextView, so the fragment's view itself is the target.
        Fragment fragment = new Fragment(R.layout.web_link_item);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TextView view = (TextView) fragment.requireView();
        MutableLiveData<CharSequence> text = new MutableLiveData<>("one");
        LiveDataExtensionsKt.observeText(text, fragment, view);
        assertEquals("one", view.getText().toString());
        text.setValue("two");
        assertEquals("two", view.getText().toString());

        // Once the fragment is removed, new values no longer reach the view and the LiveData has
        // no observer left.
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        text.setValue("three");
        assertEquals("two", view.getText().toString());
        assertFalse(text.hasObservers());
    }

    @Test
    public void centerCropAndRoundCornersCropsToTheViewAndRoundsItsCorners() throws Exception {
        ImageView view = add(new ImageView(activity), 100, 100);
        File file = image(new File(folder.getRoot(), "wide.png"), 300, 150);
        // dontAnimate makes the first drawable set the final one rather than a crossfade.
        GlideExtensionsKt.centerCropAndRoundCorners(Glide.with(activity).load(file), 10, activity).dontAnimate().into(view);
        waitFor(() -> view.getDrawable() != null);

        Drawable cover = view.getDrawable();
        // The 300x150 image scales by 100/150 to 200x100, and its middle 100 columns are kept,
        // giving 100x100.
        assertEquals(100, cover.getIntrinsicWidth());
        assertEquals(100, cover.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cover.setBounds(0, 0, 100, 100);
        cover.draw(new Canvas(bitmap));
        // Rounding clears the corner pixel. The middle of the top edge lies away from the corners
        // and keeps the image's colour.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(0xFF3366CC, bitmap.getPixel(50, 50));
        assertEquals(0xFF3366CC, bitmap.getPixel(50, 0));
    }
}
