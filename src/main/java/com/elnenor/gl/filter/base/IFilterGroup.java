package com.elnenor.gl.filter.base;

/**
 * 一组滤镜，按 id 取出，随宿主滤镜一起缩放和释放
 */
public interface IFilterGroup {

    void setRenderScale(float scale);

    void setViewSize(int width, int height);

    void releaseFilter();
}
