/*
 * Read-only sprite-sheet data: an image reference, its size, and the range of frames it covers.
 */
package com.elnenor.gles.filter.data.effect;

/**
 * 贴纸信息
 */

public interface SpriteMetaBase {
    Object getImg();
    int getWidth();
    int getHeight();
    int getStartIndex();
    int getFrameCount();
}
