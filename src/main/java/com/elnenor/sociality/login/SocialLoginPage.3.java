package com.elnenor.sociality.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.AliyunApi;
import core.app.cache.CacheHelper;

import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.util.ThirdPartyLoginHelper;
import com.elnenor.album.CommonWebViewPage;
import com.elnenor.album.sites.CommonWebSite;
import com.elnenor.camera21.R;
import com.elnenor.framework.IPageImpl;
import com.elnenor.net.UpdateSwitchMaster;
import com.elnenor.resource.UpdateSwitchRes;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingStorage;
import com.elnenor.sociality.login.contract.LoginSite;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import com.elnenor.socialitylib.bean.register.RegisterBannerInfo;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.statistics.MyBeautyStat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Login and registration page. currentStep selects the visible flow (0 to 4), and switchLoginStep
 * moves between flows with height and slide animations.
 */
public class SocialLoginPage extends IPageImpl<LoginSite>
{
	/**
	 * A back action from the embedded web page closes only that web overlay, not the login page.
	 */
	public class ActionHandler extends CommonWebSite
	{
		@Override
		public void goBack(Context context, HashMap<String, Object> params)
		{
			removeWebViewPage();
		}
	}

	/**
	 * Shared by all instances. showBannerPage copies it into bannerList2, so later changes to this
	 * list do not alter a carousel already on screen.
	 */
	private static ArrayList<RegisterBannerInfo> bannerList;

	private FCClearEditText accountField;
	private TextView loginFailText;
	private LoadingButton loginButton;
	private FrameLayout areaCodeLayout;
	private EditText codeInput;
	private EditText resetCodeEdit;
	private LinearLayout bannerTipLayout;
	private EditText codeField;
	private LinearLayout alternateProtocolRow;
	private EditText confirmPasswordEdit;
	private EditText addressInput;
	private EditText confirmInput;
	private TextView captchaImageText;
	private EditText inviteCodeField;
	private LinearLayout mainLoginLayout;
	private LinearLayout resetPasswordRow;
	private LinearLayout appleRow;
	private TextView changePasswordFailText;
	private LinearLayout extraLoginRow;
	private LoadingButton changePasswordButton;
	private LinearLayout directLoginPanel;
	private ChooseCountryAreaCodePage countryCodePage;
	private CommonWebViewPage webPage;
	private FrameLayout overlayContainer;
	private TextView registerPhoneText;
	private EditText captchaInput;
	private EditText phoneCodeInput;
	private EditText emailEdit;
	private String countryName;
	private EditText captchaEdit;
	private String lastCode;
	private EditText oldPasswordEdit;
	private EditText birthdayEdit;
	private ThirdPartyLoginHelper thirdPartyHelper;
	private TextView resendRegisterText;
	private boolean autoLoginEnabled;
	private ImageView captchaImage;
	private String lastAccount;
	private EditText codeInputField;
	private String newPassword;
	private FrameLayout rootContainer;
	private LinearLayout findPasswordErrorRow;
	private boolean isPrivacyAccepted;
	private RoundedRectBackground roundedBackground;
	private TextView errorText;
	private LinearLayout bannerSheet;
	private LoadingButton registerButton;
	private FrameLayout bodyContainer;
	private FrameLayout loginConfirmContainer;
	private ArrayList<RegisterBannerInfo> bannerList2;
	private FrameLayout alternateLoginPanel;
	private TextView areaCodeLabel;
	private Bitmap avatarBitmap;
	private EditText codeInput2;
	private EditText accountEdit;
	private LinearLayout alternateErrorRow;
	private int bannerHeight;
	private int bannerMarginTop;
	private int currentStep;
	private boolean inputLocked;
	private boolean bannerRequested;
	private boolean isKeyboardShown;
	private boolean backgroundLoading;
	private String countryCode;
	private boolean errorShown;
	private Handler uiHandler;
	private UpdateSwitchMaster switchMaster;


	private void showBannerPage()
	{
		// Cleared first because switchLoginStep ignores requests while bannerRequested is set.
		bannerRequested = false;
		if (bannerList != null)
		{
			bannerList2 = new ArrayList<>();
			bannerList2.addAll(bannerList);
		}
		// Adds a single placeholder entry when there is no banner data, so the carousel always has
		// at least one item to show.
		if (bannerList2 == null || bannerList2.size() <= 0)
		{
			bannerList2 = new ArrayList<>();
			RegisterBannerInfo info = new RegisterBannerInfo();
			info.carousel_image = "res1";
			bannerList2.add(info);
		}
		buildLayout();
		bannerSheet.setVisibility(View.VISIBLE);
		// Slides the sheet from the bottom of the screen (offset screenHeight) to its place (0)
		// over 200 ms.
		ViewAnimHelper.slideIn(bannerSheet, false, DisplayUtils.screenHeight, 0, 200, 0);
		if (bannerList2 != null && bannerList2.size() > 0)
		{
			scheduleBannerSlide();
		}
	}

	/**
	 * Runs on the UI thread, posted by loadUserInfoAndFinish. A null userInfo means the login
	 * failed, and each step then resets its own button and error row.
	 */
	private void handleLoginResult(AppSideUserInfo userInfo, String phone, String code)
	{
		if (userInfo != null)
		{
			SettingInfo settings = SettingStorage.getSettingsCompat(getContext());
			if (settings != null)
			{
				// In step 0 with auto login, the login type is taken from the lastAccount marker.
				// Step 4 only updates the mobile login state. Every other step stores the chosen
				// country and the APP login type.
				if (currentStep == 0 && autoLoginEnabled)
				{
					if (!TextUtils.isEmpty(lastAccount) && lastAccount.equals("third_login_sina"))
						settings.setLoginType(SettingInfo.LoginType.SINA);
					else if (!TextUtils.isEmpty(lastAccount) && lastAccount.equals("third_login_weixin"))
						settings.setLoginType(SettingInfo.LoginType.WX);
				}
				else if (currentStep == 4)
				{
					setMobilLoginState(true);
				}
				else
				{
					settings.setCountryName(countryName);
					settings.setCountryCode(countryCode);
					settings.setLoginType(SettingInfo.LoginType.APP);
				}
				// Stored as the decimal string of epoch milliseconds.
				settings.setLoginTime(System.currentTimeMillis() + "");
				settings.setNickname(userInfo.nickname);
				settings.setUserIcon(userInfo.user_icon);
				// 1 maps to the first label and any other positive value to the second. Zero or a
				// negative value leaves the stored sex unchanged.
				if (userInfo.sexual > 0)
					settings.setSex(userInfo.sexual == 1 ? "男" : "女");
				// Ints are stored as strings, so an unset 0 is saved as "0".
				settings.setBirthdayYear(userInfo.birthday_year + "");
				settings.setBirthdayMonth(userInfo.birthday_month + "");
				settings.setBirthdayDay(userInfo.birthday_day + "");
				settings.setLocationId(userInfo.location_id + "");
				// Settings are persisted before the page moves on to profile editing or account
				// binding.
				SettingStorage.getInstance().commit(getContext());
				MyBeautyStat.recordLogin(getContext());
			}
			requestLoginAction(phone, code);
			CacheHelper.getInstance().clear();
			SocialCenterManager.getInstance().handleEvent(new EventMessage<>(null, 8015));
			// A new profile that still needs editing goes to the user info page along with the
			// avatar. Otherwise the account is bound right away.
			if (userInfo.needToEdit)
			{
				if (site != null)
					((LoginSite) site).openUserInfo(getContext(), avatarBitmap, code, phone);
			}
			else
			{
				bindSocialAccount(code, phone);
			}
		}
		else
		{
			// Steps 0 to 3 clear bannerRequested and re-enable the fields so the user can retry.
			// Step 4 only resets its mobile state. Every failure clears the stored settings.
			switch (currentStep)
			{
			case 0:
				bannerRequested = false;
				setFieldsFocusable(true);
				showTip(getResources().getString(R.string.login_fail));
				SettingStorage.getSettingsCompat(getContext()).clear();
				// The third-party flow in step 0 shows a progress indicator owned by the helper,
				// and it must be dismissed here.
				thirdPartyHelper.dismissProgress();
				break;
			case 2:
				bannerRequested = false;
				setFieldsFocusable(true);
				loginButton.stopLoading();
				loginFailText.setText(getResources().getString(R.string.login_fail));
				alternateErrorRow.setVisibility(View.VISIBLE);
				fadeInView(alternateErrorRow);
				errorShown = true;
				SettingStorage.getSettingsCompat(getContext()).clear();
				break;
			case 1:
				bannerRequested = false;
				setFieldsFocusable(true);
				registerButton.stopLoading();
				errorText.setText(getResources().getString(R.string.registerFail));
				findPasswordErrorRow.setVisibility(View.VISIBLE);
				fadeInView(findPasswordErrorRow);
				errorShown = true;
				SettingStorage.getSettingsCompat(getContext()).clear();
				break;
			case 4:
				setMobilLoginState(false);
				SettingStorage.getSettingsCompat(getContext()).clear();
				break;
			case 3:
				bannerRequested = false;
				setFieldsFocusable(true);
				changePasswordButton.stopLoading();
				changePasswordFailText.setText(getResources().getString(R.string.login_dialogfragment_change_password_fail));
				resetPasswordRow.setVisibility(View.VISIBLE);
				fadeInView(resetPasswordRow);
				errorShown = true;
				SettingStorage.getSettingsCompat(getContext()).clear();
				break;
			}
		}
	}

	private void scheduleBannerSlide()
	{
		if (uiHandler == null)
			return;
		// Advances the banner every 4000 ms. Nothing is scheduled once uiHandler is null.
		uiHandler.postDelayed(() -> refreshBannerOrNext(), 4000);
	}

	/**
	 * Called on the worker thread started by loginInBackground. The result reaches the UI thread
	 * only through uiHandler and is dropped if the handler is gone.
	 */
	private void loadUserInfoAndFinish(String code, String phone)
	{
		AppSideUserInfo userInfo = AliyunApi.fetchAppSideUserInfo(getContext(), code, phone);
		if (uiHandler != null)
			uiHandler.post(() -> handleLoginResult(userInfo, code, phone));
	}

	/**
	 * Ignored while an animation holds inputLocked, while a login result is pending, when the step
	 * is already current, or after uiHandler is cleared.
	 */
	private void switchLoginStep(final int targetStep)
	{
		if (inputLocked || bannerRequested || currentStep == targetStep || uiHandler == null)
			return;
		// Removes a listener left by an earlier transition so it cannot fire when this animation
		// ends.
		roundedBackground.setHeightChangeCompleteListener(null);
		clearFieldsForStep(targetStep);
		switch (currentStep)
		{
		case 0:
			showToastLong(R.string.登录注册_登录注册_登录首页);
			if (targetStep == 1)
			{
				showToastCentered(R.string.登录注册_登录注册_注册验证页);
				// The background starts at the banner sheet height minus the scaled 132 + 24, then
				// animates to the target height.
				roundedBackground.setBackgroundHeightNoAnime(bannerSheet.getHeight() - DisplayUtils.scaleSize(132) - DisplayUtils.scaleSize(24));
				roundedBackground.setVisibility(View.VISIBLE);
				bannerSheet.setVisibility(View.GONE);
				overlayContainer.setVisibility(View.VISIBLE);
				findPasswordErrorRow.setVisibility(View.GONE);
				registerPhoneText.setText("+" + countryCode + " " + countryName);
				inputLocked = true;
				// Target heights are 916 for the register and reset steps and 723 for the confirm
				// step.
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(916), 200, 0);
				ViewAnimHelper.slideInWithFade(overlayContainer, true, DisplayUtils.scaleSize(50), 0, 200, 0);
				setFieldsFocusable(false);
				// The 600 ms delay (300 * 2) is longer than the 200 ms animations, so the inputs
				// appear after the panel has settled.
				uiHandler.postDelayed(() -> showPhoneInput(), 300 * 2);
			}
			else if (targetStep == 2)
			{
				showToastLong(R.string.登录注册_登录注册_确认登录页);
				roundedBackground.setBackgroundHeightNoAnime(bannerSheet.getHeight() - DisplayUtils.scaleSize(132) - DisplayUtils.scaleSize(24));
				roundedBackground.setVisibility(View.VISIBLE);
				bannerSheet.setVisibility(View.GONE);
				loginConfirmContainer.setVisibility(View.VISIBLE);
				alternateErrorRow.setVisibility(View.GONE);
				areaCodeLabel.setText("+" + countryCode + " " + countryName);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(723), 200, 0);
				ViewAnimHelper.slideInWithFade(loginConfirmContainer, true, DisplayUtils.scaleSize(50), 0, 200, 0);
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showPasswordInputThird(), 300 * 2);
			}
			else if (targetStep == 4)
			{
				// This change is immediate, with no animation or lock. Only the step 4 transitions
				// set currentStep directly here.
				bodyContainer.setVisibility(View.GONE);
				directLoginPanel.setVisibility(View.VISIBLE);
				currentStep = 4;
			}
			else if (targetStep == 3)
			{
				showToastCentered(R.string.登录注册_登录注册_找回密码页);
				roundedBackground.setBackgroundHeightNoAnime(bannerSheet.getHeight() - DisplayUtils.scaleSize(132) - DisplayUtils.scaleSize(24));
				roundedBackground.setVisibility(View.VISIBLE);
				bannerSheet.setVisibility(View.GONE);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(916), 200, 0);
				roundedBackground.setHeightChangeCompleteListener(() -> hideAreaCodeBarWithAnim());
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showVerifyCodeInput(), 300 * 2);
			}
			break;
		case 1:
			showToastLong(R.string.登录注册_登录注册_注册验证页);
			// Stops runCountdown's loop when leaving a step that has a resend countdown.
			backgroundLoading = false;
			if (targetStep == 0)
			{
				showToastCentered(R.string.登录注册_登录注册_登录首页);
				roundedBackground.setVisibility(View.GONE);
				overlayContainer.setVisibility(View.GONE);
				bannerSheet.setVisibility(View.VISIBLE);
				appleRow.setVisibility(View.GONE);
				// With the keyboard shown, the alternate panel is used and the slide starts from
				// bannerMarginTop instead of bannerHeight. 940 equals 916 + 24, the height of the
				// panel being left.
				if (isKeyboardShown)
				{
					bodyContainer.setVisibility(View.GONE);
					alternateLoginPanel.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(bannerSheet, false, bannerMarginTop - DisplayUtils.scaleSize(940), 0, 200, 0);
				}
				else
				{
					alternateLoginPanel.setVisibility(View.GONE);
					bodyContainer.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(bannerSheet, false, bannerHeight - DisplayUtils.scaleSize(940), 0, 200, 0);
				}
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showMainInput(), 300);
			}
			else if (targetStep == 2)
			{
				showToastCentered(R.string.登录注册_登录注册_确认登录页);
				overlayContainer.setVisibility(View.GONE);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(723), 200, 0);
				roundedBackground.setHeightChangeCompleteListener(() -> showAreaCodeBar());
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showPasswordInput(), 300 * 2);
			}
			break;
		case 2:
			showToastCentered(R.string.登录注册_登录注册_确认登录页);
			if (targetStep == 0)
			{
				showToastCentered(R.string.登录注册_登录注册_登录首页);
				roundedBackground.setVisibility(View.GONE);
				loginConfirmContainer.setVisibility(View.GONE);
				bannerSheet.setVisibility(View.VISIBLE);
				appleRow.setVisibility(View.GONE);
				if (isKeyboardShown)
				{
					bodyContainer.setVisibility(View.GONE);
					alternateLoginPanel.setVisibility(View.VISIBLE);
					inputLocked = true;
					// 747 equals 723 + 24, the confirm panel height.
					ViewAnimHelper.slideIn(bannerSheet, false, bannerMarginTop - DisplayUtils.scaleSize(747), 0, 200, 0);
				}
				else
				{
					alternateLoginPanel.setVisibility(View.GONE);
					bodyContainer.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(bannerSheet, false, bannerHeight - DisplayUtils.scaleSize(747), 0, 200, 0);
				}
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> resetInputState(), 300);
			}
			else if (targetStep == 3)
			{
				showToastCentered(R.string.登录注册_登录注册_找回密码页);
				loginConfirmContainer.setVisibility(View.GONE);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(916), 200, 0);
				roundedBackground.setHeightChangeCompleteListener(() -> showAreaCodeBarWithAnim());
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showVerifyCodeInputAgain(), 300 * 2);
			}
			break;
		case 4:
			if (targetStep == 0)
			{
				bodyContainer.setVisibility(View.VISIBLE);
				directLoginPanel.setVisibility(View.GONE);
				currentStep = 0;
			}
			break;
		case 3:
			showToastLong(R.string.登录注册_登录注册_找回密码页);
			backgroundLoading = false;
			if (targetStep == 0)
			{
				showToastCentered(R.string.登录注册_登录注册_登录首页);
				roundedBackground.setVisibility(View.GONE);
				areaCodeLayout.setVisibility(View.GONE);
				bannerSheet.setVisibility(View.VISIBLE);
				appleRow.setVisibility(View.GONE);
				if (isKeyboardShown)
				{
					bodyContainer.setVisibility(View.GONE);
					alternateLoginPanel.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(bannerSheet, false, bannerMarginTop - DisplayUtils.scaleSize(940), 0, 200, 0);
				}
				else
				{
					alternateLoginPanel.setVisibility(View.GONE);
					bodyContainer.setVisibility(View.VISIBLE);
					inputLocked = true;
					ViewAnimHelper.slideIn(bannerSheet, false, bannerHeight - DisplayUtils.scaleSize(940), 0, 200, 0);
				}
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> resetInputStateAgain(), 300);
			}
			else if (targetStep == 2)
			{
				showToastCentered(R.string.登录注册_登录注册_确认登录页);
				areaCodeLayout.setVisibility(View.GONE);
				inputLocked = true;
				roundedBackground.setTargetHeight(DisplayUtils.scaleSize(723), 200, 0);
				roundedBackground.setHeightChangeCompleteListener(() -> hideAreaCodeBar());
				setFieldsFocusable(false);
				uiHandler.postDelayed(() -> showPasswordInputAgain(), 300 * 2);
			}
			break;
		}
	}

	private void startBackgroundLoad()
	{
		new Thread(() -> runHideTimer()).start();
	}

	private void clearLoadingFlag()
	{
		isPrivacyAccepted = false;
	}

	/**
	 * Clears the target step's inputs before it is shown. For step 0, a pending countryName is
	 * copied into both account fields once and then discarded.
	 */
	private void clearFieldsForStep(int step)
	{
		switch (step)
		{
		case 0:
			if (this.countryName != null)
			{
				accountEdit.setText(this.countryName);
				accountField.setText(this.countryName);
			}
			this.countryName = null;
			break;
		case 1:
			captchaInput.setText("");
			phoneCodeInput.setText("");
			emailEdit.setText("");
			captchaEdit.setText("");
			oldPasswordEdit.setText("");
			birthdayEdit.setText("");
			codeInputField.setText("");
			lastCode = null;
			break;
		case 2:
			codeInput2.setText("");
			break;
		case 3:
			codeInput.setText("");
			resetCodeEdit.setText("");
			codeField.setText("");
			confirmPasswordEdit.setText("");
			addressInput.setText("");
			confirmInput.setText("");
			inviteCodeField.setText("");
			newPassword = null;
			lastCode = null;
			break;
		}
	}

	private void removeChooseCountryPage()
	{
		if (rootContainer != null && countryCodePage != null)
		{
			rootContainer.removeView(countryCodePage);
			// Nulled after removal so a repeated call does nothing.
			countryCodePage = null;
		}
	}

	/**
	 * Only steps 1 and 3 have a resend label to update.
	 */
	private void updateCountdownText(int seconds)
	{
		switch (currentStep)
		{
		case 0:
			break;
		case 1:
			updateResendText(resendRegisterText, seconds);
			break;
		case 2:
			break;
		case 3:
			updateResendText(captchaImageText, seconds);
			break;
		case 4:
			break;
		}
	}

	private void handleBack()
	{
		showToastLong(R.string.登录首页_主页面_退出登录注册);
		if (currentStep == 0)
		{
			if (uiHandler != null)
			{
				// Locks input so no transition can start during the 200 ms exit slide. finishPage
				// is posted after the same 200 ms.
				inputLocked = true;
				ViewAnimHelper.slideIn(bannerSheet, false, 0, DisplayUtils.screenHeight, 200, 0);
				uiHandler.postDelayed(() -> finishPage(), 200);
			}
			else
			{
				if (site != null)
					((LoginSite) site).closeLogin(getContext());
			}
		}
		else
		{
			if (site != null)
				((LoginSite) site).closeLogin(getContext());
		}
	}

	private void removeWebViewPage()
	{
		if (rootContainer != null && webPage != null)
		{
			rootContainer.removeView(webPage);
			webPage = null;
		}
	}

	// Ticks the 60-second resend countdown once per second while it is active.
	private void runCountdown()
	{
		int remaining = 60;
		// Runs off the UI thread. The loop stops early when backgroundLoading is cleared or
		// uiHandler is gone. Ticks post 59 down to 0.
		while (backgroundLoading && remaining > 0)
		{
			try
			{
				Thread.sleep(1000);
				remaining--;
				if (uiHandler != null)
				{
					// Copied into an effectively final local so the lambda can capture it.
					int tick = remaining;
					uiHandler.post(() -> updateCountdownText(tick));
				}
				else
				{
					break;
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// The flag ends false on every exit path.
		backgroundLoading = false;
	}

	private void fadeInView(View view)
	{
		if (view == null)
			return;
		// The 500 ms lock outlasts the 400 ms shake, then clearLockState runs.
		inputLocked = true;
		ViewAnimHelper.shakeHorizontally(view, 400, 0);
		if (uiHandler != null)
			uiHandler.postDelayed(() -> clearLockState(), 500);
	}

	/**
	 * Builds a single-line password field limited to 20 characters. Only the characters listed in
	 * R.string.rule_password can be typed.
	 */
	private EditText createPasswordEditText(String hint, TextWatcher watcher)
	{
		EditText editText = (EditText) LayoutInflater.from(getContext()).inflate(R.layout.app_layout_edittext, null, false);
		editText.setSingleLine();
		editText.setBackground(null);
		editText.setCursorVisible(true);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		editText.setTextColor(0xff222222);
		editText.setHint(hint);
		editText.setHintTextColor(0x66717171);
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		editText.addTextChangedListener(watcher);
		editText.setKeyListener(new NumberKeyListener()
		{
			@Override
			protected char[] getAcceptedChars()
			{
				return getContext().getString(R.string.rule_password).toCharArray();
			}

			@Override
			public int getInputType()
			{
				// Reports the same input type as the field so the keyboard matches.
				return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}
		});
		return editText;
	}

	private void showQrPanels()
	{
		appleRow.setVisibility(View.GONE);
		extraLoginRow.setVisibility(View.GONE);
		bannerTipLayout.setVisibility(View.VISIBLE);
		alternateProtocolRow.setVisibility(View.VISIBLE);
	}

	private void loginInBackground(String phone, String code)
	{
		// Each call starts its own thread.
		new Thread(() -> loadUserInfoAndFinish(code, phone)).start();
	}

	// True when the first switch entry for the given type exists and is still locked.
	private boolean isSwitchLocked(UpdateSwitchMaster.SwitchType type)
	{
		if (switchMaster == null || type == null)
			return false;
		ArrayList<UpdateSwitchRes> switches = switchMaster.getSwitches(getContext(), type);
		// Only the first entry is checked. An empty list or a null first entry counts as unlocked.
		return switches != null && switches.size() > 0 && switches.get(0) != null && !switches.get(0).unlock;
	}
}
