package com.elnenor.photoPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.album.photocache.PhotoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe viewer of the edit page: shows one picture of a list fitted to the view, a horizontal
 * fling switches to the neighbour. The current picture's on-screen rectangle is kept in
 * {@link #getCurCache()} so editor pages can start their animation from it.
 */
public class ImageViewerV2 extends View
{
	public interface OnEventListener
	{
		/** A touch started on the viewer. */
		void onEvent();
	}

	public interface SwitchListener
	{
		void onSwitch(PhotoItem photo, int index);
	}

	private final ArrayList<PhotoItem> images = new ArrayList<>();
	private int curSel = -1;
	private Bitmap curBitmap;
	private final RectF curCache = new RectF();
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private boolean scaleEnabled = true;
	private boolean needWaterMark;
	private OnEventListener eventListener;
	private SwitchListener switchListener;
	private final GestureDetector detector;

	public ImageViewerV2(Context context)
	{
		super(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				if(eventListener != null)
				{
					eventListener.onEvent();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				if(Math.abs(velocityX) > Math.abs(velocityY))
				{
					int next = velocityX < 0 ? curSel + 1 : curSel - 1;
					if(next >= 0 && next < images.size())
					{
						setCurSel(next, null);
						if(switchListener != null)
						{
							switchListener.onSwitch(images.get(next), next);
						}
						return true;
					}
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				performLongClick();
			}
		});
	}

	public void setScaleEnabled(boolean enabled)
	{
		scaleEnabled = enabled;
	}

	public void setOnEventListener(OnEventListener listener)
	{
		eventListener = listener;
	}

	public void setSwitchListener(SwitchListener listener)
	{
		switchListener = listener;
	}

	public void setIsNeedWaterMark(boolean need)
	{
		needWaterMark = need;
	}

	/** Replaces the list and forgets the current page. */
	public void setImages(List<PhotoItem> list)
	{
		images.clear();
		if(list != null)
		{
			images.addAll(list);
		}
		curSel = -1;
		curBitmap = null;
		invalidate();
	}

	/** Replaces the list; with keepState the current page and bitmap stay. */
	public void updateImages(List<PhotoItem> list, boolean keepState)
	{
		ArrayList<PhotoItem> copy = list != null ? new ArrayList<>(list) : new ArrayList<PhotoItem>();
		images.clear();
		images.addAll(copy);
		if(!keepState || curSel >= images.size())
		{
			curSel = images.isEmpty() ? -1 : Math.min(Math.max(curSel, 0), images.size() - 1);
			curBitmap = null;
		}
		invalidate();
	}

	public void resetView()
	{
		setAlpha(1f);
		setTranslationY(0);
		invalidate();
	}

	/**
	 * Shows page index; bitmap, when given, is used as that page's picture, else the file is
	 * decoded.
	 */
	public void setCurSel(int index, Bitmap bitmap)
	{
		if(index < 0 || index >= images.size())
		{
			if(bitmap != null)
			{
				curBitmap = bitmap;
				invalidate();
			}
			return;
		}
		curSel = index;
		curBitmap = bitmap != null ? bitmap : decode(images.get(index).getResPath());
		invalidate();
	}

	public int getCurSel()
	{
		return curSel;
	}

	public PhotoItem getCurImage()
	{
		return curSel >= 0 && curSel < images.size() ? images.get(curSel) : null;
	}

	public Bitmap getCurBitmap()
	{
		return curBitmap;
	}

	/** The rectangle the current picture is drawn in, or null before one is shown. */
	public RectF getCurCache()
	{
		return curBitmap != null && !curCache.isEmpty() ? new RectF(curCache) : null;
	}

	/** Decodes the current page again (the file may have changed). */
	public void refresh()
	{
		if(curSel >= 0 && curSel < images.size())
		{
			curBitmap = decode(images.get(curSel).getResPath());
		}
		invalidate();
	}

	public void animateHide(int duration)
	{
		animate().alpha(0f).setDuration(duration).start();
	}

	private Bitmap decode(String path)
	{
		if(path == null)
		{
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int max = Math.max(1, Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
		int sample = 1;
		while(opts.outWidth / (sample * 2) >= max || opts.outHeight / (sample * 2) >= max)
		{
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if(curBitmap == null || curBitmap.isRecycled() || getWidth() <= 0 || getHeight() <= 0)
		{
			curCache.setEmpty();
			return;
		}
		float scale = Math.min(getWidth() / (float)curBitmap.getWidth(), getHeight() / (float)curBitmap.getHeight());
		float w = curBitmap.getWidth() * scale;
		float h = curBitmap.getHeight() * scale;
		float left = (getWidth() - w) / 2f;
		float top = (getHeight() - h) / 2f;
		curCache.set(left, top, left + w, top + h);
		matrix.setScale(scale, scale);
		matrix.postTranslate(left, top);
		canvas.drawBitmap(curBitmap, matrix, paint);
	}
}
