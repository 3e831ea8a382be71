package com.elnenor.edit.widget.face;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFaceInfo;
import cn.garmevio.tianutils.MathUtils2;

import com.elnenor.edit.widget.portrait.FaceKeyPoints;
import com.elnenor.image.ImageBlur;
import com.elnenor.tracker.PocoFaceTracker;

/**
 * 人脸特征缓存:
 * 1) 提供 {@code detectFaces} / {@code detectFacesAuto} / {@code trackFaces} 三个入口, 最终都走 {@code trackFaces}。
 * 2) 检测结果保存在静态字段 ({@code faces}/{@code faceRects}/{@code contourPoints}/...) 中, 返回值为 {@code faceDetected}。
 * 3) {@link #fillFeatureArrays(int, int)} 把 {@link cn.garmevio.image.PocoFaceInfo} 拆成二维数组,
 * 第一维与 {@code faces} 索引对齐; {@link #writeBackFeatures()} 把这些数组写回 {@code faces}。
 */
public class FaceFeatureCache
{
	//face detect flag
	public static boolean faceDetected = false;

	//face features split from faces
	public static float[][] faceRects = null;
	public static float[][] contourPoints = null;
	public static float[][] browPoints = null;
	public static float[][] eyeRects = null;
	public static volatile float[][] landmarks = null;
	public static volatile float[][] noseFeatures = null;
	public static volatile float[][] lipFeatures = null;

	//intermidieate data
	public static volatile PocoFaceInfo[] faces = null;
	//single-face editing protection
	//-1: multi-face mode (no editing), 0..N-1: locked face index
	//auto-set to 0 when exactly 1 face is detected, reset on release()
	public static volatile int selectedFaceIndex = -1;
	public static volatile boolean loaded = false;

	public synchronized static boolean detectFaces(Context context, Bitmap image)
	{
		// Always falls back to the default faces when detection fails.
		return detectFacesAuto(context, image, true);
	}

	/**
	 * 人脸检测 — 结果写入静态字段, 返回 {@code faceDetected}。
	 *
	 * <p>已有 {@code faces} 时不重新检测; 检测失败且 {@code s} 为 true 时使用默认人脸数据。
	 * 恰好一张脸时 {@code selectedFaceIndex = 0}, 否则为 {@code -1}。
	 */
	public synchronized static boolean trackFaces(Context context, Bitmap image, int maxFaceNum, boolean s)
	{
		// If faces is already set, including to the default faces, detection is skipped and
		// faceDetected keeps its earlier value. Call release() to force a new detection.
		if(faces == null)
		{
			PocoFaceTracker tracker = PocoFaceTracker.getInstance();
			faces = tracker.trackFaces2(image, maxFaceNum);
			if(faces != null)
			{
				faceDetected = true;
			}
			else
			{
				faceDetected = false;
				if(s)
				{
					// The fallback faces still feed the feature arrays, but faceDetected stays
					// false. Later calls keep returning false until release().
					faces = ImageBlur.getDefaultFaces();
				}
			}
		}

		//single-face editing: lock to face 0 when exactly 1 face detected
		if(faces != null && faces.length == 1)
		{
			selectedFaceIndex = 0;
		}
		else
		{
			selectedFaceIndex = -1;
		}

		// image must be non-null here even when detection was skipped, because its size feeds the
		// eye-rect centers.
		fillFeatureArrays(image.getWidth(), image.getHeight());

		return faceDetected;
	}

	/**
	 * 自动检测入口 — 透传到 {@link #trackFaces}, 人脸数参数为 0。
	 */
	public synchronized static boolean detectFacesAuto(Context context, Bitmap image, boolean s)
	{
		// maxFaceNum is fixed at 0 for this entry.
		return trackFaces(context, image, 0, s);
	}

	/**
	 * 把 {@link #faces} 拆成特征数组, 第一维与 {@code faces} 索引对齐; {@code faces} 为 null 时所有数组置 null。
	 */
	public static void fillFeatureArrays(int imgW, int imgH)
	{
		//Face rects
		synchronized(FaceFeatureCache.class)
		{
			faceRects = null;
			if(faces != null)
			{
				// Rows for null faces stay all zero. getFaceRect must return at least 10 values.
				faceRects = new float[faces.length][10];
				for(int i = 0; i < faces.length; i++)
				{
					if(faces[i] != null)
					{
						float[] data = faces[i].getFaceRect();
						// faceRects reorders the rect: slots 0-5 hold data[4..9] and slots 6-9
						// hold data[0..3]. writeBackFeatures restores only slots 0-5, so edits to
						// slots 6-9 never reach faces.
						faceRects[i][0] = data[4];
						faceRects[i][1] = data[5];
						faceRects[i][2] = data[6];
						faceRects[i][3] = data[7];
						faceRects[i][4] = data[8];
						faceRects[i][5] = data[9];
						faceRects[i][6] = data[0];
						faceRects[i][7] = data[1];
						faceRects[i][8] = data[2];
						faceRects[i][9] = data[3];
					}
				}
			}


			// Every array is rebuilt from faces, so edits in the old arrays are lost. Call
			// writeBackFeatures first to keep them.
			contourPoints = null;
			browPoints = null;
			eyeRects = null;
			landmarks = null;
			noseFeatures = null;
			lipFeatures = null;
			if(faces != null)
			{
				contourPoints = new float[faces.length][16];
				browPoints = new float[faces.length][20];
				eyeRects = new float[faces.length][12]; //[0-3] left eye; [4-7] right eye; [8-11] merged eye
				landmarks = new float[faces.length][32];
				noseFeatures = new float[faces.length][4];
				lipFeatures = new float[faces.length][2];


				for(int i = 0; i < faces.length; i++)
				{
					if(faces[i] != null)
					{
						// getMakeUpFeatures must return at least 86 values, since the highest
						// index read is 85.
						float[] data = faces[i].getMakeUpFeatures();

						//-----contour points
						contourPoints[i][0] = data[6]; //contour leftmost/1
						contourPoints[i][1] = data[7];

						contourPoints[i][2] = data[8]; //contour leftmost/2
						contourPoints[i][3] = data[9];

						contourPoints[i][4] = data[10]; //contour leftmost/3
						contourPoints[i][5] = data[11];

						contourPoints[i][6] = data[12]; //contour leftmost/4
						contourPoints[i][7] = data[13];

						contourPoints[i][8] = data[18]; //contour rightmost/1
						contourPoints[i][9] = data[19];

						contourPoints[i][10] = data[16]; //contour rightmost/2
						contourPoints[i][11] = data[17];

						contourPoints[i][12] = data[14]; //contour rightmost/3
						contourPoints[i][13] = data[15];

						contourPoints[i][14] = data[20]; //contour rightmost/4
						contourPoints[i][15] = data[21];


						//-----brow points
						browPoints[i][0] = data[22]; //brow leftmost/1
						browPoints[i][1] = data[23];

						browPoints[i][2] = data[24]; //brow leftmost/2
						browPoints[i][3] = data[25];

						browPoints[i][4] = data[26]; //brow leftmost/3
						browPoints[i][5] = data[27];

						browPoints[i][6] = data[28]; //brow leftmost/4
						browPoints[i][7] = data[29];

						browPoints[i][8] = data[82]; //brow leftmost/5
						browPoints[i][9] = data[83];

						browPoints[i][10] = data[34]; //brow rightmost/1
						browPoints[i][11] = data[35];

						browPoints[i][12] = data[32]; //brow rightmost/2
						browPoints[i][13] = data[33];

						browPoints[i][14] = data[30]; //brow rightmost/3
						browPoints[i][15] = data[31];

						browPoints[i][16] = data[36]; //brow rightmost/4
						browPoints[i][17] = data[37];

						browPoints[i][18] = data[84]; //brow rightmost/5
						browPoints[i][19] = data[85];


						//-----eye rects
						//left eye
						eyeRects[i][0] = data[0]; //left eye rect/left
						eyeRects[i][1] = data[1]; //left eye rect/top

						eyeRects[i][2] = data[4]; //left eye rect/right
						eyeRects[i][3] = data[5]; //left eye rect/bottom

						//right eye
						float[] eye = FaceKeyPoints.computeFaceCenter(data, imgW, imgH, false);

						float cx = eye[0];
						float cy = eye[1];

						// Half-size is a third of the distance between makeup points (26,27) and
						// (34,35). For example, points 90 px apart give halfSize 30 and a 60 px
						// square. The right-eye rect and the merged rect both reuse this value.
						float halfSize = Math.abs(MathUtils2.distance(data[26] - data[34], data[27] - data[35]) / 3f);

						// Slots 4-11 are derived rather than copied, and writeBackFeatures never
						// reads them. They are rebuilt on every fill.
						eyeRects[i][4] = cx - halfSize;
						eyeRects[i][5] = cy - halfSize;
						eyeRects[i][6] = cx + halfSize;
						eyeRects[i][7] = cy + halfSize;

						//merged eye
						eye = FaceKeyPoints.computeFaceCenter(data, imgW, imgH, true);

						cx = eye[0];
						cy = eye[1];

						eyeRects[i][8] = cx - halfSize;
						eyeRects[i][9] = cy - halfSize;
						eyeRects[i][10] = cx + halfSize;
						eyeRects[i][11] = cy + halfSize;


						//-----landmarks

						landmarks[i][0] = data[46]; //contour left
						landmarks[i][1] = data[47];

						landmarks[i][2] = data[48]; //contour right
						landmarks[i][3] = data[49];

						landmarks[i][4] = data[50]; //contour center
						landmarks[i][5] = data[51];

						landmarks[i][6] = data[52]; //left eye center
						landmarks[i][7] = data[53];

						landmarks[i][8] = data[54]; //right eye center
						landmarks[i][9] = data[55];

						landmarks[i][10] = data[56]; //eye center
						landmarks[i][11] = data[57];

						landmarks[i][12] = data[58]; //nose center/1
						landmarks[i][13] = data[59];

						landmarks[i][14] = data[62]; //nose center/2
						landmarks[i][15] = data[63];

						landmarks[i][16] = data[64]; //lip top
						landmarks[i][17] = data[65];

						landmarks[i][18] = data[66]; //lip right
						landmarks[i][19] = data[67];

						landmarks[i][20] = data[70]; //lip bottom
						landmarks[i][21] = data[71];

						landmarks[i][22] = data[72]; //left
						landmarks[i][23] = data[73];

						landmarks[i][24] = data[74]; //right
						landmarks[i][25] = data[75];

						landmarks[i][26] = data[76]; //right & left
						landmarks[i][27] = data[77];

						landmarks[i][28] = data[78]; //chin
						landmarks[i][29] = data[79];

						landmarks[i][30] = data[80]; //nose tip
						landmarks[i][31] = data[81];


						//-----nose features
						//0 - 1: nose left
						noseFeatures[i][0] = data[40];
						noseFeatures[i][1] = data[41];

						//0 - 1: nose right
						noseFeatures[i][2] = data[44];
						noseFeatures[i][3] = data[45];


						//-----lip features
						//0 - 1: lip top
						lipFeatures[i][0] = data[2];
						lipFeatures[i][1] = data[3];
					}
				}
			}
		}
	}

	public synchronized static void release()
	{
		// Clears detection, features and selection together, so the next trackFaces detects again.
		loaded = false;
		faceDetected = false;

		faceRects = null;
		contourPoints = null;
		browPoints = null;
		eyeRects = null;
		landmarks = null;
		noseFeatures = null;
		lipFeatures = null;

		faces = null;

		//reset single-face editing state
		selectedFaceIndex = -1;
	}

	/**
	 * 把特征数组里的修改回写到 {@link #faces} —
	 * <ul>
	 *   <li>{@link #faces}[i].FaceRect ← {@link #faceRects}[i] 的前 6 个值;</li>
	 *   <li>{@link #faces}[i].MakeUpFeatures ← {@link #contourPoints}/{@link #browPoints}/{@link
	 *       #eyeRects}/{@link #landmarks}/{@link #noseFeatures}/{@link #lipFeatures} 反向映射;</li>
	 *   <li>不修改特征数组本身, 可重复调用。</li>
	 * </ul>
	 */
	public synchronized static void writeBackFeatures()
	{
		//write back face rects
		if(faces != null && faceRects != null)
		{
			// Assumes the feature arrays were filled from the current faces. If faces has more
			// entries than the arrays have rows, this indexes past their end.
			for(int i = 0; i < faces.length; i++)
			{
				if(faces[i] != null)
				{
					float[] data = faces[i].getFaceRect();

					data[4] = faceRects[i][0];
					data[5] = faceRects[i][1];
					data[6] = faceRects[i][2];
					data[7] = faceRects[i][3];
					data[8] = faceRects[i][4];
					data[9] = faceRects[i][5];

					faces[i].setFaceRect(data);
				}
			}
		}

		// Makeup write-back is all-or-nothing: one null array skips this whole block, while the
		// face rects above are still written.
		if(faces != null && faceRects != null && contourPoints != null && browPoints != null && eyeRects != null && landmarks != null && noseFeatures != null && lipFeatures != null)
		{
			for(int i = 0; i < faces.length; i++)
			{
				if(faces[i] != null)
				{
					// Indices not mapped below, such as 38-39, 42-43, 60-61 and 68-69, keep the
					// values returned here.
					float[] data = faces[i].getMakeUpFeatures();

					//contour points
					data[6] = contourPoints[i][0]; //contour leftmost/1
					data[7] = contourPoints[i][1];

					data[8] = contourPoints[i][2]; //contour leftmost/2
					data[9] = contourPoints[i][3];

					data[10] = contourPoints[i][4]; //contour leftmost/3
					data[11] = contourPoints[i][5];

					data[12] = contourPoints[i][6]; //contour leftmost/4
					data[13] = contourPoints[i][7];

					data[18] = contourPoints[i][8]; //contour rightmost/1
					data[19] = contourPoints[i][9];

					data[16] = contourPoints[i][10]; //contour rightmost/2
					data[17] = contourPoints[i][11];

					data[14] = contourPoints[i][12]; //contour rightmost/3
					data[15] = contourPoints[i][13];

					data[20] = contourPoints[i][14]; //contour rightmost/4
					data[21] = contourPoints[i][15];

					//brow points
					data[22] = browPoints[i][0]; //brow leftmost/1
					data[23] = browPoints[i][1];

					data[24] = browPoints[i][2]; //brow leftmost/2
					data[25] = browPoints[i][3];

					data[26] = browPoints[i][4]; //brow leftmost/3
					data[27] = browPoints[i][5];

					data[28] = browPoints[i][6]; //brow leftmost/4
					data[29] = browPoints[i][7];

					data[82] = browPoints[i][8]; //brow leftmost/5
					data[83] = browPoints[i][9];

					data[34] = browPoints[i][10]; //brow rightmost/1
					data[35] = browPoints[i][11];

					data[32] = browPoints[i][12]; //brow rightmost/2
					data[33] = browPoints[i][13];

					data[30] = browPoints[i][14]; //brow rightmost/3
					data[31] = browPoints[i][15];

					data[36] = browPoints[i][16]; //brow rightmost/4
					data[37] = browPoints[i][17];

					data[84] = browPoints[i][18]; //brow rightmost/5
					data[85] = browPoints[i][19];

					//eye rects
					data[0] = eyeRects[i][0]; //left eye rect/left
					data[1] = eyeRects[i][1]; //left eye rect/top

					data[4] = eyeRects[i][2]; //left eye rect/right
					data[5] = eyeRects[i][3]; //left eye rect/bottom

					//landmarks
					data[46] = landmarks[i][0]; //contour left
					data[47] = landmarks[i][1];

					data[48] = landmarks[i][2]; //contour right
					data[49] = landmarks[i][3];

					data[50] = landmarks[i][4]; //contour center
					data[51] = landmarks[i][5];

					data[52] = landmarks[i][6]; //left eye center
					data[53] = landmarks[i][7];

					data[54] = landmarks[i][8]; //right eye center
					data[55] = landmarks[i][9];

					data[56] = landmarks[i][10]; //eye center
					data[57] = landmarks[i][11];

					data[58] = landmarks[i][12]; //nose center/1
					data[59] = landmarks[i][13];

					data[62] = landmarks[i][14]; //nose center/2
					data[63] = landmarks[i][15];

					data[64] = landmarks[i][16]; //lip top
					data[65] = landmarks[i][17];

					data[66] = landmarks[i][18]; //lip right
					data[67] = landmarks[i][19];

					data[70] = landmarks[i][20]; //lip bottom
					data[71] = landmarks[i][21];

					data[72] = landmarks[i][22]; //left
					data[73] = landmarks[i][23];

					data[74] = landmarks[i][24]; //right
					data[75] = landmarks[i][25];

					data[76] = landmarks[i][26]; //right & left
					data[77] = landmarks[i][27];

					data[78] = landmarks[i][28]; //chin
					data[79] = landmarks[i][29];

					data[80] = landmarks[i][30]; //nose tip
					data[81] = landmarks[i][31];


					//nose features
					data[40] = noseFeatures[i][0];
					data[41] = noseFeatures[i][1];

					data[44] = noseFeatures[i][2];
					data[45] = noseFeatures[i][3];

					//lip features
					data[2] = lipFeatures[i][0];
					data[3] = lipFeatures[i][1];

					faces[i].setMakeUpFeatures(data);
				}
			}
		}
	}
}
