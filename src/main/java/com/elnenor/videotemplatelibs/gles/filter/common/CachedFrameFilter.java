/*
 * Renders one input texture into the inherited renderer's framebuffer using a transform from a
 * FrameTransformer, and can copy a centred region of a given width/height ratio into one of a ring
 * of cache textures. drawToTexture refreshes the ratio from the ScaleSource, advances the ring
 * index, and draws. It then returns either the freshly copied cache texture, with the output size
 * set to the cropped size, or the framebuffer texture at full size. setMatrix builds the
 * projection and the transformer's placement, so frameSource must be set before drawing. setSize
 * keeps the ring's length equal to getDrawMode().
 */
package com.elnenor.videotemplatelibs.gles.filter.common;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.SingleTextureFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameBase;
import com.elnenor.videotemplatelibs.gles.filter.common.entry.FrameTransformer;
import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.GlUtil2;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

/**
 * 按比例变换绘制帧，开启缓存时将中心区域拷贝到缓存纹理
 */
public class CachedFrameFilter extends SingleTextureFilter {
    public interface ScaleSource {
        float getValue();
    }

    private FrameBase frame;
    private FrameTransformer frameSource;

    /**
     * The field is volatile, so a toggle made on another thread is seen by the next drawToTexture.
     */
    private volatile boolean cacheEnabled;

    private int cacheIndex;
    private int[] cacheTextures;

    private int cachedWidth, cachedHeight;
    private float aspectRatio;
    private ScaleSource ratioSource;

    public CachedFrameFilter(Context context) {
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
     * Finds the largest rectangle with aspectRatio (width/height) that fits inside the full
     * target, rounding to the nearest pixel. For a 1920×1080 target, ratio 1.0 gives scaledHeight
     * 1920 > 1080, so the size is 1080×1080; ratio 2.0 gives scaledHeight 960, so the size is
     * 1920×960. A matching ratio keeps the full size, and nothing is updated while renderer is
     * null.
     */
    private void fitSize() {
        if (renderer != null) {
            float ratio = aspectRatio;
            int width = getOutputTexture();
            int height = getTextureId();
            int fitWidth = width;
            int fitHeight = height;
            float tempRatio = (float) width / height;
            if (tempRatio != ratio) {
                int scaledHeight = (int) (width / ratio + 0.5f);
                if (scaledHeight > height) {
                    // 以高为基准调整宽度
                    fitWidth = (int) (height * ratio + 0.5f);
                } else {
                    fitHeight = scaledHeight;
                }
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
            aspectRatio = ratioSource.getValue();
        }

        if (renderer != null) {
            // 绑定FBO
            renderer.bind();
            // The index advances before each draw, so successive frames copy into successive ring
            // textures. With two textures the indices run 1, 0, 1, … starting from 0.
            cacheIndex = (cacheIndex + 1) % cacheTextures.length;
            renderer.setClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
            renderer.setColorMask(true, true, true, true, true);
            renderer.setDepthMask(true, true);
            renderer.setStencilMask(true, true);
            // 绘制
            drawFrame(textureId, true);

            // The copy runs while the FBO is still bound, because glCopyTexImage2D reads from the
            // bound framebuffer. The offsets centre the region: a 1920×1080 frame with a 1080×1080
            // cache copies from x = (1920−1080)/2 = 420 and y = 0.
            if (cacheEnabled) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cacheTextures[cacheIndex]);
                fitSize();
                int width = getCachedWidth();
                int height = getCachedHeight();
                // 将当前画面的中心区域拷贝到缓存纹理
                GLES20.glCopyTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                        (getOutputTexture() - width) / 2, (getTextureId() - height) / 2, width, height, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                // Later stages see the cropped size when the cache texture is returned, and the
                // full size otherwise.
                setOutputSize(width, height);
                textureId = cacheTextures[cacheIndex];
            } else {
                setOutputSize(getOutputTexture(), getTextureId());
                textureId = renderer.getTexture();
            }

            // 解绑FBO
            renderer.unbind();
        }
        return textureId;
    }

    @Override
    protected boolean usesFramebuffer() {
        // drawToTexture binds and unbinds renderer itself rather than relying on this flag.
        return false;
    }

    /**
     * The viewport is the full target, and the frustum's vertical half-extent is height/width, so
     * x in [−1, 1] spans the target width. Reading the matrix calls from the bottom up, vertices
     * first take the output's height/width proportion, then are rotated by the negated degree,
     * scaled uniformly, and translated. Those values come from frameSource after it is updated
     * with the full size, the output size, the ratio and the frame.
     */
    @Override
    protected void setMatrix(boolean filter) {
        if (!isSizeValid(filter))
            return;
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

    /**
     * An existing ring whose length differs from getDrawMode() is deleted and its ids zeroed; a
     * missing ring is then generated and each texture is given parameters through GlUtil2. A ring
     * of matching length is reused, and glCopyTexImage2D re-specifies its storage on every copy.
     */
    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        if (cacheTextures != null) {
            int length = cacheTextures.length;
            if (length != getDrawMode()) {
                GLES20.glDeleteTextures(length, cacheTextures, 0);
                for (int i = 0; i < length; i++) {
                    cacheTextures[i] = 0;
                }
                cacheTextures = null;
            }
        }
        if (cacheTextures == null) {
            int drawMode = getDrawMode();
            cacheTextures = new int[drawMode];
            GLES20.glGenTextures(cacheTextures.length, cacheTextures, 0);
            for (int i = 0; i < drawMode; i++) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cacheTextures[i]);
                GlUtil2.setTextureParameters();
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        }
    }

    @Override
    protected void onPreLink() {
        vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.VERTICES);
        indexBuffer = BufferUtils.toShortBuffer(GeometryData.INDICES);
        coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.TEX_COORDS);
    }
}
