/*
 * Handles the results of account requests, told apart by request name. A successful get_user_info
 * response is parsed and stored, and a successful refresh_token response stores the new token and
 * then calls AccountConstant.getLoginUserInfo. A get_user_info failure with code 55953 or 55954
 * starts a token refresh. Any refresh_token failure shows a login-expired dialog, whose confirm
 * clears the stored login and then refreshes or reopens the home page.
 */
package com.elnenor.account.util;

import android.app.Activity;
import android.content.Context;

import cn.garmevio.framework.IPage;

import com.elnenor.account.been.GetUsrInfoBeen;
import com.elnenor.account.been.RefreshTokenBeen;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.camera21.R;
import com.elnenor.framework.ActivityProvider;
import com.elnenor.home.HomePageMain;
import com.elnenor.home.site.HomePageSite;
import com.elnenor.setting.SettingInfo2;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class AccountCallbackListener extends EmptyStub implements CallbackListener {
	public Context mContext;

	public AccountCallbackListener(Context context) {
		mContext = context;
	}

	/**
	 * 请求成功时回调
	 *
	 * @param data    返回给app的数据
	 * @param request 接口名称
	 */
	@Override
	public void success(JSONObject data, String request) {
		if(request != null && request.equals("get_user_info")) {
			//保存用户信息
			GetUsrInfoBeen been = ValidationUtils.parseJson(data.toString(),
					GetUsrInfoBeen.class);
			// The parsed bean is saved with the listener's context; other request names are
			// ignored.
			AccountConstant.saveGetUserInfo(mContext, been);
		} else if(request != null && request.equals("refresh_token")) {
			RefreshTokenBeen refreshTokenBeen =
					ValidationUtils.parseJson(data.toString(), RefreshTokenBeen.class);
			AccountConstant.saveRefreshUserInfo(mContext, refreshTokenBeen);
			AccountConstant.getLoginUserInfo(mContext);
		}
	}

	/**
	 * 请求失败时回调
	 *
	 * @param returnCode 返回给app的系统码
	 * @param errMsg     返回给app的错误描述信息
	 * @param request    接口名称
	 */
	@Override
	public void failure(int returnCode, String errMsg, String request) {
		if(request.equals("get_user_info")) {
			//token失效 获取新token
			switch(returnCode) {
				case 55953:
				case 55954:
					AccountConstant.refreshLoginUserToken(mContext);
					break;
			}
		} else if(request.equals("refresh_token")) {
			// Every code, 55955 included, shows the same dialog.
			switch(returnCode) {
				case 55955:
					showLoginExpireDlg();
					break;
				default:
					showLoginExpireDlg();
					break;
			}
		}
	}

	public void showLoginExpireDlg() {
		// Only an Activity that is not finishing can host the dialog; any other context skips it
		// without notice.
		if(mContext != null && mContext instanceof Activity) {
			if(((Activity)mContext).isFinishing()) {
				return;
			}
			ManDialog dlg = ManDialog.getInstance(mContext, 9);
			dlg.setTitleTip(
					mContext.getResources().getString(R.string.login_expire_tip));
			dlg.setDialogItemClickListener(new ManDialog.OnDialogItemClick() {
				@Override
				public void onConfirm(ManDialog dialog) {
					// ClearPoco2 runs before any navigation, whichever branch follows.
					SettingInfo2.GetSettingInfo(mContext).ClearPoco2();
					if(mContext != null && mContext instanceof Activity) {
						Activity activity = (Activity)mContext;
						if(activity != null) {
							// A HomePageMain on top is refreshed in place and any other page is
							// left alone; with no top page, the home site is opened with show_type
							// 1.
							IPage page = ActivityProvider.getTopPage(activity);
							if(page != null) {
								if(page instanceof HomePageMain) {
									((HomePageMain)page).refreshHomeView();
								}
							} else {
								HashMap<String, Object> params = new HashMap<>();
								params.put("show_type", 1);
								ActivityProvider.openSite(activity, true,
										HomePageSite.class, params, 0);
							}
						}
					}
				}

				@Override
				public void onCancel(ManDialog dialog) {

				}
			});
			dlg.show();
		}
	}
}
