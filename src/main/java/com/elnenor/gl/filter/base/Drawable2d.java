/*
 * Supplies a full-screen quad for AbstractFilter.onDraw: four positions and four texture
 * coordinates in direct float buffers, with the vertex count and byte strides. Every instance
 * shares the same coordinates but owns its own buffers, so one instance's buffer position does not
 * affect another's.
 */
package com.elnenor.gl.filter.base;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 全屏矩形：顶点与纹理坐标(三角形带)
 */
public class Drawable2d {

    private static final int SIZEOF_FLOAT = 4;
    /**
     * The order is bottom-left, bottom-right, top-left, top-right, which a triangle strip turns
     * into two triangles covering clip space.
     */
    private static final float[] RECTANGLE_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Each pair matches the position at the same index, so texture (0,0) maps to the bottom-left
     * corner.
     */
    private static final float[] RECTANGLE_TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer vertexArray = createFloatBuffer(RECTANGLE_COORDS);
    private final FloatBuffer texCoordArray = createFloatBuffer(RECTANGLE_TEX_COORDS);

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // GL reads vertex data from direct buffers in native byte order. Resetting the position to
        // 0 makes a read start at the first float.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords).position(0);
        return fb;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        // 8 floats divided by 2 per vertex gives 4 vertices.
        return RECTANGLE_COORDS.length / getCoordsPerVertex();
    }

    public int getCoordsPerVertex() {
        return 2;
    }

    public int getVertexStride() {
        // 2 coordinates times 4 bytes gives an 8-byte stride.
        return getCoordsPerVertex() * SIZEOF_FLOAT;
    }

    public int getTexCoordStride() {
        return 2 * SIZEOF_FLOAT;
    }
}
