/*
 * Gathers string keys for camera-page state, one-time tips and global flags, grouped under the
 * banner comments. Nothing here reads or stores anything; callers pass these values as keys.
 * Lookups compare the string values, not the constant names, so constants with equal text address
 * the same entry. Changing a value cuts off whatever was kept under the old text.
 */
package com.elnenor.system;

public class Tags {

    /*****************************相机页部分**********************************/
    //相机页模式，拍照美拍（美拍时，含人脸或瘦脚位置）
    public static final String LAYOUTMODE = "layoutmode";
    //相机页线索侧边位置（展开串#拾取）
    public static final String CAMERA_LINE_ID = "camera_line_id";
    //相机页线索展开时，展开到第几帧（拍照时用这个）
    public static final String CAMERA_PreviewPatch_0 = "camera_previewpatch_0";
    //相机页线索收起时，播放串展开第几帧（拍照时用这个）
    public static final String CAMERA_PicturePatch_0 = "camera_picturepatch_0";
    //相机页线索展开时，展开到第几帧
    public static final String CAMERA_PreviewPatch_1 = "camera_previewpatch_1";
    //相机页线索收起时，播放串展开第几帧
    public static final String CAMERA_PicturePatch_1 = "camera_picturepatch_1";
    //相机页滤镜id和需要展开的串的id
    public static final String CAMERA_FILTER_ID = "camera_filter";
    //是否显示线索tip对话框
    public static final String CAMERA_LINE_TIP = "camera_line_tip";
    //与CAMERA_LINE_TIP__SHOW_ANM共用同一个键
    public static final String CAMERA_LINE_TIP_ANM = "camera_line_tip_anm";
    //点击线索下载线索，是否显示字
    public static final String CAMERA_LINE_TIP__SHOW_ANM = "camera_line_tip_anm";
    //相机页是否是快速拍照
    public static final String CAMERA_FASTAKEN = "camera_fastaken";
    //相机页是否是第一次拾取图片
    public static final String CAMERA_ISFIRST_PATCH = "camera_isfirst_patch";
    //定时拍照还是触屏拍照
    public static final String CAMERA_TIMEING_TAKEPIC = "camera_timeing_takepic";
    /**
     * Key for touch-to-shoot, a separate entry from CAMERA_TIMEING_TAKEPIC so the timed and touch
     * choices are stored apart.
     */
    public static final String CAMERA_TOUCH_TAKEPIC = "camera_touch_takepic";
    //相机页预览的可视区域大小
    public static final String CAMERA_VISIBLERATIO = "camera_visibleratio";
    /******************************tips*********************************/
    //环形过滤器使用tips
    public static final String RECORD_TRIVIA_TIPS_FIRST = "record_trivia_tips_first";
    //是否第一次处捏脸tips提示
    public static final String RED_POINT_TIP_FIRST = "red_point_tip_first";
    //处理滤镜中心，处理分享中心，过滤没必要的操作
    public static final String NEW_APP_VERSION = "new_app_version";
    //一美中心是否是最新的
    public static final String CONTENT_ISUPDATE_FLAG = "content_isupdate_flag";
    //一美拍照支持录音
    public static final String CMR_SOUND_WHEN_READ_TIME = "cmr_sound_when_read_time";
    //一美拍照支持添加所带的水印
    public static final String CMR_WATERMAEK = "cmr_watermark";
    //只保存到相册文件夹
    public static final String CMR_ONLY_SAVE_TO_MY_ALBUM = "cmr_only_save_to_my_album";

    /*****************************全局使用*********************************************/
    //两个界面的祭天美人的状态
    public static final String SHARETIPS = "sharetips";
    /**
     * GOODTIPS has its own key beside SHARETIPS; the state comment above covers both.
     */
    public static final String GOODTIPS = "goodtips";
    /**
     * Unlike its neighbours this value is mixed case, and a lookup must match it exactly.
     */
    public static final String ULSEE_Sdk_OutOfDate = "ULSeeSdkOutOfDate";

    public static final String RESOURCE_SHAPE_VERSION = "resource_shape_version";//捏脸的版本号
    public static final String RESOURCE_BEAUTY_VERSION = "resource_beauty_version";//美妆版本号
    /**
     * Each of the three version keys has distinct text, so the shape, beauty and shape-sync
     * versions are held as separate entries.
     */
    public static final String RESOURCE_SHAPE_SYNC_VERSION = "resource_shape_sync_version";//捏脸中心的版本号同步版本

}
