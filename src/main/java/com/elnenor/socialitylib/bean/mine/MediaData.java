/*
 * One photo or video item. It has several URL variants, pixel width and height, float ratios, sort
 * order and review flags, plus local state: a placeholder path, a cartoon flag and an int upload
 * state.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

/**
 * desc:审核照片Bean
 */
public class MediaData implements Serializable {

    public int media_id;
    public String photo_url;
    public String media_url_fuzzy;
    public String gif_url;
    public String raw_photo_url;
    public String add_time;
    public String fake_url;
    public String video_url;
    public int type;
    public int width;
    public int height;
    /**
     * These ratios are stored apart from width and height, and nothing here derives one from the
     * other.
     */
    public float ratio_w;
    public float ratio_h;
    public String sort_order;
    /**
     * 无脸照状态
     * 0：正常照片，1：无脸拒绝
     */
    public int recognition_status;

    /**
     * 图片拉取失败时的占位图
     */
    public String local_photo_url;

    /**
     * 是否为主图标记
     * default: 0
     * 1: 标记为主图
     */
    public int is_icon;
    // 是否为卡通形象
    public boolean isCartoon;

    /**
     * 图片上传本地状态
     */
    public int uploadState;
}
