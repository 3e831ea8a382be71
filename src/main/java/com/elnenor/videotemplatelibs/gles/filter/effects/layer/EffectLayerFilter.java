/*
 * Renders a list of effect resources over an input texture, one effect at a time. renderFrame
 * first runs prepareEffects, which stamps each effect with the current time and, when an effect is
 * not ready, loads its bitmap into a new GL texture. The FloatBuffer overload of drawEffects then
 * draws each effect's frame into the framebuffer and composites it over the running result through
 * a filter chosen by compositeGroup. Last, finishFrame stamps the end time. setOutputSize creates
 * the framebuffer, so it must run before renderFrame is called with effects set; the parameterless
 * drawEffects, called from onDrawEnd, blends frames straight onto the current target.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.gl.filter.composite.CompositeData;
import com.elnenor.gl.filter.composite.CompositeFilter;
import com.elnenor.gl.filter.composite.CompositeFilterGroup;
import com.elnenor.gles.filter.data.effect.EffectResource;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;
import java.util.List;

/**
 * 视频特效
 */
public class EffectLayerFilter extends BaseFilter {

    /**
     * Scratch matrices that start as identity and are handed to each effect's fillVertices and
     * applyTransform, then uploaded, so every effect gets its own placement while the arrays are
     * reused across effects and frames.
     */
    private float[] mvpMatrix2, texMatrix2;
    private List<EffectResource> effects;
    private float progress;
    private CompositeFilterGroup compositeGroup;
    private CompositeData compositeData;
    /**
     * Created and resized only in setOutputSize; the compositing drawEffects relies on it being
     * non-null.
     */
    private GLFramebuffer framebuffer;

    public EffectLayerFilter(Context context) {
        super(context);
        compositeGroup = new CompositeFilterGroup(context);
        compositeData = new CompositeData();
        mvpMatrix2 = new float[16];
        Matrix.setIdentityM(mvpMatrix2, 0);
        texMatrix2 = new float[16];
        Matrix.setIdentityM(texMatrix2, 0);
    }

    /**
     * 在当前画面上直接混合绘制各特效
     */
    private void drawEffects() {
        // Blending is turned on once, at the first effect that has a frame, and turned off only if
        // it was turned on, so an empty or frame-less list leaves blend state alone.
        boolean drawed = false;
        for (EffectResource effect : effects) {
            // The value is bound below as the texture name; zero or negative means no frame is
            // available, so the effect is skipped.
            int frame = effect.getFrameCount();
            if(frame <= 0) {
                continue;
            }
            effect.fillVertices(mvpMatrix2, getOutputTexture(), getTextureId());
            effect.applyTransform(texMatrix2);
            setMvpMatrix(mvpMatrix2);
            setTexMatrix(texMatrix2);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            // No vertex attributes are set here, so the draw uses whatever attributes are enabled
            // when onDrawEnd calls this.
            GLES20.glBindTexture(getTextureTarget(), frame);
            GLES20.glUniform1i(inputTextureLocation, 0);
            if(!drawed) {
                setBlendEnabled(true);
                drawed = true;
            }
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
        if(drawed) {
            // 关闭混合
            setBlendEnabled(false);
        }
    }

    /**
     * 将各特效绘制并混合到输入纹理上
     * @param oidTextureId 输入纹理
     * @param vertex 顶点坐标
     * @param texture 纹理顶点坐标
     * @param mvpMatrix mvp矩阵
     * @param texMatrixIn 纹理矩阵
     * @return 绘制后的纹理
     */
    private int drawEffects(int oidTextureId, FloatBuffer vertex, FloatBuffer texture, float[] mvpMatrix, float[] texMatrixIn) {
        // 清理缓存
        framebuffer.reset();
        // used records that any effect drew into the framebuffer; count counts only completed
        // composite passes and decides whether the composited texture replaces the input.
        boolean used = false;
        int count = 0;
        // Running result: each composite pass blends the new frame over it and then moves it to
        // the texture just drawn, so with two composited effects it ends at the second pass's
        // output.
        int lastTextureId = oidTextureId;
        CompositeFilter filter;
        for (EffectResource effect : effects) {
            int framePtr = effect.getFrameCount();
            if(framePtr <= 0) {
                continue;
            }
            // The viewport is set while count is still 0, which stays true until the first
            // composite succeeds, so it can be set more than once when early effects get no
            // composite filter.
            if(count == 0) {
                // 设置 viewport
                GLES20.glViewport(0, 0, framebuffer.getWidth(), framebuffer.getHeight());
            }
            // Each effect uses two framebuffer binds: this one holds the raw effect frame, and the
            // one before the composite draw holds the blended result.
            framebuffer.bindNext(true);
            effect.fillVertices(mvpMatrix2, getOutputTexture(), getTextureId());
            effect.applyTransform(texMatrix2);
            // 使用特效输出的 mv matrix, 和 tex matrix
            GLES20.glUseProgram(program);

            setMvpMatrix(mvpMatrix2);
            setTexMatrix(texMatrix2);

            // glVertexAttribPointer reads from the buffer's current position, so both buffers are
            // rewound to 0 before being attached.
            vertex.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0,
                    vertex);
            GLES20.glEnableVertexAttribArray(positionLocation);

            texture.position(0);
            GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0,
                    texture);
            GLES20.glEnableVertexAttribArray(textureCoordLocation);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(getTextureTarget(), framePtr);
            GLES20.glUniform1i(inputTextureLocation, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(textureCoordLocation);

            // 执行滤镜
            int frameTextureId = framebuffer.getCurrentTextureId();
            compositeData.setData(frameTextureId,
                    effect.getBlendType(),
                    effect.getBlendAlpha(),
                    texture,
                    -1,
                    null);
            // A null filter skips compositing: the effect frame drawn above is left unused and
            // lastTextureId does not change.
            filter = compositeGroup.setCompositeFilterData(compositeData);
            if(filter != null) {
                framebuffer.bindNext(true);
                filter.setFramebuffer(framebuffer);
                // The composite uses the caller's original matrices rather than the effect's,
                // blending over the previous result in lastTextureId.
                filter.onDraw(mvpMatrix, vertex, 0, 4, 2, 0, texMatrixIn, texture,
                        lastTextureId, 0);
                lastTextureId = framebuffer.getCurrentTextureId();
                count ++;
            }

            used = true;
        }
        // The input id is replaced only if a composite ran; if effects drew but none composited,
        // the framebuffer is still unbound and the input id is returned unchanged.
        if(count > 0) {
            // 解绑 fbo
            framebuffer.unbind();
            oidTextureId = lastTextureId;
        } else {
            if(used) {
                // 已有纹理使用，则需要解绑
                framebuffer.unbind();
            }
        }
        return oidTextureId;
    }

    /**
     * Counterpart of prepareEffects: stamps every effect with the draw end time and calls
     * checkIsNeedLoadNext(true), ignoring its result.
     */
    private void finishFrame() {
        long currTime = System.currentTimeMillis();
        for (EffectResource effect : effects) {
            effect.setDrawEndTime(currTime);
            effect.checkIsNeedLoadNext(true);
        }
    }

    /**
     * Readies each effect for this frame and returns whether any can draw; renderFrame ignores
     * this result, and drawing instead skips effects with no positive frame count.
     */
    private boolean prepareEffects() {
        long currTime = System.currentTimeMillis();
        boolean ready = false;
        for (EffectResource effect : effects) {
            effect.setDrawStartTime(currTime);
            effect.setBlendAlpha(progress);
            int needNext = effect.checkIsNeedLoadNext(false);
            // The same checkIsNeedLoadNext result decides readiness and sets the blend type on
            // both branches.
            if(effect.isReady(needNext)) {
                effect.checkData();
                effect.setBlendType(needNext);
            } else {
                effect.setContext(context);
                // canLoadBitmap is cleared during the synchronous load and set again afterwards,
                // guarding the effect against a second load through this branch meanwhile.
                if (effect.canLoadBitmap()) {
                    effect.setCanLoadBitmap(false);
                    Bitmap bitmap = effect.loadBitmap();
                    // A null or recycled bitmap leaves texId at 0, and setSize is still called
                    // with that 0.
                    int texId = 0;
                    if(null != bitmap && !bitmap.isRecycled()){
                        texId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, bitmap);
                    }
                    effect.setSize(needNext, texId);
                    effect.setBlendType(needNext);
                    effect.setCanLoadBitmap(true);
                    // 当前完成以后，加载下一份数据
                    effect.loadNextMeta();
                }
            }
            if(effect.canDraw()) {
                ready = true;
            }
        }
        return ready;
    }

    @Override
    public void setExtraValue(float extraValue) {
        // The value is stored on the base and also forwarded to every effect as its progress; if
        // no list is set yet, only the base value changes and effects set later do not receive it.
        super.setExtraValue(extraValue);
        if(null != effects) {
            for (EffectResource effect : effects) {
                effect.setProgress(extraValue);
            }
        }
    }

    @Override
    public void setIntensity(float intensity) {
        // Forwarded to every effect as its scale, with the same rule for a missing list as
        // setExtraValue.
        super.setIntensity(intensity);
        if(null != effects) {
            for (EffectResource effect : effects) {
                effect.setScale(intensity);
            }
        }
    }

    public void setEffects(List<EffectResource> effects) {
        this.effects = effects;
    }

    @Override
    public void initProgram() {
        super.initProgram();
    }

    @Override
    protected void onDestroy() {
        // compositeGroup is nulled after release so later setOutputSize calls skip it; each effect
        // is released, but the list reference is kept.
        super.onDestroy();
        if(compositeGroup != null) {
            compositeGroup.release(true);
            compositeGroup = null;
        }
        if(null != effects) {
            for (EffectResource effect : effects) {
                effect.release();
            }
        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        if(compositeGroup != null) {
            compositeGroup.setViewSize(width, height);
        }

        // Rebuilt only on the first call or when the size changes; the old framebuffer is
        // destroyed first so its GL objects are freed.
        if(framebuffer == null || framebuffer.isDifferentSize(width, height)) {
            if(framebuffer != null) {
                framebuffer.destroy();
            }
            // 创建 fbo
            framebuffer = new GLFramebuffer(3, width, height);
            // (each pass binds with bindNext(true), which clears the buffer it draws into)
        }
    }

    @Override
    protected void onDrawEnd() {
        super.onDrawEnd();
        // Runs after the base draw, so effects are blended directly over what the base filter just
        // drew.
        drawEffects();
    }

    @Override
    public int renderFrame(int oidTextureId, FloatBuffer vertex, FloatBuffer texture, float[] mvpMatrix, float[] texMatrixIn) {
        int lastTextureId = oidTextureId;
        // With no effect list, the input passes through and no effect timing is updated.
        if(effects == null) {
            return lastTextureId;
        }

        prepareEffects();

        lastTextureId = drawEffects(oidTextureId, vertex, texture, mvpMatrix, texMatrixIn);
        finishFrame();

        return lastTextureId;
    }
}
