/*
 * Turns touches on a view into a scale animation plus callbacks. Down shrinks the view from 1
 * toward ss_scaleSmall. An up inside the view's bounds copies the event and plays a click
 * animation back to 1; only when it ends does onActionUp get the copy. An up outside, or a cancel,
 * calls onActionOnCancel and plays a restore animation instead. All animators share one update
 * listener that scales ss_view, the view last touched, and ss_uiEnabled stays false while the
 * click or restore animation runs, so onTouch ignores touches until the view is back at full size.
 */
package com.elnenor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public abstract class OnManTouchListener implements View.OnTouchListener {
    protected float ss_scaleSmall = 0.85f;
    protected int ss_clickDuration = 80;
    protected int ss_touchDuration = 80;

    protected boolean ss_uiEnabled = true;
    protected boolean ss_isDown = false;

    protected View ss_view;
    protected ValueAnimator.AnimatorUpdateListener ss_updateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            ss_view.setScaleX(value);
            ss_view.setScaleY(value);
        }
    };
    protected Rect ss_clickRect;

    /**
     * Built with the initial 0.85 target; setTouchScale later replaces its end value.
     */
    protected ValueAnimator ss_touchAnimator = ValueAnimator.ofFloat(1f, ss_scaleSmall);
    protected ValueAnimator ss_clickAnimator;
    protected int ss_width; //控件宽
    protected int ss_height;    //控件高

    protected ValueAnimator ss_restoreAnimator;    //正常恢复

    public OnManTouchListener() {
        ss_touchAnimator.setDuration(ss_touchDuration);
        ss_touchAnimator.addUpdateListener(ss_updateListener);

        ss_clickAnimator = ValueAnimator.ofFloat(ss_scaleSmall, 1.0f);
        ss_clickAnimator.setDuration(ss_touchDuration);
        ss_clickAnimator.addUpdateListener(ss_updateListener);
        ss_clickAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The pending event is taken and cleared before onActionUp runs, and the copy is
                // recycled afterwards because this listener obtained it; it is null whenever OnUp
                // did not set it.
                MotionEvent upEvent = pendingUpEvent;
                pendingUpEvent = null;
                ss_uiEnabled = true;
                onActionUp(ss_view, upEvent);
                if (upEvent != null) {
                    upEvent.recycle();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                ss_uiEnabled = false;
            }
        });
        ss_clickAnimator.setInterpolator(new DecelerateInterpolator());

        ss_restoreAnimator = ValueAnimator.ofFloat(ss_scaleSmall,1f);
        ss_restoreAnimator.setDuration(ss_touchDuration);
        ss_restoreAnimator.addUpdateListener(ss_updateListener);
        ss_restoreAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ss_uiEnabled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                pendingUpEvent = null;
                ss_uiEnabled = true;
            }
        });

    }

    public void setTouchEnabled(boolean enabled) {
        ss_uiEnabled = enabled;
    }

    private MotionEvent pendingUpEvent; //点击动画结束后交给onActionUp的抬起事件

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so it falls through to the view's own touch
        // handling.
        if (!ss_uiEnabled)
            return false;
        // While one view is pressed, touches on any other view that shares this listener are
        // refused, so ss_view keeps pointing at the pressed view.
        if (ss_view != v && ss_isDown) {
            return false;
        }
        ss_view = v;
        // getAction() is compared without masking, so pointer actions of a second finger match no
        // case, yet they are still consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                OnDown(event);
                break;
            case MotionEvent.ACTION_UP:
                OnUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                OnCancel(event);
                break;
            case MotionEvent.ACTION_MOVE:
                OnMove(event);
                break;
        }
        return true;
    }

    protected void OnDown(MotionEvent event) {
        ss_view.setPressed(true);
        ss_isDown = true;
        ss_width= ss_view.getWidth();
        ss_height=ss_view.getHeight();
        // Stored in view-local coordinates, which match the event's getX/getY in onTouch; captured
        // at press time.
        ss_clickRect=new Rect(0, 0, ss_width,ss_height);
        onActionDown(ss_view, event);
        ss_touchAnimator.start();
    }

    protected void OnMove(MotionEvent event) {
        onActionMove(ss_view, event);
    }

    protected void OnUp(MotionEvent event) {
        ss_view.setPressed(false);
        ss_isDown = false;
        if (isInClickArea((int) event.getX(),(int)event.getY())) {
            if (ss_touchAnimator.isRunning()) {//down动画还没有结束
                ss_touchAnimator.cancel();
            }
            // The event is copied because the caller may reuse it once onTouch returns, and the
            // click animation outlives this call.
            pendingUpEvent = MotionEvent.obtain(event);
            startClickAnimation(ss_view);
        } else {
            onActionOnCancel(ss_view, event);
            if (ss_touchAnimator.isRunning()) {//down动画还没有结束
                ss_touchAnimator.cancel();
            }
            // The duration is scaled by how far the view still is from full size. With 80, 0.85
            // and a current scale of 0.925: 80 × 0.075 / 0.15 = 40.
            ss_restoreAnimator.setDuration((int)(ss_touchDuration * (1.0f-ss_view.getScaleX()) / (1.0f - ss_scaleSmall)));
            // Starting from the current scale avoids a jump when the press animation was cut
            // short.
            ss_restoreAnimator.setFloatValues(ss_view.getScaleX(),1.0f);
            ss_restoreAnimator.start();
        }
    }

    protected void OnCancel(MotionEvent event) {
        onActionOnCancel(ss_view, event);
        ss_view.setPressed(false);
        ss_isDown = false;
        if (ss_touchAnimator.isRunning()) {//down动画还没有结束
            ss_touchAnimator.cancel();
        }
        ss_restoreAnimator.setDuration((int)(ss_touchDuration * (1.0f-ss_view.getScaleX()) / (1.0f - ss_scaleSmall)));
        ss_restoreAnimator.setFloatValues(ss_view.getScaleX(),1.0f);
        ss_restoreAnimator.start();
    }

    protected void startClickAnimation(final View v) {
        ss_clickAnimator.setFloatValues(v.getScaleX(), 1);
        // Example: at scale 0.9 with ss_clickDuration 80, 80 × 0.1 / 0.15 = 53.3, cast to 53; a
        // fully shrunk view at 0.85 gets the whole 80.
        ss_clickAnimator.setDuration((int)(ss_clickDuration * (1.0f-v.getScaleX()) / (1.0f - ss_scaleSmall)));
        ss_clickAnimator.start();
    }
    protected Boolean isInClickArea(int x,int y){
        return ss_clickRect.contains(x, y);
    }
    public abstract void onActionDown(View view, MotionEvent event);

    public abstract void onActionMove(View view, MotionEvent event);

    public abstract void onActionUp(View view, MotionEvent event);
    public abstract void onActionOnCancel(View view, MotionEvent event);
    public abstract void onActionClick(View view, MotionEvent event);

    /**
     * The restore duration set here is recomputed in OnUp and OnCancel, but the stored field feeds
     * that computation.
     */
    public void setSs_touchDuration(int ss_touchDuration) {
        this.ss_touchDuration = ss_touchDuration;
        ss_touchAnimator.setDuration(ss_touchDuration);
        ss_restoreAnimator.setDuration(ss_touchDuration);
    }

    public void setSs_clickDuration(int ss_clickDuration) {
        this.ss_clickDuration = ss_clickDuration;
        ss_clickAnimator.setDuration(ss_clickDuration);
    }

    /**
     * The click animator is not changed here because startClickAnimation sets its values on each
     * click.
     */
    public void setTouchScale(float scale) {
        ss_scaleSmall = scale;
        ss_touchAnimator.setFloatValues(1f, scale);
        ss_restoreAnimator.setFloatValues(scale,1f);
    }
}
