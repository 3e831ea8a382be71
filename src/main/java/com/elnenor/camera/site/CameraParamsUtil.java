/*
 * Static builders for the extra parameter maps a caller passes to the camera page to pick its tab
 * layout and hide controls. Each build method returns a new map. addHideButtonParams then adds to
 * one of those maps in place and returns it, creating a map only when given null.
 */
package com.elnenor.camera.site;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class CameraParamsUtil {

    /**
     * 构建功能栏参数2：只有固定位置功能入口
     * @return 扩展参数
     */
    public static HashMap<String, Object> buildTabParamsType2(){
        // Types 1 and 2 differ only in the value, 2 or 1, of both tab keys. Both hide the
        // record-screen button and the tab layout and set the third-party flag.
        HashMap<String, Object> tabParams = new HashMap<>();

        tabParams.put("camera_tab_type_arr", 2);
        tabParams.put("camera_tab_type_show", 2);

        //隐藏录屏功能入口
        tabParams.put("key_hide_btn_record_screen", true);
        //隐藏功能栏布局
        tabParams.put("key_hide_btn_camera_tab_layout", true);
        //是否是第3方显示
        tabParams.put("key_is_third_extend", true);

        return tabParams;
    }


    /**
     * 构建功能栏参数1：只有固定位置功能入口
     * @return 扩展参数
     */
    public static HashMap<String, Object> buildTabParamsType1(){
        HashMap<String, Object> tabParams = new HashMap<>();

        tabParams.put("camera_tab_type_arr", 1);
        tabParams.put("camera_tab_type_show", 1);

        //隐藏录屏功能入口
        tabParams.put("key_hide_btn_record_screen", true);
        //隐藏功能栏布局
        tabParams.put("key_hide_btn_camera_tab_layout", true);
        //是否是第3方显示
        tabParams.put("key_is_third_extend", true);

        return tabParams;
    }

    /**
     * 构建功能栏参数3：从"设置"进入的补拍功能
     * @return 扩展参数
     */
    public static HashMap<String, Object> buildTabParamsSettingPatch(){
        // Uses the same tab values as type 1 but sets the patch flag in place of the third-party
        // flag.
        HashMap<String, Object> tabParams = new HashMap<>();

        tabParams.put("camera_tab_type_arr", 1);
        tabParams.put("camera_tab_type_show", 1);

        //标记为补拍
        tabParams.put("key_setting_to_patch_camera", true);

        //隐藏录屏功能入口
        tabParams.put("key_hide_btn_record_screen", true);
        //隐藏功能栏布局
        tabParams.put("key_hide_btn_camera_tab_layout", true);

        return tabParams;
    }

    /**
     * 添加隐藏相机页面按钮参数， 在构建tab参数的基础上添加
     */
    @NonNull
    public static HashMap<String, Object> addHideButtonParams(HashMap<String, Object> buildParams) {
        if (buildParams == null) {
            buildParams = new HashMap<>();
        }
        // Existing values for these keys are overwritten, so calling this twice on one map gives
        // the same result.
        buildParams.put("key_hide_btn_video_add", true);
        buildParams.put("key_hide_btn_album_picker", true);
        buildParams.put("key_hide_btn_fast_taken", true);

        // 1 相机传入
        buildParams.put("key_come_from", 1);
        return buildParams;
    }
}
