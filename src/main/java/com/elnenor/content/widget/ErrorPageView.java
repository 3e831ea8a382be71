/*
 * Shows either a spinning loading icon or a load-failed panel in the middle of the area. The panel
 * stacks an error icon, the loading_fail text and a themed reload text vertically. Both start
 * hidden: setLoading shows and spins the icon or stops it, and the caller shows the panel through
 * getErrorView and wires a click on getReloadText.
 */
package com.elnenor.content.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class ErrorPageView extends RelativeLayout {

    private TextView errorText;
    private TextView reloadText;

    private LinearLayout errorContainer;
    private ImageView loadingIcon;

    private ObjectAnimator rotateAnimator;

    private final Context context;


    public ErrorPageView(Context context) {
        super(context);
        // The context field must be set before initViews, which builds every child with it.
        this.context = context;
        initViews();

    }

    private void initViews() {
        RelativeLayout.LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorContainer = new LinearLayout(context);
        errorContainer.setOrientation(LinearLayout.VERTICAL);
        ImageView errorIcon = new ImageView(context);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        errorIcon.setImageResource(R.drawable.ic_loadfail);
        errorContainer.addView(errorIcon, linearLayoutParams);

        errorText = new TextView(context);
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The top and bottom margins are scaled against a 1080 height, from 58 and 106.
        linearLayoutParams.topMargin = DimensionScaler.fitHeight1080(50 + 8);
        linearLayoutParams.bottomMargin = DimensionScaler.fitHeight1080(52 + 54);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        errorText.setTextColor(Color.parseColor("#8c8c8c"));
        errorText.setText(getResources().getString(R.string.loading_fail));
        errorContainer.addView(errorText, linearLayoutParams);

        reloadText = new TextView(context);
        linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        reloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        reloadText.setTextColor(ThemeColors.getMutedColor());
        reloadText.setText(getResources().getString(R.string.loading_again));
        errorContainer.addView(reloadText, linearLayoutParams);
        errorContainer.setVisibility(GONE);
        // The panel spans the full width and is centered, so each child's CENTER_HORIZONTAL
        // gravity centers it on screen.
        addView(errorContainer, relativeLayoutParams);

        relativeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(CENTER_IN_PARENT);
        loadingIcon = new ImageView(getContext());
        loadingIcon.setImageResource(R.drawable.ic_circle_loading_push);

        addView(loadingIcon, relativeLayoutParams);
        loadingIcon.setVisibility(GONE);
    }

    /**
     * True creates the rotation animator if there is none and runs it endlessly at one turn per
     * 500 ms; false cancels it, drops it, resets the rotation to 0 and hides the icon, so the next
     * true starts from a fresh animator.
     */
    public void setLoading(Boolean isLoading) {
        if (isLoading) {
            if (this.rotateAnimator == null) {
                this.rotateAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
            }
            loadingIcon.setVisibility(VISIBLE);
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setDuration(500);
            rotateAnimator.start();
        } else {
            loadingIcon.clearAnimation();
            loadingIcon.setRotation(0);
            loadingIcon.setVisibility(GONE);
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                this.rotateAnimator = null;
            }
        }

    }

    public TextView getErrorText() {
        return errorText;
    }

    public LinearLayout getErrorView () {
        return errorContainer;
    }

    public TextView getReloadText() {
        return reloadText;
    }
}
