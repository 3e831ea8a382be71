/*
 * Shows the middle half of the frame as is and flashes the outer quarters on a timer. The
 * intensity is converted to seconds and sent as the shader's "iTime". On the "on" half of each
 * cycle, the side strips show colour-inverted copies of inner columns. On the other half, they are
 * fully transparent black.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class FlickerMirrorFilter extends BaseFilter {

    private int timeHandle;

    public FlickerMirrorFilter(Context context) {
        // Pixels with x in 0.25..0.75 pass through. The left strip is shifted by +0.375, so x 0.1
        // samples 0.475. The right strip is shifted by -0.5 then +0.375, so x 0.9 samples 0.775.
        // Only RGB is inverted; alpha is kept. In the off phase, vec4(0.0) clears all four
        // channels.
        this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", " varying highp vec2 textureCoordinate;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                "\n" +
                " uniform highp float iTime; // 秒数，精确到后面的小数点\n" +
                "\n" +
                " void main() {\n" +
                "\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "\n" +
                "     if (uv.x >= 0.25 && uv.x <= 0.75) {\n" +
                "         gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "     } else {\n" +
                "         if (mod(iTime, 0.10) < 0.05) {\n" +
                "             if (uv.x >= 0.75) {\n" +
                "                 uv.x -= 0.5;\n" +
                "             }\n" +
                "             uv.x += 0.375;\n" +
                "             gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                "             gl_FragColor = vec4((1.0 - gl_FragColor.rgb), gl_FragColor.w);\n" +
                "         } else {\n" +
                "             gl_FragColor = vec4(0.0);\n" +
                "         }\n" +
                "     }\n" +
                " }");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // intensity is in milliseconds and goes in as seconds, so the flicker period is 0.1 s.
        GLES20.glUniform1f(timeHandle, intensity / 1000f);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // The name must match the shader's "iTime" exactly, or the upload in onDrawStart is
        // ignored.
        timeHandle = GLES20.glGetUniformLocation(program, "iTime");
    }

    /**
     * Lets a caller supply other shaders while keeping the same iTime upload.
     */
    public FlickerMirrorFilter(Context context, String vertexShader, String fragShader) {
        super(context, vertexShader, fragShader);
    }
}
