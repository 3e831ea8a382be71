package com.elnenor.camera.beautyShape;

import android.support.annotation.Nullable;

import com.elnenor.beauty.data.BeautyData;
import com.elnenor.beauty.data.ShapeData;
import com.elnenor.beauty.mgr.StyleInfoMgr;

/**
 * <p>
 *      shapepager 回调接口
 * </p>
 */

public interface IShapePagerCallback extends IPagerCallback {

    /**
     * 美型美妆 shape 的 item 被点击
     */
    void onShapeItemClick(StyleInfoMgr.ShapeItem item, int adPos);

    /**
     * 单个shape Item 滑动 被改变了
     *
     * @param fromTouch （是否手动滑动）
     * @param isUp （是否手动停止滑动）
     */
    void onSlideUpdate(StyleInfoMgr.ShapeItem item, float value, boolean fromTouch, boolean isUp);

    /**
     * Shape 美型被更改了
     *
     * @param data （修改后的结果data）
     */
    void onShapeUpdate(int depth, @Nullable ShapeData data);

    /**
     * 美妆被更改了
     */
    void onBeautyUpdate(int depth, @Nullable BeautyData data);

    /**
     * 反馈 美型美妆 重置数据回调
     */
    void onResetDataCallback();
}
