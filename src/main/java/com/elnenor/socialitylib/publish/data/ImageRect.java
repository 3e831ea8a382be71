/*
 * Serializable width and height pair, with no path attached.
 */
package com.elnenor.socialitylib.publish.data;

import java.io.Serializable;

public class ImageRect implements Serializable {
    public int width;
    public int height;
}
