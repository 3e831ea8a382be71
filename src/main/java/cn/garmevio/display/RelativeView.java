/*
 * Works in two coordinate spaces: picture (logic) units of the fixed support size, and view
 * pixels. updateStage fits the picture into the view and keeps the scale and offset in stage;
 * logicToView, viewToLogic and applyMatrix convert through it. Gesture helpers come in init/apply
 * pairs that share the private start fields, so each init call must come before its apply calls
 * and only one gesture runs at a time. The hooks are empty here, so subclasses decide what a press
 * or drag does.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import cn.garmevio.character.CharacterGeometry;
import cn.garmevio.graphics.BitmapShape;
import cn.garmevio.graphics.Shape;

/**
 * A view that lays shapes out on a picture of a fixed logic size (shape; baseShape keeps the
 * unscaled picture) and shows that picture fitted into the view (stage: its scale and offset).
 * It turns touches into press / drag / release for one finger and touch down / move / end for
 * two, and offers the move, scale and rotate steps its subclasses apply to the touched shape
 * (target).
 */
public class RelativeView extends View
{
	public BitmapShape shape = new BitmapShape();
	protected BitmapShape baseShape = new BitmapShape();
	protected Shape stage = new Shape();
	/**
	 * Read at touch up, before the release hooks run; nothing in this class assigns it.
	 */
	protected BitmapShape target;
	protected boolean hitTestEnabled = true;

	protected float touchDownX, touchDownY;
	protected float touchDownX1, touchDownY1, touchDownX2, touchDownY2;

	private final int supportWidth;
	private final int supportHeight;
	/**
	 * Once a second finger lands, the gesture stays two-finger until the last finger lifts.
	 */
	private boolean multiTouch;

	// gesture start state
	private float startX, startY, startScaleX, startScaleY, startDegree;
	private float startDistance, startAngle, startMidX, startMidY;

	public RelativeView(Context context, int supportWidth, int supportHeight)
	{
		super(context);
		this.supportWidth = supportWidth;
		this.supportHeight = supportHeight;
		// Runs while the view has no size, so updateStage falls back to scale 1 at 0, 0 until
		// onSizeChanged fits it.
		initView();
	}

	/** Sets the picture to the support size, unscaled, centred on the view. */
	public void initView()
	{
		initShape(shape);
		initShape(baseShape);
		updateStage(getWidth(), getHeight());
	}

	private void initShape(BitmapShape s)
	{
		s.width = supportWidth;
		s.height = supportHeight;
		s.x = 0;
		s.y = 0;
		s.centerX = s.pivotX = supportWidth / 2f;
		s.centerY = s.pivotY = supportHeight / 2f;
		s.scaleX = s.scaleY = 1f;
		s.degree = 0;
		s.matrix.reset();
	}

	private void updateStage(int w, int h)
	{
		if(w <= 0 || h <= 0 || shape.width <= 0 || shape.height <= 0)
		{
			stage.scaleX = stage.scaleY = 1f;
			stage.x = stage.y = 0;
			return;
		}
		// The smaller ratio keeps the whole picture visible: for a 1000 x 1000 view and a 500 x
		// 250 picture, s = min(2, 4) = 2, x = 0 and y = (1000 - 500) / 2 = 250.
		float s = Math.min(w / (float) shape.width, h / (float) shape.height);
		stage.scaleX = stage.scaleY = s;
		stage.x = (w - shape.width * s) / 2f;
		stage.y = (h - shape.height * s) / 2f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateStage(w, h);
	}

	public void setItemSelectable(boolean selectable)
	{
		hitTestEnabled = selectable;
	}

	//region coordinates
	/** Picture coordinates to view pixels. */
	protected void logicToView(float[] dst, float[] src)
	{
		dst[0] = src[0] * stage.scaleX + stage.x;
		dst[1] = src[1] * stage.scaleY + stage.y;
	}

	/** View pixels to picture coordinates. */
	protected void viewToLogic(float[] dst, float[] src)
	{
		// Exact inverse of logicToView; the stage scale is never 0 because updateStage sets either
		// 1 or a positive fit.
		dst[0] = (src[0] - stage.x) / stage.scaleX;
		dst[1] = (src[1] - stage.y) / stage.scaleY;
	}

	/** The matrix that draws item in view pixels. */
	protected void applyMatrix(Matrix m, BitmapShape item)
	{
		float[] dst = new float[2];
		logicToView(dst, new float[]{item.x + item.centerX, item.y + item.centerY});
		m.reset();
		// The item's logic centre lands on its view position, then scale and rotation both turn
		// about that point, so the centre stays put while the item grows or spins.
		m.postTranslate(dst[0] - item.centerX, dst[1] - item.centerY);
		m.postScale(item.scaleX * stage.scaleX, item.scaleY * stage.scaleY, dst[0], dst[1]);
		m.postRotate(item.degree, dst[0], dst[1]);
	}

	protected void applyMatrixNoFlip(Matrix m, BitmapShape item)
	{
		applyMatrix(m, item);
	}
	//endregion

	/** Index of the topmost item of list under (x, y) in view pixels, or -1. */
	protected int hitTestIndex(List<? extends BitmapShape> list, float x, float y)
	{
		if(list == null || !hitTestEnabled) return -1;
		Matrix m = new Matrix();
		// Walks from the end, so the last list entry wins where items overlap.
		for(int i = list.size() - 1; i >= 0; i--)
		{
			BitmapShape item = list.get(i);
			if(item == null) continue;
			applyMatrix(m, item);
			float[] corners = {0, 0, item.width, 0, item.width, item.height, 0, item.height};
			if(CharacterGeometry.containsPoint(m, corners, x, y)) return i;
		}
		return -1;
	}

	//region gestures
	protected void initMove(BitmapShape item, float x, float y)
	{
		if(item == null) return;
		startX = item.x;
		startY = item.y;
		startMidX = x;
		startMidY = y;
	}

	protected void move(BitmapShape item, float x, float y)
	{
		if(item == null) return;
		// Finger travel in view pixels becomes logic units: at stage scale 1.5, a 30 px drag moves
		// the item 20 units. Positions are measured from the start of the gesture, so dropped
		// events add no error.
		float mx = (x - startMidX) / stage.scaleX;
		float my = (y - startMidY) / stage.scaleY;
		item.x = startX + mx;
		item.y = startY + my;
		onItemMoved(item, mx, my);
	}

	protected void initRotateAndScale(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		initScaleOnly(item, x1, y1, x2, y2);
	}

	protected void rotateAndScale(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		if(item == null) return;
		scaleOnly(item, x1, y1, x2, y2);
		// atan2 angles lie in -180..180, so crossing that line jumps the difference by 360, which
		// gives the same rotation.
		item.degree = startDegree + angle(x1, y1, x2, y2) - startAngle;
	}

	protected void initScaleOnly(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		if(item == null) return;
		initMove(item, (x1 + x2) / 2f, (y1 + y2) / 2f);
		startScaleX = item.scaleX;
		startScaleY = item.scaleY;
		startDegree = item.degree;
		startDistance = distance(x1, y1, x2, y2);
		startAngle = angle(x1, y1, x2, y2);
	}

	protected void scaleOnly(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		if(item == null) return;
		move(item, (x1 + x2) / 2f, (y1 + y2) / 2f);
		// Guards against two fingers starting on the same point, which would divide by zero; the
		// item then only moves with the midpoint.
		if(startDistance > 0)
		{
			// Ratio of finger spread, e.g. 300 / 200 gives k = 1.5, applied to the scale at the
			// start of the gesture.
			float k = distance(x1, y1, x2, y2) / startDistance;
			item.setScale(startScaleX * k, startScaleY * k);
		}
	}

	/** (px, py) is the fixed pivot, (x, y) the finger, both in view pixels. */
	protected void initPivotRotateAndScale(BitmapShape item, float px, float py, float x, float y)
	{
		// Unlike initScaleOnly this does not call initMove, so the pivot helpers never move the
		// item.
		initPivotScaleOnly(item, px, py, x, y);
	}

	protected void pivotRotateAndScale(BitmapShape item, float px, float py, float x, float y)
	{
		if(item == null) return;
		pivotScaleOnly(item, px, py, x, y);
		item.degree = startDegree + angle(px, py, x, y) - startAngle;
	}

	protected void initPivotScaleOnly(BitmapShape item, float px, float py, float x, float y)
	{
		if(item == null) return;
		startScaleX = item.scaleX;
		startScaleY = item.scaleY;
		startDegree = item.degree;
		startDistance = distance(px, py, x, y);
		startAngle = angle(px, py, x, y);
	}

	protected void pivotScaleOnly(BitmapShape item, float px, float py, float x, float y)
	{
		if(item == null || startDistance <= 0) return;
		float k = distance(px, py, x, y) / startDistance;
		item.setScale(startScaleX * k, startScaleY * k);
	}

	private static float distance(float x1, float y1, float x2, float y2)
	{
		return (float) Math.hypot(x2 - x1, y2 - y1);
	}

	private static float angle(float x1, float y1, float x2, float y2)
	{
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}
	//endregion

	//region hooks for subclasses
	protected void onItemMoved(BitmapShape item, float mx, float my) { }

	protected void onItemTouchUp(BitmapShape item, float x, float y) { }

	protected void onPress(MotionEvent e) { }

	protected void onDrag(MotionEvent e) { }

	protected void onRelease(MotionEvent e) { }

	protected void onTouchDown(MotionEvent e) { }

	protected void onTouchMove(MotionEvent e) { }

	protected void onTouchEnd(MotionEvent e) { }
	//endregion

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		switch(e.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				multiTouch = false;
				touchDownX = e.getX();
				touchDownY = e.getY();
				onPress(e);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the second finger starts two-finger mode; a third finger is ignored here.
				if(e.getPointerCount() == 2)
				{
					multiTouch = true;
					touchDownX1 = e.getX(0);
					touchDownY1 = e.getY(0);
					touchDownX2 = e.getX(1);
					touchDownY2 = e.getY(1);
					onTouchDown(e);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(multiTouch)
				{
					// In two-finger mode, a move with one finger left reaches no hook.
					if(e.getPointerCount() >= 2) onTouchMove(e);
				}
				else
				{
					onDrag(e);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Taken before the hooks run, so onItemTouchUp gets the touched item even if a
				// hook clears target.
				BitmapShape item = target;
				if(multiTouch) onTouchEnd(e);
				else onRelease(e);
				multiTouch = false;
				if(item != null) onItemTouchUp(item, e.getX(), e.getY());
				break;
			default:
				break;
		}
		// Always true, so the view receives the rest of the gesture after ACTION_DOWN.
		return true;
	}
}
