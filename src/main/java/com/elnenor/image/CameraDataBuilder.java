/*
 * Collects capture settings through chained setters; build then decodes imageData and derives
 * target dimensions and an aspect ratio, which callers read through getters. The decode samples
 * the image down to stay near maxSize, which is capped by the GL maximum texture size. The target
 * width and height are swapped for 90/270 rotation and scaled so the longer side fits maxSize. The
 * setters must run before build. build clears imageData, so a second build reuses the earlier
 * targets and only recomputes the aspect values.
 */
package com.elnenor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.utils.TimeLogger;

public class CameraDataBuilder
{
	private int maxTextureSize = 4096;

	{
		// This runs for every new instance. A query result of zero or less keeps the 4096 default.
		int max = GlUtil.getMaxTextureSize();
		maxTextureSize = max > 0 ? max : maxTextureSize;
	}

	private boolean frontCamera;
	private byte[] imageData;  // 原始图片数据
	private int facing;
	private int maxSize;
	private int rotation; // 图片旋转角度
	private int displayRotation;
	private int sourceWidth;  // 原始图片宽
	private int sourceHeight;  //  原始图片高
	private Bitmap decodedBitmap;// 解码出来的图
	private int targetWidth; // 目标图片宽
	private int targetHeight; // 目标图片高
	private boolean useScreenRatio;
	private float screenAspect;
	private float previewAspect;
	private boolean mirror;
	private float aspectRatio; // 最终宽高比例
	private Bitmap resultBitmap; // 最终图片结果
	private boolean screenRatioApplied; // 是否应用了全面屏比例

	/**
	 * Only drops references; the bitmaps are not recycled here.
	 */
	public void release() {
		imageData = null;
		resultBitmap = null;
		decodedBitmap = null;
	}

	private void decodeSource() {
		if ( imageData != null && imageData.length > 0 ) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inJustDecodeBounds = true;
			// The bounds-only pass reads the source size without allocating pixels.
			BitmapFactory.decodeByteArray( imageData , 0 , imageData.length , opts );
			opts.inJustDecodeBounds = false;
			sourceWidth = opts.outWidth;
			sourceHeight = opts.outHeight;
			if ( maxTextureSize > 0 ) {
				// maxSize is capped at the texture limit, and is also set to it when unset but the
				// source is larger. Example: limit 4096, maxSize 0, source 6000×4000 → maxSize
				// 4096.
				if ( (maxSize > maxTextureSize) || (maxSize <= 0 && Math.max( sourceWidth , sourceHeight ) > maxTextureSize) ) {
					maxSize = maxTextureSize;
				}
			}
			if ( maxSize > 0 && (sourceWidth > maxSize || sourceHeight > maxSize) ) {
				float kw = sourceWidth * 1.0f / maxSize;
				float kh = sourceHeight * 1.0f / maxSize;
				// The ratio is truncated, e.g. 6000/4096 = 1.46 → 1, so the decoded bitmap can
				// still exceed maxSize. The target scaling below covers that.
				opts.inSampleSize = (int) (kw > kh ? kw : kh);
			}
			try {
				decodedBitmap = BitmapFactory.decodeByteArray( imageData , 0 , imageData.length , opts );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			// If decoding fails, the targets keep their earlier values, 0 at first, so build
			// returns early.
			if ( decodedBitmap == null )
				return;
			int w = decodedBitmap.getWidth();
			int h = decodedBitmap.getHeight();
			sourceWidth = w;
			sourceHeight = h;
			// 将宽高为旋转后的
			if ( rotation % 180 != 0 ) {
				// Swaps without a temp variable: w = 4000, h = 3000 gives tmp 7000, then h = 4000
				// and w = 3000.
				int tmp = w + h;
				h = tmp - h;
				w = tmp - h;
			}
			// The longer side becomes maxSize and the aspect is kept. Example: 3000×4000 with
			// maxSize 2048 → h 2048, w = round(2048/1.333) = 1536.
			if ( maxSize > 0 && (w > maxSize || h > maxSize) ) {
				float aspect = h * 1.0f / w;
				if ( w < h ) {
					h = maxSize;
					w = Math.round( h / aspect );
				}
				else {
					w = maxSize;
					h = Math.round( w * aspect );
				}
			}
			// Only these numbers are rotated and limited; decodedBitmap itself is neither rotated
			// nor rescaled.
			targetWidth = w;
			targetHeight = h;

			imageData = null;
		}
	}

	/**
	 * Mode 2 is square, 1 is 4:3, and 0 is 16:9 or the screen's height/width. Any other mode
	 * leaves aspectRatio unchanged. A vh of 0 yields an infinite or NaN aspect.
	 */
	public void build( int mode , int vw , int vh ) {
		long node = System.currentTimeMillis();
		decodeSource();
		if ( targetWidth == 0 || targetHeight == 0 ) {
			return;
		}
		if ( mode == 2 ) {
			aspectRatio = 1.0f;
		}
		else if ( mode == 1 ) {
			aspectRatio = 4.0f / 3.0f;
		}
		else if ( mode == 0 ) {
			if ( useScreenRatio ) {
				screenRatioApplied = true;
				aspectRatio = DisplayUtils.screenHeight * 1.0f / DisplayUtils.screenWidth;
			}
			else {
				aspectRatio = 16.0f / 9.0f;
			}
		}
		// For 90/270 display rotation, the ratio is inverted and the view ratio goes to
		// previewAspect. Otherwise it goes to screenAspect. Each call updates only one of the two.
		if ( displayRotation % 180 != 0 ) {
			previewAspect = vw * 1.0f / vh;
			aspectRatio = 1.0f / aspectRatio;
		}
		else {
			screenAspect = vw * 1.0f / vh;
		}
		TimeLogger.logDebug( "CameraData" , "CameraData --> build: " + (System.currentTimeMillis() - node) );
	}

	public int getFacing() {
		return facing;
	}

	public boolean isScreenRatioApplied() {
		return screenRatioApplied;
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	public int getRotation() {
		return rotation;
	}

	public Bitmap getDecodedBitmap() {
		return decodedBitmap;
	}

	public int getTargetHeight() {
		return targetHeight;
	}

	public int getTargetWidth() {
		return targetWidth;
	}

	public float getPreviewAspect() {
		return previewAspect;
	}

	public float getScreenAspect() {
		return screenAspect;
	}

	public boolean isMirror() {
		return mirror;
	}

	public CameraDataBuilder setImageData( byte[] imageData ) {
		this.imageData = imageData;
		return this;
	}

	public CameraDataBuilder setFacing( int facing ) {
		this.facing = facing;
		return this;
	}

	public CameraDataBuilder setMirror( boolean mirror ) {
		this.mirror = mirror;
		return this;
	}

	public CameraDataBuilder setUseScreenRatio( boolean userScreenRatio ) {
		this.useScreenRatio = userScreenRatio;
		return this;
	}

	public CameraDataBuilder setFrontCamera( boolean frontCamera ) {
		this.frontCamera = frontCamera;
		return this;
	}

	public CameraDataBuilder setMaxSize( int maxSize ) {
		this.maxSize = maxSize;
		return this;
	}

	public CameraDataBuilder setRotation( int rotation ) {
		this.rotation = rotation;
		return this;
	}

	public CameraDataBuilder setDisplayRotation( int displayRotation ) {
		this.displayRotation = displayRotation;
		return this;
	}

	/**
	 * A bitmap set here without imageData never gets target sizes, because decodeSource does
	 * nothing and build returns early.
	 */
	public CameraDataBuilder setDecodedBitmap( Bitmap decodedBitmap ) {
		this.decodedBitmap = decodedBitmap;
		return this;
	}
}
