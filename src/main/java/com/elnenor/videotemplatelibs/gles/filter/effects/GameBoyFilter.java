/*
 * Renders a retro four-shade green look. The fragment shader snaps texture coordinates to a 0.01
 * grid, turns each sample into gray with the lum weights, and replaces it with a palette colour.
 * onInitLocations looks up the iTime uniform once the program exists, and onDrawStart uploads the
 * inherited intensity value into it before each draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class GameBoyFilter extends BaseFilter {
  private int timeLocation;

  public GameBoyFilter(Context context) {
    // Each palette gray is divided by the last entry's gray, so the last threshold becomes 1.0.
    // The first entry whose threshold is at least the sample gray is chosen. A uv of 0.237 snaps
    // to 0.23, which gives blocks one hundredth of the frame wide.
    this(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "precision highp float;\n\n  varying highp vec2 textureCoordinate;\n\n  uniform sampler2D inputImageTexture;\n\n  uniform highp float iTime;\n\n  highp vec3 palette[4];\n  float palgray[4];\n  highp vec3 lum = vec3(0.2126,0.7152,0.0722);\n\n  void main() {\n      palette[0] = vec3(15,56,15)/256.0;\n      palette[1] = vec3(48,98,48)/256.0;\n      palette[2] = vec3(140,173,15)/256.0;\n      palette[3] = vec3(156,189,15)/256.0;\n      for (int i = 0; i < 4; ++i)\n          palgray[i] = dot(palette[i], lum);\n      for (int i = 0; i < 4; ++i)\n          palgray[i] /= palgray[3];\n\n      highp vec2 uv = textureCoordinate;\n      uv = uv - mod(uv, 0.01);\n\n      float gray = dot(texture2D(inputImageTexture, fract(uv.xy)).rgb, lum);\n      highp vec3 color;\n      for (int i = 0; i < 4; ++i) {\n          if (gray <= palgray[i]) {\n              color = palette[i];\n              break;\n          }\n      }\n\n      gl_FragColor = vec4(color, 1);\n  }");
  }

  public GameBoyFilter(Context context, String vertexShader, String fragmentShader) {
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
