/*
 * Produces Android bitmaps that are turned by quarter turns, flipped, cropped to an aspect ratio
 * and scaled down, and decodes images from a file path, resource id or byte array. Sample sizes
 * are chosen so that decoding stays within a share of the heap. Each Create method builds one
 * Matrix from rotate, flip, translate and scale steps, then draws the source once through it onto
 * a new bitmap with filtering. MakeRect2 supplies the crop rectangle used by CreateBitmapV2 and
 * CreateBitmapV3. MEM_SCALE is set once in the static block and sets the memory budget used by
 * computeSampleSize and DecodeImage.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.util.TypedValue;

import cn.garmevio.imagecore.Utils;

import java.io.InputStream;

public class MakeBmpV2
{
	/**
	 * Flip values are bit flags that can be ORed, so FLIP_H | FLIP_V flips both axes; the tests
	 * check each bit on its own.
	 */
	public static final int FLIP_NONE = 0x00;
	public static final int FLIP_H = 0x01;
	public static final int FLIP_V = 0x02;
	/**
	 * Position values are compared only by exact value; any other value, including a combination,
	 * falls to the centred default branch.
	 */
	public static final int POS_START = 0x100;
	public static final int POS_CENTER = 0x200;
	public static final int POS_END = 0x400;
    /**
     * Fraction of Runtime.maxMemory() that one decoded or created bitmap may use; the static block
     * below adjusts it.
     */
    public static float MEM_SCALE = 1f / 7f;

    static
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            MEM_SCALE *= 0.5f;
        }

        // Converts maxMemory to MiB. Example: a 128 MiB heap gives 128/7 ≈ 18.3 > 16, so the
        // budget becomes 16/128 = 1/8, which stays because it is above 1/12.
        float bytes = Runtime.getRuntime().maxMemory() / (((float) 1024) * 1024);
        if(MEM_SCALE * bytes > 16)
        {
            MEM_SCALE = 16 / bytes;
        }
        // The floor is applied after the 16 MiB cap, so it overrides the cap. Example: a 512 MiB
        // heap is first capped to 1/32, then raised to 1/12, giving about 42.7 MiB.
        if(MEM_SCALE < 1 / 12f)
        {
            MEM_SCALE = 1 / 12f;
        }
    }

	/**
	 * Returns null when src is null. The result is cropped to ratio (width/height) at the given
	 * position and only ever scaled down to fit width and height; a limit of 0 or less is ignored.
	 */
	public static Bitmap CreateBitmapV2(Bitmap src, int degrees, int flip, float ratio, int position, int width, int height, Bitmap.Config config)
	{
		Bitmap dst = null;
		// Integer division truncates toward zero, so 135 becomes 90 and -100 becomes -90.
		int r = (degrees / 90) * 90;
		if(src != null)
		{
			float scale = 1f;
			int w = src.getWidth();
			int h = src.getHeight();
			Matrix matrix = new Matrix();

			//rotate matrix
			if(r != 0)
			{
				// A 180 turn about the centre stays inside the same box, but a quarter turn leaves
				// the h×w result offset. The translate by ((h-w)/2, (w-h)/2) moves it back to the
				// origin.
				matrix.postRotate(r, (float)w / 2, (float)h / 2);
				if(r % 180 != 0)
				{
					matrix.postTranslate((float)(h - w) / 2, (float)(w - h) / 2);
					// Swaps w and h through their sum. For w=400 and h=300: temp=700, h=400,
					// w=300.
					int temp = w + h;
					h = temp - h;
					w = temp - h;
				}
			}

			//flip matrix
            if(flip != FLIP_NONE)
            {
                // The flip is centred on the already rotated box, so the image stays in place and
                // the flags refer to output axes.
                matrix.postScale(
                        (flip & FLIP_H) != 0 ? -1 : 1
                        , (flip & FLIP_V) != 0 ? -1 : 1
                        , (float)w / 2, (float)h / 2);
            }

			MyRect rect = MakeRect2(w, h, ratio, position);

			//fix scale
			if(width > 0 && height > 0 && (width < rect.m_w || height < rect.m_h))
			{
				float scale1 = (float)width / rect.m_w;
				float scale2 = (float)height / rect.m_h;
				scale = scale1 <= scale2? scale1:scale2;
			}
			else if(width > 0 && width < rect.m_w)
			{
				scale = (float)width / rect.m_w;
			}
			else if(height > 0 && height < rect.m_h)
			{
				scale = (float)height / rect.m_h;
			}
			// Moves the crop rect's corner to the origin; content outside the rect lands off the
			// canvas and is dropped.
			matrix.postTranslate(-rect.m_x, -rect.m_y);
			matrix.postScale(scale, scale);

            // Clamped to at least 1 because Bitmap.createBitmap rejects a zero dimension.
            int dstW = Math.round(rect.m_w * scale);
            dstW = dstW < 1 ? 1 : dstW;
            int dstH = Math.round(rect.m_h * scale);
            dstH = dstH < 1 ? 1 : dstH;
			dst = Bitmap.createBitmap(dstW, dstH, config);
			Canvas canvas = new Canvas(dst);
			// The draw filter switches on anti-aliasing and bitmap filtering for every draw on
			// this canvas, on top of the paint flags.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(src, matrix, paint);
		}
		return dst;
	}

	public static Bitmap CreateBitmapV2(Bitmap src, int degrees, int flip, float ratio, int width, int height, Bitmap.Config config)
	{
		return CreateBitmapV2(src, degrees, flip, ratio, POS_CENTER, width, height, config);
	}

	/**
	 * Decodes the bytes and gives the output the size of the ratio crop of the rotated image,
	 * limited by width and height and then by the memory budget. Returns null if decoding gives
	 * null.
	 */
	public static Bitmap CreateBitmapV3(byte[] data_arr, int degrees, int flip, float ratio
            , float offset_x, float offset_y, int out_ratio_mode, boolean mirror, int width, int height, Bitmap.Config config)
	{
        Bitmap dst = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		Bitmap src = Utils.DecodeByteArr(data_arr, opts);
		if(src != null)
		{
			int w = src.getWidth();
			int h = src.getHeight();
			int r = (degrees / 90) * 90;

			// For quarter turns the rotated image is h×w, so the crop rect is computed in that
			// orientation.
			if(r % 180 != 0)
			{
				int temp = w + h;
				h = temp - h;
				w = temp - h;
			}

			// Modes 0 and 2 read ratio as height/width, so it is inverted; for example 0.75
			// becomes about 1.333.
			if(out_ratio_mode == 0 || out_ratio_mode == 2)
			{
				ratio = 1 / ratio;
			}

			//make rect
			MyRect rect = MakeRect2(w, h, ratio, POS_CENTER);

			//fit out size
			float scale = 1.0f;
			if(width > 0 && height > 0 && (width < rect.m_w || height < rect.m_h))
			{
				float scale1 = (float) width / rect.m_w;
				float scale2 = (float) height / rect.m_h;
				scale = scale1 <= scale2 ? scale1 : scale2;
			}
			else if(width > 0 && width < rect.m_w)
			{
				scale = (float) width / rect.m_w;
			}
			else if(height > 0 && height < rect.m_h)
			{
				scale = (float) height / rect.m_h;
			}

			w = Math.round(rect.m_w * scale);
			w = w < 1 ? 1 : w;
			h = Math.round(rect.m_h * scale);
			h = h < 1 ? 1 : h;

			//scale down to fit memory
			int sampleSize = computeSampleSize(w, h);
			if(sampleSize > 1)
			{
                float s = 1.0f / sampleSize;
				w *= s;
				h *= s;
                scale *= s;
			}

			float cx1 = (float)w / 2f;
			float cy1 = (float)h / 2f;
			float cx = cx1;
			float cy = cy1;
			// The shift puts the source centre on the output centre, so the rotate and flip about
			// (cx, cy) need no extra correction for quarter turns.
			float shiftX = (float)(w - src.getWidth()) / 2f;
			float shiftY = (float)(h - src.getHeight()) / 2f;

			Matrix matrix = new Matrix();
			matrix.postTranslate(shiftX, shiftY);         //local --> middle
			matrix.postRotate(r, cx, cy);                 //middle --> rotate
			if(flip != FLIP_NONE)
            {
                matrix.postScale(
                        (flip & FLIP_H) != 0 ? -1 : 1
                        , (flip & FLIP_V) != 0 ? -1 : 1
                        , cx, cy);                    //rotate --> flip
            }

            if(offset_x != 0 || offset_y != 0)
            {
                // The two source sides are reordered so that widthOrg is the shorter one.
                int widthOrg = src.getWidth();
                int heightOrg = src.getHeight();
                if (widthOrg > heightOrg)
                {
                    int temp = widthOrg + heightOrg;
                    heightOrg = temp - heightOrg;
                    widthOrg = temp - heightOrg;
                }
                int direction = 1;

                // Modes 2 and 3 negate the shift. Modes 1 and 3 turn the offset vector a quarter
                // turn (x becomes -y, y becomes x), and mirror without flip sets the sign to -1
                // for mode 1 and +1 for mode 3.
                if (out_ratio_mode == 2 || out_ratio_mode == 3)
                    direction = -1;
                if (out_ratio_mode == 1 || out_ratio_mode == 3) {
                    if (mirror && flip == 0) {
                        if (out_ratio_mode == 1)
                            direction = -1;
                        else if (out_ratio_mode == 3)
                            direction = 1;
                    }
                    float temp_val = offset_x;
                    offset_x = -offset_y;
                    offset_y = temp_val;
                }

                float offsetX = 0;
                // Worked case: widthOrg 300, heightOrg 400, ratio 0.75, offset_x 0.1, direction 1
                // gives (300×0.8 − 400×0.75)/2 = −30. The shift is in pre-scale pixels because the
                // scale follows.
                if (offset_x != 0)
                    offsetX = (float) direction * ((float) widthOrg * (1 - offset_x * 2) - (float) heightOrg * ratio) / 2;

                float offsetY = 0;
                if (offset_y != 0)
                    offsetY = (float) direction * ((float) heightOrg * (1 - offset_y * 2) - (float) widthOrg / ratio) / 2;
                if (offsetX != 0 || offsetY != 0)
                    matrix.postTranslate(offsetX, offsetY);
            }

			// The final scale about the output centre brings the centred image down to the output
			// size, including any sample-size reduction.
			matrix.postScale(scale, scale, cx, cy);       //flip --> dst

			dst = Bitmap.createBitmap(w, h, config);
			Canvas canvas = new Canvas(dst);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			canvas.drawBitmap(src, matrix, paint);
		}
		return dst;
	}

    /** 该函数实现了获取最优采样率 **/
    private static int computeSampleSize(int width, int height)
    {
        // The budget is in bytes. Dividing both sides by n cuts the area by n², hence the square
        // root. Example: 4000×3000×4 = 48,000,000 bytes against 16,777,216 gives sqrt(2.86) ≈
        // 1.69, rounded up to 2. That gives 2000×1500×4 = 12,000,000 bytes, which fits.
        long maxMem = (long)(Runtime.getRuntime().maxMemory() * MEM_SCALE);
        int sampleSize = 1;
        int tempW = width / sampleSize;
        int tempH = height / sampleSize;
        if(tempW / sampleSize * tempH / sampleSize * 4 > maxMem)
        {
            sampleSize = (int)Math.ceil(Math.sqrt((long)width * height * 4 / (double)maxMem));
        }
        return sampleSize;
    }

	/**
	 * Crop rectangle in float pixels, with m_x and m_y as its top-left corner.
	 */
	public static class MyRect
	{
		public float m_x;
		public float m_y;
		public float m_w;
		public float m_h;
	}

	/**
	 * Finds the largest rect with width/height equal to out_ratio that fits the area, then places
	 * it. Example: a 400×300 area with ratio 1 gives 300×300 at x=50 centred or x=100 at POS_END.
	 * A ratio of 0 or less returns the whole area.
	 */
	public static MyRect MakeRect2(float width, float height, float out_ratio, int position)
	{
		MyRect rect = new MyRect();
		if(out_ratio > 0)
		{
			rect.m_w = width;
			rect.m_h = rect.m_w/out_ratio;

			if(rect.m_h > height)
			{
				rect.m_h = height;
				rect.m_w = rect.m_h * out_ratio;
			}

			switch(position)
			{
				case POS_START:
				{
					rect.m_x = 0;
					rect.m_y = 0;
					break;
				}
				case POS_END:
				{
					rect.m_x = width - rect.m_w;
					rect.m_y = height - rect.m_h;
					break;
				}
				default:
				{
					rect.m_x = (width - rect.m_w) / 2;
					rect.m_y = (height - rect.m_h) / 2;
					break;
				}
			}
		}
		else
		{
			rect.m_x = 0;
			rect.m_y = 0;
			rect.m_w = width;
			rect.m_h = height;
		}
		return rect;
	}

	/**
	 * Always returns exactly width×height. The larger of the two scales makes the image cover the
	 * box, and the overhang is cut at the chosen edge. Example: a rotated 400×300 image into
	 * 200×200 uses max(0.5, 0.667), so the image becomes about 267×200.
	 */
	public static Bitmap CreateFixBitmapV2(Bitmap src, int degrees, int flip, int position, int width, int height, Bitmap.Config config)
	{
		Bitmap dst = null;
		int r = (degrees / 90) * 90;
		if(src != null)
		{
			int w = src.getWidth();
			int h = src.getHeight();
            float cx = 0;
            float cy = 0;

			Matrix matrix = new Matrix();

			//rotate matrix
			if(r != 0)
			{
				matrix.postRotate(r, (float)w / 2, (float)h / 2);
				if(r % 180 != 0)
				{
					matrix.postTranslate((float)(h - w) / 2, (float)(w - h) / 2);
					int temp = w + h;
					h = temp - h;
					w = temp - h;
				}
			}

			//flip matrix
            if(flip != FLIP_NONE)
            {
                matrix.postScale(
                        (flip & FLIP_H) != 0 ? -1 : 1
                        , (flip & FLIP_V) != 0 ? -1 : 1
                        , (float)w / 2, (float)h / 2);
            }

            float scaleX = (float)width / (float)w;
            float scaleY = (float)height / (float)h;
            float scale = scaleX > scaleY ? scaleX : scaleY;

            float postX = 0;
            float postY = 0;
            // The translate puts the image's anchor point on the matching output point, and the
            // scale is about that same point, so the anchor stays fixed while the image grows or
            // shrinks.
            switch(position)
            {
                case POS_START:
                {
                    postX = 0;
                    postY = 0;
                    cx = 0;
                    cy = 0;
                    break;
                }
                case POS_END:
                {
                    postX = width - w;
                    postY = height - h;
                    cx = width;
                    cy = height;
                    break;
                }
                default:
                {
                    postX = (float)(width - w) / 2;
                    postY = (float)(height - h) / 2;
                    cx = (float)width / 2;
                    cy = (float)height / 2;
                    break;
                }
            }
            matrix.postTranslate(postX, postY);
            matrix.postScale(scale, scale, cx, cy);

			dst = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(dst);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(src, matrix, paint);
		}
		return dst;
	}

	/**
	 * Stretches the image on each axis on its own to exactly width×height, so the aspect ratio is
	 * not kept.
	 */
	public static Bitmap CreateTensileBitmapV2(Bitmap src, int degrees, int flip, int width, int height, Bitmap.Config config)
	{
		Bitmap dst = null;
		int r = (degrees / 90) * 90;
		if(src != null)
		{
			int w = src.getWidth();
			int h = src.getHeight();

			if(r % 180 != 0)
			{
				int temp = w + h;
				h = temp - h;
				w = temp - h;
			}

			Matrix matrix = new Matrix();

			//flip matrix
            if(flip != FLIP_NONE)
            {
                // The flip is applied in source coordinates before the rotation, so for quarter
                // turns the H and V factors swap to keep the flags tied to output axes.
                if(r % 180 != 0)
                {
                    matrix.postScale(
                            (flip & FLIP_V) != 0 ? -1 : 1
                            , (flip & FLIP_H) != 0 ? -1 : 1
                            , (float) src.getWidth() / 2, (float) src.getHeight() / 2);
                }
                else
                {
                    matrix.postScale(
                            (flip & FLIP_H) != 0 ? -1 : 1
                            , (flip & FLIP_V) != 0 ? -1 : 1
                            , (float) src.getWidth() / 2, (float) src.getHeight() / 2);
                }
            }


			// Centres the source in the output, turns it about the output centre, then scales each
			// axis by output size over rotated size.
			matrix.postTranslate((float)(width - src.getWidth()) / 2, (float)(height - src.getHeight()) / 2);
			matrix.postRotate(r, (float)width / 2, (float)height / 2);
			matrix.postScale((float)width / (float)w, (float)height / (float)h, (float)width / 2, (float)height / 2);

			dst = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(dst);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(src, matrix, paint);
		}
		return dst;
	}

    /**
     * image may be a String path, an Integer resource id or a byte[]; other types return null. The
     * result is not rotated; degrees only swaps the dimensions used to pick the sample size.
     */
    public static Bitmap DecodeImage(Context context, Object image, int degrees, float ratio, int width, int height, Bitmap.Config config)
	{
        Bitmap src = null;
		int r = (degrees / 90) * 90;
		if(image != null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			if(image instanceof String)
			{
				BitmapFactory.decodeFile((String)image, opts);
			}
			else if(image instanceof Integer)
			{
				BitmapFactory.decodeResource(context.getResources(), (Integer)image, opts);
			}
			else if(image instanceof byte[])
			{
				BitmapFactory.decodeByteArray((byte[])image, 0, ((byte[])image).length, opts);
			}

			int originalWidth = opts.outWidth;
			int originalHeight = opts.outHeight;
			if(r % 180 != 0)
			{
				int temp = originalWidth + originalHeight;
				originalHeight = temp - originalHeight;
				originalWidth = temp - originalHeight;
			}
			
			// With no size limits the image is decoded at full size, subject only to the memory
			// check below.
			if(width < 1 && height < 1)
			{
				opts.inSampleSize = 1;
			}
			else
			{
				if(width < 1)
				{
					// A missing limit becomes twice the rotated size so it never constrains the
					// fit.
					width = originalWidth << 1;
				}
				if(height < 1)
				{
					height = originalHeight << 1;
				}

				float r1 = ratio > 0? ratio : (float)originalWidth / (float)originalHeight;
				float w = width;
				float h = height;
				// Fits the target aspect inside the limits. Example: 4000×3000 with limits
				// 1000×1000 and ratio 0 gives r1 = 1.333, then 1000×750, so both factors are 4 and
				// inSampleSize is 4.
				if(h * r1 > width)
				{
					w = width;
					h = w / r1;
				}
				else
				{
					h = height;
					w = h * r1;
				}

				float w_m = (float)originalWidth / w;
				float h_m = (float)originalHeight / h;
				// Truncating the smaller factor keeps the decoded image at least as large as the
				// target.
				opts.inSampleSize = (int)(w_m < h_m? w_m:h_m);
				if(opts.inSampleSize < 1)
				{
					opts.inSampleSize = 1;
				}
			}
            int bytes;
            // Bytes per pixel for the memory check: 4 for ARGB_8888, otherwise 2.
            if(config == Bitmap.Config.ARGB_8888)
                bytes = 4;
            else
                bytes = 2;
			long maxMem = (long)(Runtime.getRuntime().maxMemory() * MEM_SCALE);
			int tempW = originalWidth / opts.inSampleSize;
			// If the sampled size is still over budget, the sample size is replaced by the square
			// root of the full-size-to-budget ratio, rounded up.
			if(tempW * originalHeight / opts.inSampleSize * bytes > maxMem)
			{
				opts.inSampleSize = (int)Math.ceil(Math.sqrt((long)originalWidth * originalHeight * bytes / (double)maxMem));
			}

			opts.inJustDecodeBounds = false;
			opts.inPreferredConfig = config;
			// At most two decode attempts. Setting i to 100 ends the loop on success, and each
			// OutOfMemoryError raises the sample size by one before retrying; if both attempts
			// fail, null is returned.
			for(int i = 0; i < 2; i++)
			{
				try
				{
					if(image instanceof String)
					{
						src = Utils.DecodeFile(false, (String) image, opts, false);
					}
					else if(image instanceof Integer)
					{
						src = BitmapFactory.decodeResource(context.getResources(), (Integer)image, opts);
					}
					else if(image instanceof byte[])
					{
						src = Utils.DecodeByteArr((byte[])image, opts);
					}
					i = 100;
				}
				catch(OutOfMemoryError ex)
				{
					opts.inSampleSize++;
				}
			}
		}
		return src;
	}
	
	public static Bitmap DecodeXHDpiResource(Activity activity, Object res_id)
	{
		Bitmap dst = null;
		Bitmap src = null;
		// ShareData.InitData runs first, before PxToDpi_xhdpi is used below.
		ShareData.InitData(activity);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		if(res_id instanceof Integer)
		{
			BitmapFactory.decodeResource(activity.getResources(), (Integer)res_id, opts);
		}
		else if(res_id instanceof String)
		{
			BitmapFactory.decodeFile((String)res_id, opts);
		}
		else if(res_id instanceof byte[])
		{
			BitmapFactory.decodeByteArray((byte[])res_id, 0, ((byte[])res_id).length, opts);
		}
		
		// The bounds-only pass filters out inputs that cannot be decoded before a full decode is
		// tried.
		if(opts.outWidth > 0 && opts.outHeight > 0)
		{
			if(res_id instanceof Integer)
			{
				src = BitmapFactory.decodeResource(activity.getResources(), (Integer)res_id);
			}
			else if(res_id instanceof String)
			{
				src = BitmapFactory.decodeFile((String)res_id);
			}
			else if(res_id instanceof byte[])
			{
				src = BitmapFactory.decodeByteArray((byte[])res_id, 0, ((byte[])res_id).length);
			}
			
			if(src != null)
			{
				// The target size is the bounds size converted by PxToDpi_xhdpi, clamped to at
				// least 1.
				int width = ShareData.PxToDpi_xhdpi(opts.outWidth);
				if(width <= 0) width = 1;
				int height = ShareData.PxToDpi_xhdpi(opts.outHeight);
				if(height <= 0) height = 1;

				// If the size already matches, the decoded bitmap is returned as it is; otherwise
				// a resized copy is returned and the original is recycled.
				if(src.getWidth() == width && src.getHeight() == height)
				{
					dst = src;
				}
				else
				{
					dst = MakeBmp.CreateFixBitmap(src, width, height, POS_CENTER, 0, Bitmap.Config.ARGB_8888);
					src.recycle();
				}
			}
		}
		return dst;
	}

	public static Bitmap DecodeNoDpiResource(Resources res, int resId, BitmapFactory.Options options)
	{
		// The stream is opened only so that openRawResource fills value with the resource's
		// density.
		TypedValue value = new TypedValue();
		InputStream in = res.openRawResource(resId, value);
		// 这里指定一下我们的options
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		// Setting inTargetDensity to the resource's own density stops decodeResource from scaling
		// to the screen density. A caller's options object is changed in place.
		options.inTargetDensity = value.density;
		// 指定完options的targetDensity一定要关掉.close()
		if (in != null) {
			try {
				in.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return BitmapFactory.decodeResource(res, resId, options);
	}
}
