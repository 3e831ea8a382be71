/*
 * Draws, per pixel, the squared difference between its main input texture and a second texture
 * given by setSecondTexture, scaled and clamped so it fits in an ordinary color texture.
 * initProgram finds the second texture's sampler location, and onDrawStart binds that texture to
 * unit 1.
 */
package com.elnenor.videotemplatelibs.gles.filter.h.b.denoise;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/**
 * 功能：计算两张纹理差值平方的过滤器
 */
public class DiffSquareFilter extends BaseFilter {
    private int texture2Location;
    /**
     * Id of the second texture, bound at the next draw; it is 0 until setSecondTexture is called.
     */
    private int secondTextureId;

    public DiffSquareFilter(Context context) {
        // Each channel is min(50 * d * d, 1), where d is the difference between the two samples.
        // So d = 0.1 gives 0.5, any |d| above about 0.141 saturates at 1, and output alpha is
        // always 1.
        this(context,
                "attribute vec4 position;                                   \nattribute vec4 inputTextureCoordinate;                     \nvarying vec2 textureCoordinate;                            \nvarying vec2 textureCoordinate2;                           \nvoid main() {                                              \n    gl_Position = position;                                \n    textureCoordinate = inputTextureCoordinate.xy;         \n    textureCoordinate2 = inputTextureCoordinate.xy;        \n}                                                          \n",
                "precision mediump float;                                                       \nvarying vec2 textureCoordinate;                                                \nvarying vec2 textureCoordinate2;                                               \nuniform sampler2D inputImageTexture;                                           \nuniform sampler2D inputImageTexture2;                                          \nvoid main() {                                                                  \n    lowp vec4 iColor = texture2D(inputImageTexture, textureCoordinate);        \n    lowp vec4 meanColor = texture2D(inputImageTexture2, textureCoordinate2);   \n    highp vec4 diffColor = iColor - meanColor;                                 \n    diffColor.r = min(diffColor.r * 50.0 * diffColor.r, 1.0);                  \n    diffColor.g = min(diffColor.g * 50.0 * diffColor.g, 1.0);                  \n    diffColor.b = min(diffColor.b * 50.0 * diffColor.b, 1.0);                  \n    gl_FragColor = vec4(diffColor.rgb, 1.0);                                   \n}                                                                              \n");
    }

    public DiffSquareFilter(Context context, String vertex, String fragment) {
        super(context, vertex, fragment);
    }

    public void setSecondTexture(int texId)
    {
        secondTextureId = texId;
    }
    @Override
    public void initProgram() {
        super.initProgram();
        // The lookup must follow super.initProgram so that program refers to the program holding
        // this uniform.
        texture2Location = GLES20.glGetUniformLocation(program, "inputImageTexture2");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // The second texture goes to unit 1, and the sampler uniform is set to that unit number
        // rather than to the texture id.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureTarget(), secondTextureId);
        GLES20.glUniform1i(texture2Location, 1);
    }
}
