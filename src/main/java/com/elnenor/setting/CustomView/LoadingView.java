/*
 * A full-size, clickable overlay that shows a centered loading image. It starts hidden; show
 * starts the image's animation and makes the overlay visible, and hide clears the animation and
 * hides it again. Because it is clickable, it takes taps while it is visible instead of letting
 * them through.
 */
package com.elnenor.setting.CustomView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.elnenor.camera21.R;

public class LoadingView extends FrameLayout {
    private FrameLayout container;
    private ImageView loadingImage;

    public LoadingView(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * 加载
     */
    public void show() {
        // The animation is loaded again on every show, so calling show again restarts the spin
        // from the beginning.
        Animation indeterminateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_vlog_list_loading);
        loadingImage.startAnimation(indeterminateAnim);
        setVisibility(View.VISIBLE);
    }

    /**
     * 取消加载
     */
    public void hide() {
        loadingImage.clearAnimation();
        setVisibility(View.GONE);
    }

    /**
     * Builds a match-parent container holding a wrap-content image centered by gravity.
     * setClickable is what makes the overlay consume taps.
     */
    public void init() {
        setClickable(true);

        container = new FrameLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(container, layoutParams);

        loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.ic_21_preview_edit_loading);
        FrameLayout.LayoutParams loadingImageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingImageParams.gravity = Gravity.CENTER;
        container.addView(loadingImage, loadingImageParams);

        // The overlay stays hidden until show is called.
        setVisibility(View.GONE);
    }
}
