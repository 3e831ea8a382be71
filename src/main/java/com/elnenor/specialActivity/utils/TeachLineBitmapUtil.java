/*
 * Turns a source photo into a CompositionLine result. The photo is decoded, scaled to a size
 * picked by the requested ratio, saved, and face-tracked. When faces are found,
 * filter.GenerateCompositionline builds an overlay; the overlay PNG and the photo with the overlay
 * on top are both saved. Paths and dimensions go into the CompositionLine handed to the callback's
 * complete or fail, after rising progress values.
 */
package com.elnenor.specialActivity.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.garmevio.framework.TempFileCache;
import cn.garmevio.image.PocoFaceInfo;
import cn.garmevio.imagecore.Utils;

import com.elnenor.image.filter;
import com.elnenor.specialActivity.bean.CompositionLine;
import com.elnenor.tracker.PocoFaceTracker;

public class TeachLineBitmapUtil
{
	/**
	 * Ratios are width over height and are matched with ==, so only these exact constants select a
	 * fixed output size.
	 */
	public static final float TEACHLINE_SCALE_1_1 = 1;      //1:1的拍摄比例
	public static final float TEACHLINE_SCALE_4_3 = 4f / 3f;  //4:3的拍摄比例
	public static final float TEACHLINE_SCALE_3_4 = 3f / 4f;  //3:4的拍摄比例

	public static void createTeachLineImage(Context context, String srcImgPath, float scale, CreateTeachLineCallback callback)
	{
		// A null context or path returns without any callback, as does a failed decode; callback
		// must be non-null.
		if (context == null || srcImgPath == null)
		{
			return;
		}
		CompositionLine compositionLine = new CompositionLine();
		Bitmap srcBitmap = Utils.DecodeImage(context, srcImgPath, 0, -1, -1, -1);
		if (srcBitmap == null)
		{
			return;
		}
		callback.progress(20);
		int rectW = 1000;
		int rectH = 750;
		Bitmap scaleBitmap;
		if (scale == TEACHLINE_SCALE_1_1)	//1:1
		{
			compositionLine.setScale("1:1");
			rectW = 750;
			rectH = 750;
			scaleBitmap = Bitmap.createScaledBitmap(srcBitmap, rectW, rectH, true);
		}
		else if (scale == TEACHLINE_SCALE_3_4)	//3:4
		{
			compositionLine.setScale("3:4");
			rectW = 750;
			rectH = 1000;
			scaleBitmap = Bitmap.createScaledBitmap(srcBitmap, rectW, rectH, true);
		}
		else if (scale == TEACHLINE_SCALE_4_3)	//4:3
		{
			compositionLine.setScale("4:3");
			rectW = 1000;
			rectH = 750;
			scaleBitmap = Bitmap.createScaledBitmap(srcBitmap, rectW, rectH, true);
		}
		else	//其他比例
		{
			// Any other ratio keeps the decoded size and sets no scale string.
			rectW = srcBitmap.getWidth();
			rectH = srcBitmap.getHeight( );
			scaleBitmap = Bitmap.createScaledBitmap(srcBitmap, rectW, rectH, true);
		}

		if (scaleBitmap != null)
		{
			String faceImg = com.elnenor.utils.Utils.SaveImg(context,scaleBitmap, TempFileCache.obtainPath(), 100, false);
			callback.progress(40);
			compositionLine.setFace_img(faceImg);
			int w = scaleBitmap.getWidth( );
			int h = scaleBitmap.getHeight( );
			compositionLine.setWidth(w);
			compositionLine.setHeight(h);
			// Faces are tracked on the scaled copy, so overlay coordinates match w×h.
			PocoFaceInfo[] faceList = PocoFaceTracker.getInstance().trackFaces2(scaleBitmap);
			callback.progress(60);
			// With no faces, progress jumps from 60 to 100 and fail receives the object with
			// face_img and the size already set.
			if (faceList == null || faceList.length == 0)
			{
				compositionLine.setHasCompositionLine(false);
				callback.progress(100);
				callback.fail(compositionLine);
				return;
			}
			Bitmap dstBitmap = filter.GenerateCompositionline(faceList, w, h);
			String materialImg = com.elnenor.utils.Utils.SaveImgPng(context, dstBitmap, TempFileCache.obtainPath(), 100, false);
			callback.progress(80);
			if (materialImg != null)
			{
				compositionLine.setMaterial_img(materialImg);
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			if (bitmap != null)
			{
				Canvas canvas = new Canvas(bitmap);
				canvas.drawBitmap(scaleBitmap, 0, 0, null);
				canvas.drawBitmap(dstBitmap, 0, 0, null);
				canvas.save(Canvas.ALL_SAVE_FLAG);
				canvas.restore();
				String composeImg = com.elnenor.utils.Utils.SaveImg(context, bitmap, TempFileCache.obtainPath(), 100, false);
				if (composeImg != null)
				{
					compositionLine.setCompose_img(composeImg);
				}
				// Bitmaps are recycled only after both images are saved, and only on this success
				// path.
				if (dstBitmap != null)
				{
					dstBitmap.recycle();
				}
				if (scaleBitmap != null)
				{
					scaleBitmap.recycle();
				}
				if (bitmap != null)
				{
					bitmap.recycle();
				}
				compositionLine.setHasCompositionLine(true);
				callback.progress(100);
				callback.complete(compositionLine);
			}
		}
	}
	public interface CreateTeachLineCallback	//生成辅助线回调的接口
	{
		void progress(int value);
		void complete(CompositionLine compositionLine);
		void fail(CompositionLine compositionLine);
	}
}
