/*
 * Static helpers for the account flow: reading the stored login id and token from SettingInfo,
 * checking them against the server, then either fetching the user's info or refreshing the token,
 * saving the beans those replies carry, and showing network and login-expired dialogs.
 * isLoginValid drives the server path: isAccountFinishRegister posts a check, and its callback may
 * clear the stored login or pick getLoginUserInfo or refreshLoginUserToken, whose
 * AccountCallbackListener receives the reply. getGlassBitmap keeps a glass-filtered bitmap and its
 * source path in two static fields, built from the first image carousel ad or a built-in drawable,
 * until clearGlassBmp drops them. Small keyboard, locale and login-type helpers sit alongside.
 */
package com.elnenor.account.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.garmevio.framework.IPage;
import cn.garmevio.imagecore.Utils;

import com.elnenor.account.been.GetUsrInfoBeen;
import com.elnenor.account.been.RefreshTokenBeen;
import com.elnenor.admaster.CarouselAd;
import com.elnenor.admaster.data.ClickAdRes;
import com.elnenor.admaster.data.FullScreenAdRes;
import com.elnenor.admasterlibs.data.AbsAdRes;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.home.HomePageMain;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.image.filter;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingInfoMgr;
import com.elnenor.utils.ResCompat;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;

public class AccountConstant extends CommonConstant {
    public static void showBadNetDlg(Context context) {
        ManDialog dialog = ManDialog.getInstance(context, 2);
        dialog.setTitleTip("网络不好，请检查你的网络设置");
        dialog.show();
    }

    /**
     * A timeout shows exactly the same dialog as a bad network.
     */
    public static void showConnTimeOutDlg(Context context) {
        AccountConstant.showBadNetDlg(context);
    }

    /**
     * Logged in means both the id and the token, read with flag true, are non-empty; either one
     * missing counts as logged out.
     */
    public static boolean isUserLogin(Context context){
        SettingInfo info = SettingInfoMgr.GetSettingInfo(context);
        String id = info.GetPoco2Id(true);
        String token = info.GetPoco2Token(true);
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(token);
    }

    /**
     * Returns {id, token} in that order, or null when isUserLogin is false, so callers must
     * null-check.
     */
    public static String[] getLoginUsrInfo(Context context){
        if(isUserLogin(context)) {
            SettingInfo info = SettingInfoMgr.GetSettingInfo(context);
            String id = info.GetPoco2Id(true);
            String token = info.GetPoco2Token(true);
            return new String[]{id,token};
        }
        return null;
    }

    /**
     * Does nothing when not logged in; the server reply is handled later in the callback, and
     * failures are ignored.
     */
    public static void isLoginValid(final Context context){
        if(isUserLogin(context)){
            isAccountFinishRegister(context, new CallbackListener() {
                @Override
                public void success(JSONObject result, String extra) {
                    if(result == null){
                        return;
                    }
                    // A missing "code" makes unboxing throw NullPointerException, and a
                    // non-numeric expiry makes parseLong throw; the RuntimeException catch covers
                    // both, so the callback only logs and returns.
                    try {
                        int core = result.getInteger("code");
                        if (core != 200) {
                            return;
                        }
                        // A true "data" flag clears the stored Poco2 login and stops here, so
                        // neither follow-up request is sent.
                        Boolean res = result.getBoolean("data");
                        if (res != null && res.booleanValue()) {
                            SettingInfo info = SettingInfoMgr.GetSettingInfo(context);
                            info.ClearPoco2();
                            return;
                        }
                        String timeStr = SettingInfoMgr.GetSettingInfo(context).GetPoco2ExpiresIn();
                        if (TextUtils.isEmpty(timeStr)) {
                            return;
                        }
                        // Expiry is compared in seconds: with an expiry 200000 s after now the gap
                        // exceeds 172800 s (two days) and the user info is fetched; with 100000 s
                        // left the token is refreshed instead.
                        long expireTime = Long.parseLong(timeStr);
                        boolean isExpire = (expireTime - System.currentTimeMillis() / 1000 > 172800);
                        if (isExpire) {
                            getLoginUserInfo(context);
                        } else {
                            refreshLoginUserToken(context);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(int requestCode, String result, String extra) {

                }
            });
        }
    }

    /**
     * If the stored id is empty or not a number, no request is sent and the listener is never
     * called, so callers must not wait on it.
     */
    public static void isAccountFinishRegister(Context context, CallbackListener listener){
        String userId = SettingInfoMgr.GetSettingInfo(context).GetPoco2Id(true);
        if(TextUtils.isEmpty(userId)){
            return;
        }
        try {
            String params = RequestParam.checkDefaultUserParams(Long.parseLong(userId));
            HttpRequest.getInstance().postRequest(LoginConstant.CHECK_DEFAULT_USER, params, listener, "checkDefaultUser");
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Expects a logged-in state: Long.parseLong throws NumberFormatException on an empty or
     * non-numeric id and nothing here catches it; the call from isLoginValid sits inside its
     * RuntimeException catch.
     */
    public static void getLoginUserInfo(Context context) {
        SettingInfo info = SettingInfoMgr.GetSettingInfo(context);
        String userId = info.GetPoco2Id(true);
        String token = info.GetPoco2Token(true);
        String params = RequestParam.getUserInfoParam(Long.parseLong(userId), token);
        AccountCallbackListener listener = new AccountCallbackListener(context);
        HttpRequest.getInstance().postRequest(LoginConstant.GET_USER_INFO_URL, params, listener, "get_user_info");
    }

    /**
     * Same precondition on the id as getLoginUserInfo; the reply goes to an
     * AccountCallbackListener tagged "refresh_token".
     */
    public static void refreshLoginUserToken(Context context){
        SettingInfo info = SettingInfoMgr.GetSettingInfo(context);
        String userId = info.GetPoco2Id(true);
        String refreshToken = info.GetPoco2RefreshToken();
        String params = RequestParam.refreshTokenParam(Long.parseLong(userId), refreshToken);
        AccountCallbackListener listener = new AccountCallbackListener(context);
        HttpRequest.getInstance().postRequest(LoginConstant.REFRESH_TOKEN_URL, params, listener, "refresh_token");
    }

    /**
     * A null context or bean leaves the settings untouched. Numeric fields are stored as strings
     * by concatenation, e.g. a zone number 86 is saved as "86"; the single Save at the end
     * persists all fields together.
     */
    public static void saveGetUserInfo(Context context, GetUsrInfoBeen been){
        if(context == null || been == null){
            return;
        }
        SettingInfo info = SettingInfoMgr.GetSettingInfo(context);
        info.setNickname(been.getNickname());
        info.setUserIcon(been.getUserIcon());
        info.setSex(been.getSex());
        info.setPhone(been.getMobile());
        info.setAreaCode(""+been.getZoneNum());
        info.setBirthdayYear(""+been.getBirthdayYear());
        info.setBirthdayMonth(""+been.getBirthdayMonth());
        info.setBirthdayDay(""+been.getBirthdayDay());
        info.setLocationId(""+been.getLocationId());
        info.setFreeCredit(""+been.getFreeCredit());
        info.setLastLoginTime(""+been.getLastLoginTime());
        info.setRegTime(""+been.getRegTime());
        SettingInfoMgr.Save(context);
    }

    /**
     * Stores the id, access token, refresh token and expiry from a refresh reply and persists them
     * with one Save.
     */
    public static void saveRefreshUserInfo(Context context, RefreshTokenBeen been){
        if(context == null || been == null){
            return;
        }
        SettingInfo info = SettingInfoMgr.GetSettingInfo(context);
        info.setUserId(been.getUserId());
        info.setAccessToken(been.getAccessToken());
        info.setRefreshToken(been.getRefreshToken());
        info.setExpireTime(been.getExpireTime());
        SettingInfoMgr.Save(context);
    }

    public static void showLoginExpireDlg(final Context context){
        if(context == null){
            return;
        }
        ManDialog dialog = ManDialog.getInstance(context, 9);
        dialog.setTitleTip(context.getResources().getString(R.string.login_expire_tip));
        dialog.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
            @Override
            public void onConfirm(ManDialog dialog) {
                // The stored Poco2 login is cleared first, so the home view that follows sees a
                // logged-out state.
                SettingInfoMgr.GetSettingInfo(context).ClearPoco2();
                // The context must be an Activity, since the cast throws ClassCastException
                // otherwise.
                Activity activity = (Activity)context;
                if(activity!= null){
                    // When the top page is already HomePageMain it is refreshed in place;
                    // otherwise HomePageSite is opened with key_show_type 1.
                    IPage curPage = ActivityProvider.getTopPage(activity);
                    if(curPage != null && curPage instanceof HomePageMain){
                        ((HomePageMain)curPage).refreshHomeView();
                    }else {
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("key_show_type", 1);
                        ActivityProvider.openSite(activity,true, HomePageSite.class, params, 0);
                    }
                }
            }

            @Override
            public void onCancel(ManDialog dialog) {

            }
        });
        dialog.show();
    }

    public static SettingInfo.LoginType getCurLoginType(Context context){
        return  SettingInfoMgr.GetSettingInfo(context).GetLoginType();
    }

    /**
     * Hides the soft keyboard bound to keyView's window only when the input method manager reports
     * itself active.
     */
    public static void hideKeyBoard(Context context,EditText keyView) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(keyView.getWindowToken(), 0);
        }
    }

    /**
     * Checks the locale's country, not its language: a zh_TW locale gives "TW" and returns false,
     * while any locale with country "CN" returns true.
     */
    public static boolean isChineseLanguage(Context context){
        String country = context.getResources().getConfiguration().locale.getCountry();
        if(country.equals("CN")){
            return true;
        }
        return false;
    }

    /**
     * Cached result of getGlassBitmap; stays null if decoding failed, so the next call tries
     * again.
     */
    public static Bitmap sGlassBmp;

    /**
     * Order: cached bitmap, then a decode from sCacheFilePath if one is stored, then a carousel ad
     * lookup, falling back to the built-in drawable when no ads come back or none gives a usable
     * path.
     */
    public static Bitmap getGlassBitmap(Context context){
        if(null != sGlassBmp){
            return sGlassBmp;
        }

        if(!TextUtils.isEmpty(sCacheFilePath)){
            sGlassBmp = decodeGlassBitmap(context, sCacheFilePath);
            return sGlassBmp;
        }

        // The ad is run with null, its resources read, then cleared; only the list returned by
        // GetAdRes is used afterwards.
        CarouselAd ad = new CarouselAd(context);
        ad.Run(null);
        List<AbsAdRes> adRes = ad.GetAdRes(context);

        ad.Clear();

        if(adRes == null || adRes.size() <= 0){
            sGlassBmp = AccountConstant.decodeGlassBitmap(context, R.drawable.home_buil_in_img_a_169);
            return sGlassBmp;
        }

        // Takes the first ad typed "img" that is a ClickAdRes or FullScreenAdRes with a non-empty
        // mAdm array and keeps mAdm[0] as the path; ads of other classes are passed over and the
        // loop goes on.
        for (AbsAdRes res : adRes){
            if(TextUtils.isEmpty(res.mAdType) || !res.mAdType.equals("img")){
                continue;
            }

            if(res instanceof ClickAdRes){
                ClickAdRes tempRes = (ClickAdRes) res;
                if(null == tempRes.mAdm || tempRes.mAdm.length <= 0){
                    continue;
                }
                sCacheFilePath = tempRes.mAdm[0];
                break;
            }else if(res instanceof FullScreenAdRes){
                FullScreenAdRes tempRes = (FullScreenAdRes) res;
                if(null == tempRes.mAdm || tempRes.mAdm.length <= 0) {
                    continue;
                }
                sCacheFilePath = tempRes.mAdm[0];
                break;
            }
        }

        // The path stays empty when no ad matched, which selects the built-in drawable.
        if(TextUtils.isEmpty(sCacheFilePath)){
            sGlassBmp = AccountConstant.decodeGlassBitmap(context, R.drawable.home_buil_in_img_a_169);
            return sGlassBmp;
        }else {
            sGlassBmp = decodeGlassBitmap(context, sCacheFilePath);
            return sGlassBmp;
        }
    }

    /**
     * Decodes res (a file path or a drawable id), makes a mutable ARGB_8888 copy for the filter,
     * applies fakeGlass with the login_glass colour, and recycles the decoded source unless the
     * filter returned that same object; returns null when decoding fails.
     */
    private static Bitmap decodeGlassBitmap(Context context, Object res){
        Bitmap tempBmp = Utils.DecodeImage(context, res, 0, -1.f, -1, -1);
        if(null != tempBmp){
            Bitmap newBmp = tempBmp.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap waterBitmap = filter.fakeGlass(newBmp, ResCompat.getColor(context, R.color.login_glass));
            if(waterBitmap != tempBmp){
                tempBmp.recycle();
            }
            return waterBitmap;
        }
        return null;
    }

    /**
     * Drops both cached references without recycling, so the next getGlassBitmap repeats the ad
     * lookup.
     */
    public static void clearGlassBmp(){
        sGlassBmp = null;
        sCacheFilePath = null;
    }

    /**
     * Source path chosen by getGlassBitmap; once set, later calls decode from it instead of
     * querying ads again.
     */
    public static String sCacheFilePath;

}
