/*
 * Lets the user pick a crop rectangle over a bitmap that is shown scaled, turned in quarter turns
 * and possibly mirrored, then cuts that region out of a supplied bitmap. The shown transform is a
 * chain: scale about the centre, rotate about the centre, then add the offset, using scaleX,
 * scaleY, rotation and offsetX/offsetY. applyRotation and applyAspectRatio derive the bound* edges
 * of the shown image from that transform and reset cropRect inside them. On touch down,
 * onTouchEvent picks a handle with hitTestHandle and copies cropRect into savedRect. Each move
 * then rebuilds cropRect from savedRect plus the pointer's travel, through move and resize helpers
 * that clamp to the bounds and to a minimum side of handleSize. The animate methods store the old
 * transform in baseMatrix, apply the new state at once, and let onDraw tween from old to new,
 * ignoring touch until the Tweener finishes.
 */
package cn.garmevio.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;

import app.easing.Tweener;

import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.MathUtils2;

public class ClipView extends View {
    /**
     * Edges of the area the shown bitmap covers, in view coordinates, recomputed by
     * applyAspectRatio; every crop edit clamps cropRect inside them.
     */
    protected float boundTop;
    protected float boundRight;
    protected float boundBottom;
    protected float boundLeft;
    
    protected float downX;
    protected float downY;
    /**
     * Positions of pointers 0 and 1 when the second finger came down; their midpoint becomes the
     * focus and their distance becomes pinchStartDistance.
     */
    protected float firstY;
    protected float firstX;
    protected float secondY;
    protected float secondX;
    /**
     * Anchor of the current gesture. The move and resize helpers subtract it from the live
     * pointer, so an edge follows the total travel since the gesture started rather than adding up
     * per-event deltas.
     */
    protected float focusY;
    protected float focusX;
    
    protected float pinchStartDistance;
    /**
     * Bitmap drawn by onDraw; nothing is drawn while it is null or recycled. bitmapWidth and
     * bitmapHeight are the sizes used for fit scales, bounds and the mask.
     */
    protected Bitmap bitmap;
    protected int bitmapWidth;
    protected int bitmapHeight;
    protected Object sourceTag;
    
    /**
     * Pivot for scaling and rotation, in the bitmap's own coordinates before the offset is added.
     * applyAspectRatio takes centerX * abs(scaleX) as the half width of the shown image, which
     * matches the drawn width when centerX is half of bitmapWidth.
     */
    protected float centerX;
    protected float centerY;
    
    public int touchIndex = -1;
    /**
     * Colours are packed ARGB ints.
     */
    public int maskColor = 0xa0ffffff;
    public int animDuration = 300;
    public int animSteps = 18;
    public int borderColor = 0xcc000000;
    public float borderWidth = 2.0f;
    public int guideColor = 0x80ffffff;
    public float guideWidth = 2.0f;
    /**
     * dashEffect is built from this array when the view is constructed, so assigning another array
     * later leaves the guide dashes unchanged.
     */
    public float[] dashIntervals = {10.0f, 6.0f};
    /**
     * Quarter-turn rotation in degrees, kept by applyRotation. Java's % keeps the sign, so values
     * run from -270 to 270. Every check uses rotation % 180 != 0 to detect a sideways image, which
     * holds for both 90 and -90.
     */
    public int rotation = 0;
    /**
     * Translation applied after scale and rotation, so the shown image's centre sits at offsetX +
     * centerX, offsetY + centerY.
     */
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    /**
     * The magnitude is the display scale and the sign is a mirror flag. applyRotation keeps both
     * signs when it replaces the magnitude, and cropBitmap reads only the signs.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    // -1: nothing, 0-7: handles clockwise from the top-left corner, 8: whole rect
    public int dragMode = -1;
    
    /**
     * Crop rectangle in view pixels, stored as left, top, right, bottom.
     */
    protected float[] cropRect = new float[4];
    /**
     * Set by the animate methods and cleared only by onDraw once the Tweener reports finished;
     * onTouchEvent ignores input while it is true.
     */
    protected boolean animating = false;
    /**
     * Width divided by height, with -1 meaning free. applyAspectRatio turns any value outside
     * 0.5..2 into -1, and the touch code tests aspectRatio > 0 to choose the ratio-keeping paths.
     */
    protected float aspectRatio = -1.0f;
    protected Tweener animator = new Tweener();
    /**
     * Transform as it was before the running animation started; onDraw composes the tweened extra
     * flip, zoom and turn onto it.
     */
    protected Matrix baseMatrix = new Matrix();
    /**
     * Together with animScaleX and animScaleY, the extra turn and scale that onDraw reaches at
     * tween value 1, where the picture matches the new state already applied.
     */
    protected float animAngle;
    /**
     * Fraction of the shown half size the crop keeps on each side when applyAspectRatio resets a
     * free crop with changeRect set.
     */
    protected float minScaleValue = 0.96f;
    /**
     * Copy of cropRect taken when a gesture starts; the move and resize helpers read edges from it
     * and write to cropRect.
     */
    protected float[] savedRect = new float[4];
    protected boolean touchEnabled = true;
    protected float animScaleX;
    protected float animScaleY;
    /**
     * Reused for every frame, so onDraw builds no new matrix.
     */
    protected Matrix drawMatrix = new Matrix();
    protected Paint paint = new Paint();
    protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected PathEffect dashEffect = new DashPathEffect(dashIntervals, 1.0f);
    protected int handleColor = 0xffe0e0e0;
    /**
     * Factor applied to the size of the handle being dragged.
     */
    protected float handleScale = 1.3f;
    /**
     * Handle length in pixels. It is also the smallest crop side the helpers allow, the touch
     * slop, and the margin left around the fitted image.
     */
    protected float handleSize;
    /**
     * Half the thickness of the edge bars.
     */
    protected float handleThickness;
    /**
     * Largest distance from a handle point at which hitTestHandle picks that handle; set equal to
     * handleSize.
     */
    public int touchSlop;
    /**
     * View size that the fit scales in applyRotation and animateRotateFit are measured against,
     * after subtracting handleSize.
     */
    protected int viewWidth;
    protected int viewHeight;
    protected BitmapProvider bitmapProvider;

    /**
     * Supplies a bitmap for the given data and size; the constructor stores the instance passed
     * in.
     */
    public interface BitmapProvider {
        public Bitmap createBitmap(Object data, int width, int height);
    }

    /**
     * DisplayUtils is initialized with the activity before its conversions are used. When the
     * conversion returns an integer, (x + 1) / 2 * 2 rounds an odd result up to even (97 becomes
     * 98, 96 stays 96), so half a handle is a whole pixel.
     */
    public ClipView(Activity activity, int width, int height, BitmapProvider provider) {
        super(activity);
        DisplayUtils.init(activity);
        this.handleSize = (float)(((DisplayUtils.toPixels(48) + 1) / 2) * 2);
        this.touchSlop = (int)this.handleSize;
        this.handleThickness = (float)(((DisplayUtils.toPixels(5) + 1) / 2) * 2);
        this.viewWidth = width;
        this.viewHeight = height;
        this.bitmapProvider = provider;
    }

    /**
     * Sets the top edge to its touch-down value plus the vertical pointer travel, then clamps it
     * to boundTop and to at least handleSize above the bottom. Example: saved top 200, focus 500
     * and pointer at 450 give 150, which boundTop 180 raises to 180.
     */
    protected void moveTop(float y) {
        this.cropRect[1] = this.savedRect[1] + y - this.focusY;
        if (this.cropRect[1] < this.boundTop) {
            this.cropRect[1] = this.boundTop;
        } else if (this.cropRect[1] > this.cropRect[3] - this.handleSize) {
            this.cropRect[1] = this.cropRect[3] - this.handleSize;
        }
    }

    // lockedEdges: index of the handle that stays in place, other values keep the horizontal centre
    protected void resizeTop(float y, int lockedEdges) {
        // Moves the top edge as moveTop does, then derives the width from the new height so the
        // rect keeps aspectRatio; the bottom edge never moves.
        this.cropRect[1] = this.savedRect[1] + y - this.focusY;
        if (this.cropRect[1] < this.boundTop) {
            this.cropRect[1] = this.boundTop;
        } else if (this.cropRect[1] > this.cropRect[3] - this.handleSize) {
            this.cropRect[1] = this.cropRect[3] - this.handleSize;
        }
        float h = this.cropRect[3] - this.cropRect[1];
        float w = h * this.aspectRatio;
        // 0 keeps the left edge, 2 keeps the right edge, and any other value keeps the horizontal
        // centre. Each caps the width by the room on its free side or sides, raises it to at least
        // handleSize, and re-derives the height. Example: ratio 1.5, left 100, boundRight 700; a
        // height of 500 wants width 750, so width becomes 600, height 400, and top moves to bottom
        // minus 400.
        switch (lockedEdges) {
            case 0: {
                if (w > this.boundRight - this.cropRect[0]) {
                    w = this.boundRight - this.cropRect[0];
                    h = w / this.aspectRatio;
                } else if (w < this.handleSize) {
                    // Raising the width to handleSize sets the height to handleSize / aspectRatio,
                    // which is below handleSize when the ratio is above 1.
                    h = this.handleSize / this.aspectRatio;
                    w = this.handleSize;
                }
                this.cropRect[1] = this.cropRect[3] - h;
                break;
            }
            case 2: {
                if (w > this.cropRect[2] - this.boundLeft) {
                    w = this.cropRect[2] - this.boundLeft;
                    h = w / this.aspectRatio;
                } else if (w < this.handleSize) {
                    h = this.handleSize / this.aspectRatio;
                    w = this.handleSize;
                }
                this.cropRect[1] = this.cropRect[3] - h;
                this.cropRect[0] = this.cropRect[2] - w;
                break;
            }
            default: {
                if (w > this.boundRight - this.boundLeft) {
                    w = this.boundRight - this.boundLeft;
                    h = w / this.aspectRatio;
                } else if (w < this.handleSize) {
                    h = this.handleSize / this.aspectRatio;
                    w = this.handleSize;
                }
                this.cropRect[1] = this.cropRect[3] - h;
                this.cropRect[0] = (this.cropRect[0] + this.cropRect[2]) / 2.0f - w / 2.0f;
            }
        }
        // Final clamp keeps the whole width inside the bounds, shifting the rect sideways if a
        // centred width spills over; the right edge is then rebuilt as left plus width.
        if (this.cropRect[0] < this.boundLeft) {
            this.cropRect[0] = this.boundLeft;
        } else if (this.cropRect[0] > this.boundRight - w) {
            this.cropRect[0] = this.boundRight - w;
        }
        this.cropRect[2] = this.cropRect[0] + w;
    }

    /**
     * Changes the ratio and resets cropRect without the free-ratio inset.
     */
    public void setAspectRatio(float aspectRatio) {
        this.applyAspectRatio(aspectRatio, false);
    }

    /**
     * Recomputes the bound* edges from the current transform, then resets cropRect. A free ratio
     * covers the whole shown image or an inset of it; a fixed ratio takes the largest rect of that
     * ratio centred in the shown image.
     */
    public void applyAspectRatio(float aspectRatio, boolean changeRect) {
        this.aspectRatio = aspectRatio;
        float bw = Math.abs(this.centerX * this.scaleX);
        float bh = Math.abs(this.centerY * this.scaleY);
        // On a quarter turn the shown width and height trade places. The sum trick swaps bw and bh
        // without a temporary: 300 and 200 give sum 500, then bh = 300 and bw = 200.
        if (this.rotation % 180 != 0) {
            float sum = bw + bh;
            bh = sum - bh;
            bw = sum - bh;
        }
        this.boundLeft = this.offsetX + this.centerX - bw;
        this.boundTop = this.offsetY + this.centerY - bh;
        this.boundRight = this.offsetX + this.centerX + bw;
        this.boundBottom = this.offsetY + this.centerY + bh;
        // Ratios outside 0.5..2, including -1, mean free cropping.
        if (this.aspectRatio < 0.5f || this.aspectRatio > 2.0f) {
            this.aspectRatio = -1.0f;
            if (changeRect) {
                // The inset on each side is the shown half size times (1 - minScaleValue). For
                // example, a shown width of 1000 px and 0.96 give 20 px.
                this.cropRect[0] = this.boundLeft + bw * (1.0f - this.minScaleValue);
                this.cropRect[1] = this.boundTop + bh * (1.0f - this.minScaleValue);
                this.cropRect[2] = this.boundRight - bw * (1.0f - this.minScaleValue);
                this.cropRect[3] = this.boundBottom - bh * (1.0f - this.minScaleValue);
            } else {
                this.cropRect[0] = this.boundLeft;
                this.cropRect[1] = this.boundTop;
                this.cropRect[2] = this.boundRight;
                this.cropRect[3] = this.boundBottom;
            }
        } else {
            // Starts from the full shown size, swapped for sideways images, then trims the longer
            // side to fit the ratio. Example: a shown size of 800 by 600 with ratio 1 gives 800 /
            // 1 > 600, so the width drops to 600 and a 600 by 600 rect is centred.
            bw = Math.abs(this.bitmapWidth * this.scaleX);
            bh = Math.abs(this.bitmapHeight * this.scaleY);
            if (this.rotation % 180 != 0) {
                float sum = bw + bh;
                bh = sum - bh;
                bw = sum - bh;
            }
            if (bw / this.aspectRatio > bh) {
                bw = bh * this.aspectRatio;
            } else {
                bh = bw / this.aspectRatio;
            }
            this.cropRect[0] = this.offsetX + this.centerX - bw / 2.0f;
            this.cropRect[1] = this.offsetY + this.centerY - bh / 2.0f;
            this.cropRect[2] = this.offsetX + this.centerX + bw / 2.0f;
            this.cropRect[3] = this.offsetY + this.centerY + bh / 2.0f;
        }
    }

    /**
     * Takes effect at the next applyAspectRatio call with changeRect set.
     */
    public void setMinScale(@FloatRange(from = 0.1f, to = 1.0f) float minScale) {
        this.minScaleValue = minScale;
    }

    /**
     * Ignored while an animation runs. Stores the current transform in baseMatrix, asks onDraw for
     * a screen-horizontal mirror that goes from 1 to -1 over animDuration, and flips scaleX or
     * scaleY at once. Bounds and cropRect stay put, since a mirror keeps the shown size.
     */
    public void animateFlipHorizontal() {
        if (!this.animating) {
            this.baseMatrix.reset();
            this.baseMatrix.postScale(this.scaleX, this.scaleY, this.centerX, this.centerY);
            this.baseMatrix.postRotate(this.rotation, this.centerX, this.centerY);
            this.baseMatrix.postTranslate(this.offsetX, this.offsetY);
            this.animating = true;
            this.animScaleX = -1.0f;
            this.animScaleY = 1.0f;
            this.animAngle = 0.0f;
            this.animator.start(0.0f, 1.0f, this.animDuration);
            // animSteps is passed as the ease type.
            this.animator.setEaseType(this.animSteps);
            this.flipHorizontal();
        }
    }

    /**
     * Same as animateFlipHorizontal, with the mirror along the screen's vertical direction.
     */
    public void animateFlipVertical() {
        if (!this.animating) {
            this.baseMatrix.reset();
            this.baseMatrix.postScale(this.scaleX, this.scaleY, this.centerX, this.centerY);
            this.baseMatrix.postRotate(this.rotation, this.centerX, this.centerY);
            this.baseMatrix.postTranslate(this.offsetX, this.offsetY);
            this.animating = true;
            this.animScaleX = 1.0f;
            this.animScaleY = -1.0f;
            this.animAngle = 0.0f;
            this.animator.start(0.0f, 1.0f, this.animDuration);
            this.animator.setEaseType(this.animSteps);
            this.flipVertical();
        }
    }

    /**
     * Resets the crop to the inset free rect after the turn only when the ratio is free; a fixed
     * ratio is refitted by applyAspectRatio either way.
     */
    public void animateRotateTo(int angle) {
        this.animateRotateFit(angle, this.aspectRatio == -1.0f);
    }

    /**
     * Ignored while an animation runs. A half turn keeps the zoom. A quarter turn zooms by the
     * ratio between the upright and sideways fit scales, so the tween ends at the size
     * applyRotation sets.
     */
    public void animateRotateFit(int angle, boolean changeRect) {
        if (!this.animating) {
            this.baseMatrix.reset();
            this.baseMatrix.postScale(this.scaleX, this.scaleY, this.centerX, this.centerY);
            this.baseMatrix.postRotate(this.rotation, this.centerX, this.centerY);
            this.baseMatrix.postTranslate(this.offsetX, this.offsetY);
            this.animating = true;
            // Each fit is the smaller of the two axis ratios against the view minus handleSize.
            // Example: a 4000 by 3000 bitmap, a 1080 by 1920 view and handleSize 64 give scale =
            // min(1016/4000, 1856/3000) = 0.254 and fitScale = min(1016/3000, 1856/4000) ≈ 0.339.
            // Turning an upright image therefore zooms by about 1.33.
            float scale = (this.viewWidth - this.handleSize) / this.bitmapWidth;
            float h = (this.viewHeight - this.handleSize) / this.bitmapHeight;
            if (scale > h) {
                scale = h;
            }
            float fitScale = (this.viewWidth - this.handleSize) / this.bitmapHeight;
            h = (this.viewHeight - this.handleSize) / this.bitmapWidth;
            if (fitScale > h) {
                fitScale = h;
            }
            // angle / 90 is integer division, so 180 and -180 give an even quotient and no zoom;
            // -90 gives -1, whose remainder is not 0, so it takes a zoom branch.
            if ((angle / 90) % 2 == 0) {
                this.animScaleX = 1.0f;
                this.animScaleY = 1.0f;
            } else if (this.rotation % 180 == 0) {
                float zoom = fitScale / scale;
                this.animScaleX = zoom;
                this.animScaleY = zoom;
            } else {
                float zoom = scale / fitScale;
                this.animScaleX = zoom;
                this.animScaleY = zoom;
            }
            this.animAngle = angle;
            this.animator.start(0.0f, 1.0f, this.animDuration);
            this.animator.setEaseType(this.animSteps);
            // Applies the real turn after the tween is set up; onDraw keeps drawing from
            // baseMatrix until the Tweener finishes.
            this.applyRotation(angle, changeRect);
        }
    }

    /**
     * Edge and corner handles share three shapes: bars for edges and circles for corners.
     */
    public void drawBottomHandle(Canvas canvas, boolean thick) {
        this.drawTopHandle(canvas, thick);
    }

    /**
     * Draws a horizontal bar centred on the canvas origin, which onDraw has already moved to the
     * handle point. The half length is handleSize / 2 and the half thickness is handleThickness;
     * both are enlarged by handleScale when thick and rounded to whole pixels. Example: handleSize
     * 64 gives 32, or 41.6 when thick, rounded to 42, so the bar is 84 px long.
     */
    public void drawTopHandle(Canvas canvas, boolean thick) {
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.handleColor);
        float hw = this.handleSize / 2.0f;
        if (thick) {
            hw *= this.handleScale;
        }
        hw = (int)(hw + 0.5f);
        float hh = this.handleThickness;
        if (thick) {
            hh *= this.handleScale;
        }
        // The assignment inside the call rounds hh before both uses, so the bar spans -hh to hh.
        canvas.drawRect(-hw, -(hh = (int)(hh + 0.5f)), hw, hh, this.paint);
    }

    public void drawBottomLeftHandle(Canvas canvas, boolean thick) {
        this.drawCircleHandle(canvas, thick);
    }

    public void drawLeftHandle(Canvas canvas, boolean thick) {
        this.drawRightHandle(canvas, thick);
    }

    /**
     * Circle of radius handleSize / 2, times handleScale when thick, rounded to whole pixels and
     * centred on the origin.
     */
    public void drawCircleHandle(Canvas canvas, boolean thick) {
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.handleColor);
        float radius = this.handleSize / 2.0f;
        if (thick) {
            radius *= this.handleScale;
        }
        radius = (int)(radius + 0.5f);
        canvas.drawCircle(0.0f, 0.0f, radius, this.paint);
    }

    public void drawBottomRightHandle(Canvas canvas, boolean thick) {
        this.drawCircleHandle(canvas, thick);
    }

    /**
     * Vertical counterpart of drawTopHandle, with length and thickness swapped.
     */
    public void drawRightHandle(Canvas canvas, boolean thick) {
        this.paint.reset();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.handleColor);
        float hw = this.handleSize / 2.0f;
        if (thick) {
            hw *= this.handleScale;
        }
        hw = (int)(hw + 0.5f);
        float hh = this.handleThickness;
        if (thick) {
            hh *= this.handleScale;
        }
        canvas.drawRect(-(hh = (int)(hh + 0.5f)), -hw, hh, hw, this.paint);
    }

    public void drawTopRightHandle(Canvas canvas, boolean thick) {
        this.drawCircleHandle(canvas, thick);
    }

    /**
     * Scale is applied before rotation, so on a sideways image a mirror across the screen's
     * horizontal direction has to negate the bitmap's y scale instead of its x scale.
     */
    public void flipHorizontal() {
        if (this.rotation % 180 == 0) {
            this.scaleX = -this.scaleX;
        } else {
            this.scaleY = -this.scaleY;
        }
    }

    /**
     * Uses the same axis swap as flipHorizontal.
     */
    public void flipVertical() {
        if (this.rotation % 180 == 0) {
            this.scaleY = -this.scaleY;
        } else {
            this.scaleX = -this.scaleX;
        }
    }

    /**
     * Returns null for a null or recycled input. The crop comes from getCropRect as fractions of
     * the shown image, so bmp may have a different resolution than the shown bitmap. The result is
     * a new ARGB_8888 bitmap of at least 1 by 1 pixel.
     */
    public Bitmap cropBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            float w = bmp.getWidth();
            float h = bmp.getHeight();
            // For a sideways image the output frame is bmp's height by its width, so the fractions
            // are scaled by the swapped sizes.
            if (this.rotation % 180 != 0) {
                float sum = w + h;
                h = sum - h;
                w = sum - h;
            }
            // Example: bmp is 4000 by 3000, turned 90 degrees. Fractions 0.1, 0.2, 0.9, 0.8 become
            // 300, 800, 2700, 3200 in the 3000 by 4000 frame, giving a 2400 by 2400 output.
            RectF cr = this.getCropRect();
            cr.left *= w;
            cr.top *= h;
            cr.right *= w;
            cr.bottom *= h;
            cr.left = (int)(cr.left + 0.5f);
            cr.top = (int)(cr.top + 0.5f);
            cr.right = (int)(cr.right + 0.5f);
            cr.bottom = (int)(cr.bottom + 0.5f);
            int cw = (int)Math.abs(cr.left - cr.right);
            int ch = (int)Math.abs(cr.top - cr.bottom);
            if (cw < 1) {
                cw = 1;
            }
            if (ch < 1) {
                ch = 1;
            }
            Bitmap ret = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
            // The matrix mirrors by the scale signs and then turns about bmp's centre, in the same
            // order onDraw uses.
            w = bmp.getWidth();
            h = bmp.getHeight();
            Matrix m = new Matrix();
            float halfW = w / 2.0f;
            float halfH = h / 2.0f;
            m.postScale(Math.signum(this.scaleX), Math.signum(this.scaleY), halfW, halfH);
            m.postRotate(this.rotation, halfW, halfH);
            // A quarter turn about the centre leaves the turned image h wide, with its left edge
            // at (w - h) / 2; this shift puts its corner at the origin. For 4000 by 3000 that is
            // -500 in x and 500 in y.
            if (this.rotation % 180 != 0) {
                m.postTranslate((h - w) / 2.0f, (w - h) / 2.0f);
            }
            // Moves the crop's top-left corner to the output's origin, so only the crop lands
            // inside the output.
            m.postTranslate(-cr.left, -cr.top);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            Canvas c = new Canvas(ret);
            c.setDrawFilter(this.drawFilter);
            c.drawBitmap(bmp, m, p);
            return ret;
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            // While animating, the frame is baseMatrix followed by the tweened extra scale and
            // turn about the shown image's centre. In view coordinates that centre is offset plus
            // center, because baseMatrix already holds the offset. Mask, guides and handles are
            // not drawn, and invalidate requests the next frame until the Tweener is done.
            if (this.animating && !this.animator.isFinished()) {
                float sc = this.animator.getCurrentValue();
                this.drawMatrix.set(this.baseMatrix);
                // Each factor moves linearly from 1 at sc 0 to its target at sc 1; at sc 0.5 a
                // flip target of -1 gives 0, the edge-on midpoint.
                this.drawMatrix.postScale(1.0f + (this.animScaleX - 1.0f) * sc, 1.0f + (this.animScaleY - 1.0f) * sc, this.offsetX + this.centerX, this.offsetY + this.centerY);
                this.drawMatrix.postRotate(this.animAngle * sc, this.offsetX + this.centerX, this.offsetY + this.centerY);
                canvas.drawBitmap(this.bitmap, this.drawMatrix, null);
                this.invalidate();
            } else {
                // First still frame after an animation; clearing the flag here is what lets
                // onTouchEvent accept input again.
                this.animating = false;
                canvas.setDrawFilter(this.drawFilter);
                // Half the shown size, swapped on a quarter turn, bounds the mask area.
                float w = Math.abs(this.bitmapWidth * this.scaleX) / 2.0f;
                float h = Math.abs(this.bitmapHeight * this.scaleY) / 2.0f;
                if (this.rotation % 180 != 0) {
                    float sum = w + h;
                    h = sum - h;
                    w = sum - h;
                }
                this.drawMatrix.reset();
                this.drawMatrix.postScale(this.scaleX, this.scaleY, this.centerX, this.centerY);
                this.drawMatrix.postRotate(this.rotation, this.centerX, this.centerY);
                this.drawMatrix.postTranslate(this.offsetX, this.offsetY);
                this.paint.reset();
                this.paint.setAntiAlias(true);
                this.paint.setFilterBitmap(true);
                canvas.drawBitmap(this.bitmap, this.drawMatrix, this.paint);
                this.paint.reset();
                this.paint.setAntiAlias(true);
                this.paint.setFilterBitmap(true);
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setColor(this.maskColor);
                // Four mask rects cover the shown image outside the crop: full-height strips to
                // the left and right of the crop, and strips above and below it between its left
                // and right edges, so no area is painted twice.
                canvas.drawRect(this.offsetX + this.centerX - w, this.offsetY + this.centerY - h, this.cropRect[0], this.offsetY + this.centerY + h, this.paint);
                canvas.drawRect(this.cropRect[0], this.offsetY + this.centerY - h, this.cropRect[2], this.cropRect[1], this.paint);
                canvas.drawRect(this.cropRect[2], this.offsetY + this.centerY - h, this.offsetX + this.centerX + w, this.offsetY + this.centerY + h, this.paint);
                canvas.drawRect(this.cropRect[0], this.cropRect[3], this.cropRect[2], this.offsetY + this.centerY + h, this.paint);
                if (this.guideWidth > 0.0f) {
                    this.paint.reset();
                    this.paint.setStrokeCap(Paint.Cap.SQUARE);
                    this.paint.setStrokeJoin(Paint.Join.BEVEL);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeWidth(this.guideWidth);
                    this.paint.setColor(this.guideColor);
                    this.paint.setPathEffect(this.dashEffect);
                    this.paint.setAntiAlias(true);
                    // Guides split the crop into thirds. x1 and y1 are a third of the width and
                    // height; x2, x3, y2 and y3 are the two inner lines on each axis.
                    float x1 = (this.cropRect[2] - this.cropRect[0]) / 3.0f;
                    float x2 = this.cropRect[0] + x1;
                    float x3 = this.cropRect[0] + (this.cropRect[2] - this.cropRect[0]) * 2.0f / 3.0f;
                    float y1 = (this.cropRect[3] - this.cropRect[1]) / 3.0f;
                    float y2 = this.cropRect[1] + y1;
                    float y3 = this.cropRect[1] + (this.cropRect[3] - this.cropRect[1]) * 2.0f / 3.0f;
                    canvas.drawLine(x2, this.cropRect[1], x2, this.cropRect[3], this.paint);
                    canvas.drawLine(x3, this.cropRect[1], x3, this.cropRect[3], this.paint);
                    canvas.drawLine(this.cropRect[0], y2, this.cropRect[2], y2, this.paint);
                    canvas.drawLine(this.cropRect[0], y3, this.cropRect[2], y3, this.paint);
                }
                if (this.borderWidth > 0.0f) {
                    this.paint.reset();
                    this.paint.setStrokeCap(Paint.Cap.SQUARE);
                    this.paint.setStrokeJoin(Paint.Join.BEVEL);
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeWidth(this.borderWidth);
                    this.paint.setColor(this.borderColor);
                    canvas.drawRect(this.cropRect[0], this.cropRect[1], this.cropRect[2], this.cropRect[3], this.paint);
                }
                // Each handle is drawn with the canvas translated to its point, and the one whose
                // index equals dragMode is drawn enlarged; the indices follow the distance order
                // in hitTestHandle.
                canvas.save();
                canvas.translate(this.cropRect[0], this.cropRect[1]);
                if (this.dragMode == 0) {
                    this.drawCircleHandle(canvas, true);
                } else {
                    this.drawCircleHandle(canvas, false);
                }
                canvas.restore();
                canvas.save();
                canvas.translate((this.cropRect[0] + this.cropRect[2]) / 2.0f, this.cropRect[1]);
                if (this.dragMode == 1) {
                    this.drawTopHandle(canvas, true);
                } else {
                    this.drawTopHandle(canvas, false);
                }
                canvas.restore();
                canvas.save();
                canvas.translate(this.cropRect[2], this.cropRect[1]);
                if (this.dragMode == 2) {
                    this.drawTopRightHandle(canvas, true);
                } else {
                    this.drawTopRightHandle(canvas, false);
                }
                canvas.restore();
                canvas.save();
                canvas.translate(this.cropRect[2], (this.cropRect[1] + this.cropRect[3]) / 2.0f);
                if (this.dragMode == 3) {
                    this.drawRightHandle(canvas, true);
                } else {
                    this.drawRightHandle(canvas, false);
                }
                canvas.restore();
                canvas.save();
                canvas.translate(this.cropRect[2], this.cropRect[3]);
                if (this.dragMode == 4) {
                    this.drawBottomRightHandle(canvas, true);
                } else {
                    this.drawBottomRightHandle(canvas, false);
                }
                canvas.restore();
                canvas.save();
                canvas.translate((this.cropRect[0] + this.cropRect[2]) / 2.0f, this.cropRect[3]);
                if (this.dragMode == 5) {
                    this.drawBottomHandle(canvas, true);
                } else {
                    this.drawBottomHandle(canvas, false);
                }
                canvas.restore();
                canvas.save();
                canvas.translate(this.cropRect[0], this.cropRect[3]);
                if (this.dragMode == 6) {
                    this.drawBottomLeftHandle(canvas, true);
                } else {
                    this.drawBottomLeftHandle(canvas, false);
                }
                canvas.restore();
                canvas.save();
                canvas.translate(this.cropRect[0], (this.cropRect[1] + this.cropRect[3]) / 2.0f);
                if (this.dragMode == 7) {
                    this.drawLeftHandle(canvas, true);
                } else {
                    this.drawLeftHandle(canvas, false);
                }
                canvas.restore();
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Always returns true, so the view keeps receiving the gesture even while input is ignored
        // during an animation or with touch disabled. Only events with one or two pointers are
        // handled.
        if (this.touchEnabled && !this.animating) {
            int pointerCount = evt.getPointerCount();
            if (pointerCount == 1) {
                switch (evt.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        this.downX = evt.getX();
                        this.downY = evt.getY();
                        this.focusX = this.downX;
                        this.focusY = this.downY;
                        // Copying cropRect here gives the move and resize helpers a fixed base for
                        // the whole drag.
                        this.dragMode = this.hitTestHandle(this.downX, this.downY);
                        this.savedRect[0] = this.cropRect[0];
                        this.savedRect[1] = this.cropRect[1];
                        this.savedRect[2] = this.cropRect[2];
                        this.savedRect[3] = this.cropRect[3];
                        this.invalidate();
                        break;
                    }
                    // Clearing dragMode returns the handle to normal size and stops later MOVE
                    // events from editing the rect.
                    case MotionEvent.ACTION_UP: {
                        this.dragMode = -1;
                        this.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        switch (this.dragMode) {
                            case 0: {
                                // With a fixed ratio the corner drives just one edge. interpolateY
                                // gives the y of the rect's top-left to bottom-right diagonal at
                                // the pointer's x; at or below it the left edge is resized, above
                                // it the top edge. Both calls keep the bottom-right corner fixed.
                                // Free cropping moves both edges independently.
                                if (this.aspectRatio > 0.0f) {
                                    float edgeY = ClipView.interpolateY(this.cropRect[0], this.cropRect[1], this.cropRect[2], this.cropRect[3], evt.getX());
                                    if (evt.getY() >= edgeY) {
                                        this.resizeLeft(evt.getX(), 6);
                                    } else {
                                        this.resizeTop(evt.getY(), 2);
                                    }
                                    break;
                                }
                                this.moveLeft(evt.getX());
                                this.moveTop(evt.getY());
                                break;
                            }
                            case 1: {
                                // Edge handles with a fixed ratio keep the opposite edge fixed and
                                // keep the centre on the other axis.
                                if (this.aspectRatio > 0.0f) {
                                    this.resizeTop(evt.getY(), 1);
                                    break;
                                }
                                this.moveTop(evt.getY());
                                break;
                            }
                            case 2: {
                                if (this.aspectRatio > 0.0f) {
                                    // Uses the top-right to bottom-left diagonal; both branches
                                    // keep the left edge and the bottom edge fixed.
                                    float edgeY = ClipView.interpolateY(this.cropRect[2], this.cropRect[1], this.cropRect[0], this.cropRect[3], evt.getX());
                                    if (evt.getY() >= edgeY) {
                                        this.resizeRight(evt.getX(), 4);
                                    } else {
                                        this.resizeTop(evt.getY(), 0);
                                    }
                                    break;
                                }
                                this.moveRight(evt.getX());
                                this.moveTop(evt.getY());
                                break;
                            }
                            case 3: {
                                if (this.aspectRatio > 0.0f) {
                                    this.resizeRight(evt.getX(), 3);
                                    break;
                                }
                                this.moveRight(evt.getX());
                                break;
                            }
                            case 4: {
                                if (this.aspectRatio > 0.0f) {
                                    // Same diagonal as the top-left case; both branches keep the
                                    // top-left corner fixed.
                                    float edgeY = ClipView.interpolateY(this.cropRect[0], this.cropRect[1], this.cropRect[2], this.cropRect[3], evt.getX());
                                    if (evt.getY() >= edgeY) {
                                        this.resizeBottom(evt.getY(), 6);
                                    } else {
                                        this.resizeRight(evt.getX(), 2);
                                    }
                                    break;
                                }
                                this.moveRight(evt.getX());
                                this.moveBottom(evt.getY());
                                break;
                            }
                            case 5: {
                                if (this.aspectRatio > 0.0f) {
                                    this.resizeBottom(evt.getY(), 5);
                                    break;
                                }
                                this.moveBottom(evt.getY());
                                break;
                            }
                            case 6: {
                                if (this.aspectRatio > 0.0f) {
                                    // Uses the top-right to bottom-left diagonal again; both
                                    // branches keep the top-right corner fixed.
                                    float edgeY = ClipView.interpolateY(this.cropRect[2], this.cropRect[1], this.cropRect[0], this.cropRect[3], evt.getX());
                                    if (evt.getY() >= edgeY) {
                                        this.resizeBottom(evt.getY(), 4);
                                    } else {
                                        this.resizeLeft(evt.getX(), 0);
                                    }
                                    break;
                                }
                                this.moveLeft(evt.getX());
                                this.moveBottom(evt.getY());
                                break;
                            }
                            case 7: {
                                if (this.aspectRatio > 0.0f) {
                                    this.resizeLeft(evt.getX(), 7);
                                    break;
                                }
                                this.moveLeft(evt.getX());
                                break;
                            }
                            case 8: {
                                // Whole-rect drag from the touch-down copy; moveRect keeps the
                                // size and clamps the position.
                                this.moveRect(this.savedRect, evt.getX(), evt.getY());
                                break;
                            }
                            default:
                                break;
                        }
                        this.invalidate();
                        break;
                    }
                }
            } else if (pointerCount == 2) {
                // getAction carries the pointer index for pointer events, so both the index-0 and
                // index-1 codes are matched to catch the second finger whichever index it gets.
                switch (evt.getAction()) {
                    case MotionEvent.ACTION_POINTER_DOWN: 
                    case MotionEvent.ACTION_POINTER_2_DOWN: {
                        this.firstX = evt.getX(0);
                        this.firstY = evt.getY(0);
                        this.secondX = evt.getX(1);
                        this.secondY = evt.getY(1);
                        // The midpoint of the two fingers becomes the anchor that moveRect
                        // measures travel from, and dragMode 8 marks the pinch.
                        this.focusX = (this.firstX + this.secondX) / 2.0f;
                        this.focusY = (this.firstY + this.secondY) / 2.0f;
                        this.dragMode = 8;
                        this.savedRect[0] = this.cropRect[0];
                        this.savedRect[1] = this.cropRect[1];
                        this.savedRect[2] = this.cropRect[2];
                        this.savedRect[3] = this.cropRect[3];
                        this.pinchStartDistance = MathUtils2.distance(this.firstX - this.secondX, this.firstY - this.secondY);
                        this.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: 
                    case MotionEvent.ACTION_POINTER_2_UP: {
                        this.dragMode = -1;
                        this.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Only a pinch started by the pointer-down case above is handled.
                        if (this.dragMode != 8) break;
                        float distance = MathUtils2.distance(evt.getX(0) - evt.getX(1), evt.getY(0) - evt.getY(1));
                        // At 10 px apart or less, the resize step is skipped and only the shift
                        // below runs.
                        if (distance > 10.0f) {
                            // The saved rect is scaled about its own centre by the change in
                            // finger distance: fingers spreading from 200 to 300 px turn a 400 by
                            // 300 rect into 600 by 450, before clamping.
                            float ratio = distance / this.pinchStartDistance;
                            float cx = (this.savedRect[0] + this.savedRect[2]) / 2.0f;
                            float cy = (this.savedRect[1] + this.savedRect[3]) / 2.0f;
                            float w = (this.savedRect[2] - this.savedRect[0]) * ratio;
                            float h = (this.savedRect[3] - this.savedRect[1]) * ratio;
                            // With a free ratio, each side is clamped on its own between
                            // handleSize and the bound size.
                            if (!(this.aspectRatio > 0.0f)) {
                                if (w < this.handleSize) {
                                    w = this.handleSize;
                                }
                                if (h < this.handleSize) {
                                    h = this.handleSize;
                                }
                                if (w > this.boundRight - this.boundLeft) {
                                    w = this.boundRight - this.boundLeft;
                                }
                                if (h > this.boundBottom - this.boundTop) {
                                    h = this.boundBottom - this.boundTop;
                                }
                            } else {
                                // With a fixed ratio, each clamp re-derives the other side and the
                                // checks run in order, so the bound caps, which come last, win
                                // over the minimums.
                                if (w < this.handleSize) {
                                    w = this.handleSize;
                                    h = w / this.aspectRatio;
                                }
                                if (h < this.handleSize) {
                                    h = this.handleSize;
                                    w = h * this.aspectRatio;
                                }
                                if (w > this.boundRight - this.boundLeft) {
                                    w = this.boundRight - this.boundLeft;
                                    h = w / this.aspectRatio;
                                }
                                if (h > this.boundBottom - this.boundTop) {
                                    h = this.boundBottom - this.boundTop;
                                    w = h * this.aspectRatio;
                                }
                            }
                            // The scaled rect stays centred on the saved centre where it fits;
                            // otherwise it is pushed inside the bounds without changing size.
                            this.cropRect[0] = cx - w / 2.0f;
                            if (this.cropRect[0] < this.boundLeft) {
                                this.cropRect[0] = this.boundLeft;
                            } else if (this.cropRect[0] > this.boundRight - w) {
                                this.cropRect[0] = this.boundRight - w;
                            }
                            this.cropRect[1] = cy - h / 2.0f;
                            if (this.cropRect[1] < this.boundTop) {
                                this.cropRect[1] = this.boundTop;
                            } else if (this.cropRect[1] > this.boundBottom - h) {
                                this.cropRect[1] = this.boundBottom - h;
                            }
                            this.cropRect[2] = this.cropRect[0] + w;
                            this.cropRect[3] = this.cropRect[1] + h;
                        }
                        // moveRect shifts by the midpoint's travel since the second finger came
                        // down. When the distance was above 10, cropRect was just rebuilt from
                        // savedRect, so the shift is measured from the gesture start.
                        this.moveRect(this.cropRect, (evt.getX(0) + evt.getX(1)) / 2.0f, (evt.getY(0) + evt.getY(1)) / 2.0f);
                        this.invalidate();
                        break;
                    }
                }
            }
        }
        return true;
    }

    // Crop rect relative to the displayed bitmap, in the range 0..1
    protected RectF getCropRect() {
        // Builds the crop as fractions of the shown image in screen orientation, which is why
        // cropBitmap swaps its sizes for a sideways image. Each edge is taken relative to the
        // shown image's top-left, clamped to 0..size, then divided by the size. Example: a shown
        // width of 800 starting at x 140 and a crop left of 340 give 0.25.
        RectF ret = new RectF();
        float w = Math.abs(this.bitmapWidth * this.scaleX);
        float h = Math.abs(this.bitmapHeight * this.scaleY);
        if (this.rotation % 180 != 0) {
            float sum = w + h;
            h = sum - h;
            w = sum - h;
        }
        float tmpX = this.offsetX + this.centerX - w / 2.0f;
        float tmpY = this.offsetY + this.centerY - h / 2.0f;
        ret.left = this.cropRect[0] - tmpX;
        if (ret.left < 0.0f) {
            ret.left = 0.0f;
        } else if (ret.left > w) {
            ret.left = w;
        }
        ret.top = this.cropRect[1] - tmpY;
        if (ret.top < 0.0f) {
            ret.top = 0.0f;
        } else if (ret.top > h) {
            ret.top = h;
        }
        ret.right = this.cropRect[2] - tmpX;
        if (ret.right < 0.0f) {
            ret.right = 0.0f;
        } else if (ret.right > w) {
            ret.right = w;
        }
        ret.bottom = this.cropRect[3] - tmpY;
        if (ret.bottom < 0.0f) {
            ret.bottom = 0.0f;
        } else if (ret.bottom > h) {
            ret.bottom = h;
        }
        ret.left /= w;
        ret.top /= h;
        ret.right /= w;
        ret.bottom /= h;
        // Swaps reversed edges with the sum trick, so the result has left <= right and top <=
        // bottom.
        if (ret.left > ret.right) {
            tmpX = ret.left + ret.right;
            ret.right = tmpX - ret.right;
            ret.left = tmpX - ret.right;
        }
        if (ret.top > ret.bottom) {
            tmpY = ret.top + ret.bottom;
            ret.bottom = tmpY - ret.bottom;
            ret.top = tmpY - ret.bottom;
        }
        return ret;
    }

    protected int hitTestHandle(float x, float y) {
        int ret;
        // Distances from the point to the eight handle points, in the order onDraw draws them,
        // then to the rect's centre as entry 8.
        float[] d = new float[]{MathUtils2.distance(this.cropRect[0] - x, this.cropRect[1] - y), MathUtils2.distance((this.cropRect[0] + this.cropRect[2]) / 2.0f - x, this.cropRect[1] - y), MathUtils2.distance(this.cropRect[2] - x, this.cropRect[1] - y), MathUtils2.distance(this.cropRect[2] - x, (this.cropRect[1] + this.cropRect[3]) / 2.0f - y), MathUtils2.distance(this.cropRect[2] - x, this.cropRect[3] - y), MathUtils2.distance((this.cropRect[0] + this.cropRect[2]) / 2.0f - x, this.cropRect[3] - y), MathUtils2.distance(this.cropRect[0] - x, this.cropRect[3] - y), MathUtils2.distance(this.cropRect[0] - x, (this.cropRect[1] + this.cropRect[3]) / 2.0f - y), MathUtils2.distance((this.cropRect[0] + this.cropRect[2]) / 2.0f - x, (this.cropRect[1] + this.cropRect[3]) / 2.0f - y)};
        float min = d[0];
        int nearest = 0;
        // Strict less-than keeps the lower index on ties.
        for (int i = 1; i < 9; ++i) {
            if (d[i] < min) {
                min = d[i];
                nearest = i;
            }
        }
        // A touch within touchSlop of the centre already returns 8 from the search, even when the
        // rect is so small that the point lies outside it. The negated comparisons below also send
        // NaN coordinates to -1.
        if (min > this.touchSlop) {
            // no handle close enough: inside the rect drags it, outside does nothing
            ret = 8;
            if (!(x >= this.cropRect[0]) || !(x <= this.cropRect[2]) || !(y >= this.cropRect[1]) || !(y <= this.cropRect[3])) {
                ret = -1;
            }
        } else {
            ret = nearest;
        }
        return ret;
    }

    public void applyRotation(int angle, boolean changeRect) {
        // Integer division drops any remainder, so 135 turns by 90 and -90 turns by -90; % keeps
        // the sign, giving -270..270.
        this.rotation += angle / 90 * 90;
        this.rotation %= 360;
        if (this.rotation % 180 == 0) {
            // Sets both scale magnitudes to the fit of the image, as now oriented, into the view
            // minus handleSize on each axis. Each sign is kept, so mirroring survives the turn;
            // applyAspectRatio then recomputes the bounds and the crop.
            float scale = (this.viewWidth - this.handleSize) / this.bitmapWidth;
            float h = (this.viewHeight - this.handleSize) / this.bitmapHeight;
            if (scale > h) {
                scale = h;
            }
            this.scaleX = Math.signum(this.scaleX) * scale;
            // scaleY takes scaleX's new magnitude, so the scale stays uniform.
            this.scaleY = Math.signum(this.scaleY) * Math.abs(this.scaleX);
        } else {
            float scale = (this.viewWidth - this.handleSize) / this.bitmapHeight;
            float h = (this.viewHeight - this.handleSize) / this.bitmapWidth;
            if (scale > h) {
                scale = h;
            }
            this.scaleX = Math.signum(this.scaleX) * scale;
            this.scaleY = Math.signum(this.scaleY) * Math.abs(this.scaleX);
        }
        this.applyAspectRatio(this.aspectRatio, changeRect);
    }

    /**
     * Positions the crop at sourceRect moved by the pointer's travel from the focus, keeping its
     * size after capping it to the bound size, then clamps the position inside the bounds.
     * Example: bounds 100..900, a 300-wide source at left 500, focus 200 and x 500 give 800,
     * clamped to 600.
     */
    protected void moveRect(float[] sourceRect, float x, float y) {
        float width = sourceRect[2] - sourceRect[0];
        if (width > this.boundRight - this.boundLeft) {
            width = this.boundRight - this.boundLeft;
        }
        float height = sourceRect[3] - sourceRect[1];
        if (height > this.boundBottom - this.boundTop) {
            height = this.boundBottom - this.boundTop;
        }
        this.cropRect[0] = sourceRect[0] + x - this.focusX;
        if (this.cropRect[0] < this.boundLeft) {
            this.cropRect[0] = this.boundLeft;
        } else if (this.cropRect[0] > this.boundRight - width) {
            this.cropRect[0] = this.boundRight - width;
        }
        this.cropRect[1] = sourceRect[1] + y - this.focusY;
        if (this.cropRect[1] < this.boundTop) {
            this.cropRect[1] = this.boundTop;
        } else if (this.cropRect[1] > this.boundBottom - height) {
            this.cropRect[1] = this.boundBottom - height;
        }
        this.cropRect[2] = this.cropRect[0] + width;
        this.cropRect[3] = this.cropRect[1] + height;
    }

    /**
     * Mirror of moveTop for the bottom edge; the minimum-height check runs first, then the
     * boundBottom cap.
     */
    protected void moveBottom(float y) {
        this.cropRect[3] = this.savedRect[3] + y - this.focusY;
        if (this.cropRect[3] < this.cropRect[1] + this.handleSize) {
            this.cropRect[3] = this.cropRect[1] + this.handleSize;
        } else if (this.cropRect[3] > this.boundBottom) {
            this.cropRect[3] = this.boundBottom;
        }
    }

    /**
     * Same as resizeTop with the top edge fixed; here the bound cap is checked before the minimum
     * height.
     */
    protected void resizeBottom(float y, int lockedEdges) {
        this.cropRect[3] = this.savedRect[3] + y - this.focusY;
        if (this.cropRect[3] > this.boundBottom) {
            this.cropRect[3] = this.boundBottom;
        } else if (this.cropRect[3] < this.cropRect[1] + this.handleSize) {
            this.cropRect[3] = this.cropRect[1] + this.handleSize;
        }
        float h = this.cropRect[3] - this.cropRect[1];
        float w = h * this.aspectRatio;
        // 4 keeps the right edge and caps the width by its distance to boundLeft. 6 keeps the left
        // edge and caps by the distance to boundRight. Any other value keeps the horizontal centre
        // and caps by the full bound width.
        switch (lockedEdges) {
            case 4: {
                if (w > this.cropRect[2] - this.boundLeft) {
                    w = this.cropRect[2] - this.boundLeft;
                    h = w / this.aspectRatio;
                } else if (w < this.handleSize) {
                    h = this.handleSize / this.aspectRatio;
                    w = this.handleSize;
                }
                this.cropRect[3] = this.cropRect[1] + h;
                this.cropRect[0] = this.cropRect[2] - w;
                break;
            }
            case 6: {
                if (w > this.boundRight - this.cropRect[0]) {
                    w = this.boundRight - this.cropRect[0];
                    h = w / this.aspectRatio;
                } else if (w < this.handleSize) {
                    h = this.handleSize / this.aspectRatio;
                    w = this.handleSize;
                }
                this.cropRect[3] = this.cropRect[1] + h;
                break;
            }
            default: {
                if (w > this.boundRight - this.boundLeft) {
                    w = this.boundRight - this.boundLeft;
                    h = w / this.aspectRatio;
                } else if (w < this.handleSize) {
                    h = this.handleSize / this.aspectRatio;
                    w = this.handleSize;
                }
                this.cropRect[3] = this.cropRect[1] + h;
                this.cropRect[0] = (this.cropRect[0] + this.cropRect[2]) / 2.0f - w / 2.0f;
            }
        }
        // Same horizontal clamp as in resizeTop.
        if (this.cropRect[0] < this.boundLeft) {
            this.cropRect[0] = this.boundLeft;
        } else if (this.cropRect[0] > this.boundRight - w) {
            this.cropRect[0] = this.boundRight - w;
        }
        this.cropRect[2] = this.cropRect[0] + w;
    }

    /**
     * Horizontal version of moveTop.
     */
    protected void moveLeft(float x) {
        this.cropRect[0] = this.savedRect[0] + x - this.focusX;
        if (this.cropRect[0] < this.boundLeft) {
            this.cropRect[0] = this.boundLeft;
        } else if (this.cropRect[0] > this.cropRect[2] - this.handleSize) {
            this.cropRect[0] = this.cropRect[2] - this.handleSize;
        }
    }

    /**
     * Moves the left edge, then derives the height from the width so the rect keeps aspectRatio;
     * the right edge stays fixed.
     */
    protected void resizeLeft(float x, int lockedEdges) {
        this.cropRect[0] = this.savedRect[0] + x - this.focusX;
        if (this.cropRect[0] < this.boundLeft) {
            this.cropRect[0] = this.boundLeft;
        } else if (this.cropRect[0] > this.cropRect[2] - this.handleSize) {
            this.cropRect[0] = this.cropRect[2] - this.handleSize;
        }
        float w = this.cropRect[2] - this.cropRect[0];
        float h = w / this.aspectRatio;
        // 0 keeps the top and caps the height at the room down to boundBottom; 6 keeps the bottom
        // and caps at the room up to boundTop; other values keep the vertical centre. Example:
        // ratio 2, top 100, boundBottom 400; width 800 wants height 400, capped to 300, so width
        // becomes 600 and left moves to right minus 600.
        switch (lockedEdges) {
            case 0: {
                if (h > this.boundBottom - this.cropRect[1]) {
                    h = this.boundBottom - this.cropRect[1];
                    w = h * this.aspectRatio;
                } else if (h < this.handleSize) {
                    w = this.handleSize * this.aspectRatio;
                    h = this.handleSize;
                }
                this.cropRect[0] = this.cropRect[2] - w;
                break;
            }
            case 6: {
                if (h > this.cropRect[3] - this.boundTop) {
                    h = this.cropRect[3] - this.boundTop;
                    w = h * this.aspectRatio;
                } else if (h < this.handleSize) {
                    // Raising the height to handleSize makes the width handleSize * aspectRatio,
                    // which is below handleSize for ratios under 1.
                    w = this.handleSize * this.aspectRatio;
                    h = this.handleSize;
                }
                this.cropRect[0] = this.cropRect[2] - w;
                this.cropRect[1] = this.cropRect[3] - h;
                break;
            }
            default: {
                if (h > this.boundBottom - this.boundTop) {
                    h = this.boundBottom - this.boundTop;
                    w = h * this.aspectRatio;
                } else if (h < this.handleSize) {
                    w = this.handleSize * this.aspectRatio;
                    h = this.handleSize;
                }
                this.cropRect[0] = this.cropRect[2] - w;
                this.cropRect[1] = (this.cropRect[1] + this.cropRect[3]) / 2.0f - h / 2.0f;
            }
        }
        // Vertical clamp that keeps the whole height inside the bounds; the bottom is then rebuilt
        // as top plus height.
        if (this.cropRect[1] < this.boundTop) {
            this.cropRect[1] = this.boundTop;
        } else if (this.cropRect[1] > this.boundBottom - h) {
            this.cropRect[1] = this.boundBottom - h;
        }
        this.cropRect[3] = this.cropRect[1] + h;
    }

    /**
     * Horizontal version of moveBottom.
     */
    protected void moveRight(float x) {
        this.cropRect[2] = this.savedRect[2] + x - this.focusX;
        if (this.cropRect[2] < this.cropRect[0] + this.handleSize) {
            this.cropRect[2] = this.cropRect[0] + this.handleSize;
        } else if (this.cropRect[2] > this.boundRight) {
            this.cropRect[2] = this.boundRight;
        }
    }

    /**
     * Right-edge counterpart of resizeLeft, with the left edge fixed.
     */
    protected void resizeRight(float x, int lockedEdges) {
        this.cropRect[2] = this.savedRect[2] + x - this.focusX;
        if (this.cropRect[2] > this.boundRight) {
            this.cropRect[2] = this.boundRight;
        } else if (this.cropRect[2] < this.cropRect[0] + this.handleSize) {
            this.cropRect[2] = this.cropRect[0] + this.handleSize;
        }
        float w = this.cropRect[2] - this.cropRect[0];
        float h = w / this.aspectRatio;
        // 2 keeps the top, 4 keeps the bottom, and other values keep the vertical centre, each
        // capped the same way as in resizeLeft.
        switch (lockedEdges) {
            case 2: {
                if (h > this.boundBottom - this.cropRect[1]) {
                    h = this.boundBottom - this.cropRect[1];
                    w = h * this.aspectRatio;
                } else if (h < this.handleSize) {
                    w = this.handleSize * this.aspectRatio;
                    h = this.handleSize;
                }
                this.cropRect[2] = this.cropRect[0] + w;
                break;
            }
            case 4: {
                if (h > this.cropRect[3] - this.boundTop) {
                    h = this.cropRect[3] - this.boundTop;
                    w = h * this.aspectRatio;
                } else if (h < this.handleSize) {
                    w = this.handleSize * this.aspectRatio;
                    h = this.handleSize;
                }
                this.cropRect[2] = this.cropRect[0] + w;
                this.cropRect[1] = this.cropRect[3] - h;
                break;
            }
            default: {
                if (h > this.boundBottom - this.boundTop) {
                    h = this.boundBottom - this.boundTop;
                    w = h * this.aspectRatio;
                } else if (h < this.handleSize) {
                    w = this.handleSize * this.aspectRatio;
                    h = this.handleSize;
                }
                this.cropRect[2] = this.cropRect[0] + w;
                this.cropRect[1] = (this.cropRect[1] + this.cropRect[3]) / 2.0f - h / 2.0f;
            }
        }
        if (this.cropRect[1] < this.boundTop) {
            this.cropRect[1] = this.boundTop;
        } else if (this.cropRect[1] > this.boundBottom - h) {
            this.cropRect[1] = this.boundBottom - h;
        }
        this.cropRect[3] = this.cropRect[1] + h;
    }

    // y on the line through (x1, y1) and (x2, y2) at the given x
    protected static float interpolateY(float x1, float y1, float x2, float y2, float x) {
        // Dividing by the inverse slope is the same as multiplying (x - x1) by the slope. Example:
        // (0, 0) to (100, 50) at x 40 gives 40 / 2 = 20. A horizontal or vertical line returns y1.
        float ret = y1;
        if (y1 != y2 && x1 != x2) {
            float alpha = (x - x1) / ((x1 - x2) / (y1 - y2));
            ret = y1 + alpha;
        }
        return ret;
    }
}
