// Stand-in for com.blankj utilcode (served only in an AndroidX form): screen size in pixels.
package com.blankj.utilcode.util;

public final class ScreenUtils {
    public static int getScreenWidth() {
        return Utils.getApp().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Utils.getApp().getResources().getDisplayMetrics().heightPixels;
    }
}
