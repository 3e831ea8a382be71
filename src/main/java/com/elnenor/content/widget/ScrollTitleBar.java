/*
 * A RelativeLayout holding a single title TextView: 150 scaled units tall, with a left margin of
 * 40 and a bottom margin of 152 scaled units. The text is 28 dip, uses the theme's black colour
 * and starts as the cameraStrategy string.
 */
package com.elnenor.content.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

/**
 * 滑动标题栏
 */
public class ScrollTitleBar extends RelativeLayout
{
    private TextView titleTextView;

    public ScrollTitleBar(Context context)
    {
        super(context);
        initViews();
    }

    private void initViews()
    {
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1080(150));
        param.leftMargin = DimensionScaler.fitHeight1080(40);
        param.bottomMargin = DimensionScaler.fitHeight1080(8 * 19);
        titleTextView = new TextView(getContext());
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        // The title_tv id lets other RelativeLayout children position themselves against the
        // title.
        titleTextView.setId(R.id.title_tv);
        titleTextView.setText(R.string.cameraStrategy);
        titleTextView.setGravity(Gravity.CENTER_VERTICAL);
        titleTextView.setTextColor(ThemeColors.getBlackColor());
        addView(titleTextView, param);
    }

    public TextView getTitleView()
    {
        return titleTextView;
    }

    /**
     * A null or empty value is ignored, so the title keeps its current text.
     */
    public void setTitleText(String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            titleTextView.setText(value);
        }
    }
}
