/*
 * String key constants shared through one serializable interface, plus the enum of resource
 * groups. The group values order the groups from download at -2 up to local at 0, which the
 * existing note marks as having the highest priority.
 */
package com.elnenor.config;

import java.io.Serializable;

public interface ConfigKey extends Serializable {
    String EXTRA_DATA = "extra_data";
    String IS_FROM_CAMERA = "is_from_camera";
    String KEY_REQUEST_CODE = "request_code";
    String PREVIEW_VIDEO_DATA = "preview_edit_video_data";
    String PREVIEW_VIDEO_FRAMERATE = "preview_video_frame_rate";
    String PREVIEW_VIDEO_SOURCE_MAP = "preview_source_video_map";
    String RANDOM_MUSIC_RES_ID = "random_music_res_id";
    String RANDOM_MUSIC_THEME_ID = "random_music_theme_id";

    interface Page {
        enum Group {
            Download(-2),
            Recommend(-1),
            Local(0);//本地资源拥有最高权限
            /**
             * Set only by the constructor and read only through getValue.
             */
            private int value;

            Group(int val) {
                this.value = val;
            }

            public int getValue() {
                return value;
            }
        }
    }
}
