/*
 * Sends an integer multiple to a multi-screen shader on every draw. setType maps MULTIPLE_SCREEN,
 * MULTIPLE_SCREEN_3 and MULTIPLE_SCREEN_4 to 2, 3 and 4, while setMultiple sets any value
 * directly. Both return this for chaining, and the new value takes effect on the next draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.GPUEffectFilterType;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import lib.gl.shader.ShaderRes;

/**
 * MultipleScreenFilter
 * 多屏
 */
public class MultipleScreenFilter extends BaseFilter {
    private int multipleLocation;
    private int multiple;
    private GPUEffectFilterType type;

    public MultipleScreenFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderRes.multiple_screen_fragment);
        // The defaults match MULTIPLE_SCREEN with a multiple of 2.
        multiple = 2;
        type = GPUEffectFilterType.MULTIPLE_SCREEN;
    }

    /**
     * There is no range check, so 0 or a negative value reaches the shader unchanged.
     */
    public MultipleScreenFilter setMultiple(int multiple) {
        this.multiple = multiple;
        return this;
    }

    public MultipleScreenFilter setType(GPUEffectFilterType type) {
        int multiple = this.multiple;
        this.type = type;
        switch (type) {
            case MULTIPLE_SCREEN:
                multiple = 2;
                break;
            case MULTIPLE_SCREEN_3:
                multiple = 3;
                break;
            case MULTIPLE_SCREEN_4:
                multiple = 4;
                break;
            // An unknown type falls back to MULTIPLE_SCREEN but keeps the current multiple: after
            // setMultiple(5), an unsupported type leaves 5 in place, not 2.
            default:
                this.type = GPUEffectFilterType.MULTIPLE_SCREEN;
                break;
        }
        return setMultiple(multiple);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1i(multipleLocation, multiple);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        multipleLocation = GLES20.glGetUniformLocation(program, "multiple");
    }
}
