/*
 * Adds a top sheet of fixed height and a full-size content layer above it to a caller-owned
 * FrameLayout, without being a view itself. Opening moves the content layer down by the sheet
 * height to reveal the sheet. At the same time a dim layer fades in over the content, showing the
 * snapshot if one was set. Closing reverses both and hides the sheet and dim layer once the
 * animation ends. A tap on the dim layer only notifies the CloseListener; the caller must then
 * call setVisibleAnimated(false).
 */
package com.elnenor.content.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.theme.ThemeColors;

/**
 * 顶部面板加可平移的内容层, 打开时内容层下移露出面板
 */
public class SlidePanel {

    /**
     * Changes when an animation starts, so it reports the target state during the slide.
     */
    protected boolean visible = false;
    private LinearLayout sheetLayout;
    // 可平移的内容层, 其中的图片层, 以及遮罩层
    private FrameLayout contentLayer, imageLayer, dimLayer;
    private int duration = 300; // 动画时间
    // 外面的context, parent, 以及后面的listener
    private Context context;
    private FrameLayout parent;
    private CloseListener closeListener;
    /**
     * Serves both as the sheet's height and as the distance the content layer moves.
     */
    private int sheetHeight;
    private AnimatorSet animatorSet;
    private Bitmap snapshot;

    /**
     * Views are added to the parent right away; the sheet goes in first so the content layer draws
     * over it.
     */
    public SlidePanel(FrameLayout frameLayout, int height) {
        parent = frameLayout;
        context = frameLayout.getContext();
        sheetHeight = height;
        initViews();
    }


    private void initViews() {
        sheetLayout = new LinearLayout(context);
        sheetLayout.setBackgroundColor(ThemeColors.getPanelColor());
        FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, sheetHeight);
        pl.gravity = Gravity.TOP;
        sheetLayout.setLayoutParams(pl);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);
        parent.addView(sheetLayout);
        sheetLayout.setVisibility(View.GONE);

        contentLayer = new FrameLayout(context);
        FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        contentLayer.setLayoutParams(cl);
        parent.addView(contentLayer);

        imageLayer = new FrameLayout(context);
        FrameLayout.LayoutParams imgl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageLayer.setLayoutParams(imgl);
        // Index 0 keeps the caller's content under the dim layer that is added next.
        contentLayer.addView(imageLayer, 0);

        dimLayer = new FrameLayout(context);
        dimLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        dimLayer.setVisibility(View.GONE);
        // The panel colour is the fallback background; a snapshot replaces it each time the panel
        // opens.
        dimLayer.setBackgroundColor(ThemeColors.getPanelColor());
        FrameLayout.LayoutParams dl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        dimLayer.setLayoutParams(dl);
        contentLayer.addView(dimLayer);
    }

    /**
     * Returns without any change while a previous animation runs, so a call during those 300 ms is
     * dropped and visible stays as it was. A fromY or toY of -1 picks the default: opening with
     * sheetHeight 400 moves 0 to 400 and fades alpha 0 to 1; closing does the reverse.
     */
    private void animateSheet(final boolean show, boolean animate, int fromY, int toY) {
        if (animatorSet != null && animatorSet.isRunning()) {
            return;
        }
        int defaultFromY = 0;
        int defaultToY = sheetHeight;
        float alpha = 0.0f;
        if (show) {
            sheetLayout.setVisibility(View.VISIBLE);
            visible = true;
            defaultToY = sheetHeight;
            if (snapshot != null) {
                dimLayer.setBackgroundDrawable(new BitmapDrawable(snapshot));
            }
            dimLayer.setAlpha(0F);
            dimLayer.setVisibility(View.VISIBLE);
            alpha = 1.0f;
            defaultFromY = 0;
        } else {
            visible = false;
            defaultFromY = sheetHeight;
            dimLayer.setAlpha(1F);
            defaultToY = 0;
        }

        fromY = fromY == -1 ? defaultFromY : fromY;
        toY = toY == -1 ? defaultToY : toY;
        if (animate) {
            animatorSet = new AnimatorSet();
            ObjectAnimator translate = ObjectAnimator.ofFloat(contentLayer, "translationY", fromY, toY);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(dimLayer, "alpha", dimLayer.getAlpha(), alpha);
            animatorSet.playTogether(translate, alphaAnimator);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The sheet and dim layer are hidden only after closing ends, so they stay on
                    // screen while the content slides back.
                    if (!show) {
                        dimLayer.setVisibility(View.GONE);
                        sheetLayout.setVisibility(View.GONE);
                    }
                }
            });
            animatorSet.setDuration(duration);
            animatorSet.start();
        }
    }


    public void addContent(View child) {
        imageLayer.addView(child);
    }

    public void addToSheet(View child) {
        sheetLayout.addView(child);
    }

    public FrameLayout getContentLayer() {
        return contentLayer;
    }

    public LinearLayout getSheetLayout() {
        return sheetLayout;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * 设置打开时遮罩层使用的背景快照
     *
     * @param bitmap 背景图
     */
    public void setSnapshot(Bitmap bitmap) {
        // A null bitmap restores the panel colour at once; a non-null one takes effect at the next
        // opening.
        if (bitmap == null) {
            dimLayer.setBackgroundColor(ThemeColors.getPanelColor());
        }
        snapshot = bitmap;
    }

    public void setVisibleAnimated(boolean visible) {
        animateSheet(visible, true, -1, -1);
    }


    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }


    public interface CloseListener {
        void onClose();
    }

}
