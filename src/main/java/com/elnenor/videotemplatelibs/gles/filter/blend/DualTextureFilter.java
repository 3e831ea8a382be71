/*
 * Base for filters that sample up to two extra textures besides the input: a mask and a second
 * texture. Each is found by a uniform name that a subclass passes to locateMaskUniform or
 * locateTextureUniform during onInitLocations. On each draw, onDrawStart binds the mask to unit 1
 * and the second texture to the next free unit, and subclasses call super.onDrawStart before
 * sending their own uniforms. getInterval supplies the divisor that subclasses use to turn
 * intensity into progress within a cycle.
 */
package com.elnenor.videotemplatelibs.gles.filter.blend;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

/**
 * 双picture 基础滤镜
 * <p>
 * <bold>注意：</bold>子filter需要调用定位方法，确定使用的纹理的id
 */
public abstract class DualTextureFilter extends BaseFilter {
    /**
     * Stays -1 until a subclass locates the uniform. It also stays -1 when the shader has no
     * uniform of that name, and then onDrawStart skips that binding.
     */
    private int maskLocation = -1;
    private int textureLocation = -1;
    //计算进度时使用的间隔
    private int interval = 1000;
    private int[] textureIds;
    private int[] maskTextureIds;

    /**
     * @param context        Context
     * @param fragmentResId  fragment shader res id
     * @param vertexResId    vertex shader res id
     */
    public DualTextureFilter(Context context, int fragmentResId, int vertexResId) {
        // The base constructor takes the vertex resource first, so the two ids are swapped here;
        // subclasses pass the fragment shader first.
        super(context, vertexResId, fragmentResId);
    }

    protected int getInterval() {
        return interval;
    }

    protected void locateTextureUniform(String name) {
        textureLocation = GLES20.glGetUniformLocation(program, name);
    }

    protected void locateMaskUniform(String name) {
        maskLocation = GLES20.glGetUniformLocation(program, name);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        int maskTarget = 1;
        int maskLevel = GLES20.GL_TEXTURE1;
        // Only the first id of each array is bound. With a mask, the second texture moves to unit
        // 2; without one it takes unit 1, so a lookup-only filter binds its texture to unit 1 and
        // sets its sampler to 1.
        if (maskLocation >= 0 && maskTextureIds != null) {
            // 如果存在mask纹理，则设置mask纹理
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(getTextureTarget(), maskTextureIds[0]);
            GLES20.glUniform1i(maskLocation, maskTarget);
            maskTarget = 2;
            maskLevel = GLES20.GL_TEXTURE2;
        }
        if (textureLocation >= 0 && textureIds != null) {
            // 如果存在纹理，则设置纹理
            GLES20.glActiveTexture(maskLevel);
            GLES20.glBindTexture(getTextureTarget(), textureIds[0]);
            GLES20.glUniform1i(textureLocation, maskTarget);
        }
    }
}
