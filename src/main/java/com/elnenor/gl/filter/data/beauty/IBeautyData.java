package com.elnenor.gl.filter.data.beauty;

/**
 * 美颜数据(只读)：清晰、美白、磨皮、白牙
 */
public interface IBeautyData {
    float getClarityAlpha();

    float getSkinWhitening();

    float getSmoothSkin();

    float getTeethWhitening();
}
