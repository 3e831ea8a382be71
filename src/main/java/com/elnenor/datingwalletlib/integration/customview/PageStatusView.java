/*
 * Frame that overlays page states on its content. The loading view is added and its animation
 * started at construction, and hideStatusView removes it. The error, empty and network-off methods
 * each inflate a fresh view, remove the loading view, and add the new view so it fills the frame.
 * The network-off view removes itself and calls onRetry when clicked, but only once a
 * NetOffClickListener is set.
 */
package com.elnenor.datingwalletlib.integration.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.wallet.resources.LayoutIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;

public class PageStatusView extends FrameLayout {
    private Context context;

    private View loadingView;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private View errorView;
    private View emptyView;
    public View netOffView;

    public PageStatusView(Context context) {
        this(context, null);
    }

    public PageStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * 设置断网布局的上边距
     */
    private void setNetOffMargin(LinearLayout linearLayout, int level) {
        // Level 0 gets one top offset and any other level gets the other; the values are in
        // pixels. The content's layout params must be LinearLayout params for the cast.
        if (linearLayout != null) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
            if (level == 0) {
                linearLayoutParams.topMargin = -47;
            } else {
                linearLayoutParams.topMargin = -163;
            }
            linearLayout.setLayoutParams(linearLayoutParams);
        }
    }


    private void startLoadingAnimation() {
        if (loadingImage != null) {

            // Theme styling runs before the drawable is read, so the animation started is the
            // drawable the image holds after styling; a null drawable skips the start.
            ThemeApplier.styleImageSource(loadingImage);

            loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
            if (loadingAnimation != null) {
                loadingAnimation.start();
            }
        }
    }

    private void stopLoadingAnimation() {
        // Stops only a running animation; before the first start, or after a stop, this does
        // nothing.
        if (loadingAnimation != null && loadingAnimation.isRunning()) {
            loadingAnimation.stop();
        }
    }

    public void init() {
        // Inflated without attaching so it can be added explicitly below. init runs from the
        // constructor, so the loading state shows as soon as the view exists.
        loadingView = LayoutInflater.from(context).inflate(LayoutIds.pageStatusLoading, this, false);
        loadingLayout = loadingView.findViewById(ViewIds.loadingLayout);

        ThemeApplier.styleRelativeBeauty(loadingLayout);

        loadingImage = loadingView.findViewById(ViewIds.loadingImage);

        if (loadingView != null) {
            addView(loadingView);
        }
        startLoadingAnimation();
    }

    public void hideStatusView() {
        // Calling this again after the loading view is gone only repeats the animation check,
        // since removing a view that is not a child has no effect.
        if (loadingView != null) {
            stopLoadingAnimation();
            removeView(loadingView);
        }
    }

    public void showErrorView() {
        errorView = LayoutInflater.from(getContext()).inflate(LayoutIds.pageStatusError, this, false);
        hideStatusView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (errorView != null) {
            addView(errorView, params);
        }

    }

    public void setEmptyView(String emptyText) {
        emptyView = LayoutInflater.from(context).inflate(LayoutIds.pageStatusEmpty, this, false);
        TextView tvEmpty = (TextView) emptyView.findViewById(ViewIds.emptyText);
        // Null or empty text keeps the text from the layout.
        if (!TextUtils.isEmpty(emptyText)) {
            tvEmpty.setText(emptyText);
        }

        hideStatusView();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        if (emptyView != null) {
            addView(emptyView, params);
        }
    }

    public void setNetOffView(int level) {
        hideStatusView();
        // The level picks the content's top offset through setNetOffMargin.
        netOffView = LayoutInflater.from(context).inflate(LayoutIds.pageStatusNetOff, this, false);
        LinearLayout linearLayout = netOffView.findViewById(ViewIds.netOffContent);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(netOffView, params);
        setNetOffMargin(linearLayout, level);
        netOffView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click does nothing and the view stays.
                if (netOffClickListener != null) {
                    removeView(netOffView);
                    netOffClickListener.onRetry();
                }
            }
        });
    }

    public NetOffClickListener netOffClickListener;

    public void setOnNetOffClickListener(NetOffClickListener clickListener) {
        netOffClickListener = clickListener;
    }

    public interface NetOffClickListener {
        void onRetry();
    }
}
