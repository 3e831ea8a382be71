/*
 * Blurs along one axis with five texture reads at 0, ±1.3846153 and ±3.2307692 times the texel
 * offset, with weights summing to about 1. The vertex shader passes positions and coordinates
 * through with no matrix, and the offset from setTexelOffset is sent as a uniform at every draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.h.b.denoise;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/** One-direction 9-tap Gaussian blur; the texel offset sets the direction and step. */
public class GaussianBlurFilter extends BaseFilter {
    private int offsetLocation;
    /**
     * Both start at 0, which makes every read hit the same point and draws the input unchanged
     * until setTexelOffset is called.
     */
    private float offsetX, offsetY;

    public GaussianBlurFilter(Context context) {
        super(context,
                "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\n" +
                "void main() {\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}\n",
                "precision mediump float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\n" +
                "uniform vec2 texelOffset;\n" +
                "void main() {\n" +
                "    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * 0.2270270;\n" +
                "    sum += texture2D(inputImageTexture, textureCoordinate + texelOffset * 1.3846153) * 0.3162162;\n" +
                "    sum += texture2D(inputImageTexture, textureCoordinate - texelOffset * 1.3846153) * 0.3162162;\n" +
                "    sum += texture2D(inputImageTexture, textureCoordinate + texelOffset * 3.2307692) * 0.0702702;\n" +
                "    sum += texture2D(inputImageTexture, textureCoordinate - texelOffset * 3.2307692) * 0.0702702;\n" +
                "    gl_FragColor = sum;\n" +
                "}\n");
    }

    /**
     * Values are in texture coordinates: (1/720, 0) on a 720-wide input reads about 1.4 and 3.2
     * pixels to each side horizontally.
     */
    public void setTexelOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        offsetLocation = GLES20.glGetUniformLocation(program, "texelOffset");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform2f(offsetLocation, offsetX, offsetY);
    }
}
