/*
 * Sets linear min and mag filtering and clamp-to-edge wrapping on whichever 2D texture is bound,
 * so callers bind first. Clamp-to-edge also lets non-power-of-two textures sample in GLES 2.0.
 */
package com.elnenor.videotemplatelibs.gles.util;

import android.opengl.GLES20;

/** Texture parameters for the bound 2D texture. */
public class GlUtil2 {
    public static void setDefaultTextureParams() {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public static void setTextureParameters() {
        setDefaultTextureParams();
    }
}
