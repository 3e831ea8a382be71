package com.elnenor.socialitylib.ui.widget.pulluptorefresh;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The indicator a pull-to-refresh layout draws: it follows the pull (setPercent, offset) and
 * animates while refreshing (start/stop).
 */
public abstract class RefreshDrawable extends Drawable implements Animatable {
    private final Context context;
    private final View refreshLayout;

    public RefreshDrawable(Context context, View refreshLayout) {
        this.context = context;
        this.refreshLayout = refreshLayout;
    }

    public Context getContext() {
        return context;
    }

    public View getRefreshLayout() {
        return refreshLayout;
    }

    /** Pull progress, 0 (none) to 1 (ready to refresh). */
    public abstract void setPercent(float percent);

    public abstract void setColorSchemeColors(int[] colorSchemeColors);

    public abstract void offsetTopAndBottom(int offset);

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
