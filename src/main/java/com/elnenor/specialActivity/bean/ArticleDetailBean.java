/*
 * Holds an article-detail response as a tree of nested beans and builds that tree from a JSON
 * string. The outer bean carries the top-level code, message, client_code and ver values plus a
 * DataBean, which splits into a StatusBean and a ResultBean; the ResultBean holds one ArticleBean
 * with author, share, stats, action and image sub-beans. Every field carries a Gson
 * @SerializedName key, so Gson can bind the same tree, while decodeArticleDetailBeanInfo fills it
 * by hand with org.json, copying only keys that are present. The beans are plain mutable holders
 * with no shared state, so callers read them through getters once decoding returns.
 */
package com.elnenor.specialActivity.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of the response tree. An absent int key stays 0 and an absent String stays null, so after
 * decoding a missing code can't be told apart from a real code of 0.
 */
public class ArticleDetailBean {

    /**
     * Outer "code" value; the decoder reads it with getInt, so a value that can't be read as a
     * number throws JSONException and ends the decode before any other field is set.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null unless the JSON has a "data" key; the decoder only attaches it after the whole data
     * subtree has been read, so any failure inside that subtree also leaves this null.
     */
    @SerializedName("data")
    private DataBean data;
    /**
     * Read by the decoder after the data subtree, so a JSONException thrown anywhere inside data
     * leaves this at 0 even when the "client_code" key exists.
     */
    @SerializedName("client_code")
    private int clientCode;
    /**
     * Read last by the decoder, so like clientCode it stays null whenever an earlier key made the
     * decode stop.
     */
    @SerializedName("ver")
    private String ver;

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

    /**
     * Returns null when the input had no "data" key or the decode failed before data was attached;
     * check it before walking further down.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getClientCode() {
        return clientCode;
    }

    public void setClientCode(int clientCode) {
        this.clientCode = clientCode;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    /**
     * Second level of the tree, splitting the payload into a status part and a result part; either
     * may be null when its key is absent from the JSON.
     */
    public static class DataBean {

        /**
         * Set by the decoder only when data has a "status" key.
         */
        @SerializedName("status")
        private StatusBean status;
        /**
         * Set by the decoder whenever data has a "result" key, even if that result has no article
         * inside it.
         */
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

        public static class StatusBean {

            /**
             * Int read with getInt by the decoder; 0 when the key is missing.
             */
            @SerializedName("code")
            private int code;
            @SerializedName("msg")
            private String msg;
            /**
             * Copied with getString only when the key exists, otherwise null.
             */
            @SerializedName("ost")
            private String ost;
            /**
             * Copied with getString only when the key exists, otherwise null.
             */
            @SerializedName("cwv")
            private String cwv;
            /**
             * Never touched by decodeArticleDetailBeanInfo, so this stays null on that path.
             */
            @SerializedName("dynamic")
            private DynamicBean dynamic;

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

            public String getOst() {
                return ost;
            }

            public void setOst(String ost) {
                this.ost = ost;
            }

            public String getCwv() {
                return cwv;
            }

            public void setCwv(String cwv) {
                this.cwv = cwv;
            }

            /**
             * Null after the hand-written decoder; non-null only after a Gson bind that saw a
             * "dynamic" object or an explicit setDynamic call.
             */
            public DynamicBean getDynamic() {
                return dynamic;
            }

            public void setDynamic(DynamicBean dynamic) {
                this.dynamic = dynamic;
            }

            /**
             * Holds the attach and errors sub-objects. No code in this file creates one, so an
             * instance comes from Gson binding or from a caller using the setters.
             */
            public static class DynamicBean {

                @SerializedName("attach")
                private AttachBean attach;
                @SerializedName("errors")
                private ErrorsBean errors;

                public ErrorsBean getErrors() {
                    return errors;
                }

                public void setErrors(ErrorsBean errors) {
                    this.errors = errors;
                }

                public AttachBean getAttach() {
                    return attach;
                }

                public void setAttach(AttachBean attach) {
                    this.attach = attach;
                }

                /**
                 * Wrapper whose single field maps the cm_digout object.
                 */
                public static class AttachBean {

                    @SerializedName("cm_digout")
                    private CmDigoutBean cmDigout;

                    public CmDigoutBean getCmDigout() {
                        return cmDigout;
                    }

                    public void setCmDigout(CmDigoutBean cmDigout) {
                        this.cmDigout = cmDigout;
                    }

                    /**
                     * Three String values keyed ost, cwv and pn. The ost and cwv here share key
                     * names with StatusBean's fields but are separate copies with no link between
                     * them; setting one does not change the other.
                     */
                    public static class CmDigoutBean {

                        @SerializedName("ost")
                        private String ost;
                        @SerializedName("cwv")
                        private String cwv;
                        @SerializedName("pn")
                        private String pn;

                        public String getOst() {
                            return ost;
                        }

                        public void setOst(String ost) {
                            this.ost = ost;
                        }

                        public String getCwv() {
                            return cwv;
                        }

                        public void setCwv(String cwv) {
                            this.cwv = cwv;
                        }

                        public String getPn() {
                            return pn;
                        }

                        public void setPn(String pn) {
                            this.pn = pn;
                        }
                    }
                }

                /**
                 * Has no fields, so a Gson bind keeps only whether the errors object was present;
                 * any members inside it are dropped, since Gson ignores JSON keys that have no
                 * matching field.
                 */
                public static class ErrorsBean {
                }
            }
        }

        /**
         * Result block holding the article and the comment list. The decoder sets article only
         * when an "article" key exists and never sets cmtList, so cmtList is null after
         * decodeArticleDetailBeanInfo.
         */
        public static class ResultBean {

            @SerializedName("article")
            private ArticleBean article;
            /**
             * Declared with a wildcard element type, so Gson has no bean class for the elements
             * and binds each one as a generic value such as a map, list, string or number; callers
             * must cast what they read.
             */
            @SerializedName("cmt_list")
            private List<?> cmtList;

            public ArticleBean getArticle() {
                return article;
            }

            public void setArticle(ArticleBean article) {
                this.article = article;
            }

            /**
             * Null after the hand-written decoder; only a Gson bind or setCmtList gives it
             * content.
             */
            public List<?> getCmtList() {
                return cmtList;
            }

            public void setCmtList(List<?> cmtList) {
                this.cmtList = cmtList;
            }

            /**
             * Main article record. Ids, times, text and URLs come in as Strings and sizes and
             * counts as ints; each nested object is null when its key is missing, and both lists
             * stay null unless filled.
             */
            public static class ArticleBean {

                @SerializedName("art_id")
                private String artId;
                @SerializedName("type")
                private String type;
                @SerializedName("user_id")
                private String userId;
                @SerializedName("user_info")
                private UserInfoBean userInfo;
                @SerializedName("time")
                private String time;
                @SerializedName("video_url")
                private String videoUrl;
                @SerializedName("cover_img_url_145")
                private String coverImgUrl145;
                @SerializedName("cover_img_url")
                private String coverImgUrl;
                @SerializedName("content")
                private String content;
                /**
                 * Stored as an int next to comeFromStr; the decoder reads the two independently
                 * and never checks one against the other.
                 */
                @SerializedName("come_from_id")
                private int comeFromId;
                @SerializedName("come_from_str")
                private String comeFromStr;
                /**
                 * Int read with getInt; 0 when absent, so a 0 may mean either a missing value or a
                 * real zero.
                 */
                @SerializedName("cover_img_height")
                private int coverImgHeight;
                /**
                 * Same rule as coverImgHeight: 0 when the key is absent.
                 */
                @SerializedName("cover_img_width")
                private int coverImgWidth;
                /**
                 * Kept as an int exactly as sent, not converted to a boolean.
                 */
                @SerializedName("cover_img_islong")
                private int coverImgIslong;
                /**
                 * Copied as given; the decoder never compares it with the size of the img array,
                 * so the two can differ.
                 */
                @SerializedName("img_count")
                private int imgCount;
                /**
                 * The decoder stores an empty LocationInfoBean when the key exists, so a non-null
                 * value only signals that location_info was present.
                 */
                @SerializedName("location_info")
                private LocationInfoBean locationInfo;
                /**
                 * Null when the article has no "activity" key.
                 */
                @SerializedName("activity")
                private ActivityBean activity;
                /**
                 * Null when the article has no "share_info_web" key.
                 */
                @SerializedName("share_info_web")
                private ShareInfoWebBean shareInfoWeb;
                @SerializedName("add_time")
                private String addTime;
                /**
                 * Null when the article has no "stats" key.
                 */
                @SerializedName("stats")
                private StatsBean stats;
                /**
                 * Null when the article has no "actions" key.
                 */
                @SerializedName("actions")
                private ActionsBean actions;
                /**
                 * Never set by the decoder, so this stays null on that path; Gson binds its
                 * elements as generic values because of the wildcard type.
                 */
                @SerializedName("topic")
                private List<?> topic;
                /**
                 * Null, not an empty list, when the img array is absent or has no elements;
                 * otherwise one ImgBean per array element in array order.
                 */
                @SerializedName("img")
                private List<ImgBean> img;

                public String getArtId() {
                    return artId;
                }

                public void setArtId(String artId) {
                    this.artId = artId;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public String getUserId() {
                    return userId;
                }

                public void setUserId(String userId) {
                    this.userId = userId;
                }

                /**
                 * Null when user_info is absent; check before reading nickname or avatar.
                 */
                public UserInfoBean getUserInfo() {
                    return userInfo;
                }

                public void setUserInfo(UserInfoBean userInfo) {
                    this.userInfo = userInfo;
                }

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public String getVideoUrl() {
                    return videoUrl;
                }

                public void setVideoUrl(String videoUrl) {
                    this.videoUrl = videoUrl;
                }

                public String getCoverImgUrl145() {
                    return coverImgUrl145;
                }

                public void setCoverImgUrl145(String coverImgUrl145) {
                    this.coverImgUrl145 = coverImgUrl145;
                }

                public String getCoverImgUrl() {
                    return coverImgUrl;
                }

                public void setCoverImgUrl(String coverImgUrl) {
                    this.coverImgUrl = coverImgUrl;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public int getComeFromId() {
                    return comeFromId;
                }

                public void setComeFromId(int comeFromId) {
                    this.comeFromId = comeFromId;
                }

                public String getComeFromStr() {
                    return comeFromStr;
                }

                public void setComeFromStr(String comeFromStr) {
                    this.comeFromStr = comeFromStr;
                }

                public int getCoverImgIslong() {
                    return coverImgIslong;
                }

                public void setCoverImgIslong(int coverImgIslong) {
                    this.coverImgIslong = coverImgIslong;
                }

                public int getCoverImgHeight() {
                    return coverImgHeight;
                }

                public void setCoverImgHeight(int coverImgHeight) {
                    this.coverImgHeight = coverImgHeight;
                }

                public int getCoverImgWidth() {
                    return coverImgWidth;
                }

                public void setCoverImgWidth(int coverImgWidth) {
                    this.coverImgWidth = coverImgWidth;
                }

                public int getImgCount() {
                    return imgCount;
                }

                public void setImgCount(int imgCount) {
                    this.imgCount = imgCount;
                }

                public LocationInfoBean getLocationInfo() {
                    return locationInfo;
                }

                public void setLocationInfo(LocationInfoBean locationInfo) {
                    this.locationInfo = locationInfo;
                }

                public ActivityBean getActivity() {
                    return activity;
                }

                public void setActivity(ActivityBean activity) {
                    this.activity = activity;
                }

                public ShareInfoWebBean getShareInfoWeb() {
                    return shareInfoWeb;
                }

                public void setShareInfoWeb(ShareInfoWebBean shareInfoWeb) {
                    this.shareInfoWeb = shareInfoWeb;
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
                 * May return null for both a missing and an empty img array, so guard before
                 * iterating.
                 */
                public List<ImgBean> getImg() {
                    return img;
                }

                public void setImg(List<ImgBean> img) {
                    this.img = img;
                }

                public List<?> getTopic() {
                    return topic;
                }

                public void setTopic(List<?> topic) {
                    this.topic = topic;
                }

                /**
                 * Author details for the article. The three Strings are copied only when their
                 * keys exist, and userIdents stays null when the user_idents key is absent.
                 */
                public static class UserInfoBean {

                    @SerializedName("nickname")
                    private String nickname;
                    @SerializedName("sex")
                    private String sex;
                    @SerializedName("avatar")
                    private String avatar;
                    @SerializedName("user_idents")
                    private UserIdentsBean userIdents;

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

                    /**
                     * Null when user_info had no user_idents object.
                     */
                    public UserIdentsBean getUserIdents() {
                        return userIdents;
                    }

                    public void setUserIdents(UserIdentsBean userIdents) {
                        this.userIdents = userIdents;
                    }

                    /**
                     * Holds a single int keyed kol, 0 when absent.
                     */
                    public static class UserIdentsBean {

                        @SerializedName("kol")
                        private int kol;

                        public int getKol() {
                            return kol;
                        }

                        public void setKol(int kol) {
                            this.kol = kol;
                        }
                    }
                }

                /**
                 * Has no fields, so an instance records only that location_info was present; its
                 * contents are discarded by both the decoder and Gson.
                 */
                public static class LocationInfoBean {
                }

                /**
                 * Two Strings keyed label and topic_id, each null when its key is missing.
                 */
                public static class ActivityBean {

                    @SerializedName("label")
                    private String label;
                    @SerializedName("topic_id")
                    private String topicId;

                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        this.label = label;
                    }

                    public String getTopicId() {
                        return topicId;
                    }

                    public void setTopicId(String topicId) {
                        this.topicId = topicId;
                    }
                }

                /**
                 * Share data made of seven Strings, each copied with getString only when its key
                 * exists; any of them may be null even when the object itself is present.
                 */
                public static class ShareInfoWebBean {

                    @SerializedName("type")
                    private String type;
                    @SerializedName("title")
                    private String title;
                    @SerializedName("content")
                    private String content;
                    @SerializedName("other_title")
                    private String otherTitle;
                    @SerializedName("other_text")
                    private String otherText;
                    @SerializedName("share_url")
                    private String shareUrl;
                    @SerializedName("share_img_url")
                    private String shareImgUrl;

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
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

                    public String getOtherTitle() {
                        return otherTitle;
                    }

                    public void setOtherTitle(String otherTitle) {
                        this.otherTitle = otherTitle;
                    }

                    public String getOtherText() {
                        return otherText;
                    }

                    public void setOtherText(String otherText) {
                        this.otherText = otherText;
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

                /**
                 * like_count and hit_count are kept as Strings while cmt_count is an int, matching
                 * the getString and getInt calls in the decoder; parse the Strings yourself if
                 * arithmetic is needed.
                 */
                public static class StatsBean {

                    @SerializedName("like_count")
                    private String likeCount;
                    @SerializedName("cmt_count")
                    private int cmtCount;
                    @SerializedName("hit_count")
                    private String hitCount;

                    public String getLikeCount() {
                        return likeCount;
                    }

                    public void setLikeCount(String likeCount) {
                        this.likeCount = likeCount;
                    }

                    public int getCmtCount() {
                        return cmtCount;
                    }

                    public void setCmtCount(int cmtCount) {
                        this.cmtCount = cmtCount;
                    }

                    public String getHitCount() {
                        return hitCount;
                    }

                    public void setHitCount(String hitCount) {
                        this.hitCount = hitCount;
                    }
                }

                /**
                 * is_like and is_del are kept as ints as sent; the decoder reads them with getInt,
                 * so a JSON true or false in either key throws JSONException and ends the decode.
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
                 * One image entry: width and height as ints plus two URL Strings keyed url and
                 * url_640; any missing key leaves its default.
                 */
                public static class ImgBean {

                    @SerializedName("width")
                    private int width;
                    @SerializedName("height")
                    private int height;
                    @SerializedName("url")
                    private String url;
                    @SerializedName("url_640")
                    private String url640;

                    public int getWidth() {
                        return width;
                    }

                    public void setWidth(int width) {
                        this.width = width;
                    }

                    public int getHeight() {
                        return height;
                    }

                    public void setHeight(int height) {
                        this.height = height;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public String getUrl640() {
                        return url640;
                    }

                    public void setUrl640(String url640) {
                        this.url640 = url640;
                    }
                }
            }
        }
    }


    /**
     * Builds the bean tree from a JSON string with org.json, walking the same nesting as the
     * classes above. Null or zero-length input returns null without parsing, and text that isn't a
     * JSON object also returns null because the constructor throws before the bean exists. A
     * JSONException after that is printed and the partly filled bean is returned, so the return
     * value alone doesn't tell a full decode from one that stopped early.
     */
    public static ArticleDetailBean decodeArticleDetailBeanInfo(String json) {
        // Stays null until the root object parses, which is what makes null the result for empty
        // or unparseable input.
        ArticleDetailBean bean = null;
        // TextUtils.isEmpty is true for both null and zero-length text, so neither reaches the
        // JSONObject constructor.
        if (TextUtils.isEmpty(json)) {
            return bean;
        }
        try {
            // Throws JSONException for malformed text or a root that isn't an object, such as an
            // array; the catch below then returns null because bean is still unset.
            JSONObject object = new JSONObject(json);
            // From here on, a thrown exception returns this instance with whatever fields were set
            // before the failure.
            bean = new ArticleDetailBean();
            // Each key is guarded by has(), so absent keys keep their defaults; a present key
            // whose value getInt can't read as a number still throws.
            if (object.has("code")) {
                bean.setCode(object.getInt("code"));
            }
            if (object.has("message")) {
                bean.setMessage(object.getString("message"));
            }
            if (object.has("data")) {
                // getJSONObject throws when the value isn't an object, which ends the decode here
                // and leaves data, client_code and ver unset.
                JSONObject dataObject = object.getJSONObject("data");
                if (dataObject != null) {
                    // Built fully before it is attached to bean at the end of this branch, so a
                    // failure partway leaves getData null even though parts were already parsed.
                    DataBean data = new DataBean();
                    if (dataObject.has("status")) {
                        JSONObject statusObject = dataObject.getJSONObject("status");
                        if (statusObject != null) {
                            // Only the four scalar status keys are copied into it; the dynamic
                            // subtree is not read anywhere in this method.
                            DataBean.StatusBean status = new DataBean.StatusBean();
                            if (statusObject.has("code")) {
                                status.setCode(statusObject.getInt("code"));
                            }
                            if (statusObject.has("msg")) {
                                status.setMsg(statusObject.getString("msg"));
                            }
                            if (statusObject.has("ost")) {
                                status.setOst(statusObject.getString("ost"));
                            }
                            if (statusObject.has("cwv")) {
                                status.setCwv(statusObject.getString("cwv"));
                            }
                            if (statusObject.has("")) {

                            }
                            // Attached to data only after all of its scalar fields are read, so a
                            // throw in between drops the whole StatusBean.
                            data.setStatus(status);
                        }
                    }
                    if (dataObject.has("result")) {
                        // getJSONObject throws if result holds a non-object value, which ends the
                        // decode and leaves data unattached.
                        JSONObject resultObject = dataObject.getJSONObject("result");
                        // Created and attached below whether or not an article is found, so a
                        // result without an article key still yields a ResultBean whose article is
                        // null.
                        DataBean.ResultBean result = new DataBean.ResultBean();
                        if (resultObject.has("article")) {
                            JSONObject articleObject = resultObject.getJSONObject("article");
                            // Stays null only if articleObject is null; otherwise it is built here
                            // and handed to setArticle below.
                            DataBean.ResultBean.ArticleBean article = null;
                            if (articleObject != null) {
                                article = new DataBean.ResultBean.ArticleBean();
                                // Scalar article keys are copied in this order; the order changes
                                // nothing in a full decode, but a type error stops the copy at
                                // that key and leaves later fields at their defaults.
                                if (articleObject.has("art_id")) {
                                    article.setArtId(articleObject.getString("art_id"));
                                }
                                if (articleObject.has("type")) {
                                    article.setType(articleObject.getString("type"));
                                }
                                if (articleObject.has("user_id")) {
                                    article.setUserId(articleObject.getString("user_id"));
                                }
                                if (articleObject.has("user_info")) {
                                    // A non-object user_info value throws here, so an author field
                                    // of the wrong shape aborts the whole decode rather than
                                    // leaving userInfo null.
                                    JSONObject userInfoObject = articleObject.getJSONObject("user_info");
                                    DataBean.ResultBean.ArticleBean.UserInfoBean userInfo = null;
                                    if (userInfoObject != null) {
                                        userInfo = new DataBean.ResultBean.ArticleBean.UserInfoBean();
                                        if (userInfoObject.has("nickname")) {
                                            userInfo.setNickname(userInfoObject.getString("nickname"));
                                        }
                                        if (userInfoObject.has("sex")) {
                                            userInfo.setSex(userInfoObject.getString("sex"));
                                        }
                                        if (userInfoObject.has("avatar")) {
                                            userInfo.setAvatar(userInfoObject.getString("avatar"));
                                        }
                                        // user_idents sits one level deeper; it is attached only
                                        // when its key exists, so an absent user_idents leaves
                                        // getUserIdents null.
                                        if (userInfoObject.has("user_idents")) {
                                            JSONObject userIdentsObject = userInfoObject.getJSONObject("user_idents");
                                            DataBean.ResultBean.ArticleBean.UserInfoBean.UserIdentsBean userIdents = null;
                                            if (userIdentsObject != null) {
                                                userIdents = new DataBean.ResultBean.ArticleBean.UserInfoBean.UserIdentsBean();
                                                if (userIdentsObject.has("kol")) {
                                                    userIdents.setKol(userIdentsObject.getInt("kol"));
                                                }
                                            }
                                            userInfo.setUserIdents(userIdents);
                                        }
                                    }
                                    // Set only inside the user_info branch, so an article without
                                    // that key keeps a null userInfo.
                                    article.setUserInfo(userInfo);
                                }
                                if (articleObject.has("time")) {
                                    article.setTime(articleObject.getString("time"));
                                }
                                if (articleObject.has("video_url")) {
                                    article.setVideoUrl(articleObject.getString("video_url"));
                                }
                                if (articleObject.has("cover_img_url_145")) {
                                    article.setCoverImgUrl145(articleObject.getString("cover_img_url_145"));
                                }
                                if (articleObject.has("cover_img_url")) {
                                    article.setCoverImgUrl(articleObject.getString("cover_img_url"));
                                }
                                if (articleObject.has("content")) {
                                    article.setContent(articleObject.getString("content"));
                                }
                                // Read with getInt, so a come_from_id that can't be read as a
                                // number throws and stops the article copy here.
                                if (articleObject.has("come_from_id")) {
                                    article.setComeFromId(articleObject.getInt("come_from_id"));
                                }
                                if (articleObject.has("come_from_str")) {
                                    article.setComeFromStr(articleObject.getString("come_from_str"));
                                }
                                if (articleObject.has("cover_img_height")) {
                                    article.setCoverImgHeight(articleObject.getInt("cover_img_height"));
                                }
                                if (articleObject.has("cover_img_width")) {
                                    article.setCoverImgWidth(articleObject.getInt("cover_img_width"));
                                }
                                if (articleObject.has("cover_img_islong")) {
                                    article.setCoverImgIslong(articleObject.getInt("cover_img_islong"));
                                }
                                // Copied as given and not compared with the length of the img
                                // array read further down.
                                if (articleObject.has("img_count")) {
                                    article.setImgCount(articleObject.getInt("img_count"));
                                }
                                // Only presence is kept: an empty LocationInfoBean is stored and
                                // any members of the object are ignored.
                                if (articleObject.has("location_info")) {
                                    JSONObject locationInfoObject = articleObject.getJSONObject("location_info");
                                    DataBean.ResultBean.ArticleBean.LocationInfoBean locationInfo = null;
                                    if (locationInfoObject != null) {
                                        locationInfo = new DataBean.ResultBean.ArticleBean.LocationInfoBean();
                                    }
                                    article.setLocationInfo(locationInfo);
                                }
                                if (articleObject.has("topic")) {

                                }
                                // Builds an ActivityBean holding label and topic_id, each copied
                                // only when its key exists.
                                if (articleObject.has("activity")) {
                                    JSONObject activityObject = articleObject.getJSONObject("activity");
                                    DataBean.ResultBean.ArticleBean.ActivityBean activity = null;
                                    if (activityObject != null) {
                                        activity = new DataBean.ResultBean.ArticleBean.ActivityBean();
                                        if (activityObject.has("label")) {
                                            activity.setLabel(activityObject.getString("label"));
                                        }
                                        if (activityObject.has("topic_id")) {
                                            activity.setTopicId(activityObject.getString("topic_id"));
                                        }
                                    }
                                    article.setActivity(activity);
                                }
                                // Builds a ShareInfoWebBean with up to seven Strings; a missing
                                // share key leaves that field null while the bean itself is still
                                // attached.
                                if (articleObject.has("share_info_web")) {
                                    JSONObject shareInfoWebObject = articleObject.getJSONObject("share_info_web");
                                    DataBean.ResultBean.ArticleBean.ShareInfoWebBean shareInfoWeb = null;
                                    if (shareInfoWebObject != null) {
                                        shareInfoWeb = new DataBean.ResultBean.ArticleBean.ShareInfoWebBean();
                                        if (shareInfoWebObject.has("type")) {
                                            shareInfoWeb.setType(shareInfoWebObject.getString("type"));
                                        }
                                        if (shareInfoWebObject.has("title")) {
                                            shareInfoWeb.setTitle(shareInfoWebObject.getString("title"));
                                        }
                                        if (shareInfoWebObject.has("content")) {
                                            shareInfoWeb.setContent(shareInfoWebObject.getString("content"));
                                        }
                                        if (shareInfoWebObject.has("other_title")) {
                                            shareInfoWeb.setOtherTitle(shareInfoWebObject.getString("other_title"));
                                        }
                                        if (shareInfoWebObject.has("other_text")) {
                                            shareInfoWeb.setOtherText(shareInfoWebObject.getString("other_text"));
                                        }
                                        if (shareInfoWebObject.has("share_url")) {
                                            shareInfoWeb.setShareUrl(shareInfoWebObject.getString("share_url"));
                                        }
                                        if (shareInfoWebObject.has("share_img_url")) {
                                            shareInfoWeb.setShareImgUrl(shareInfoWebObject.getString("share_img_url"));
                                        }
                                    }
                                    article.setShareInfoWeb(shareInfoWeb);
                                }
                                if (articleObject.has("add_time")) {
                                    article.setAddTime(articleObject.getString("add_time"));
                                }
                                // like_count and hit_count go through getString while cmt_count
                                // goes through getInt, matching the field types in StatsBean.
                                if (articleObject.has("stats")) {
                                    JSONObject statsObject = articleObject.getJSONObject("stats");
                                    DataBean.ResultBean.ArticleBean.StatsBean stats = null;
                                    if (statsObject != null) {
                                        stats = new DataBean.ResultBean.ArticleBean.StatsBean();
                                        if (statsObject.has("like_count")) {
                                            stats.setLikeCount(statsObject.getString("like_count"));
                                        }
                                        if (statsObject.has("cmt_count")) {
                                            stats.setCmtCount(statsObject.getInt("cmt_count"));
                                        }
                                        if (statsObject.has("hit_count")) {
                                            stats.setHitCount(statsObject.getString("hit_count"));
                                        }
                                    }
                                    article.setStats(stats);
                                }
                                // Both action flags are read with getInt, so a boolean value in
                                // either key throws here.
                                if (articleObject.has("actions")) {
                                    JSONObject actionsObject = articleObject.getJSONObject("actions");
                                    DataBean.ResultBean.ArticleBean.ActionsBean actions = null;
                                    if (actionsObject != null) {
                                        actions = new DataBean.ResultBean.ArticleBean.ActionsBean();
                                        if (actionsObject.has("is_like")) {
                                            actions.setIsLike(actionsObject.getInt("is_like"));
                                        }
                                        if (actionsObject.has("is_del")) {
                                            actions.setIsDel(actionsObject.getInt("is_del"));
                                        }
                                    }
                                    article.setActions(actions);
                                }
                                // getJSONArray throws if img holds a non-array value, stopping the
                                // decode before setImg runs.
                                if (articleObject.has("img")) {
                                    JSONArray jsonArray = articleObject.getJSONArray("img");
                                    List<DataBean.ResultBean.ArticleBean.ImgBean> imgList = null;
                                    // An empty array leaves imgList null rather than empty: for
                                    // "img": [] getImg() returns null, while an array of three
                                    // objects gives a list of size 3 in array order.
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        imgList = new ArrayList<DataBean.ResultBean.ArticleBean.ImgBean>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // getJSONObject(i) throws for an element that isn't an
                                            // object, ending the decode with the list never
                                            // attached to the article.
                                            JSONObject imgObject = jsonArray.getJSONObject(i);
                                            if (imgObject != null) {
                                                DataBean.ResultBean.ArticleBean.ImgBean imgBean = new DataBean.ResultBean.ArticleBean.ImgBean();
                                                if (imgObject.has("width")) {
                                                    imgBean.setWidth(imgObject.getInt("width"));
                                                }
                                                if (imgObject.has("height")) {
                                                    imgBean.setHeight(imgObject.getInt("height"));
                                                }
                                                if (imgObject.has("url")) {
                                                    imgBean.setUrl(imgObject.getString("url"));
                                                }
                                                if (imgObject.has("url_640")) {
                                                    imgBean.setUrl640(imgObject.getString("url_640"));
                                                }
                                                // Added even when none of its four keys exist,
                                                // giving an entry with zero sizes and null URLs.
                                                imgList.add(imgBean);
                                            }
                                        }
                                    }
                                    // Stores null for an empty array, as built above, so callers
                                    // see the same null as for a missing img key.
                                    article.setImg(imgList);
                                }
                            }
                            if (resultObject.has("cmt_list")) {

                            }
                            // Sets the article inside the article branch only; without an
                            // "article" key result keeps a null article.
                            result.setArticle(article);
                        }
                        // Attaches result whether or not it found an article, so a present result
                        // key always gives a non-null getResult after a full decode.
                        data.setResult(result);
                    }
                    // data is attached last, after status and result are complete, so an exception
                    // anywhere below data leaves getData null.
                    bean.setData(data);
                }
            }
            // Read after data, so a failure inside data skips this key and ver as well.
            if (object.has("client_code")) {
                bean.setClientCode(object.getInt("client_code"));
            }
            if (object.has("ver")) {
                bean.setVer(object.getString("ver"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null for empty or unparseable input, otherwise the root bean, filled as far as
        // decoding got.
        return bean;
    }

}
