/*
 * Shows the frame in gray with two formulas side by side. The left half of the shader uses the
 * clamped sum of the squared channels and the right half the plain channel average. onDrawStart
 * also sends intensity to iTime.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class SplitGrayFilter extends BaseFilter {
  private int timeLocation;

  public SplitGrayFilter(Context context) {
    // Both branches fill all four output components, alpha included. A mid-gray sample of 0.5 per
    // channel gives 0.75 on the left and 0.5 on the right.
    this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "precision highp float;\n\n varying highp vec2 textureCoordinate;\n\n uniform sampler2D inputImageTexture;\n\n uniform highp float iTime;\n float c_textureSize = 512.0;\n\n void main() {\n\n     highp vec2 uv = textureCoordinate;\n\n     highp vec3 tex = texture2D(inputImageTexture, fract(uv)).xyz;\n\n     float bounds = .5;\n\n     gl_FragColor = vec4(uv.x < bounds ? clamp(dot(tex, tex), 0., 1.) : (tex.x + tex.y + tex.z) / 3.);\n }");
  }

  public SplitGrayFilter(Context context, String vertexShader, String fragmentShader) {
    super(context, vertexShader, fragmentShader);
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
  }
}
