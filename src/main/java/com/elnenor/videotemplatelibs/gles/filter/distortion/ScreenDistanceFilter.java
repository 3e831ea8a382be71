/*
 * Animates a back-and-forth split distance for a screen shader. onDrawStart moves distance forward
 * to a maximum, then back to 0 at twice the speed, and repeats; it sends distance with a direction
 * flag chosen by type. setIntensity only decides whether the animation runs: it pauses when the
 * value repeats and restarts when intensity goes backwards.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.GPUEffectFilterType;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import lib.gl.shader.ShaderRes;

/**
 * ScreenDistanceFilter
 */
public class ScreenDistanceFilter extends BaseFilter {
    // 位置定位点
    private int distanceLocation;
    // 方向定位点
    private int directionLocation;
    // 决定shader中的screendirection属性
    private GPUEffectFilterType type;
    // shader中的screendistance属性
    private float distance;

    //保持动画是不是反向
    private boolean reversing;
    //intensity未变化时不推进动画
    private volatile boolean holding;

    public ScreenDistanceFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderRes.screen_distance_fragment);
        type = GPUEffectFilterType.MULTIPLE_RIGHT;
        distance = 0;
        reversing = false;
        holding = false;
    }

    /**
     * MULTIPLE_RIGHT peaks at 0.25; every other type peaks at 0.16.
     */
    private float getMaxDistance() {
        return type == GPUEffectFilterType.MULTIPLE_RIGHT ? 0.25f : 0.16f;
    }

    @Override
    public void setIntensity(float intensity) {
        // Read at the next draw: an equal intensity holds the frame, so distance does not move.
        holding = (intensity == this.intensity);

        if (intensity < this.intensity) {
            distance = 0f;
            reversing = false;
        }
        super.setIntensity(intensity);
    }

    public ScreenDistanceFilter setType(GPUEffectFilterType type) {
        this.type = type;
        return this;
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        float maxDis = getMaxDistance();
        // With a maximum of 0.25, each forward step is about 0.0042 and reaches the peak in 60
        // draws. Reverse steps are twice as large and return to 0 in 30 draws.
        float step = maxDis / 60;
        // The animation advances once per draw, so two draws after one intensity change move it
        // two steps.
        if (!holding) {
            if (reversing) {
                distance -= (step * 2);
                if (distance < 0) {
                    distance = 0;
                    reversing = false;
                }
            } else {
                distance += step;
                if (distance > maxDis) {
                    distance = maxDis;
                    reversing = true;
                }
            }
        }
        // Sends 0 for MULTIPLE_RIGHT and 1 for every other type.
        GLES20.glUniform1f(directionLocation, type == GPUEffectFilterType.MULTIPLE_RIGHT ? 0f : 1f);
        GLES20.glUniform1f(distanceLocation, distance);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        distanceLocation = GLES20.glGetUniformLocation(program, "screendistance");
        directionLocation = GLES20.glGetUniformLocation(program, "screendirection");
    }
}
