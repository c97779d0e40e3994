/*
 * A clickable span drawn without underline; skipping super also skips ClickableSpan's link colour.
 */
package com.zalnovio.app.utils.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(false);
    }
}
