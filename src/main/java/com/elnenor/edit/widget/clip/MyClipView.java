/*
 * Shows an image inside a crop frame that the user can drag or resize, with the image optionally
 * turned in plane (rotation3) and tilted in perspective about its Y and X axes. The unrotated
 * image is kept in sourceBitmap, and drawRotatedBitmap renders the turned and tilted copy into
 * bitmap. onDraw paints that copy under a mask, a guide grid, a border and corner handles.
 * setImage must run before setImageRotation, since both bitmaps come from it, and cropBitmap
 * repeats the same rendering at the source's full size before handing it to the superclass crop.
 * Frame moves, resizes and aspect-ratio changes are reported through ClipScaleListener, and drawn
 * frames through AnimationListener.
 */
package com.elnenor.edit.widget.clip;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.os.Build;

import cn.garmevio.display.ClipView;
import cn.garmevio.display.ClipViewV2;
import cn.garmevio.tianutils.DisplayUtils;

public class MyClipView extends ClipView
{
	/**
	 * Number of cells per side in the guide grid; onDraw draws areaCount - 1 lines each way, so 3
	 * gives a three-by-three grid.
	 */
	protected int areaCount = 3;
	private int handleColor2 = 0xffb8a5f2;
	/**
	 * Factor applied to circleRadius while a handle is being dragged.
	 */
	private float pressedScale = 1.25f;
	private Paint paint2 = new Paint();
	/**
	 * In-plane rotation in degrees, applied by drawRotatedBitmap about the image center.
	 */
	protected float rotation3;
	/**
	 * Perspective tilt in degrees about the X axis; positive hinges on the top edge, negative on
	 * the bottom edge.
	 */
	protected float rotationX;
	/**
	 * Perspective tilt in degrees about the Y axis; positive hinges on the right edge, negative on
	 * the left edge.
	 */
	protected float rotationY;
	/**
	 * Shared by both tilt passes; each use is bracketed by save and restore so rotations do not
	 * build up between calls.
	 */
	protected Camera camera = new Camera();
	private ClipScaleListener clipScaleListener;
	/**
	 * Unrotated image from setImage; setImageRotation re-renders from this original into bitmap,
	 * so successive rotations do not compound.
	 */
	protected Bitmap sourceBitmap;
	protected float maxRotation = 90;
	private AnimationListener animationListener;
	/**
	 * Space left around the image when fitting it; setImage and resetLayout subtract it from the
	 * view size.
	 */
	private float margin = ((DisplayUtils.toPixel(30f) + 1) / 2 * 2);
	private float padding = ((DisplayUtils.toPixelInt(0) + 1) / 2 * 2);
	/**
	 * Resting radius of the corner handles.
	 */
	private float circleRadius = DisplayUtils.toPixel(30f) / 2f;

	public MyClipView(Activity context, int width, int height, ClipView.BitmapProvider provider)
	{
		super(context, width, height, provider);

		borderColor = 0xffb8a5f2;
		// onDraw fills the whole view with this value as a color before drawing anything else.
		touchIndex = 0xf0f0f0f0;
		rotationY = 0;
	}


	/**
	 * @param rotation3 zOrder
	 * @param rotationX xOrder
	 * @param rotationY yOrder
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void drawRotatedBitmap(Bitmap morphBitmap, Bitmap oriBim, float rotation3, float rotationY, float rotationX)
	{
		// Overwrites morphBitmap with oriBim turned and tilted, in three passes through two
		// temporary bitmaps of morphBitmap's size: in-plane rotation, then Y tilt, then X tilt.
		// Nothing is drawn if either bitmap is null. morphBitmap is read only for its size until
		// the last pass clears and overwrites it.
		if(morphBitmap == null || oriBim == null)
			return;
		//zOrder
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		Matrix drawMatrix = new Matrix();
		Bitmap bmOtem = Bitmap.createBitmap(morphBitmap.getWidth(), morphBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(bmOtem);
		drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		drawMatrix.reset();
		// Fill factor for the angle times the width ratio, so the source maps onto the target's
		// size; a 1000-wide source drawn into a 500-wide target gets half the fill factor.
		float scale = ClipViewV2.getRotateFillScale(oriBim.getWidth(), oriBim.getHeight(), (int) rotation3) * morphBitmap.getWidth() / oriBim.getWidth();
		// Centers the source in the target before scaling and rotating about the target's center.
		drawMatrix.postTranslate((morphBitmap.getWidth() - oriBim.getWidth()) / 2f, (morphBitmap.getHeight() - oriBim.getHeight()) / 2f);
		drawMatrix.postScale(scale, scale, (float) morphBitmap.getWidth() / 2, (float) morphBitmap.getHeight() / 2);
		drawMatrix.postRotate(rotation3, (float) morphBitmap.getWidth() / 2, (float) morphBitmap.getHeight() / 2);
		drawCanvas.drawBitmap(oriBim, drawMatrix, paint);
		// Camera depths scale the default -8 by how much larger the target is than the on-screen
		// image, so a full-size render in cropBitmap keeps the perspective seen in the view; a
		// target twice bitmapWidth gives -16.
		float depth = morphBitmap.getWidth() * -8f / bitmapWidth;
		float depth2 = morphBitmap.getHeight() * -8f / bitmapHeight;
		//clipview 画布
		Bitmap zOrede = Bitmap.createBitmap(morphBitmap.getWidth(), morphBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(zOrede);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		drawMatrix.reset();
		//yOder
		float cx = 0f;
		float cy = 0f;
		// Pivot for the Y tilt is the right edge's midpoint when positive and the left edge's
		// midpoint when negative; the pre and post translations move that point to the origin and
		// back around the camera matrix.
		if(rotationY > 0)
		{
			cx = -zOrede.getWidth();
			cy = -zOrede.getHeight() / 2f;
		}
		else if(rotationY < 0)
		{
			cy = -zOrede.getHeight() / 2f;
		}
		camera.save();
		camera.setLocation(0, 0, depth);
		camera.rotateY(rotationY);
		camera.getMatrix(drawMatrix);
		drawMatrix.preTranslate(cx, cy);
		drawMatrix.postTranslate(-cx, -cy);
		camera.restore();
		canvas.drawBitmap(bmOtem, drawMatrix, paint);
		// Each temporary is recycled as soon as it has been copied into the next pass.
		bmOtem.recycle();
		//morphBitmap 画布
		Canvas finalCanvas = new Canvas(morphBitmap);
		finalCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		finalCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		drawMatrix.reset();
		// Pivot for the X tilt is the top edge's midpoint when positive and the bottom edge's
		// midpoint when negative.
		if(rotationX > 0)
		{
			cx = -morphBitmap.getWidth() / 2f;
			cy = 0;
		}
		else if(rotationX < 0)
		{
			cx = -morphBitmap.getWidth() / 2f;
			cy = -morphBitmap.getHeight();
		}
		camera.save();
		camera.setLocation(0, 0, depth2);
		camera.rotateX(rotationX);
		camera.getMatrix(drawMatrix);
		drawMatrix.preTranslate(cx, cy);
		drawMatrix.postTranslate(-cx, -cy);
		camera.restore();
		finalCanvas.drawBitmap(zOrede, drawMatrix, paint);
		zOrede.recycle();
	}

	public void resetLayout(int viewWidth, int viewHeight, int canvasWdith, int canvasHeight)
	{
		//图像初始大小
		this.viewWidth = canvasWdith;
		this.viewHeight = canvasHeight;
		bitmapWidth = bitmap.getWidth();
	    bitmapHeight = bitmap.getHeight();
		centerX = bitmapWidth / 2f;
		centerY = bitmapHeight / 2f;
		offsetX = (this.viewWidth - bitmapWidth) / 2f;
		offsetY = (this.viewHeight - bitmapHeight) / 2f;
		float fw = (viewWidth - margin) / (float) bitmapWidth;
		float fh = ((viewHeight - margin) / (float) bitmapHeight);
		float defaultScale = fw > fh ? fh : fw;
		//根据屏幕大小对图片进行缩放
		float zoomScale2 = (this.viewWidth - margin) / (float) bitmapWidth < (this.viewHeight - margin) / (float) bitmapHeight ? ((this.viewWidth - margin) / (float) bitmapWidth)
				: ((this.viewHeight - margin) / (float) bitmapHeight);
		scaleX = scaleX * zoomScale2 / defaultScale;
		scaleY = scaleY * zoomScale2 / defaultScale;
		// -1 clears any handle drag; setAspectRatio(-1) frees the ratio and reports false to
		// ClipScaleListener.
		dragMode = -1;
		setAspectRatio(-1);
		invalidate();
	}

	public void setImage(Object sourceTag, Bitmap bmp)
	{
		this.sourceTag = sourceTag;
		// A supplied bitmap is used as is; otherwise the provider builds one for sourceTag, sized
		// to the view minus margin. If neither yields a bitmap, the view is only redrawn and the
		// previous sizes stay.
		if(bmp != null)
		{
			bitmap = bmp;
		}
		else
		{
			bitmap = bitmapProvider.createBitmap(sourceTag, (int) (viewWidth - margin), (int) ((viewHeight - margin)));
		}
		if(bitmap == null)
		{
			invalidate();
			return;
		}

		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		centerX = bitmapWidth / 2f;
		centerY = bitmapHeight / 2f;
		offsetX = (viewWidth - bitmapWidth) / 2f;
		offsetY = (viewHeight - bitmapHeight) / 2f;
		// Fit scale is the smaller of the width and height ratios, so the whole image fits; a
		// 2000x1000 image in a 1000x1000 view with margin 0 gets 0.5.
		float defaultScale = (viewWidth - margin) / (float) bitmapWidth < (viewHeight - margin) / (float) bitmapHeight ? (viewWidth - margin) / (float) bitmapWidth : ((viewHeight - margin) / (float) bitmapHeight);
		scaleX = scaleY = defaultScale;
		// The view's own rotation restarts at 0, but rotation3, rotationY and rotationX keep their
		// values and are reapplied below.
		rotation = 0;
		dragMode = -1;
		setAspectRatio(-1);
		invalidate();

		if(bitmap != null)
		{
			// The loaded image becomes sourceBitmap, and bitmap is replaced by a blank copy of the
			// same size into which the current rotations are rendered.
			sourceBitmap = bitmap;
			drawRotatedBitmap(bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888), sourceBitmap, rotation3, rotationY, rotationX);
		}
	}

	@Override
	protected void moveTop(float yDelta)
	{
		// Each move and resize override lets the superclass change the frame first, then reports
		// true to ClipScaleListener.
		super.moveTop(yDelta);
		if(clipScaleListener != null)
		{
			clipScaleListener.onScaleChanged(true);
		}
	}


	@Override
	protected void moveRect(float[] rect, float xDelta, float yDelta)
	{
		super.moveRect(rect, xDelta, yDelta);
		if(clipScaleListener != null)
		{
			clipScaleListener.onScaleChanged(true);
		}
	}


	@Override
	protected void moveBottom(float yDelta)
	{
		super.moveBottom(yDelta);
		if(clipScaleListener != null)
		{
			clipScaleListener.onScaleChanged(true);
		}
	}

	@Override
	protected void moveLeft(float xDelta)
	{
		super.moveLeft(xDelta);
		if(clipScaleListener != null)
		{
			clipScaleListener.onScaleChanged(true);
		}
	}

	@Override
	protected void moveRight(float xDelta)
	{
		super.moveRight(xDelta);
		if(clipScaleListener != null)
		{
			clipScaleListener.onScaleChanged(true);
		}
	}

	@Override
	protected void resizeTop(float yDelta, int dir)
	{
		super.resizeTop(yDelta, dir);
		if(clipScaleListener != null)
		{
			clipScaleListener.onScaleChanged(true);
		}
	}

	@Override
	protected void resizeBottom(float yDelta, int dir)
	{
		super.resizeBottom(yDelta, dir);
		if(clipScaleListener != null)
		{
			clipScaleListener.onScaleChanged(true);
		}
	}

	@Override
	protected void resizeLeft(float xDelta, int dir)
	{
		super.resizeLeft(xDelta, dir);
		if(clipScaleListener != null)
		{
			clipScaleListener.onScaleChanged(true);
		}
	}

	@Override
	protected void resizeRight(float xDelta, int dir)
	{
		super.resizeRight(xDelta, dir);
		if(clipScaleListener != null)
		{
			clipScaleListener.onScaleChanged(true);
		}
	}

	@Override
	public void setAspectRatio(float ratio)
	{
		super.setAspectRatio(ratio);
		// -1 means a free ratio and reports false; any fixed ratio reports true.
		if(ratio != -1)
		{
			if(clipScaleListener != null)
			{
				clipScaleListener.onScaleChanged(true);
			}
		}
		else
		{
			if(clipScaleListener != null)
			{
				clipScaleListener.onScaleChanged(false);
			}
		}
	}

	public void setImageRotation(float rotation)
	{
		// Re-renders bitmap from sourceBitmap with the new angle; does nothing if setImage has not
		// supplied both bitmaps.
		rotation3 = rotation;
		drawRotatedBitmap(bitmap, sourceBitmap, rotation3, rotationY, rotationX);
	}


	@Override
	public Bitmap cropBitmap(Bitmap srcImage)
	{
		if(srcImage == null) return null;
		// When rotation3 is a multiple of 180 and both tilts are 0, the source goes straight to
		// the superclass crop; otherwise it is first rendered with all three rotations.
		float roationZ = Math.abs(rotation3 % 180);
		Bitmap bim;
		if(roationZ != 0 || rotationY != 0 || rotationX != 0)
		{
			// Output size comes from the angle's bound scale applied to the full source, at least
			// 1x1, so the crop works at source resolution rather than screen size.
			float scale = ClipViewV2.getRotateBoundScale(srcImage.getWidth(), srcImage.getHeight(), (int) rotation3);
			int w = (int) (srcImage.getWidth() * scale);
			int h = (int) (srcImage.getHeight() * scale);
			if(w < 1) w = 1;
			if(h < 1) h = 1;
			bim = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawRotatedBitmap(bim, srcImage, rotation3, rotationY, rotationX);
			Bitmap result = super.cropBitmap(bim);
			// The intermediate render is recycled once the superclass has cropped it.
			bim.recycle();
			bim = result;
		}
		else
		{
			bim = super.cropBitmap(srcImage);
		}

		return bim;
	}


	@Override
	public void drawTopHandle(Canvas canvas, boolean isPressed)
	{
		// Only sets up paint2. The top and right edge handles draw nothing and the left and bottom
		// ones are empty, so only the four corner circles appear.
		paint2.reset();
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(handleColor2);
	}


	@Override
	public void drawLeftHandle(Canvas canvas, boolean isPressed)
	{
	}


	@Override
	public void drawBottomHandle(Canvas canvas, boolean isPressed)
	{
	}


	@Override
	public void drawRightHandle(Canvas canvas, boolean isPressed)
	{
		paint2.reset();
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(handleColor2);
	}


	@Override
	public void drawTopRightHandle(Canvas canvas, boolean isPressed)
	{
		paint2.reset();
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(handleColor2);
		// onDraw has already translated the canvas to the handle's position, so the circle is
		// centered at the origin.
		canvas.drawCircle(0, 0, isPressed ? circleRadius * pressedScale : circleRadius, paint2);
	}


	@Override
	public void drawBottomRightHandle(Canvas canvas, boolean isPressed)
	{
		paint2.reset();
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(handleColor2);
		canvas.drawCircle(0, 0, isPressed ? circleRadius * pressedScale : circleRadius, paint2);
	}

	@Override
	public void drawBottomLeftHandle(Canvas canvas, boolean isPressed)
	{
		paint2.reset();
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(handleColor2);
		canvas.drawCircle(0, 0, isPressed ? circleRadius * pressedScale : circleRadius, paint2);
	}

	@Override
	public void drawCircleHandle(Canvas canvas, boolean isPressed)
	{
		// Used by onDraw for the top-left corner handle.
		paint2.reset();
		paint2.setAntiAlias(true);
		paint2.setFilterBitmap(true);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(handleColor2);
		float radius;
		if(isPressed)
			radius = circleRadius * pressedScale;
		else
			radius = circleRadius;
		canvas.drawCircle(0, 0, radius, paint2);

	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		paint2.reset();
		// The whole view is filled first, so it is painted even when there is no bitmap.
		paint2.setColor(touchIndex);
		canvas.drawRect(0, 0, viewWidth, viewHeight, paint2);
		if(bitmap != null && !bitmap.isRecycled())
		{
			// While the animator runs, each frame blends baseMatrix toward the target scale and
			// angle by the current fraction; at 0.5 with animScaleX 2 the X scale is 1.5.
			// invalidate requests the next frame, and the listener gets true on every frame.
			if(animating && !animator.isFinished())
			{
				float per = animator.getCurrentValue();
				drawMatrix.set(baseMatrix);
				drawMatrix.postScale(1 + (animScaleX - 1) * per, 1 + (animScaleY - 1) * per, offsetX + centerX, offsetY + centerY);
				drawMatrix.postRotate(animAngle * per, offsetX + centerX, offsetY + centerY);
				canvas.drawBitmap(bitmap, drawMatrix, null);
				invalidate();
				if(animationListener != null)
				{
					animationListener.onStateChanged(true);
				}
			}
			else
			{
				// Static frame: scale and rotate about the image center, then offset into the
				// view.
				animating = false;

				canvas.setDrawFilter(drawFilter);
				drawMatrix.reset();
				drawMatrix.postScale(scaleX, scaleY, centerX, centerY);
				drawMatrix.postRotate(rotation, centerX, centerY);
				drawMatrix.postTranslate(offsetX, offsetY);
				paint2.reset();
				paint2.setAntiAlias(true);
				paint2.setFilterBitmap(true);
				canvas.drawBitmap(bitmap, drawMatrix, paint2);

				float ww = Math.abs(bitmapWidth * scaleX) / 2f;
				float hh = Math.abs(bitmapHeight * scaleY) / 2f;
				// When rotation is not a multiple of 180, the displayed half-width and half-height
				// are swapped through their sum: hh takes ww, and ww takes the old hh.
				if(rotation % 180 != 0)
				{
					float t = ww + hh;
					hh = t - hh;
					ww = t - hh;
				}
				paint2.reset();
				paint2.setAntiAlias(true);
				paint2.setFilterBitmap(true);
				paint2.setStyle(Paint.Style.FILL);
				paint2.setColor(maskColor);
				//left
				canvas.drawRect(offsetX + centerX - ww, offsetY + centerY - hh, cropRect[0], offsetY + centerY + hh, paint2);
				canvas.drawRect(cropRect[0], offsetY + centerY - hh, cropRect[2], cropRect[1], paint2);
				//right
				canvas.drawRect(cropRect[2], offsetY + centerY - hh, offsetX + centerX + ww, offsetY + centerY + hh, paint2);
				canvas.drawRect(cropRect[0], (cropRect[3] + 0), cropRect[2], offsetY + centerY + hh, paint2);
				//区域线
				if(guideWidth > 0)
				{
					paint2.reset();
					paint2.setStrokeCap(Paint.Cap.SQUARE);
					paint2.setStrokeJoin(Paint.Join.BEVEL);
					paint2.setStyle(Paint.Style.STROKE);
					paint2.setStrokeWidth(guideWidth);
					paint2.setColor(guideColor);
					paint2.setPathEffect(dashEffect);
					paint2.setAntiAlias(true);
					float width = cropRect[2] - cropRect[0];
					// Lines sit at each 1/areaCount of the frame. Odd lines use guideWidth and
					// even ones borderWidth, so with 3 cells the second line in each direction is
					// drawn at border width.
					float height = (cropRect[3] - cropRect[1]) / areaCount;
					for(int i = 1; i < areaCount; i++)
					{
						float x0 = cropRect[0];
						float y0 = cropRect[1] + i * height;
						float x1 = cropRect[2];
						float y1 = y0;
						if(i % 2 == 0)
						{
							paint2.setStrokeWidth(borderWidth);
							paint2.setColor(guideColor);
						}
						else
						{
							paint2.setStrokeWidth(guideWidth);
							paint2.setColor(guideColor);
						}
						canvas.drawLine(x0, y0, x1, y1, paint2);
					}
					width = width / areaCount;
					for(int i = 1; i < areaCount; i++)
					{
						float y0 = cropRect[1];
						float y1 = cropRect[3];
						float x0 = cropRect[0] + i * width;
						float x1 = x0;
						if(i % 2 == 0)
						{
							paint2.setStrokeWidth(borderWidth);
							paint2.setColor(guideColor);
						}
						else
						{
							paint2.setStrokeWidth(guideWidth);
							paint2.setColor(guideColor);
						}
						canvas.drawLine(x0, y0, x1, y1, paint2);
					}
				}
				if(borderWidth > 0)
				{
					paint2.reset();
					paint2.setStrokeCap(Paint.Cap.SQUARE);
					paint2.setStrokeJoin(Paint.Join.BEVEL);
					paint2.setStyle(Paint.Style.STROKE);
					paint2.setStrokeWidth(borderWidth);
					paint2.setColor(borderColor);
					canvas.drawRect(cropRect[0], cropRect[1], cropRect[2], cropRect[3], paint2);
				}
				//左上角小圈
				canvas.save();
				canvas.translate(cropRect[0], cropRect[1]);
				// dragMode indexes handles clockwise from the top-left corner (0) through top,
				// top-right, right, bottom-right, bottom and bottom-left to left (7); the matching
				// handle is drawn pressed.
				if(dragMode == 0)
				{
					drawCircleHandle(canvas, true);
				}
				else
				{
					drawCircleHandle(canvas, false);
				}
				canvas.restore();
				canvas.save();
				canvas.translate((cropRect[0] + cropRect[2]) / 2, cropRect[1]);
				if(dragMode == 1)
				{
					drawTopHandle(canvas, true);
				}
				else
				{
					drawTopHandle(canvas, false);
				}
				canvas.restore();
				//右上角小圈
				canvas.save();
				canvas.translate(cropRect[2], cropRect[1]);
				if(dragMode == 2)
				{
					drawTopRightHandle(canvas, true);
				}
				else
				{
					drawTopRightHandle(canvas, false);
				}
				canvas.restore();
				canvas.save();
				canvas.translate(cropRect[2], (cropRect[1] + cropRect[3]) / 2);
				if(dragMode == 3)
				{
					drawRightHandle(canvas, true);
				}
				else
				{
					drawRightHandle(canvas, false);
				}
				canvas.restore();

				//右下小圈
				canvas.save();
				canvas.translate(cropRect[2], cropRect[3]);
				if(dragMode == 4)
				{
					drawBottomRightHandle(canvas, true);
				}
				else
				{
					drawBottomRightHandle(canvas, false);
				}
				canvas.restore();
				canvas.save();
				canvas.translate((cropRect[0] + cropRect[2]) / 2, cropRect[3]);
				if(dragMode == 5)
				{
					drawBottomHandle(canvas, true);
				}
				else
				{
					drawBottomHandle(canvas, false);
				}
				canvas.restore();
				//左下角小圈
				canvas.save();
				canvas.translate(cropRect[0], cropRect[3]);
				if(dragMode == 6)
				{
					drawBottomLeftHandle(canvas, true);
				}
				else
				{
					drawBottomLeftHandle(canvas, false);
				}
				canvas.restore();
				canvas.save();
				canvas.translate((cropRect[0]), (cropRect[1] + cropRect[3]) / 2);
				if(dragMode == 7)
				{
					drawLeftHandle(canvas, true);
				}
				else
				{
					drawLeftHandle(canvas, false);
				}
				canvas.restore();
				if(animationListener != null)
				{
					// Reports false once a static frame has been drawn.
					animationListener.onStateChanged(false);
				}
			}
		}
		canvas.restore();
	}


	public void setAnimatTime(int millisecond)
	{
		this.animDuration = millisecond;
	}

	/**
	 * 设置剪切动画监听
	 */
	public void setAnimationLisenner(AnimationListener animationLisenner)
	{
		this.animationListener = animationLisenner;
	}

	public void setAreaCount(int areaCount)
	{
		// Takes effect on the next onDraw; nothing is redrawn here.
		this.areaCount = areaCount;
	}

	public void setClipScaleChangLisenner(ClipScaleListener clipTypeLisenner)
	{
		this.clipScaleListener = clipTypeLisenner;
	}

	/**
	 * Receives true when the frame is moved, resized or given a fixed ratio, and false when the
	 * ratio is reset to free.
	 */
	public interface ClipScaleListener
	{
		void onScaleChanged(boolean status);
	}

	/**
	 * Receives true on each animated frame and false after a static frame.
	 */
	public interface AnimationListener
	{
		void onStateChanged(boolean status);
	}
}
