/*
 * Warps the frame with concentric waves that move with iTime, which onDrawStart fills from
 * intensity. The shader shifts each texture lookup along the direction from the centre by a cosine
 * of distance and time.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class RippleFilter extends BaseFilter {
  private int timeLocation;

  public RippleFilter(Context context) {
    // cPos maps coordinates to [-1, 1], and the shift is the unit direction times cos(12 *
    // distance - 4 * iTime) * 0.03, so it is at most 0.03. fract wraps shifted lookups back into
    // [0, 1), so samples past one edge come from the opposite side.
    this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "precision highp float;\n\n varying highp vec2 textureCoordinate;\n\n uniform sampler2D inputImageTexture;\n\n uniform highp float iTime;\n\n void main() {\n\n     //highp vec2 uv = textureCoordinate;\n\n     // pixel position normalised to [-1, 1]\n     highp vec2 cPos = -1.0 + 2.0 * textureCoordinate;\n\n     // distance of current pixel from center\n     float cLength = length(cPos);\n\n     highp vec2 uv = textureCoordinate+(cPos/cLength)*cos(cLength*12.0-iTime*4.0) * 0.03;\n\n\n     highp vec3 col = texture2D(inputImageTexture, fract(uv)).xyz;\n\n     gl_FragColor = vec4(col, 1.0);\n\n }");
  }

  public RippleFilter(Context context, String vertexShader, String fragmentShader) {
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
