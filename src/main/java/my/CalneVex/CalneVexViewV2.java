/*
 * Draws the picture fitted and centred in the view, with a white outline of the sharp region: two
 * rings for the circle mode or two horizontal lines for the linear mode. onDraw computes
 * imageRect, and onTouchEvent needs it non-empty, so touches before the first draw are passed on
 * unhandled. A drag moves a centre held in picture fractions 0..1; CalneVexProcess receives it
 * only when the mode is set and when the finger lifts, never during the drag. The centre is kept
 * across mode changes, and the outline sizes always come from the CalneVexProcess defaults.
 */
package my.CalneVex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Micro-scene (tilt-shift) view of the adjust page: shows the picture and the sharp region of the
 * current {@link CalneVexProcess} mode (a ring for MODE_CIRCLE, a band for MODE_LINEAR). Dragging
 * moves the region; its centre, in picture fractions, is written to CalneVexProcess.
 */
public class CalneVexViewV2 extends View
{
	public interface CalneVexStatusListener
	{
		/** The user started moving the region. */
		void onStart();

		/** The user let go; the region parameters are final. */
		void onEnd();
	}

	/**
	 * Centre fields start at the middle of the picture and are updated only by touches; mode
	 * starts with no region, so touches are ignored until setMode.
	 */
	private Bitmap bitmap;
	private int mode = CalneVexProcess.MODE_NONE;
	private float centerX = 0.5f;
	private float centerY = 0.5f;
	private final RectF imageRect = new RectF();
	private final Paint bmpPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CalneVexStatusListener statusListener;

	public CalneVexViewV2(Context context)
	{
		super(context);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(3);
	}

	public void setStatusListener(CalneVexStatusListener listener)
	{
		statusListener = listener;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		invalidate();
	}

	/** 0 circle, 1 linear, anything else no region. */
	public void setMode(int mode)
	{
		this.mode = mode;
		applyParams();
		invalidate();
	}

	/**
	 * Sends the current centre with the default sizes; with any mode other than circle or linear
	 * nothing is sent.
	 */
	private void applyParams()
	{
		if(mode == CalneVexProcess.MODE_CIRCLE)
		{
			CalneVexProcess.setCircleParams(centerX, centerY, CalneVexProcess.defaultCircleInnerRadius, CalneVexProcess.defaultCircleOuterOffset);
		}
		else if(mode == CalneVexProcess.MODE_LINEAR)
		{
			CalneVexProcess.setLinearParams(centerX, centerY, CalneVexProcess.defaultLinearOffset, CalneVexProcess.defaultLinearRadius, CalneVexProcess.defaultLinearAngle);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning the superclass result keeps the default View handling when there is no
		// picture, no laid-out image or no region to move.
		if(bitmap == null || imageRect.isEmpty() || (mode != CalneVexProcess.MODE_CIRCLE && mode != CalneVexProcess.MODE_LINEAR))
		{
			return super.onTouchEvent(event);
		}
		switch(event.getActionMasked())
		{
			// DOWN falls into MOVE, so the centre jumps to the first touch point as well as
			// following the drag.
			case MotionEvent.ACTION_DOWN:
				if(statusListener != null)
				{
					statusListener.onStart();
				}
				// fall through
			case MotionEvent.ACTION_MOVE:
				// Touch position relative to the drawn image, clamped; with the image at left 250
				// and width 500, x 375 gives 0.25 and x 100 gives -0.3, clamped to 0.
				centerX = Math.max(0, Math.min(1, (event.getX() - imageRect.left) / imageRect.width()));
				centerY = Math.max(0, Math.min(1, (event.getY() - imageRect.top) / imageRect.height()));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Parameters are pushed before onEnd, so the listener sees the final region
				// already applied.
				applyParams();
				if(statusListener != null)
				{
					statusListener.onEnd();
				}
				return true;
		}
		// Other actions, such as extra pointers, are consumed without any effect.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0)
		{
			imageRect.setEmpty();
			return;
		}
		// Fit-centre scale: a 400x400 picture in a 1000x500 view gives min(2.5, 1.25) = 1.25, a
		// 500x500 image at left 250, top 0.
		float scale = Math.min(getWidth() / (float)bitmap.getWidth(), getHeight() / (float)bitmap.getHeight());
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
		canvas.drawBitmap(bitmap, null, imageRect, bmpPaint);
		float cx = imageRect.left + centerX * w;
		float cy = imageRect.top + centerY * h;
		if(mode == CalneVexProcess.MODE_CIRCLE)
		{
			// Ring sizes scale with the shorter side of the drawn image, so they keep their look
			// on portrait and landscape pictures.
			float side = Math.min(w, h);
			float inner = CalneVexProcess.defaultCircleInnerRadius * side;
			canvas.drawCircle(cx, cy, inner, linePaint);
			canvas.drawCircle(cx, cy, inner + CalneVexProcess.defaultCircleOuterOffset * side, linePaint);
		}
		else if(mode == CalneVexProcess.MODE_LINEAR)
		{
			// The band half-height scales with the image height; the lines are always horizontal,
			// as defaultLinearAngle goes only to CalneVexProcess.
			float half = CalneVexProcess.defaultLinearRadius * h;
			canvas.drawLine(imageRect.left, cy - half, imageRect.right, cy - half, linePaint);
			canvas.drawLine(imageRect.left, cy + half, imageRect.right, cy + half, linePaint);
		}
	}
}
