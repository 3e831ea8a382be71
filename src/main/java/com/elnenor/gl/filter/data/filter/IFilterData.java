package com.elnenor.gl.filter.data.filter;

/**
 * 滤镜的一层数据：素材(查色表等)、参数，以及是否跳过人脸区域
 */
public interface IFilterData {
    Object getRes();

    int[] getParams();

    boolean isSkipFace();
}
