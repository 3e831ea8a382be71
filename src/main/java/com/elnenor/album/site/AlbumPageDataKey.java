/*
 * Holds the string keys and int codes that album pages pass between each other. AlbumType codes
 * tell the system album from the user's own album. AlbumFrom codes name the entry source, which
 * each controller site returns from getAlbumFromWhere.
 */
package com.elnenor.album.site;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 描述：页面直接传递的相关数据
 */
public class AlbumPageDataKey {
    //Album页面相关属性
    public static final String KEY_ALBUM_TYPE = "album_type";
    //是否显示头部相机按钮
    public static final String key_is_show_top_camera_click_btn = "is_show_top_camera_click_btn";
    //相册类型，是我的相册还是系统相册
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlbumType {
        int system = 0; //系统
        int my = 1; //我的
    }

    public static final String KEY_ALBUM_FROM = "album_from";
    //相册来源
    @Retention(RetentionPolicy.SOURCE)
    public @interface AlbumFrom {
        int normal = 0;//正常进入相册界面
        int clip_head = 1; //头像裁剪
        int camera = 2; //与相机交互
        int home = 3; //从首页进入相册界面
        /**
         * AlbumPageSite3 returns this code, and it sends both photo routes to a ClipPageSite3
         * popup.
         */
        int activity = 4;
        int cmd_jump_2_modify_face = 5; //图片修饰预处理页-大图-美化
    }

}
