/*
 * Splits the input into red, green and blue images that jump sideways by a random amount whenever
 * the time value changes. onDrawStart sends intensity / 1000 as iTime. The fragment shader hashes
 * the fractional part of that time into a pseudo-random strength, which scales fixed horizontal
 * offsets for the red and blue channels while green stays in place.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class RgbSplitFilter extends BaseFilter {

    private int timeLocation;

    public RgbSplitFilter(Context context) {
        // The sampling loop runs about 50 times (0.1 divided by a step of 0.1 × 0.02) but adds the
        // same hash value r on every pass. Multiplying the sum by sampleSize gives back about r,
        // so the strength is roughly 4·r³, in 0..4. With r = 0.5 the strength is 0.5, red is read
        // from uv + 0.01 and blue from uv − 0.02 along x. fract wraps reads that pass an edge.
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
                        "#define freqStart -1.0\n" +
                        "#define freqInterval 0.1\n" +
                        "#define sampleSize 0.02           // How accurately to sample spectrum, must be a factor of 1.0\n" +
                        "\n" +
                        " float rand(highp vec2 co) {\n" +
                        "     return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n" +
                        " }\n" +
                        "\n" +
                        " void main() {\n" +
                        "\n" +
                        "     highp vec2 uv = textureCoordinate;\n" +
                        "\n" +
                        "     // first texture row is frequency data\n" +
                        "     // sample intensities in frequency interval.\n" +
                        "\n" +
                        "     float intensity = 0.0;\n" +
                        "     for(float s = 0.0; s < freqInterval; s += freqInterval * sampleSize) {\n" +
                        "         intensity += rand(vec2(fract(iTime)));\n" +
                        "     }\n" +
                        "     intensity = abs(intensity);\n" +
                        "     intensity = pow((intensity*sampleSize),3.0)*4.0;\n" +
                        "\n" +
                        "\n" +
                        "     //set offsets\n" +
                        "     highp vec2 rOffset = vec2(-0.02,0.0)*intensity;\n" +
                        "     highp vec2 gOffset = vec2(0.0,0.0)*intensity;\n" +
                        "     highp vec2 bOffset = vec2(0.04,0.0)*intensity;\n" +
                        "\n" +
                        "     highp vec4 rValue = texture2D(inputImageTexture, fract(uv - rOffset));\n" +
                        "     highp vec4 gValue = texture2D(inputImageTexture, fract(uv - gOffset));\n" +
                        "     highp vec4 bValue = texture2D(inputImageTexture, fract(uv - bOffset));\n" +
                        "\n" +
                        "     gl_FragColor = vec4(rValue.r, gValue.g, bValue.b, 1.0);\n" +
                        " }");

    }


    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Only fract(iTime) reaches the hash, so times a whole number apart, such as 1.3 and 2.3,
        // give the same split.
        GLES20.glUniform1f(timeLocation, intensity / 1000f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    }

    /**
     * Compiles the given sources instead of the inline pair.
     */
    public RgbSplitFilter(Context context, String vs, String fs) {
        super(context, vs, fs);
    }
}
