package com.elnenor.framework;

import android.app.Application;

/** The application object, for code that has no Context at hand. */
public final class AppContext {

    private AppContext() {
    }

    public static Application getInstance() {
        return MyApplication.getInstance();
    }
}
