// Stand-in for com.blankj utilcode (served only in an AndroidX form): dp and sp to pixels.
package com.blankj.utilcode.util;

import android.util.TypedValue;

public final class SizeUtils {
    public static int dp2px(float dpValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                Utils.getApp().getResources().getDisplayMetrics()));
    }

    public static int sp2px(float spValue) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                Utils.getApp().getResources().getDisplayMetrics()));
    }
}
