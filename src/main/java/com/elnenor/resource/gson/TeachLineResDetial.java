/*
 * Gson model for a storyboard category: its search key, name, statistic and art ids, and the
 * groups under the group key. Each Group carries the URLs and settings that correspond to a
 * TeachLineRes2, with nested user info, prompts and tags. Every value arrives as a string, ids and
 * flags included.
 */
package com.elnenor.resource.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分镜头解析类
 */
public class TeachLineResDetial {

    @SerializedName("search_key")
    public String search_key;

    @SerializedName("name")
    public String name;

    @SerializedName("stat_id")
    public String stat_id;

    @SerializedName("art_id")
    public String art_id;

    @SerializedName("group")
    public List<Group> group;


    public static class Group {

        @SerializedName("id")
        public String id;

        @SerializedName("name")
        public String name;

        @SerializedName("cover")
        public String cover;

        @SerializedName("prompt_pic")
        public String prompt_pic;

        @SerializedName("source")
        public String source;

        /**
         * Raw ratio as sent; TeachLineRes2.CovertRatio accepts either slash or colon forms of it.
         */
        @SerializedName("ratio")
        public String ratio;

        @SerializedName("difficulty")
        public String difficulty;

        /**
         * A string here, while TeachLineRes2 keeps it as a boolean, so it must be converted.
         */
        @SerializedName("is_prompt")
        public String is_prompt;

        @SerializedName("user_info")
        public UserInfo user_info;

        @SerializedName("prompt")
        public List<Prompt> prompt;

        @SerializedName("tags")
        public List<Tag> tags;

        /**
         * Has no SerializedName, so Gson uses the field name is_hot as its key.
         */
        public String is_hot;

        @SerializedName("tj_id")
        public String tj_id;

        public static class UserInfo {
            @SerializedName("user_name")
            public String user_name;

            @SerializedName("user_pic")
            public String user_pic;
        }

        public static class Prompt {
            @SerializedName("id")
            public String id;

            @SerializedName("title")
            public String title;

            @SerializedName("content")
            public String content;
        }

        public static class Tag {
            @SerializedName("id")
            public String id;

            @SerializedName("content")
            public String content;
        }
    }
}
