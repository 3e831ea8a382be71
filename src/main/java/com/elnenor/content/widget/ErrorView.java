/*
 * Lays out a vertical column of a gray error text, a hidden themed reload text and a hidden
 * loading icon. setLoading spins the icon with a ValueAnimator that writes each value to its
 * rotation, and stops it again. The error text has no text until setmErrorViewText is called; the
 * reload text is shown by the caller through getmReloadView.
 */
package com.elnenor.content.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class ErrorView extends LinearLayout {
    private TextView errorText;
    private TextView reloadText;

    private ImageView loadingIcon;
    private ValueAnimator rotateAnimator;
    private Context context;

    public ErrorView(Context context) {
        super(context);
        // The context field must be set before initViews, which uses it for every child.
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        errorText = new TextView(context);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        errorText.setTextColor(Color.parseColor("#8c8c8c"));
        errorText.setGravity(8);
        addView(errorText, linearLayoutParams);

        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The reload text and the loading icon share this params object, so both get the same top
        // margin, scaled from 106 against a 1920 height.
        linearLayoutParams.topMargin = DimensionScaler.fitHeight1920Ratio(106);
        reloadText = new TextView(context);
        reloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        reloadText.setTextColor(ThemeColors.getMutedColor());
        reloadText.setText(getResources().getString(R.string.loading_again));
        reloadText.setGravity(8);
        reloadText.setVisibility(GONE);
        addView(reloadText, linearLayoutParams);

        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.ic_loadingfoot);
        loadingIcon.setVisibility(GONE);
        addView(loadingIcon, linearLayoutParams);
    }

    /**
     * True builds the animator once, showing a full turn every 1000 ms and restarting from 0
     * forever; false cancels it, resets the rotation, hides the icon and drops the animator so the
     * next true builds a new one.
     */
    public void setLoading(Boolean isLoading) {
        if (isLoading) {
            if (this.rotateAnimator == null) {
                this.rotateAnimator = ValueAnimator.ofFloat(0, 360);
                rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        loadingIcon.setRotation((Float) animation.getAnimatedValue());
                    }
                });
            }
            loadingIcon.setVisibility(VISIBLE);
            rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setDuration(1000).start();

        } else {
            loadingIcon.setVisibility(GONE);
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                loadingIcon.setRotation(0);
                loadingIcon.setVisibility(GONE);
                this.rotateAnimator = null;
            }
        }

    }

    public TextView getmErrorView() {
        return errorText;
    }

    /**
     * reloadText is set in the constructor, so this returns it whenever construction has finished.
     */
    public TextView getmReloadView() {
        if (reloadText != null) {
            return reloadText;
        }
        return null;
    }

    /**
     * Does nothing if the error text has not been created.
     */
    public void setmErrorViewText(String text) {
        if (errorText != null) {
            errorText.setText(text);
        }
    }
}
