package com.elnenor.config;

import android.content.Context;

/**
 * One step of the start-up work (resource loading), run on a background thread.
 */
public interface InitTask {
    void init(Context context);
}
