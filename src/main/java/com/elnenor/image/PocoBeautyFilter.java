/*
 * Static helpers that turn face-detection data from PocoFaceInfo into pixel coordinates and pass
 * ARGB_8888 bitmaps to PocoNativeFilter routines that change the pixels in place. Each bitmap
 * method first rejects a null or non-ARGB_8888 bitmap (some also reject recycled ones, a zero
 * level, or missing faces) and returns its input unchanged. Otherwise it reads a face rect or
 * landmark array, scales it by the bitmap's width and height, either inline or through
 * filter.convertRelp2Absp, and makes one native call. Multi-face methods either loop over every
 * face or pick the face whose rect has the largest product of entries 2 and 3. The public static
 * beautyAutoIsOn flag is shared state that two smoothing paths read.
 */
package com.elnenor.image;

import com.elnenor.camera21.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;

import cn.garmevio.image.PocoFaceInfo;

import java.io.File;
import java.util.Arrays;

/**
 * Has only static members, so callers never need an instance; every bitmap method returns the
 * bitmap it was given, except RealTimeBeautyDefault, which returns null on bad input.
 */
public class PocoBeautyFilter {

	//  自动美化开关
	public static int beautyAutoIsOn = 1; //    1-on        0-off


	//   美化滤镜
	public static Bitmap remove_circle(Bitmap bitmap, PocoFaceInfo[] pocoFaceInfoArray, int level)
	{
		// A zero level or a null face array means nothing to do, so the bitmap comes back
		// untouched without calling native code.
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfoArray == null || level == 0)
			return bitmap;

		for (int i = 0; i < pocoFaceInfoArray.length; i++)
		{

			float[] floatArr = pocoFaceInfoArray[i].getFaceRect();
			// A face with no rect ends the whole loop, so faces after it are left unprocessed even
			// if their data is valid.
			if (floatArr == null)
				return bitmap;

			int w = bitmap.getWidth(), h = bitmap.getHeight();

			// Rect entries 4 to 7 are fractions of the image size; for example, w = 1000 and
			// floatArr[4] = 0.3 give x = 300, and the cast truncates rather than rounds.
			int x = (int)(w * floatArr[4]);
			int y = (int)(h * floatArr[5]);
			int fw = (int)(w * floatArr[6]);
			int fh = (int)(h * floatArr[7]);
			PocoNativeFilter.remove_circle(bitmap, x, y, fw, fh, level);
		}
		return bitmap;
	}

	public static Bitmap brightEye(Bitmap bitmap, PocoFaceInfo[] pocoFaceInfoArray, int level)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfoArray == null || level == 0)
			return bitmap;

		for (int i = 0; i < pocoFaceInfoArray.length; i++)
		{

			float[] floatArr = pocoFaceInfoArray[i].getFaceRect();
			if (floatArr == null)
				return bitmap;

			int w = bitmap.getWidth(), h = bitmap.getHeight();

			int x = (int)(w * floatArr[4]);
			int y = (int)(h * floatArr[5]);
			int fw = (int)(w * floatArr[6]);
			int fh = (int)(h * floatArr[7]);
			PocoNativeFilter.brightEye(bitmap, x, y, fw, fh, level);
		}
		return bitmap;
	}

	//   实时美化默认调用
	public static Bitmap RealTimeBeautyDefault(Bitmap bitmap, float[] floatArrayFarchFase, float[] floatArrayCover)
	{
		// Unlike the other methods, bad input yields null here, so callers must not assume the
		// result is the same object.
		if (bitmap == null || bitmap.getConfig() != Config.ARGB_8888)
			return null;

		final int nFacePointNum = 5;
		final int nCoverPointNum = 43;
		int[] ptsFace = new int[nFacePointNum * 2];
		// Five face points become ten ints, and 43 cover points become 86 ints.
		filter.convertRelp2Absp(bitmap.getWidth(), bitmap.getHeight(), ptsFace, floatArrayFarchFase, nFacePointNum * 2);
		int[] ptsCover = new int[nCoverPointNum * 2];
		// A zero in any of the ten face coordinates is treated as "no usable face", so the cover
		// points stay zero instead of being converted.
		if (ptsFace[0] == 0 || ptsFace[1] == 0 || ptsFace[2] == 0 || ptsFace[3] == 0 ||
				ptsFace[4] == 0 || ptsFace[5] == 0 || ptsFace[6] == 0 || ptsFace[7] == 0 ||
				ptsFace[8] == 0 || ptsFace[9] == 0)
		{
			for (int i = 0; i < nCoverPointNum * 2; i++)
				ptsCover[i] = 0;
		}
		else
		{
			filter.convertRelp2Absp(bitmap.getWidth(), bitmap.getHeight(), ptsCover, floatArrayCover, nCoverPointNum * 2);
		}

		// The last argument is fixed at 1; the realtime path does not read beautyAutoIsOn.
		PocoNativeFilter.realtimeDefault(bitmap, ptsFace, ptsCover, 1);

		return bitmap;
	}

	public static Bitmap FaceCleanDefault(Bitmap bitmap, PocoFaceInfo[] pocoFaceInfoArray, int nLevel)
	{
		if (bitmap == null || bitmap.getConfig() != Config.ARGB_8888 || bitmap.isRecycled())
			return bitmap;
		final int nFacePointNum = 5;
		final int nCoverPointNum = 43;
		int[] ptsFace = new int[nFacePointNum * 2];
		int[] ptsCover = new int[nCoverPointNum * 2];

		// A null array sends all-zero point arrays to the native call; an empty array also leaves
		// them zero, because new int arrays start filled with zeros.
		if (pocoFaceInfoArray == null)
		{
			Arrays.fill(ptsFace, 0);
			Arrays.fill(ptsCover, 0);
		}
		else if (pocoFaceInfoArray.length > 0)
		{
			int index = 0;
			// Float.MIN_VALUE is the smallest positive float, so any rect with a positive
			// width-height product beats it, and the largest product wins. For example, products
			// 0.04 and 0.09 select index 1. Ties keep the earlier face. Entries that are null or
			// whose rect length is not 10 are skipped, and if none qualifies, index stays 0.
			float s = Float.MIN_VALUE;
			for (int i = 0; i < pocoFaceInfoArray.length; i++)
			{
				float f[] = pocoFaceInfoArray[i] != null ? pocoFaceInfoArray[i].getFaceRect() : null;
				if (f != null && f.length == nFacePointNum * 2)
				{
					if (f[2] * f[3] > s)
					{
						s = f[2] * f[3];
						index = i;
					}
				}
			}

			// Both arrays come from the same chosen face, so the face points and cover points
			// always describe one person.
			float[] floatArrayFarchFase = pocoFaceInfoArray[index].getFaceRect();
			float[] floatArrayCover = pocoFaceInfoArray[index].getFaceFeaturesMakeUp();

			filter.convertRelp2Absp(bitmap.getWidth(), bitmap.getHeight(), ptsFace, floatArrayFarchFase, nFacePointNum * 2);
			filter.convertRelp2Absp(bitmap.getWidth(), bitmap.getHeight(), ptsCover, floatArrayCover, nCoverPointNum * 2);
		}

		// Runs even when no face was found, with zero point arrays, so smoothing still applies to
		// the whole image.
		PocoNativeFilter.NewManBeauty(bitmap, ptsFace, ptsCover, beautyAutoIsOn, nLevel);

		return bitmap;
	}

	public static Bitmap SkinColorAdjust(Bitmap oriBitmap, Context context, int level)
	{
		if (oriBitmap == null || oriBitmap.getConfig() != Config.ARGB_8888 || oriBitmap.isRecycled())
			return oriBitmap;

		// A zero level means no tint, so the drawable is never decoded.
		if (level == 0)
			return oriBitmap;
		// The level is clamped to -100..100 because it later sets the paint alpha as a fraction of
		// 255.
		if (level > 100)
		{
			level = 100;
		}
		else if (level < -100)
		{
			level = -100;
		}

		Bitmap findBitmap = null;
		// The sign of the level chooses the lookup image: positive uses skin_white, negative uses
		// skin_black.
		if (level > 0)
		{
			findBitmap = filter.decodeBmpARGB(context, R.drawable.skin_white);
		}
		else
		{
			findBitmap = filter.decodeBmpARGB(context, R.drawable.skin_black);
		}

		if (findBitmap != null)
		{
			// The native filter works on a mutable copy, so the original stays clean until the
			// filtered result is blended back over it.
			Bitmap newBitmap = oriBitmap.copy(Config.ARGB_8888, true);
			PocoNativeFilter.LoadfilterWithNoMask(newBitmap, findBitmap);
			// Drawing into oriBitmap through a Canvas requires it to be mutable; Android throws
			// IllegalStateException for an immutable bitmap.
			Canvas canvas = new Canvas(oriBitmap);
			Paint paint = new Paint();
			// The blend strength follows the absolute level; for example, level -40 gives alpha
			// (0.4 * 255) = 102, and level 100 gives 255, which fully covers the original.
			paint.setAlpha((int)(((float)Math.abs(level) / 100f) * 255f));
			canvas.drawBitmap(newBitmap, new Matrix(), paint);
			// Both temporary bitmaps are recycled here so their native pixel memory is freed right
			// away; the caller keeps only oriBitmap.
			if (newBitmap != null && !newBitmap.isRecycled())
				newBitmap.recycle();
			findBitmap.recycle();
		}

		return oriBitmap;
	}

	/**
	 * Builds six values in which some entries are fixed and others scale with ratio (level / 100).
	 * For example, ratio 0.5 gives 47, 20, 25, 45, 30, 14.
	 */
	private static float[] squareFaceParams(float ratio) {
		float[] params = new float[6];
		params[0] = 47.0f;
		params[1] = 40.0f * ratio;
		params[2] = 25.0f;
		params[3] = 90.0f * ratio;
		params[4] = 30.0f;
		params[5] = 25.0f - 22.0f * ratio;
		return params;
	}

	/**
	 * Has the same six-slot layout as squareFaceParams, but entry 5 rises with ratio; ratio 1
	 * gives 35.
	 */
	private static float[] ellipseFaceParams(float ratio) {
		float[] params = new float[6];
		params[0] = 53.0f;
		params[1] = 75.0f * ratio;
		params[2] = 48.0f;
		params[3] = 105.0f * ratio;
		params[4] = 30.0f;
		params[5] = 25.0f + 10.0f * ratio;
		return params;
	}

	/**
	 * Has the same layout again; ratio 1 gives 71, 83, 33, 69, 24, 52.
	 */
	private static float[] heartFaceParams(float ratio) {
		float[] params = new float[6];
		params[0] = 71.0f;
		params[1] = 83.0f * ratio;
		params[2] = 33.0f;
		params[3] = 69.0f * ratio;
		params[4] = 24.0f;
		params[5] = 25.0f + 27.0f * ratio;
		return params;
	}

	/**
	 * Dispatches on shapeType. Ids 3 to 6 take the eight-parameter path using all face features,
	 * and ids 0 to 2 use the 86-value make-up landmarks with six parameters. Any other id returns
	 * the bitmap unchanged.
	 */
	public static Bitmap faceShapeType(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int shapeType, int level) {
		if (bitmap == null || bitmap.getConfig() != Config.ARGB_8888 || bitmap.isRecycled()) {
			return bitmap;
		}

		if (shapeType == faceType.CircularFace || shapeType == faceType.RectangleFace || shapeType == faceType.AngleFace || shapeType == faceType.DiamondFace) {
			applyFaceShapeAll(bitmap, pocoFaceInfo, shapeType, level);
			return bitmap;
		}

		// This path needs at least 86 make-up landmark values, because exactly 86 are converted
		// below.
		float[] float86Points = pocoFaceInfo.getFaceFeaturesMakeUp();
		if (float86Points == null) {
			return bitmap;
		}

		float[] type6Params = null;
		// Despite its name, this value is just level scaled to a fraction: level 100 gives 1.0 and
		// level -50 gives -0.5. It is passed to native code as well as used in the parameter
		// builders.
		float angle = level / 100f;
		switch (shapeType) {
			case faceType.EllipseFace: {
				type6Params =  ellipseFaceParams(angle);
			} break;
			case faceType.HeartFace: {
				type6Params =  heartFaceParams(angle);
			} break;
			case faceType.SquareFace: {
				type6Params =  squareFaceParams(angle);
			} break;
		}

		// Reached only for an id outside the three cases above, so unknown shapes do nothing.
		if (type6Params == null) {
			return bitmap;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Sized for 43 x,y pairs; the length passed to native code is therefore always 86.
		int[] int86Points = new int[86];
		filter.convertRelp2Absp(width, height, int86Points, float86Points, 86);

		PocoNativeFilter.manFaceShape(bitmap, shapeType, int86Points, int86Points.length, type6Params, angle);
		return bitmap;
	}

	/**
	 * Each eight-slot builder alternates fixed values with terms scaled by ratio. For example,
	 * ratio 1 here gives 0.45, -7.2, 0.65, -9.6, 0.65, 1.6, 0.5, 0.8.
	 */
	private static float[] rectangleFaceParams(float ratio) {
		float[] params = new float[8];
		params[0] = 0.45f;
		params[1] = -18.0f * ratio * 0.4f;
		params[2] = 0.65f;
		params[3] = -24.0f * ratio * 0.4f;
		params[4] = 0.65f;
		params[5] = 4.0f * ratio * 0.4f;
		params[6] = 0.5f;
		params[7] = 4.0f * ratio * 0.2f;
		return params;
	}

	private static float[] diamondFaceParams(float ratio) {
		float[] params = new float[8];
		params[0] = 0.45f;
		// Entry 1 is always zero, whatever the ratio.
		params[1] = 0 * ratio * 0.4f;
		params[2] = 0.6f;
		params[3] = -8.0f * ratio * 0.4f;
		params[4] = 0.6f;
		params[5] = -16.0f * ratio * 0.4f;
		params[6] = 0.4f;
		params[7] = 16.0f * ratio * 0.4f;
		return params;
	}

	private static float[] circularFaceParams(float ratio) {
		float[] params = new float[8];
		params[0] = 0.5f;
		params[1] = 8.0f * ratio * 0.4f;
		params[2] = 0.65f;
		params[3] = 6.0f * ratio * 0.4f;
		params[4] = 0.65f;
		params[5] = 4.0f * ratio * 0.4f;
		params[6] = 0.6f;
		params[7] = -24.0f * ratio * 0.2f;
		return params;
	}

	private static float[] angleFaceParams(float ratio) {
		float[] params = new float[8];
		params[0] = 0.6f;
		params[1] = -10.0f * ratio * 0.4f;
		params[2] = 0.7f;
		params[3] = 0.0f * ratio * 0.4f;
		params[4] = 0.7f;
		params[5] = -12.0f * ratio * 0.4f;
		params[6] = 0.4f;
		params[7] = -12.0f * ratio * 0.4f;
		return params;
	}

	/**
	 * Unlike the six-parameter path, this one converts every value in getFaceFeaturesAll, so the
	 * point count follows that array's length.
	 */
	private static Bitmap applyFaceShapeAll(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int shapeType, int level) {
		if (bitmap == null || bitmap.getConfig() != Config.ARGB_8888) {
			return bitmap;
		}

		float[] floatArrayAllPoints = pocoFaceInfo.getFaceFeaturesAll();
		if (floatArrayAllPoints == null) {
			return bitmap;
		}

		float[] type8Params = null;
		float angle = level / 100f;
		switch (shapeType) {
			case faceType.CircularFace: {
				type8Params =  circularFaceParams(angle);
			} break;
			case faceType.RectangleFace: {
				type8Params =  rectangleFaceParams(angle);
			} break;
			case faceType.AngleFace: {
				type8Params =  angleFaceParams(angle);
			} break;
			case faceType.DiamondFace: {
				type8Params =  diamondFaceParams(angle);
			} break;
		}
		if (type8Params == null) {
			return bitmap;
		}

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The int buffer matches the source length, so convertRelp2Absp and the native call both
		// see the full landmark set.
		int[] nArrayFaceFeatureInfo = new int[floatArrayAllPoints.length];
		filter.convertRelp2Absp(width, height, nArrayFaceFeatureInfo, floatArrayAllPoints, floatArrayAllPoints.length);

		PocoNativeFilter.manFaceShape1(bitmap, shapeType, nArrayFaceFeatureInfo, nArrayFaceFeatureInfo.length, type8Params);
		return bitmap;
	}

	/**
	 * Picks nine x,y pairs out of an 86-value landmark array, in the order of pairs 42, 41, 19,
	 * 21, 26, 32, 2, 0, 1. The input must have at least 86 entries, because index 85 is read.
	 */
	public static float[] getRealtimeSmallFacePoint(float[] floatAllArray)
	{
		float[] pt = new float[18];
		pt[0] = floatAllArray[84];
		pt[1] = floatAllArray[85];
		pt[2] = floatAllArray[82];
		pt[3] = floatAllArray[83];
		pt[4] = floatAllArray[38];
		pt[5] = floatAllArray[39];
		pt[6] = floatAllArray[42];
		pt[7] = floatAllArray[43];
		pt[8] = floatAllArray[52];
		pt[9] = floatAllArray[53];
		pt[10] = floatAllArray[64];
		pt[11] = floatAllArray[65];
		pt[12] = floatAllArray[4];
		pt[13] = floatAllArray[5];
		pt[14] = floatAllArray[0];
		pt[15] = floatAllArray[1];
		pt[16] = floatAllArray[2];
		pt[17] = floatAllArray[3];
		return pt;
	}

	public static Bitmap RealtimeSmallFace(Bitmap bitmap, PocoFaceInfo[] pocoFaceInfoArray, int value)
	{
		// A zero strength or a null face list skips the native call.
		if (bitmap == null || bitmap.getConfig() != Config.ARGB_8888 || pocoFaceInfoArray == null || value == 0)
			return bitmap;

		for (int i = 0; i < pocoFaceInfoArray.length; i++)
		{
			float[] floatAllArray = pocoFaceInfoArray[i].getFaceFeaturesMakeUp();
			if (floatAllArray == null)
			{
				// A face without landmarks returns at once, so later faces are not slimmed.
				return bitmap;
			}

			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float[] floatSmallArray = getRealtimeSmallFacePoint(floatAllArray);
			int[] intAllArray = new int[floatSmallArray.length];
			filter.convertRelp2Absp(width, height, intAllArray, floatSmallArray, floatSmallArray.length);
			// If the x values of the first two selected points are both zero, the landmarks are
			// treated as empty and the method returns, skipping any remaining faces as well.
			if (intAllArray[0] == 0 && intAllArray[2] == 0)
				return bitmap;
			PocoNativeFilter.RealtimeSmallFace(bitmap, intAllArray, floatSmallArray.length, value);
		}

		return bitmap;
	}

	/**
	 * Copies sixteen x,y pairs from the landmark array. Seven upper pairs (values 46 to 59) and
	 * nine lower pairs (values 62 to 67 and 70 to 81) are taken, and pairs 30 and 34 are left out.
	 * The input needs at least 82 entries.
	 */
	public static float[] GetLipPos(float[] floatAllPointPos)
	{
		float[] pt = new float[32];

		// 上唇
		pt[0] = floatAllPointPos[46];
		pt[1] = floatAllPointPos[47];

		pt[2] = floatAllPointPos[48];
		pt[3] = floatAllPointPos[49];

		pt[4] = floatAllPointPos[50];
		pt[5] = floatAllPointPos[51];

		pt[6] = floatAllPointPos[52];
		pt[7] = floatAllPointPos[53];

		pt[8] = floatAllPointPos[54];
		pt[9] = floatAllPointPos[55];

		pt[10] = floatAllPointPos[56];
		pt[11] = floatAllPointPos[57];

		pt[12] = floatAllPointPos[58];
		pt[13] = floatAllPointPos[59];

		// 下唇
		pt[14] = floatAllPointPos[62];
		pt[15] = floatAllPointPos[63];

		pt[16] = floatAllPointPos[64];
		pt[17] = floatAllPointPos[65];

		pt[18] = floatAllPointPos[66];
		pt[19] = floatAllPointPos[67];

		pt[20] = floatAllPointPos[70];
		pt[21] = floatAllPointPos[71];

		pt[22] = floatAllPointPos[72];
		pt[23] = floatAllPointPos[73];

		pt[24] = floatAllPointPos[74];
		pt[25] = floatAllPointPos[75];

		pt[26] = floatAllPointPos[76];
		pt[27] = floatAllPointPos[77];

		pt[28] = floatAllPointPos[78];
		pt[29] = floatAllPointPos[79];

		pt[30] = floatAllPointPos[80];
		pt[31] = floatAllPointPos[81];
		return pt;
	}

	public static Bitmap TeethWhiten_MultiFace(Bitmap bitmap, Context context, PocoFaceInfo[] pocoFaceInfoArray, int value)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfoArray == null || pocoFaceInfoArray.length < 1 || value == 0)
			return bitmap;

		// Decoded once and reused for every face; it is recycled after the loop, even when the
		// loop ends early.
		Bitmap bitmapTeethWhite = filter.decodeBmpARGB(context, R.drawable.teethwhite);
		for (int i = 0; i < pocoFaceInfoArray.length; i++)
		{
			float[] floatAllPointPos = pocoFaceInfoArray[i].getFaceFeaturesMakeUp();
			// A face without landmarks stops the loop, so faces after it keep their teeth
			// unchanged.
			if (floatAllPointPos == null)
				break;

			//	只处理嘴部
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float[] floatPoint = GetLipPos(floatAllPointPos);
			int[] nPoint = new int[floatPoint.length];

			// The bounds start inverted (left at width, right at 0) so that the first point always
			// replaces them.
			int nLeft = width;
			int nTop = height;
			int nRight = 0;
			int nBottom = 0;
			for (int j = 0; j < floatPoint.length / 2; j++)
			{
				nPoint[j * 2] = (int)(width * floatPoint[j * 2]);
				nPoint[j * 2 + 1] = (int)(height * floatPoint[j * 2 + 1]);

				nLeft = Math.min(nLeft, nPoint[j * 2]);
				nRight = Math.max(nRight, nPoint[j * 2]);
				nTop = Math.min(nTop, nPoint[j * 2 + 1]);
				nBottom = Math.max(nBottom, nPoint[j * 2 + 1]);
			}

			// Pads the lip box by 3 pixels on each side and clamps it to the image. For example, x
			// from 100 to 140 and y from 200 to 220 give left 97, right 143, top 197, bottom 223.
			final int cover_edge = 3;
			nLeft -= cover_edge;
			nLeft = Math.max(0, nLeft);
			nRight += cover_edge;
			nRight = Math.min(width - 1, nRight);
			nTop -= cover_edge;
			nTop = Math.max(0, nTop);
			nBottom += cover_edge;
			nBottom = Math.min(height - 1, nBottom);
			// Points are shifted to be relative to the padded box, because the native routine
			// works inside that region; in the example, point (120, 210) becomes (23, 13).
			for (int j = 0; j < floatPoint.length / 2; j++)
			{
				nPoint[j * 2] -= nLeft;
				nPoint[j * 2 + 1] -= nTop;
			}

			// The sizes are inclusive, so the example box is 47 by 27 pixels.
			int nResizeNewWidth = nRight - nLeft + 1;
			int nResizeNewHeight = nBottom - nTop + 1;
			if (bitmapTeethWhite != null && !bitmapTeethWhite.isRecycled())
				PocoNativeFilter.whiteTeeth(bitmap, bitmapTeethWhite, nLeft, nTop, nResizeNewWidth, nResizeNewHeight, nPoint, value);
		}

		// The texture is owned by this method, so it is freed here and never returned.
		if (bitmapTeethWhite != null && !bitmapTeethWhite.isRecycled())
			bitmapTeethWhite.recycle();
		return bitmap;
	}

	/**
	 * This single-face overload works like the array version but has no loop, so a missing rect
	 * just returns the bitmap.
	 */
	public static Bitmap remove_circle(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int level)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfo == null || level == 0)
			return bitmap;

		float[] floatArr = pocoFaceInfo.getFaceRect();
		if (floatArr == null)
			return bitmap;

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int x = (int)(w * floatArr[4]);
		int y = (int)(h * floatArr[5]);
		int fw = (int)(w * floatArr[6]);
		int fh = (int)(h * floatArr[7]);
		PocoNativeFilter.remove_circle(bitmap, x, y, fw, fh, level);
		return bitmap;
	}

	public static Bitmap brightEye(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int level)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfo == null || level == 0)
			return bitmap;

		float[] floatArr = pocoFaceInfo.getFaceRect();
		if (floatArr == null)
			return bitmap;

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int x = (int)(w * floatArr[4]);
		int y = (int)(h * floatArr[5]);
		int fw = (int)(w * floatArr[6]);
		int fh = (int)(h * floatArr[7]);
		PocoNativeFilter.brightEye(bitmap, x, y, fw, fh, level);
		return bitmap;
	}

	/**
	 * Reads rect entries 4 to 9 as three x,y points, unlike remove_circle and brightEye, which
	 * read entries 4 to 7 as a position and a size.
	 */
	public static Bitmap BaseHno(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int level)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfo == null || level == 0)
			return bitmap;

		float[] floatArr = pocoFaceInfo.getFaceRect();
		if (floatArr == null)
			return bitmap;

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int lx = (int)(w * floatArr[4]);
		int ly = (int)(h * floatArr[5]);
		int rx = (int)(w * floatArr[6]);
		int ry = (int)(h * floatArr[7]);
		int cx = (int)(w * floatArr[8]);
		int cy = (int)(h * floatArr[9]);
		PocoNativeFilter.BaseHno(bitmap, lx, ly, rx, ry, cx, cy, level);
		return bitmap;
	}

	public static Bitmap smile(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int level)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfo == null || level == 0)
			return bitmap;

		float[] floatArr = pocoFaceInfo.getFaceRect();
		if (floatArr == null)
			return bitmap;

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int lx = (int)(w * floatArr[4]);
		int ly = (int)(h * floatArr[5]);
		int rx = (int)(w * floatArr[6]);
		int ry = (int)(h * floatArr[7]);
		int cx = (int)(w * floatArr[8]);
		int cy = (int)(h * floatArr[9]);
		PocoNativeFilter.smile(bitmap, lx, ly, rx, ry, cx, cy, level);

		return bitmap;
	}

	public static Bitmap bigeye(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int level)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfo == null || level == 0)
			return bitmap;

		float[] floatArr = pocoFaceInfo.getFaceRect();
		if (floatArr == null)
			return bitmap;

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int x = (int)(w * floatArr[4]);
		int y = (int)(h * floatArr[5]);
		int fw = (int)(w * floatArr[6]);
		int fh = (int)(h * floatArr[7]);
		PocoNativeFilter.bigeye(bitmap, x, y, fw, fh, level);
		return bitmap;
	}

	public static Bitmap starFace_oval(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int level)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfo == null || level == 0)
			return bitmap;

		float[] floatArr = pocoFaceInfo.getFaceRect();
		if (floatArr == null)
			return bitmap;

		// All ten rect values are read only after this call, so whatever it does to the array is
		// reflected in the five points passed on.
		filter.reFixedPosition_android(floatArr);

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int lx = (int)(w * floatArr[0]);
		int ly = (int)(h * floatArr[1]);
		int rx = (int)(w * floatArr[2]);
		int ry = (int)(h * floatArr[3]);
		int cx = (int)(w * floatArr[4]);
		int cy = (int)(h * floatArr[5]);
		int mx = (int)(w * floatArr[6]);
		int my = (int)(h * floatArr[7]);
		int bx = (int)(w * floatArr[8]);
		int by = (int)(h * floatArr[9]);
		// Rescales the level to roughly a fifth, rounding to the nearest value for positive
		// levels. For example, 50 gives 10.5, which truncates to 10, and 13 gives 3.1, which
		// becomes 3. For negative levels, truncation moves toward zero, so -12 gives -1.
		PocoNativeFilter.star_oval(bitmap, lx, ly, rx, ry, cx, cy, mx, my, bx, by, (int)((float)level / 5f + 0.5));
		return bitmap;
	}

	public static Bitmap starFace_v(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int level)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfo == null || level == 0)
			return bitmap;

		float[] floatArr = pocoFaceInfo.getFaceRect();
		if (floatArr == null)
			return bitmap;

		filter.reFixedPosition_android(floatArr);

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int lx = (int)(w * floatArr[0]);
		int ly = (int)(h * floatArr[1]);
		int rx = (int)(w * floatArr[2]);
		int ry = (int)(h * floatArr[3]);
		int cx = (int)(w * floatArr[4]);
		int cy = (int)(h * floatArr[5]);
		int mx = (int)(w * floatArr[6]);
		int my = (int)(h * floatArr[7]);
		int bx = (int)(w * floatArr[8]);
		int by = (int)(h * floatArr[9]);
		PocoNativeFilter.star_v(bitmap, lx, ly, rx, ry, cx, cy, mx, my, bx, by, (int)((float)level / 5f + 0.5));
		return bitmap;
	}

	public static Bitmap starFace_circle(Bitmap bitmap, PocoFaceInfo pocoFaceInfo, int level)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfo == null || level == 0)
			return bitmap;

		float[] floatArr = pocoFaceInfo.getFaceRect();
		if (floatArr == null)
			return bitmap;

		filter.reFixedPosition_android(floatArr);

		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int lx = (int)(w * floatArr[0]);
		int ly = (int)(h * floatArr[1]);
		int rx = (int)(w * floatArr[2]);
		int ry = (int)(h * floatArr[3]);
		int cx = (int)(w * floatArr[4]);
		int cy = (int)(h * floatArr[5]);
		int mx = (int)(w * floatArr[6]);
		int my = (int)(h * floatArr[7]);
		int bx = (int)(w * floatArr[8]);
		int by = (int)(h * floatArr[9]);
		PocoNativeFilter.star_circle(bitmap, lx, ly, rx, ry, cx, cy, mx, my, bx, by, (int)((float)level / 5f + 0.5));
		return bitmap;
	}
	/**
	 * Only the first face is used, and the native call always receives the fixed value 12.
	 */
	public static Bitmap AutoShrinkFace(Bitmap bitmap, PocoFaceInfo[] pocoFaceInfoArray)
	{
		if (bitmap == null || bitmap.getConfig() != Config.ARGB_8888)
			return bitmap;

		if (pocoFaceInfoArray == null || pocoFaceInfoArray.length <= 0) {
			return bitmap;
		}

		int[] nArrayFaceFeatureInfo = new int[86];
		// Unlike the other methods, there is no null check on this landmark array before it is
		// converted.
		float[] floatArrayAllPoints = pocoFaceInfoArray[0].getFaceFeaturesMakeUp();
		filter.convertRelp2Absp(bitmap.getWidth(), bitmap.getHeight(), nArrayFaceFeatureInfo, floatArrayAllPoints, 86);

		PocoNativeFilter.AutoShrinkFace(bitmap, nArrayFaceFeatureInfo, 12);

		return bitmap;
	}

	/**
	 * Uses the same largest-face selection as FaceCleanDefault; a null or empty face list falls
	 * back to zero point arrays.
	 */
	public static Bitmap CameraSmoothBeauty(Bitmap bitmap, PocoFaceInfo[] pocoFaceInfoArray, int nLevel, boolean isDead)
	{
		if (bitmap == null || bitmap.getConfig() != Config.ARGB_8888)
			return bitmap;
		final int nFacePointNum = 5;
		final int nCoverPointNum = 43;
		int[] ptsFace = new int[nFacePointNum * 2];
		int[] ptsCover = new int[nCoverPointNum * 2];

		if (pocoFaceInfoArray == null)
		{
			Arrays.fill(ptsFace, 0);
			Arrays.fill(ptsCover, 0);
		}
		else if (pocoFaceInfoArray.length > 0)
		{
			int index = 0;
			float s = Float.MIN_VALUE;
			for (int i = 0; i < pocoFaceInfoArray.length; i++)
			{
				float f[] = pocoFaceInfoArray[i] != null ? pocoFaceInfoArray[i].getFaceRect() : null;
				if (f != null && f.length == nFacePointNum * 2)
				{
					if (f[2] * f[3] > s)
					{
						s = f[2] * f[3];
						index = i;
					}
				}
			}

			float[] floatArrayFarchFase = pocoFaceInfoArray[index].getFaceRect();
			float[] floatArrayCover = pocoFaceInfoArray[index].getFaceFeaturesMakeUp();

			filter.convertRelp2Absp(bitmap.getWidth(), bitmap.getHeight(), ptsFace, floatArrayFarchFase, nFacePointNum * 2);
			filter.convertRelp2Absp(bitmap.getWidth(), bitmap.getHeight(), ptsCover, floatArrayCover, nCoverPointNum * 2);
		}
		else
		{
			Arrays.fill(ptsFace, 0);
			Arrays.fill(ptsCover, 0);
		}

		// Builds the two file paths under external storage and creates their shared parent
		// directory, so that the native routine can open the files.
		String dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Camera21" + File.separator + "appdata" + File.separator + "beautify" + File.separator + "CameraSmooth_all.img";
		File file = new File(dataPath);
		File f = file.getParentFile();
		if (f != null)
			f.mkdirs();
		dataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Camera21" + File.separator + "appdata" + File.separator + "beautify" + File.separator + "CameraSmooth_firstSP.img";
		file = new File(dataPath);
		f = file.getParentFile();
		if (f != null)
			f.mkdirs();
		String sp_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Camera21" + File.separator + "appdata" + File.separator + "beautify" + File.separator + "CameraSmooth_all.img";
		String first_sp_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Camera21" + File.separator + "appdata" + File.separator + "beautify" + File.separator + "CameraSmooth_firstSP.img";
		// The last argument maps isDead to 1 or 0, and beautyAutoIsOn is passed as it currently
		// stands.
		PocoNativeFilter.realtimeBeautyV2(bitmap, first_sp_path, sp_path, ptsFace, ptsCover, beautyAutoIsOn, nLevel, isDead ? 1 : 0);

		return bitmap;
	}

	public static Bitmap CameraSkinBeauty(Bitmap bitmap, byte[] sp_bytes, int nLevel)
	{
		if (bitmap == null || bitmap.getConfig() != Config.ARGB_8888)
			return bitmap;

		if (nLevel <= 0 || sp_bytes == null)
			return bitmap;

		// Halves the level and rounds to nearest. For example, 7 gives 3.5 + 0.5 = 4, and 100
		// gives 50.
		int Level = (int)((double)nLevel * 0.5 + 0.5);
		PocoNativeFilter.CameraSkinBeauty(bitmap, sp_bytes, Level);
		return bitmap;
	}

	public static Bitmap UserSkinAdjust(Bitmap bitmap, int nLevel)
	{
		if (bitmap == null || bitmap.getConfig() != Config.ARGB_8888)
			return bitmap;

		// The input is clamped to 0..100 and then centred, so 50 means no change. For example, 80
		// gives +30 and -5 gives -50.
		if (nLevel < 0)
			nLevel = 0;
		else if (nLevel > 100)
			nLevel = 100;
		nLevel -= 50;

		if (nLevel == 0)
			return bitmap;

		PocoNativeFilter.userSkinAdjust(bitmap, nLevel);// -50 ~ 50
		return bitmap;
	}

	/**
	 * Uses the same largest-rect selection as FaceCleanDefault, but the native call is skipped
	 * unless the chosen face has both a rect and make-up landmarks.
	 */
	public static Bitmap autoRemoveBlemish(Bitmap bitmap, PocoFaceInfo[] pocoFaceInfoArray)
	{
		if (bitmap == null || Config.ARGB_8888 != bitmap.getConfig() || pocoFaceInfoArray == null || pocoFaceInfoArray.length == 0)
			return bitmap;

		int index = 0;
		float s = Float.MIN_VALUE;
		for (int i = 0; i < pocoFaceInfoArray.length; i++)
		{
			float f[] = pocoFaceInfoArray[i] != null ? pocoFaceInfoArray[i].getFaceRect() : null;
			if (f != null && f.length == 10)
			{
				if (f[2] * f[3] > s)
				{
					s = f[2] * f[3];
					index = i;
				}
			}
		}
		float[] floatArrayCover = pocoFaceInfoArray[index].getFaceFeaturesMakeUp();
		float[] floatArrayFarchFase = pocoFaceInfoArray[index].getFaceRect();

		if (floatArrayCover != null && floatArrayFarchFase != null)
		{
			int[] ptsFace = new int[10];
			int[] ptsCover = new int[86];
			filter.convertRelp2Absp(bitmap.getWidth(), bitmap.getHeight(), ptsFace, floatArrayFarchFase, 10);
			filter.convertRelp2Absp(bitmap.getWidth(), bitmap.getHeight(), ptsCover, floatArrayCover, 86);
			PocoNativeFilter.autoRemoveBlemsh(bitmap, ptsFace, ptsCover);
		}

		return bitmap;
	}

	/**
	 * Shape ids for faceShapeType. Values 0 to 2 select the six-parameter builders, and values 3
	 * to 6 select the eight-parameter ones; the id itself is also passed to native code.
	 */
	public static class faceType {
		public static final int EllipseFace = 0;    //椭圆脸
		public static final int HeartFace   = 1;    //心形脸
		public static final int SquareFace  = 2;    //方脸
		public static final int RectangleFace  = 3; //长方形脸
		public static final int DiamondFace    = 4;
		public static final int CircularFace   = 5;
		public static final int AngleFace      = 6; //锥子脸
	}
}
