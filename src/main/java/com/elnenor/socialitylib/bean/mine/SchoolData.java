/*
 * Stores a school list with a version string. Gson reads the list from the JSON key school_name.
 */
package com.elnenor.socialitylib.bean.mine;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 描述：毕业学校
 */

public class SchoolData {
    public String school_version;//学校版本
    @SerializedName("school_name")
    public List<String> school_list;//学校列表
}
