/*
 * Places makeup mask bitmaps onto a face photo using landmark points. Static getters copy x,y
 * pairs out of a normalized landmark array. Each MakeUpV2 subclass scales those pairs to pixels in
 * selfdraw and pairs them with the mask's own control points. It then warps the mask with abswarp
 * or abswarp_Tri and passes the result to makeupCom, which rotates it and composites it into the
 * photo in place. Blush instead draws its mask straight onto the photo with one transform matrix.
 * The warp methods rewrite the control-point array they receive, so callers pass a clone and must
 * hand that same clone to makeupCom.
 */
package com.elnenor.edit.widget.portrait;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import cn.garmevio.image.PocoFaceInfo;

import com.elnenor.image.PocoNativeFilter;

/**
 * Stateless container: every helper is static and each draw class keeps only its own constructor
 * arguments, so calls share no state.
 */
public class PocoMakeUpV2
{
	/**
	 * Base for one makeup layer: the four constructor values are stored as given and read by the
	 * subclass's selfdraw. selfdraw returns the photo it was passed, either drawn on in place or
	 * unchanged when a check fails.
	 */
	public static abstract class MakeUpV2
	{
		/**
		 * Mask control points as x,y pixel pairs inside the mask bitmap; subclasses that warp
		 * clone it first because the warp rewrites the array.
		 */
		public int[] m_ctrpts;
		/**
		 * Read only by EyeLashUp, which requires exactly four values: a slope and an offset for
		 * each of its two masks, applied to m_com.
		 */
		public float[] m_alpha;
		/**
		 * Passed unchanged to the native composite as its operator; Blush does not read it.
		 */
		public int m_comoperator;
		/**
		 * Strength treated as a percent and turned into 0..255 by com * 255 / 100; zero makes
		 * every subclass except LipstickHighLight return the photo untouched.
		 */
		public int m_com;

		public MakeUpV2(int[] ctrpts, float[] alpha, int comoperator, int com)
		{
			m_ctrpts = ctrpts;
			m_alpha = alpha;
			m_comoperator = comoperator;
			m_com = com;
		}

		/**
		 * Implementations read landmarks from face and use mask[0] (EyeLashUp also uses mask[1]);
		 * mirror selects the other side's landmark set.
		 */
		public abstract Bitmap selfdraw(Bitmap src, Bitmap[] mask, boolean mirror, PocoFaceInfo face);
	}

	/**
	 * Copies four x,y pairs (8 floats) from the landmark array. Each index is written as a number
	 * minus 16, so 26 - 16 reads element 10. Without mirror, the first three pairs are read from
	 * elements 10, 8 and 6, walking backwards, then 12. With mirror, elements 14 to 21 are read in
	 * order. Values stay normalized; callers multiply them by the photo size.
	 */
	public static float[] GetEyebrowPos(float[] feature, boolean mirror)
	{
		float[] eyebrow = new float[8];

		if (false == mirror)
		{
			eyebrow[0] = feature[26 - 16];//左眉毛左点
			eyebrow[1] = feature[27 - 16];
			eyebrow[2] = feature[24 - 16];//左眉毛中点
			eyebrow[3] = feature[25 - 16];
			eyebrow[4] = feature[22 - 16];//左眉毛右点
			eyebrow[5] = feature[23 - 16];
			eyebrow[6] = feature[28 - 16];//左眼中点
			eyebrow[7] = feature[29 - 16];
		}
		else
		{
			eyebrow[0] = feature[30 - 16];//右眉毛左点
			eyebrow[1] = feature[31 - 16];
			eyebrow[2] = feature[32 - 16];//右眉毛中点
			eyebrow[3] = feature[33 - 16];
			eyebrow[4] = feature[34 - 16];//右眉毛右点
			eyebrow[5] = feature[35 - 16];
			eyebrow[6] = feature[36 - 16];//左眼中点
			eyebrow[7] = feature[37 - 16];
		}

		return eyebrow;
	}

	/**
	 * Returns four x,y pairs (8 floats). Without mirror, the anchor is element 26 and the first
	 * three pairs step backwards (26, 24, 22) before the fourth at 28. With mirror, the anchor is
	 * 30 and all eight floats are read in order from 30 to 37. Callers use either all four pairs
	 * or only the first three.
	 */
	public static float[] GetEyelashlineshadowPos(float[] feature, boolean mirror)
	{
		float[] eyelashlineshadow = new float[8];

		if (false == mirror)
		{
			int index = 42 - 16;
			eyelashlineshadow[0] = feature[index];//左眼睑左点
			eyelashlineshadow[1] = feature[index + 1];
			eyelashlineshadow[2] = feature[index - 2];//左眼睑中点
			eyelashlineshadow[3] = feature[index - 1];
			eyelashlineshadow[4] = feature[index - 4];//左眼睑右点
			eyelashlineshadow[5] = feature[index - 3];
			eyelashlineshadow[6] = feature[index + 2];//左眼睑下点
			eyelashlineshadow[7] = feature[index + 3];
		}
		else
		{
			int index = 46 - 16;
			eyelashlineshadow[0] = feature[index];//右眼睑左点
			eyelashlineshadow[1] = feature[index + 1];
			eyelashlineshadow[2] = feature[index + 2];//右眼睑中点
			eyelashlineshadow[3] = feature[index + 3];
			eyelashlineshadow[4] = feature[index + 4];//右眼睑右点
			eyelashlineshadow[5] = feature[index + 5];
			eyelashlineshadow[6] = feature[index + 6];//右眼睑下点
			eyelashlineshadow[7] = feature[index + 7];
		}
		return eyelashlineshadow;
	}

	/**
	 * Returns one normalized x,y pair: elements 82 and 83 without mirror, 84 and 85 with it.
	 */
	public static float[] GetEyeContactPos(float[] feature, boolean mirror)
	{
		float[] eyelid = new float[2];

		if (false == mirror)
		{
			int index = 98 - 16;
			eyelid[0] = feature[index];//左眼内眼角点
			eyelid[1] = feature[index + 1];
		}
		else
		{
			int index = 100 - 16;
			eyelid[0] = feature[index];//右眼内眼角点
			eyelid[1] = feature[index + 1];
		}
		return eyelid;
	}

	/**
	 * Gathers 16 x,y pairs (32 floats) in a fixed order, with index advancing one pair per step.
	 * Source pairs start at elements 46 to 58, then 62 to 66, then 70 to 80, always on even
	 * elements; pairs at 60 and 68 are skipped. There is no mirror form, so both sides are always
	 * included.
	 */
	public static float[] GetLipPos(float[] feature)
	{
		float[] lip = new float[32];
		int nIndex = 0;
		int index = 0;
		//上唇点
		nIndex = 62 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		nIndex = 64 - 16;
		index++;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 66 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 68 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 70 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 72 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 74 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];


		index++;
		nIndex = 78 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 80 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 82 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];


		index++;
		nIndex = 86 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 88 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 90 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 92 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 94 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];

		index++;
		nIndex = 96 - 16;
		lip[index * 2] = feature[nIndex];
		lip[index * 2 + 1] = feature[nIndex + 1];
		return lip;

	}

	/**
	 * Returns 10 pairs (20 floats) without mirror and 8 pairs (16 floats) with it. Pairs 0 and 2
	 * (elements 58 and 46) are the same in both forms; the others differ. abswarp_Tri reads as
	 * many destination pairs as the mask has control points, so m_ctrpts must not be longer than
	 * the array returned here.
	 */
	public static float[] GetMouthPos(float[] feature, boolean mirror)
	{
		float[] mouth;

		if (false == mirror)
		{
			mouth = new float[20];

			//左边点
			mouth[0] = feature[74 - 16];
			mouth[1] = feature[75 - 16];
			//上唇点
			mouth[2] = feature[68 - 16];
			mouth[3] = feature[69 - 16];
			//右边点
			mouth[4] = feature[62 - 16];
			mouth[5] = feature[63 - 16];
			//下唇点
			mouth[6] = feature[88 - 16];
			mouth[7] = feature[89 - 16];
			//左上点
			mouth[8] = feature[72 - 16];
			mouth[9] = feature[73 - 16];
			//右上点
			mouth[10] = feature[70 - 16];
			mouth[11] = feature[71 - 16];
			//左下点
			mouth[12] = feature[66 - 16];
			mouth[13] = feature[67 - 16];
			//右下点
			mouth[14] = feature[64 - 16];
			mouth[15] = feature[65 - 16];
			//左外上点
			mouth[16] = feature[86 - 16];
			mouth[17] = feature[87 - 16];
			//左外下点
			mouth[18] = feature[90 - 16];
			mouth[19] = feature[91 - 16];
		}
		else
		{
			mouth = new float[16];//仅取左半边数据

			//左边点
			mouth[0] = feature[74 - 16];
			mouth[1] = feature[75 - 16];
			//上唇点
			mouth[2] = feature[94 - 16];
			mouth[3] = feature[95 - 16];
			//右边点
			mouth[4] = feature[62 - 16];
			mouth[5] = feature[63 - 16];
			//下唇点
			mouth[6] = feature[80 - 16];
			mouth[7] = feature[81 - 16];
			//左上点
			mouth[8] = feature[92 - 16];
			mouth[9] = feature[93 - 16];
			//左下点
			mouth[10] = feature[96 - 16];
			mouth[11] = feature[97 - 16];
			//左外上点
			mouth[12] = feature[82 - 16];
			mouth[13] = feature[83 - 16];
			//左外下点
			mouth[14] = feature[78 - 16];
			mouth[15] = feature[79 - 16];
		}
		return mouth;
	}

	/**
	 * Returns three normalized x,y pairs: elements 0, 22 and 46 without mirror, and 4, 30 and 58
	 * with it. Blush and GetBlushpos average pairs 0 and 1 for the blush x and mix all three pairs
	 * for its y.
	 */
	public static float[] GetBlushPos2(float[] feature, boolean mirror)
	{
		float[] blush2;

		if (false == mirror)
		{
			blush2 = new float[6];

			//左眉毛左点
			blush2[0] = feature[16 - 16];
			blush2[1] = feature[17 - 16];
			//左眼睑左点
			blush2[2] = feature[38 - 16];
			blush2[3] = feature[39 - 16];
			//左点
			blush2[4] = feature[62 - 16];
			blush2[5] = feature[63 - 16];
		}
		else
		{
			blush2 = new float[6];

			//左眉毛左点
			blush2[0] = feature[20 - 16];
			blush2[1] = feature[21 - 16];
			//左眼睑左点
			blush2[2] = feature[46 - 16];
			blush2[3] = feature[47 - 16];
			//左点
			blush2[4] = feature[74 - 16];
			blush2[5] = feature[75 - 16];
		}
		return blush2;
	}


	/**
	 * Computes a blush centre as a normalized x,y pair, using the same arithmetic as
	 * Blush.selfdraw, so changing one without the other makes them disagree. Points are truncated
	 * to whole pixels first. Example without mirror: pairs (100,200), (140,210), (160,300),
	 * distance from pair 1 to the brow point 50, level brow line. Then x = (100 + 140) / 2 + 50 /
	 * 5 = 130 and y = ((200 + 300) / 2 + 210) / 2 = 230. Both are then divided by the photo size.
	 */
	public static float[] GetBlushpos(float[] feature, int srcW, int srcH, boolean mirror)
	{
		float[] blushpos = new float[2];

		int[] blushpos2 = new int[6];
		float[] blushpos2f = GetBlushPos2(feature, mirror);

		for (int n = 0; n < 3; n++)
		{
			blushpos2[n * 2] = (int)(blushpos2f[n * 2] * srcW);
			blushpos2[n * 2 + 1] = (int)(blushpos2f[n * 2 + 1] * srcH);
		}

		int[] brow = new int[2];
		// These elements are used as they stand, without the minus-16 offset the getters apply.
		brow[0] = (int)(feature[26] * srcW);//左眉毛左点
		brow[1] = (int)(feature[27] * srcH);

		int[] browRight = new int[2];
		browRight[0] = (int)(feature[34] * srcW);//右眉毛左点
		browRight[1] = (int)(feature[35] * srcH);

		// The horizontal shift is one fifth of this distance, measured from pair 1 to the brow
		// point on the side mirror selects.
		double dis = 0;
		if (false == mirror)
		{
			dis = Math.sqrt((blushpos2[2] - brow[0]) * (blushpos2[2] - brow[0]) +
					(blushpos2[3] - brow[1]) * (blushpos2[3] - brow[1]));
		}
		else
		{
			dis = Math.sqrt((blushpos2[2] - browRight[0]) * (blushpos2[2] - browRight[0]) +
					(blushpos2[3] - browRight[1]) * (blushpos2[3] - browRight[1]));

		}
		double IPD = dis;

		// Angle of the line between the two brow points; only its cosine is used, so the shift
		// shrinks as that line tilts.
		double anglebrow = Math.atan2(browRight[1] - brow[1], browRight[0] - brow[0]);
		int[] a = new int[2];

		// Mirror moves the centre left by the shift and the other case moves it right; abs fixes
		// the direction whatever the sign of the cosine, so the extra factor of -1 inside it
		// changes nothing.
		if (true == mirror)
		{
			a[0] = (int)((blushpos2[0] + blushpos2[2]) / 2.0 - Math.abs(IPD / 5 * Math.cos(anglebrow) * (-1)));


		}
		else
		{
			a[0] = (int)((blushpos2[0] + blushpos2[2]) / 2.0 + Math.abs(IPD / 5 * Math.cos(anglebrow)));

		}


		// y is the mean of pair 1's y and the midpoint of pairs 0 and 2, so pair 1 counts for
		// half.
		a[1] = (int)(((blushpos2[1] + blushpos2[5]) / 2.0 + blushpos2[3]) / 2.0);

		blushpos[0] = (float)a[0] / srcW;
		blushpos[1] = (float)a[1] / srcH;
		return blushpos;
	}

	/**
	 * Returns five floats: two normalized points offset from the eyes, then a size of 1.3 times
	 * the inner-eye-corner distance divided by dstW. It returns null only when feature is null.
	 * Both eyes are always read, so there is no mirror flag.
	 */
	public static float[] GetAntlersPos(float[] feature, int srcW, int srcH, int dstW)
	{
		if (null == feature)
		{
			return null;
		}

		float[] antlerspos = { 0.f, 0.f, 0.f, 0.f, 0.f };

		int[] eyelashline1 = new int[8];
		int[] eyelashline2 = new int[8];

		int[] ptLeftEyelid = new int[2];
		int[] ptRightEyelid = new int[2];
		//获取眼内眼角点
		ptLeftEyelid[0] = (int)(feature[98 - 16] * srcW);
		ptLeftEyelid[1] = (int)(feature[99 - 16] * srcH);
		ptRightEyelid[0] = (int)(feature[100 - 16] * srcW);
		ptRightEyelid[1] = (int)(feature[101 - 16] * srcH);

		//获取眼睑数据
		float[] eyelashlineshadow = GetEyelashlineshadowPos(feature, false);
		// The non-mirror call reads one eye and the mirror call the other; both are needed to
		// weigh the two eye widths against each other.
		float[] eyelashlineshadow2 = GetEyelashlineshadowPos(feature, true);

		//左右眼坐标
		for (int n = 0; n < 4; n++)
		{
			eyelashline1[n * 2] = (int)(eyelashlineshadow[n * 2] * srcW);
			eyelashline1[n * 2 + 1] = (int)(eyelashlineshadow[n * 2 + 1] * srcH);

			eyelashline2[n * 2] = (int)(eyelashlineshadow2[n * 2] * srcW);
			eyelashline2[n * 2 + 1] = (int)(eyelashlineshadow2[n * 2 + 1] * srcH);
		}

		//内眼角数据
		double a = Math.sqrt((ptRightEyelid[0] - ptLeftEyelid[0]) * (ptRightEyelid[0] - ptLeftEyelid[0]) +
				(ptRightEyelid[1] - ptLeftEyelid[1]) * (ptRightEyelid[1] - ptLeftEyelid[1]));
		//角度
		double angle = Math.atan2(ptRightEyelid[1] - ptLeftEyelid[1], ptRightEyelid[0] - ptLeftEyelid[0]);

		//眼大小
		double left_eye = Math.sqrt((eyelashline1[0] - eyelashline1[4]) * (eyelashline1[0] - eyelashline1[4]) +
				(eyelashline1[1] - eyelashline1[5]) * (eyelashline1[1] - eyelashline1[5]));
		double right_eye = Math.sqrt((eyelashline2[0] - eyelashline2[4]) * (eyelashline2[0] - eyelashline2[4]) +
				(eyelashline2[1] - eyelashline2[5]) * (eyelashline2[1] - eyelashline2[5]));
		//眼比例
		double scalerange = left_eye / (left_eye + right_eye);


		//增加眼模式下鼻角点
		int[] leftnostril = new int[2];
		// scalerange is the first eye's share of both eye widths, each width measured between pair
		// 0 and pair 2 of that eye. The anchor interpolates between the first eye's pair 0 and the
		// second eye's pair 2 by that share, so with equal eyes it is their midpoint.
		leftnostril[0] = (int)(eyelashline1[0] * (1 - scalerange) + eyelashline2[4] * scalerange);
		leftnostril[1] = (int)(eyelashline1[1] * (1 - scalerange) + eyelashline2[5] * scalerange);

		// Both points start at the anchor shifted by 0.9a across and 1.1a back along the
		// perpendicular to the corner line. They then spread along that line: the first by
		// scalerange * 5 * left_eye against its direction, the second by (1 - scalerange) * 5 *
		// right_eye along it. Example with a level line, a = 60, both widths 40 and share 0.5: y =
		// anchor y - 66, and x = anchor x - 100 and + 100.
		antlerspos[0] = (float)((leftnostril[0] + a * 0.9 * Math.sin(angle) - scalerange * 5 * left_eye * Math.cos(angle)) / srcW);
		antlerspos[1] = (float)((leftnostril[1] - a * 1.1 * Math.cos(angle) - scalerange * 5 * left_eye * Math.sin(angle)) / srcH);

		antlerspos[2] = (float)((leftnostril[0] + a * 0.9 * Math.sin(angle) + (1 - scalerange) * 5 * right_eye * Math.cos(angle)) / srcW);
		antlerspos[3] = (float)((leftnostril[1] - a * 1.1 * Math.cos(angle) + (1 - scalerange) * 5 * right_eye * Math.sin(angle)) / srcH);


		// Size term: a = 60 and dstW = 600 give 78 / 600 = 0.13.
		antlerspos[4] = (float)(((a * 1.3)) / dstW);

		return antlerspos;
	}

	/**
	 * Scales a mask so the distance between its control points 0 and 2 matches the same pair in
	 * ptDst, drawing it into a new bitmap with a border of a quarter of its width and height on
	 * each side. It stores in rotateAngle[0], in degrees, the angle between the point-2-to-point-0
	 * directions of ptDst and of the mask. ptSrc is rewritten in place to the control points'
	 * positions in the returned bitmap, which makeupCom reads. Returns null when the scale is
	 * below 0.001, above 100, or the bitmap would exceed 2048 * 2048 pixels.
	 */
	public static Bitmap abswarp(Bitmap srcBitmap, final boolean isMirror, int[] ptSrc, int[] ptDst, float[] rotateAngle)
	{
		Paint p = new Paint();//设置用于绘制bitmap的画笔必须设置
		Matrix matrix = new Matrix();
		Canvas c = new Canvas();
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//设置抗锯齿和抗位图拉伸
		final int numgrid = ptSrc.length;
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();

		Bitmap dstBitmap;

		// Mirroring flips every control x to width - x and swaps the whole of points 0 and 2, so
		// their left-to-right order after the flip matches the unflipped order. The matrix flips
		// the pixels about the centre, which gives the same width - x, so points and pixels stay
		// aligned.
		if(true == isMirror)
		{
			for (int i = 0; i < numgrid / 2; i++)
			{
				ptSrc[2 * i] = width - ptSrc[2 * i];
			}

			// repair point
			int tmp = ptSrc[5];
			ptSrc[5] = ptSrc[1];
			ptSrc[1] = tmp;

			tmp = ptSrc[0];
			ptSrc[0] = ptSrc[4];
			ptSrc[4] = tmp;

			matrix.postScale(-1.0f, 1.0f, (float)width / 2, (float)height / 2);
		}

		// Only points 0 and 2 set the scale; points 1 and 3 do not affect it. Example: mask points
		// 40 apart and destination points 60 apart give scale 1.5.
		double eye_distance_activity = Math.sqrt((double)(ptDst[0] - ptDst[4]) * (ptDst[0] - ptDst[4]) +
				(ptDst[1] - ptDst[5]) * (ptDst[1] - ptDst[5]));
		double eye_distance_orign = Math.sqrt((double)(ptSrc[0] - ptSrc[4]) * (ptSrc[0] - ptSrc[4]) +
				(ptSrc[1] - ptSrc[5]) * (ptSrc[1] - ptSrc[5]));

		//then find rotate angle
		double angle = Math.atan2(ptDst[1] - ptDst[5], ptDst[0] - ptDst[4]) -
				Math.atan2(ptSrc[1] - ptSrc[5], ptSrc[0] - ptSrc[4]);
		rotateAngle[0] = (float)Math.toDegrees(angle);
		// A zero mask distance makes the scale infinite, which the range check below rejects.
		float scale = (float)(eye_distance_activity / eye_distance_orign);

		// Example: a 200 x 100 mask at scale 1.5 gets borders 50 and 25, so the bitmap is (300 +
		// 100) x (150 + 50) = 400 x 200.
		int nXBorder = width >> 2;
		int nYBorder = height >> 2; //保证拉伸时没有边界的数据
		//计算图片大小
		int nWidth = (int)(width * scale + 0.5f) + 2 * nXBorder;
		int nHeight = (int)(height * scale + 0.5f) + 2 * nYBorder;

		// The border counts toward the area limit: a 1000 x 1000 mask at scale 1.6 becomes 1600 +
		// 500 = 2100 on each side, which is above 2048.
		if ((scale < 0.001f) || (scale > 100) || (nWidth * nHeight > 2048 * 2048))
		{
			return null;
		}

		dstBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);

		c.setBitmap(dstBitmap);
		// Scale is applied after any mirror flip and before the border shift, the same order the
		// control points are mapped in below.
		matrix.postScale(scale, scale);
		matrix.postTranslate(nXBorder, nYBorder);
		p.setAntiAlias(true);//边界反锯齿
		p.setFilterBitmap(true);//对位图进行滤波处理
		c.drawBitmap(srcBitmap, matrix, p);//绘制缩放或者旋转后的粗略mark效果图


		int[] ptDst_new = new int[numgrid];
		// Control points get the same scale and border offset as the pixels; with the example
		// above, a point at (40, 20) moves to (110, 55).
		for (int i = 0; i < numgrid / 2; i++)
		{
			ptSrc[2 * i] = (int)(ptSrc[2 * i] * scale + nXBorder);
			ptSrc[2 * i + 1] = (int)(ptSrc[2 * i + 1] * scale + nYBorder);
		}
		ptDst_new[0] = ptSrc[0];
		ptDst_new[1] = ptSrc[1];
		ptDst_new[4] = ptSrc[4];
		ptDst_new[5] = ptSrc[5];
		//rotate point
		ptDst_new[2] = (int)(ptSrc[4] + (double)(ptDst[2] - ptDst[4]) * Math.cos(-1 * angle) -
				(double)(ptDst[3] - ptDst[5]) * Math.sin(-1 * angle));
		ptDst_new[3] = (int)(ptSrc[5] + (double)(ptDst[2] - ptDst[4]) * Math.sin(-1 * angle) +
				(double)(ptDst[3] - ptDst[5]) * Math.cos(-1 * angle));

		if (numgrid / 2 > 3)
		{
			ptDst_new[6] = (int)(ptSrc[4] + (double)(ptDst[6] - ptDst[4]) * Math.cos(-1 * angle) -
					(double)(ptDst[3 + 4] - ptDst[5]) * Math.sin(-1 * angle));
			ptDst_new[7] = (int)(ptSrc[5] + (double)(ptDst[6] - ptDst[4]) * Math.sin(-1 * angle) +
					(double)(ptDst[3 + 4] - ptDst[5]) * Math.cos(-1 * angle));
		}

		return dstBitmap;
	}

	/**
	 * Works like abswarp, but isMirror is not read and there is no size check or null return. The
	 * horizontal scale comes from the distance between points 0 and 2. With more than three
	 * points, the vertical scale comes from the distance between points 1 and 3; otherwise both
	 * axes share the first scale. Rotation goes to rotateAngle[0], and ptSrc is rewritten to
	 * positions in the new bitmap, each axis with its own scale.
	 */
	public static Bitmap abswarp_Tri(Bitmap srcBitmap, final boolean isMirror, int[] ptSrc, int[] ptDst, float[] rotateAngle)
	{
		Paint p = new Paint();//设置用于绘制bitmap的画笔必须设置
		Matrix matrix = new Matrix();
		Canvas c = new Canvas();
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//设置抗锯齿和抗位图拉伸
		final int numgrid = ptSrc.length;
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();

		Bitmap dstBitmap;

		double eye_distance_activity = Math.sqrt((double)(ptDst[0] - ptDst[4]) * (ptDst[0] - ptDst[4]) +
				(ptDst[1] - ptDst[5]) * (ptDst[1] - ptDst[5]));
		double eye_distance_orign = Math.sqrt((double)(ptSrc[0] - ptSrc[4]) * (ptSrc[0] - ptSrc[4]) +
				(ptSrc[1] - ptSrc[5]) * (ptSrc[1] - ptSrc[5]));

		//then find rotate angle
		double angle = Math.atan2(
				ptDst[1] - ptDst[5],
				ptDst[0] - ptDst[4]) -
				Math.atan2(
						ptSrc[1] - ptSrc[5],
						ptSrc[0] - ptSrc[4]);
		rotateAngle[0] = (float)Math.toDegrees(angle);
		float scalex = (float)(eye_distance_activity / eye_distance_orign);
		float scaley = scalex;

		int half_grid = numgrid / 2;

		// Example: destination points 1 and 3 are 30 apart and mask points 1 and 3 are 20 apart,
		// so scaley is 1.5 even if scalex is 1.2.
		if (half_grid > 3)
		{
			double mouth_distance_activity = Math.sqrt(
					(ptDst[2] - ptDst[6]) * (ptDst[2] - ptDst[6]) +
							(ptDst[3] - ptDst[7]) * (ptDst[3] - ptDst[7]));

			double mouth_distance_orign = Math.sqrt(
					(ptSrc[2] - ptSrc[6]) * (ptSrc[2] - ptSrc[6]) +
							(ptSrc[3] - ptSrc[7]) * (ptSrc[3] - ptSrc[7]));

			scaley = (float)(mouth_distance_activity / mouth_distance_orign);

		}

		int nXBorder = width >> 2;
		int nYBorder = height >> 2;
		//求解到图片大小
		int nWidth = (int)(width * scalex + 0.5f) + 2 * nXBorder;
		int nHeight = (int)(height * scaley + 0.5f) + 2 * nYBorder;
		dstBitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);

		c.setBitmap(dstBitmap);
		matrix.postScale(scalex, scaley);
		matrix.postTranslate(nXBorder, nYBorder);
		p.setAntiAlias(true);//边界反锯齿
		p.setFilterBitmap(true);//对位图进行滤波处理
		c.drawBitmap(srcBitmap, matrix, p);

		int[] ptDst_new = new int[numgrid];
		// Each axis uses its own scale, matching the matrix, so point 2 at ptSrc[4], ptSrc[5] is
		// the position makeupCom anchors on.
		for (int i = 0; i < half_grid; i++)
		{
			ptSrc[2 * i] = (int)(ptSrc[2 * i] * scalex + nXBorder);
			ptSrc[2 * i + 1] = (int)(ptSrc[2 * i + 1] * scaley + nYBorder);
		}
		ptDst_new[0] = ptSrc[0];
		ptDst_new[1] = ptSrc[1];
		ptDst_new[4] = ptSrc[4];
		ptDst_new[5] = ptSrc[5];
		//rotate point
		ptDst_new[2] = (int)(ptSrc[4] + (double)(ptDst[2] - ptDst[4]) * Math.cos(-1 * angle) -
				(double)(ptDst[3] - ptDst[5]) *
						Math.sin(-1 * angle));
		ptDst_new[3] = (int)(ptSrc[5] + (double)(ptDst[2] - ptDst[4]) * Math.sin(-1 * angle) +
				(double)(ptDst[3] - ptDst[5]) *
						Math.cos(-1 * angle));


		if (half_grid > 3)
		{
			for (int i = 3; i < half_grid; i++)
			{
				ptDst_new[2 * i] = (int)(ptSrc[4] + (double)(ptDst[2 * i] - ptDst[4]) * Math.cos(-1 * angle) -
						(double)(ptDst[2 * i + 1] - ptDst[5]) * Math.sin(-1 * angle));
				ptDst_new[2 * i + 1] = (int)(ptSrc[5] + (double)(ptDst[2 * i] - ptDst[4]) * Math.sin(-1 * angle) +
						(double)(ptDst[2 * i + 1] - ptDst[5]) * Math.cos(-1 * angle));
			}
		}

		return dstBitmap;
	}

	/**
	 * Rotates grid_img by rotateangle[0] degrees into a new bitmap just large enough to hold it.
	 * It finds where control point 2 (ptSrc[4], ptSrc[5], in grid_img coordinates as the warp left
	 * them) lands after that rotation. It then composites the rotated bitmap into srcBitmap
	 * through the native filter, offset so that point falls on ptDst[4], ptDst[5]. The temporary
	 * bitmap is recycled; grid_img is left for the caller.
	 */
	public static void makeupCom(Bitmap srcBitmap, Bitmap grid_img, float[] rotateangle,
								 int[] ptSrc, int[] ptDst, int comoperator, int com)
	{
		Paint p = new Paint();//设置用于绘制bitmap的画笔必须设置
		Matrix matrix = new Matrix();
		Canvas c = new Canvas();
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//设置抗锯齿和抗位图拉伸
		int srcW = grid_img.getWidth();
		int srcH = grid_img.getHeight();

		double sinTheta = Math.sin(Math.toRadians(rotateangle[0]));
		double cosTheta = Math.cos(Math.toRadians(rotateangle[0]));

		//计算背景层旋转后由grid_img束缚的大小
		double ptSrc2x = cosTheta * 0 + sinTheta * 0;//原点
		double ptSrc2y = cosTheta * 0 - sinTheta * 0;

		double ptSrc3x = cosTheta * (srcW - 1) + sinTheta * 0;//x点
		double ptSrc3y = cosTheta * 0 - sinTheta * (srcW - 1);

		double ptSrc4x = cosTheta * 0 + sinTheta * (srcH - 1);//y点
		double ptSrc4y = cosTheta * (srcH - 1) - sinTheta * 0;

		double ptSrc5x = cosTheta * (srcW - 1) + sinTheta * (srcH - 1);//对角点
		double ptSrc5y = cosTheta * (srcH - 1) - sinTheta * (srcW - 1);

		int nWidth = (int)(Math.max(Math.abs(ptSrc5x - ptSrc2x), Math.abs(ptSrc4x - ptSrc3x)) + 1.5);
		int nHeight = (int)(Math.max(Math.abs(ptSrc5y - ptSrc2y), Math.abs(ptSrc4y - ptSrc3y)) + 1.5);

		Bitmap grid_srcImg = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);//背景

		// The image is centred in the box and then rotated about the box centre, so nothing is cut
		// off; the anchor point is mapped through this same matrix.
		matrix.postTranslate((nWidth - srcW) / 2.0f, (nHeight - srcH) / 2.0f);
		matrix.postRotate(rotateangle[0], nWidth / 2.0f, nHeight / 2.0f);

		float[] pts = new float[2];// 记录背景旋转后左眼点坐标
		pts[0] = ptSrc[4];
		pts[1] = ptSrc[5];

		matrix.mapPoints(pts);//求变换后的背景左眼点坐标

		c.setBitmap(grid_srcImg);
		p.setAntiAlias(true);//边界反锯齿
		p.setFilterBitmap(true);//对位图进行滤波处理
		c.drawBitmap(grid_img, matrix, p);

		// Offset that moves the rotated anchor onto its destination; it is negative when the box
		// starts left of or above the photo.
		int x = (int)(ptDst[4] - pts[0]);
		int y = (int)(ptDst[5] - pts[1]);
		int width = nWidth;
		int height = nHeight;
		int xOff = 0;
		int yOff = 0;
		int dstWidth = nWidth;
		int dstHeight = nHeight;
		int method = 7;
		// Strength as 0..255: com 60 gives 153. method is passed as 7 and, like comoperator, is
		// interpreted only by the native code.
		int com2 = (int)(com * 255 / 100.0f);

		PocoNativeFilter.composite(srcBitmap, grid_srcImg, x, y, width, height,
				xOff, yOff, dstWidth, dstHeight, method, comoperator, com2);

		grid_srcImg.recycle();

	}


	/**
	 * Draws the blush mask straight onto the photo with one matrix and a paint alpha, without
	 * abswarp or the native composite, so m_ctrpts and m_comoperator are not read. It sizes and
	 * rotates the mask from the three GetBlushPos2 pairs and the brow line.
	 */
	public static class Blush extends MakeUpV2
	{
		public Blush(int[] ctrpts, float[] alpha, int comoperator, int com)
		{
			super(ctrpts, alpha, comoperator, com);
		}

		@Override
		public Bitmap selfdraw(Bitmap srcBitmap, Bitmap[] mask, boolean mirror, PocoFaceInfo face)
		{
			if (null == srcBitmap || null == mask[0])
			{
				return srcBitmap;
			}

			if (null == face)
			{
				return srcBitmap;
			}

			if (0 == m_com)//没有图像融合
			{
				return srcBitmap;
			}

			float[] feature = face.getFaceFeaturesMakeUp();

			if (null == feature)
			{
				return srcBitmap;
			}

			int srcW = srcBitmap.getWidth();
			int srcH = srcBitmap.getHeight();

			int maskW = mask[0].getWidth();
			int maskH = mask[0].getHeight();

			int nPtNum = 6;

			int[] ptSrc = new int[nPtNum];

			// Same pairs and centre formula as GetBlushpos, kept here in pixels instead of
			// normalized.
			float[] oriPts = GetBlushPos2(feature, mirror);

			for (int n = 0; n < nPtNum / 2; n++)
			{
				ptSrc[n * 2] = (int)(oriPts[n * 2] * srcW);
				ptSrc[n * 2 + 1] = (int)(oriPts[n * 2 + 1] * srcH);
			}

			int[] brow = new int[2];
			brow[0] = (int)(feature[26] * srcW);//左眉毛左点
			brow[1] = (int)(feature[27] * srcH);

			int[] browRight = new int[2];

			browRight[0] = (int)(feature[34] * srcW);//右眉毛左点
			browRight[1] = (int)(feature[35] * srcH);

			double dis = 0;
			if (false == mirror)
			{
				dis = Math.sqrt((ptSrc[2] - brow[0]) * (ptSrc[2] - brow[0]) +
						(ptSrc[3] - brow[1]) * (ptSrc[3] - brow[1]));
			}
			else
			{
				dis = Math.sqrt((ptSrc[2] - browRight[0]) * (ptSrc[2] - browRight[0]) +
						(ptSrc[3] - browRight[1]) * (ptSrc[3] - browRight[1]));
			}
			double IPD = dis;

			double anglebrow = Math.atan2(browRight[1] - brow[1], browRight[0] - brow[0]);

			// Slope of the brow line, used with k2 to turn a cross product into a perpendicular
			// distance for distanceY.
			double k = (double)(browRight[1] - brow[1]) / (browRight[0] - brow[0]);
			double k2 = Math.sqrt(k * k + 1);

			//腮红中点数据
			int[] a = new int[2];
			if (true == mirror)
			{
				a[0] = (int)((ptSrc[0] + ptSrc[2]) / 2.0 - Math.abs(IPD / 5 * Math.cos(anglebrow)));
			}
			else
			{
				a[0] = (int)((ptSrc[0] + ptSrc[2]) / 2.0 + Math.abs(IPD / 5 * Math.cos(anglebrow)));
			}

			a[1] = (int)(((ptSrc[1] + ptSrc[5]) / 2.0 + ptSrc[3]) / 2.0);


			double anglez = Math.atan2(ptSrc[5] - ptSrc[3], ptSrc[4] - ptSrc[2]);
			double pi = Math.PI;

			// distanceX is the perpendicular distance from the blush centre to the line through
			// pair 0 that runs in the pair-1-to-pair-2 direction. When that direction is vertical
			// the slope is undefined, so the plain horizontal distance is used instead.
			double distanceX = 0;
			if (ptSrc[4] == ptSrc[2])
			{
				distanceX = Math.abs(a[0] - ptSrc[0]);
			}
			else
			{
				double kz = (double)(ptSrc[5] - ptSrc[3]) / (ptSrc[4] - ptSrc[2]);
				double kz2 = Math.sqrt(kz * kz + 1);
				distanceX = Math.abs(kz * (a[0] - ptSrc[0]) - (a[1] - ptSrc[1])) / kz2;
			}

			// 腮红的中点到UR的距离
			double distanceY = Math.abs((ptSrc[0] - ptSrc[2]) * k - (ptSrc[1] - ptSrc[3])) / k2;

			// distanceY is the distance from pair 0 to the brow-direction line through pair 1. The
			// mask is rotated by anglez minus 90 degrees so its vertical axis follows the
			// pair-1-to-pair-2 direction. Its full width becomes 2.5 times distanceX and its
			// height distanceY.
			double angle = anglez - pi / 2;
			float scaleX = (float)(distanceX * 2.5 / maskW);
			float scaleY = (float)(distanceY / maskH);

			// 对腮红不太明显的情况下，做的处理
			double k0 = scaleX / scaleY;
			// When the scaled mask is much narrower than it is tall (ratio below 0.7), the
			// strength is cut by mapping the ratio from 0..0.7 onto 0.5..1. Example: ratio 0.35
			// gives 0.75, so m_com 80 becomes 60.
			int com = m_com;
			if (k0 < 0.70)
			{
				k0 = k0 * 0.5 / 0.7 + 0.5;
				com = (int)(m_com * k0);
			}

			Paint p = new Paint();//设置用于绘制bitmap的画笔必须设置
			p.setAntiAlias(true);//边界反锯齿
			p.setFilterBitmap(true);//对位图进行滤波处理

			Matrix matrix = new Matrix();

			// Scale, flip and rotation all pivot on the mask centre, so that centre stays fixed
			// and the final translate moves it exactly onto a.
			matrix.postScale(scaleX, scaleY, maskW / 2.0f, maskH / 2.0f);

			// mirror
			if (true == mirror)
			{
				matrix.postScale(-1.0f, 1.0f, maskW / 2.0f, maskH / 2.0f);
			}

			// rotate 腮红旋转角度
			matrix.postRotate((float)Math.toDegrees(angle), maskW / 2.0f, maskH / 2.0f);

			// translate 平衡腮红的中点到要求的中点坐标上
			matrix.postTranslate(a[0] - maskW / 2.0f, a[1] - maskH / 2.0f);

			//合成时设置透明度
			p.setAlpha((int)(com * 255 / 100.0f));

			// The Canvas draws straight into srcBitmap, which therefore has to be mutable; Android
			// refuses to attach a Canvas to an immutable bitmap.
			Canvas c = new Canvas();
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//设置抗锯齿和抗位图拉伸
			c.setBitmap(srcBitmap);

			c.drawBitmap(mask[0], matrix, p);

			return srcBitmap;
		}
	}

	/**
	 * Warps the mouth mask with abswarp_Tri, scaling its width and height separately, then
	 * composites it with makeupCom. mirror only chooses the mouth point set; abswarp_Tri receives
	 * false, so the mask itself is not flipped.
	 */
	public static class LipstickHighLight extends MakeUpV2
	{
		public LipstickHighLight(int[] ctrpts, float[] alpha, int comoperator, int com)
		{
			super(ctrpts, alpha, comoperator, com);
		}

		@Override
		public Bitmap selfdraw(Bitmap srcBitmap, Bitmap[] mask, boolean mirror, PocoFaceInfo face)
		{
			// Both bitmaps must be ARGB_8888, or the photo is returned as is.
			if (null == srcBitmap || null == mask[0] || Bitmap.Config.ARGB_8888 != srcBitmap.getConfig()
					|| Bitmap.Config.ARGB_8888 != mask[0].getConfig() || null == face)
			{
				return srcBitmap;
			}

			float[] feature = face.getFaceFeaturesMakeUp();

			if (null == feature)
			{
				return srcBitmap;
			}

			int srcW = srcBitmap.getWidth();
			int srcH = srcBitmap.getHeight();

			float[] mouth = GetMouthPos(feature, mirror);

			// The point count follows GetMouthPos: 10 pairs without mirror, 8 with it.
			int nPtNum = mouth.length;

			int[] ptSrc = new int[nPtNum];

			for (int n = 0; n < mouth.length / 2; n++)
			{
				ptSrc[n * 2] = (int)(mouth[n * 2] * srcW);
				ptSrc[n * 2 + 1] = (int)(mouth[n * 2 + 1] * srcH);
			}


			float[] rotateangle = new float[1];
			rotateangle[0] = 0.f;

			// Cloned because abswarp_Tri rewrites the array to positions in grid_img, and
			// makeupCom needs exactly those rewritten positions.
			int[] ctrpts2 = m_ctrpts.clone();
			Bitmap grid_img = abswarp_Tri(mask[0], false, ctrpts2, ptSrc, rotateangle);
			if (null == grid_img)
			{
				return srcBitmap;
			}

			//将变形图合成到原图的相应区域;
			makeupCom(srcBitmap, grid_img, rotateangle, ctrpts2, ptSrc, m_comoperator, m_com);

			grid_img.recycle();

			return srcBitmap;
		}
	}

	/**
	 * Warps an eye-shadow mask with four control points onto all four eye pairs from
	 * GetEyelashlineshadowPos, then composites it; exactly 8 control values are required.
	 */
	public static class EyeShadow extends MakeUpV2
	{
		public EyeShadow(int[] ctrpts, float[] alpha, int comoperator, int com)
		{
			super(ctrpts, alpha, comoperator, com);
		}

		@Override
		public Bitmap selfdraw(Bitmap srcBitmap, Bitmap[] mask, boolean mirror, PocoFaceInfo face)
		{
			if (null == srcBitmap || null == mask[0])
			{
				return srcBitmap;
			}

			if (null == m_ctrpts || 8 != m_ctrpts.length)
			{
				return srcBitmap;
			}

			if (null == face)
			{
				return srcBitmap;
			}

			if (0 == m_com)//没有图像融合
			{
				return srcBitmap;
			}

			float[] feature = face.getFaceFeaturesMakeUp();
			if (null == feature)
			{
				return srcBitmap;
			}

			int[] ptSrc = new int[8];

			int srcW = srcBitmap.getWidth();
			int srcH = srcBitmap.getHeight();

			float[] eyelineshadow = GetEyelashlineshadowPos(feature, mirror);
			for (int n = 0; n < 4; n++)
			{
				ptSrc[n * 2] = (int)(eyelineshadow[n * 2] * srcW);
				ptSrc[n * 2 + 1] = (int)(eyelineshadow[n * 2 + 1] * srcH);
			}


			// The clone keeps m_ctrpts intact across calls, since abswarp mirrors and rescales the
			// clone in place.
			int[] ctrpts2 = m_ctrpts.clone();
			float[] rotateangle = new float[1];
			rotateangle[0] = 0.f;
			Bitmap grid_img = abswarp(mask[0], mirror, ctrpts2, ptSrc, rotateangle);

			if (null == grid_img)
			{
				return srcBitmap;
			}

			//将变形图合成到原图的相应区域;
			makeupCom(srcBitmap, grid_img, rotateangle, ctrpts2, ptSrc, m_comoperator, m_com);

			grid_img.recycle();

			return srcBitmap;

		}
	}

	/**
	 * Matches three mask control points to the eye's pair 0, pair 3 and pair 2. After four pairs
	 * are filled, pair 1 is overwritten with pair 3. abswarp sizes its loops from the six control
	 * values, so the leftover fourth pair is never read.
	 */
	public static class EyeLineDown extends MakeUpV2
	{
		public EyeLineDown(int[] ctrpts, float[] alpha, int comoperator, int com)
		{
			super(ctrpts, alpha, comoperator, com);
		}

		@Override
		public Bitmap selfdraw(Bitmap srcBitmap, Bitmap[] mask, boolean mirror, PocoFaceInfo face)
		{
			if (null == srcBitmap || null == mask[0])
			{
				return srcBitmap;
			}

			if (null == m_ctrpts || 6 != m_ctrpts.length)
			{
				return srcBitmap;
			}

			if (null == face)
			{
				return srcBitmap;
			}

			if (0 == m_com)//没有图像融合
			{
				return srcBitmap;
			}

			float[] feature = face.getFaceFeaturesMakeUp();
			if (null == feature)
			{
				return srcBitmap;
			}

			int[] ptSrc = new int[8];

			int srcW = srcBitmap.getWidth();
			int srcH = srcBitmap.getHeight();

			float[] eyesockets = GetEyelashlineshadowPos(feature, mirror);

			for (int n = 0; n < 4; n++)
			{
				ptSrc[n * 2] = (int)(eyesockets[n * 2] * srcW);
				ptSrc[n * 2 + 1] = (int)(eyesockets[n * 2 + 1] * srcH);
			}

			// Example: eye pairs (10,50), (30,40), (50,48), (30,60) become (10,50), (30,60),
			// (50,48), (30,60).
			ptSrc[1 * 2] = ptSrc[3 * 2];
			ptSrc[1 * 2 + 1] = ptSrc[3 * 2 + 1];

			int[] ctrpts2 = m_ctrpts.clone();

			float[] rotateangle = new float[1];
			rotateangle[0] = 0.f;
			Bitmap grid_img = abswarp(mask[0], mirror, ctrpts2, ptSrc, rotateangle);

			if (null == grid_img)
			{
				return srcBitmap;
			}

			//将变形图合成到原图的相应区域;
			makeupCom(srcBitmap, grid_img, rotateangle, ctrpts2, ptSrc, m_comoperator, m_com);

			grid_img.recycle();

			return srcBitmap;

		}
	}

	/**
	 * Matches the mask's three control points to the eye's first three pairs. Scale and rotation
	 * come from pairs 0 and 2, and control point 2 is placed on pair 2.
	 */
	public static class EyeLineUp extends MakeUpV2
	{
		public EyeLineUp(int[] ctrpts, float[] alpha, int comoperator, int com)
		{
			super(ctrpts, alpha, comoperator, com);
		}

		@Override
		public Bitmap selfdraw(Bitmap srcBitmap, Bitmap[] mask, boolean mirror, PocoFaceInfo face)
		{
			if (null == srcBitmap || null == mask[0])
			{
				return srcBitmap;
			}

			if (null == m_ctrpts || 6 != m_ctrpts.length)
			{
				return srcBitmap;
			}

			if (null == face)
			{
				return srcBitmap;
			}

			if (0 == m_com)//没有图像融合
			{
				return srcBitmap;
			}

			float[] feature = face.getFaceFeaturesMakeUp();
			if (null == feature)
			{
				return srcBitmap;
			}

			int[] ptSrc = new int[6];

			int srcW = srcBitmap.getWidth();
			int srcH = srcBitmap.getHeight();

			float[] oriPts = GetEyelashlineshadowPos(feature, mirror);

			for (int n = 0; n < 3; n++)
			{
				ptSrc[n * 2] = (int)(oriPts[n * 2] * srcW);
				ptSrc[n * 2 + 1] = (int)(oriPts[n * 2 + 1] * srcH);
			}


			int[] ctrpts2 = m_ctrpts.clone();

			float[] rotateangle = new float[1];
			rotateangle[0] = 0.f;
			Bitmap grid_img = abswarp(mask[0], mirror, ctrpts2, ptSrc, rotateangle);

			if (null == grid_img)
			{
				return srcBitmap;
			}

			//将变形图合成到原图的相应区域;
			makeupCom(srcBitmap, grid_img, rotateangle, ctrpts2, ptSrc, m_comoperator, m_com);

			grid_img.recycle();

			return srcBitmap;

		}
	}

	/**
	 * Same point setup as EyeLineDown: the eye's pair 1 is replaced by pair 3, and only the first
	 * three pairs reach abswarp.
	 */
	public static class EyeLashDown extends MakeUpV2
	{
		public EyeLashDown(int[] ctrpts, float[] alpha, int comoperator, int com)
		{
			super(ctrpts, alpha, comoperator, com);
		}

		@Override
		public Bitmap selfdraw(Bitmap srcBitmap, Bitmap[] mask, boolean mirror, PocoFaceInfo face)
		{
			if (null == srcBitmap || null == mask[0])
			{
				return srcBitmap;
			}

			if (null == m_ctrpts || 6 != m_ctrpts.length)
			{
				return srcBitmap;
			}

			if (null == face)
			{
				return srcBitmap;
			}

			if (0 == m_com)//没有图像融合
			{
				return srcBitmap;
			}

			float[] feature = face.getFaceFeaturesMakeUp();

			if (null == feature)
			{
				return srcBitmap;
			}

			int[] ptSrc = new int[8];

			int srcW = srcBitmap.getWidth();
			int srcH = srcBitmap.getHeight();

			float[] eyesockets = GetEyelashlineshadowPos(feature, mirror);

			for (int n = 0; n < 4; n++)
			{
				ptSrc[n * 2] = (int)(eyesockets[n * 2] * srcW);
				ptSrc[n * 2 + 1] = (int)(eyesockets[n * 2 + 1] * srcH);
			}

			ptSrc[1 * 2] = ptSrc[3 * 2];
			ptSrc[1 * 2 + 1] = ptSrc[3 * 2 + 1];

			int[] ctrpts2 = m_ctrpts.clone();

			float[] rotateangle = new float[1];
			rotateangle[0] = 0.f;
			Bitmap grid_img = abswarp(mask[0], mirror, ctrpts2, ptSrc, rotateangle);

			if (null == grid_img)
			{
				return srcBitmap;
			}

			//将变形图合成到原图的相应区域;
			makeupCom(srcBitmap, grid_img, rotateangle, ctrpts2, ptSrc, m_comoperator, m_com);

			grid_img.recycle();

			return srcBitmap;
		}
	}

	/**
	 * Builds one lash image from two masks, each with its own alpha derived from m_com and
	 * m_alpha. It then warps that image onto the eye's first three pairs and composites it at full
	 * strength, because the strength is already in the pixel alpha.
	 */
	public static class EyeLashUp extends MakeUpV2
	{
		public EyeLashUp(int[] ctrpts, float[] alpha, int comoperator, int com)
		{
			super(ctrpts, alpha, comoperator, com);
		}

		@Override
		public Bitmap selfdraw(Bitmap srcBitmap, Bitmap[] mask, boolean mirror, PocoFaceInfo face)
		{
			// The only layer that needs a second mask.
			if (null == srcBitmap || null == mask[0] || null == mask[1])
			{
				return srcBitmap;
			}

			if (null == m_ctrpts || 6 != m_ctrpts.length)
			{
				return srcBitmap;
			}

			if (null == face)
			{
				return srcBitmap;
			}


			if (null == m_alpha || 4 != m_alpha.length)
			{
				return srcBitmap;
			}

			if (m_com <= 0)
			{
				return srcBitmap;
			}

			float[] feature = face.getFaceFeaturesMakeUp();

			if (null == feature)
			{
				return srcBitmap;
			}

			int srcW = srcBitmap.getWidth();
			int srcH = srcBitmap.getHeight();

			int[] ptSrc = new int[6];

			float[] eyesockets = GetEyelashlineshadowPos(feature, mirror);

			for (int n = 0; n < 3; n++)
			{
				ptSrc[n * 2] = (int)(eyesockets[n * 2] * srcW);
				ptSrc[n * 2 + 1] = (int)(eyesockets[n * 2 + 1] * srcH);
			}


			// Sized to mask[0]; mask[1] is drawn at the same top-left with an identity matrix, so
			// any part of it beyond that size is cut off.
			Bitmap eyelash = Bitmap.createBitmap(mask[0].getWidth(), mask[0].getHeight(), Bitmap.Config.ARGB_8888);

			// Each alpha is m_com * slope + offset as a percent, scaled to 0..255 and clamped.
			// Example: m_com 80 with slope 0.5 and offset 10 gives 50 * 255 / 100 = 127.
			int alphaA = (int)((m_com * m_alpha[0] + m_alpha[1]) * 255 / 100.0f);
			int alphaB = (int)((m_com * m_alpha[2] + m_alpha[3]) * 255 / 100.0f);

			if (alphaA < 0)
			{
				alphaA = 0;
			}
			else if (alphaA > 255)
			{
				alphaA = 255;
			}
			if (alphaB < 0)
			{
				alphaB = 0;
			}
			else if (alphaB > 255)
			{
				alphaB = 255;
			}

			Paint p = new Paint();//设置用于绘制bitmap的画笔必须设置
			Matrix matrix = new Matrix();
			Canvas c = new Canvas();
			c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));//设置抗锯齿和抗位图拉伸
			c.setBitmap(eyelash);

			p.setAntiAlias(true);//边界反锯齿
			p.setFilterBitmap(true);//对位图进行滤波处理

			//合成时设置透明度
			p.setAlpha(alphaA);

			c.drawBitmap(mask[0], matrix, p);

			// reset clears the antialias and filter flags as well as the alpha, so all three are
			// set again before the second mask.
			p.reset();

			//合成时设置透明度
			p.setAntiAlias(true);//边界反锯齿
			p.setFilterBitmap(true);//对位图进行滤波处理
			p.setAlpha(alphaB);
			c.drawBitmap(mask[1], matrix, p);


			int[] ctrpts2 = m_ctrpts.clone();
			float[] rotateangle = new float[1];
			rotateangle[0] = 0.f;
			Bitmap grid_img = abswarp(eyelash, mirror, ctrpts2, ptSrc, rotateangle);
			if (null == grid_img)
			{
				// The combined image is recycled on this path too, once abswarp has run.
				eyelash.recycle();
				return srcBitmap;
			}

			// abswarp has already drawn eyelash into grid_img. makeupCom then gets 100, which
			// becomes 255, so the alphas set above alone decide the strength.
			eyelash.recycle();
			//将变形图合成到原图的相应区域;
			makeupCom(srcBitmap, grid_img, rotateangle, ctrpts2, ptSrc, m_comoperator, 100);

			grid_img.recycle();

			return srcBitmap;
		}
	}

	/**
	 * Warps an eyebrow mask with four control points onto the GetEyebrowPos pairs and composites
	 * it, after reordering the mask points.
	 */
	public static class EyeBrow extends MakeUpV2
	{
		public EyeBrow(int[] ctrpts, float[] alpha, int comoperator, int com)
		{
			super(ctrpts, alpha, comoperator, com);
		}

		@Override
		public Bitmap selfdraw(Bitmap srcBitmap, Bitmap[] mask, boolean mirror, PocoFaceInfo face)
		{
			if (null == srcBitmap || null == mask[0])
			{
				return srcBitmap;
			}

			if (null == m_ctrpts || 8 != m_ctrpts.length)
			{
				return srcBitmap;
			}

			if (null == face)
			{
				return srcBitmap;
			}

			if (0 == m_com)//没有图像融合
			{
				return srcBitmap;
			}

			float[] feature = face.getFaceFeaturesMakeUp();

			if (null == feature)
			{
				return srcBitmap;
			}

			int srcW = srcBitmap.getWidth();
			int srcH = srcBitmap.getHeight();

			int[] ptSrc = new int[8];//eyebrow has 8 points

			float[] eyebrow = GetEyebrowPos(feature, mirror);
			for (int n = 0; n < 4; n++)
			{
				ptSrc[n * 2] = (int)(eyebrow[n * 2] * srcW);
				ptSrc[n * 2 + 1] = (int)(eyebrow[n * 2 + 1] * srcH);
			}


			float[] rotateangle = new float[1];
			rotateangle[0] = 0.f;
			// Only the clone is reordered. After the swap, abswarp pairs the mask's fourth control
			// point with eyebrow pair 2 for scale, rotation and the composite anchor, and the
			// original third point with pair 3.
			int[] ctrpts2 = m_ctrpts.clone();
			//swap the third and fourth control points
			int tmp = ctrpts2[5];
			ctrpts2[5] = ctrpts2[7];
			ctrpts2[7] = tmp;

			tmp = ctrpts2[4];
			ctrpts2[4] = ctrpts2[6];
			ctrpts2[6] = tmp;

			// In mirror mode, abswarp also swaps points 0 and 2 of this already reordered clone.
			Bitmap grid_img = abswarp(mask[0], mirror, ctrpts2, ptSrc, rotateangle);
			if (null == grid_img)
			{
				return srcBitmap;
			}

			//将变形图合成到原图的相应区域;
			makeupCom(srcBitmap, grid_img, rotateangle, ctrpts2, ptSrc, m_comoperator, m_com);

			grid_img.recycle();

			return srcBitmap;
		}
	}
}
