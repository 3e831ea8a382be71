/*
 * Plain mutable holder for three public floats, m_x, m_y and m_r, all set by the constructor.
 */
package com.elnenor.edit.widget.portrait;

public class PointData {
    public float m_x;
    public float m_y;
    public float m_r;

    public PointData(float x, float y, float r) {
        m_x = x;
        m_y = y;
        m_r = r;
    }
}
