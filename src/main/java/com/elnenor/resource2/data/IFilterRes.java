package com.elnenor.resource2.data;

/** A filter of the new generation: the camera's filter plus vignette and warm/cold offset. */
public interface IFilterRes extends com.elnenor.resource.IFilterRes, IData {

    void setVignette(boolean enable);

    void setTableOffset(float tableOffset);

    void setTableOffsetEnable(boolean enable);

    float getTableOffset();

    boolean isTableOffsetEnable();
}
