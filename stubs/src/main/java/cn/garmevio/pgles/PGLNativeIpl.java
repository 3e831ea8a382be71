// Stand-in for the PocoGLES native library (libPocoGLES, not present here): every entry point does nothing and returns 0 handles, so GL effects that need it draw nothing extra.
package cn.garmevio.pgles;

import android.content.Context;

public class PGLNativeIpl {
    public static void PGLNativeInit(Context context) {
    }

    public static long blusherFilterInit() {
        return 0L;
    }

    public static long eyebrowFilterInit() {
        return 0L;
    }

    public static long initSegmentDrawEdgeFilter() {
        return 0L;
    }

    public static void RenderMakeupBlusher(long blusherFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture, CRenderHelper.PORSCGLTexture maskTex, boolean left) {
    }

    public static void RenderEyebrow(long eyebrowFilter, CRenderHelper.PORSCGLFramebuffer outputFramebuffer, CRenderHelper.PORSCGLTexture inputTexture, boolean isRight) {
    }

    public static void updateMakeupBlusherParams(long blusherFilter, float[] data, float intensity, int isLeft) {
    }

    public static void updateEyeBrowParams(long eyebrowFilter, CRenderHelper.PORSCGLTexture maskTex, float intensity, int isLeft, float[] leftData, float[] rightData, int position) {
    }

    public static void releaseEyebrowFilter(long eyebrowFilter) {
    }

    public static void releaseBlusherFilter(long blusherFilter) {
    }

    public static void updateAndGenSingleChannelTexture(long filter, byte[] data, int width, int height, float[] mvpMatrix, float[] texMatrix) {
    }

    public static void updateStaticRenderBackgroundTexture(long filter, CRenderHelper.PORSCGLTexture texture) {
    }

    public static void updateDynamicRenderBackgroundTextureID(long filter, int textureId) {
    }

    public static void updateSegmentEdgeColorValue(long filter, int color) {
    }

    public static void updateSegmentEdgeWidthRangeValue(long filter, float width) {
    }

    public static void renderSegmentDrawEdgeFilter(long filter, CRenderHelper.PORSCGLFramebuffer out, CRenderHelper.PORSCGLFramebuffer work, CRenderHelper.PORSCGLTexture input, boolean useStaticBackground) {
    }

    public static void releaseSegmentDrawEdgeFilter(long filter) {
    }
}
