/*
 * A portrait-editing view that adds two touch modes to BeautyMixView and passes every other mode
 * to the parent. In mode 18 a drag sets a start and an end point inside the image. They are drawn
 * as two circles joined by a dashed line, and a magnified preview around the start point is
 * rendered. On release the path is reported in image-ratio units. In mode 20 a portrait overlay
 * (imageTransform) can be dragged, and a resize handle rotates and scales it about its center. The
 * overlay's mirror, rotate and resize handles are laid out again on every draw. onTouchStart
 * captures grab, angle and distance baselines that the move handlers then apply as deltas, and
 * results go out only through a callback that implements TransformCallback.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.MathUtils2;

public class BeautyMixViewV2 extends BeautyMixView
{
	/**
	 * Drawable resource ids assigned in initDefaults; nothing shown here reads them.
	 */
	public int pathDrawableRes;
	public int rotateDrawableRes;

	/**
	 * Receives mode 18 and mode 20 results; sizes are passed as fractions of the displayed image
	 * rect's width.
	 */
	public interface TransformCallback extends BrushCallback
	{
		/**
		 * Sent on mode 20 release after a move or resize: the overlay's scaled width divided by
		 * the displayed image width.
		 */
		void onScaleChanged(float scale);

		/**
		 * Points are image ratios from toImageRatio; radius is the brush radius divided by the
		 * display rect width.
		 */
		void onPathChanged(float startX, float startY, float endX, float endY, float radius);

		/**
		 * Start is the overlay center and end is a point half the overlay's half-extent along its
		 * rotated x axis; both are in image ratios.
		 */
		void onHandleMoved(float startX, float startY, float endX, float endY, float dist);
	}

	// ==================== 圆笔 ====================
	private boolean dragging = false;

	/** 圆笔模式的笔刷起点 */
	protected float touchStartX;
	protected float touchStartY;

	/** 圆笔模式的笔刷终点 */
	protected float touchX;
	protected float touchY;

	/** 笔刷半径 */
	protected float radius;
	/**
	 * Reference radius that showTouchCircle and setManualCircleSize multiply; radius starts equal
	 * to it.
	 */
	protected float baseRadius;

	// ==================== 头像翻转 ====================
	private boolean active = true;
	/**
	 * View-space overlay center captured when the resize handle is grabbed; it is the pivot for
	 * every later rotate and scale step.
	 */
	private float downX2;
	private float downY2;

	/**
	 * Integer-truncated 0.15 of the screen width; half of it is the lineLength passed to
	 * drawRotateIcon.
	 */
	protected float handleSize;

	/** 抓住点到图像中心的距离 */
	protected float startDistance;

	/** 按下点的X坐标（视图坐标） */
	protected float grabX;
	/** 按下点的Y坐标（视图坐标） */
	protected float grabY;

	/**
	 * Overlay translation at grab time; moveImage adds the finger delta to it.
	 */
	protected float origX;
	protected float origY;

	/**
	 * Each handle matrix maps its bitmap to view space minus offsetX/offsetY; layoutHandles
	 * rewrites all three before each draw.
	 */
	protected BaseView.ImageState mirrorHandle;
	protected BaseView.ImageState rotateHandle;
	protected BaseView.ImageState resizeHandle;

	/**
	 * Portrait overlay: pivot, translation, scale, rotation in degrees (offset), scale limits and
	 * size.
	 */
	protected PortraitState imageTransform;

	/**
	 * Overlay scale when the resize gesture starts; updateScale multiplies these, so the aspect
	 * ratio is kept.
	 */
	protected float startScaleX;
	protected float startScaleY;

	/**
	 * Time in milliseconds until which the radius tip stays visible.
	 */
	protected long tipShowUntil;

	/**
	 * Overlay rotation at grab; updateRotation adds the angle change measured from the inherited
	 * rotation baseline.
	 */
	protected float startRotation;

	/** 虚线连接用的路径 */
	private Path dashPath;

	private TransformCallback callback2;

	/**
	 * True only from onTouchStart in mode 18 until the next touch down, touch up, layout or mode
	 * change.
	 */
	private boolean isDrawingCircle = false;

	public BeautyMixViewV2(Context context)
	{
		super(context);
	}

	/**
	 * 绘制笔刷预览图
	 */
	private void renderBrushPreview()
	{
		// 延迟初始化预览位图
		if (BeautyMixView.previewBitmap == null)
		{
			// One shared bitmap, 2*previewHalfSize pixels square, created on first use and reused
			// by every later call.
			BeautyMixView.previewBitmap = Bitmap.createBitmap(previewHalfSize << 1, previewHalfSize << 1, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(BeautyMixView.previewBitmap);

		canvas.setDrawFilter(drawFilter);

		// 透明背景
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);

		// 绘制底色 - 圆角黑色区域
		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF000000);  // 全不透明黑
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		// For example, previewHalfSize 100 and padding 10 give a black rounded rect from (10,10)
		// to (190,190), which masks the image drawn next.
		RectF r = new RectF(previewPadding, previewPadding, (previewHalfSize << 1) - previewPadding, (previewHalfSize << 1) - previewPadding);
		canvas.drawRoundRect(r, previewCornerRadius << 1, previewCornerRadius << 1, paint);

		// 绘制底图（SRC_IN，只画在底色范围内）
		canvas.save();
		canvas.translate(offsetX, offsetY);
		canvas.concat(this.baseState.matrix);

		paint.reset();
		// SRC_IN keeps image pixels only where the black rect already has alpha, so the image
		// takes the rounded shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		// 计算位置
		Matrix matrix = new Matrix();
		{
			// The preview center and the touch start are mapped back through the base matrix, and
			// their difference shifts the image. With an identity base, half size 100 and a start
			// of (300,400), the shift is (-200,-300), so the pixel under the finger lands at the
			// preview center.
			float[] vs = new float[4];
			float[] vd = new float[4];

			vs[0] = vs[1] = previewHalfSize;
			vs[2] = touchStartX;
			vs[3] = touchStartY;

			inverseMapPoints(vd, vs, new Matrix[] {this.baseState.matrix});

			matrix.set(imageState.matrix);
			matrix.postTranslate(vd[0] - vd[2], vd[1] - vd[3]);
		}

		// 绘制位图
		canvas.drawBitmap(this.imageState.bitmap, matrix, paint);

		canvas.restore();

		// 绘制笔刷圆圈和连线
		canvas.save();
		{
			float[] vs = new float[4];
			float[] vd = new float[4];

			vs[0] = touchStartX;
			vs[1] = touchStartY;
			vs[2] = touchX;
			vs[3] = touchY;

			matrix.reset();
			// Shifts both points so the start sits at the preview center. With half size 100,
			// start (300,400) and end (350,420), they become (100,100) and (150,120).
			matrix.postTranslate(previewHalfSize - vs[0], previewHalfSize - vs[1]);
			matrix.mapPoints(vd, vs);

			// eraseMode true draws the circles with SRC_IN, so they appear only over the opaque
			// rounded area.
			drawTouchCircles(canvas, brushColor, vd[0], vd[1], vd[2], vd[3], radius, true);
		}
		canvas.restore();

		if (callback2 != null)
		{
			callback2.onPreviewUpdate(previewBitmap, previewX, previewY);
		}

		// Detaches the canvas from the shared bitmap once drawing and the callback are done.
		canvas.setBitmap(null);
	}

	private void drawOverlay(Canvas canvas)
	{
		switch (mode)
		{
			case 18:  // 圆笔模式
			{
				// While dragging, the view circles are drawn and the preview is re-rendered on
				// every onDraw pass.
				if (isDrawingCircle)
				{
					// 绘制笔刷圆圈
					drawTouchCircles(canvas, brushColor, touchStartX, touchStartY, touchX, touchY, radius, false);
					// 调用renderBrushPreview绘制预览图
					renderBrushPreview();
				}
				else if (imageState != null && tipShowUntil > System.currentTimeMillis())
				{
					canvas.save();
					paint.reset();
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(brushColor);
					paint.setStrokeWidth(brushWidth);
					// The tip circle is centered in the view at the radius set by showTouchCircle
					// or setManualCircleSize.
					float px = getWidth() / 2.0f;
					float py = getHeight() / 2.0f;
					canvas.drawCircle(px, py, radius, paint);
					canvas.restore();
					// Keeps redrawing until tipShowUntil passes; after that this branch no longer
					// runs and the tip disappears.
					invalidate();
				}
				break;
			}
			case 20: // 头像翻转模式
			{
				// The icon's circle radius is the overlay's half-extent (pivotX*scaleX) and it is
				// rotated by the overlay's offset.
				PointF pos = getCenterPoint();
				// XY轴翻转
				drawRotateIcon(canvas, brushColor, handleSize / 2, pos.x, pos.y, imageTransform.pivotX * imageTransform.scaleX, imageTransform.offset);

				// Re-laid out every frame so the handles follow the current center, scale and
				// rotation.
				layoutHandles();

				if (mirrorHandle != null)
				{
					drawHandle(canvas, mirrorHandle);
				}
				if (rotateHandle != null)
				{
					drawHandle(canvas, rotateHandle);
				}
				if (resizeHandle != null)
				{
					drawHandle(canvas, resizeHandle);
				}
				break;
			}
		}
	}

	/**
	 * Maps the overlay center (pivot plus translation) forward through the base and image matrices
	 * into the canvas space that canvasToView expects.
	 */
	private PointF getCenterPoint()
	{
		float[] point = new float[]{imageTransform.pivotX + imageTransform.translateX, imageTransform.pivotY + imageTransform.translateY};

		forwardMapPoints(point, point, new Matrix[] {this.baseState.matrix, this.imageState.matrix});
		return new PointF(point[0], point[1]);
	}

	/**
	 * Maps the point through the inverse of the handle matrix and tests it against the bitmap
	 * bounds; only s[0], s[1] are checked.
	 */
	private BaseView.ImageState hitTestHandle(BaseView.ImageState imageState, float[] s)
	{
		if (imageState != null)
		{
			float[] vs = new float[s.length];
			Matrix matrix = new Matrix();

			imageState.matrix.invert(matrix);
			matrix.mapPoints(vs, s);

			if (0 <= vs[0] && vs[0] <= imageState.bitmap.getWidth() && 0 <= vs[1] && vs[1] <= imageState.bitmap.getHeight())
				return imageState;
		}

		// On a miss or a null handle it returns savedState, which callers compare against each
		// handle.
		return super.savedState;
	}

	protected void drawHandle(Canvas c, BaseView.ImageState handle)
	{
		if (handle != null)
		{
			c.save();

			// Handle matrices leave out the view offset, so it is added here.
			c.translate(offsetX, offsetY);

			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			c.drawBitmap(handle.bitmap, handle.matrix, paint);

			c.restore();
		}
	}

	/**
	 * 绘制笔刷起点、终点圆圈及连线
	 * @param eraseMode true=使用SRC_IN混合（用于预览图），false=正常绘制
	 */
	protected void drawTouchCircles(Canvas c, int color, float x0, float y0, float x1, float y1, float radius, boolean eraseMode)
	{
		c.save();

		// 主圆环
		this.paint.reset();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(color);
		this.paint.setStrokeWidth(brushWidth);
		this.paint.setStrokeJoin(Paint.Join.MITER);
		// Miter limit of twice the stroke width.
		this.paint.setStrokeMiter(brushWidth * 2);

		if (eraseMode)
		{
			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}

		c.drawCircle(x0, y0, radius, this.paint);
		c.drawCircle(x1, y1, radius, this.paint);

		// 虚线连接
		this.paint.setPathEffect(new DashPathEffect(new float[]{15, 8}, 0));
		this.dashPath.reset();
		this.dashPath.moveTo(x0, y0);
		this.dashPath.lineTo(x1, y1);
		c.drawPath(this.dashPath, this.paint);

		// 中心点
		float r = DisplayUtils.scaleSize(3);
		// reset clears the dash effect and the xfermode, so SRC_IN is set again below for the
		// dots.
		this.paint.reset();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(color);

		if (eraseMode)
		{
			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}

		c.drawCircle(x0, y0, r, this.paint);
		c.drawCircle(x1, y1, r, this.paint);

		c.restore();
	}

	/**
	 * 绘制旋转图标
	 */
	protected void drawRotateIcon(Canvas c, int color, float lineLength, float px, float py, float radius, float rotate)
	{
		// Moves to the view-offset center, rotates by the overlay angle, then draws a circle, a
		// vertical diameter and two chevrons pointing left and right. With lineLength 60 the tips
		// sit at ±20 and the arms end at ±8.57 across, ±7.5 up and down.
		c.save();

		c.translate(offsetX, offsetY);

		// 坐标平移
		c.translate(px, py);

		// 坐标旋转
		c.rotate(rotate);

		// 绘制
		this.paint.reset();
		this.paint.setColor(color);
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(brushWidth);
		this.paint.setStrokeJoin(Paint.Join.MITER);
		this.paint.setStrokeMiter(brushWidth * 2);

		c.drawCircle(0, 0, radius, this.paint);
		c.drawLine(0, -radius, 0, radius, this.paint);
		c.drawLine(-lineLength / 3, 0, -lineLength / 7, -lineLength / 8, this.paint);
		c.drawLine(-lineLength / 3, 0, -lineLength / 7, lineLength / 8, this.paint);
		c.drawLine(lineLength / 3, 0, lineLength / 7, -lineLength / 8, this.paint);
		c.drawLine(lineLength / 3, 0, lineLength / 7, lineLength / 8, this.paint);

		this.paint.setStyle(Paint.Style.FILL);
		c.drawCircle(0, 0, DisplayUtils.scaleSize(4), this.paint);

		c.restore();
	}

	/**
	 * Maps points given relative to the overlay center on unrotated axes into canvas space: rotate
	 * by offset, then move to the center. With offset 90, (r,0) becomes center plus (0,r).
	 */
	protected void transformPoints(float[] vd, float[] vs)
	{
		PointF pos = getCenterPoint();
		Matrix matrix = new Matrix();

		matrix.postRotate(this.imageTransform.offset);
		matrix.postTranslate(pos.x, pos.y);
		matrix.mapPoints(vd, vs);
	}

	/**
	 * 根据位移、比例和旋转计算头像矩阵
	 */
	protected void buildImageMatrix(Matrix matrix, PortraitState img)
	{
		// Puts the pivot on the current center, then scales and rotates about that center;
		// hitTestImage passes this matrix to the native test.
		PointF pos = getCenterPoint();
		matrix.reset();
		matrix.postTranslate(pos.x - img.pivotX, pos.y - img.pivotY);
		matrix.postScale(img.scaleX, img.scaleY, pos.x, pos.y);
		matrix.postRotate(img.offset, pos.x, pos.y);
	}

	/* 保存抓住点的位置，方便后面做差 */
	protected void saveGrabState(PortraitState img, float downX, float downY)
	{
		// Saved grab point and translation are the baselines moveImage subtracts from.
		this.grabX = downX;
		this.grabY = downY;

		this.origX = img.translateX;
		this.origY = img.translateY;
	}

	/**
	 * Captures both baselines; the caller passes the overlay center as down and the touch as r.
	 */
	protected void initRotateAndScale(PortraitState img, float downX, float downY, float rx, float ry)
	{
		initRotation(img, downX, downY, rx, ry);
		initScale(img, downX, downY, rx, ry);
	}

	/**
	 * 初始化旋转
	 */
	protected void initRotation(PortraitState img, float downX, float downY, float rx, float ry)
	{
		// Angle in degrees of (downX-rx, downY-ry), from -90 to 270. atan covers the right half,
		// and 180 is added on the left. Vertical and horizontal cases are set directly. Example:
		// (-1,1) gives atan(-1) = -45, plus 180 = 135.
		if (downX - rx == 0) // 除数为0的特殊处理
		{
			// 方向判断
			if (downY >= ry)
			{
				rotation = 90;
			}
			else
			{
				rotation = -90;
			}
		}
		else if (downY - ry != 0)
		{
			rotation = (float) Math.toDegrees(Math.atan((double) (downY - ry) / (downX - rx)));
			if (downX < rx)
			{
				rotation += 180;
			}
		}
		else
		{
			if (downX >= rx)
			{
				rotation = 0;
			}
			else
			{
				rotation = 180;
			}
		}

		this.startRotation = img.offset;
	}

	/**
	 * 初始化缩放
	 */
	protected void initScale(PortraitState img, float downX, float downY, float rx, float ry)
	{
		// Initial finger-to-center distance; later distances are divided by it to get the scale
		// factor.
		this.startDistance = MathUtils2.distance(downX - rx, downY - ry);

		this.startScaleX = img.scaleX;
		this.startScaleY = img.scaleY;
	}

	/**
	 * 判断是否点到头像
	 */
	protected boolean hitTestImage(float x, float y)
	{
		// The 3x3 overlay matrix values are passed with the overlay size and the touch in canvas
		// space to ProcessorV2.IsSelectTarget.
		float[] data = new float[9];
		Matrix matrix = new Matrix();
		buildImageMatrix(matrix, this.imageTransform);
		matrix.getValues(data);

		PointF p = new PointF(x, y);
		viewToCanvas(p, p);
		return ProcessorV2.IsSelectTarget(data, this.imageTransform.width, this.imageTransform.height, p.x, p.y);
	}

	/**
	 * 根据抓住点的移动量移动头像
	 */
	protected void moveImage(PortraitState img, float downX, float downY)
	{
		// Both points are mapped back through the base and image matrices, so the delta is in the
		// overlay's own space. With identity matrices a finger move of (20,10) adds (20,10) to the
		// saved translation.
		float[] vs = new float[] {downX, downY, this.grabX, this.grabY};
		float[] vd = new float[4];

		inverseMapPoints(vd, vs, new Matrix[] {this.baseState.matrix, this.imageState.matrix});

		img.translateX = vd[0] - vd[2] + this.origX;
		img.translateY = vd[1] - vd[3] + this.origY;
	}

	/**
	 * 旋转头像
	 */
	protected void updateRotation(PortraitState img, float downX, float downY, float rx, float ry)
	{
		// Same angle formula as initRotation, applied to the current finger position.
		float offset;

		// 除数为0的特殊处理
		if (downX - rx == 0)
		{
			// 方向判断
			if (downY >= ry)
			{
				offset = 90;
			}
			else
			{
				offset = -90;
			}
		}
		else if (downY - ry != 0)
		{
			offset = (float) Math.toDegrees(Math.atan((double) (downY - ry) / (downX - rx)));

			// 在中心左侧时补180度
			if (downX < rx)
			{
				offset += 180;
			}
		}
		else
		{
			if (downX >= rx)
			{
				offset = 0;
			}
			else
			{
				offset = 180;
			}
		}

		// Example: startRotation 10, baseline angle 45, current angle 135 gives offset 100.
		img.offset = startRotation + offset - rotation;
	}

	/**
	 * 旋转和缩放头像
	 */
	protected void updateRotateAndScale(PortraitState img, float downX, float downY, float rx, float ry)
	{
		updateRotation(img, downX, downY, rx, ry);
		updateScale(img, downX, downY, rx, ry);
	}

	/**
	 * 缩放头像
	 */
	protected void updateScale(PortraitState img, float downX, float downY, float rx, float ry)
	{
		// Distances of 10 or less are skipped, and the previous scale is kept.
		float scale = MathUtils2.distance(downX - rx, downY - ry);

		// 手指和图片中心距离大于10才做处理
		if (scale > 10)
		{
			scale /= this.startDistance;

			float sx = this.startScaleX * scale;
			float sy = this.startScaleY * scale;
			// Clamps keep the starting aspect ratio. With start scales 1 and 2, a ratio of 4 and
			// maxScale 5, sy = 8 is cut to 5 and sx becomes 2.5.
			if (sx > img.maxScale)
			{
				sx = img.maxScale;
				sy = sx / this.startScaleX * this.startScaleY;
			}

			if (sy > img.maxScale)
			{
				sy = img.maxScale;
				sx = sy / this.startScaleY * this.startScaleX;
			}
			if (sx < img.minScale)
			{
				sx = img.minScale;
				sy = sx / this.startScaleX * this.startScaleY;
			}
			if (sy < img.minScale)
			{
				sy = img.minScale;
				sx = sy / this.startScaleY * this.startScaleX;
			}

			img.setScaleClamped(sx, sy);
		}
	}

	/**
	 * Sets radius to baseRadius times scale, at least 1, and shows the centered tip for 500 ms.
	 */
	public void showTouchCircle(float scale)
	{
		// 基于基准半径，按scale比例变化
		this.radius = this.baseRadius * scale;
		if (this.radius < 1)
		{
			this.radius = 1;
		}

		tipShowUntil = System.currentTimeMillis() + 500;  // 显示0.5秒（500毫秒）
		invalidate();
	}

	/**
	 * 布局头像手柄
	 */
	protected void layoutHandles()
	{
		// 计算每个手柄的位置
		float rx = this.imageTransform.pivotX * this.imageTransform.scaleX + this.mirrorHandle.bitmap.getWidth() / 2.0f;
		float ry = this.imageTransform.pivotX * this.imageTransform.scaleX + this.resizeHandle.bitmap.getHeight() / 2.0f;

		float[] vs = new float[6];
		float[] vd = new float[6];

		// The mirror point is on the left, the rotate point on the right and the resize point
		// below, all on the overlay's local axes before rotation.
		vs[0] = -rx;
		vs[1] = 0;
		vs[2] = rx;
		vs[3] = 0;
		vs[4] = 0;
		vs[5] = ry;

		transformPoints(vd, vs);

		float px, py;
		// 翻转XY轴控点
		px = this.mirrorHandle.bitmap.getWidth() / 2.0f;
		py = this.mirrorHandle.bitmap.getHeight() / 2.0f;
		this.mirrorHandle.matrix.reset();
		// The mirror bitmap is flipped horizontally about its own center, then rotated, then
		// centered on its point.
		this.mirrorHandle.matrix.postScale(-1, 1, px, py);
		this.mirrorHandle.matrix.postRotate(this.imageTransform.offset, px, py);
		this.mirrorHandle.matrix.postTranslate(vd[0] - px, vd[1] - py);

		// 旋转控点
		px = this.rotateHandle.bitmap.getWidth() / 2.0f;
		py = this.rotateHandle.bitmap.getHeight() / 2.0f;
		this.rotateHandle.matrix.reset();
		this.rotateHandle.matrix.postRotate(this.imageTransform.offset, px, py);
		this.rotateHandle.matrix.postTranslate(vd[2] - px, vd[3] - py);

		// 拖拉控点
		px = this.resizeHandle.bitmap.getWidth() / 2.0f;
		py = this.resizeHandle.bitmap.getHeight() / 2.0f;

		this.resizeHandle.matrix.reset();
		// The resize handle is only moved, not rotated.
		this.resizeHandle.matrix.postTranslate(vd[4] - px, vd[5] - py);
	}

	@Override
	protected void onTouchDown(MotionEvent e)
	{
		// A new touch clears the drag flag and stops any inertia before the mode-specific
		// handling.
		dragging = false;
		inertiaHelper.stop();

		switch (mode)
		{
			case 18:
			{
				// 清空笔刷预览图，让预览框消失
				if (callback2 != null)
				{
					// Zero position and a null bitmap tell the callback to hide the preview.
					previewX = 0;
					previewY = 0;
					callback2.onPreviewUpdate(null, 0, 0);
				}
				break;
			}
			case 20:
			{
				break;
			}
			default:
			{
				// Returns so the shared transform start below runs only for modes 18 and 20.
				super.onTouchDown(e);
				return;
			}
		}

		// Starts a transform on the base image from the current pointer positions and hides the
		// brush circles.
		this.currentState = this.imageState;
		beginTransform(this.currentState, this.pointer0X, pointer0Y, pointer1X, pointer1Y);
		isDrawingCircle = false;
		invalidate();
	}

	@Override
	protected void initDefaults()
	{
		super.initDefaults();

		pathDrawableRes = com.elnenor.camera21.R.drawable.beauty_slim_view_path_out;
		rotateDrawableRes = com.elnenor.camera21.R.drawable.beauty_slim_view_rotate_out;

		// 取屏幕宽的0.15倍
		this.handleSize = (int)(0.15f * DisplayUtils.screenWidth);

		this.radius = DisplayUtils.scaleSize(48);
		this.baseRadius = DisplayUtils.scaleSize(48);

		// Raises the inherited maximum scale to 15.
		super.maxScale = 15.0f;

		this.dashPath = new Path();
	}

	@Override
	public float getImgHeight() {
		// Height of the image rect as currently displayed.
		return getCurImgShowRect().height();
	}

	@Override
	protected void onTouchStart(MotionEvent e)
	{
		this.dragging = true;
		inertiaHelper.stop();
		// hitTest chooses which state the drag acts on: savedState in mode 18, or the overlay or a
		// handle in mode 20.
		this.currentState = hitTest(this.downX, this.downY);

		switch (mode)
		{
			case 18:
			{

				// 计算笔刷起点
				float[] vd = new float[2];
				vd[0] = downX;
				vd[1] = downY;
				// The start point is clamped into the image, so the brush path always starts
				// inside it.
				this.clampToImage(vd, 0, 0);

				touchStartX = vd[0];
				touchStartY = vd[1];
				this.touchX = touchStartX;
				this.touchY = touchStartY;

				isDrawingCircle = true;

				beginDrag(this.currentState, this.downX, this.downY);
				invalidate();
				break;
			}
			case 20: // XY轴翻转
			{
				// 点击到图片也要开始记录抓住点
				if (this.currentState == this.imageTransform || this.currentState == this.imageState)
				{
					saveGrabState(this.imageTransform, this.downX, this.downY);
				}

				if (currentState == resizeHandle)
				{
					// 记录图片中心点
					PointF pos = getCenterPoint();
					// The pivot is the overlay center in view coordinates, so it matches the
					// view-space touch points used for rotation and scale.
					canvasToView(pos, pos);

					downX2 = pos.x;
					downY2 = pos.y;
					initRotateAndScale(this.imageTransform, downX2, downY2, this.downX, this.downY);
				}
				beginDrag(this.currentState, this.downX, this.downY);
				invalidate();
				break;
			}
			default:
			{
				super.onTouchStart(e);
				break;
			}
		}
	}

	@Override
	protected void onTouchMove(MotionEvent event)
	{
		switch (mode)
		{
			case 18: // 圆笔
			{
				// 移动笔刷终点
				this.currentState = this.savedState;
				float px, py;

				// 转换坐标
				float[] vd2 = new float[2];
				vd2[0] = event.getX();
				vd2[1] = event.getY();
				// The end point is clamped like the start, but the preview position below uses the
				// raw finger position.
				this.clampToImage(vd2, 0, 0);

				this.touchX = vd2[0];
				this.touchY = vd2[1];

				px = event.getX(); // mouse pos on view
				py = event.getY(); // mouse pos on view

				updatePreviewPosition(px, py);
				invalidate();
				break;
			}
			case 20: // XY轴翻转
			{
				if (this.currentState == this.imageTransform)
				{
					// 移动图片
					moveImage(this.imageTransform, event.getX(), event.getY());

					PointF center = getCenterPoint();
					canvasToView(center, center);
					float[] centerXY = new float[]{center.x, center.y};
					this.clampToImage(centerXY, 0, 0);
					center.set(centerXY[0], centerXY[1]);
					viewToCanvas(center, center);
					inverseMapPoint(center, center, new Matrix[] {this.baseState.matrix, this.imageState.matrix});

					this.imageTransform.translateX = center.x - this.imageTransform.pivotX;
					this.imageTransform.translateY = center.y - this.imageTransform.pivotY;
				}
				if (this.currentState == this.resizeHandle)
				{
					// Rotates and scales about the center captured at touch start, following the
					// finger.
					updateRotateAndScale(this.imageTransform, downX2, downY2, event.getX(), event.getY());
				}

				invalidate();
				break;
			}
			default:
			{
				super.onTouchMove(event);
				break;
			}
		}
	}

	@Override
	protected void onTouchUp(MotionEvent e)
	{
		switch (mode)
		{
			case 18:
			{
				this.currentState = this.savedState;
				isDrawingCircle = false;

				// 拖动结束时回调路径并清空笔刷预览图，让预览框消失
				if (callback2 != null)
				{
					// The path is reported only if onTouchStart ran for this gesture; a tap only
					// clears the preview.
					if (this.dragging)
					{
						RectF r = getCurImgShowRect();

						PointF original = new PointF(touchStartX, touchStartY);
						PointF move = new PointF(touchX, touchY);

						toImageRatio(original, original);
						toImageRatio(move, move);

						// Example: radius 48 on a 960-wide display rect gives 0.05.
						callback2.onPathChanged(original.x, original.y, move.x, move.y, radius / r.width());
					}
					previewX = 0;
					previewY = 0;
					callback2.onPreviewUpdate(null, 0, 0);
				}

				beginDrag(this.currentState, upX, upY);
				invalidate();
				break;
			}
			case 20:
			{
				// The display rect is read here so handle and scale values can be given as
				// fractions of its width.
				RectF r = getCurImgShowRect();
				if (this.currentState == this.mirrorHandle && this.callback2 != null && this.imageTransform != null)
				{
					float[] vd = new float[4];
					// Half the half-extent to the left. transformPoints rotates it; the start is
					// then replaced by the center, both are converted to view and then image
					// ratios, and vs is reused as the output.
					float[] vs = new float[] {0, 0, -(this.imageTransform.pivotX * this.imageTransform.scaleX) / 2, 0};
					transformPoints(vd, vs);
					PointF pos = getCenterPoint();
					vd[0] = pos.x;
					vd[1] = pos.y;
					canvasToViewPoints(vd, vd);
					toImageRatios(vs, vd);
					this.callback2.onHandleMoved(vs[0], vs[1], vs[2], vs[3], this.imageTransform.pivotX * this.imageTransform.scaleX / r.width());
				}
				else if (this.currentState == this.rotateHandle && this.callback2 != null && this.imageTransform != null)
				{
					float[] vd = new float[4];
					// Same as the mirror case but half the half-extent to the right.
					float[] vs = new float[] {0, 0, this.imageTransform.pivotX * this.imageTransform.scaleX / 2, 0};
					transformPoints(vd, vs);
					PointF pos = getCenterPoint();
					vd[0] = pos.x;
					vd[1] = pos.y;
					canvasToViewPoints(vd, vd);
					toImageRatios(vs, vd);
					this.callback2.onHandleMoved(vs[0], vs[1], vs[2], vs[3], this.imageTransform.pivotX * this.imageTransform.scaleX / r.width());
				}
				else if (this.currentState == this.resizeHandle || this.currentState == this.imageTransform)
				{
					if (this.callback2 != null && this.imageTransform != null)
					{
						// Sent after either a move or a resize, as overlay width times scaleX over
						// the display width.
						this.callback2.onScaleChanged(this.imageTransform.width * this.imageTransform.scaleX / r.width());
					}
				}

				// Ends the transform before the drag state is reset at the release point.
				finishTransform();
				beginDrag(this.currentState, upX, upY);
				invalidate();
				break;
			}
			default:
			{
				super.onTouchUp(e);
				break;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The overlay is drawn after the parent, so circles, icon and handles sit on top.
		drawOverlay(canvas);
	}

	@Override
	protected BaseView.ImageState hitTest(float... s)
	{
		switch (mode)
		{
			case 18:
				// In mode 18 every touch targets savedState.
				return super.savedState;
			case 20: // XY轴翻转
			{
				// The overlay takes priority and is tested with downX/downY rather than s.
				if(imageTransform != null)
					//点到头像才触发抓住头像
					if(hitTestImage(downX, downY))
					{
						return this.imageTransform;
					}

				BaseView.ImageState hit;

				hit = super.savedState;
				// Handle tests need x,y pairs; s is shifted by the view offset in place, then
				// mirror, rotate and resize are tried in that order.
				if (s.length % 2 == 0)
				{
					Matrix matrix = new Matrix();
					matrix.postTranslate(-offsetX, -offsetY);
					matrix.mapPoints(s);
					hit = hitTestHandle(this.mirrorHandle, s);
					if (hit == this.mirrorHandle)
					{
						return hit;
					}
					hit = hitTestHandle(this.rotateHandle, s);
					if (hit == this.rotateHandle)
					{
						return hit;
					}
					hit = hitTestHandle(this.resizeHandle, s);
				}
				return hit;
			}
			default:
				return super.hitTest(s);
		}
	}

	@Override
	protected void onLayoutSize(int w, int h)
	{
		// A size change drops any circle in progress and any grabbed target in both modes.
		super.onLayoutSize(w, h);

		switch (mode)
		{
			case 18:
			case 20:
			{
				// 重置绘制状态
				isDrawingCircle = false;
				currentState = savedState;
				break;
			}
		}
	}

	@Override
	public void setControlCallback(BaseView.ControlCallback callback)
	{
		// callback2 changes only for a TransformCallback; another callback type leaves the
		// previous callback2 in place.
		super.setControlCallback(callback);

		if (callback != null && callback instanceof TransformCallback)
		{
			callback2 = (TransformCallback) callback;
		}
	}

	// ==================== 手动调节画笔大小（滑块用） ====================

	/**
	 * 手动设置画笔大小（滑块用）
	 * @param value 滑块值
	 */
	public void setManualCircleSize(float value)
	{
		// Linear map with clamps: 0 gives 1.0, 40 gives 1.2, 100 or more gives 1.5, and negative
		// values give 1.0; nothing is redrawn here.
		float scale = (100f + value / 2f) / 100f;  // 0→1.0, 100→1.5
		if (scale < 1) scale = 1;
		else if (scale > 1.5) scale = 1.5f;

		this.radius = this.baseRadius * scale;
		if (this.radius < 1) this.radius = 1;
	}

	@Override
	public void setMode(int mode)
	{
		switch (mode)
		{
			case 18:			//圆笔
			case 20:			//头像翻转，旋转
			{
				// updateState runs before the mode changes; the gesture state is then reset and
				// the view redrawn.
				updateState();
				this.mode = mode;
				isDrawingCircle = false;
				currentState = savedState;
				invalidate();
				break;
			}
			default:
				super.setMode(mode);
				break;
		}
	}

}
