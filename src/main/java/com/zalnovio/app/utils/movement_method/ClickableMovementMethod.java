/*
 * A touch-driven movement method that lets a TextView respond to taps on ClickableSpans. A press
 * inside a span selects that span's range, and the release calls its onClick. Touches outside any
 * span clear the selection. getInstance creates one shared instance on first use and returns it on
 * every later call.
 */
package com.zalnovio.app.utils.movement_method;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableMovementMethod extends BaseMovementMethod {

    private static ClickableMovementMethod INSTANCE;

    public static ClickableMovementMethod getInstance() {
        if (INSTANCE == null) INSTANCE = new ClickableMovementMethod();
        return INSTANCE;
    }

    @Override
    public boolean canSelectArbitrarily() {
        return false;
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        Selection.removeSelection(text);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        // Only press and release are handled, so move and cancel events fall through and return
        // false.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Touch coordinates are relative to the view, so padding is subtracted and scroll is
            // added to get coordinates in the text layout.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // An empty range at the touched offset returns every span that covers that character.
            // If several spans match, only the first is used.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length > 0) {
                if (action == MotionEvent.ACTION_UP) {
                    links[0].onClick(widget);
                } else {
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                // Returning true consumes the event, so the press and the matching release both
                // reach this method.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }
        return false;
    }
}
