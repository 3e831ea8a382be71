/*
 * Builds the local splash screen inside a FrameLayout and returns the views in a holder. It uses
 * the same drawable, muted background and corner-logo placement as the splash in BootImgPageV3.
 */
package com.elnenor.booting;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import core.common.config.AppConfig;
import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;

/**
 * 创建本地启动页 splash 视图
 */
public class SplashViewFactory {

    /**
     * logoView stays null when no channel logo applies.
     */
    public static class SplashViewHolder {
        public FrameLayout container;
        public ImageView logoView;
    }

    public static SplashViewHolder createSplashView(Context context, FrameLayout container) {
        SplashViewHolder holder = new SplashViewHolder();
        holder.container = container;

        // When no container is passed, a new one is created, so holder.container is never null.
        if (container == null) {
            holder.container = new FrameLayout(context);
        }

        // The background color is applied to a caller-supplied container as well.
        holder.container.setBackgroundColor(ThemeColors.getMutedColor());

        ImageView splashView = new ImageView(context);
        splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        splashView.setImageResource(R.drawable.bootimgpage_splash);
        FrameLayout.LayoutParams lpSplash = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Full width, pinned to the bottom edge.
        lpSplash.gravity = Gravity.BOTTOM;
        holder.container.addView(splashView, lpSplash);

        int splashResId = 0;
        if (AppConfig.welcomeLogoEnabled) {
            // 当前存在版本渠道定制的logo展示
            splashResId = BootLogoUtils.getWelcomeLogoRes(context);

        }

        // Only a non-zero resource from BootLogoUtils adds the corner logo, 58dp from the left and
        // 124dp above the bottom.
        if (splashResId != 0) {
            // 左下角logo
            holder.logoView = new ImageView(context);
            holder.logoView.setImageResource(splashResId);
            FrameLayout.LayoutParams lpSplashSide = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lpSplashSide.gravity = Gravity.LEFT | Gravity.BOTTOM;
            lpSplashSide.leftMargin = DisplayUtils.dp(58.0f);
            lpSplashSide.bottomMargin = DisplayUtils.dp(124.0f);
            holder.container.addView(holder.logoView, lpSplashSide);
        }

        return holder;
    }
}
