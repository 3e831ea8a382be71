/*
 * Builds a full-size overlay entirely in code, with three children: a dim mask, a rounded prompt
 * card holding a message and confirm/cancel buttons, and a separate loading strip with a spinner
 * and waiting text. show() makes the card the visible panel, fades the mask in and slides the card
 * up from low in the view. dismiss() or a tap on the mask runs the reverse, and when it ends
 * resetViews hides the whole layout. setLoading swaps the card for the loading strip and, while
 * set, blocks both animations. A show() issued before the view is measured is held in pendingShow
 * and replayed from onSizeChanged; button taps go to the OnDeleteTipsListener.
 */
package com.elnenor.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class AlbumDeleteTipsLayout extends FrameLayout implements View.OnClickListener {
    private View maskView;
    private LinearLayout loadingLayout;
    private FrameLayout contentContainer;
    private TextView messageText;
    private TextView cancelButton;
    private TextView confirmButton;
    private ProgressBar progressBar;
    /**
     * While true, animateTips does nothing, so the overlay can be neither shown nor dismissed
     * until setLoading(false) or resetViews clears the flag.
     */
    private boolean isLoading;
    /**
     * Set for the 300 ms a show or hide animation runs; a request made meanwhile is dropped, not
     * queued.
     */
    private boolean isAnimating;
    private OnDeleteTipsListener listener;
    /**
     * Set when show() finds a zero measured size; onSizeChanged clears it and posts a fresh
     * show().
     */
    private boolean pendingShow;

    public AlbumDeleteTipsLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Fades the mask and slides whichever panel is visible; if neither panel is visible only the
     * mask fades. The request is ignored while another animation runs, while loading, or before
     * initViews has built the children.
     */
    private void animateTips(final boolean show) {
        float fromY;
        float toY;
        if (!isAnimating && !isLoading && contentContainer != null && maskView != null && loadingLayout != null) {
            isAnimating = true;
            maskView.setVisibility(View.VISIBLE);
            // Mask alpha goes from 0 to 1 on show and from 1 to 0 on hide; the mask is made
            // visible first so the hide fade can be seen.
            int maskStartAlpha = show ? 0 : 1;
            int maskEndAlpha = show ? 1 : 0;
            if (show) {
                // The panel starts 9/10 of this layout's measured height below its centred spot:
                // for a 2000 px tall layout it slides from 1800 to 0 on show and from 0 to 1800 on
                // hide.
                fromY = getMeasuredHeight() * 9.0f / 10.0f;
            } else {
                fromY = 0.0f;
            }
            if (show) {
                toY = 0.0f;
            } else {
                toY = getMeasuredHeight() * 9.0f / 10.0f;
            }
            ObjectAnimator maskAlpha = ObjectAnimator.ofFloat(maskView, "alpha", new float[]{(float) maskStartAlpha, (float) maskEndAlpha});
            ObjectAnimator translate = null;
            // The card takes precedence, so the loading strip is only moved when the card is not
            // visible.
            if (contentContainer.getVisibility() == View.VISIBLE) {
                translate = ObjectAnimator.ofFloat(contentContainer, "translationY", new float[]{fromY, toY});
            } else if (loadingLayout.getVisibility() == View.VISIBLE) {
                translate = ObjectAnimator.ofFloat(loadingLayout, "translationY", new float[]{fromY, toY});
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Reset only after a hide finishes, so the next show starts from the card
                    // rather than the loading strip.
                    isAnimating = false;
                    if (!show) {
                        resetViews();
                    }
                }
            });
            if (translate == null) {
                animatorSet.play(maskAlpha);
            } else {
                animatorSet.playTogether(maskAlpha, translate);
            }
            animatorSet.start();
        }
    }

    /**
     * Child order sets stacking: the mask is added first, so the loading strip and card draw above
     * it. Both panels share the same width and centre gravity, so they occupy the same spot.
     */
    private void initViews(Context context) {
        maskView = new View(context);
        maskView.setVisibility(View.GONE);
        // Clickable and long-clickable so touches on the dimmed area are consumed here instead of
        // reaching views below; a plain click dismisses the overlay.
        maskView.setClickable(true);
        maskView.setLongClickable(true);
        maskView.setOnClickListener(this);
        maskView.setBackgroundColor(context.getResources().getColor(R.color.black_50));
        addView(maskView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadingLayout = new LinearLayout(context);
        loadingLayout.setVisibility(View.GONE);
        loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
        loadingLayout.setBackgroundColor(-657931);
        loadingLayout.setClickable(true);
        loadingLayout.setLongClickable(true);
        loadingLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams loadingParams = new LayoutParams(DimensionScaler.fitHeight1080(816), LayoutParams.WRAP_CONTENT);
        loadingParams.gravity = Gravity.CENTER;
        addView(loadingLayout, loadingParams);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.leftMargin = DimensionScaler.fitHeight1080(30);
        loadingLayout.addView(progressBar, progressParams);
        TextView loadingText = new TextView(context);
        loadingText.setText(getResources().getString(R.string.album_deleting_for_wait));
        loadingText.setTextColor(-16777216);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = DimensionScaler.fitHeight1080(40);
        loadingLayout.addView(loadingText, textParams);
        contentContainer = new FrameLayout(context);
        contentContainer.setVisibility(View.GONE);
        // Consuming clicks on the card keeps taps on it from falling through to the mask's dismiss
        // handler.
        contentContainer.setClickable(true);
        contentContainer.setLongClickable(true);
        GradientDrawable contentBg = new GradientDrawable();
        contentBg.setColor(context.getResources().getColor(R.color.man_dialog_white_bg));
        contentBg.setCornerRadius(DisplayUtils.dpToPx(30.0f));
        contentContainer.setBackground(contentBg);
        LayoutParams contentParams = new LayoutParams(DimensionScaler.fitHeight1080(816), LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER;
        addView(contentContainer, contentParams);
        messageText = new TextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
        messageText.setTextColor(-16777216);
        messageText.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams messageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimensionScaler.fitWidth1920(308));
        contentContainer.addView(messageText, messageParams);
        LinearLayout buttonColumn = new LinearLayout(context);
        buttonColumn.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams buttonColumnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Same value as the message band's height, so the buttons start directly below the message
        // inside the card.
        buttonColumnParams.topMargin = DimensionScaler.fitWidth1920(308);
        contentContainer.addView(buttonColumn, buttonColumnParams);
        confirmButton = new TextView(context);
        confirmButton.setText(getResources().getString(R.string.ensure));
        confirmButton.setOnClickListener(this);
        confirmButton.setTextColor(-1);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        confirmButton.setBackgroundResource(R.drawable.dialog_round_confirm_btn_gradient);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1920Ratio(628), DimensionScaler.fitHeight1920Ratio(118));
        confirmParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonColumn.addView(confirmButton, confirmParams);
        cancelButton = new TextView(context);
        cancelButton.setText(getResources().getString(R.string.cancel));
        cancelButton.setOnClickListener(this);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        cancelButton.setTextColor(-6710887);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = DimensionScaler.fitHeight1920Ratio(45);
        cancelParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(45);
        cancelParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonColumn.addView(cancelButton, cancelParams);
    }

    /**
     * Used by the runnable posted from onSizeChanged; it re-enters show(), which checks the
     * measured size again.
     */
    private void showDelayed() {
        show();
    }

    /**
     * Returns the overlay to idle: spinner and loading strip hidden, loading flag cleared, card
     * restored as the panel for the next show, and the whole layout gone.
     */
    private void resetViews() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        isLoading = false;
        if (contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
        }
        setVisibility(View.GONE);
    }

    /**
     * Has no effect while loading or while an animation is running, so a dismiss during deletion
     * is ignored.
     */
    public void dismiss() {
        animateTips(false);
    }

    public void show() {
        // Before the first layout pass the slide distance would be zero, so the request is
        // deferred until onSizeChanged reports a real size.
        if (getMeasuredHeight() == 0 || getMeasuredWidth() == 0) {
            pendingShow = true;
            return;
        }
        if (contentContainer != null) {
            contentContainer.setVisibility(View.VISIBLE);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        animateTips(true);
    }

    /**
     * Passing false only clears the flag, and the views stay as they are until a dismiss
     * completes. Passing true also zeroes both panels' translation so the strip sits at its
     * centred position.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        if (loading) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.setTranslationY(0.0f);
            }
            if (contentContainer != null) {
                contentContainer.setVisibility(View.GONE);
                contentContainer.setTranslationY(0.0f);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Mask taps dismiss directly; the buttons only notify the listener and leave closing or
        // loading to it.
        if (v == maskView) {
            dismiss();
        } else if (v == cancelButton) {
            if (listener != null) {
                listener.onCancel(this);
            }
        } else if (v == confirmButton && listener != null) {
            listener.onConfirm(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting defers show() until after the current layout pass, when the new measured size is
        // in place.
        if (pendingShow) {
            pendingShow = false;
            post(() -> showDelayed());
        }
    }

    public void setCallback(OnDeleteTipsListener listener) {
        this.listener = listener;
    }

    public void setTipsText(String text) {
        if (messageText != null) {
            messageText.setText(text);
        }
    }

    /**
     * Both callbacks receive this layout, so the caller can call setLoading or dismiss on it.
     */
    public interface OnDeleteTipsListener {
        void onConfirm(AlbumDeleteTipsLayout layout);

        void onCancel(AlbumDeleteTipsLayout layout);
    }
}
