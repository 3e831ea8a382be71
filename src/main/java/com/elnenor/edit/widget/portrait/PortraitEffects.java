/*
 * Produces edited copies of a portrait bitmap by passing it to native-style processors: skin
 * smoothing driven by a lookup table read from assets, face beautification at a rescaled strength,
 * and point-based warps built from lists of FacePoint. The two beauty methods return the input
 * bitmap unchanged when it is null, recycled, or when processing throws. The two warp methods
 * flatten each FacePoint into parallel arrays, with x and y interleaved at indices 2i and 2i+1,
 * before one call to ImageBlur.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFaceInfo;

import com.elnenor.image.BeautyProcessor;
import com.elnenor.image.ImageBlur;
import com.elnenor.utils.FileUtil;

import java.util.ArrayList;

/**
 * 人像效果处理
 */
public class PortraitEffects
{
	/**
	 * skinLevel is truncated to int, so 3.9 is passed as 3; a missing asset or a failure inside
	 * the processor is swallowed and the original bitmap comes back.
	 */
	public static Bitmap applySkinLevel(Context ctx, Bitmap src, float skinLevel)
	{
		if(src != null && !src.isRecycled())
		{
			try
			{
				byte[] bytes = FileUtil.readAssetBytes(ctx, "skinStyle/level_table_1");
				Bitmap tmp = BeautyProcessor.applySkinBeauty(src, bytes, (int) skinLevel);
				src = tmp;
			}
			catch(Throwable e)
			{
			}
		}
		return src;
	}
	
	public static Bitmap applyFaceBeauty(Context ctx, PocoFaceInfo[] faceInfos, Bitmap src, float levelWhite)
	{
		if(src != null && !src.isRecycled())
		{
			try
			{
				// levelWhite is truncated and rescaled, e.g. 50 becomes 10 + 45 = 55, then rounded
				// to 55.
				float level = scaleStrength((int) levelWhite);
				Bitmap tmp = BeautyProcessor.applyRealtimeBeauty(ctx, src, faceInfos, Math.round(level), false);
				src = tmp;
			}
			catch(Throwable e)
			{
			}
		}
		return src;
	}
	
	/**
	 * Returns src untouched for a null or empty list; src itself is not checked before warping.
	 */
	public static Bitmap applyPointWarp(Context ctx, Bitmap src, ArrayList<FacePoint> points)
	{
		if(points != null)
		{
			int count = points.size();
			if(count > 0)
			{
				float[] c = new float[count];
				float[] xy = new float[count * 2];
				float[] offset = new float[count * 2];
				for(int i = 0; i < count; i++)
				{
					FacePoint item = points.get(i);
					c[i] = item.scale;
					xy[(i << 1) + 0] = item.x;
					xy[(i << 1) + 1] = item.y;
					offset[(i << 1) + 0] = item.offsetX;
					offset[(i << 1) + 1] = item.offsetY;
				}
				src = ImageBlur.warpPoints(src, c, xy, offset, count);
			}
		}
		return src;
	}
	
	public static Bitmap applyPointDeform(Context ctx, Bitmap src, ArrayList<FacePoint> points)
	{
		if(points != null)
		{
			int count = points.size();
			if(count > 0)
			{
				int[] rw = new int[count];
				float[] xy = new float[count * 2];
				float[] offset = new float[count * 2];
				int[] type = new int[count];
				for(int i = 0; i < count; i++)
				{
					FacePoint item = points.get(i);
					// The radius is a fraction of the image width, e.g. scale 0.1 on a
					// 720-pixel-wide bitmap gives 72, so src must be non-null here.
					rw[i] = (int) (item.scale * src.getWidth());
					
					xy[(i << 1) + 0] = item.x;
					xy[(i << 1) + 1] = item.y;
					offset[(i << 1) + 0] = item.offsetX;
					offset[(i << 1) + 1] = item.offsetY;
					
					type[i] = 4;
				}
				src = ImageBlur.warpPointsWithType(src, rw, xy, offset, type, count);
			}
		}
		return src;
	}
	
	/**
	 * Maps 0 to 10 and 100 to 100 linearly, so even strength 0 applies a base level of 10.
	 */
	private static float scaleStrength(int strength)
	{
		return 10.0f + 0.9f * strength;
	}
}
