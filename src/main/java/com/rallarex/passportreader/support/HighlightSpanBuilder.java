/*
 * Colors the first occurrence of a target substring in a text with a color resource and produces a
 * SpannableStringBuilder. highlight must succeed before getSpannable returns anything but null.
 */
package com.rallarex.passportreader.support;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class HighlightSpanBuilder {
    private Context context;
    private String text;
    private String target;
    private int color;
    private SpannableStringBuilder spannable;
    private int start = 0;
    private int end = 0;

    public HighlightSpanBuilder(Context context, String text, String target, int color) {
        this.context = context;
        this.text = text;
        this.target = target;
        this.color = color;
    }

    /**
     * Returns this on success, and null when the text or target is empty or the target is absent,
     * so a chained call needs a null check. For text "abcab" and target "ab", only positions 0 to
     * 2 are colored.
     */
    public HighlightSpanBuilder highlight() {
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(target) && text.contains(target)) {
            start = text.indexOf(target);
            end = start + target.length();
            spannable = new SpannableStringBuilder(text);
            // color holds a resource id, which is resolved here to the actual color value.
            int resolvedColor = context.getResources().getColor(color);
            ForegroundColorSpan span = new ForegroundColorSpan(resolvedColor);
            spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }
        return null;
    }

    public SpannableStringBuilder getSpannable() {
        if (spannable != null) {
            return spannable;
        }
        return null;
    }
}
