/*
 * Startup activity that turns the launch intent into the first page of its page stack. On creation
 * it sets up the window, system bars and one-time libraries; `runInit` asks for storage and
 * privacy permissions, then runs `initApplication` and the pending init task. `restorePages` reads
 * the intent action: shared or edited images open the editor, capture intents open the camera
 * after a permission check, and app links or the social action go through the boot screen; any
 * other case restores saved pages or boots on first start. The `quitting` flag, set in
 * `startPage`, is only read in `onDestroy`, while `finish` and `onPause` release shared helpers
 * and flush storage.
 */
package com.elnenor.camera21;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.ads.BootAdLoader;
import app.config.ConfigStorage;
import app.common.ui.SystemBarHelper;
import app.prefs.PrefsStore;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.FileUtils2;
import cn.garmevio.tianutils.MathUtils2;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.admasterlibs.data.AbsBootAdRes;
import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.booting.AppInitializer;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.booting.site.BootImgSite;
import com.elnenor.camera.CameraEntry;
import com.elnenor.camera.helper.PermissionHelper;
import com.elnenor.camera.site.CameraMainResultSite;
import com.elnenor.camera.site.CameraParamsUtil;
import com.elnenor.camera21.site.activity.MainActivitySite;
import com.elnenor.edit.callback.MainEditSite;
import com.elnenor.framework.AppCore;
import com.elnenor.framework.BaseFwActivity;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.setting.CustomView.ShareHelper;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.utils.AppDirs;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.TimeLogger;
import com.bumptech.glide.Glide;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 启动页
 */
public class MainActivity extends BaseFwActivity<MainActivitySite> {

    /**
     * Set only by `startPage` when it closes the activity instead of navigating; `onDestroy` reads
     * it to log that this destroy came from that path.
     */
    protected boolean quitting = false;

    /**
     * When the page manager holds no documents and fewer than two sites (a null list counts as
     * empty), the request is dropped and the activity finishes. Otherwise the request goes to the
     * base class unchanged.
     */
    @Override
    public void startPage(Context context, Class<? extends BaseSite> cls, HashMap<String, Object> params, int codeId) {
        int docSize = pageManager.getDocCount();
        ArrayList<BaseSite> list = pageManager.getSiteList();
        if (docSize == 0 && (list == null || list.size() < 2)) {
            quitting = true;
            finish();
            return;
        }
        super.startPage(context, cls, params, codeId);
    }

    @Override
    protected void initSite(@Nullable Bundle savedInstanceState) {
        // The base class may have set `site` from the saved state; a fresh `MainActivitySite` is
        // created only when it left it null.
        super.initSite(savedInstanceState);
        if (site == null) {
            site = new MainActivitySite();
        }
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 库初始化，仅在新实例时执行
        if (isNewInstance()) {
            // On a new instance, library setup goes through `runOncePerClass` with `initLibraries`
            // as the task. A recreated instance only refreshes display metrics in the else branch.
            runOncePerClass(this::initLibraries);
        } else {
            DisplayUtils.update(this, true);
        }
    }

    /**
     * Initialises display metrics from this activity first. The app initialiser, boot-guide flag
     * update and session check that follow are all passed the application instance rather than the
     * activity.
     */
    private void initLibraries() {
        /* 屏幕尺寸 */
        DisplayUtils.init(this);

        AppInitializer.init(MyApplication.getInstance());

        HomeConfig.updateBootGuideFlag(MyApplication.getInstance());

        AccountHelper.validateSession(MyApplication.getInstance());
    }

    @Override
    protected void initExtras(@Nullable Bundle savedInstanceState) {
        super.initExtras(savedInstanceState);

            // Any failure from the legacy photo migration or the preload is printed and swallowed,
            // so startup goes on even if either step throws.
            try {
                // The album migration runs only while the stored version number is below 4; the
                // preload runs on every call that reaches it.
                if (FileUtils2.getVersion(AppCore.getInstance().getContext()) < 4) {
                    AlbumCache.getInstance(this).migrateLegacyPhotos(this);
                }

                AppInitializer.preload(AppCore.getInstance().getContext());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to the current page, which decides whether to go back or close.
        // With no current page the press is ignored, and the activity is not finished here.
        IPage curPage = getCurrentPage();
        if (curPage != null) {
            curPage.onBack();
        }
    }

    @Override
    public void onPreCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied in the pre-create hook the framework calls for this activity.
        setTheme(R.style.MainAppTheme);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The system bar mode is set, and the status and navigation bars applied, after
        // `super.onCreate` has run.
        SystemBarHelper.setMode(this, 15);
        SystemBarHelper.applyStatusBar(this);
        SystemBarHelper.applyNavigationBar(this);
    }

    @Override
    public void openPage(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int code) {
        // `openPage` pushes onto the stack and `switchPage` replaces the top page; both pass false
        // for the flag that `restorePages` sets to true.
        super.pushPage(context, false, site, params, code);
    }

    @Override
    public void switchPage(Context context, Class<? extends BaseSite> site, HashMap<String, Object> params, int code) {
        super.replacePage(context, false, site, params, code);
    }

    @Override
    public void finish() {
        // The share helper and album cache are released after the base finish. This happens on
        // every finish path, including the early exits in `startPage` and `shouldInit`.
        super.finish();

        ShareHelper.release();
        AlbumCache.release(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Glide's memory cache is cleared whenever this activity is destroyed.
        Glide.get(this).clearMemory();
        if (quitting) {
            TimeLogger.logDebug("MainActivity", "MainActivity --> onDestroy: quit handle " + this);
        }
        TimeLogger.logDebug("MainActivity", "MainActivity --> onDestroy: " + this);
    }

    @Override
    protected void restorePages(Context context, Bundle savedInstanceState, boolean first) {
        // 这里主要处理处理应用链接和意图两种情况（相机、编辑、分享）
        Intent intent = getIntent();
        // Branches that open a page or start a permission request return at once and skip the
        // restore or boot step at the end. Branches that break fall through to it.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case Intent.ACTION_EDIT:
                    case Intent.ACTION_SEND:
                        // The image is taken from the intent data first, then from `EXTRA_STREAM`
                        // when that extra is a `Uri`. Both missing leaves `uri` null, and the code
                        // below then shows the invalid-file toast.
                        Uri uri = intent.getData();
                        if (uri == null) {
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                Object stream = bundle.get(Intent.EXTRA_STREAM);
                                if (stream instanceof Uri) {
                                    uri = (Uri) stream;
                                }
                            }
                        }
                        CameraEntry[] entries = null;
                        if (uri != null) {
                            String scheme = uri.getScheme();
                            if (scheme != null) {
                                switch (scheme) {
                                    case "content": {
                                        try {
                                            // For content URIs the stream is copied into app items
                                            // by `saveStreamAsItems` and closed in `finally`. Any
                                            // error is reported to Bugly and printed, which leaves
                                            // `entries` null so the cursor lookup below is tried.
                                            InputStream inputStream = getContentResolver().openInputStream(uri);
                                            if (inputStream != null) {
                                                try {
                                                    entries = BitmapUtils.saveStreamAsItems(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                            }
                                        } catch (Throwable throwable) {
                                            CrashReport.postCatchedException(throwable);
                                            throwable.printStackTrace();
                                        }
                                    }
                                    break;
                                    case "file": {
                                        String path = uri.getPath();
                                        // File URIs are accepted only if the path is a valid file
                                        // outside the app's private data folder, so a share intent
                                        // can't make the app copy its own internal files.
                                        if (path != null && MathUtils2.isValidFile(path) && isOutsideAppData(path)) {
                                            entries = BitmapUtils.copyFilesToItems(new String[]{path}, true);
                                        }
                                    }
                                    break;
                                }
                            }
                            // Fallback for either scheme: query the URI and read the MediaStore
                            // `DATA` column, applying the same validity and data-folder checks to
                            // that path. A missing column (index -1) or an empty cursor leaves
                            // `entries` null.
                            if (entries == null) {
                                try {
                                    Cursor cursor = context
                                            .getContentResolver()
                                            .query(uri, null, null, null, null);
                                    if (cursor != null) {
                                        try {
                                            if (cursor.moveToFirst()) {
                                                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                                if (idx != -1) {
                                                    String path = cursor.getString(idx);
                                                    if (path != null && MathUtils2.isValidFile(path) && isOutsideAppData(path)) {
                                                        entries = BitmapUtils.copyFilesToItems(new String[]{path}, true);
                                                    }
                                                }
                                            }
                                        } finally {
                                            cursor.close();
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    CrashReport.postCatchedException(throwable);
                                    throwable.printStackTrace();
                                }
                            }
                        }
                        // A non-null result always returns from the method. If the first entry is
                        // null or its payload is not a `String`, no page is opened on that path.
                        if (entries != null) {
                            // Send and edit build the same editor parameters around the first
                            // entry's path and replace the stack with `MainEditSite`.
                            if (action.equals(Intent.ACTION_SEND)) {
                                if (entries.length > 0 && entries[0] != null && entries[0].payload instanceof String) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("EC_TYPE", 1);
                                    params.put("key_current_show_picture_path", entries[0].payload);
                                    params.put("key_picture_list_from", "only_one_picture");
                                    params.put("key_hide_share_dynamic", true);
                                    replacePage(context, true, MainEditSite.class, params, 0);
                                }
                            } else {
                                if (entries.length > 0 && entries[0] != null && entries[0].payload instanceof String) {
                                    HashMap<String, Object> params = new HashMap<>();
                                    params.put("EC_TYPE", 1);
                                    params.put("key_current_show_picture_path", entries[0].payload);
                                    params.put("key_picture_list_from", "only_one_picture");
                                    params.put("key_hide_share_dynamic", true);
                                    replacePage(context, true, MainEditSite.class, params, 0);
                                }
                            }
                            return;
                        } else {
                            // With no usable image a toast is shown, and the break drops through
                            // to the normal restore or boot logic below.
                            Toast.makeText(getApplicationContext(), "无效的图片文件", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case MediaStore.ACTION_IMAGE_CAPTURE:
                    case MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA: {
                        // `uri` is the variable declared in the edit/send case, since all cases
                        // share one switch scope. It must be assigned here before its first use in
                        // this case.
                        uri = null;
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            // `EXTRA_OUTPUT` is optional; without it, `EC_IMG_SAVE_URI` is left
                            // out of the parameters.
                            uri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                        }
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("EC_TYPE", 2);
                        if (uri != null) {
                            params.put("EC_IMG_SAVE_URI", uri);
                        }
                        params.putAll(CameraParamsUtil.buildTabParamsType1());
                        // The camera page opens only when permissions are granted; denial exits
                        // through `ActivityProvider.exit`. The method returns right after the
                        // request, without waiting for the callback.
                        PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
                            @Override
                            public boolean onGranted() {
                                replacePage(context, true, CameraMainResultSite.class, params, 0);
                                return true;
                            }

                            @Override
                            public boolean onDenied() {
                                ActivityProvider.exit(context, 0, null);
                                return false;
                            }
                        });
                        return;
                    }

                    // Video capture follows the same path as still capture, but with type 4 and
                    // the second tab parameter set.
                    case MediaStore.ACTION_VIDEO_CAPTURE: {
                        Uri outputUri = null;
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                        }
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("EC_TYPE", 4);
                        if (outputUri != null) {
                            params.put("EC_IMG_SAVE_URI", outputUri);
                        }
                        params.putAll(CameraParamsUtil.buildTabParamsType2());
                        PermissionHelper.requestPermissions(context, new PermissionHelper.PermissionCallback() {
                            @Override
                            public boolean onGranted() {
                                replacePage(context, true, CameraMainResultSite.class, params, 0);
                                return true;
                            }

                            @Override
                            public boolean onDenied() {
                                ActivityProvider.exit(context, 0, null);
                                return false;
                            }
                        });
                        return;
                    }

                    // The custom social action reads the link from the intent extras and passes it
                    // as `social_applink` through the boot screen. A missing link is passed on as
                    // null.
                    case "com.elnenor.camera21.sociality.action.open_social_page":
                        String applink = intent.getStringExtra(SocialCenterExtras.linkKey);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("social_applink", applink);
                        bootWithExtras(context, params);
                        return;
                    case Intent.ACTION_VIEW: {
                        Uri appMapUri = intent.getData();
                        if (appMapUri == null) {
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                Object stream = bundle.get(Intent.EXTRA_STREAM);
                                if (stream instanceof Uri) {
                                    appMapUri = (Uri) stream;
                                }
                            }
                        }
                        if (appMapUri != null) {
                            String scheme = appMapUri.getScheme();
                            if (scheme != null) {
                                switch (scheme) {
                                    case "camera21mrs":
                                    case "mrs":
                                    case "camera21":
                                        TimeLogger.logDebug("MainActivity", "MainActivity --> onAppMapGate: "
                                                + action + ", " + appMapUri.toString());
                                        String type = appMapUri.getHost();
                                        if (!TextUtils.isEmpty(type)) {
                                            if (type.equals("page")) {
                                                HashMap<String, Object> applinkParams = new HashMap<>();
                                                applinkParams.put("cmd_applink", appMapUri.toString());
                                                if (intent.getBooleanExtra("show_boot", true)) {
                                                    bootWithExtras(context, applinkParams);
                                                } else {
                                                    finishAndBoot(context, applinkParams);
                                                }
                                                return;
                                            } else if (type.equals("goto")) {
                                                String gotoApplink = appMapUri.toString();
                                                HashMap<String, Object> applinkParams = new HashMap<>();
                                                applinkParams.put("social_applink", gotoApplink);
                                                if (intent.getBooleanExtra("show_boot", true)) {
                                                    bootWithExtras(context, applinkParams);
                                                } else {
                                                    finishAndBoot(context, applinkParams);
                                                }
                                                return;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // Only on first start: saved pages are restored when the page manager already lists sites,
        // and otherwise the boot screen is opened. When `first` is false, nothing more happens
        // here.
        if (first) {
            ArrayList<BaseSite> siteList = pageManager.getSiteList();
            if (siteList != null && siteList.size() > 0) {
                pageManager.restore(context, savedInstanceState);
            } else {
                boot(context);
            }
        }
    }

    @Override
    protected void onPause() {
        // The three stores are flushed before the base `onPause`, so changes are written whenever
        // the activity leaves the foreground.
        ConfigStorage.getInstance().flush(this);
        PrefsStore.getInstance().flush(this);
        SettingStorage.getInstance().flush(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Storage permissions and the privacy-related list are passed to `checkPrivacyAndRun` together
     * with the continuation.
     */
    @Override
    protected void runInit(BaseFrameworkActivity.InitTask task) {
        // 启动页一次性申请必要的权限
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        String[] privacyPermissions = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.REORDER_TASKS
        };
        if (NetworkUtils.isPhoneStateRequired()) {
            // When phone state is required, the array is grown by one slot and `READ_PHONE_STATE`
            // goes in the last slot, taking the list from 4 to 5 entries.
            privacyPermissions = Arrays.copyOf(privacyPermissions, privacyPermissions.length + 1);
            privacyPermissions[privacyPermissions.length - 1] = Manifest.permission.READ_PHONE_STATE;
        }
        checkPrivacyAndRun(permissions, privacyPermissions, () -> runAfterPermissions(task));
    }

    /**
     * `initApplication` runs before the framework init task, so the background folder cleanup has
     * started by the time the task executes.
     */
    private void runAfterPermissions(InitTask task) {
        initApplication();
        task.execute();
    }

    /**
     * Finishes the top activity when its class is assignable from `SocialGoMainActivity`,
     * `SocialGateActivity` or `LoginActivity`. The link is then handed straight to
     * `SocialLaunchHelper` without the boot screen. A null top activity skips the finish.
     */
    private void finishAndBoot(Context context, HashMap<String, Object> params) {
        Activity top = AppCore.getInstance().getTopActivity();
        Class cls = top != null ? top.getClass() : null;
        if (cls != null && (cls.isAssignableFrom(SocialGoMainActivity.class) || cls.isAssignableFrom(SocialGateActivity.class) || cls.isAssignableFrom(LoginActivity.class))) {
            top.finish();
        }
        SocialLaunchHelper.handleAppLink(context, params);
    }

    private void boot(Context context) {
        bootWithExtras(context, null);
    }

    /**
     * Both paths are made canonical, which resolves `..` and links before comparing. The separator
     * in the prefix test stops a sibling folder from matching: with a data folder of
     * `/data/user/0/a`, the path `/data/user/0/ab/x` counts as outside. An `IOException` counts as
     * inside, so the path is rejected.
     */
    private boolean isOutsideAppData(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return !canonical.equals(dataDir) && !canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The boot ad is loaded on each call and put under `boot_img`. Caller parameters are added
     * afterwards, so a caller key `boot_img` would replace the ad.
     */
    private void bootWithExtras(Context context, HashMap<String, Object> params) {
        AbsBootAdRes bootAdRes = BootAdLoader.loadBootAd(context);
        HashMap<String, Object> map = new HashMap<>();
        map.put("boot_img", bootAdRes);
        if (params != null) {
            map.putAll(params);
        }
        ActivityProvider.openSite(context,
                true, BootImgSite.class, map, 0);
    }

    @Override
    protected boolean shouldInit(Bundle savedInstanceState) {
        // When `isLauncherTask` reports true, the activity finishes and returns false, so the init
        // that depends on this check is skipped for this instance.
        if (isLauncherTask()) {
            finish();
            return false;
        }
        return super.shouldInit(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TimeLogger.logDebug("MainActivity", "MainActivity --> onConfigurationChanged: " + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onContainerSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // 这里适配虚拟导航栏
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        if (viewGroup != null) {
            if (viewGroup.getChildCount() > 1) {
                View navBar = viewGroup.getChildAt(1);
                if (navBar != null) {
                    DisplayUtils.hasNavigationBar = (navBar.getVisibility() == View.VISIBLE);
                }
            } else {
                DisplayUtils.hasNavigationBar = false;
            }
        }
        super.onContainerSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
    }

    @Override
    protected void initApplication() {
        // The edit folder is cleared on a separate, unjoined thread, so startup does not wait for
        // it. Failures are only reported to Bugly.
        super.initApplication();

        // 清图
        new Thread(() -> {
            try {
                AppDirs.clearEditFolder();
            } catch (Throwable throwable) {
                CrashReport.postCatchedException(throwable);
            }
        }).start();
    }
}
