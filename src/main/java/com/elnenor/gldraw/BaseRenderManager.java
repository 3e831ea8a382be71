/*
 * Stores the mode passed to onUserModeChanged. isStyleMode is true only for AppUserMode.male, and
 * it is false before any mode is set because appUserMode starts as null.
 */
package com.elnenor.gldraw;

import androidx.annotation.NonNull;

import com.elnenor.setting.AppUserMode;

/**
 * 渲染管理基类：记住用户模式(女/男)；男性模式为风格模式(不美白，改用肤色滤镜)
 */
public abstract class BaseRenderManager {

    protected AppUserMode appUserMode;

    public void onUserModeChanged(@NonNull AppUserMode mode) {
        appUserMode = mode;
    }

    public boolean isStyleMode() {
        return appUserMode == AppUserMode.male;
    }
}
