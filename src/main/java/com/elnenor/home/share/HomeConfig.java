/*
 * Holds home-screen startup configuration and the startup checks that use it. parseShareConfig
 * turns the server's config JSON into an instance carrying code, message, face-detection expiry
 * and theme-unlock rules, and it also overwrites the static share texts and links that other
 * screens read. Static helpers run the startup checks: a privacy-agreement dialog gated by a
 * stored flag, a background user-info check that can log out and post an expiry dialog to the main
 * thread, an update-dialog check and an SDK-expiry check. initAppSettings, updateBootGuideFlag and
 * markBootGuideShown compare stored version numbers with the installed version code to decide
 * first-run work and whether the boot guide shows. State is shared through public static fields
 * and PrefsStore keys.
 */
package com.elnenor.home.share;

import app.config.BackendConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs.PrefsStore;

import app.api.AliyunApi;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera21.R;
import com.elnenor.framework.AppCore;
import com.elnenor.framework.MyApplication;
import com.elnenor.home.PrivacyDialog;
import com.elnenor.maplib.LocationBean;
import com.elnenor.net.ApiResult;
import com.elnenor.net.ResultCallback;
import com.elnenor.net.UpdateAppInfo;
import com.elnenor.net.UpdateChecker;
import com.elnenor.setting.CustomView.UpdateDialog;
import com.elnenor.setting.CustomView.UpdateDialog2;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.webview.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeConfig extends ApiResult {

    /**
     * Filled from ret_data.face_detection_expires by parseShareConfig and stays 0 when the
     * response lacks that key.
     */
    public long faceDetectionExpires = 0;

    /**
     * 0 while the face-SDK expiry in faceDetectionExpires is to be stored (UpdateChecker).
     */
    public int expireFlag = 0;

    /**
     * Stays null when the response has no unlock key, becomes an empty list for an empty array,
     * and otherwise gets one entry per array element in array order.
     */
    public ArrayList<UnLockInfo> unlockList;
    /**
     * This link and the share texts below start with built-in defaults; parseShareConfig replaces
     * each one in place when its key is present, so readers see whatever the last parse set,
     * process-wide.
     */
    public static String shareUrl = BackendConfig.url("https://wap.vendor.example/index.php?r=Index/Share");
    public static String userAgreementUrl = BackendConfig.url("http://wap.vendor.example/index.php?r=Index/UserAgreement");
    public static String privacyUrl = BackendConfig.url("http://social.vendor.example/wap/rss/privacy.html");
    public static String guidanceUrl = BackendConfig.url("http://ch.vendor.example?r=Softtext/Guidance&key=");
    public static String weixinTitle = "认识温暖的你";
    public static String weixinSubtitle = "别宅了，来21吧";
    public static String weiboTitle = "认识温暖的你";
    public static String qqTitle = "认识温暖的你";
    public static String qqSubtitle = "别宅了，来21吧";
    public static String appTitle = "21 - 治愈系虚拟社交";
    @DrawableRes
    public static int shareIconRes = R.drawable.ic_weibo_long_pic;
    public static String strategyTitle = "拍玩攻略，三步学会";


    /**
     * checkAppUpdate only sends its request while this is false.
     */
    public static boolean updateChecked = false;

    /**
     * Recomputed by each updateBootGuideFlag call from stored and installed version numbers.
     */
    public static boolean showBootGuide = false;

    /**
     * Filled lazily by getCameraStrategy from the string resource; an empty value counts as unset
     * and is loaded again.
     */
    protected static String cameraStrategy ;

    public static boolean bootFlag = false;

    public static String getCameraStrategy(@NonNull Context context) {
        if(TextUtils.isEmpty(cameraStrategy)){
            cameraStrategy = context.getResources().getString(R.string.cameraStrategy);
        }
        return cameraStrategy;
    }

    /**
     * 检查用户信息是否完整
     */
    public static void checkUserInfoOnStart(final Context context, boolean openApi) {
        // A null context, a finishing activity or openApi false all return before any thread is
        // started.
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (!openApi) {
            return;
        }
        // The network lookup runs on a new thread; only the dialog is posted to the main looper,
        // because showLoginExpireDialog is marked @MainThread.
        new Thread(() -> {
            // The check runs only when the installed version code is at least 8.
            if (FileUtils2.getVersionCode(context) >= 8) {
                //已登录
                if (AccountHelper.isLoggedIn(MyApplication.getInstance())) {
                    String[] account = AccountHelper.getLoginCredentials(MyApplication.getInstance());
                    // Logged in but no credentials could be read: log out locally without asking
                    // the server.
                    if (account == null) {
                        SettingStorage.getSettingsCompat(MyApplication.getInstance()).logout();
                    } else {
                        // A null result leaves the session untouched; only a returned bean with
                        // needToEdit set leads to logout and the dialog.
                        AppSideUserInfo dataBean = AliyunApi.fetchAppSideUserInfo(context, account[0], account[1]);
                        if (dataBean != null) {
                            if (dataBean.needToEdit) {
                                // The confirm action handed to the dialog is empty, so confirming
                                // runs nothing extra beyond the logout already done.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    showLoginExpireDialog(context, () -> {
                                    });
                                });
                            }
                        }
                    }
                }
            }
        }).start();
    }


    public static void checkAppUpdate(final Context context) {
        // The dialogs need an Activity, so any other context returns before a request is made.
        if (!(context instanceof Activity)) {
            return;
        }

        //检查版本更新
        if (!updateChecked) {
            // A main-looper Handler is passed along with the callback that shows the dialogs.
            UpdateChecker.requestUpdateInfo(context, new Handler(Looper.getMainLooper()), updateAppInfo -> {
                // Only a non-null response with code 200, non-null data and non-null ret data
                // reaches the switch; anything else is ignored.
                if (updateAppInfo != null && updateAppInfo.getCode() == 200) {
                    UpdateAppInfo.DataBean data = updateAppInfo.getData();
                    if (null != data) {
                        UpdateAppInfo.DataBean.RetDataBean retData = data.getRetData();
                        if (null != retData) {
                            // Type 2 always shows the dialog, type 1 shows it only for an unseen
                            // version, and any other type shows nothing.
                            switch (retData.getUpdateType()) {
                                case 2: {  //强制更新
                                    UpdateDialog2.create((Activity) context, updateAppInfo).show();
                                }
                                break;

                                case 1: {  //建议更新
                                    //本地没有保存过版本号,或保存的版本号与这一次的版本号不同时才弹出提示
                                    String localVersion = PrefsStore.getString(AppCore.getInstance().getContext(), "new_app_version");
                                    // Example: stored 3.1.0 and server 3.1.0 shows nothing; server
                                    // 3.2.0 shows the dialog; an empty stored value counts as
                                    // never seen.
                                    if (TextUtils.isEmpty(localVersion) || !localVersion.equals(retData.getVersion().getVal())) {
                                        UpdateDialog2.create((Activity) context, updateAppInfo).show();
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 用户隐私协议
     *
     * @param context
     * @param listener
     * @return true 表示弹出了对话框
     */
    public static boolean showPrivacyAgreement(Context context, @Nullable PrivacyDialog.PrivacyDialogListener listener) {
        // The dialog appears only while the agreement flag key is absent; the returned value tells
        // the caller whether it appeared, so false means agreement was given on an earlier run.
        final boolean showed = !PrefsStore.contains(context, "user_privacy_agreement_flag2");
        if (showed) {
            PrivacyDialog dialog = new PrivacyDialog(context, new PrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onAgree(PrivacyDialog dialog) {
                    // The flag is written and saved before dismissing, so every later call returns
                    // false without showing the dialog.
                    PrefsStore.putFlag(AppCore.getInstance().getContext(), "user_privacy_agreement_flag2");
                    PrefsStore.getInstance().save(AppCore.getInstance().getContext());
                    dialog.dismiss();
                    FileUtils2.setPrivacyAccepted(true);
                    // Inverts whatever switch state is currently stored rather than setting a
                    // fixed value.
                    FileUtils2.setSwitchState(!FileUtils2.getSwitchState());

                    // The caller's listener is optional and, in each callback, is notified after
                    // the built-in handling.
                    final PrivacyDialog.PrivacyDialogListener callback = listener;
                    if (callback != null) {
                        callback.onAgree(dialog);
                    }
                }

                @Override
                public void onUserAgreementClick(PrivacyDialog dialog) {
                    // 用户协议
                    Activity activity = AppCore.getInstance().getCurrentActivity();
                    // The agreement page opens in WebViewActivity only when NetworkUtils does not
                    // report the current activity invalid; the caller is notified either way.
                    if (!NetworkUtils.isInvalid(activity)) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("loadUrl", userAgreementUrl);
                        intent.putExtra("loadtitle", true);
                        activity.startActivity(intent);
                    }

                    final PrivacyDialog.PrivacyDialogListener callback = listener;
                    if (callback != null) {
                        callback.onUserAgreementClick(dialog);
                    }
                }

                @Override
                public void onDisagree(PrivacyDialog dialog) {
                    // Disagreeing only dismisses; no flag is written, so the dialog comes back on
                    // the next call.
                    dialog.dismiss();

                    final PrivacyDialog.PrivacyDialogListener callback = listener;
                    if (callback != null) {
                        callback.onDisagree(dialog);
                    }
                }

                @Override
                public void onPrivacyPolicyClick(PrivacyDialog dialog) {
                    // 隐私政策
                    Activity activity = AppCore.getInstance().getCurrentActivity();
                    // Same flow as the user agreement, but loading the privacy policy link.
                    if (!NetworkUtils.isInvalid(activity)) {
                        Intent intent = new Intent(activity, WebViewActivity.class);
                        intent.putExtra("loadUrl", privacyUrl);
                        intent.putExtra("loadtitle", true);
                        activity.startActivity(intent);
                    }

                    final PrivacyDialog.PrivacyDialogListener callback = listener;
                    if (callback != null) {
                        callback.onPrivacyPolicyClick(dialog);
                    }
                }
            });
            dialog.show();
        }

        return showed;
    }

    /**
     * SDK过期
     *
     * @param context
     */
    public static void checkSdkExpire(final Context context) {
        // The update dialog needs an Activity, so other contexts skip the whole check.
        if (!(context instanceof Activity)) {
            return;
        }

        // 人脸跟踪
        boolean sdkValid = true;
        // A stored positive value is taken as seconds and scaled to milliseconds, e.g. 2000
        // becomes 2000000, and the SDK counts as expired once the current time reaches that
        // instant.
        String localSdkTime = PrefsStore.getString(AppCore.getInstance().getContext(), "ULSeeSdkOutOfDate");
        long time;
        if (!TextUtils.isEmpty(localSdkTime) && (time = Long.parseLong(localSdkTime)) > 0L) {
            time = time * 1000;
            if (time > -1 && System.currentTimeMillis() >= time) {
                sdkValid = false;
            }
        } else {
            // With no usable stored value, validity comes from the face tracker itself.
            sdkValid = PocoFaceTracker.getInstance().checkSdkIsValid();
        }

        // 弹窗
        if (!sdkValid) {
            UpdateDialog.create((Activity) context).show();
        }
    }

    /**
     * Returns null for empty input, malformed JSON, or any code other than 200 and 205. Exceptions
     * are caught and printed, so a failure midway also yields null, while static fields already
     * assigned before it keep their new values.
     */
    public static HomeConfig parseShareConfig(Context context, String jsonData) {
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                // Code 200 builds a full config; 205 returns an instance with only code and
                // message set.
                if (jsonObject.getInt("code") == 200) {
                    HomeConfig shareConfig = new HomeConfig();
                    shareConfig.code = jsonObject.getInt("code");
                    // message is required: getString throws when it is missing, and the catch
                    // turns that into null.
                    shareConfig.msg = jsonObject.getString("message");
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Inner keys are optional; absent ones leave type, content and the other
                        // fields at their defaults.
                        if (data.has("ret_code")) {
                            shareConfig.type = data.getInt("ret_code");
                        }
                        if (data.has("ret_msg")) {
                            shareConfig.content = data.getString("ret_msg");
                        }

                        if (data.has("ret_data")) {
                            // ret_data that is not a JSON object, such as an array or string, is
                            // skipped without error.
                            Object obj = data.get("ret_data");
                            JSONObject retData = null;
                            if (obj instanceof JSONObject) {
                                retData = (JSONObject) obj;
                            }

                            if (retData != null) {
                                // 人脸检测过期时间
                                if (retData.has("face_detection_expires")) {
                                    shareConfig.faceDetectionExpires = retData.getLong("face_detection_expires");
                                }

                                // 分享
                                if (retData.has("share_app_url")) {
                                    // These assignments change the static share fields for the
                                    // whole process, not the returned instance.
                                    shareUrl = retData.getString("share_app_url");
                                }
                                if (retData.has("permission_course")) {
                                    guidanceUrl = retData.getString("permission_course");
                                }
                                if (retData.has("weixin_title")) {
                                    weixinTitle = retData.getString("weixin_title");
                                }
                                if (retData.has("weixin_subtitle")) {
                                    weixinSubtitle = retData.getString("weixin_subtitle");
                                }
                                if (retData.has("weibo_title")) {
                                    weiboTitle = retData.getString("weibo_title");
                                }
                                if (retData.has("qq_title")) {
                                    qqTitle = retData.getString("qq_title");
                                }
                                if (retData.has("qq_subtitle")) {
                                    qqSubtitle = retData.getString("qq_subtitle");
                                }

                                //主题解锁
                                if (retData.has("unlock")) {
                                    JSONArray unlock = retData.getJSONArray("unlock");
                                    // The list is created as soon as the key exists, even when the
                                    // array is empty.
                                    shareConfig.unlockList = new ArrayList<>();
                                    if (null != unlock && unlock.length() > 0) {
                                        for (int i = 0; i < unlock.length(); i++) {
                                            // An element that is not an object throws, which makes
                                            // the whole parse return null.
                                            JSONObject jsonUnlock = unlock.getJSONObject(i);
                                            // Each unlock field stays null when its key is missing
                                            // from the element.
                                            UnLockInfo unLockInfo = new UnLockInfo();
                                            if (jsonUnlock.has("theme_id")) {
                                                unLockInfo.setThemeId(jsonUnlock.getString("theme_id"));
                                            }
                                            if (jsonUnlock.has("share_type")) {
                                                unLockInfo.setShareType(jsonUnlock.getString("share_type"));
                                            }
                                            if (jsonUnlock.has("required")) {
                                                unLockInfo.setRequired(jsonUnlock.getString("required"));
                                            }
                                            shareConfig.unlockList.add(unLockInfo);
                                        }
                                    }
                                }
                            }

                        }
                    }
                    return shareConfig;
                } else if (jsonObject.getInt("code") == 205) {
                    HomeConfig shareConfig = new HomeConfig();
                    shareConfig.code = jsonObject.getInt("code");
                    shareConfig.msg = jsonObject.getString("message");
                    return shareConfig;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 初始化一个app配置（启动加载）
     */
    public static void initAppSettings(boolean bGuide) {
        // All work runs on a new background thread, and the final version write happens in both
        // branches.
        new Thread(() -> {
            // 没有key，代表是第一次打开app
            boolean firstUse = PrefsStore.isAbsent(MyApplication.getInstance(), "init_watermark_key_version");
            int oldVersion = PrefsStore.getInt(MyApplication.getInstance(), "init_watermark_key_version");
            // With bGuide set, only the default watermark value 12 is written and storage
            // reinitialised; the expiry clearing and the location and dating-field fetches are
            // skipped.
            if (bGuide) {
                //保存默认水印设置
                SettingStorage.setPictureWatermarkValue(12);
                SettingStorage.initStorage(MyApplication.getInstance());
            } else {
                final Context context = AppCore.getInstance().getContext();

                // 清除SDK过期时间
                PrefsStore.remove(context, "ULSeeSdkOutOfDate");
                PrefsStore.getInstance().save(context);

                // 首次使用或旧版本时写入默认水印设置
                if (firstUse
                        || oldVersion < 24) {
                    SettingStorage.setPictureWatermarkValue(12);
                    SettingStorage.initStorage(MyApplication.getInstance());
                }

                // 获取定位
                SettingStorage.fetchLocation(MyApplication.getInstance().getApplicationContext(), new ResultCallback<LocationBean>() {
                    @Override
                    public void onSuccess(LocationBean data) {
                        SettingStorage.setPictureWatermarkLocation(data);
                        SettingStorage.initStorage(MyApplication.getInstance().getApplicationContext());
                    }

                    @Override
                    public void onFailure() {
                    }
                }, false);

                // Both callbacks are empty, so the fetched field info is not used here.
                SettingStorage.fetchDatingField(MyApplication.getInstance(), new ResultCallback<FriendFieldInfo>() {
                    @Override
                    public void onSuccess(FriendFieldInfo data) {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }

            // 保存本次打开App的版本号
            PrefsStore.putString(MyApplication.getInstance(), "init_watermark_key_version", Integer.toString(FileUtils2.getVersionCode(MyApplication.getInstance())));
        }).start();
    }

    /**
     * 初始化引导页是否展示的标志位
     */
    public static void updateBootGuideFlag(Context context) {
        // The guide shows only when this is not the first install, it is the first launch of a new
        // version, and the stored guide version is below the installed one; e.g. stored 20 with
        // installed 25 gives true, stored 25 gives false.
        int bootVersion = PrefsStore.getInt(context, "boot_guide_version");
        int appVersion = FileUtils2.getVersionCode(context);
        if (!AppCore.getInstance().isFirstInstall()
                // 版本号要比上次保存数值大
                && (AppCore.getInstance().isNewVersionFirstLaunch() && bootVersion < appVersion )) {
            showBootGuide = true;
        } else {
            showBootGuide = false;
        }
    }

    /**
     * Records the installed version code as the guide version and saves it, so updateBootGuideFlag
     * gives false for this version afterwards.
     */
    public static void markBootGuideShown() {
        Context context = AppCore.getInstance().getContext();
        PrefsStore.putString(context, "boot_guide_version", Integer.toString(FileUtils2.getVersionCode(context)));
        PrefsStore.getInstance().save(context);
    }

    /**
     * Logs out before the dialog is shown, so the session is already gone whichever button is
     * pressed; cancel dismisses, and confirm runs the optional runnable.
     */
    @MainThread
    private static void showLoginExpireDialog(Context context, Runnable runnable) {
        // 退出登录
        SettingStorage.getSettingsCompat(context).logout();

        // 弹窗
        AlbumTipDialog dialog = AlbumTipDialog.obtain(context, 9);
        dialog.setTipText(context.getString(R.string.login_expire));
        dialog.setListener(new AlbumTipDialog.TipDialogListener() {
            @Override
            public void onCancel(AlbumTipDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(AlbumTipDialog dialog) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        });

        dialog.show();
    }
}
