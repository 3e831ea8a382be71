/*
 * Builds a horizontal skip control in code from three centered children: a small circular
 * countdown, a white "skip" label and an arrow image, with vertical padding scaled from a
 * 1280-width base. startCountdown passes a duration in milliseconds to the CircleProgress. That
 * view redraws itself every 50 ms and paints a white pie that shrinks clockwise until the duration
 * has passed. Every constructor calls initViews, so the children come from code and not from XML
 * attributes.
 */
package com.elnenor.booting.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

/**
 * 跳过按钮，带倒计时进度
 */
public class SkipBtn extends LinearLayout {

    protected CircleProgress progress;

    public SkipBtn(Context context) {
        super(context);
        initViews();
    }

    protected void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        setPadding(0, DimensionScaler.fitWidth1280(20), 0, DimensionScaler.fitWidth1280(20));
        progress = new CircleProgress(getContext());
        LayoutParams lpProgress = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpProgress.gravity = Gravity.CENTER;
        addView(progress, lpProgress);
        TextView textview = new TextView(getContext());
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.f);
        textview.setText(getContext().getString(R.string.skip));
        textview.setTextColor(0xFFFFFFFF);
        textview.setGravity(Gravity.CENTER);
        LayoutParams lpTextview = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTextview.gravity = Gravity.CENTER;
        lpTextview.leftMargin = DimensionScaler.fitHeight720(8);
        lpTextview.rightMargin = DimensionScaler.fitHeight720(6);
        addView(textview, lpTextview);
        ImageView imageview = new ImageView(getContext());
        imageview.setScaleType(ImageView.ScaleType.CENTER);
        imageview.setImageResource(R.drawable.bootimpage_skip_btn_arrow);
        LayoutParams lpImageview = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpImageview.gravity = Gravity.CENTER;
        addView(imageview, lpImageview);
    }

    /**
     * 开始倒计时
     */
    public void startCountdown(int duration) {
        progress.startAnimation(duration);
    }

    /**
     * 播放时钟倒计时
     */
    public static class CircleProgress extends View {
        protected int width;
        protected int height;
        protected Paint paint = new Paint();
        protected RectF arcBounds = new RectF();
        protected long startTime;
        protected int duration;
        protected long endTime;

        private Runnable redrawTask;

        public CircleProgress(Context context) {
            super(context);
            initPaint();
        }

        protected void initPaint() {
            // Width and height are the same value, scaled from 18 on a 720 base. arcBounds runs
            // from 1 to that size, and onMeasure adds 1, so the pie fits inside the measured area.
            height = width = DimensionScaler.fitHeight720(18);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            arcBounds.set(1, 1, width, height);

            redrawTask = new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            };
        }

        /**
         * removeCallbacks drops any redraw still pending, so calling this again restarts the
         * countdown instead of running two redraw loops. The first frame is drawn after 50 ms, and
         * a duration of zero or less draws nothing.
         */
        public void startAnimation(int duration) {
            this.duration = duration;
            startTime = System.currentTimeMillis();
            endTime = startTime + this.duration;
            removeCallbacks(redrawTask);
            postDelayed(redrawTask, 50);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            long current = System.currentTimeMillis();
            // Each frame posts the next redraw only while inside the time window. After endTime
            // nothing is drawn and the loop stops, leaving the view blank. Example: duration 3000
            // and diff 750 give angle (int)(750/3000*360+0.5) = 90, so the arc starts at 0 degrees
            // (3 o'clock) and sweeps 270 degrees. The used quarter, from 12 to 3 o'clock, stays
            // empty.
            if (current <= endTime && duration > 0) {
                float diff = current - startTime;
                // A negative diff, for example after the system clock moves back, skips drawing
                // and also stops the redraw loop.
                if (diff >= 0) {
                    int angle = (int) (diff / duration * 360.f + 0.5f);
                    canvas.drawArc(arcBounds, angle - 90, 360 - angle, true, paint);
                    postDelayed(redrawTask, 50);
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The extra pixel makes room for the 1-pixel offset of arcBounds.
            setMeasuredDimension(width + 1, height + 1);
        }

        public CircleProgress(Context context, AttributeSet attrs) {
            super(context, attrs);
            initPaint();
        }

        public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initPaint();
        }
    }

    public SkipBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SkipBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
}
