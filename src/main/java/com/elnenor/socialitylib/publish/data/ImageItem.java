package com.elnenor.socialitylib.publish.data;

/**
 * One chosen image: its path with width and height.
 */
public class ImageItem {
    public String path;
    public int width;
    public int height;
}
