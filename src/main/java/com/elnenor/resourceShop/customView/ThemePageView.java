/*
 * Builds a full-size list with a centred overlay that shows either a spinning loading icon or a
 * load-failed panel with a retry label. setLoadingMode is the only public switch. Its three modes
 * drive two private setters that toggle the spinner and the fail panel, and the list stays visible
 * under the overlay in every mode. The constructor starts in mode 0, with both spinner and fail
 * panel hidden.
 */
package com.elnenor.resourceShop.customView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.content.widget.RecylerViewV2;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.PressScaleTouchListener;

public class ThemePageView extends RelativeLayout
{

    /**
     * Public so callers can attach the adapter and layout manager directly.
     */
    public RecylerViewV2 recyclerView;
    private LinearLayout failLayout;
    private ImageView loadingView;
    private TextView loadAgainText;
    /**
     * Both flags only mirror the last value passed to their setter and are not read back in this
     * class.
     */
    private boolean firstLoading = true;
    private boolean netWorked = true;

    public ThemePageView(Context context)
    {
        super(context);
        initViews(context);
        setLoadingMode(0);
    }

    /**
     * The list is added first and the overlay second, so the overlay draws above it. The
     * unqualified LayoutParams is RelativeLayout.LayoutParams because this class extends
     * RelativeLayout.
     */
    private void initViews(Context context)
    {
        recyclerView = new RecylerViewV2(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(recyclerView, params);

        // A wrap-content container centred in this view. It holds the fail panel and the spinner,
        // so both overlap at the same centre.
        RelativeLayout fail_mask = new RelativeLayout(context);
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(fail_mask, params);

        failLayout = new LinearLayout(context);
        failLayout.setOrientation(LinearLayout.VERTICAL);
        failLayout.setBackgroundColor(ThemeColors.getWhiteColor());
        params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        failLayout.setLayoutParams(params);
        fail_mask.addView(failLayout);

        ImageView failIcon = new ImageView(context);
        failIcon.setImageResource(R.drawable.ic_loadfail);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Bottom margins are in scaled pixels from DisplayUtils. They space the icon, the message
        // and the retry label vertically.
        lp.setMargins(0, 0, 0, DisplayUtils.scaleSize(58f));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        failLayout.addView(failIcon, lp);

        TextView tv = new TextView(context);
        tv.setText(R.string.loading_fail);
        tv.setTextColor(Color.parseColor("#8c8c8c"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, DisplayUtils.scaleSize(106f));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        failLayout.addView(tv, lp);

        loadAgainText = new TextView(context);
        loadAgainText.setText(R.string.loading_again);
        loadAgainText.setTextColor(ThemeColors.getMutedColor());
        loadAgainText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, DisplayUtils.scaleSize(238f));
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        failLayout.addView(loadAgainText, lp);


        // A RelativeLayout rule applies here because the parent is fail_mask, so the spinner is
        // centred over the fail panel.
        loadingView = new ImageView(getContext());
        loadingView.setImageResource(R.drawable.ic_theme_loading);
        params = new LayoutParams(DimensionScaler.fitHeight1080(72), DimensionScaler.fitHeight1080(72));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(params);
        fail_mask.addView(loadingView);
    }


    /**
     * Showing starts the looping animation. Hiding must clear the animation before GONE, or it
     * would keep running on the hidden view.
     */
    private void setFirstLoading(boolean show)
    {
        if (show)
        {
            loadingView.setVisibility(View.VISIBLE);
            AnimUtils.startLoadingAnim(loadingView);

        }
        else
        {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
        firstLoading = show;
    }

    /**
     * Showing the fail panel also stops and hides the spinner, so a failure replaces any loading
     * state on its own.
     */
    private void setNetWorked(boolean show)
    {
        if (show)
        {
            failLayout.setVisibility(View.GONE);
        }
        else
        {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
        }
        netWorked = show;
    }

    /**
     * Touch handling for the retry label comes only from the caller's PressScaleTouchListener.
     * Nothing here reacts to taps.
     */
    public void setLoadingAgainTouchLisenner(PressScaleTouchListener pressScaleTouchListener)
    {
        loadAgainText.setOnTouchListener(pressScaleTouchListener);
    }

    /*** 0 初始，1 加载中 ,2 联网失败*/
    public void setLoadingMode(int mode)
    {
        // Mode 1 shows the spinner and hides the fail panel. Mode 2 hides the spinner and shows
        // the fail panel. Mode 0 and any other value hide both.
        switch (mode)
        {
            case 1:
                setFirstLoading(true);
                setNetWorked(true);
                break;
            case 2:
                setFirstLoading(false);
                setNetWorked(false);
                break;
            case 0:
            default:
                setFirstLoading(false);
                setNetWorked(true);
                break;
        }
    }

}
