/*
 * Image view that adds tap detection, double-tap zoom and a face box overlay on top of
 * BeautyViewEx. The touch hooks track whether a gesture is still a tap. On release, a tap either
 * selects the box under the finger in mode 8 or goes to onDoubleTap, which zooms in around the tap
 * or zooms back out. The zoom is animated by animateFocus or fitToScreen reposting themselves each
 * frame until the tweener finishes, after which resetRunnable clears the pan offsets. In mode 8,
 * onDraw calls drawFaceMask, which maps the boxes from FaceFeatureCache to view space with
 * updateRects, dims the image outside them and outlines each one.
 */
package com.elnenor.view.beauty;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.easing.Tweener;

import cn.garmevio.tianutils.MathUtils2;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.edit.widget.face.FaceFeatureCache;

import java.util.ArrayList;

public class BeautyCommonViewEx extends BeautyViewEx {
	protected FaceListener listener;
	/**
	 * Index into FaceFeatureCache.faceRects whose box is drawn in highlightColor instead of white;
	 * -1 means none.
	 */
	public int selectedIndex = -1;
	public boolean showSelection = true;
	/**
	 * Time and position of the previous tap; lastTapTime 0 means no first tap is pending, so the
	 * next tap starts a new pair.
	 */
	protected long lastTapTime = 0;
	protected float lastTapX = 0, lastTapY = 0;
	protected float doubleTapZoom = 2f;
	/**
	 * rectCoords is sourceRectCoords mapped through the base and image matrices, using the layout
	 * described in updateRects.
	 */
	protected float[] rectCoords, sourceRectCoords;
	/**
	 * Stays true only while a single finger has not moved beyond touchSlop and no second finger
	 * went down.
	 */
	protected boolean tapValid = true;
	/**
	 * Posted when a zoom animation finishes: sets animDone so taps are accepted again, and zeroes
	 * the focus and the edge offsets computed by scaleAt.
	 */
	protected Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			animDone = true;
			focusY = 0;
			focusY = 0;
			offsetX = 0;
			offsetY = 0;
		}
	};
	/**
	 * Mode 8 enables box selection taps and the overlay; touchSlop is set in initStates.
	 */
	protected int mode = -1, touchSlop, highlightColor;
	protected Path clipPath = new Path();
	/**
	 * Dash pattern of 12 px on and 6 px off, with phase 1, for the box outlines.
	 */
	protected PathEffect dashEffect = new DashPathEffect(new float[] { 12, 6 }, 1);
	/**
	 * View-space face boxes rebuilt by updateRects; used for hit testing and as holes in the
	 * dimmed mask.
	 */
	protected ArrayList<RectF> cropRects = new ArrayList<RectF>();
	/**
	 * fitRunnable and moveRunnable are reposted by fitToScreen and animateFocus for each animation
	 * frame until the tweener reports finished.
	 */
	protected Runnable fitRunnable = new Runnable() {
		@Override
		public void run() {
			fitToScreen();
		}
	};
	protected Runnable moveRunnable = new Runnable() {
		@Override
		public void run() {
			animateFocus(focusX, focusY);
		}
	};
	/**
	 * focusX/focusY hold the logic-space pivot of a double-tap zoom; offsetX/offsetY hold the
	 * extra pan from scaleAt, which animateFocus applies progressively.
	 */
	protected float focusX, focusY, offsetX, offsetY;

	public BeautyCommonViewEx(Context context) {
		super(context);
	}

	/**
	 * Cuts target into a grid along its own edges plus every src edge lying strictly inside it,
	 * with edges kept sorted and deduplicated by insertSorted. Example: target 0..10 on both axes
	 * and one src 2..4 give edges 0, 2, 4, 10 on each axis, so 9 cells. Only the cells are
	 * returned, not which of them are covered.
	 */
	public static ArrayList<RectF> splitRects(RectF target, ArrayList<RectF> srcs) {
		ArrayList<RectF> results = new ArrayList<RectF>();
		if (target != null && srcs != null) {
			ArrayList<Float> xEdges = new ArrayList<Float>();
			ArrayList<Float> yEdges = new ArrayList<Float>();
			insertSorted(xEdges, target.left);
			insertSorted(xEdges, target.right);
			insertSorted(yEdges, target.top);
			insertSorted(yEdges, target.bottom);
			int size = srcs.size();
			for (int i = 0; i < size; ++i) {
				RectF src = srcs.get(i);
				if (target.left < src.left && src.left < target.right)
					insertSorted(xEdges, src.left);
				if (target.left < src.right && src.right < target.right)
					insertSorted(xEdges, src.right);
				if (target.top < src.top && src.top < target.bottom)
					insertSorted(yEdges, src.top);
				if (target.top < src.bottom && src.bottom < target.bottom)
					insertSorted(yEdges, src.bottom);
			}
			// Cells are added row by row, top to bottom, and left to right within a row.
			int hNum = xEdges.size() - 1;
			int vNum = yEdges.size() - 1;
			for (int i = 0; i < vNum; ++i) {
				for (int j = 0; j < hNum; ++j) {
					results.add(new RectF(xEdges.get(j), yEdges.get(i), xEdges.get(j + 1), yEdges.get(i + 1)));
				}
			}
		}
		return results;
	}

	/**
	 * Swaps edges in place so that left <= right and top <= bottom; the caller's rect is modified.
	 */
	public static void normalizeRect(RectF rect) {
		if (rect != null) {
			float tmp;
			if (rect.left > rect.right) {
				tmp = rect.left;
				rect.left = rect.right;
				rect.right = tmp;
			}
			if (rect.top > rect.bottom) {
				tmp = rect.top;
				rect.top = rect.bottom;
				rect.bottom = tmp;
			}
		}
	}

	/**
	 * Returns the grid cells of target that overlap none of srcs, which is target minus the union
	 * of srcs as non-overlapping rectangles. It normalizes target and every src in place first,
	 * because splitRects and intersects assume ordered edges. In the splitRects example, 8 of the
	 * 9 cells are returned: every cell except 2..4.
	 */
	public static ArrayList<RectF> uncoveredRects(RectF target, ArrayList<RectF> srcs) {
		ArrayList<RectF> results = new ArrayList<RectF>();
		if (target != null && srcs != null) {
			normalizeRect(target);
			int size = srcs.size();
			for (int i = 0; i < size; ++i) {
				normalizeRect(srcs.get(i));
			}
			ArrayList<RectF> splits = splitRects(target, srcs);
			int num = splits.size();
			for (int i = 0; i < num; ++i) {
				RectF a = splits.get(i);
				boolean uncovered = true;
				for (int j = 0; j < size; ++j) {
					if (intersects(a, srcs.get(j))) {
						uncovered = false;
						break;
					}
				}
				if (uncovered) {
					results.add(a);
				}
			}
		}
		return results;
	}

	/**
	 * Keeps list ascending without duplicates: it inserts before the first larger value, skips an
	 * equal one, and otherwise appends. It returns true only for a mid-list insert; both appending
	 * and finding an equal value return false.
	 */
	public static boolean insertSorted(ArrayList<Float> list, float value) {
		boolean inserted = false;
		if (list != null) {
			boolean exists = false;
			int size = list.size();
			for (int i = 0; i < size; ++i) {
				Float v = list.get(i);
				if (v > value) {
					list.add(i, value);
					inserted = true;
					break;
				} else if (v == value) {
					exists = true;
					break;
				}
			}
			if (!inserted && !exists) {
				list.add(value);
			}
		}
		return inserted;
	}

	/**
	 * True only when the rects overlap with positive area; rects that merely share an edge do not
	 * count, so grid cells bordering a src stay uncovered. Expects normalized rects.
	 */
	public static boolean intersects(RectF a, RectF b) {
		if (a == null || b == null || (a.left >= b.left && a.left >= b.right) || (a.right <= b.left && a.right <= b.right)
				|| (a.top >= b.top && a.top >= b.bottom) || (a.bottom <= b.top && a.bottom <= b.bottom)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Converts the touch to logic coordinates and returns the first cropRects entry that contains
	 * it, or -1; overlapping boxes resolve to the lower index.
	 */
	private int findRectIndex(float x, float y) {
		if (cropRects != null && cropRects.size() > 0) {
			int size = cropRects.size();
			for (int i = 0; i < size; ++i) {
				RectF rect = cropRects.get(i);
				PointF point = new PointF(x, y);
				viewToLogicPoint(point, point);
				if (rect.contains(point.x, point.y)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The first tap records the time and down position. A second tap within 800 ms and within
	 * touchSlop of the first triggers a zoom. The current scale is the current shown width over
	 * the original shown width. With maxScale 15 the midpoint (15+1)/2 is 8, so a picture at scale
	 * 3 zooms in and one at 9 zooms back to 1. Below scale 1 nothing happens.
	 */
	private void onDoubleTap(MotionEvent event) {
		long tapTime = System.currentTimeMillis();
		if (Math.abs(tapTime - lastTapTime) < 800 && MathUtils2.distance(lastTapX - event.getX(), lastTapY - event.getY()) <= touchSlop) {
			// Clearing lastTapTime makes a third tap start a new pair instead of chaining onto
			// this one.
			lastTapTime = 0;
			Matrix tempMatrix = new Matrix();
			tempMatrix.set(imageState.matrix);
			RectF scaledRect = getCurImgShowRect();
			RectF srcRect = getOrgImgShowRect();
			float scale = scaledRect.width() / srcRect.width();
			if (tweener == null) {
				tweener = new Tweener();
			}
			if (scale >= 1.0f && scale < (maxScale + 1.0f) * 0.5f) {
				targetScale = doubleTapZoom;
				tempMatrix.postScale(doubleTapZoom, doubleTapZoom);
				// Bitmap bounds are mapped through the base matrix and the prospective zoomed
				// matrix to find the scale the zoom would reach; if that reaches maxScale, the
				// step is capped to maxScale / scale.
				RectF shownRect = new RectF(0, 0, imageState.bitmap.getWidth(), imageState.bitmap.getHeight());
				Matrix[] matrices = new Matrix[2];
				matrices[0] = baseState.matrix;
				matrices[1] = tempMatrix;
				mapRect(shownRect, shownRect, matrices);
				float zoomedScale = shownRect.width() / srcRect.width();
				if (zoomedScale >= maxScale) {
					targetScale = maxScale / scale;
				}
				// scaleAt applies the final zoom to imageState.matrix and records the edge
				// offsets, then animateFocus starts the per-frame interpolation.
				startAnim(imageState, 0.0f, 1.0f, 500, 258);
				// The pivot is the first tap's down position, not this event's, converted to logic
				// space.
				PointF pivot = new PointF(lastTapX, lastTapY);
				viewToLogicPoint(pivot, pivot);
				focusX = pivot.x;
				focusY = pivot.y;
				scaleAt(focusX, focusY);
				animateFocus(focusX, focusY);
			} else if (scale >= (maxScale + 1.0f) * 0.5f) {
				// This factor brings the current zoom back to 1.
				targetScale = 1.0f / scale;
				startAnim(imageState, 0.0f, 1.0f, 500, 258);
				fitToScreen();
			}
		} else {
			lastTapTime = tapTime;
			lastTapX = downX;
			lastTapY = downY;
		}
	}

	/**
	 * Dims the mapped image area outside every face box with translucent black, then outlines each
	 * box with a 3 px white dashed stroke. The selected box is drawn last in highlightColor, so it
	 * sits on top. Without rectCoords nothing is drawn.
	 */
	protected void drawFaceMask(Canvas canvas) {
		updateRects();
		if (rectCoords == null) {
			return;
		}
		// Image bounds minus all boxes; the cells do not overlap, so the path paints each area
		// once.
		ArrayList<RectF> rects = uncoveredRects(new RectF(rectCoords[0], rectCoords[1], rectCoords[2], rectCoords[3]), cropRects);
		clipPath.reset();
		clipPath.setFillType(Path.FillType.WINDING);
		int size = rects.size();
		for (int i = 0; i < size; ++i) {
			clipPath.addRect(rects.get(i), Path.Direction.CW);
		}
		canvas.save();
		// The mask and outlines are shifted by drawOffsetX/drawOffsetY; save and restore keep that
		// translation from affecting later drawing.
		canvas.translate(drawOffsetX, drawOffsetY);
		this.paint.reset();
		this.paint.setColor(0x8c000000);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
		this.paint.setFilterBitmap(true);
		canvas.drawPath(clipPath, this.paint);
		float[][] faceRects = FaceFeatureCache.faceRects;
		if (faceRects != null && faceRects.length > 0) {
			this.paint.reset();
			this.paint.setColor(0xffffffff);
			this.paint.setStyle(Paint.Style.STROKE);
			this.paint.setStrokeWidth(3);
			this.paint.setAntiAlias(true);
			this.paint.setPathEffect(dashEffect);
			for (int i = 0; i < FaceFeatureCache.faceRects.length; ++i) {
				// Box i starts at rectCoords[4 + 4*i].
				int index = (i << 2) + 4;
				// The selected box is skipped here so it is not drawn twice.
				if (i != selectedIndex || !showSelection){
					canvas.drawRect(rectCoords[index], rectCoords[index + 1], rectCoords[index + 2], rectCoords[index + 3], this.paint);
				}
			}
			// The bounds check keeps a selectedIndex left over from a longer face list from
			// reading past the boxes.
			if (showSelection && selectedIndex >= 0 && selectedIndex < FaceFeatureCache.faceRects.length) {
				int index = (selectedIndex << 2) + 4;
				this.paint.setColor(highlightColor);
				canvas.drawRect(rectCoords[index], rectCoords[index + 1], rectCoords[index + 2], rectCoords[index + 3], this.paint);
			}
		}
		canvas.restore();
	}

	public void setListener(FaceListener listener) {
		this.listener = listener;
	}

	public interface FaceListener {
		void onFaceSelected(int index);

		void onReset();
	}

	/**
	 * Builds bitmap-space corners for the image bounds and each face box, maps them through the
	 * base and image matrices, and rebuilds cropRects. Entries 6..9 of each face are fractions of
	 * the bitmap size: x, y, width and height. Example: a 1000x800 bitmap with 0.1, 0.2, 0.3, 0.25
	 * gives a box from 100,160 to 400,360.
	 */
	public void updateRects() {
		// 前4个值为图片边界，其后每4个值为一个人脸框
		int size = 4;
		float[][] faceRects = FaceFeatureCache.faceRects;
		if (faceRects != null && faceRects.length > 0) {
			size = (faceRects.length << 2) + 4;
		}
		// Without a bitmap nothing is updated, so rectCoords keeps its previous contents, or stays
		// null if it was never built.
		if (imageState != null && imageState.bitmap != null) {
			// Arrays only grow; with fewer faces the trailing slots are left stale, while the
			// loops here and in drawFaceMask go by faceRects.length.
			if (sourceRectCoords == null || sourceRectCoords.length < size) {
				sourceRectCoords = new float[size];
				rectCoords = new float[size];
			}
			sourceRectCoords[0] = 0;
			sourceRectCoords[1] = 0;
			sourceRectCoords[2] = imageState.bitmap.getWidth();
			sourceRectCoords[3] = imageState.bitmap.getHeight();
			if (FaceFeatureCache.faceRects != null && FaceFeatureCache.faceRects.length > 0) {
				for (int i = 0; i < FaceFeatureCache.faceRects.length; ++i) {
					int index = (i << 2) + 4;
					sourceRectCoords[index] = sourceRectCoords[2] * FaceFeatureCache.faceRects[i][6];
					sourceRectCoords[index + 1] = sourceRectCoords[3] * FaceFeatureCache.faceRects[i][7];
					sourceRectCoords[index + 2] = sourceRectCoords[index] + sourceRectCoords[2] * FaceFeatureCache.faceRects[i][8];
					sourceRectCoords[index + 3] = sourceRectCoords[index + 1] + sourceRectCoords[3] * FaceFeatureCache.faceRects[i][9];
				}
			}
			Matrix[] matrices = new Matrix[2];
			matrices[0] = baseState.matrix;
			matrices[1] = imageState.matrix;
			mapPoints(rectCoords, sourceRectCoords, matrices);
			cropRects.clear();
			if (FaceFeatureCache.faceRects != null && FaceFeatureCache.faceRects.length > 0) {
				for (int i = 0; i < FaceFeatureCache.faceRects.length; ++i) {
					int index = (i << 2) + 4;
					cropRects.add(new RectF(rectCoords[index], rectCoords[index + 1], rectCoords[index + 2], rectCoords[index + 3]));
				}
			}
		}
	}

	/**
	 * One zoom frame. It restarts from animStartMatrix and scales by 1 + (targetScale-1)·t about
	 * the focus, where t is the tweener's current value; for example, targetScale 2 at t 0.5 gives
	 * 1.5. It then moves the focus toward the view center and adds the edge offset, both scaled by
	 * t. It reposts itself until the tweener finishes, then clears animStartMatrix, calls onReset
	 * and posts resetRunnable.
	 */
	protected void animateFocus(float focusX, float focusY) {
		// Without an animation state nothing runs and no further frames are posted.
		if (animState != null) {
			animState.matrix.set(animStartMatrix);
			PointF pivot = new PointF(focusX, focusY);
			PointF globalPivot = new PointF();
			Matrix[] matrices = new Matrix[1];
			matrices[0] = baseState.matrix;
			invertMapPoint(globalPivot, pivot, matrices);
			animState.matrix.postScale(1.0f + (targetScale - 1.0f) * tweener.getCurrentValue(), 1.0f + (targetScale - 1.0f) * tweener.getCurrentValue(), globalPivot.x,
					globalPivot.y);
			PointF newCenter = new PointF(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
			viewToLogicPoint(newCenter, newCenter);
			invertMapPoint(newCenter, newCenter, matrices);
			pivot = new PointF(focusX, focusY);
			invertMapPoint(pivot, pivot, matrices);
			float dx = newCenter.x - pivot.x;
			float dy = newCenter.y - pivot.y;
			animState.matrix.postTranslate(dx * tweener.getCurrentValue(), dy * tweener.getCurrentValue());
			animState.matrix.postTranslate(offsetX * tweener.getCurrentValue(), offsetY * tweener.getCurrentValue());
			invalidate();
			if (!tweener.isFinished()) {
				postDelayed(moveRunnable, 1);
			} else {
				animStartMatrix.reset();
				if (listener != null) {
					listener.onReset();
				}
				postDelayed(resetRunnable, 1);
			}
		}
	}

	/**
	 * Zoom-out frame using the same interpolation as animateFocus, but it pivots on the center of
	 * the image's current shown bounds. It then recomputes those bounds after scaling and slides
	 * their center toward the view center by t. It finishes the same way, with onReset and
	 * resetRunnable.
	 */
	protected void fitToScreen() {
		if (animState != null) {
			animState.matrix.set(animStartMatrix);
			RectF bounds = new RectF(0, 0, imageState.bitmap.getWidth(), imageState.bitmap.getHeight());
			RectF localBounds = new RectF();
			Matrix[] matrices = new Matrix[2];
			matrices[0] = baseState.matrix;
			matrices[1] = animState.matrix;
			mapRect(localBounds, bounds, matrices);
			PointF localCenter = new PointF(localBounds.left + localBounds.width() / 2.0f, localBounds.top + localBounds.height() / 2.0f);
			PointF globalCenter = new PointF();
			PointF newCenter = new PointF(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
			viewToLogicPoint(newCenter, newCenter);
			Matrix[] matrices0 = new Matrix[1];
			matrices0[0] = baseState.matrix;
			// Points are converted back through the base matrix so that scaling and translating
			// work in the same space as animState.matrix.
			invertMapPoint(globalCenter, localCenter, matrices0);
			animState.matrix.postScale(1.0f + (targetScale - 1.0f) * tweener.getCurrentValue(), 1.0f + (targetScale - 1.0f) * tweener.getCurrentValue(), globalCenter.x, globalCenter.y);
			matrices[1] = animState.matrix;
			mapRect(localBounds, bounds, matrices);
			localCenter.set(localBounds.left + localBounds.width() / 2.0f, localBounds.top + localBounds.height() / 2.0f);
			invertMapPoint(newCenter, newCenter, matrices0);
			invertMapPoint(localCenter, localCenter, matrices0);
			float dx = newCenter.x - localCenter.x;
			float dy = newCenter.y - localCenter.y;
			animState.matrix.postTranslate(dx * tweener.getCurrentValue(), dy * tweener.getCurrentValue());
			invalidate();
			if (!tweener.isFinished()) {
				postDelayed(fitRunnable, 1);
			} else {
				animStartMatrix.reset();
				if (listener != null){
					listener.onReset();
				}
				postDelayed(resetRunnable, 1);
			}
		}
	}

	/**
	 * A second finger makes the gesture a pinch, so its release can no longer count as a tap.
	 */
	@Override
	protected void onPointerDown(MotionEvent event) {
		currentState = savedState;
		super.onPointerDown(event);
		tapValid = false;
	}

	/**
	 * Applies the full targetScale to imageState.matrix about the focus and moves the focus to the
	 * view center, then computes offsetX/offsetY, the shift that puts the image back against the
	 * allowed scope. The scope is the whole view if the image covers it on both axes, and
	 * otherwise the image's own span on the short axis. If the image is smaller on both axes,
	 * scope is never set, and an empty scope returns without touching the offsets.
	 */
	protected void scaleAt(float focusX, float focusY) {
		PointF localPos = new PointF(focusX, focusY);
		PointF globalPos = new PointF();
		Matrix[] matrices0 = new Matrix[1];
		matrices0[0] = baseState.matrix;
		invertMapPoint(globalPos, localPos, matrices0);
		imageState.matrix.postScale(targetScale, targetScale, globalPos.x, globalPos.y);
		PointF newCenter = new PointF(this.getWidth() / 2.0f, this.getHeight() / 2.0f);
		viewToLogicPoint(newCenter, newCenter);
		invertMapPoint(newCenter, newCenter, matrices0);
		localPos.set(focusX, focusY);
		invertMapPoint(localPos, localPos, matrices0);
		float dx = newCenter.x - localPos.x;
		float dy = newCenter.y - localPos.y;
		imageState.matrix.postTranslate(dx, dy);
		RectF allowScope = getCurImgLogicRect();
		RectF scope = new RectF();
		if (allowScope.width() >= this.getWidth() * 1.0f && allowScope.height() >= this.getHeight() * 1.0f) {
			scope.set(0, 0, this.getWidth(), this.getHeight());
		} else if (allowScope.width() < this.getWidth() * 1.0f && allowScope.height() >= this.getHeight() * 1.0f) {
			RectF tmp = getScaledImgRect(allowScope.width() / imageState.bitmap.getWidth());
			scope.set(tmp.left, 0, tmp.left + tmp.width(), this.getHeight());
		} else if (allowScope.width() >= this.getWidth() * 1.0f && allowScope.height() < this.getHeight() * 1.0f) {
			RectF tmp = getScaledImgRect(allowScope.width() / imageState.bitmap.getWidth());
			scope.set(0, tmp.top, this.getWidth(), tmp.top + tmp.height());
		}
		viewToLogicRect(scope, scope);
		invertMapRect(allowScope, allowScope, matrices0);
		invertMapRect(scope, scope, matrices0);
		if (scope.isEmpty())
			return;
		// Corners are checked first, then edges, and the first image bound inside the scope
		// decides the offset. Example: with scope.left 0 and the image's left edge at 100, offsetX
		// is -100, pulling that edge back to the scope edge. If nothing matches, the offsets keep
		// their earlier values.
		if (scope.contains(allowScope.left, allowScope.top)) {
			offsetX = scope.left - allowScope.left;
			offsetY = scope.top - allowScope.top;
		} else if (scope.contains(allowScope.left, allowScope.bottom)) {
			offsetX = scope.left - allowScope.left;
			offsetY = scope.bottom - allowScope.bottom;
		} else if (scope.contains(allowScope.right, allowScope.top)) {
			offsetX = scope.right - allowScope.right;
			offsetY = scope.top - allowScope.top;
		} else if (scope.contains(allowScope.right, allowScope.bottom)) {
			offsetX = scope.right - allowScope.right;
			offsetY = scope.bottom - allowScope.bottom;
		} else if (scope.contains(allowScope.left, scope.top)) {
			offsetX = scope.left - allowScope.left;
			offsetY = 0;
		} else if (scope.contains(allowScope.right, scope.top)) {
			offsetX = scope.right - allowScope.right;
			offsetY = 0;
		} else if (scope.contains(scope.left, allowScope.top)) {
			offsetX = 0;
			offsetY = scope.top - allowScope.top;
		} else if (scope.contains(scope.left, allowScope.bottom)) {
			offsetX = 0;
			offsetY = scope.bottom - allowScope.bottom;
		}
	}

	@Override
	protected void onPointerMove(MotionEvent event) {
		super.onPointerMove(event);
	}

	@Override
	protected void onPointerUp(MotionEvent event) {
		super.onPointerUp(event);
	}

	/**
	 * Called from the BaseView constructor before this class's field initializers run, so values
	 * set here only last in fields without initializers, such as touchSlop and highlightColor.
	 */
	@Override
	protected void initStates() {
		super.initStates();
		// 20 dp in pixels; limits both tap movement and the distance between the two taps of a
		// double tap.
		touchSlop = DisplayUtils.toPixel(20);
		maxScale = 15f;
		minScale = 0.5f;
		highlightColor = getResources().getColor(R.color.camera_21_main_color);
	}

	public int getMode() {
		return mode;
	}

	@Override
	protected void onTouchDown(MotionEvent event) {
		currentState = savedState;
		super.onTouchDown(event);
		tapValid = true;
	}

	@Override
	protected void onTouchMove(MotionEvent event) {
		super.onTouchMove(event);
		// Once the finger strays more than touchSlop from the down point, the gesture stops being
		// a tap for the rest of the touch.
		if (MathUtils2.distance(downX - event.getX(), downY - event.getY()) > touchSlop) {
			tapValid = false;
		}
	}

	@Override
	protected void onTouchUp(MotionEvent event) {
		// Taps are ignored while an animation runs, and any release that is not a tap also clears
		// the pending first tap.
		if (tapValid && animDone) {
			// In mode 8, a tap on a box leaves mode 8 and reports the index; super.onTouchUp is
			// skipped only when a listener is set. Taps elsewhere go to double-tap handling.
			if (mode == 8) {
				int index = findRectIndex(downX, downY);
				if (index != -1) {
					mode = -1;
					if (listener != null) {
						listener.onFaceSelected(index);
						return;
					}
				} else {
					onDoubleTap(event);
				}
			} else {
				onDoubleTap(event);
			}
		} else {
			lastTapTime = 0;
		}
		super.onTouchUp(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The overlay is drawn after the superclass image so it lies on top.
		if (mode == 8 && imageState != null){
			drawFaceMask(canvas);
		}
	}

	/**
	 * Invalidates so the overlay appears or disappears right away.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		invalidate();
	}
}
