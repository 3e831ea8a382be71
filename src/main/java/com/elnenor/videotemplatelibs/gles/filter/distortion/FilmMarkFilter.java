/*
 * Overlays a film-perforation mask image on the input. onInitLocations finds the uniforms and
 * loads the mask from assets into a texture that this filter owns. onDrawStart binds the mask to
 * unit 1 and sends the size, time and slider values; onDrawEnd unbinds unit 1 and makes unit 0
 * active again. onDestroy deletes the texture, and the raw intensity serves as the shader's time.
 */
package com.elnenor.videotemplatelibs.gles.filter.distortion;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;
import com.elnenor.videotemplatelibs.gles.util.GlUtils;

import lib.gl.shader.ShaderRes;

/**
 * FilmMarkFilter
 * 胶卷打孔滤镜，使用一张透明图片作为蒙版
 */
public class FilmMarkFilter extends BaseFilter {
    private int maskLocation; //蒙版图coord
    private int widthLocation; //输入图片的width
    private int heightLocation; //输入图片的height
    private int maskTexture;
    private int timeLocation; //时间推移量
    private int sliderLocation; //slider_value 定位点

    public FilmMarkFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ShaderRes.film_mark_fragment);
    }

    /**
     * 设置渲染大小
     *
     * @param width  宽度
     * @param height 高度
     */
    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A value of 0 means no texture is held. Resetting it to 0 keeps a second destroy from
        // deleting the same id again.
        if (maskTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
            maskTexture = 0;
        }
    }

    @Override
    protected void onDrawEnd() {
        super.onDrawEnd();
        // Clears the mask binding from unit 1 after the draw and leaves unit 0 active.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // The mask sampler is pointed at unit 1 to match this bind.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(maskLocation, 1);

        int textureSize = getTextureId();
        int inputWidth = getOutputTexture();

        // 尺寸为0时改用输出宽高
        if (0 == inputWidth || 0 == textureSize) {
            inputWidth = getOutputWidth();
            textureSize = getOutputHeight();
        }
        GLES20.glUniform1i(heightLocation, textureSize);
        GLES20.glUniform1i(widthLocation, inputWidth);
        //super中设置了intensity
        GLES20.glUniform1f(timeLocation, intensity);

        GLES20.glUniform1f(sliderLocation, 1.0f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        widthLocation = GLES20.glGetUniformLocation(getProgram(), "inputWidth");
        heightLocation = GLES20.glGetUniformLocation(getProgram(), "inputHeight");
        maskLocation = GLES20.glGetUniformLocation(getProgram(), "maskTexture");
        // Loads a new texture each time locations are initialised; onDestroy frees the id held at
        // that point.
        maskTexture = GlUtils.loadTextureFromAssets(context, "filter/video_libs_film_mark_v2_9_16.png");
        timeLocation = GLES20.glGetUniformLocation(getProgram(), "itime");
        sliderLocation = GLES20.glGetUniformLocation(getProgram(), "slider_value");
    }
}
