package com.elnenor.gl.filter.composite;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.gl.filter.base.AbstractFilter;

import java.nio.FloatBuffer;

/**
 * Draws the input texture with a layer texture blended over it. Blend types: 1 multiply,
 * 2 screen, 3 overlay, 4 add, 5 darken, 6 lighten, 7 soft light, 8 difference; any other value is
 * a normal (alpha) mix. The layer's strength is the data's alpha.
 */
public class CompositeFilter extends AbstractFilter {
    private static final String FRAGMENT =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "uniform sampler2D sLayer;\n" +
            "uniform int uBlendType;\n" +
            "uniform float uAlpha;\n" +
            "vec3 blend(vec3 b, vec3 l) {\n" +
            "    if (uBlendType == 1) return b * l;\n" +
            "    if (uBlendType == 2) return 1.0 - (1.0 - b) * (1.0 - l);\n" +
            "    if (uBlendType == 3) return mix(2.0 * b * l, 1.0 - 2.0 * (1.0 - b) * (1.0 - l), step(0.5, b));\n" +
            "    if (uBlendType == 4) return min(b + l, 1.0);\n" +
            "    if (uBlendType == 5) return min(b, l);\n" +
            "    if (uBlendType == 6) return max(b, l);\n" +
            "    if (uBlendType == 7) return mix(2.0 * b * l + b * b * (1.0 - 2.0 * l), sqrt(b) * (2.0 * l - 1.0) + 2.0 * b * (1.0 - l), step(0.5, l));\n" +
            "    if (uBlendType == 8) return abs(b - l);\n" +
            "    return l;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 base = texture2D(sTexture, vTextureCoord);\n" +
            "    vec4 layer = texture2D(sLayer, vTextureCoord);\n" +
            "    vec3 mixed = blend(base.rgb, layer.rgb);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, mixed, layer.a * uAlpha), base.a);\n" +
            "}\n";

    private int layerLoc;
    private int blendTypeLoc;
    private int alphaLoc;
    private CompositeData data;

    public CompositeFilter(Context context) {
        super(context);
    }

    @Override
    protected String getFragmentShader() {
        return FRAGMENT;
    }

    @Override
    protected void getGLSLValues() {
        super.getGLSLValues();
        layerLoc = GLES20.glGetUniformLocation(mProgramHandle, "sLayer");
        blendTypeLoc = GLES20.glGetUniformLocation(mProgramHandle, "uBlendType");
        alphaLoc = GLES20.glGetUniformLocation(mProgramHandle, "uAlpha");
    }

    public void setData(CompositeData data) {
        this.data = data;
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
                       int vertexStride, float[] texMatrix, FloatBuffer texCoordBuffer, int textureId, int texCoordStride) {
        useProgram();
        bindTexture(textureId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, data != null ? data.textureId : 0);
        GLES20.glUniform1i(layerLoc, 1);
        GLES20.glUniform1i(blendTypeLoc, data != null ? data.blendType : 0);
        GLES20.glUniform1f(alphaLoc, data != null ? data.alpha : 0f);
        bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texCoordBuffer, texCoordStride);
        drawArrays(firstVertex, vertexCount);
        unbindGLSLValues();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        unbindTexture();
        GLES20.glUseProgram(0);
    }
}
