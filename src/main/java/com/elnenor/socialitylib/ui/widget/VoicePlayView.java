/*
 * Shows an avatar image beside a MatchWavePlayView, both found by id in an inflated layout
 * resource that fills this view. Callers reach the wave view through getMwPlayView and set the
 * avatar from an image path with setAvatar.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/**
 * @desc 语音播放视图
 */

public class VoicePlayView extends RelativeLayout {
    RoundedImageView avatarView;
    MatchWavePlayView mwPlayView;

    public VoicePlayView(Context context) {
        this(context, null);
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoicePlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent, so the root's own layout params are not applied; addView
        // supplies match-parent params instead.
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceIds.voice_play_view, null);
        addView(rootView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        avatarView = rootView.findViewById(IdRes2.avatar);
        mwPlayView = rootView.findViewById(IdRes2.wave_play_view);
    }

    public MatchWavePlayView getMwPlayView() {
        return mwPlayView;
    }

    /**
     * Glide center-crops the image, decodes it at a scaled 110 by 110 size and cross-fades it in
     * once it loads.
     */
    public void setAvatar(String path) {
        Glide.with(getContext()).load(path).centerCrop()
                .override(ViewUtils.scaleToScreenWidth(110), ViewUtils.scaleToScreenWidth(110))
                .transition(DrawableTransitionOptions.withCrossFade()).into(avatarView);
    }
}
