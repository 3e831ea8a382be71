/*
 * Static helpers for the album and editing screens: they pick an existing photo path for an album
 * thumbnail, grab bitmaps of the screen or of a view from the drawing cache, decode an image and
 * stamp a watermark chosen by the "cmr_watermark" tag, and sort width/height ratios against 1:1,
 * 3:4 and 4:3. The watermark methods read that tag through TagMgr, so their result depends on what
 * was stored there, for example by PreJobUtil.setWaterMark. An empty tag and "0" are handled as
 * different cases. Every ratio check rounds the ratio to two decimals with formatFloat before
 * comparing. No state is kept between calls.
 */
package com.elnenor.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.MakeBmpV2;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.album.customview.PhotoStoreNew;
import com.elnenor.album.ui.AlbumFileUtils;
import com.elnenor.album.ui.FakeGlassDlgError;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.FileUtil;

import java.math.BigDecimal;

public class AlbumUtil
{
	/**
	 * Returns a path only when album permission is granted and the first photo from PhotoStoreNew
	 * has a non-empty path naming an existing file. Otherwise it returns null, and a null context
	 * also gives null.
	 */
	public static String getAlbumThumb(Context context)
	{
		if(context == null) return null;
		String thumb = null;
		if(PhotoStoreNew.getAlbumPermission())
		{
			ImageStore.ImageInfo fInfo = PhotoStoreNew.getInstance(context).getFirstPhotoInfo();
			if(fInfo != null && !TextUtils.isEmpty(fInfo.image) && FileUtil.isExistingFile(fInfo.image))
			{
				thumb = fInfo.image;
			}
		}
		return thumb;
	}

	/**
	 * Returns null for a null or recycled input, so callers must null-check the result.
	 */
	@Nullable
	public static Bitmap loadThumb(Bitmap btp, int target)
	{
		Bitmap thumb = null;
		if(btp != null && !btp.isRecycled())
		{
			thumb = MakeBmp.CreateFixBitmap(btp, target, target, 2, 0, Bitmap.Config.ARGB_8888);
		}
		return thumb;
	}

	/**
	 * Crops the decor view's drawing cache to the display size, starting at the top-left corner.
	 * It gives null when there is no cache or when the display is larger than the cache bitmap in
	 * either dimension. The crop runs before destroyDrawingCache because the cache bitmap is
	 * released after that call.
	 */
	public static Bitmap captureWithStatusBar(Activity activity)
	{

		View v = activity.getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap bmp = v.getDrawingCache();
		if(bmp != null)
		{
			DisplayMetrics outMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			if(outMetrics.widthPixels <= bmp.getWidth() && outMetrics.heightPixels <= bmp.getHeight())
			{
				bmp = Bitmap.createBitmap(bmp, 0, 0, outMetrics.widthPixels, outMetrics.heightPixels);
			}
			else
			{
				bmp = null;
			}
		}
		v.destroyDrawingCache();
		return bmp;
	}

	/**
	 * Same capture as captureWithStatusBar, but the crop starts at the status bar height and is
	 * that much shorter. For example, a 1920 px high display with a 72 px bar keeps rows 72 to
	 * 1919, giving a height of 1848.
	 */
	public static Bitmap captureWithoutStatusBar(Activity activity)
	{

		View v = activity.getWindow().getDecorView();
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap bmp = v.getDrawingCache();
		if(bmp != null)
		{
			int statusbarHeight = getStatusBarHeight(activity);
			DisplayMetrics outMetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			if(outMetrics.widthPixels <= bmp.getWidth() && outMetrics.heightPixels <= bmp.getHeight())
			{
				bmp = Bitmap.createBitmap(bmp, 0, statusbarHeight, outMetrics.widthPixels, outMetrics.heightPixels - statusbarHeight);
			}
			else
			{
				bmp = null;
			}
		}
		v.destroyDrawingCache();
		return bmp;
	}

	/**
	 * Copies the cache into a new mutable ARGB_8888 bitmap before destroyDrawingCache, so the
	 * returned bitmap stays usable after the cache is released. Unlike the capture methods above,
	 * it does not call setDrawingCacheEnabled. A null view gives null.
	 */
	public static Bitmap captureWithView(View view)
	{
		Bitmap bmp = null;
		if(view != null)
		{
			view.buildDrawingCache();
			Bitmap tmpBmp = view.getDrawingCache();
			if(tmpBmp != null)
			{
				bmp = tmpBmp.copy(Bitmap.Config.ARGB_8888, true);
			}
			view.destroyDrawingCache();
		}
		return bmp;
	}

	/**
	 * Reads the platform dimen "status_bar_height" and returns -1 when no such resource id is
	 * found.
	 */
	public static int getStatusBarHeight(Context activity)
	{
		int statusBarHeight = -1;
		int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if(resourceId > 0)
		{
			statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}

	/**
	 * The context is cast to Activity, so it must be one. Dialog type 2 is used when album
	 * permission is missing and type 1 otherwise. A null context shows nothing.
	 */
	public static void showWhatErrorDlg(Context context)
	{
		if(context != null)
		{
			Activity activity = (Activity)context;
			if(!PhotoStoreNew.getAlbumPermission())
			{
				FakeGlassDlgError.getInstance(activity, 2).show();
			}
			else
			{
				FakeGlassDlgError.getInstance(activity, 1).show();
			}
		}
	}

	public static Bitmap getWaterMarkBtp(Context mContext, Object source)
	{
		// For a String source, a non-zero first value from GetImgInfo causes the decoded bitmap to
		// be rebuilt through CreateBitmapV2. The tag id is then parsed with Integer.parseInt, so
		// it must be numeric or NumberFormatException is thrown.
		Bitmap outBmp = Utils.DecodeImage(mContext, source, 0, -1, -1, -1);
		if(source instanceof String)
		{
			int[] details = CommonUtils.GetImgInfo((String)source);
			if(details[0] != 0)
			{
				outBmp = MakeBmpV2.CreateBitmapV2(outBmp, details[0], 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
			}
		}
		String id = TagMgr.GetTagValue(mContext, "cmr_watermark");

		if(!TextUtils.isEmpty(id) && !id.equals("0"))
		{
			if(outBmp != null)
			{
				Bitmap result = AlbumFileUtils.addWatermark(mContext, outBmp, Integer.parseInt(id));
				// The input is recycled only when addWatermark returns a different bitmap, so the
				// bitmap that is returned is never recycled here.
				if(result != outBmp)
				{
					outBmp.recycle();
					outBmp = result;
				}
			}
		}

		return outBmp;
	}

	public static Bitmap getWaterMarkBtpById(Context mContext, Object source, String id)
	{
		// Same decode and watermark steps as getWaterMarkBtp, but the id comes from the caller
		// instead of the tag. An empty id or "0" returns the unmarked bitmap.
		Bitmap outBmp = Utils.DecodeImage(mContext, source, 0, -1, -1, -1);
		if(source instanceof String)
		{
			int[] details = CommonUtils.GetImgInfo((String)source);
			if(details[0] != 0)
			{
				outBmp = MakeBmpV2.CreateBitmapV2(outBmp, details[0], 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
			}
		}
		if(!TextUtils.isEmpty(id) && !id.equals("0"))
		{
			if(outBmp != null)
			{
				Bitmap result = AlbumFileUtils.addWatermark(mContext, outBmp, Integer.parseInt(id));
				if(result != outBmp)
				{
					outBmp.recycle();
					outBmp = result;
				}
			}
		}

		return outBmp;
	}

	/**
	 * 获取当前设置的角标图片（原大小）
	 */
	public static Bitmap getWaterMark(Context mContext)
	{
		// Maps the tag to a drawable by name: id "3" resolves to ic_watermark_big_3, "0" to
		// ic_watermark_big_none, and an empty tag to ic_watermark_big_7. getIdentifier yields 0
		// when no drawable has that name.
		Bitmap mWaterMark = null;
		String id = TagMgr.GetTagValue(mContext, "cmr_watermark");

		if(!TextUtils.isEmpty(id) && !id.equals("0"))
		{
			int realId = mContext.getResources().getIdentifier("ic_watermark_big_" + id, "drawable", mContext.getPackageName());
			mWaterMark = Utils.DecodeImage(mContext, realId, 0, -1, -1, -1);
		}
		else if(!TextUtils.isEmpty(id) && id.equals("0"))
		{
			int realId = mContext.getResources().getIdentifier("ic_watermark_big_none", "drawable", mContext.getPackageName());
			mWaterMark = Utils.DecodeImage(mContext, realId, 0, -1, -1, -1);
		}
		else if(TextUtils.isEmpty(id))
		{
			int realId = mContext.getResources().getIdentifier("ic_watermark_big_" + 7, "drawable", mContext.getPackageName());
			mWaterMark = Utils.DecodeImage(mContext, realId, 0, -1, -1, -1);
		}

		return mWaterMark;
	}

	public static Bitmap getWaterMarkByID(Context mContext, String id)
	{
		// Uses the same id-to-drawable mapping as getWaterMark, with the id passed in instead of
		// read from the tag.
		Bitmap mWaterMark = null;

		if(!TextUtils.isEmpty(id) && !id.equals("0"))
		{
			int realId = mContext.getResources().getIdentifier("ic_watermark_big_" + id, "drawable", mContext.getPackageName());
			mWaterMark = Utils.DecodeImage(mContext, realId, 0, -1, -1, -1);
		}
		else if(!TextUtils.isEmpty(id) && id.equals("0"))
		{
			int realId = mContext.getResources().getIdentifier("ic_watermark_big_none", "drawable", mContext.getPackageName());
			mWaterMark = Utils.DecodeImage(mContext, realId, 0, -1, -1, -1);
		}
		else if(TextUtils.isEmpty(id))
		{
			int realId = mContext.getResources().getIdentifier("ic_watermark_big_" + 7, "drawable", mContext.getPackageName());
			mWaterMark = Utils.DecodeImage(mContext, realId, 0, -1, -1, -1);
		}

		return mWaterMark;
	}

	/**
	 * 校验加工前的图片大小
	 */
	public static boolean checkIsPicSizeMatch(String path)
	{
		// Only the bounds are decoded (inJustDecodeBounds), so no pixels are loaded. A missing
		// file, an unreadable image (null MIME type) or a GIF all give false.
		if(FileUtil.isExistingFile(path))
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			if(opts.outMimeType != null)
			{
				//此处过滤gif的尺寸检查
				if(opts.outMimeType.equals("image/gif"))
				{
					return false;
				}
				return isSizeMath(opts.outWidth, opts.outHeight);
			}
		}
		return false;
	}

	public static boolean isSizeMath(int width, int height)
	{
		// The ratio is rounded to two decimals and then tested within 0.01 of 1, 4/3 and 3/4. For
		// example, 1080x1440 gives 0.75, which passes, while 1080x1920 gives 0.56, which fails. A
		// zero height produces Infinity or NaN, and BigDecimal throws NumberFormatException on
		// those.
		float size = width * 1.0f / height * 1.0f;
		size = formatFloat(size, 2);
		if(Math.abs(size - 1.0f) < 0.01 || Math.abs(size - 4.f / 3) < 0.01 || Math.abs(size - 3.f / 4) < 0.01)
			return true;
		else
			return false;
	}

	/**
	 * 判断是否符合裁剪预览线框的大小
	 *
	 * @return 符合返回比列, 不符合返回-1
	 */
	public static float getLineSizeRate(int width, int height)
	{
		// Uses a looser tolerance of 0.03 and snaps to the exact ratio. For example, 1000x1300
		// gives 0.769, which rounds to 0.77 and lies within 0.02 of 0.75, so 0.75 is returned. Any
		// ratio that matches none of the three returns -1.
		float size = width * 1.0f / height * 1.0f;
		float resultRate = 1f;
		size = formatFloat(size, 2);
		if(Math.abs(size - 1.0f) < 0.03)
		{
			resultRate = 1f;
		}
		else if(Math.abs(size - 3.f / 4) < 0.03)
		{
			resultRate = 3.f / 4;
		}
		else if(Math.abs(size - 4.f / 3) < 0.03)
		{
			resultRate = 4.f / 3;
		}
		else
		{
			return -1f;
		}
		return resultRate;
	}


	/**
	 * 获取比例或者原宽高比
	 */
	public static float getLineRealSizeRate(int width, int height)
	{
		// Snaps to 1, 3/4 or 4/3 like getLineSizeRate, but otherwise returns the rounded ratio
		// itself, for example 0.56 for 1080x1920.
		float size = width * 1.0f / height * 1.0f;
		float resultRate = 1f;
		size = formatFloat(size, 2);
		if(Math.abs(size - 1.0f) < 0.03)
		{
			resultRate = 1f;
		}
		else if(Math.abs(size - 3.f / 4) < 0.03)
		{
			resultRate = 3.f / 4;
		}
		else if(Math.abs(size - 4.f / 3) < 0.03)
		{
			resultRate = 4.f / 3;
		}
		else
		{
			return size;
		}
		return resultRate;
	}


	/**
	 * 把float值转换成保留小数点后n位，并且四舍五入的float值
	 *
	 * @param num 要转换的值
	 * @param N   要保留的位数
	 */
	public static float formatFloat(float num, int N)
	{
		// The BigDecimal holds the float's exact binary value, is rounded HALF_UP to N places and
		// then converted back to the nearest float. For example, 0.5625 becomes 0.56. NaN and
		// infinite inputs throw NumberFormatException.
		BigDecimal decimal = new BigDecimal(num);
		decimal = decimal.setScale(N, BigDecimal.ROUND_HALF_UP);
		return decimal.floatValue();
	}


	public static String getWaterMKType(Context mContext)
	{
		// An empty tag is reported as "0", whereas getWaterMark maps an empty tag to watermark 7.
		String id = TagMgr.GetTagValue(mContext, "cmr_watermark");
		if(TextUtils.isEmpty(id))
		{
			id = "0";
		}
		return id;
	}

	public static MyBeautyStat.BlogType getBlogType(int type)
	{
		MyBeautyStat.BlogType blogType = null;
		// Values 1 to 8 map to enum constants; 0 and any other value return null.
		switch(type)
		{
			case 0:
				break;
			case 1:
				blogType = MyBeautyStat.BlogType.朋友圈;
				break;
			case 2:
				blogType = MyBeautyStat.BlogType.微信好友;
				break;
			case 3:
				blogType = MyBeautyStat.BlogType.微博;
				break;
			case 4:
				blogType = MyBeautyStat.BlogType.QQ空间;
				break;
			case 5:
				blogType = MyBeautyStat.BlogType.QQ好友;
				break;
			case 6:
				blogType = MyBeautyStat.BlogType.instagram;
				break;
			case 7:
				blogType = MyBeautyStat.BlogType.twitter;
				break;
			case 8:
				blogType = MyBeautyStat.BlogType.在一起;
				break;
		}
		return blogType;
	}

	/**
	 * 检查是否为gif图片
	 */
	public static boolean checkIsGif(String path)
	{
		// The extension check matches only ".gif" or ".GIF". Other names fall back to reading the
		// MIME type from a bounds-only decode.
		if(TextUtils.isEmpty(path) || !FileUtil.isExistingFile(path))
			return false;


		if(path.endsWith(".gif") || path.endsWith(".GIF"))
			return true;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if(!TextUtils.isEmpty(opts.outMimeType) && (opts.outMimeType.equals("image/gif") || opts.outMimeType.equals("image/GIF")))
			return true;

		return false;
	}
}
