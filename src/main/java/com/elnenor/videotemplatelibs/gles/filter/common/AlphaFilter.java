/*
 * Draws a texture through the alpha shaders and feeds their float uniform vAlpha. After linking,
 * onPostLink looks up that uniform's location, and each time uniforms are applied the current
 * alpha (default 1) is uploaded.
 */
package com.elnenor.videotemplatelibs.gles.filter.common;

import android.content.Context;
import android.opengl.GLES20;

import androidx.annotation.FloatRange;

import app.res.ids.ResStringIds;

/**
 * 透明度滤镜 纹理模式
 */
public class AlphaFilter extends TextureFilter {

    /**
     * vAlpha的位置索引
     */
    private int alphaLocation;
    /**
     * 透明度
     */
    private float alpha = 1;

    public AlphaFilter(Context context) {
        super(context, ResStringIds.alphaVertexShader, ResStringIds.alphaFragmentShader);
    }

    @Override
    protected void onApplyUniforms() {
        super.onApplyUniforms();
        // 应用vAlpha的值
        GLES20.glUniform1f(alphaLocation, alpha);
    }

    /**
     * 设置透明度
     */
    public void setAlpha(@FloatRange(from = 0, to = 1.0) float alpha) {
        // The value is only stored here and reaches the shader at the next onApplyUniforms; the
        // range annotation does not clamp it.
        this.alpha = alpha;
    }

    @Override
    protected void onPostLink() {
        super.onPostLink();
        // 获取vAlpha的位置索引
        alphaLocation = GLES20.glGetUniformLocation(getProgram(), "vAlpha");
    }
}
