/*
 * Inverts the input colors on and off over time. The fragment shader replaces rgb with 1 − rgb,
 * keeping alpha, whenever mod(iTime, 0.25) is below 0.125, and passes the pixel through otherwise.
 * onInitLocations resolves iTime after the program is linked, and onDrawStart feeds it the scaled
 * intensity on each draw. The flip therefore follows whatever intensity the caller sets.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class InvertBlinkFilter extends BaseFilter {

    /**
     * Uniform location resolved in onInitLocations. It is -1 if a shader passed to the second
     * constructor has no iTime, and the upload is then ignored.
     */
    private int timeLocation;

    public InvertBlinkFilter(Context context) {
        this(context,
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                        "}",
                "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        "\n" +
                        " uniform highp float iTime;\n" +
                        "\n" +
                        " void main() {\n" +
                        "\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "\n" +
                        "     if (mod(iTime,0.25) < 0.125) {\n" +
                        "         gl_FragColor = vec4((1.0 - gl_FragColor.rgb), gl_FragColor.w);\n" +
                        "     }\n" +
                        " }");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // intensity is in milliseconds and goes in as seconds, so the blink period is 0.25 s. For example,
        // 10100 gives mod 0.1 and is inverted, while 10200 gives mod 0.2 and is shown normally.
        GLES20.glUniform1f(timeLocation, intensity / 1000f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }

    /**
     * Accepts other shader sources, and onDrawStart still writes iTime by name.
     */
    public InvertBlinkFilter(Context context, String vs, String fs) {
        super(context, vs, fs);
    }
}
