/*
 * Serializable bundle holding every field of one post: text, topics, images or a video with cover
 * and size, a voice clip with its length, location text and coordinates, and a nested HintControl.
 * All fields are public and unchecked, so callers fill and read them directly.
 */
package com.elnenor.socialitylib.publish.data;

import java.io.Serializable;
import java.util.ArrayList;

public class PublishInfo implements Serializable {
    public int type;
    public int mood_id;
    public String content;
    public ArrayList<String> topics;
    public ArrayList<ImageItem> multi_img;
    public String video_path;
    public String cover_img_url; //视频封面
    public int cover_width;
    public int cover_height;
    public int video_height;
    public int video_width;
    public String voice_path;
    public int voice_time;  //时长
    public String loca_description; // 地点描述
    public String loca_summary; //详细地点
    public String loca_status;
    public String latitude;
    public String longitude;
    public boolean popupState;
    public HintControl hintControl;

    /**
     * Nested Serializable type, so it is written out together with its PublishInfo.
     */
    public static class HintControl implements Serializable {
        public int status;
        public int give_num;
    }
}
