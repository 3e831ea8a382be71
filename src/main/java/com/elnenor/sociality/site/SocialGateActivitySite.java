/*
 * Routes navigation requests from the social module. It opens the social center, content pages,
 * web pages and the camera, and finishes the hosting activity with a result. Pages open through
 * ActivityProvider with a parameter map, in which the number under
 * "key_content_center_4_social_type" selects which strategy content is shown. The camera entries
 * request permissions first and open the camera only if they are granted. The camera result
 * methods put the media type and file path into an Intent and finish with RESULT_OK, while onBack,
 * and logout through it, finish with RESULT_CANCELED.
 */
package com.elnenor.sociality.site;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventHub;
import cn.garmevio.framework.TempFileCache;
import cn.garmevio.framework2.BaseActivitySite;

import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera.helper.PermissionHelper;
import com.elnenor.camera.site.CameraParamsUtil;
import com.elnenor.camera.site.SocialGateSite;
import com.elnenor.content.site.ContentCenterSite;
import com.elnenor.content.site.ShowUrlSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.MyApplication;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.utils.Checkable;
import com.elnenor.utils.NetworkUtils;

import java.util.HashMap;

public class SocialGateActivitySite extends BaseActivitySite {
    private static final String TAG = "SocialGateActivitySite";
    private static final long serialVersionUID = 4960489617578482661L;

    @Override
    public Class<? extends Activity> getActivityClass() {
        // The activity this site launches.
        return SocialGateActivity.class;
    }

    private static final int CAMERA_TO_PUBLISH_REQUEST_CODE = 0x2;

    /**
     * checkable is not used; the call goes to the private overload.
     */
    public static void GotoSocialActivity(@NonNull Context context, Checkable checkable) {
        GotoSocialActivity(context);
    }

    public static void GotoSocialChatActivity(@NonNull Context context, String chatId) {
        SocialLaunchHelper.openSocialCenter(context, chatId);
    }

    public void OnCameraResultOpenPublishOpus(Context context, boolean isVideo, String filePath) {
        SocialLaunchHelper.openSocialPage(context, isVideo, filePath, CAMERA_TO_PUBLISH_REQUEST_CODE);
    }

    private static void GotoSocialActivity(@NonNull Context context) {
        HashMap<String, Object> map = new HashMap<>();
        // If the settings can't be read, the error is printed and the event is still sent with
        // whatever entries were added before the failure.
        try {
            SettingInfo info = SettingStorage.getSettingsCompat(context);
            map.put(SocialCenterExtras.KEY_CONTEXT, context);
            map.put(SocialCenterExtras.KEY_USER_ID, info.getUserId(false));
            map.put(SocialCenterExtras.KEY_USER_TOKEN, info.getUserToken(false));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // The social center is initialized before event 9001 is handed to it.
        MyApplication.initSocialCenter(context);
        SocialCenterManager.getInstance().handleEvent(new EventMessage<>(map, 9001));
    }

    /**
     * 跳转到app攻略页面
     *
     * @param context context
     */
    public void gotoAppStrategyPage(Context context, HashMap<String, Object> params) {
        // A null map is replaced so the type can be added; a map passed in by the caller is
        // changed in place.
        if (params == null)
            params = new HashMap<>();
        params.put("key_content_center_4_social_type", 1);
        ActivityProvider.openPage(context, ContentCenterSite.class, params, 0);
    }

    /**
     * 跳转到头像攻略页
     *
     * @param context context
     */
    public void gotoAvatarStrategyPage(Context context, HashMap<String, Object> params) {
        if (params == null)
            params = new HashMap<>();
        params.put("key_content_center_4_social_type", 2);
        // Types 2 and 4 open ShowUrlSite, while type 1 opens ContentCenterSite.
        ActivityProvider.openPage(context, ShowUrlSite.class, params, 0);
    }

    /**
     * 跳转到头像助手攻略页
     *
     * @param context context
     */
    public void gotoAvatar_Assistant_StrategyPage(Context context, HashMap<String, Object> params) {
        if (params == null)
            params = new HashMap<>();
        params.put("key_content_center_4_social_type", 4);
        ActivityProvider.openPage(context, ShowUrlSite.class, params, 0);
    }

    /**
     * 跳转到头像相机拍照
     *
     * @param context context
     */
    public void gotoCameraPage4Avatar(Context context, HashMap<String, Object> params) {
        // The camera parameters start from the caller's map through CameraParamsUtil; mode 1 marks
        // the avatar camera and mode 2 the chat camera.
        final HashMap<String, Object> params4Camera = CameraParamsUtil.addHideButtonParams(params);
        Integer one = 1;
        params4Camera.put("key_social_camera_mode", one);
        params4Camera.put("camera_tab_type_arr", 3);
        params4Camera.put("camera_tab_type_show", one);
        PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
            @Override
            public boolean onGranted() {
                ActivityProvider.openPage(context, SocialGateSite.class, params4Camera, 0);
                return true;
            }

            @Override
            public boolean onDenied() {
                // If permission is denied, no page opens.
                return false;
            }
        });
    }

    /**
     * 跳转到聊天相机拍照
     *
     * @param context context
     */
    public void gotoCameraPage4Chat(Context context, HashMap<String, Object> params) {
        final HashMap<String, Object> params4Camera = CameraParamsUtil.addHideButtonParams(params);
        params4Camera.put("key_social_camera_mode", 2);
        params4Camera.put("camera_tab_type_arr", 3);
        params4Camera.put("camera_tab_type_show", 1);
        PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
            @Override
            public boolean onGranted() {
                ActivityProvider.openPage(context, SocialGateSite.class, params4Camera, 0);
                return true;
            }

            @Override
            public boolean onDenied() {
                return false;
            }
        });
    }

    /**
     * 退出登陆
     *
     * @param context context
     */
    public void logout(Context context, HashMap<String, Object> params) {
        // Login and user info are cleared and saved before listeners get event 30, so the cleared
        // state is stored by the time they run.
        SettingStorage.getSettingsCompat(context).clearLoginInfo();
        SettingStorage.getSettingsCompat(context).clearUserInfo(); SettingStorage.getInstance().save(context);
        EventHub.notifyListeners(30);
        onBack(context);
    }

    /**
     * 登录完成
     *
     * @param context context
     */
    public void loginComplete(Context context) {
        ActivityProvider.finishWithResult(context, Activity.RESULT_OK, null);
    }

    public void openInnerWeb(Context context, HashMap<String, Object> params) {
        ActivityProvider.openPage(context, CommonWebSite.class, params, 0);
    }

    /**
     * 返回
     *
     * @param context context
     */
    public void onBack(Context context) {
        ActivityProvider.finishWithResult(context, Activity.RESULT_CANCELED, null);
    }

    public void OpenPage(Context context, @Nullable Class<? extends BaseSite> siteClass, HashMap<String, Object> params) {
        // Unlike the other openers, this uses openPageWithFlag with true, and siteClass may be
        // null.
        ActivityProvider.openPageWithFlag(context, true, siteClass, params, 0);
    }

    public void SiteFinish(Context context, int resultState, Intent data) {
        ActivityProvider.finishWithResult(context, resultState, data);
    }

    /**
     * 拍照完成返回
     *
     * @param context context
     */
    public void onCameraPictureResult(Context context, HashMap<String, Object> params) {
        Intent intent = new Intent();
        // With null params the Intent carries no extras, but the result is still RESULT_OK.
        if (params != null) {
            // The value under this key must be a String. A shot handed over as a Bitmap is kept as
            // a file, as the camera keeps a captured one, and its path goes back.
            String path = (String) params.get("final_beauty_path");
            // If neither a path nor a Bitmap is present, a null path is sent back.
            if (path == null && params.get("final_beauty_bmp") instanceof Bitmap) {
                path = NetworkUtils.saveBitmap(context, (Bitmap) params.get("final_beauty_bmp"),
                        TempFileCache.obtainActivityPath(context) + ".jpg", 100, false);
            }
            intent.putExtra(SocialCenterExtras.KEY_MEDIA_TYPE, SocialCenterExtras.MEDIA_TYPE_PICTURE);
            intent.putExtra(SocialCenterExtras.KEY_MEDIA_PATH, path);
        }
        ActivityProvider.finishWithResult(context, Activity.RESULT_OK, intent);
    }

    /**
     * 视频录制完成返回
     *
     * @param context context
     */
    public void onCameraVideoResult(Context context, HashMap<String, Object> params) {
        Intent intent = new Intent();
        if (params != null) {
            // Videos are expected only as a String path; there is no Bitmap fallback as there is
            // for pictures.
            String path = (String) params.get("video_save_path");
            intent.putExtra(SocialCenterExtras.KEY_MEDIA_TYPE, SocialCenterExtras.MEDIA_TYPE_VIDEO);
            intent.putExtra(SocialCenterExtras.KEY_MEDIA_PATH, path);
        }
        ActivityProvider.finishWithResult(context, Activity.RESULT_OK, intent);
    }
}
