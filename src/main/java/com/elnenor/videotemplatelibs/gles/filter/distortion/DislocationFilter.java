/*
 * Animates a line-dislocation shader. Each setIntensity call moves a movement value one step of
 * 1/60 along the axis chosen by type, and onDrawStart sends it together with a direction flag. For
 * DISLOCATION_X, movement climbs from 0 to 1; for every other type it falls from 1 to 0. Calling
 * setType, or moving intensity backwards, restarts the animation.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.GPUEffectFilterType;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import lib.gl.shader.ShaderRes;

/**
 * DislocationFilter
 * 线条错位滤镜
 */
public class DislocationFilter extends BaseFilter {
    // 位置定位点
    private int movementLocation;
    // 方向定位点
    private int directionLocation;
    // 决定shader中的direction属性
    private GPUEffectFilterType type;
    // shader中的movement属性
    private float movement;
    // 移动速度
    private float step;

    public DislocationFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderRes.dislocation_fragment);
        type = GPUEffectFilterType.DISLOCATION_X;
        movement = 0;
        step = 1f / 60f;
    }

    @Override
    public void setIntensity(float intensity) {
        // Compares with the stored intensity before super updates it, so a smaller value, such as
        // a rewind or a loop, resets movement to its starting end.
        if (intensity < this.intensity) {
            movement = (type == GPUEffectFilterType.DISLOCATION_X) ? 0f : 1f;
        }

        // Movement advances once per call, not per unit of intensity: 60 calls cover the full
        // range, after which the value stays clamped at 1 or 0.
        if (type == GPUEffectFilterType.DISLOCATION_X) {
            movement += step;
            if (movement > 1f) {
                movement = 1f;
            }
        } else {
            movement -= step;
            if (movement < 0) {
                movement = 0;
            }
        }
        super.setIntensity(intensity);
    }

    public BaseFilter setType(GPUEffectFilterType type) {
        this.type = type;
        movement = (type == GPUEffectFilterType.DISLOCATION_X) ? 0f : 1f;
        return this;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        GLES20.glUniform1f(movementLocation, movement);
        // Sends 0 for DISLOCATION_X and 1 for every other type.
        GLES20.glUniform1f(directionLocation, (type == GPUEffectFilterType.DISLOCATION_X) ? 0.0f : 1.0f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        directionLocation = GLES20.glGetUniformLocation(program, "direction");
        movementLocation = GLES20.glGetUniformLocation(program, "movement");
    }
}
