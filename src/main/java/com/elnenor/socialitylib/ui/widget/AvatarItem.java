/*
 * A framed slot for one avatar photo. It stacks, in order, a centred placeholder icon, an "add"
 * word at the bottom, a full-size rounded image, a hidden loading spinner and a hidden video badge
 * at the top right. Callers fill the image and show or hide the badge through the getters.
 * showProgress and hideProgress start and stop the spinner's rotation.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.dialog.ViewUtils;

public class AvatarItem extends FrameLayout{

    private RoundedImageView imageView;
    private  ImageView progressImageView;
    private  ImageView videoImageView;

    public AvatarItem(Context context) {
        this(context, null);
    }

    public AvatarItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        setBackgroundResource(DrawableIds.bg_avatar_item);
        ImageView keyKey = new ImageView(getContext());
        keyKey.setImageResource(DrawableIds.ic_avatar_placeholder);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        addView(keyKey, imageParams);
        // an empty slot's word, under its placeholder (a photo, once loaded, covers both)
        TextView word = new TextView(getContext());
        word.setText(app.R.string.add);
        word.setTextColor(0xFF555555);
        addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));


        imageView = new RoundedImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The rounded image fills the slot and stretches its picture with FIT_XY to match.
        imageView.setCornerRadius(ViewUtils.scaleToScreenWidth(8));
        imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.gravity = Gravity.CENTER;
        addView(imageView, imageParams);

        progressImageView = new ImageView(getContext());
        // The spinner starts invisible; showProgress makes it visible and starts its rotation.
        progressImageView.setVisibility(INVISIBLE);
        imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.CENTER;
        progressImageView.setImageResource(DrawableIds.ic_loading);
        addView(progressImageView, imageParams);

        videoImageView = new ImageView(getContext());
        videoImageView.setVisibility(View.GONE);
        videoImageView.setImageResource(DrawableIds.ic_avatar_video);
        imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageParams.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(videoImageView, imageParams);
    }

    public void showProgress(){
        progressImageView.setVisibility(View.VISIBLE);
        RotateAnimation animation = ViewUtils.createDefaultSpinAnimation();
        progressImageView.startAnimation(animation);
    }

    /**
     * Only stops and clears the rotation. Visibility is left as it is, so callers hide the spinner
     * through getProgressImageView. It returns early when no animation is attached, for example
     * before showProgress.
     */
    public void hideProgress(){
        if(progressImageView.getAnimation() == null) return;
        progressImageView.getAnimation().cancel();
        progressImageView.getAnimation().reset();
        progressImageView.clearAnimation();
    }

    public RoundedImageView getImageView() {
        return imageView;
    }

    public ImageView getProgressImageView() {
        return progressImageView;
    }

    public ImageView getVideoImageView() {
        return videoImageView;
    }
}
