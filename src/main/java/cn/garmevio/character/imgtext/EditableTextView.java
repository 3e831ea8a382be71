/*
 * A canvas view that shows text shapes and groups of text children over a backdrop, and lets the
 * user select them and move, rotate, scale, snap and recolor them by touch. The touch callbacks
 * share the work. onTouchDown picks a target and snapshots its matrix into mStartMatrix.
 * onTouchMove and the two-finger paths rebuild the matrix from that snapshot. onTouchUp resolves
 * taps on handles and items, then snaps rotation and position. mEditMode decides whether a group
 * acts as one unit (2) or through its selected child (1), and drawing, hit tests and export all
 * branch on it. In capture mode a drag handle samples colors from an offscreen render and applies
 * them to the selection. Scratch fields such as mMatrix, mBoundsPts, mCorners and mPivotX/Y are
 * shared, so each computeCorners or mapToGroupLocal call overwrites them.
 */
package cn.garmevio.character.imgtext;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import cn.garmevio.character.BeautifyViewV3;
import cn.garmevio.character.CharacterGeometry;
import cn.garmevio.graphics.BitmapShape;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.tianutils.AnimationTimer;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.MathUtils2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditableTextView extends BeautifyViewV3
{
	/**
	 * Selected index recorded at the end of the previous release that did not return early;
	 * onTouchUp fires a text click only when the same index is tapped again.
	 */
	private int mLastSelectedIndex;
	/**
	 * Group child index current after the previous text-click check; in single-child mode a click
	 * needs the same child to be current on two releases in a row.
	 */
	private int mLastFlagState;

	/**
	 * Callbacks through which the view reports selection and edit changes to its host; every call
	 * site checks the listener for null first.
	 */
	public static interface OnMotifyListener
	{
		/**
		 * Sent with the list entry and its index when the top-left handle is tapped in group mode,
		 * or when removing the selected child leaves the group with no children.
		 */
		public void onItemMoved(BitmapShape item, int index);

		/**
		 * Sent with the hit label and the release y after a repeated short tap on an already
		 * selected group.
		 */
		public void onTextClicked(String selectedText, float clickY);

		/**
		 * Sent when the top-right handle is tapped; option is the exportItemJson object for a
		 * group and null for anything else.
		 */
		public void onItemChanged(BitmapShape item, Object option);

		public void onEditStart();

		public void onEditEnd();

		/**
		 * When active is false the sizes are always -1 and 0; when true they are the group's
		 * getWidth/getHeight or the child's cached width and height.
		 */
		public void onSelectionChanged(boolean active, int selectionWidth, int selectionHeight);
	}

	protected OnMotifyListener mMotifyListener;
	/**
	 * Placed on the second corner of the outline and drawn only while mIsGroupMode is true.
	 */
	protected BitmapShape mDeleteHandle;
	/**
	 * Cleared on every drawSelectionHandles call; onTouchUp acts on the delete handle only while
	 * this is true.
	 */
	protected boolean mDeleteEnabled;
	/**
	 * Written as a side effect of computeCorners: true for groups and children, false for other
	 * shapes, unchanged for a null item.
	 */
	protected boolean mIsGroupMode;
	/**
	 * Each corner handle's enabled flag is cleared at the start of drawSelectionHandles and set
	 * only when that handle is drawn, so onTouchUp ignores taps on a handle that was not shown in
	 * the last frame.
	 */
	protected BitmapShape mTopRightHandle;
	protected boolean mTopRightEnabled;
	protected BitmapShape mTopLeftHandle;
	protected boolean mTopLeftEnabled;
	protected BitmapShape mBottomLeftHandle;
	protected boolean mBottomLeftEnabled;
	protected BitmapShape mBottomRightHandle;
	protected boolean mBottomRightEnabled;

	/**
	 * Runs the delayed long-press check posted by startLongPressTimer.
	 */
	Handler mHandler;

	/**
	 * 2 makes the whole group the target of gestures; 1 makes the group's selected child the
	 * target.
	 */
	protected int mEditMode;
	/**
	 * Lets drawContent treat item 0 as selected when mSelectedIndex is out of range; it is set
	 * when returning to group mode and cleared on every touch down.
	 */
	protected boolean mShowFirstItem;
	/**
	 * Item matrix captured when a gesture starts; each move resets the matrix to it and reapplies
	 * the full transform, so steps from successive events do not accumulate.
	 */
	protected Matrix mStartMatrix;
	/**
	 * Gesture pivot, in view coordinates for groups and plain shapes and in the parent group's
	 * local space for children.
	 */
	protected float mPivotX;
	protected float mPivotY;
	/**
	 * Drives the group flip animation started when a new group or child is picked.
	 */
	protected AnimationTimer mFlashTimer;
	/**
	 * True only while the fill toggle timer exists; drawContent then draws outlines even during a
	 * touch.
	 */
	protected boolean mFlashing;
	/**
	 * Set by onTouchCancelled and cleared by onTouchStart; onTouchUp resolves a text click only
	 * while it is set.
	 */
	protected boolean mTouchCancelled;
	/**
	 * Set by PressCheckTask when the finger stayed put; a release with it set is not handled as a
	 * tap.
	 */
	protected boolean mLongPressPending;
	/**
	 * Cleared only by a normal touch down; a move beyond 20 pixels, an extra pointer, a cancel, a
	 * handle hit or the release sets it, and once set the long-press check does nothing.
	 */
	protected boolean mHasMoved;
	/**
	 * Whether outlines get a translucent fill; the toggle timer flips it on every frame.
	 */
	protected boolean mShowFill;
	protected AnimationTimer mToggleTimer;
	protected boolean mLongPressEnabled;
	protected PressCheckTask mCheckTask;

	/**
	 * Delayed check posted 500 ms after touch down that switches between group and single-child
	 * editing when the finger has been held still.
	 */
	private class PressCheckTask implements Runnable
	{
		@Override
		public void run()
		{
			// If any movement was seen since touch down, the pending flag stays false from
			// startLongPressTimer and the whole check is skipped.
			if(!mHasMoved)
			{
				mLongPressPending = true;
			}
			if(mLongPressPending)
			{
				BitmapShape item = getTouchedItem();
				// A long press on a child of a multi-child group in group mode enters single-child
				// mode with blinking fill, and leaves no child selected until the next tap.
				if(item != null && item instanceof ImgTextGroup && mEditMode == 2)
				{
					ImgTextGroup group = (ImgTextGroup)item;
					if(group.getCount() > 1)
					{
						int index = group.hitTestIndex(mDownX, mDownY);
						if(index >= 0)
						{
							mShowFill = true;
							startToggleFill();
							mEditMode = 1;
							if(mMotifyListener != null)
							{
								mMotifyListener.onSelectionChanged(false, - 1, 0);
							}
							group.reset();
							mSelectedItem = null;
							invalidate();
						}
					}
				}
				else if(mEditMode == 1)
				{
					// In single-child mode, a long press on empty space returns to group mode and
					// shows item 0 as selected; a size is reported only if mSelectedItem is still
					// a group.
					if(item == null)
					{
						mEditMode = 2;
						mShowFirstItem = true;
						if(mMotifyListener != null)
						{
							mMotifyListener.onEditStart();
						}
						if(mMotifyListener != null && mSelectedItem instanceof ImgTextGroup)
						{
							mMotifyListener.onSelectionChanged(true, ((ImgTextGroup)mSelectedItem).getWidth(), ((ImgTextGroup)mSelectedItem).getHeight());
						}
						refreshView();
					}
					else if(item instanceof ImgTextGroup)
					{
						// A long press inside the group but off every child selects the whole
						// group and starts a move from the down point.
						int i = ((ImgTextGroup)item).hitTestIndex(mDownX, mDownY);
						if(i < 0)
						{
							mEditMode = 2;
							mSelectedItem = item;
							if(mMotifyListener != null)
							{
								mMotifyListener.onEditStart();
							}
							if(mMotifyListener != null)
							{
								mMotifyListener.onSelectionChanged(true, ((ImgTextGroup)mSelectedItem).getWidth(), ((ImgTextGroup)mSelectedItem).getHeight());
							}
							beginMove(mSelectedItem, mDownX, mDownY);
							refreshView();
						}
					}
				}
				refreshView();
			}
		}
	}

	/**
	 * Does nothing unless long press is enabled; the pending flag is cleared so only this press's
	 * check can set it.
	 */
	private void startLongPressTimer()
	{
		if(mLongPressEnabled)
		{
			if(mCheckTask == null)
			{
				mCheckTask = new PressCheckTask();
			}
			mLongPressPending = false;
			mHandler.postDelayed(mCheckTask, 500L);
		}
	}

	// draws a horizontal guide at the target when the value is close enough to it
	private boolean drawHorizontalSnap(Canvas canvas, float value, float target, float threshold, float left, float right)
	{
		// Example with threshold 2.5: value 101.0 against target 100.0 gives 1.0 < 2.5, so a line
		// is drawn at y=100 from left to right and true is returned; at 103.0 nothing is drawn.
		boolean snapped;
		if(Math.abs(value - target) < threshold)
		{
			drawGuideLine(canvas, left, target, right, target, mPaint);
			snapped = true;
		}
		else
		{
			snapped = false;
		}
		return snapped;
	}

	/**
	 * Uses the paint exactly as the caller configured it; drawSnapGuides sets up mPaint before any
	 * guide is drawn.
	 */
	private void drawGuideLine(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint)
	{
		canvas.save();
		canvas.drawLine(x1, y1, x2, y2, paint);
		canvas.restore();
	}

	// draws a vertical guide at the target when the value is close enough to it
	private boolean drawVerticalSnap(Canvas canvas, float value, float target, float threshold, float top, float bottom)
	{
		boolean snapped;
		// Same test as the horizontal version, but the guide is a vertical line at x = target
		// spanning top to bottom.
		if(Math.abs(value - target) < threshold)
		{
			drawGuideLine(canvas, target, top, target, bottom, mPaint);
			snapped = true;
		}
		else
		{
			snapped = false;
		}
		return snapped;
	}

	/**
	 * Drops the task as well as the callback, so the next startLongPressTimer posts a new
	 * instance.
	 */
	private void cancelLongPress()
	{
		if(mCheckTask != null)
		{
			mHandler.removeCallbacks(mCheckTask);
			mCheckTask = null;
		}
	}

	/**
	 * Stops the group flip animation and forgets the timer, so a later start never runs two timers
	 * at once.
	 */
	protected void releaseBlinkTimer()
	{
		if(mFlashTimer != null)
		{
			mFlashTimer.stop();
			mFlashTimer = null;
		}
	}

	/**
	 * Paints the backdrop, guides and both auxiliary shapes first, then the items, then the
	 * decorations for the selection: outlines, handles, snap guides and the capture-mode color
	 * ring.
	 */
	@Override
	protected void drawContent(Canvas canvas, int mode)
	{
		// draw the view
		canvas.save();
		canvas.setDrawFilter(mDrawFilter);
		drawBackdrop(canvas);
		drawGuides(canvas, mGuideA, mGuideB);
		drawItemShape(canvas, mAuxItem);
		drawItemShape(canvas, mAuxItemB);
		// While rendering into the capture bitmap, items and all selection decorations are
		// skipped, so sampled colors come only from the backdrop, guides and auxiliary shapes.
		if(!mDrawingToCache)
		{
			int max = mItems.size();
			// Items are painted in list order, so later entries cover earlier ones; findItemAt
			// searches in reverse to match.
			for(int i = 0; i < max; i++)
			{
				BitmapShape item = mItems.get(i);
				if(item instanceof ImgTextGroup)
				{
					drawGroup(canvas, (ImgTextGroup)item);
				}
				else
				{
					drawItemShape(canvas, item);
				}
			}

			// A valid mSelectedIndex takes priority; item 0 is used only when the index is out of
			// range and mShowFirstItem is set.
			if((mSelectedIndex >= 0 && mSelectedIndex < mItems.size()) || mShowFirstItem)
			{
				ImgTextGroup group = null;
				BitmapShape selectedItem = null;
				if(mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
				{
					selectedItem = mItems.get(mSelectedIndex);
				}
				else if(mShowFirstItem)
				{
					selectedItem = getItemAt(0);
				}
				if(selectedItem instanceof ImgTextGroup)
				{
					group = (ImgTextGroup)selectedItem;

					// draw items
					group.drawItems(canvas);
					// In single-child mode the outline and handles follow the group's selected
					// child, which can be null.
					if(mEditMode == 1)
					{
						selectedItem = ((ImgTextGroup)selectedItem).getSelected();
					}
				}
				// While the fill blinks in single-child mode every child gets an outline, so all
				// pickable parts show at once.
				if(mShowFill && mEditMode == 1)
				{
					if(group != null)
					{
						int cnt = group.getCount();
						for(int i = 0; i < cnt; i++)
						{
							ImgTextItem item = group.getItem(i);
							if(item != null)
							{
								if(!mTouchActive || mFlashing)
								{
									drawItemOutline(canvas, item);
								}
							}
						}
					}
				}
				// draw item outline
				if(selectedItem != null)
				{
					// The outline is hidden while a finger is down unless the fill is blinking;
					// handles are hidden during any touch.
					if(!mTouchActive || mFlashing)
					{
						drawItemOutline(canvas, selectedItem);
					}
					// draw selection handles
					if(!mTouchActive && !mInCaptureMode)
					{
						drawSelectionHandles(canvas, selectedItem);
					}
					if(!mInCaptureMode && mTouchActive)
					{
						// Snap guides for a group use the group itself, for a child its parent
						// group, and for an option the option itself.
						if(selectedItem instanceof ImgTextGroup)
							drawSnapGuides(canvas, (ImgTextGroup)selectedItem);
						else if(group != null)
							drawSnapGuides(canvas, group);
						else if(selectedItem instanceof ImgTextOption)
							drawSnapGuides(canvas, selectedItem);
					}
				}
			}
			// The color ring is drawn only while a capture-mode drag is in progress.
			if(mInCaptureMode && mTouchActive)
			{
				drawRotationIndicator(canvas);
			}
		}
		canvas.restore();
	}

	@Override
	protected void drawItemOutline(Canvas canvas, BitmapShape item)
	{
		// Clamped corners are used, so even a tiny item gets an outline large enough to carry its
		// handles.
		mCorners = computeCorners(canvas, item, true);
		mPath.reset();
		mPath.moveTo(mCorners[0], mCorners[1]);
		mPath.lineTo(mCorners[2], mCorners[3]);
		mPath.lineTo(mCorners[4], mCorners[5]);
		mPath.lineTo(mCorners[6], mCorners[7]);
		mPath.close();
		mPaint.reset();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(0x33FFFFFF);
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		mPaint.setStrokeJoin(Paint.Join.MITER);
		mPaint.setStrokeWidth(2);
		mPaint.setAntiAlias(true);
		// The translucent fill is drawn only on the visible phase of the blink; the 5-pixel stroke
		// is always drawn.
		if(mShowFill)
		{
			canvas.drawPath(mPath, mPaint);
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(0xFFDCB86E);
		mPaint.setStrokeWidth(5);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	protected void drawSelectionHandles(Canvas canvas, BitmapShape item)
	{
		mDeleteEnabled = false;
		mTopLeftEnabled = false;
		mTopRightEnabled = false;
		mBottomLeftEnabled = false;
		mBottomRightEnabled = false;
		if(item != null)
		{
			// Corners come as four x,y pairs; for plain shapes they are the local top-left,
			// top-right, bottom-right and bottom-left corners in that order.
			mCorners = computeCorners(canvas, item, true);
			// Handle A goes on the third corner and handle B on the first; each handle is placed
			// so that its pivot lands on the mapped corner.
			if(mHandleA != null && mHandleAEnabled)
			{
				mTmpPts[0] = mCorners[4];
				mTmpPts[1] = mCorners[5];
				transformPoint(mTmpPoint, mTmpPts);
				BitmapShape handleA = mHandleA;
				handleA.positionX = mTmpPoint[0] - handleA.pivotX;
				handleA.positionY = mTmpPoint[1] - handleA.pivotY;
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				buildItemMatrix(mMatrix, handleA);
				canvas.drawBitmap(handleA.bitmap, mMatrix, mPaint);
			}
			if(mHandleB != null && mHandleBEnabled)
			{
				mTmpPts[0] = mCorners[0];
				mTmpPts[1] = mCorners[1];
				transformPoint(mTmpPoint, mTmpPts);
				BitmapShape handleB = mHandleB;
				handleB.positionX = mTmpPoint[0] - handleB.pivotX;
				handleB.positionY = mTmpPoint[1] - handleB.pivotY;
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				buildItemMatrix(mMatrix, handleB);
				canvas.drawBitmap(handleB.bitmap, mMatrix, mPaint);
			}
			if(mDeleteHandle != null && mIsGroupMode)
			{
				mTmpPts[0] = mCorners[2];
				mTmpPts[1] = mCorners[3];
				transformPoint(mTmpPoint, mTmpPts);
				mDeleteHandle.positionX = mTmpPoint[0] - mDeleteHandle.pivotX;
				mDeleteHandle.positionY = mTmpPoint[1] - mDeleteHandle.pivotY;
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				buildItemMatrix(mMatrix, mDeleteHandle);
				canvas.drawBitmap(mDeleteHandle.bitmap, mMatrix, mPaint);
			}
			// The top-right handle is offered for a disabled option, for any group, and for a
			// child that is the only member of its group.
			boolean bCanEdit = false;
			if(item instanceof ImgTextOption)
			{
				ImgTextOption option = (ImgTextOption)item;
				if(!option.enabled)
				{
					bCanEdit = true;
				}
			}
			boolean bIsGroup = item instanceof ImgTextGroup;
			if(bIsGroup)
			{
				bCanEdit = true;
			}
			boolean bIsItem = item instanceof ImgTextItem;
			if(bIsItem)
			{
				ImgTextGroup group = ((ImgTextItem)item).group;
				if(group != null && group.getCount() == 1)
					bCanEdit = true;
			}
			if(mTopRightHandle != null && bCanEdit)
			{
				mTopRightEnabled = true;
				mTmpPts[0] = mCorners[2];
				mTmpPts[1] = mCorners[3];
				transformPoint(mTmpPoint, mTmpPts);
				mTopRightHandle.positionX = mTmpPoint[0] - mTopRightHandle.pivotX;
				mTopRightHandle.positionY = mTmpPoint[1] - mTopRightHandle.pivotY;
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				buildItemMatrix(mMatrix, mTopRightHandle);
				canvas.drawBitmap(mTopRightHandle.bitmap, mMatrix, mPaint);
			}

			// The top-left handle is drawn, and so enabled, whenever it exists.
			if(mTopLeftHandle != null)
			{
				mTopLeftEnabled = true;
				mTmpPts[0] = mCorners[0];
				mTmpPts[1] = mCorners[1];
				transformPoint(mTmpPoint, mTmpPts);
				mTopLeftHandle.positionX = mTmpPoint[0] - mTopLeftHandle.pivotX;
				mTopLeftHandle.positionY = mTmpPoint[1] - mTopLeftHandle.pivotY;
				mPaint.reset();
				mPaint.setAntiAlias(true);
				mPaint.setFilterBitmap(true);
				buildItemMatrix(mMatrix, mTopLeftHandle);
				canvas.drawBitmap(mTopLeftHandle.bitmap, mMatrix, mPaint);
			}

			// The bottom-left and bottom-right handles exclude each other: bottom-left needs a
			// multi-child group in group mode, bottom-right needs a child of a multi-child group
			// in single-child mode, and both use the fourth corner.
			if(mBottomLeftHandle != null && bIsGroup && mEditMode == 2)
			{
				if(((ImgTextGroup)item).getCount() > 1)
				{
					mBottomLeftEnabled = true;
					mTmpPts[0] = mCorners[6];
					mTmpPts[1] = mCorners[7];
					transformPoint(mTmpPoint, mTmpPts);
					mBottomLeftHandle.positionX = mTmpPoint[0] - mBottomLeftHandle.pivotX;
					mBottomLeftHandle.positionY = mTmpPoint[1] - mBottomLeftHandle.pivotY;
					mPaint.reset();
					mPaint.setAntiAlias(true);
					mPaint.setFilterBitmap(true);
					buildItemMatrix(mMatrix, mBottomLeftHandle);
					canvas.drawBitmap(mBottomLeftHandle.bitmap, mMatrix, mPaint);
				}
			}

			if(mBottomRightHandle != null && bIsItem && mEditMode == 1)
			{
				if(((ImgTextItem)item).group.getCount() > 1)
				{
					mBottomRightEnabled = true;
					mTmpPts[0] = mCorners[6];
					mTmpPts[1] = mCorners[7];
					transformPoint(mTmpPoint, mTmpPts);
					mBottomRightHandle.positionX = mTmpPoint[0] - mBottomRightHandle.pivotX;
					mBottomRightHandle.positionY = mTmpPoint[1] - mBottomRightHandle.pivotY;
					mPaint.reset();
					mPaint.setAntiAlias(true);
					mPaint.setFilterBitmap(true);
					buildItemMatrix(mMatrix, mBottomRightHandle);
					canvas.drawBitmap(mBottomRightHandle.bitmap, mMatrix, mPaint);
				}
			}
		}
	}

	/**
	 * Draws alignment guides while an item is dragged, all within a 2.5-pixel tolerance, using the
	 * unclamped corners of mAuxItem as the frame.
	 */
	protected void drawSnapGuides(Canvas canvas, BitmapShape item)
	{
		mPaint.reset();
		float threshold = 2.5f;
		mPaint.setStrokeCap(Paint.Cap.SQUARE);
		mPaint.setStrokeJoin(Paint.Join.BEVEL);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2.0f);
		mPaint.setColor(0xFFDCB86E);
		mPaint.setAntiAlias(true);
		float[] bounds = computeCorners(canvas, mAuxItem, false);
		float cxBounds = (bounds[0] + bounds[4]) / 2;
		float cyBounds = (bounds[1] + bounds[5]) / 2;
		// Third lines of the frame; for example, with left 0 and right 300, x13 is 100 and x23 is
		// 200.
		float x13 = bounds[0] + (bounds[4] - bounds[0]) / 3;
		float x23 = bounds[4] - (bounds[4] - bounds[0]) / 3;
		float y13 = bounds[1] + (bounds[5] - bounds[1]) / 3;
		float y23 = bounds[5] - (bounds[5] - bounds[1]) / 3;
		// The center of the moved item, taken as the midpoint of its first and third corners, is
		// tested against the frame's center and thirds.
		if(mEditMode == 2 || item instanceof ImgTextOption)
		{
			float[] corners = computeCorners(canvas, item, false);
			float cxCorners = (corners[0] + corners[4]) / 2;
			float cyCorners = (corners[1] + corners[5]) / 2;
			drawVerticalSnap(canvas, cxCorners, cxBounds, threshold, bounds[1], bounds[7]);
			drawHorizontalSnap(canvas, cyCorners, cyBounds, threshold, bounds[0], bounds[2]);
			drawHorizontalSnap(canvas, cyCorners, y13, threshold, bounds[0], bounds[2]);
			drawHorizontalSnap(canvas, cyCorners, y23, threshold, bounds[0], bounds[2]);
			drawVerticalSnap(canvas, cxCorners, x13, threshold, bounds[1], bounds[7]);
			drawVerticalSnap(canvas, cxCorners, x23, threshold, bounds[1], bounds[7]);
		}
		else if(item instanceof ImgTextGroup)
		{
			ImgTextGroup group = (ImgTextGroup)item;
			ImgTextItem childItem = group.getSelected();
			if(childItem != null)
			{
				float[] corners = computeCorners(canvas, childItem, false);
				float cxCorners = (corners[0] + corners[4]) / 2;
				float cyCorners = (corners[1] + corners[5]) / 2;
				drawVerticalSnap(canvas, cxCorners, cxBounds, threshold, bounds[1], bounds[7]);
				drawHorizontalSnap(canvas, cyCorners, cyBounds, threshold, bounds[0], bounds[2]);
				drawHorizontalSnap(canvas, cyCorners, y13, threshold, bounds[0], bounds[2]);
				drawHorizontalSnap(canvas, cyCorners, y23, threshold, bounds[0], bounds[2]);
				drawVerticalSnap(canvas, cxCorners, x13, threshold, bounds[1], bounds[7]);
				drawVerticalSnap(canvas, cxCorners, x23, threshold, bounds[1], bounds[7]);
				// In single-child mode the moved child is also compared with each sibling.
				int cnt = group.getCount();
				int cur = group.getCurrentIndex();
				float groupDegrees = childItem.rotation + group.rotation;
				boolean bFound = false;
				for(int i = 0; i < cnt; i++)
				{
					if(i != cur)
					{
						ImgTextItem ci = group.getItem(i);
						float degree = ci.rotation + group.rotation;
						float[] cc = computeCorners(canvas, ci, false);
						// Edge alignment is tried only when both the sibling and the moved child
						// are within 1 degree of upright, counting the group's rotation; top is
						// compared with top and bottom, and left with left and right.
						if(Math.abs(degree) < 1.0f && Math.abs(groupDegrees) < 1.0f)
						{
							if(Math.abs(corners[1] - cc[1]) < threshold || Math.abs(corners[7] - cc[1]) < threshold)
							{
								drawGuideLine(canvas, bounds[0], cc[1], bounds[2], cc[1], mPaint);
								bFound = true;
							}
							else if(Math.abs(corners[7] - cc[7]) < threshold || Math.abs(corners[1] - cc[7]) < threshold)
							{
								drawGuideLine(canvas, bounds[0], cc[7], bounds[2], cc[7], mPaint);
								bFound = true;
							}
							if(Math.abs(corners[0] - cc[0]) < threshold || Math.abs(corners[2] - cc[0]) < threshold)
							{
								drawGuideLine(canvas, cc[0], bounds[1], cc[0], bounds[7], mPaint);
								bFound = true;
							}
							else if(Math.abs(corners[0] - cc[2]) < threshold || Math.abs(corners[2] - cc[2]) < threshold)
							{
								drawGuideLine(canvas, cc[2], bounds[1], cc[2], bounds[7], mPaint);
								bFound = true;
							}
						}
						// Center alignment with siblings works at any rotation.
						float cxCc = (cc[0] + cc[4]) / 2;
						float cyCc = (cc[1] + cc[5]) / 2;
						if(Math.abs(cyCc - cyCorners) < threshold)
						{
							drawGuideLine(canvas, bounds[0], cyCc, bounds[2], cyCc, mPaint);
							bFound = true;
						}
						if(Math.abs(cxCc - cxCorners) < threshold)
						{
							drawGuideLine(canvas, cxCc, bounds[1], cxCc, bounds[7], mPaint);
							bFound = true;
						}
						// The scan stops at the first sibling that produced any guide, so at most
						// one sibling's guides are drawn.
						if(bFound)
							break;
					}
				}
			}
		}
	}

	protected void drawRotationIndicator(Canvas canvas)
	{
		// Shows the drag handle with a shadow and a ring of radius mArcRadius around its pivot.
		if(mDrawOutline && mDragHandle != null)
		{
			mPaint.reset();
			mPaint.setShadowLayer(0.5f, 2.0f, 2.0f, 0xAA000000);
			mPaint.setAntiAlias(true);
			mPaint.setFilterBitmap(true);
			composeItemMatrix(mMatrix, mDragHandle);
			canvas.save();
			canvas.drawBitmap(mDragHandle.bitmap, mMatrix, mPaint);
			canvas.restore();
			mPaint.reset();
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(DisplayUtils.scaleSize(25));
			mPaint.setColor(mSampledColor);
			mPaint.setAntiAlias(true);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			mPaint.setDither(true);
			mPaint.setShadowLayer(3.0f, 1.0f, 1.0f, 0xAA000000);
			float x = mDragHandle.pivotX + mDragHandle.positionX;
			float y = mDragHandle.pivotY + mDragHandle.positionY;
			RectF r = new RectF(x - mArcRadius, y - mArcRadius, x + mArcRadius, y + mArcRadius);
			canvas.save();
			// The full circle is stroked in the sampled color, then the arc from 0 to 180 degrees,
			// which Android sweeps clockwise through the lower half, is painted over in mArcColor.
			canvas.drawArc(r, 180, 360, false, mPaint);
			canvas.restore();
			canvas.save();
			mPaint.setColor(mArcColor);
			canvas.drawArc(r, 0, 180, false, mPaint);
			canvas.restore();
		}
	}

	/**
	 * Save and restore keep any canvas state the group changes from leaking into items drawn after
	 * it.
	 */
	protected void drawGroup(Canvas canvas, ImgTextGroup group)
	{
		canvas.save();
		group.drawAll(canvas);
		canvas.restore();
	}

	/**
	 * Replaces any running flip animation; each frame calls group.flip and redraws.
	 */
	protected void startFlashAnimation(final ImgTextGroup group)
	{
		int ts = 500;
		int freq = 4;
		releaseBlinkTimer();
		group.markDirty();
		mFlashTimer = new AnimationTimer(ts, freq, new AnimationTimer.AnimationListener()
		{
			@Override
			public void onFrame(int frameNo)
			{
				group.flip();
				refreshView();
			}
		});
		mFlashTimer.start();
	}

	protected void releaseToggleTimer()
	{
		mFlashing = false;
		if(mToggleTimer != null)
		{
			mToggleTimer.stop();
			mToggleTimer = null;
		}
	}

	/**
	 * Replaces any running toggle; each frame inverts mShowFill, which makes outline fills blink.
	 */
	protected void startToggleFill()
	{
		int ts = 500;
		int freq = 5;
		releaseToggleTimer();
		mFlashing = true;
		mToggleTimer = new AnimationTimer(ts, freq, new AnimationTimer.AnimationListener()
		{
			@Override
			public void onFrame(int frameNo)
			{
				mShowFill = !mShowFill;
				refreshView();
			}
		});
		mToggleTimer.start();
	}

	/**
	 * Reads the capture bitmap at the drag handle's pivot, falling back to the previous
	 * mSampledColor when the point lies outside the readable area.
	 */
	protected int getCachedPixel()
	{
		int result = mSampledColor;

		if(mCacheBitmap != null && mDragHandle != null)
		{
			int xpos, ypos;
			xpos = (int)(mDragHandle.positionX + mDragHandle.pivotX);
			ypos = (int)(mDragHandle.positionY + mDragHandle.pivotY);
			int rightLimit = mCacheBitmap.getWidth();
			int bottomLimit = mCacheBitmap.getHeight();
			int leftLimit = 0;
			int topLimit = 0;
			// The readable area is narrowed to mAuxItem's scaled rectangle around its mapped
			// center; for example, a center at x=200 with width 100 and scaleX 2 gives left 100
			// and right 300.
			if(mAuxItem != null)
			{
				float[] val = new float[] { mAuxItem.positionX + mAuxItem.pivotX, mAuxItem.positionY + mAuxItem.pivotY };
				float[] dst = new float[2];
				mapPoint(dst, val);
				int right = (int)(dst[0] + (mAuxItem.scaleX * mAuxItem.width) / 2);
				int bottom = (int)(dst[1] + (mAuxItem.scaleY * mAuxItem.height) / 2);
				int left = (int)(dst[0] - (mAuxItem.width * mAuxItem.scaleX) / 2);
				int top = (int)(dst[1] - (mAuxItem.height * mAuxItem.scaleY) / 2);
				leftLimit = Math.max(left, 0);
				rightLimit = Math.min(right, rightLimit);
				topLimit = Math.max(0, top);
				bottomLimit = Math.min(bottom, bottomLimit);
			}
			// Right and bottom limits are exclusive, which keeps getPixel inside the bitmap.
			if(xpos >= leftLimit && xpos < rightLimit && ypos >= topLimit && ypos < bottomLimit)
			{
				result = mCacheBitmap.getPixel(xpos, ypos);
			}
		}
		return result;
	}

	/**
	 * Returns the selected group's getWidth in group mode or the selected child's getCachedWidth
	 * in single-child mode; it returns 0 when the index is invalid, the entry is not a group, or
	 * no child is selected.
	 */
	public int getSelectedAlpha()
	{
		int alpha = 0;

		if(mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
		{
			BitmapShape item = mItems.get(mSelectedIndex);
			if(item instanceof ImgTextGroup)
			{
				if(mEditMode != 1)
				{
					alpha = ((ImgTextGroup)item).getWidth();
				}
				else
				{
					item = ((ImgTextGroup)item).getSelected();
					if(item instanceof ImgTextItem)
					{
						alpha = ((ImgTextItem)item).getCachedWidth();
					}
				}
			}
		}
		return alpha;
	}

	/**
	 * Radius of the color ring drawn around the capture drag handle.
	 */
	private int mArcRadius;
	/**
	 * Last color picked in capture mode; getCachedPixel returns it unchanged when the handle is
	 * outside the readable area.
	 */
	private int mSampledColor;
	private int mArcColor;
	/**
	 * Offscreen render made at capture touch down and dropped on release; onTouchMove samples only
	 * while it exists.
	 */
	private Bitmap mCacheBitmap;
	/**
	 * True only while onTouchDown renders into the capture bitmap.
	 */
	protected boolean mDrawingToCache;
	/**
	 * False only for a touch that may still count as a tap; movement, extra pointers, cancels and
	 * handle hits set it.
	 */
	private boolean mClickPending;
	protected boolean mDrawOutline;
	protected boolean mInCaptureMode;
	protected BitmapShape mDragHandle;

	/**
	 * Grows the corner quad so its handles fit: each edge gets at least the handle bitmap's size,
	 * and the half-diagonal grows by the handle's pivot margin.
	 */
	protected float[] clampCorners(BitmapShape item, float[] src)
	{
		float[] corners = src;
		float margin;
		float rscale;
		int bmpWidth, bmpHeight;
		if(mTopLeftHandle != null)
		{
			margin = mTopLeftHandle.pivotX;
			bmpWidth = mTopLeftHandle.width;
			bmpHeight = mTopLeftHandle.height;
		}
		else
		{
			// Without a top-left handle the margin is 0, so the test below skips clamping and src
			// is returned unchanged.
			bmpHeight = 1024;
			margin = 0.0f;
			bmpWidth = 1024;
		}
		// Half of the diagonal from the first to the third corner, measured from the center, which
		// is the diagonal's midpoint.
		float hypotenuse = MathUtils2.distance(src[0] - src[4], src[1] - src[5]) / 2;
		if(hypotenuse > 0.0f && margin > 0)
		{
			// Example: margin 20 and half-diagonal 100 give rscale 1.2; a 40-pixel handle on a
			// 200-pixel top edge gives 0.2, so sx is 1.2.
			rscale = (margin + hypotenuse) / hypotenuse;
			float dx = MathUtils2.distance(src[0] - src[2], src[1] - src[3]);
			float dy = MathUtils2.distance(src[0] - src[6], src[1] - src[7]);
			float sx = Math.max(bmpWidth / dx, rscale);
			float sy = Math.max(bmpHeight / dy, rscale);
			// With equal factors the quad is scaled uniformly about its center; this scales the
			// shared mMatrix left by computeCorners and remaps the bounds points that
			// computeCorners stored.
			if(sx == sy)
			{
				mMatrix.postScale(sx, sx, (src[0] + src[4]) / 2, (src[1] + src[5]) / 2);
				if(item instanceof ImgTextItem)
				{
					ImgTextItem ci = (ImgTextItem)item;
					corners = ci.mapCorners(ci.bounds, mMatrix);
				}
				else
				{
					mMatrix.mapPoints(src, mBoundsPts);
				}
				return corners;
			}
			// scale separately by each factor and intersect the resulting edges
			Matrix m1 = new Matrix();
			// m1 starts as identity, so the pre-concatenation copies mMatrix; that copy is scaled
			// by sx, and the second copy below by sy.
			m1.preConcat(mMatrix);
			float[] crn1 = new float[8];
			m1.postScale(sx, sx, (src[0] + src[4]) / 2, (src[1] + src[5]) / 2);
			boolean bIsItem = item instanceof ImgTextItem;
			if(bIsItem)
			{
				ImgTextItem ci = (ImgTextItem)item;
				crn1 = ci.mapCorners(ci.bounds, m1);
			}
			else
			{
				m1.mapPoints(crn1, mBoundsPts);
			}
			m1.reset();
			m1.postConcat(mMatrix);
			m1.postScale(sy, sy, (src[0] + src[4]) / 2, (src[1] + src[5]) / 2);
			float[] crn2 = new float[8];
			if(bIsItem)
			{
				ImgTextItem ci = (ImgTextItem)item;
				crn2 = ci.mapCorners(ci.bounds, m1);
			}
			else
			{
				m1.mapPoints(crn2, mBoundsPts);
			}
			float[] v1, v2, v3, v4;
			// v1 and v2 are the left and right edges of the sx-scaled quad, and v3 and v4 the top
			// and bottom edges of the sy-scaled quad; crossing them gives a quad whose width
			// follows sx and whose height follows sy.
			v1 = new float[] { crn1[0], crn1[1], crn1[6], crn1[7] };
			v2 = new float[] { crn1[2], crn1[3], crn1[4], crn1[5] };
			v3 = new float[] { crn2[0], crn2[1], crn2[2], crn2[3] };
			v4 = new float[] { crn2[4], crn2[5], crn2[6], crn2[7] };
			float[] minimum;
			minimum = CharacterGeometry.intersect(v1, v3);
			// When an intersection comes back null, that corner keeps its previous value.
			if(minimum != null)
			{
				src[0] = minimum[0];
				src[1] = minimum[1];
			}
			minimum = CharacterGeometry.intersect(v1, v4);
			if(minimum != null)
			{
				src[6] = minimum[0];
				src[7] = minimum[1];
			}
			minimum = CharacterGeometry.intersect(v2, v4);
			if(minimum != null)
			{
				src[4] = minimum[0];
				src[5] = minimum[1];
			}
			minimum = CharacterGeometry.intersect(v2, v3);
			if(minimum != null)
			{
				src[2] = minimum[0];
				src[3] = minimum[1];
			}
		}
		return src;
	}

	// maps view points into the group's local coordinates
	protected void mapToGroupLocal(ImgTextGroup group, float dst[], float[] src)
	{
		// Builds the group matrix on a fresh identity Canvas, inverts it and maps the points; this
		// overwrites mMatrix, and a null group leaves dst untouched.
		if(group != null)
		{
			Canvas c1 = new Canvas();
			c1.save();
			c1.concat(group.matrix);
			c1.getMatrix(mMatrix);
			c1.restore();
			Matrix inverse = new Matrix();
			mMatrix.invert(inverse);
			inverse.mapPoints(dst, src);
		}
	}

	/**
	 * Returns the item's four corners as x,y pairs, mapped through the canvas's current matrix and
	 * the item's own transforms, with optional clamping for handles; a null item yields eight
	 * zeros.
	 */
	public float[] computeCorners(Canvas canvas, BitmapShape item, boolean clamp)
	{
		float[] corners = new float[8];
		// Group corners come from the group's own bounds points under its matrix.
		if(item instanceof ImgTextGroup)
		{
			mIsGroupMode = true;
			mBoundsPts = ((ImgTextGroup)item).getBoundsPoints();
			canvas.save();
			canvas.concat(item.matrix);
			canvas.getMatrix(mMatrix);
			canvas.restore();
			mMatrix.mapPoints(corners, mBoundsPts);
			if(clamp)
			{
				corners = clampCorners(item, corners);
			}
		}
		else if(item instanceof ImgTextItem)
		{
			mIsGroupMode = true;
			ImgTextGroup group = ((ImgTextItem)item).group;
			canvas.save();
			canvas.concat(group.matrix);
			canvas.concat(item.matrix);
			canvas.getMatrix(mMatrix);
			canvas.restore();
			ImgTextItem ci = (ImgTextItem)item;
			float[] cornersTmp1 = ci.mapCorners(ci.bounds, mMatrix);
			if(clamp)
			{
				cornersTmp1 = clampCorners(item, cornersTmp1);
			}
			corners = cornersTmp1;
		}
		else if(item != null)
		{
			mIsGroupMode = false;
			canvas.save();
			composeItemMatrix(mMatrix, item);
			canvas.concat(mMatrix);
			canvas.getMatrix(mMatrix);
			canvas.restore();

			// Plain shapes use their local rectangle from (0,0) to (width,height) after
			// composeItemMatrix.
			mBoundsPts[0] = 0.0f;
			mBoundsPts[1] = 0.0f;
			mBoundsPts[2] = item.width;
			mBoundsPts[3] = 0.0f;
			mBoundsPts[4] = item.width;
			mBoundsPts[5] = item.height;
			mBoundsPts[6] = 0.0f;
			mBoundsPts[7] = item.height;
			mMatrix.mapPoints(corners, mBoundsPts);
			if(clamp)
			{
				corners = clampCorners(item, corners);
			}
		}
		return corners;
	}

	/**
	 * Writes the nine matrix values from getValues in row-major order, comma-separated; the
	 * identity gives "1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0", and null gives an empty string.
	 */
	private String matrixToString(Matrix m)
	{
		String desc = "";
		if(m != null)
		{
			float[] values = new float[9];
			m.getValues(values);
			for(int i = 0; i < 9; i++)
			{
				if(i == 8)
					desc += values[i];
				else
					desc += values[i] + ",";
			}
		}
		return desc;
	}

	protected void putItemJson(JSONArray itemsArray, ImgTextItem item)
	{
		if(itemsArray != null && item != null)
		{
			if(item.marker == null)
			{
				return;
			}
			throw null;
		}
	}

	public void setOnMotifyListener(OnMotifyListener listener)
	{
		mMotifyListener = listener;
	}

	/**
	 * Builds JSON only for a group; null or any other shape gives null.
	 */
	public JSONObject exportItemJson(BitmapShape item)
	{
		JSONObject content = null;
		if(item != null)
		{
			if(item instanceof ImgTextGroup)
			{
				try
				{
					content = new JSONObject();
					JSONArray itemsArray = new JSONArray();
					content.put("ts", itemsArray);
					// Group mode writes every child to "ts", while single-child mode writes only
					// the selected child.
					if(mEditMode != 1)
					{
						int cnt = ((ImgTextGroup)item).getCount();
						for(int i = 0; i < cnt; i++)
						{
							ImgTextItem node = ((ImgTextGroup)item).getItem(i);
							putItemJson(itemsArray, node);
						}
					}
					else
					{
						ImgTextItem node = ((ImgTextGroup)item).getSelected();
						putItemJson(itemsArray, node);
					}
					content.put("matrix", matrixToString(item.matrix));
					content.put("alpha", ((ImgTextGroup)item).getMode());
				}
				catch(JSONException e)
				{
					// On a JSONException the partly filled object is still returned.
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * Returns the entry at which, or null when which is outside the list.
	 */
	public BitmapShape getItemAt(int which)
	{
		BitmapShape result = null;
		if(which >= 0 && which < mItems.size())
			return mItems.get(which);
		return result;
	}

	/**
	 * Starts a two-point gesture on the current selection using the base class's mX1/mY1/mX2/mY2,
	 * and marks the touch as moved so it can never become a tap or a long press.
	 */
	@Override
	protected void onTouchStart(MotionEvent event)
	{
		if(mInCaptureMode)
		{
			// just do nothing
			return;
		}
		mTouchCancelled = false;
		mHasMoved = true;
		mClickPending = true;
		cancelLongPress();
		mTouchActive = true;
		mDragFlag = false;
		if(mSelectedItem instanceof ImgTextGroup)
		{
			beginDragGroup(mSelectedItem, mX1, mY1, mX2, mY2);
			invalidate();
		}
		else if(mSelectedItem instanceof ImgTextItem)
		{
			beginRotateAndMove(mSelectedItem, mX1, mY1, mX2, mY2);
			invalidate();
		}
		else if(mSelectedItem != null)
		{
			beginGesture(mSelectedItem, mX1, mY1, mX2, mY2);
			invalidate();
		}
	}

	/**
	 * All three setup steps snapshot the same matrix; each starts again from the view-space
	 * midpoint before mapping it to group space, so the mapping is never applied twice, and
	 * saveTransformCenter runs last and sets the final pivot.
	 */
	protected void beginRotateAndMove(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		beginRotate(item, (x1 + x2) / 2, (y1 + y2) / 2);
		beginRotateCenter(item, x1, y1, x2, y2);
		saveTransformCenter(item, x1, y1, x2, y2);
	}

	@Override
	protected void onTouchPointerDown(MotionEvent event)
	{
		// In capture mode an extra finger only continues the color drag.
		if(mInCaptureMode)
		{
			onTouchMove(event);
			return;
		}
		mHasMoved = true;
		mClickPending = true;
		cancelLongPress();
		if(mTouchActive && mSelectedItem != null)
		{
			// Action mode 8 applies the two-finger transform at once, choosing the variant by
			// target type.
			if(mActionMode == 8)
			{
				if(mSelectedItem instanceof ImgTextGroup)
				{
					applyTwoFingerGroup(mSelectedItem, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					invalidate();
				}
				else if(mSelectedItem instanceof ImgTextItem)
				{
					applyTwoFingerChild(mSelectedItem, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					refreshView();
				}
				else
				{
					scaleRotateBase(mSelectedItem, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					refreshView();
				}
			}
		}
	}

	/**
	 * The group is moved, rotated and scaled around the two-finger midpoint in view coordinates.
	 */
	protected void beginDragGroup(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		beginMove(item, (x1 + x2) / 2, (y1 + y2) / 2);
		saveTransform(item, x1, y1, x2, y2);
		saveTransformAt(item, x1, y1, x2, y2);
	}

	/**
	 * Marks the touch as cancelled and non-tappable before the base class handles it; onTouchUp's
	 * text-click path checks mTouchCancelled.
	 */
	@Override
	protected void onTouchCancelled(MotionEvent event)
	{
		mTouchCancelled = true;
		mHasMoved = true;
		mClickPending = true;
		cancelLongPress();
		super.onTouchCancelled(event);
	}

	/**
	 * Precondition: item must be an ImgTextItem, because the start point is converted into its
	 * group's local space before the base move begins.
	 */
	protected void beginRotate(BitmapShape item, float x, float y)
	{
		mStartMatrix.set(item.matrix);
		float[] val1 = new float[] { x, y };
		float val[] = new float[2];
		mapToGroupLocal(((ImgTextItem)item).group, val, val1);
		super.beginMoveBase(item, val[0], val[1]);
	}

	/**
	 * Hit-tests from the last entry backwards so the topmost drawn item wins; returns -1 when
	 * nothing is hit.
	 */
	@Override
	protected int findItemAt(ArrayList<? extends BitmapShape> items, float x, float y)
	{
		int index = -1;
		float[] mTmpMatrix = new float[9];
		for(int i = items.size() - 1; i >= 0; i--)
		{
			BitmapShape item = items.get(i);
			if(item instanceof ImgTextGroup)
			{
				mBoundsPts = ((ImgTextGroup)item).getBoundsPoints();
				Canvas c1 = new Canvas();
				c1.save();
				c1.concat(item.matrix);
				c1.getMatrix(mMatrix);
				c1.restore();
				if(CharacterGeometry.containsPoint(mMatrix, mBoundsPts, x, y))
				{
					index = i;
					break;
				}
			}
			else
			{
				// For non-groups this rewrites item.matrix from the item's fields before testing,
				// so a stale matrix cannot skew the hit.
				composeItemMatrix(item.matrix, item);
				item.matrix.getValues(mTmpMatrix);
				if(ProcessorV2.IsSelectTarget(mTmpMatrix, item.width, item.height, x, y))
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Snapshots the matrix before the base move so moveItem can reset to it on every move event.
	 */
	protected void beginMove(BitmapShape item, float x, float y)
	{
		mStartMatrix.set(item.matrix);
		super.beginMoveBase(item, x, y);
	}

	@Override
	protected void onTouchDown(MotionEvent event)
	{
		if(mInCaptureMode)
		{
			mTouchActive = true;
			mDrawOutline = true;

			Canvas drawCanvas;
			// Capture touch down renders the content, without items, into a bitmap of the main
			// item's size; mMainItem and mDragHandle must be set.
			mCacheBitmap = Bitmap.createBitmap(mMainItem.width, mMainItem.height, Bitmap.Config.ARGB_8888);
			drawCanvas = new Canvas(mCacheBitmap);
			mDrawingToCache = true;
			drawContent(drawCanvas, mActionMode);
			mDrawingToCache = false;
			// The handle is placed so its pivot sits 50 pixels up and left of the finger, which
			// keeps the sampled point visible beside the finger.
			mDragHandle.positionX = mDownX - mDragHandle.pivotX - 50;
			mDragHandle.positionY = mDownY - mDragHandle.pivotY - 50;
			beginMoveBase(mDragHandle, mDownX, mDownY);
			mArcColor = getSelectedAlpha();
			mSampledColor = getCachedPixel();
			applyColorToSelected(mSampledColor);
			return;
		}
		mTouchActive = true;
		// Starts a possible tap: movement and click flags are cleared and the long-press check is
		// armed.
		mHasMoved = false;
		mShowFirstItem = false;
		mClickPending = false;
		startLongPressTimer();
		float x = mDownX;
		float y = mDownY;

		// Mode 4 needs the second auxiliary shape; without it the touch selects nothing.
		if(mActionMode == 4 && mAuxItemB == null)
		{
			mSelectedItem = null;
			return;
		}

		switch(mActionMode)
		{
			case 1:
				// drag or resize main
				mSelectedItem = mMainItem;
				beginMoveBase(mSelectedItem, x, y);
				break;
			case 4:
				// drag or resize mask
				mSelectedItem = mAuxItem;
				beginMoveBase(mSelectedItem, x, y);
				break;
			case 8:
				// drag or resize item
				if(mSelectedIndex >= 0)
				{
					// test for scale/rotate handle
					if(mHandleA != null && hitTest(mHandleA, x, y))
					{
						// Handle A starts a rotate-and-scale drag (mDragMode 1), and in
						// single-child mode it targets the selected child.
						mHasMoved = true;
						mClickPending = true;
						cancelLongPress();
						mSelectedItem = mItems.get(mSelectedIndex);
						mDragFlag = true;
						mDragMode = 1;
						if(mEditMode == 1 && mSelectedItem instanceof ImgTextGroup)
						{
							mSelectedItem = ((ImgTextGroup)mSelectedItem).getSelected();
						}
						if(mSelectedItem != null)
						{
							if(mSelectedItem instanceof ImgTextItem || mSelectedItem instanceof ImgTextGroup)
							{
								Canvas temp = new Canvas();
								float[] corners = computeCorners(temp, mSelectedItem, true);
								// The anchor is the clamped first corner, opposite handle A's
								// third corner, so rotateGesture turns and stretches the item
								// between that anchor and the finger.
								float startScaleX = corners[0];
								mStartX = startScaleX;
								float startScaleY = corners[1];
								mStartY = startScaleY;

								if(mSelectedItem instanceof ImgTextItem)
								{
									beginScale(mSelectedItem, startScaleX, startScaleY, mDownX, mDownY);
								}
								else if(mSelectedItem instanceof ImgTextGroup)
								{
									beginScaleGroup(mSelectedItem, startScaleX, startScaleY, mDownX, mDownY);
								}
							}
							else
							{
								// For plain shapes the anchor is the item's mapped center.
								float[] val1 = new float[] { mSelectedItem.positionX + mSelectedItem.pivotX, mSelectedItem.positionY + mSelectedItem.pivotY };
								float val[] = new float[2];
								mapPoint(val, val1);
								mStartX = val[0];
								mStartY = val[1];
								beginScaleBase(mSelectedItem, mStartX, mStartY, mDownX, mDownY);
							}
						}
						break;
					}
					if(mHandleB != null && hitTest(mHandleB, x, y))
					{
						mHasMoved = true;
						mClickPending = true;
						cancelLongPress();
						mSelectedItem = mItems.get(mSelectedIndex);
						mDragFlag = true;
						mDragMode = 2;
						// Handle B starts a plain drag (mDragMode 2) of the list entry.
						beginDragBase(mSelectedItem, mDownX, mDownY);
						break;
					}
					// A press away from both handles continues with the previous selection, moving
					// it from the down point in its own coordinate space.
					if(mSelectedItem != null)
					{
						if(mSelectedItem instanceof ImgTextItem)
						{
							beginRotate(mSelectedItem, mDownX, mDownY);
						}
						else if(mSelectedItem instanceof ImgTextGroup)
						{
							beginMove(mSelectedItem, mDownX, mDownY);
						}
						else
						{
							beginMoveBase(mSelectedItem, mDownX, mDownY);
						}
						refreshView();
					}
				}
				break;
			default:
				mSelectedItem = null;
				break;
		}
		// Mode 2 falls through to default, which clears the selection, and only then marks the
		// state listener active.
		if(mActionMode == 2 && mChangeListener instanceof OnStateChangeListener)
		{
			OnStateChangeListener listener = (OnStateChangeListener)mChangeListener;
			listener.setActive(true);
		}
	}

	/**
	 * Applies the offset relative to mOffsetX/mOffsetY held by the base class, after the matrix
	 * has been reset to its snapshot.
	 */
	protected void translateMatrix(Matrix m, float x, float y)
	{
		m.postTranslate(x - mOffsetX, y - mOffsetY);
	}

	@Override
	protected void onTouchMove(MotionEvent event)
	{
		// In capture mode the drag handle follows the finger and every move samples and applies a
		// new color.
		if(mInCaptureMode && mCacheBitmap != null)
		{
			mDrawOutline = true;
			moveOverlay(mDragHandle, event.getX(), event.getY());
			int color = getCachedPixel();
			mSampledColor = color;
			applyColorToSelected(mSampledColor);
			return;
		}
		float x = event.getX();
		float y = event.getY();
		float factorx = 20;
		float factory = 20;
		float picked = 0.0f;
		float sh = 0;
		picked = Math.abs(x - mDownX);
		sh = Math.abs(y - mDownY);
		// The 20-pixel slop applies per axis; for example, a 25-pixel horizontal drift counts as
		// movement and ends any tap or long press.
		if(picked > factorx || sh > factory)
		{
			mHasMoved = true;
			mClickPending = true;
			cancelLongPress();
		}
		if(mTouchActive && mSelectedItem != null && mActionMode == 8)
		{
			if(mSelectedItem instanceof ImgTextGroup || mSelectedItem instanceof ImgTextItem)
			{
				// A handle-A drag rebuilds rotation and scale between the anchor and the finger;
				// otherwise children move in group space and groups in view space.
				if(mDragFlag && mDragMode == 1)
				{
					rotateGesture(mSelectedItem, mStartX, mStartY, event.getX(), event.getY());
				}
				else if(mSelectedItem instanceof ImgTextItem)
				{
					moveChild(mSelectedItem, event.getX(), event.getY());
				}
				else if(mSelectedItem instanceof ImgTextGroup)
				{
					moveItem(mSelectedItem, event.getX(), event.getY());
				}
				invalidate();
				return;
			}
		}
		super.onTouchMove(event);
	}

	protected void moveChild(BitmapShape item, float x, float y)
	{
		// The reset to the snapshot followed by a translate in group-local coordinates makes a
		// child follow the finger even inside a rotated or scaled group.
		item.matrix.set(mStartMatrix);
		float val[] = new float[] { x, y };
		float[] tmp1 = new float[2];
		ImgTextItem ci = (ImgTextItem)item;
		mapToGroupLocal(ci.group, tmp1, val);
		float xx = tmp1[0];
		float yy = tmp1[1];
		translateMatrix(item.matrix, xx, yy);
		super.moveItemBase(item, xx, yy);
	}

	@Override
	protected void onTouchUp(MotionEvent event)
	{
		mTouchActive = false;
		mDragFlag = false;
		// Capture release drops the bitmap and hides the ring; the last applied color stays.
		if(mInCaptureMode)
		{
			mTouchActive = false;
			mCacheBitmap = null;
			mDrawOutline = false;
			refreshView();
			if(mChangeListener instanceof OnStateChangeListener)
			{
				OnStateChangeListener listener = (OnStateChangeListener)mChangeListener;
				listener.setActive(true);
			}
			return;
		}
		mHasMoved = true;
		cancelLongPress();
		// Taps are resolved only when there was no movement, pointer change, cancel or long press;
		// handles are tested at the down position in a fixed order, and a hit returns early.
		if(!mClickPending && !mLongPressPending)
		{
			BitmapShape option = null;
			// Early returns from handle hits skip snapRotation and the update of
			// mLastSelectedIndex.
			if(mDeleteHandle != null && hitTest(mDeleteHandle, mDownX, mDownY) && mDeleteEnabled)
			{
				if(mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
				{
					mHasMoved = true;
					mClickPending = true;
					cancelLongPress();
					option = (BitmapShape)mItems.get(mSelectedIndex);
					if(mMotifyListener != null && option instanceof ImgTextGroup)
					{
						ImgTextGroup group = (ImgTextGroup)option;
						mMotifyListener.onSelectionChanged(true, group.getWidth(), group.getHeight());
					}
					return;
				}
			}

			if(mTopRightHandle != null && hitTest(mTopRightHandle, mDownX, mDownY) && mTopRightEnabled)
			{
				if(mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
				{
					mHasMoved = true;
					mClickPending = true;
					cancelLongPress();
					if(mMotifyListener != null)
					{
						JSONObject jobj = null;
						option = (BitmapShape)mItems.get(mSelectedIndex);
						if(option instanceof ImgTextGroup)
						{
							jobj = exportItemJson(option);
						}
						else
						{
							jobj = null;
						}
						mMotifyListener.onItemChanged(mItems.get(mSelectedIndex), jobj);
					}
					return;
				}
			}

			// Enters single-child mode with blinking fill and no child selected, then reports the
			// end of the edit.
			if(mBottomLeftHandle != null && hitTest(mBottomLeftHandle, mDownX, mDownY) && mBottomLeftEnabled)
			{
				// switch the group to single item mode
				if(mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
				{
					mHasMoved = true;
					mClickPending = true;
					cancelLongPress();
					option = (BitmapShape)mItems.get(mSelectedIndex);
					if(option != null && option instanceof ImgTextGroup && mEditMode == 2)
					{
						ImgTextGroup group = (ImgTextGroup)option;
						if(group.getCount() > 1)
						{
							mShowFill = true;
							mSelectedItem = null;
							startToggleFill();
							group.reset();
							mEditMode = 1;
							if(mMotifyListener != null)
							{
								mMotifyListener.onSelectionChanged(false, - 1, 0);
							}
							refreshView();
						}
					}
					if(mMotifyListener != null)
					{
						mMotifyListener.onEditEnd();
					}
					return;
				}
			}

			// Returns to group mode with the whole group selected and item 0 shown, and reports
			// the end of the child edit before the new group selection.
			if(mBottomRightHandle != null && hitTest(mBottomRightHandle, mDownX, mDownY) && mBottomRightEnabled)
			{
				// switch back to group mode
				if(mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
				{
					mHasMoved = true;
					mClickPending = true;
					cancelLongPress();
					mEditMode = 2;
					mSelectedItem = mItems.get(mSelectedIndex);
					beginMove(mSelectedItem, mDownX, mDownY);
					mShowFirstItem = true;
					refreshView();
					if(mMotifyListener != null)
					{
						mMotifyListener.onEditEnd();
					}
					if(mMotifyListener != null)
					{
						mMotifyListener.onSelectionChanged(true, ((ImgTextGroup)mSelectedItem).getWidth(), ((ImgTextGroup)mSelectedItem).getHeight());
					}
					if(mMotifyListener != null)
					{
						mMotifyListener.onEditStart();
					}
					mChangeListener.onSelectedIndexChanged(mSelectedIndex);
					return;
				}
			}

			if(mTopLeftHandle != null && hitTest(mTopLeftHandle, mDownX, mDownY) && mTopLeftEnabled)
			{
				if(mSelectedIndex >= 0 && mSelectedIndex < mItems.size())
				{
					mHasMoved = true;
					mClickPending = true;
					cancelLongPress();
					// The selection is set to the handle itself; in single-child mode the selected
					// child is removed, and the owner is told only when the group becomes empty.
					mSelectedItem = mTopLeftHandle;
					if(mEditMode == 1)
					{
						option = (BitmapShape)mItems.get(mSelectedIndex);
						if(option instanceof ImgTextGroup)
						{
							ImgTextGroup group = (ImgTextGroup)option;
							group.removeSelected();
							if(group.getCount() == 0)
							{
								if(mMotifyListener != null && mSelectedIndex < mItems.size())
								{
									mMotifyListener.onItemMoved((BitmapShape)mItems.get(mSelectedIndex), mSelectedIndex);
								}
							}
							else
							{
								refreshView();
							}
						}
					}
					else
					{
						if(mMotifyListener != null && mSelectedIndex < mItems.size())
						{
							mMotifyListener.onItemMoved((BitmapShape)mItems.get(mSelectedIndex), mSelectedIndex);
						}
					}
					return;
				}
			}
			// Tap on content: the hit entry is moved to the end of the list so it paints on top,
			// which makes the new mSelectedIndex the last index.
			int which = findItemAt(mItems, mDownX, mDownY);

			if(which >= 0)
			{
				int nchange = 1;
				// nchange is 0 when the already selected entry is tapped again; in single-child
				// mode picking a different child sets it back to 1.
				if(which == mSelectedIndex)
				{
					nchange = 0;
				}
				mSelectedItem = mItems.get(which);
				// put it at end
				mItems.remove(which);
				mItems.add(mSelectedItem);
				boolean bIsItem = false;
				if(mSelectedItem instanceof ImgTextGroup)
				{
					ImgTextGroup group = (ImgTextGroup)mSelectedItem;
					group.clearLayer();
					bIsItem = false;
					if(mEditMode == 1)
					{
						bIsItem = true;
						// A tap inside the group but off every child gives -1, which is stored as
						// the group's selection and can leave mSelectedItem null.
						int iSelect = ((ImgTextGroup)mSelectedItem).hitTestIndex(mDownX, mDownY);
						if(iSelect >= 0)
						{
							if(iSelect != ((ImgTextGroup)mSelectedItem).getSelectedIndex())
							{
								nchange = 1;
							}
						}
						((ImgTextGroup)mSelectedItem).setSelectedIndex(iSelect);
						mSelectedItem = ((ImgTextGroup)mSelectedItem).getItem(iSelect);
					}
					// A new pick starts the flip animation; a repeated pick only updates the
					// flags.
					if(nchange == 1)
					{
						group.setFlags(false, bIsItem);
						startFlashAnimation(group);
					}
					else
					{
						group.setFlags(true, bIsItem);
					}
				}
				mSelectedIndex = mItems.size() - 1;
				mDragFlag = false;
				if(mSelectedItem != null)
				{
					if(mSelectedItem instanceof ImgTextItem)
					{
						if(mMotifyListener != null)
						{
							mMotifyListener.onSelectionChanged(true, ((ImgTextItem)mSelectedItem).getCachedWidth(), ((ImgTextItem)mSelectedItem).getCachedHeight());
						}
					}
					else if(mSelectedItem instanceof ImgTextGroup)
					{
						if(mMotifyListener != null)
						{
							mMotifyListener.onSelectionChanged(true, ((ImgTextGroup)mSelectedItem).getWidth(), ((ImgTextGroup)mSelectedItem).getHeight());
						}
					}
					else
					{
						if(mMotifyListener != null)
						{
							mMotifyListener.onSelectionChanged(false, - 1, 0);
						}
					}
					mChangeListener.onSelectedIndexChanged(mSelectedIndex);
					invalidate();
				}
			}
			else
			{
				// A tap on empty space clears the selection and stops the flip animation.
				if(mSelectedIndex >= 0)
				{
					mSelectedIndex = - 1;
					mSelectedItem = null;
					mChangeListener.onSelectedIndexChanged(mSelectedIndex);
					releaseBlinkTimer();
					refreshView();
				}
				if(mMotifyListener != null)
				{
					mMotifyListener.onSelectionChanged(false, - 1, 0);
				}
				mDragFlag = false;
			}
			if(mChangeListener instanceof OnStateChangeListener)
			{
				OnStateChangeListener listener = (OnStateChangeListener)mChangeListener;
				listener.setActive(true);
			}
		}
		float x = event.getX();
		float y = event.getY();
		float factorx = 20;
		float factory = 20;
		float picked = 0.0f;
		float sh = 0;
		picked = Math.abs(x - mDownX);
		sh = Math.abs(y - mDownY);
		// Every mode-8 release that reaches this point snaps the selected entry's rotation and
		// pulls it back inside the bounds.
		if(mActionMode == 8 && mSelectedIndex != - 1 && mSelectedIndex < mItems.size())
		{
			BitmapShape item = mItems.get(mSelectedIndex);
			snapRotation(item);
			refreshView();

		}
		// A text click needs a short tap (under 20 pixels on both axes), mTouchCancelled set, and
		// the same selection as the previous release.
		if(mActionMode == 8 && picked < factorx && sh < factory && mTouchCancelled)
		{
			if(mLastSelectedIndex == mSelectedIndex && mSelectedIndex != - 1 && mSelectedIndex < mItems.size())
			{
				BitmapShape tm = mItems.get(mSelectedIndex);
				if(tm != null && tm instanceof ImgTextGroup)
				{
					ImgTextGroup group = (ImgTextGroup)tm;
					boolean bIsItem = false;
					if(mEditMode == 1)
						bIsItem = true;
					TextHitTest.HitResult hr = group.selectAt(x, y, bIsItem);
					if(hr != null)
					{
						if(bIsItem == true)
						{
							// In single-child mode the child current now must match the one
							// recorded after the previous release, so the first tap only selects
							// and the second opens the text.
							if(mLastFlagState == group.getCurrentIndex())
							{
								group.clearDirty();
								group.setFlags(true, true);
								releaseBlinkTimer();
								String caption = hr.label;
								if(mMotifyListener != null)
								{
									mMotifyListener.onTextClicked(caption, y);
								}
							}
						}
						else
						{
							group.clearDirty();
							group.setFlags(true, true);
							releaseBlinkTimer();
							String caption = hr.label;
							if(mMotifyListener != null)
							{
								mMotifyListener.onTextClicked(caption, y);
							}
						}
					}
					mLastFlagState = group.getCurrentIndex();
				}
			}
		}
		mLastSelectedIndex = mSelectedIndex;

	}

	/**
	 * Group move in view coordinates, rebuilt from the snapshot on each event.
	 */
	protected void moveItem(BitmapShape item, float x, float y)
	{
		item.matrix.set(mStartMatrix);
		translateMatrix(item.matrix, x, y);
		super.moveItemBase(item, x, y);
	}

	/**
	 * Sets up a handle-A drag on a child; the pivot ends in group space.
	 */
	protected void beginScale(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		beginRotateCenter(item, x1, y1, x2, y2);
		saveTransformCenter(item, x1, y1, x2, y2);
	}

	/**
	 * Sets up a handle-A drag on a group; the pivot stays in view coordinates.
	 */
	protected void beginScaleGroup(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		saveTransform(item, x1, y1, x2, y2);
		saveTransformAt(item, x1, y1, x2, y2);
	}

	protected void applyTwoFingerChild(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		// Rotation and scale are applied about the group-local pivot, then the child is translated
		// to the fingers' midpoint mapped into group space.
		item.matrix.set(mStartMatrix);
		rotateToAngle(item, item.matrix, x1, y1, x2, y2);
		scaleToDistance(item, item.matrix, x1, y1, x2, y2);
		float[] val1 = new float[] { (x1 + x2) / 2, (y1 + y2) / 2 };
		float[] tmp1 = new float[2];
		ImgTextItem ci = (ImgTextItem)item;
		mapToGroupLocal(ci.group, tmp1, val1);
		float xx = tmp1[0];
		float yy = tmp1[1];
		translateMatrix(item.matrix, xx, yy);
	}

	/**
	 * Records rotation state, then replaces the view-space midpoint pivot with its group-local
	 * equivalent; the item must be a child.
	 */
	protected void beginRotateCenter(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		saveTransform(item, x1, y1, x2, y2);
		float[] val1 = new float[] { mPivotX, mPivotY };
		float[] tmp1 = new float[2];
		mapToGroupLocal(((ImgTextItem)item).group, tmp1, val1);
		mPivotX = tmp1[0];
		mPivotY = tmp1[1];
	}

	/**
	 * Snapshots the matrix and sets the pivot to the midpoint before the base rotation setup.
	 */
	protected void saveTransform(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		mStartMatrix.set(item.matrix);
		mPivotX = (x1 + x2) / 2;
		mPivotY = (y1 + y2) / 2;
		super.beginRotateBase(item, x1, y1, x2, y2);
	}

	/**
	 * Scale setup for a child, with the pivot converted into the group's local space.
	 */
	protected void saveTransformCenter(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		saveTransformAt(item, x1, y1, x2, y2);
		float[] val1 = new float[] { mPivotX, mPivotY };
		float[] tmp1 = new float[2];
		mapToGroupLocal(((ImgTextItem)item).group, tmp1, val1);
		mPivotX = tmp1[0];
		mPivotY = tmp1[1];
	}

	/**
	 * Snapshots the matrix and sets the pivot to the midpoint before the base scale setup.
	 */
	protected void saveTransformAt(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		mStartMatrix.set(item.matrix);
		mPivotX = (x1 + x2) / 2;
		mPivotY = (y1 + y2) / 2;
		super.startScale(item, x1, y1, x2, y2);
	}

	/**
	 * Same steps as the child version but entirely in view coordinates, ending with a translate to
	 * the fingers' midpoint.
	 */
	protected void applyTwoFingerGroup(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		item.matrix.set(mStartMatrix);
		rotateToAngle(item, item.matrix, x1, y1, x2, y2);
		scaleToDistance(item, item.matrix, x1, y1, x2, y2);
		translateMatrix(item.matrix, (x1 + x2) / 2, (y1 + y2) / 2);
	}

	/**
	 * Finds the angle of the vector from point 2 to point 1; for example, (0,0) and (10,10) give
	 * atan(1)=45, and x1 < x2 adds 180 to give 225, while a horizontal pair gives 0 or 180 and a
	 * vertical pair gives 90 or -90.
	 */
	protected void rotateToAngle(BitmapShape item, Matrix matrix, float x1, float y1, float x2, float y2)
	{
		float angle = 180.0f;
		if(x1 - x2 == 0)
		{
			if(y1 >= y2)
			{
				angle = 90.0f;
			}
			else
			{
				angle = - 90.0f;
			}
		}
		else if(y1 - y2 != 0)
		{
			angle = (float)(Math.toDegrees(Math.atan((double)(y1 - y2) / (x1 - x2))));
			if(x1 < x2)
			{
				angle = 180.0f + angle;
			}
		}
		else if(x1 >= x2)
		{
			angle = 0.0f;
		}
		// The stored rotation and the matrix turn are both measured against the base class's
		// starting angles, and the matrix is turned only by the change since the gesture began.
		item.rotation = mBaseAngle + angle - mRotation;
		matrix.postRotate(angle - mRotation, mPivotX, mPivotY);
	}

	/**
	 * Scales by the ratio of the finger distance to mScaleBase, then limits the resulting item
	 * scale to the range from minScale to maxScale while keeping the aspect ratio.
	 */
	protected void scaleToDistance(BitmapShape item, Matrix matrix, float x1, float y1, float x2, float y2)
	{
		float distance = MathUtils2.distance(x1 - x2, y1 - y2);
		// Below 10 pixels the fingers are treated as too close, and the scale is left as the
		// rotation step set it.
		if(distance > 10.0f)
		{
			float scale = distance / mScaleBase;
			matrix.postScale(scale, scale, mPivotX, mPivotY);
			float preScaleX = mBaseWidth * scale;
			float preScaleY = scale * mBaseHeight;
			float scaleX;
			float scaleY;
			float max = item.maxScale;
			float min = item.minScale;
			// Example: base 1.0, distance ratio 3 and maxScale 2 clamp both axes to 2; the
			// correction below is 2/3, so the net matrix scale is 2.
			if(preScaleX > max)
			{
				scaleX = max;
				scaleY = scaleX / mBaseWidth * mBaseHeight;
			}
			else
			{
				scaleX = preScaleX;
				scaleY = preScaleY;
			}
			if(scaleY > max)
			{
				scaleY = max;
				scaleX = scaleY / mBaseHeight * mBaseWidth;
			}
			if(scaleX < min)
			{
				scaleX = min;
				scaleY = scaleX / mBaseWidth * mBaseHeight;
			}

			if(scaleY < min)
			{
				scaleY = min;
				scaleX = scaleY / mBaseHeight * mBaseWidth;
			}
			item.setScale(scaleX, scaleY);
			// Correction factors undo the part of the applied scale removed by clamping, so the
			// matrix matches the clamped setScale values.
			scale = scaleX / preScaleX;
			preScaleX = scaleY / preScaleY;

			matrix.postScale(scale, preScaleX, mPivotX, mPivotY);
		}
	}

	/**
	 * Rebuilds rotation and scale from the snapshot, with point 1 as the anchor and point 2 as the
	 * finger.
	 */
	protected void rotateGesture(BitmapShape item, float x1, float y1, float x2, float y2)
	{
		item.matrix.set(mStartMatrix);
		rotateToAngle(item, item.matrix, x1, y1, x2, y2);
		scaleToDistance(item, item.matrix, x1, y1, x2, y2);
	}

	/**
	 * Colors the selected group, or only its selected child in single-child mode; returns the
	 * group's result, or -1 when the selection is not a group, and always redraws.
	 */
	public int applyColorToSelected(int color)
	{
		int result = -1;
		if(mSelectedIndex != -1 && mSelectedIndex < mItems.size())
		{
			BitmapShape item = mItems.get(mSelectedIndex);
			boolean bIsItem = mEditMode == 1;
			if(item != null && item instanceof ImgTextGroup)
			{
				result = ((ImgTextGroup)item).applyColor(color, bIsItem);
			}
		}
		refreshView();
		return result;
	}

	/**
	 * On release, snaps a rotation within 7 degrees of 0 or 360 to that value, then pushes the
	 * item back when its center has left the bounds rectangle.
	 */
	protected void snapRotation(BitmapShape item)
	{
		BitmapShape mItemPointer = item;
		if(item == null)
			return;
		BitmapShape mGroupPointer = null;
		float degree;
		if(mEditMode == 1 && item instanceof ImgTextGroup)
		{
			ImgTextGroup group = (ImgTextGroup)item;
			ImgTextItem childItem = group.getSelected();
			if(childItem == null)
				return;
			// Child snapping uses the total angle; for example, child 3 and group 2 give 5, so the
			// child becomes -2 and the total is 0, and a total of 355 gives -5 and snaps to 360.
			degree = childItem.rotation + group.rotation;
			if(Math.abs(degree) < 7.0f)
			{
				childItem.rotation = - group.rotation;
			}
			else
			{
				degree = childItem.rotation + group.rotation - 360.0f;
				if(Math.abs(degree) < 7.0f)
				{
					childItem.rotation = 360.0f - group.rotation;
				}
			}
			mGroupPointer = mItemPointer;
			mItemPointer = childItem;
		}
		else
		{
			degree = item.rotation;
			if(Math.abs(degree) < 7.0f)
			{
				item.rotation = 0.0f;
			}
			else
			{
				degree = item.rotation - 360.0f;
				if(Math.abs(degree) < 7.0f)
				{
					item.rotation = 360.0f;
				}
			}
		}
		// The center is the midpoint of the first and third unclamped corners; for a child it is
		// also mapped into group space to serve as the rotation pivot.
		float[] v6 = computeCorners(new Canvas(), mItemPointer, false);
		float[] cent = new float[] { (v6[0] + v6[4]) / 2, (v6[1] + v6[5]) / 2 };
		float[] transedCent = new float[] { cent[0], cent[1] };
		boolean bIsItem = mItemPointer instanceof ImgTextItem;
		if(bIsItem && mGroupPointer != null)
			mapToGroupLocal((ImgTextGroup)mGroupPointer, transedCent, cent);
		// undo the small rotation left over after snapping
		if((mItemPointer instanceof ImgTextGroup || bIsItem) && Math.abs(degree) < 7.0f)
		{
			// Only groups and children get the leftover turn removed from the matrix; plain shapes
			// have only the rotation field snapped.
			mItemPointer.matrix.postRotate(- degree, transedCent[0], transedCent[1]);
		}
		// The bounds rectangle spans scale times pivot on each side of mBoundsItem's pivot point,
		// and maxRadius is the longer scaled side times mScale.
		float maxRadius = mScale * ((mBoundsItem.width > mBoundsItem.height) ? mBoundsItem.width : mBoundsItem.height) * ((mBoundsItem.width > mBoundsItem.height) ? mBoundsItem.scaleX : mBoundsItem.scaleY);
		float minx = mBoundsItem.positionX + mBoundsItem.pivotX - mBoundsItem.scaleX * mBoundsItem.pivotX;
		float miny = mBoundsItem.positionY + mBoundsItem.pivotY - mBoundsItem.scaleY * mBoundsItem.pivotY;
		float maxx = mBoundsItem.positionX + mBoundsItem.pivotX + mBoundsItem.scaleX * mBoundsItem.pivotX;
		float maxy = mBoundsItem.positionY + mBoundsItem.pivotY + mBoundsItem.scaleY * mBoundsItem.pivotY;
		float distv = MathUtils2.distance(v6[0] - v6[2], v6[1] - v6[3]) / 2;
		float disth = MathUtils2.distance(v6[0] - v6[6], v6[1] - v6[7]) / 2;
		// An item whose half-width or half-height exceeds maxRadius widens the allowed range by
		// the excess on both sides.
		if(distv > maxRadius)
		{
			float over = distv - maxRadius;
			minx -= over;
			maxx += over;
		}
		if(disth > maxRadius)
		{
			float over = disth - maxRadius;
			miny -= over;
			maxy += over;
		}
		// left, right, top and bottom sit a quarter of the edge length from the center, so pushing
		// back brings the center that far inside the bound.
		float halfv = distv / 2;
		float left = cent[0] - halfv;
		float halfh = disth / 2;
		float top = cent[1] - halfh;
		float right = halfv + cent[0];
		float bottom = halfh + cent[1];
		float val1[] = new float[] { minx, miny, maxx, maxy };
		// For children, the cross-axis offset comes from mapping the x-only and y-only points into
		// group space; for top-level items both mapped values stay 0, so the offset is 0.
		float val2[] = new float[] { minx, 0.0f, maxx, 0.0f, 0.0f, miny, 0.0f, maxy };
		if(bIsItem && mGroupPointer != null)
		{
			mapToGroupLocal((ImgTextGroup)mGroupPointer, val2, val2);
		}
		float val3[] = new float[] { left, top, right, bottom };
		float val4[] = new float[] { left, 0.0f, right, 0.0f, 0.0f, top, 0.0f, bottom };
		if(bIsItem && mGroupPointer != null)
		{
			mapToGroupLocal((ImgTextGroup)mGroupPointer, val4, val4);
		}
		float step1[] = new float[] { val1[0] - val3[0], val1[1] - val3[1], val1[2] - val3[2], val1[3] - val3[3] };
		// When the center is past a bound, the matrix and position are both shifted by the same
		// amounts so the two stay in step.
		if(cent[0] < minx)
		{
			mItemPointer.matrix.postTranslate(step1[0], val2[1] - val4[1]);
			mItemPointer.positionX += step1[0];
			mItemPointer.positionY = mItemPointer.positionY + val2[1] - val4[1];
		}
		else if(cent[0] > maxx)
		{
			mItemPointer.matrix.postTranslate(step1[2], val2[3] - val4[3]);
			mItemPointer.positionX += step1[2];
			mItemPointer.positionY = mItemPointer.positionY + val2[3] - val4[3];
		}
		if(cent[1] < miny)
		{
			mItemPointer.matrix.postTranslate(val2[4] - val4[4], step1[1]);
			mItemPointer.positionY += step1[1];
			mItemPointer.positionX = mItemPointer.positionX + val2[4] - val4[4];
		}
		else if(cent[1] > maxy)
		{
			mItemPointer.matrix.postTranslate(val2[6] - val4[6], step1[3]);
			mItemPointer.positionY += step1[3];
			mItemPointer.positionX = mItemPointer.positionX + val2[6] - val4[6];
		}
	}
}
