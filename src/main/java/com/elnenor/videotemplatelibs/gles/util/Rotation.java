/*
 * Names the quarter-turn orientations that TextureRotations turns into texture coordinates.
 */
package com.elnenor.videotemplatelibs.gles.util;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
