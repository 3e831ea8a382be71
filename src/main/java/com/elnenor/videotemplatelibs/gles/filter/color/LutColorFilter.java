/*
 * Applies a color lookup table to a texture in one shader pass. The input sits on texture unit 0
 * and the table image on unit 1, and the table size and an intensity go in as uniforms. An
 * ImageLoadTask loads the table image. Its callbacks first report the image size, which picks the
 * table size and drops a texture of another size, and then upload the bitmap. applyFilterData
 * either reuses a texture recorded in a layer's extra data or loads the layer's image and records
 * the new texture into that layer.
 */
package com.elnenor.videotemplatelibs.gles.filter.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.res.ids.ResStringIds;

import com.elnenor.videotemplatelibs.gles.filter.SingleTextureFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.task.ImageLoadTask;
import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.GlUtil2;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

public class LutColorFilter extends SingleTextureFilter {
    private int tableTextureLocation;
    private int tableTypeLocation;
    private int intensityLocation;

    /**
     * lut表大小
     */
    private float lutSize = 64f;
    /**
     * 图片宽高
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * One slot holding the table texture, where 0 means none has been uploaded; allocated in
     * onInit.
     */
    private int[] textureIds;

    private ImageLoadTask textureLoader;

    private float intensity;

    /**
     * 特效资源是否上下颠倒
     */
    private boolean flipped;

    /**
     * Layer that receives the next uploaded texture's id and size as its extra, so a later call
     * can reuse it.
     */
    private FilterConfig.FilterLayer pendingFilterData;

    public LutColorFilter(Context context) {
        super(context, ResStringIds.lutVertexShader, ResStringIds.lutFragmentShader);
    }

    @Override
    public int drawToTexture(int textureId) {
        // Until a table texture exists, the input passes through unchanged.
        if (textureIds == null || textureIds[0] == 0) {
            return textureId;
        }
        return super.drawToTexture(textureId);
    }

    @Override
    protected void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), textureId);
        GLES20.glUniform1i(textureLocation, 0);

        // The table goes on unit 1 so the shader can sample it alongside the input on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(getTextureTarget(), textureIds[0]);
        GLES20.glUniform1i(tableTextureLocation, 1);
    }

    @Override
    protected void onPreLink() {
        vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.VERTICES);
        indexBuffer = BufferUtils.toShortBuffer(GeometryData.INDICES);
        coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.TEXTURE_COORDS);
    }

    @Override
    protected boolean usesFramebuffer() {
        return false;
    }

    @Override
    protected void onPostLink() {
        // These names must match the variables in the lut shaders, or the lookups return -1.
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "vPosition");
        coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "vCoordinate");
        textureLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture");
        tableTextureLocation = GLES20.glGetUniformLocation(getProgram(), "tableTexture");
        tableTypeLocation = GLES20.glGetUniformLocation(getProgram(), "tableType");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    protected void onInit() {
        super.onInit();
        textureIds = new int[1];
        textureLoader = new ImageLoadTask(getContext(), new ImageLoadTask.ImageLoadListener() {
            @Override
            public void onBitmap(Bitmap bmp) {
                if (bmp == null) {
                    return;
                }
                // A texture that survives onSize has the same size, so its pixels are replaced in
                // place; otherwise a new texture is generated and allocated.
                if (GLES20.glIsTexture(textureIds[0])) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
                    GlUtil2.setDefaultTextureParams();
                    GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bmp);
                } else {
                    GLES20.glGenTextures(1, textureIds, 0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
                    GlUtil2.setDefaultTextureParams();
                    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                // For example, a 512x512 image stored as texture 5 gives the extra {5, 512, 512}.
                if (pendingFilterData != null) {
                    int[] extra = new int[3];
                    extra[0] = textureIds[0];
                    extra[1] = imageWidth;
                    extra[2] = imageHeight;
                    pendingFilterData.setExtra(extra);
                }
            }

            @Override
            public void onSize(int w, int h) {
                // A changed size deletes the old texture, so the bitmap callback allocates a new
                // one of the right size.
                if (imageWidth != w || imageHeight != h) {
                    if (GLES20.glIsTexture(textureIds[0])) {
                        GLES20.glDeleteTextures(1, textureIds, 0);
                        textureIds[0] = 0;
                    }
                    imageWidth = w;
                    imageHeight = h;
                    // For example, 512x512 selects 512, while 64x64 or 512x64 selects 64.
                    if (imageWidth > 64 && imageHeight > 64) {
                        lutSize = 512f;
                    } else {
                        lutSize = 64f;
                    }
                }
            }
        });
    }

    @Override
    protected void setMatrix(boolean useOutputSize) {
        if (!isSizeValid(useOutputSize)) {
            return;
        }
        GLES20.glViewport(0, 0, useOutputSize ? getOutputTexture() : getViewWidth(), useOutputSize ? getTextureId() : getViewHeight());

        MatrixStack drawBuffer = getDrawBuffer();
        int w = useOutputSize ? getTextureId() : getViewHeight();
        int h = useOutputSize ? getOutputTexture() : getViewWidth();

        float ratio = w / (float) h;
        drawBuffer.setFrustum(-1, 1, -ratio, ratio, 3, 5);
        drawBuffer.setLookAt(0, 0, 3, 0, 0, 0, 0, 1, 0);
        drawBuffer.push();

        float bitmapRatio;
        // Falls back to a square ratio while the output size is still zero.
        if (getOutputHeight() != 0 && getOutputWidth() != 0) {
            bitmapRatio = getOutputHeight() / (float) getOutputWidth();
        } else {
            bitmapRatio = 1f;
        }
        // For example, a ratio of 0.5 and a bitmap ratio of 2 give a scale of 0.25 and a y scale
        // of 0.5; flipped negates y.
        float scale = Math.min(1f, ratio / bitmapRatio);
        drawBuffer.scale(scale, bitmapRatio * scale * (flipped ? -1 : 1), 1);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, drawBuffer.getMVPMatrix(), 0);
        drawBuffer.pop();
    }

    @Override
    protected void onDrawExtra(boolean useFrameBuffer) {
        super.onDrawExtra(useFrameBuffer);
        // Intensity is 0 until setIntensity is called.
        GLES20.glUniform1f(tableTypeLocation, lutSize);
        GLES20.glUniform1f(intensityLocation, intensity);
    }

    /**
     * 设置色阶的透明度
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setTextureImage(Object source) {
        // A null source is ignored, and the current table stays. Otherwise the loader is queued,
        // and the queue is drained straight away.
        if (source != null) {
            textureLoader.setSource(source);
            // 放到任务队列中执行
            enqueue(textureLoader);
            drainQueue(true);
        }
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void applyFilterData(FilterConfig.FilterLayer filterData, boolean useTextureCache) {
        if (filterData == null) {
            return;
        }
        // With the cache, a layer whose extra holds a live texture reuses it; otherwise the
        // layer's image is loaded, and the layer will receive the new texture.
        if (useTextureCache) {
            int[] textureData = null;
            if (filterData.getExtra() != null) {
                textureData = (int[]) filterData.getExtra();
            }

            if (textureData != null && GLES20.glIsTexture(textureData[0])) {
                // Cleared so that a later upload does not write into an older layer.
                pendingFilterData = null;
                // 不在重复设置纹理
                textureIds[0] = textureData[0];
                imageWidth = textureData[1];
                imageHeight = textureData[2];
                // Same size rule as in onSize.
                if (imageWidth > 64 && imageHeight > 64) {
                    lutSize = 512f;
                } else {
                    lutSize = 64f;
                }
            } else {
                // 需要设置新的纹理
                pendingFilterData = filterData;
                setTextureImage(filterData.getImg());
            }
        } else {
            // Without the cache, the image is always reloaded, and the layer's extra is not
            // consulted.
            setTextureImage(filterData.getImg());
        }
    }
}
