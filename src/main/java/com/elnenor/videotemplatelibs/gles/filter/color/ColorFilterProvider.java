package com.elnenor.videotemplatelibs.gles.filter.color;

public interface ColorFilterProvider {
    /**
     * 根据滤镜id获取一个滤镜实例
     * @param filterId 滤镜id
     * @return 滤镜实例
     */
    BaseColorFilter getFilterEffect(int filterId);

    /**
     * 根据滤镜id获取一个滤镜配置
     */
    FilterConfig getColorFilter(int filterId);

    /**
     * 通过滤镜id获取这个滤镜的位置
     * @param id 滤镜id
     * @return 这个滤镜的位置
     */
    int getFilterIndex(int id);
}
