/*
 * Chains two DirectionalBlurFilter passes, direction 2 then direction 1, behind a single filter.
 * Each lifecycle call runs on this filter first and then forwards to both inner filters:
 * framebuffer setup and release, program setup, output size and destroy. renderFrame feeds the
 * input through the first pass and that result through the second. The base filter is built with
 * null shader sources and does not draw anything in renderFrame.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;

public class CompositeFilter2 extends BaseFilter {
    private DirectionalBlurFilter firstFilter;
    private DirectionalBlurFilter secondFilter;

    public CompositeFilter2(Context context) {
        super(context, null, null);
        this.firstFilter = new DirectionalBlurFilter(this.context);
        this.firstFilter.setDirection(2);
        this.secondFilter = new DirectionalBlurFilter(this.context);
        this.secondFilter.setDirection(1);
    }

    @Override
    public void releaseFramebuffers() {
        super.releaseFramebuffers();
        if (this.firstFilter != null) {
            this.firstFilter.releaseFramebuffers();
        }

        if (this.secondFilter != null) {
            this.secondFilter.releaseFramebuffers();
        }

    }

    @Override
    public void initFramebuffer(int width, int height) {
        super.initFramebuffer(width, height);
        if (this.firstFilter != null) {
            // Both inner filters get the same size as this one, so the chained passes line up.
            this.firstFilter.initFramebuffer(width, height);
        }

        if (this.secondFilter != null) {
            this.secondFilter.initFramebuffer(width, height);
        }

    }

    @Override
    public void initProgram() {
        super.initProgram();
        if (this.firstFilter != null) {
            this.firstFilter.initProgram();
        }

        if (this.secondFilter != null) {
            this.secondFilter.initProgram();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.firstFilter != null) {
            this.firstFilter.destroy();
            // The fields are nulled after destroy, so every later call on this filter skips the
            // inner filters instead of reaching destroyed ones.
            this.firstFilter = null;
        }

        if (this.secondFilter != null) {
            this.secondFilter.destroy();
            this.secondFilter = null;
        }

    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        if (this.firstFilter != null) {
            this.firstFilter.setOutputSize(width, height);
        }

        if (this.secondFilter != null) {
            this.secondFilter.setOutputSize(width, height);
        }

    }

    @Override
    public int renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float[] mvpMatrix, float[] texMatrix) {
        // An id of -1 is returned at once, so neither inner filter sees it.
        if (textureId == -1) {
            return textureId;
        } else {
            // The output of the first pass feeds the second one.
            int temp = textureId;
            if (this.firstFilter != null) {
                // If the first filter is gone, the second pass reads the original input.
                temp = this.firstFilter.renderFrame(textureId, vertexBuffer, textureBuffer, mvpMatrix, texMatrix);
            }

            if (this.secondFilter != null) {
                temp = this.secondFilter.renderFrame(temp, vertexBuffer, textureBuffer, mvpMatrix, texMatrix);
            }

            // With both inner filters gone, this returns the input id unchanged.
            return temp;
        }
    }
}
