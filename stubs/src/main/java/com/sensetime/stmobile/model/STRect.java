// Stand-in for the SenseTime STMobile SDK: a face rectangle.
package com.sensetime.stmobile.model;

import android.graphics.Rect;

public class STRect {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public STRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect convertToRect() {
        return new Rect(left, top, right, bottom);
    }
}
