/*
 * Draws the input with a FrameTransformer transform into the inherited renderer's framebuffer.
 * When caching is on, it then redraws that result into a second TextureRendererImpl sized to the
 * largest centred rectangle of aspectRatio. The offscreenPass flag is true only around the first
 * drawFrame and tells setMatrix which matrix to build: the transformed one for the first pass, a
 * cropping one for the cache pass. The cache renderer is created on first use from the first
 * renderer's framebuffer id and formats, updated on later frames, and released in destroy.
 */
package com.elnenor.videotemplatelibs.gles.filter.common;

import android.content.Context;
import android.opengl.GLES20;

import app.render.framebuffer.TextureRendererImpl;

import com.elnenor.videotemplatelibs.gles.filter.SingleTextureFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameTransformer;
import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

public class OffscreenFilter extends SingleTextureFilter {
    public interface ScaleSource {
        /**
         * 获取缩放比(宽/高)
         */
        float getValue2();
    }

    private FrameBase frame;
    private FrameTransformer frameSource;

    private volatile boolean cacheEnabled;

    private boolean offscreenPass;

    private int cachedWidth, cachedHeight;
    private float aspectRatio;
    /**
     * When set, it is read at every drawToTexture to refresh aspectRatio; otherwise the last value
     * stays.
     */
    private ScaleSource ratioSource;

    private TextureRendererImpl cacheFilter;

    public OffscreenFilter(Context context) {
        super(context);
    }

    private int getCachedHeight() {
        return cachedHeight;
    }

    private int getCachedWidth() {
        return cachedWidth;
    }

    private void setCachedSize(int width, int height) {
        cachedWidth = width;
        cachedHeight = height;
    }

    /**
     * Fits the largest aspectRatio rectangle inside the full target, without an equal-ratio
     * shortcut; an exact match rounds back to the full height. For a 1080×1920 target, ratio
     * 0.5625 gives scaledHeight 1920, which is not greater, so the size is 1080×1920; ratio 1.0
     * gives scaledHeight 1080, so the size is 1080×1080.
     */
    private void fitSize() {
        if (renderer != null) {
            float ratio = aspectRatio;
            int width = getOutputTexture();
            int height = getTextureId();
            int fitWidth = width;
            int fitHeight = height;
            int scaledHeight = (int) (width / ratio + 0.5f);
            if (scaledHeight > height) {
                // 以高为基准调整宽度
                fitWidth = (int) (height * ratio + 0.5f);
            } else {
                fitHeight = scaledHeight;
            }
            setCachedSize(fitWidth, fitHeight);
        }
    }

    @Override
    public int drawToTexture(int textureId) {
        // 如果程序无效，直接返回
        if (!GLES20.glIsProgram(getProgram()))
            return textureId;

        if (ratioSource != null) {
            aspectRatio = ratioSource.getValue2();
        }

        if (renderer != null) {
            // 绑定FBO
            renderer.bind();
            renderer.setClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            renderer.setColorMask(true, true, true, true, true);
            renderer.setDepthMask(true, true);
            renderer.setStencilMask(true, true);
            // 绘制
            offscreenPass = true;
            drawFrame(textureId, true);
            offscreenPass = false;

            // The full size is set as the output before the cache pass, because the cropping
            // branch reads getOutputWidth/getOutputHeight as the source frame's proportions.
            setOutputSize(getOutputTexture(), getTextureId());
            textureId = renderer.getTexture();
            // 解绑FBO
            renderer.unbind();

            // This pass runs after renderer is unbound. It samples renderer's texture into
            // cacheFilter at the cache size, then sets the output to that size and returns the
            // cache texture.
            if (cacheEnabled) {
                fitSize();
                int width = getCachedWidth();
                int height = getCachedHeight();
                if (cacheFilter == null) {
                    cacheFilter = new TextureRendererImpl(getContext(),
                            width, height, renderer.getFramebufferId(),
                            renderer.getFormat(), renderer.getType(), renderer.getInternalFormat(),
                            false);
                } else {
                    cacheFilter.update(renderer.getFramebufferId(), width, height);
                }
                cacheFilter.bind();
                cacheFilter.setColorMask(true, true, true, true, true);
                cacheFilter.setDepthMask(true, true);
                cacheFilter.setStencilMask(true, true);
                drawFrame(textureId, true);
                setOutputSize(width, height);
                textureId = cacheFilter.getTexture();
                cacheFilter.unbind();
            }
        }
        return textureId;
    }

    @Override
    protected boolean usesFramebuffer() {
        return false;
    }

    @Override
    protected void setMatrix(boolean filter) {
        // If neither the offscreen pass nor caching applies, no viewport or matrix is set.
        if (!isSizeValid(filter))
            return;
        if (offscreenPass) {
            GLES20.glViewport(0, 0, getOutputTexture(), getTextureId());

            MatrixStack matrixStack = getDrawBuffer();
            matrixStack.setLookAt(0, 0, 3, 0, 0, 0, 0, 1, 0);
            int viewWidth = getOutputTexture();
            int viewHeight = getTextureId();
            float ratio = (float) viewHeight / viewWidth;
            matrixStack.setFrustum(-1.0f, 1.0f, -ratio, ratio, 3.0f, 7.0f);

            fitSize();
            int width = getOutputWidth();
            int height = getOutputHeight();
            matrixStack.push();
            frameSource.update(getOutputTexture(), getTextureId(), width, height, aspectRatio, frame);
            float appliedScale = frameSource.getScale();
            float appliedTranslateX = frameSource.getTranslateX();
            float appliedTranslateY = frameSource.getTranslateY();
            float appliedRotate = -frameSource.getDegree();
            matrixStack.translate(appliedTranslateX, appliedTranslateY, 0);
            matrixStack.scale(appliedScale, appliedScale, 1);
            matrixStack.rotate(appliedRotate, 0, 0, 1);
            matrixStack.scale(1f, (float) height / width, 1f);
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrixStack.getMVPMatrix(), 0);
            matrixStack.pop();
        } else if (cacheEnabled) {
            int width = getCachedWidth();
            int height = getCachedHeight();
            // For a 1920×1080 frame and a 1080×1080 cache, the else branch applies. The frustum
            // spans [−1, 1] both ways, and tempScaleX = 1920/1080 = 1.78 widens the quad, so only
            // its middle 1080 columns fall inside the viewport.
            GLES20.glViewport(0, 0, width, height);

            MatrixStack matrixStack = getDrawBuffer();
            matrixStack.setLookAt(0, 0, 3, 0, 0, 0, 0, 1, 0);
            float tempScaleX = 1f;
            float tempScaleY = 1f;
            // When fitSize keeps the full width, x in [-1, 1] spans the cache width and the quad keeps
            // the full frame's height/width, so rows beyond the cache height are cut evenly top and
            // bottom. Otherwise the roles of width and height swap.
            if (width == getOutputTexture()) {
                float ratio = (float) height / width;
                tempScaleY = getOutputHeight() / (float) getOutputWidth();
                matrixStack.setFrustum(-1.0f, 1.0f, -ratio, ratio, 3.0f, 7.0f);
            } else {
                float ratio = (float) width / height;
                tempScaleX = getOutputWidth() / (float) getOutputHeight();
                matrixStack.setFrustum(-ratio, ratio, -1.0f, 1.0f, 3.0f, 7.0f);
            }
            matrixStack.push();
            matrixStack.scale(tempScaleX, tempScaleY, 1);
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrixStack.getMVPMatrix(), 0);
            matrixStack.pop();
        }
    }

    public void setFrame(FrameBase frame) {
        this.frame = frame;
    }

    public void setFrameSource(FrameTransformer frameSource) {
        this.frameSource = frameSource;
    }

    /**
     * 是否开启缓存
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    /**
     * 设置一个缩放(宽/高)
     */
    public void setRatioSource(ScaleSource source) {
        ratioSource = source;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (cacheFilter != null) {
            cacheFilter.release();
        }
        ratioSource = null;
    }

    @Override
    protected void onPreLink() {
        vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.VERTICES);
        indexBuffer = BufferUtils.toShortBuffer(GeometryData.INDICES);
        coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.TEX_COORDS);
    }
}
