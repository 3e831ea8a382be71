/*
 * A horizontal slider of bitmap tick marks that turns touch x positions into a selected tick index
 * and a signed label counted from zeroIndex, with 13 ticks by default. Touch events pass x to
 * updateSelection, which sets selectedIndex, the label text and dragX, the thumb's free position.
 * onDraw draws the thumb snapped onto the selected tick while dragX is negative, or at dragX
 * during a drag. Release or cancel resets dragX to -1 so the thumb snaps back. setSelectedIndex
 * changes state without redrawing, so callers need refresh() afterwards.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class BeautySeekBar extends View {

	private boolean uiEnabled;
	private int startX;
	private int tickWidth;
	private int tickSpacing;
	private int thumbWidth;
	private int textMargin;
	private int offsetY;
	private int zeroIndex;
	private int selectedIndex;
	private int total;
	private int viewHeight;
	private int viewWidth;
	private int endPadding;
	private boolean showPlusLogo;

	private Bitmap zeroBitmap;
	private Bitmap normalBitmap;
	private Bitmap selectedBitmap;
	private Paint paint;
	private int paintFlags;
	private Matrix matrix;
	private float textSize;
	private int textColor;
	private String text;
	/**
	 * Left edge of the thumb while a finger is down; -1 means no drag is in progress.
	 */
	private float dragX;
	private OnSeekChangeListener listener;
	private PorterDuffXfermode xfermode;

	public BeautySeekBar(Context context) {
		super(context);
		uiEnabled = true;
		dragX = -1;
		zeroBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rate_nor_original);
		normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rate_nor);
		selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rate_sel);
		matrix = new Matrix();
		paint = new Paint();
		paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
		init();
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

	/**
	 * onSeekChanged gets the raw MotionEvent action code, and onSeekFinished gets the index the
	 * touch ended on.
	 */
	public interface OnSeekChangeListener {
		void onSeekChanged(BeautySeekBar bar, int action);
		void onSeekFinished(BeautySeekBar bar, int selectedIndex);
	}

	/**
	 * The tick pitch is tickWidth + tickSpacing, so with startX 49, tickWidth 22 and tickSpacing
	 * 58, index 2 starts at 49 + 2*80 = 209.
	 */
	private float tickX(int index) {
		return startX + index * (tickWidth + tickSpacing);
	}

	private float centerX(int index) {
		return startX + index * (tickWidth + tickSpacing) + tickWidth / 2f;
	}

	/**
	 * Clamps x between the first tick's centre and the right edge minus endPadding, and keeps the
	 * dragged thumb centred no further out than the first or last tick. The chosen tick is the
	 * first one whose boundary, halfway across the gap after it, lies right of x, and the last
	 * tick takes the rest. With the sample values, x = 150 fails tick 0 (boundary 100) and passes
	 * tick 1 (boundary 180), so the index is 1. If total is 0, nothing is selected.
	 */
	private void updateSelection(float x) {
		// 更新 x
		if (x < startX + tickWidth / 2f) {
			x = startX + tickWidth / 2f;
		} else if (x > viewWidth - endPadding - tickWidth / 2f) {
			x = viewWidth - endPadding - tickWidth / 2f;
		}
		if (x < centerX(0)) {
			dragX = centerX(0) - thumbWidth / 2f;
		} else if (x > centerX(total - 1)) {
			dragX = centerX(total - 1) - thumbWidth / 2f;
		} else {
			dragX = x - thumbWidth / 2f;
		}
		// 更新 selectedIndex
		for (int i = 0; i < total; i++) {
			if (i == total - 1 || x < tickX(i) + tickWidth + tickSpacing / 2f) {
				selectedIndex = i;
				// 更新 text
				if(selectedIndex - zeroIndex == 0){
					text = "0";
				}else if (selectedIndex - zeroIndex < 0){
					text = "" + (selectedIndex - zeroIndex);
				}else{
					if(showPlusLogo){
						text = "+" + (selectedIndex - zeroIndex);
					}else{
						text = "" + (selectedIndex - zeroIndex);
					}
				}
				break;
			}
		}
	}


	/**
	 * With zeroIndex 0 and 13 ticks, labels run from 0 to +12.
	 */
	private void init() {
		zeroIndex = 0;
		selectedIndex = 0;
		total = 13;
		startX = DimensionScaler.fitHeight1080(49);
		endPadding = DimensionScaler.fitHeight1080(49);
		thumbWidth = DimensionScaler.fitHeight1080(54);
		tickWidth = DimensionScaler.fitHeight1080(22);
		tickSpacing = DimensionScaler.fitHeight1080(58);
		textMargin = DimensionScaler.fitHeight1920Ratio(16);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, this.getResources().getDisplayMetrics());
		textColor = Color.WHITE;
		showPlusLogo = true;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * The view is not dragging here, so the selected tick is replaced by the thumb bitmap, shifted
	 * left by half the width difference so both share a centre.
	 */
	@Override protected void onDraw(Canvas canvas) {
		canvas.save();
		// 1. 绘制刻度
		for (int i = 0; i < total; i++) {
			float dstX, dstY, sx, sy;
			// offsetY moves the whole row vertically away from the view's middle.
			float y = viewHeight * 1f / 2 + offsetY;
			Bitmap bitmap = null;
			if (dragX < 0  ) {
				if (i == selectedIndex) {
					dstX = startX + i * (tickSpacing + tickWidth) - (thumbWidth - tickWidth) / 2f;
					dstY = y - thumbWidth * 1f / 2;
					sx = sy = thumbWidth * 1f / selectedBitmap.getWidth();
					bitmap = selectedBitmap;

					// 2. 绘制文本
					if (!TextUtils.isEmpty(text)) {
						paint.reset();
						paint.setFlags(paintFlags);
						paint.setTextSize(textSize);
						paint.setColor(textColor);
						float textWidth = paint.measureText(text);
						float textX = dstX + thumbWidth * 1f / 2 - textWidth / 2;
						// Puts the text baseline so the font's descent sits textMargin above the
						// top of the thumb.
						float textY = dstY - paint.getFontMetrics().descent - textMargin;
						canvas.drawText(text, textX, textY, paint);
					}

				} else {
					dstY = y - tickWidth * 1f / 2;
					dstX = startX + i * (tickSpacing + tickWidth);
					sx = sy = tickWidth * 1f / normalBitmap.getWidth();
					// The zero-tick bitmap uses the scale computed from normalBitmap's width.
					bitmap = i == zeroIndex ? zeroBitmap : normalBitmap;
				}
			} else {
				// During a drag every tick, the selected one included, is drawn plain. The thumb
				// is drawn after the loop so it lies on top.
				dstY = y - tickWidth * 1f / 2;
				dstX = startX + i * (tickSpacing + tickWidth);
				sx = sy = tickWidth * 1f / normalBitmap.getWidth();
				bitmap = i == zeroIndex ? zeroBitmap : normalBitmap;
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				// 绘制刻度或 Thumb
				paint.reset();
				paint.setFlags(paintFlags);
				matrix.reset();
				matrix.postScale(sx, sy);
				matrix.postTranslate(dstX, dstY);
				canvas.drawBitmap(bitmap, matrix, paint);
			}
		}
		if (dragX >= 0) {
			// 绘制拖动时的 Thumb
			paint.reset();
			paint.setFlags(paintFlags);
			float sx, sy;
			sx = sy = thumbWidth * 1f / selectedBitmap.getWidth();
			float dstY = viewHeight / 2f + offsetY - thumbWidth * 1f / 2;
			Bitmap bitmap = selectedBitmap;
			if (bitmap != null && !bitmap.isRecycled()) {
				matrix.reset();
				matrix.postScale(sx, sy);
				matrix.postTranslate(dragX, dstY);
				canvas.drawBitmap(bitmap, matrix, paint);

				// 绘制文本
				if (!TextUtils.isEmpty(text)) {
					paint.reset();
					paint.setFlags(paintFlags);
					paint.setTextSize(textSize);
					paint.setColor(textColor);
					float textWidth = paint.measureText(text);
					float textX = dragX + thumbWidth * 1f / 2 - textWidth / 2;
					float textY = dstY - paint.getFontMetrics().descent - textMargin;
					canvas.drawText(text, textX, textY, paint);
				}
			}
		}
		canvas.restore();
	}

	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		// Disabled or multi-touch events are still consumed, so they never reach a parent view.
		if (!uiEnabled || event.getPointerCount() > 1) {
			return true;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				updateSelection(event.getX());
				if (listener != null) {
					listener.onSeekChanged(this, event.getAction());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				updateSelection(event.getX());
				if (listener != null) {
					listener.onSeekChanged(this, event.getAction());
				}
				break;
			case MotionEvent.ACTION_UP:
				updateSelection(event.getX());
				// Clearing dragX before the callbacks makes the next draw snap the thumb to the
				// final tick. Listeners get onSeekFinished first, then onSeekChanged with
				// ACTION_UP.
				dragX = -1;
				if (listener != null) {
					listener.onSeekFinished(this, selectedIndex);
				}
				if (listener != null) {
					listener.onSeekChanged(this, event.getAction());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				updateSelection(event.getX());
				dragX = -1;
				if (listener != null) {
					listener.onSeekFinished(this, selectedIndex);
				}
				if (listener != null) {
					listener.onSeekChanged(this, event.getAction());
				}
				break;
		}
		// Every handled event triggers a redraw, including events of other action types.
		refresh();
		return true;
	}

	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Clamps the index to the range 0 to total - 1 and rebuilds the label the same way
	 * updateSelection does. For example, 20 with 13 ticks becomes 12, labelled "+12". The listener
	 * is not called and dragX is left as it is.
	 */
	public void setSelectedIndex(int selectedIndex) {
		if(selectedIndex - zeroIndex == 0){
			this.selectedIndex = zeroIndex;
			text = "0";
		}else if (selectedIndex - zeroIndex < 0){
			this.selectedIndex = zeroIndex + (selectedIndex - zeroIndex);
			if (this.selectedIndex < 0) {
				this.selectedIndex =  0;
			}
			text =  this.selectedIndex - zeroIndex + "";

		}else{
			this.selectedIndex = zeroIndex + (selectedIndex - zeroIndex);
			if (this.selectedIndex > total - 1) {
				this.selectedIndex = total - 1;
			}
			if(showPlusLogo){
				text = "+" + (this.selectedIndex - zeroIndex);
			}else{
				text = "" + (this.selectedIndex - zeroIndex);
			}
		}

	}

	/**
	 * Affects only labels built after this call, because the current text is not rebuilt.
	 */
	public void setShowPlusLogo(boolean logo){
		showPlusLogo = logo;

	}

	/**
	 * When disabled, touches are swallowed rather than passed on.
	 */
	public void setUiEnable(boolean isEnable) {
		this.uiEnabled = isEnable;
	}
}
