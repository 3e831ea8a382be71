/*
 * Hosts the pages of the social camera flow in one activity. On launch it requests the storage
 * permissions, plus camera and microphone for the normal-camera action, and then either restores
 * saved pages or opens a page chosen from the intent's action and extras. Navigation goes through
 * the site object, and startPage finishes back home instead of pushing when only the root page is
 * open. While the activity is resumed, a screenshot detector reports new screenshot paths, and
 * each one opens a reusable share dialog after a short delay. onPause commits three settings
 * stores, and onDestroy stops the detector and drops queued posts.
 */
package com.elnenor.camera21;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.prefs.PrefsStore;

import cn.garmevio.framework.BasePage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.framework2.permission.PermissionCallback;
import cn.garmevio.framework2.permission.PermissionManager;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.album.sites.BackHomeSite;
import com.elnenor.album.sites.WebBackHomeSite;
import com.elnenor.album.ui.ScreenShareDialog;
import com.elnenor.camera.helper.PermissionHelper;
import com.elnenor.camera.site.CameraPageBackSite;
import com.elnenor.camera.site.CameraPageSite;
import com.elnenor.camera.site.CameraParamsUtil;
import com.elnenor.camera2.CameraPageV3;
import com.elnenor.camera21.site.activity.SocialGoMainActivitySite;
import com.elnenor.content.site.SocialGoSite;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.BaseFwActivity;
import com.elnenor.home.customview.ScreenshotDetector;
import com.elnenor.home.customview.ScreenshotFileObserver;
import com.elnenor.resourceShop.site.SocialGoBackSite;
import com.elnenor.setting.CustomView.ShareHelper;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.SerializableHashMap;
import com.elnenor.utils.TimeLogger;

import app.config.ConfigStorage;
import app.ui.dialog.PermissionSettingDialog;
import app.ui.dialog.RationaleDialog;
import core.app.monitor.ActivityMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialGoMainActivity extends BaseFwActivity<SocialGoMainActivitySite> implements ScreenshotFileObserver.ScreenshotListener {
    /**
     * Runs on the main looper and delays the share popup. onDestroy clears its queue so a pending
     * popup cannot run after the activity is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ScreenshotDetector homeObserver;
    /**
     * Path of the last screenshot handed to the popup, so a repeated report of the same path is
     * ignored.
     */
    private String lastUrl;
    /**
     * Created on first use and reused across screenshots. It is discarded when prepareShare
     * rejects a path, so the next screenshot obtains a fresh dialog.
     */
    private ScreenShareDialog popupDialog;
    /**
     * True only between onResume and onPause. Screenshots reported outside that window are
     * ignored.
     */
    private boolean resumed;

    /**
     * Handles only the normal-camera and applink actions, and any other action opens nothing. Both
     * branches take their params from the SerializableHashMap stored under "params" in the
     * "open_cmd_params_bundle" extra. If it is absent or of another type, the params stay an empty
     * map.
     */
    private void openByAction(String str) {
        if (str.equals("com.elnenor.camera21.sociality.action.normal_camera")) {
            HashMap<String, Object> map = new HashMap<>();
            Class siteClass = CameraPageSite.class;
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.hasExtra("open_cmd_params_bundle")) {
                    Bundle bundleExtra = intent.getBundleExtra("open_cmd_params_bundle");
                    if (bundleExtra != null && bundleExtra.containsKey("params")) {
                        Serializable serializable = bundleExtra.getSerializable("params");
                        if (serializable instanceof SerializableHashMap) {
                            map = ((SerializableHashMap) serializable).getParams();
                        }
                    }
                }
                // The settings-patch flag adds the tab params on top of the bundle params, with
                // the same keys overwritten, and switches the target to the back-capable camera
                // site.
                if (intent.getBooleanExtra("key_setting_to_patch_camera", false)) {
                    map.putAll(CameraParamsUtil.buildTabParamsSettingPatch());
                    siteClass = CameraPageBackSite.class;
                }
            }
            // Final copies so the anonymous callback can capture the chosen site and params.
            final Class cls = siteClass;
            final HashMap<String, Object> hashMap = map;
            // The camera site opens only after PermissionHelper reports the grant. A denial
            // finishes this activity, so it never stays open with no page.
            PermissionHelper.requestPermissions(getActivityContext(), new PermissionHelper.PermissionCallback() {
                @Override
                public boolean onGranted() {
                    ActivityProvider.openSite(SocialGoMainActivity.this.getActivityContext(), true, cls, hashMap, 0);
                    return true;
                }

                @Override
                public boolean onDenied() {
                    SocialGoMainActivity.this.finish();
                    return false;
                }
            });
        } else if (str.equals("com.elnenor.camera21.sociality.action.open_cmd_applink")) {
            Intent intent = getIntent();
            HashMap<String, Object> params = new HashMap<>();
            int pageCode = -1;
            if (intent != null) {
                if (intent.hasExtra("open_cmd_params_bundle")) {
                    Bundle bundleExtra = intent.getBundleExtra("open_cmd_params_bundle");
                    if (bundleExtra != null && bundleExtra.containsKey("params")) {
                        Serializable serializable = bundleExtra.getSerializable("params");
                        if (serializable instanceof SerializableHashMap) {
                            params = ((SerializableHashMap) serializable).getParams();
                        }
                    }
                }
                if (intent.hasExtra("cmd_applink_open_page_code")) {
                    pageCode = intent.getIntExtra("cmd_applink_open_page_code", -1);
                }
                if (intent.hasExtra("open_cmd_applink_string")) {
                    intent.getStringExtra("open_cmd_applink_string");
                }
                if (intent.hasExtra("open_cmd_site_clazz")) {
                    Class siteClazz = (Class) intent.getSerializableExtra("open_cmd_site_clazz");
                }
            }
            // Code 9 opens the album with the album-specific params. 3, 1, 6 and 4 map to the
            // social, back-home, resource back and web back-home sites.
            if (pageCode == 9) {
                site.GotoAlbumPage(getActivityContext(), params);
            }
            if (pageCode == 3) {
                site.GotoPage(getActivityContext(), SocialGoSite.class, params);
            } else if (pageCode == 1) {
                site.GotoPage(getActivityContext(), BackHomeSite.class, params);
            } else if (pageCode == 6) {
                site.GotoPage(getActivityContext(), SocialGoBackSite.class, params);
            } else if (pageCode == 4) {
                // The web page is skipped only when params holds Boolean true under "outside". A
                // missing key, or a non-Boolean value such as the string "true", still opens it.
                boolean outside = false;
                if (params != null) {
                    Object outsideValue = params.get("outside");
                    if (outsideValue instanceof Boolean) {
                        outside = ((Boolean) outsideValue).booleanValue();
                    }
                }
                if (!outside) {
                    site.GotoPage(getActivityContext(), WebBackHomeSite.class, params);
                }
            }
        }
    }

    /**
     * Run through runOncePerClass from initSite on a fresh instance.
     */
    private void setupWindow() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        DisplayUtils.initScreen(this);
    }

    /**
     * initApplication runs before the framework's init task. A null task only initializes.
     */
    private void runPermissionCallback(BaseFrameworkActivity.InitTask initTask) {
        initApplication();
        if (initTask != null) {
            initTask.execute();
        }
    }

    /**
     * A path that is not an existing file shows nothing. The dismiss listener sets
     * CameraPageV3.backPressPending for every dismissal of this dialog.
     */
    private void showPopup(String path) {
        boolean onCameraPage;
        if (this.popupDialog == null) {
            ScreenShareDialog obtain = ScreenShareDialog.obtain(this);
            this.popupDialog = obtain;
            obtain.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    CameraPageV3.backPressPending = true;
                }
            });
        }
        if (FileUtil.isExistingFile(path)) {
            IPage currentPage = getCurrentPage();
            if (currentPage != null && (currentPage instanceof CameraPageV3)) {
                onCameraPage = true;
            } else {
                onCameraPage = false;
            }
            ScreenShareDialog screenShareDialog = this.popupDialog;
            if (screenShareDialog != null) {
                // prepareShare is told whether the camera page is on top. If it refuses the path,
                // the dialog is dismissed and dropped instead of being shown.
                if (screenShareDialog.prepareShare(path, onCameraPage)) {
                    this.popupDialog.show();
                    return;
                }
                this.popupDialog.dismiss();
                this.popupDialog = null;
            }
        }
    }

    /**
     * Pushes a page unless the stack sits at its root. Example: index 0 with one site, or with a
     * null list, finishes back home, while index 0 with two sites, or any index other than 0, goes
     * to super.startPage.
     */
    @Override
    public void startPage(Context context, Class<? extends BaseSite> cls, HashMap<String, Object> params, int requestCode) {
        boolean backHome;
        int currentIndex = pageManager.getCurrentIndex();
        ArrayList<BaseSite> siteList = pageManager.getSiteList();
        if (currentIndex != 0 || (siteList != null && siteList.size() >= 2)) {
            backHome = false;
        } else {
            backHome = true;
        }
        if (backHome) {
            // The current page is paused before the activity finishes, so it sees the pause first.
            BasePage currentPage = getCurrentPage();
            if (currentPage != null) {
                currentPage.onPagePause();
            }
            getSite().SiteFinishAndBackHome(context);
            return;
        }
        super.startPage(context, cls, params, requestCode);
    }

    @Override
    protected void initSite(@Nullable Bundle bundle) {
        super.initSite(bundle);
        // Falls back to a new site when super.initSite did not provide one.
        if (this.site == null) {
            this.site = new SocialGoMainActivitySite();
        }
        // Window setup runs once per class on a fresh instance. A later instance only sets its
        // own window's format and refreshes the screen metrics.
        if (isNewInstance()) {
            runOncePerClass(() -> setupWindow());
        } else {
            getWindow().setFormat(-3);
            DisplayUtils.updateScreen(this, true);
        }
    }

    @Override
    protected void initExtras(@Nullable Bundle bundle) {
        super.initExtras(bundle);
        try {
            // Any failure while creating or starting the detector is printed and swallowed.
            // homeObserver may then be null or not observing, which the null check in onDestroy
            // tolerates.
            this.homeObserver = new ScreenshotDetector(this);
            this.homeObserver.startToObserver(this);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The shared share and album caches are released on every finish, after super.finish.
        super.finish();
        ShareHelper.release();
        AlbumCache.release(this);
    }

    @Override
    public void onScreenshotTaken(Uri uri, final String str) {
        // Drops empty paths and reports while not resumed. Identical consecutive paths are
        // collapsed: A then A gives one popup, while A, B, A gives three.
        if (!TextUtils.isEmpty(str) && this.resumed) {
            if (!TextUtils.isEmpty(this.lastUrl) && this.lastUrl.equals(str)) {
                return;
            }
            this.lastUrl = str;
            // The popup is posted 100 ms later, not shown inside the listener call.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SocialGoMainActivity.this.showPopup(str);
                }
            }, 100L);
        }
    }

    @Override
    protected void restorePages(Context context, Bundle bundle, boolean z) {
        // With z true and saved sites present, the page stack is restored. Otherwise, including
        // every case with z false, the page is opened from the intent action.
        if (z) {
            ArrayList<BaseSite> siteList = pageManager.getSiteList();
            if (siteList != null && siteList.size() > 0) {
                pageManager.restoreState(context, bundle);
                return;
            } else {
                openByAction(getIntentAction());
                return;
            }
        }
        openByAction(getIntentAction());
    }

    @Override
    protected void runInit(final BaseFrameworkActivity.InitTask initTask) {
        String intentAction = getIntentAction();
        // Storage permissions are always listed. Camera and microphone are added only for the
        // normal-camera action, and only when not yet held.
        ArrayList permissions = new ArrayList();
        permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        if (!TextUtils.isEmpty(intentAction) && intentAction.equals("com.elnenor.camera21.sociality.action.normal_camera")) {
            if (!PermissionManager.hasPermissions(this, new String[]{"android.permission.CAMERA"})) {
                permissions.add("android.permission.CAMERA");
            }
            if (!PermissionManager.hasPermissions(this, new String[]{"android.permission.RECORD_AUDIO"})) {
                permissions.add("android.permission.RECORD_AUDIO");
            }
        }
        // The init task runs only after the permissions are granted. No optional permissions are
        // passed from here.
        checkPrivacyAndRun((String[]) permissions.toArray(new String[0]), new String[0], new Runnable() {
            @Override
            public void run() {
                SocialGoMainActivity.this.runPermissionCallback(initTask);
            }
        });
    }

    @Override
    protected void onContainerSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // Navigation bar visibility is read from the decor view's second child, visible meaning
        // View.VISIBLE. It is set before super so super sees the current value.
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        if (viewGroup != null) {
            if (viewGroup.getChildCount() > 1) {
                View childAt = viewGroup.getChildAt(1);
                if (childAt != null) {
                    DisplayUtils.navigationBarVisible = false;
                    if (childAt.getVisibility() == View.VISIBLE) {
                        DisplayUtils.navigationBarVisible = true;
                    }
                }
            } else {
                // No second child in the decor view counts as a hidden navigation bar. A null
                // decor view leaves the flag unchanged.
                DisplayUtils.navigationBarVisible = false;
            }
        }
        super.onContainerSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    @Override
    protected void checkPrivacyAndRun(@NonNull final String[] permissions, @NonNull String[] optionalPermissions, @NonNull final Runnable runnable) {
        // A request is made if either array lacks a grant, but only the required permissions are
        // requested. If everything is already held, the runnable runs at once.
        if (!PermissionManager.hasPermissions(this, permissions) || !PermissionManager.hasPermissions(this, optionalPermissions)) {
            requestPermissions(permissions, new PermissionCallback() {
                @Override
                public void onResult(@NonNull final Activity activity, @NonNull String[] requested, @NonNull int[] grantResults) {
                    // Success needs every required permission granted. Any denial ends in the
                    // posted cancel below.
                    if (PermissionManager.allGranted(requested, grantResults, permissions)) {
                        runnable.run();
                        return;
                    }
                    // On denial the activity finishes with RESULT_CANCELED. This is
                    // posted rather than done inside the permission callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            activity.setResult(Activity.RESULT_CANCELED, null);
                            activity.finish();
                        }
                    });
                }

                @Override
                public void showRationale(@NonNull Activity activity, @NonNull String[] requested, @NonNull PermissionCallback.RationaleCallback rationaleCallback) {
                    new RationaleDialog(activity, requested, rationaleCallback::requestPermissions);
                }

                @Override
                public void showDenied(@NonNull Activity activity, @NonNull String[] requested, @NonNull final PermissionCallback.DeniedCallback deniedCallback) {
                    new PermissionSettingDialog(activity, requested, new PermissionSettingDialog.SettingListener() {
                        @Override
                        public void onConfirm() {
                            deniedCallback.requestPermissions();
                        }

                        @Override
                        public void cancel() {
                            deniedCallback.onSkip();
                        }
                    });
                }
            });
            return;
        }
        runnable.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera-to-publish result is only logged and reaches neither
        // ShareHelper nor super.
        if (requestCode == SocialGoMainActivitySite.CAMERA_TO_PUBLISH_REQUEST_CODE) {
            TimeLogger.logDebug("SocialGoMainActivity", "--> onActivityResult: 17");
        } else {
            ShareHelper.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        IPage currentPage = getCurrentPage();
        if (currentPage != null) {
            currentPage.onBack();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        TimeLogger.logDebug("SocialGoMainActivity", "MainActivity --> onConfigurationChanged: " + configuration.toString());
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Registered with the monitor after super.onCreate. onDestroy undoes these three calls.
        ActivityMonitor.register(this, 15);
        ActivityMonitor.attachListener(this);
        ActivityMonitor.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityMonitor.unregister(this);
        ActivityMonitor.detachListener(this);
        ActivityMonitor.unbind(this);
        ScreenshotDetector screenshotDetector = this.homeObserver;
        if (screenshotDetector != null) {
            screenshotDetector.stop();
        }
        Handler handler = this.handler;
        if (handler != null) {
            // Removes the pending popup posts so showPopup cannot run on a destroyed activity.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        // The three stores are committed on every pause, before resumed is cleared and super runs.
        ConfigStorage.getInstance().commit(this);
        PrefsStore.getInstance().commit(this);
        SettingStorage.getInstance().commit(this);
        this.resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Returns "" for a missing intent or action, so the equals checks in openByAction and runInit
     * never see null.
     */
    public String getIntentAction() {
        return (getIntent() == null || getIntent().getAction() == null) ? "" : getIntent().getAction();
    }
}
