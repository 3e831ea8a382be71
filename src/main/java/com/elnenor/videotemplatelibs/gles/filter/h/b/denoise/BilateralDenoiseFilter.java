/*
 * Blends each pixel of the input texture toward a local mean texture, weighting the blend down
 * where a variance texture is high. Low-variance areas therefore take more of the mean, and
 * high-variance areas keep more of the original. The caller supplies the mean and variance
 * textures through setTextureIds before drawing. initProgram looks up their sampler uniforms, and
 * onDrawStart binds them to texture units 1 and 2 together with the blurAlpha strength.
 */
package com.elnenor.videotemplatelibs.gles.filter.h.b.denoise;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class BilateralDenoiseFilter extends BaseFilter {
    private int texture2Location;
    private int texture3Location;
    private int blurAlphaLocation;
    private int texture2Id;
    private int texture3Id;
    /**
     * Overall strength, reset to 1.0 by initProgram, which is the only value this class assigns.
     * At 1.0, the shader's second mix returns the first mix's result unchanged.
     */
    private float blurAlpha;


    public BilateralDenoiseFilter(Context context) {
        // In the fragment shader, p ramps from 0 to 1 as the smaller of the input red and (mean
        // red minus 0.1) goes from 0.2 to 0.45. The blend weight toward the mean is 0.1 / (meanVar
        // + 0.1) * p * blurAlpha, where meanVar is the largest variance channel. With p = 1 and
        // blurAlpha = 1, a variance of 0 blends fully to the mean and a variance of 0.1 blends
        // halfway; output alpha is always 1.
        this(context,
                "attribute vec4 position;                                   \nattribute vec4 inputTextureCoordinate;                     \nvarying vec2 textureCoordinate;                            \nvarying vec2 textureCoordinate2;                           \nvarying vec2 textureCoordinate3;                           \nvoid main() {                                              \n    gl_Position = position;                                \n    textureCoordinate = inputTextureCoordinate.xy;         \n    textureCoordinate2 = inputTextureCoordinate.xy;        \n    textureCoordinate3 = inputTextureCoordinate.xy;        \n}                                                          \n",
                "precision mediump float;                                                               \nvarying vec2 textureCoordinate;                                                        \nvarying vec2 textureCoordinate2;                                                       \nvarying vec2 textureCoordinate3;                                                       \nuniform sampler2D inputImageTexture;                                                   \nuniform sampler2D inputImageTexture2;                                                  \nuniform sampler2D inputImageTexture3;                                                  \nuniform lowp float blurAlpha;                                                          \nvoid main() {                                                                          \n    lowp vec4 iColor = texture2D(inputImageTexture, textureCoordinate);                \n    lowp vec4 meanColor = texture2D(inputImageTexture2, textureCoordinate2);           \n    lowp vec4 varColor = texture2D(inputImageTexture3, textureCoordinate3);            \n    lowp float alpha = blurAlpha;                                                      \n    lowp float theta = 0.1;                                                            \n    mediump float p = clamp((min(iColor.r, meanColor.r - 0.1) - 0.2) * 4.0, 0.0, 1.0); \n    mediump float meanVar = max(max(varColor.r, varColor.g), varColor.b);              \n    mediump float kMin;                                                                \n    lowp vec3 resultColor;                                                             \n    kMin = (1.0 - meanVar / (meanVar + theta)) * p * alpha;                            \n    resultColor = mix(iColor.rgb, meanColor.rgb, kMin);                                \n    resultColor = mix(iColor.rgb, resultColor, alpha);                                 \n    gl_FragColor = vec4(resultColor, 1.0);                                             \n}                                                                                      \n");
    }

    public BilateralDenoiseFilter(Context context, String vertex, String fragment) {
        super(context, vertex, fragment);
    }

    /**
     * Stores the mean and variance texture ids used at the next draw; both are 0 until first set,
     * so they must be set before rendering.
     */
    public void setTextureIds(int tex2, int tex3) {
        texture2Id = tex2;
        texture3Id = tex3;
    }

    @Override
    public void initProgram() {
        super.initProgram();
        // These lookups come after super.initProgram so that program refers to the program these
        // uniforms belong to.
        texture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
        texture3Location = GLES20.glGetUniformLocation(program, "inputImageTexture3");
        blurAlphaLocation = GLES20.glGetUniformLocation(program, "blurAlpha");
        blurAlpha = 1.0f;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();

        // A sampler uniform takes a texture unit number, not a texture id. Each extra texture is
        // therefore bound on its own unit, and its uniform is set to that unit: 1 for the mean, 2
        // for the variance.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureTarget(), texture2Id);
        GLES20.glUniform1i(texture2Location, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(getTextureTarget(), texture3Id);
        GLES20.glUniform1i(texture3Location, 2);

        GLES20.glUniform1f(blurAlphaLocation, blurAlpha);
    }
}
