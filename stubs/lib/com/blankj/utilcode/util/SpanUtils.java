// Stand-in for com.blankj utilcode (served only in an AndroidX form): builds styled text piece by
// piece; each setter styles the piece appended last.
package com.blankj.utilcode.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.List;

public final class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private final List<Object> spans = new ArrayList<>();
    private int start = 0;

    private void flush() {
        for (Object span : spans) {
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spans.clear();
        start = builder.length();
    }

    public SpanUtils append(CharSequence text) {
        flush();
        builder.append(text);
        return this;
    }

    public SpanUtils appendLine() {
        flush();
        builder.append("\n");
        return this;
    }

    public SpanUtils appendLine(CharSequence text) {
        flush();
        builder.append(text).append("\n");
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        spans.add(new ForegroundColorSpan(color));
        return this;
    }

    /** Size in pixels. */
    public SpanUtils setFontSize(int size) {
        spans.add(new AbsoluteSizeSpan(size));
        return this;
    }

    public SpanUtils setBold() {
        spans.add(new StyleSpan(Typeface.BOLD));
        return this;
    }

    public SpannableStringBuilder create() {
        flush();
        return builder;
    }
}
