/*
 * Animates a scan-line effect over the frame. Each onDrawStart advances a per-instance state
 * machine that pauses, ramps an offset up with growing steps and ramps it back down. It then sends
 * that offset, a line width and the output size to the SCAN_LINE shader. The animation moves once
 * per draw call rather than by clock time, and onInitLocations must have resolved all six uniforms
 * first.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

import shader.source.gles.FragmentShaders;

public class ScanLineFilter extends BaseFilter {
  private int directionLocation;
  private int lineWidthLocation;
  private int offsetLocation;
  private int randomLocation;
  private int videoWidthLocation;
  private int videoHeightLocation;
  private float offsetValue = 0F;
  private boolean rising = true;
  private boolean pausing = true;
  private int pauseCounter = 0;
  private int stepSize = 1;

  public ScanLineFilter(Context context) {
    super(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", FragmentShaders.SCAN_LINE);
  }

  @Override
  protected void onDrawStart() {
    super.onDrawStart();
    // Hold at zero for 30 frames, then sweep the offset up to 100 and back down with growing steps
    if (pausing) {
      offsetValue = 0F;
      // The counter is pre-incremented, so the offset stays at zero for 31 draws before rising
      // begins.
      if (++pauseCounter > 30) {
        pauseCounter = 0;
        pausing = false;
      }
    } else {
      if (rising) {
        if (offsetValue < 100F) {
          // Steps of 1, 2, 3 and so on give offsets 1, 3, 6, up to 91 and then 105, so the peak is
          // 105 after 14 draws.
          offsetValue += (stepSize++);
        }
        if (offsetValue >= 100F) {
          rising = false;
          stepSize = 1;
        }
      } else {
        if (offsetValue > 0F) {
          // Going down from 105 by 1, 2, 3 and so on also takes 14 draws and lands exactly on 0,
          // which starts the pause again.
          offsetValue -= (stepSize++);
        }
        if (offsetValue <= 0F) {
          stepSize = 1;
          rising = true;
          pausing = true;
        }
      }
    }
    int vWidth = getOutputWidth();
    int vHeight = getOutputHeight();
    // This is integer division, so a 1080-pixel-high output gives 13 and any height under 80 gives
    // 0.
    int lineWidth = vHeight / 80;
    GLES20.glUniform1f(directionLocation, 0);
    GLES20.glUniform1f(lineWidthLocation, lineWidth);
    GLES20.glUniform1f(offsetLocation, offsetValue);
    GLES20.glUniform1f(randomLocation, 0);
    GLES20.glUniform1f(videoWidthLocation, vWidth);
    GLES20.glUniform1f(videoHeightLocation, vHeight);
  }

  @Override
  protected void onInitLocations() {
    super.onInitLocations();
    directionLocation = GLES20.glGetUniformLocation(program, "direction");
    lineWidthLocation = GLES20.glGetUniformLocation(program, "lineWidth");
    offsetLocation = GLES20.glGetUniformLocation(program, "offset");
    randomLocation = GLES20.glGetUniformLocation(program, "random");
    videoWidthLocation = GLES20.glGetUniformLocation(program, "videoWidth");
    videoHeightLocation = GLES20.glGetUniformLocation(program, "videoHeight");
  }
}
