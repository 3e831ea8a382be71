/*
 * Fades the input frame toward transparent white over repeating cycles of the time value.
 * setIntensity turns the time value into the fraction of a 250-unit cycle, onInitLocations looks
 * up the alphaTimeLine uniform, and onDrawStart uploads the fraction before each draw. The
 * fragment shader mixes the sampled color with (1,1,1,0) by that fraction. A fraction of 0 shows
 * the frame unchanged, and values near 1 show almost only white with zero alpha.
 */
package com.elnenor.videotemplatelibs.gles.filter.animated;

import android.content.Context;
import android.opengl.GLES20;

import java.math.BigDecimal;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class AlphaFadeFilter extends BaseFilter {
    private int alphaLocation;
    /**
     * Mix weight sent to the shader, 0 until setIntensity is first called.
     */
    private float alpha = 0.0F;

    public AlphaFadeFilter(Context context) {
        this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "precision highp float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputImageTexture;\nuniform float alphaTimeLine;\nvoid main() {\n    gl_FragColor = (1.0 - alphaTimeLine) * texture2D(inputImageTexture, textureCoordinate) + alphaTimeLine * vec4(1.0,1.0,1.0,0.0);\n}");
    }

    public AlphaFadeFilter(Context context, String vertexShaderCode, String fragmentShaderCode) {
        super(context, vertexShaderCode, fragmentShaderCode);
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Reads this.intensity and extraValue after the base setter has run. Example: intensity
        // 625 with extraValue 0 gives position 2.5, times 2 and fraction 0.5. For a negative
        // difference the int cast truncates toward zero, so the fraction is negative too.
        float position = (this.intensity - this.extraValue) / 250.0F;
        int times = (int) position;
        // Fraction of the current cycle, rounded to two decimals.
        this.alpha = (new BigDecimal(position - (float) times)).setScale(2, 4).floatValue();
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // glUniform1f applies to the program currently in use, so the caller must already have
        // bound this filter's program.
        GLES20.glUniform1f(this.alphaLocation, this.alpha);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        this.alphaLocation = GLES20.glGetUniformLocation(this.program, "alphaTimeLine");
    }
}
