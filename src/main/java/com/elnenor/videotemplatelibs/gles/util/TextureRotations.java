/*
 * Supplies a full-screen quad as four x,y corners in triangle-strip order, together with texture
 * coordinates for those corners. getRotation picks a coordinate table by rotation, copies it, and
 * then mirrors u, v or both for flips.
 */
package com.elnenor.videotemplatelibs.gles.util;

/** Quad positions (triangle strip) and texture coordinates for each rotation and flip. */
public class TextureRotations {
    public static final float[] VERTICES = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Each table holds four u,v pairs, one for each VERTICES corner in the same order.
     */
    private static final float[] ROT_90 = {1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] ROT_180 = {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f};
    private static final float[] ROT_270 = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] r;
        switch (rotation) {
            case ROTATION_90: r = ROT_90; break;
            case ROTATION_180: r = ROT_180; break;
            case ROTATION_270: r = ROT_270; break;
            default: r = TEXTURE_COORDS; break;
        }
        // The copy keeps the shared static tables unchanged by flipping.
        r = r.clone();
        for (int i = 0; i < r.length; i += 2) {
            // For example, a horizontal flip turns NORMAL's first pair (0,0) into (1,0).
            if (flipHorizontal) r[i] = 1.0f - r[i];
            if (flipVertical) r[i + 1] = 1.0f - r[i + 1];
        }
        return r;
    }
}
