/*
 * Brightens or darkens an image by adding one constant to each RGB channel in the fragment shader,
 * leaving alpha unchanged. The value lives in a field, so it can be set before the GL program
 * exists. onInitLocations looks up the uniform and then pushes the stored value to it.
 */
package com.elnenor.videotemplatelibs.gles.filter.adjust;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class BrightnessFilter extends BaseFilter
{
    private int brightnessLocation;
    private float brightness;

    public BrightnessFilter(Context context, float brightness)
    {
        super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform lowp float brightness;\n \n void main()\n {\n     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n     \n     gl_FragColor = vec4((textureColor.rgb + vec3(brightness)), textureColor.w);\n }");
        this.brightness = brightness;
    }

    public BrightnessFilter(Context context)
    {
        this(context, 0.0F);
    }

    /**
     * Clamps to [-1, 1] before uploading. For example, 1.5 is stored as 1.0, and the shader then
     * adds 1.0 to each channel, pushing any colour to full white.
     */
    public void setBrightness(float brightness)
    {
        this.brightness = brightness;
        if (this.brightness < -1.0F)
        {
            this.brightness = -1.0F;
        }
        else if (this.brightness > 1.0F)
        {
            this.brightness = 1.0F;
        }
        setUniform1f(this.brightnessLocation, this.brightness);
    }

    @Override
    public void onInitLocations()
    {
        // The parent's locations must be resolved before this uniform is looked up and written.
        super.onInitLocations();
        this.brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
        // Replays the stored value so the new program's uniform matches the field, including the
        // 0.0 default, which leaves colours unchanged.
        setBrightness(this.brightness);
    }
}
