/*
 * Serializable record of one image's path with its width and height.
 */
package com.elnenor.socialitylib.publish.data;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
    public int width;
    public int height;
}
