/*
 * Static helpers around the login session kept in SettingStorage. A user counts as logged in when
 * a stored user id and access token are both non-empty. validateSession asks the server whether
 * the session still holds. It then clears the login, or refreshes the token when expiry is within
 * two days, or otherwise refreshes the profile. refreshToken hands the reply to
 * RefreshTokenCallback, which saves the new token and then calls refreshUserInfo, or logs out on
 * failure. The class also loads the cartoon avatar into CartoonAvatarManager, caches a blurred
 * background bitmap in a static field and shows network-error and login-expired dialogs.
 */
package com.elnenor.account.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.core.user.UserInfoNotifier;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.resource.BitmapUtil;
import cn.garmevio.resource.ResItem;

import com.elnenor.account.been.GetUsrInfoBeen;
import com.elnenor.account.been.RefreshTokenBeen;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.AppCore;
import com.elnenor.image.ImageBlur;
import com.elnenor.net.AbstractResultCallback;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource2.CartoonAvatarRes;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import com.elnenor.utils.ColorCompat;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.vlog.previewedit.data.CartoonAvatarManager;
import com.alibaba.fastjson.JSONObject;

import app.api.AliyunApi;

public class AccountHelper extends EmptyStub {



    /**
     * Blurred background built by getGlassBackground and kept until clearBitmapCache nulls it. It
     * is public and static, so any code can read or replace it.
     */
    public static Bitmap cachedBitmap;

    /**
     * Adds onNoData, which loadCartoonAvatar calls when fetching the avatar info fails, to the
     * usual progress, complete and fail resource callbacks.
     */
    public interface AvatarLoadCallback extends BitmapUtil.ResCallback {
        void onNoData();
    }

    /**
     * Called on the thread that called fetchUserInfo, with null when the fetch produced no info.
     */
    public interface UserInfoCallback {
        void onUserInfo(@Nullable AppSideUserInfo info);
    }

    /**
     * When showDialog is true and NetworkUtils.isUnavailable reports false, the stored login is
     * cleared only after the user confirms the login-expired dialog; cancel keeps it. In every
     * other case the login is cleared and saved at once.
     */
    public static void logout(boolean showDialog) {
        final Runnable logoutTask = new Runnable() {
            @Override
            public void run() {
                SettingStorage.getSettingsCompat(MyApplication.getApp()).clearLoginInfo();
                SettingStorage.getInstance().save(MyApplication.getApp());
                NetworkUtils.isUnavailable(AppCore.getInstance().getTopActivity());
            }
        };

        final Activity act = AppCore.getInstance().getTopActivity();
        if (!NetworkUtils.isUnavailable(act) && showDialog) {
            //弹窗提示登录过期，确认后退出
            final AlbumTipDialog dlg = AlbumTipDialog.obtain(act, 9);
            dlg.setTipText(act.getResources().getString(R.string.login_expire));
            dlg.setListener(new AlbumTipDialog.TipDialogListener() {
                @Override
                public void onConfirm(AlbumTipDialog obj) {
                    logoutTask.run();
                }

                @Override
                public void onCancel(AlbumTipDialog obj) {

                }
            });
            dlg.show();
        } else {
            logoutTask.run();
        }
    }

    /**
     * Fetches the avatar info, downloads its resource and gives the result to
     * CartoonAvatarManager. onComplete and onFail are forwarded to callback only from the Runnable
     * the manager runs after applying the resource; progress is forwarded directly.
     */
    public static void loadCartoonAvatar(final Context context, final AvatarLoadCallback callback) {
        SettingStorage.fetchCartoonAvatar(context, new AbstractResultCallback<MineInfo.CartoonInfo>() {
            @Override
            public void onSuccess(MineInfo.CartoonInfo response) {
                // A null response gives callback no call at all. The stored avatar is cleared only
                // when the user is also logged out.
                if(response==null){
                    //卡通头像数据为null，未登录时清除卡通头像数据
                    if(!AccountHelper.isLoggedIn(MyApplication.getApp())){
                        CartoonAvatarManager.getInstance().setAvatarResAsync(null,null);
                    }
                    return;
                }
                CartoonAvatarRes info = CartoonAvatarRes.CreateCartoonAvatarRes(response);
                final BitmapUtil.ResCallback ori = callback;
                ResourceManager.getInstance().downloadRes(info, false, new BitmapUtil.ResCallback() {
                    @Override
                    public void onFail(final int idx, final ResItem res) {
                        // Even on failure the returned item is handed to the manager before
                        // callback.onFail runs.
                        final CartoonAvatarRes avatar = (CartoonAvatarRes) res;
                        CartoonAvatarManager.getInstance().setAvatarResAsync(avatar, new Runnable() {
                            @Override
                            public void run() {
                                if (ori != null) {
                                    ori.onFail(idx, res);
                                }
                            }
                        });
                    }

                    @Override
                    public void onComplete(final int idx, final ResItem res) {
                        final CartoonAvatarRes avatar = (CartoonAvatarRes) res;
                        CartoonAvatarManager.getInstance().setAvatarResAsync(avatar, new Runnable() {
                            @Override
                            public void run() {
                                if (ori != null) {
                                    ori.onComplete(idx, res);
                                }
                            }
                        });
                    }
                    @Override
                    public void onProgress(int idx, ResItem res, int value) {
                        if (ori != null) {
                            ori.onProgress(idx, res, value);
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onNoData();
                }
            }
        });
    }

    /**
     * Applies the locally stored avatar first, then starts the network fetch, whose result can
     * replace it.
     */
    @UiThread
    public static void refreshCartoonAvatar(final Context context, final AvatarLoadCallback callback) {
        final CartoonAvatarRes res = SettingStorage.getCartoonAvatarRes();
        CartoonAvatarManager.getInstance().setAvatarResAsync(res, null);
        loadCartoonAvatar(context, callback);
    }

    public static void clearBitmapCache() {
        cachedBitmap = null;
    }

    public static SettingInfo.LoginType getLoginType(Context mContext) {
        return SettingStorage.getSettingsCompat(mContext).getLoginType();
    }

    /**
     * Decodes and blurs once and then returns the cached bitmap. A null result is stored as null,
     * so a failed decode is tried again on the next call. There is no locking, so two first calls
     * at the same time can both decode.
     */
    public static Bitmap getGlassBackground(final Context mContext) {
        if (cachedBitmap != null) {
            return cachedBitmap;
        }
        return cachedBitmap = decodeBlurredImage(mContext, R.drawable.ic_left_menu_bg, R.color.login_glass);
    }

    /**
     * A non-null profile is written through saveSideUserInfo; a null one leaves the settings
     * untouched.
     */
    public static void refreshUserInfo() {
        SettingInfo info = SettingStorage.getSettingsCompat(MyApplication.getApp());
        String userId = info.getUserId(true);
        String accessToken = info.getAccessToken(true);
        // Concatenating with an empty string turns a null id into the text "null", which gets past
        // fetchUserInfo's null check.
        fetchUserInfo(MyApplication.getApp(), accessToken, userId + "", new UserInfoCallback() {
            @Override
            public void onUserInfo(@Nullable AppSideUserInfo appSideUserInfo) {
                if (appSideUserInfo != null) {
                    saveSideUserInfo(MyApplication.getApp(), appSideUserInfo);
                }
            }
        });
    }

    /**
     * Returns the pair in the order user id, access token, or null when isLoggedIn is false.
     */
    @Nullable
    public static String[] getLoginCredentials(Context context) {
        if (!isLoggedIn(context)) {
            return null;
        }
        SettingInfo info = SettingStorage.getSettingsCompat(context);
        String userId = info.getUserId(true);
        String accessToken = info.getAccessToken(true);
        return new String[] { userId, accessToken };
    }

    /**
     * Does nothing at all if any argument is null. The blocking AliyunApi call runs on a new
     * thread. The result is posted through a Handler bound to the caller's Looper, so the caller
     * must be on a thread with a Looper, such as the main thread; new Handler() throws otherwise.
     */
    public static void fetchUserInfo(final Context context, final String accessToken, final String userId, final UserInfoCallback callback) {
        if (context == null || accessToken == null || userId == null || callback == null) {
            return;
        }

        Handler h = new Handler();
        Thread thd = new Thread(new Runnable() {
            @Override
            public void run() {
                AppSideUserInfo info = AliyunApi.fetchAppSideUserInfo(context, userId, accessToken);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUserInfo(info);
                    }
                });
            }
        });
        thd.start();
    }

    /**
     * Casts context to Activity, so any other context type throws ClassCastException.
     * peekDecorView is null before the window has a decor view, and then nothing is hidden.
     */
    public static void hideKeyboard(@Nullable Context context) {
        if (context == null) {
            return;
        }
        final Activity activity = (Activity) context;
        final View view = activity.getWindow().peekDecorView();
        if (view != null) {
            final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Posts the numeric user id with the header tag "checkDefaultUser". With no stored id, or one
     * that is not a decimal long, no request is sent and callback is never called.
     */
    public static void checkDefaultUser(Context context,CallbackListener callback) {
        String usrId = SettingStorage.getSettingsCompat(context).getUserId(true);
        if (TextUtils.isEmpty(usrId)) {
            return;
        }
        try {
            String params = RequestParam.checkDefaultUserParams(Long.parseLong(usrId));
            HttpRequest.getInstance().postRequest(LoginConstant.CHECK_DEFAULT_USER, params, callback, "checkDefaultUser");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for names of two or more characters; a single character counts as no name.
     */
    public static boolean hasUserName(Context context) {
        String userName = SettingStorage.getSettingsCompat(context).getUserName();
        if (!TextUtils.isEmpty(userName) && userName.length() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Runs only when logged in. A community login without a usable user name is cleared locally
     * and no request is sent. Otherwise the server reply decides what happens next. A failure, a
     * null body or a code other than 200 leaves the session as it is.
     */
    public static void validateSession(final Context context) {
        if (!isLoggedIn(context)) {
            return;
        }

        if (!hasUserName(context) && SettingStorage.getSettingsCompat(context).isCommunityLogin()) {
            //没有用户名时清除登录信息
            SettingStorage.getSettingsCompat(context).clearLoginInfo();
            SettingStorage.getInstance().save(context);
            return;
        }
        checkDefaultUser(context, new CallbackListener() {
            @Override
            public void success(JSONObject jsonObject, String header) {
                if (jsonObject == null) {
                    return;
                }
                try {
                    // getInteger returns an Integer. A missing code fails on unboxing with
                    // NullPointerException, which the RuntimeException catch below swallows, as it
                    // does a non-numeric expiry.
                    int code = jsonObject.getInteger("code");
                    if (code != 200) {
                        return;
                    }
                    // data true clears the stored login and skips all token handling.
                    Boolean value = jsonObject.getBoolean("data");
                    if (value != null && value) {
                        SettingStorage.getSettingsCompat(MyApplication.getApp()).clearLoginInfo();
                        SettingStorage.getInstance().save(MyApplication.getApp());
                        return;
                    }
                    String expireTime = SettingStorage.getSettingsCompat(MyApplication.getApp()).getExpireTime();
                    if (TextUtils.isEmpty(expireTime)) {
                        return;
                    }
                    long expireTimeLong = Long.parseLong(expireTime);
                    // The stored expiry is compared in seconds, hence the division. Example:
                    // expiry 1000000 and now 900000 leave 100000 s, within the 172800 s two-day
                    // window, so refreshToken runs. With 200000 s left, refreshUserInfo runs. An
                    // expiry already past gives a negative gap and also refreshes.
                    long nowTime = System.currentTimeMillis() / 1000;
                    //距离过期不超过两天时刷新token
                    if (expireTimeLong - nowTime <= 2 * 24 * 60 * 60) {
                        refreshToken();
                    } else {
                        refreshUserInfo();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, String msg, String header) {
            }
        });
    }

    /**
     *是否有缓存账号登录信息
     */
    public static boolean  hasCachedAccount(Context mContext) {
        // Same test as isLoggedIn, but reads id and token with the false argument, so the two
        // methods can give different answers.
        SettingInfo info = SettingStorage.getSettingsCompat(mContext);
        String userId = info.getUserId(false);
        String accessToken = info.getAccessToken(false);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
            return true;
        }
        return false;
    }

    /**
     * Checks only that both values are present; expiry is not looked at here.
     */
    public static boolean isLoggedIn(Context mContext) {
        SettingInfo info = SettingStorage.getSettingsCompat(mContext);
        String userId = info.getUserId(true);
        String accessToken = info.getAccessToken(true);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when gRes is null or decoding yields nothing. Otherwise it blurs the decoded
     * bitmap with the colour resource resolved for the current theme.
     */
    private static Bitmap  decodeBlurredImage(Context mContext, Object gRes, int gColorFilter) {
        if (gRes == null) {
            return null;
        }

        final Bitmap bm = Utils.DecodeImage(mContext, gRes, 0, -1, -1, -1);
        if (bm != null) {
            return ImageBlur.blur(bm, ColorCompat.getCompatColor(mContext, gColorFilter));
        }
        return null;
    }

    /**
     * The header tag "refresh_token" is what RefreshTokenCallback checks before acting.
     * Long.parseLong throws NumberFormatException on an empty or non-numeric id and nothing here
     * catches it; validateSession's catch covers its own call.
     */
    public static void refreshToken() {
        SettingInfo info = SettingStorage.getSettingsCompat(MyApplication.getApp());
        String usrId = info.getUserId(true);
        String refreshToken = info.getRefreshToken();
        String params = RequestParam.refreshTokenParam(Long.parseLong(usrId), refreshToken);
        RefreshTokenCallback callback = new RefreshTokenCallback();
        HttpRequest.getInstance().postRequest(LoginConstant.REFRESH_TOKEN_URL, params, callback, "refresh_token");
    }

    /**
     * Zone number and birthday parts arrive as ints and are stored as decimal strings.
     * UserInfoNotifier listeners are told only after the save, so they read the new values.
     */
    public static void saveUserInfo(Context context, GetUsrInfoBeen getUsrInfoBeen) {
        if (context == null || getUsrInfoBeen == null) {
            return;
        }
        SettingInfo info = SettingStorage.getSettingsCompat(context);
        info.setNickname(getUsrInfoBeen.getNickname());
        info.setUserIcon(getUsrInfoBeen.getUserIcon());
        info.setSex(getUsrInfoBeen.getSex());
        info.setMobile(getUsrInfoBeen.getMobile());
        info.setZoneNum(Integer.toString(getUsrInfoBeen.getZoneNum()));
        info.setBirthdayYear(Integer.toString(getUsrInfoBeen.getBirthdayYear()));
        info.setBirthdayMonth(Integer.toString(getUsrInfoBeen.getBirthdayMonth()));
        info.setBirthdayDay(Integer.toString(getUsrInfoBeen.getBirthdayDay()));
        info.setLocationId(getUsrInfoBeen.getLocationId());
        info.setFreeCredit(getUsrInfoBeen.getFreeCredit());
        info.setLastLoginTime(getUsrInfoBeen.getLastLoginTime());
        info.setRegTime(getUsrInfoBeen.getRegTime());
        SettingStorage.getInstance().save(context);
        UserInfoNotifier.getInstance().notifyUserInfoChanged();
    }

    /**
     * Replaces id, access token, refresh token and expiry together and saves. No change
     * notification is sent.
     */
    public static void saveToken(Context context, RefreshTokenBeen refreshTokenBeen) {
        if (context == null || refreshTokenBeen == null) {
            return;
        }
        SettingInfo info = SettingStorage.getSettingsCompat(context);
        info.setUserId(refreshTokenBeen.getUserId());
        info.setAccessToken(refreshTokenBeen.getAccessToken());
        info.setRefreshToken(refreshTokenBeen.getRefreshToken());
        info.setExpireTime(refreshTokenBeen.getExpireTime());
        SettingStorage.getInstance().save(context);
    }

    /**
     * Writes fewer fields than saveUserInfo and sends no change notification.
     */
    public static void saveSideUserInfo(Context context, AppSideUserInfo appSideUserInfo) {
        if (context == null || appSideUserInfo == null) {
            return;
        }
        SettingInfo info = SettingStorage.getSettingsCompat(context);
        if (info == null) {
            return;
        }
        info.setNickname(appSideUserInfo.nickname);
        info.setUserIcon(appSideUserInfo.user_icon);
        // sexual 1 stores the Chinese word for male and any other positive value the word for
        // female. A value of 0 or below leaves the stored sex unchanged.
        if (appSideUserInfo.sexual > 0) {
            info.setSex(appSideUserInfo.sexual == 1 ? "男" : "女");
        }
        // Concatenation stores the values as text, so a birthday year of 1990 becomes "1990".
        info.setBirthdayYear(appSideUserInfo.birthday_year + "");
        info.setBirthdayMonth(appSideUserInfo.birthday_month + "");
        info.setBirthdayDay(appSideUserInfo.birthday_day + "");
        info.setLocationId(appSideUserInfo.location_id+"");
        info.setLocationId(appSideUserInfo.location_id+"");
        SettingStorage.getInstance().save(context);
    }
    /**
     * Shows tip dialog style 2 with the network message. Nothing is shown for a null context.
     */
    public static void showNetworkError(Context mContext){
        if (mContext == null) {
            return;
        }
        //Activity正在结束时不弹窗
        if(mContext instanceof Activity && ((Activity) mContext).isFinishing()){
            return;
        }
        //全局弹窗，无网络
        final AlbumTipDialog dlg = AlbumTipDialog.obtain(mContext, 2);
        dlg.setTipText(mContext.getResources().getString(R.string.network_worse));
        dlg.show();
    }

    
    public static void notifyNetworkError(final Context mContext) {
        showNetworkError(mContext);
    }

    /**
     * Logs out behind the login-expired confirmation dialog when the network check allows it.
     */
    public static void logoutWithPrompt() {
        logout(true);
    }
}
