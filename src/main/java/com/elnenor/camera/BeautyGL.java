/*
 * Turns a camera capture into the final beautified photo. Execute crops the capture, optionally
 * caches the original, and detects faces into the shared FaceFeatureCache. It then applies shape,
 * skin, smoothing, filter and blur/dark effects, either through one GL call or through a native
 * step-by-step chain. The result is stored on the message, and the cache is released at the end of
 * each run that gets a bitmap.
 */
package com.elnenor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.garmevio.image.PocoFaceInfo;
import cn.garmevio.imagecore.ImageUtils;

import com.elnenor.album.tool.AlbumDBUtil;
import com.elnenor.edit.widget.face.FaceFeatureCache;
import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.image.PocoBeautyFilter;
import com.elnenor.image.filterori;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.FolderPath;

import java.io.File;

public class BeautyGL
{
	/**
	 * 剪裁图片-> 形体、美肤、滤镜
	 */
	public static BeautyMsg Execute(Context context, BeautyMsg msg)
	{
		if (msg != null)
		{
			CameraCaptureData cameraCaptureData = msg.cameraCaptureData;
			if (cameraCaptureData != null)
			{
				ImageFile2 clip = cameraCaptureData.clip(context);
				cameraCaptureData.clearAll();

				if(clip != null)
				{
					Bitmap bitmap= clip.GetBitmap(context);
					if (bitmap != null)
					{
						// 切图成功，原始图片数据保存
						cacheOrgImage(context, bitmap, msg);

						//faces detect
						PocoFaceInfo[] faceArray = detectFaces(context, bitmap);

						int bitmapSrcWidth = bitmap.getWidth();
						int bitmapSrcHeight = bitmap.getHeight();
						int glMaxTextureSize = GlUtil.getMaxTextureSize();
						Bitmap finalBitmap = null;
						// Both sides must fit the texture limit: with a 4096 limit a 4000x3000
						// crop goes to GL, while a 5000x3000 crop falls back to the native chain.
						if(bitmapSrcWidth <= glMaxTextureSize
							&& bitmapSrcHeight <= glMaxTextureSize) {
							finalBitmap = doSaveGL(context, faceArray, bitmap, msg);
						}else{
							finalBitmap = doSaveNative(context, faceArray, bitmap, msg);
						}
						if (finalBitmap != null) {
							saveBeautyResult(context, finalBitmap, msg);
						}

						// reset data
						FaceFeatureCache.release();
					}
				}

			}
		}

		return msg;
	}
	
	/**
	 * mFinalBmp is set whenever msg is present. The file name carries the current millisecond time
	 * so each run writes a new name, and the album entry is added only when isDealSave is set.
	 */
	private static void saveBeautyResult(Context context, Bitmap mFinalBmp, BeautyMsg msg)
	{
		if (msg != null)
		{
			msg.mFinalBmp = mFinalBmp;

			if (msg.isCacheBeautyImg) {
				// 手机美化后的数据保存。
				String beautyImgPath = FolderPath.getEditFolderPath() + File.separator + "camera_21_beauty_" + System.currentTimeMillis() + ".jpg";
				ImageUtils.WriteBmp(mFinalBmp, 100, beautyImgPath);
				msg.mBeautyImgPath = beautyImgPath;
			}

			// 添加到数据单
			if(msg.isDealSave) {
				AlbumDBUtil.savePicJustInEditPage(context, null, mFinalBmp, msg.isDrawWaterMark);
			}
		}
	}
	
	private static void cacheOrgImage(Context context, Bitmap bitmap, BeautyMsg msg)
	{
		if (msg != null)
		{
			if (msg.isCacheOrgImg)
			{
				// If the crop returns null the uncut bitmap is written instead, so mOrgImgPath is
				// still set whenever caching is on.
				Bitmap org = filterori.ClipBitmap(bitmap, 0.028f);
				if (org == null)
				{
					org = bitmap;
				}
				String path = FolderPath.getEditFolderPath() + File.separator + "camera_21_org_" + System.currentTimeMillis() + ".jpg";
				ImageUtils.WriteBmp(org, 100, path);
				msg.mOrgImgPath = path;
			}
		}
	}
	
	private static PocoFaceInfo[] detectFaces(Context context, Bitmap bitmap)
	{
		PocoFaceInfo[] faceArray = null;
		// A detection already recorded in the cache flag is reused rather than repeated; the
		// returned array stays null when no face was found.
		if (!FaceFeatureCache.faceDetected && bitmap != null)
		{
			FaceFeatureCache.detectFaces(context, bitmap);
		}
		if (FaceFeatureCache.faceDetected)
		{
			faceArray = FaceFeatureCache.faces;
		}
		return faceArray;
	}

	protected static Bitmap doSaveGL(Context context, PocoFaceInfo[] faceInfos, Bitmap bitmap, BeautyMsg msg) {
		Bitmap result = bitmap;
		if(msg != null){
			result = filterori.GLAllFilter(context, faceInfos, bitmap, msg.filterRes, msg.filterAlpha, msg.isBlur, msg.isDark, msg.shapeData, msg.beautyData);
		}
		return result;
	}

	protected static Bitmap doSaveNative(Context context, PocoFaceInfo[] faceInfos, Bitmap bitmap, BeautyMsg msg) {
		Bitmap result = null;
		if (msg != null) {
			//形体
			bitmap = BeautyNative.doShape(context, bitmap, faceInfos, msg.shapeData, msg.beautyData);
			//美肤
			int light = (msg.beautyData != null ? (int) msg.beautyData.getSkinWhitening() : 0);
			// The whitening level is applied with this table loaded from assets; a missing
			// beautyData gives whitening level 0, and smoothing likewise falls to 0.
			byte[] lightTable = FileUtil.getAssetsByte(context, "skinStyle/" + "level_table_1");
			BeautyNative.doSkinBeauty(context, bitmap, lightTable, light);
			//磨皮
			int smooth = (msg.beautyData != null ? (int) msg.beautyData.getSmoothSkin() : 0);
			result = PocoBeautyFilter.CameraSmoothBeauty(bitmap, faceInfos, smooth, false);
			if (result != null && !result.isRecycled()) {
				if (msg.filterAlpha == 0) {//不需要做滤镜，只做虚化、暗角
					result = BeautyNative.doBlurDark(context, faceInfos, result, msg.isBlur, msg.isDark);
				} else if (msg.filterAlpha == 100) {//全部滤镜，不需要融合
					result = BeautyNative.doFilter(context, result, msg.filterRes, msg.isBlur, msg.isDark, faceInfos, true);
					//虚化暗角
					result = BeautyNative.doBlurDark(context, faceInfos, result, msg.isBlur, msg.isDark);
				} else if (msg.filterAlpha > 0 && msg.filterAlpha < 100) {//透明度滤镜
					Bitmap filterResult = result;
					if (msg.filterRes != null) {
						// The filter runs on a mutable copy so result stays the unfiltered base
						// that blendWithAlpha draws onto; with no filterRes the base is blended
						// with itself.
						filterResult = BeautyNative.doFilter(context, result.copy(Bitmap.Config.ARGB_8888, true)
								, msg.filterRes, msg.isBlur, msg.isDark, faceInfos, true);
					}
					filterResult = blendWithAlpha(result, filterResult, msg.filterAlpha);
					filterResult = BeautyNative.doBlurDark(context, faceInfos, filterResult, msg.isBlur, msg.isDark);
					result = filterResult;
				}
				// A filterAlpha outside 0 to 100 matches no branch, so the smoothed bitmap reaches
				// this final crop with no filter or blur/dark step.
				result = filterori.ClipBitmap(result, 0.028f);
			}
		}
		return result;
	}

	/**
	 * Draws filter over src in place and returns src; the 0 to 100 strength maps to paint alpha,
	 * so 40 gives 0.4 x 255 = 102.
	 */
	private static Bitmap blendWithAlpha(Bitmap src, Bitmap filter, int alpha) {
		//可控透明度与滤镜合成
		Canvas canvas = new Canvas(src);
		Paint paint = new Paint();
		paint.setAlpha((int) (alpha / 100f * 255));
		canvas.drawBitmap(filter, new Matrix(), paint);
		return src;
	}
}
