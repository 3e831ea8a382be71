package com.elnenor.socialitylib.bean.mine;

/**
 * description：情感类
 */

public class Emotion {
    /** 情感id */
    public int emotion_id;
    /** 情感名字 */
    public String emotion_name;
}
