/*
 * A horizontal row with an icon, a label, a custom slider and a percent readout shows one volume
 * level from 0 to 1. The inner VolumeSlider draws a tapering track, filled up to the thumb. It
 * turns touch x positions into clamped progress, updates the readout and sends start, change and
 * stop events to OnVolumeChangeListener. setProgress places the slider and readout from code
 * without calling the listener. The path field belongs to the outer class but is created by the
 * slider and reused for every shape it draws.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.DisplayUtils;

@SuppressLint("ViewConstructor")
public class VolumeAdjustSeekBar extends LinearLayout
{
    private LayoutParams layoutParams;
    private VolumeSlider slider;
    private TextView percentView;
    private TextView labelView;
    private ImageView iconView;
    private Path path;
    private OnVolumeChangeListener listener;


    public VolumeAdjustSeekBar(Context context, int labelResId ,  int drawableSrc)
    {
        super(context);
        init();
        initViews(labelResId,drawableSrc);
    }

    private void init()
    {
    }

    /**
     * Children in order: icon, label, the slider taking the remaining width through weight 1 at a
     * fixed scaled height of 76, then the readout.
     */
    private void initViews(int labelResId , int drawableSrc)
    {
        this.setOrientation(HORIZONTAL);
        iconView = new ImageView(getContext());
        iconView.setAlpha(0.4f);
        iconView.setImageResource(drawableSrc);
        // SRC_IN tints the drawable's opaque pixels with #333333, and the 0.4 alpha lightens it
        // further.
        iconView.setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(iconView, layoutParams);

        labelView = new TextView(getContext());
        labelView.setText(labelResId);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        labelView.setTextColor(0xff333333);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtils.scaledPx(10);
        layoutParams.rightMargin = DisplayUtils.scaledPx(30);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(labelView, layoutParams);

         slider = new VolumeSlider(getContext());
        layoutParams = new LayoutParams(0, DisplayUtils.scaledPx(76));
        layoutParams.weight = 1f;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(slider, layoutParams);
        // 进度百分比
        percentView = new TextView(getContext());
        percentView.setText("100%");
        // A minimum width keeps the slider's share of the row steadier as the text changes between
        // values such as 0% and 100%.
        percentView.setMinWidth(DisplayUtils.scaledPx(60));
        percentView.setTextColor(0xff333333);
        percentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DisplayUtils.scaledPx(25);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(percentView, layoutParams);
    }

    /**
     * The cast truncates: 0.456 shows 45%, and 0.999 shows 99%.
     */
    public void setPercentText(float progress)
    {
        int percent = (int)(progress * 100);
        String text = String.valueOf(percent) + "%";
        percentView.setText(text);
    }

    /**
     * Disabling also makes the slider ignore touches and dims it to 0.4.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        slider.setEnabled(enabled);
        slider.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Moves the thumb and readout only; the listener is not called.
     */
    public void setProgress(float progress)
    {
        slider.setProgress2(progress);
        setPercentText(progress);
    }

    public void setVolumeAdjustSeekBarListener(OnVolumeChangeListener listener)
    {
        this.listener = listener;
    }

    private class VolumeSlider extends View
    {
        /**
         * height is the measured height and centres the circles; viewHeight is a fixed scaled 36,
         * used with a downward shift of scaled 20 for the track shapes.
         */
        private int height = 0;
        private int viewHeight = DisplayUtils.scaledPx(36);
        private int viewWidth = 0;
        private int smallDot = DisplayUtils.scaledPx(6);
        private int dotSize = DisplayUtils.scaledPx(14);
        private int thumbSize = DisplayUtils.scaledPx(27);
        private int trackColor = 0xffe6e6e6;
        private int progressColor = 0xffb8a5f2;
        private int thumbColor = 0xffb8a5f2;

        private Paint paint;
        private float thumbX = 0;
        private float progress = 0;



        public VolumeSlider(Context context)
        {
            super(context);
            paint = new Paint();
            path = new Path();
        }

        /**
         * Before the first measure viewWidth is 0, so thumbX becomes 0. onMeasure then rebuilds
         * thumbX from the stored progress, so a value set early still lands in place.
         */
        public void setProgress2(float progress)
        {
            thumbX = viewWidth * progress;
            this.progress = progress;
            this.invalidate();
        }

        /**
         * Drawn in three passes: the grey track, then the fill up to the thumb, then the thumb
         * circle on top.
         */
        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(trackColor);
            // The track is a small dot at the left end and a larger dot at the right, joined by a
            // trapezoid whose half-height grows from smallDot/2 to dotSize/2. The circles centre
            // on height/2, and the trapezoid on viewHeight/2 plus scaled 20. With the measured
            // height of scaled 76 from initViews, both come to scaled 38.
            canvas.drawCircle(smallDot / 2f, height / 2f, smallDot / 2f, paint);

            canvas.drawCircle(viewWidth - dotSize / 2f, height / 2f, dotSize / 2f, paint);

            path.reset();
            path.moveTo(smallDot /2f, (viewHeight - smallDot) /2f + DisplayUtils.scaledPx(20));
            path.lineTo(viewWidth - dotSize / 2f, (viewHeight - dotSize) /2f+ DisplayUtils.scaledPx(20));
            path.lineTo(viewWidth - dotSize / 2f, viewHeight - (viewHeight - dotSize) /2f+ DisplayUtils.scaledPx(20));
            path.lineTo(smallDot /2f, viewHeight - (viewHeight - smallDot) /2f+ DisplayUtils.scaledPx(20));
            path.close();
            canvas.drawPath(path,paint);


            // The fill end is held between the two dot centres, so the fill never passes the
            // track's rounded ends.
            float progressCenterX = thumbX;
            if(progressCenterX < smallDot / 2f){
                progressCenterX = smallDot / 2f;
            }else if(progressCenterX > viewWidth - dotSize / 2f){
                progressCenterX = viewWidth - dotSize / 2f;
            }
            paint.reset();
            paint.setColor(progressColor);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawCircle(smallDot / 2f, height / 2f, smallDot / 2f, paint);

            // pointY is the track's extra half-height at the fill end, interpolated linearly
            // between the dot centres. It is 0 at the left and (dotSize - smallDot)/2 at the right
            // end. There the fill's half-height, pointY + smallDot/2, equals dotSize/2.
            float pointY = (dotSize - smallDot) / 2f / (viewWidth - smallDot / 2f - dotSize / 2f) * (progressCenterX -smallDot / 2f);
            path.reset();
            path.moveTo(smallDot /2f, (viewHeight - smallDot) /2f+ DisplayUtils.scaledPx(20));
            path.lineTo(progressCenterX,viewHeight / 2f - pointY - smallDot / 2f+ DisplayUtils.scaledPx(20));
            path.lineTo(progressCenterX,viewHeight / 2f + pointY + smallDot / 2f+ DisplayUtils.scaledPx(20));
            path.lineTo(smallDot /2f, viewHeight - (viewHeight - smallDot) /2f+ DisplayUtils.scaledPx(20));
            path.close();
            canvas.drawPath(path, paint);


            // The thumb is clamped by its own radius so the whole circle stays inside the view; at
            // progress 0 its centre sits at thumbSize/2 rather than 0.
            float thumbCenterX = thumbX;
            if(thumbCenterX < thumbSize / 2f)
            {
                thumbCenterX = thumbSize / 2f;
            }
            else if(thumbCenterX > viewWidth - thumbSize / 2f)
            {
                thumbCenterX = viewWidth - thumbSize / 2f;
            }
            paint.reset();
            paint.setColor(thumbColor);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            canvas.drawCircle(thumbCenterX, height / 2f, thumbSize / 2f, paint);
        }

        /**
         * Sizes come straight from the measure specs, and thumbX is rebuilt from progress so a
         * resize keeps the same fraction.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            viewWidth = MeasureSpec.getSize(widthMeasureSpec);
            thumbX = progress * viewWidth;
        }

        /**
         * Returning false while disabled leaves the gesture to other views. For down, move and up,
         * thumbX takes the raw x while progress is clamped. So x = -20 gives 0, and x = 750 on a
         * 500-wide slider gives 1, and drawing clamps thumbX again. The readout is updated before
         * the listener hears the value.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if(!isEnabled())
            {
                return false;
            }
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    thumbX = event.getX();
                    setPercentText(clamp( thumbX/ viewWidth));
                    if (listener != null)
                    {
                        listener.onStartTracking(clamp(thumbX / viewWidth));
                    }
                    progress = clamp(thumbX / viewWidth);
                    invalidate();
                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    thumbX = event.getX();
                    setPercentText(clamp( thumbX/ viewWidth));
                    if (listener != null)
                    {
                        listener.onProgressChanged(clamp(thumbX / viewWidth));
                    }
                    progress = clamp(thumbX / viewWidth);
                    invalidate();
                    return true;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    // A cancel's position is not the finger's, so the last value stands.
                    if (listener != null)
                    {
                        listener.onStopTracking(progress);
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                {
                    thumbX = event.getX();
                    setPercentText(clamp( thumbX/ viewWidth));
                    if (listener != null)
                    {
                        listener.onStopTracking(clamp(thumbX / viewWidth));
                    }
                    progress = clamp(thumbX / viewWidth);
                    invalidate();
                    return true;
                }
            }
            // Other actions get default handling without a listener call.
            return super.onTouchEvent(event);
        }

        /**
         * Limits a fraction to the range 0 to 1.
         */
        private float clamp(float progress){
            if(progress < 0){
                return 0f;
            }
            if(progress > 1){
                return 1f;
            }
            return progress;
        }
    }


    /**
     * onStartTracking fires on touch down, onProgressChanged on each move, and onStopTracking on
     * up or cancel; values taken from touches are clamped to 0..1.
     */
    public interface OnVolumeChangeListener
    {
        void onStartTracking(float progress);

        void onProgressChanged(float progress);

        void onStopTracking(float progress);
    }
}
