/*
 * Controls how the bind-phone activity closes, and names SocialBindPhoneActivity as the activity
 * this site opens. The page sites call its two exits. onBack finishes with RESULT_CANCELED and no
 * data. onComplete finishes with result code 100 and an intent that holds the user id, a
 * bind_phone flag and the activity's page number. Both exits then play the same right-out
 * animation.
 */
package com.elnenor.sociality.bindPhone.site;

import android.app.Activity;
import android.content.Intent;

import cn.garmevio.framework2.BaseActivitySite;

import com.elnenor.camera21.R;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.bindPhone.SocialBindPhoneActivity;

public class SocialBindPhoneActivitySite extends BaseActivitySite {
    public static int REQUEST_CODE = 0xFF07;
    private static final long serialVersionUID = -6391298131691460356L;

    @Override
    public Class<? extends Activity> getActivityClass() {
        return SocialBindPhoneActivity.class;
    }

    public void onBack(Activity activity) {
        ActivityProvider.finishWithResult(activity,Activity.RESULT_CANCELED,null);
        activity.overridePendingTransition(R.anim.activity_close_exit_right_out,R.anim.activity_close_exit_right_out);
    }

    public void onComplete(Activity activity) {
        // The cast means onComplete must be given a SocialBindPhoneActivity; any other activity
        // throws ClassCastException before the result is built.
        int bindPhonePage = ((SocialBindPhoneActivity) activity).getBindPhonePage();
        Intent i = new Intent();
        try {
            i.putExtra("userId", SettingStorage.getSettingsCompat(activity).getUserId(false));
            i.putExtra("bind_phone", true);
            i.putExtra("bind_phone_page",bindPhonePage);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        ActivityProvider.finishWithResult(activity,100,i);
        activity.overridePendingTransition(R.anim.activity_close_exit_right_out,R.anim.activity_close_exit_right_out);
    }
}
