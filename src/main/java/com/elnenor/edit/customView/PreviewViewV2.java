/*
 * Shows a bitmap with an optional watermark icon and an optional line of watermark text drawn over
 * it, and lets the user pan, pinch-zoom and double-tap-zoom the image while both watermark layers
 * move with it. Each drawn layer has a MatrixHolder: its base matrix holds the fitted layout, the
 * shared userMatrix holds the gesture, and its offset matrix adds a vertical lift. onDraw
 * concatenates these three into the holder's result matrix, and hitTest and
 * setWaterMarkTranslationY later read that result. Touch moves rebuild userMatrix from a snapshot
 * in savedMatrix, and after lift-off the animators ease it into bounds or to a new zoom, starting
 * from a copy in startMatrix. The image's base layout is computed only in onSizeChanged, so an
 * image set after the first size change keeps an unset base matrix until the size changes again.
 */
package com.elnenor.edit.customView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.MathUtils2;

import com.elnenor.album.storage.WatermarkRenderer;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingStorage;
import com.elnenor.setting.WatermarkItem;
import com.elnenor.setting.WatermarkType;
import com.elnenor.utils.DimensionScaler;

public class PreviewViewV2 extends View {

    
    /**
     * Result of hitTest for the current gesture: 0 nothing, 1 image, 2 watermark. ACTION_DOWN sets
     * it, ACTION_UP on a watermark touch may overwrite it, and every other branch of onTouchEvent
     * switches on it.
     */
    private int touchMode = 0;
    
    /**
     * Zoom bounds, measured as the displayed image width divided by its width at the fitted base
     * layout, with the user transform left out. limitScale clamps pinches to this range, and
     * doubleTapZoom picks its targets from it.
     */
    private float minScale = 1.0f;
    private float maxScale = 2.0f;
    
    private Bitmap image;
    private Paint paint;
    /**
     * Both animators run from 0 to 1. The snap-back pan lasts 500 ms and the double-tap zoom lasts
     * 300 ms. Their listeners are added on each run and removed when the run ends or is cancelled.
     */
    private ValueAnimator snapBackAnimator;
    private ValueAnimator zoomAnimator;
    private int bgColor = Color.BLACK;
    /**
     * Layout matrices for the photo. Its result matrix is rewritten on every draw and is read by
     * hitTest.
     */
    private MatrixHolder imageHolder;

    /**
     * Copy of userMatrix taken when an animation starts. Each frame rebuilds userMatrix from this
     * copy, so the animated value sets an absolute progress rather than adding up frame by frame.
     */
    private Matrix startMatrix;
    /**
     * Snapshot of userMatrix taken at touch down and whenever the set of pointers changes. Each
     * move event restores it before applying the total displacement since the snapshot, so small
     * event-to-event steps are never summed.
     */
    private Matrix savedMatrix;
    /**
     * Anchor of the one-finger pan. When a finger lifts and one remains, the anchor moves to the
     * remaining finger so the image does not jump.
     */
    private float downX;
    private float downY;
    /**
     * Start positions of the first two pointers of a pinch. The pinch scale and midpoint shift are
     * measured against these.
     */
    private float pinchStartX1;
    private float pinchStartY1;
    private float pinchStartX2;
    private float pinchStartY2;
    private PreviewConfig config;
    private WatermarkState watermark;
    /**
     * While true, onTouchEvent returns false and changes nothing. It is set for the length of a
     * double-tap zoom and by setEventLock.
     */
    private boolean eventLocked;
    /**
     * True while either animator runs. Frame callbacks draw only while it is set, and
     * cancelAnimations does nothing when it is clear.
     */
    private boolean animating;
    /**
     * Makes the fitted layout of the image run at most once. It is cleared only when a valid image
     * has actually been laid out.
     */
    private boolean needsLayout = true;
    /**
     * Set once this gesture has decided whether the parent may intercept, so later moves do not
     * change that decision. ACTION_DOWN clears it.
     */
    private boolean parentIntercepted;
    /**
     * Set when a second pointer lands, or when a watermark touch drags past the threshold. Either
     * way the lift no longer counts as a watermark click.
     */
    private boolean multiTouch;
    /**
     * Set when a multi-finger gesture drops to one finger. At the fitted size, one-finger panning
     * is allowed only after this has happened.
     */
    private boolean pointerReleased;
    private boolean moved;
    /**
     * Time of the last single tap on the image. A value of 0 means the next tap cannot complete a
     * double tap.
     */
    private long lastTapTime;
    private MatrixHolder watermarkHolder;
    private MatrixHolder secondWatermarkHolder;
    /**
     * Scratch matrix shared by many methods and overwritten freely, including by getInitImageRect.
     * Its contents are meaningful only right after the code that filled it.
     */
    private Matrix displayMatrix;
    /**
     * Gesture transform applied to the image and to both watermark layers alike, which is why the
     * watermark pans and zooms together with the photo.
     */
    private Matrix userMatrix;
    private PulseHelper pulse;
    private GestureListener listener;



    /**
     * The only constructor. It takes a Context and starts with touch handling unlocked.
     */
    public PreviewViewV2(Context context) {
        super(context);
        init();
        setEventLock(false);
    }

    /**
     * Chooses the second watermark line. The location type uses the stored location text and the
     * social type formats the stored field name into a string resource; when the stored value is
     * empty, or for any other type, it returns null, and null means no text bitmap is built.
     */
    private String getDrawWaterText() {
        WatermarkType type = watermark.type;
        if (type == WatermarkType.location) {
            String pictureWatermarkLocationInfo = SettingStorage.getPictureWatermarkLocationInfo();
            if (!TextUtils.isEmpty(pictureWatermarkLocationInfo)) {
                return pictureWatermarkLocationInfo;
            }
        } else if (type == WatermarkType.social) {
            String datingFieldName = SettingStorage.getDatingFieldName();
            if (!TextUtils.isEmpty(datingFieldName)) {
                return getContext().getResources().getString(R.string.watermark_social_field_tag_liked, datingFieldName);
            }
        }
        return null;
    }

    private boolean hasWaterText() {
        return getDrawWaterText() != null;
    }

    /**
     * Bounds of the image under its base matrix alone, so the fitted position with no zoom or pan.
     * It overwrites displayMatrix, so callers must map their own rectangle before calling it.
     * Returns null without a valid image.
     */
    private RectF getInitImageRect() {
        if (isBitmapValid(image) && displayMatrix != null) {
            RectF result = new RectF();
            RectF rect = new RectF(0.0f, 0.0f, image.getWidth(), image.getHeight());
            concatMatrices(displayMatrix, imageHolder.baseMatrix);
            displayMatrix.mapRect(result, rect);
            return result;
        }
        return null;
    }

    private boolean isBitmapValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Makes a default config centered on the measured view when none was supplied through
     * setConfig. The halves use integer division, so a width of 1081 gives a center x of 540. A
     * config that was set earlier is kept.
     */
    private void ensureConfig() {
        if (config == null) {
            config = new PreviewConfig();
            config.center = new Point();
            config.center.x = getMeasuredWidth() / 2;
            config.center.y = getMeasuredHeight() / 2;
        }
    }

    /**
     * One zoom frame. userMatrix is reset to startMatrix, scaled by 1 + scaleDelta * value about
     * the focus, then shifted by value times the full translation. With scaleDelta 1 and value 0.5
     * the frame scales by 1.5 and applies half the shift; at value 1 it reaches the target scale
     * and the whole shift.
     */
    private void onZoomUpdate(float scaleDelta, float focusX, float focusY, float transX, float transY, ValueAnimator animation) {
        if (animating) {
            float value = (float) animation.getAnimatedValue();
            userMatrix.reset();
            userMatrix.set(startMatrix);
            float scale = 1 + scaleDelta * value;
            userMatrix.postScale(scale, scale, focusX, focusY);
            userMatrix.postTranslate(value * transX, value * transY);
            invalidate();
        }
    }

    /**
     * One snap-back frame: startMatrix plus the given fraction of the final translation. Frames
     * that arrive after animating was cleared, for example after a cancel, are ignored.
     */
    private void onPanUpdate(float transX, float transY, ValueAnimator animation) {
        if (animating) {
            float value = (float) animation.getAnimatedValue();
            userMatrix.reset();
            userMatrix.set(startMatrix);
            userMatrix.postTranslate(transX * value, transY * value);
            refresh();
        }
    }

    /**
     * Copies the gesture snapshot into the given matrix. Nothing happens if either matrix is null.
     */
    private void restoreStatus(Matrix restoreMatrix) {
        if (restoreMatrix != null && savedMatrix != null) {
            restoreMatrix.reset();
            restoreMatrix.set(savedMatrix);
        }
    }

    /**
     * Takes a new gesture snapshot from the given matrix. This is called whenever pointers change
     * so the next move continues from the current state.
     */
    private void setStatusRecord(Matrix sourceMatrix) {
        if (sourceMatrix != null && savedMatrix != null) {
            savedMatrix.reset();
            savedMatrix.set(sourceMatrix);
        }
    }

    /**
     * Cancelling fires onAnimationCancel, which clears animating and removes the listeners; for
     * the zoom it also clears eventLocked. Nothing is cancelled unless animating is set.
     */
    private void cancelAnimations() {
        if (animating) {
            if (snapBackAnimator != null &&
                    (snapBackAnimator.isStarted() || snapBackAnimator.isRunning())) {
                snapBackAnimator.cancel();
            }
            if (zoomAnimator != null && (zoomAnimator.isRunning() || zoomAnimator.isStarted())) {
                zoomAnimator.cancel();
            }
        }
    }

    /**
     * 判断点击到了哪个元素。
     * @return 0-none, 1-image, 2-watermark
     */
    private int hitTest(float x, float y) {
        // The watermark is tested before the image because it is drawn on top of it. The text
        // layer is tested only when the icon bitmap exists. Every rectangle comes from the result
        // matrices of the last onDraw, so hits match what was last painted.
        final int ELEMENT_WATERMARK = 2, ELEMENT_IMAGE = 1, ELEMENT_NONE = 0;
        if (isBitmapValid(watermark.mainBitmap)) {
            RectF watermarkRect = new RectF(0, 0, watermark.mainBitmap.getWidth(),
                    watermark.mainBitmap.getHeight());
            RectF resultRect = new RectF();
            watermarkHolder.resultMatrix.mapRect(resultRect, watermarkRect);
            if (resultRect.contains(x, y)) {
                return ELEMENT_WATERMARK;
            }
            if (isBitmapValid(watermark.textBitmap)) {
                RectF watermarkRect1 = new RectF(0, 0, watermark.textBitmap.getWidth(),
                        watermark.textBitmap.getHeight());
                RectF resultRect1 = new RectF();
                secondWatermarkHolder.resultMatrix.mapRect(resultRect1, watermarkRect1);
                if (resultRect1.contains(x, y)) {
                    return ELEMENT_WATERMARK;
                }
            }
        }
        if (isBitmapValid(image)) {
            RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
            RectF resultRect = new RectF();
            imageHolder.resultMatrix.mapRect(resultRect, imageRect);
            if (resultRect.contains(x, y)) {
                return ELEMENT_IMAGE;
            }
        }
        return ELEMENT_NONE;
    }

    /**
     * Decides once per gesture whether the parent may take over a touch on the image. At the
     * fitted width the parent is allowed to intercept; when zoomed, this view keeps the touch.
     * Widths are rounded before comparing, so 1080.3 and 1079.8 both count as 1080 and as equal.
     */
    private void updateParentIntercept(int hitResult) {
        if (parentIntercepted) return;
        if (hitResult == 1) {
            concatMatrices(displayMatrix, imageHolder.baseMatrix, userMatrix, imageHolder.offsetMatrix);
            if (displayMatrix != null) {
                RectF imageRect = new RectF(0.0f, 0.0f, image.getWidth(), image.getHeight());
                RectF result = new RectF();
                displayMatrix.mapRect(result, imageRect);
                // Called only after result has been mapped, because getInitImageRect overwrites
                // displayMatrix.
                RectF initImageRect = getInitImageRect();
                if (initImageRect != null) {
                    if (Math.round(result.width()) == Math.round(initImageRect.width())) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                            this.parentIntercepted = true;
                        }
                    } else {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            this.parentIntercepted = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Measures the scale of base times user against the fitted width; the offset matrix is left
     * out. If the scale is outside the range, it post-scales userMatrix about (sx, sy) back to the
     * bound. With minScale 1, a scale of 0.8 gives a factor of 1.25 and a result of 1.0; with
     * maxScale 2, a scale of 2.5 gives 0.8 and a result of 2.0.
     */
    private void limitScale(float sx, float sy, Matrix userMatrix) {
        if (isBitmapValid(image) && displayMatrix != null && userMatrix != null) {
            displayMatrix.reset();
            concatMatrices(displayMatrix, imageHolder.baseMatrix, userMatrix);
            RectF imageRect = new RectF(0.0f, 0.0f, image.getWidth(), image.getHeight());
            RectF result = new RectF();
            displayMatrix.mapRect(result, imageRect);
            RectF initImageRect = getInitImageRect();
            if (initImageRect != null) {
                float currentScale = result.width() / initImageRect.width();
                float adjustedScale;
                if (currentScale < minScale) {
                    adjustedScale = minScale / currentScale;
                } else if (currentScale > maxScale) {
                    adjustedScale = maxScale / currentScale;
                } else {
                    adjustedScale = 1.0f;
                }
                if (adjustedScale != 1.0f)
                    userMatrix.postScale(adjustedScale, adjustedScale, sx, sy);
            }
        }
    }

    /**
     * At minScale this zooms in about the tapped point and then computes a shift; at any other
     * scale it zooms back to minScale and recenters the image. The zoom factor and the shift are
     * computed up front, and zoomAnimator plays them over 300 ms while touches are locked.
     */
    protected void doubleTapZoom(float x, float y) {
        if (isBitmapValid(image)) {
            concatMatrices(displayMatrix, imageHolder.baseMatrix, userMatrix, imageHolder.offsetMatrix);
            RectF containerRect = new RectF(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight());
            RectF imageRect = new RectF(0.0f, 0.0f, image.getWidth(), image.getHeight());
            RectF result = new RectF();
            displayMatrix.mapRect(result, imageRect);
            RectF initImageRect = getInitImageRect();
            if (initImageRect != null) {
                float currentScale = result.width() / initImageRect.width();
                float targetScale;
                float transX, transY;
                // Exact float comparison: any scale other than exactly minScale takes the zoom-out
                // branch.
                if (currentScale == minScale) {
                    // With the defaults (min 1, max 2), 1 * 2 is not below 2, so the factor is
                    // maxScale / currentScale = 2. With maxScale 3 the factor would be 2.0 from
                    // the first branch.
                    if (currentScale * 2.0f < maxScale) {
                        targetScale = 2.0f;
                    } else {
                        targetScale = maxScale / currentScale;
                    }
                    // Applies the factor to a copy of userMatrix to find where the zoomed image
                    // would land, without touching the live transform.
                    Matrix tempMatrix = new Matrix();
                    tempMatrix.set(userMatrix);
                    tempMatrix.postScale(targetScale, targetScale, x, y);
                    concatMatrices(displayMatrix, imageHolder.baseMatrix, tempMatrix, imageHolder.offsetMatrix);
                    displayMatrix.mapRect(result, imageRect);
                    PointF centeredPoint = new PointF();
                    centeredPoint.x = result.left + result.width() / 2.0f;
                    centeredPoint.y = result.top + result.height() / 2.0f;
                    // When the zoomed image is at least as wide as the view, it moves the tapped x
                    // to the center. If that would open a gap at the left or right edge, the shift
                    // is cut back so that edge lines up with the view.
                    if (result.width() >= getMeasuredWidth()) {
                        transX = config.center.x - x;
                        if (result.left + transX >= containerRect.left) {
                            transX = containerRect.left - result.left;
                        } else if (result.right + transX <= containerRect.right) {
                            transX = containerRect.right - result.right;
                        }
                    } else {
                        // When the zoomed image is narrower than the view, it is centered
                        // horizontally. In the edge cases both rectangles are shifted by transX,
                        // which leaves their difference unchanged, so transX ends up as
                        // containerRect.left - result.left or containerRect.right - result.right.
                        transX = config.center.x - centeredPoint.x;
                        if (result.left + transX < containerRect.left) {
                            containerRect.left = containerRect.left + transX;
                            result.left = result.left + transX;
                            transX = containerRect.left - result.left;
                        } else if (result.right + transX > containerRect.right) {
                            containerRect.right = containerRect.right + transX;
                            result.right = result.right + transX;
                            transX = containerRect.right - result.right;
                        }
                    }
                    // The vertical pass follows the same two cases using the tapped y and the
                    // image height. The bottom branch works out to containerRect.bottom -
                    // result.bottom.
                    if (result.height() >= getMeasuredHeight()) {
                        transY = config.center.y - y;
                        if (result.top + transY >= containerRect.top) {
                            transY = containerRect.top - result.top;
                        } else if (result.bottom + transY <= containerRect.bottom) {
                            transY = containerRect.bottom - result.bottom;
                        }
                    } else {
                        transY = config.center.y - centeredPoint.y;
                        if (result.top + transY < containerRect.top) {
                            containerRect.top = containerRect.top + transY;
                            result.top = result.top + transY;
                            transY = containerRect.top - result.top;
                        } else if (result.bottom + transY > containerRect.bottom) {
                            transY = containerRect.bottom + transY - (result.bottom + transY);
                        }
                    }
                } else {
                    // Zooming out divides away the current scale. For example, a scale of 2 with
                    // minScale 1 gives a factor of 0.5, and the image center is then moved to the
                    // config center.
                    targetScale = minScale / currentScale;
                    Matrix tempMatrix = new Matrix();
                    tempMatrix.set(userMatrix);
                    tempMatrix.postScale(targetScale, targetScale, x, y);
                    concatMatrices(displayMatrix, imageHolder.baseMatrix, tempMatrix, imageHolder.offsetMatrix);
                    displayMatrix.mapRect(result, imageRect);
                    transX = config.center.x - (result.left + result.width() / 2.0f);
                    transY = config.center.y - (result.top + result.height() / 2.0f);
                }
                // startMatrix holds the pre-zoom transform, and onZoomUpdate rebuilds every frame
                // from it.
                startMatrix.reset();
                startMatrix.set(userMatrix);
                zoomAnimator.setFloatValues(0.0f, 1.0f);
                float focusX = x;
                float focusY = y;
                float finalTransX = transX;
                float finalTransY = transY;
                // The delta is targetScale - 1 because userMatrix already holds the current scale
                // and the frame factor multiplies on top of it. The focus and the shift are copied
                // into final locals so the lambda can capture them.
                zoomAnimator.addUpdateListener(animation -> onZoomUpdate(targetScale - 1.0f, focusX, focusY, finalTransX, finalTransY, animation));
                // eventLocked is set while the zoom plays, so touches are ignored until the end or
                // a cancel clears it. Both paths remove the listeners so the next double tap does
                // not stack them.
                zoomAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        PreviewViewV2.this.animating = false;
                        PreviewViewV2.this.eventLocked = false;
                        PreviewViewV2.this.zoomAnimator.removeAllUpdateListeners();
                        PreviewViewV2.this.zoomAnimator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        PreviewViewV2.this.animating = false;
                        PreviewViewV2.this.eventLocked = false;
                        PreviewViewV2.this.zoomAnimator.removeAllUpdateListeners();
                        PreviewViewV2.this.zoomAnimator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        PreviewViewV2.this.animating = true;
                        PreviewViewV2.this.eventLocked = true;
                    }
                });
                zoomAnimator.setDuration(300L);
                zoomAnimator.start();
            }
        }
    }

    /**
     * Eases the image back after a gesture. On an axis where the image is at least the view size,
     * any gap at an edge is closed; on an axis where it is smaller, the image is centered. Touches
     * are not locked, so the next ACTION_DOWN on the image cancels the animation. Nothing happens
     * while another animation runs or before a config exists.
     */
    protected void animateToBounds() {
        if (!animating && isBitmapValid(image) && displayMatrix != null && config != null) {
            concatMatrices(displayMatrix, imageHolder.baseMatrix, userMatrix, imageHolder.offsetMatrix);
            RectF containerRect = new RectF(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight());
            RectF imageRect = new RectF(0.0f, 0.0f, image.getWidth(), image.getHeight());
            RectF result = new RectF();
            displayMatrix.mapRect(result, imageRect);
            PointF centeredPoint = new PointF();
            float transX, transY;
            centeredPoint.x = result.left + result.width() / 2.0f;
            centeredPoint.y = result.top + result.height() / 2.0f;
            // Sizes are rounded, so 1079.6 counts as filling a 1080-pixel view and is treated as
            // large rather than centered.
            int roundWidth = Math.round(result.width());
            int roundHeight = Math.round(result.height());
            if (roundWidth >= getMeasuredWidth()) {
                // For example, with a 1200-wide image and a 1080 view: left at 50 gives a shift of
                // -50; right at 1000 gives +80; left -100 and right 1100 already cover the view
                // and give 0.
                if (result.left >= containerRect.left) {
                    transX = containerRect.left - result.left;
                } else if (result.right <= containerRect.right) {
                    transX = containerRect.right - result.right;
                } else {
                    transX = 0.0f;
                }
            } else {
                // For a narrower image, the center moves to the config center. When an edge case
                // applies, the same both-shifted adjustment as in doubleTapZoom sets transX to the
                // edge difference.
                transX = config.center.x - centeredPoint.x;
                if (result.left + transX < containerRect.left) {
                    containerRect.left = containerRect.left + transX;
                    result.left = result.left + transX;
                    transX = containerRect.left - result.left;
                } else if (result.right + transX > containerRect.right) {
                    containerRect.right = containerRect.right + transX;
                    result.right = result.right + transX;
                    transX = containerRect.right - result.right;
                }
            }
            if (roundHeight >= getMeasuredHeight()) {
                if (result.top >= containerRect.top) {
                    transY = containerRect.top - result.top;
                } else if (result.bottom <= containerRect.bottom) {
                    transY = containerRect.bottom - result.bottom;
                } else {
                    transY = 0.0f;
                }
            } else {
                transY = config.center.y - centeredPoint.y;
                if (result.top + transY < containerRect.top) {
                    containerRect.top = containerRect.top + transY;
                    result.top = result.top + transY;
                    transY = containerRect.top - result.top;
                } else if (result.bottom + transY > containerRect.bottom) {
                    transY = containerRect.bottom + transY - (result.bottom + transY);
                }
            }
            startMatrix.reset();
            startMatrix.set(userMatrix);
            snapBackAnimator.setFloatValues(0.0f, 1.0f);
            // The soft-stop interpolator with factor 0.8 shapes the 500 ms ease, while each frame
            // scales the fixed shift by the animated value.
            SoftStopInterpolator interpolator = new SoftStopInterpolator();
            interpolator.setFactor(0.8f);
            snapBackAnimator.setInterpolator(interpolator);
            float finalTransX = transX;
            float finalTransY = transY;
            snapBackAnimator.addUpdateListener(animation -> onPanUpdate(finalTransX, finalTransY, animation));
            snapBackAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    PreviewViewV2.this.animating = false;
                    PreviewViewV2.this.snapBackAnimator.removeAllUpdateListeners();
                    PreviewViewV2.this.snapBackAnimator.removeAllListeners();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    PreviewViewV2.this.animating = false;
                    PreviewViewV2.this.snapBackAnimator.removeAllUpdateListeners();
                    PreviewViewV2.this.snapBackAnimator.removeAllListeners();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    PreviewViewV2.this.animating = true;
                }
            });
            snapBackAnimator.setDuration(500L);
            snapBackAnimator.start();
        }
    }

    /**
     * Creates every matrix, paint and animator up front so the draw and touch paths do not need
     * null checks on them. WatermarkState decodes the flag bitmap once here.
     */
    private void init() {
        imageHolder = new MatrixHolder();
        watermarkHolder = new MatrixHolder();
        secondWatermarkHolder = new MatrixHolder();
        displayMatrix = new Matrix();
        userMatrix = new Matrix();
        startMatrix = new Matrix();
        savedMatrix = new Matrix();
        paint = new Paint();
        snapBackAnimator = new ValueAnimator();
        zoomAnimator = new ValueAnimator();
        watermark = new WatermarkState(getContext());
        watermark.reset();
        pulse = new PulseHelper(this);
    }

    // 首次大小改变时调用，调整图片大小位置
    private void layoutImage(int width, int height, int oldWidth, int oldHeight) {
        // Fits the image inside the view and centers it on the config center. For a 1080x1920 view
        // and a 4000x3000 image: scale = min(0.27, 0.64) = 0.27, giving 1080x810; with center
        // (540, 960), the offsets are x = 0 and y = 555.
        if (needsLayout && isBitmapValid(image)) {
            needsLayout = false;
            float scale = Math.min((float)width / image.getWidth(), (float)height / image.getHeight());
            float x = config.center.x - image.getWidth() * scale / 2;
            float y = config.center.y - image.getHeight() * scale / 2;
            imageHolder.baseMatrix.reset();
            imageHolder.baseMatrix.postScale(scale, scale);
            imageHolder.baseMatrix.postTranslate(x, y);
            if (isBitmapValid(watermark.mainBitmap)) {
                // The cartoon watermark is sized and spaced from the shorter displayed side of the
                // image. Its horizontal position is the margin measured from the view's left edge,
                // not from the image's left edge.
                if (watermark.type == WatermarkType.cartoon) {
                    watermarkHolder.baseMatrix.reset();
                    float minSide = Math.min(image.getWidth() * scale, image.getHeight() * scale);
                    float margin = WatermarkRenderer.getLeftMargin(minSide);
                    float offset = WatermarkRenderer.getTopOffset(minSide);
                    float size = WatermarkRenderer.getImageSize(minSide);
                    float resize = size / watermark.mainBitmap.getWidth();
                    watermarkHolder.baseMatrix.postScale(resize, resize);
                    // y starts at the image top. Adding the displayed height gives the image
                    // bottom; subtracting the offset and the scaled watermark height puts the
                    // watermark's bottom that offset above the image's bottom.
                    y += image.getHeight() * scale - offset - watermark.mainBitmap.getHeight() * resize;
                    watermarkHolder.baseMatrix.postTranslate(margin, y);
                } else {
                    boolean hasText = hasWaterText();
                    watermarkHolder.baseMatrix.reset();
                    float minSide = Math.min(image.getWidth() * scale, image.getHeight() * scale);
                    float padding = WatermarkRenderer.getPadding(minSide);
                    // When a text line exists, the icon's bottom sits a text block's height above
                    // the image bottom, leaving room for the text under it. Otherwise it sits only
                    // the plain vertical offset above.
                    float textHeight = hasText ? WatermarkRenderer.getTextBlockHeight(minSide) :
                            WatermarkRenderer.getVerticalOffset(minSide, false);
                    float wmSize = WatermarkRenderer.getWatermarkSize(minSide);
                    float resize = wmSize / watermark.mainBitmap.getWidth();
                    watermarkHolder.baseMatrix.postScale(resize, resize);
                    y += image.getHeight() * scale - textHeight - watermark.mainBitmap.getHeight() * resize;
                    watermarkHolder.baseMatrix.postTranslate(padding, y);
                }
            }
        }
    }

    /**
     * Resets dest, then post-concatenates the sources in order, so the first source is applied to
     * points first: base, then user, then offset. Null sources are skipped, no sources gives the
     * identity, and a null dest does nothing.
     */
    private void concatMatrices(Matrix dest, Matrix... sources) {
        if (dest != null) {
            dest.reset();
            for (Matrix src : sources) {
                if (src != null) dest.postConcat(src);
            }
        }
    }

    /**
     * Stores the bitmap only. It does not redraw, and its layout waits for the next onSizeChanged.
     */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public WatermarkType getWaterMarkType() {
        return watermark.type;
    }

    /**
     * Draws into an offscreen layer filled with the background color. The result matrices are
     * recomputed here on every frame, and the touch code reads them afterwards. The watermark is
     * drawn only when the image itself is valid.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int id = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(bgColor);
        if (isBitmapValid(image)) {
            concatMatrices(imageHolder.resultMatrix, imageHolder.baseMatrix, userMatrix, imageHolder.offsetMatrix);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(image, imageHolder.resultMatrix, paint);
            if (isBitmapValid(watermark.mainBitmap)) {
                concatMatrices(watermarkHolder.resultMatrix, watermarkHolder.baseMatrix, userMatrix, watermarkHolder.offsetMatrix);
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(watermark.mainBitmap, watermarkHolder.resultMatrix, paint);
                // The pulse is drawn over the icon and under the text layer. Its circles are sized
                // from the icon's drawn bounds.
                if (pulse.active) {
                    pulse.bounds.set(0, 0, watermark.mainBitmap.getWidth(), watermark.mainBitmap.getHeight());
                    pulse.circleBounds.setEmpty();
                    watermarkHolder.resultMatrix.mapRect(pulse.circleBounds, pulse.bounds);
                    pulse.pulseRect.set(pulse.circleBounds.left, pulse.circleBounds.top, pulse.circleBounds.right, pulse.circleBounds.bottom);
                    int width = (int) pulse.pulseRect.width();
                    // The radii are set only while targetRadius is 0, so they come from the first
                    // drawn size and are kept afterwards. For an icon drawn 100 px wide: outer 50,
                    // inner 50, target 100.
                    if (pulse.targetRadius == 0) {
                        pulse.outerRadius = width / 2;
                        pulse.innerRadius = pulse.outerRadius;
                        pulse.targetRadius = width;
                    }
                    // The center is pushed right by 10% of the width and down by 25% of the
                    // height. For a 100x80 icon at (0, 0) the center is (60, 70).
                    float cx = pulse.pulseRect.left + (float)width / 2 + pulse.pulseRect.width() * 0.1f;
                    float cy = pulse.pulseRect.top + (float)width / 2 + pulse.pulseRect.height() * 0.25f;
                    canvas.drawCircle(cx, cy, pulse.innerRadius, pulse.pulsePaint);
                    canvas.drawCircle(cx, cy, pulse.outerRadius, pulse.basePaint);
                }
            }
            if (isBitmapValid(watermark.textBitmap)) {
                concatMatrices(secondWatermarkHolder.resultMatrix, secondWatermarkHolder.baseMatrix, userMatrix, secondWatermarkHolder.offsetMatrix);
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(watermark.textBitmap, secondWatermarkHolder.resultMatrix, paint);
            }
        }
        canvas.restoreToCount(id);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The config must exist before layoutImage, which reads config.center.
        ensureConfig();
        layoutImage(width, height, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, it returns false and consumes nothing. Without an image, it returns true
        // and does nothing.
        if (eventLocked || !isBitmapValid(image)) {
            return !eventLocked;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                // The parent is kept out until the hit test decides. For a hit on the watermark,
                // or on nothing, the parent is then allowed back in for the rest of the gesture.
                ViewParent p = getParent();
                if (p != null) p.requestDisallowInterceptTouchEvent(true);

                multiTouch = false;
                parentIntercepted = false;
                moved = false;
                pointerReleased = false;
                downX = event.getX(0);
                downY = event.getY(0);
                // A touch on the image stops any running animation and snapshots userMatrix, so
                // moves start from what is on screen.
                touchMode = hitTest(event.getX(), event.getY());
                if (touchMode == 1) {
                    if (listener != null) listener.onTouchStart();
                    cancelAnimations();
                    setStatusRecord(userMatrix);
                    refresh();
                } else if (touchMode == 2) {
                    // While an animation runs, a touch on the watermark is dropped by resetting
                    // touchMode to 0.
                    if (animating) {
                        touchMode = 0;
                        break;
                    }
                    if (p != null) p.requestDisallowInterceptTouchEvent(false);
                    parentIntercepted = true;
                    if (listener != null) listener.onTouchStart();
                } else if (touchMode == 0) {
                    if (p != null) p.requestDisallowInterceptTouchEvent(false);
                    parentIntercepted = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift without movement is a tap; onImageClick fires on every tap. A second tap
                // within 1000 ms of the last one zooms at the lift point and clears the timer so a
                // third tap starts over. A moved gesture snaps back instead.
                if (touchMode == 1) {
                    if (!moved) {
                        if (listener != null) listener.onImageClick();
                        if (System.currentTimeMillis() - lastTapTime <= 1000L) {
                            lastTapTime = 0L;
                            doubleTapZoom(event.getX(), event.getY());
                        } else {
                            animateToBounds();
                            lastTapTime = System.currentTimeMillis();
                        }
                    } else {
                        lastTapTime = 0L;
                        if (listener != null) listener.onTouchEnd();
                        animateToBounds();
                    }
                } else if (!multiTouch && touchMode == 2) {
                    touchMode = hitTest(event.getX(), event.getY());
                    if (touchMode == 2 && listener != null) listener.onWaterMarkClick();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first two pointers anchor a pinch; a third finger leaves the anchors as
                // they are. The snapshot is retaken so the pinch starts from the current
                // transform.
                if (touchMode == 1) {
                    ViewParent parent = getParent();
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                    parentIntercepted = true;
                    if (event.getPointerCount() <= 2) {
                        pinchStartX1 = event.getX(0);
                        pinchStartY1 = event.getY(0);
                        pinchStartX2 = event.getX(1);
                        pinchStartY2 = event.getY(1);
                        if (touchMode == 1) setStatusRecord(userMatrix);
                    }
                }
                // A second finger means this gesture can no longer be a tap or a watermark click.
                multiTouch = true;
                moved = true;
                lastTapTime = 0L;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX(0) - downX;
                float dy = event.getY(0) - downY;
                // moved is set once the distance to the down point passes a threshold of 40
                // passed through DimensionScaler.fitHeight1080, and then stays set for the
                // rest of the gesture.
                moved = moved || MathUtils2.distance(dx, dy) > DimensionScaler.fitHeight1080(40);
                // Pinch: restore the snapshot, scale by the distance ratio about the starting
                // midpoint, clamp, then translate by how far the midpoint has moved. Fingers that
                // start 200 apart and reach 300 give a scale of 1.5. The clamp runs before the
                // translation so its pivot is the starting midpoint.
                if (event.getPointerCount() >= 2) {
                    if (touchMode == 1) {
                        restoreStatus(userMatrix);
                        float midX1 = (pinchStartX1 + pinchStartX2) / 2;
                        float midY1 = (pinchStartY1 + pinchStartY2) / 2;
                        float midX2 = (event.getX(0) + event.getX(1)) / 2;
                        float midY2 = (event.getY(0) + event.getY(1)) / 2;
                        float dist1 = MathUtils2.distance(pinchStartX1 - pinchStartX2, pinchStartY1 - pinchStartY2);
                        float dist2 = MathUtils2.distance(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                        float scale = dist2 / dist1;
                        userMatrix.postScale(scale, scale, midX1, midY1);
                        limitScale(midX1, midY1, userMatrix);
                        userMatrix.postTranslate(midX2 - midX1, midY2 - midY1);
                        refresh();
                    }
                } else if (touchMode == 1) {
                    concatMatrices(displayMatrix, imageHolder.baseMatrix, userMatrix, imageHolder.offsetMatrix);
                    boolean canPan = true;
                    if (displayMatrix != null) {
                        RectF imageRect = new RectF(0.0f, 0.0f, image.getWidth(), image.getHeight());
                        RectF result = new RectF();
                        displayMatrix.mapRect(result, imageRect);
                        RectF initWindow = getInitImageRect();
                        if (initWindow != null && Math.round(result.width()) == Math.round(initWindow.width())) {
                            canPan = pointerReleased;
                            if (!parentIntercepted) {
                                ViewParent parent = getParent();
                                if (parent != null) {
                                    parent.requestDisallowInterceptTouchEvent(false);
                                    parentIntercepted = true;
                                }
                            }
                        }
                    }
                    if (canPan) {
                        float transX = event.getX(0) - downX;
                        float transY = event.getY(0) - downY;
                        updateParentIntercept(1);
                        restoreStatus(userMatrix);
                        userMatrix.postTranslate(transX, transY);
                        refresh();
                    }
                } else if (!multiTouch && touchMode == 2) {
                    // For a watermark touch, a drag past the threshold marks multiTouch, which
                    // turns the lift into a non-click.
                    multiTouch = MathUtils2.distance(event.getX(0) - downX, event.getY(0) - downY) > DimensionScaler.fitHeight1080(40);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer count still includes the finger that is lifting. If two or more
                // remain, the pinch re-anchors on the first two remaining ones; with three fingers
                // and index 1 lifting, pointers 0 and 2 become the anchors.
                if (event.getPointerCount() - 1 >= 2) {
                    int index = event.getActionIndex();
                    int count = 0;
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (i != index) {
                            if (count <= 0) {
                                pinchStartX1 = event.getX(i);
                                pinchStartY1 = event.getY(i);
                            } else {
                                pinchStartX2 = event.getX(i);
                                pinchStartY2 = event.getY(i);
                            }
                            count++;
                            if (count >= 2) {
                                break;
                            }
                        }
                    }
                    if (touchMode == 1) setStatusRecord(userMatrix);
                } else {
                    // One finger remains: it becomes the pan anchor, and pointerReleased allows a
                    // one-finger pan even at the fitted size. The snapshot keeps the image from
                    // jumping.
                    pointerReleased = true;
                    int index2 = event.getActionIndex();
                    for (int j = 0; j < event.getPointerCount(); j++) {
                        if (j != index2) {
                            downX = event.getX(j);
                            downY = event.getY(j);
                            break;
                        }
                    }
                    if (touchMode == 1) setStatusRecord(userMatrix);
                }
                refresh();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // A cancelled image gesture ends like a moved lift: the listener is told, the tap
                // timer clears, and the image snaps back into bounds.
                if (touchMode == 1) {
                    if (listener != null) listener.onTouchEnd();
                    lastTapTime = 0L;
                    cancelAnimations();
                    animateToBounds();
                }
                break;
        }
        return !eventLocked;
    }

    public void refresh() {
        invalidate();
    }

    /**
     * With a positive transY, the bottom transY pixels are treated as covered. If the lowest
     * watermark layer reaches into that strip, both layers animate upward until that bottom sits
     * at height - transY. Example: height 1920, transY 300, bottom 1700 gives an animation from 0
     * to -80. A negative transY does nothing.
     */
    public void setWaterMarkTranslationY(int transY) {
        RectF resultRect2;
        if (isBitmapValid(watermark.mainBitmap)) {
            RectF watermarkRect = new RectF(0.0f, 0.0f, watermark.mainBitmap.getWidth(), watermark.mainBitmap.getHeight());
            RectF resultRect1 = new RectF();
            watermarkHolder.resultMatrix.mapRect(resultRect1, watermarkRect);
            // resultRect1 is the icon as last drawn, including any lift already applied, and is
            // also the reference for the transY == 0 branch.
            float bottom = resultRect1.bottom;
            if (transY > 0) {
                if (isBitmapValid(watermark.textBitmap)) {
                    RectF watermarkRect1 = new RectF(0.0F, 0.0F, watermark.textBitmap.getWidth(), watermark.textBitmap.getHeight());
                    RectF resultRect2_1 = new RectF();
                    secondWatermarkHolder.resultMatrix.mapRect(resultRect2_1, watermarkRect1);
                    bottom = resultRect2_1.bottom;
                }
                if (bottom >= getMeasuredHeight() - transY) {
                    ValueAnimator anim = ValueAnimator.ofFloat(0.0F, getMeasuredHeight() - transY - bottom);
                    anim.setDuration(200L);
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            watermarkHolder.offsetMatrix.reset();
                            watermarkHolder.offsetMatrix.postTranslate(0.0F, value);
                            secondWatermarkHolder.offsetMatrix.reset();
                            secondWatermarkHolder.offsetMatrix.postTranslate(0.0F, value);
                            invalidate();
                        }
                    });
                    anim.start();
                }
            } else if (transY == 0) {
                // With offsets cleared, it measures the unlifted bottoms. The start value works
                // out to the icon's unlifted bottom minus its drawn bottom, which is the current
                // lift. A lift of 80 starts at 80 and translates by -80, matching the screen, then
                // eases to 0.
                displayMatrix.reset();
                watermarkHolder.offsetMatrix.reset();
                concatMatrices(displayMatrix, watermarkHolder.baseMatrix, userMatrix, watermarkHolder.offsetMatrix);
                RectF resultRect2_1 = new RectF();
                displayMatrix.mapRect(resultRect2_1, watermarkRect);
                bottom = resultRect2_1.bottom;
                float bottomDiff = 0.0F;
                if (isBitmapValid(watermark.textBitmap)) {
                    displayMatrix.reset();
                    secondWatermarkHolder.offsetMatrix.reset();
                    concatMatrices(displayMatrix, secondWatermarkHolder.baseMatrix, userMatrix, secondWatermarkHolder.offsetMatrix);
                    resultRect2 = new RectF();
                    watermarkRect = new RectF(0.0F, 0.0F, watermark.textBitmap.getWidth(), watermark.textBitmap.getHeight());
                    displayMatrix.mapRect(resultRect2, watermarkRect);
                    bottom = resultRect2.bottom;
                    bottomDiff = bottom - resultRect2_1.bottom;
                }
                ValueAnimator anim = ValueAnimator.ofFloat(bottom - resultRect1.bottom - bottomDiff, 0.0F);
                anim.setDuration(200L);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        watermarkHolder.offsetMatrix.reset();
                        watermarkHolder.offsetMatrix.postTranslate(0.0F, -value);
                        secondWatermarkHolder.offsetMatrix.reset();
                        secondWatermarkHolder.offsetMatrix.postTranslate(0.0F, -value);
                        invalidate();
                    }
                });
                anim.start();
            }
        }
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * A null item or one without showRes only clears the watermark. Otherwise it decodes the icon
     * and, if the view is measured and has an image, lays out the icon and builds and places the
     * text bitmap here. If the decoded icon is not a valid bitmap, no layout is done.
     */
    public void setWaterMark(WatermarkItem item) {
        if (item == null || item.showRes == null) {
            watermark.reset();
        } else {
            watermark.reset();
            watermark.type = item.type;
            watermark.mainBitmap = Utils.DecodeImage(getContext(), item.showRes, 0, -1.0f, -1, -1);
            if (getMeasuredWidth() != 0
                    && getMeasuredHeight() != 0
                    && isBitmapValid(image)) {
                if (!isBitmapValid(image) || !isBitmapValid(watermark.mainBitmap))
                    return;

                // The same cartoon placement as layoutImage, recomputed from the current measured
                // size.
                if (watermark.type == WatermarkType.cartoon) {
                    float scale = Math.min(
                            (float) getMeasuredWidth() / image.getWidth(),
                            (float) getMeasuredHeight() / image.getHeight());
                    float y = config.center.y - image.getHeight() * scale / 2.0F;
                    watermarkHolder.baseMatrix.reset();
                    float minSide = Math.min(image.getWidth() * scale, image.getHeight() * scale);
                    float margin = WatermarkRenderer.getLeftMargin(minSide);
                    float offset = WatermarkRenderer.getTopOffset(minSide);
                    float size = WatermarkRenderer.getImageSize(minSide);
                    float resize = size / watermark.mainBitmap.getWidth();
                    watermarkHolder.baseMatrix.postScale(resize, resize);
                    y = y + image.getHeight() * scale - offset - watermark.mainBitmap.getHeight() * resize;
                    watermarkHolder.baseMatrix.postTranslate(margin, y);
                } else {
                    //添加其他文字水印
                    String text = getDrawWaterText();
                    boolean hasText = text != null;
                    float scale = Math.min(
                            (float) getMeasuredWidth() / image.getWidth(),
                            (float) getMeasuredHeight() / image.getHeight());
                    float y = config.center.y - image.getHeight() * scale / 2.0F;
                    watermarkHolder.baseMatrix.reset();
                    float minSide = Math.min(image.getWidth() * scale, image.getHeight() * scale);
                    float padding = WatermarkRenderer.getPadding(minSide);
                    // When there is text, the icon is lifted by a text block's height so the text
                    // line fits below it.
                    float textHeight = hasText ?
                            WatermarkRenderer.getTextBlockHeight(minSide) :
                            WatermarkRenderer.getVerticalOffset(minSide, false);
                    float resize = WatermarkRenderer.getWatermarkSize(minSide) / watermark.mainBitmap.getWidth();
                    watermarkHolder.baseMatrix.postScale(resize, resize);
                    float watermarkY = image.getHeight() * scale + y - textHeight - watermark.mainBitmap.getHeight() * resize;
                    watermarkHolder.baseMatrix.postTranslate(padding, watermarkY);
                    if (hasText) {
                        paint.reset();
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                        paint.setAntiAlias(true);
                        float fontSize = WatermarkRenderer.getFontSize(minSide);
                        paint.setTextSize(fontSize);
                        // The bitmap width is the measured text width (rounded) plus room for the
                        // flag icon and its gap for location, or plus the text margin for social.
                        // Its height is one line: the line gap plus the font size.
                        int textWidth = (int) (paint.measureText(text) + 0.5f);
                        int lineHeight = (int) (WatermarkRenderer.getLineGap(minSide) + fontSize);
                        if (watermark.type == WatermarkType.location) {
                            //添加地址文字
                            textWidth = (int) (textWidth +
                                    (WatermarkRenderer.getSecondIconSize(minSide) +
                                    WatermarkRenderer.getTextGap(minSide)));
                        } else if (watermark.type == WatermarkType.social) {
                            textWidth = (int) (textWidth +
                                    WatermarkRenderer.getTextMargin(minSide));
                        }
                        Bitmap textBitmap = Bitmap.createBitmap(textWidth, lineHeight, Bitmap.Config.ARGB_8888);
                        Canvas canvas2 = new Canvas(textBitmap);
                        if (watermark.type == WatermarkType.location) {
                            paint.reset();
                            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                            paint.setAntiAlias(true);
                            Matrix flagMatrix = new Matrix();
                            // The flag is scaled to fit a square whose side is the line height,
                            // about a point near the bottom of that square. It is then moved down
                            // by half the line gap.
                            float flagHeight = lineHeight * 1.0F;
                            float flagScale = Math.min(
                                    flagHeight / watermark.flagBitmap.getWidth(),
                                    flagHeight / watermark.flagBitmap.getHeight());
                            flagMatrix.postScale(flagScale, flagScale, 0.0F, flagHeight - WatermarkRenderer.getSecondIconSize(minSide));
                            flagMatrix.postTranslate(0.0F, WatermarkRenderer.getLineGap(minSide) / 2.0F);
                            canvas2.drawBitmap(watermark.flagBitmap, flagMatrix, paint);
                        }
                        paint.reset();
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                        paint.setAntiAlias(true);
                        paint.setColor(Color.WHITE);
                        paint.setTextAlign(Paint.Align.LEFT);
                        paint.setTextSize(fontSize);
                        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                        float textX;
                        if (watermark.type == WatermarkType.location) {
                            textX = WatermarkRenderer.getSecondIconSize(minSide) +
                                    WatermarkRenderer.getTextGap(minSide);
                        } else {
                            textX = WatermarkRenderer.getTextMargin(minSide);
                        }
                        float textY = textBitmap.getHeight() - fontMetrics.descent + (lineHeight - fontSize);
                        // The soft shadow has a radius of 10% of the font size, an offset of 10%
                        // right and 5% down, and black at alpha 51, which is 20% opacity.
                        paint.setShadowLayer(fontSize * 0.1f, fontSize * 0.1f, fontSize * 0.05f,
                                ColorUtils.setAlphaComponent(Color.BLACK, 51));
                        canvas2.drawText(text, textX, textY, paint);
                        watermark.textBitmap = textBitmap;
                        secondWatermarkHolder.baseMatrix.reset();
                        // The factor is 1 because the bitmap was created textWidth wide. The text
                        // layer starts at the padding, and its bottom sits the plain vertical
                        // offset above the image bottom.
                        float scaleX2 = 1.0f * textWidth / watermark.textBitmap.getWidth();
                        secondWatermarkHolder.baseMatrix.postScale(scaleX2, scaleX2);
                        float x2 = WatermarkRenderer.getPadding(minSide);
                        float y2 = y + image.getHeight() * scale - WatermarkRenderer.getVerticalOffset(minSide, false) - watermark.textBitmap.getHeight() * scaleX2;
                        secondWatermarkHolder.baseMatrix.postTranslate(x2, y2);
                    }
                }
            }
        }
    }

    /**
     * Replaces the center used for layout and zoom targets. ensureConfig keeps a config that is
     * already set.
     */
    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public void setEventLock(boolean eventLock) {
        this.eventLocked = eventLock;
    }

    /**
     * Starts or stops the pulse animator and posts a redraw so the circles appear or disappear.
     */
    public void setPulseEnabled(boolean enabled) {
        pulse.active = enabled;
        if (enabled) pulse.start();
        else pulse.stop();
        postInvalidate();
    }

    /**
     * Watermark bitmaps and type. The flag bitmap is decoded once and survives reset; reset sets
     * the type back to normal and drops the icon and text bitmaps.
     */
    private static class WatermarkState {
        Bitmap mainBitmap;
        Bitmap textBitmap;
        Bitmap flagBitmap;
        WatermarkType type;

        WatermarkState(Context context) {
            flagBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_watermark_big_location_flag);
        }

        public void reset() {
            type = WatermarkType.normal;
            textBitmap = null;
            mainBitmap = null;
        }
    }

    /**
     * A repeating 1500 ms animation from 0 to 1. Each frame grows the inner circle from the outer
     * radius to the target radius while fading pulsePaint; the base circle keeps alpha 247. onDraw
     * supplies the radii.
     */
    private static class PulseHelper implements ValueAnimator.AnimatorUpdateListener {
        View view;

        RectF bounds;
        RectF circleBounds;
        RectF pulseRect;

        int outerRadius;
        int innerRadius;
        int targetRadius;

        Paint pulsePaint;
        Paint basePaint;
        ValueAnimator animator;
        boolean active;

        public PulseHelper(View view) {
            this.bounds = new RectF();
            this.circleBounds = new RectF();
            this.pulseRect = new RectF();
            this.pulsePaint = new Paint();
            this.basePaint = new Paint();
            this.view = view;
            this.basePaint.reset();
            this.basePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            this.basePaint.setAntiAlias(true);
            this.basePaint.setFilterBitmap(true);
            this.basePaint.setStyle(Paint.Style.FILL);
            this.basePaint.setColor(ThemeColors.getHintColor());
            this.basePaint.setAlpha(247);
            this.pulsePaint.reset();
            this.pulsePaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            this.pulsePaint.setAntiAlias(true);
            this.pulsePaint.setFilterBitmap(true);
            this.pulsePaint.setStyle(Paint.Style.FILL);
            this.pulsePaint.setColor(ThemeColors.getHintColor());
        }

        /**
         * The animator is created on first use and started on every call.
         */
        void start() {
            if (this.animator == null) {
                this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                this.animator.setRepeatCount(ValueAnimator.INFINITE);
                this.animator.setDuration(1500L);
                this.animator.addUpdateListener(this);
            }
            this.animator.start();
        }

        /**
         * Cancels the animator and drops it, so the next start builds a fresh one.
         */
        void stop() {
            if (this.animator != null) {
                this.animator.cancel();
                this.animator.removeAllUpdateListeners();
                this.animator = null;
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Frames are skipped until onDraw has set the radii. With outer 50 and target 100, a
            // value of 0.4 gives an inner radius of 70 and an alpha of 153.
            if (targetRadius == 0) return;
            innerRadius = (int) (outerRadius + (targetRadius - outerRadius) * value);
            pulsePaint.setAlpha((int) (255.0f * (1.0f - value)));
            view.invalidate();
        }
    }
}
