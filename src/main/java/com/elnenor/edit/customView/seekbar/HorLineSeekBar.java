/*
 * Draws a horizontal seek bar on a Canvas and turns horizontal touches into a value scaled by the
 * config's maxValue and rounded to one decimal. drawContent paints in a fixed order. Thumb drawing
 * records the axis origin in centerX/centerY, the track line turns currentValue into the
 * progressX/progressY point, and the tick, dot and label are placed from those shared fields. Each
 * frame therefore relies on the earlier steps having set them. Touch callbacks update currentValue
 * and lastValue, report values rounded per roundValues to the listener, and ask for a redraw.
 * setConfig decodes image bitmaps and builds the shared LinearGradient, which onSizeChanged
 * rebuilds whenever the size changes.
 */
package com.elnenor.edit.customView.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;

/**
 * 横向线型进度条
 */
public class HorLineSeekBar extends SemiFinishedSeekBar<SeekBarConfig, ValueChangeListener<HorLineSeekBar>> {

    /**
     * Origin of the value axis, written by drawThumbShape or drawThumbImage: the left padding
     * edge, or the view's horizontal middle when thumb.drawType is 1. Ticks and the track line
     * measure from it.
     */
    private float centerX;
    private float centerY;
    /**
     * Pixel point for currentValue, set by drawTrackLine and read by the dot and label drawn later
     * in the same frame.
     */
    private float progressX;
    private float progressY;
    /**
     * Label text cached from formatValue; null when the config hides the value.
     */
    private String valueText;

    /**
     * Horizontal gradient from padding to width minus padding, built only when the track has more
     * than one colour. It is shared as the shader of the track and of ticks and dots in gradient
     * mode.
     */
    private LinearGradient gradient;

    /**
     * Decoded in setConfig only for the image modes; each image draw method skips when its bitmap
     * is null.
     */
    private Bitmap thumbBitmap;
    private Bitmap dotBitmap;
    private Bitmap tickBitmap;

    public HorLineSeekBar(Context context) {
        super(context);
    }

    /**
     * Maps a touch x to a value: clamp to the padded track, take the fraction along it, stretch to
     * -1..1 when the thumb sits at the centre, scale by maxValue and round to one decimal. For
     * width 300, padding 20 and touchX 95, percent is 75/260 ≈ 0.2885, giving 28.846 with maxValue
     * 100 and then 28.8. Assumes the measured width exceeds twice the padding.
     */
    private void updateValueFromTouch(SeekBarConfig config, float touchX) {
        if (config == null) return;

        float minX = config.padding;
        float maxX = getMeasuredWidth() - config.padding;
        float validW = getMeasuredWidth() - (config.padding * 2);
        // Clamping keeps drags past either end pinned to the end values instead of overshooting
        // them.
        if (touchX < minX) touchX = minX;
        else if (touchX > maxX) touchX = maxX;

        float percent = (touchX - minX) / validW;

        //拖盘以控件中心为原点时，处理为-1到1的比例
        float progress = percent;
        // With drawType 1 the middle of the track is zero: percent 0, 0.5 and 1 become -1, 0 and
        // 1.
        if (config.thumb != null && config.thumb.drawType == 1) {
            progress = 2 * percent - 1;
        }

        //计算真实值并只保留一个小数点,即四舍五入
        float tmpValue = progress * config.maxValue;
        // Truncates to hundredths and shifts one decimal left, so the next line's round leaves one
        // decimal: 28.846 becomes 288.4 here, then 288 and finally 28.8.
        tmpValue = (int) (tmpValue * 100) / 10f;
        tmpValue = Math.round(tmpValue) / 10f;

        // The previous value is kept for the listener's lastValue argument.
        lastValue = currentValue;
        currentValue = clampTouchValue(tmpValue);
        valueText = formatValue(config, currentValue);
    }

    /**
     * 根据实时值返回对应显示的字符串
     */
    private String formatValue(SeekBarConfig config, float value) {
        // Stays null when the config is missing or showValue is off, which drawValueText treats as
        // nothing to draw.
        String text = null;
        if (config != null && config.showValue) {
            // Positive values get a "+" only when showPlusSign is set. With roundValues 0, a value
            // such as 0.4 rounds to 0 and shows "0" rather than "+0".
            if (value > 0) {
                if (config.showPlusSign) {
                    if (config.roundValues == 0) {
                        text = Math.round(value) == 0 ? "0" : "+" + Math.round(value);
                    } else {
                        text = "+" + value;
                    }
                } else {
                    if (config.roundValues == 0) {
                        text = String.valueOf(Math.round(value));
                    } else {
                        text = String.valueOf(value);
                    }
                }
            } else if (value < 0) {
                // Negative values carry their own minus sign; with rounding, -0.4 rounds to 0 and
                // shows "0".
                if (config.roundValues == 0) {
                    text = String.valueOf(Math.round(value));
                } else {
                    text = String.valueOf(value);
                }
            } else {
                // Zero shows "0" when rounding and "0.0" otherwise, matching the decimal form used
                // for other values.
                if (config.roundValues == 0) {
                    text = String.valueOf(0);
                } else {
                    text = String.valueOf(0.0);
                }
            }
        }
        return text;
    }

    /**
     * 绘制刻度点图片
     */
    private void drawTickImage(Canvas canvas, SeekBarConfig config) {
        // Needs the thumb because the thumb's drawType picks the tick's coordinate system, and
        // centerX comes from the thumb drawing.
        if (config == null || !config.showTick || config.tick == null || tickBitmap == null || config.thumb == null)
            return;

        // An offscreen layer confines the SRC_IN tint below to the tick image's own pixels instead
        // of everything already on the canvas.
        int saveFlag = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // fillMode 1 paints the bitmap through the shared gradient; fillMode 0 tints it afterwards
        // with tick.color.
        if (config.tick.fillMode == 1) {
            paint.setShader(gradient);
        }

        matrix.reset();
        float scaleX = config.tick.imageWidth / (float) tickBitmap.getWidth();
        float scaleY = config.tick.height / (float) tickBitmap.getHeight();

        // The smaller scale fits the image inside imageWidth by height while keeping its aspect
        // ratio.
        float scale = Math.min(scaleX, scaleY);
        matrix.postScale(scale, scale);

        float tickPosX = 0;
        // Tick position as a fraction of maxValue; with drawType 1 a negative value lands left of
        // the centre.
        float tx = config.tick.value / config.maxValue;
        if (config.thumb.drawType != 1) {
            // Example: width 300, padding 20, tick.value 50 and maxValue 100 put the tick at 20 +
            // 0.5 × 260 = 150. With drawType 1 the origin is 150 and the half-span 130, giving
            // 215.
            tickPosX = centerX + tx * (getMeasuredWidth() - config.padding * 2);
        } else {
            tickPosX = centerX + tx * (getMeasuredWidth() / 2f - config.padding);
        }
        matrix.postTranslate(tickPosX - config.tick.imageWidth / 2f, centerY - config.tick.imageHeight / 2f);
        canvas.drawBitmap(tickBitmap, matrix, paint);

        if (config.tick.fillMode == 0) {
            // SRC_IN keeps the image's alpha and replaces its colour with tick.color, inside the
            // layer only.
            canvas.drawColor(config.tick.color, PorterDuff.Mode.SRC_IN);
        }

        // restoreToCount composites the layer back onto the canvas.
        canvas.restoreToCount(saveFlag);
    }

    /**
     * 绘制刻度点形状
     */
    private void drawTickShape(Canvas canvas, SeekBarConfig config) {
        if (config == null || !config.showTick || config.tick == null || config.thumb == null) return;

        canvas.save();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Any other fillMode leaves the paint as reset.
        switch (config.tick.fillMode) {
            case 0:
                paint.setColor(config.tick.color);
                break;
            case 1:
                paint.setShader(gradient);
                break;
        }

        float tickPosX = 0;
        // Same position rule as drawTickImage, so shape ticks and image ticks line up.
        float tx = config.tick.value / config.maxValue;
        if (config.thumb.drawType != 1) {
            tickPosX = centerX + tx * (getMeasuredWidth() - config.padding * 2);
        } else {
            tickPosX = centerX + tx * (getMeasuredWidth() / 2f - config.padding);
        }

        // Only shapes 1 (circle) and 2 (rectangle) draw; other values draw nothing.
        switch (config.tick.shape) {
            case 1:
                canvas.drawCircle(tickPosX, centerY, config.tick.radius, paint);
                break;
            case 2:
                canvas.drawRect(tickPosX - config.tick.width / 2f,
                        centerY - config.tick.height / 2f,
                        tickPosX + config.tick.width / 2f,
                        centerY + config.tick.height / 2f,
                        paint);
                break;
        }

        canvas.restore();
    }

    /**
     * 绘制进度线，起始的进度线从滑块中心开始绘制
     */
    private void drawTrackLine(Canvas canvas, SeekBarConfig config) {
        // When this returns early, progressX and progressY keep their earlier values, so the dot
        // and label reuse their last position.
        if (config == null || config.thumb == null || config.track == null) return;

        canvas.save();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(config.track.color);
        paint.setStrokeWidth(config.track.width);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // The filled line starts at the thumb's centre, not at the left padding, so with drawType
        // 1 it grows either way from the middle.
        float startX = centerX;
        // Same mapping as the tick: currentValue 25 with maxValue 100 on a 300-wide view with
        // padding 20 gives progressX 20 + 0.25 × 260 = 85.
        float tProgress = (currentValue / config.maxValue);
        if (config.thumb.drawType != 1) {
            progressX = startX + tProgress * (getMeasuredWidth() - config.padding * 2);
        } else {
            progressX = startX + tProgress * (getMeasuredWidth() / 2f - config.padding);
        }
        progressY = centerY;
        // progressX and progressY are set even when showTrack is false, since the dot and label
        // still need them.
        if (config.showTrack) {
            canvas.drawLine(
                    startX,
                    centerY,
                    progressX,
                    progressY,
                    paint);
        }

        canvas.restore();
    }

    /**
     * 绘制渐变的进度条
     */
    private void drawTrackGradient(Canvas canvas, SeekBarConfig config) {
        if (config == null || config.track == null || config.track.colors == null) return;

        canvas.save();

        int measure_w = getMeasuredWidth();
        int measure_h = getMeasuredHeight();

        // Full track from padding to width minus padding, drawn underneath everything else.
        int w = measure_w - config.padding * 2;
        float startX = config.padding;
        // The integer halving of the height matches createGradient, so the gradient and the line
        // share one y.
        float startY = measure_h / 2 + config.verticalOffset;
        int colorsLength = config.track.colors.length;

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStrokeWidth(config.track.width);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // One colour paints the line solid; several use the gradient built for the same span; an
        // empty array leaves the paint as reset.
        if (colorsLength == 1) {
            paint.setColor(config.track.colors[0]);
        } else if (colorsLength > 1) {
            paint.setShader(gradient);
        }

        canvas.drawLine(startX, startY, startX + w, startY, paint);

        canvas.restore();
    }

    /**
     * 绘制图片的滑点
     */
    private void drawDotImage(Canvas canvas, SeekBarConfig config) {
        // The isRecycled check keeps a recycled bitmap from being drawn.
        if (config == null || config.dot == null || dotBitmap == null || dotBitmap.isRecycled())
            return;

        canvas.save();

        SeekBarConfig.DotStyle dot = config.dot;

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // From drawContent this runs only when dot.fillMode is 1, so the shader branch is the one
        // taken on that path.
        switch (dot.fillMode) {
            case 0:
                paint.setColor(config.dot.color);
                break;
            case 1:
                paint.setShader(gradient);
                break;
        }

        matrix.reset();
        float dx = progressX;
        // With the left edge at progressX minus half the size and the top at progressY minus half
        // the size, a size-by-size image is centred on the progress point.
        float dy = progressY - (dot.size / 2f);

        float scaleX = dot.size / (float) dotBitmap.getWidth();
        float scaleY = dot.size / (float) dotBitmap.getHeight();
        float scale = Math.min(scaleX, scaleY);
        matrix.postScale(scale, scale);
        matrix.postTranslate(dx - dot.size / 2f, dy);

        canvas.drawBitmap(dotBitmap, matrix, paint);

        canvas.restore();
    }

    /**
     * 绘制形状的滑点
     */
    private void drawDotShape(Canvas canvas, SeekBarConfig config) {
        if (config == null || config.dot == null) return;

        canvas.save();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // gradientMode, not fillMode, picks colour or gradient here, since fillMode already chose
        // the shape path.
        switch (config.dot.gradientMode) {
            case 0:
                paint.setColor(config.dot.color);
                break;
            case 1:
                paint.setShader(gradient);
                break;
        }

        // size is a diameter, hence the halving.
        canvas.drawCircle(progressX, progressY, config.dot.size / 2f, paint);

        canvas.restore();
    }

    /**
     * 绘制显示的文字
     */
    private void drawValueText(Canvas canvas, SeekBarConfig config) {
        if (config == null || config.label == null || config.dot == null) return;

        canvas.save();

        // Drawing is skipped when formatValue returned null or empty, but the save/restore still
        // runs.
        if (config.showValue && !TextUtils.isEmpty(valueText)) {
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setTextSize(config.label.textSize);
            paint.setColor(config.label.color);
            float strWidth = paint.measureText(valueText, 0, valueText.length());
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centres the text horizontally on the dot.
            float x = progressX - strWidth / 2f;
            // The baseline puts the lowest descender gap pixels above the dot's top: progressY 60,
            // size 20, gap 10 and descent 3 give y = 37.
            float y = progressY - config.dot.size / 2f - config.label.gap
                    - fm.descent;

            canvas.drawText(valueText, x, y, paint);
        }

        canvas.restore();
    }

    /**
     * 绘制图片形式的拖盘
     */
    private void drawThumbImage(Canvas canvas, SeekBarConfig config) {
        if (config == null || config.thumb == null || thumbBitmap == null) return;

        int saveFlag = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        matrix.reset();

        //缩放Bitmap
        float scaleX = config.thumb.imageWidth / (float) thumbBitmap.getWidth();
        float scaleY = config.thumb.height / (float) thumbBitmap.getHeight();
        float scale = Math.min(scaleX, scaleY);
        matrix.postScale(scale, scale);

        //位移Bitmap
        float sx, sy;
        // Here sx holds the vertical centre and sy the horizontal one, the reverse of
        // drawThumbShape's names.
        sx = getMeasuredHeight() / 2f + config.verticalOffset;
        if (config.thumb.drawType != 1) {
            sy = config.padding;
        } else {
            sy = getMeasuredWidth() / 2f;
        }
        // Records the origin used by the track line and the ticks drawn after this in drawContent.
        centerX = sy;
        centerY = sx;

        // Centres the image on (sy, sx) using imageWidth and imageHeight.
        matrix.postTranslate(sy - config.thumb.imageWidth / 2f, sx - config.thumb.imageHeight / 2f);
        canvas.drawBitmap(thumbBitmap, matrix, paint);
        // Tints the thumb with thumb.color inside the layer, keeping the image's alpha.
        canvas.drawColor(config.thumb.color, PorterDuff.Mode.SRC_IN);

        canvas.restoreToCount(saveFlag);
    }

    /**
     * 绘制形状拖盘
     */
    private void drawThumbShape(Canvas canvas, SeekBarConfig config) {
        if (config == null || config.thumb == null) return;

        canvas.save();

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(config.thumb.color);

        float sy;
        sy = getMeasuredHeight() / 2f + config.verticalOffset;
        float sx;
        if (config.thumb.drawType != 1) {
            sx = config.padding;
        } else {
            sx = getMeasuredWidth() / 2f;
        }
        // Same origin as in drawThumbImage. It is set even when the shape matches no case, such as
        // the default 0, which draws nothing.
        centerX = sx;
        centerY = sy;

        switch (config.thumb.shape) {
            case 1:
                canvas.drawCircle(sx, sy, config.thumb.radius, paint);
                break;
            case 2:
                canvas.drawRect(sx - config.thumb.width / 2f,
                        sy - config.thumb.height / 2f,
                        sx + config.thumb.width / 2f,
                        sy + config.thumb.height / 2f,
                        paint);
                break;
            case 3:
                // Canvas.drawRoundRect with float edges exists only from API 21, so older devices
                // get a plain rectangle.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    canvas.drawRoundRect(sx - config.thumb.width / 2f,
                            sy - config.thumb.height / 2f,
                            sx + config.thumb.width / 2f,
                            sy + config.thumb.height / 2f,
                            config.thumb.cornerRadius,
                            config.thumb.cornerRadius,
                            paint);
                } else {
                    canvas.drawRect(sx - config.thumb.width / 2f,
                            sy - config.thumb.height / 2f,
                            sx + config.thumb.width / 2f,
                            sy + config.thumb.height / 2f,
                            paint);
                }
                break;
        }
        canvas.restore();
    }

    /**
     * 创建进度条对应的渐变
     */
    private void createGradient(int w, int h, SeekBarConfig config) {
        // Single-colour tracks need no gradient, so gradient keeps any earlier value.
        if (config == null || config.track == null || config.track.colors == null ||
                config.track.colors.length <= 1) return;

        int padding = config.padding;
        // Uses the same integer halving of h as drawTrackGradient, so both sit on the same line.
        float vertical = h / 2 + config.verticalOffset;
        // Null positions spread the colours evenly across the padded span; CLAMP extends the end
        // colours beyond it.
        gradient =
                new LinearGradient(
                        padding,
                        vertical,
                        w - padding,
                        vertical,
                        config.track.colors,
                        null,
                        Shader.TileMode.CLAMP);
    }

    @Override
    protected void onTouchDown(MotionEvent event) {
        SeekBarConfig config = getConfig();
        float touchX = event.getX();
        // The value changes before the listener hears of it, so the callback gets the new and
        // previous values, rounded per roundValues by the getters.
        updateValueFromTouch(config, touchX);
        if (hasValueChangeListener()) {
            getValueChangeListener().onValueChanged(this, getCurrentValue(), getLastValue(), event);
        }
        refresh();
    }

    @Override
    protected void onTouchMove(MotionEvent event) {
        // Same steps as onTouchDown, repeated on each move.
        SeekBarConfig config = getConfig();
        float touchX = event.getX();
        updateValueFromTouch(config, touchX);
        if (hasValueChangeListener()) {
            getValueChangeListener().onValueChanged(this, getCurrentValue(), getLastValue(), event);
        }
        refresh();
    }

    @Override
    protected void onTouchUp(MotionEvent event) {
        SeekBarConfig config = getConfig();
        float touchX = event.getX();
        updateValueFromTouch(config, touchX);
        if (hasValueChangeListener()) {
            getValueChangeListener().onValueChanged(this, getCurrentValue(), getLastValue(), event);
        }
        // When rounding, the stored values are snapped to the integers the getters return, so the
        // raw one-decimal value does not remain after the finger lifts.
        if (hasConfig() && getConfig().roundValues == 0) {
            lastValue = getLastValue();
            currentValue = getCurrentValue();
        }
        refresh();
    }

    @Override
    public void releaseBitmaps() {
        super.releaseBitmaps();
        // Only clears the references; the image draw methods then skip until setConfig decodes the
        // bitmaps again.
        thumbBitmap = null;

        dotBitmap = null;

        tickBitmap = null;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (!hasConfig()) {
            return;
        }

        SeekBarConfig config = getConfig();

        // The background track comes first so everything else lies over it.
        drawTrackGradient(canvas, config);

        // Thumb drawing must come before drawTrackLine and the ticks, because it sets the
        // centerX/centerY they measure from.
        if (config.thumb != null) {
            switch (config.thumb.alignment) {
                case 0:
                    drawThumbShape(canvas, config);
                    break;
                case 1:
                    drawThumbImage(canvas, config);
                    break;
            }
        }

        // Sets progressX/progressY, which the dot and label below read.
        drawTrackLine(canvas, config);

        // tick.drawType 0 draws a shape and 1 an image; other values draw no tick.
        if (config.tick != null) {
            switch (config.tick.drawType) {
                case 0:
                    drawTickShape(canvas, config);
                    break;
                case 1:
                    drawTickImage(canvas, config);
                    break;
            }
        }

        // dot.fillMode 0 draws the circle and 1 the bitmap.
        if (config.dot != null) {
            switch (config.dot.fillMode) {
                case 0:
                    drawDotShape(canvas, config);
                    break;
                case 1:
                    drawDotImage(canvas, config);
                    break;
            }
        }

        // The label comes last so it sits on top.
        drawValueText(canvas, config);
    }

    @Override
    public float getCurrentValue() {
        // Zero is returned without a config, or when roundValues is neither 0 nor 1.
        float value = 0;
        if (hasConfig()) {
            int round = getConfig().roundValues;
            if (round == 1) {
                value = currentValue;
            } else if (round == 0) {
                // Math.round gives the nearest integer with halves rounding up: 28.5 gives 29 and
                // -28.5 gives -28.
                value = Math.round(currentValue);
            }
        }
        return value;
    }

    @Override
    public float getLastValue() {
        // Same rule as getCurrentValue, applied to lastValue.
        float value = 0;
        if (hasConfig()) {
            int round = getConfig().roundValues;
            if (round == 1) {
                value = lastValue;
            } else if (round == 0) {
                value = Math.round(lastValue);
            }
        }
        return value;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient's end points depend on width and height, so it is rebuilt on each size
        // change.
        if (oldw != w || oldh != h) { //仅size改变时回调
            if (hasConfig()) {
                createGradient(w, h, getConfig());
            }
        }
    }

    @Override
    public void setSelectedValue(float value) {
        // Sets the value directly, with no clamping and no listener call; it appears on the next
        // draw.
        float prev = this.currentValue;
        lastValue = prev;
        currentValue = value;
        this.valueText = formatValue(getConfig(), value);
    }

    @Override
    public void setConfig(SeekBarConfig config) {
        // applyStyles runs before super.setConfig stores the config.
        if (config instanceof LineSeekBarConfig) ((LineSeekBarConfig) config).applyStyles();
        super.setConfig(config);
        if (config != null) {
            // The config's value becomes the starting value; lastValue is left as it was.
            currentValue = config.value;
            this.valueText = formatValue(config, currentValue);
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();

            // Before measurement the width and height are 0, so building the gradient is left to
            // onSizeChanged.
            if (w > 0 && h > 0 && config.track != null && config.track.colors != null && config.track.colors.length > 1) {
                createGradient(w, h, config);
            }

            // Bitmaps are decoded only for the image modes that drawContent dispatches to.
            if (config.thumb != null && config.thumb.alignment == 1) {
                thumbBitmap = BitmapFactory.decodeResource(getResources(), config.thumb.resId);
            }
            if (config.dot != null && config.dot.fillMode == 1) {
                dotBitmap = BitmapFactory.decodeResource(getResources(), config.dot.resId);
            }
            if (config.tick != null && config.tick.drawType == 1) {
                tickBitmap = BitmapFactory.decodeResource(getResources(), config.tick.resId);
            }
        }
    }
}
