/*
 * Applies a Droste-style repeat with a built-in fragment shader. The image is redrawn inside
 * nested frames that shrink toward the centre. No uniforms beyond the base class's are set, so
 * intensity does not change the result.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class DrosteFilter extends BaseFilter {

    /**
     * The shader counts how many frames in from the nearest edge a pixel lies. It takes the
     * smallest of floor(uv * 16) and floor((1 - uv) * 16) over both axes. It then shifts that
     * pixel by 0.0625 per frame and rescales it to fill the smaller area. For uv (0.1, 0.5), the
     * counts are x 1 and y 8, so the multiplier is 1 and the offset is 0.0625. The scale is 1 /
     * 0.875, about 1.143, giving a sample near (0.043, 0.5). fract wraps any result outside 0..1
     * back into the texture.
     */
    public DrosteFilter(Context context) {
        this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "" +
                "precision highp float;\n" +
                "\n" +
                " varying highp vec2 textureCoordinate;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " void main() {\n" +
                "     // Customizable Parameters\n" +
                "     float repeat = 8.0;            // How many times it should be repeated.\n" +
                "\n" +
                "     // UV in 0..1 space and also inverted UV (1..0).\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "     highp vec2 uv_inverted = 1.0 - uv;\n" +
                "\n" +
                "     // Calculate the offset_multiplier using the current uv.\n" +
                "     // Since droste works by only repeating when both uv parts are above a threshold,\n" +
                "     // we can just use the min() operator twice on it to get the final multiplier.\n" +
                "     highp vec2 fiter = floor(uv * repeat * 2.0);            // Calculate forward UV multiplier.\n" +
                "     highp vec2 riter = floor(uv_inverted * repeat * 2.0);    // Calculate reverse UV multiplier.\n" +
                "     highp vec2 iter = min(fiter, riter);                    // iter = min(forward UV, reverse UV)\n" +
                "     float offset_mul = min(iter.x, iter.y);            // min(iter.x, iter.y) - Our Droste multiplier.\n" +
                "\n" +
                "     // Offset is calculated by taking half the view and dividing it by the amount of repeats,\n" +
                "     //  and then we multiply it by the multiplier above.\n" +
                "     highp vec2 offset = (vec2(0.5, 0.5) / repeat) * offset_mul;\n" +
                "\n" +
                "     // The final step is to fix the UVs that are inside a Droste offset back to 0..1 range.\n" +
                "     // You can do this by calculating the new drawable area and divide 1.0 by this area.\n" +
                "     highp vec2 uv_mul = 1.0 / (vec2(1.0, 1.0) - offset * 2.0);\n" +
                "\n" +
                "     // Calculate the final UV: Screen UV minus Offset, clamped to 0..1, times UV Multiplier.\n" +
                "     // The clamp could technically be skipped if out-of-bounds UVs are not a problem.\n" +
                "     //vec2 finaluv = clamp(uv - offset, 0.0, 1.0) * uv_mul;\n" +
                "     highp vec2 finaluv = (uv - offset) * uv_mul;\n" +
                "\n" +
                "     // And now just read the texture.\n" +
                "     gl_FragColor = texture2D(inputImageTexture, fract(finaluv));\n" +
                " }");
    }

    /**
     * Passes any vertex and fragment shader straight to the base class, so the same class can run
     * a different Droste shader.
     */
    public DrosteFilter(Context context, String vertexShader, String fragShader) {
        super(context, vertexShader, fragShader);
    }
}
