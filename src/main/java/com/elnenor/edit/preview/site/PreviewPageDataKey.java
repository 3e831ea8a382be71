package com.elnenor.edit.preview.site;

/**
 * String keys for entries in the params map passed to the preview page, giving the image path, the
 * source, the camera ratio, the masks and the orientation.
 */
public class PreviewPageDataKey
{
    //----------------------配置项
    public static final String PREVIEW_SHOW_PATH = "showPath";//地址
    public static final String PREVIEW_FORM_CAMERA = "from_camera";//是否来自相机
    public static final String PREVIEW_SHOW_FINAL_BMP = "final_beauty_bmp";
    /**
     * Has the same value as the literal key PreViewPageSite.toClipPage puts into the clip page's
     * params.
     */
    public static final String PREVIEW_FROM_PAGE = "from_preview_page";
    public static final String PREVIEW_CAMERA_RATIO = "camera_ratio";//相机界面的比例


    public static final String PREVIEW_TOPMASK = "topMask";//上面的背景
    public static final String PREVIEW_BOTTOMMASK = "bottomMask";//底部背景

    public static final String PREVIEW_ORIENTATION = "orientation";//方向

}
