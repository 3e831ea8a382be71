/*
 * Draws a circular shutter button at a fixed size, and its look is chosen by an integer type from
 * 0 to 3 and by any running transition. Callers switch looks directly with setType or through
 * startAnimation. That method interpolates the arc bounds, radii and alpha, and when it ends it
 * makes the animation's type the current one. reverseAnimation plays that transition back and
 * leaves the view at type 1. Recorded progress is a list of segment fractions drawn as gapped
 * arcs, or a single fraction for type 3. onDraw reads all of this shared state in one pass.
 */
package com.elnenor.camera.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;
import android.view.View;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.MakeBmp;

import com.elnenor.camera.config.CameraConfig;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimenUtils;

import java.util.ArrayList;

public class ShutterView extends View {

    private float ringSize;//圆圈大小
    /**
     * Half the space left around the ring. With width 150 and ringSize 132 it is 9, which centers
     * the ring.
     */
    private float ringOffset;//圆圈大小和view大小的差值

    private int outerSize;//外圆大小
    private float bgRadius;//外圆半径
    private Paint paint;
    protected Bitmap shutterBitmap;
    protected Bitmap progressBitmap;
    protected Bitmap baseBitmap;

    //红色停止按键
    private Bitmap pauseBitmap;
    private RectF pauseRect;
    private boolean showPause = false;

    private int animTime = 400;//动画时间
    private boolean animating = false;
    /**
     * -1 when no transition is set, otherwise the type passed to startAnimation. The draw methods
     * test it alongside type.
     */
    private int animType = -1;
    private ValueAnimator animator;
    private ValueAnimator pauseAnimator;

    /**
     * Exceeds ringOffset by a scaled 2 px, and that difference is how far arcRect grows outward
     * during a transition.
     */
    private float arcOffset;//弧与圆圈的比较

    private RectF arcRect;
    private float strokeWidth;
    private RectF startRect;

    private float minRadius;//起始半径
    /**
     * Written by both the main animator and the pause fade, and read by drawPause and drawCenter.
     * The last writer wins.
     */
    private int alpha = 255;
    private float innerRadius;

    private boolean reversing;

    private PorterDuffXfermode xfermode;
    private int width;
    private int height;

    /**
     * One entry per recorded segment, as a fraction of a full turn (drawn as value * 360 degrees).
     */
    private ArrayList<Float> progressList;
    private int innerAlpha = 255;// 内环画笔透明度
    private float progressSum = 0f;// 在此次录像间隔的progress总和
    private float gapAngle = 4f;// 进度间隔角度
    /**
     * Index of the most recently appended segment, which is the one removeLastProgress drops. It
     * is -1 when there is none.
     */
    private int lastIndex = -1;
    private float singleProgress = 0f;

    private boolean redMode = false;
    private CameraConfig config;
    private boolean savingPicture;//显示加载动画

    /**
     * Delay in ms before the pause icon starts fading in after a type-2 transition starts.
     */
    private int minRecordTime = 500;//最小录制时间
    private int type = 0;

    public void setType(int type) {
        // An unchanged type returns early, so singleProgress is not cleared.
        if (type == this.type) {
            return;
        }
        this.type = type;
        singleProgress = 0;
        invalidate();
    }

    public int getType() {
        return type;
    }

    public ShutterView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        initViews();
    }

    @ColorInt
    private int getProgressColor() {
        if (redMode) {
            // Without a config both branches return white. redMode changes the color only in
            // non-full-screen layouts.
            return config != null && !config.isFullScreen() ? Color.parseColor("#FE3B56") : Color.WHITE;
        }
        return config != null && !config.isFullScreen() ? Color.parseColor("#E9E9E9") : Color.WHITE;
    }

    private int getBgColor() {
        // Full screen uses black at alpha 63 (255 * 0.25, truncated). Unlike getProgressColor,
        // this needs a non-null config.
        return config.isFullScreen() ? ColorUtils.setAlphaComponent(Color.BLACK, (int) (255 * 0.25f)) : 0xffE9E9E9;
    }

    @ColorInt
    private int getInnerCircleColor() {
        return Color.parseColor("#fe3b56");
    }

    private void initViews() {
        ringSize = DimenUtils.getRealPixel(132);
        outerSize = DimenUtils.getRealPixel(136);
        paint = new Paint();
        bgRadius = outerSize * 1.0f / 2;
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

        strokeWidth = DimenUtils.getRealPixelFloat(12);

        ringOffset = (width - ringSize) * 1.0f / 2;
        arcOffset = (width - ringSize) * 1.0f / 2 + DimenUtils.getRealPixel(2);

        // The arc bounds sit half a stroke inside the ring, so the stroke's outer edge lands on
        // the ring: with ringOffset 9 and stroke 12, left is 15. Top and bottom reuse the
        // width-based offset, so the ring is centered vertically only when height equals width.
        float left = ringOffset + strokeWidth / 2;
        float top = ringOffset + strokeWidth / 2;
        float right = width - ringOffset - strokeWidth / 2;
        float bottom = height - ringOffset - strokeWidth / 2;
        arcRect = new RectF(left, top, right, bottom);
        startRect = new RectF();

        // Resting inner-circle radius. Both transitions interpolate innerRadius away from it.
        minRadius = DimenUtils.getRealPixel(57);
        innerRadius = minRadius;

        pauseBitmap = Utils.DecodeImage(getContext(), R.drawable.ic_record_pause_red, 0, -1, -1, -1);
        left = (width - pauseBitmap.getWidth()) / 2f;
        top = (height - pauseBitmap.getHeight()) / 2f;
        right = left + pauseBitmap.getWidth();
        bottom = top + pauseBitmap.getHeight();
        pauseRect = new RectF(left, top, right, bottom);

        progressList = new ArrayList<>();
        shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shutter);
        // Both bitmaps are stretched to a scaled 138 px square. drawCenter centers whichever one
        // it draws.
        shutterBitmap = MakeBmp.CreateTensileBitmap(shutterBitmap, DimenUtils.getRealPixel(138), DimenUtils.getRealPixel(138), 0, Bitmap.Config.ARGB_8888);
        progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shutter_progress);
        progressBitmap = MakeBmp.CreateTensileBitmap(progressBitmap, DimenUtils.getRealPixel(138), DimenUtils.getRealPixel(138), 0, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layer order: background, then ring and inner circle, then progress arcs over them, then
        // the pause icon on top.
        int sc = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);//入栈
        drawBackground(canvas);
        drawCenter(canvas);
        drawProgress(canvas);

        //暂停按钮
        drawPause(canvas);
        canvas.restoreToCount(sc);
    }

    /**
     * 外圆背景
     */
    private void drawBackground(Canvas canvas) {
        // Only type 2, or a transition toward 2, gets the filled outer disc. bgRadius grows during
        // that transition.
        if (type != 2 && animType != 2) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBgColor());
        canvas.drawCircle(width / 2f, height / 2f, bgRadius, paint);
    }

    /**
     * 外圈 + 中心圈
     */
    private void drawCenter(Canvas canvas) {
        if (type == 0) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // While a picture is being saved, the progress bitmap replaces the shutter bitmap.
            float x = savingPicture ? (width - progressBitmap.getWidth()) / 2f : (width - shutterBitmap.getWidth()) / 2f;
            float y = savingPicture ? (height - progressBitmap.getHeight()) / 2f : (height - shutterBitmap.getHeight()) / 2f;
            canvas.drawBitmap(savingPicture ? progressBitmap : shutterBitmap, x, y, paint);
        } else if (type != 2 && type != 3 || animating) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(getProgressColor());

            if (animating) {
                // Toward type 2 the ring uses 255 - alpha while alpha rises with the value, so it
                // fades out. Toward type 3 alpha itself falls as (1 - value) * 255, so the ring
                // fades out there too.
                if (animating && animType == 2) {
                    paint.setAlpha(255 - alpha);
                } else if (animating && animType == 3) {
                    paint.setAlpha(alpha);
                }
            } else {
                paint.setAlpha(255);
            }
            canvas.drawArc(arcRect, 0, 360, false, paint);
            paint.setShadowLayer(0, 0, 0, 0);
        }

        // Inner filled circle for types 1 and 2, and for any type while animating.
        if (type != 0 && type != 3 || animating) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(getInnerCircleColor());
            if (animating && animType == 3) {
                paint.setAlpha(alpha);
            }
            // This check ignores animating, so after a type-2 transition the circle keeps alpha
            // 255 - innerAlpha. With progressMax 1, innerAlpha ends at 255, which gives the circle
            // alpha 0 while animType stays 2.
            if (animType == 2) {
                paint.setAlpha(255 - innerAlpha);
            }
            canvas.drawCircle(width / 2f, height / 2f, innerRadius, paint);
        }
    }

    /**
     * 外弧进度
     */
    private void drawProgress(Canvas canvas) {
        // Arcs for types 2 and 3 and during any transition. progressSum is rebuilt from zero on
        // every draw.
        if (type != 0 && type != 1 || animating) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(getProgressColor());
            progressSum = 0f;

            // One arc clockwise from the top (-90 degrees). For example, singleProgress 0.5 sweeps
            // 180 degrees.
            if (type == 3 || animType == 3) {
                float remain = singleProgress * 360;
                canvas.drawArc(arcRect, -90, remain, false, paint);
            } else {
                if (progressList.size() > 1) {// 补间两个间隙 头尾Cap 两端的圆角
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(getProgressColor());

                    float start = -90;
                    float progress;
                    // Segments are split so only the outer ends get round caps: the first draws a
                    // round-capped half then a butt half, the last draws a butt half then a
                    // round-capped half, and middle ones draw a single butt arc. Every segment but
                    // the last gives up gapAngle degrees. Example with [0.25, 0.25]: the first
                    // halves are (90 - 4) / 2 = 43 each and end at -4. The gap moves start to 0,
                    // and the last segment then sweeps 45 + 45, up to 90.
                    for (int i = 0; i < progressList.size(); i++) {
                        progressSum += progressList.get(i);
                        if (i == 0) {
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            progress = (progressList.get(i) * 360 - gapAngle) / 2;
                            canvas.drawArc(arcRect, start, progress, false, paint);
                            start += progress;

                            paint.setStrokeJoin(Paint.Join.MITER);
                            paint.setStrokeCap(Paint.Cap.BUTT);
                            progress = (progressList.get(i) * 360 - gapAngle) / 2;
                            canvas.drawArc(arcRect, start, progress, false, paint);
                            start += progress + gapAngle;
                        } else if (i == progressList.size() - 1) {
                            paint.setStrokeJoin(Paint.Join.MITER);
                            paint.setStrokeCap(Paint.Cap.BUTT);
                            progress = (progressList.get(i) * 360 - 0) / 2;
                            canvas.drawArc(arcRect, start, progress, false, paint);
                            start += progress;

                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            // The second half starts where the first one ended and reuses its
                            // sweep.
                            canvas.drawArc(arcRect, start, progress, false, paint);
                        } else {
                            paint.setStrokeJoin(Paint.Join.MITER);
                            paint.setStrokeCap(Paint.Cap.BUTT);
                            progress = (progressList.get(i) * 360 - gapAngle);
                            canvas.drawArc(arcRect, start, progress, false, paint);
                            start += progress + gapAngle;
                        }
                    }
                } else if (progressList.size() == 1) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setColor(getProgressColor());
                    progressSum += progressList.get(0);
                    // A lone segment has no gaps, so one round-capped arc covers it.
                    float remain = progressList.get(0) * 360;
                    canvas.drawArc(arcRect, -90, remain, false, paint);
                }
            }
        }
    }

    /**
     * 暂停按钮
     */
    private void drawPause(Canvas canvas) {
        // Precedence reads this as: skip unless showPause is set and either type or animType is 2.
        if (!showPause || type != 2 && animType != 2) {
            return;
        }

        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setAlpha(alpha);
        canvas.drawBitmap(pauseBitmap, pauseRect.left, pauseRect.top, paint);
    }

    /**
     * 获取当前录制视频进度
     */
    public float getProgress(int index) {
        // An index past the end returns 0 instead of throwing.
        if (index < progressList.size()) {
            return progressList.get(index);
        }
        return 0f;
    }

    public void updateProgress(int index, int mode, float progress, boolean invalidate) {
        // Mode 3 writes only singleProgress. Otherwise, index -1 or an index past the end appends
        // a segment and makes it lastIndex. A valid index overwrites in place and leaves lastIndex
        // unchanged.
        if (mode == 3) {
            singleProgress = progress;
        } else {
            if (index != -1 && index < progressList.size()) {
                progressList.set(index, progress);
            } else {
                progressList.add(progress);
                lastIndex = progressList.size() - 1;
            }
        }
        if (invalidate) {
            invalidate();
        }
    }

    public void setProgress(ArrayList<Float> datas) {
        if (progressList == null) {
            return;
        }
        progressList.clear();
        progressList.addAll(datas);
        // The last loaded entry is the next one removeLastProgress removes.
        lastIndex = progressList.size() - 1;
        invalidate();
    }

    public void removeLastProgress(boolean invalidate) {
        // Repeated calls walk backwards through the list until lastIndex reaches -1.
        if (lastIndex != -1 && progressList.size() > lastIndex) {
            progressList.remove(lastIndex);
            lastIndex -= 1;
            singleProgress = 0;
            if (invalidate) {
                invalidate();
            }
        }
    }

    public void startAnimation(int type, float progress, float progressMax) {
        // A call while a transition is running is ignored.
        if (animating) {
            return;
        }
        singleProgress = 0;
        animType = type;
        // Snapshot of the resting bounds. Each update rebuilds arcRect from it, so insets don't
        // accumulate.
        startRect.set(arcRect);
        animator = ValueAnimator.ofFloat(progress, progressMax);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // A reversed run ends at type 1 with red mode, the pause icon and animType
                // cleared. A forward run adopts animType as the new type and restores full alpha.
                if (reversing) {
                    reversing = false;
                    showPause = false;
                    redMode = false;
                    animType = -1;
                    ShutterView.this.type = 1;
                } else {
                    ShutterView.this.type = animType;
                    alpha = 255;
                }
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // A negative inset grows the rect. At value 1, each side moves out by arcOffset -
                // ringOffset, the scaled 2 px.
                float inset = -(arcOffset - ringOffset) * value;
                arcRect.set(startRect);
                arcRect.inset(inset, inset);
                if (animType == 2) {
                    bgRadius = (outerSize * 1.0f / 2 - minRadius) * value + minRadius;
                    // Shrinks from minRadius toward w / 2 + w / 4 of the pause icon width in
                    // integer math (30 for w = 40) as the value goes to 1.
                    innerRadius = minRadius - (minRadius - pauseBitmap.getWidth() / 2 - pauseBitmap.getWidth() / 4) * value;
                    alpha = (int) (value * 255);
                    innerAlpha = alpha;
                } else if (animType == 3) {
                    // Grows from minRadius to outerSize / 2 - strokeWidth while alpha falls from
                    // 255 to 0 over values 0 to 1.
                    innerRadius = minRadius + (outerSize * 1.0f / 2 - strokeWidth - minRadius) * value;
                    alpha = (int) ((1 - value) * 255);
                }
                invalidate();
            }
        });
        animator.setDuration(animTime);
        animator.start();
        // Set right after start, so the progress arcs and ring use the red-mode color during and
        // after transitions to 2 or 3.
        if (animType == 2 || animType == 3) {
            redMode = true;
        }
        if (animType == 2) {
            // A second animator fades the pause icon in over 400 ms after minRecordTime ms. It
            // writes the same alpha field as the main animator.
            pauseAnimator = ValueAnimator.ofFloat(0f, 1f);
            pauseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    showPause = true;
                    alpha = (int) (value * 255);
                    invalidate();
                }
            });
            pauseAnimator.setStartDelay(minRecordTime);
            pauseAnimator.setDuration(400);
            pauseAnimator.start();
        }
    }

    public void reverseAnimation() {
        // Only a started, not-yet-reversing transition can be reversed. The pause fade is
        // cancelled so it stops writing alpha, and animating is set at once so startAnimation is
        // blocked while the values run back toward the start.
        if (animator != null && animType != -1 && !reversing) {
            if (pauseAnimator != null) {
                pauseAnimator.cancel();
            }
            animating = true;
            reversing = true;
            animator.reverse();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always reports the constructor's size, ignoring the parent's measure specs.
        setMeasuredDimension(width, height);
    }

    public void setMinRecordTime(int minRecordTime) {
        this.minRecordTime = minRecordTime;
    }

    public boolean getIsInAnm() {
        return animating;
    }

    public int getAnimTime() {
        return animTime;
    }

    public CameraConfig getConfig() {
        return config;
    }

    public void setConfig(CameraConfig config) {
        this.config = config;
    }

    /**
     * Only type 0 reads this flag.
     */
    public void setSavingPicture(boolean saving) {
        this.savingPicture = saving;
        invalidate();
    }

}
