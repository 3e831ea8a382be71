/*
 * Gson fills this bean from one teach-line entry of the resources API by the annotated keys, using
 * the nested Tag, Prompt and UserInfo types for its tags, shooting tips and author. Field names
 * and accessors keep the JSON's snake case (tj_id, getTj_id), while the annotations alone decide
 * which key fills which field.
 */
package com.elnenor.resource2.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A teach line (video script) as the resources API lists it. */
public class TeachLineBean {
    /**
     * The id is text, like every scalar field of this bean.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("tj_id")
    private String tj_id;
    /**
     * ratio arrives as a string and is not parsed here.
     */
    @SerializedName("ratio")
    private String ratio;
    @SerializedName("cover")
    private String cover;
    @SerializedName("source")
    private String source;
    /**
     * prompt_pic is one string, separate from the prompt list below.
     */
    @SerializedName("prompt_pic")
    private String prompt_pic;
    /**
     * difficulty, is_prompt and is_hot are strings too, not numbers or booleans, so any test of
     * them works on text.
     */
    @SerializedName("difficulty")
    private String difficulty;
    @SerializedName("is_prompt")
    private String is_prompt;
    @SerializedName("is_hot")
    private String is_hot;
    /**
     * Null when the key is missing; otherwise one Tag per array element, in order.
     */
    @SerializedName("tags")
    private List<Tag> tags;
    /**
     * Each Prompt carries its own id, title and content.
     */
    @SerializedName("prompt")
    private List<Prompt> prompt;
    /**
     * A single object, not a list; null when the answer has none.
     */
    @SerializedName("user_info")
    private UserInfo user_info;

    /**
     * The accessors throughout only get or set their field, with no checks or conversion.
     */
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

    public String getTj_id() {
        return tj_id;
    }

    public void setTj_id(String tj_id) {
        this.tj_id = tj_id;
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

    public String getPrompt_pic() {
        return prompt_pic;
    }

    public void setPrompt_pic(String prompt_pic) {
        this.prompt_pic = prompt_pic;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getIs_prompt() {
        return is_prompt;
    }

    public void setIs_prompt(String is_prompt) {
        this.is_prompt = is_prompt;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    /**
     * Returns the stored list itself; edits through it change the bean.
     */
    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public List<Prompt> getPrompt() {
        return prompt;
    }

    public void setPrompt(List<Prompt> prompt) {
        this.prompt = prompt;
    }

    /**
     * Null when the answer has no user_info object.
     */
    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    /** A tag of the line. */
    public static class Tag {
        /**
         * A tag's id and content are both strings, under the keys id and content.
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

    /** A shooting tip of the line. */
    public static class Prompt {
        /**
         * The same id key as Tag, plus a title and content.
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
    public static class UserInfo {
        /**
         * The author's keys, user_name and user_pic, are both read as strings.
         */
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("user_pic")
        private String user_pic;

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getUser_pic() {
            return user_pic;
        }

        public void setUser_pic(String user_pic) {
            this.user_pic = user_pic;
        }
    }
}
