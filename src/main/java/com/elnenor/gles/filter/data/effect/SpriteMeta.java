/*
 * Adds setters for sprite-sheet data: a decoded-image flag, the image size, and the first frame
 * and frame count it covers.
 */
package com.elnenor.gles.filter.data.effect;

/**
 * 贴纸取图片时需要的信息
 */
public interface SpriteMeta extends SpriteMetaBase {
    boolean isHasDecodeImg();
    void setHasDecodeImg(boolean hasImg);
    void setWidth(int width);
    void setHeight(int height);
    void setStartIndex(int startIndex);
    void setFrameCount(int frameCount);
}
