/*
 * Multiplies each RGB channel by 2 raised to an exposure value, using highp precision in the
 * shader and leaving alpha alone. The value is held in a field and pushed to the uniform once its
 * location is known. The default of 0 gives a multiplier of 1.
 */
package com.elnenor.videotemplatelibs.gles.filter.adjust;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class ExposureFilter extends BaseFilter
{
    private int exposureLocation;
    private float exposure;

    public ExposureFilter(Context context)
    {
        this(context, 0.0F);
    }

    public ExposureFilter(Context context, float exposure)
    {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", " varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform highp float exposure;\n \n void main()\n {\n     highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n     \n     gl_FragColor = vec4(textureColor.rgb * pow(2.0, exposure), textureColor.w);\n } ");
        this.exposure = exposure;
    }

    /**
     * Clamps to [-10, 10] before upload. Exposure 1 doubles each channel, -1 halves it, and 10
     * multiplies it by 1024.
     */
    public void setExposure(float exposure)
    {
        this.exposure = exposure;
        if (this.exposure < -10.0F)
        {
            this.exposure = -10.0F;
        }
        else if (this.exposure > 10.0F)
        {
            this.exposure = 10.0F;
        }
        setUniform1f(this.exposureLocation, this.exposure);
    }

    @Override
    public void onInitLocations()
    {
        super.onInitLocations();
        this.exposureLocation = GLES20.glGetUniformLocation(getProgram(), "exposure");
        // Uploads the stored exposure to the freshly linked program.
        setExposure(this.exposure);
    }
}
