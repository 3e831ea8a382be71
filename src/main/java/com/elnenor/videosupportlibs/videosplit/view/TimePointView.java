/*
 * Vertical time marker. A dark grey filled dot sits centered at the top, and a bold, single-line,
 * 10dip label is centered below it. The dot is a private View that draws a circle filling its
 * width. timeLabel is protected so code outside this class can set its text.
 */
package com.elnenor.videosupportlibs.videosplit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.DisplayUtils;

public class TimePointView extends FrameLayout {

    private Context context;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DotView dot;
    protected TextView timeLabel;

    public TimePointView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        dot = new DotView(context);

        // The dot is a 13×13 scaled square, so the circle drawn in DotView is round.
        LayoutParams layoutParams = new LayoutParams(DisplayUtils.scaleSize(13.0f), DisplayUtils.scaleSize(13.0f), Gravity.CENTER_HORIZONTAL);
        dot.setLayoutParams(layoutParams);
        addView(dot);

        timeLabel = new TextView(context);
        timeLabel.setTextColor(Color.DKGRAY);
        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        timeLabel.setTypeface(Typeface.DEFAULT_BOLD);
        timeLabel.setGravity(Gravity.CENTER);
        timeLabel.setSingleLine(true);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // A top margin of 15 places the label just below the 13-unit dot, leaving a small gap.
        layoutParams.topMargin = DisplayUtils.scaleSize(15.0f);
        timeLabel.setLayoutParams(layoutParams);
        addView(timeLabel);
    }

    private class DotView extends View{
        private Paint dotPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        public DotView(Context context) {
            super(context);
            dotPaint.setDither(true);
            dotPaint.setColor(Color.DKGRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is half the width, so the circle touches the edges. Integer division can
            // shift the centre by half a pixel on odd sizes.
            canvas.drawCircle(getWidth()/2,getHeight()/2,getWidth()/2,dotPaint);
        }
    }
}
