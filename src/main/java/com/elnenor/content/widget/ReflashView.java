/*
 * A pull-down refresh header for LRecyclerView: a LinearLayout holding a centred loading icon,
 * whose height follows the drag. While the state is at most STATE_PREPARE, onMove grows the height
 * and switches between prepare and reset around triggerHeight. onRelease enters refreshing once
 * the height is past triggerHeight and animates the height. refreshComplete waits 500 ms, sets
 * finish, and hideHeader collapses the height to 0 and resets the state 500 ms later. setState
 * starts the icon's endless rotation on entering refreshing and stops it on finish.
 */
package com.elnenor.content.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.github.jdsjlzx.interfaces.IRefreshHeader;

/**
 * 下拉刷新的Header View
 */
public class ReflashView extends LinearLayout implements IRefreshHeader {
    // 重置状态
    private static final int STATE_RESET = 0;
    // 准备刷新状态
    private static final int STATE_PREPARE = 1;
    // 正在刷新状态
    private static final int STATE_REFRESHING = 2;
    // 刷新完成状态
    private static final int STATE_FINISH = 3;

    /**
     * The height in pixels, 120 scaled units, beyond which a pull counts as ready to refresh.
     */
    private int triggerHeight;
    /**
     * Starts at 0, which is STATE_RESET.
     */
    private int state;
    private ObjectAnimator rotateAnimator;
    private RelativeLayout headerContainer ;
    private ImageView loadingImage;
    public ReflashView(Context context) {
        super(context);
        initViews();
    }
    private void initViews() {
        loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.ic_circle_loading_push);

        // 设置整个View的布局参数
        LayoutParams mainContainer = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainContainer.setMargins(0,0,0,0);
        setLayoutParams(mainContainer);
        // A negative top padding of 100 scaled units, matching the header container's height.
        setPadding(0,-DimensionScaler.fitHeight1080(100),0,0);

        // 创建一个顶部高度的容器
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1080(100));
        headerContainer = new RelativeLayout(getContext());
        headerContainer.setPadding(0,-DimensionScaler.fitHeight1080(100),0,0);
        headerParams.gravity = Gravity.BOTTOM; // 将容器放在底部
        addView(headerContainer, headerParams);
        // 将图标添加到容器中，并居中
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT); // 将图标在容器中居中
        headerContainer.addView(loadingImage, iconParams);

        measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        triggerHeight = DimensionScaler.fitHeight1080(120);
    }
    /**
     * Animates the layout height from its current value to targetHeight over 300 ms. Each frame
     * goes through setVisibleHeight, which clamps values below 0.
     */
    private void animateHeight(int targetHeight) {
        // 设定动画
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), targetHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int height = (Integer) animator.getAnimatedValue();
                // 更新布局参数
                setVisibleHeight(height);
            }
        });
        animator.start();
    }

    /**
     * The 500 ms delay is longer than the 300 ms collapse, so the state resets after the header is
     * already hidden.
     */
    public void hideHeader() {
        animateHeight(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_RESET);
            }
        }, 500);
    }
    /**
     * Reuses one animator while rotating. Stopping cancels it and drops the reference, and the
     * icon's rotation goes back to 0 after 200 ms.
     */
    public void setRotating(Boolean rotating) {
        if (rotating) {
            if(rotateAnimator == null){
                // 启动旋转动画
                rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0f, 360f);
            }
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
            rotateAnimator.setDuration(500); // 自定义动画时长
            rotateAnimator.start();
        } else {
            loadingImage.clearAnimation();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingImage.setRotation(0);
                }
            },200);
            if(rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
        }
    }
    public int getState() {
        return state;
    }
    @Override
    public View getHeaderView() {
        return this;
    }
    @Override
    public int getVisibleHeight() {
        // Needs layout params to exist; initViews sets them.
        return getLayoutParams().height;
    }

    @Override
    public int getVisibleWidth() {
        return getLayoutParams().width;
    }

    @Override
    public void onMove(float delta, float offset) {
        // The state only changes while it is reset or prepare, so dragging during refreshing or
        // finish changes the height but not the state. With triggerHeight 120, a height of 110
        // plus a delta of 20 gives 130, which enters prepare.
        if (getVisibleHeight() >= 0 || delta > 0.0f) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (state <= STATE_PREPARE) {
                // 如果完全展示
                if (getVisibleHeight() > triggerHeight) {
                    onPrepare();
                } else {
                    onReset();
                }
            }
        }
    }

    @Override
    public void onPrepare() {
        setState(STATE_PREPARE);
    }

    @Override
    public void onRefreshing() {
        setState(STATE_REFRESHING);
    }

    @Override
    public boolean onRelease() {
        // Returns true only on the release that starts a refresh. For example, a height of 150 in
        // prepare becomes refreshing and animates back to triggerHeight. A height of 80 stays as
        // it is and animates to 0, returning false.
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        if (getVisibleHeight() > triggerHeight && state < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        if (state == STATE_REFRESHING) {
            if (height > triggerHeight)
                animateHeight(triggerHeight);
        }
        // 未处于刷新状态，收起
        if (state != STATE_REFRESHING)
            animateHeight(0);
        if (state == STATE_REFRESHING)
            animateHeight(triggerHeight);

        return isOnRefresh;

    }

    @Override
    public void onReset() {
        setState(STATE_RESET);
    }

    @Override
    public void refreshComplete() {
        // new Handler() posts to the looper of the calling thread, so this must be called on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_FINISH);
                hideHeader();
            }
        }, 500);
    }

    public void setState(int state) {
        // Setting the same state again does nothing, so rotation is not restarted. Finish stops
        // the rotation in the switch and again 500 ms later. Going from refreshing to reset stops
        // the rotation and animates the height to triggerHeight.
        if (state == this.state) return;
        if(state == STATE_REFRESHING) {
            setRotating(true);
        }else if(state == STATE_FINISH){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRotating(false);
                }
            },500);
        }
        switch (state) {
            case STATE_RESET:
                if (this.state == STATE_REFRESHING) {
                    setRotating(false);
                    animateHeight(triggerHeight);
                }
                break;
            case STATE_FINISH:
                setRotating(false);
                break;
        }
        this.state = state;
    }

    public void setVisibleHeight(int height) {
        // Clamping to 0 keeps the height from going negative, which is what onMove's height check
        // relies on.
        if (height < 0)
            height = 0;
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = height;
        // Assigning the params again requests a layout with the new height.
        setLayoutParams(lp);
    }


}
