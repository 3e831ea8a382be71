package com.elnenor.socialitylib.configure;

/**
 * 页面跳转时判断用的权限类型
 */
public enum PermissionType {
    /**
     * PermissionChecker2 checks these in its own fixed order, not in declaration order.
     */
    LOGIN,//登录
    FILL_INFO,//填完善信息
    FILL_FRIENDFIELD,//填完朋友域名
    LOCATION,//定位
    ILLEGAL_AVATAR,//非法头像更换
    NEED_IDENTIFY,//头像认证
    FILL_BASE_INFO,//填完善信息
    CAN_IDENTIFY,//头像认证
    FILL_CARTOON,//卡通头像认证
}
