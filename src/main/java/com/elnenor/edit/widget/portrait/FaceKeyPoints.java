/*
 * Estimates a normalized centre point for one side of a face from a flat array of normalized
 * landmark x,y pairs. computeFaceCenter takes the three pairs chosen by pickKeyPoints plus the
 * pairs at indices 26/27 and 34/35, works on them in pixels, and divides the result back by the
 * image size.
 */
package com.elnenor.edit.widget.portrait;

public class FaceKeyPoints {

    /**
     * Reads indices 0, 22 and 46 (each with the next value) on the left side and 4, 30 and 58 on
     * the right, so the array needs at least 48 or 60 values.
     */
    public static float[] pickKeyPoints(float[] allPoints, boolean isRightSide) {
        float[] keyPoints = new float[6];

        if (!isRightSide) {
            keyPoints[0] = allPoints[0];
            keyPoints[1] = allPoints[1];
            keyPoints[2] = allPoints[22];
            keyPoints[3] = allPoints[23];
            keyPoints[4] = allPoints[46];
            keyPoints[5] = allPoints[47];
        } else {
            keyPoints[0] = allPoints[4];
            keyPoints[1] = allPoints[5];
            keyPoints[2] = allPoints[30];
            keyPoints[3] = allPoints[31];
            keyPoints[4] = allPoints[58];
            keyPoints[5] = allPoints[59];
        }

        return keyPoints;
    }

    public static float[] computeFaceCenter(float[] allPoints, int width, int height, boolean isRightSide) {
        int left_eye_x;
        int left_eye_y;
        int right_eye_x;
        int right_eye_y;
        int chin_y;

        int middle_left_x;
        int middle_left_y;
        int middle_right_x;
        int middle_right_y;

        int[] points = new int[6];

        float[] resultPoints = pickKeyPoints(allPoints, isRightSide);

        for (int i = 0; i < 3; i++) {
            points[i * 2] = (int) (resultPoints[i * 2] * width);
            points[i * 2 + 1] = (int) (resultPoints[i * 2 + 1] * height);
        }

        // 讀取中心脸点坐标
        middle_left_x = (int) (allPoints[26] * width);
        middle_left_y = (int) (allPoints[27] * height);
        middle_right_x = (int) (allPoints[34] * width);
        middle_right_y = (int) (allPoints[35] * height);

        // 初始化左右眼和下巴坐标
        left_eye_x = points[0];
        left_eye_y = points[1];
        right_eye_x = points[2];
        right_eye_y = points[3];
        chin_y = points[5];

        float[] center = new float[2];

        // Distance from the second key point to the 26/27 pair on the left side or to the 34/35
        // pair on the right.
        double face_width = 0;
        if (!isRightSide) {
            face_width = Math.sqrt((right_eye_x - middle_left_x) * (right_eye_x - middle_left_x) + (right_eye_y - middle_left_y) * (right_eye_y - middle_left_y));
        } else {
            face_width = Math.sqrt((right_eye_x - middle_right_x) * (right_eye_x - middle_right_x) + (right_eye_y - middle_right_y) * (right_eye_y - middle_right_y));
        }
        double angle = Math.atan2(middle_right_y - middle_left_y, middle_right_x - middle_left_x);

        int[] pointCenter = new int[2];

        // The shift is a fifth of that distance times |cos| of the middle pairs' slope; e.g. x
        // values 400 and 600, distance 100 and a level slope give 520 on the left and 480 on the
        // right.
        if (true == isRightSide) {

            pointCenter[0] = (int) ((left_eye_x + right_eye_x) / 2.0 - Math.abs(face_width / 5 * Math.cos(angle)));
        } else {

            pointCenter[0] = (int) ((left_eye_x + right_eye_x) / 2.0 + Math.abs(face_width / 5 * Math.cos(angle)));
        }

        pointCenter[1] = (int) (((left_eye_y + chin_y) / 2f + right_eye_y) / 2f);

        // A zero width or height makes these values non-finite.
        center[0] = pointCenter[0] / (float) width;
        center[1] = pointCenter[1] / (float) height;

        return center;
    }
}
