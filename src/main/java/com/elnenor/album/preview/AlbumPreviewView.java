/*
 * Shows one bitmap through a Matrix and lets the user drag it with one finger and pinch-zoom it
 * with two. onMeasure fits and centers the bitmap, resetting imageMatrix. Touch handlers then
 * rebuild imageMatrix from the snapshot in savedMatrix. That snapshot is refreshed at each gesture
 * start (down, pointer down, pointer up, up), so every move event is applied once to the starting
 * state instead of compounding. Pinch zoom scales about the finger midpoint and keeps the size
 * between 1x and 4x of the fitted size. After zooming or dragging, the image is translated so no
 * gap opens at an edge, or it is centered on any axis where it is smaller than the view.
 */
package com.elnenor.album.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.MathUtils2;
import cn.garmevio.tianutils.SimpleHorizontalListView;

public class AlbumPreviewView extends View {

    //--------  手势图片移动所需变量        -----------

    protected float firstX, firstY, secondX, secondY, startDistance, lastX, lastY, downX, downY, moveX, moveY;

    /**
     * The limits are ratios to the fitted size from getOrgImgShowRect, so a minScale of 1 means
     * the image can never shrink below fitting the view.
     */
    private final float maxScale = 4f;
    private final float minScale = 1f;

    /**
     * handleDown sets the edge flags, and freeMove is true only when none of the four is set.
     */
    private boolean atLeftEdge, atRightEdge, atTopEdge, atBottomEdge, freeMove;

    private Bitmap bitmap;
    private Paint paint;
    /**
     * onDraw draws through imageMatrix, while savedMatrix holds its value at the start of the
     * current gesture.
     */
    private Matrix imageMatrix, savedMatrix;
    /**
     * The pinch-start finger midpoint, mapped back into bitmap coordinates so pinchZoom can find
     * where that bitmap point lands after scaling.
     */
    private PointF midPoint;

    public AlbumPreviewView(Context context) {
        super(context);
        initialize();
    }

    //设置缩放中心
    private void scaleAroundMid(Matrix matrix, float sx, float sy) {
        float midX = (firstX + secondX) / 2;
        float midY = (firstY + secondY) / 2;
        PointF p0 = new PointF(midX, midY);
        Matrix temM = new Matrix();
        matrix.invert(temM);
        mapPointInverse(p0, p0, matrix);// 取得触摸点的坐标
        matrix.postScale(sx, sy, p0.x, p0.y);
    }


    private void initialize() {
        paint = new Paint();
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        midPoint = new PointF();
    }

    /**
     * Called when a second pointer goes down and when a third pointer lifts while others remain.
     * It gives the pinch a fresh baseline of matrix, distance and midpoint.
     */
    protected void startMultiTouch(MotionEvent event) {
        atLeftEdge = atRightEdge = atTopEdge = atBottomEdge = false;
        savedMatrix.set(imageMatrix);
        startDistance = MathUtils2.distance(firstX - secondX, firstY - secondY);
        midPoint.x = (firstX + secondX) / 2;
        midPoint.y = (firstY + secondY) / 2;
        mapPointInverse(midPoint, midPoint, imageMatrix);
        invalidate();
    }

    /**
     * Restoring savedMatrix first means the ratio of current to start distance is applied once to
     * the pinch-start state rather than multiplied on every move event.
     */
    protected void pinchZoom(MotionEvent event) {

        // 还原
        imageMatrix.set(savedMatrix);

        // 计算缩放
        calcZoomMatrix(imageMatrix, event.getX(0), event.getY(0), event.getX(1), event.getY(1));

        // 计算平移值
        PointF mapPoint = new PointF();
        // 缩放前的中点对应的坐标
        mapPoint(mapPoint, midPoint, imageMatrix);
        // 手指移动产生的偏移
        float offsetX = (event.getX(0) + event.getX(1)) / 2 - mapPoint.x;
        float offsetY = (event.getY(0) + event.getY(1)) / 2 - mapPoint.y;

        // 计算平移
        // 计算平移后图片的位置
        RectF rectF = getCurImgShowRect();
        RectF viewRect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());

        // When the image is larger than the view on both axes, edges are kept flush: with left at
        // -50 and offsetX 80, left would reach 30, so offsetX becomes 50 and left lands on 0.
        if (rectF.width() > viewRect.width() && rectF.height() > viewRect.height()) {

            // 对左边界/右边界做限制
            if (rectF.left + offsetX >= viewRect.left) {
                offsetX = viewRect.left - rectF.left;
            } else if (rectF.right + offsetX <= viewRect.right) {
                offsetX = viewRect.right - rectF.right;
            }

            // 对上边界/下边界做限制
            if (rectF.top + offsetY >= viewRect.top) {
                offsetY = viewRect.top - rectF.top;
            } else if (rectF.bottom + offsetY <= viewRect.bottom) {
                offsetY = viewRect.bottom - rectF.bottom;
            }
        } else if (rectF.width() <= viewRect.width() && rectF.height() <= viewRect.height()) {


            offsetX = (this.getMeasuredWidth() - rectF.width()) / 2 - rectF.left;
            offsetY = (this.getMeasuredHeight() - rectF.height()) / 2 - rectF.top;

        } else if (rectF.width() > viewRect.width() && rectF.height() <= viewRect.height()) {

            // 对左边界/右边界做限制
            if (rectF.left + offsetX >= viewRect.left) {
                offsetX = viewRect.left - rectF.left;
            } else if (rectF.right + offsetX <= viewRect.right) {
                offsetX = viewRect.right - rectF.right;
            }

            offsetY = (this.getMeasuredHeight() - rectF.height()) / 2 - rectF.top;
        } else if (rectF.width() <= viewRect.width() && rectF.height() > viewRect.height()) {
            offsetX = (this.getMeasuredWidth() - rectF.width()) / 2 - rectF.left;

            // 对上边界/下边界做限制
            if (rectF.top + offsetY >= viewRect.top) {
                offsetY = viewRect.top - rectF.top;
            } else if (rectF.bottom + offsetY <= viewRect.bottom) {
                offsetY = viewRect.bottom - rectF.bottom;
            }
        }

        imageMatrix.postTranslate(offsetX, offsetY);
        invalidate();
    }


    /**
     * This picks a remaining pointer, index 1 if pointer 0 lifts and index 0 otherwise. Its
     * position becomes the new drag origin, so a following one-finger drag starts from there.
     */
    protected void handlePointerUp(MotionEvent event) {
        int index = event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);

        savedMatrix.set(imageMatrix);
        downX = lastX;
        downY = lastY;
        // With three or more pointers the pinch restarts on two remaining ones. If index 0 lifts,
        // pointers 1 and 2 are used, and if index 2 lifts, pointers 0 and 1 are used.
        if (event.getPointerCount() > 2) {
            int second = event.getActionIndex() <= 1 ? 2 : 1;
            firstX = event.getX(index);
            firstY = event.getY(index);
            secondX = event.getX(second);
            secondY = event.getY(second);
            startMultiTouch(event);
        }
    }

    protected void handleDown(MotionEvent event) {
        savedMatrix.set(imageMatrix);

        // 判断边界
        RectF rectF = getCurImgShowRect();
        RectF viewRect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());

        // An axis where the image fits inside the view counts as touching both of its edges.
        if (rectF.width() <= this.getMeasuredWidth()) {
            atRightEdge = atLeftEdge = true;
        } else if (rectF.width() > this.getMeasuredWidth()) {
            atLeftEdge = rectF.left >= viewRect.left;
            atRightEdge = rectF.right <= viewRect.right;
        }

        if (rectF.height() <= this.getMeasuredHeight()) {
            atTopEdge = atBottomEdge = true;
        } else if (rectF.height() > this.getMeasuredHeight()) {
            atTopEdge = rectF.top >= viewRect.top;
            atBottomEdge = rectF.bottom <= viewRect.bottom;
        }

        if (atLeftEdge || atRightEdge || atTopEdge || atBottomEdge) {
            freeMove = false;
        } else {
            freeMove = true;
        }

        invalidate();
    }

    /**
     * The offset is always measured from downX/downY and applied to savedMatrix, so each move
     * event sets the total displacement rather than adding to the previous one.
     */
    protected void dragImage(MotionEvent event) {

        imageMatrix.reset();
        imageMatrix.set(savedMatrix);

        // 移动偏移量
        float movedX = moveX - downX;
        float movedY = moveY - downY;

        // 判断边界
        RectF rectF = getCurImgShowRect();
        RectF viewRect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());

        // An axis that fits the view cannot move, which keeps the centering from onMeasure or
        // pinchZoom.
        if (rectF.width() <= this.getMeasuredWidth()) {
            movedX = 0;
        } else if (rectF.width() > this.getMeasuredWidth()) {
            // With width 2000 in a 1080 view, left -100 and movedX 150, left would reach 50, so
            // movedX becomes 100.
            if (rectF.left + movedX > viewRect.left) {
                movedX = viewRect.left - rectF.left;
            } else if (rectF.right + movedX < viewRect.right) {
                movedX = viewRect.right - rectF.right;
            }
        }

        if (rectF.height() <= this.getMeasuredHeight()) {
            movedY = 0;
        } else if (rectF.height() > this.getMeasuredHeight()) {
            if (rectF.top + movedY > viewRect.top) {
                movedY = viewRect.top - rectF.top;
            } else if (rectF.bottom + movedY < viewRect.bottom) {
                movedY = viewRect.bottom - rectF.bottom;
            }
        }

        imageMatrix.postTranslate(movedX, movedY);
        invalidate();
    }

    /**
     * Commits the drag result so the next gesture starts from it.
     */
    protected void handleUp(MotionEvent event) {
        savedMatrix.set(imageMatrix);
    }

    /**
     * Maps the bitmap corners (0,0) and (width,height) through imageMatrix. This gives the
     * on-screen rect while the matrix holds only positive scale and translation. Returns null when
     * no bitmap is set.
     */
    protected RectF getCurImgShowRect() {
        if (bitmap == null) {
            return null;
        }
        float[] srcPoints = new float[]{0, 0, bitmap.getWidth(), bitmap.getHeight()};
        float[] dstPoints = new float[4];
        mapPoints(dstPoints, srcPoints, imageMatrix);
        return new RectF(dstPoints[0], dstPoints[1], dstPoints[2], dstPoints[3]);
    }

    /**
     * The rect the bitmap would occupy at the fit scale, the same placement onMeasure produces.
     */
    protected RectF getOrgImgShowRect() {
        float scale = getFitScale(bitmap.getWidth(), bitmap.getHeight(), this.getWidth(),
                this.getHeight(), false);
        return centerRectForScale(scale);
    }


    /**
     * A result of 1 means the image is at its fitted height, and 2 means twice that.
     */
    protected float getScaleByH() {
        return getCurImgShowRect().height() / getOrgImgShowRect().height();
    }


    protected float getScaleByW() {
        return getCurImgShowRect().width() / getOrgImgShowRect().width();
    }

    //计算缩放值
    protected void calcZoomMatrix(Matrix matrix, float x1, float y1, float x2, float y2) {

        Matrix curMatrix = new Matrix();
        curMatrix.set(matrix);
        float oldScaleW = getScaleByW();
        float oldScaleH = getScaleByH();

        float scaleSize;
        float dis = MathUtils2.distance(x1 - x2, y1 - y2);
        if (dis > 10) {
            scaleSize = dis / startDistance;
        } else {
            scaleSize = 1f;
        }
        scaleAroundMid(matrix, scaleSize, scaleSize);

        float newScaleW = getScaleByW();
        float newScaleH = getScaleByH();

        float horizontalScale = 1f;
        float verticalScale = 1f;

        // 将缩放比例限制在 [minScale, maxScale] 之间
        if (newScaleW != -1 && oldScaleW != -1) {
            if (newScaleW <= minScale) {
                newScaleW = minScale;
            }
            if (newScaleW >= maxScale) {
                newScaleW = maxScale;
            }
            // With an old ratio of 3.5 and fingers spread 1.5x, the new ratio of 5.25 clamps to 4,
            // so horizontalScale = 4/3.5 ≈ 1.143.
            horizontalScale = newScaleW / oldScaleW;
        }
        if (newScaleH != -1 && oldScaleH != -1) {
            if (newScaleH <= minScale) {
                newScaleH = minScale;
            }
            if (newScaleH >= maxScale) {
                newScaleH = maxScale;
            }
            verticalScale = newScaleH / oldScaleH;
        }
        // When either axis hits a limit, both axes take the same factor so the aspect ratio is
        // preserved.
        if (newScaleW == minScale || newScaleW == maxScale) {
            verticalScale = horizontalScale;
        }
        if (newScaleH == minScale || newScaleH == maxScale) {
            horizontalScale = verticalScale;
        }
        matrix.set(curMatrix);
        scaleAroundMid(matrix, horizontalScale, verticalScale);
    }

    //按缩放比例计算居中显示区域
    protected RectF centerRectForScale(float scaleSize) {
        float rectWidth = bitmap.getWidth() * scaleSize;
        float rectHeight = bitmap.getHeight() * scaleSize;
        float left = (this.getMeasuredWidth() - rectWidth) / 2;
        float top = (this.getMeasuredHeight() - rectHeight) / 2;
        return new RectF(left, top, left + rectWidth, top + rectHeight);
    }


    /**
     * When includeScaleFit is true, it returns the cover scale (larger ratio, fills the target).
     * When false, it returns the fit scale (smaller ratio, whole image visible). A 2000x1000 image
     * in 1000x1000 gives ratios 0.5 and 1.0, so fit is 0.5.
     */
    protected float getFitScale(float imgWidth, float imgHeight, float targetWidth, float targetHeight, boolean includeScaleFit) {
        float scaleWidth = targetWidth / imgWidth;
        float scaleHeight = targetHeight / imgHeight;
        if (includeScaleFit) {
            return Math.max(scaleWidth, scaleHeight);
        } else {
            return Math.min(scaleWidth, scaleHeight);
        }
    }

    /**
     * Concatenating the matrices on a scratch Canvas composes them in order. Inverting the product
     * then maps a screen point back to bitmap coordinates.
     */
    protected void mapPointInverse(PointF toPoint, PointF fromPoint, Matrix... ms) {
        if (ms.length > 0 && toPoint != null && fromPoint != null) {
            Canvas canvas = new Canvas();
            int i = 0;

            for (int len = ms.length; i < len; ++i) {
                Matrix m = ms[i];
                canvas.concat(m);
            }

            float[] dv = new float[2];
            dv[0] = fromPoint.x;
            dv[1] = fromPoint.y;
            Matrix tm = new Matrix();
            canvas.getMatrix(tm);
            Matrix inverseMatrix = new Matrix();
            tm.invert(inverseMatrix);
            inverseMatrix.mapPoints(dv);
            toPoint.set(dv[0], dv[1]);
        }

    }

    /**
     * The forward counterpart of mapPointInverse: it maps a bitmap point to the screen through the
     * composed matrices.
     */
    protected void mapPoint(PointF toPoint, PointF fromPoint, Matrix... ms) {
        if (ms.length > 0 && toPoint != null && fromPoint != null) {
            Canvas canvas = new Canvas();
            int i = 0;
            for (int len = ms.length; i < len; ++i) {
                Matrix m = ms[i];
                canvas.concat(m);
            }


            float[] dv = new float[2];
            dv[0] = fromPoint.x;
            dv[1] = fromPoint.y;
            Matrix tm = new Matrix();
            canvas.getMatrix(tm);
            tm.mapPoints(dv);
            toPoint.set(dv[0], dv[1]);
        }
    }

    /**
     * The pairs in fromPoints are mapped into toPoints, which must be at least as long as
     * fromPoints.
     */
    protected void mapPoints(@NonNull float[] toPoints, @NonNull float[] fromPoints, @NonNull Matrix... ms) {
        int m = ms.length;
        int p = fromPoints.length;
        if (m > 0 && p > 0) {
            Canvas canvas = new Canvas();
            Matrix[] matrices = ms;
            int count = ms.length;

            for (int index = 0; index < count; ++index) {
                Matrix m1 = matrices[index];
                canvas.concat(m1);
            }

            Matrix tm = new Matrix();
            canvas.getMatrix(tm);
            tm.mapPoints(toPoints, fromPoints);
        }
    }


    /**
     * Filtering smooths the scaled bitmap. A recycled bitmap is skipped because drawing one
     * throws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (null != bitmap && !bitmap.isRecycled()) {
            canvas.save();
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, imageMatrix, paint);
        }
    }

    /**
     * Every measure pass resets imageMatrix to the fitted, centered placement, which discards any
     * zoom or drag in progress.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dstW = SimpleHorizontalListView.adjustMeasureSpec(0, widthMeasureSpec);
        int dstH = SimpleHorizontalListView.adjustMeasureSpec(0, heightMeasureSpec);
        int resultW = View.MeasureSpec.getSize(dstW);
        int resultH = View.MeasureSpec.getSize(dstH);
        this.setMeasuredDimension(resultW, resultH);

        if (null != bitmap) {
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            float fitImgScale = this.getFitScale((float) imgWidth, (float) imgHeight, (float) resultW, (float) resultH, false);
            imageMatrix.reset();
            imageMatrix.postScale(fitImgScale, fitImgScale);
            imageMatrix.postTranslate(((float) resultW - (float) imgWidth * fitImgScale) / 2, ((float) resultH - (float) imgHeight * fitImgScale) / 2);

        }
    }

    /**
     * The fit matrix is set only in onMeasure, so a new bitmap asks for a measure pass to place it
     * and a redraw to show it.
     */
    public void setImage(Bitmap bit) {
        bitmap = bit;
        requestLayout();
        invalidate();
    }

    /**
     * Events are consumed even with no bitmap, so the view keeps receiving the rest of the
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return true;
        }

        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                handleDown(event);
                break;

            // The pinch is always built from pointers 0 and 1, whichever finger went down.
            case MotionEvent.ACTION_POINTER_DOWN:
                firstX = event.getX(0);
                firstY = event.getY(0);
                secondX = event.getX(1);
                secondY = event.getY(1);
                startMultiTouch(event);
                break;


            // Two or more pointers zoom, and a single pointer drags.
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    pinchZoom(event);
                } else {
                    moveX = event.getX();
                    moveY = event.getY();
                    dragImage(event);
                }
                break;


            // A cancel with several pointers reuses the pointer-up handling. With one pointer, it
            // commits the matrix as a normal up does.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (event.getPointerCount() >= 2) {
                    handlePointerUp(event);
                } else if (event.getPointerCount() == 1) {
                    handleUp(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                lastX = event.getX();
                lastY = event.getY();
                handleUp(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;
        }
        return true;
    }
}
