/*
 * Gson target for a campaign's detail reply: top-level code and message, then data holding a
 * status pair and a result with the campaign's detail and a list of its articles.
 * decodeSpecialDetailInfo turns the text into this tree, or into null for empty or unparsable
 * input. The nested classes follow the JSON nesting one to one, so each getter down the chain
 * returns null when its key is missing, and callers check each level in turn: data, then result,
 * then detail or the article list.
 */
package com.elnenor.specialActivity.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a campaign's detail: the campaign itself and one page of its articles.
 */
public class SpecialDetailBean {
    /**
     * Outer reply code; data.status carries its own code and msg.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null when the reply has no data key.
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
    public static SpecialDetailBean decodeSpecialDetailInfo(String json) {
        // Empty or null text returns null before Gson is called.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson fills fields by reflection under their SerializedName keys and ignores keys
            // that no field names.
            return new Gson().fromJson(json, SpecialDetailBean.class);
        } catch (Throwable e) {
            // Malformed JSON, or a value Gson cannot turn into its field's type, ends here, and
            // the whole reply becomes null rather than a partly filled tree.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Either part may be null when its key is absent.
     */
    public static class DataBean {
        @SerializedName("status")
        private StatusBean status;
        @SerializedName("result")
        private ResultBean result;

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public ResultBean getResult() {
            return result;
        }

        public void setResult(ResultBean result) {
            this.result = result;
        }

        /**
         * The same code and msg shape as ArticleBaseBean's status.
         */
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

        /**
         * The campaign and one page of its articles; there are no setters, so only Gson fills it.
         */
        public static class ResultBean {
            @SerializedName("detail")
            private DetailBean detail;
            /**
             * Null when the key is missing and empty when the server sends an empty array; each
             * entry is one article.
             */
            @SerializedName("article_list")
            private List<ArticleListBean> articleList;

            public DetailBean getDetail() {
                return detail;
            }

            public List<ArticleListBean> getArticleList() {
                return articleList;
            }

            /**
             * The campaign itself, with its owner, state, texts and share data.
             */
            public static class DetailBean {
                @SerializedName("topic_id")
                private String topicId;
                @SerializedName("title")
                private String title;
                @SerializedName("cover_img_url")
                private String coverImgUrl;
                /**
                 * Counts are Strings; Gson reads a JSON number or text alike into a String field,
                 * so the server may send either form.
                 */
                @SerializedName("like_num")
                private String likeNum;
                @SerializedName("article_num")
                private String articleNum;
                @SerializedName("read_num")
                private String readNum;
                /**
                 * The owner, through this class's own UserInfoBean, which carries user_id, unlike
                 * the article-level UserInfoBean.
                 */
                @SerializedName("user_info")
                private UserInfoBean userInfo;
                @SerializedName("content")
                private String content;
                /**
                 * Nested object of status_code and status_text, read by isActivityEndOrClose.
                 */
                @SerializedName("status")
                private StatusBeanX status;
                @SerializedName("time_range")
                private String timeRange;
                @SerializedName("label")
                private String label;
                /**
                 * js and css have getters only, so they are read-only once parsed.
                 */
                @SerializedName("js")
                private String js;
                @SerializedName("css")
                private String css;
                /**
                 * Share title, text, link and image; null when the key is absent.
                 */
                @SerializedName("share_detail")
                private ShareDetailBean shareDetail;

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

                public String getReadNum() {
                    return readNum;
                }

                public void setReadNum(String readNum) {
                    this.readNum = readNum;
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

                /**
                 * May return null; isActivityEndOrClose checks for that.
                 */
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

                public String getJs() {
                    return js;
                }

                public String getCss() {
                    return css;
                }

                public ShareDetailBean getShareDetail() {
                    return shareDetail;
                }

                /** Status 3 is a finished campaign, 4 a closed one. */
                public boolean isActivityEndOrClose() {
                    // A null status counts as not ended. Example: status_code 3 or 4 gives true;
                    // 2, or a missing status_code read as 0, gives false.
                    return status != null && (status.getStatusCode() == 3 || status.getStatusCode() == 4);
                }

                /**
                 * Campaign owner's id and profile fields.
                 */
                public static class UserInfoBean {
                    @SerializedName("user_id")
                    private String userId;
                    @SerializedName("nickname")
                    private String nickname;
                    @SerializedName("sex")
                    private String sex;
                    @SerializedName("avatar")
                    private String avatar;

                    public String getUserId() {
                        return userId;
                    }

                    public void setUserId(String userId) {
                        this.userId = userId;
                    }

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

                /**
                 * Named StatusBeanX to keep it apart from DataBean.StatusBean, which uses the code
                 * and msg keys instead of status_code and status_text.
                 */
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

                /**
                 * Each field is null when its key is missing from share_detail.
                 */
                public static class ShareDetailBean {
                    @SerializedName("title")
                    private String title;
                    @SerializedName("content")
                    private String content;
                    @SerializedName("share_url")
                    private String shareUrl;
                    @SerializedName("share_img_url")
                    private String shareImgUrl;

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

                    public String getShareUrl() {
                        return shareUrl;
                    }

                    public void setShareUrl(String shareUrl) {
                        this.shareUrl = shareUrl;
                    }

                    public String getShareImgUrl() {
                        return shareImgUrl;
                    }

                    public void setShareImgUrl(String shareImgUrl) {
                        this.shareImgUrl = shareImgUrl;
                    }
                }
            }

            /**
             * One article of the page; the author id sits at this level as user_id, while
             * user_info holds only display fields.
             */
            public static class ArticleListBean {
                @SerializedName("art_id")
                private String artId;
                @SerializedName("user_id")
                private String userId;
                @SerializedName("user_info")
                private UserInfoBean userInfo;
                @SerializedName("cover_img_url")
                private String coverImgUrl;
                /**
                 * Cover size as ints; a missing key reads as 0, so a caller dividing width by
                 * height must check the height first.
                 */
                @SerializedName("cover_img_width")
                private int coverImgWidth;
                @SerializedName("cover_img_height")
                private int coverImgHeight;
                /**
                 * Text here, while ActivitySetInfoBeen keeps its add_time as a long.
                 */
                @SerializedName("add_time")
                private String addTime;
                @SerializedName("stats")
                private StatsBean stats;
                @SerializedName("actions")
                private ActionsBean actions;
                /**
                 * Null when the article's entry has no composition_line key.
                 */
                @SerializedName("composition_line")
                private CompositionLineBean composition_line;

                public String getArtId() {
                    return artId;
                }

                public void setArtId(String artId) {
                    this.artId = artId;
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

                public String getCoverImgUrl() {
                    return coverImgUrl;
                }

                public void setCoverImgUrl(String coverImgUrl) {
                    this.coverImgUrl = coverImgUrl;
                }

                public int getCoverImgWidth() {
                    return coverImgWidth;
                }

                public void setCoverImgWidth(int coverImgWidth) {
                    this.coverImgWidth = coverImgWidth;
                }

                public int getCoverImgHeight() {
                    return coverImgHeight;
                }

                public void setCoverImgHeight(int coverImgHeight) {
                    this.coverImgHeight = coverImgHeight;
                }

                public String getAddTime() {
                    return addTime;
                }

                public void setAddTime(String addTime) {
                    this.addTime = addTime;
                }

                public StatsBean getStats() {
                    return stats;
                }

                public void setStats(StatsBean stats) {
                    this.stats = stats;
                }

                public ActionsBean getActions() {
                    return actions;
                }

                public void setActions(ActionsBean actions) {
                    this.actions = actions;
                }

                /**
                 * Getter only, so the composition is set by Gson alone.
                 */
                public CompositionLineBean getComposition_line() {
                    return composition_line;
                }

                /**
                 * The author's display fields; there is no user_id key here, the id being
                 * ArticleListBean.userId.
                 */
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

                /**
                 * like_count is read as text, so any arithmetic on it needs parsing first.
                 */
                public static class StatsBean {
                    @SerializedName("like_count")
                    private String likeCount;

                    public String getLikeCount() {
                        return likeCount;
                    }

                    public void setLikeCount(String likeCount) {
                        this.likeCount = likeCount;
                    }
                }

                /**
                 * Int flags, not booleans: a JSON true or false here makes Gson throw, and
                 * decodeSpecialDetailInfo then returns null for the whole reply.
                 */
                public static class ActionsBean {
                    @SerializedName("is_like")
                    private int isLike;
                    @SerializedName("is_del")
                    private int isDel;

                    public int getIsLike() {
                        return isLike;
                    }

                    public void setIsLike(int isLike) {
                        this.isLike = isLike;
                    }

                    public int getIsDel() {
                        return isDel;
                    }

                    public void setIsDel(int isDel) {
                        this.isDel = isDel;
                    }
                }

                /**
                 * Image links and aspect ratio of an article's composition, under the same keys as
                 * CompositionLine's fields; only scale can be changed after parsing.
                 */
                public static class CompositionLineBean {
                    @SerializedName("material_img")
                    private String materialImg;
                    @SerializedName("face_img")
                    private String faceImg;
                    @SerializedName("compose_img")
                    private String composeImg;
                    @SerializedName("scale")
                    private String scale;

                    public String getMaterialImg() {
                        return materialImg;
                    }

                    public String getComposeImg() {
                        return composeImg;
                    }

                    /**
                     * The ratio text, in the same form as CompositionLine's scale, such as 1:1.
                     */
                    public String getScale() {
                        return scale;
                    }

                    public void setScale(String scale) {
                        this.scale = scale;
                    }
                }
            }
        }
    }
}
