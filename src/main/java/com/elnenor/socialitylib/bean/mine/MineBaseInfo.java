/*
 * Holds one user's profile fields, most as strings even when they carry ids, dates or flags, with
 * nested trade, job and pet beans. Gson's SerializedName maps several JSON keys onto differently
 * named fields.
 */
package com.elnenor.socialitylib.bean.mine;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * description：基本信息
 */

public class MineBaseInfo implements Serializable {
    public String user_id;
    public int age;
    public String nickname;
    public String realname;
    /**
     * Gson reads and writes this as the key graduate_institutions, not school.
     */
    @SerializedName("graduate_institutions")
    public String school;
    /**
     * 男 1，女 2
     */
    @SerializedName("sexual")
    public int sex;
    public String constellation;
    public String signature;
    public String company;
    public String emotion_name;
    public String user_icon;
    public String stature;
    /**
     * 使用意向id
     */
    public String intended_use_id;
    public String status;
    public String location_name;
    /**
     * The birthday is split into three string parts. The int age field is separate, and nothing
     * here computes one from the other.
     */
    public String birthday_year;
    public String birthday_month;
    public String birthday_day;
    public String location_id;
    public String body_stamp_id;
    public String add_time;
    public String body_stamp_name;
    public String intended_use;
    public String emotion_id;
    public String edu_level_id;
    public String edu_level;
    public TradeInfo trade;
    public JobsInfo jobs;
    /**
     * Filled from the pet_info key; stays null if the key is absent.
     */
    @SerializedName("pet_info")
    public ArrayList<EditPetList> pet;
    public String official_text;
    public String update_time;
    public String mobile;
    public String authenticate_status;
    public String monthly_grade_name;
    public String monthly_grade;
    public int voice_call;//是否可微电话
    /**
     * 匹配是否按性取向搜索
     * 天性 0
     * 异性 1
     * 同性 2
     */
    @SerializedName("sex_orientation")
    public int favorite_object;

    /**
     * Has no JSON rename and defaults to false.
     */
    public boolean is_change_favorite_object;
}
