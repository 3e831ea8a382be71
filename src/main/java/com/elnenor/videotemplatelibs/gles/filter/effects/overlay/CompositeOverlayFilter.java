/*
 * Chains three overlay passes, offset shake, stripe and fade, into one filter. Intensity, output
 * size, program setup and destroy are forwarded to each sub-filter after the base call. The
 * framebuffer setup methods go only to the sub-filters. renderFrame passes the texture returned by
 * the shake pass to the stripe pass, and that result to the fade pass, returning the last. The
 * composite passes null shaders to its base and never draws in its own renderFrame.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.overlay;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;

/**
 * 组合覆盖滤镜，包含抖动位置、分屏的条纹、淡入淡出三种类型。
 */
public class CompositeOverlayFilter extends BaseFilter {

    private OffsetShakeFilter offsetFilter;
    private StripeFilter stripeFilter;
    private FadeFilter fadeFilter;

    public CompositeOverlayFilter(Context context) {
        super(context,null,null);
        offsetFilter = new OffsetShakeFilter(context);
        stripeFilter = new StripeFilter(context);
        fadeFilter = new FadeFilter(context);
    }

    @Override
    public void setIntensity(float intensity) {
        // Each sub-filter derives its animation phase from intensity minus extraValue, so
        // forwarding intensity here moves all three together; setExtraValue is not overridden, so
        // the sub-filters keep their own extraValue.
        super.setIntensity(intensity);
        if(null != offsetFilter) {
            offsetFilter.setIntensity(intensity);
        }
        if(null != stripeFilter) {
            stripeFilter.setIntensity(intensity);
        }
        if(null != fadeFilter) {
            fadeFilter.setIntensity(intensity);
        }
    }

    @Override
    public void initFramebuffer(int width, int height) {
        // The base method is not called, so the composite gets no framebuffer of its own; only the
        // sub-filters that draw receive one.
        if(null != offsetFilter) {
            offsetFilter.initFramebuffer(width, height);
        }
        if(null != stripeFilter) {
            stripeFilter.initFramebuffer(width, height);
        }
        if(null != fadeFilter) {
            fadeFilter.initFramebuffer(width, height);
        }
    }

    @Override
    public void initFramebuffers(int width, int height, int count) {
        if(null != offsetFilter) {
            offsetFilter.initFramebuffers(width, height, count);
        }
        if(null != stripeFilter) {
            stripeFilter.initFramebuffers(width, height, count);
        }
        if(null != fadeFilter) {
            fadeFilter.initFramebuffers(width, height, count);
        }
    }

    @Override
    public void initProgram() {
        // Unlike the framebuffer methods, this also calls the base, so the composite's own base
        // program is built as well.
        super.initProgram();
        if(null != offsetFilter) {
            offsetFilter.initProgram();
        }
        if(null != stripeFilter) {
            stripeFilter.initProgram();
        }
        if(null != fadeFilter) {
            fadeFilter.initProgram();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != offsetFilter) {
            // Each sub-filter's onDestroy releases its framebuffers and deletes its program if it
            // was initialized.
            offsetFilter.onDestroy();
        }
        if(null != stripeFilter) {
            stripeFilter.onDestroy();
        }
        if(null != fadeFilter) {
            fadeFilter.onDestroy();
        }
    }

    @Override
    public void setOutputSize(int outputWidth, int outputHeight) {
        super.setOutputSize(outputWidth, outputHeight);
        if(null != offsetFilter) {
            offsetFilter.setOutputSize(outputWidth, outputHeight);
        }
        if(null != stripeFilter) {
            stripeFilter.setOutputSize(outputWidth, outputHeight);
        }
        if(null != fadeFilter) {
            fadeFilter.setOutputSize(outputWidth, outputHeight);
        }
    }

    @Override
    public int renderFrame(int oidTextureId, FloatBuffer vertex, FloatBuffer texture, float[] mvpMatrix, float[] texMatrixIn) {
        // Starting from the input id, each present pass replaces lastFrameId with the texture it
        // returns; if all three were null, the input would be returned as is.
        int lastFrameId = oidTextureId;
        if(null != offsetFilter) {
            lastFrameId = offsetFilter.renderFrame(lastFrameId, vertex, texture, mvpMatrix, texMatrixIn);
        }

        if(null != stripeFilter) {
            lastFrameId = stripeFilter.renderFrame(lastFrameId, vertex, texture, mvpMatrix, texMatrixIn);
        }

        if(null != fadeFilter) {
            lastFrameId = fadeFilter.renderFrame(lastFrameId, vertex, texture, mvpMatrix, texMatrixIn);
        }
        return lastFrameId;
    }

}
