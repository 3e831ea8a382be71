/*
 * Full-screen overlay whose content slides down from above with a short overshoot, and slides down
 * out of view on dismiss. The background layer fades in and out around it. SlideOverlayBuilder
 * supplies the context, layout, content view id and parent. show adds the root view to that parent
 * and starts the enter animation, and dismiss runs the exit and removes the view once the exit
 * ends. Tapping the background hides the soft keyboard and dismisses. The showing flag, set by
 * show and cleared by dismiss, decides whether a finished exit removes the view.
 */
package com.elnenor.beautypaylibrary.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

@SuppressWarnings("unused")
public class SlideOverlay extends OverlayBase implements View.OnClickListener {
    private View rootView;
    private RelativeLayout backgroundLayout;
    private ViewGroup contentContainer;
    private Context context;
    /**
     * True from show until dismiss; the exit-end handler removes the view only while this is
     * false.
     */
    private boolean showing = false;
    private SlideHideListener hideListener;
    /**
     * onHide runs first in dismiss; start and onDismissed bracket the content's exit slide.
     */
    private SlideDismissListener dismissListener;
    private LayoutInflater inflater;
    private ViewGroup parentView;
    private int layoutRes;
    private int contentId;

    /**
     * Inflation happens here, so context and layoutRes must be set on the builder before build().
     */
    SlideOverlay(SlideOverlayBuilder builder) {
        this.inflater = LayoutInflater.from(builder.context);
        this.context = builder.context;
        this.layoutRes = builder.layoutRes;
        this.contentId = builder.contentId;
        this.parentView = builder.parent;
        initViews();
    }

    //隐藏键盘
    private void hideKeyboard(View v) {
        // The keyboard is hidden for the window of the tapped view; a null manager skips hiding.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * The layout must inflate to a ViewGroup whose first child is a RelativeLayout, with contentId
     * naming a view inside it; the cast and lookup below depend on both.
     */
    private View initViews() {
        rootView = inflater.inflate(layoutRes, null);
        ViewGroup parent = (ViewGroup) rootView;
        backgroundLayout = (RelativeLayout) parent.getChildAt(0);
        // A click listener on the root makes it consume taps, so touches do not fall through to
        // views beneath.
        rootView.setOnClickListener(this);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a shown overlay reacts, so a tap during the exit neither hides the keyboard
                // again nor restarts dismissal.
                if (isShowing()) {
                    hideKeyboard(v);
                    dismiss();
                }
            }
        });
        contentContainer = rootView.findViewById(contentId);
        return rootView;
    }

    @Override
    public void dismiss() {
        if (hideListener != null) {
            hideListener.onHide();
        }
        // Cleared before the exit begins so that its end handler may remove the view.
        showing = false;
        // The background fades out over 300 ms and stays invisible through fillAfter.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        backgroundLayout.setAnimation(alphaAnimation);
        // The content moves down by one full parent height over 300 ms and is held there until
        // removal.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        // Drops any enter animation still attached, so only the exit runs.
        contentContainer.clearAnimation();
        contentContainer.setAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (dismissListener != null) {
                    dismissListener.start();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is removed only when the exit ends, and not when show() cut the exit
                // short. It must still have a parent here, so call dismiss only on a shown overlay.
                if (!showing && ((ViewGroup) rootView.getParent()).indexOfChild(rootView) != -1) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                if (dismissListener != null) {
                    dismissListener.onDismissed();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void show() {
        // Set before adding, so an exit that is still running keeps the view when it ends.
        showing = true;
        if (rootView.getParent() != null) {//防止这里添加了rootview之后，重新添加rootview发生错误
            if (((ViewGroup) rootView.getParent()).indexOfChild(rootView) != -1) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // parentView comes from the builder and must be non-null here.
        parentView.addView(rootView);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        backgroundLayout.setAnimation(alphaAnimation);
        // firstPart carries the content from -1.0 to +0.1 parent heights, an overshoot below its
        // resting place.
        TranslateAnimation firstPart = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.1f);
        firstPart.setDuration(250);
        // secondPart adds 0 to -0.1. Because offsets in a set add up, the final position is +0.1 -
        // 0.1 = 0.
        TranslateAnimation secondPart = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -0.1f);
        secondPart.setDuration(50);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(firstPart);
        animationSet.addAnimation(secondPart);
        // The start offset of 250 makes the pull-back begin after the first part's 250 ms.
        secondPart.setStartOffset(250);
        animationSet.setDuration(300);
        contentContainer.setOnClickListener(this);
        contentContainer.clearAnimation();
        contentContainer.setAnimation(animationSet);
        // A transparent root lets the background layer alone show behind the content.
        rootView.setBackgroundColor(Color.TRANSPARENT);
        animationSet.start();
    }

    /**
     * This overlay is shown through show(); attachToActivity leaves it unchanged.
     */
    @Override
    public void attachToActivity(Activity activity) {

    }

    @Override
    public void onClick(View v) {

    }

    public interface SlideHideListener {
        void onHide();
    }

    public interface SlideDismissListener {
        void onDismissed();

        void start();
    }

    /**
     * All four fields default to null or 0 until set, and the constructor reads each of them.
     */
    public static class SlideOverlayBuilder {
        Context context;
        int layoutRes;
        int contentId;
        ViewGroup parent;

        public SlideOverlay build() {
            return new SlideOverlay(this);
        }

        public SlideOverlayBuilder setParent(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public SlideOverlayBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public SlideOverlayBuilder setContentId(int contentId) {
            this.contentId = contentId;
            return this;
        }

        public SlideOverlayBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

    }
}
