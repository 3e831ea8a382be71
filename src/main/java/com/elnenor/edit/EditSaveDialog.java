/*
 * Shows a full-screen overlay with a spinning icon and a status line while an edit is saved.
 * show() starts the spinner and marks the dialog busy. showSuccess() swaps in a success icon and
 * schedules an automatic hide after two seconds. reset() returns it to the hidden "saving" state.
 * The busy and hideTimeoutPending flags decide whether a tap may dismiss it early.
 */
package com.elnenor.edit;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class EditSaveDialog extends FrameLayout implements View.OnClickListener
{
    private ImageView loadingView;
    /**
     * True between show() and showSuccess() or reset(); taps are ignored while it holds.
     */
    private boolean busy;
    // set once the success state has hidden the dialog on its own
    private boolean hideTimeoutPending;
    private TextView statusText;
    /**
     * A single stored instance, so removeCallbacks can find and cancel the exact callback posted
     * by showSuccess.
     */
    private Runnable hideRunnable;

    public EditSaveDialog(@NonNull Context context)
    {
        super(context);
        // Making the overlay clickable makes it consume touches, so views underneath cannot be
        // used while it is visible.
        setLongClickable(true);
        setClickable(true);
        // Alpha 229 of 255, about 90% opaque.
        setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getWhiteColor(), 229));
        setOnClickListener(this);

        hideRunnable = () -> onHideTimeout();
        initView(context);
    }

    private void initView(Context context)
    {

        LinearLayout layout = new LinearLayout(context);
        // The clickable content block consumes taps on itself, so only taps on the surrounding
        // overlay reach onClick.
        layout.setClickable(true);
        layout.setLongClickable(true);
        layout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(layout, params);


        loadingView = new ImageView(getContext());
        loadingView.clearColorFilter();
        loadingView.setImageResource(R.drawable.ic_circle_loading_edit);
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pa.gravity = Gravity.CENTER_HORIZONTAL;
        pa.topMargin = DimensionScaler.fitWidth1920(30);
        layout.addView(loadingView, pa);

        statusText = new TextView(context);
        statusText.setText(getResources().getString(R.string.saving));
        statusText.setTextColor(ThemeColors.getMutedColor());
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        statusText.setGravity(Gravity.CENTER);
        pa = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pa.gravity = Gravity.CENTER_HORIZONTAL;
        pa.topMargin = DimensionScaler.fitHeight1080(40);
        pa.bottomMargin = DimensionScaler.fitHeight1080(40);
        layout.addView(statusText, pa);
    }

    private void onHideTimeout()
    {
        // The flag stays true until the next show(), so onClick ignores taps in between.
        hideTimeoutPending = true;
        reset();
    }

    /**
     * Hides the overlay and restores the initial spinner icon and "saving" text, so the next
     * show() starts clean. It does not cancel a pending hide callback itself.
     */
    public void reset()
    {
        busy = false;
        setVisibility(GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setElevation(0f);
        }
        if (loadingView != null)
        {
            loadingView.clearAnimation();
            loadingView.clearColorFilter();
            loadingView.setImageResource(R.drawable.ic_circle_loading_edit);
        }
        if (statusText != null)
        {
            statusText.setText(getResources().getString(R.string.saving));
        }
    }

    public boolean isShowing()
    {
        return getVisibility() == VISIBLE;
    }

    public void showSuccess()
    {
        busy = false;
        if (loadingView != null)
        {
            loadingView.clearAnimation();
            // Tints the success icon; reset() clears this filter again before restoring the
            // loading drawable.
            ThemeColors.applyMutedColor(getContext(), loadingView);
            loadingView.setImageResource(R.drawable.ic_share_success);
        }
        if (statusText != null)
        {
            statusText.setText(getResources().getString(R.string.save_success));
        }
        // Two seconds later onHideTimeout runs, unless a tap or a new show() cancels it first.
        postDelayed(hideRunnable, 2000);
    }

    public void show()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setElevation(10f);
        }
        busy = true;
        // Cancels an auto-hide left over from a previous success, so it cannot hide this new save
        // while it is still in progress.
        removeCallbacks(hideRunnable);
        hideTimeoutPending = false;
        setVisibility(VISIBLE);

        if (loadingView != null)
        {
            RotateAnimation animation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            // 100 ms per full turn, i.e. ten turns a second, repeating until showSuccess or reset
            // clears the animation.
            animation.setDuration(100);
            animation.setRepeatMode(Animation.RESTART);
            animation.setRepeatCount(Animation.INFINITE);
            loadingView.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v)
    {

        // A tap dismisses only after success and before the auto-hide fires. It cancels the
        // pending hide first, so reset does not run twice.
        if(!busy && !hideTimeoutPending){
            if(v == this){
                removeCallbacks(hideRunnable);
                reset();
            }

        }

    }
}
