/*
 * Provides a transparent overlay that centres a rounded dark panel holding a spinning loading
 * image above a small white title. show starts or restarts an endless rotation, and dismiss stops
 * it. Each then notifies the optional listener, because neither method changes visibility or adds
 * or removes the view itself. The panel size, radius and margins all come from ScreenUtils
 * proportional helpers.
 */
package com.elnenor.edit.preview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.ScreenUtils;

/**
 * 预览进度条界面
 */

public class PreviewProgressView extends FrameLayout {

    private ImageView loadingView;
    private TextView titleView;
    /**
     * Null until the first show and again after dismiss; show reuses it when it is present.
     */
    private ObjectAnimator rotateAnimator;

    public PreviewProgressView(@NonNull Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);

        FrameLayout rootLayout = new FrameLayout(getContext());
        // Rounded background in the black_70 colour with a corner radius of 15 scaled through
        // WidthPxxToPercent.
        rootLayout.setBackground(DrawableUtils.shapeDrawable(getContext().getResources().getColor(R.color.black_70), ScreenUtils.WidthPxxToPercent(15)));

        LayoutParams rootParams = new LayoutParams(ScreenUtils.WidthPxxToPercent(370), ScreenUtils.HeightPxxToPercent(210));
        rootParams.gravity = Gravity.CENTER;
        addView(rootLayout, rootParams);

        loadingView = new ImageView(getContext());
        loadingView.setImageResource(R.drawable.ic_circle_loading_push);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The icon sits 40 and the title 124 scaled units from the panel top, which stacks them
        // vertically inside a FrameLayout.
        loadingParams.topMargin = ScreenUtils.HeightPxxToPercent(40);
        rootLayout.addView(loadingView, loadingParams);

        titleView = new TextView(getContext());
        titleView.setTextColor(getContext().getResources().getColor(R.color.white));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.topMargin = ScreenUtils.HeightPxxToPercent(124);
        rootLayout.addView(titleView, titleParams);

    }

    /**
     * Optional; show and dismiss both skip the callback when it is null.
     */
    private PreviewProgressView.PreviewProgressListener listener;

    public void setListener(PreviewProgressListener listener) {
        this.listener = listener;
    }

    public interface PreviewProgressListener {

        void onShow(PreviewProgressView view);

        void onDismiss(PreviewProgressView view);
    }

    /**
     * The text persists across show and dismiss, so it can be set before or after show.
     */
    public void setTitle(String str) {
        if (titleView != null) {
            titleView.setText(str);
        }
    }

    public void show() {
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 360f);
        } else {
            // Listeners are removed before cancel so no cancel or end callbacks fire when an
            // already running spin is restarted.
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        // Repeats forever, one full 0 to 360 degree turn every 500 ms, until dismiss cancels it.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setDuration(500);
        rotateAnimator.start();
        if (listener != null) {
            listener.onShow(this);
        }
    }

    public void dismiss() {
        if (rotateAnimator != null) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
        }
        // Dropped so the next show builds a fresh animator; a second dismiss only notifies the
        // listener again.
        rotateAnimator = null;
        if (listener != null) {
            listener.onDismiss(this);
        }
    }
}
