package com.elnenor.camera.beautyShape;

import java.util.HashMap;

/**
 * <p>
 *      美型美妆容器内的傻瓜管理者接口
 * </p>
 */

public interface IFramePager {

    /**
     * 容器中的 该Pager 被选中了
     * @param params 需要传递的参数，可为null
     */
    void onPageSelected(int to, Object params);

    /**
     * 视图销毁了不可用了
     */
    void onDestroyView();

    /**
     * 通知当前该Pager中的View关闭了
     */
    void onClose();

    /**
     * 容器通知 该Page页面的数据需要重新加载了
     */
    void notifyDataChanged();

    /**
     * 通知该Page重新设置参数和相关回调
     */
    void setData(HashMap<String, Object> params);

    /**
     * 通知该Page pause了
     */
    void onPause();

    /**
     * 通知Page resume了
     */
    void onResume();
}
