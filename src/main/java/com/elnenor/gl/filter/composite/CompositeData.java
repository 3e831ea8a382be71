package com.elnenor.gl.filter.composite;

import java.nio.FloatBuffer;

/**
 * One blend pass: the layer texture to put over the input, how (blend type) and how strongly
 * (alpha 0..1), with the layer's texture coordinates. maskTextureId (-1 for none) and extra are
 * carried for blend types that need them.
 */
public class CompositeData {
    public int textureId;
    public int blendType;
    public float alpha;
    public FloatBuffer texCoordBuffer;
    public int maskTextureId = -1;
    public Object extra;

    public void setData(int textureId, int blendType, float alpha, FloatBuffer texCoordBuffer, int maskTextureId, Object extra) {
        this.textureId = textureId;
        this.blendType = blendType;
        this.alpha = alpha;
        this.texCoordBuffer = texCoordBuffer;
        this.maskTextureId = maskTextureId;
        this.extra = extra;
    }
}
