/*
 * Groups the camera's integer constants under source-retention annotations, covering style kinds,
 * timer delays, tabs, camera ids, panel visibility flags and photo aspect ratios. Only RatioType
 * is tied to IntDef for lint checks.
 */
package com.elnenor.camera;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 全局配置的一些类型
 */
public class CameraConfigType {

    /**
     * style_1 -- 3D滤镜
     * style_2 -- 颜色风格
     * style_3 -- 靓肤滤镜
     * style_4 -- 胶片滤镜
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StyleType {

        /**
         * Each style is its own bit, so values can be OR-combined: style_1 with style_3 gives 5.
         */
        int unset = 0;
        int style_1 = 1;
        int style_2 = 1 << 1;
        int style_3 = 1 << 2;
        int style_4 = 1 << 3;

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraTakenTimer {

        /**
         * Each value is the delay in seconds.
         */
        int timer_0s = 0;
        int timer_1s = 1;
        int timer_2s = 2;
        int timer_3s = 3;
        int timer_10s = 10;

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraTabType {

        int photo = 1;
        int video = 2;

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CameraIdType {
        int back = 0;
        int front = 1;

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType
    {
        /**
         * Panel flags are separate bits and can be combined, so beauty with filter gives 5.
         */
        int unset = 0;
        int beauty = 0x1;
        int style = 0x1 << 1;

        int filter = 0x1 << 2;
        int layout = 0x1 << 3;
    }


    /**
     * 拍照下RatioType
     * 从左到右，index从小到大
     * picture_pre_radio_9_16 -- 9 : 16
     * picture_pre_radio_3_4 -- 3 : 4
     * picture_pre_radio_1_1 -- 1 : 1
     */
    @IntDef({RatioType.unset, RatioType.picture_pre_radio_9_16, RatioType.picture_pre_radio_3_4, RatioType.picture_pre_radio_1_1})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RatioType {

        // These are the values CameraCaptureData.clip compares against; unset matches that class's
        // default of -1.
        int unset = -1;
        int picture_pre_radio_9_16 = 0;
        int picture_pre_radio_3_4 = 1;
        int picture_pre_radio_1_1 = 2;

    }
}
