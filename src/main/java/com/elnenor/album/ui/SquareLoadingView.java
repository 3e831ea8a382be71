/*
 * Draws a progress ring, or a square outline, as a faint track with a coloured segment whose
 * length follows the current progress. The centre holds either a text or a finish image that fades
 * in once progress reaches 1. XML attributes can set the text, its colour and size, the radius,
 * the text mode, the square mode and the stroke width. initDrawObjects builds every path and
 * paint, the bitmap and the fade animator, and it runs from onSizeChanged, so onDraw needs a size
 * to have been assigned first. setCurrentProgress clamps the value, reports it in percent and
 * redraws; the draw at progress 1 starts the fade, and the end of the fade calls onFinish.
 */
package com.elnenor.album.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

import cn.garmevio.imagecore.Utils;

import com.elnenor.camera21.AttrIdTable;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.airbnb.lottie.SimpleColorFilter;

public class SquareLoadingView extends View
{
    /**
     * Default stroke width, 5 scaled by DimensionScaler; an attribute or setLoadingBorderWith may
     * replace it.
     */
    private static final int DEFAULT_BORDER_WIDTH = DimensionScaler.fitHeight1080(5);
    private Paint trackPaint;//轨道画笔
    private Paint progressPaint;//进度画笔
    private Paint imagePaint;//中心视图画笔
    private Paint textPaint;//文字画笔
    private Paint.FontMetrics fontMetrics;//文字测量
    private Path path;//轨道路径
    /**
     * Rebuilt on each draw as the part of path from its start to the current progress length.
     */
    private Path segmentPath;
    private PathMeasure pathMeasure;//路径测量
    private float currentProgress = 0;//当前进度
    private ValueAnimator animator;//动画
    /**
     * Outer radius of the ring; the circle path is laid loadingBorderWidth inside it.
     */
    private float radius = DimensionScaler.fitHeight1080(78);//圆形半径
    private Bitmap finishBitmap;
    private LoadingListener loadingListener;
    private Context context;
    /**
     * Set when the finish fade starts and never reset, so the fade and onFinish run at most once
     * per view.
     */
    private boolean animationStarted = false;
    private String centerTxtStr;//中心部分需要显示的文字
    private boolean needDrawText = false;//是否需要画字
    private boolean squareRect = false;//是否是方形，默认是圆形
    private int centerTxtColor = Color.WHITE;
    /**
     * Stays 0 unless the attribute or setCenterTxtSize sets it.
     */
    private int centerTxtSize;
    private int loadingBorderWidth = DEFAULT_BORDER_WIDTH;
    private int width;
    private int height;

    public SquareLoadingView(Context context)
    {
        this(context, null);
    }

    public SquareLoadingView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SquareLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, AttrIdTable.attrIdsSet159, defStyleAttr, 0);
        for (int i = 0; i < ta.length(); i++)
        {
            // getIndex gives the index of each attribute present in the set; the cases map indexes
            // 0 to 6 to the fields, and attributes that are absent leave the field defaults.
            final int id = ta.getIndex(i);
            switch (id)
            {
                case 0:
                    centerTxtStr = ta.getString(id);
                    break;
                case 1:
                    centerTxtColor = ta.getColor(id, Color.WHITE);
                    break;
                case 2:
                    // The default is the scaled value 12 taken as dp and converted to pixels; the
                    // border width default below works the same way.
                    centerTxtSize = ta.getDimensionPixelSize(id, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DimensionScaler.fitHeight1080(12), getResources().getDisplayMetrics()));
                    break;
                case 3:
                    // Unlike the text size and border width, the default radius is taken as
                    // pixels, matching the field's own default.
                    radius = ta.getDimensionPixelSize(id, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, DimensionScaler.fitHeight1080(78), getResources().getDisplayMetrics()));
                    break;
                case 4:
                    needDrawText = ta.getBoolean(id, false);
                    break;
                case 5:
                    squareRect = ta.getBoolean(id, false);
                    break;
                case 6:
                    loadingBorderWidth = ta.getDimensionPixelSize(id, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DimensionScaler.fitHeight1080(7), getResources().getDisplayMetrics()));
                    break;
            }
        }
        ta.recycle();
    }

    /**
     * UNSPECIFIED takes the default, AT_MOST takes the smaller of the default and the spec size, and
     * EXACTLY takes the spec size. For example, a default of 180 against AT_MOST 120 gives 120.
     */
    private int measureSize(int defaultSize, int measureSpec)
    {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode)
        {
            case MeasureSpec.UNSPECIFIED:
                result = defaultSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(defaultSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private void initDrawObjects()
    {
        path = new Path();
        if (squareRect)
        {
            // The square path starts at the top middle and runs clockwise back to that point, so
            // progress grows from the top centre without any rotation.
            path.moveTo(1.0f * width / 2, 0);
            path.lineTo(width, 0);
            path.lineTo(width, height);
            path.lineTo(0, height);
            path.lineTo(0, 0);
            path.lineTo(1.0f * width / 2, 0);
        } else
        {
            // For example, radius 78 and border width 5 give a path radius of 73, and the stroke,
            // centred on the path, spans 70.5 to 75.5.
            path.addCircle(1.0f * width / 2, 1.0f * height / 2, radius - loadingBorderWidth, Path.Direction.CW);
        }
        pathMeasure = new PathMeasure(path, false);
        segmentPath = new Path();
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 25 out of 255 leaves the track a faint white.
        trackPaint.setColor(ColorUtils.setAlphaComponent(Color.WHITE, 25));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(loadingBorderWidth);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ThemeColors.getMutedColor());
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        if (squareRect)
        {
            progressPaint.setStrokeCap(Paint.Cap.BUTT);
        } else
        {
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        progressPaint.setStrokeWidth(loadingBorderWidth);
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setColorFilter(new SimpleColorFilter(0xffb8a5f2));
        // The finish image starts fully transparent; only the animator raises its alpha.
        imagePaint.setAlpha(0);
        finishBitmap = Utils.DecodeImage(context, R.drawable.ic_square_loading_finish, 0, -1.0f, -1, -1);
        //动画更新
        animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // onFinish fires only once the fade has run its full length.
                if (loadingListener != null)
                {
                    loadingListener.onFinish();
                }
                animator.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int alpha = (Integer) animation.getAnimatedValue();
                imagePaint.setAlpha(alpha);
                invalidate();
            }
        });
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(centerTxtSize);
        textPaint.setColor(centerTxtColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = textPaint.getFontMetrics();
    }

    public float getCurrentProgress()
    {
        return currentProgress;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawPath(path, trackPaint);
        if (currentProgress > 0 && currentProgress <= 1)
        {
            segmentPath.reset();
            // Takes the path from its start to progress times its length; for example, length 400
            // and progress 0.25 draw the first 100 px.
            boolean segment = pathMeasure.getSegment(0, currentProgress * pathMeasure.getLength(), segmentPath, true);
            if (segment)
            {
                canvas.save();
                if (squareRect)
                {
                    canvas.drawPath(segmentPath, progressPaint);
                } else
                {
                    // The circle path starts at its rightmost point; rotating by -90 degrees about
                    // the centre moves the start of the progress to the top.
                    canvas.rotate(-90, 1.0f * width / 2, 1.0f * height / 2);
                    canvas.drawPath(segmentPath, progressPaint);
                }
                canvas.restore();
            }
            // The fade starts only at exactly 1, which setCurrentProgress gives for any value of 1
            // or more, and only when text mode is off.
            if (currentProgress == 1 && !animator.isStarted() && !animationStarted && !needDrawText)
            {
                animationStarted = true;
                animator.start();
            }
        }
        // With text mode off, the finish bitmap is drawn centred on every frame and stays
        // invisible until the fade raises the paint's alpha.
        if (!needDrawText)
        {
            int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(finishBitmap, (width - finishBitmap.getWidth()) * 1.0f / 2, (height - finishBitmap.getHeight()) * 1.0f / 2, imagePaint);
            canvas.restoreToCount(saveCount);
        } else
        {
            // The baseline is shifted by half of ascent plus descent to centre the text
            // vertically; for example, ascent -30 and descent 8 put it 11 px below the middle.
            // centerTxtStr must be set when text mode is on.
            canvas.drawText(centerTxtStr, width * 1.0f / 2, height * 1.0f / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides default to 180 scaled by DimensionScaler and pass through measureSize; the
        // spec variables are reused to hold the chosen sizes.
        widthMeasureSpec = measureSize(DimensionScaler.fitHeight1080(180), widthMeasureSpec);
        heightMeasureSpec = measureSize(DimensionScaler.fitHeight1080(180), heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // Rebuilds every draw object on each size change, so setters that only store a field take
        // effect from here.
        initDrawObjects();
    }

    public void setCenterTxtColor(int centerTxtColor)
    {
        // Stored only; textPaint picks it up at the next initDrawObjects.
        this.centerTxtColor = centerTxtColor;
    }

    public void setCenterTxtStr(String centerTxtStr)
    {
        this.centerTxtStr = centerTxtStr;
    }

    /**
     * Only stored, like the colour; textPaint takes it at the next initDrawObjects.
     */
    public void setCenterTxtSize(int centerTxtSize)
    {
        this.centerTxtSize = centerTxtSize;
    }

    public void setCurrentProgress(float currentProgress)
    {
        // Clamps to 0..1 and reports the truncated percent, so 0.256 gives 25; the finish fade
        // starts in the following onDraw, not here.
        if (currentProgress < 0)
        {
            currentProgress = 0;
        } else if (currentProgress > 1)
        {
            currentProgress = 1;
        }
        this.currentProgress = currentProgress;
        if (loadingListener != null)
        {
            loadingListener.onProgress((int) (currentProgress * 100));
        }
        invalidate();
    }

    public void setIsNeedDrawText(boolean needDrawText)
    {
        // onDraw reads this directly, so it applies at the next draw; while it is true, the finish
        // fade and onFinish never start.
        this.needDrawText = needDrawText;
    }

    public void setLoadingBorderWith(int loadingBorderWidth)
    {
        // Stored only; the path and both stroke widths use it after the next size change.
        this.loadingBorderWidth = loadingBorderWidth;
    }

    public void setLoadingListener(LoadingListener loadingListener)
    {
        this.loadingListener = loadingListener;
    }

    public void setSquareRect(boolean squareRect)
    {
        // The path shape and stroke caps follow it only after the next size change, while onDraw's
        // rotation branch reads it at once.
        this.squareRect = squareRect;
    }

    public interface LoadingListener
    {
        /**
         * The progress set, in percent (0 to 100).
         */
        default void onProgress(int progress)
        {
        }

        /**
         * Called when the finish fade ends, after progress has reached 1 with text mode off.
         */
        void onFinish();
    }
}
