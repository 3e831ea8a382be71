/*
 * Adds setters to the read-only IBeautyData for clarity alpha, skin whitening, skin smoothing and
 * teeth whitening.
 */
package com.elnenor.beauty.data;

import com.elnenor.gl.filter.data.beauty.IBeautyData;

/**
 * 可修改的美颜数据
 */
public interface IBeautyDataImpl extends IBeautyData {
    void setClarityAlpha(float alpha);

    void setSkinWhitening(float strength);

    void setSmoothSkin(float smoothSkin);

    void setTeethWhitening(float strength);
}
