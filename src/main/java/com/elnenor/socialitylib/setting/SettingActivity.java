/*
 * Runs the main settings screen. Switches start from UserPrefs, and for a logged-in user the
 * presenter loads the server settings, which arrive in showSettingInfo and replace the shared
 * settingInfo, the switch states and the share fields. Each switch change writes both settingInfo
 * and UserPrefs; back saves settingInfo through the presenter for a logged-in user. Most rows and
 * icons send numbered EventMessages to SocialCenterManager. An EventBus subscription shows the
 * cache size, and onDestroy posts the state of the two red dots before tearing down listeners, the
 * handler and the context.
 */
package com.elnenor.socialitylib.setting;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.permission.PermissionHelper;
import app.stats.StatsReporter;
import app.social.common.dialog.DeviceInfo;
import app.dialog.DialogUtils;
import app.dialog.LoginChecker;
import app.dialog.StatusBarUtil;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.dialog.WalletLauncher;

import app.stat.StatHelper;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.datingwalletlib.wallet.manager.WalletManager;
import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;
import com.elnenor.socialitylib.bean.settinginfo.SettingInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.SwitchView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also implements the wallet listener so WalletManager can ask this screen to refresh the buds
 * count.
 */
public class SettingActivity extends BaseActivityV2 implements View.OnClickListener, SettingView,
		WalletManager.BudsCountChangeClickListener
{

	RelativeLayout firstItemLayout, secondItemLayout, thirdItemLayout, helpLayout;
	RelativeLayout fourthItemLayout, budsLayout, accountLayout, messageLayout;
	RelativeLayout shareLayout;//gone
	ImageView backButton, shareChannelIcon1, shareChannelIcon2, shareChannelIcon3,
			shareChannelIcon4;
	SwitchView shieldAddressSwitch, commonContactSwitch, appNotificationSwitch;
	SwitchView soundSwitch, vibrateSwitch;
	TextView budsCountText, cacheSizeText, walletText;
	TextView copyrightText;
	TextView versionText;
	LinearLayout versionLayout;

	ImageView messageDot, budsDot;
	ImageView shareChannelIcon5;

	/**
	 * Refers to this activity until the end of onDestroy sets it to null, so every use must happen
	 * before that.
	 */
	Context context = this;
	/**
	 * Starts as an empty SettingInfo so switch changes have somewhere to go before the server
	 * replies; showSettingInfo replaces it with the loaded object, and onBackPressed saves
	 * whatever it holds.
	 */
	SettingInfo settingInfo = new SettingInfo();
	/**
	 * Counts taps on the version row; onClick shows how it resets.
	 */
	int clickCount = 0;
	Handler handler = new Handler();
	/**
	 * showSettingInfo copies the share fields in; until then they are empty and shareApp treats
	 * the share as an app share.
	 */
	ShareInfo shareInfo = new ShareInfo();

	SettingPresenter2 presenter;

	/**
	 * Track whether each red dot is still showing; onDestroy posts both values with
	 * MINE_SETTING_TIPS.
	 */
	boolean budsDotShown = false,messageDotShown = false;

	private void findViews()
	{

		walletText = (TextView) findViewById(IdRes2.wallet_text);
		backButton = (ImageView) findViewById(IdRes2.back_button);
		shareLayout = (RelativeLayout) findViewById(IdRes2.share_layout);
		//隐藏
		shareLayout.setVisibility(View.GONE);

		budsCountText = (TextView) findViewById(IdRes2.buds_count_text);
		firstItemLayout = (RelativeLayout) findViewById(IdRes2.first_item_layout);
		secondItemLayout = (RelativeLayout) findViewById(IdRes2.second_item_layout);
		helpLayout = (RelativeLayout) findViewById(IdRes2.help_layout);
		thirdItemLayout = (RelativeLayout) findViewById(IdRes2.third_item_layout);
		fourthItemLayout = (RelativeLayout) findViewById(IdRes2.fourth_item_layout);
		accountLayout = (RelativeLayout) findViewById(IdRes2.account_layout);
		shieldAddressSwitch = (SwitchView) findViewById(IdRes2.shield_address_switch);
		commonContactSwitch = (SwitchView) findViewById(IdRes2.common_contact_switch);
		appNotificationSwitch = (SwitchView) findViewById(IdRes2.app_notification_switch);
		soundSwitch = (SwitchView) findViewById(IdRes2.sound_switch);
		vibrateSwitch = (SwitchView) findViewById(IdRes2.vibrate_switch);
		vibrateSwitch = (SwitchView) findViewById(IdRes2.vibrate_switch);
		vibrateSwitch = (SwitchView) findViewById(IdRes2.vibrate_switch);
		budsLayout = (RelativeLayout) findViewById(IdRes2.buds_layout);
		messageLayout = (RelativeLayout) findViewById(IdRes2.message_layout);
		cacheSizeText = (TextView) findViewById(IdRes2.cache_size_text);
		shareChannelIcon2 = (ImageView) findViewById(IdRes2.share_channel_icon_2);
		shareChannelIcon5 = (ImageView) findViewById(IdRes2.share_channel_icon_5);
		shareChannelIcon1 = (ImageView) findViewById(IdRes2.share_channel_icon_1);
		shareChannelIcon4 = (ImageView) findViewById(IdRes2.share_channel_icon_4);
		shareChannelIcon3 = (ImageView) findViewById(IdRes2.share_channel_icon_3);
		versionText = (TextView) findViewById(IdRes2.version_text);
		copyrightText = (TextView) findViewById(IdRes2.copyright_text);
		versionLayout = (LinearLayout) findViewById(IdRes2.version_layout);

		messageDot = (ImageView) findViewById(IdRes2.message_dot);
		budsDot = (ImageView) findViewById(IdRes2.buds_dot);
	}

	private void bindListeners()
	{
		backButton.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		firstItemLayout.setOnClickListener(this);
		secondItemLayout.setOnClickListener(this);
		thirdItemLayout.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		fourthItemLayout.setOnClickListener(this);
		budsLayout.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		shareChannelIcon2.setOnClickListener(this);
		shareChannelIcon5.setOnClickListener(this);
		shareChannelIcon1.setOnClickListener(this);
		shareChannelIcon3.setOnClickListener(this);
		shareChannelIcon4.setOnClickListener(this);
		versionLayout.setOnClickListener(this);

		// The back button shrinks to 0.8 when pressed and the account row to 0.9; the other rows
		// and icons use the shared default press listener.
		backButton.setOnTouchListener(ViewUtils.scalePressFeedback(0.8f));

		shareLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
		firstItemLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
		secondItemLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
		thirdItemLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
		helpLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
		fourthItemLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
		budsLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());
		accountLayout.setOnTouchListener(ViewUtils.scalePressFeedback(0.9f));
		messageLayout.setOnTouchListener(ViewUtils.createDefaultPressListener());

		shareChannelIcon2.setOnTouchListener(ViewUtils.createDefaultPressListener());
		shareChannelIcon5.setOnTouchListener(ViewUtils.createDefaultPressListener());
		shareChannelIcon1.setOnTouchListener(ViewUtils.createDefaultPressListener());
		shareChannelIcon3.setOnTouchListener(ViewUtils.createDefaultPressListener());
		shareChannelIcon4.setOnTouchListener(ViewUtils.createDefaultPressListener());
	}

	/**
	 * Reports three preference flags as strings keyed by stat name; any exception is printed and
	 * dropped so a failed report cannot break onDestroy, which calls this.
	 */
	private void trackSettingStates()
	{
		HashMap<String, String> map = new HashMap<>();
		try
		{
			// Each flag maps to one of two fixed strings, the first when the flag is true.
			map.put("push_setting", UserPrefs.isAppNoticeState(context) ? "开" : "关");
			map.put("contrast_Shield", UserPrefs.isContactState(context) ? "开" : "关");
			map.put("contrast_notice", UserPrefs.isSameContactState(context) ? "开" : "关");
			StatsReporter.reportSettings(this, map);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void restoreSettings()
	{
		// Only the notification, sound and vibrate switches are set from UserPrefs; the two
		// contact switches take their state from showSettingInfo.
		appNotificationSwitch.setSwitchState(UserPrefs.isAppNoticeState(context));
		soundSwitch.setSwitchState(UserPrefs.isSoundState(context));
		vibrateSwitch.setSwitchState(UserPrefs.isVibrateState(context));
		walletText.setText(UserPrefs.getUsername(context));

		// A dot shows only when its tip flag is set in UserPrefs; the matching field records that
		// it is visible.
		if (UserPrefs.isSettingUserTips(context)){
			budsDot.setVisibility(View.VISIBLE);
			budsDotShown = true;
		}
		if (UserPrefs.isSettingCameraTips(context)){
			messageDot.setVisibility(View.VISIBLE);
			messageDotShown = true;
		}

		// Each switch listener updates both the in-memory settingInfo and UserPrefs, so the value
		// saved on back matches the local preference.
		shieldAddressSwitch.setOnSwitchChangeListener(new SwitchView.SwitchChangeAdapter()
		{
			@Override
			public void onAnimated(final boolean checked)
			{
				if (settingInfo != null)
				{
					settingInfo.shield_address = checked;
				}
				// Written before the permission answer; onDenied overwrites it with false.
				UserPrefs.setContactState(context, checked);
				if (checked)
				{
					PermissionHelper.request(new String[]{Manifest.permission.READ_CONTACTS},
							SettingActivity.this, new PermissionHelper.PermissionCallback()
									{
										@Override
										public void onGranted()
										{
											UserPrefs.setContactState(context, checked);
										}

										@Override
										public void onDenied()
										{
											// A denial rolls back the switch, settingInfo and the
											// preference together.
											shieldAddressSwitch.animateToOff(false);
											if (settingInfo != null)
											{
												settingInfo.shield_address = false;
											}
											UserPrefs.setContactState(context, false);
										}
									}
					);
				}
			}
		});

		// Same permission flow as the switch above, applied to the common-contact warning flag.
		commonContactSwitch.setOnSwitchChangeListener(new SwitchView.SwitchChangeAdapter()
		{
			@Override
			public void onAnimated(final boolean checked)
			{
				if (settingInfo != null)
				{
					settingInfo.common_contact_warn = checked;
				}
				UserPrefs.setSameContactState(context, checked);
				if (checked)
				{
					PermissionHelper.request(new String[]{Manifest.permission.READ_CONTACTS},
							SettingActivity.this, new PermissionHelper.PermissionCallback()
									{
										@Override
										public void onGranted()
										{
											UserPrefs.setSameContactState(context, checked);
										}

										@Override
										public void onDenied()
										{
											commonContactSwitch.animateToOff(false);
											if (settingInfo != null)
											{
												settingInfo.common_contact_warn = false;
											}
											UserPrefs.setSameContactState(context, false);
										}
									}
					);
				}
			}
		});

		// The last three switches need no permission and just mirror their value into settingInfo
		// and UserPrefs.
		appNotificationSwitch.setOnSwitchChangeListener(
				new SwitchView.SwitchChangeAdapter()
				{
					@Override
					public void onAnimated(boolean checked)
					{
						if (settingInfo != null)
						{
							settingInfo.app_notification = checked;
						}
						UserPrefs.setAppNoticeState(context, checked);
					}
				}
		);

		soundSwitch.setOnSwitchChangeListener(
				new SwitchView.SwitchChangeAdapter()
				{
					@Override
					public void onAnimated(boolean checked)
					{
						if (settingInfo != null)
						{
							settingInfo.sound = checked;
						}
						UserPrefs.setSoundState(context, checked);
					}
				}
		);

		vibrateSwitch.setOnSwitchChangeListener(
				new SwitchView.SwitchChangeAdapter()
				{
					@Override
					public void onAnimated(boolean checked)
					{
						if (settingInfo != null)
						{
							settingInfo.vibrate = checked;
						}
						UserPrefs.setVibrateState(context, checked);
					}
				}
		);

		showVersionInfo();

		requestSettingInfo();
	}

	private void requestSettingInfo()
	{
		// Sends event 8022 with no payload to SocialCenterManager.
		com.elnenor.socialitylib.socialcenter.EventMessage<Object> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(null, 8022);
		SocialCenterManager.getInstance().handleEvent(message);
	}

	private void showVersionInfo()
	{
		String version;
		// Beta builds put the real version in parentheses after the fixed prefix 88.8.8. Example:
		// version name 2.3.0 with suffix -b gives 88.8.8(2.3.0-b), while a release build gives
		// 2.3.0-b; both then go through the version_format string.
		if (SocialCenterManager.getInstance().isBeta())
		{
			String id = DeviceInfo.getVersionSuffix();
			String versionName = "88.8.8(" + FileUtils2.getVersionName(context) + id + ")";
			version = context.getString(StringRes2.version_format, versionName);
		}
		else
		{
			String id = DeviceInfo.getVersionSuffix();
			String versionName = FileUtils2.getVersionName(context) + id;
			version = context.getString(StringRes2.version_format, versionName);
		}
		versionText.setText(version);
		// setLetterSpacing exists only from API 21, hence the check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			versionText.setLetterSpacing(0.2f);
		}
		// Shows the current year followed by a space and 21; Locale.ENGLISH keeps the digits ASCII
		// whatever the device locale.
		copyrightText.setText(String.format(Locale.ENGLISH, "%d 21", Calendar.getInstance().get
				(Calendar.YEAR)));
	}

	private void shareApp(int channel)
	{
		// isShareApp is true when the user is not logged in or no invite page URL has been loaded;
		// a logged-in user with invite_page_url set gives false.
		shareInfo.isShareApp = !LoginChecker.checkLoginAndPrompt(context, false) || TextUtils
				.isEmpty(shareInfo.invite_page_url);
		shareInfo.share_channel = channel;
		// The payload for event 8001 is a map holding the context and the shared ShareInfo, whose
		// channel was just set.
		HashMap<String, Object> args = new HashMap<>();
		args.put("context", context);
		args.put("shareinfo", shareInfo);
		com.elnenor.socialitylib.socialcenter.EventMessage<Object> message2 = new com.elnenor.socialitylib.socialcenter.EventMessage<>(args, 8001);
		SocialCenterManager.getInstance().handleEvent(message2);
	}

	public void initPresenter()
	{
		presenter = new SettingPresenter2(context);
		presenter.attachView(this);
		// The server settings and the wallet listener are set up only for a logged-in user;
		// onActivityResult repeats these steps after a successful 8007 result.
		if (LoginChecker.checkLoginAndPrompt(context,false)){
			presenter.loadSettings();
			WalletManager.getInstance().setOnWalletBudsCountChangeClickListener(this);
		}
	}

	@Override
	public void onBudsCountChangeClick()
	{
		// Fetches the current amount for the stored user id and writes it to budsCountText when
		// the callback fires.
		WalletLauncher.fetchVirtualMoney(UserPrefs.getUserId(context), new WalletLauncher
				.AmountCallback()
		{
			@Override
			public void onAmount(int amount)
			{
				budsCountText.setText(amount + "");
			}
		});
	}

	/**
	 * Runs on the main thread because it updates a view.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void Event(EventMessage msg)
	{
		EventId id = msg.getEventId();
		Object args[] = msg.getArgs();
		// Only GET_CACHE_SIZE is handled and other ids are ignored; args[0] is shown through
		// string concatenation, so any type works and null shows as "null".
		if (id == EventId.GET_CACHE_SIZE)
		{
			//缓存大小
			cacheSizeText.setText(args[0] + "");
			return;
		}
	}

	@Override
	public void onBackPressed()
	{
		// super runs first and starts finishing; the save below still runs, but only for a
		// logged-in user with a presenter.
		super.onBackPressed();
		if (settingInfo == null || !LoginChecker.checkLoginAndPrompt(context, false) || presenter == null)
		{
			return;
		}
		presenter.saveSettings(settingInfo);
	}

	@Override
	public void onClick(View v)
	{
		if (v == backButton)
		{
			// The back arrow takes the same path as the system back button, including the save.
			onBackPressed();
		}
		else if (v == shareLayout)
		{
			if (LoginChecker.checkLogin(context))
			{
				StatHelper.onEventRes(context, StringRes2.stat_recharge);
				WalletLauncher.openRecharging(context, UserPrefs.getUserId(context));
			}
		}
		else if (v == budsLayout)
		{
			if (LoginChecker.checkLogin(context))
			{
				com.elnenor.socialitylib.socialcenter.EventMessage<Context> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(context, 8020);
				SocialCenterManager.getInstance().handleEvent(message);
			}
			// The dot is cleared whether or not the login check passed.
			budsDotShown = false;
			budsDot.setVisibility(View.GONE);
			StatHelper.onEventRes(context, StringRes2.stat_buds);
		}
		else if (v == messageLayout)
		{
			messageDotShown = false;
			messageDot.setVisibility(View.GONE);
			com.elnenor.socialitylib.socialcenter.EventMessage<Context> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(context, 8021);
			SocialCenterManager.getInstance().handleEvent(message);
		}
		else if (v == firstItemLayout)
		{
			// Rows 0, 1, 3 and 4 send event 8019 with their index at once; index 2, the help row,
			// is sent only from a confirm dialog.
			com.elnenor.socialitylib.socialcenter.EventMessage<Integer> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(0, 8019);
			SocialCenterManager.getInstance().handleEvent(message);
		}
		else if (v == secondItemLayout)
		{
			com.elnenor.socialitylib.socialcenter.EventMessage<Integer> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(1, 8019);
			SocialCenterManager.getInstance().handleEvent(message);
		}
		else if (v == helpLayout)
		{
			DialogUtils.showConfirmCancelDialog(context, helpLayout, new View
					.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					com.elnenor.socialitylib.socialcenter.EventMessage<Integer> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(2, 8019);
					SocialCenterManager.getInstance().handleEvent(message);
				}
			});
		}
		else if (v == thirdItemLayout)
		{
			com.elnenor.socialitylib.socialcenter.EventMessage<Integer> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(3, 8019);
			SocialCenterManager.getInstance().handleEvent(message);
		}
		else if (v == fourthItemLayout)
		{
			com.elnenor.socialitylib.socialcenter.EventMessage<Integer> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(4, 8019);
			SocialCenterManager.getInstance().handleEvent(message);
		}
		else if (v == accountLayout)
		{
			// The stat event fires on the tap, before the user confirms; event 8000 is sent only
			// from the dialog's confirm listener.
			StatHelper.onEventRes(context, StringRes2.stat_logout);
			DialogUtils.showNotifyConfirm(context, accountLayout, new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					com.elnenor.socialitylib.socialcenter.EventMessage<Context> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(context, 8000);
					SocialCenterManager.getInstance().handleEvent(message);
				}
			});
		}
		else if (shareChannelIcon2 == v)
		{
			// Each share icon passes its own channel number, 1 to 5, to shareApp.
			shareApp(2);
		}
		else if (shareChannelIcon5 == v)
		{
			shareApp(5);
		}
		else if (shareChannelIcon1 == v)
		{
			shareApp(1);
		}
		else if (shareChannelIcon4 == v)
		{
			shareApp(4);
		}
		else if (shareChannelIcon3 == v)
		{
			shareApp(3);
		}
		else if (versionLayout == v)
		{
			//600ms 内连续点击超过6次
			handler.removeCallbacksAndMessages(null);
			// Each tap cancels the pending reset and schedules a new one 600 ms later, so the
			// count survives only while taps come under 600 ms apart. Trace: seven taps 300 ms
			// apart bring clickCount to 7 on the seventh, which is above 6, so event 8023 is sent
			// and the count restarts at 0. A 700 ms pause after the third tap resets the count to
			// 0 first.
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					clickCount = 0;
				}
			}, 600);
			if ((++clickCount) > 6)
			{
				clickCount = 0;
				com.elnenor.socialitylib.socialcenter.EventMessage<Context> message = new com.elnenor.socialitylib.socialcenter.EventMessage<>(context, 8023);
				SocialCenterManager.getInstance().handleEvent(message);
			}
		}
	}


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.activity_setting);
		StatusBarUtil.fitStatusBarLight(this);
		// findViews must come first because every later step touches the views.
		findViews();
		bindListeners();
		initPresenter();
		restoreSettings();
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onDestroy()
	{
		// Posts the final state of both dots first, so the receiver learns which dots the user
		// cleared on this screen.
		EventBus.getDefault().post(new EventMessage(EventId.MINE_SETTING_TIPS,budsDotShown,messageDotShown));
		if (presenter != null)
		{
			presenter.detachView();
		}
		EventBus.getDefault().unregister(this);
		// Reporting and the stat event use context, so they run before context is set to null
		// below.
		trackSettingStates();
		StatHelper.onEventRes(context, StringRes2.stat_setting_exit);
		// Removes this activity from the WalletManager singleton so it no longer calls back into a
		// destroyed screen.
		WalletManager.getInstance().setOnWalletBudsCountChangeClickListener(null);
		if (handler != null)
		{
			// Drops any pending version-tap reset before the handler is released.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		context = null;
		super.onDestroy();
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Checked on every resume, so the account row follows the current login state each time
		// the screen returns to the foreground.
		if (!LoginChecker.checkLoginAndPrompt(context, false)){
			accountLayout.setVisibility(View.GONE);
		}else{
			accountLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void showSettingInfo(final SettingInfo info)
	{
		// A null reply leaves the current settingInfo and switches unchanged.
		if (info == null)
		{
			return;
		}
		// From here on, switch changes edit this loaded object, which onBackPressed saves;
		// info.share must be non-null, since its fields are read without a check.
		settingInfo = info;
		shareInfo.share_title = info.share.share_title;
		shareInfo.share_img = info.share.share_img;
		shareInfo.share_content = info.share.share_content;
		shareInfo.share_letters = info.share.share_letters;
		shareInfo.invite_page_url = info.share.invite_page_url;

		shieldAddressSwitch.setSwitchState(info.shield_address);
		commonContactSwitch.setSwitchState(info.common_contact_warn);
		appNotificationSwitch.setSwitchState(info.app_notification);
		soundSwitch.setSwitchState(info.sound);
		vibrateSwitch.setSwitchState(info.vibrate);
		budsCountText.setText(info.user_bud + "");
		// The loaded voice_call value is stored as the message news count in UserPrefs.
		UserPrefs.setMessageNewsCount(this, info.voice_call);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// For request 8007 with RESULT_OK, this sends event 8015 and then does what initPresenter
		// skipped for a logged-out user: registers the wallet listener, refreshes the user name
		// and loads the settings.
		if (8007 == requestCode && Activity.RESULT_OK == resultCode)
		{
			com.elnenor.socialitylib.socialcenter.EventMessage<Object> message2 = new com.elnenor.socialitylib.socialcenter.EventMessage<>(null, 8015);
			SocialCenterManager.getInstance().handleEvent(message2);
			WalletManager.getInstance().setOnWalletBudsCountChangeClickListener(this);
			walletText.setText(UserPrefs.getUsername(context));
			presenter.loadSettings();
		}
	}
}
