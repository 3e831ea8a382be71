/*
 * Bit masks for facial regions. ALL_POINTS, 0x7C, is the OR of EYE through NOSE and leaves out
 * NO_FACE_THREE.
 */
package com.elnenor.edit.widget.portrait;

public @interface BeautyPoints
{
    int ALL_POINTS = 0x7C;
    int NO_FACE_THREE = 0x02;
    int EYE = 0x04;
    int EYEBROW = 0x08;
    int LIP = 0x10;
    int CHEEK = 0x20;
    int NOSE = 0x40;
}
