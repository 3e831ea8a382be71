/*
 * Describes one image for rendering, whose data is either encoded bytes or a Bitmap. prepare reads
 * the size of encoded data and, if the longer side exceeds maxSize, replaces data with a
 * downscaled Bitmap. getOutputSize reports the final dimensions after the rotation/offsetY swap
 * and the targetSize limit. offsetY acts as a flag: prepare works only at 0 and the swap applies
 * at 1.
 */
package com.elnenor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * 图片数据模型（支持ByteArray/Bitmap数据）
 */
public class ImageFrame implements Cloneable
{
	public Object data; // encoded image byte[] or Bitmap
	public byte[] rawData;
	public int width; // 0:直接使用data的真实宽高
	public int height; // 0:直接使用data的真实宽高
	public int format;
	public int textureIndex = -1;
	public int rotation; // 输出时图片旋转角度
	public float scaleX;
	public float scaleY;
	public float scale;
	public int offsetX;
	public int offsetY; // 0:prepare时解析data，1:输出时宽高互换
	public int targetSize; // 输出图片的最大边长限制
	public int maxSize = 4096; // 图片的最大尺寸限制（宽/高限制）
	public int flipMode;

	/**
	 * Runs only when the longer side exceeds maxSize, and then shrinks toward min(targetSize,
	 * maxSize). Example: 6000×4000, maxSize 4096, targetSize 2000 → factor 1/3 → 2000×1333. Any
	 * decode or scaling failure clears data and zeroes the size.
	 */
	private void scaleDown() {
		int max = Math.max(width, height);
		if (maxSize > 0 && max > maxSize) {
			float kk = 1F * maxSize / max;
			if (targetSize > 0) {
				kk = 1F * Math.min(targetSize, maxSize) / max;
			}
			int tw = (int) (width * kk);
			int th = (int) (height * kk);
			// The factor is recomputed from the truncated width so the bitmap's scale matches the
			// integer target.
			float k = tw * 1F / width;

			Bitmap src = null;
			if (data instanceof byte[] && ((byte[])data).length > 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				try {
					src = BitmapFactory.decodeByteArray((byte[])data, 0, ((byte[])data).length, opts);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (data instanceof Bitmap) {
				src = (Bitmap)data;
			}
			if (src != null) {
				Matrix m = new Matrix();
				m.setScale(k, k);
				try {
					src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
					data = src;
					width = tw;
					height = th;
				} catch (Exception e) {
					e.printStackTrace();
					data = null;
					width = 0;
					height = 0;
				}
			} else {
				data = null;
				width = 0;
				height = 0;
			}
		}
	}

	/**
	 * 解析数据
	 */
	public final void prepare() {
		// Frames that already carry a size skip the bounds pass. Bitmap data with a zero size is
		// left untouched.
		if (offsetY == 0 && data != null) {
			if (width > 0 && height > 0) {
				scaleDown();
			} else if (data instanceof byte[] && ((byte[])data).length > 0) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray((byte[])data, 0, ((byte[])data).length, opts);
				opts.inJustDecodeBounds = false;
				width = opts.outWidth;
				height = opts.outHeight;
				scaleDown();
			}
		}
	}

	@Override
	public ImageFrame clone() {
		// Object.clone is shallow, so the copy shares the same data object and rawData array.
		ImageFrame frame = null;
		try {
			frame = (ImageFrame) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return frame;
	}

	public final int[] getOutputSize() {
		int w = width;
		int h = height;
		// Example: 1080×1920 at rotation 90 → 1920×1080. With targetSize 1280 the aspect is
		// 0.5625, so w → 1280 and h → 720.
		if (offsetY == 1 || rotation == 90 || rotation == 270) {
			int temp = w + h;
			h = temp - h;
			w = temp - h;
		}
		if (targetSize > 0) {
			float aspect = h * 1.0f / w;
			if (aspect > 1f) {
				if (h > targetSize) {
					w = Math.round(targetSize / aspect);
					h = targetSize;
				}
			} else {
				if (w > targetSize) {
					w = targetSize;
					h = Math.round(w * aspect);
				}
			}
		}
		return new int[] { w, h };
	}
}
