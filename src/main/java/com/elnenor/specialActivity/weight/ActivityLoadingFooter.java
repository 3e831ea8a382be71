/*
 * A load-more footer for a list library's ILoadMoreFooter contract that shows one image. While
 * loading, the image spins; when there is nothing more to load, it shows a different image; on
 * completion the footer hides. The library callbacks onLoading, onNoMore and onComplete call
 * setState, which calls applyState. applyState switches on the library's LoadingFooter.State and
 * sets visibility, the image resource and the spinner. setAnimating is the only code that creates
 * or discards the rotation animator.
 */
package com.elnenor.specialActivity.weight;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.github.jdsjlzx.interfaces.ILoadMoreFooter;
import com.github.jdsjlzx.view.LoadingFooter;

public class ActivityLoadingFooter extends RelativeLayout implements ILoadMoreFooter {

    /**
     * The RelativeLayout rule applied to the image. The one-argument constructor uses
     * CENTER_HORIZONTAL; the other constructor uses the rule the caller passes.
     */
    private int anchorRule;

    /**
     * Starts as Normal. getState returns it, and applyState compares against it to drop repeated
     * non-Normal states.
     */
    protected LoadingFooter.State state = LoadingFooter.State.Normal;

    private ImageView loadingImage;

    public enum State {
        /**
         * 正在初始化
         */
        Normal,

        /**
         * 没有更多加载了
         */
        NoMore,

        /**
         * 正在加载
         */
        Loading,

        /**
         * 网络错误
         */
        NetWorkError
    }

    /**
     * Created when spinning starts and set back to null when it stops, so null means no spinner is
     * running.
     */
    private ValueAnimator rotateAnimator;

    public ActivityLoadingFooter(Context context) {
        super(context);
        anchorRule = RelativeLayout.CENTER_HORIZONTAL;
        initView(context);
    }

    public ActivityLoadingFooter(Context context, int anchorRule) {
        super(context);
        this.anchorRule = anchorRule;
        initView(context);
    }

    /**
     * The image gets wrap-content size with a top margin of 45 scaled units. The footer gets
     * LinearLayout params with full width and a fixed height of 300 scaled units, not wrap
     * content.
     */
    private void initView(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(anchorRule);
        layoutParams.topMargin=DimensionScaler.scale(45);
        loadingImage = new ImageView(context);
        this.addView(loadingImage, layoutParams);
        android.widget.LinearLayout.LayoutParams rlp = new android.widget.LinearLayout.LayoutParams
                (android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        rlp.height = DimensionScaler.scale(300);
        setLayoutParams(rlp);
    }

    /**
     * Starting reuses or creates the animator. A listener copies the animated 0 to 360 value onto
     * the image rotation, and the animator loops every 1000 ms. Stopping acts only when an
     * animator exists: it cancels it, resets the rotation, hides the image and discards the
     * animator, so the next start builds a fresh one.
     */
    private void setAnimating(Boolean isAnimating) {
        if (isAnimating) {
            if (rotateAnimator == null) {
                rotateAnimator = ValueAnimator.ofFloat(0, 360);
            }
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    loadingImage.setRotation((Float) animation.getAnimatedValue());
                }
            });
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setDuration(1000).start();

        } else {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                loadingImage.setRotation(0);
                loadingImage.setVisibility(GONE);
                rotateAnimator = null;
            }

        }
    }

    public void applyState(LoadingFooter.State state, boolean isImmediate) {
        // Repeating the current state is ignored, so a second Loading call does not restart the
        // spinner. Normal is always applied so the footer is hidden even when it starts visible.
        if (this.state == state && state != LoadingFooter.State.Normal) {
            return;
        }
        // The state is stored before the switch, so getState reports it even for branches that
        // change nothing visible.
        this.state = state;

        switch (state) {
            case Loading:
                // The click listener is cleared in every branch except NetWorkError.
                setOnClickListener(null);
                // The footer may still be hidden by an earlier Normal state, so it is shown again
                // before the spinner starts.
                if (this.getVisibility() == GONE) {
                    this.setVisibility(VISIBLE);
                }
                loadingImage.setVisibility(VISIBLE);
                // Restores full opacity in case the image was faded.
                loadingImage.setImageAlpha(255);
                loadingImage.setImageResource(R.drawable.ic_loadingfoot);
                setAnimating(true);

                break;
            case Normal:
                setOnClickListener(null);
                setAnimating(false);
                loadingImage.setVisibility(GONE);
                this.setVisibility(GONE);
                break;
            case NoMore:
                if (this.getVisibility() == GONE) {
                    this.setVisibility(VISIBLE);
                }
                setOnClickListener(null);
                // Stopping the spinner also hides the image when an animator existed, so the image
                // is made visible again after the resource swap below.
                setAnimating(false);
                loadingImage.setImageResource(R.drawable.ic_loadfoot_nomore);
                loadingImage.setRotation(0);
                loadingImage.setVisibility(VISIBLE);
                break;
            // Only stops the spinner. Visibility, image and click listener stay as the previous
            // state left them.
            case NetWorkError:
                setAnimating(false);
                break;
            default:
                break;
        }

    }

    @Override
    public View getFootView() {
        // The footer is its own view, so the list adds this object directly.
        return this;
    }

    public LoadingFooter.State getState() {
        return state;
    }

    @Override
    public void onComplete() {
        // Completion maps to Normal, which hides the whole footer.
        setState(LoadingFooter.State.Normal);

    }

    @Override
    public void onLoading() {
        setState(LoadingFooter.State.Loading);

    }

    @Override
    public void onNoMore() {
        setState(LoadingFooter.State.NoMore);
    }

    @Override
    public void onReset() {
    }

    /**
     * Every library callback reaches applyState through here.
     */
    public void setState(LoadingFooter.State status) {
        applyState(status, true);
    }
}
