/*
 * Draws the shared PULSE fragment shader over the vertex shader that applies uMVPMatrix and
 * uTexMatrix, and feeds its iTime uniform from the inherited intensity value on each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import shader.source.gles.FragmentShaders;

public class PulseFilter extends BaseFilter {
  private int timeLocation;

  public PulseFilter(Context context) {
    // No constructor here takes custom shader sources, so this vertex and fragment pair is fixed.
    super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", FragmentShaders.PULSE);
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
