/*
 * Ties each activity's lifecycle to shared app services. On creation it may send the user to the
 * social center, records screen metrics, pushes itself onto ActivityStack and reads the "SensorId"
 * and "ActivityId" extras. Those two extras then drive page statistics on resume and destroy, and
 * through isFloatViewAllowed they decide whether the audio float view is shown, updated, paused or
 * hidden. Permission results and activity results are passed on to PermissionHelper.
 */
package com.elnenor.socialitylib.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.api.DisposableManager;
import app.dialog.ViewUtils;
import app.permission.PermissionHelper;
import app.router.ActivityRoutes;
import app.stat.StatHelper;

import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.ActivityStack;
import com.elnenor.socialitylib.floatview.AudioFloatManager;
import com.elnenor.socialitylib.floatview.LifecycleState;
import com.elnenor.socialitylib.socialcenter.SocialCenterActivity;

public class BaseActivity extends AppCompatActivity {
    //是否处于暂停状态
    private boolean paused = false;
    /**
     * Page statistics id from the "SensorId" extra; 0 means the extra was absent, and then no page
     * start or end is reported.
     */
    private int sensorId = 0;
    /**
     * Route id from the "ActivityId" extra, possibly null; it is checked again in each lifecycle
     * callback, because the voice call state can change between callbacks.
     */
    private String activityId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the rest of setup, so a redirected activity still finishes onCreate and
        // stays on ActivityStack until its delayed finish.
        redirectToSocialCenter();
        ViewUtils.initScreenMetrics(this);
        ActivityStack.push(this);
        Intent intent = getIntent();
        if (intent != null) {
            this.sensorId = intent.getIntExtra("SensorId", 0);
            this.activityId = intent.getStringExtra("ActivityId");
            if (isFloatViewAllowed(activityId)) AudioFloatManager.getInstance().showFloatView(this);
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        isFloatViewAllowed(activityId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the disposables registered under this activity's hash code, the key
        // ModelObserver and the presenters use for an activity or fragment host.
        DisposableManager.getInstance().disposeById(hashCode());
        if (this.sensorId != 0) StatHelper.onPageEndRes(this, sensorId);
        ActivityStack.remove(this);
        PermissionHelper.release();
        // The check runs again here, so while a call is in progress the hide can be skipped even
        // though the view was shown in onCreate.
        if (isFloatViewAllowed(activityId)) AudioFloatManager.getInstance().hideFloatView(this);
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
        // Reported on every resume, including the first one after onCreate, while the end is
        // reported once in onDestroy.
        if (this.sensorId != 0) StatHelper.onPageStartRes(this, sensorId);
        if (isFloatViewAllowed(activityId)) {
            AudioFloatManager.getInstance().onLifecycleChanged(BaseActivity.this, LifecycleState.resume);
        } else {
            // On screens that do not allow the float view, float playback is paused instead.
            AudioFloatManager.getInstance().pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFloatViewAllowed(activityId)) AudioFloatManager.getInstance().onLifecycleChanged(BaseActivity.this, LifecycleState.stop);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //耳机线控按键：悬浮窗播放中时消费该事件
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            // Returning true consumes the headset hook release while float audio plays; other
            // keys, and this key when nothing is playing, fall through to the default handling.
            if (AudioFloatManager.getInstance().isPlaying()) return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 是否允许显示悬浮窗
     */
    private boolean isFloatViewAllowed(String activityId) {
        // Because && binds tighter than ||, an empty or null id always allows the float view, even
        // during a call. Any other id is allowed only when it is none of the nine listed routes
        // and no voice call is in progress. Examples: empty id gives true; ACTIVITY_GROUP_CHAT
        // gives false; an unlisted route gives true only when no call is active.
        return TextUtils.isEmpty(activityId)
                || !(activityId.equals(ActivityRoutes.ACTIVITY_SOUP)
                || activityId.equals(ActivityRoutes.ACTIVITY_VOICE_PUBLISH)
                || activityId.equals(ActivityRoutes.ACTIVITY_CHAT_DETAIL)
                || activityId.equals(ActivityRoutes.ACTIVITY_GROUP_CHAT)
                || activityId.equals(ActivityRoutes.ACTIVITY_TSO)
                || activityId.equals(ActivityRoutes.ACTIVITY_NEARBY_FRIENDS)
                || activityId.equals(ActivityRoutes.ACTIVITY_TEXT_CHAT)
                || activityId.equals(ActivityRoutes.ACTIVITY_CHAT_INTRO)
                || activityId.equals(ActivityRoutes.ACTIVITY_CHAT_GREETING))
                && !VoiceCallManager.getInstance(this).isInCall();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after the framework handling so that requests started through PermissionHelper
        // receive their results.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PermissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isPaused() {
        return paused;
    }

    //状态为0时跳转到社交中心，并延迟关闭当前页面
    private void redirectToSocialCenter() {
        // The 2000 ms delay keeps this activity alive while SocialCenterActivity starts, and its
        // onCreate carries on meanwhile. Handler() binds to the calling thread's looper, which is
        // the main thread in onCreate.
        if (AccountState.getInstance().getState() == 0) {
            startActivity(new Intent(BaseActivity.this, SocialCenterActivity.class));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },2000);
        }
    }
}
