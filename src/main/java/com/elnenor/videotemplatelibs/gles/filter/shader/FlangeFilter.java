/*
 * Produces a chromatic flange effect. The fragment shader samples the input once at the pixel and
 * three more times at a small time-driven offset, one sample per color channel, then blends the
 * two colors. Construction compiles the inline shader pair through BaseFilter, onInitLocations
 * fetches the iTime location, and onDrawStart writes the current intensity into it before each
 * draw. The second constructor accepts other shader sources, and iTime still reaches them only if
 * they declare it.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class FlangeFilter extends BaseFilter {

    /**
     * Location of iTime in the linked program. It is -1 when the shader lacks that uniform, and
     * glUniform1f then ignores the write.
     */
    private int timeLocation;

    public FlangeFilter(Context context) {

        // The vertex shader transforms position by uMVPMatrix and the texture coordinate by
        // uTexMatrix. In the fragment shader the offset is in texture units: the depth is divided
        // by the fixed 512 texture size and scaled by a sine remapped to 0..1, so the x offset
        // peaks at 9/512 ≈ 0.0176. The mix works out to a + b − 0.5 per channel. For a = b = 0.5
        // the result is 0.5, and for a = b = 1 it is 1.5, clamped to 1. fract wraps coordinates
        // that cross an edge, and alpha is forced to 1.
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
                "precision highp float;\n" +
                        "\n" +
                        " varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        "\n" +
                        " uniform highp float iTime;\n" +
                        "\n" +
                        "\n" +
                        " float c_depthX = 9.0;  // in pixels, how far on the x axis the flange moves\n" +
                        " float c_depthY = 2.0;  // in pixels, how far on the y axis the flange moves\n" +
                        " float c_frequencyX = 4.3; // in Hz, the frequency of the sine wave controling the x axis flange\n" +
                        " float c_frequencyY = 7.14; // in Hz, the frequency of the sine wave controling the x axis flange\n" +
                        " float c_textureSize = 512.0;\n" +
                        "\n" +
                        " void main() {\n" +
                        "\n" +
                        "     float c_pixelSize = (1.0 / c_textureSize);\n" +
                        "     // interactive mode settings\n" +
                        "     //     if (iMouse.z > 0.0)\n" +
                        "     //     {\n" +
                        "     //         c_frequencyX = 100.0 * iMouse.x / iResolution.x;\n" +
                        "     //         c_depthX = 25.0 * iMouse.y / iResolution.y;\n" +
                        "     //         c_frequencyY = 0.0;\n" +
                        "     //         c_depthY = 0.0;\n" +
                        "     //     }\n" +
                        "\n" +
                        "     // calculate the uv and offset for our uv\n" +
                        "     highp vec2 uv = textureCoordinate;\n" +
                        "\n" +
                        "     highp vec2 offset = vec2(\n" +
                        "                              (sin(iTime*c_frequencyX) * 0.5 + 0.5) * c_pixelSize*c_depthX,\n" +
                        "                              (sin(iTime*c_frequencyY) * 0.5 + 0.5) * c_pixelSize*c_depthY\n" +
                        "                              );\n" +
                        "\n" +
                        "     // get our value and our offset value\n" +
                        "\n" +
                        "     highp vec3 a = texture2D(inputImageTexture, fract(uv)).rgb;\n" +
                        "     highp vec3 b = vec3(\n" +
                        "                         texture2D(inputImageTexture, fract(uv + offset.xy)).r,\n" +
                        "                         texture2D(inputImageTexture, fract(uv + offset.yx)).g,\n" +
                        "                         texture2D(inputImageTexture, fract(uv + vec2(offset.y, -offset.x))).b\n" +
                        "                         );\n" +
                        "\n" +
                        "     //     vec3 a = texture2D(inputImageTexture, fract(uv)).rgb;\n" +
                        "     //     vec3 b = texture2D(inputImageTexture, fract(uv + offset)).rgb;\n" +
                        "\n" +
                        "     // convert from 0-1 space to -1 to 1 space so we can have cancelation when doing addition\n" +
                        "     a = a * 2.0 - 1.0;\n" +
                        "     b = b * 2.0 - 1.0;\n" +
                        "\n" +
                        "     // add (mix)\n" +
                        "     highp vec3 color = a + b;\n" +
                        "\n" +
                        "     // convert from -1 to 1 space to 0 to 1 space again\n" +
                        "     color = color * 0.5 + 0.5;\n" +
                        "\n" +
                        "     // set the color\n" +
                        "     gl_FragColor = vec4(clamp(color, 0.0, 1.0), 1.0);\n" +
                        " }");

    }


    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Intensity goes in unscaled, so the sine frequencies act per unit of intensity. An iTime
        // of 1 with frequency 4.3 already turns the x wave through 4.3 radians.
        GLES20.glUniform1f(timeLocation, intensity);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }

    /**
     * Compiles the given sources instead of the inline pair, and onInitLocations still looks up
     * iTime by name.
     */
    public FlangeFilter(Context context, String vs, String fs) {
        super(context, vs, fs);
    }
}
