/*
 * Builds a horizontal row of tappable labels (a tip, 1S to 4S, and an all-select label) that
 * reports a chosen crop duration in milliseconds to an OnTimeSelectListener. Weighted spacers
 * between the labels spread the leftover width evenly. One shared touch handler maps the touched
 * label to 1000–4000 ms, or to 0 for all-select. It reports a timed choice only when
 * setMaxDuration has set a maximum at least that long, and setMaxDuration also dims the labels
 * that exceed it. setSelectMode decides whether the all-select label is shown.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ids.touch.ScaleViewBase;
import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.camera21.R;

public class TimeSelectView extends LinearLayout
{
    private final int highlightColor = 0xff8f78da;
    private final int normalColor = 0xff999999;
    private PaddedTextView tipView;
    private PaddedTextView oneSecondView;
    private PaddedTextView twoSecondView;
    private PaddedTextView threeSecondView;
    private PaddedTextView fourSecondView;

    private PaddedTextView allSelectView;
    private LayoutParams layoutParams;

    /**
     * Upper limit in milliseconds; while it stays 0 no timed label reports a selection, and only
     * all-select does.
     */
    private long maxDuration = 0;
    /**
     * Only mode 1 keeps the all-select label visible; see setSelectMode.
     */
    private int selectMode = 1;//1全选
    private OnTimeSelectListener listener;
    /**
     * Single handler attached to every label; it must exist before initViews runs, since each
     * label receives it as it is created.
     */
    private ScaleViewBase  selectTouchListener;

    public TimeSelectView(Context context)
    {
        super(context);
        // initListener must run first: initViews attaches selectTouchListener, and in the reverse
        // order each label would be given null.
        initListener();
        initViews();
    }

    /**
     * A zero-width, one-pixel-high view with weight 1; all spacers share equally the width the
     * labels leave over.
     */
    private void addSpacer()
    {
        final View spacer = new View(getContext());
        layoutParams = new LayoutParams(0, 1);
        layoutParams.weight = 1f;
        addView(spacer, layoutParams);
    }

    private void initListener()
    {
        selectTouchListener = new ScaleViewBase()
        {
            // Compares the touched view by identity with each label. A timed label emits its
            // length in milliseconds only when maxDuration covers it. With maxDuration 2500, taps
            // on 1S and 2S emit 1000 and 2000, while 3S and 4S emit nothing. All-select emits 0
            // regardless of maxDuration. Nothing is emitted without a listener, and the tip label
            // matches no branch.
            @Override
            public void onViewClick(View v)
            {
                if(v == oneSecondView)
                {
                    if(listener != null && maxDuration >= 1000)
                    {
                        listener.onDurationSelected(1000);
                    }
                }
                else if(v == twoSecondView)
                {
                    if(listener != null && maxDuration >= 2000)
                    {
                        listener.onDurationSelected(2000);
                    }
                }
                else if(v == threeSecondView)
                {
                    if(listener != null && maxDuration >= 3000)
                    {
                        listener.onDurationSelected(3000);
                    }
                }
                else if(v == fourSecondView)
                {
                    if(listener != null && maxDuration >= 4000)
                    {
                        listener.onDurationSelected(4000);
                    }
                }
                else if(v == allSelectView)
                {
                    if(listener != null)
                    {
                        listener.onDurationSelected(0);
                    }
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews()
    {
        // Children are added in display order: tip, then 1S–4S and all-select, each preceded by a
        // spacer; layoutParams is reused as scratch for every child.
        this.setOrientation(HORIZONTAL);

        tipView = new PaddedTextView(getContext());
        tipView.setTextColor(0xff666666);
        tipView.setOnTouchListener(selectTouchListener);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tipView.setText(R.string.preview_edit_crop_select_tip);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(tipView, layoutParams);
        addSpacer();

        oneSecondView = new PaddedTextView(getContext());
        oneSecondView.setTextColor(normalColor);
        oneSecondView.setOnTouchListener(selectTouchListener);
        oneSecondView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        oneSecondView.setText("1S");
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(oneSecondView, layoutParams);
        addSpacer();

        twoSecondView = new PaddedTextView(getContext());
        twoSecondView.setTextColor(normalColor);
        twoSecondView.setOnTouchListener(selectTouchListener);
        twoSecondView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        twoSecondView.setText("2S");
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(twoSecondView, layoutParams);
        addSpacer();

        threeSecondView = new PaddedTextView(getContext());
        threeSecondView.setTextColor(normalColor);
        threeSecondView.setOnTouchListener(selectTouchListener);
        threeSecondView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        threeSecondView.setText("3S");
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(threeSecondView, layoutParams);
        addSpacer();

        fourSecondView = new PaddedTextView(getContext());
        fourSecondView.setTextColor(normalColor);
        fourSecondView.setOnTouchListener(selectTouchListener);
        fourSecondView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        fourSecondView.setText("4S");
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(fourSecondView, layoutParams);
        addSpacer();

        allSelectView = new PaddedTextView(getContext());
        allSelectView.setTextColor(normalColor);
        allSelectView.setOnTouchListener(selectTouchListener);
        allSelectView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        allSelectView.setText(R.string.preview_edit_crop_all_select);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(allSelectView, layoutParams);
    }

    /**
     * Restores full opacity on the four timed labels so setMaxDuration dims from a clean state;
     * the all-select label is not touched.
     */
    private void resetAlpha()
    {
        oneSecondView.setAlpha(1f);
        twoSecondView.setAlpha(1f);
        threeSecondView.setAlpha(1f);
        fourSecondView.setAlpha(1f);
    }

    private void setAllSelectVisible(boolean visible)
    {
        allSelectView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Mode 1 shows the all-select label; any other value removes it from layout with GONE, while
     * the spacer before it stays.
     */
    public void setSelectMode(int mode)
    {
        this.selectMode = mode;
        setAllSelectVisible(mode == 1);
    }

    @SuppressLint("AppCompatCustomView")
    private class PaddedTextView extends TextView
    {
        /**
         * Scaled padding of 20 on every side enlarges each label's touch area, since padding
         * belongs to the view receiving the touch.
         */
        public PaddedTextView(Context context)
        {
            super(context);
            setPadding(DisplayUtils.scaledPx(20),  DisplayUtils.scaledPx(20),  DisplayUtils.scaledPx(20),  DisplayUtils.scaledPx(20));
        }
    }

    /**
     * Stores the limit and dims to 0.6 alpha every timed label longer than it. With 2500, 3S and
     * 4S are dimmed; below 1000 all four are; at 4000 or more none are. Dimming is only visual,
     * and the click handler checks maxDuration on its own.
     */
    public void setMaxDuration(long duration)
    {
        maxDuration = duration;
        resetAlpha();
        if(maxDuration < 4000)
        {
            fourSecondView.setAlpha(0.6f);
        }
        if(maxDuration < 3000)
        {
            threeSecondView.setAlpha(0.6f);
        }
        if(maxDuration < 2000)
        {
            twoSecondView.setAlpha(0.6f);
        }
        if(maxDuration < 1000)
        {
            oneSecondView.setAlpha(0.6f);
        }
    }

    public void setTimeSelectViewListen(OnTimeSelectListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives a duration in milliseconds, with 0 meaning all-select; the returned boolean is not
     * read in this class.
     */
    public interface OnTimeSelectListener
    {
        boolean onDurationSelected(long time);
    }
}
