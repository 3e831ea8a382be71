/*
 * Abstract image view that turns raw touch events into single-finger and two-finger hooks for
 * subclasses. onTouchEvent stores the down, move, up and second-pointer coordinates in shared
 * fields and then calls the matching abstract hook. After each handled event it calls
 * refreshLayout, which copies the view size and the base matrix into drawMatrix. initStates, run
 * from the constructor, creates the ImageState holders, each a bitmap plus a matrix. setImage
 * fills imageState, and startDrag followed by translateState lets subclasses move a state's matrix
 * relative to a saved baseline.
 */
package com.elnenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.SimpleHorizontalListView;
import cn.garmevio.tianutils.MathUtils2;
import cn.garmevio.tianutils.DisplayUtils;

/**
 * 图片view基类：分发单指/多指触摸事件
 */

public abstract class BaseView extends View {
	/**
	 * Image state slots shared with subclasses; initStates creates all five during construction.
	 */
	protected ImageState baseState, imageState, tempState, currentState, savedState;
	/**
	 * Baseline taken by startDrag; translateState restarts from it on every move, so each move
	 * applies the whole offset from the drag start rather than stacking per-event deltas.
	 */
	protected Matrix savedMatrix = new Matrix();
	/**
	 * Reset to baseState.matrix by refreshLayout after every handled touch event.
	 */
	protected Matrix drawMatrix = new Matrix();
	protected int viewWidth, viewHeight;
	protected Paint paint;
	/**
	 * Coordinates captured by onTouchEvent for each action type; rotation is written by
	 * updateAngle in degrees.
	 */
	protected float downX, downY, upX, upY, touchDistance, pointer0X, pointer0Y, pointer1X, pointer1Y, lastX, lastY,
			moveX, moveY, rotation;
	protected boolean touching = false;
	/**
	 * When true, onTouchEvent skips all handling but still returns true, so the view keeps
	 * consuming the gesture.
	 */
	protected boolean inputLocked = false;
	/**
	 * Zoom limits; subclasses may overwrite them in their own initStates.
	 */
	protected float maxScale = 2.5f, minScale = 0.5f;
	protected ControlCallback controlCallback = null;
	/**
	 * Set on cancel or outside events and cleared on the next ACTION_DOWN, so the release hooks
	 * can tell an aborted gesture from a normal lift.
	 */
	protected boolean cancelled = false;

	protected void initStates() {
		baseState = new ImageState();
		imageState = new ImageState();
		tempState = new ImageState();
		currentState = new ImageState();
		savedState = new ImageState();
		paint = new Paint();
	}

	public static class ImageState {
		public Bitmap bitmap;
		public Matrix matrix = new Matrix();
	}

	protected void setLastPoint(float x, float y) {
		lastX = x;
		lastY = y;
	}

	/**
	 * Call before translateState: this stores the matrix baseline and the drag origin that later
	 * translations are measured from.
	 */
	protected void startDrag(ImageState state, float fromX, float fromY) {
		savedMatrix.set(state.matrix);
		setLastPoint(fromX, fromY);
	}

	/**
	 * Stores in rotation the angle of the point around the center, with y pointing down. atan
	 * alone only covers -90..90, so 180 is added for points left of center, giving a range of
	 * -90..270. Example: a point at (-1,-1) from the center gives atan(1) = 45, plus 180 = 225.
	 */
	protected void updateAngle(float eventX, float eventY, float centerX, float centerY) {
		float dx = eventX - centerX;
		// A vertical line is handled before the division, so dx is never zero there.
		if (dx == 0) {
			if (eventY >= centerY)
				rotation = 90;
			else
				rotation = -90;
			return;
		}
		float dy = eventY - centerY;
		if (dy != 0) {
			rotation = (float) Math.toDegrees(Math.atan((double) dy / dx));
			if (eventX < centerX)
				rotation += 180;
		} else {
			if (eventX >= centerX)
				rotation = 0;
			else
				rotation = 180;
		}

	}

	public BaseView(Context context) {
		super(context);
		// DisplayUtils is set up before initStates because a subclass initStates converts dp
		// values through it.
		DisplayUtils.init(context);
		this.initStates();
	}

	public Bitmap getImage() {
		return imageState.bitmap;
	}

	/**
	 * Shown height is the bitmap height times the matrix y-scale entry; for example, a 1000 px
	 * tall bitmap with y scale 0.5 returns 500. A bitmap must already be set.
	 */
	public float getImgHeight() {
		float[] v = new float[9];
		imageState.matrix.getValues(v);
		return imageState.bitmap.getHeight() * v[4];
	}

	protected void updateDistance(float x1, float y1, float x2, float y2) {
		float dx = x1 - x2;
		float dy = y1 - y2;
		touchDistance = MathUtils2.distance(dx, dy);
	}

	/**
	 * Locking also points currentState at savedState; unlocking leaves currentState as it is.
	 */
	public void setInputLocked(boolean locked) {
		if (locked) {
			currentState = savedState;
			inputLocked = true;
		} else {
			inputLocked = false;
		}
	}

	/**
	 * The offset is measured from lastX/lastY rather than the previous move event, so the matrix
	 * must start from the saved baseline each time, as translateState does.
	 */
	protected void translateMatrix(Matrix matrix, float moveX, float moveY) {
		matrix.postTranslate(moveX - lastX, moveY - lastY);
	}

	protected void translateState(ImageState state, float moveX, float moveY) {
		state.matrix.set(savedMatrix);
		translateMatrix(state.matrix, moveX, moveY);
	}

	protected ImageState getImageState(float... touches) {
		return imageState;
	}

	protected abstract void onTouchDown(MotionEvent event);

	protected abstract void onTouchMove(MotionEvent event);

	protected abstract void onTouchUp(MotionEvent event);

	protected abstract void onPointerDown(MotionEvent event);

	protected abstract void onPointerMove(MotionEvent event);

	protected abstract void onPointerUp(MotionEvent event);

	protected abstract void onSizeSet(int width, int height);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize, heightSize;
		// Both specs pass through adjustMeasureSpec first; the resulting sizes are taken as-is and
		// handed to onSizeSet so subclasses can lay out for them.
		widthMeasureSpec = SimpleHorizontalListView.adjustMeasureSpec(0, widthMeasureSpec);
		heightMeasureSpec = SimpleHorizontalListView.adjustMeasureSpec(0, heightMeasureSpec);
		widthSize = MeasureSpec.getSize(widthMeasureSpec);
		heightSize = MeasureSpec.getSize(heightMeasureSpec);
		this.setMeasuredDimension(widthSize, heightSize);
		this.onSizeSet(widthSize, heightSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!inputLocked) {
			// Masking strips the pointer index from the action, so POINTER_DOWN and POINTER_UP
			// match for any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // 触摸屏幕时刻
				cancelled = false;
				downX = event.getX();
				downY = event.getY();
				touching = true;
				this.onTouchDown(event);
				break;
			case MotionEvent.ACTION_MOVE: // 触摸并移动时刻
				// With two or more fingers every move goes to onPointerMove, and moveX/moveY keep
				// the last single-finger values.
				if (event.getPointerCount() > 1) {
					this.onPointerMove(event);
				} else {
					moveX = event.getX();
					moveY = event.getY();
					this.onTouchMove(event);
				}
				break;
			case MotionEvent.ACTION_UP: // 终止触摸时刻
				upX = event.getX();
				upY = event.getY();
				this.onTouchUp(event);
				break;
			// Cancel and outside events reuse the normal release hooks with cancelled set, so
			// subclasses clean up the same way as on a lift.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				cancelled = true;
				if (event.getPointerCount() >= 2) {
					this.onPointerUp(event);
				} else if (event.getPointerCount() == 1)
					this.onTouchUp(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the first two pointers are recorded here; extra fingers still reach
				// onPointerDown.
				pointer0X = event.getX(0);
				pointer0Y = event.getY(0);
				pointer1X = event.getX(1);
				pointer1Y = event.getY(1);
				touching = true;
				this.onPointerDown(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				this.onPointerUp(event);
				break;
			}
			// Runs after every action, including types the switch does not handle.
			this.refreshLayout();
		}
		// Returning true even when locked keeps this view receiving the rest of the gesture.
		return true;
	}

	/**
	 * Sets touching, copies the current width and height into viewWidth/viewHeight, and resets
	 * drawMatrix to the base state's matrix.
	 */
	protected void refreshLayout() {
		if (!touching) {
			touching = true;
		}
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		if (touching) {
			drawMatrix.set(baseState.matrix);
		}
	}

	public void setControlCallback(ControlCallback callback) {
		controlCallback = callback;
	}

	/**
	 * 设置图片
	 */
	public void setImage(Bitmap btm) {
		// A null or recycled bitmap is ignored and the previous image stays, but the view is still
		// invalidated.
		if (btm != null && !btm.isRecycled()) {
			imageState.bitmap = btm;
		}
		invalidate();
	}

	/**
	 * 控制回调
	 */
	public interface ControlCallback {
	}

}
