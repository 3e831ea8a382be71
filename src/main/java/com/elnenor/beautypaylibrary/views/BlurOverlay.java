/*
 * Full-screen overlay that shows an inflated layout over a blurred, darkened snapshot of the
 * activity, with content that slides in from above and slides out downward. BlurOverlayBuilder
 * supplies the context, layout, content view id and the parent to add into. attachToActivity
 * captures the decor view's drawing cache and passes it to showBlurred, which adds the root view
 * to the parent and starts the enter animations. dismiss plays the exit animations and removes the
 * root view when the content's exit ends. The showing flag, shared by these paths, decides whether
 * a finished exit removes the view.
 */
package com.elnenor.beautypaylibrary.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

@SuppressWarnings("unused")
public class BlurOverlay extends OverlayBase implements View.OnClickListener {
    private View rootView;
    private ViewGroup contentContainer;
    private RelativeLayout backgroundLayout;
    private Context context;
    /**
     * True from showBlurred until dismiss; a finished exit removes the view only while this is
     * false.
     */
    private boolean showing = false;
    private BlurHideListener hideListener;
    /**
     * onHide runs at the very start of dismiss; start and onDismissed bracket the content's exit
     * slide.
     */
    private BlurDismissListener dismissListener;
    private LayoutInflater inflater;
    private ViewGroup parentView;
    private int layoutRes;
    private int contentId;

    /**
     * Views are inflated in the constructor, so the builder needs its context and layoutRes set
     * before build().
     */
    BlurOverlay(BlurOverlayBuilder builder) {
        this.inflater = LayoutInflater.from(builder.context);
        this.context = builder.context;
        this.layoutRes = builder.layoutRes;
        this.contentId = builder.contentId;
        this.parentView = builder.parent;
        initViews();
    }

    /**
     * layoutRes must inflate to a ViewGroup whose first child is a RelativeLayout, and contentId
     * must name a view inside it, because the casts and lookups below rely on both.
     */
    private View initViews() {
        // Inflated without a root, so the layout root's layout_ attributes are dropped and addView
        // later gives it the parent's default params.
        rootView = inflater.inflate(layoutRes, null);
        ViewGroup parent = (ViewGroup) rootView;
        backgroundLayout = (RelativeLayout) parent.getChildAt(0);
        // Giving the root a click listener makes it consume taps, so touches do not reach views
        // under the overlay.
        rootView.setOnClickListener(this);
        backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A background tap dismisses only a shown overlay, so tapping during the exit does
                // not start it again.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        // The content container is the view that slides in and out; the id must resolve for show
        // and dismiss to work.
        contentContainer = rootView.findViewById(contentId);
        return rootView;
    }

    @Override
    public void dismiss() {
        if (hideListener != null) {
            hideListener.onHide();
        }
        // Cleared before the exit starts, so the exit-end handler is allowed to remove the view.
        showing = false;
        // The background fades from opaque to invisible over 300 ms, and fillAfter keeps it
        // invisible.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        backgroundLayout.setAnimation(alphaAnimation);
        alphaAnimation.start();
        // The content moves from its place down by one full parent height over 300 ms, and
        // fillAfter holds it there until the view is removed.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.0f);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);
        // Clearing first drops any enter animation still attached, so only the exit plays.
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
                // The view is removed only when the exit ends, and not when showBlurred() cut the
                // exit short. It must still have a parent here, so call dismiss only on a shown
                // overlay.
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
    public void attachToActivity(Activity activity) {
        // The decor view's drawing cache is enabled, and its bitmap becomes the source that
        // showBlurred blurs.
        View rootView = activity.getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        showBlurred(rootView.getDrawingCache());
    }

    public void showBlurred(Bitmap bitmap) {
        // Passes 100 to BitmapBlur.blur, then overlays #4D000000, black at alpha 0x4D (77 of 255,
        // about 30%), to darken the snapshot.
        Bitmap oldB = image.effect.blur.BitmapBlur.blur(bitmap, 100);
        Bitmap newBitmap = image.effect.blur.BitmapBlur.overlayColor(oldB, "#4D000000");
        backgroundLayout.setBackgroundDrawable(new BitmapDrawable(newBitmap));
        // Set before the view is added, so a pending exit's end handler leaves the view in place.
        showing = true;
        // The root is detached from any current parent first, since addView throws
        // IllegalStateException for a child that already has a parent.
        if (rootView.getParent() != null) {
            if (((ViewGroup) rootView.getParent()).indexOfChild(rootView) != -1) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        parentView.addView(rootView);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        alphaAnimation.setFillAfter(true);
        backgroundLayout.setAnimation(alphaAnimation);
        // The content slides from one parent height above its place down to it over 300 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0);
        translateAnimation.setDuration(300);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(300);
        contentContainer.setOnClickListener(this);
        contentContainer.clearAnimation();
        contentContainer.setAnimation(animationSet);
        // Transparent root so that only the blurred background layer shows behind the content.
        rootView.setBackgroundColor(Color.TRANSPARENT);
        alphaAnimation.start();
        animationSet.start();
    }

    /**
     * This overlay is shown through attachToActivity or showBlurred; show() leaves it unchanged.
     */
    @Override
    public void show() {

    }

    @Override
    public void onClick(View v) {

    }


    public interface BlurHideListener {
        void onHide();
    }

    public interface BlurDismissListener {
        void onDismissed();

        void start();
    }

    /**
     * All four fields default to null or 0 until set, and the constructor reads all of them.
     */
    public static class BlurOverlayBuilder {
        Context context;
        int layoutRes;
        int contentId;
        ViewGroup parent;

        public BlurOverlay build() {
            return new BlurOverlay(this);
        }

        public BlurOverlayBuilder setParent(ViewGroup parent) {
            this.parent = parent;
            return this;
        }

        public BlurOverlayBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public BlurOverlayBuilder setContentId(int contentId) {
            this.contentId = contentId;
            return this;
        }

        public BlurOverlayBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

    }
}
