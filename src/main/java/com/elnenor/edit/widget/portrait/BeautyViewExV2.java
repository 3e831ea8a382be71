/*
 * Adds face-rectangle selection and animated zooming to the portrait beauty view. Touch handlers
 * decide whether an up event is a tap and then either pick a face (in mode 2) or feed a double-tap
 * detector that zooms in on the tap point or back out. updateFaceRects turns the normalized face
 * boxes in FaceFeatureCache into view-space rectangles, which are used for drawing the overlay,
 * hit testing and zoomToFace. The zoom animations rebuild transformState.matrix on every frame
 * from initialMatrix and the tweener value, repost themselves every 1 ms until the tweener
 * finishes, and then run finishRunnable to mark the view idle and clear the clamp offsets.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.easing.Tweener;

import cn.garmevio.tianutils.DisplayUtils;

import cn.garmevio.tianutils.MathUtils2;

import com.elnenor.camera21.R;
import com.elnenor.edit.widget.face.FaceFeatureCache;

import java.util.ArrayList;

public class BeautyViewExV2 extends BeautyViewEx
{
	/**
	 * Index into faceRects of the face to highlight and to zoom to; -1 means no face is selected,
	 * and zoomToFace does nothing for an out-of-range value.
	 */
	public int selectedIndex = -1;
	public boolean highlightEnabled = true;

	protected int touchSlop;
	protected long lastTapTime = 0;
	protected float tapX = 0;
	protected float tapY = 0;
	protected float targetZoom = 2.0f;
	/**
	 * Cleared by a second pointer or by moving more than touchSlop from the down point, so that
	 * drags and pinches never count as taps.
	 */
	protected boolean isTap = true;
	/**
	 * Runs one post after an animation ends: sets idle so that taps are handled again and zeroes
	 * the clamp offsets that zoomAndClamp left for animateZoomAt.
	 */
	protected Runnable finishRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			idle = true;
			BeautyViewExV2.this.focusY = 0.0f;
			BeautyViewExV2.this.focusY = 0.0f;
			offsetX = 0.0f;
			offsetY = 0.0f;
		}
	};

	protected int highlightColor;
	protected int mode = -1;
	protected PathEffect dashEffect = new DashPathEffect(new float[]{12.0f, 6.0f}, 1);
	protected PorterDuffXfermode srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	/**
	 * Flat point buffer in bitmap pixels: entries 0-3 hold the bitmap bounds, then four entries
	 * (left, top, right, bottom) per face; mappedRects holds the same layout after the base and
	 * image matrices are applied.
	 */
	protected float[] rawRects;
	protected float[] mappedRects;
	/**
	 * View-space face rectangles, rebuilt by every updateFaceRects call and indexed the same way
	 * as FaceFeatureCache.faceRects.
	 */
	protected ArrayList<RectF> faceRects = new ArrayList<RectF>();

	public BeautyViewExV2(Context context)
	{
		super(context);
	}

	@Override
	protected void initDefaults()
	{
		super.initDefaults();
		touchSlop = DisplayUtils.toPixels(20);
		maxScale = 15.0f;
		minScale = 0.5f;
		highlightColor = getResources().getColor(R.color.camera_21_main_color);
	}

	public int getMode()
	{
		return mode;
	}

	@Override
	protected void onPointerDown(MotionEvent event)
	{
		// Restoring the saved state before the base class handles the event keeps a new gesture
		// from starting from a state left by an earlier one.
		currentState = savedState;
		super.onPointerDown(event);
		isTap = false;
	}

	@Override
	protected void onTouchDown(MotionEvent event)
	{
		currentState = savedState;
		super.onTouchDown(event);
		isTap = true;
	}

	@Override
	protected void onTouchMove(MotionEvent event)
	{
		super.onTouchMove(event);
		if(MathUtils2.distance(downX-event.getX(), downY-event.getY()) > touchSlop)
		{
			isTap = false;
		}
	}

	@Override
	protected void onTouchUp(MotionEvent event)
	{
		// When the finger lands on a face in mode 2 and a listener is set, the method returns
		// early and skips super.onTouchUp. Without a listener it falls through to super with mode
		// already reset to -1.
		if(isTap && idle)
		{
			if(mode == 2)
			{
				int index = hitTestRect(downX, downY);
				if(index != -1)
				{
					mode = -1;
					if(modeListener != null)
					{
						modeListener.onFaceSelected(index);
						return;
					}
				}
				else
				{
					handleDoubleTap(event);
				}
			}
			else
			{
				handleDoubleTap(event);
			}
		}
		else
		{
			// Any non-tap breaks a pending double tap, so the next tap starts a new pair.
			lastTapTime = 0;
		}

		super.onTouchUp(event);
	}

	protected Runnable fitRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			animateFit();
		}
	};

	protected Runnable zoomRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			animateZoomAt(focusX, focusY);
		}
	};

	/**
	 * Fits the image back to the view, one frame per call. With t as the tweener value, the scale
	 * factor is (zoomRatio-1)*t+1, so t=0 gives 1 and t=1 gives zoomRatio; for zoomRatio 0.25 and
	 * t 0.5 this is 0.625. The image is scaled about its own center, and t times the gap between
	 * the view center and the new image center is then added as translation.
	 */
	protected void animateFit()
	{
		if(transformState != null)
		{
			// Each frame starts from initialMatrix, so the scale and translation are absolute for
			// this t and do not build up over frames.
			transformState.matrix.set(initialMatrix);
			RectF rawRect = new RectF(0, 0, imageState.bitmap.getWidth(), imageState.bitmap.getHeight());
			RectF mappedRect = new RectF();
			Matrix[] ms = new Matrix[2]; ms[0] = baseState.matrix; ms[1] = transformState.matrix;
			transformRect(mappedRect, rawRect, ms);
			PointF imgCenter = new PointF(mappedRect.left+mappedRect.width()/2, mappedRect.top+mappedRect.height()/2);

			PointF p1 = new PointF();
			PointF viewCenter = new PointF(getWidth() / 2.0f, getHeight() / 2.0f);
			mapPointToImage(viewCenter, viewCenter);
			Matrix[] ms1 = new Matrix[1]; ms1[0] = baseState.matrix;

			transformPoint(p1, imgCenter, ms1);
			transformState.matrix.postScale((zoomRatio-1)*tweener.getCurrentValue()+1, (zoomRatio-1)*tweener.getCurrentValue()+1, p1.x, p1.y);

			ms[1] = transformState.matrix;
			transformRect(mappedRect, rawRect, ms);
			imgCenter.set(mappedRect.left+mappedRect.width()/2, mappedRect.top+mappedRect.height()/2);

			transformPoint(viewCenter, viewCenter, ms1);
			transformPoint(imgCenter, imgCenter, ms1);

			float offsetX = viewCenter.x - imgCenter.x;
			float offsetY = viewCenter.y - imgCenter.y;
			transformState.matrix.postTranslate(offsetX * tweener.getCurrentValue(), offsetY * tweener.getCurrentValue());
			invalidate();

			// Reposting fitRunnable after 1 ms drives the animation until the tweener reports it
			// is finished.
			if(!tweener.isFinished())
			{
				postDelayed(fitRunnable, 1);
			}
			else
			{
				initialMatrix.reset();
				if(modeListener != null)
					modeListener.onAnimationEnd();
				postDelayed(finishRunnable, 1);
			}
		}
	}

	protected float offsetX;
	protected float offsetY;
	/**
	 * Zooms about the focus point, one frame per call. It uses the same interpolated scale as
	 * animateFit, moves the focus toward the view center, and adds t times the clamp offsets from
	 * zoomAndClamp so that the image edges end inside the allowed area.
	 */
	protected void animateZoomAt(float pX, float pY)
	{
		if(transformState != null)
		{
			transformState.matrix.set(initialMatrix);
			PointF pf = new PointF(pX, pY);
			PointF pf1 = new PointF();
			Matrix[] ms = new Matrix[1];
			ms[0] = baseState.matrix;
			transformPoint(pf1, pf, ms);

			transformState.matrix.postScale((zoomRatio-1)*tweener.getCurrentValue()+1, (zoomRatio-1)*tweener.getCurrentValue()+1, pf1.x, pf1.y);
			PointF center = new PointF(getWidth() / 2.0f, getHeight() / 2.0f);
			mapPointToImage(center, center);
			transformPoint(center, center, ms);
			transformPoint(pf, pf, ms);
			float offsetX = center.x - pf.x;
			float offsetY = center.y - pf.y;
			transformState.matrix.postTranslate(offsetX * tweener.getCurrentValue(), offsetY * tweener.getCurrentValue());
			transformState.matrix.postTranslate(this.offsetX * tweener.getCurrentValue(), this.offsetY * tweener.getCurrentValue());
			invalidate();

			if(!tweener.isFinished())
			{
				postDelayed(zoomRunnable, 1);
			}
			else
			{
				initialMatrix.reset();
				if(modeListener != null)
					modeListener.onAnimationEnd();
				postDelayed(finishRunnable, 1);
			}
		}
	}

	public void zoomToFit()
	{
		// Removing both pending runnables first stops a running animation from writing to the same
		// matrix as the new one.
		removeCallbacks(zoomRunnable);
		removeCallbacks(fitRunnable);
		if(tweener == null)
		{
			tweener = new Tweener();
		}
		mode = 2;
		final float currentScale = getScaleByW();
		// The reciprocal of the current width scale undoes it, so an image at 4x gets zoomRatio
		// 0.25.
		zoomRatio = 1/currentScale;
		this.startAnimation(imageState, 0.0f, 1.0f, 500, 258);
		post(fitRunnable);
	}

	/**
	 * Zooms in on the face at selectedIndex. The target scale is computed by scaling
	 * imageState.matrix for a trial and reading back getScaleByW, after which the saved matrix is
	 * restored. The result is capped at maxScale and divided by the current scale so that
	 * zoomRatio is relative.
	 */
	public void zoomToFace()
	{
		removeCallbacks(zoomRunnable);
		removeCallbacks(fitRunnable);
		if(tweener == null)
		{
			tweener = new Tweener();
		}
		updateFaceRects();
		updateState();
		if(faceRects != null && selectedIndex >= 0 && selectedIndex < faceRects.size())
		{
			RectF roundRect = faceRects.get(selectedIndex);
			Matrix last = new Matrix();
			last.set(imageState.matrix);
			// Picks the scale that lets the face fill the view on its tighter side; a 200x100 face
			// in a 1000x800 view gives min(5, 8) = 5.
			float newScale = Math.min(getWidth() / roundRect.width(), getHeight() / roundRect.height());
			PointF center = new PointF(roundRect.left + roundRect.width() / 2, roundRect.top + roundRect.height() / 2);
			Matrix[] ms = new Matrix[1];
			ms[0] = baseState.matrix;
			transformPoint(center, center, ms);
			float curScale = getScaleByW();
			// If the image is already zoomed past the face-filling scale, the trial scale becomes
			// the reciprocal of the current scale.
			if(curScale > newScale)
			{
				newScale = 1 / curScale;
			}
			imageState.matrix.postScale(newScale, newScale, center.x, center.y);
			zoomRatio = getScaleByW();
			// Capping keeps the final scale at maxScale: at curScale 5, zoomRatio becomes 15/5 =
			// 3.
			if(zoomRatio >= maxScale)
				zoomRatio = maxScale / curScale;
			else
				zoomRatio = zoomRatio / curScale;
			imageState.matrix.set(last);
			focusX = roundRect.left + roundRect.width() / 2;
			focusY = roundRect.top + roundRect.height() / 2;
			startAnimation(imageState, 0.0f, 1.0f, 500, 258);
			// Runs on imageState.matrix to compute this.offsetX and this.offsetY before
			// zoomRunnable starts reading them.
			zoomAndClamp(focusX, focusY);
			post(zoomRunnable);
		}
	}

	/**
	 * Applies the full zoom to imageState.matrix, then works out how far the result must shift to
	 * respect the bounds. dstRect is the allowed area: the whole view on each axis the image
	 * covers, or the computeRectForRatio bounds on an axis where it is smaller. If the image is
	 * smaller than the view on both axes, dstRect stays empty and the offsets keep their earlier
	 * values.
	 */
	protected void zoomAndClamp(float pX, float pY)
	{
		PointF pf = new PointF(pX, pY);
		PointF pf1 = new PointF();
		Matrix[] ms = new Matrix[1];
		ms[0] = baseState.matrix;
		transformPoint(pf1, pf, ms);

		imageState.matrix.postScale(zoomRatio, zoomRatio, pf1.x, pf1.y);
		PointF center = new PointF(getWidth() / 2.0f, getHeight() / 2.0f);
		mapPointToImage(center, center);
		transformPoint(center, center, ms);
		transformPoint(pf, pf, ms);
		float offsetX = center.x - pf.x;
		float offsetY = center.y - pf.y;
		imageState.matrix.postTranslate(offsetX, offsetY);

		RectF srcRect = getCurImgLogicRect();
		RectF dstRect = new RectF();
		if(srcRect.width() >= getWidth() * 1.0f && srcRect.height() >= getHeight() * 1.0f)
		{
			dstRect.set(0, 0, getWidth(), getHeight());
		}
		else if(srcRect.width() < getWidth() * 1.0f && srcRect.height() >= getHeight() * 1.0f)
		{
			RectF newRc = computeRectForRatio(srcRect.width() / imageState.bitmap.getWidth());
			dstRect.set(newRc.left, 0, newRc.width() + newRc.left, getHeight());
		}
		else if(srcRect.width() >= getWidth() * 1.0f && srcRect.height() < getHeight() * 1.0f)
		{
			RectF newRc = computeRectForRatio(srcRect.width() / imageState.bitmap.getWidth());
			dstRect.set(0, newRc.top, getWidth(), newRc.top + newRc.height());
		}
		limitRect(dstRect, dstRect);
		transformLogicRect(srcRect, srcRect, ms);
		transformLogicRect(dstRect, dstRect, ms);

		if(!dstRect.isEmpty())
		{
			// The first corner of the image found inside the allowed area gets the edge
			// correction; for example, a top-left corner at (30, 20) inside a dstRect starting at
			// (0, 0) gives offsets of (-30, -20), which pulls that gap closed. The last four cases
			// test one image edge against a dstRect edge and correct only that axis.
			if(dstRect.contains(srcRect.left, srcRect.top))
			{
				this.offsetX = dstRect.left - srcRect.left;
				this.offsetY = dstRect.top - srcRect.top;
			}
			else if(dstRect.contains(srcRect.left, srcRect.bottom))
			{
				this.offsetX = dstRect.left - srcRect.left;
				this.offsetY = dstRect.bottom - srcRect.bottom;
			}
			else if(dstRect.contains(srcRect.right, srcRect.top))
			{
				this.offsetX = dstRect.right - srcRect.right;
				this.offsetY = dstRect.top - srcRect.top;
			}
			else if(dstRect.contains(srcRect.right, srcRect.bottom))
			{
				this.offsetX = dstRect.right - srcRect.right;
				this.offsetY = dstRect.bottom - srcRect.bottom;
			}
			else if(dstRect.contains(srcRect.left, dstRect.top))
			{
				this.offsetX = dstRect.left - srcRect.left;
				this.offsetY = 0;
			}
			else if(dstRect.contains(srcRect.right, dstRect.top))
			{
				this.offsetX = dstRect.right - srcRect.right;
				this.offsetY = 0;
			}
			else if(dstRect.contains(dstRect.left, srcRect.top))
			{
				this.offsetX = 0;
				this.offsetY = dstRect.top - srcRect.top;
			}
			else if(dstRect.contains(dstRect.left, srcRect.bottom))
			{
				this.offsetX = 0;
				this.offsetY = dstRect.bottom - srcRect.bottom;
			}
		}
	}

	@Override
	public void setControlCallback(BaseView.ControlCallback callback)
	{
		super.setControlCallback(callback);
		// A callback that does not implement OnFaceSelectListener leaves the current listener
		// unchanged.
		if(callback != null && callback instanceof OnFaceSelectListener)
			modeListener = (OnFaceSelectListener)callback;
	}

	private OnFaceSelectListener modeListener;

	public interface OnFaceSelectListener extends BaseView.ControlCallback
	{
		void onFaceSelected(int faceIndex);
		void onAnimationEnd();
	}

	/**
	 * Maps the touch point with mapPointToImage and returns the first face rectangle that contains
	 * it, so with overlapping rectangles the lower index wins.
	 */
	private int hitTestRect(float x, float y)
	{
		if(faceRects != null && faceRects.size() > 0)
		{
			for(int i = 0, count = faceRects.size(); i < count; ++i)
			{
				RectF rect = faceRects.get(i);
				PointF pf = new PointF(x, y);
				mapPointToImage(pf, pf);
				if(rect.contains(pf.x, pf.y))
					return i;
			}
		}
		return -1;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(mode == 2 && imageState != null)
		{
			drawFaceRects(canvas);
		}
	}

	/**
	 * Draws on a separate layer, filled with one color over the whole view. Drawing each face with
	 * a transparent color in SRC_IN mode clears the layer inside the face, because SRC_IN keeps
	 * the source color only where the layer already has alpha. Dashed outlines are then drawn over
	 * every face, and the selected one uses highlightColor when highlighting is enabled.
	 */
	protected void drawFaceRects(Canvas canvas)
	{
		// Refreshes mappedRects so that the rectangles follow the current image matrix on this
		// frame.
		updateFaceRects();

		int sc = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
		canvas.translate(canvasOffsetX, canvasOffsetY);
		canvas.drawColor(0x8c000000);
		if(FaceFeatureCache.faceRects != null && FaceFeatureCache.faceRects.length > 0)
		{
			for(int i = 0; i < FaceFeatureCache.faceRects.length; ++i)
			{
				int index = i << 2;
				index += 4;
				paint.reset();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				paint.setColor(0x00000000);
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(0.0f);
				paint.setXfermode(srcInMode);
				canvas.drawRect(mappedRects[index], mappedRects[index + 1], mappedRects[index + 2], mappedRects[index + 3], paint);
			}
			for(int i = 0; i < FaceFeatureCache.faceRects.length; ++i)
			{
				int index = i << 2;
				index += 4;
				paint.reset();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				paint.setColor(0xffffffff);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4.0f);
				paint.setPathEffect(dashEffect);
				if(i == selectedIndex && highlightEnabled)
					paint.setColor(highlightColor);
				canvas.drawRect(mappedRects[index], mappedRects[index + 1], mappedRects[index + 2], mappedRects[index + 3], paint);
			}
		}
		canvas.restoreToCount(sc);
	}

	/**
	 * Rebuilds the face rectangles in view space. Returns without any change while there is no
	 * bitmap.
	 */
	public void updateFaceRects()
	{
		// first four entries hold the bitmap bounds, followed by four per face rect
		int size = 4;
		if(FaceFeatureCache.faceRects != null && FaceFeatureCache.faceRects.length > 0)
		{
			size += (FaceFeatureCache.faceRects.length << 2);
		}

		Bitmap bmp;
		if(imageState == null || imageState.bitmap == null)
		{
			bmp = null;
		}
		else
		{
			bmp = imageState.bitmap;
		}
		if(bmp == null)
		{
			return;
		}
		// The buffers only grow, so with fewer faces the extra entries at the end are kept but not
		// read.
		if(rawRects == null || rawRects.length < size)
		{
			rawRects = new float[size];
			mappedRects = new float[size];
		}

		rawRects[0] = 0;
		rawRects[1] = 0;
		rawRects[2] = bmp.getWidth();
		rawRects[3] = imageState.bitmap.getHeight();
		if(FaceFeatureCache.faceRects != null && FaceFeatureCache.faceRects.length > 0)
		{
			for(int i = 0; i < FaceFeatureCache.faceRects.length; ++i)
			{
				int index = i << 2;
				index += 4;
				// Face entries 6 and 7 are the left and top, and 8 and 9 are the width and height,
				// each as a fraction of the bitmap size. For a 1000x800 bitmap and 0.2, 0.25, 0.3,
				// 0.4 the rectangle is 200, 200, 500, 520.
				rawRects[index] = rawRects[2] * FaceFeatureCache.faceRects[i][6];
				rawRects[index + 1] = rawRects[3] * FaceFeatureCache.faceRects[i][7];
				rawRects[index + 2] = rawRects[index] + rawRects[2] * FaceFeatureCache.faceRects[i][8];
				rawRects[index + 3] = rawRects[index+1] + rawRects[3] * FaceFeatureCache.faceRects[i][9];
			}
		}
		Matrix[] ms = new Matrix[2];
		ms[0] = this.baseState.matrix;
		ms[1] = this.imageState.matrix;
		transformPoints(mappedRects, rawRects, ms);

		faceRects.clear();
		if(FaceFeatureCache.faceRects != null && FaceFeatureCache.faceRects.length > 0)
		{
			for(int i = 0; i < FaceFeatureCache.faceRects.length; ++i)
			{
				int index = i << 2;
				index += 4;
				RectF rect = new RectF(mappedRects[index], mappedRects[index + 1], mappedRects[index + 2], mappedRects[index + 3]);
				faceRects.add(rect);
			}
		}
	}

	/**
	 * The first tap records its time and down point. A second tap within 800 ms and within
	 * touchSlop of it zooms, and lastTapTime is reset so that a third tap starts a new pair. The
	 * ratio w of the shown width to the fitted width chooses the action; nothing happens when w is
	 * below 1.
	 */
	private void handleDoubleTap(MotionEvent event)
	{
		long ts = java.lang.System.currentTimeMillis();
		if(Math.abs(ts - lastTapTime) < 800 && MathUtils2.distance(tapX - event.getX(), tapY - event.getY()) <= touchSlop)
		{
			lastTapTime = 0;
			Matrix nowMtx = new Matrix();
			nowMtx.set(imageState.matrix);
			RectF nowRC = getCurImgShowRect();
			RectF baseRC = getOrgImgShowRect();
			float w = nowRC.width() / baseRC.width();
			if(tweener == null)
			{
				tweener = new Tweener();
			}
			// With maxScale 15 the split point is 8. Below it the view zooms in by targetZoom, and
			// when that would reach maxScale the ratio is reduced: at w 7.8, 2x would give 15.6,
			// so zoomRatio becomes 15/7.8, about 1.92.
			if(w >= 1.0f && w < (maxScale + 1.0f) * 0.5f)
			{
				zoomRatio = targetZoom;
				nowMtx.postScale(zoomRatio, zoomRatio);
				RectF rawRect = new RectF(0, 0, imageState.bitmap.getWidth(), imageState.bitmap.getHeight());
				Matrix[] ms = new Matrix[2];
				ms[0] = baseState.matrix;
				ms[1] = nowMtx;
				transformRect(rawRect, rawRect, ms);
				float newW = rawRect.width() / baseRC.width();
				if(newW >= maxScale)
				{
					zoomRatio = maxScale / w;
				}
				startAnimation(imageState, 0.0f, 1.0f, 500, 258);
				PointF pf = new PointF(this.tapX, this.tapY);
				mapPointToImage(pf, pf);
				focusX = pf.x;
				focusY = pf.y;
				zoomAndClamp(focusX, focusY);
				animateZoomAt(focusX, focusY);
			}
			else if(w >= (maxScale + 1.0f) * 0.5f)
			{
				// At or above the split point, 1/w brings the image back to its fitted width; at w
				// 10 this is 0.1.
				zoomRatio = 1 / w;
				startAnimation(imageState, 0.0f, 1.0f, 500, 258);
				animateFit();
			}
		}
		else
		{
			lastTapTime = ts;
			tapX = downX;
			tapY = downY;
		}
	}
}
