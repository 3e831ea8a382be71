/*
 * Opens the login activity and ends it with a result for the caller. Every static
 * openLoginActivity overload passes its arguments on to the six-argument version. That version
 * sets the shared static flag LoginActivity.isShowing so that a second open is ignored. The
 * instance methods are called from the running activity: each clears that flag, then finishes with
 * RESULT_OK or RESULT_CANCELED, and onLogin packs account fields from stored settings into the
 * result Intent.
 */
package com.elnenor.account.site.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.UserPrefs;

import cn.garmevio.framework2.BaseActivitySite;
import cn.garmevio.imagecore.ImageProcessJni;
import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.account.activity.LoginActivity;
import com.elnenor.account.util.AccountHelper;
import com.elnenor.camera21.R;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.framework.MyApplication;
import com.elnenor.net.ResultCallback;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.login.SocialLoginPage;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;

import java.io.ByteArrayOutputStream;

public class LoginActivitySite extends AbsLoginActivitySite
{
	private static final long serialVersionUID = -414171490358922227L;

	public static void openLoginActivity(Context context, String type, String fromSource, Bitmap backgroundBmp) {
		// Defaults to needblur true and request code 65281.
		openLoginActivity(context, type, fromSource, backgroundBmp, true, 65281);
	}
	
	public static void openLoginActivity(Context context, String type, Bitmap backgroundBmp) {
		// Uses "normal" as the source, so the social-login path attaches a background image.
		openLoginActivity(context, type, "normal", backgroundBmp, true, 65281);
	}
	
	public static void openLoginActivity(Context context, String type, Bitmap backgroundBmp, int requestCode) {
		openLoginActivity(context, type, "normal", backgroundBmp, true, requestCode);
	}

	/**
	 * Does nothing when context is null or a login activity is already showing; otherwise context
	 * must be an Activity, because it is cast to one below.
	 */
	public static void openLoginActivity(final Context context, String type, String fromSource, Bitmap backgroundBmp,boolean needblur, int requestCode) {
		if (context == null || LoginActivity.isShowing){
			return;
		}
		Intent intent = new Intent();
		// Any type other than "bind" or "social_login", including null or empty, becomes
		// "social_login"; for example "login" is opened as "social_login".
		if (type != null && type.length() > 0) {
			if (type.equals("bind") || type.equals("social_login")) {
				type = type;
			}
			else {
				type = "social_login";
			}
		}
		else {
			type = "social_login";
		}
		
		intent.putExtra("type", type);
		// The "come_from" extra is only added when fromSource is non-empty.
		if(!TextUtils.isEmpty(fromSource)){
			intent.putExtra("come_from", fromSource);
		}
		BaseActivitySite.setClass(intent, context, LoginActivitySite.class);
		// The "bind" path slides in from the right and never attaches a background.
		if(!type.equals("social_login")){
			LoginActivity.isShowing = true;
			((Activity)context).startActivityForResult(intent, requestCode);
			((Activity)context).overridePendingTransition(R.anim.activity_open_enter_right_come_in, R.anim.activity_close_exit_static);
		}
		else{
			// The flag is set before starting; it is cleared again only by the instance methods
			// below.
			LoginActivity.isShowing = true;
			//预加载banner资源
			SocialLoginPage.preloadBanners(context);
			// Only the "normal" source gets a background image; other sources open with no
			// background extra.
			if (!TextUtils.isEmpty(fromSource) && fromSource.equals("normal")) {
				// A missing or recycled bitmap is replaced by a blurred screen capture when
				// needblur is true, else dropped.
				if (backgroundBmp == null || backgroundBmp.isRecycled())
				{
					if (needblur){
						backgroundBmp = FileUtils2.captureScreen((Activity)context, DisplayUtils.screenWidth, DisplayUtils.screenHeight);
						backgroundBmp = ImageProcessJni.fakeGlass(backgroundBmp, 0x80000000);
					}else{
						backgroundBmp = null;
					}
				}

				if (backgroundBmp != null && !backgroundBmp.isRecycled())
				{
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					// Encoded at JPEG quality 100 and passed as raw bytes in the "background"
					// extra.
					backgroundBmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
					intent.putExtra("background", os.toByteArray());
				}
			}
			((Activity)context).startActivityForResult(intent, requestCode);
			((Activity)context).overridePendingTransition(0, 0);
		}
	}
	
	/**
	 * Saves the token and user id to UserPrefs before routing, so the user-info page can read
	 * them.
	 */
	public void openSocialUserInfoPage(Context context, Bitmap bitmap, String token, String user_id){
		LoginActivity.isShowing = false;
		UserPrefs.setToken(context, token);
		UserPrefs.setUserId(context, user_id);
		ActivityRouter.openActivity(context, ActivityRoutes.SOCIAL_USER_INFO, null, 65286, 1);
	}

	@Override
	public void onBack(Activity activity){
		LoginActivity.isShowing = false;
		ActivityProvider.finishActivity(activity, Activity.RESULT_CANCELED, null);
		activity.overridePendingTransition(0, R.anim.activity_close_exit_right_out);
	}
	
	/**
	 * If reading the settings throws, the error is printed and the activity still finishes with
	 * RESULT_OK, carrying only the extras added before the failure.
	 */
	@Override
	public void onLogin(Activity activity){
		LoginActivity.isShowing = false;
		Intent data = new Intent();
		try
		{
			SettingInfo settings = SettingStorage.getSettingsCompat(activity);
			data.putExtra("account_id", settings.getUserId(false));
			data.putExtra("account_token", settings.getToken(false));
			data.putExtra("account_nick_name", settings.getNickname());
			data.putExtra("account_phone", settings.getPhone());
			data.putExtra("account_sex", settings.getSex());	
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		ActivityProvider.finishActivity(activity, Activity.RESULT_OK, data);
		activity.overridePendingTransition(0, R.anim.activity_close_exit_right_out);
	}

	/**
	 * Saves the token and id, starts a fetch of the dating fields whose callbacks do nothing,
	 * reloads the cartoon avatar, then finishes with the caller's data and no animation.
	 */
	public void finishSocialLogin(Activity activity, Intent data, String token, String augurId)
	{
		LoginActivity.isShowing = false;
		UserPrefs.setToken(activity, token);
		UserPrefs.setUserId(activity, augurId);
		//登录成功时重新拉取交友字段
		SettingStorage.fetchDatingField(MyApplication.getApp().getApplicationContext(), new ResultCallback<FriendFieldInfo>() {
			@Override
			public void onSuccess(FriendFieldInfo result) {
			}

			@Override
			public void onFailure() {

			}
		});
		AccountHelper.loadCartoonAvatar(MyApplication.getApp(), null);
		ActivityProvider.finishActivity(activity, Activity.RESULT_OK, data);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Cancels the login but still hands data back to the caller.
	 */
	public void closeSocialLogin(Activity activity, Intent data) {
		LoginActivity.isShowing = false;
		ActivityProvider.finishActivity(activity, Activity.RESULT_CANCELED, data);
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * The activity class this site is bound to.
	 */
	@Override
	public Class<? extends Activity> getActivityClass() {
		return LoginActivity.class;
	}

}
