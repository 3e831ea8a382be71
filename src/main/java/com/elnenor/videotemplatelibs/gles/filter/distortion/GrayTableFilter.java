/*
 * Applies a gray lookup-table texture to the input, with x and y sizes derived from the frame's
 * aspect ratio. onInitLocations finds the uniforms and loads the table image from assets into a
 * texture that this filter owns. onDrawStart computes the sizes, binds the table to unit 1 and
 * sets table_intensity to 1. onDrawEnd unbinds texture units and returns to unit 0, and onDestroy
 * deletes the table.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;
import com.elnenor.videotemplatelibs.gles.util.GlUtils;

import lib.gl.shader.ShaderRes;

/**
 * GrayTableFilter
 */
public class GrayTableFilter extends BaseFilter {
    // table shader中的属性coord的定位点
    private int tableLocation;
    // table 纹理 id
    private int tableTexture;
    // table_intensity 定位点
    private int intensityLocation;

    //x size location
    private int xSizeLocation;
    //y size location
    private int ySizeLocation;

    public GrayTableFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderRes.gray_table_fragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A value of 0 means no table is held. Resetting it to 0 keeps a later destroy from
        // deleting the same id twice.
        if (tableTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{tableTexture}, 0);
            tableTexture = 0;
        }
    }

    @Override
    protected void onDrawEnd() {
        super.onDrawEnd();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        int height = getOutputTexture();
        int width = getTextureId();
        // If either value is 0, both are taken from the output size instead.
        if (0 == height || 0 == width) {
            height = getOutputWidth();
            width = getOutputHeight();
        }
        // The long side keeps 0.075 and the short side is scaled by min/max. A height of 1920 and
        // a width of 1080 give xSize ≈ 0.0422 (1080·0.075/1920) and ySize 0.075.
        int maxSize = Math.max(height, width);//长边
        int minSize = Math.min(height, width);//短边
        // 按实际宽高比计算x y尺寸
        float xSize = 0.075f;
        float ySize;
        // Equal sides take this branch and give 0.075 for both. When width is the longer side,
        // xSize keeps 0.075 and ySize shrinks in the same way.
        if (maxSize == height) {
            xSize = minSize * 0.075f / maxSize;
            ySize = 0.075f;
        } else {
            ySize = minSize * 0.075f / maxSize;
        }
        GLES20.glUniform1f(xSizeLocation, xSize);
        GLES20.glUniform1f(ySizeLocation, ySize);

        // The table is bound to unit 1, which is the unit the sampler is told to read from.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tableTexture);
        GLES20.glUniform1i(tableLocation, 1);

        GLES20.glUniform1f(intensityLocation, 1);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        tableLocation = GLES20.glGetUniformLocation(getProgram(), "table");
        // Held until onDestroy deletes it.
        tableTexture = GlUtils.loadTextureFromAssets(context, "filter/video_lib_filter_gray.png");
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "table_intensity");
        xSizeLocation = GLES20.glGetUniformLocation(getProgram(), "x_size");
        ySizeLocation = GLES20.glGetUniformLocation(getProgram(), "y_size");
    }
}
