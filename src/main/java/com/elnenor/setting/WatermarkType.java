/*
 * Watermark categories, each carrying an integer code in type.
 */
package com.elnenor.setting;

public enum WatermarkType {
    normal(0),
    location(1),
    social(2),
    cartoon(3);

    public int type;

    private WatermarkType(int type) {
        this.type = type;
    }
}
