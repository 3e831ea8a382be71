/*
 * Overlay, built on a FrameLayout, that places a loading view with a frame animation, an offline
 * view or an empty-data view over a list page. Each show call inflates a fresh child and adds it.
 * hideLoading, stopLoadingAnimation and removeEmptyView act on the most recently inflated loading
 * or empty child. Tapping the offline view removes it and calls the registered
 * NetOffClickListener, so that the owner can retry.
 */
package com.elnenor.datingwalletlib.mall.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.wallet.lib.DrawableIds;
import app.wallet.lib.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;

/**
 * 商城wallet列表页的页面状态（1.loading 2.断网 3.空数据）
 */

public class MallPageStatusView extends FrameLayout {


    /**
     * Holds the most recently inflated loading view; the remove calls act on this reference only.
     */
    private View loadingView;//加载页
    private RelativeLayout loadingLayout;
    private View emptyView;//空数据页
    public View netOffView;//断网页
    /**
     * Taken from the image drawable by startLoadingAnimation; null until the loading view has been
     * shown.
     */
    private AnimationDrawable frameAnimation;
    private ImageView loadingImage;
    /**
     * Used by LayoutInflater.from in every show method.
     */
    private Context context;
    /**
     * Read on each tap of the offline view. While it is null, a tap neither removes the view nor
     * calls anything.
     */
    public NetOffClickListener netOffListener;

    public interface NetOffClickListener {
        void onNetOffClick();
    }

    public MallPageStatusView(Context context) {
        this(context, null);
    }

    public MallPageStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, and no child is created, so the overlay starts empty.
     */
    public MallPageStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }


    /**
     * 开始加载动画
     */
    private void startLoadingAnimation() {
        // loadingImage is null until showLoading has run; in that case nothing starts.
        if (loadingImage != null) {
            loadingImage.setImageResource(DrawableIds.loadingAnimation);
            // The resource must resolve to an AnimationDrawable, or this cast throws
            // ClassCastException.
            frameAnimation = (AnimationDrawable) loadingImage.getDrawable();
            if (frameAnimation != null) {
                frameAnimation.start();
            }
        }
    }

    /**
     * 展示加载页
     */
    public void showLoading() {
        // A new loading view is inflated on each call with attachToRoot false, then added
        // explicitly.
        loadingView = LayoutInflater.from(context).inflate(LayoutIds.loadingView, this, false);
        loadingLayout = loadingView.findViewById(ViewIds.loadingLayout);
        ThemeApplier.styleRelativeBeauty(loadingLayout);
        loadingImage = loadingView.findViewById(ViewIds.loadingImage);
        if (loadingView != null) {
            addView(loadingView);
        }
        startLoadingAnimation();
    }

    public void removeEmptyView() {
        removeView(emptyView);
    }

    /**
     * 移除加载页
     */
    public void hideLoading() {
        if (loadingView != null) {
            stopLoadingAnimation();
            removeView(loadingView);
        }
    }

    /**
     * 加载断网页
     */
    public void showNetOffView() {
        //加载页移除
        hideLoading();
        netOffView = LayoutInflater.from(context).inflate(LayoutIds.netOffView, this, false);
        LinearLayout mallNetOffLayout = netOffView.findViewById(ViewIds.netOffLayout);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(netOffView, layoutParams);
        // The removal sits inside the listener check, so the view stays until a listener is set.
        // The fragments set it right after calling this method.
        netOffView.setOnClickListener(v -> {
            if (netOffListener != null) {
                removeView(v);
                netOffListener.onNetOffClick();
            }
        });
    }

    /**
     * 结束加载动画
     */
    public void stopLoadingAnimation() {
        // Stops the animation only while it runs; the loading view is removed either way.
        if (frameAnimation != null && frameAnimation.isRunning()) {
            frameAnimation.stop();
        }
        removeView(loadingView);
    }

    /**
     * 加载空数据页
     */
    public void setEmptyView(String msg) {
        //加载空数据页
        emptyView = LayoutInflater.from(context).inflate(LayoutIds.emptyView, this, false);
        TextView textView = emptyView.findViewById(ViewIds.emptyText);
        // A null or empty message keeps the text from the layout.
        if (!TextUtils.isEmpty(msg)) {
            textView.setText(msg);
        }
        // Removes the loading view before the empty view is added.
        hideLoading();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (emptyView != null) {
            addView(emptyView, layoutParams);
        }
    }

    public void setOnNetOffClickListener(NetOffClickListener netOffClickListener) {
        netOffListener = netOffClickListener;
    }

}
