package com.elnenor.gl.filter.beauty;

import android.content.Context;

import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.AbstractFilterGroup;

/**
 * 磨皮美白滤镜组：4 普通模式，5 风格模式(不美白)
 */
public class BeautyFilterGroup extends AbstractFilterGroup {

    private float smooth;
    private float whiten;

    public BeautyFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected AbstractFilter createFilter(int id) {
        SmoothFilter filter = new SmoothFilter(mContext);
        filter.keepWhiten = id != 5;
        filter.setParams(smooth, whiten);
        return filter;
    }

    public void setBeautyParams(float smooth, float whiten) {
        this.smooth = smooth;
        this.whiten = whiten;
        AbstractFilter filter = getFilter();
        if (filter instanceof SmoothFilter) {
            ((SmoothFilter) filter).setParams(smooth, whiten);
        }
    }

    /** Softens and lightens the picture by the two strengths (0..1). */
    public static class SmoothFilter extends AbstractFilter {

        private static final String FRAGMENT =
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform float uSmooth;\n" +
                "uniform float uWhiten;\n" +
                "uniform vec2 uStep;\n" +
                "void main() {\n" +
                "    vec4 c = texture2D(sTexture, vTextureCoord);\n" +
                "    vec4 b = (texture2D(sTexture, vTextureCoord + uStep) + texture2D(sTexture, vTextureCoord - uStep)\n" +
                "        + texture2D(sTexture, vTextureCoord + vec2(uStep.x, -uStep.y)) + texture2D(sTexture, vTextureCoord - vec2(uStep.x, -uStep.y))) * 0.25;\n" +
                "    vec3 s = mix(c.rgb, b.rgb, uSmooth);\n" +
                "    s = mix(s, 1.0 - (1.0 - s) * (1.0 - s), uWhiten);\n" +
                "    gl_FragColor = vec4(s, c.a);\n" +
                "}\n";

        private float smooth, whiten;
        private boolean keepWhiten = true;

        public SmoothFilter(Context context) {
            super(context);
        }

        @Override
        protected String getFragmentShader() {
            return FRAGMENT;
        }

        public void setParams(float smooth, float whiten) {
            this.smooth = smooth;
            this.whiten = keepWhiten ? whiten : 0f;
        }

        @Override
        protected void bindGLSLValues(float[] mvpMatrix, java.nio.FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                                      float[] texMatrix, java.nio.FloatBuffer texCoordBuffer, int texCoordStride) {
            super.bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texCoordBuffer, texCoordStride);
            android.opengl.GLES20.glUniform1f(android.opengl.GLES20.glGetUniformLocation(mProgramHandle, "uSmooth"), smooth);
            android.opengl.GLES20.glUniform1f(android.opengl.GLES20.glGetUniformLocation(mProgramHandle, "uWhiten"), whiten);
            android.opengl.GLES20.glUniform2f(android.opengl.GLES20.glGetUniformLocation(mProgramHandle, "uStep"),
                    mWidth > 0 ? 2f / mWidth : 0f, mHeight > 0 ? 2f / mHeight : 0f);
        }
    }
}
