/*
 * Draws a row of vertically centered rounded bars, one per value given to addSoundDb, starting at
 * innerPadding and spaced two bar widths apart. Each add starts a pair of animations lasting
 * dbSpace ms: one slides the move-bar offset forward one bar slot and redraws, the other fades in
 * the newest bar. onDraw turns clamped values into bar heights with a straight-line map built from
 * level and lastLevel, then draws the uiType decoration under the bars. reset and release set
 * stopped, which makes adds and running animations do nothing until resume. Once maxWaveCount is
 * reached, the oldest bars are dropped and the move bar stops advancing.
 */
package com.elnenor.socialitylib.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import app.res.ColorRes2;
import app.dialog.ViewUtils;

import java.util.ArrayList;

public class SoundWaveView extends View {
    private Paint paint;
    private Path path;
    private int waveWidth = ViewUtils.dpToPx( 6);
    private ArrayList<Integer> soundDbs = new ArrayList<>();
    private ArrayList<Integer> waveBgDbs = new ArrayList<>();
    private int viewHeight;
    private int viewWidth;
    private float moveBarOffset = 0;
    private int alpha = 255;
    private float level = 0;
    private float lastLevel = 0;
    private float scale = 0;
    private float baseOffset = 0;
    // 内部留白
    private int innerPadding = ViewUtils.dpToPx( 74);
    private int dbSpace = 250;
    private int maxDb = 40;
    private int minDb = 0;
    private int waveColor = getResources().getColor(ColorRes2.waveColor);
    private int waveBgColor = 0x60FFFFFF;
    private int borderColor = 0x26FFFFFF;
    private int uiType = 0;
    OnMoveBarListener moveBarListener;
    private Bitmap moveBar;
    private boolean stopped = false;
    private int maxWaveCount = Integer.MAX_VALUE;
    private boolean trimmed= false;

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundWaveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        path = new Path();
    }

    private void drawWaves(Canvas canvas) {
        for (int i = 0; i < soundDbs.size(); i++) {
            int db = soundDbs.get(i);
            float len = scale * clampDb(db) + baseOffset;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(waveColor);
            paint.setStyle(Paint.Style.FILL);
            // Only the last bar uses the animated alpha, so each new bar fades in while older ones
            // stay opaque.
            if (i == soundDbs.size() - 1) {
                paint.setAlpha(alpha);
            } else {
                paint.setAlpha(255);
            }
            RectF rectF = new RectF();
            // Bars sit at a pitch of two widths with a one-width gap. With innerPadding 148 px and
            // waveWidth 12 px, bar 0 spans 148 to 160 and bar 1 spans 172 to 184; top and bottom
            // center a bar of height len.
            rectF.left = innerPadding + i * 2 * waveWidth;
            rectF.top = (viewHeight - len) / 2;
            rectF.right = innerPadding + waveWidth + i * 2 * waveWidth;
            rectF.bottom = len + (viewHeight - len) / 2;
            canvas.drawRoundRect(rectF,waveWidth,waveWidth,paint);
        }
    }

    private void drawBorders(Canvas canvas) {
        path.reset();
        // Two 2 dp lines, 2 dp in from the top and bottom edges, each stopping 12 dp short of the
        // right edge.
        path.moveTo(0, ViewUtils.dpToPx( 2));
        path.lineTo(viewWidth-ViewUtils.dpToPx( 12), ViewUtils.dpToPx( 2));
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dpToPx( 2));
        paint.setColor(borderColor);
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(0, viewHeight - ViewUtils.dpToPx( 2));
        path.lineTo(viewWidth-ViewUtils.dpToPx( 12), viewHeight - ViewUtils.dpToPx( 2));
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dpToPx( 2));
        paint.setColor(borderColor);
        canvas.drawPath(path, paint);
    }

    private void drawCenterLine(Canvas canvas) {
        path.reset();
        path.moveTo(innerPadding, viewHeight / 2.0F);
        path.lineTo(viewWidth - innerPadding, viewHeight / 2.0F);
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ViewUtils.dpToPx( 2));
        // Dash and gap are each one bar width, so the dash period equals the bar pitch and the
        // dashes line up with the bars from innerPadding.
        paint.setPathEffect(new DashPathEffect(new float[]{waveWidth, waveWidth}, 0));
        paint.setColor(0xFFE8E8E8);
        canvas.drawPath(path, paint);
    }


    /**
     * 绘制分割条
     */
    private void drawMoveBar(Canvas canvas) {
        if (moveBar != null) {
            paint.reset();
            // x follows moveBarOffset from innerPadding; the bitmap is centered on getHeight with
            // integer division.
            canvas.drawBitmap(moveBar, innerPadding + moveBarOffset, (getHeight() - moveBar.getHeight()) / 2, paint);
        }
    }

    /**
     * 绘制背景
     */
    private void drawWaveBg(Canvas canvas) {
        for (int i = 0; i < waveBgDbs.size(); i++) {
            int db = waveBgDbs.get(i);
            float len = scale * clampDb(db) + baseOffset;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(waveBgColor);
            paint.setStyle(Paint.Style.FILL);
            // setAlpha replaces the alpha part of waveBgColor, so only that color's RGB shows.
            paint.setAlpha(102);
            RectF rectF = new RectF();
            rectF.left = innerPadding + i * 2 * waveWidth;
            rectF.top = (viewHeight - len) / 2;
            rectF.right = innerPadding + waveWidth + i * 2 * waveWidth;
            rectF.bottom = len + (viewHeight - len) / 2;
            canvas.drawRoundRect(rectF,waveWidth,waveWidth,paint);
        }
    }


    private int clampDb(int db) {
        if (db > maxDb)
            db = maxDb;
        if (db < minDb)
            db = minDb;
        return db;
    }

    public void addSoundDb(int db) {
        // While stopped, new values are dropped; reset and release set this and only resume clears
        // it.
        if (stopped) {
            return;
        }
        // At the cap, the oldest entry of both lists is dropped; an empty waveBgDbs is left as
        // it is.
        if (soundDbs.size() >= maxWaveCount) {
            Log.i("addSoundDb", "(mSoundDb.size():" + soundDbs.size());
            // trimmed stays true until reset, so from here on the move bar stays put while the
            // bars shift left one slot per add.
            trimmed= true;
            soundDbs.remove(0);
            if (!waveBgDbs.isEmpty()) {
                waveBgDbs.remove(0);
            }
        }
        soundDbs.add(db);

        AnimatorSet animSet = new AnimatorSet();
        // With n bars after the add, the offset runs from (n-1)*2*waveWidth to n*2*waveWidth; for
        // the first add with waveWidth 12 px that is 0 to 24 px.
        ValueAnimator waveMove = ValueAnimator.ofFloat((soundDbs.size() - 1) * waveWidth * 2, soundDbs.size() * waveWidth * 2);
        waveMove.setInterpolator(new LinearInterpolator());
        waveMove.setDuration(dbSpace);
        waveMove.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (stopped){
                    return;
                }
                float offset = (float) animation.getAnimatedValue();
                // After trimming, the offset and listener are left alone, but invalidate still
                // runs each frame so the newest bar's fade is drawn.
                if(!trimmed) {
                    moveBarOffset = offset;

                    if (moveBarListener != null) {
                        moveBarListener.onOffsetChanged(offset);
                    }
                }
                invalidate();
            }
        });

        ValueAnimator alphaAnim = ValueAnimator.ofInt(0, 255);
        alphaAnim.setDuration(dbSpace);
        alphaAnim.setInterpolator(new DecelerateInterpolator());
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue();
            }
        });

        // A new call starts a fresh set without stopping earlier ones.
        animSet.playTogether(waveMove, alphaAnim);
        animSet.start();
    }

    public int getWaveWidth() {
        return waveWidth;
    }

    public void resume() {
        stopped = false;
        invalidate();
    }

    public void setWaveBgDbs(ArrayList<Integer> dbs) {
        // The values are copied into this view's list, so later changes to dbs don't show; a null
        // dbs fails at addAll.
        waveBgDbs.clear();
        waveBgDbs.addAll(dbs);
        invalidate();
    }

    public void release() {
        if (moveBar != null) {
            moveBar.recycle();
            moveBar = null;
        }
        reset();
    }

    /**
     * Clears the bars and offset but keeps waveBgDbs and leaves stopped set, so resume must come
     * before new values are drawn.
     */
    public void reset() {
        trimmed= false;
        stopped = true;
        soundDbs.clear();
        moveBarOffset = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // The map gives height lastLevel at minDb and level at maxDb. With level 100, lastLevel 10
        // and range 0..40: scale is 90/40 = 2.25, baseOffset is 100 - 40*2.25 = 10, so a value of
        // 20 gets a bar 55 px tall. Equal minDb and maxDb make this a float division by zero,
        // giving an infinite or NaN scale rather than an exception.
        float diff = level - lastLevel;
        scale = diff / (maxDb - minDb);
        baseOffset = level - maxDb * scale;

        // Other uiType values draw the bars alone; in every case the bars come last, on top of the
        // decoration.
        if (uiType == 0) {
            drawBorders(canvas);
            drawCenterLine(canvas);
            drawMoveBar(canvas);
        } else if (uiType == 1) {
            drawWaveBg(canvas);
        } else if (uiType == 2) {
            drawWaveBg(canvas);
            drawMoveBar(canvas);
        }
        drawWaves(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Defaults apply only while level is still 0: level becomes the full height and lastLevel
        // 10% of it, so 100 and 10 for a 100 px view. A nonzero level set earlier through
        // setLevels is kept.
        if (level == 0) {
            level = viewHeight;
            lastLevel = 0.1f * viewHeight;
        }
    }

    public void setDbRange(int mMinDb, int mMaxDb) {
        this.minDb = mMinDb;
        this.maxDb = mMaxDb;
    }

    /**
     * Takes effect at the next onDraw, which rebuilds scale from these; no redraw is requested
     * here.
     */
    public void setLevels(float lastLevel, float level) {
        this.lastLevel = lastLevel;
        this.level = level;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    /**
     * 设置每个DB的动画时长
     */
    public void setDbSpace(int dbSpace) {
        this.dbSpace = dbSpace;
    }


    public void setInnerPadding(int paddingLen) {
        innerPadding = paddingLen;
    }


    public void setMaxWaveCount(int maxWaveCount) {
        this.maxWaveCount = maxWaveCount;
    }

    public void setMoveBarRes(int res) {
        if (res != 0)
            moveBar = BitmapFactory.decodeResource(getResources(), res);
    }

    public void setOnMoveBarListener(OnMoveBarListener listener) {
        moveBarListener = listener;
    }

    /**
     * 设置UI类型  0为条+有背景， 1为波形背景， 2为条+波形背景
     */
    public void setUIType(int uiType) {
        this.uiType = uiType;
    }

    public void setWaveColor(int waveColor) {
        this.waveColor = waveColor;
    }

    public void setWaveWidth(int waveWidth) {
        this.waveWidth = waveWidth;
    }


    /**
     * 设置背景色
     * (波形背景 和 条+波形背景,默认 0x60FFFFFF)
     */
    public void setWavenBgkColor(int bgColor) {
        this.waveBgColor = bgColor;
    }

    public interface OnMoveBarListener {
        void onOffsetChanged(float offset);
    }
}
