/*
 * One face-shape style: the BaseInfo id and flags plus its ShapeData2.
 */
package com.elnenor.beauty.data;

/**
 * 一套美型(脸型风格)及其数据
 */
public class ShapeInfo extends BaseInfo {
    private static final long serialVersionUID = 1L;

    private ShapeData2 data;

    public ShapeData2 getData() {
        return data;
    }

    public void setData(ShapeData2 data) {
        this.data = data;
    }

    @Override
    public ShapeInfo clone() {
        try {
            ShapeInfo info = (ShapeInfo) super.clone();
            if (data != null) {
                // Deep-copies the data, so the copy can be edited without touching this style;
                // null data stays null. Returns null if cloning fails.
                info.data = data.Clone();
            }
            return info;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
