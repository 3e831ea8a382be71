package my.CalneVex;

import android.graphics.Bitmap;

public class CalneVexProcess {

    static {
        // Loaded once when the class initialises, before any native call can run.
        System.loadLibrary("gauss_blur");
    }


    /**
     * 高斯模糊
     * @param pix 像素数组
     * @param w   像素宽
     * @param h   像素高
     * @param radius 半径
     * @param cores 选择线程数
     */
    public static native int blur(int[] pix, int w, int h, double radius, int cores);

    /**
     * 区域选择
     * @param pix        像素数组
     * @param w          像素宽
     * @param h          像素高
     * @param r1         内圆半径
     * @param r2         外圆半径
     * @param centerX    圆心X坐标
     * @param centerY    圆心Y坐标
     */
    public static native int circleMask(int[] pix, int w, int h, int r1, int r2, int centerX, int centerY);

    /**
     * 分片模糊
     * @param pix 像素数组
     * @param w   像素宽
     * @param h   像素高
     * @param r1  内圆半径
     * @param r2  外圆半径
     * @param centerX  圆心X坐标
     * @param centerY  圆心Y坐标
     * @param radius   模糊半径
     * @param pass     模糊次数
     */
    public static native int cricleBlur(int[] pix, int w, int h, int r1, int r2, int centerX, int centerY, int radius, int pass);

    /**
     * 线性选择
     * @param pix    像素数组
     * @param w      像素宽
     * @param h      像素高
     * @param r      半径
     * @param offset 偏移
     * @param angle  重心角度
     * @param x      中心坐标左边
     * @param y      中心坐标Y坐标
     */
    public static native int linearMask(int[] pix, int w, int h, int r, int offset, float angle, int x, int y);


    /**
     * 线性模糊
     * @param pix   像素数组
     * @param w     像素宽
     * @param h     像素高
     * @param r     半径
     * @param offset offset
     * @param angle angle
     * @param x      X坐标
     * @param y      Y坐标
     * @param radius 半径
     * @param pass  次数
     */
    public static native int linearBlur(int[] pix, int w, int h, int r, int offset, float angle, int x, int y, int radius, int pass);

    // 成员变量
    public static final int MODE_CIRCLE = 0;
    public static final int MODE_LINEAR = 1;
    public static final int MODE_NONE = 2;
    public static int mode = MODE_NONE;

    protected static float defaultLinearX = 0.5f;
    protected static float defaultLinearY = 0.5f;
    protected static float defaultLinearOffset = 0.2f;
    protected static float defaultLinearRadius = 0.2f;
    protected static float defaultLinearAngle = 0.0f;
    protected static float defaultCircleX = 0.5f;
    protected static float defaultCircleY = 0.5f;
    protected static float defaultCircleInnerRadius = 0.2f;
    protected static float defaultCircleOuterOffset = 0.2f;
    protected static int defaultBlurRadius = 3;

    protected static float linearX = 0.5f;
    protected static float linearY = 0.5f;
    protected static float linearOffset = 0.2f;
    protected static float linearRadius = 0.2f;
    protected static float linearAngle = 0.0f;
    protected static float circleX = 0.5f;
    protected static float circleY = 0.5f;
    protected static float circleInnerRadius = 0.2f;
    protected static float circleOuterOffset = 0.2f;
    protected static int blurRadius = 3;
    protected static int passCount = 2;

    public static void setLinearParams(float x, float y, float offset, float radius, float angle) {
        linearX = x;
        linearY = y;
        linearOffset = offset;
        linearRadius = radius;
        linearAngle = angle;
        // Setting band parameters also makes linear the current mode.
        mode = MODE_LINEAR;
    }
    public static void setCircleParams(float x, float y, float innerRadius, float outerOffset) {
        circleX = x;
        circleY = y;
        circleInnerRadius = innerRadius;
        circleOuterOffset = outerOffset;
        // Setting ring parameters also makes circle the current mode.
        mode = MODE_CIRCLE;
    }
    public static void setBlurRadius(int radius) {
        blurRadius = radius;
    }
    public static void setPassCount(int count) {
        passCount = count;
    }
    public static void resetParams() {
        linearX = 0.5f;
        linearY = 0.5f;
        linearOffset = 0.2f;
        linearRadius = 0.2f;
        linearAngle = 0.0f;
        circleX = 0.5f;
        circleY = 0.5f;
        circleInnerRadius = 0.2f;
        circleOuterOffset = 0.2f;
        blurRadius = 3;
        passCount = 2;
    }
    public static Bitmap applyLinearBlur(Bitmap bitmap) {
        // With both band values zero the bitmap comes back untouched; otherwise its pixels are
        // overwritten in place, so it must be mutable.
        if (bitmap == null || (linearRadius == 0 && linearOffset == 0)) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // w*h must fit in an int or the array size overflows.
        int[] bmpArr = new int[w * h];
        bitmap.getPixels(bmpArr, 0, w, 0, 0, w, h);
        int max = w > h ? w : h;
        // Blur strength scales with the longer side at integer division, e.g. blurRadius 3 on
        // 1920x1080 gives 3*1920/480 = 12, and any side under 160 px gives 0.
        int radius = blurRadius * max / 480;
        // Band radius and offset scale with height only, and the centre scales x by width and y by
        // height.
        linearBlur(bmpArr, w, h, (int)(h * linearRadius), (int)(h * linearOffset),
                linearAngle, (int)(w * linearX), (int)(h * linearY), 5, radius);
        bitmap.setPixels(bmpArr, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap applyCircleBlur(Bitmap bitmap) {
        // With both ring values zero the bitmap comes back untouched; otherwise the same bitmap is
        // overwritten and returned.
        if (bitmap == null || (circleInnerRadius == 0 && circleOuterOffset == 0)) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] bmpArr = new int[w * h];
        bitmap.getPixels(bmpArr, 0, w, 0, 0, w, h);
        int max = w > h ? w : h;
        int offset = w < h ? w : h;
        int radius = blurRadius * max / 480;
        // Ring sizes are fractions of the shorter side, e.g. 1080x1920 with 0.2 and 0.2 gives
        // inner 216 and outer 216+216 = 432, while the centre uses w and h separately.
        int innerRadius = (int)(circleInnerRadius * offset);
        int outerRadius = innerRadius + (int)(circleOuterOffset * offset);
        cricleBlur(bmpArr, w, h, innerRadius, outerRadius,
                (int)(circleX * w), (int)(circleY * h), 5, radius);
        bitmap.setPixels(bmpArr, 0, w, 0, 0, w, h);
        return bitmap;
    }

}
