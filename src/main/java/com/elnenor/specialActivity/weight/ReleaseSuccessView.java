package com.elnenor.specialActivity.weight;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.elnenor.album.ui.SquareLoadingView;
import com.elnenor.utils.DimenUtils;

/**
 * The publishing cover of a campaign entry: a dimmed layer over the page with the progress square
 * in its middle, which takes every touch while it is shown.
 */
public class ReleaseSuccessView extends FrameLayout
{
    private final SquareLoadingView loadingView;

    public ReleaseSuccessView(Context context)
    {
        super(context);
        setBackgroundColor(0x99000000);
        setClickable(true);
        loadingView = new SquareLoadingView(context);
        LayoutParams params = new LayoutParams(DimenUtils.scaleWidth(240), DimenUtils.scaleWidth(240));
        params.gravity = Gravity.CENTER;
        addView(loadingView, params);
    }

    /** The progress square; its progress runs from 0 to 1. */
    public SquareLoadingView getLoadingView()
    {
        return loadingView;
    }
}
