/*
 * Drives a resource-loaded fragment shader with two oscillating rates and a fixed opacity. Each
 * draw converts intensity to rag = intensity / 1000 and sends INrate = sin(rag·π·2.2) and OUTrate
 * = cos(rag·π·3.3). These repeat every 0.909 and 0.606 units of rag respectively.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class InOutRateFilter extends BaseFilter {
    private int inRateLocation, outRateLocation, opacityLocation;

    public InOutRateFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                        "}",
                ResStringIds.inOutRateFragmentShader);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        double s = 2.2;
        double t = 3.3;
        float rag = intensity / 1000f;
        // Example: intensity 500 gives rag 0.5, INrate = sin(1.1π) ≈ -0.309 and OUTrate =
        // cos(1.65π) ≈ 0.454, while opacity is always 0.16.
        double r1 = rag * Math.PI * s;
        float sin = (float) Math.sin(r1);
        double r2 = rag * Math.PI * t;
        float cos = (float) Math.cos(r2);
        float op=0.16f;
        GLES20.glUniform1f(outRateLocation, cos);
        GLES20.glUniform1f(inRateLocation, sin);
        GLES20.glUniform1f(opacityLocation, op);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        inRateLocation = GLES20.glGetUniformLocation(program, "INrate");
        outRateLocation = GLES20.glGetUniformLocation(program, "OUTrate");
        opacityLocation = GLES20.glGetUniformLocation(program, "opacity");
    }
}
