/*
 * Splits the frame into three vertical columns. Each alternates between the image and an inverted
 * image as "iTime" advances. The intensity is sent unscaled as iTime, and the shader alone chooses
 * the flip rate and inversion per column. Apart from the time handle, the class only forwards its
 * shaders to the base class.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class TimeGammaFilter extends BaseFilter {
    private int timeHandle;

    public TimeGammaFilter(Context context) {
        // uv.y is flipped and then flipped back in the sample, so the texture is read at the
        // original coordinate. The left column uses mod(4t, 2), so t = 0.3 gives 1.2 and the plain
        // image, while t = 0.1 gives 0.4 and the inverse. The middle column uses mod(59.6t, 2),
        // which repeats about every 0.034. The right column inverts in gamma space, turning 0.5
        // into about 0.89. Each inversion acts on all four channels, alpha included.
        this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "" +
                "precision highp float;\n" +
                "\n" +
                " varying highp vec2 textureCoordinate;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                "\n" +
                " uniform highp float iTime;\n" +
                "\n" +
                " float gamma = 2.2;  // different on windows, mac, linux, or old monitor, or tuned on monitor or preferences)\n" +
                "\n" +
                "#define togamma(x) pow(x,gamma);\n" +
                "#define ungamma(x) pow(x,1./gamma);\n" +
                "\n" +
                "\n" +
                " void main() {\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "     uv.y = 1.0 - uv.y;\n" +
                "     float t = iTime;\n" +
                "     highp vec2 mouse = vec2(0.0);\n" +
                "     highp vec4 txt = texture2D(inputImageTexture, fract(vec2(uv.x,1.-uv.y)));\n" +
                "     if (uv.x<.33) {\n" +
                "         t = mod(4.*t,2.);        // left: for reference, slow time-alterning\n" +
                "         gl_FragColor = (t>1.) ? txt : 1.-txt;\n" +
                "     }\n" +
                "     else {\n" +
                "         t =  mod(59.6 * t, 2.);    // programm is 60fps on my computure\n" +
                "\n" +
                "         if (uv.x<.66)            // middle: time-dithering without gamma\n" +
                "             gl_FragColor = (t>1.) ? txt : 1.-txt;\n" +
                "         else                        // right: time-dithering without gamma\n" +
                "             gl_FragColor = (t>1.) ? txt : pow(1.- pow(txt, vec4(gamma)), vec4(1./gamma));\n" +
                "     }\n" +
                " }");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Unlike FlickerMirrorFilter, the intensity is not divided by 1000 here.
        GLES20.glUniform1f(timeHandle, intensity);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // Looked up after the program links. A missing uniform gives -1, which makes the upload a
        // no-op.
        timeHandle = GLES20.glGetUniformLocation(program, "iTime");
    }

    /**
     * Passes the shaders to the base class unchanged, so any replacement shader still gets iTime
     * from onDrawStart.
     */
    public TimeGammaFilter(Context context, String vertexShader, String fragShader) {
        super(context, vertexShader, fragShader);
    }
}
