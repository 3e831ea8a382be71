package com.elnenor.camera;

import android.view.View;

import androidx.annotation.Nullable;

import com.elnenor.setting.UserModeListener;

/**
 * 相机 UI 的宿主契约：内容视图的获取与显隐控制。
 */
public interface CameraViewHolder extends UserModeListener {



    /**
     * 指定某个内容视图的显隐。
     */
    void showView(View child, boolean visible);

    /**
     * 返回该持有者暴露的内容视图，可能为 null。
     */
    @Nullable
    View getContentView();
}
