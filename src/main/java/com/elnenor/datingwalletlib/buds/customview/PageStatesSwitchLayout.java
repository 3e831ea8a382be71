/*
 * Shows one page state at a time. Each show method first removes all children, then inflates or
 * adds the view for loading, content, a custom or default placeholder, or an animated loader.
 * Switching state means calling another show method; nothing is kept between calls.
 */
package com.elnenor.datingwalletlib.buds.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ResourceIds2;
import app.resources.ViewIds;
import com.elnenor.datingwalletlib.frame.ThemeApplier;

/**
 * 页面状态切换布局,如加载中、主要内容、自定义视图.
 */
public class PageStatesSwitchLayout extends FrameLayout {
    public PageStatesSwitchLayout(@NonNull Context context) {
        this(context, null);
    }

    public PageStatesSwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PageStatesSwitchLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showLoading(int pageFrom) {
        removeAllViews();
        // Inflating with this layout as root attaches the result, so findViewById finds the
        // loading content among the new children.
        inflate(getContext(), ResourceIds2.pageLoadingLayout, this);
        LinearLayout loadingLayout = (LinearLayout) findViewById(ViewIds.loadingContent);
        // The cast requires loadingContent to sit inside a LinearLayout, so its params are
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loadingLayout.getLayoutParams();
        if (pageFrom == 0) {
            // Margins are raw pixels, not density-scaled; pageFrom 0 selects the smaller upward
            // shift and any other value the larger one.
            lp.topMargin = -47;
        } else {
            lp.topMargin = -80;
        }
        loadingLayout.setLayoutParams(lp);
    }

    public void showContent(View contentView, FrameLayout.LayoutParams layoutParams) {
        removeAllViews();
        // Children are removed before this check, so a null argument leaves the layout empty and
        // then throws.
        if (contentView == null || layoutParams == null) {
            throw new RuntimeException("contentView 或者 layoutParams 任何一个都不可以为 null");
        }
        addView(contentView, layoutParams);
    }

    public void showCustomView(View customerView, FrameLayout.LayoutParams layoutParams) {
        removeAllViews();
        if (customerView == null) {
            // A null view falls back to the default custom layout and ignores layoutParams.
            inflate(getContext(), ResourceIds2.pageDefaultCustomLayout, this);
        } else if (layoutParams != null) {
            addView(customerView, layoutParams);
        } else {
            throw new RuntimeException("layoutParams 不可以为 null");
        }
    }

    public void showAnimatedLoading() {
        removeAllViews();
        // With a root given, inflate returns this layout, so the lookups below search all its
        // children.
        View root = inflate(getContext(), ResourceIds2.pageAnimatedLoadingLayout, this);
        RelativeLayout rlChild = (RelativeLayout) root.findViewById(ViewIds.animatedLoadingRoot);
        ThemeApplier.applyLoadingBackground(rlChild);
        ImageView pageLoadingImageView = (ImageView) root.findViewById(ViewIds.pageLoadingImage);
        if (pageLoadingImageView != null) {
            ThemeApplier.applyLoadingImage(pageLoadingImageView);
            // The drawable set by applyLoadingImage is cast to AnimationDrawable and started; a
            // null drawable skips the animation.
            AnimationDrawable ad = (AnimationDrawable) pageLoadingImageView.getDrawable();
            if (ad != null) {
                ad.start();
            }
        }
    }


}
