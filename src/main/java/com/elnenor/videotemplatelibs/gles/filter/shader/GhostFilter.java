/*
 * Draws a double-exposure ghost. The shader samples the input shifted horizontally by iSet,
 * samples again shifted by a further iDist, and mixes the two by iAlpha. Both shifts receive the
 * same dist value, so the samples land at x + dist and x + 2·dist, blended half and half because
 * alpha is 0.5. onDrawStart steps dist through a back-and-forth swing before each upload.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class GhostFilter extends BaseFilter {
    private int timeLocation, distLocation, setLocation, alphaLocation;
    /**
     * dist starts at 0 and changes only in onDrawStart. alpha is the mix weight sent as iAlpha.
     */
    private float dist, alpha = 0.5f;
    /**
     * Direction flag for the swing: true steps dist up and false steps it down. It starts false,
     * so the first step goes to -0.1.
     */
    private boolean s;

    public GhostFilter(Context context) {
        this(context,
                "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * position;\n" +
                        "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n" +
                        "}",

                "varying highp vec2 textureCoordinate;\n" +
                        "\n" +
                        " uniform sampler2D inputImageTexture;\n" +
                        "\n" +
                        " uniform highp float iTime;\n" +
                        " uniform highp float iDist;\n" +
                        " uniform highp float iSet;\n" +
                        " uniform highp float iAlpha;\n" +
                        "\n" +
                        " void main() {\n" +
                        "\n" +
                        "     highp vec2 uv = textureCoordinate;\n" +
                        "\n" +
                        "     uv.x += iSet;\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, uv);\n" +
                        "     uv.x += iDist;\n" +
                        "     gl_FragColor = mix(gl_FragColor, texture2D(inputImageTexture, uv), iAlpha);\n" +
                        " }");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        float time = intensity / 1000f;
        // swing the horizontal offset back and forth in steps of 0.1
        if(time%0.1f>0.001f){
            if(s){
                dist+=0.1f;
                if(dist>=0.2f){
                    s=false;
                }
            }else{
                dist-=0.1f;
                if(dist<=-0.2f){
                    dist=-0.2f;
                    s=true;
                }
            }
        }
        GLES20.glUniform1f(timeLocation, time);
        GLES20.glUniform1f(distLocation, dist);
        // iSet receives the same dist as iDist, which places the second sample 2·dist away from
        // the pixel.
        GLES20.glUniform1f(setLocation, dist);
        GLES20.glUniform1f(alphaLocation, alpha);
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        timeLocation = GLES20.glGetUniformLocation(program, "iTime");
        distLocation = GLES20.glGetUniformLocation(program, "iDist");
        setLocation = GLES20.glGetUniformLocation(program, "iSet");
        alphaLocation = GLES20.glGetUniformLocation(program, "iAlpha");
    }

    public GhostFilter(Context context, String vs, String fs) {
        super(context, vs, fs);
    }
}
