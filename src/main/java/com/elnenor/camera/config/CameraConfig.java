/*
 * Holds two appearance flags for the camera page, each with a getter and setter; both read false
 * until set.
 */
package com.elnenor.camera.config;

/**
 * 拍照页控件的外观配置：是否全屏预览、是否深色背景
 */
public class CameraConfig {
    private boolean fullScreen;
    private boolean darkBackground;

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isDarkBackground() {
        return darkBackground;
    }

    public void setDarkBackground(boolean darkBackground) {
        this.darkBackground = darkBackground;
    }
}
