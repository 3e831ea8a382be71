package com.elnenor.camera.beautyShape;

/**
 * <p>
 *      美型美妆模块内页面的回调
 * </p>
 */

public interface IPagerCallback {

    /**
     * 获取模块各种参数
     *
     * @param to （需要到达的页面）
     * @param from （从哪个页面过来）
     * @param cause_way （引起的原因）
     * @param shouldReset （是否应该重新初始化）
     */
    Object getFramePagerData(int to, String from, String cause_way, boolean shouldReset);

    /**
     * PagerCallback gives this and onDialogDismiss empty bodies. Override them to react when a
     * dialog opens or closes.
     */
    void onDialogShow();

    void onDialogDismiss();

    /**
     * 切换到其他的 TabPager
     * @param to （需要跳转到的地方）
     */
    void onTabClick(int to);

    /**
     * 通知宿主 显示或者 非显示 原来的camera页面
     */
    void toShowOrgCamera(boolean show);
}
