package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;

import app.easing.Tweener;

/**
 * Zoomable picture view of the portrait editors. Coordinate spaces: view (touch), canvas (view
 * minus canvasOffset), logic (canvas mapped back through baseState.matrix, the fit of the picture
 * into the view) and picture pixels (logic mapped back through imageState.matrix, the user's zoom
 * and pan). The picture is drawn with baseState.matrix x imageState.matrix.
 *
 * One finger drags currentState, two fingers zoom it; the subclasses choose the state (the
 * picture, a sprite, or savedState to block the gesture). startAnimation/startZoomAnim drive
 * the zoom animations with tweener from initialMatrix.
 */
public abstract class BeautyViewEx extends BaseView
{
	/** Square preview window of the brush modes, shared by all views. */
	protected static Bitmap previewBitmap;

	protected Tweener tweener;
	protected Tweener scaleTweener;
	protected float zoomRatio = 1f;
	protected float targetScale = 1f;
	protected ImageState transformState;
	protected Matrix initialMatrix = new Matrix();
	protected boolean idle = true;
	protected boolean moved;
	protected float canvasOffsetX;
	protected float canvasOffsetY;
	protected float imageOffsetX;
	protected float imageOffsetY;
	protected float originX;
	protected float originY;
	protected float zoomCenterX;
	protected float zoomCenterY;
	protected int previewHalfSize;
	protected int previewPadding;
	protected int previewCornerRadius;
	protected final InertiaHelper inertiaHelper = new InertiaHelper();
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private int fitWidth;
	private int fitHeight;
	private Bitmap fitBitmap;

	/** Zoom of transformState around (zoomCenterX, zoomCenterY), which is brought to the view centre. */
	protected Runnable moveRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if(transformState == null || tweener == null)
			{
				return;
			}
			float t = tweener.getCurrentValue();
			transformState.matrix.set(initialMatrix);
			float s = (zoomRatio - 1) * t + 1;
			transformState.matrix.postScale(s, s, zoomCenterX, zoomCenterY);
			PointF viewCenter = new PointF(getWidth() / 2f, getHeight() / 2f);
			screenToLogic(viewCenter, viewCenter);
			transformState.matrix.postTranslate((viewCenter.x - zoomCenterX) * t, (viewCenter.y - zoomCenterY) * t);
			invalidate();
			if(!tweener.isFinished())
			{
				postDelayed(this, 16);
			}
			else
			{
				initialMatrix.reset();
				idle = true;
			}
		}
	};

	public BeautyViewEx(Context context)
	{
		super(context);
		initDefaults();
	}

	protected void initDefaults()
	{
		float density = getResources().getDisplayMetrics().density;
		previewHalfSize = (int)(60 * density);
		previewPadding = (int)(3 * density);
		previewCornerRadius = (int)(6 * density);
		bitmapPaint.setFilterBitmap(true);
	}

	// ------------------------------------------------------------------ layout and drawing

	@Override
	public void setImage(Bitmap bitmap)
	{
		super.setImage(bitmap);
		fitImage(getWidth(), getHeight());
	}

	@Override
	protected void onLayoutSize(int w, int h)
	{
		fitImage(w, h);
	}

	/** baseState.matrix fits the picture, centred, into w x h (once per size and picture). */
	private void fitImage(int w, int h)
	{
		Bitmap bmp = imageState.bitmap;
		if(bmp == null || w <= 0 || h <= 0 || (w == fitWidth && h == fitHeight && bmp == fitBitmap))
		{
			return;
		}
		fitWidth = w;
		fitHeight = h;
		fitBitmap = bmp;
		float scale = Math.min(w / (float)bmp.getWidth(), h / (float)bmp.getHeight());
		baseState.matrix.reset();
		baseState.matrix.postScale(scale, scale);
		baseState.matrix.postTranslate((w - bmp.getWidth() * scale) / 2f, (h - bmp.getHeight() * scale) / 2f);
		drawMatrix.set(baseState.matrix);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Bitmap bmp = imageState.bitmap;
		if(bmp == null || bmp.isRecycled())
		{
			return;
		}
		canvas.save();
		canvas.translate(canvasOffsetX, canvasOffsetY);
		canvas.concat(baseState.matrix);
		canvas.drawBitmap(bmp, imageState.matrix, bitmapPaint);
		canvas.restore();
	}

	// ------------------------------------------------------------------ touch

	/**
	 * One finger down: onTouchDown, then the single-touch start onTouchStart (also where a
	 * subclass's onTouchDown, as the two-finger start of its modes, does not come here).
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// the move of every mode (the acne brush's too) marks the gesture moved
		if(!locked && event.getActionMasked() == MotionEvent.ACTION_MOVE && (Math.abs(event.getX() - downX) > 2 || Math.abs(event.getY() - downY) > 2))
		{
			moved = true;
		}
		boolean handled = super.onTouchEvent(event);
		if(!locked && event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			onTouchStart(event);
		}
		return handled;
	}

	/** A gesture starts (first finger down), after onTouchDown. */
	protected void onTouchStart(MotionEvent event)
	{
		prepareTouch();
	}

	/** Stops animations that would fight the finger. */
	protected void prepareTouch()
	{
		inertiaHelper.stop();
	}

	protected ImageState hitTest(float... points)
	{
		return getActiveState(points);
	}

	@Override
	protected void onTouchDown(MotionEvent event)
	{
		moved = false;
		if(currentState == null)
		{
			currentState = imageState;
		}
		PointF p = new PointF(event.getX(), event.getY());
		screenToLogic(p, p);
		beginDrag(currentState, p.x, p.y);
	}

	@Override
	protected void onTouchMove(MotionEvent event)
	{
		if(currentState == null)
		{
			return;
		}
		PointF p = new PointF(event.getX(), event.getY());
		screenToLogic(p, p);
		restoreTransform(currentState, p.x, p.y);
		invalidate();
	}

	@Override
	protected void onTouchUp(MotionEvent event)
	{
		invalidate();
	}

	@Override
	protected void onPointerDown(MotionEvent event)
	{
		// a second finger: the two-finger start (onTouchDown with pointer0 and pointer1 set)
		onTouchDown(event);
		if(currentState == null || event.getPointerCount() < 2)
		{
			return;
		}
		PointF p0 = new PointF(event.getX(0), event.getY(0));
		PointF p1 = new PointF(event.getX(1), event.getY(1));
		screenToLogic(p0, p0);
		screenToLogic(p1, p1);
		beginTransform(currentState, p0.x, p0.y, p1.x, p1.y);
	}

	@Override
	protected void onPointerMove(MotionEvent event)
	{
		if(currentState == null || event.getPointerCount() < 2 || spacing <= 0)
		{
			return;
		}
		PointF p0 = new PointF(event.getX(0), event.getY(0));
		PointF p1 = new PointF(event.getX(1), event.getY(1));
		screenToLogic(p0, p0);
		screenToLogic(p1, p1);
		float newSpacing = (float)Math.hypot(p0.x - p1.x, p0.y - p1.y);
		float scale = newSpacing / spacing;
		// the zoom of the picture stays within minScale..maxScale of the fit
		if(currentState == imageState)
		{
			float saved = savedScale();
			if(saved * scale > maxScale)
			{
				scale = maxScale / saved;
			}
			else if(saved * scale < minScale)
			{
				scale = minScale / saved;
			}
		}
		currentState.matrix.set(savedMatrix);
		currentState.matrix.postScale(scale, scale, focusX, focusY);
		currentState.matrix.postTranslate((p0.x + p1.x) / 2f - focusX, (p0.y + p1.y) / 2f - focusY);
		moved = true;
		invalidate();
	}

	@Override
	protected void onPointerUp(MotionEvent event)
	{
		finishTransform();
	}

	/** A two-finger gesture ended. */
	protected void finishTransform()
	{
		invalidate();
	}

	private float savedScale()
	{
		float[] v = new float[9];
		savedMatrix.getValues(v);
		return (float)Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
	}

	// ------------------------------------------------------------------ animations

	/** Animates state from its current matrix: tweener runs from..to in duration ms with the ease type. */
	protected void startAnimation(ImageState state, float from, float to, int duration, int easeType)
	{
		transformState = state;
		initialMatrix.set(state.matrix);
		if(tweener == null)
		{
			tweener = new Tweener();
		}
		tweener.setEaseType(easeType);
		tweener.start(from, to, duration);
		idle = false;
	}

	/** startAnimation with targetScale as the zoom to reach. */
	protected void startZoomAnim(ImageState state, int from, int to, int duration, int easeType)
	{
		zoomRatio = targetScale;
		startAnimation(state, from, to, duration, easeType);
	}

	protected void setZoomCenter(float logicX, float logicY)
	{
		zoomCenterX = logicX;
		zoomCenterY = logicY;
	}

	/** Runs the zoom set up by startZoomAnim around the logic point, bringing it to the view centre. */
	protected void scrollToCenter(float logicX, float logicY)
	{
		setZoomCenter(logicX, logicY);
		removeCallbacks(moveRunnable);
		post(moveRunnable);
	}

	// ------------------------------------------------------------------ coordinates

	private static Matrix concat(Matrix[] ms)
	{
		Matrix m = new Matrix();
		if(ms != null)
		{
			for(Matrix one : ms)
			{
				if(one != null)
				{
					m.preConcat(one);
				}
			}
		}
		return m;
	}

	private static Matrix inverse(Matrix[] ms)
	{
		Matrix inv = new Matrix();
		concat(ms).invert(inv);
		return inv;
	}

	private static void map(Matrix m, PointF dst, PointF src)
	{
		float[] p = {src.x, src.y};
		m.mapPoints(p);
		dst.set(p[0], p[1]);
	}

	/** Forward: dst = ms[0] x ms[1] x ... (src). */
	protected void transformPoints(float[] dst, float[] src, Matrix[] ms)
	{
		concat(ms).mapPoints(dst, src);
	}

	protected void forwardMapPoints(float[] dst, float[] src, Matrix[] ms)
	{
		transformPoints(dst, src, ms);
	}

	protected void mapPoints(float[] dst, float[] src, Matrix[] ms)
	{
		transformPoints(dst, src, ms);
	}

	protected void transformRect(RectF dst, RectF src, Matrix[] ms)
	{
		concat(ms).mapRect(dst, src);
	}

	protected void mapRect(RectF dst, RectF src, Matrix[] ms)
	{
		transformRect(dst, src, ms);
	}

	/** Inverse: dst = (ms[0] x ms[1] x ...)^-1 (src). */
	protected void transformPoint(PointF dst, PointF src, Matrix[] ms)
	{
		map(inverse(ms), dst, src);
	}

	protected void inverseMapPoint(PointF dst, PointF src, Matrix[] ms)
	{
		transformPoint(dst, src, ms);
	}

	protected void inverseMapPoints(float[] dst, float[] src, Matrix[] ms)
	{
		inverse(ms).mapPoints(dst, src);
	}

	protected void transformLogicRect(RectF dst, RectF src, Matrix[] ms)
	{
		inverse(ms).mapRect(dst, src);
	}

	/** View point to canvas point (the canvas is drawn shifted by canvasOffset). */
	protected void mapPointToImage(PointF dst, PointF src)
	{
		dst.set(src.x - canvasOffsetX, src.y - canvasOffsetY);
	}

	protected void viewToCanvas(PointF dst, PointF src)
	{
		mapPointToImage(dst, src);
	}

	protected void canvasToView(PointF dst, PointF src)
	{
		dst.set(src.x + canvasOffsetX, src.y + canvasOffsetY);
	}

	protected void canvasToViewPoints(float[] dst, float[] src)
	{
		for(int i = 0; i + 1 < src.length && i + 1 < dst.length; i += 2)
		{
			dst[i] = src[i] + canvasOffsetX;
			dst[i + 1] = src[i + 1] + canvasOffsetY;
		}
	}

	protected void screenToLogic(PointF dst, PointF src)
	{
		mapPointToImage(dst, src);
		map(inverse(new Matrix[]{baseState.matrix}), dst, dst);
	}

	protected void logicToScreen(PointF dst, PointF src)
	{
		map(baseState.matrix, dst, src);
		canvasToView(dst, dst);
	}

	/** The face-point icons are kept in view pixels (placed from getCurImgLogicRect), so they show where they are. */
	protected void logicToScreenPoints(float[] dst, float[] src)
	{
		System.arraycopy(src, 0, dst, 0, dst.length);
	}

	/** View point to picture coordinates as fractions (0..1) of its width and height. */
	protected void mapToImage(PointF dst, PointF src)
	{
		mapPointToImage(dst, src);
		map(inverse(new Matrix[]{baseState.matrix, imageState.matrix}), dst, dst);
		Bitmap bmp = imageState.bitmap;
		if(bmp != null && bmp.getWidth() > 0 && bmp.getHeight() > 0)
		{
			dst.set(dst.x / bmp.getWidth(), dst.y / bmp.getHeight());
		}
	}

	/** View points to fractions (0..1) of the shown picture. */
	protected void screenToNormPoints(float[] dst, float[] src)
	{
		RectF r = getCurImgShowRect();
		for(int i = 0; i + 1 < src.length && i + 1 < dst.length; i += 2)
		{
			dst[i] = r.width() > 0 ? (src[i] - r.left) / r.width() : 0;
			dst[i + 1] = r.height() > 0 ? (src[i + 1] - r.top) / r.height() : 0;
		}
	}

	protected void toImageRatios(float[] dst, float[] src)
	{
		screenToNormPoints(dst, src);
	}

	protected void toImageRatio(PointF dst, PointF src)
	{
		float[] p = {src.x, src.y};
		screenToNormPoints(p, p);
		dst.set(p[0], p[1]);
	}

	// ------------------------------------------------------------------ picture rectangles

	private RectF bitmapBounds()
	{
		Bitmap bmp = imageState.bitmap;
		return bmp != null ? new RectF(0, 0, bmp.getWidth(), bmp.getHeight()) : new RectF();
	}

	/** The picture on screen now (fit, zoom and pan). */
	protected RectF getCurImgShowRect()
	{
		RectF r = new RectF();
		transformRect(r, bitmapBounds(), new Matrix[]{baseState.matrix, imageState.matrix});
		r.offset(canvasOffsetX, canvasOffsetY);
		return r;
	}

	protected RectF getCurImgLogicRect()
	{
		return getCurImgShowRect();
	}

	/** The picture as fitted, without the user's zoom. */
	protected RectF getOrgImgShowRect()
	{
		RectF r = new RectF();
		transformRect(r, bitmapBounds(), new Matrix[]{baseState.matrix});
		r.offset(canvasOffsetX, canvasOffsetY);
		return r;
	}

	/** Current zoom relative to the fit. */
	protected float getScaleByW()
	{
		RectF org = getOrgImgShowRect();
		return org.width() > 0 ? getCurImgShowRect().width() / org.width() : 1f;
	}

	/** The picture's rectangle at display scale ratio (pixels per picture pixel), centred in the view. */
	protected RectF computeRectForRatio(float ratio)
	{
		RectF b = bitmapBounds();
		float w = b.width() * ratio;
		float h = b.height() * ratio;
		float left = (getWidth() - w) / 2f;
		float top = (getHeight() - h) / 2f;
		return new RectF(left, top, left + w, top + h);
	}

	/** dst = src clipped to the view. */
	protected void limitRect(RectF dst, RectF src)
	{
		dst.set(Math.max(0, src.left), Math.max(0, src.top), Math.min(getWidth(), src.right), Math.min(getHeight(), src.bottom));
		if(dst.right < dst.left || dst.bottom < dst.top)
		{
			dst.setEmpty();
		}
	}

	/** Fling inertia after a drag; stop() ends it. */
	protected static class InertiaHelper
	{
		private boolean running;

		public void stop()
		{
			running = false;
		}

		public boolean isRunning()
		{
			return running;
		}
	}

	protected float dp(float v)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}
}
