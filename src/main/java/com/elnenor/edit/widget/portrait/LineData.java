/*
 * Holds a second point, m_x2 and m_y2, beside the inherited m_x, m_y and m_r.
 */
package com.elnenor.edit.widget.portrait;

public class LineData extends PointData {
    public float m_x2;
    public float m_y2;

    public LineData(float x, float y, float x2, float y2, float r) {
        super(x, y, r);
        m_x2 = x2;
        m_y2 = y2;
    }
}
