package com.elnenor.edit.resBean;

/**
 * A face-shape change on one face of the picture: the face's index, the shape type,
 * its level and the slider value the user set.
 */
public class FaceShapeInfo {
    public int index;
    public int type;
    public int params;
    public int value;
}
