package com.elnenor.videotemplatelibs.gles.util;

/** The full-screen quad the filters draw: 2D positions, indices and texture coordinates. */
public class GeometryData {
    public static final float[] VERTICES = {
            -1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, -1.0f,
            1.0f, 1.0f,
    };
    public static final short[] INDICES = {0, 1, 2, 0, 2, 3};
    public static final float[] TEX_COORDS = {
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
    /** Upside down, for bitmaps uploaded top row first. */
    public static final float[] flippedTextureCoords = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };
    public static final float[] vertices = VERTICES;
    public static final short[] indices = INDICES;
    public static final float[] TEXTURE_COORDS = TEX_COORDS;
    public static final float[] textureCoords = TEX_COORDS;
    public static final float[] texCoords = TEX_COORDS;
}
