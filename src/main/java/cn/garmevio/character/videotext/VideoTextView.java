/*
 * Draws and edits timed text items over a base image, on top of the base editing view, and drives
 * their per-frame animation. setCurTime subtracts the title duration from the playback time. It
 * then refreshes the frame bitmap, position, anchor correction and keyframe state of each text
 * item visible at that time, and drops the bitmaps of hidden ones. onDrawItems paints the backdrop
 * shapes, then every item (text items through a per-item layer and an optional reveal mask), then
 * the selection frame with either pendant buttons or alignment guides. Touches are routed by
 * touchMode through the down, move and up handlers, which select, raise, clamp and snap items and
 * report through VideoTextCallback. Scratch fields such as corners, unitCorners and tempMatrix
 * carry data between steps, so drawSelectionFrame must fill corners before drawPendants reads
 * them.
 */
package cn.garmevio.character.videotext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import cn.garmevio.character.CharacterGeometry;
import cn.garmevio.display.CoreViewV3;
import cn.garmevio.graphics.BitmapShape;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.MathUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds time-based text items, pendant buttons and tap/drag semantics to the base editing view;
 * items may hold non-text shapes, which are drawn plainly.
 */
public class VideoTextView extends CoreViewV3 {
    /**
     * SRC_IN keeps destination-coloured pixels only where a shape was already drawn, so
     * createVideoTextBitmap uses it to cut the text down to the white reveal rectangle.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    /**
     * Set true when a tap raises an item to the top of the list and false when a tap hits nothing;
     * the value is passed to onListChanged.
     */
    protected boolean listChanged;
    /*****************************************数据定义********************************************/
    /*"当前时间，用于控制动画"*/
    public long currentTime;
    /**
     * Target frame size used in fixed-frame mode: updateLinkedItem builds item bitmaps at this
     * size and scales link positions to canvasWidth, and applyAnimationFrame uses both as keyframe
     * units.
     */
    protected int canvasWidth;
    protected int canvasHeight;
    /**
     * When true, updateItemTime places items from their linked item instead of their anchor, and
     * setCurTime skips refreshLayout.
     */
    protected boolean fixedFrameMode; //"固定画框模式"
    /**
     * Button shown at the top-right corner of a selected text item; its half width and size also
     * drive the corner enlargement in adjustCorners.
     */
    protected BitmapShape cancelPendant;
    /**
     * Recorded during drawing; onActionUp reads it to decide whether a tap on the current
     * selection should hit-test text regions.
     */
    protected boolean wasSelectedWithPendant;
    /*"取消按钮可见标志"*/
    protected boolean cancelPendantShown = false;
    protected BitmapShape confirmPendant;
    /*"确认按钮可见标志"*/
    protected boolean confirmPendantShown = false;
    /**
     * When true, drawPendants paints nothing and leaves the shown flags as they were, onActionUp
     * skips the cancel button, and taps outside the selection report region -1 instead of changing
     * selection.
     */
    protected boolean touchDoNotCancelPendant;
    /**
     * When true, single- and multi-pointer moves are not forwarded to the base view, so items
     * cannot be dragged or pinched.
     */
    protected boolean touchDoNotMove;
    private float viewScale;
    /*"用于检测拖动或者缩放"*/
    protected boolean hasMoved;
    protected long titleTime;//片头时长，计算当前时间时扣除
    /*"保持动画最后一帧"*/
    private boolean keepLastFrame;
    /**
     * Passed to applyScale by setViewScale.
     */
    private float baseScaleX, baseScaleY;

    /**
     * Scales the whole view uniformly by s through the View scale properties, around the view's
     * current pivot.
     */
    private void applyScale(float s, float rx, float ry)
	{
		this.setScaleX(s);
		this.setScaleY(s);
	}

    /**
     * After the base view moves the item, stores its displacement from the computed anchor, so
     * later layout passes add the user's drag back on top of the anchor; anchorX 100 and x 130
     * give offsetX 30.
     */
    @Override
    protected void onItemMove(BitmapShape selectedItem, float absX, float absY) {
        super.onItemMove(selectedItem, absX, absY);
        if (selectedItem instanceof VideoTextItem) {
            ((VideoTextItem) selectedItem).offsetX = selectedItem.x - ((VideoTextItem) selectedItem).anchorX;
            ((VideoTextItem) selectedItem).offsetY = selectedItem.y - ((VideoTextItem) selectedItem).anchorY;
        }
    }

    /**
     * Positions and paints up to three button bitmaps at corners of the selected item, using the
     * corners array filled by drawSelectionFrame and mapPoint to reach view coordinates.
     */
    @Override
    protected void drawPendants(Canvas canvas, BitmapShape selected) {
        // Returning here also keeps the shown flags from the previous draw, which onActionUp then
        // relies on.
        if (touchDoNotCancelPendant) {
            return;
        }
        // Clearing the flags every draw means onActionUp only reacts to buttons painted in the
        // most recent frame.
        cancelPendantShown = false;
        wasSelectedWithPendant = false;
        confirmPendantShown = false;
        // Vertical gap between a button and its corner, 15 scaled by DisplayUtils for the display.
        int dp15 = DisplayUtils.scaleSize(15);
        BitmapShape cPendant = cancelPendant;
        if (cPendant != null && selected instanceof VideoTextItem && ((VideoTextItem) selected).showPendant) {
            wasSelectedWithPendant = true;
        }
        if (cPendant != null && selected instanceof VideoTextItem && ((VideoTextItem) selected).showPendant) {
            TextStyle textStyle = ((VideoTextItem) selected).style;
            // A null style or layoutType 1 hides the cancel button, while wasSelectedWithPendant
            // stays true for the tap logic.
            if (textStyle != null && textStyle.layoutType != 1) {
                cancelPendantShown = true;
                tempPoint[0] = corners[2];
                tempPoint[1] = corners[3];
                mapPoint(anchorPoint, tempPoint);
                // The width term is multiplied by zero, so the button's left edge sits on the
                // corner, and the button is lifted so its centre is dp15 above the corner; corner
                // y 200, centerY 24 and dp15 30 give y 146.
                cPendant.x = anchorPoint[0] - (-cPendant.width * 0);
                cPendant.y = anchorPoint[1] - cPendant.centerY - dp15;
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                buildTransform(tempMatrix, cPendant);
                canvas.drawBitmap(cPendant.bitmap, tempMatrix, paint);
            }
        }
        // The top pendant goes at the bottom-right item corner (corners 4 and 5), dropped dp15
        // below its centre line.
        BitmapShape rPendant = topPendant;
        if (rPendant != null && topPendantVisible) {
            tempPoint[0] = corners[4];
            tempPoint[1] = corners[5];
            mapPoint(anchorPoint, tempPoint);
            rPendant.x = anchorPoint[0] - (-rPendant.width * 0);
            rPendant.y = anchorPoint[1] - rPendant.centerY + dp15;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            buildTransform(tempMatrix, topPendant);
            canvas.drawBitmap(rPendant.bitmap, tempMatrix, paint);
        }
        // Unlike the cancel button, confirm is shown for any selected text item, whatever its
        // showPendant or layout type.
        if (confirmPendant != null && selected instanceof VideoTextItem) {
            confirmPendantShown = true;
            tempPoint[0] = corners[0];
            tempPoint[1] = corners[1];
            mapPoint(anchorPoint, tempPoint);
            // Subtracting the full width puts the button's right edge on the top-left corner.
            confirmPendant.x = anchorPoint[0] - confirmPendant.width + (-confirmPendant.width * 0);
            confirmPendant.y = anchorPoint[1] - confirmPendant.centerY - dp15;
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            buildTransform(tempMatrix, confirmPendant);
            canvas.drawBitmap(confirmPendant.bitmap, tempMatrix, paint);
        }
    }

    /**
     * Recomputes the shared corners array for the selected item in the canvas's coordinates and
     * strokes the quadrilateral through them; the later setStyle and setColor replace the first
     * two, so only a 5 px outline is drawn.
     */
    @Override
    protected void drawSelectionFrame(Canvas canvas, BitmapShape selected) {
        corners = getItemCorners(canvas, selected, false);
        selectionPath.reset();
        selectionPath.moveTo(corners[0], corners[1]);
        selectionPath.lineTo(corners[2], corners[3]);
        selectionPath.lineTo(corners[4], corners[5]);
        selectionPath.lineTo(corners[6], corners[7]);
        selectionPath.close();
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x33ffffff);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffdcb86e);
        canvas.drawPath(selectionPath, paint);
    }

    /**
     * Paints back to front (background, guides, frame shape, overlay, items in list order), then
     * the selection on top; the save and restore scope the draw filter to this pass.
     */
    @Override
    protected void onDrawItems(Canvas canvas, int flags) {
        canvas.save();
        canvas.setDrawFilter(drawFilter);
        drawBackground(canvas);
        drawGuides(canvas, guideStart, guideEnd);
        drawShape(canvas, frameShape);
        drawShape(canvas, overlayShape);
        int count = items.size();
        for (int i = 0; i < count; i++) {
            BitmapShape item = items.get(i);
            // Text items go through drawVideoText so their alpha, reveal mask and keyframe
            // transform apply; any other shape is drawn as is.
            if (item instanceof VideoTextItem) {
                drawVideoText(canvas, (VideoTextItem) item);
            } else {
                drawShape(canvas, item);
            }

        }
        // The bounds check keeps a selectedIndex that is stale after list changes from indexing
        // past the list.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            BitmapShape selected = items.get(selectedIndex);
            drawSelectionFrame(canvas, selected);
            // onActionDown sets multiTouch too, so guides show during any drag and pendants return
            // once the finger lifts.
            if (!multiTouch) {
                drawPendants(canvas, selected);
            }
            if (multiTouch) {
                drawGridHandles(canvas, selected);
            }
        }
        canvas.restore();
    }

    /*****************************************绘制部分********************************************/
    /**
     * "把文字限制在底图范围内"
     */
    protected void fitItemToBounds(BitmapShape selected) {
        if (selected == null) return;
        // Degree 5 becomes 0 and 356 becomes 360, while 10 is left alone.
        if (Math.abs(selected.degree) < 7) {
            selected.degree = 0;
        } else if (Math.abs(selected.degree - 360) < 7) {
            selected.degree = 360;
        }
        // A fresh Canvas has an identity matrix, so the corners come out in the same coordinates
        // as the item's own transform, without any view transform.
        Canvas canvas = new Canvas();
        float[] corners = getItemCorners(canvas, selected, false);
        float[] center = new float[]{
                (corners[0] + corners[4]) / 2f,
                (corners[1] + corners[5]) / 2f
        };
        float cx = center[0];
        float cy = center[1];
        float maxEdge = 0;
        if (baseShape.width > baseShape.height) {
            maxEdge = baseShape.width * edgeScale * baseShape.scaleX;
        } else {
            maxEdge = baseShape.height * edgeScale * baseShape.scaleY;
        }
        // The base rectangle is the shape scaled about its centre; x 0, centerX 500 and scaleX 0.5
        // give left 250 and right 750.
        float leftBase = baseShape.x + baseShape.centerX - baseShape.centerX * baseShape.scaleX;
        float topBase = baseShape.y + baseShape.centerY - baseShape.centerY * baseShape.scaleY;
        float rightBase = baseShape.x + baseShape.centerX + baseShape.centerX * baseShape.scaleX;
        float bottomBase = baseShape.y + baseShape.centerY + baseShape.centerY * baseShape.scaleY;
        // Half of the top edge and half of the left edge of the mapped item, i.e. half its width
        // and height after scale.
        float w2 = MathUtils2.hypot(corners[0] - corners[2], corners[1] - corners[3]) / 2f;
        float h2 = MathUtils2.hypot(corners[0] - corners[6], corners[1] - corners[7]) / 2f;
        float left = leftBase;
        float right = rightBase;
        float top = topBase;
        float bottom = bottomBase;
        // An item wider than the limit lets its centre roam further out; w2 600 against maxEdge
        // 400 widens each side by 200.
        if (w2 > maxEdge) {
            float d = w2 - maxEdge;
            left -= d;
            right += d;
        }
        if (h2 > maxEdge) {
            float d = h2 - maxEdge;
            top -= d;
            bottom += d;
        }
        // The text box used for the shift is centred on the item and spans w2 by h2, i.e. half the
        // item's size.
        float nw2 = w2 / 2f;
        float nh2 = h2 / 2f;
        float left1 = cx - nw2;
        float top1 = cy - nh2;
        float right1 = cx + w2 / 2f;
        float bottom1 = cy + h2 / 2f;
        float[] a = {left, top, right, bottom};
        /* 组1 底图边框 */
        float[] A = {left, 0, right, 0, 0, top, 0, bottom};
        /* 组2 字体边框, 用于对照两个边框的偏移量 */
        float[] a1 = {left1, top1, right1, bottom1};
        float[] A1 = {left1, 0, right1, 0, 0, top1, 0, bottom1};
        float[] delta = {
                a[0] - a1[0],
                a[1] - a1[1],
                a[2] - a1[2],
                a[3] - a1[3],
        };
        // delta[0] is left minus left1, so the box's left edge lands on the bound; left 100, cx 80
        // and w2 40 give left1 60 and a shift of 40, moving the centre to 120.
        if (cx < left) {
            selected.matrix.postTranslate(delta[0], A[1] - A1[1]);
            selected.x = selected.x + delta[0];
            selected.y = selected.y + A[1] - A1[1];
        } else if (cx > right) {
            selected.matrix.postTranslate(delta[2], A[3] - A1[3]);
            selected.x = selected.x + delta[2];
            selected.y = selected.y + A[3] - A1[3];
        }
        // The same correction vertically; x and y are applied together with the matrix so both
        // stay in step.
        if (cy < top) {
            selected.matrix.postTranslate(A[4] - A1[4], delta[1]);
            selected.y = selected.y + delta[1];
            selected.x = selected.x + A[4] - A1[4];
        } else if (cy > bottom) {
            selected.matrix.postTranslate(A[6] - A1[6], delta[3]);
            selected.y = selected.y + delta[3];
            selected.x = selected.x + A[4] - A1[4];
        }
    }

    /**
     * "绘制单个特效文字"
     */
    protected void drawVideoText(Canvas canvas, VideoTextItem item) {
        if (item == null || item.bitmap == null) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setAlpha(item.alpha);

        buildItemMatrix(tempMatrix, item);

        // The saveLayer paint holds the item alpha; resetting it to 255 before drawing the bitmap
        // keeps the alpha from being applied twice.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        paint.setAlpha(255);

        // For reveal effects this allocates a new masked bitmap on every draw.
        canvas.drawBitmap(createVideoTextBitmap(item), tempMatrix, paint);

        canvas.restore();
    }

    /**
     * "构建文字的变换"
     */
    protected void buildItemMatrix(Matrix transform, VideoTextItem item) {
        transform.reset();
        applyItemTransform(item.matrix, item);
        transform.set(item.matrix);
        unitCorners[0] = 0;
        unitCorners[1] = 0;
        unitCorners[2] = item.width;
        unitCorners[3] = 0;
        unitCorners[4] = item.width;
        unitCorners[5] = item.height;
        unitCorners[6] = 0;
        unitCorners[7] = item.height;
        transform.mapPoints(corners, unitCorners);
        // The pivot for the animation scale and rotation is the item centre computed before the
        // animation translation.
        float cx = (corners[0] + corners[4]) / 2f;
        float cy = (corners[1] + corners[5]) / 2f;
        //叠加关键帧动画的位移、缩放和旋转
        transform.postTranslate(item.animDx, item.animDy);
        transform.postScale(item.animScaleX, item.animScaleY, cx, cy);
        transform.postRotate(item.animDegree, cx, cy);
    }

    /*"调整形变角点，使图片边框比触摸对象边框大一点"*/
    protected float[] adjustCorners(float[] corners, BitmapShape shape) {
        int destWidth = 1024;
        int destHeight = 1024;
        if (shape instanceof VideoTextItem && ((VideoTextItem) shape).style != null && ((VideoTextItem) shape).style.layoutType == 1) {
            destWidth = 1920;
            destHeight = 1080;
        }
        float dDist = 0;
        if (cancelPendant != null) {
            float w2 = (float) cancelPendant.centerX;
            dDist = w2;
            destWidth = cancelPendant.width;
            destHeight = cancelPendant.height;
        }

        // r is half the diagonal from corner 0 to corner 2.
        float r = MathUtils2.hypot(corners[0] - corners[4], corners[1] - corners[5]) / 2f;
        if (r > 0 && dDist > 0) {
            // The diagonal grows by the margin; r 100 and dDist 20 give 1.2.
            float ratio = (dDist + r) / r;
            float w = MathUtils2.hypot(corners[0] - corners[2], corners[1] - corners[3]);
            float h = MathUtils2.hypot(corners[0] - corners[6], corners[1] - corners[7]);
            // Each axis takes the larger of the diagonal ratio and the ratio needed to reach the
            // pendant size; w 50 with a pendant 80 wide gives 1.6.
            float ratio2 = Math.max(destWidth / w, ratio);
            float ratio3 = Math.max(destHeight / h, ratio);
            // When both ratios agree, tempMatrix, which still holds the transform from
            // getItemCorners, is scaled about the centre and the unit corners are remapped.
            if (ratio2 == ratio3) {
                tempMatrix.postScale(ratio2, ratio2, (corners[0] + corners[4]) / 2f, (corners[1] + corners[5]) / 2f);
                tempMatrix.mapPoints(corners, unitCorners);
            } else {
                Matrix mat1 = new Matrix();
                mat1.preConcat(tempMatrix);
                float[] newCorners = new float[8];
                mat1.postScale(ratio2, ratio2, (corners[0] + corners[4]) / 2f, (corners[1] + corners[5]) / 2f);
                mat1.mapPoints(newCorners, unitCorners);
                float[] newCorners2 = new float[8];
                mat1.reset();
                mat1.postConcat(tempMatrix);
                mat1.postScale(ratio3, ratio3, (corners[0] + corners[4]) / 2f, (corners[1] + corners[5]) / 2f);
                mat1.mapPoints(newCorners2, unitCorners);
                float[] line1 = new float[]{newCorners[0], newCorners[1], newCorners[6], newCorners[7]};
                float[] line2 = new float[]{newCorners[2], newCorners[3], newCorners[4], newCorners[5]};
                float[] line3 = new float[]{newCorners2[0], newCorners2[1], newCorners2[2], newCorners2[3]};
                float[] line4 = new float[]{newCorners2[4], newCorners2[5], newCorners2[6], newCorners2[7]};
                float info1[];
                info1 = CharacterGeometry.intersect(line1, line3);
                if (info1 != null) {
                    corners[0] = info1[0];
                    corners[1] = info1[1];
                }
                info1 = CharacterGeometry.intersect(line1, line4);
                if (info1 != null) {
                    corners[6] = info1[0];
                    corners[7] = info1[1];
                }
                info1 = CharacterGeometry.intersect(line2, line4);
                if (info1 != null) {
                    corners[4] = info1[0];
                    corners[5] = info1[1];
                }
                info1 = CharacterGeometry.intersect(line2, line3);
                if (info1 != null) {
                    corners[2] = info1[0];
                    corners[3] = info1[1];
                }
            }
        }
        return corners;
    }

    /**
     * Used by isPointInRect as the reference area, with three consecutive corners as arguments.
     */
    double crossProduct(
            double x1, double y1, double x2, double y2, double x0, double y0) {
        //第一条边的长度
        final double p1 = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        //相邻第二条边的长度
        final double p2 = Math.sqrt((x2 - x0) * (x2 - x0) + (y2 - y0) * (y2 - y0));
        //两边长度之积，即矩形面积
        return p1 * p2;
    }

    /**
     * Maps the item's unscaled corners (0,0), (w,0), (w,h), (0,h) through its transform combined
     * with the canvas's current matrix, in that order; a null item yields eight zeros, and
     * tempMatrix and unitCorners are overwritten.
     */
    public float[] getItemCorners(Canvas canvas, BitmapShape item, boolean adjust) {
        float[] corners = new float[8];
        if (item != null) {
            canvas.save();
            applyItemTransform(tempMatrix, item);
            canvas.concat(tempMatrix);
            canvas.getMatrix(tempMatrix);
            canvas.restore();
            unitCorners[0] = unitCorners[1] = 0;
            unitCorners[2] = item.width;
            unitCorners[3] = 0;
            unitCorners[4] = item.width;
            unitCorners[5] = item.height;
            unitCorners[6] = 0;
            unitCorners[7] = item.height;
            tempMatrix.mapPoints(corners, unitCorners);
            if (adjust) {
                corners = adjustCorners(corners, item);
            }
        }
        return corners;
    }

    //按显示宽度裁剪文字图片
    public Bitmap createVideoTextBitmap(VideoTextItem item) {
        if (item == null || item.style == null) {
            return null;
        }
        if (item.style.effectType == 20002) {
            Bitmap bmp = Bitmap.createBitmap(item.width, item.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new RectF(0, 0, item.revealWidth, item.height), mPaint);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setXfermode(xfermode);
            Matrix matrix = new Matrix();
            canvas.drawBitmap(item.bitmap, matrix, mPaint);
            return bmp;
        } else if (item.style.effectType == 20001) {
            Bitmap bmp = Bitmap.createBitmap(item.width, item.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new RectF(item.width - item.revealWidth, 0, item.width, item.height), mPaint);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setXfermode(xfermode);
            Matrix matrix = new Matrix();
            canvas.drawBitmap(item.bitmap, matrix, mPaint);
            return bmp;
        } else {
            return item.bitmap;
        }
    }

    //海伦公式求三角形面积
    double heronArea(double a, double b, double c) {
        double p = (a + b + c) / 2;
        return Math.sqrt(p * (p - a) * (p - b) * (p - c));
    }

    /**
     * Turns three points into side lengths for heronArea.
     */
    double triangleArea(float point_x1, float point_y1, float point_x2, float point_y2, float point_x3, float point_y3) {
        double a = Math.sqrt((point_x1 - point_x2) * (point_x1 - point_x2) + (point_y1 - point_y2) * (point_y1 - point_y2));
        double b = Math.sqrt((point_x2 - point_x3) * (point_x2 - point_x3) + (point_y2 - point_y3) * (point_y2 - point_y3));
        double c = Math.sqrt((point_x3 - point_x1) * (point_x3 - point_x1) + (point_y3 - point_y1) * (point_y3 - point_y1));
        return heronArea(a, b, c);
    }

    /**
     * Maps the rectangle through the matrix and treats the point as inside when the four triangles
     * from the point to each edge add up to the quad area within 15 square pixels; an outside
     * point makes the sum larger.
     */
    boolean isPointInRect(Matrix matrix, RectF rectangle, float px, float py) {
        float[] corners = new float[8];
        corners[0] = rectangle.left;
        corners[1] = rectangle.top;
        corners[2] = rectangle.left + rectangle.width();
        corners[3] = rectangle.top;
        corners[4] = rectangle.left + rectangle.width();
        corners[5] = rectangle.top + rectangle.height();
        corners[6] = rectangle.left;
        corners[7] = rectangle.top + rectangle.height();
        matrix.mapPoints(corners);
        // For a 10 by 10 square and its centre point, the four triangles are 25 each, the
        // difference is 0 and the test passes.
        double r = 15.0;
        float point_x = px;
        float point_y = py;
        float point_x1 = corners[0];
        float point_y1 = corners[1];
        float point_x2 = corners[2];
        float point_y2 = corners[3];
        float point_x3 = corners[4];
        float point_y3 = corners[5];
        float point_x4 = corners[6];
        float point_y4 = corners[7];
        return Math.abs(crossProduct(point_x1, point_y1, point_x2, point_y2, point_x3, point_y3) -
                triangleArea(point_x, point_y, point_x1, point_y1, point_x2, point_y2) -
                triangleArea(point_x, point_y, point_x2, point_y2, point_x3, point_y3) -
                triangleArea(point_x, point_y, point_x3, point_y3, point_x4, point_y4) -
                triangleArea(point_x, point_y, point_x4, point_y4, point_x1, point_y1)) < r;
    }

    /*****************************************变换部分********************************************/
    @Override
    protected void onActionPointerDown(MotionEvent event) {
        multiTouch = true;
        dragging = false;
        hasMoved = true;
        switch (touchMode) {
            case 1:
                activeShape = dragShape;
                beginPinch(activeShape, x0, y0, x1, y1);
                break;
            case 4:
                activeShape = frameShape;
                beginGesture(activeShape, x0, y0, x1, y1);
                break;
            case 8:
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    activeShape = items.get(selectedIndex);
                    beginGesture(activeShape, x0, y0, x1, y1);
                    refreshLayout();
                }
                break;
            default:
                activeShape = null;
        }
    }

    /**
     * Snaps the item's centre onto the centre of dragShape on each axis separately, and only when
     * that axis is less than 30 px off; dx 12 and dy 45 shift x by 12 and leave y.
     */
    protected void alignToTouchCenter(BitmapShape selected) {
        Canvas canvas = new Canvas();
        float[] corners = getItemCorners(canvas, selected, false);
        float[] center = new float[]{
                (corners[0] + corners[4]) / 2f,
                (corners[1] + corners[5]) / 2f
        };
        float centerX = center[0];
        float centerY = center[1];
        // The target centre is dragShape's x plus its centre offset scaled by its scale.
        float centerX2 = dragShape.x + dragShape.centerX * dragShape.scaleX;
        float centerY2 = dragShape.y + dragShape.centerY * dragShape.scaleY;
        float dx = centerX2 - centerX;
        float dy = centerY2 - centerY;
        if (Math.abs(dx) >= 30) {
            dx = 0;
        }
        if (Math.abs(dy) >= 30) {
            dy = 0;
        }
        if (dx != 0 || dy != 0) {
            selected.matrix.postTranslate(dx, dy);
            selected.x += dx;
            selected.y += dy;
        }
    }

    @Override
    protected void onActionPointerMove(MotionEvent event) {
        if (!touchDoNotMove) {
            super.onActionPointerMove(event);
        }
    }

    /**
     * Lifting any one finger of a multi-touch gesture ends the whole gesture as a release.
     */
    @Override
    protected void onActionPointerUp(MotionEvent event) {
        onActionUp(event);
    }

    /*"提供一个统一接口判断文字是否可见"*/
    protected boolean isVisibleAt(VideoTextItem item, long time) {
        return isVisibleAtIndex(item, time, -1);
    }

    /**
     * A non-negative configId also requires the item's index to match, while -1 checks time only;
     * with start 1000 and end 2000, times 1000 and 2000 pass and 2001 fails.
     */
    protected boolean isVisibleAtIndex(VideoTextItem item, long time, int configId) {
        if (item == null) {
            return false;
        }
        if (configId >= 0) {
            return time >= item.getStartTime() && time <= item.getEndTime() && configId == item.getIndex();
        } else {
            return time >= item.getStartTime() && time <= item.getEndTime();
        }
    }

    /*"绘制对齐辅助线"*/
    protected void drawGridHandles(Canvas canvas, BitmapShape selected) {
        paint.reset();
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0xfff5808e);
        paint.setAntiAlias(true);
        // Corners 0 and 4 of the base shape are treated as its left/top and right/bottom extremes.
        float[] baseCorners = getItemCorners(canvas, baseShape, false);
        float ox = (baseCorners[0] + baseCorners[4]) / 2f;
        float oy = (baseCorners[1] + baseCorners[5]) / 2f;
        float keyline1 = baseCorners[0] + (baseCorners[4] - baseCorners[0]) / 3f;
        float keyline2 = baseCorners[4] - (baseCorners[4] - baseCorners[0]) / 3f;
        float keyline3 = baseCorners[1] + (baseCorners[5] - baseCorners[1]) / 3f;
        float keyline4 = baseCorners[5] - (baseCorners[5] - baseCorners[1]) / 3f;
        float[] corners = getItemCorners(canvas, selected, false);
        float centerX = (corners[0] + corners[4]) / 2f;
        float centerY = (corners[1] + corners[5]) / 2f;

        drawVerticalGuide(canvas, centerX, ox, 2.5f, baseCorners[1], baseCorners[7]);
        drawHorizontalGuide(canvas, centerY, oy, 2.5f, baseCorners[0], baseCorners[2]);

        drawHorizontalGuide(canvas, centerY, keyline3, 2.5f, baseCorners[0], baseCorners[2]);
        drawHorizontalGuide(canvas, centerY, keyline4, 2.5f, baseCorners[0], baseCorners[2]);
        drawVerticalGuide(canvas, centerX, keyline1, 2.5f, baseCorners[1], baseCorners[7]);
        drawVerticalGuide(canvas, centerX, keyline2, 2.5f, baseCorners[1], baseCorners[7]);
    }

    /*"绘制水平辅助线"*/
    private boolean drawHorizontalGuide(Canvas canvas, float centerValue, float offsetValue, float threshold, float startX, float endX) {
        boolean result = false;
        if (Math.abs(centerValue - offsetValue) < threshold) {
            drawGuideLine(canvas, startX, offsetValue, endX, offsetValue, paint);
            result = true;
        }
        return result;
    }

    /*"绘制垂直辅助线"*/
    private boolean drawVerticalGuide(Canvas canvas, float centerValue, float offsetValue, float threshold, float startY, float endY) {
        boolean result = false;
        if (Math.abs(centerValue - offsetValue) < threshold) {
            drawGuideLine(canvas, offsetValue, startY, offsetValue, endY, paint);
            result = true;
        }
        return result;
    }

    /*"绘制辅助线"*/
    private void drawGuideLine(Canvas canvas, float startX, float startY, float endX, float endY, Paint paint) {
        canvas.save();
        canvas.drawLine(startX, startY, endX, endY, paint);
        canvas.restore();
    }


    /*****************************************业务逻辑********************************************/
    /**
     * "获取所有特效文字"
     */
    public List<VideoTextItem> getAllVideoText() {
        ArrayList<VideoTextItem> allItems = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BitmapShape item = items.get(i);
                if (item instanceof VideoTextItem) {
                    ((VideoTextItem) item).setIndex(i);
                    allItems.add(((VideoTextItem) item));
                }
            }
        }
        return allItems;
    }

    /**
     * @return 触摸到的文字区域索引，没有触摸到则返回-1
     */
    protected int hitTestTextRegion(VideoTextItem item, float absX, float absY) {
        if (item.regionRects != null && item.style != null && item.style.regions != null) {
            float[] matrixValues = new float[9];
            Matrix parentMatrix = new Matrix();
            buildTransform(parentMatrix, item);
            ArrayList<TextRegion> regions = item.style.regions;
            parentMatrix.getValues(matrixValues);
            RectF libRect = item.textRect;
            // Example: textRect left 100 and width 400 with item width 200 give scale 2, so a
            // region at left 300, width 100 becomes left 100, width 50.
            float scale = libRect.width() * 1f / item.width;

            for (int i = regions.size() - 1; i >= 0; i--) {
                RectF RectF2 = item.regionRects.get(i);
                if (RectF2 == null) {
                    continue;
                }

                float w2 = RectF2.width() / scale;
                float h2 = RectF2.height() / scale;

                // The converted values are written back into the RectF objects stored in
                // regionRects, and regionRects must hold an entry for every region index.
                RectF2.left = (RectF2.left - libRect.left) / scale;
                RectF2.top = (RectF2.top - libRect.top) / scale;

                RectF2.right = RectF2.left + w2;
                RectF2.bottom = RectF2.top + h2;

                if (isPointInRect(parentMatrix, RectF2, absX, absY)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * "按关联对象计算文字位置"
     */
    protected PointF computeAnchorPosition(TextStyle textStyle, BitmapShape shape, BitmapShape character) {
        String makeupConfig = textStyle.anchor;
        int w = shape.width;
        int h = shape.height;
        float charWidth = character.width;
        float charHeight = character.height;
        PointF point = CharacterGeometry.computePosition(
                new float[]{0, 0},
                new float[]{textStyle.posX, textStyle.posY},
                makeupConfig,
                new float[]{charWidth, charHeight},
                new int[]{w, h},
                shape);
        return point;
    }

    /**
     * "按底图计算文字默认位置"
     */
    protected PointF computeDefaultPosition(TextStyle textStyle, BitmapShape shape) {
        String makeupConfig = textStyle.anchor;
        int w = shape.width;
        int h = shape.height;
        float width = baseShape.width * baseShape.scaleX;
        float height = baseShape.height * baseShape.scaleY;
        // Uses integer halves of the item size; with screenWidth 1080 an oversized item gets scale
        // 1.5.
        if ((w / 2 >= width - 1) || h / 2 >= height - 1) {
            shape.scaleX = shape.scaleY = 1 * DisplayUtils.screenWidth / 720f;
        } else {
            shape.scaleX = shape.scaleY = 1;
        }
        float anchorX = baseShape.x + baseShape.centerX - baseShape.centerX * baseShape.scaleX;
        float anchorY = baseShape.y + baseShape.centerY - baseShape.centerY * baseShape.scaleY;
        PointF point = CharacterGeometry.computePosition(
                new float[]{anchorX, anchorY},
                new float[]{textStyle.posX, textStyle.posY},
                makeupConfig,
                new float[]{width, height},
                new int[]{w, h},
                shape);
        return point;
    }


    /*"获取当前时间所有可见的特效文字"*/
    public ArrayList<VideoTextItem> getVisibleVideoTexts(long time) {
        ArrayList<VideoTextItem> visibleVideo = new ArrayList<>();
        if (items != null) {
            for (BitmapShape item : items) {
                if (item instanceof VideoTextItem) {
                    VideoTextItem videoText = (VideoTextItem) item;
                    if (isVisibleAt(videoText, time)) {
                        visibleVideo.add(videoText);
                    }
                }
            }
        }
        return visibleVideo;
    }

    @Override
    protected void onActionDown(MotionEvent event) {
        multiTouch = true;
        hasMoved = false;
        switch (touchMode) {
            case 1:
                activeShape = dragShape;
                beginDrag(activeShape, downX, downY);
                break;
            case 4:
                activeShape = frameShape;
                beginDrag(activeShape, downX, downY);
                break;
            case 8:
                if (selectedIndex >= 0 && selectedIndex < items.size()) {
                    // A press on the top pendant starts a move around the item's centre, mapped to
                    // view coordinates by mapCenter, instead of a plain drag.
                    if (topPendant != null && hitTest(topPendant, downX, downY)) {
                        activeShape = items.get(selectedIndex);
                        dragging = true;
                        selectState = 1;
                        if (activeShape != null) {
                            float[] pa = new float[]{activeShape.x + activeShape.centerX, activeShape.y + activeShape.centerY};
                            float[] pb = new float[2];
                            mapCenter(pb, pa);
                            pivotX = pb[0];
                            pivotY = pb[1];
                            beginMove(activeShape, pivotX, pivotY, downX, downY);
                        }
                    } else {
                        activeShape = items.get(selectedIndex);
                        beginDrag(activeShape, downX, downY);
                        refreshLayout();
                    }
                }
                break;
            default:
                activeShape = null;
        }
    }

    /**
     * @return 在该时间可见且下标匹配的对象在容器中的位置，没有则返回-1
     */
    public int findItemIndex(long timeStamp, int index) {
        int result = -1;
        if (items != null) {
            int i = 0;
            for (BitmapShape item : items) {
                if (item instanceof VideoTextItem) {
                    if (isVisibleAtIndex(((VideoTextItem) item), timeStamp, index)) {
                        result = i;
                        break;
                    }
                }
                i++;
            }
        }
        return result;
    }

    @Override
    protected void onActionMove(MotionEvent event) {
        if (!touchDoNotMove) {
            float dx = Math.abs(event.getX() - downX);
            float dy = Math.abs(event.getY() - downY);
            if (dx > 20 || dy > 20) {
                hasMoved = true;
            }
            super.onActionMove(event);
        }
    }
    /*"无特效时只刷新，有特效时重置动画状态并返回true"*/
    protected boolean isItemReady(VideoTextItem item) {
        boolean ready = false;
        if (item.style.effectType == 0) {
            refreshLayout();
        } else {
            item.alpha = 0;
            item.revealWidth = 0;
            ready = true;
        }
        return ready;
    }

    @Override
    protected void onActionUp(MotionEvent event) {
        multiTouch = false;
        dragging = false;
        if (touchMode == 8) {
            // Tap path; every branch below returns before the release callback.
            if (!hasMoved) {
                if (!touchDoNotCancelPendant) {
                    //取消按钮点击处理
                    if (cancelPendant != null && hitTest(cancelPendant, downX, downY) && cancelPendantShown) {
                        if (selectedIndex >= 0 && selectedIndex < items.size()) {
                            if (controlCallback instanceof VideoTextCallback) {
                                ((VideoTextCallback) controlCallback).onPendantCancelled();
                            }
                            return;
                        }
                    }
                }

                if (confirmPendant != null && hitTest(confirmPendant, downX, downY) && confirmPendantShown) {
                    if (selectedIndex >= 0 && selectedIndex < items.size()) {
                        if (controlCallback instanceof VideoTextCallback) {
                            ((VideoTextCallback) controlCallback).onPendantConfirmed(selectedIndex);
                        }
                        return;
                    }
                }
                // Only items visible at the current playback time can be tapped.
                ArrayList<VideoTextItem> visibleItems = getVisibleVideoTexts(currentTime);

                int i = findTouchedItem(visibleItems, downX, downY);
                // With the selection locked, a tap on empty space or on another item reports
                // region -1 and keeps the selection; these branches cast the callback without a
                // type check.
                if (touchDoNotCancelPendant && selectedIndex >= 0) {
                    if (i < 0) {
                        ((VideoTextCallback) controlCallback).onTextRegionTapped(-1, null);
                        return;
                    } else if (selectedIndex <= items.size() && (BitmapShape) items.get(selectedIndex) != (BitmapShape) visibleItems.get(i)) {
                        ((VideoTextCallback) controlCallback).onTextRegionTapped(-1, null);
                        return;
                    }
                }
                // Turns the visibleItems position into a position in items via start time and
                // index; with nothing hit and nothing selected, the first visible item is chosen.
                if (i >= 0) {
                    i = findItemIndex(visibleItems.get(i).getStartTime(), visibleItems.get(i).getIndex());
                } else if (selectedIndex < 0 && visibleItems.size() > 0) {
                    i = findItemIndex(visibleItems.get(0).getStartTime(), visibleItems.get(0).getIndex());
                }

                if (i >= 0) {
                    //如果触摸当前选中框
                    if (i == selectedIndex && wasSelectedWithPendant && controlCallback instanceof VideoTextCallback) {
                        BitmapShape object = items.get(i);
                        if (!(object instanceof VideoTextItem)) {
                            ((VideoTextCallback) controlCallback).onPendantCancelled();
                            refreshLayout();
                            return;
                        }
                        VideoTextItem targetItem = (VideoTextItem) object;
                        if (targetItem.style == null || targetItem.style.layoutType != 1) {
                            ((VideoTextCallback) controlCallback).onPendantCancelled();
                            refreshLayout();
                            return;
                        }
                        // Region hit testing uses the release coordinates, while the item hit test
                        // above used the press coordinates.
                        int id = hitTestTextRegion(targetItem, event.getX(), event.getY());
                        TextRegion textRegion = targetItem.getRegion(id);
                        if (textRegion != null) {
                            ((VideoTextCallback) controlCallback).onTextRegionTapped(id, textRegion);
                            refreshLayout();
                            return;
                        }
                    }

                    // Moves the tapped item to the end so it draws on top, gives it index size-1
                    // and numbers the rest downward in list order; with three items and a tap on
                    // the first, the list becomes B=1, C=0, A=2.
                    activeShape = items.get(i);
                    int lastIndex = items.size() - 1;
                    items.remove(i);
                    if (activeShape instanceof VideoTextItem) {
                        ((VideoTextItem) activeShape).setIndex(lastIndex);
                    }
                    for (BitmapShape item : items) {
                        lastIndex--;
                        ((VideoTextItem) item).setIndex(lastIndex);
                    }
                    items.add(activeShape);
                    listChanged = true;
                    i = items.size() - 1;
                    selectedIndex = i;
                    dragging = false;
                    controlCallback.onSelectChanged(i);
                    refreshLayout();
                } else {
                    listChanged = false;
                    if (selectedIndex >= 0) {
                        selectedIndex = -1;
                        controlCallback.onSelectChanged(selectedIndex);
                        invalidate();
                    }
                    dragging = false;
                    activeShape = null;
                }

                if (controlCallback instanceof VideoTextCallback) {
                    ((VideoTextCallback) controlCallback).onListChanged(listChanged);
                }
                return;
            } else if (selectedIndex != -1 && selectedIndex < items.size()) {
                BitmapShape shape = items.get(selectedIndex);
                fitItemToBounds(shape);
                alignToTouchCenter(shape);
                refreshLayout();
                int ss = items.size();
                for (BitmapShape item : items) {
                    ss--;
                    ((VideoTextItem) item).setIndex(ss);
                }
            }
            // Reached only after a drag, since the tap path returns earlier.
            if (selectedIndex >= 0) {
                if (controlCallback instanceof VideoTextCallback) {
                    ((VideoTextCallback) controlCallback).onItemReleased();
                }
            }
        }
    }

    /*"据Link对象属性更新自身属性"*/
    protected void updateLinkedItem(VideoTextItem item) {
        if (item == null || item.bitmap == null || !item.linkChanged) {
            return;
        }
        item.linkChanged = false;
        VideoTextItem link = item.link;
        BitmapShape background = item.linkBackground;
        // A link without a bitmap is laid out temporarily against its background to obtain its
        // position, and its bitmap is cleared again afterwards.
        if (link != null && link.bitmap == null && link.needLayout && background != null) {
            link.bitmap = link.createBitmap(background.width, background.height, 1.0f, link.style);
            updateItemLayout(link, background, true);
            link.clearBitmap();
        }
        int width = link.width;
        int height = link.height;
        float[] pa = new float[]{link.x + link.centerX, link.y + link.centerY};
        float[] pb = new float[2];
        // zoom maps the background's displayed width onto the canvas; background width 1000 at
        // scaleX 0.5 on a 1000 px canvas gives 2.
        float zoom = canvasWidth / (background.width * background.scaleX);
        tempMatrix.reset();
        tempMatrix.postConcat(background.matrix);
        tempMatrix.postScale(zoom, zoom);
        tempMatrix.mapPoints(pb, pa);
        item.bitmap = item.createBitmap(canvasWidth, canvasHeight, 1.0f, link.style);
        item.x = pb[0] - item.centerX;
        item.y = pb[1] - item.centerY;
        // The item's scale reproduces the link's on-canvas size; link width 100 at scale 1 with
        // zoom 2 and item width 400 give 0.5.
        item.scaleX = link.scaleX * width * zoom / item.width;
        item.scaleY = link.scaleY * height * zoom / item.height;
        item.matrix.reset();
        item.matrix.postTranslate(pb[0] - item.centerX, pb[1] - item.centerY);
        item.matrix.postScale(item.scaleX, item.scaleY, pb[0], pb[1]);
        item.matrix.postRotate(item.degree, pb[0], pb[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || !isClickable() || getVisibility() != VISIBLE) {
            return false;
        }
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                onActionDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                x0 = event.getX(0);
                y0 = event.getY(0);
                x1 = event.getX(1);
                y1 = event.getY(1);
                onActionPointerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    onActionPointerMove(event);
                } else {
                    onActionMove(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onActionPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                onActionUp(event);
                break;
        }
        return true;
    }

    @Override
    protected void onItemScaled(BitmapShape selectedItem, float absX, float absY) {
        super.onItemScaled(selectedItem, absX, absY);
        if (selectedItem instanceof VideoTextItem) {
            ((VideoTextItem) selectedItem).offsetX = selectedItem.x - ((VideoTextItem) selectedItem).anchorX;
            ((VideoTextItem) selectedItem).offsetY = selectedItem.y - ((VideoTextItem) selectedItem).anchorY;
        }
    }

    /**
     * "据AnchorPoint更新自身位置"
     */
    protected void updateItemPosition(VideoTextItem item) {
        updateItemLayout(item, null, false);
    }

    /**
     * Runs once per needLayout: computes the anchor position, restores the previous scale when
     * keepScale is set, records the anchor and adds the stored user offset; anchor (200,300) with
     * offset (15,-10) gives (215,290).
     */
    protected void updateItemLayout(VideoTextItem item, BitmapShape character, boolean followCharacter) {
        if (item == null || item.bitmap == null || !item.needLayout) {
            return;
        }
        item.needLayout = false;
        float transX = item.scaleX;
        float transY = item.scaleY;
        PointF center;
        if (followCharacter) {
            center = computeAnchorPosition((TextStyle) item.extra, item, character);
        } else {
            center = computeDefaultPosition((TextStyle) item.extra, item);
        }
        // computeDefaultPosition may have reset the scale, so keepScale restores the values saved
        // before the call.
        if (item.keepScale) {
            item.scaleX = transX;
            item.scaleY = transY;
        }
        item.x = center.x;
        item.y = center.y;
        item.anchorX = item.x;
        item.anchorY = item.y;
        item.x += item.offsetX;
        item.y += item.offsetY;
        applyItemTransform(item.matrix, item);
    }

    //按当前时间套用关键帧动画
    protected void applyAnimationFrame(VideoTextItem item) {
        if (!isItemReady(item)) {
            return;
        }
        /*timeElapsed为出现之后经过的时间*/
        long timeElapsed = item.time - item.getStartTime();
        int delay = item.style.delay;
        long holdtime = item.getDuration() - item.getAnimDuration();
        if (holdtime <= 0) {
            holdtime = 0;
        }
        // While the start delay runs, the item stays hidden with alpha and reveal width 0.
        if (timeElapsed < delay) {
            isItemReady(item);
        } else {
            timeElapsed -= delay;
            // With holdTime 1000 and holdtime 3000, elapsed 2500 becomes 1000 (frame 25), and
            // elapsed 4500 keeps its value (frame 112, later shifted back by 75 to 37).
            if (timeElapsed > TextRegion.holdTime && timeElapsed <= TextRegion.holdTime + holdtime) {
                timeElapsed = TextRegion.holdTime;
            }
            if (item.style.effectType == 20002 || item.style.effectType == 20001) {
                // The reveal grows with elapsed time; 500 ms into a 1000 ms effect on a 300 px
                // item gives 150 px.
                float keyframeRatio = timeElapsed / (float) item.style.effectDuration;
                item.revealWidth = (int) (item.width * keyframeRatio);
            }
            /*divider 为以40毫秒为一帧的帧序号*/
            int divider = (int) (timeElapsed / 40);
            int keyframeCount = item.style.keyframes.size();
            /*unitWidth和unitHeight为素材经过最初始缩放条缩放后的尺寸*/
            float unitWidth = dragShape.width * dragShape.scaleX;
            float unitHeight = dragShape.height * dragShape.scaleY;
            int prevIndex = TextRegion.holdFrame;
            Keyframe prevKeyframe = null;

            if (fixedFrameMode) {
                unitWidth = canvasWidth;
                unitHeight = canvasHeight;
            }

            if (prevIndex < keyframeCount) {
                prevKeyframe = item.style.keyframes.get(prevIndex);
            }
            // Without a keyframe at the hold index the item is shown fully opaque with no
            // animation.
            if (prevKeyframe == null) {
                item.alpha = 255;
                return;
            }

            // Offsets are relative to the hold keyframe; since prevIndex is below keyframeCount
            // here, divider indexes an existing frame.
            if (divider <= prevIndex) {
                Keyframe nextKeyframe = item.style.keyframes.get(divider);
                item.animDx = (nextKeyframe.x - prevKeyframe.x) * unitWidth;
                item.animDy = (nextKeyframe.y - prevKeyframe.y) * unitHeight;
                item.animScaleX = nextKeyframe.scaleX;
                item.animScaleY = nextKeyframe.scaleY;
                item.animDegree = nextKeyframe.degree;
                item.alpha = nextKeyframe.alpha;
            } else if (divider > prevIndex) {
                if (keepLastFrame) {
                    item.alpha = 255;
                } else {
                    // After the hold, the frame index drops by the hold length in frames, and past
                    // the last keyframe the previous frame's values are left in place.
                    divider = divider - (int) (holdtime / 40);
                    if (divider >= keyframeCount) return;
                    Keyframe nextKeyframe = item.style.keyframes.get(divider);
                    item.animDx = (nextKeyframe.x - prevKeyframe.x) * unitWidth;
                    item.animDy = (nextKeyframe.y - prevKeyframe.y) * unitHeight;
                    item.animScaleX = nextKeyframe.scaleX;
                    item.animScaleY = nextKeyframe.scaleY;
                    item.animDegree = nextKeyframe.degree;
                    item.alpha = nextKeyframe.alpha;
                }
            }
        }
    }
    /*"据当前时间刷新自身状态"*/
    public synchronized void updateItemTime(VideoTextItem item, long time) {
        if (item == null) {
            return;
        }
        item.setTime(time);
        item.bitmap = item.createFrameBitmap(item.style);
        if (fixedFrameMode) {
            updateLinkedItem(item);
        } else {
            updateItemPosition(item);
        }
        applyEditAnchor(item);
        applyAnimationFrame(item);
    }
    /*****************************************业务逻辑********************************************/

    /**
     * 监听函数
     */
    public interface VideoTextCallback extends OnItemChangeListener {
        void onItemReleased();

        void onPendantCancelled();

        void onPendantConfirmed(int index);

        void onListChanged(boolean listChanged);

        void onTextRegionTapped(int regionIndex, TextRegion textRegion);
    }

    /**
     * Any listener is accepted, but the extra events fire only for a VideoTextCallback, and the
     * locked-selection branches of onActionUp expect one.
     */
    public void setControlCallBack(OnItemChangeListener callback) {
        controlCallback = callback;
    }

    /**
     * Shifts playback time by the title length (5000 with a 2000 title gives 3000), refreshes
     * every visible text item, drops hidden items' bitmaps and relayouts unless in fixed-frame
     * mode.
     */
    public synchronized void setCurTime(long curTime) {
        long timestamp = curTime - titleTime;
        currentTime = timestamp;
        int configIdCounter = 0;
        if (items != null) {
            for (BitmapShape item : items) {
                if (item instanceof VideoTextItem) {
                    VideoTextItem videoText = (VideoTextItem) item;
                    if (isVisibleAt(videoText, timestamp)) {
                        if (configIdCounter < Integer.MAX_VALUE) {
                            updateItemTime(videoText, timestamp);
                        } else {
                            videoText.clearBitmap();
                        }
                        configIdCounter++;
                    } else {
                        videoText.clearBitmap();
                    }
                }
            }
            if (!fixedFrameMode) {
                refreshLayout();
            }
        }
    }

    /**
     * Takes effect on the next setCurTime call.
     */
    public void setTitleTime(long titleTime) {
        this.titleTime = titleTime;
    }

    public void setTouchDoNotCancelPendant(boolean touchDoNotCancelPendant) {
        this.touchDoNotCancelPendant = touchDoNotCancelPendant;
    }

    public void setTouchDoNotMove(boolean touchDoNotMove) {
        this.touchDoNotMove = touchDoNotMove;
    }

    public void setViewScale(float value) {
        viewScale = value;
        applyScale(value, baseScaleX, baseScaleY);
    }

    //文字尺寸变化后按对齐方式修正锚点
    protected void applyEditAnchor(VideoTextItem item) {
        if (item.sizeChanged) {
            if (item.bitmap != null) {
                float dx = item.centerX - item.lastCenterX;
                float dy = item.centerY - item.lastCenterY;
                String id = item.style.anchor;
                // With centerX going from 100 to 120 (dx 20), "c" lowers anchorX by 40, while "b",
                // "e", "f", "h" and "i" lower it by 20; "d" through "i" lower anchorY by dy.
                if (id.equals("c")) {
                    item.anchorX -= dx * 2;
                } else if (id.equals("b")) {
                    item.anchorX -= dx;
                } else if (id.equals("d")) {
                    item.anchorY -= dy;
                } else if (id.equals("e")) {
                    item.anchorX -= dx;
                    item.anchorY -= dy;
                } else if (id.equals("f")) {
                    item.anchorY -= dy;
                    item.anchorX -= dx;
                } else if (id.equals("g")) {
                    item.anchorY -= dy;
                } else if (id.equals("h")) {
                    item.anchorY -= dy;
                    item.anchorX -= dx;
                } else if (id.equals("i")) {
                    item.anchorY -= dy;
                    item.anchorX -= dx;
                }
                item.x = item.anchorX + item.offsetX;
                item.y = item.anchorY + item.offsetY;
                item.lastCenterX = item.centerX;
                item.lastCenterY = item.centerY;
                item.sizeChanged = false;
            }
        }
    }

}
