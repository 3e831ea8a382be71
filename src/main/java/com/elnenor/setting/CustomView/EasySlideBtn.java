/*
 * A canvas-drawn toggle switch: a rounded track with a square thumb that slides between minThumbX
 * and maxThumbX. onMeasure sizes the view and calls computeRects, which derives the thumb limits
 * and snaps thumbX to the committed state. onDraw then paints the track, thumb and optional label
 * from isOpen and thumbX. Dragging moves the thumb, and release animates it to one side; isOpen
 * changes and the listener fires only when that animation ends. setSwitchStatus jumps straight to
 * a state and notifies, setSwitchStatusWithoutCB does the same without notifying, and isOpen
 * survives instance-state save and restore.
 */
package com.elnenor.setting.CustomView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.core.view.MotionEventCompat;

import app.theme.ThemeColors;

import com.elnenor.utils.DimensionScaler;

/**
 * 滑块开关
 */
public class EasySlideBtn extends View {
    /**
     * One scaled gap used in three places: the track inset (half of it), the thumb inset and clamp
     * limits (one or two of it), and the tap-versus-drag threshold in onTouchEvent.
     */
    private static final int SLIDER_MARGIN = DimensionScaler.fitHeight1080(6);
    private OnSwitchListener listener;
    private int measuredWidthValue;
    private int measuredHeightValue;
    private Rect trackRect;
    private Paint paint;
    private RectF trackRectF;
    private RectF thumbRectF;
    private Rect thumbRect;
    private int thumbX;
    private int minThumbX;
    private int maxThumbX;
    /**
     * Track and thumb each have an open and a closed color. The two setters below change only the
     * thumb colors and pass their strings to Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse.
     */
    private int thumbOpenColor = Color.parseColor("#ffffff");
    private int trackOpenColor = ThemeColors.getMutedColor();
    private int thumbCloseColor = ThemeColors.getMutedColor();
    private int trackCloseColor = Color.parseColor("#e5e5e5");

    public void setSliderColor(String color){
        this.thumbCloseColor = Color.parseColor(color);
    }
    public void setOpenColor(String color){
        this.thumbOpenColor = Color.parseColor(color);
    }
    /**
     * A label is drawn only when this is true and texts holds exactly two entries.
     */
    private boolean drawText;

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
    }
    private String[] texts;
    /**
     * texts[0] is drawn while closed and texts[1] while open. An array of any other length draws
     * no label.
     */
    public void setDrawTexts(@Size(2) String[] texts) {
        this.texts = texts;
    }
    public EasySlideBtn(Context context) {
        this(context, null);
    }
    public EasySlideBtn(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public EasySlideBtn(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    /**
     * The committed state. It changes only when an animation ends or a setter runs, never during a
     * drag, so colors and label stay unchanged while the thumb is being dragged.
     */
    private boolean isOpen = false;

    private void initPaint() {
        // A provisional position; computeRects replaces it on the first measure.
        thumbX = SLIDER_MARGIN;
        paint = new Paint();
        paint.setAntiAlias(true);
    }
    public interface OnSwitchListener {
        void onSwitchChanged(View view, boolean isOpen);
    }
    public void setOnSwitchListener(OnSwitchListener listener) {
        this.listener = listener;
    }
    private void onThumbAnimated(ValueAnimator valueAnimator) {
        thumbX = (int) valueAnimator.getAnimatedValue();
        invalidate();
    }
    /**
     * Allocates the rects that onDraw uses, so it must run (onMeasure does this) before the first
     * draw. The thumb side is height minus 2×margin. Example with margin 6, width 120 and height
     * 69: the thumb side is 57, minThumbX is 12 and maxThumbX is 120 − 57 − 12 = 51.
     */
    public void computeRects() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        trackRectF = new RectF();
        thumbRectF = new RectF();
        thumbRect = new Rect();
        trackRect = new Rect(SLIDER_MARGIN/2, 0, width - SLIDER_MARGIN/2 , height);
        minThumbX = SLIDER_MARGIN*2;
        maxThumbX = width - (height - SLIDER_MARGIN*2) - SLIDER_MARGIN*2;
        if (isOpen) {
            thumbX = maxThumbX;
        } else {
            thumbX = minThumbX;
        }
    }
    /**
     * EXACTLY takes the spec size, AT_MOST takes the smaller of the default and the spec, and
     * UNSPECIFIED keeps the default. Example: default 120 with AT_MOST 100 gives 100.
     */
    public int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }
    /**
     * Animates thumbX from its current position to the target edge over 100 ms, redrawing on each
     * frame. When the animation ends, isOpen is set and the listener is notified with open, even
     * if the state did not change.
     */
    public void animateTo(boolean open) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(thumbX, open ? maxThumbX : minThumbX);
        valueAnimator.setDuration(100);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
        valueAnimator.addUpdateListener(animation -> onThumbAnimated(animation));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (open) {
                    isOpen = true;
                    if (listener != null) {
                        listener.onSwitchChanged(EasySlideBtn.this, true);
                    }
                } else {
                    isOpen = false;
                    if (listener != null) {
                        listener.onSwitchChanged(EasySlideBtn.this, false);
                    }
                }
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the track height gives the track pill-shaped ends. The same radius is also used for
        // the thumb.
        final int radius = trackRect.height() / 2;
        // draw track
        paint.reset();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (isOpen) {
            paint.setColor(trackOpenColor);
        } else {
            paint.setColor(trackCloseColor);
        }
        trackRectF.set(trackRect);
        canvas.drawRoundRect(trackRectF, radius, radius, paint);
        // draw thumb
        thumbRect.set(thumbX, SLIDER_MARGIN, thumbX + trackRect.height() - SLIDER_MARGIN*2, trackRect.height()- SLIDER_MARGIN);
        thumbRectF.set(thumbRect);
        paint.reset();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (isOpen) {
            paint.setColor(thumbOpenColor);
        } else {
            paint.setColor(thumbCloseColor);
        }
        canvas.drawRoundRect(thumbRectF, radius, radius, paint);
        // draw txt
        String text = null;
        // The label is picked by isOpen, so it switches only once the state is committed.
        if (drawText && texts != null && texts.length == 2) {
            int index = isOpen ? 1 : 0;
            text = texts[index];
        } else {
            text = null;
        }
        if (text!=null && !TextUtils.isEmpty(text)) {
            Paint paint = this.paint;
            paint.reset();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
            if (this.isOpen) {
              paint.setColor(this.trackOpenColor);
            } else {
              paint.setColor(this.trackCloseColor);
            }
            // The text size is half the measured height. The baseline sits above the bottom edge
            // by two and a half margins plus the font descent, and x starts two margins to the
            // right of the thumb's left edge.
            paint.setTextSize(this.measuredHeightValue * 1.0f / 2f);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float x = this.thumbX + SLIDER_MARGIN * 2f;
            float y = measuredHeightValue - SLIDER_MARGIN*2 - fontMetrics.descent - SLIDER_MARGIN*1.0f/2;
            canvas.drawText(text, x, y, paint);
        }
    }
    /**
     * The defaults are 120 at 1080 scale for width and 69 at 1920 ratio for height. Because
     * computeRects runs on every measure, each measure pass snaps the thumb back to the committed
     * side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = measureSize(DimensionScaler.fitHeight1080(120), widthMeasureSpec);
        int measuredHeight = measureSize(DimensionScaler.fitHeight1920Ratio(69), heightMeasureSpec);
        measuredWidthValue = measuredWidth;
        measuredHeightValue = measuredHeight;
        setMeasuredDimension(measuredWidth, measuredHeight);
        computeRects();
    }
    /**
     * Unwraps the Bundle written by onSaveInstanceState and restores isOpen before handing the
     * inner state to super. thumbX is not moved here; it follows isOpen the next time computeRects
     * runs.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            isOpen = bundle.getBoolean("isOpen");
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }
    /**
     * Wraps the superclass state and isOpen in a Bundle under the keys that onRestoreInstanceState
     * reads.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", parcelable);
        bundle.putBoolean("isOpen", isOpen);
        return bundle;
    }
    /**
     * The raw screen X at touch down and the thumb position at that moment. Moves are measured as
     * a delta from downX, so the thumb keeps its offset from the finger.
     */
    private int downX;
    private int downThumbX;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downThumbX = thumbX;
                break;
            case MotionEvent.ACTION_MOVE: {
                // Example: down at raw X 300 with the thumb at 12, then a move to 330 gives 42.
                // The result is clamped to the range minThumbX to maxThumbX before it is drawn.
                int x = (int) event.getRawX() - downX + downThumbX;
                if (x > maxThumbX) x = maxThumbX;
                if (x < minThumbX) x = minThumbX;
                if (x < minThumbX || x > maxThumbX) return true;
                thumbX = x;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The thumb opens if it ends past half of maxThumbX. A total finger movement under
                // SLIDER_MARGIN counts as a tap and flips that choice. Example with max 51:
                // tapping a closed thumb at 12 gives false, which flips to true and animates open.
                // Dragging from 12 to 40 gives true and opens without flipping.
                int moveX = (int) (event.getRawX() - downX);
                // 方向 true: 向右 false: 向左
                boolean direction = thumbX > maxThumbX / 2;
                int margin = Math.abs(moveX);
                if (margin < SLIDER_MARGIN) {
                    direction = !direction;
                }
                animateTo(direction);
                break;
            default:
                break;
        }
        // Every event is consumed, including ones the switch ignores, so the view keeps receiving
        // the whole gesture.
        return true;
    }
    /**
     * Jumps to the state without animating and notifies the listener even when the state is
     * unchanged. It relies on the measured size for computeRects.
     */
    public void setSwitchStatus(boolean isOpen) {
        this.isOpen = isOpen;
        computeRects();
        invalidate();
        if (listener != null) {
            if (isOpen) {
                listener.onSwitchChanged(this, true);
            } else {
                listener.onSwitchChanged(this, false);
            }
        }
    }
    public  void setSwitchStatusWithoutCB(boolean isOpen) {
        this.isOpen = isOpen;
        computeRects();
        invalidate();
    }
}
