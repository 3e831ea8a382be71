/*
 * Turns the JSON reply of the campaign list into plain Gson-mapped objects: a top-level code and
 * message, then a data block that holds a second status and the list of campaigns. Each campaign
 * carries its counts, its owner's profile and its own status. Callers decode with
 * decodeSpecialListInfo and then walk the getters down to getData().getResult(). Fields missing
 * from the JSON keep Java defaults (0 for ints, null for objects and strings), so every level can
 * be null and must be checked.
 */
package com.elnenor.specialActivity.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the campaign list: the page of campaigns (topics) with their status, counts and owner.
 */
public class SpecialListInfo {
    /**
     * Reply-level code. It is 0 when the key is absent, so 0 alone does not show that the key was
     * sent.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null when the reply has no "data" key. getData() then returns null, and a caller must check
     * it before reading status or result.
     */
    @SerializedName("data")
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /** null for empty text or text that is not this reply. */
    public static SpecialListInfo decodeSpecialListInfo(String json) {
        // TextUtils.isEmpty is true for both null and "", so neither input reaches Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson fills the private fields by their SerializedName keys. JSON keys with no
            // matching field are ignored.
            return new Gson().fromJson(json, SpecialListInfo.class);
        } catch (Throwable e) {
            // Any parse failure, including malformed JSON or a type mismatch such as an object
            // where a string is expected, ends here and yields null. Callers must handle a null
            // result as well as a null data block.
            e.printStackTrace();
            return null;
        }
    }

    public static class DataBean {
        /**
         * A status inside data with its own code and msg. It is read separately from the
         * reply-level code and message.
         */
        @SerializedName("status")
        private StatusBean status;
        @SerializedName("result")
        private List<SpecialBean> result;

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public List<SpecialBean> getResult() {
            return result;
        }

        public void setResult(List<SpecialBean> result) {
            this.result = result;
        }

        public static class StatusBean {
            @SerializedName("code")
            private int code;
            @SerializedName("msg")
            private String msg;

            public int getCode() {
                return code;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public String getMsg() {
                return msg;
            }

            public void setMsg(String msg) {
                this.msg = msg;
            }
        }

        public static class SpecialBean {
            @SerializedName("topic_id")
            private String topicId;
            @SerializedName("title")
            private String title;
            @SerializedName("cover_img_url")
            private String coverImgUrl;
            /**
             * Counts such as like_num, article_num and read_num are kept as text. A caller doing
             * arithmetic must parse them and handle null.
             */
            @SerializedName("like_num")
            private String likeNum;
            @SerializedName("article_num")
            private String articleNum;
            @SerializedName("user_id")
            private String userId;
            /**
             * The owner's nickname, sex and avatar. This is null if the reply omits user_info,
             * even when user_id is present.
             */
            @SerializedName("user_info")
            private UserInfoBean userInfo;
            @SerializedName("content")
            private String content;
            /**
             * The per-campaign status uses status_code and status_text, unlike the data-level
             * StatusBean, which uses code and msg.
             */
            @SerializedName("status")
            private StatusBeanX status;
            /**
             * Kept as one unparsed string. Nothing here splits it into start and end.
             */
            @SerializedName("time_range")
            private String timeRange;
            @SerializedName("label")
            private String label;
            @SerializedName("read_num")
            private String readNum;

            public String getTopicId() {
                return topicId;
            }

            public void setTopicId(String topicId) {
                this.topicId = topicId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getCoverImgUrl() {
                return coverImgUrl;
            }

            public void setCoverImgUrl(String coverImgUrl) {
                this.coverImgUrl = coverImgUrl;
            }

            public String getLikeNum() {
                return likeNum;
            }

            public void setLikeNum(String likeNum) {
                this.likeNum = likeNum;
            }

            public String getArticleNum() {
                return articleNum;
            }

            public void setArticleNum(String articleNum) {
                this.articleNum = articleNum;
            }

            public String getUserId() {
                return userId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public UserInfoBean getUserInfo() {
                return userInfo;
            }

            public void setUserInfo(UserInfoBean userInfo) {
                this.userInfo = userInfo;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public StatusBeanX getStatus() {
                return status;
            }

            public void setStatus(StatusBeanX status) {
                this.status = status;
            }

            public String getTimeRange() {
                return timeRange;
            }

            public void setTimeRange(String timeRange) {
                this.timeRange = timeRange;
            }

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getReadNum() {
                return readNum;
            }

            public void setReadNum(String readNum) {
                this.readNum = readNum;
            }

            public static class UserInfoBean {
                @SerializedName("nickname")
                private String nickname;
                @SerializedName("sex")
                private String sex;
                @SerializedName("avatar")
                private String avatar;

                public String getNickname() {
                    return nickname;
                }

                public void setNickname(String nickname) {
                    this.nickname = nickname;
                }

                public String getSex() {
                    return sex;
                }

                public void setSex(String sex) {
                    this.sex = sex;
                }

                public String getAvatar() {
                    return avatar;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }
            }

            public static class StatusBeanX {
                @SerializedName("status_code")
                private int statusCode;
                @SerializedName("status_text")
                private String statusText;

                public int getStatusCode() {
                    return statusCode;
                }

                public void setStatusCode(int statusCode) {
                    this.statusCode = statusCode;
                }

                public String getStatusText() {
                    return statusText;
                }

                public void setStatusText(String statusText) {
                    this.statusText = statusText;
                }
            }
        }
    }
}
