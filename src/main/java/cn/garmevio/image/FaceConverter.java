/*
 * Splits flat tracker arrays for a whole frame into one PocoFace per face. Each face's points,
 * rect, eye centres and pose angles are cut out by index, and the matching entry of
 * FaceDataUtils.faceActionUtils is attached when there is one. isFront is passed on as the mirror
 * flag, so front-camera faces get x flipped. reset clears that shared action state.
 */
package cn.garmevio.image;

/**
 * 把关键点检测结果(像素坐标)转换为 PocoFace：每张脸 points 为 x,y 对，rects 为 left, top, width,
 * height，poses 为 pitch, yaw, roll，eyes 为左右眼球中心 x,y
 */
public final class FaceConverter {
    private FaceConverter() {
    }

    public static PocoFace[] toPocoFaces(int trackerType, float[] points, int faceNum, boolean isFront, int width, int height,
                                         int orientation, int angle, float[] poses, float[] eyes, float[] rects) {
        if (points == null || faceNum <= 0) {
            return null;
        }
        // Points are split evenly: 212 values over 2 faces give 106 each. An odd share is cut to
        // whole x,y pairs, so 107 becomes 106, and any values left at the end are ignored.
        int perFace = points.length / faceNum;
        perFace -= perFace % 2;
        PocoFace[] faces = new PocoFace[faceNum];
        for (int i = 0; i < faceNum; i++) {
            float[] pts = slice(points, i * perFace, perFace);
            // A missing or too short rects or eyes array gives null for that face instead of
            // failing, and missing poses give angles of 0.
            float[] rect = slice(rects, i * 4, 4);
            float[] eye = slice(eyes, i * 4, 4);
            float pitch = value(poses, i * 3);
            float yaw = value(poses, i * 3 + 1);
            float roll = value(poses, i * 3 + 2);
            PocoFaceActionUtils action = FaceDataUtils.faceActionUtils != null && i < FaceDataUtils.faceActionUtils.length
                    ? FaceDataUtils.faceActionUtils[i] : null;
            faces[i] = new PocoFace(pts, rect, null, null, eye, null, isFront, roll, yaw, pitch, width, height, action, 0);
        }
        return faces;
    }

    /** Clears the per-face action state (FaceDataUtils.resetFaceAction). */
    public static void reset(boolean resetAll) {
        FaceDataUtils.resetFaceAction(resetAll);
    }

    private static float[] slice(float[] src, int from, int len) {
        if (src == null || from < 0 || from + len > src.length) {
            return null;
        }
        float[] out = new float[len];
        System.arraycopy(src, from, out, 0, len);
        return out;
    }

    private static float value(float[] src, int index) {
        return src != null && index >= 0 && index < src.length ? src[index] : 0f;
    }
}
