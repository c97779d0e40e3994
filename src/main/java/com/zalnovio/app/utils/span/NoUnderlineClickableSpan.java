package com.zalnovio.app.utils.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/** A clickable span drawn as the text around it: no link colour, no underline. */
public abstract class NoUnderlineClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setUnderlineText(false);
    }
}
