/*
 * Decodes the app-configuration reply from the server into an AppConfigInfo instance plus a set of
 * process-wide static defaults. decodeAppConfigInfo reads the code/message envelope and then the
 * ret_data object. Home-screen entries and unlock rules go into instance fields. Share URLs, the
 * user-agreement and permission-guide links, and the share titles overwrite the static fields,
 * which keep their built-in values until a reply supplies them. AppConfigInfoEntry holds every
 * JSON key used. Its UnLock type is filled both from the config reply and, through
 * decodeUnlockFilters, from a standalone JSON array in the same format.
 */
package com.elnenor.home.info;

import android.content.Context;
import android.text.TextUtils;

import com.elnenor.net.ManBaseResInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//来自服务端的保存在客户端的信息
public class AppConfigInfo extends ManBaseResInfo {
    public static boolean isLookTPLogin;
    /**
     * These static strings start with built-in defaults and are replaced in place whenever a
     * decoded reply carries the matching key, so every reader in the process sees the latest
     * server value.
     */
    public static String mShare_app_ur = "https://share.example/index.php?r=Index/Share";    //分享app的地址
    public static String mUser_agreement = "http://agreement.example/camera21_beta/wap/public/index.php?r=Index/UserAgreement";    //用户协议
    public static String mPermission_course = "http://guide.example?r=Softtext/Guidance&key=";    //权限说明
    public static String WEIXIN_TITLE = "女朋友构图线相机来啦";    //微信分享的标题
    public static String WEIXIN_SUBTITLE = "型男相机出品";    //微信分享的副标题
    public static String WEIBO_TITLE = "女朋友构图线相机来啦～型男相机出品";    //微博分享的标题
    public static String QQ_TITLE = "女朋友构图线相机来啦";    //QQ分享的标题
    public static String QQ_SUBTITLE = "型男相机出品";    //QQ分享的副标题
    /**
     * Stays null unless the reply has a non-empty the_first_screen array; callers must handle null
     * rather than an empty list.
     */
    public List<HomeScreenInfo> mHomeScreenInfo = null;
    /**
     * Null when the reply has no unlock key, and an empty list when the key is present with an
     * empty array, so the two cases can be told apart.
     */
    public ArrayList<AppConfigInfoEntry.UnLock> mUnLocks;
    /**
     * Filled with getLong from face_detection_expires and stays 0 when the key is absent.
     */
    public long face_detection_expires = 0;     //人脸识别的过期时间

    /**
     * JSON key names shared by both decoders; changing one changes what both of them read.
     */
    public static class AppConfigInfoEntry {
        public static final String CODE = "code";
        public static final String MSG = "message";
        public static final String DATA = "data";
        public static final String RET_CODE = "ret_code";
        public static final String RET_MSG = "ret_msg";
        public static final String RET_DATA = "ret_data";
        public static final String THE_FIRST_SCREEN = "the_first_screen";   //广告页
        public static final String POSITION = "position";
        public static final String IMG_URL = "img_url";
        public static final String HREF = "href";
        public static final String SHARE_APP_URL = "share_app_url";
        public static final String USER_AGREEMENT = "user_agreement";
        public static final String PERMISSION_COURSE = "permission_course";
        public static final String WEIXIN_TITLE = "weixin_title";
        public static final String WEIXIN_SUBTITLE = "weixin_subtitle";
        public static final String WEIBO_TITLE = "weibo_title";
        public static final String QQ_TITLE = "qq_title";
        public static final String QQ_SUBTITLE = "qq_subtitle";
        public static final String FACE_DETECTION_EXPIRES = "face_detection_expires";
        public static final String UNLOCK = "unlock";

        /**
         * One unlock rule built from an element of an unlock array; if any of the three keys is
         * missing from the element, that field stays null.
         */
        public static class UnLock {
            private String theme_id;    //滤镜ID
            private String share_type;  //解锁条件
            private String required;

            public String getTheme_id() {
                return theme_id;
            }

            public void setTheme_id(String theme_id) {
                this.theme_id = theme_id;
            }

            public String getShare_type() {
                return share_type;
            }

            public void setShare_type(String share_type) {
                this.share_type = share_type;
            }

            public String getRequired() {
                return required;
            }

            public void setRequired(String required) {
                this.required = required;
            }

            @Override
            public String toString() {
                // Debug text listing all three fields; a null field prints as the word null
                // through string concatenation.
                return "UnLock{" +
                        "theme_id='" + theme_id + '\'' +
                        ", share_type='" + share_type + '\'' +
                        ", required='" + required + '\'' +
                        '}';
            }
        }
    }

    /**
     * Returns null for an empty string, for a code other than 200 or 205, and for any exception
     * during parsing, because Throwable is caught below. A 200 reply also reads the data section;
     * a 205 reply does not.
     */
    public static AppConfigInfo decodeAppConfigInfo(Context context, String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.getInt(AppConfigInfoEntry.CODE) == 200) {
                    AppConfigInfo appConfigInfo = new AppConfigInfo();
                    appConfigInfo.mCode = jsonObject.getInt(AppConfigInfoEntry.CODE);
                    // getString throws when message is absent, so a 200 reply without a message
                    // decodes to null.
                    appConfigInfo.mMsg = jsonObject.getString(AppConfigInfoEntry.MSG);
                    // Each nested key is optional: a missing data, ret_code, ret_msg or ret_data
                    // key leaves the matching field at its default, and the decode still succeeds.
                    if (jsonObject.has(AppConfigInfoEntry.DATA)) {
                        JSONObject data = jsonObject.getJSONObject(AppConfigInfoEntry.DATA);
                        if (data.has(AppConfigInfoEntry.RET_CODE)) {
                            appConfigInfo.mRec_Code = data.getInt(AppConfigInfoEntry.RET_CODE);
                        }
                        if (data.has(AppConfigInfoEntry.RET_MSG)) {
                            appConfigInfo.mRec_Msg = data.getString(AppConfigInfoEntry.RET_MSG);
                        }
                        if (data.has(AppConfigInfoEntry.RET_DATA)) {
                            JSONObject rec_data = data.getJSONObject(AppConfigInfoEntry.RET_DATA);
                            //获取首页广告数据
                            if (rec_data.has(AppConfigInfoEntry.THE_FIRST_SCREEN)) {
                                JSONArray homeScreen = rec_data.getJSONArray(AppConfigInfoEntry.THE_FIRST_SCREEN);
                                if (homeScreen != null && homeScreen.length() > 0) {
                                    appConfigInfo.mHomeScreenInfo = new ArrayList<>();
                                    int length = homeScreen.length();
                                    // Each element becomes one HomeScreenInfo in array order, with
                                    // position, img_url and href each set only when present. An
                                    // element with none of them still adds an entry with default
                                    // values. getJSONObject throws when an element is not an
                                    // object, which ends the whole decode.
                                    for (int i = 0; i < length; i++) {
                                        JSONObject obj = homeScreen.getJSONObject(i);
                                        if (obj != null) {
                                            HomeScreenInfo homeScreenInfo = new HomeScreenInfo();
                                            if (obj.has(AppConfigInfoEntry.POSITION)) {
                                                homeScreenInfo.setmPicPos(obj.getInt(AppConfigInfoEntry.POSITION));
                                            }
                                            if (obj.has(AppConfigInfoEntry.IMG_URL)) {
                                                homeScreenInfo.setmPicUrl(obj.getString(AppConfigInfoEntry.IMG_URL));
                                            }
                                            if (obj.has(AppConfigInfoEntry.HREF)) {
                                                homeScreenInfo.setmHref(obj.getString(AppConfigInfoEntry.HREF));
                                            }
                                            appConfigInfo.mHomeScreenInfo.add(homeScreenInfo);
                                        }
                                    }
                                }
                            }
                            //获取人脸识别的过期时间
                            if (rec_data.has(AppConfigInfoEntry.FACE_DETECTION_EXPIRES)) {
                                appConfigInfo.face_detection_expires = rec_data.getLong(AppConfigInfoEntry.FACE_DETECTION_EXPIRES);
                            }
                            //获取分享app的地址的数据
                            if (rec_data.has(AppConfigInfoEntry.SHARE_APP_URL)) {
                                // Static fields are written as each key is met. If a later key
                                // throws, the values already written stay changed even though the
                                // method returns null.
                                mShare_app_ur = rec_data.getString(AppConfigInfoEntry.SHARE_APP_URL);
                            }
                            //获取用户协议的数据
                            if (rec_data.has(AppConfigInfoEntry.USER_AGREEMENT)) {
                                mUser_agreement = rec_data.getString(AppConfigInfoEntry.USER_AGREEMENT);
                            }
                            //权限说明
                            if (rec_data.has(AppConfigInfoEntry.PERMISSION_COURSE)) {
                                mPermission_course = rec_data.getString(AppConfigInfoEntry.PERMISSION_COURSE);
                            }
                            //分享的标题
                            if (rec_data.has(AppConfigInfoEntry.WEIXIN_TITLE)) {
                                WEIXIN_TITLE = rec_data.getString(AppConfigInfoEntry.WEIXIN_TITLE);
                            }
                            //微信分享的副标题
                            if (rec_data.has(AppConfigInfoEntry.WEIXIN_SUBTITLE)) {
                                WEIXIN_SUBTITLE = rec_data.getString(AppConfigInfoEntry.WEIXIN_SUBTITLE);
                            }
                            //微博分享的标题
                            if (rec_data.has(AppConfigInfoEntry.WEIBO_TITLE)) {
                                WEIBO_TITLE = rec_data.getString(AppConfigInfoEntry.WEIBO_TITLE);
                            }
                            //QQ分享的标题
                            if (rec_data.has(AppConfigInfoEntry.QQ_TITLE)) {
                                QQ_TITLE = rec_data.getString(AppConfigInfoEntry.QQ_TITLE);
                            }

                            //QQ分享的副标题
                            if (rec_data.has(AppConfigInfoEntry.QQ_SUBTITLE)) {
                                QQ_SUBTITLE = rec_data.getString(AppConfigInfoEntry.QQ_SUBTITLE);
                            }
                            if (rec_data.has(AppConfigInfoEntry.UNLOCK)) {
                                JSONArray params = rec_data.getJSONArray(AppConfigInfoEntry.UNLOCK);
                                // The list is allocated as soon as the key exists, before the
                                // length check, which is why an empty array gives an empty list
                                // rather than null.
                                appConfigInfo.mUnLocks = new ArrayList<>();
                                if (params != null && params.length() > 0) {
                                    for (int i = 0; i < params.length(); i++) {
                                        JSONObject unlock_obj = params.getJSONObject(i);
                                        AppConfigInfoEntry.UnLock unLock = new AppConfigInfoEntry.UnLock();
                                        // These are the same three optional keys that
                                        // decodeUnlockFilters reads, so both paths produce
                                        // identical UnLock values for the same element.
                                        if (unlock_obj.has("theme_id")) {
                                            unLock.setTheme_id(unlock_obj.getString("theme_id"));
                                        }
                                        if (unlock_obj.has("share_type")) {
                                            unLock.setShare_type(unlock_obj.getString("share_type"));
                                        }
                                        if (unlock_obj.has("required")) {
                                            unLock.setRequired(unlock_obj.getString("required"));
                                        }
                                        appConfigInfo.mUnLocks.add(unLock);
                                    }
                                }
                            }
                        }
                    }
                    return appConfigInfo;
                }
                else if(jsonObject.getInt(AppConfigInfoEntry.CODE) == 205){
                    AppConfigInfo appConfigInfo = new AppConfigInfo();
                    appConfigInfo.mCode = jsonObject.getInt(AppConfigInfoEntry.CODE);
                    appConfigInfo.mMsg = jsonObject.getString(AppConfigInfoEntry.MSG);
                    return appConfigInfo;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses a top-level JSON array of unlock objects, in the same element format as the unlock
     * key above. Input that does not parse as an array returns null. If an element fails partway
     * through, the entries decoded before it are returned, because the list already exists when
     * the exception is caught.
     */
    public static ArrayList<AppConfigInfoEntry.UnLock> decodeUnlockFilters(String jsonString) {
        ArrayList<AppConfigInfoEntry.UnLock> unLocks = null;
        try {
            JSONArray params = new JSONArray(jsonString);
            unLocks = new ArrayList<>();
            if (params != null && params.length() > 0) {
                for (int i = 0; i < params.length(); i++) {
                    JSONObject unlock_obj = params.getJSONObject(i);
                    AppConfigInfoEntry.UnLock unLock = new AppConfigInfoEntry.UnLock();
                    if (unlock_obj.has("theme_id")) {
                        unLock.setTheme_id(unlock_obj.getString("theme_id"));
                    }
                    if (unlock_obj.has("share_type")) {
                        unLock.setShare_type(unlock_obj.getString("share_type"));
                    }
                    if (unlock_obj.has("required")) {
                        unLock.setRequired(unlock_obj.getString("required"));
                    }
                    unLocks.add(unLock);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return unLocks;
    }
}
