package com.elnenor.gl.filter.camera;

import android.content.Context;

import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.AbstractFilterGroup;

/**
 * 相机输入滤镜组：把相机的 OES 纹理转成 2D 画面(链首，槽 0)
 */
public class CameraFilterGroup extends AbstractFilterGroup {

    private boolean beautyEnable;
    private byte[] previewFrame;
    private int frameWidth, frameHeight;

    public CameraFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected AbstractFilter createFilter(int id) {
        return new CameraFilter(mContext);
    }

    /** The preview arrives as an OES texture; no YUV path here. */
    public boolean isYuvFilter() {
        return false;
    }

    public boolean canSwitchToYuvFilter() {
        return true;
    }

    public boolean hasBeauty() {
        return false;
    }

    public void setBeautyEnable(boolean enable) {
        beautyEnable = enable;
    }

    public void updatePreviewFrame(byte[] data, int width, int height) {
        previewFrame = data;
        frameWidth = width;
        frameHeight = height;
    }

    /** Samples the camera's external texture. */
    public static class CameraFilter extends AbstractFilter {

        private static final String FRAGMENT_SHADER_EXT =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n";

        public CameraFilter(Context context) {
            super(context);
        }

        @Override
        protected String getFragmentShader() {
            return FRAGMENT_SHADER_EXT;
        }

        @Override
        public int getTextureTarget() {
            return externalTarget();
        }
    }
}
