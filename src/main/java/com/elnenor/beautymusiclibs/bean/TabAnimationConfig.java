/*
 * Groups a TabStyle with listeners for the start and end of a tab animation. Each setter returns
 * this so calls chain, for example new
 * TabAnimationConfig().setTabConfig(style).setEndListener(listener). Fields never set stay null,
 * so readers of either listener or the style need a null check.
 */
package com.elnenor.beautymusiclibs.bean;

import android.animation.AnimatorListenerAdapter;

public class TabAnimationConfig {

    private AnimatorListenerAdapter startListener;
    private AnimatorListenerAdapter endListener;

    private TabStyle tabConfig;

    public AnimatorListenerAdapter getEndListener() {
        return endListener;
    }

    public TabStyle getTabConfig() {
        return tabConfig;
    }

    public AnimatorListenerAdapter getStartListener() {
        return startListener;
    }

    public TabAnimationConfig setEndListener(AnimatorListenerAdapter endListener) {
        this.endListener = endListener;
        return this;
    }

    public TabAnimationConfig setTabConfig(TabStyle tabConfig) {
        this.tabConfig = tabConfig;
        return this;
    }

    public TabAnimationConfig setStartListener(AnimatorListenerAdapter startListener) {
        this.startListener = startListener;
        return this;
    }
}
