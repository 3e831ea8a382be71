/*
 * Builds each effect's program from one shared vertex shader and a fragment shader made of a
 * common header plus the subclass body, then feeds the header's uniforms at each draw. Subclasses
 * that add uniforms override onInitLocations and onDrawStart and call super first, so these values
 * are set before their own.
 */
package com.elnenor.videotemplatelibs.gles.filter.h;

import android.content.Context;
import android.opengl.GLES20;

/**
 * Base of the small built-in effects: the subclass gives a fragment shader body that reads
 * inputImageTexture at textureCoordinate, iTime (the intensity in ms, as seconds) and
 * iResolution (output size in pixels), and writes gl_FragColor.
 */
public class ShaderEffectFilter extends BaseFilter {
    private static final String VERTEX = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * position;\n"
            + "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n"
            + "}";
    /**
     * Declares the texture, time and resolution uniforms and a rand helper returning the fract of
     * a scaled sine, in [0, 1), so bodies can use them without declaring them.
     */
    private static final String HEADER = "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float iTime;\n"
            + "uniform vec2 iResolution;\n"
            + "float rand(vec2 co) { return fract(sin(dot(co, vec2(12.9898, 78.233))) * 43758.5453); }\n";

    private int timeLocation = -1;
    private int resolutionLocation = -1;

    public ShaderEffectFilter(Context context, String fragmentBody) {
        super(context, VERTEX, HEADER + fragmentBody);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Intensity 1500 gives iTime 1.5, so a body using fract(iTime) repeats once per 1000
        // intensity units.
        GLES20.glUniform1f(timeLocation, intensity / 1000.0f);
        GLES20.glUniform2f(resolutionLocation, outputWidth, outputHeight);
    }
}
