/*
 * Runs a repeating glitch cycle of period 4.5 in iTime over the input texture. The shader shows
 * the frame unchanged, then jitters it, then greys it behind a sweeping edge. onInitLocations
 * resolves iTime after linking, and onDrawStart sends the inherited intensity value as that time
 * on each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class GlitchFilter extends BaseFilter {
  private int timeLocation;

  public GlitchFilter(Context context) {
    // With time = mod(iTime, 4.5), a time below 2.0 shows the sample as is. From 2.0 to 2.5 the
    // sample is blended half and half with a copy offset by a pseudo-random x and y in [-0.05,
    // 0.05). From 2.5 on, pixels with x above (time - 2.5) * 0.5 become the channel average, so
    // iTime 3.5 greys the right half and 4.4 moves the edge to 0.95.
    this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "precision highp float;\n\n varying vec2 textureCoordinate;\n\n uniform sampler2D inputImageTexture;\n\n uniform highp float iTime;\n\n highp float rand(highp vec2 co) {\n     return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n }\n\n const highp vec3 W = vec3(0.3333);\n\n void main()\n {\n     lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n     gl_FragColor = textureColor;\n\n     float time = mod(iTime, 4.5);\n     if (time >= 2.0) {\n         if (time < 2.5) {\n             float t = mod(time,2.0);\n             float x = rand(vec2(t));\n             float y = rand(vec2(x,t));\n             x = mod(x,0.1) - 0.05;\n             y = mod(y,0.1) - 0.05;\n             gl_FragColor = mix(gl_FragColor, texture2D(inputImageTexture, textureCoordinate + vec2(x,y)),0.5);\n         } else {\n             float t2 = (time - 2.5) * 0.5;\n             if (textureCoordinate.x > t2) {\n                 float luminance = dot(textureColor.rgb, W);\n                 gl_FragColor = vec4(vec3(luminance), textureColor.a);\n             }\n         }\n     }\n }");
  }

  public GlitchFilter(Context context, String vertexShader, String fragmentShader) {
    super(context, vertexShader, fragmentShader);
  }

  @Override
  protected void onDrawStart() {
    super.onDrawStart();
    // If the linked program has no active iTime, the location is -1 and GL ignores this upload.
    GLES20.glUniform1f(timeLocation, intensity);
  }

  @Override
  protected void onInitLocations() {
    super.onInitLocations();
    timeLocation = GLES20.glGetUniformLocation(program, "iTime");
  }
}
