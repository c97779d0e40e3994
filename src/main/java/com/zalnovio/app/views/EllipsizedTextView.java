/*
 * A TextView that cuts its text at the end to fit the available width across its line limit. When
 * a custom ellipsis is set, it appends that ellipsis as a styled, clickable span that forwards
 * taps to a listener. setText measures the text with StaticLayout and compares it with the
 * TextUtils.ellipsize result. When the text was cut, it stores the shortened text followed by the
 * ellipsis. Width is zero before the first measure, so onMeasure runs setText again once width is
 * known. setEllipsis and setEllipsisTextColor rebuild the ellipsis spannable and its measured
 * width.
 */
package com.zalnovio.app.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.zalnovio.app.R;
import com.zalnovio.app.utils.movement_method.ClickableMovementMethod;
import com.zalnovio.app.utils.span.CustomTypefaceSpan;
import com.zalnovio.app.utils.span.NoUnderlineClickableSpan;

public class EllipsizedTextView extends AppCompatTextView {

    /**
     * Reused for every truncated result. getSpannedText clears and refills it, so the text it
     * returned last time is the same object.
     */
    private final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    private View.OnClickListener onEllipsisClickListener;
    private CharSequence ellipsis;
    private Spannable ellipsisSpannable;
    /**
     * The ellipsis text's laid-out width, summed over its lines. It is subtracted from the
     * available width to make room for the ellipsis.
     */
    private float ellipsisSpannableWidth;
    private int ellipsisTextColor = Color.BLACK;

    @SuppressWarnings("FieldCanBeLocal")
    private final ClickableSpan clickableSpan = new NoUnderlineClickableSpan() {
        @Override
        public void onClick(View widget) {
            if (onEllipsisClickListener != null) onEllipsisClickListener.onClick(widget);
        }
    };

    public EllipsizedTextView(Context context) {
        this(context, null);
    }

    public EllipsizedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEllipsize(TextUtils.TruncateAt.END);
        // setMovementMethod switches clickable and long-clickable on, so they are turned off after
        // it. Taps still reach the ellipsis span through the movement method.
        setMovementMethod(ClickableMovementMethod.getInstance());
        setClickable(false);
        setLongClickable(false);
    }

    /**
     * disable scroll
     */
    @Override
    public void scrollTo(int x, int y) {
    }

    public void setOnEllipsisClickListener(View.OnClickListener onEllipsisClickListener) {
        this.onEllipsisClickListener = onEllipsisClickListener;
    }

    public void setEllipsis(CharSequence ellipsis) {
        this.ellipsis = ellipsis;
        this.initSpannable(this.ellipsis);
    }

    public void setEllipsisTextColor(int ellipsisTextColor) {
        this.ellipsisTextColor = ellipsisTextColor;
        // Without an ellipsis, only the color is stored, and setEllipsis uses it later.
        if (ellipsis != null) initSpannable(ellipsis);
    }

    private void initSpannable(CharSequence ellipsis) {
        ellipsisSpannable = new SpannableString(ellipsis);
        setSpan(new CustomTypefaceSpan(ResourcesCompat.getFont(getContext(), R.font.roboto_regular)));
        setSpan(clickableSpan);
        setSpan(new ForegroundColorSpan(ellipsisTextColor));

        // A width of 10000 keeps ordinary ellipsis text on one line. The loop sums every line in
        // case it wraps.
        StaticLayout layout = new StaticLayout(ellipsisSpannable, getPaint(), 10000, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        int lineCount = layout.getLineCount();
        ellipsisSpannableWidth = 0;
        for (int i = 0; i < lineCount; ++i) ellipsisSpannableWidth += layout.getLineWidth(i);
    }

    private void setSpan(Object span) {
        ellipsisSpannable.setSpan(span, 0, ellipsisSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-applies setText now that the measured width exists, which adds the custom ellipsis
        // when the text does not fit.
        float availableTextWidth = getAvailableTextWidth(getText());
        CharSequence text = TextUtils.ellipsize(getText(), getPaint(), availableTextWidth, getEllipsize());
        // Compares characters only, because ellipsize can return a different object with the same
        // content.
        if (!text.toString().equals(getText().toString())) setText(getText());
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        if (text == null) {
            super.setText(null, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(text);
        // Before the first measure there is no width to fit against, so the text is stored as
        // given and onMeasure handles cutting it.
        if (getAvailableScreenWidth() == 0) {
            super.setText(builder, type);
            return;
        }
        float availableTextWidth = getAvailableTextWidth(builder);
        CharSequence ellipsizedText = TextUtils.ellipsize(builder, getPaint(), availableTextWidth, getEllipsize());
        if (!ellipsizedText.toString().equals(builder.toString()))
            super.setText(getSpannedText(builder), type);
        else super.setText(builder, type);
    }

    private CharSequence getSpannedText(CharSequence text) {
        // With no custom ellipsis the full text is kept. Only the TruncateAt.END setting affects
        // how it is cut.
        if (ellipsis == null) return text;

        float availableTextWidth = getAvailableTextWidth(text);
        // For example, with 580px available and a 40px ellipsis, the text is cut to 540px. The cut
        // text ends with the platform ellipsis character, and the custom ellipsis is appended
        // after it.
        float resultWidth = availableTextWidth - ellipsisSpannableWidth;
        CharSequence truncatedText = TextUtils.ellipsize(text, getPaint(), resultWidth, getEllipsize());
        spannableStringBuilder.clear();
        spannableStringBuilder.append(truncatedText);
        spannableStringBuilder.append(ellipsisSpannable);
        return spannableStringBuilder;
    }

    private float getAvailableTextWidth(CharSequence text) {
        float result = 0;
        // Lays the text out at the real width and adds up the widths of the first maxLines lines.
        // That sum becomes a single-line budget for TextUtils.ellipsize. For example, lines of
        // 280, 300 and 120 with two max lines give 580.
        StaticLayout layout = new StaticLayout(text, getPaint(), getAvailableScreenWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        int lineCount = Math.min(layout.getLineCount(), getMaxLines());
        for (int i = 0; i < lineCount; ++i) result += layout.getLineWidth(i);
        return result;
    }

    private int getAvailableScreenWidth() {
        // The result is clamped at zero, so a zero result means no usable width is known yet.
        return Math.max(0, getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
    }

}
