package com.elnenor.socialitylib.audiorecord;

import com.elnenor.socialitylib.bean.BaseInfo;

/**
 * One ambient sound for voice recording: its id, name, cover and sound URL.
 */
public class AmbientSoundList extends BaseInfo {
    public String ambient_sound_id;
    public String name;
    public String cover_img;
    public String ambient_sound_url;
}
