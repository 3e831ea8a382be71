/*
 * Radial blur transition whose blur span rises and falls with progress. updateProgress writes the
 * span into blurParams, and setProgressUniform sends it, along with the color, the output size and
 * a center taken from the constructor, after the base progress uniforms.
 */
package com.elnenor.videotemplatelibs.gles.filter.transition;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.TransitionFilter;

public class RadialBlurFilter extends TransitionFilter {

    private int opacityLocation;
    private int bufferSizeLocation;
    private int blurSpanLocation;
    private int radialCenterLocation;

    private float[] bufferSize;
    private float[] color;//x:透明度
    private float[] blurParams;//x:模糊跨度

    public RadialBlurFilter(Context context, float bufferWidth, float bufferheight) {
        super(context, ResStringIds.stringIdUpperJ, ResStringIds.stringIdLowerCAltTwo);

        // The constructor's width and height are stored here but sent as the radialBlurCenter
        // uniform, while bufferWH gets the current output size on every call.
        bufferSize = new float[]{
                bufferWidth, bufferheight
        };

        color = new float[]{
                1.0f,1.0f,1.0f,1.0f
        };

        blurParams = new float[]{
                0.19f,0.00f
        };
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected void setProgressUniform(boolean reversed) {
        super.setProgressUniform(reversed);

        GLES20.glUniform4fv(opacityLocation,1,color,0);
        GLES20.glUniform2fv(bufferSizeLocation,1,new float[]{getOutputWidth(),getOutputHeight()},0);
        GLES20.glUniform2fv(blurSpanLocation,1,blurParams,0);
        GLES20.glUniform2fv(radialCenterLocation,1,bufferSize,0);
    }

    @Override
    public void updateProgress(long time) {
        super.updateProgress(time);

        // Span is a triangle peaking at 0.19: 0 up to 0.1, 0.6333 × 0.4 − 0.06333 ≈ 0.19 at 0.4,
        // then 0 again at 0.8 and after. Progress above 1.0 leaves the last value in place.
        if(progress<=0.1f){
            blurParams[0] = 0f;
        }else if(progress>0.1f && progress<=0.4f){
            blurParams[0] = progress * 0.6333f - 0.06333f;
        }else if(progress>0.4f && progress<=0.8f){
            blurParams[0] = progress * -0.475f + 0.38f;
        }else if(progress>0.8f && progress<=0.9f){
            blurParams[0] = 0f;
        }else if(progress>0.9f && progress<=1.0f){
            blurParams[0] = 0f;
        }

    }

    @Override
    protected boolean isReversed() {
        return false;
    }

    @Override
    protected void onPostLink() {
        super.onPostLink();

        // Must run before setProgressUniform so the four locations are valid.
        opacityLocation = GLES20.glGetUniformLocation(getProgram(),"u_opacityA");
        bufferSizeLocation = GLES20.glGetUniformLocation(getProgram(),"bufferWH");
        blurSpanLocation = GLES20.glGetUniformLocation(getProgram(),"blurSpanStrength");
        radialCenterLocation = GLES20.glGetUniformLocation(getProgram(),"radialBlurCenter");
    }
}
