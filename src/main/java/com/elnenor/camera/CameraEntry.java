package com.elnenor.camera;

/**
 * Public mutable holder. The defaults are a null tag and payload, and zero index and count.
 */
public class CameraEntry implements Cloneable {
    public String tag = null;
    public Object payload = null;
    public int index = 0;
    public int count = 0;
    /** Image described by the entry, its stored rotation (degrees) and flip (0 none, 1 horizontal, 2 vertical). */
    public String path = null;
    public int rotation = 0;
    public int flip = 0;
}
