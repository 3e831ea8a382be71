package com.elnenor.camera.widget;

import android.content.Context;
import android.view.View;

/** A bar of levels the user picks from; the video editor's skin panel listens to it. */
public class RateView extends View {
    public interface OnRateChangeListener {
        void onRateChanged(RateView view, int rate, int level);

        void onRateSelected(RateView view, int rate);
    }

    public RateView(Context context) {
        super(context);
    }
}
