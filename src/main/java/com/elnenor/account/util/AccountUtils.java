package com.elnenor.account.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.elnenor.account.been.GetUsrInfoBeen;
import com.elnenor.account.site.activity.LoginActivitySite;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import com.elnenor.utils.ToastUtils;

import android.text.TextUtils;

/**
 * The account helpers the camera side's pages call under their own names; each one goes to
 * AccountHelper or SettingStorage, where the signed-in account is kept.
 */
public class AccountUtils {

    /** Where the blurred background of the account pages is cached (none: kept in memory). */
    public static String blurBgPath = null;

    public interface UserInfoListener {
        void userInfo(AppSideUserInfo info);
    }

    public static boolean isLogin(Context context) {
        return AccountHelper.isLoggedIn(context);
    }

    public static boolean isLoggedIn(Context context) {
        return AccountHelper.isLoggedIn(context);
    }

    public static boolean isUserLogin(Context context) {
        return AccountHelper.isLoggedIn(context);
    }

    /** {userId, accessToken}, or null when nobody is signed in. */
    public static String[] getLoginInfo(Context context) {
        return AccountHelper.getLoginCredentials(context);
    }

    public static String[] getUserIdAndToken(Context context) {
        return AccountHelper.getLoginCredentials(context);
    }

    /** True when a phone number is bound to the signed-in account. */
    public static boolean isPhoneBound(Context context) {
        return !TextUtils.isEmpty(SettingStorage.getSettingsCompat(context).getPhone());
    }

    /** True when a signed-in account is held, so its state can be asked from the server. */
    public static boolean needsRefresh(Context context) {
        return AccountHelper.hasCachedAccount(context);
    }

    /** Asks the server whether the stored account is still valid (a default user). */
    public static void requestLoginStatus(Context context, CallbackListener callback) {
        AccountHelper.checkDefaultUser(context, callback);
    }

    public static void queryThirdUserInfo(Context context, String accessToken, String userId, final UserInfoListener listener) {
        AccountHelper.fetchUserInfo(context, accessToken, userId, new AccountHelper.UserInfoCallback() {
            @Override
            public void onUserInfo(AppSideUserInfo appSideUserInfo) {
                if (listener != null) {
                    listener.userInfo(appSideUserInfo);
                }
            }
        });
    }

    public static void saveUserInfo(Context context, GetUsrInfoBeen been) {
        AccountHelper.saveUserInfo(context, been);
    }

    public static void saveUserInfo(Context context, AppSideUserInfo info) {
        AccountHelper.saveSideUserInfo(context, info);
    }

    /** Forgets the signed-in account (ids, tokens, profile). */
    public static void clearLoginInfo(Context context) {
        SettingStorage.getSettingsCompat(context).clearLoginInfo();
        SettingStorage.getInstance().save(context);
    }

    public static void clearCachedLogin(Context context) {
        clearLoginInfo(context);
    }

    /** The server refused the token: the account is signed out with the expiry notice. */
    public static void handleTokenInvalid() {
        AccountHelper.logout(true);
    }

    public static void toLogin(Context context) {
        gotoLogin(context);
    }

    public static void gotoLogin(Context context) {
        if (context instanceof Activity) {
            LoginActivitySite.openLoginActivity(context, "social_login", null);
        }
    }

    public static void hideKeyboard(Context context) {
        AccountHelper.hideKeyboard(context);
    }

    public static Bitmap getBackgroundBitmap(Context context) {
        return AccountHelper.getGlassBackground(context);
    }

    public static Bitmap loadBackgroundBitmap(Context context) {
        return AccountHelper.getGlassBackground(context);
    }

    public static Bitmap getBlurBackground(Context context) {
        return AccountHelper.cachedBitmap;
    }

    public static void clearBackgroundBitmap(Context context) {
        AccountHelper.clearBitmapCache();
    }

    public static void release() {
        AccountHelper.clearBitmapCache();
    }

    private static void toast(Context context, int res) {
        if (context != null) {
            ToastUtils.showToast(context, context.getString(res));
        }
    }

    public static void showNetworkError(Context context) {
        AccountHelper.showNetworkError(context);
    }

    public static void showNetworkUnavailable(Context context) {
        AccountHelper.showNetworkError(context);
    }

    public static void showNoNetworkTip(Context context) {
        AccountHelper.showNetworkError(context);
    }

    public static void showOfflineTip(Context context) {
        AccountHelper.showNetworkError(context);
    }

    public static void showUnavailableTip(Context context) {
        AccountHelper.showNetworkError(context);
    }

    public static void showRequestError(Context context) {
        toast(context, R.string.no_Internet);
    }

    public static void showRequestFailedTip(Context context) {
        toast(context, R.string.no_Internet);
    }
}
