/*
 * Adds a watermark layer to the zoomable view: onDraw lets the view draw the picture, then works
 * out where the picture sits and draws the watermark inside that rectangle, saving it in
 * waterRect. A separate tap detector sees every touch before the zoom handling and fires the click
 * only when a tap lands in the last drawn waterRect. Placement is redone on each draw from the
 * current image matrix, so the watermark follows the picture as it is zoomed and panned, at a
 * fixed size in pixels.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Zoomable photo view that can draw a watermark bitmap over the shown picture. The watermark is
 * placed inside the picture's on-screen rectangle by the gravity and margins of its layout
 * params (bottom-left by default); a tap on it goes to the WaterClickListener.
 */
public class WaterPhotoView extends AbsPhotoPage.ZoomImageView
{
	private Bitmap waterBitmap;
	private FrameLayout.LayoutParams waterParams;
	private WaterClickListener waterClickListener;
	private final RectF waterRect = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final GestureDetector tapDetector;

	public WaterPhotoView(Context context)
	{
		super(context);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// waterRect is empty whenever no watermark was drawn, so taps then always miss.
				if(waterClickListener != null && !waterRect.isEmpty() && waterRect.contains(e.getX(), e.getY()))
				{
					waterClickListener.onWaterClick(WaterPhotoView.this);
					return true;
				}
				return false;
			}
		});
	}

	public void setWaterBitmap(Bitmap bitmap)
	{
		waterBitmap = bitmap;
		invalidate();
	}

	public void setWaterParams(FrameLayout.LayoutParams params)
	{
		waterParams = params;
		invalidate();
	}

	public void setWaterClickListener(WaterClickListener listener)
	{
		waterClickListener = listener;
	}

	/** The picture's rectangle on screen, or null without a picture. */
	public RectF getDisplayRect()
	{
		Drawable d = getDrawable();
		if(d == null)
		{
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getImageMatrix().mapRect(rect);
		// The image matrix is applied inside the view's padding, so the mapped rectangle is
		// shifted by it to get view coordinates.
		rect.offset(getPaddingLeft(), getPaddingTop());
		return rect;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		tapDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		RectF shown = getDisplayRect();
		if(waterBitmap == null || waterBitmap.isRecycled() || shown == null)
		{
			waterRect.setEmpty();
			return;
		}
		// Non-positive sizes, such as MATCH_PARENT or WRAP_CONTENT, fall back to the bitmap's own
		// size.
		float w = waterParams != null && waterParams.width > 0 ? waterParams.width : waterBitmap.getWidth();
		float h = waterParams != null && waterParams.height > 0 ? waterParams.height : waterBitmap.getHeight();
		// FrameLayout.LayoutParams leaves gravity at -1 when none is set, which gives the
		// bottom-start default.
		int gravity = waterParams != null && waterParams.gravity != -1 ? waterParams.gravity : Gravity.BOTTOM | Gravity.START;
		// Only RIGHT, or the full END bits, align to the right edge; any other horizontal gravity,
		// CENTER_HORIZONTAL included, places it at the left edge plus leftMargin.
		float left = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT || (gravity & Gravity.END) == Gravity.END
				? shown.right - w - (waterParams != null ? waterParams.rightMargin : 0)
				: shown.left + (waterParams != null ? waterParams.leftMargin : 0);
		// Only TOP aligns to the top. Example: shown 0,200 to 1080,1640 and a 200x80 bitmap with
		// no params gives the rectangle 0,1560 to 200,1640.
		float top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP
				? shown.top + (waterParams != null ? waterParams.topMargin : 0)
				: shown.bottom - h - (waterParams != null ? waterParams.bottomMargin : 0);
		waterRect.set(left, top, left + w, top + h);
		canvas.drawBitmap(waterBitmap, null, waterRect, paint);
	}
}
