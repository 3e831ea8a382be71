// Stand-in for the project's native beauty library (libPocoNativeFilter, not present here): beauty and face-shape calls leave the bitmap unchanged, except big eyes (bigeye) and skin tone (CameraSkinBeauty), done small in Java.
package com.elnenor.image;

import android.graphics.Bitmap;

public class PocoNativeFilter {
    public static void AutoShrinkFace(Bitmap bmp, int[] points, int count) {}
    public static void BaseHno(Bitmap bmp, int lx, int ly, int rx, int ry, int cx, int cy, int level) {}
    /** Skin tone, done small: each channel through the level's row of the table (rows of 256 bytes, one a level). */
    public static void CameraSkinBeauty(Bitmap bmp, byte[] data, int level) {
        int w = bmp.getWidth(), h = bmp.getHeight(), row = 256 * level;
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++)
            px[i] = px[i] & 0xff000000 | (data[row + (px[i] >> 16 & 255)] & 255) << 16 | (data[row + (px[i] >> 8 & 255)] & 255) << 8 | data[row + (px[i] & 255)] & 255;
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
    public static long CrazyDeformationInit(int width, int height) { return 0L; }
    public static void CrazyShapeBitmap(Bitmap bmp, long id) {}
    public static void LoadfilterWithNoMask(Bitmap bmp, Bitmap filterBmp) {}
    public static void NewManBeauty(Bitmap bmp, int[] face, int[] cover, int version, int level) {}
    public static void RealtimeSmallFace(Bitmap bmp, int[] points, int count, int strength) {}
    public static void ShapeTriMask(Bitmap bmp, Bitmap mask, int[] from, int[] to, int[] tri) {}
    public static void autoRemoveBlemsh(Bitmap bmp, int[] face, int[] cover) {}
    /** Big eyes, done small: magnifies the picture around the eye points (a, b) and (c, d), in pixels, within 0.4 of their distance, more for a higher level (0..100). */
    public static void bigeye(Bitmap bmp, int a, int b, int c, int d, int level) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        float r = 0.4f * (float) Math.hypot(c - a, d - b), k = level / 200f;
        int[] src = new int[w * h];
        bmp.getPixels(src, 0, w, 0, 0, w, h);
        int[] dst = src.clone();
        for (int[] eye : new int[][]{{a, b}, {c, d}})
            for (int y = Math.max(0, (int) (eye[1] - r)); y < Math.min(h, eye[1] + r); y++)
                for (int x = Math.max(0, (int) (eye[0] - r)); x < Math.min(w, eye[0] + r); x++) {
                    float dx = x - eye[0], dy = y - eye[1], q = (dx * dx + dy * dy) / (r * r);
                    if (q >= 1) continue;
                    // a point nearer the eye takes the picture from nearer still: magnified
                    int sx = Math.round(eye[0] + dx * (1 - k * (1 - q))), sy = Math.round(eye[1] + dy * (1 - k * (1 - q)));
                    dst[y * w + x] = src[Math.min(h - 1, Math.max(0, sy)) * w + Math.min(w - 1, Math.max(0, sx))];
                }
        bmp.setPixels(dst, 0, w, 0, 0, w, h);
    }
    public static void brightEye(Bitmap bmp, int a, int b, int c, int d, int level) {}
    public static void composite(Bitmap dst, Bitmap src, int x, int y, int w, int h, int a, int b, int c, int d, int e, int f, int g) {}
    public static void crazyCheekboneTri(long id, int[] points, int w, int h, float radius, float strength) {}
    public static void crazyEyeSmileShape(long id, int[] points, int w, int h, float a, float b, float c, float d, float e, float f) {}
    public static void crazyEyeTri(long id, int[] points, int w, int h, float dist, float angle) {}
    public static void crazyFaceShape(long id, float[] points, int w, int h, float a, float b, float c, float d, float e, float f, float g, Bitmap mask) {}
    public static void crazyHeadAndChinTri(long id, int[] points, int faces, int w, int h, float a, float b, float c) {}
    public static void crazyMouthTri(long id, int[] points, int w, int h, float ratio, float strength) {}
    public static void crazyNoseRoundTri(long id, int[] points, int w, int h, float x, float y) {}
    public static void crazyNoseShrinkTri(long id, int[] points, int w, int h, float strength) {}
    public static void manFaceShape(Bitmap bmp, int type, int[] points, int count, float[] params, float angle) {}
    public static void manFaceShape1(Bitmap bmp, int type, int[] points, int count, float[] params) {}
    public static void realtimeBeautyDefaultNoCache(Bitmap bmp, int[] camera, int[] model, int auto, int strength) {}
    public static void realtimeBeautyV2(Bitmap bmp, String spPath, String allPath, int[] face, int[] cover, int version, int level, int mirror) {}
    public static void realtimeDefault(Bitmap bmp, int[] face, int[] cover, int level) {}
    public static void releaseDeformation(long id) {}
    public static void remove_circle(Bitmap bmp, int a, int b, int c, int d, int level) {}
    public static void smile(Bitmap bmp, int lx, int ly, int rx, int ry, int cx, int cy, int level) {}
    public static void star_circle(Bitmap bmp, int lx, int ly, int rx, int ry, int cx, int cy, int mx, int my, int bx, int by, int level) {}
    public static void star_oval(Bitmap bmp, int lx, int ly, int rx, int ry, int cx, int cy, int mx, int my, int bx, int by, int level) {}
    public static void star_v(Bitmap bmp, int lx, int ly, int rx, int ry, int cx, int cy, int mx, int my, int bx, int by, int level) {}
    public static void userSkinAdjust(Bitmap bmp, int level) {}
    public static void whiteTeeth(Bitmap bmp, Bitmap mask, int left, int top, int w, int h, int[] lip, int strength) {}
}
