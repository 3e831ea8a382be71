/*
 * Runs a blur shader that the caller supplies as fragment source, paired with a vertex shader read
 * from a raw text resource, and gives it the size of one output pixel in texture coordinates.
 * onInitLocations finds the texelWidth and texelHeight uniforms after the program is built, and
 * onDrawStart uploads them before each draw, so the locations must be looked up before the first
 * draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.blur;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;
import com.elnenor.videotemplatelibs.gles.util.GlUtils;

public class BlurFilter extends BaseFilter {
    private int texelWidthLocation;
    private int texelHeightLocation;

    private float texelWidth;
    private float texelHeight;

    private boolean sizeFixed = false;
    private float scaleFactor = 1.0f;

    public BlurFilter(Context context, String fragmentShader) {
        super(context,
                GlUtils.readRawText(context, ResStringIds.stringIdUpperAAlt),
                fragmentShader);
    }


    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
    }


    @Override
    protected void onDrawStart() {
        super.onDrawStart();

        if (!sizeFixed) {
            // The step is scaleFactor over the output size: with scaleFactor 1.0 and a 1280-pixel
            // output width, texelWidth is 1/1280, about 0.00078.
            texelWidth = scaleFactor / getOutputWidth();
            texelHeight = scaleFactor / getOutputHeight();

            setUniform1f(texelWidthLocation, texelWidth);
            setUniform1f(texelHeightLocation, texelHeight);
        } else {
            setUniform1f(texelWidthLocation, texelWidth);
            setUniform1f(texelHeightLocation, texelHeight);
        }
    }

    @Override
    public void onInitLocations() {
        super.onInitLocations();
        texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
    }
}
