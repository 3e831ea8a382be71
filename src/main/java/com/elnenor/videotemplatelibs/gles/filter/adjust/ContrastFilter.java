/*
 * Scales each RGB channel's distance from mid-grey 0.5 by a contrast factor, keeping alpha. The
 * factor is stored in a field and is uploaded once onInitLocations has found the uniform's
 * location. The default of 1.0 leaves the image unchanged.
 */
package com.elnenor.videotemplatelibs.gles.filter.adjust;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class ContrastFilter extends BaseFilter
{
    private int contrastLocation;
    private float contrast;

    public ContrastFilter(Context context, float contrast)
    {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform lowp float contrast;\n \n void main()\n {\n     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n     \n     gl_FragColor = vec4(((textureColor.rgb - vec3(0.5)) * contrast + vec3(0.5)), textureColor.w);\n }");
        this.contrast = contrast;
    }

    public ContrastFilter(Context context)
    {
        this(context, 1.0F);
    }

    /**
     * Clamps to [0, 4]. As a worked case, contrast 2 maps a channel of 0.75 to (0.75 - 0.5) * 2 +
     * 0.5 = 1.0. Contrast 0 flattens every channel to 0.5 grey.
     */
    public void setContrast(float contrast)
    {
        this.contrast = contrast;
        if (this.contrast < 0.0F)
        {
            this.contrast = 0.0F;
        }
        else if (this.contrast > 4.0F)
        {
            this.contrast = 4.0F;
        }
        setUniform1f(this.contrastLocation, this.contrast);
    }

    @Override
    public void onInitLocations()
    {
        super.onInitLocations();
        this.contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
        // Writes the stored contrast to the newly linked program.
        setContrast(this.contrast);
    }
}
