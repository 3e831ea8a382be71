/*
 * One voice introduction: int ids, times and see_status, plus the voice URL as a string.
 */
package com.elnenor.socialitylib.bean.mine;

import java.io.Serializable;

public class VoiceInfo implements Serializable {

    public int add_time;
    public int see_status;
    public int update_time;
    public int user_id;
    public int voice_id;
    public String voice_url;

}
