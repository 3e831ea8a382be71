/*
 * Draws a thin progress track with a played portion and an optional round thumb. Only in mode 2
 * with seeking allowed does it turn touches into a 0..1 progress reported to a SeekBarListener.
 * The parent sets progress through setProgress or setProgressFromTime. Drags overwrite that value
 * and redraw at once, so the last of the two wins. Height is always a scaled 44 whatever the
 * layout asks, and width comes from the measure spec.
 */
package com.elnenor.vlog.previewedit.view.mainplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.DisplayUtils;

public class VLogSeekBar extends View {
    /**
     * All sizes are scaled through DisplayUtils. The track and thumb are centered circleDiameter/2
     * + bottomOffset above the bottom edge, which is 44 - 7 - 10 = 27 scaled units.
     */
    private int viewHeight = DisplayUtils.scaleSize(44);
    private int viewWidth;
    //配置信息
    private int bottomOffset = DisplayUtils.scaleSize(10);
    private int trackHeight = DisplayUtils.scaleSize(2);
    private int circleDiameter = DisplayUtils.scaleSize(14);

    private int playedColor = 0xFFC5A8FB;
    private int trackColor = 0xFFE6E6E6;
    @SuppressWarnings("unused")
    private int borderColor = 0xFFFFFFFF;
    private int thumbColor = 0xFFFFFFFF;

    /**
     * Touch seeking works only when mode is 2, and any other value makes the bar display-only.
     */
    public int mode = 1;//为 2 时可拖动
    private float progress = 0f;

    private boolean canSeekTo = true;
    private boolean drawCircle = true;
    private Paint paint;
    private SeekBarListener listener;

    public VLogSeekBar(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    //设置进度通过时间的话
    public void setProgressFromTime(long duration, long time) {
        // Example: time 5000 of duration 20000 gives 0.25. The value is not clamped, so a time
        // past the duration gives more than 1, and the played bar then draws past the width.
        float progress = (float) time / duration;
        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A software layer lets the shadow layer set on the thumb paint render on a circle.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint.reset();
        paint.setColor(trackColor);
        // Track band: its center is 27 scaled units down and it spans trackHeight, 26 to 28. The
        // played bar below reuses the band and stops at width × progress.
        canvas.drawRect(0, viewHeight - circleDiameter / 2f - trackHeight / 2f - bottomOffset,
                viewWidth, viewHeight - circleDiameter / 2f + trackHeight / 2f - bottomOffset, paint);
        paint.reset();

        paint.setColor(playedColor);
        canvas.drawRect(0, viewHeight - circleDiameter / 2f - trackHeight / 2f - bottomOffset,
                viewWidth * progress, viewHeight - circleDiameter / 2f + trackHeight / 2f - bottomOffset, paint);

        if (drawCircle) {
            float curThumbX = viewWidth * progress;
            // Keeps the whole thumb inside the view. At progress 0 its center is at 7 and not 0,
            // and at 1 it is at width - 7.
            if (curThumbX < circleDiameter / 2f) {
                curThumbX = circleDiameter / 2f;
            } else if (curThumbX > viewWidth - circleDiameter / 2f) {
                curThumbX = viewWidth - circleDiameter / 2f;
            }

            paint.reset();

            //画填充色（中间白色圆）
            paint.setColor(thumbColor);
            paint.setAntiAlias(true);
            paint.setShadowLayer(circleDiameter / 9f, 1, 1, 0x55000000);
            canvas.drawCircle(
                    curThumbX,
                    viewHeight - circleDiameter / 2f - bottomOffset,
                    circleDiameter / 9f * 4f, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The measured height ignores heightMeasureSpec. viewWidth is 0 until the first measure.
        setMeasuredDimension(viewWidth, viewHeight);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside drag mode, or with seeking disabled, the events go to the default View handling.
        if (mode != 2 || !canSeekTo) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Clamped so dragging past either edge reports progress 0 or 1.
                progress = Math.max(0f, Math.min(1f, event.getX() / viewWidth));
                if (listener != null) {
                    listener.onSeekProgress(progress);
                }
                invalidate();
                return true;
            // Reports the progress from the last DOWN or MOVE. ACTION_CANCEL is handled like
            // ACTION_UP so onSeekFinished is still reached.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSeekFinished(progress);
                }
                return true;
        }

        return super.onTouchEvent(event);
    }

    public void setCanSeekto(boolean canSeekTo) {
        this.canSeekTo = canSeekTo;
    }

    public void setCurMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setDrawCircle(boolean showThumb) {
        // Redraws only when the value actually changes.
        if (drawCircle != showThumb) {
            drawCircle = showThumb;
            invalidate();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setVLogSeekBarListen(SeekBarListener seekBarListen) {
        this.listener = seekBarListen;
    }


    public interface SeekBarListener {
        //拖动的过程中返回进度
        void onSeekProgress(float progress);

        //拖动完成时返回进度
        void onSeekFinished(float progress);
    }
}
