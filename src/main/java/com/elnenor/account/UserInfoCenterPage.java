/*
 * Shows and edits the logged-in user's profile: avatar, nickname, sex, area and birthday. The
 * constructor builds the views first, then fills them from the saved settings, then starts a
 * background fetch whose result is posted back to the UI thread, saved and shown again. Edits
 * arrive through onNotify or settingListener. Each changed field is sent as its own update
 * request, tagged with a string. updateCallback uses that tag to copy the pending value into the
 * current field, refresh the row and save the settings. A hidden edit row appears when the server
 * asks for it, and its editor result is applied in onPageResult. Every exit goes through
 * finishWithResult.
 */
package com.elnenor.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.ColorUtils;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.imagecore.ImageProcessJni;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ShareData;

import app.api.AliyunApi;
import app.dialog.UserPrefs;

import com.elnenor.account.site.UserInfoCenterPageSite;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.album.customview.SliderCloseView;
import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.beautyaccount.HttpRequest;
import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.RequestParam;
import com.elnenor.camera21.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.theme.ThemeColors;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.SettingInfo;
import com.elnenor.setting.SettingPage;
import com.elnenor.setting.CustomView.LocationUtils;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import app.router.ActivityRoutes;
import com.elnenor.socialitylib.socialcenter.SocialCenterKeys;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import app.dialog.ActivityRouter;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.BitmapLoader;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.LanguageUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料中心页
 */

public class UserInfoCenterPage extends SlideClosePage implements View.OnClickListener
{
	/**
	 * Cast from the BaseSite passed to the constructor, so any other site type fails with
	 * ClassCastException before the page is built.
	 */
	private UserInfoCenterPageSite site;
	private Context context;

	/**
	 * initViews must run before loadUserInfo, because loadUserInfo writes straight into the text
	 * views and the avatar that initViews creates.
	 */
	public UserInfoCenterPage(Context context, BaseSite site)
	{
		super(context, site);
		this.site = (UserInfoCenterPageSite) site;
		this.context = context;
		initViews();
		loadUserInfo();

		// The page-start statistic uses the resource entry name as the page key; onPageClose ends
		// it with the same key.
		StatService.onPageStart(MyApplication.getInstance(), getResources().getResourceEntryName(R.integer.个人资料页));
	}

	private FrameLayout rootLayout;
	private ImageView headIconView;
	private RelativeLayout nicknameArea;
	private RelativeLayout sexArea;
	private RelativeLayout locationArea;
	private RelativeLayout birthArea;
	private RelativeLayout quitArea;
	private FrameLayout headIconArea;

	private TextView nicknameText;
	private TextView sexText;
	private TextView locationText;
	private TextView birthText;
	private SliderCloseView sliderCloseView;
	private boolean sliderOpen;

	/**
	 * Only onPageClosed does anything here: if the overlay still reports a page shown, it closes
	 * that page, clears sliderOpen and hides the overlay.
	 */
	private SliderCloseView.SliderListener sliderListener = new SliderCloseView.SliderListener()
	{
		@Override
		public void onSlide(int dleX, float dleY, IPage obj)
		{
		}

		@Override
		public void onPageOpened(IPage page)
		{
		}

		@Override
		public void onPageClosed()
		{
			if(sliderCloseView.isPageShown())
			{
				sliderCloseView.closePage();
				sliderOpen = false;
				sliderCloseView.setVisibility(GONE);
			}
		}
	};

	/**
	 * Current values are the ones last confirmed, either from settings, from the server or from a
	 * successful update; the rows render these.
	 */
	private String userId;
	private String accessToken;
	private String headIconUrl;
	private String nickName;
	private String sex;
	private String sexDisplay;
	/**
	 * Zero means "not set": refreshInfoTexts shows a blank row for 0, and updateLocation never
	 * sends 0.
	 */
	private long locationId;
	/**
	 * The birthday is shown only when all three parts are non-zero.
	 */
	private int birthYear;
	private int birthMonth;
	private int birthDay;

	/**
	 * Pending values hold what was sent in an update request; updateCallback copies them into the
	 * current fields only on success, so a failed request leaves the shown value unchanged.
	 */
	private String pendingNickName;
	private String pendingSex;
	private long pendingLocationId;
	private int pendingBirthYear;
	private int pendingBirthMonth;
	private int pendingBirthDay;

	/**
	 * Builds a full-screen frame holding two layers: a vertical column with the top bar, avatar
	 * and profile rows, and above it the slider overlay, which is added last so it draws over the
	 * column.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews()
	{
		rootLayout = new FrameLayout(getContext());
		rootLayout.setBackgroundColor(ThemeColors.getBackgroundColor());
		addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		LinearLayout root = new LinearLayout(getContext());
		// A clickable root consumes touches that no child handles, so taps on empty space stop
		// here.
		root.setClickable(true);
		root.setOrientation(LinearLayout.VERTICAL);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Only notched screens get a top margin equal to the status bar height; the cast requires
		// the page's context to be an Activity.
		lp.topMargin = ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2(((Activity) getContext())) : 0;
		rootLayout.addView(root, lp);

		//顶部bar
		RelativeLayout top_bar = new RelativeLayout(getContext());
		top_bar.setId(R.id.rl_top_bar);
		LinearLayout.LayoutParams top_bar_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.getRealPixelHeight(132));
		root.addView(top_bar, top_bar_lp);
		{
			//返回箭头
			ImageView backBtn = new ImageView(getContext());
			ThemeColors.applyIconTint(getContext(), backBtn);
			backBtn.setId(com.elnenor.certify.R.id.iv_back);
			backBtn.setImageResource(R.drawable.ic_back);
			// The touch listener animates the press and then ends the page with no result, the
			// same way onBack and onSlideClosed do.
			backBtn.setOnTouchListener(new AnimationClickListener()
			{
				@Override
				public void onAnimationClick(View v)
				{
					if(v.getId() == com.elnenor.certify.R.id.iv_back)
					{
						finishWithResult(null);
					}
				}
			});
			RelativeLayout.LayoutParams backBtnLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			backBtnLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			backBtnLp.addRule(RelativeLayout.CENTER_VERTICAL);
			top_bar.addView(backBtn, backBtnLp);
		}

		headIconArea = new FrameLayout(getContext());
		headIconArea.setId(R.id.fr_head_icon_area);
		headIconArea.setOnClickListener(this);
		LinearLayout.LayoutParams headIconAreaLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headIconAreaLp.gravity = Gravity.CENTER_HORIZONTAL;
		headIconAreaLp.topMargin = DimenUtils.getRealPixelHeight(135);
		root.addView(headIconArea, headIconAreaLp);
		{
			headIconView = new ImageView(getContext());
			headIconView.setImageResource(R.drawable.ic_home_left_un_login);
			FrameLayout.LayoutParams headIconViewLp = new FrameLayout.LayoutParams(ShareData.PxToDpi_xxhdpi(270), ShareData.PxToDpi_xxhdpi(270));
			headIconViewLp.gravity = Gravity.CENTER;
			headIconArea.addView(headIconView, headIconViewLp);
		}

		// Each row comes from getUserItemView. The shared ids tv_item_title and tv_item_content
		// are looked up inside that row only, so repeating the ids across rows does not clash.
		nicknameArea = getUserItemView();
		nicknameArea.setId(R.id.rl_nickname_area);
		nicknameArea.setOnClickListener(this);
		TextView tvTitle = ((TextView) nicknameArea.findViewById(R.id.tv_item_title));
		String MyNickName = getContext().getString(R.string.nickname);
		tvTitle.setText(MyNickName);
		nicknameText = (TextView) nicknameArea.findViewById(R.id.tv_item_content);

		LinearLayout.LayoutParams nicknameAreaLp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.getRealPixelHeight(195));
		nicknameAreaLp.topMargin = DimenUtils.getRealPixelHeight(90);
		root.addView(nicknameArea, nicknameAreaLp);

		sexArea = getUserItemView();
		sexArea.setId(R.id.rl_sex_area);
		sexArea.setOnClickListener(this);
		((TextView) sexArea.findViewById(R.id.tv_item_title)).setText(getContext().getString(com.elnenor.certify.R.string.sex));
		sexText = (TextView) sexArea.findViewById(R.id.tv_item_content);

		LinearLayout.LayoutParams sexAreaLp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.getRealPixelHeight(195));
		root.addView(sexArea, sexAreaLp);

		locationArea = getUserItemView();
		locationArea.setId(R.id.rl_location_area);
		locationArea.setOnClickListener(this);
		((TextView) locationArea.findViewById(R.id.tv_item_title)).setText(getContext().getString(R.string.area));
		locationText = (TextView) locationArea.findViewById(R.id.tv_item_content);

		LinearLayout.LayoutParams locationAreaLp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.getRealPixelHeight(195));
		root.addView(locationArea, locationAreaLp);

		birthArea = getUserItemView();
		birthArea.setId(R.id.rl_birth_area);
		birthArea.setOnClickListener(this);
		((TextView) birthArea.findViewById(R.id.tv_item_title)).setText(getContext().getString(R.string.birthday));
		birthText = (TextView) birthArea.findViewById(R.id.tv_item_content);

		LinearLayout.LayoutParams birthAreaLp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.getRealPixelHeight(195));
		root.addView(birthArea, birthAreaLp);

		// This row uses the second style (selector background, arrow image). It stays hidden until
		// applyRemoteUserInfo sees needToEdit, and onPageResult hides it again after a successful
		// edit.
		quitArea = getUserItemView2();
		quitArea.setId(R.id.rl_quit_area);
		quitArea.setVisibility(View.GONE);
		quitArea.setOnClickListener(this);
		((TextView) quitArea.findViewById(R.id.tv_item_title)).setVisibility(View.GONE);
		TextView editInfo = (TextView) quitArea.findViewById(R.id.tv_item_content);
		editInfo.setText(getContext().getString(R.string.editInformation));
		editInfo.setTextColor(ThemeColors.getHighlightColor());
		// These are the params set in getUserItemView2, so the RelativeLayout cast holds. The left
		// margin of 60 matches the hidden title's margin, so the label starts where the other
		// rows' titles start.
		RelativeLayout.LayoutParams editInfoLp = (RelativeLayout.LayoutParams) editInfo.getLayoutParams();
		editInfoLp.leftMargin = DimenUtils.getRealPixelWidth(60);
		LinearLayout.LayoutParams quitAreaLp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.getRealPixelHeight(195));
		quitAreaLp.topMargin = DimenUtils.getRealPixelHeight(100);
		root.addView(quitArea, quitAreaLp);

		// The overlay starts hidden and covers the whole frame; sliderListener hides it again when
		// its page closes.
		sliderCloseView = new SliderCloseView(getContext());
		sliderCloseView.setVisibility(View.GONE);
		sliderCloseView.setSliderListener(sliderListener);
		FrameLayout.LayoutParams sliderCloseParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(sliderCloseView, sliderCloseParams);
	}

	/**
	 * Row layout: a title 210 wide on the left at half alpha (127 of 255), content filling the
	 * space between title and arrow, an arrow on the right, and a 2-pixel divider along the
	 * bottom. In this variant the arrow gets no image.
	 */
	private RelativeLayout getUserItemView()
	{
		RelativeLayout item = new RelativeLayout(getContext());
		{
			//title
			TextView title = new TextView(getContext());
			title.setId(R.id.tv_item_title);
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			title.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(), 127));
			RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(DimenUtils.getRealPixelWidth(210), RelativeLayout.LayoutParams.MATCH_PARENT);
			titleLp.leftMargin = DimenUtils.getRealPixelWidth(60);
			item.addView(title, titleLp);
		}
		{
			TextView content = new TextView(getContext());
			content.setId(R.id.tv_item_content);
			content.setGravity(Gravity.CENTER_VERTICAL);
			content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			content.setTextColor(ThemeColors.getTextColor());
			// TextView runs its input filters on setText too, so shown text is cut to 32
			// characters. Single-line end ellipsis then shortens anything that still doesn't fit
			// the width.
			content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
			content.setEllipsize(TextUtils.TruncateAt.END);
			content.setSingleLine();
			RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// The rule refers to the arrow, which is added after this view. RelativeLayout
			// resolves rules by dependency, not by child order, so this works.
			contentLp.addRule(RelativeLayout.LEFT_OF, R.id.iv_item_arrow);
			contentLp.addRule(RelativeLayout.RIGHT_OF, R.id.tv_item_title);
			contentLp.rightMargin = DimenUtils.getRealPixelWidth(50);
			item.addView(content, contentLp);
		}
		{
			ImageView arrow = new ImageView(getContext());
			arrow.setId(R.id.iv_item_arrow);
			arrow.setAlpha(0.2f);
			RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			arrowLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowLp.addRule(RelativeLayout.CENTER_VERTICAL);
			arrowLp.rightMargin = DimenUtils.getRealPixelWidth(50);
			item.addView(arrow, arrowLp);
		}
		{
			View line = new View(getContext());
			line.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(), 127));
			RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.getRealPixelHeight(2));
			lineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lineLp.leftMargin = DimenUtils.getRealPixelWidth(40);
			item.addView(line, lineLp);
		}
		return item;
	}

	/**
	 * Same row as getUserItemView, but with a selector background, a dimmer title (alpha 102), a
	 * tinted arrow image and a fainter divider (alpha 25).
	 */
	private RelativeLayout getUserItemView2()
	{
		RelativeLayout item = new RelativeLayout(getContext());
		item.setBackgroundResource(R.drawable.item_user_center_selector);
		{
			//title
			TextView title = new TextView(getContext());
			title.setId(R.id.tv_item_title);
			title.setGravity(Gravity.CENTER_VERTICAL);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			title.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(), 102));
			RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(DimenUtils.getRealPixelWidth(210), RelativeLayout.LayoutParams.MATCH_PARENT);
			titleLp.leftMargin = DimenUtils.getRealPixelWidth(60);
			item.addView(title, titleLp);
		}
		{
			TextView content = new TextView(getContext());
			content.setId(R.id.tv_item_content);
			content.setGravity(Gravity.CENTER_VERTICAL);
			content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			content.setTextColor(ThemeColors.getTextColor());
			content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
			content.setEllipsize(TextUtils.TruncateAt.END);
			content.setSingleLine();
			RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			contentLp.addRule(RelativeLayout.LEFT_OF, R.id.iv_item_arrow);
			contentLp.addRule(RelativeLayout.RIGHT_OF, R.id.tv_item_title);
			contentLp.rightMargin = DimenUtils.getRealPixelWidth(50);
			item.addView(content, contentLp);
		}

		{
			ImageView arrow = new ImageView(getContext());
			ThemeColors.applyIconTint(getContext(), arrow);
			arrow.setId(R.id.iv_item_arrow);
			arrow.setAlpha(0.2f);
			arrow.setImageResource(R.drawable.setting_arrow);
			RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			arrowLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowLp.addRule(RelativeLayout.CENTER_VERTICAL);
			arrowLp.rightMargin = DimenUtils.getRealPixelWidth(50);
			item.addView(arrow, arrowLp);
		}
		{
			View line = new View(getContext());
			line.setBackgroundColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(), 25));
			RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.getRealPixelHeight(2));
			lineLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lineLp.leftMargin = DimenUtils.getRealPixelWidth(40);
			item.addView(line, lineLp);
		}
		return item;
	}

	/**
	 * Settings are read only when logged in. The background refresh and the remote fetch always
	 * run, so when logged out the fetch runs with null userId and accessToken.
	 */
	private void loadUserInfo()
	{
		if(AccountUtils.isLogin(context))
		{
			SettingInfo info = NoticeSettings.getSettingInfo(context);
			userId = info.getUserId(true);
			accessToken = info.getAccessToken(true);

			nickName = info.getNickname();
			sex = info.getSex();

			// sexDisplay starts as the stored value; updateSexDisplay may swap in an English
			// label.
			sexDisplay = sex;
			updateSexDisplay();

			pendingSex = sex;
			{
				String locStr = info.getLocationId();

				// Only non-empty strings are parsed, so an empty setting keeps the field's earlier
				// value (0 on first load). A non-numeric string throws NumberFormatException.
				if(!TextUtils.isEmpty(locStr) && locStr.length() > 0)
				{
					locationId = Long.parseLong(locStr);
					pendingLocationId = locationId;
				}
			}

			{
				String birthYearStr = info.getBirthYear();

				if(!TextUtils.isEmpty(birthYearStr) && birthYearStr.length() > 0)
				{
					birthYear = Integer.parseInt(birthYearStr);
					pendingBirthYear = birthYear;
				}
			}

			{
				String birthMonthStr = info.getBirthMonth();

				if(!TextUtils.isEmpty(birthMonthStr) && birthMonthStr.length() > 0)
				{
					birthMonth = Integer.parseInt(birthMonthStr);
					pendingBirthMonth = birthMonth;
				}
			}

			{
				String birthDayStr = info.getBirthDay();

				if(!TextUtils.isEmpty(birthDayStr) && birthDayStr.length() > 0)
				{
					birthDay = Integer.parseInt(birthDayStr);
					pendingBirthDay = birthDay;
				}
			}

			// The avatar loads only for a non-empty URL; otherwise the placeholder set in
			// initViews stays.
			headIconUrl = info.getUserIcon();
			if(!TextUtils.isEmpty(headIconUrl))
			{
				BitmapLoader.loadImage(getContext(), headIconView, headIconUrl, R.drawable.ic_home_left_un_login);
			}

			String nick = info.getNickname();
			if(!TextUtils.isEmpty(nick))
			{
				nicknameText.setText(nick);
				pendingNickName = nick;
			}
			// All three rows that can be blank are drawn in one place; the nickname is set above,
			// because it has no blank style.
			refreshInfoTexts();
		}
		refreshBackground();

		startFetchThread();
	}

	/**
	 * The remote call runs off the UI thread; fetchRemoteUserInfo hands its result back with post.
	 */
	private void startFetchThread()
	{
		new Thread(this::fetchRemoteUserInfo).start();
	}

	private void fetchRemoteUserInfo()
	{
		// A null result means no change at all: settings, fields and views keep what loadUserInfo
		// set.
		AppSideUserInfo info = AliyunApi.fetchAppSideUserInfo(getContext(), userId, accessToken);

		if(info != null)
		{
			// post runs the lambda on the view's UI thread, which is required because
			// applyRemoteUserInfo touches views.
			post(() -> applyRemoteUserInfo(info));
		}
	}

	/**
	 * Writes the server's values into settings and saves them, then reloads every field from
	 * settings in the same steps as loadUserInfo. The rows therefore show exactly what was stored.
	 */
	private void applyRemoteUserInfo(AppSideUserInfo info)
	{
		SettingInfo settingInfo = NoticeSettings.getSettingInfo(getContext());
		settingInfo.setNickname(info.nickname);
		settingInfo.setUserIcon(info.user_icon);

		// Sex is written only for a positive code; 0 leaves the stored sex untouched.
		if(info.sexual > 0)
		{
			settingInfo.setSex(info.sexual == 1 ? "" : "");
		}

		// Numbers become strings here, so an unset birthday part of 0 is stored as "0". It parses
		// back to 0 below, and refreshInfoTexts shows it as blank. location_id 0 follows the same
		// path.
		settingInfo.setBirthYear("" + info.birthday_year);
		settingInfo.setBirthMonth("" + info.birthday_month);
		settingInfo.setBirthDay("" + info.birthday_day);
		settingInfo.setLocationId("" + info.location_id);
		NoticeSettings.getCachedSettingInfo().Save(getContext());

		nickName = settingInfo.getNickname();
		sex = settingInfo.getSex();

		sexDisplay = sex;
		updateSexDisplay();

		pendingSex = sex;
		{
			String locStr = settingInfo.getLocationId();

			if(!TextUtils.isEmpty(locStr) && locStr.length() > 0)
			{
				locationId = Long.parseLong(locStr);
				pendingLocationId = locationId;
			}
		}

		{
			String birthYearStr = settingInfo.getBirthYear();

			if(!TextUtils.isEmpty(birthYearStr) && birthYearStr.length() > 0)
			{
				birthYear = Integer.parseInt(birthYearStr);
				pendingBirthYear = birthYear;
			}
		}

		{
			String birthMonthStr = settingInfo.getBirthMonth();

			if(!TextUtils.isEmpty(birthMonthStr) && birthMonthStr.length() > 0)
			{
				birthMonth = Integer.parseInt(birthMonthStr);
				pendingBirthMonth = birthMonth;
			}
		}

		{
			String birthDayStr = settingInfo.getBirthDay();

			if(!TextUtils.isEmpty(birthDayStr) && birthDayStr.length() > 0)
			{
				birthDay = Integer.parseInt(birthDayStr);
				pendingBirthDay = birthDay;
			}
		}

		headIconUrl = settingInfo.getUserIcon();
		if(!TextUtils.isEmpty(headIconUrl))
		{
			BitmapLoader.loadImage(getContext(), headIconView, headIconUrl, R.drawable.ic_home_left_un_login);
		}

		String nick = settingInfo.getNickname();
		if(!TextUtils.isEmpty(nick))
		{
			nicknameText.setText(nick);
			pendingNickName = nick;
		}
		refreshInfoTexts();

		// The edit row is only ever shown here, never hidden; a true flag from a later fetch keeps
		// it visible.
		if(info.needToEdit)
		{
			quitArea.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Changes sexDisplay only for a non-Chinese locale and a non-empty sex; in every other case it
	 * keeps the raw stored value.
	 */
	private void updateSexDisplay()
	{
		if(!LanguageUtils.isChinese(context) && !TextUtils.isEmpty(sex))
		{
			if(sex.equals(""))
			{
				sexDisplay = "Male";
			}
			else if(sex.equals(""))
			{
				sexDisplay = "Female";
			}
		}
	}

	/**
	 * Each of the three rows has two states. An unset value shows blank text in dimmed color
	 * (alpha 102); a set value shows its text in full color. The area name comes from the location
	 * list by id, with "" as the fallback.
	 */
	private void refreshInfoTexts()
	{
		if(TextUtils.isEmpty(sexDisplay))
		{
			sexText.setText("");
			sexText.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(), 102));
		}
		else
		{
			sexText.setText(sexDisplay);
			sexText.setTextColor(ThemeColors.getTextColor());
		}

		if(locationId == 0)
		{
			locationText.setText("");
			locationText.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(), 102));
		}
		else
		{
			String locationStr = LocationUtils.getLocationName(LocationUtils.getLocationList(context), locationId, "");
			locationText.setText(locationStr);
			locationText.setTextColor(ThemeColors.getTextColor());
		}

		// Any zero part blanks the row; for example year 1990, month 0, day 12 shows nothing.
		if(birthYear == 0 || birthMonth == 0 || birthDay == 0)
		{
			birthText.setText("");
			birthText.setTextColor(ColorUtils.setAlphaComponent(ThemeColors.getTextColor(), 102));
		}
		else
		{
			String birthStr = String.format("", birthYear, birthMonth, birthDay);
			birthText.setText(birthStr);
			birthText.setTextColor(ThemeColors.getTextColor());
		}
	}

	/**
	 * A slide-to-close ends the page the same way as the back arrow.
	 */
	@Override
	protected void onSlideClosed()
	{
		finishWithResult(null);
	}

	/**
	 * With no connection, shows the network notice and sends nothing. Otherwise it sends only when
	 * both credentials and the name are non-empty, and returns silently if any is missing. The tag
	 * "reset_nick_name" comes back as the json argument of updateCallback.
	 */
	private void updateNickName(String nickName)
	{
		if(!NetworkUtils.LoginStatus.isConnected(context))
		{
			AccountUtils.showNetworkUnavailable(context);
			return;
		}
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken))
		{
			if(!TextUtils.isEmpty(nickName))
			{
				Map<String, Object> params = new HashMap<String, Object>();
				// userId is stored as a string but sent as a long, so a non-numeric id throws
				// NumberFormatException.
				params.put("userId", Long.parseLong(userId));
				params.put("accessToken", accessToken);
				params.put("nickname", nickName);
				String json = RequestParam.updateUserInfoParam(params);
				HttpRequest.getInstance().postRequest(LoginConstant.UPDATE_USER_INFO_URL, json, updateCallback, "reset_nick_name");
			}
		}
	}

	/**
	 * Called when this page is notified with data from another page. The avatar reloads only when
	 * both the old and the new URL are non-empty and differ. Each changed field is stored as
	 * pending and sent; the current field changes only when the request succeeds.
	 */
	@Override
	public void onNotify(int siteID, HashMap<String, Object> params)
	{
		super.onNotify(siteID, params);

		if(AccountUtils.isLogin(context))
		{
			SettingInfo info = NoticeSettings.getSettingInfo(context);

			String headIconUrl = info.getUserIcon();
			if(!TextUtils.isEmpty(headIconUrl) && !TextUtils.isEmpty(this.headIconUrl) && !this.headIconUrl.equals(headIconUrl))
			{
				this.headIconUrl = headIconUrl;
				BitmapLoader.loadImage(getContext(), headIconView, this.headIconUrl, R.drawable.ic_home_left_un_login);
			}

			if(params != null)
			{
				if(params.containsKey("key_nick_name"))
				{
					String nickName = (String) params.get("key_nick_name");

					if(!nickName.equals(this.nickName))
					{
						this.pendingNickName = nickName;
						updateNickName(nickName);
					}
				}
				if(params.containsKey(""))
				{
					String sex = (String) params.get("");
					if(!sex.equals(this.sex))
					{
						this.pendingSex = sex;
						updateSex(sex);
					}
				}
				if(params.containsKey("key_location"))
				{
					// The value must be a Long; unboxing a null value throws NullPointerException.
					long locationId = (Long) params.get("key_location");
					if(locationId != this.locationId)
					{
						this.pendingLocationId = locationId;
						updateLocation(locationId);
					}
				}
			}
		}
	}

	/**
	 * Same checks as updateNickName, but a location id of 0 is never sent.
	 */
	private void updateLocation(long locationId)
	{
		if(!NetworkUtils.LoginStatus.isConnected(context))
		{
			AccountUtils.showNetworkUnavailable(context);
			return;
		}
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken))
		{
			if(locationId != 0)
			{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", Long.parseLong(userId));
				params.put("accessToken", accessToken);
				params.put("locationId", locationId);
				String json = RequestParam.updateUserInfoParam(params);
				HttpRequest.getInstance().postRequest(LoginConstant.UPDATE_USER_INFO_URL, json, updateCallback, "reset_location");
			}
		}
	}

	/**
	 * Same checks as updateNickName; an empty sex is never sent.
	 */
	private void updateSex(String sex)
	{
		if(!NetworkUtils.LoginStatus.isConnected(context))
		{
			AccountUtils.showNetworkUnavailable(context);
			return;
		}
		if(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(accessToken))
		{
			if(!TextUtils.isEmpty(sex))
			{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userId", Long.parseLong(userId));
				params.put("accessToken", accessToken);
				params.put("", sex);
				String json = RequestParam.updateUserInfoParam(params);
				HttpRequest.getInstance().postRequest(LoginConstant.UPDATE_USER_INFO_URL, json, updateCallback, "reset_sex");
			}
		}
	}

	/**
	 * 退出页面
	 */
	@Override
	public void onBack()
	{
		finishWithResult(null);
	}

	/**
	 * Clears the root background when the page closes and ends the statistic started in the
	 * constructor.
	 */
	@Override
	public void onPageClose()
	{
		super.onPageClose();
		rootLayout.setBackground(null);
		StatService.onPageEnd(MyApplication.getInstance(), getResources().getResourceEntryName(R.integer.个人资料页));
	}

	/**
	 * Shared by all update requests. The json argument is the tag given to postRequest, and it
	 * picks which pending value becomes current. Each branch updates its row and the matching
	 * setting, and one save after the branches persists the change.
	 */
	private CallbackListener updateCallback = new CallbackListener()
	{
		@Override
		public void success(JSONObject object, String json)
		{
			ToastUtils.showToast(context, context.getString(R.string.modiyfSuccess));

			// The tag strings must match the ones passed in updateNickName, updateLocation and
			// updateSex exactly, or no branch runs and only the toast and save happen.
			if(json.equals("reset_sex"))
			{
				sex = pendingSex;
				sexDisplay = sex;
				updateSexDisplay();
				sexText.setText(sexDisplay);
				sexText.setTextColor(ThemeColors.getTextColor());
				NoticeSettings.getSettingInfo(context).setSex(sex);
			}
			else if(json.equals("reset_nick_name"))
			{
				nickName = pendingNickName;
				nicknameText.setText(nickName);
				nicknameText.setTextColor(ThemeColors.getTextColor());
				NoticeSettings.getSettingInfo(context).setNickname(nickName);
			}
			else if(json.equals("reset_location"))
			{
				locationId = pendingLocationId;
				String location_str = LocationUtils.getLocationName(LocationUtils.getLocationList(context), locationId, "");
				locationText.setText(location_str);
				locationText.setTextColor(ThemeColors.getTextColor());
				NoticeSettings.getSettingInfo(context).setLocationId("" + locationId);
			}
			else if(json.equals("reset_birth_day"))
			{
				birthYear = pendingBirthYear;
				birthMonth = pendingBirthMonth;
				birthDay = pendingBirthDay;
				String birthStr = String.format("", birthYear, birthMonth, birthDay);
				birthText.setText(birthStr);
				birthText.setTextColor(ThemeColors.getTextColor());
				SettingInfo info = NoticeSettings.getSettingInfo(context);
				info.setBirthYear("" + birthYear);
				info.setBirthMonth("" + birthMonth);
				info.setBirthDay("" + birthDay);
			}
			// Runs after any branch, including when no tag matched.
			NoticeSettings.getCachedSettingInfo().Save(context);
		}

		// No pending value is copied on failure, so rows keep their last confirmed values; each
		// code only picks a message or action.
		@Override
		public void failure(int code, String error, String json)
		{
			switch(code)
			{
				// The request error is shown only while navigating is false.
				case -2:
				{
					if(!navigating)
					{
						AccountUtils.showRequestError(context);
					}
					break;
				}
				case 50205:
				{
					ToastUtils.showToast(context, context.getString(R.string.userNotExist));
					break;
				}
				case 50202:
				case 50203:
				{
					ToastUtils.showToast(context, context.getString(R.string.updateFail));

					break;
				}
				case 50201:
				{
					ToastUtils.showToast(context, context.getString(R.string.noMsgBeUpdated));

					break;
				}
				// These three codes all go to the token-invalid handler and show no toast.
				case 55952:
				case 55953:
				case 55954:
				{
					AccountUtils.handleTokenInvalid();
					break;
				}

				// Any other code shows the update-failed text, a comma, then the server's error
				// text.
				default:
					ToastUtils.showToast(context, context.getString(R.string.updateFail) + "," + error);

					break;
			}
		}
	};

	/**
	 * Only the edit row is handled. It stores the token and user id in UserPrefs, takes a blurred
	 * screenshot as an optional thumbnail, and opens the editor. Request code 65286 is matched in
	 * onPageResult.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.rl_quit_area:
				{
					UserPrefs.setToken(getContext(), accessToken);
					UserPrefs.setUserId(getContext(), userId);
					HashMap<String, Object> params = new HashMap<String, Object>();
					// Keeps the screen's aspect ratio at a width of 500; for a 1080×1920 screen,
					// 500 / 1080 × 1920 ≈ 888.9, which the int cast cuts to 888.
					int height = (int) ((float) 500 / ShareData.m_screenWidth * ShareData.m_screenHeight);
					Bitmap blurBmp = ImageProcessJni.fakeGlass(CommonUtils.GetScreenBmp((Activity) getContext(), 500, height), 0x80000000);
					// The thumbnail is added only when the blur returned a live bitmap; the editor
					// opens either way.
					if(blurBmp != null && !blurBmp.isRecycled())
					{
						params.put("thumb", blurBmp);
					}
					ActivityRouter.openForResult(getContext(), ActivityRoutes.EDIT_USER_INFO, params, 65286, 1);
				}
				break;
		}
	}

	/**
	 * On RESULT_OK for request code 65286, hides the edit row and copies the returned MineInfo
	 * into settings. It saves them, then reloads every field and view in the same steps as
	 * loadUserInfo.
	 */
	@Override
	public boolean onPageResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			case 65286:
				if(resultCode == Activity.RESULT_OK)
				{
					quitArea.setVisibility(View.GONE);
					if(data != null && data.getExtras() != null)
					{
						MineInfo userInfo = (MineInfo) data.getExtras().get(SocialCenterKeys.MINE_INFO);
						if(userInfo == null)
						{
							// A missing MineInfo ends here, with the edit row already hidden and
							// no settings changed.
							return super.onPageResult(requestCode, resultCode, data);
						}
						SettingInfo info = NoticeSettings.getSettingInfo(getContext());
						info.setNickname(userInfo.user_info.nickname);
						// get(0) requires media_images to have at least one entry and throws on an
						// empty list.
						info.setUserIcon(userInfo.media_images.get(0).photo_url);
						// The stored sex depends only on whether the code equals 1, so any other
						// code takes the second value.
						info.setSex(userInfo.user_info.sex == 1 ? "" : "");
						info.setBirthYear(userInfo.user_info.birthday_year);
						info.setBirthMonth(userInfo.user_info.birthday_month);
						info.setBirthDay(userInfo.user_info.birthday_day);
						info.setLocationId(userInfo.user_info.location_id);
						NoticeSettings.getCachedSettingInfo().Save(getContext());

						nickName = info.getNickname();
						sex = info.getSex();

						sexDisplay = sex;
						updateSexDisplay();

						pendingSex = sex;
						{
							String locStr = info.getLocationId();

							if(!TextUtils.isEmpty(locStr) && locStr.length() > 0)
							{
								locationId = Long.parseLong(locStr);
								pendingLocationId = locationId;
							}
						}

						{
							String birthYearStr = info.getBirthYear();

							if(!TextUtils.isEmpty(birthYearStr) && birthYearStr.length() > 0)
							{
								birthYear = Integer.parseInt(birthYearStr);
								pendingBirthYear = birthYear;
							}
						}

						{
							String birthMonthStr = info.getBirthMonth();

							if(!TextUtils.isEmpty(birthMonthStr) && birthMonthStr.length() > 0)
							{
								birthMonth = Integer.parseInt(birthMonthStr);
								pendingBirthMonth = birthMonth;
							}
						}

						{
							String birthDayStr = info.getBirthDay();

							if(!TextUtils.isEmpty(birthDayStr) && birthDayStr.length() > 0)
							{
								birthDay = Integer.parseInt(birthDayStr);
								pendingBirthDay = birthDay;
							}
						}

						headIconUrl = info.getUserIcon();
						if(!TextUtils.isEmpty(headIconUrl))
						{
							BitmapLoader.loadImage(getContext(), headIconView, headIconUrl, R.drawable.ic_home_left_un_login);
						}

						String nick = info.getNickname();
						if(!TextUtils.isEmpty(nick))
						{
							nicknameText.setText(nick);
							pendingNickName = nick;
						}
						refreshInfoTexts();
					}
				}
				break;
		}
		// super is consulted on every path, and its value is what this method returns.
		return super.onPageResult(requestCode, resultCode, data);
	}

	/**
	 * Closes the overlay page first if one is shown, then handles nickname and sex. Unlike
	 * onNotify, it sets the current field immediately and then sends the update.
	 */
	private SettingPage.ResultHandler settingListener = new SettingPage.ResultHandler()
	{
		@Override
		public void handleResult(HashMap<String, Object> params)
		{
			if(sliderCloseView.isPageShown())
			{
				sliderCloseView.requestClose();
			}
			if(params != null)
			{
				if(params.containsKey("key_nick_name"))
				{
					String nickName = (String) params.get("key_nick_name");

					if(!nickName.equals(UserInfoCenterPage.this.nickName))
					{
						UserInfoCenterPage.this.nickName = nickName;
						updateNickName(nickName);
					}
				}
				if(params.containsKey(""))
				{
					String sex = (String) params.get("");
					if(!sex.equals(UserInfoCenterPage.this.sex))
					{
						UserInfoCenterPage.this.sex = sex;
						updateSex(sex);
					}
				}
			}
		}
	};

	/**
	 * 账号退出确认对话框监听器
	 */
	private AlbumTipDialog.TipDialogListener logoutListener = new AlbumTipDialog.TipDialogListener()
	{
		@Override
		public void onCancel(AlbumTipDialog dialog)
		{
		}

		@Override
		public void onConfirm(AlbumTipDialog d)
		{
			NoticeSettings.getSettingInfo(getContext()).clearUserInfo();
			NoticeSettings.getCachedSettingInfo().Save(getContext());
			SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(getContext(), 9003));
			MyBeautyStat.onLogout(getContext());

			finishWithResult(null);
		}
	};

	/**
	 * Every exit path comes through here, so markNavigating always runs before the site is asked
	 * to go back.
	 */
	private void finishWithResult(HashMap<String, Object> params)
	{
		markNavigating();
		site.onBack(getContext(), params);
	}

	/**
	 * Resets the root's color only when a blur background exists; it is the same theme color
	 * initViews already set.
	 */
	private void refreshBackground()
	{
		if(AccountUtils.getBlurBackground(context) != null)
		{
			rootLayout.setBackgroundColor(ThemeColors.getBackgroundColor());
		}
	}

	/**
	 * Entry parameters are ignored; all setup happens in the constructor.
	 */
	@Override
	public void onEnter(HashMap<String, Object> params)
	{
	}
}
