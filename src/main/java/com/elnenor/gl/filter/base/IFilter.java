package com.elnenor.gl.filter.base;

import java.nio.FloatBuffer;

/**
 * 滤镜接口：一个着色器程序，画到当前帧缓冲
 */
public interface IFilter {

    int getTextureTarget();

    void setViewSize(int width, int height);

    void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
                int vertexStride, float[] texMatrix, FloatBuffer texCoordBuffer, int textureId, int texCoordStride);

    void releaseProgram();
}
