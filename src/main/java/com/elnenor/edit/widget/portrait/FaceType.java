/*
 * Integer codes for face-shape presets, numbered one after another from 100 (no shape) to 105.
 * They are plain values, not bit flags.
 */
package com.elnenor.edit.widget.portrait;

public class FaceType
{
    public static final int FACE_NO = 100;//无脸型
    public static final int FACE_AWL = 101;//锥子脸
    public static final int FACE_OVAL = 102;//瓜子脸
    public static final int FACE_SQUARE = 103;//国字脸
    public static final int FACE_EGG = 104;//鹅蛋脸
    public static final int FACE_GOLD = 105;//黄金比例脸

}
