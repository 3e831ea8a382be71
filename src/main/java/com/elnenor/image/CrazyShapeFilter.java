/*
 * Applies face-reshaping effects to an ARGB_8888 bitmap in place, using a native deformation
 * object that collects every effect before one final render. SuperCrazyShape_Multi creates that
 * object at the bitmap's size. For each usable face it turns the relative landmark arrays into
 * pixel coordinates and issues one native call per enabled effect, all on the shared deformation
 * ID. The face-contour effects also need a half-size mask bitmap, which ShapeTriMask builds from a
 * fixed template, 122 extended points derived from the face's 106 landmarks, and a triangle list.
 * After the loop, one head-and-chin call covers all faces, the deformation is applied to the
 * bitmap, and the object is released.
 */
package com.elnenor.image;

import android.graphics.Bitmap;
import android.graphics.PointF;

import cn.garmevio.image.PocoFaceInfo;

public class CrazyShapeFilter
{
    /**
     * Slider settings read by SuperCrazyShape_Multi. Each value is rescaled where it is used.
     * Strength fields compared with 50 treat 50 as no change; the other strength fields take
     * effect only when above 0, and radii matter only when their strength does.
     */
    public static class CrazyShapeData
    {
        //大小眼
        public float circleEyeRadius;
        public float circleEyeStrength;
        public float ovalEyeRadius;
        public float ovalEyeStrength;
        public float smileStrength;
        /**
         * Turned into (50 - smileAngle) * 1.44, so 50 gives 0, 0 gives 72 and 100 gives -72.
         */
        public float smileAngle;
        //挺鼻
        public float noseShrinkStrength;
        //大嘴
        public float mouthStrength;
        public float mouthLengthStrength;
        //短脸
        public float chinRadius;
        /**
         * chinStrength and headStrength are neutral at 50; either one moving away from 50 triggers
         * the single head-and-chin pass after the face loop.
         */
        public float chinStrength;
        public float headStrength;
        //宽脸
        public float cheekBoneRadius;
        public float cheekBoneStrength;
        //眼距
        public float eyeDistSrength;
        public float eyeAngleSrength;
        //圆鼻
        public float noseWingStrength;
        public float NoseLengthStrength;
        //小脸
        public float LittleFaceRadius;
        public float LittleFaceStrength;
        //削脸
        public float ShaveFaceRadius;
        public float ShaveFaceStrength;
        //瘦脸
        public float ThinFaceRadius;
        public float ThinFaceStrength;
    }

    /**
     * Returns the same bitmap object it receives, reshaped in place when the inputs pass the
     * checks and unchanged otherwise. The native deformation handle lives only for this call.
     */
    public static Bitmap SuperCrazyShape_Multi(Bitmap argbBmp, Bitmap ovalMask, PocoFaceInfo[] faceInfos, CrazyShapeData shapeData)
    {
        // A null bitmap, a non-ARGB_8888 config, null faces or null shape data all return the
        // input unmodified, before any native object is created.
        if (argbBmp == null || argbBmp.getConfig() != Bitmap.Config.ARGB_8888)
            return argbBmp;
        if (faceInfos == null || faceInfos.length < 0) {
            return argbBmp;
        }
        if (shapeData == null)
            return argbBmp;
        int width = argbBmp.getWidth();
        int height = argbBmp.getHeight();

        long deformationID = 0;
        // Every effect call below adds to this one handle. The try/finally makes sure
        // releaseDeformation runs even if a native call or the mask bitmap allocation throws.
        deformationID = PocoNativeFilter.CrazyDeformationInit(width, height);
        try {

        // Each face gets a slot of 212 ints (106 x,y pairs). Slots are filled in order by
        // validFaceNum, so skipped faces leave no gap, and only the first validFaceNum slots are
        // meaningful when the array is passed on.
        int[] allPoints = new int[faceInfos.length * 106 * 2];//所有人脸点
        int validFaceNum = 0;//有效的人脸数量

        for (int i = 0; i < faceInfos.length; i++) {
            if (faceInfos[i] == null) {
                continue;
            }
            //人脸点坐标的处理
            float[] fp = faceInfos[i].getFaceFeaturesAll();
            float[] fm = faceInfos[i].getFaceFeaturesMakeUp();
            // A face missing either array is skipped and not counted, so it takes no slot in
            // allPoints.
            if (fp == null || fm == null) {
                continue;
            }
            // fp is expected to carry the 106 pairs that fill one 212-int slot of allPoints.
            int[] aPoints = new int[fp.length];					//1、将相对坐标转化为绝对坐标
            filter.convertRelp2Absp(width, height, aPoints, fp, aPoints.length);
            //将绝对坐标按下标存放进一个总体的人脸点数组中
            for (int j = 0; j < aPoints.length; ++j) {
                allPoints[validFaceNum * 106 * 2 + j] = aPoints[j];
            }
            validFaceNum++;
            // Four extra slots hold two appended points. The writes at indices 86 to 89 need fm to
            // hold at least 43 points; with exactly 43, they become points 43 and 44.
            int[] mPoints = new int[fm.length + 4];
            // Relative coordinates are scaled and truncated; for example, 0.5 on a 1080-wide image
            // gives x = 540.
            for (int l = 0; l < fm.length / 2; ++l) {
                mPoints[l * 2] = (int) (fm[l * 2] * width);
                mPoints[l * 2 + 1] = (int) (fm[l * 2 + 1] * height);
            }
            // Copies points 1 and 31 from the landmark set (already in pixels) into the two
            // appended slots of the makeup set.
            mPoints[43 * 2] = aPoints[1 * 2];
            mPoints[43 * 2 + 1] = aPoints[1 * 2 + 1];
            mPoints[44 * 2] = aPoints[31 * 2];
            mPoints[44 * 2 + 1] = aPoints[31 * 2 + 1];

            // 大小眼
            if (shapeData.circleEyeStrength > 0
                    || shapeData.ovalEyeStrength > 0 || shapeData.smileStrength > 0) {
                // The radii are offsets: circleEyeRadius 100 gives 15 + 20 = 35 and ovalEyeRadius
                // 100 gives 25 + 15 = 40. Each eye strength is scaled by 0.35, so 100 becomes 35.
                PocoNativeFilter.crazyEyeSmileShape(deformationID, mPoints, width, height,  15.0f + shapeData.circleEyeRadius * 0.2f,
                        shapeData.circleEyeStrength * 0.35f, 25.0f + shapeData.ovalEyeRadius * 0.15f,
                        shapeData.ovalEyeStrength * 0.35f, (50 - shapeData.smileAngle) * 0.4f * 180.f / 50.f,
                        shapeData.smileStrength);
            }

            // 挺鼻
            if (shapeData.noseShrinkStrength > 0) {
                // The strength is scaled by 0.0018, so 100 gives 0.18.
                PocoNativeFilter.crazyNoseShrinkTri(deformationID, aPoints, width, height,
                        shapeData.noseShrinkStrength * 0.18f / (100f));
            }
            // 大嘴
            if (shapeData.mouthStrength != 50 || shapeData.mouthLengthStrength != 50) {
                // Entered when either mouth value moves off the neutral 50. Both values are
                // clamped to 0..100 before use.
                float mouthRatio;
                float mouthStrength = shapeData.mouthStrength;
                if (mouthStrength < 0) {
                    mouthRatio = 0;
                } else if (mouthStrength > 100) {
                    mouthRatio = 100;
                } else {
                    mouthRatio = mouthStrength;
                }
                // Maps 0..100 to -0.125..0.125; for example, 80 gives 30 * 0.25 / 100 = 0.075.
                mouthRatio = (mouthRatio - 50) * 0.25f / 100;
                mouthStrength = shapeData.mouthLengthStrength;
                float yRatio;
                if (mouthStrength < 0) {
                    yRatio = 0;
                } else if (mouthStrength > 100) {
                    yRatio = 100;
                } else {
                    yRatio = mouthStrength;
                }
                // Runs the opposite way from mouthRatio: 0 gives 1, 50 gives 0, 100 gives -1, and
                // 25 gives 0.5.
                yRatio = (50 - yRatio) / 50;
                PocoNativeFilter.crazyMouthTri(deformationID, aPoints, width, height, mouthRatio,
                        yRatio);
            }
            //颧骨
            if (shapeData.cheekBoneStrength > 0) {
                // Strength 100 gives 0.1, and the radius is passed as a fraction, so 60 gives 0.6.
                float tmp = shapeData.cheekBoneStrength / 100 * 0.1f;
                PocoNativeFilter.crazyCheekboneTri(deformationID, aPoints, width, height, shapeData.cheekBoneRadius / 100, tmp);
            }
            //眼距
            if (shapeData.eyeDistSrength != 50 || shapeData.eyeAngleSrength != 50) {
                // Not clamped. 0..100 maps to -1..1, so 75 gives 0.5, and values outside 0..100
                // pass through beyond that range.
                float dist = (shapeData.eyeDistSrength / 100 - 0.5f) * 2;
                float angle = (shapeData.eyeAngleSrength / 100 - 0.5f) * 2;
                PocoNativeFilter.crazyEyeTri(deformationID, aPoints, width, height, dist, angle);
            }

            //圆鼻
            if (shapeData.noseWingStrength != 50 || shapeData.NoseLengthStrength != 50) {
                // Strength 100 gives 50 * 0.1 / 100 = 0.05 for the wing and 0.042 for the length;
                // 0 gives the negatives.
                float strX = (shapeData.noseWingStrength - 50) * 0.05f * 2 / 100;
                float strY = (shapeData.NoseLengthStrength - 50) * 0.042f * 2 / 100;
                PocoNativeFilter.crazyNoseRoundTri(deformationID, aPoints, width, height, strX, strY);
            }

            // Needs a live ARGB_8888 mask and at least one contour strength above 0. The mask is
            // only passed on here and is never recycled by this method.
            if ((ovalMask != null && !ovalMask.isRecycled() && ovalMask.getConfig() == Bitmap.Config.ARGB_8888)
                    && (shapeData.LittleFaceStrength > 0 || shapeData.ThinFaceStrength > 0
                    || shapeData.ShaveFaceStrength > 0))
            {
                float ShaveFaceStrength;
                float ThinFaceStrength;
                float LittleFaceStrength;
                float ShaveFaceRadius;
                float LittleFaceRadius;
                float ThinFaceRadius;
                // Halves every coordinate so the points match the half-size bmp1. points1, from
                // the makeup set, goes to crazyFaceShape; points2, from the landmarks, feeds the
                // extended-point construction.
                int mDimen = mPoints.length;
                int i1 = 0;
                float[] points1 = new float[mDimen];
                while (i1 < mDimen)
                {
                    points1[i1] = mPoints[i1] * 0.5f;
                    ++i1;
                }
                int aLength = aPoints.length;
                i1 = 0;
                float[] points2 = new float[aLength];
                while (i1 < aPoints.length)
                {
                    points2[i1] = aPoints[i1] * 0.5f;
                    ++i1;
                }
                // The radii are offsets again: ThinFaceRadius 100 gives 100, ShaveFaceRadius 100
                // gives 45, LittleFaceRadius 100 gives 100. Only LittleFaceStrength is scaled, by
                // 0.7.
                ThinFaceRadius = 40 + shapeData.ThinFaceRadius * 0.6f;
                ThinFaceStrength = shapeData.ThinFaceStrength;
                ShaveFaceRadius = 25 + shapeData.ShaveFaceRadius * 0.2f;
                ShaveFaceStrength = shapeData.ShaveFaceStrength;
                LittleFaceRadius = 60 + shapeData.LittleFaceRadius * 0.4f;
                LittleFaceStrength = shapeData.LittleFaceStrength * 0.7f;

                // Half size with truncation, so a 1001 by 801 image gives 500 by 400.
                Bitmap bmp1 = Bitmap.createBitmap((int) (width * 0.5), (int) (height * 0.5), Bitmap.Config.ARGB_8888);
                try {
                // pAllPoints holds 122 extended points in half-scale pixels. ovalMaskTo holds the
                // template's 122 points in the mask's own pixels, index for index.
                int[] pAllPoints = toExtendedIntPoints(points2);
                int[] ovalMaskTo = getFaceMaskTemplate(ovalMask.getWidth(), ovalMask.getHeight());
                // Each triple names three point indices of one triangle, all within 0..121 of the
                // extended set. Point 121 is the shared corner of the first twelve triangles.
                int[] TriList = {
                    121, 6, 108,
                    121, 108, 109,
                    121, 109, 110,
                    121, 110, 111,
                    121, 111, 112,
                    121, 112, 26,
                    121, 6, 9,
                    121, 9, 12,
                    121, 12, 16,
                    121, 16, 20,
                    121, 20, 23,
                    121, 23, 26,
                    116, 6, 108,
                    116, 108, 113,
                    113, 108, 109,
                    113, 114, 109,
                    114, 109, 110,
                    114, 110, 111,
                    114, 115, 111,
                    115, 111, 112,
                    115, 112, 117,
                    117, 112, 26,
                    116, 6, 118,
                    118, 6, 9,
                    118, 9, 12,
                    118, 12, 119,
                    119, 12, 16,
                    119, 16, 20,
                    117, 26, 120,
                    120, 26, 23,
                    120, 23, 20,
                    120, 20, 119,
                };

                if (bmp1 != null && !bmp1.isRecycled())
                {
                    PocoNativeFilter.ShapeTriMask(bmp1, ovalMask, ovalMaskTo, pAllPoints, TriList);
                    // bmp1 goes first to ShapeTriMask and then to this call, along with the
                    // half-scale points; the 0.5f factor matches that half scale.
                    PocoNativeFilter.crazyFaceShape(deformationID, points1, width, height, ShaveFaceRadius, ShaveFaceStrength, ThinFaceRadius,
                            ThinFaceStrength, LittleFaceRadius, LittleFaceStrength, 0.5f, bmp1);
                }
                } finally {
                    // Each face allocates and recycles its own mask bitmap, so none outlives its
                    // loop pass.
                    bmp1.recycle();
                }
            }
        }

        // Runs once for all faces, after the loop, on the compacted allPoints. It is skipped if no
        // face was usable.
        if (validFaceNum > 0 && (shapeData.chinStrength != 50 || shapeData.headStrength != 50))
        {
            float chinRadius = shapeData.chinRadius / 100;
            // chinStrength 100 gives 0.175, and 0 gives -0.175.
            float tmp = (shapeData.chinStrength - 50) * 0.35f / 100;
            float headRatio;
            float headStrength = shapeData.headStrength;
            // headStrength 100 gives 0.08. Negative ratios are boosted by 1.2, so 0 gives -0.08 *
            // 1.2 = -0.096.
            headRatio = 0.16f * (headStrength / 100 - 0.5f);
            if (headRatio < 0.0f) {
                headRatio *= 1.2f;
            }
            PocoNativeFilter.crazyHeadAndChinTri(deformationID, allPoints, validFaceNum, width, height,
                     headRatio, chinRadius, tmp);
        }

        // Renders the accumulated deformation into argbBmp. It must follow every effect call and
        // come before the handle is released.
        PocoNativeFilter.CrazyShapeBitmap(argbBmp, deformationID);
        } finally {
        PocoNativeFilter.releaseDeformation(deformationID);
        }

        return argbBmp;
    }

    /**
     * Scales a fixed table of 122 relative x,y pairs to the mask's pixel size. Each pair lines up
     * with the same index in the extended face points.
     */
    private static int[] getFaceMaskTemplate(int Width, int Height)
    {
        float[] TempLocalPos = {
                0.2130682f, 0.4813008f,
                0.2149621f, 0.5065041f,
                0.219697f, 0.5308943f,
                0.2253788f, 0.5569106f,
                0.2310606f, 0.5829268f,
                0.2405303f, 0.6138211f,
                0.25f, 0.6430894f,
                0.2613636f, 0.6731707f,
                0.2727273f, 0.702439f,
                0.2888258f, 0.7317073f,
                0.3106061f, 0.7601626f,
                0.3323864f, 0.7853659f,
                0.3589015f, 0.8073171f,
                0.3873106f, 0.8284553f,
                0.4232955f, 0.8479675f,
                0.4621212f, 0.8593496f,
                0.5f, 0.8609756f,
                0.5378788f, 0.8609756f,
                0.5757576f, 0.8487805f,
                0.6126894f, 0.8276423f,
                0.6401515f, 0.8081301f,
                0.6657197f, 0.7853659f,
                0.6893939f, 0.7601626f,
                0.7102273f, 0.7333333f,
                0.7263258f, 0.704065f,
                0.7395833f, 0.6747967f,
                0.75f, 0.6447154f,
                0.7604167f, 0.6130081f,
                0.7698864f, 0.5829268f,
                0.7755682f, 0.5569106f,
                0.7793561f, 0.5317073f,
                0.7850379f, 0.5065041f,
                0.7878788f, 0.4804878f,

                0.2547348f, 0.4333333f,
                0.2926136f, 0.4081301f,
                0.3494318f, 0.4065041f,
                0.4015152f, 0.4105691f,
                0.4441288f, 0.4252033f,
                0.5568182f, 0.4252033f,
                0.5984848f, 0.4113821f,
                0.6515152f, 0.404878f,
                0.7064394f, 0.4081301f,
                0.7462121f, 0.4333333f,

                0.500947f, 0.4723577f,
                0.5f, 0.5276423f,
                0.500947f, 0.5821138f,
                0.5f, 0.6227642f,
                0.4498106f, 0.6487805f,
                0.4725379f, 0.6430894f,
                0.499053f, 0.6552846f,
                0.5255682f, 0.6414634f,
                0.5501894f, 0.6479675f,

                0.3011364f, 0.4902439f,
                0.342803f, 0.4691057f,
                0.3948864f, 0.4699187f,
                0.4308712f, 0.501626f,
                0.3929924f, 0.5081301f,
                0.3418561f, 0.5081301f,
                0.5681818f, 0.501626f,
                0.6070076f, 0.4691057f,
                0.6590909f, 0.4691057f,
                0.6988636f, 0.4902439f,
                0.6581439f, 0.5089431f,
                0.6070076f, 0.5081301f,

                0.2897727f, 0.4284553f,
                0.34375f, 0.4300813f,
                0.3996212f, 0.4349593f,
                0.4479167f, 0.4422764f,
                0.5530303f, 0.4422764f,
                0.6003788f, 0.4349593f,
                0.65625f, 0.4292683f,
                0.7102273f, 0.4284553f,

                0.3674242f, 0.4650407f,
                0.3674242f, 0.5130081f,
                0.3664773f, 0.4878049f,
                0.6325758f, 0.4650407f,
                0.6325758f, 0.5113821f,
                0.6325758f, 0.4886179f,

                0.4602273f, 0.4813008f,
                0.5369318f, 0.4821138f,
                0.4545455f, 0.598374f,
                0.5464015f, 0.598374f,

                0.4327652f, 0.6382114f,
                0.5681818f, 0.6373984f,

                0.3892045f, 0.7178862f,//嘴
                0.4308712f, 0.7089431f,
                0.46875f, 0.701626f,
                0.5f, 0.7105691f,
                0.532197f, 0.701626f,
                0.5681818f, 0.7089431f,
                0.6098485f, 0.7186992f,
                0.5691288f, 0.7439024f,
                0.5416667f, 0.7593496f,
                0.5f, 0.7634146f,
                0.4602273f, 0.7585366f,
                0.4318182f, 0.7447154f,
                0.4043561f, 0.7195122f,

                0.4583333f, 0.7219512f,
                0.5f, 0.7252033f,
                0.5416667f, 0.7219512f,
                0.5956439f, 0.7203252f,
                0.5293561f, 0.7284553f,
                0.5f, 0.7292683f,
                0.469697f, 0.7276423f,

                0.3721591f, 0.4886179f,
                0.6268939f, 0.4886179f,

                0.3030303f, 0.6536585f,
                0.6988636f, 0.6544715f,

                0.2992424f, 0.3495935f,
                0.3712121f, 0.3430894f,
                0.5f, 0.3430894f,
                0.6297348f, 0.3447154f,
                0.6979167f, 0.3504065f,

                0f, 0.001626f,//前额
                0.5f, 0.000813f,
                0.9952652f, 0.000813f,

                0.0018939f, 0.5821138f,
                0.9943182f, 0.6138211f,

                0f, 0.996748f,
                0.5f, 0.997561f,
                0.9952652f, 0.996748f,
                0.5f, 0.643902f
        };

        // Truncates toward zero; for example, 0.5 on a 300-wide mask gives 150.
        int[] templPos = new int[TempLocalPos.length];
        for (int i = 0; i < templPos.length / 2; i++)
        {
            templPos[2 * i] = (int) (TempLocalPos[2 * i] * Width);
            templPos[2 * i + 1] = (int) (TempLocalPos[2 * i + 1] * Height);
        }

        return templPos;
    }

    /**
     * Expects at least 106 points. Returns 242 ints (121 points): the first 106 copied, then 15
     * derived from them by reflections and offsets, all truncated to int.
     */
    private static int[] computeExtendedPoints(PointF[] pts)
    {
        float[] res = new float[121 * 2];
        for (int i = 0; i < 106; i++) {
            res[2 * i] = pts[i].x;
            res[2 * i + 1] = pts[i].y;
        }
        float pt1x = pts[35].x;
        float pt1y = pts[35].y;

        float pt3x = pts[40].x;
        float pt3y = pts[40].y;

        float pt4x = pts[72].x;
        float pt4y = pts[72].y;

        float c1x = pt1x * pt1x;
        float c3x = pt3x * pt3x;
        float tempy = pt1y - pt3y;
        float twoPt1x = pt1x * 2;
        float twoPt3xTempy = pt3x * 2 * tempy;
        float tempx = pt1x - pt3x;
        // ly is the squared distance between points 35 and 40. If they coincide it is zero, and
        // the float divisions below yield infinities or NaN, which the final int cast turns into
        // integer extremes or 0.
        float ly = tempx * tempx + tempy * tempy;

        // 以35、40两点连线为轴，求72点的对称点
        float tx_8_1_ = (c1x * pt4x + c3x * pt4x - pt4x * tempy * tempy
                - (pt4x * pt3x + (pt3y - pt4y) * tempy) * twoPt1x + (pt1y - pt4y) * twoPt3xTempy) / (ly);
        float twoTempx = tempx * 2;
        float negCross = -pt3x * pt1y;
        float cross = pt1x * pt3y;
        float diffProduct = (tempx + pt1y - pt3y) * (tempx - pt1y + pt3y);
        float ty_8_1_ = ((pt4x * tempy + negCross + cross) * twoTempx - pt4y * diffProduct) / (ly);

        float pt5x = pts[75].x;
        float pt5y = pts[75].y;

        // 同一轴上求75点的对称点
        float tx_8_7_ = (c1x * pt5x + c3x * pt5x - pt5x * tempy * tempy
                - twoPt1x * (pt3x * pt5x + tempy * (pt3y - pt5y)) + twoPt3xTempy * (pt1y - pt5y)) / (ly);
        float ty_8_7_ = (twoTempx * (negCross + pt5x * tempy + cross) - diffProduct * pt5y) / (ly);

        // Midpoint of the two reflected points; points 108 to 112 are spread along the line
        // through it.
        float tx_8_5_ = (tx_8_1_ + tx_8_7_) / 2;
        float ty_8_5_ = (ty_8_1_ + ty_8_7_) / 2;

        // Points 106 and 107 are the midpoints of landmark pairs 4/84 and 29/90.
        res[2 * 106] = (pts[4].x + pts[84].x) / 2;
        res[2 * 106 + 1] = (pts[4].y + pts[84].y) / 2;
        res[2 * 107] = (pts[29].x + pts[90].x) / 2;
        res[2 * 107 + 1] = (pts[29].y + pts[90].y) / 2;

        // Steps of one third of the half-span, on both sides of the midpoint. With reflections at
        // (0,0) and (6,0) the midpoint is (3,0), and points 108 to 112 get x = -1, 1, 3, 5, 7.
        res[2 * 108] = tx_8_5_ + (tx_8_1_ - tx_8_5_) / 3 * 4;
        res[2 * 108 + 1] = ty_8_5_ + (ty_8_1_ - ty_8_5_) / 3 * 4;
        res[2 * 109] = tx_8_5_ + (tx_8_1_ - tx_8_5_) / 3 * 2;
        res[2 * 109 + 1] = ty_8_5_ + (ty_8_1_ - ty_8_5_) / 3 * 2;
        res[2 * 110] = tx_8_5_;
        res[2 * 110 + 1] = ty_8_5_;
        res[2 * 111] = tx_8_5_ + (tx_8_7_ - tx_8_5_) / 3 * 2;
        res[2 * 111 + 1] = ty_8_5_ + (ty_8_7_ - ty_8_5_) / 3 * 2;
        res[2 * 112] = tx_8_5_ + (tx_8_7_ - tx_8_5_) / 3 * 4;
        res[2 * 112 + 1] = ty_8_5_ + (ty_8_7_ - ty_8_5_) / 3 * 4;

        // pt2 and pt6 push points 29 and 3 outward by half their distance, away from the midpoint
        // between them.
        float midX = (pts[29].x + pts[3].x) / 2;
        float midY = (pts[29].y + pts[3].y) / 2;
        float pt2x = pts[29].x + pts[29].x - midX;
        float pt2y = pts[29].y + pts[29].y - midY;
        float pt6x = pts[3].x + pts[3].x - midX;
        float pt6y = pts[3].y + pts[3].y - midY;
        // pt7 mirrors point 45 through the midpoint of the reflected pair, and pt8 mirrors point
        // 93 through point 16.
        float pt7x = tx_8_5_ * 2 - pts[45].x;
        float pt7y = ty_8_5_ * 2 - pts[45].y;
        float pt8x = pts[16].x * 2 - pts[93].x;
        float pt8y = pts[16].y * 2 - pts[93].y;

        // The outward offsets of pt6 and pt2 are reused to shift pt7 and pt8 sideways, giving
        // points 113, 115, 118 and 120.
        float offset6x = pt6x - midX;
        res[2 * 113] = pt7x + offset6x;
        float offset6y = pt6y - midY;
        res[2 * 113 + 1] = pt7y + offset6y;
        res[2 * 114] = pt7x;
        res[2 * 114 + 1] = pt7y;
        float offset2x = pt2x - midX;
        res[2 * 115] = pt7x + offset2x;
        float offset2y = pt2y - midY;
        res[2 * 115 + 1] = pt7y + offset2y;
        res[2 * 116] = pt6x;
        res[2 * 116 + 1] = pt6y;
        res[2 * 117] = pt2x;
        res[2 * 117 + 1] = pt2y;
        res[2 * 118] = offset6x + pt8x;
        res[2 * 118 + 1] = offset6y + pt8y;

        PointF eyeMid = new PointF((pts[74].x + pts[77].x) / 2, (pts[74].y + pts[77].y) / 2);
        // A factor of 1.5 goes from the midpoint of points 74 and 77 past point 16 by half their
        // distance.
        PointF extended = interpolatePoint(eyeMid, pts[16], 1.5f);
        res[2 * 119] = extended.x;
        res[2 * 119 + 1] = extended.y;
        res[2 * 120] = pt8x + offset2x;
        res[2 * 120 + 1] = pt8y + offset2y;

        // The cast truncates toward zero, so -1.7 becomes -1 and 2.9 becomes 2.
        int[] r = new int[res.length];
        for (int i = 0; i < res.length; i++)
        {
            r[i] = (int) res[i];
        }

        return r;
    }

    /**
     * Linear interpolation: v = 0 returns point, v = 1 returns point1, and values above 1
     * extrapolate beyond point1.
     */
    private static PointF interpolatePoint(PointF point, PointF point1, float v)
    {
        return new PointF(point.x + (point1.x - point.x) * v,point.y + (point1.y - point.y) * v);
    }

    /**
     * Pairs up the flat coordinates, then adds one more point to the 121 extended ones, giving the
     * 122 points the triangle list and mask template need.
     */
    private static int[] toExtendedIntPoints(float[] points)
    {
        PointF[] values = new PointF[points.length / 2];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = new PointF(points[2 * i],points[2 * i + 1]);
        }
        int[] result = new int[122 * 2];
        int[] Extenedpoints = computeExtendedPoints(values);
        for (int i = 0; i < Extenedpoints.length; i++)
        {
            result[i] = Extenedpoints[i];
        }
        // 取6、26两点的中点
        result[242] = (int) ((result[12] + result[52]) * 0.5f);
        result[243] = (int) ((result[13] + result[53]) * 0.5f);
        return result;
    }}
