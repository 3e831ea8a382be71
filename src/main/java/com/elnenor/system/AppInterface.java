/*
 * Singleton that gives the app's name, version and device key, plus the API addresses for content,
 * switches, settings, storage tokens, campaigns and articles. Most addresses are built by api(),
 * which puts a path under one fixed services base. The result then goes through BackendConfig.url,
 * and what it returns is the address handed out. The lower-case interface methods return the same
 * values as their capitalised counterparts.
 */
package com.elnenor.system;

import android.content.Context;

import app.config.BackendConfig;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.content.net.IMCContentRequest;
import com.elnenor.net.IManSettingBiz;
import com.elnenor.specialActivity.utils.IAliYunStore;

/**
 * The app's own API addresses (content centre, switches, settings, campaigns, update check) and
 * the app name, version and device key the signed protocol sends. Every address goes to the
 * backend the setting names (app.config.BackendConfig, e.g. the local backend stand-in).
 */
public class AppInterface implements IMCContentRequest, IManSettingBiz, IAliYunStore {
    public static final String APP_NAME = "twenty_one_android";

    private static AppInterface sInstance;
    private final Context mContext;

    private AppInterface(Context context) {
        // The application context is preferred so the singleton does not hold an Activity. The
        // given context is used only when getApplicationContext returns null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * synchronized so that two threads calling it first still get one instance. Once the instance
     * exists, later context arguments are ignored.
     */
    public static synchronized AppInterface GetInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppInterface(context);
        }
        return sInstance;
    }

    /**
     * Each path is appended to the same base and then passed to BackendConfig.url, so changing the
     * backend setting moves every api() address together.
     */
    private static String api(String path) {
        return BackendConfig.url("http://backend/services/" + path);
    }

    @Override
    public String GetAppName() {
        return APP_NAME;
    }

    @Override
    public String GetAppVer() {
        return CommonUtils.GetAppVer(mContext);
    }

    @Override
    public String GetMKey() {
        // The device key is the IMEI read through CommonUtils.
        return CommonUtils.GetIMEI(mContext);
    }

    /**
     * These interface methods delegate to the capitalised getters, so each address is defined
     * once.
     */
    @Override
    public String getContentCenterList() {
        return GetContentCenterList();
    }

    @Override
    public String getContentCenterDetail() {
        return GetContentCenterDetail();
    }

    @Override
    public String getIsHasNewMessage() {
        return GetIsHasNewMessage();
    }

    public String GetContentCenterList() {
        return api("content/list");
    }

    public String GetContentCenterDetail() {
        return api("content/detail");
    }

    public String GetIsHasNewMessage() {
        return api("content/has_new");
    }

    public String GetHomePageSetting() {
        return api("setting/home_page");
    }

    public String GetSwitchInitData() {
        return api("switch/init_data");
    }

    public String GetUpdateAppApi() {
        return api("app/update");
    }

    /** The feedback web page; the settings page adds its "&key=value" parameters. */
    public String getFeedbackUrl() {
        // This page is not under the services base, but it still goes through BackendConfig.url.
        return BackendConfig.url("http://wap.vendor.example/index.php?r=Index/Feedback");
    }

    public String GetComplainApi() {
        return api("app/complain");
    }

    @Override
    public String getSettingShareUri() {
        return api("setting/share");
    }

    @Override
    public String getUploadUserPicSetting() {
        return api("setting/upload_user_pic");
    }

    @Override
    public String getAliYunToKen() {
        return api("storage/token");
    }

    public String getSpecial() {
        return api("special/index");
    }

    public String getSpecialListApi() {
        return api("special/list");
    }

    public String getSpecialDetailApi() {
        return api("special/detail");
    }

    /**
     * This is a fixed version string for the campaign requests, not an address.
     */
    public String getSpecialReqApiVer() {
        return "1.0.0";
    }

    public String getArticleDetailApi() {
        return api("special/article/detail");
    }

    public String getArticleLikeApi() {
        return api("special/article/like");
    }

    public String getArticleDislikeApi() {
        return api("special/article/dislike");
    }

    public String getCreateArticleApi() {
        return api("special/article/create");
    }

    public String getDeleteArticleApi() {
        return api("special/article/delete");
    }

    /** The campaign list the special pages ask for. */
    public String getSpecial_list_req_id() {
        return "1";
    }

    /**
     * Like the other article actions, this is a path under the services base.
     */
    public String getReportArticleApi() {
        return api("special/article/report");
    }
}
