/*
 * Applies face-based effects to a Bitmap in separate stages: teeth whitening with face reshaping,
 * skin smoothing, layered colour filters described by a FilterRes2, and circle blur with dark
 * corners. Each public method checks its inputs and returns the input bitmap unchanged when a
 * check fails, so callers can chain stages by reassigning the returned bitmap. Bitmaps this class
 * decodes itself, the face mask and filter textures, are recycled once the native filter has used
 * them, while the caller's input bitmap is never recycled here.
 */
package com.elnenor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.image.PocoFaceInfo;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.image.CrazyShapeFilter;
import com.elnenor.image.PocoBeautyFilter;
import com.elnenor.image.PocoCameraEffect;
import com.elnenor.image.filter;
import com.elnenor.image.filterori;
import com.elnenor.resource.FilterRes2;

/**
 * 美图功能类
 */
public class BeautyNative
{

	/**
	 * 执行美型
	 */

	public static Bitmap doShape(Context context, Bitmap src, PocoFaceInfo[] faceInfoList, IShapeData shapeData, IBeautyData beautyData)
	{
		//参数检查
		if (!isNullOrRecycled(src) && faceInfoList != null && faceInfoList.length >= 1)
		{
			// Both data objects are required; if either is null, neither whitening nor reshaping
			// runs.
			if(shapeData != null && beautyData != null)
			{
				// Whitening runs once per face, skipping null entries, and each result replaces
				// src, so the effect builds up across faces.
				for(PocoFaceInfo info : faceInfoList)
				{
					if(info != null)
					{
						// The whitening strength is truncated to int, so 35.7 becomes 35.
						src = PocoCameraEffect.TeethWhiten(src, context, info, (int)beautyData.getTeethWhitening());
					}
				}
				//加载mask
				Bitmap facemask = loadFaceMask(context);
				// All faces are reshaped in one call, using the mask and the converted shape
				// parameters.
				src = CrazyShapeFilter.SuperCrazyShape_Multi(src, facemask, faceInfoList, toCrazyShapeData(shapeData));
				// The mask is recycled only if it is not the returned image, so the result stays
				// usable.
				if(facemask != null && !facemask.isRecycled() && facemask != src)
				{
					facemask.recycle();
				}
			}
		}

		return src;
	}

	/**
	 * Returns the face mask as a mutable ARGB_8888 bitmap, or null when the context or its
	 * resources are missing or decoding throws.
	 */
	private static Bitmap loadFaceMask(Context context)
	{
		Bitmap facemask = null;
		if (context != null && context.getResources() != null)
		{
			try
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				facemask = BitmapFactory.decodeResource(context.getResources(), com.elnenor.camera21.R.drawable._shape_facemask, options);

				if (facemask != null)
				{
					// Decode options are only a request, so a copy makes sure the mask really is
					// mutable and ARGB_8888.
					if (!facemask.isMutable() || facemask.getConfig() != Bitmap.Config.ARGB_8888)
					{
						facemask = facemask.copy(Bitmap.Config.ARGB_8888, true);
					}

				}
			} catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		return facemask;

	}

	/**
	 * 执行美肤
	 */
	public static Bitmap doSkinBeauty(Context context, Bitmap src, byte[] baseBeautyData, float strength)
	{
		//参数检查
		if (!isNullOrRecycled(src) && baseBeautyData != null && strength > 0)
		{
			// Strength is truncated to int, so 0.5 passes the strength > 0 check but reaches the
			// filter as 0.
			src = PocoBeautyFilter.CameraSkinBeauty(src, baseBeautyData, (int) strength);
		}

		return src;
	}

	/**
	 * 执行滤镜，逻辑默认分装在loadFilterV2_rs。
	 *
	 * @param filterRes2      可能为空。
	 * @param enableCircle    是否开启圆蒙
	 * @param enableDarkCorner 是否开启暗角
	 */
	public static Bitmap doFilter(Context context, Bitmap src, FilterRes2 filterRes2, boolean enableCircle, boolean enableDarkCorner, PocoFaceInfo[] faceInfoList, boolean dontComputedBlur)
	{
		//参数检查
		if (src != null && filterRes2 != null)
		{
			//执行滤镜
			if (filterRes2.m_datas != null && filterRes2.m_datas.length > 0)
			{
				// Entry 0 is the main filter texture; entries 1 to len-1 fill the parallel arrays
				// at index i-1, so with len 3, m_datas[2] lands in slot 1.
				int len = filterRes2.m_datas.length;

				//不分配为null,分配会多消耗内存
				Bitmap filter_bmp = null;
				Bitmap[] colourBmp = null;
				int[] colourValue0 = null;
				int[] colourValue1 = null;
				// With a single entry the colour arrays stay null and only the main texture is
				// passed on.
				if (len > 1)
				{
					colourBmp = new Bitmap[len - 1];
					colourValue0 = new int[len - 1];
					colourValue1 = new int[len - 1];
				}
				boolean isSkipFace = false;

				for (int i = 0; i < len; i++)
				{
					/**
					 * ∵ret不肯定是src
					 * ∴在回收的时候不能回收src
					 */

					FilterRes2.FilterData item = filterRes2.m_datas[i];
					//遇到无效数据即停止
					if (item == null || item.m_img == null || item.m_params == null)
					{
						// Decoding stops at the first invalid entry; later slots stay null or 0
						// but are still passed to the filter.
						break;
					}
					if (i == 0)
					{
						//第一个数据为滤镜主资源
						isSkipFace = item.m_isSkipFace;
						// The skip-face flag of the first entry is also written back onto the
						// caller's FilterRes2.
						filterRes2.m_skipFace = isSkipFace;

						try
						{
							// m_img is either a file path or a resource id; any other type leaves
							// the bitmap null.
							if (item.m_img instanceof String)
							{
								filter_bmp = BitmapFactory.decodeFile((String) item.m_img);
							} else if (item.m_img instanceof Integer)
							{
								filter_bmp = BitmapFactory.decodeResource(context.getResources(), (Integer) item.m_img);
							}
						} catch (Throwable e)
						{
							e.printStackTrace();
						}
					} else
					{
						if (colourBmp != null && colourBmp.length > i - 1)
						{
							try
							{
								if (item.m_img instanceof String)
								{
									colourBmp[i - 1] = BitmapFactory.decodeFile((String) item.m_img);
								} else if (item.m_img instanceof Integer)
								{
									colourBmp[i - 1] = BitmapFactory.decodeResource(context.getResources(), (Integer) item.m_img);
								}
							} catch (Throwable e)
							{
								e.printStackTrace();
							}
							// Colour values are taken only when there are exactly two params;
							// otherwise the slot stays 0.
							if (item.m_params != null && item.m_params.length == 2)
							{
								colourValue0[i - 1] = item.m_params[0];
								colourValue1[i - 1] = item.m_params[1];
							}
						}
					}
				}

				//滤镜执行总入口
				src = filterori.loadFilterV2_rs(src, context, filter_bmp, colourBmp, colourValue0, colourValue1, faceInfoList, isSkipFace);


				//滤镜回收
				if(colourBmp != null)
				{
					// The decoded textures are recycled once the filter has returned.
					for(Bitmap cb : colourBmp)
					{
						recycleIfValid(cb);
					}
				}

				recycleIfValid(filter_bmp);

			}

			// Blur and dark corner run even when m_datas is empty, as long as src and filterRes2
			// are non-null.
			if(!dontComputedBlur)
			{
				doBlurDark(context, faceInfoList, src, enableCircle, enableDarkCorner);
			}

		}

		return src;
	}

	/**
	 * 暗角与圆蒙
	 */
	public static Bitmap doBlurDark(Context context, PocoFaceInfo[] faceInfoList, Bitmap src, boolean enableCircle, boolean enableDarkCorner)
	{
		// Circle blur runs before the dark corner, and the method returns the same bitmap
		// reference it received.
		if (isNullOrRecycled(src)) return src;

		//圆蒙执行
		if (enableCircle)
		{
			filter.circleBlur_v2(src, context, faceInfoList);
		}

		//暗角执行
		if (enableDarkCorner)
		{
			filter.darkCorner_v2(src, context);
		}

		return src;
	}

	//region 工具
	private static boolean isNullOrRecycled(Bitmap bitmap)
	{
		return (bitmap == null || bitmap.isRecycled());
	}

	/**
	 * Null or already-recycled bitmaps are ignored, so calling this twice on the same bitmap does
	 * nothing more.
	 */
	private static void recycleIfValid(Bitmap bitmap)
	{
		if (!isNullOrRecycled(bitmap)) bitmap.recycle();
	}

	/* 拷贝美型 */
	private static CrazyShapeFilter.CrazyShapeData toCrazyShapeData(IShapeData shapeData)
	{
		// A null shapeData yields a default-constructed parameter set.
		CrazyShapeFilter.CrazyShapeData data = new CrazyShapeFilter.CrazyShapeData();

		if (shapeData == null) return data;


		// Big-eye values go to either the oval or the circle fields, never both; the other pair
		// keeps its defaults.
		if (shapeData.isOvalEye())
		{
			data.ovalEyeStrength = shapeData.getBigEye();
			data.ovalEyeRadius = shapeData.getBigEyeRadius();
		} else
		{
			data.circleEyeStrength = shapeData.getBigEye();
			data.circleEyeRadius = shapeData.getBigEyeRadius();

		}
		data.ThinFaceStrength = shapeData.getThinFace();
		data.ThinFaceRadius = shapeData.getThinFaceRadius();

		data.LittleFaceStrength = shapeData.getLittleFace();
		data.LittleFaceRadius = shapeData.getLittleFaceRadius();

		data.ShaveFaceStrength = shapeData.getShaveFace();
		data.ShaveFaceRadius = shapeData.getShaveFaceRadius();

		data.noseShrinkStrength = shapeData.getShrinkNose();
		data.chinStrength = shapeData.getChin();
		data.chinRadius = shapeData.getChinRadius();

		data.mouthStrength = shapeData.getMouth();
		data.headStrength = shapeData.getForehead();
		data.cheekBoneStrength = shapeData.getCheekBones();
		data.cheekBoneRadius = shapeData.getCheekBonesRadius();

		data.eyeAngleSrength = shapeData.getCanthus();
		data.eyeDistSrength = shapeData.getEyeSpan();

		data.noseWingStrength = shapeData.getNoseWing();
		data.NoseLengthStrength = shapeData.getNoseHeight();

		data.mouthLengthStrength = shapeData.getMouthHeight();
		data.smileStrength = shapeData.getSmile();
		// The smile radius from the shape data is stored as the smile angle.
		data.smileAngle = shapeData.getSmileRadius();

		return data;
	}


	//endregion

}
