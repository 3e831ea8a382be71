package com.elnenor.edit.resBean;

/**
 * The spots the acne tool removes: their centres (x, y pairs), their radii and how many there are.
 */
public class AnceInfo {
    public float[] pst;
    public float[] rScale;
    public int size;
}
