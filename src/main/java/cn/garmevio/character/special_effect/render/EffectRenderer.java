/*
 * Places effect images in a fixed 1920 by 1080 design space and draws them with a matrix. The
 * layout methods pick an anchor from resourceTag, add the info's origin and store the result in
 * info.bounds, which the draw methods read. Drawing moves the image to its bounds, adds the
 * offset, then scales and rotates around the image centre. Bitmaps use a tinted paint, while
 * pictures are stretched to fill the bounds.
 */
package cn.garmevio.character.special_effect.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

import cn.garmevio.character.special_effect.info.StaticEffectInfo;
import cn.garmevio.character.special_effect.info.SvgaEffectInfo;
import cn.garmevio.character.videotext.FrameEntry;

public class EffectRenderer
{
	protected PorterDuffColorFilter colorFilter;

	protected final int designWidth = 1920;
	protected final int designHeight = 1080;

	public EffectRenderer()
	{
	}

	/**
	 * Zero width or height skips layout and leaves any earlier bounds in place.
	 */
	public void applyLayout(SvgaEffectInfo info, int width, int height)
	{
		if (info != null && width != 0 && height != 0)
		{
			computeLayout(info, width, height);
		}
	}

	public void layoutBitmap(StaticEffectInfo info, int iw, int ih)
	{
		if (info != null && iw != 0 && ih != 0)
		{
			float x, y;
			// Tags a to i pick a 3 by 3 anchor grid: a, b and c along the top, d, e and f through
			// the middle, g, h and i along the bottom, each left, centre, right. Any other tag
			// anchors top-left. For example, tag e with a 200 by 100 image gives x 860 and y 490,
			// so bounds run from 860,490 to 1060,590 before the origin is added. Images larger
			// than the design area get negative positions.
			if ("a".equals(info.resourceTag))
			{
				x = 0;
				y = 0;
			}
			else if ("b".equals(info.resourceTag))
			{
				x = (designWidth - iw) / 2f;
				y = 0;
			}
			else if ("c".equals(info.resourceTag))
			{
				x = designWidth - iw;
				y = 0;
			}
			else if ("e".equals(info.resourceTag))
			{
				x = (designWidth - iw) / 2f;
				y = (designHeight - ih) / 2f;
			}
			else if ("d".equals(info.resourceTag))
			{
				x = 0;
				y = (designHeight - ih) / 2f;
			}
			else if ("f".equals(info.resourceTag))
			{
				x = designWidth - iw;
				y = (designHeight - ih) / 2f;
			}
			else if ("g".equals(info.resourceTag))
			{
				x = 0;
				y = designHeight - ih;
			}
			else if ("h".equals(info.resourceTag))
			{
				x = (designWidth - iw) / 2f;
				y = designHeight - ih;
			}
			else if ("i".equals(info.resourceTag))
			{
				x = designWidth - iw;
				y = designHeight - ih;
			}
			else
			{
				x = 0;
				y = 0;
			}
			RectF bounds = info.bounds = new RectF();
			bounds.left = x + info.originX;
			bounds.top = y + info.originY;
			bounds.right = bounds.left + iw;
			bounds.bottom = bounds.top + ih;
		}
	}

	/**
	 * Uses the same anchor rules as layoutBitmap but without the zero-size check; applyLayout
	 * supplies that check.
	 */
	protected void computeLayout(SvgaEffectInfo info, int iw, int ih)
	{
		float x, y;
		if ("a".equals(info.resourceTag))
		{
			x = 0;
			y = 0;
		}
		else if ("b".equals(info.resourceTag))
		{
			x = (designWidth - iw) / 2f;
			y = 0;
		}
		else if ("c".equals(info.resourceTag))
		{
			x = designWidth - iw;
			y = 0;
		}
		else if ("e".equals(info.resourceTag))
		{
			x = (designWidth - iw) / 2f;
			y = (designHeight - ih) / 2f;
		}
		else if ("d".equals(info.resourceTag))
		{
			x = 0;
			y = (designHeight - ih) / 2f;
		}
		else if ("f".equals(info.resourceTag))
		{
			x = designWidth - iw;
			y = (designHeight - ih) / 2f;
		}
		else if ("g".equals(info.resourceTag))
		{
			x = 0;
			y = designHeight - ih;
		}
		else if ("h".equals(info.resourceTag))
		{
			x = (designWidth - iw) / 2f;
			y = designHeight - ih;
		}
		else if ("i".equals(info.resourceTag))
		{
			x = designWidth - iw;
			y = designHeight - ih;
		}
		else
		{
			x = 0;
			y = 0;
		}
		RectF bounds = info.bounds = new RectF();
		bounds.left = x + info.originX;
		bounds.top = y + info.originY;
		bounds.right = bounds.left + iw;
		bounds.bottom = bounds.top + ih;
	}

	public void drawBitmapEffect(Context context, Canvas canvas, Paint paint, StaticEffectInfo info)
	{
		Bitmap bmp = info.getBitmap(context);
		if (bmp != null)
		{
			float[] src = new float[8];
			float[] dst = new float[8];

			int[] size = info.getSize(context);
			int w = size[0];
			int h = size[1];
			Matrix m = new Matrix();

			RectF bounds = info.bounds;

			canvas.save();
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			// The paint is reset on each call, so only the alpha and the optional tint come from
			// info.
			paint.setAlpha(info.alpha);
			// Only non-zero color values install a tint. On older platforms the last filter built
			// is reused.
			if (info.color != 0)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) colorFilter = new PorterDuffColorFilter(info.color, PorterDuff.Mode.SRC_IN);
				paint.setColorFilter(colorFilter);
			}

			m.reset();
			m.postTranslate(bounds.left, bounds.top);
			m.postScale(1, 1, bounds.left, bounds.top);
			src[0] = 0;
			src[1] = 0;
			src[2] = w;
			src[3] = 0;
			src[4] = w;
			src[5] = h;
			src[6] = 0;
			src[7] = h;
			m.mapPoints(dst, src);
			// left and top are the midpoint of the mapped top-left and bottom-right corners, which
			// is the image centre. Bounds at 100,50 with a 200 by 100 image give 200,100.
			float left = (dst[0] + dst[4]) / 2;
			float top = (dst[1] + dst[5]) / 2;
			float scaleX = info.scaleX;
			float scaleY = info.scaleY;
			// The offset is added before scaling about the unshifted centre, so the offset is
			// scaled too: offsetX 10 with scaleX 2 moves the centre 20 to the right.
			m.postTranslate(info.offsetX, info.offsetY);
			m.postScale(scaleX, scaleY, left, top);
			m.postRotate(info.rotation, left, top);
			canvas.drawBitmap(bmp, m, paint);

			canvas.restore();
		}
	}

	public void drawEffect(Context context, Canvas canvas, Paint paint, SvgaEffectInfo info)
	{
		Object image = info.getImage(context);
		if (image != null)
		{
			float[] src = new float[8];
			float[] dst = new float[8];

			int[] size = info.getImageSize(context);
			int w = size[0];
			int h = size[1];
			Matrix m = new Matrix();

			RectF bounds = info.bounds;

			canvas.save();
			if (image instanceof Bitmap)
			{
				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setAlpha(info.alpha);
				if (info.color != 0)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) colorFilter = new PorterDuffColorFilter(info.color, PorterDuff.Mode.SRC_IN);
					paint.setColorFilter(colorFilter);
				}

				m.reset();
				m.postTranslate(bounds.left, bounds.top);
				m.postScale(1, 1, bounds.left, bounds.top);
				src[0] = 0;
				src[1] = 0;
				src[2] = w;
				src[3] = 0;
				src[4] = w;
				src[5] = h;
				src[6] = 0;
				src[7] = h;
				m.mapPoints(dst, src);
				float left = (dst[0] + dst[4]) / 2;
				float top = (dst[1] + dst[5]) / 2;
				float scaleX = info.scaleX;
				float scaleY = info.scaleY;
				m.postTranslate(info.offsetX, info.offsetY);
				m.postScale(scaleX, scaleY, left, top);
				m.postRotate(info.rotation, left, top);
				canvas.concat(m);

				// With a current frame, a w by h region starting at the frame's source corner is
				// cut from the bitmap and drawn at the origin of the transformed canvas. Without a
				// frame, the whole bitmap is drawn.
				FrameEntry frame = info.getCurrentEntry();
				if (frame != null)
				{
					Rect src2 = new Rect(frame.srcLeft, frame.srcTop, frame.srcLeft + w, frame.srcTop + h);
					Rect dst2 = new Rect(0, 0, w, h);
					canvas.drawBitmap((Bitmap) image, src2, dst2, paint);
				}
				else
				{
					canvas.drawBitmap((Bitmap) image, 0, 0, paint);
				}
			}
			else if (image instanceof Picture)
			{
				// Pictures are drawn without the paint, so the alpha and tint do not apply to
				// them.
				canvas.save();
				m.reset();
				m.postTranslate(bounds.left, bounds.top);
				// The picture is stretched so its w by h fills the bounds; bounds of 400 by 200
				// over a 200 by 100 picture scale it by 2. The pivot then becomes the centre of
				// the bounds.
				m.postScale(bounds.width() / w, bounds.height() / h, bounds.left, bounds.top);
				src[0] = 0;
				src[1] = 0;
				src[2] = w;
				src[3] = 0;
				src[4] = w;
				src[5] = h;
				src[6] = 0;
				src[7] = h;
				m.mapPoints(dst, src);
				float left = (dst[0] + dst[4]) / 2;
				float top = (dst[1] + dst[5]) / 2;
				float scaleX = info.scaleX;
				float scaleY = info.scaleY;
				m.postTranslate(info.offsetX, info.offsetY);
				m.postScale(scaleX, scaleY, left, top);
				m.postRotate(info.rotation, left, top);
				canvas.concat(m);
				((Picture) image).draw(canvas);
				canvas.restore();
			}
			// An image that is neither a Bitmap nor a Picture draws nothing, and this restore
			// still balances the save above.
			canvas.restore();
		}
	}
}
