/*
 * Keeps app settings in one lazily created singleton backed by the private "setting_sp"
 * SharedPreferences file. Static getters and setters cover the user mode, picture and video
 * watermark choices, watermark location text and an album sync flag. Each one reaches the
 * singleton through getInstance() and uses the application context from MyApplication. Async
 * helpers run a blocking fetch on the ThreadPoolManager pool when AccountHelper reports a login,
 * then post the result to the main thread. A location helper first checks or requests location
 * permissions. When the account is logged out or permission is missing, these helpers give the
 * callback null instead.
 */
package com.elnenor.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.dialog.AppCache;
import app.dialog.UserPrefs;
import app.api.AliyunApi;

import cn.garmevio.framework2.AbsPropertyStorage;
import cn.garmevio.framework2.permission.PermissionCallback;
import cn.garmevio.framework2.permission.PermissionManager;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.account.util.AccountHelper;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.MyApplication;
import com.elnenor.maplib.LocationBean;
import com.elnenor.maplib.LocationClient;
import com.elnenor.net.ResultCallback;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.CartoonAvatarRes;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.utils.MainThreadUtils;
import com.elnenor.utils.ThreadPoolManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/*
* 设置数据存储管理类
* */
public class SettingStorage extends AbsPropertyStorage {
    /**
     * Shared instance, created on the first getInstance() call and reused after that.
     */
    private static SettingStorage instance;

    /**
     * In-memory SettingInfo returned by getSettings(); the cartoon, dating-field and avatar checks
     * read the user id and access token from it.
     */
    private SettingInfo settings = new SettingInfo();
    /**
     * Cached on the first getPreferences() call, so the context passed on later calls is not used
     * to reopen the file.
     */
    private SharedPreferences preferences;
    /**
     * Private so getInstance() is the only way to obtain an instance.
     */
    private SettingStorage(){}

    public static SettingStorage getInstance() {
        if(instance == null) {
            instance = new SettingStorage();
        }
        return instance;
    }

    public static SettingStorage getStorage() {
        return getInstance();
    }

    public static SettingInfo getSettings() {
        return getInstance().settings;
    }

    /**
     * The context argument is ignored; this returns the same object as getSettings().
     */
    @Deprecated
    public static SettingInfo getSettingsCompat(Context context) {
        return getInstance().settings;
    }

    /**
     * Overrides the base-class hook that returns the backing SharedPreferences, opening
     * "setting_sp" once and reusing it.
     */
    @Override
    protected SharedPreferences getPreferences(Context context) {
        if(preferences == null) {
            preferences = context.getSharedPreferences("setting_sp", Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * Only forwards the given context to the inherited commit() on the singleton.
     */
    public static void initStorage(@NonNull Context context) {
        getInstance().commit(context);
    }

    // region 用户模式
    public static boolean hasUserMode() {
        String mode = getInstance().getString(MyApplication.getApp(), "app_user_mode", null);
        // True only when the stored string exactly equals the male or female mode value; a
        // missing, empty or any other stored string gives false.
        return !TextUtils.isEmpty(mode) && (AppUserMode.male.mode().equals(mode) || AppUserMode.female.mode().equals(mode));
    }

    @NonNull
    public static AppUserMode getAppUserMode() {
        // Falls back to female, so a missing, empty or unknown stored string all read as female;
        // only an exact match of the male mode string returns male. Use hasUserMode() to tell
        // whether a mode was ever stored.
        AppUserMode userMode = AppUserMode.female;
        String mode = getInstance().getString(MyApplication.getApp(), "app_user_mode", null);
        if (!TextUtils.isEmpty(mode)) {
            if (AppUserMode.male.mode().equals(mode)) {
                userMode = AppUserMode.male;
            }
        }
        return userMode;
    }

    public static void setAppUserMode(@NonNull AppUserMode userMode) {
        // Stored as the enum's mode() string, the same form that both readers compare against.
        getInstance().putString(MyApplication.getApp(), "app_user_mode", userMode.mode());
    }
    // endregion

    // region 图片水印
    public static int getPictureWatermarkValue() {
        String val = getInstance().getString(MyApplication.getApp(), "picture_watermark_value", null);
        // A missing or empty value gives 0; a stored string that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        return !TextUtils.isEmpty(val) ? Integer.parseInt(val) : 0;
    }

    public static void setPictureWatermarkValue(int value) {
        // Written as decimal text, for example 100000 becomes "100000", which
        // getPictureWatermarkValue() parses back.
        getInstance().putString(MyApplication.getApp(), "picture_watermark_value", Integer.toString(value));
    }

    public static boolean hasCartoonAvatar() {
        // True only when SettingInfo returns both a non-empty user id and a non-empty access
        // token, each read with the argument true; no avatar data is looked at here.
        SettingInfo mSettingInfo = getSettings();
        String userId = mSettingInfo.getUserId(true);
        String token = mSettingInfo.getAccessToken(true);
        boolean hasIcon = !TextUtils.isEmpty(userId) &&
                        !TextUtils.isEmpty(token);
        return hasIcon;
    }
    // endregion

    public static boolean isLoggedIn() {
        // Looks only at UserPrefs: true when its stored cartoon icon value (without background) is
        // non-empty. This is a different test from AccountHelper.isLoggedIn, which the fetch
        // methods use.
        return !TextUtils.isEmpty(UserPrefs.getCartoonIconWithoutBg(MyApplication.getApp()));
    }

    // region 位置相关

    public static boolean hasPictureWatermarkLocation() {
        // An empty stored string counts as absent, matching getPictureWatermarkLocationInfo().
        return !TextUtils.isEmpty(getInstance().getString(MyApplication.getApp(), "picture_watermark_location_info", null));
    }

    public static void setPictureWatermarkLocationInfo(@Nullable String locationInfo) {
        // null removes the key, while an empty string is stored as is. Both read back as no
        // location, because the readers treat empty as missing.
        if (locationInfo == null) {
            getInstance().removeEntry(MyApplication.getApp(), "picture_watermark_location_info");
        } else {
            getInstance().putString(MyApplication.getApp(), "picture_watermark_location_info", locationInfo);
        }
    }

    public static void setPictureWatermarkLocation(@Nullable LocationBean location) {
        String locationInfo;
        if (location != null) {
            // Province and city are joined with no separator, for example "A" and "B" store "AB".
            locationInfo = location.getProvince() + location.getCity();
        } else {
            // A null location stores an empty string instead of removing the key;
            // hasPictureWatermarkLocation() still reports false for it.
            locationInfo = "";
        }
        setPictureWatermarkLocationInfo(locationInfo);
    }
    // endregion

    // region 视频

    public static boolean isSyncToAlbum() {
        // Reads false when the key was never written.
        return getInstance().getBoolean(MyApplication.getApp(), "sync_to_my_album", false);
    }

    public static void setSyncToAlbum(boolean syncToAlbum) {
        getInstance().putBoolean(MyApplication.getApp(), "sync_to_my_album", syncToAlbum);
    }

    /**
     * The video watermark accessors are static synchronized, so they share the class lock and
     * calls among them do not interleave. The flag is kept as text and converted by
     * ResourceUtils.parseIntOrZero.
     */
    public static synchronized int getVideoWatermarkFlag() {
        String flag = getInstance().getString(MyApplication.getApp(), "video_watermark_flag", null);
        return ResourceUtils.parseIntOrZero(flag);
    }

    public static synchronized void setVideoWatermarkFlag(int flag) {
        getInstance().putString(MyApplication.getApp(), "video_watermark_flag", Integer.toString(flag));
    }

    public static synchronized boolean isVideoWatermarkDefault() {
        // Reports default while the switch key is absent. setVideoWatermarkSwitch(true) removes
        // the key and false writes "1", so the enabled state and the default state are the same
        // stored state.
        return getInstance().getString(MyApplication.getApp(), "video_watermark_switch", null) == null;
    }

    public static synchronized void setVideoWatermarkSwitch(boolean enabled) {
        if (enabled) {
            getInstance().removeEntry(MyApplication.getApp(), "video_watermark_switch");
        } else {
            getInstance().putString(MyApplication.getApp(), "video_watermark_switch", "1");
        }
    }

    public static synchronized boolean isVideoWatermarkTagEmpty() {
        // Reads with an empty default, so a missing key and an explicitly stored empty tag both
        // count as empty.
        return TextUtils.isEmpty(getInstance().getString(MyApplication.getApp(), "video_watermark_tag_flag", ""));
    }

    public static synchronized String getVideoWatermarkTag() {
        return getInstance().getString(MyApplication.getApp(), "video_watermark_tag_flag", "");
    }

    public static synchronized void setVideoWatermarkTag(String tag) {
        getInstance().putString(MyApplication.getApp(), "video_watermark_tag_flag", tag);
    }
    // endregion

    // 图片加载
    @Nullable
    @WorkerThread
    public static Bitmap loadBitmap(Context context, String path, @NonNull Size size) {
        // @WorkerThread because submit(...).get() blocks until Glide finishes loading; an empty or
        // null path returns null without calling Glide.
        if(TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            int pw = size.getWidth();
            int ph = size.getHeight();
            // -1 in either dimension switches both to Integer.MIN_VALUE, Glide's
            // Target.SIZE_ORIGINAL, so the image keeps its own size; for example Size(-1, 300)
            // loads at full size, not 300 tall.
            if(pw == -1 || ph == -1) {
                pw = ph = Integer.MIN_VALUE;
            }
            return
                    Glide.with(context)
                            .asBitmap()
                            .load(path)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .submit(pw, ph)
                            .get();
        } catch(Exception e) {
            // Any exception from the load or from get(), including interruption, is printed and
            // becomes a null return.
            e.printStackTrace();
        }
        return null;
    }

    // 表情图标相关
    public static CartoonAvatarRes getCartoonAvatarRes() {
        Object object = AppCache.getCartoonIconInfo(MyApplication.getApp());
        // Returns null unless the cached object is a MineInfo.CartoonInfo, so a missing cache
        // entry and an entry of another type both give null.
        if(object instanceof MineInfo.CartoonInfo) {
            return CartoonAvatarRes.CreateCartoonAvatarRes((MineInfo.CartoonInfo)object);
        }
        return null;
    }

    public static void fetchCartoonAvatar(@NonNull final Context context, @Nullable final ResultCallback<MineInfo.CartoonInfo> callback) {
        // When logged in, the id and token are read on the pool thread when the task runs, the
        // blocking API call runs there too, and the callback runs on the main thread. When logged
        // out, the callback gets null at once on the caller's thread and no request is made.
        if (AccountHelper.isLoggedIn(context)) {
            Runnable runnable = () -> {
                // Both values are read with the argument false, whereas hasCartoonAvatar() passes
                // true.
                String user_token = SettingStorage.getSettings().getAccessToken(false);
                String user_id = SettingStorage.getSettings().getUserId(false);
                MineInfo.CartoonInfo info = AliyunApi.fetchCartoonInfo(context, user_id, user_token);
                MainThreadUtils.post(() -> {
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                });
            };
            ThreadPoolManager.getInstance().execute(runnable);
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    // region 文字相关
    public static String getUserToken() {
        // Returns the UserPrefs cartoon icon value (without background), turning an empty value
        // into null. The watermark lists' buildItems() use it as the cartoon item's icon.
        String cartoonName = UserPrefs.getCartoonIconWithoutBg(MyApplication.getApp());
        if(TextUtils.isEmpty(cartoonName)) {
            return null;
        }
        return cartoonName;
    }

    @Nullable
    public static String getDatingFieldName() {
        // Uses the first cached FriendFieldInfo; returns null when there is none or its name is
        // empty.
        FriendFieldInfo info = AppCache.getFirstFriendField(MyApplication.getApp());
        if (info != null && !TextUtils.isEmpty(info.dating_field_name)) {
            return info.dating_field_name;
        }
        return null;
    }

    public static boolean hasDatingField() {
        return !TextUtils.isEmpty(getDatingFieldName());
    }

    public static boolean hasDatingFieldInfo(FriendFieldInfo info) {
        // Same test as getDatingFieldName(), but applied to an object the caller passes in instead
        // of the cache.
        return info != null && !TextUtils.isEmpty(info.dating_field_name);
    }

    public static void fetchDatingField(@NonNull final Context context, @Nullable final ResultCallback<FriendFieldInfo> callback) {
        // Same threading and logged-out behaviour as fetchCartoonAvatar(), but fetching the dating
        // field info.
        if (AccountHelper.isLoggedIn(context)) {
            Runnable runnable = () -> {
                String user_token = SettingStorage.getSettings().getAccessToken(false);
                String user_id = SettingStorage.getSettings().getUserId(false);
                FriendFieldInfo friendFieldInfo = AliyunApi.fetchDatingField(context, user_id, user_token);
                MainThreadUtils.post(() -> {
                    if (callback != null) {
                        callback.onSuccess(friendFieldInfo);
                    }
                });
            };
            ThreadPoolManager.getInstance().execute(runnable);
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }

    @Nullable
    public static String getPictureWatermarkLocationInfo() {
        String location = getInstance().getString(MyApplication.getApp(), "picture_watermark_location_info", null);
        // An empty stored string is turned into null.
        return !TextUtils.isEmpty(location) ? location : null;
    }

    /**
     * If the fine and coarse location permissions pass the check, the lookup starts on the pool.
     * Otherwise, when requestIfDenied is true, permissions are requested and the lookup starts
     * only if the recheck passes. In every other case the callback gets null directly, not posted.
     * A location result from onComplete is always posted to the main thread.
     */
    public static void fetchLocation(@NonNull final Context context, @Nullable final ResultCallback<LocationBean> callback, boolean requestIfDenied) {
        Runnable runnable = () -> {
            // Each run creates a new LocationClient. The runnable only starts the request; the
            // result arrives later through onComplete, and its int result code is not passed on to
            // the callback.
            LocationClient client = new LocationClient();
            client.location(context, new LocationClient.OnLocationListener() {
                @Override
                public boolean isPrivacyAgree() {
                    // Answers the client's privacy query with FileUtils2.isPrivacyAgreed().
                    return FileUtils2.isPrivacyAgreed();
                }

                @Override
                public void onComplete(LocationBean location, int result) {
                    MainThreadUtils.post(() -> {
                        if (callback != null) {
                            callback.onSuccess(location);
                        }
                    });
                }
            });
        };

        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (PermissionManager.hasPermissions(context, permissions)) {
            ThreadPoolManager.getInstance().execute(runnable);
        } else if (requestIfDenied) {
            ActivityProvider.requestPermissions(context, permissions, new PermissionCallback() {
                @Override
                public void onResult(@NonNull Activity activity, @NonNull String[] permissions, @NonNull int[] grantResults) {
                    // Here the permissions parameter shadows the outer array, so the recheck uses
                    // the array handed to onResult.
                    if (PermissionManager.hasPermissions(context, permissions)) {
                        ThreadPoolManager.getInstance().execute(runnable);
                    } else {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                }

                @Override
                public void showRationale(@NonNull Activity activity, @NonNull String[] permissions, @NonNull RationaleCallback callback) {
                    // The callback parameter shadows the outer ResultCallback; this goes straight
                    // on to the request and shows no rationale UI.
                    callback.requestPermissions();
                }

                @Override
                public void showDenied(@NonNull Activity activity, @NonNull String[] permissions, @NonNull DeniedCallback callback) {
                    // Calls onSkip() on the DeniedCallback parameter; this method itself does not
                    // notify the ResultCallback.
                    callback.onSkip();
                }
            });
        } else {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }
    }
    // endregion
}
