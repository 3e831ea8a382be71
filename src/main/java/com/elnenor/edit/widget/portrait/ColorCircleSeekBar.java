/*
 * Draws a horizontal row of small circle bitmaps, with a larger thumb bitmap on the selected item,
 * and turns single-finger touches into a selected index. Each touch event calls updateSelection,
 * which snaps the x position to an index and sets touchX. onDraw then draws either the resting
 * layout or a thumb that follows the finger, and listener callbacks report each step. Layout
 * values come from initDefaults and can be overridden by configure or configureAll, while width
 * and height are known only after onSizeChanged.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Custom SeekBar drawn as a row of colored circles.
 */
public class ColorCircleSeekBar extends View {
	/**
	 * onSeekChanged receives the raw action of every handled event. On ACTION_UP exactly one of
	 * the other two callbacks runs first, and on cancel only onSeekEnd runs.
	 */
	public interface OnSeekBarChangeListener {
		void onSeekChanged(ColorCircleSeekBar view, int action);
		void onSeekEnd(ColorCircleSeekBar view, int position);
		void onZeroIndexTapped(ColorCircleSeekBar view, int position);
	}

	private int startX;
	private int endPadding;
	private int topY;
	private int width;
	private int height;
	private boolean enabled = true;
	/**
	 * The item at this index is drawn with zeroNormalBitmap instead of normalBitmap, and
	 * isInZeroArea can only return true when this is 0.
	 */
	private int zeroIndex;//哪个是另一套图片
	private int selectedIndex;
	private int total;

	/**
	 * Left edge of the floating thumb while a finger is down. A value of NaN means at rest, and
	 * onDraw picks its layout from this.
	 */
	private float touchX = Float.NaN;
	/**
	 * Set once a move goes more than half an itemGap away from downX. A release without it, after
	 * a press inside isInZeroArea, counts as a tap.
	 */
	private boolean dragging;
	private float downX;
	/**
	 * Stays -1 unless ACTION_DOWN landed inside isInZeroArea. It then holds the index that was
	 * selected before that press.
	 */
	private int pressedIndex = -1;

	private int thumbSize;
	private int itemSize;
	private int itemGap;

	private Bitmap zeroNormalBitmap;
	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;
	private Bitmap logoBitmap;
	private Matrix matrix;
	private Paint paint;
	private int paintFlags;
	private PorterDuffXfermode xfermode;
	private ArrayList<ColorFilter> colorFilters;
	private OnSeekBarChangeListener listener;

	public ColorCircleSeekBar(Context context) {
		super(context);
		paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
		matrix = new Matrix();
		initDefaults();
		paint = new Paint();
		xfermode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN);
		colorFilters = new ArrayList<ColorFilter>();
		zeroNormalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rate_nor_original);
		normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rate_nor);
		selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rate_sel);
		logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_adjust_sel_logo);
	}

	/**
	 * Clamps x to the row, places the thumb's left edge so that its centre stays between the first
	 * and last item centres, then picks the index. If x lies past the last boundary, no index
	 * matches and selectedIndex keeps its previous value.
	 */
	private void updateSelection(float x) {
		if (x < startX + itemSize / 2.0f) {
			x = startX + itemSize / 2.0f;
		} else if (x > width - endPadding - itemSize / 2.0f) {
			x = width - endPadding - itemSize / 2.0f;
		}

		if (x < getItemCenter(0)) {
			touchX = getItemCenter(0) - thumbSize / 2.0f;
		} else if (x > getItemCenter(total - 1)) {
			touchX = getItemCenter(total - 1) - thumbSize / 2.0f;
		} else {
			touchX = x - thumbSize / 2.0f;
		}

		// Each item owns x up to its right edge plus half a gap. With startX 49, itemSize 22 and
		// itemGap 98, the boundaries are 120, 240 and so on, so x = 200 selects index 1.
		for (int i = 0; i < total; ++i) {
			if (x < getItemLeft(i) + itemSize + itemGap / 2.0f) {
				selectedIndex = i;
				break;
			}
		}
	}
	/**
	 * Items repeat every itemSize + itemGap pixels from startX, so item 2 starts at startX + 2 *
	 * (itemSize + itemGap).
	 */
	private float getItemLeft(int index) {
		return startX + (itemSize + itemGap) * index;
	}
	private float getItemCenter(int index) {
		return startX + (itemSize + itemGap) * index + itemSize / 2.0f;
	}

	private void initDefaults() {
		zeroIndex = 0;
		selectedIndex = 0;
		total = 9;
		startX = DimensionScaler.fitHeight1080(49);
		endPadding = DimensionScaler.fitHeight1080(49);
		thumbSize = DimensionScaler.fitHeight1080(66);
		itemSize = DimensionScaler.fitHeight1080(22);
		itemGap = DimensionScaler.fitHeight1080(98);
	}

	/**
	 * Returns true only when zeroIndex is 0 and another item is selected. The point is then tested
	 * against a rectangle derived from selectedIndex that is one item plus one gap wide. Its
	 * height is the thumb plus a fitWidth1920(10) margin above, offset by topY.
	 */
	private boolean isInZeroArea(float x, float y) {
		if (selectedIndex == zeroIndex) {
			return false;
		}
		if (zeroIndex == 0) {
			float itemLeft = startX + selectedIndex * itemSize + (selectedIndex - 1) * itemGap;
			RectF rect = new RectF(itemLeft + itemGap / 2.0f,
					height / 2.0f - thumbSize / 2.0f - DimensionScaler.fitWidth1920(10) + topY,
					itemLeft + itemGap / 2.0f + itemSize + itemGap,
					thumbSize + (height / 2.0f - thumbSize / 2.0f - DimensionScaler.fitWidth1920(10) + topY) + DimensionScaler.fitWidth1920(10));
			return rect.contains(x, y);
		}
		return false;
	}

	public void configure(int total, int zeroIndex, int index, int start, int end, int top) {
		configureAll(total, zeroIndex, index, start, end, top, -1, -1, -1);
	}

	/**
	 * A negative value, or an index outside 0 to total - 1, leaves the existing field unchanged.
	 * configure passes -1 so that thumb, item and gap keep their values.
	 */
	public void configureAll(int total, int zeroIndex, int index, int start, int end, int top, int thumb, int item, int gap) {
		if (total >= 1) {
			this.total = total;
		}
		// Both index checks compare against the total argument, not this.total.
		if (zeroIndex >= 0 && zeroIndex < total) {
			this.zeroIndex = zeroIndex;
		}
		if (index >= 0 && index < total) {
			selectedIndex = index;
		}
		if (start >= 0) {
			startX = start;
		}
		if (end >= 0) {
			endPadding = end;
		}
		// Zero means "keep", so topY cannot be set back to 0 here.
		if (top != 0) {
			topY = top;
		}
		if (thumb > 0) {
			thumbSize = thumb;
		}
		if (item > 0) {
			itemSize = item;
		}
		if (gap >= 0) {
			itemGap = gap;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
	public int getTotal() {
		return total;
	}
	public int getZeroIndex() {
		return zeroIndex;
	}
	public void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saveFlags = Canvas.ALL_SAVE_FLAG;
		// Draws into an offscreen layer that restoreToCount at the end composites back onto the
		// canvas.
		int id = canvas.saveLayer(null, null, saveFlags);
		for (int i = 0; i < total; ++i) {
			float x = startX + (itemSize + itemGap) * i;
			float y = topY + height * 1.0f / 2;
			float scale;
			Bitmap tempBmp;
			// While a finger is down, every item is drawn small, and the thumb is drawn after the
			// loop at touchX.
			if (!Float.isNaN(touchX)) {
				y -= itemSize * 1.0f / 2;
				scale = itemSize * 1.0f / normalBitmap.getWidth();
				tempBmp = i == zeroIndex ? zeroNormalBitmap : normalBitmap;
			} else {
				if (i == selectedIndex) {
					// Shifts left by half the size difference so the thumb is centred on the item.
					// With thumbSize 66 and itemSize 22, x moves 22 pixels left.
					x = startX + (itemSize + itemGap) * i - (thumbSize - itemSize) / 2.0f;
					y -= thumbSize * 1.0f / 2;
					scale = thumbSize * 1.0f / selectedBitmap.getWidth();
					tempBmp = selectedBitmap;
					if (tempBmp != null && !tempBmp.isRecycled()) {
						paint.reset();
						paint.setFlags(paintFlags);
						// Tints are applied only when setColorList supplied exactly total colors,
						// so the list lines up with the items one to one.
						if (colorFilters != null && colorFilters.size() == total && i < colorFilters.size()) {
							ColorFilter tempFilter = colorFilters.get(i);
							if (tempFilter != null) {
								paint.setColorFilter(tempFilter);
							}
						}
						matrix.reset();
						matrix.postScale(scale, scale);
						matrix.postTranslate(x, y);
						canvas.drawBitmap(tempBmp, matrix, paint);
						// The logo overlay is skipped when index 0 is selected.
						if (logoBitmap != null && selectedIndex > 0) {
							paint.reset();
							paint.setFlags(paintFlags);
							scale = thumbSize * 1.0f / logoBitmap.getWidth();
							matrix.reset();
							matrix.postScale(scale, scale);
							matrix.postTranslate(x, y);
							canvas.drawBitmap(logoBitmap, matrix, paint);
						}
					}
					// Skips the shared small-item drawing below, because the thumb has already
					// been drawn.
					continue;
				} else {
					y -= itemSize * 1.0f / 2;
					scale = itemSize * 1.0f / normalBitmap.getWidth();
					tempBmp = i == zeroIndex ? zeroNormalBitmap : normalBitmap;
				}
			}
			if (tempBmp != null && !tempBmp.isRecycled()) {
				paint.reset();
				paint.setFlags(paintFlags);
				if (colorFilters != null && colorFilters.size() == total && i < colorFilters.size()) {
					ColorFilter tempFilter = colorFilters.get(i);
					if (tempFilter != null) {
						paint.setColorFilter(tempFilter);
					}
				}
				matrix.reset();
				matrix.postScale(scale, scale);
				matrix.postTranslate(x, y);
				canvas.drawBitmap(tempBmp, matrix, paint);
			}
		}
		// Drawn after all items so the moving thumb sits on top of them.
		if (!Float.isNaN(touchX)) {
			paint.reset();
			paint.setFlags(paintFlags);
			// The size check also keeps selectedIndex inside the list, since selectedIndex is
			// always below total.
			if (colorFilters != null && colorFilters.size() == total && selectedIndex >= 0) {
				ColorFilter tempFilter = colorFilters.get(selectedIndex);
				if (tempFilter != null) {
					paint.setColorFilter(tempFilter);
				}
			}
			float x = touchX;
			float y = topY + height / 2.0f - thumbSize * 1.0f / 2;
			float scale = thumbSize * 1.0f / selectedBitmap.getWidth();
			Bitmap tempBmp = selectedBitmap;
			if (tempBmp != null && !tempBmp.isRecycled()) {
				matrix.reset();
				matrix.postScale(scale, scale);
				matrix.postTranslate(x, y);
				canvas.drawBitmap(selectedBitmap, matrix, paint);
				if (logoBitmap != null && selectedIndex > 0) {
					paint.reset();
					paint.setFlags(paintFlags);
					scale = thumbSize * 1.0f / logoBitmap.getWidth();
					matrix.reset();
					matrix.postScale(scale, scale);
					matrix.postTranslate(x, y);
					canvas.drawBitmap(logoBitmap, matrix, paint);
				}
			}
		}
		canvas.restoreToCount(id);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// width feeds the right-hand clamp in updateSelection. Before this runs, width is 0.
		width = w;
		height = h;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events that are disabled or use several pointers are ignored but still consumed, because
		// the method returns true.
		if (enabled && event.getPointerCount() <= 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				dragging = false;
				downX = event.getX();
				pressedIndex = -1;
				// pressedIndex is recorded before updateSelection moves selectedIndex to the
				// touched item.
				if (this.isInZeroArea(event.getX(), event.getY())) {
					pressedIndex = selectedIndex;
				}
				this.updateSelection(event.getX());
				if (listener != null) {
					listener.onSeekChanged(this, event.getAction());
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - downX) > itemGap / 2.0f) {
					dragging = true;
				}
				this.updateSelection(event.getX());
				if (listener != null) {
					listener.onSeekChanged(this, event.getAction());
				}
				break;
			case MotionEvent.ACTION_UP: {
				this.updateSelection(event.getX());
				// NaN switches onDraw back to the resting layout, with the thumb on selectedIndex.
				touchX = Float.NaN;
				if (listener != null) {
					// A short press that started in the zero area reports the previously selected
					// index as a tap instead of ending a seek.
					if (!dragging && pressedIndex >= 0) {
						listener.onZeroIndexTapped(this, pressedIndex);
					} else {
						listener.onSeekEnd(this, selectedIndex);
					}
					listener.onSeekChanged(this, event.getAction());
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			// ACTION_OUTSIDE is handled like a cancel.
			case MotionEvent.ACTION_OUTSIDE: {
				this.updateSelection(event.getX());
				touchX = Float.NaN;
				if (listener != null) {
					listener.onSeekEnd(this, selectedIndex);
					listener.onSeekChanged(this, event.getAction());
				}
				break;
			}
			}
			this.refresh();
		}
		return true;
	}
	public void setColorList(int[] colorList) {
		if (colorList != null && colorFilters != null) {
			colorFilters.clear();
			// Replaces every filter. The count must equal total for any tint to be used in onDraw.
			for (int color : colorList) {
				// Each int is turned into a hex string and passed through NetworkUtils.parseColor.
				// SRC_IN then recolors the bitmap's pixels while keeping its alpha shape.
				ColorFilter tempFilter = new PorterDuffColorFilter(NetworkUtils.parseColor(Integer.toHexString(color)), PorterDuff.Mode.SRC_IN);
				colorFilters.add(tempFilter);
			}
		}
	}

	public void setSeekBarChangeListener(OnSeekBarChangeListener context) {
		listener = context;
	}

	public void setUiEnable(boolean enable) {
		enabled = enable;
	}
}
