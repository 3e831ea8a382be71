/*
 * Gson reads the material centre's teach-line theme JSON into this tree. The theme holds art_id
 * and name, group holds its lines, and each line carries tags, prompt entries and user_info as
 * nested static classes. The mapping goes by the @SerializedName keys, so renaming a Java field
 * keeps it intact, but changing an annotation breaks it. A key missing from the JSON leaves its
 * field null, lists included, so readers must check before iterating. Every class here is a plain
 * holder whose accessors have no logic.
 */
package com.elnenor.resourceShop.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A teach-line theme as the material centre returns it: its lines in group. */
public class ThemeTeachLineEntity {
    /**
     * The field keeps the snake_case JSON name, so its accessors are getArt_id and setArt_id, and
     * callers depend on that spelling.
     */
    @SerializedName("art_id")
    private String art_id;
    @SerializedName("name")
    private String name;
    /**
     * This is null when the response has no group key. An empty JSON array gives an empty list
     * instead, in the order of the JSON array.
     */
    @SerializedName("group")
    private List<GroupBean> group;

    public String getArt_id() {
        return art_id;
    }

    public void setArt_id(String art_id) {
        this.art_id = art_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GroupBean> getGroup() {
        return group;
    }

    public void setGroup(List<GroupBean> group) {
        this.group = group;
    }

    /** A teach line of the theme. */
    public static class GroupBean {
        /**
         * Every value of a line is declared a String, even ones that look numeric such as id,
         * ratio and difficulty. Any number or flag meaning must be parsed by the caller.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;
        /**
         * tj_id maps to the camel-case field tjId, unlike the theme's art_id, so its accessors are
         * getTjId and setTjId.
         */
        @SerializedName("tj_id")
        private String tjId;
        @SerializedName("ratio")
        private String ratio;
        @SerializedName("cover")
        private String cover;
        @SerializedName("source")
        private String source;
        @SerializedName("prompt_pic")
        private String promptPic;
        @SerializedName("difficulty")
        private String difficulty;
        /**
         * is_prompt arrives as text, not a boolean, and nothing in this class decides which values
         * count as set.
         */
        @SerializedName("is_prompt")
        private String isPrompt;
        /**
         * tags and prompt stay null when their keys are missing. Each array item becomes a
         * TagsBean or PromptBean.
         */
        @SerializedName("tags")
        private List<TagsBean> tags;
        @SerializedName("prompt")
        private List<PromptBean> prompt;
        /**
         * A nested JSON object mapped to UserInfoBean. The field keeps the snake_case name, hence
         * getUser_info and setUser_info.
         */
        @SerializedName("user_info")
        private UserInfoBean user_info;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTjId() {
            return tjId;
        }

        public void setTjId(String tjId) {
            this.tjId = tjId;
        }

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getPromptPic() {
            return promptPic;
        }

        public void setPromptPic(String promptPic) {
            this.promptPic = promptPic;
        }

        public String getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(String difficulty) {
            this.difficulty = difficulty;
        }

        public String getIsPrompt() {
            return isPrompt;
        }

        public void setIsPrompt(String isPrompt) {
            this.isPrompt = isPrompt;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        public List<PromptBean> getPrompt() {
            return prompt;
        }

        public void setPrompt(List<PromptBean> prompt) {
            this.prompt = prompt;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public void setUser_info(UserInfoBean user_info) {
            this.user_info = user_info;
        }

        /** A tag of the line. */
        public static class TagsBean {
            /**
             * A tag is just an id and its text, both strings, either of them null when its key is
             * absent.
             */
            @SerializedName("id")
            private String id;
            @SerializedName("content")
            private String content;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /** A shooting tip. */
        public static class PromptBean {
            /**
             * Each prompt entry pairs a title with its content under its own id. The entries keep
             * the order of the JSON array.
             */
            @SerializedName("id")
            private String id;
            @SerializedName("title")
            private String title;
            @SerializedName("content")
            private String content;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /** Who made the line. */
        public static class UserInfoBean {
            /**
             * user_name and user_pic map to the camel-case fields, and either is null when its key
             * is absent.
             */
            @SerializedName("user_name")
            private String userName;
            @SerializedName("user_pic")
            private String userPic;

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getUserPic() {
                return userPic;
            }

            public void setUserPic(String userPic) {
                this.userPic = userPic;
            }
        }
    }
}
