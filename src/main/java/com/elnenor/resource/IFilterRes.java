package com.elnenor.resource;

import com.elnenor.gl.filter.data.filter.IColorFilterRes;

/**
 * A colour filter resource as the camera and editors use it: the render data of
 * IColorFilterRes plus blur (teeth/skin), face skipping, strength and the unlock kind.
 */
public interface IFilterRes extends IColorFilterRes {

    boolean getBlur();

    void setBlur(boolean blur);

    boolean isSkipFace();

    int getTongJiId();

    String getUnlockType();

    void setAlpha(int alpha);

    void setDefAlpha(int defAlpha);

    void setFilterType(int type);
}
