/*
 * Produces a green, grainy, vignetted image. The shader modulates brightness with a cosine band
 * pattern along y, adds per-pixel noise seeded by iTime, keeps only the green channel and fades
 * toward black away from the centre. Besides iTime, which onDrawStart fills from intensity, the
 * shader needs iResolution, and setOutputSize pushes it whenever the output size changes.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class GrainVignetteFilter extends BaseFilter {
  private int timeLocation;
  private int resolutionLocation;

  public GrainVignetteFilter(Context context) {
    // Brightness is 0.6 plus cos(uv.y * height) squared over 3 plus noise below 1/6, so it lies
    // between 0.6 and about 1.1. The vignette factor is 1 at the centre and falls to 0 from
    // distance 0.9 outward.
    this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "precision highp float;\n\n varying highp vec2 textureCoordinate;\n\n uniform sampler2D inputImageTexture;\n\n uniform highp float iTime;\n\n uniform highp vec2 iResolution;\n\n float rand(highp vec2 co) {\n     return fract(sin(mod(dot(co.xy ,vec2(12.9898,78.233)),3.14))*43758.5453);\n }\n\n void main() {\n     highp vec2 uv = textureCoordinate;\n\n     float lum = cos(uv.y * iResolution.y);\n     lum*=lum;\n     lum/=3.;\n     lum+=0.6+rand(uv*iTime)/6.;\n\n     float col = dot(texture2D(inputImageTexture, fract(uv)).rgb,vec3(0.65,0.3,0.1)*lum);\n\n     gl_FragColor = vec4(0,col,0,1.) * smoothstep(0.9,0.,distance(uv,vec2(0.5)));\n }");
  }

  public GrainVignetteFilter(Context context, String vertexShader, String fragmentShader) {
    super(context, vertexShader, fragmentShader);
  }

  @Override
  public void setOutputSize(int width, int height) {
    super.setOutputSize(width, height);
    // This sends the size read after the super call, using resolutionLocation, which
    // onInitLocations fills in; if that has not run yet, the value cannot reach the shader.
    setUniform2fv(resolutionLocation, new float[]{outputWidth, outputHeight});
  }

  @Override
  protected void onDrawStart() {
    super.onDrawStart();
    GLES20.glUniform1f(timeLocation, intensity);
  }

  @Override
  protected void onInitLocations() {
    super.onInitLocations();
    timeLocation = GLES20.glGetUniformLocation(program, "iTime");
    resolutionLocation = GLES20.glGetUniformLocation(program, "iResolution");
  }
}
