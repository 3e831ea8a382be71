/*
 * Rotates each pixel's hue in YIQ space. The shader turns the colour into YIQ and adds hue radians
 * to the angle of its I/Q chroma. It keeps the chroma length, so brightness and saturation stay
 * the same, then converts back to RGB with alpha untouched.
 */
package com.elnenor.videotemplatelibs.gles.filter.adjust;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Rotates the hue by hue radians (0 leaves the image as it is).
 */
public class HueFilter extends ShaderEffectFilter {
    public HueFilter(Context context) {
        super(context, "uniform float hue; void main(){ vec4 c=texture2D(inputImageTexture, textureCoordinate); const mat3 toYIQ=mat3(0.299,0.596,0.211,0.587,-0.274,-0.523,0.114,-0.322,0.312); const mat3 toRGB=mat3(1.0,1.0,1.0,0.956,-0.272,-1.106,0.621,-0.647,1.703); vec3 yiq=toYIQ*c.rgb; float h=atan(yiq.z,yiq.y)+hue; float ch=length(yiq.yz); yiq.y=ch*cos(h); yiq.z=ch*sin(h); gl_FragColor=vec4(toRGB*yiq,c.a); }");
    }

    private float hue = 0.0f;
    private int hueLocation = -1;

    public void setHue(float value) {
        hue = value;
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        // Looked up once the program exists; onDrawStart needs it.
        hueLocation = GLES20.glGetUniformLocation(program, "hue");
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // Sent on every draw, so a setHue call takes effect on the next frame.
        GLES20.glUniform1f(hueLocation, hue);
    }
}
