/*
 * Base activity that ties the privacy-agreement flow, window setup and permission dialogs to the
 * framework activity. onCreate calls the onPreCreate hook before the framework's own setup.
 * onStart then applies notch padding when DisplayUtils.notchEnabled is set, or the fullscreen flag
 * otherwise. checkPrivacyAndRun holds startup work until the privacy dialog is answered.
 * PermissionAdapter turns the permission callbacks into a rationale dialog, a settings dialog and
 * an onPermissionResult hook.
 */
package com.elnenor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.dialog.PermissionSettingDialog;
import app.ui.dialog.RationaleDialog;

import cn.garmevio.framework.EventHub;
import cn.garmevio.framework2.BaseActivitySite;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.framework2.permission.PermissionCallback;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.booting.SplashViewFactory;
import com.elnenor.home.PrivacyDialog;
import com.elnenor.home.share.HomeConfig;

import app.prefs.PrefsStore;

public abstract class BaseFwActivity<T extends BaseActivitySite> extends BaseFrameworkActivity<T> {

    /**
     * 是否是新实例
     */
    public final boolean isNewInstance() {
        // runOnceFlags is keyed by the class hash code, so the answer is shared by all instances
        // of one activity class.
        return !runOnceFlags.get(getClass().hashCode());
    }

    /**
     * 未同意隐私协议时先显示启动页；隐私协议弹窗同意或拒绝后，或无需弹窗时，执行 action
     */
    protected void checkPrivacyAndRun(@NonNull String[] fws, @NonNull String[] fwsOptions, @NonNull Runnable action) {
        // Without the stored agreement flag the dialog is about to appear, so the splash view is
        // set as content to give it a screen behind it.
        if (!PrefsStore.contains(this, "user_privacy_agreement_flag2")) {
            DisplayUtils.initWindow(this);
            setContentView(SplashViewFactory.createSplashView(this, null).container);
        }
        // showPrivacyAgreement reports whether it showed the dialog; when it did, action waits for
        // the user's choice.
        boolean showed = HomeConfig.showPrivacyAgreement(this, new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onAgree(PrivacyDialog dialog) {
                // Agreeing first raises event 400 on EventHub and then runs action; disagreeing
                // runs action without the event.
                EventHub.notifyListeners(400);
                action.run();
            }

            @Override
            public void onDisagree(PrivacyDialog dialog) {
                action.run();
            }

            @Override
            public void onPrivacyPolicyClick(PrivacyDialog dialog) {
            }

            @Override
            public void onUserAgreementClick(PrivacyDialog dialog) {

            }
        });

        // With no dialog shown, no listener will run action, so it runs here at once.
        if (!showed) {
            action.run();
        }
    }

    public T getActivitySite() {
        return getSite();
    }

    public Context getActivityContext() {
        return this;
    }

    protected void initApplication() {
        MyApplication.initAppData(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // onPreCreate runs before super.onCreate so subclasses can act before the framework's
        // setup.
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public void onPreCreate(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // DisplayUtils recomputes the layout for the new configuration.
        DisplayUtils.updateLayout(this, true);
    }

    public boolean shouldUseFullScreen() {
        return true;
    }

    @Override
    protected String getAppPackage(Context context) {
        return "com.elnenor.camera21";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Notch padding takes precedence; fullscreen is applied only on screens without a notch
        // and only if shouldUseFullScreen allows it.
        if (DisplayUtils.notchEnabled) {
            DisplayUtils.applyNotchPadding(this, 0);
        } else if (shouldUseFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    public abstract static class PermissionAdapter implements PermissionCallback {
        /**
         * The result of the request; subclasses override this (the name PermissionHelper uses).
         */
        public void onPermissionResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
        }

        @Override
        public void onResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
            onPermissionResult(activity, permissions, grantResults);
        }

        @Override
        public void showRationale(@NonNull Activity activity, @NonNull String[] permissions, @NonNull RationaleCallback callback) {
            // Rationale Dialog
            new RationaleDialog(activity, permissions, new RationaleDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming the rationale asks the framework to request the permissions
                    // again.
                    callback.requestPermissions();
                }
            });
        }

        @Override
        public void showDenied(@NonNull Activity activity, @NonNull String[] permissions, @NonNull final DeniedCallback callback) {
            // Permission Dialog
            new PermissionSettingDialog(activity, permissions,
                    new PermissionSettingDialog.SettingListener() {
                        @Override
                        public void onConfirm() {
                            callback.requestPermissions();
                        }

                        @Override
                        public void cancel() {
                            // Cancelling the settings dialog lets the framework go on without the
                            // permissions through onSkip.
                            callback.onSkip();
                        }
                    });
        }
    }

}
