/*
 * Denoises a frame in seven passes. A copy of the input is made, two blurs give a local mean, a
 * squared difference between that mean and the copy is taken, two more blurs of that difference
 * give a local variance, and a final BilateralDenoiseFilter pass blends the copy toward the mean
 * using the variance. setOutputSize creates every child's framebuffer, so it must run before
 * renderFrame. initProgram and renderFrame call the children without null checks, so neither may
 * be used after onDestroy.
 */
package com.elnenor.videotemplatelibs.gles.filter.h.b.denoise;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import java.nio.FloatBuffer;

public class DenoiseChainFilter extends BaseFilter {

    private PassThroughFilter passThroughFilter;
    private GaussianBlurFilter blurFilterA;
    private GaussianBlurFilter blurFilterB;
    private DiffSquareFilter diffFilter;
    private GaussianBlurFilter blurFilterC;
    private GaussianBlurFilter blurFilterD;
    private BilateralDenoiseFilter bilateralFilter;


    public DenoiseChainFilter(Context context) {
        this(context, null, null);
    }

    public DenoiseChainFilter(Context context, String vertex, String fragment) {
        super(context, vertex, fragment);
        initFilters();
    }

    private void initFilters() {
        passThroughFilter = new PassThroughFilter(context);
        blurFilterA = new GaussianBlurFilter(context);
        // Each blur pair is a pass whose offset is nonzero only in its second component, followed
        // by one whose offset is nonzero only in its first. These values are fixed here and do not
        // change with the output size.
        blurFilterA.setTexelOffset(0.00000000f,0.002604167f);
        blurFilterB = new GaussianBlurFilter(context);
        blurFilterB.setTexelOffset(0.00462963f,0.00000000f);
        diffFilter = new DiffSquareFilter(context);
        blurFilterC = new GaussianBlurFilter(context);
        blurFilterC.setTexelOffset(0.00000000f,0.002604167f);
        blurFilterD = new GaussianBlurFilter(context);
        blurFilterD.setTexelOffset(0.00462963f,0.00000000f);
        bilateralFilter = new BilateralDenoiseFilter(context);
    }

    @Override
    public void releaseFramebuffers() {
        super.releaseFramebuffers();
        if (passThroughFilter != null)
            passThroughFilter.releaseFramebuffers();
        if (blurFilterA != null)
            blurFilterA.releaseFramebuffers();
        if (blurFilterB != null)
            blurFilterB.releaseFramebuffers();
        if (diffFilter != null)
            diffFilter.releaseFramebuffers();
        if (blurFilterC != null)
            blurFilterC.releaseFramebuffers();
        if (blurFilterD != null)
            blurFilterD.releaseFramebuffers();
        if (bilateralFilter != null)
            bilateralFilter.releaseFramebuffers();
    }

    @Override
    public void initProgram() {
        super.initProgram();

        passThroughFilter.initProgram();
        blurFilterA.initProgram();
        blurFilterB.initProgram();
        diffFilter.initProgram();
        blurFilterC.initProgram();
        blurFilterD.initProgram();
        bilateralFilter.initProgram();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (passThroughFilter != null) {
            passThroughFilter.destroy();
            passThroughFilter = null;
        }
        if (blurFilterA != null) {
            blurFilterA.destroy();
            blurFilterA = null;
        }
        if (blurFilterB != null) {
            blurFilterB.destroy();
            blurFilterB = null;
        }
        if (diffFilter != null) {
            diffFilter.destroy();
            diffFilter = null;
        }
        if (blurFilterC != null) {
            blurFilterC.destroy();
            blurFilterC = null;
        }
        if (blurFilterD != null) {
            blurFilterD.destroy();
            blurFilterD = null;
        }
        if (bilateralFilter != null) {
            bilateralFilter.destroy();
            bilateralFilter = null;
        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        if (passThroughFilter != null){
            passThroughFilter.initFramebuffer(width, height);
            passThroughFilter.setOutputSize(width, height);
        }
        if (blurFilterA != null){
            // The four blur and difference passes render into framebuffers at 0.45 of the output
            // size, truncated to whole pixels, so 1280 x 720 gives 576 x 324. The copy and the
            // final pass stay at full size, and every child is still told the full output size.
            blurFilterA.initFramebuffer((int)(width*0.45), (int)(height*0.45));
            blurFilterA.setOutputSize(width, height);
        }
        if (blurFilterB != null){
            blurFilterB.initFramebuffer((int)(width*0.45), (int)(height*0.45));
            blurFilterB.setOutputSize(width, height);
        }
        if (diffFilter != null){
            diffFilter.initFramebuffer((int)(width*0.45), (int)(height*0.45));
            diffFilter.setOutputSize(width, height);
        }
        if (blurFilterC != null){
            blurFilterC.initFramebuffer((int)(width*0.45), (int)(height*0.45));
            blurFilterC.setOutputSize(width, height);
        }
        if (blurFilterD != null){
            blurFilterD.initFramebuffer((int)(width*0.45), (int)(height*0.45));
            blurFilterD.setOutputSize(width, height);
        }
        if (bilateralFilter != null){
            bilateralFilter.initFramebuffer(width, height);
            bilateralFilter.setOutputSize(width, height);
        }
    }


    @Override
    public int renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer,
                           float[] matrix, float[] texMatrix) {
        // -1 is treated as no texture and returned as is.
        if (textureId == -1)
            return textureId;

        // tex0 is the full-size copy; it is reused later as the second input of the difference
        // pass and as the image the final pass denoises.
        int tex0 = passThroughFilter.renderFrame(textureId, vertexBuffer, textureBuffer, matrix, texMatrix);

        int tex1 = tex0;
        if (blurFilterA != null)
            tex1 = blurFilterA.renderFrame(tex1, vertexBuffer, textureBuffer, matrix, texMatrix);

        // tex2 keeps the local mean for the final pass. If blurFilterB is absent, tex2 falls back
        // to the copy while tex1 keeps the first blur's output.
        int tex2 = tex0;
        if (blurFilterB != null) {
            tex2 = blurFilterB.renderFrame(tex1, vertexBuffer, textureBuffer, matrix, texMatrix);
            tex1 = tex2;
        }

        int tex3 = tex1;
        if (diffFilter != null) {
            // The difference pass reads the mean as its main input and the copy as its second; the
            // squared difference is the same either way round.
            diffFilter.setSecondTexture(tex0);
            tex3 = diffFilter.renderFrame(tex1, vertexBuffer, textureBuffer, matrix, texMatrix);
        }

        int tex4 = tex3;
        if (blurFilterC != null)
            tex4 = blurFilterC.renderFrame(tex3, vertexBuffer, textureBuffer, matrix, texMatrix);

        // tex5 keeps the blurred squared difference, which serves as the variance; it falls back
        // to the copy when blurFilterD is absent.
        int tex5 = tex0;
        if (blurFilterD != null) {
            tex5 = blurFilterD.renderFrame(tex4, vertexBuffer, textureBuffer, matrix, texMatrix);
            tex4 = tex5;
        }

        int tex6 = tex4;
        if (bilateralFilter != null) {
            // The final pass draws the full-size copy with the mean and the variance bound as
            // extra textures. Its output is returned, or tex4 if that pass is absent.
            bilateralFilter.setTextureIds(tex2, tex5);
            tex6 = bilateralFilter.renderFrame(tex0, vertexBuffer, textureBuffer, matrix, texMatrix);
        }
        return tex6;
    }
}
