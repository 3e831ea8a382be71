/*
 * Blurs along one axis at a time. setDirection picks the axis, and onDrawStart converts a pixel
 * offset into texture-coordinate units using the output size. The vertex shader is given inline,
 * and only the fragment shader comes from a resource.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import lib.gl.shader.ShaderRes;

/**
 * DirectionalBlurFilter
 */
public class DirectionalBlurFilter extends BaseFilter {
    // widthOffset与heightOffset 控制在x或y轴上的模糊效果
    private int widthOffsetLocation;
    private int heightOffsetLocation;
    // 偏移的程度
    protected float offset = 2.0f;

    /**
     * A value of 1 selects the width (x) offset; any other value selects the height (y) offset.
     */
    private int direction = 1;

    public DirectionalBlurFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderRes.directional_blur_fragment);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Only one of the two uniforms is written per draw, and the other keeps the value it last
        // held in the program. With an offset of 2 and a width of 1080, the step is about 0.00185,
        // which is two pixels.
        if (direction == 1) {
            int outputW = getOutputWidth();
            // A zero output size sends 0 instead of dividing by zero, which gives no offset.
            if (0 != outputW) {
                setUniform1f(widthOffsetLocation, offset / (float) outputW);
            } else {
                setUniform1f(widthOffsetLocation, 0f);
            }
        } else {
            int outputH = getOutputHeight();
            if (0 != outputH) {
                setUniform1f(heightOffsetLocation, offset / (float) outputH);
            } else {
                setUniform1f(heightOffsetLocation, 0f);
            }
        }
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        widthOffsetLocation = GLES20.glGetUniformLocation(program, "widthOffset");
        heightOffsetLocation = GLES20.glGetUniformLocation(program, "heightOffset");
    }
}
