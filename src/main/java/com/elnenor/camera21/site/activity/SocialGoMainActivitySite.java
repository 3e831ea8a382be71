/*
 * Navigation for SocialGoMainActivity: it turns page requests into ActivityProvider calls. Album
 * opening lays a fixed configuration over the caller's params. Going back from camera or edit
 * pages broadcasts event 102 after 200 ms. Finishing back home first opens the social center
 * unless an AppointmentActivity is alive.
 */
package com.elnenor.camera21.site.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.EventHub;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.BaseActivitySite;

import com.elnenor.album.sites.HomeReturnSite;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera.AbsCameraPage;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.edit.EditPageV2;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.socialitylib.appointment.AppointmentActivity;
import com.elnenor.socialitylib.configure.ActivityStack;
import com.elnenor.utils.UiThreadUtils;

import java.util.HashMap;

public class SocialGoMainActivitySite extends BaseActivitySite {
    /**
     * Matched in SocialGoMainActivity.onActivityResult, where this result is only logged.
     * OnCameraResultOpenPublishOpus passes the same value as a literal 17.
     */
    public static final int CAMERA_TO_PUBLISH_REQUEST_CODE = 17;
    private static final long serialVersionUID = -410209702912246459L;

    private void checkSocialMainHome(Context context) {
        if (!ActivityStack.isAliveOfClass(AppointmentActivity.class)) {
            SocialLaunchHelper.openSocialCenter(context, null);
        }
    }

    public void GotoAlbumPage(Context context, HashMap<String, Object> hashMap) {
        // Copies the caller's params so their map is left unchanged. A null map is treated as
        // empty, and the fixed keys below overwrite caller keys of the same name.
        HashMap<String, Object> hashMap2 = new HashMap<>();
        if (hashMap != null) {
            hashMap2.putAll(hashMap);
        }
        hashMap2.put("album_type", 6);
        Boolean bool = Boolean.FALSE;
        hashMap2.put("album_can_slide_back", bool);
        hashMap2.put("album_restore_status", bool);
        Boolean bool2 = Boolean.TRUE;
        hashMap2.put("exit_save_and_cover_static_info", bool2);
        hashMap2.put("is_show_top_camera_click_btn", bool2);
        hashMap2.put("is_show_my_album_select_btn", bool2);
        hashMap2.put("can_open_camera_when_system_album_empty", bool2);
        hashMap2.put("can_open_camera_when_my_album_empty", bool2);
        hashMap2.put("system_media_type", 1);
        hashMap2.put("load_data_in_main_thread", bool);
        ActivityProvider.openSite(context, true, HomeReturnSite.class, hashMap2, 0);
    }

    public void GotoPage(@NonNull Context context, @NonNull Class<? extends BaseSite> cls, HashMap<String, Object> hashMap) {
        ActivityProvider.openSite(context, true, cls, hashMap, 0);
    }

    public void OnCameraResultOpenPublishOpus(Context context, boolean z, String str) {
        // Request code 17 equals CAMERA_TO_PUBLISH_REQUEST_CODE.
        SocialLaunchHelper.openSocialPage(context, z, str, 17);
    }

    public void SiteBack(Context context) {
        // A context other than SocialGoMainActivity does nothing.
        if (context instanceof SocialGoMainActivity) {
            IPage currentPage = ((SocialGoMainActivity) context).getCurrentPage();
            if ((currentPage instanceof AbsCameraPage) || (currentPage instanceof CameraPageV3) || (currentPage instanceof EditPageV2)) {
                // The event is sent only when a camera or edit page was on top, 200 ms after the
                // back navigation starts.
                UiThreadUtils.runDelayed(() -> EventHub.notifyListeners(102), 200L);
            }
            ActivityProvider.goBack(context, null, 0);
        }
    }

    public void SiteFinishAndBackHome(Context context) {
        SiteFinishAndBackHome(context, 0, null);
    }

    @Override
    public Class<? extends Activity> getActivityClass() {
        return SocialGoMainActivity.class;
    }

    /**
     * The social center is opened, if needed, before the activity finishes, so the user does not
     * land on nothing. i and intent go to finishActivity, and the one-argument form passes 0 and
     * null.
     */
    public void SiteFinishAndBackHome(Context context, int i, Intent intent) {
        checkSocialMainHome(context);
        ActivityProvider.finishActivity(context, i, intent);
    }
}
