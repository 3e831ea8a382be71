/*
 * Animates a square window that grows, slides and shrinks. setIntensity maps a cycle phase to x
 * and y bounds, and onDrawStart uploads them as x_min, x_max, y_min and y_max. The cycle has four
 * quarters; each holds still for its first half and moves in its second, and the y bounds always
 * equal the x bounds.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.overlay;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/**
 * 分屏擦拭滤镜
 */
public class SplitWipeFilter extends BaseFilter {

    private int xMaxHandle;
    private int xMinHandle;
    private int yMaxHandle;
    private int yMinHandle;

    private float xMax;
    private float xMin;
    private float yMax;
    private float yMin;

    public SplitWipeFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ResStringIds.splitWipeFragmentShader);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // The cycle length is 4000 units of (intensity - extraValue), keeping only the fractional
        // part: a difference of 5000 gives 1.25, phase 0.25, the start of the second quarter. A
        // negative phase matches no branch, so the bounds keep their previous values.
        float progress = (this.intensity - this.extraValue) / 4000f;
        progress = progress - (int) progress;
        // First quarter: the bounds stay at 0 for the first half, then xMax and yMax grow to 0.5;
        // phase 0.1875 gives p 0.75 and xMax 0.25.
        if (progress >= 0 && progress < 0.25) {
            float p = progress / 0.25f;
            if (p >= 0 && p < 0.5f) {
                xMin = 0.0f;
                xMax = 0.0f;
                yMin = 0.0f;
                yMax = 0.0f;
            } else if (p >= 0.5f) {
                xMax = (p - 0.5f) / 0.5f * 0.5f;
                xMin = 0.0f;
                yMax = xMax;
                yMin = 0.0f;
            }
        } else if (progress >= 0.25f && progress < 0.5f) {
            float p = (progress - 0.25f) / 0.25f;
            if (p >= 0 && p < 0.5f) {
                xMax = 0.5f;
                xMin = 0.0f;
                yMax = 0.5f;
                yMin = 0.0f;
            } else if (p >= 0.5f) {
                xMax = 0.5f + (p - 0.5f) / 0.5f * 0.16600001f;
                xMin = (p - 0.5f) / 0.5f * 0.333f;
                yMax = xMax;
                yMin = xMin;
            }
        } else if (progress >= 0.5f && progress < 0.75) {
            float p = (progress - 0.5f) / 0.25f;
            if (p >= 0 && p < 0.5f) {
                xMax = 0.666f;
                xMin = 0.333f;
                yMax = 0.666f;
                yMin = 0.333f;
            } else if (p >= 0.5f) {
                xMax = 0.666f + ((p - 0.5f) / 0.5f) * -0.16600001f;
                xMin = 0.333f + ((p - 0.5f) / 0.5f) * -0.333f;
                yMax = xMax;
                yMin = xMin;
            }
        } else if (progress >= 0.75f) {
            float p = (progress - 0.75f) / 0.25f;
            if (p >= 0 && p < 0.5f) {
                xMax = 0.5f;
                xMin = 0.0f;
                yMax = 0.5f;
                yMin = 0.0f;
            } else if (p >= 0.5f) {
                xMax = 0.5f + (p - 0.5f) / 0.5f * -0.5f;
                xMin = 0.0f;
                yMax = xMax;
                yMin = 0.0f;
            }
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Uploaded on every draw from the values setIntensity last computed.
        GLES20.glUniform1f(xMaxHandle, xMax);
        GLES20.glUniform1f(xMinHandle, xMin);
        GLES20.glUniform1f(yMaxHandle, yMax);
        GLES20.glUniform1f(yMinHandle, yMin);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // 获取 shader 中的参数
        xMaxHandle = GLES20.glGetUniformLocation(program, "x_max");
        xMinHandle = GLES20.glGetUniformLocation(program, "x_min");
        yMaxHandle = GLES20.glGetUniformLocation(program, "y_max");
        yMinHandle = GLES20.glGetUniformLocation(program, "y_min");
    }

}
