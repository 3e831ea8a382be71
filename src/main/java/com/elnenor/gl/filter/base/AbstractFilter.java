/*
 * Builds one GLES 2.0 program per filter and draws a textured triangle strip with it. The steps in
 * onDraw run in a fixed order: use the program, bind the texture, upload matrices and attributes,
 * draw, then unbind everything. Subclasses change the output by overriding the shader getters, the
 * texture target, or a single step. The constructor compiles the program, so a filter must be
 * built on the thread that owns the current GL context.
 */
package com.elnenor.gl.filter.base;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * 滤镜基类：编译一个着色器程序，把输入纹理画到当前帧缓冲(默认原样输出)。
 * Subclasses change the shaders or the uniforms; a disabled filter is skipped by its owner.
 */
public abstract class AbstractFilter implements IFilter {

    /**
     * Attribute and uniform names here must match those looked up in getGLSLValues; a replacement
     * shader has to keep them.
     */
    protected static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    protected static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    protected Context mContext;
    protected int mProgramHandle;
    protected int maPositionLoc;
    protected int maTextureCoordLoc;
    protected int muMVPMatrixLoc;
    protected int muTexMatrixLoc;
    protected int mWidth;
    protected int mHeight;
    protected float mRenderScale = 1.0f;
    protected GLFramebuffer mGLFramebuffer;
    protected IFilterGroup[] mFilterGroups;
    private boolean mFilterEnable = true;

    /**
     * createProgram runs inside this constructor, before subclass fields are set. Overridden
     * shader getters must therefore not rely on subclass instance fields.
     */
    public AbstractFilter(Context context) {
        mContext = context;
        mProgramHandle = createProgram(context);
        // A zero handle means there is no program. The location lookups are skipped, so every
        // location stays 0.
        if (mProgramHandle != 0) {
            getGLSLValues();
        }
    }

    protected String getVertexShader() {
        return VERTEX_SHADER;
    }

    protected String getFragmentShader() {
        return FRAGMENT_SHADER;
    }

    protected int createProgram(Context context) {
        return GlUtil.createProgram(getVertexShader(), getFragmentShader());
    }

    protected void getGLSLValues() {
        // glGetAttribLocation gives -1 for a name the linked program lacks or does not use.
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
    }

    @Override
    public int getTextureTarget() {
        // bindTexture and unbindTexture both use this target. A filter sampling the camera texture
        // returns externalTarget(), and its fragment shader must use samplerExternalOES.
        return GLES20.GL_TEXTURE_2D;
    }

    public void setFilterEnable(boolean enable) {
        mFilterEnable = enable;
    }

    public boolean isFilterEnable() {
        return mFilterEnable;
    }

    public void setFilterGroups(IFilterGroup... groups) {
        mFilterGroups = groups;
    }

    public void setFramebuffer(GLFramebuffer framebuffer) {
        mGLFramebuffer = framebuffer;
    }

    public void setRenderScale(float scale) {
        mRenderScale = scale;
    }

    @Override
    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    protected void useProgram() {
        GLES20.glUseProgram(mProgramHandle);
    }

    protected void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
    }

    protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                                  float[] texMatrix, FloatBuffer texCoordBuffer, int texCoordStride) {
        // Each matrix is 16 floats in column-major order, which is why transpose is false.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        // Texture coordinates are always read as two floats per vertex, whatever coordsPerVertex
        // is for positions.
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texCoordStride, texCoordBuffer);
    }

    protected void drawArrays(int firstVertex, int vertexCount) {
        // With Drawable2d's four vertices, a triangle strip draws two triangles that cover the
        // quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount);
    }

    protected void unbindGLSLValues() {
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
    }

    protected void unbindTexture() {
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /**
     * Draws vertexCount vertices from firstVertex as a triangle strip, sampling textureId.
     */
    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount, int coordsPerVertex,
                       int vertexStride, float[] texMatrix, FloatBuffer texCoordBuffer, int textureId, int texCoordStride) {
        useProgram();
        bindTexture(textureId);
        bindGLSLValues(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texCoordBuffer, texCoordStride);
        drawArrays(firstVertex, vertexCount);
        // Disabling the arrays, unbinding the texture and clearing the program leave GL state
        // neutral for the next filter in the chain.
        unbindGLSLValues();
        unbindTexture();
        GLES20.glUseProgram(0);
    }

    @Override
    public void releaseProgram() {
        // The handle is reset to 0, so a second call neither deletes it again nor deletes a reused
        // id.
        if (mProgramHandle != 0) {
            GLES20.glDeleteProgram(mProgramHandle);
            mProgramHandle = 0;
        }
        if (mFilterGroups != null) {
            // Attached groups are released with this filter, and each of them releases its own
            // cached filters in turn.
            for (IFilterGroup group : mFilterGroups) {
                if (group != null) group.releaseFilter();
            }
        }
    }

    /** For the camera's external (OES) texture. */
    protected static int externalTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    private boolean mDrawType;

    /** True while recording output: the filter draws in its record orientation. */
    public void setDrawType(boolean drawType) {
        mDrawType = drawType;
    }

    public boolean isDrawType() {
        return mDrawType;
    }

    /** Filters that draw over the frame (stickers, marks) blend with what is below. */
    public boolean isNeedBlend() {
        return false;
    }

    /** Drops per-frame data before the chain is run again. */
    public void resetFilterData() {
    }

    /** Filters with animated textures step to their next frame. */
    public void loadNextTexture(boolean load) {
    }

    /**
     * Loads a texture from a resource: a Bitmap is uploaded as it is, a String is read as an
     * asset or file path scaled down by sampleSize. Returns {textureId, width, height} or null.
     */
    protected int[] getBitmapTextureIdAndSize(Object res, int sampleSize) {
        // A Bitmap is uploaded as a 2D texture at its own size, and sampleSize is ignored in this
        // case. Any type other than Bitmap or String gives null.
        if (res instanceof android.graphics.Bitmap) {
            android.graphics.Bitmap bmp = (android.graphics.Bitmap) res;
            return new int[]{GlUtil.createTexture(GLES20.GL_TEXTURE_2D, bmp), bmp.getWidth(), bmp.getHeight()};
        }
        if (res instanceof String) {
            return GlUtil.getBitmapTextureIdAndSize(mContext, (String) res, sampleSize);
        }
        return null;
    }
}
