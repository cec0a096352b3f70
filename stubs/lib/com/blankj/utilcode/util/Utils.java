// Stand-in for com.blankj utilcode (served only in an AndroidX form): the members this app calls.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        if (app == null) throw new IllegalStateException("Utils.init(Application) was not called");
        return app;
    }
}
