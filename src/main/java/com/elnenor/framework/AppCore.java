/*
 * Subclasses the session tracker so that destroying every activity also resets ad state, and
 * returning to the foreground also reports a statistics event, each after the base handling runs.
 */
package com.elnenor.framework;

import app.ads.AdManager;

import cn.garmevio.framework2.AppSessionTracker;

import com.elnenor.statistics.MyBeautyStat;

public class AppCore extends AppSessionTracker {
    public static AppSessionTracker getInstance() {
        return AppSessionTracker.getInstance(AppCore.class);
    }

    @Override
    public void onAllDestroyed() {
        super.onAllDestroyed();
        AdManager.reset();
    }

    @Override
    public void onForeground() {
        super.onForeground();
        MyBeautyStat.onAppForeground(app);
    }
}
