/*
 * Builds a full-screen page where the user edits a nickname, checks it and hands it back to
 * whoever opened the page. Construction lays out the views and preloads the stored nickname. A
 * text watcher on the input toggles the OK button, an input filter caps a weighted length and
 * rejects a typed space, and showError shows a tip that a timer hides after three seconds.
 * Submitting or leaving goes to the slider result handler or to the site, depending on
 * isFromSlider, so the slider setters need to run before the user taps back or OK.
 */
package com.elnenor.setting.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.customview.FCClearEditText;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.certify.R;
import com.elnenor.setting.SettingPage;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.site.SettingNickNamePageSite;
import android.text.TextUtils;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SettingNickNamePage extends SlideClosePage implements View.OnClickListener
{
	private Context context;
	/**
	 * Only the two-argument constructor sets this, and the non-slider submit and exit paths call
	 * it, so pages built with the one-argument constructor need isFromSlider set to true.
	 */
	private SettingNickNamePageSite site;

	/**
	 * Picks the result route in submitNickName and exitPage: true sends results to
	 * sliderBackListener, false sends them to site.
	 */
	private boolean isFromSlider;

	private LinearLayout rootLayout;
	private FCClearEditText nicknameEditText;
	private LinearLayout errorTipLayout;
	private TextView errorText;
	private TextView commitButton;

	/**
	 * Pending auto-hide for the error tip; showError cancels and replaces both on every call, and
	 * the posted hide clears them again.
	 */
	private Timer hideTimer;
	private TimerTask hideTask;
	/**
	 * Bound to the looper of the constructing thread, so Timer callbacks, which run on the timer's
	 * own thread, are posted back here before they touch views.
	 */
	private Handler handler = new Handler();

	private SettingPage.ResultHandler sliderBackListener;

	public void setSliderBackListener(SettingPage.ResultHandler sliderBackListener)
	{
		this.sliderBackListener = sliderBackListener;
	}

	public void setIsFromSlider(boolean isFromSlider)
	{
		this.isFromSlider = isFromSlider;
	}

	public SettingNickNamePage(Context context)
	{
		super(context, null);
		this.context = context;
		init(context);
	}

	public SettingNickNamePage(Context context, BaseSite site)
	{
		super(context, site);
		this.context = context;
		this.site = (SettingNickNamePageSite) site;
		init(context);
	}

	private void init(Context context)
	{
		// Layout must come first, because loadSavedNickName writes into nicknameEditText, which
		// buildLayout creates.
		buildLayout();
		loadSavedNickName();
	}

	private void loadSavedNickName()
	{
		String savedNickName = NoticeSettings.getInstance(context).getNickName();
		if (!TextUtils.isEmpty(savedNickName))
		{
			nicknameEditText.requestFocus();
			// setText runs through the input filter and fires the text watcher, so a saved name
			// enables the OK button; the selection then puts the cursor after the last char.
			nicknameEditText.setText(savedNickName);
			nicknameEditText.setSelection(nicknameEditText.getText().toString().length());
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void buildLayout()
	{
		// The root is clickable so that taps on empty areas are consumed by this page instead of
		// reaching views beneath it.
		rootLayout = new LinearLayout(getContext());
		rootLayout.setClickable(true);
		rootLayout.setBackgroundResource(R.color.black);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(rootLayout, rootParams);

		RelativeLayout titleLayout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DimenUtils.scaleHeight(132));
		// On notched screens the title bar is pushed down by the status bar height; otherwise it
		// starts at the top.
		titleLayoutParams.topMargin = ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0;
		rootLayout.addView(titleLayout, titleLayoutParams);

		ImageView backBtn = new ImageView(getContext());
		backBtn.setId(R.id.iv_back);
		backBtn.setImageResource(com.elnenor.camera21.R.drawable.ic_back);
		// Touches go to clickListener, which is already assigned here because field initializers
		// run before the constructor body calls init.
		backBtn.setOnTouchListener(clickListener);
		RelativeLayout.LayoutParams backBtnParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		backBtnParmas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParmas.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.addView(backBtn, backBtnParmas);

		commitButton = new TextView(getContext());
		commitButton.setId(com.elnenor.camera21.R.id.tv_commit);
		commitButton.setGravity(Gravity.CENTER_VERTICAL);
		commitButton.setText(getContext().getString(com.elnenor.camera21.R.string.ok));
		commitButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Starts in the dimmed colour; setCommitStatus switches it once the text watcher sees
		// input.
		commitButton.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.white_20));
		commitButton.setOnTouchListener(clickListener);
		RelativeLayout.LayoutParams commitButtonParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		commitButtonParmas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		commitButtonParmas.addRule(RelativeLayout.CENTER_VERTICAL);
		commitButtonParmas.rightMargin = DimenUtils.scaleWidth(40);
		titleLayout.addView(commitButton, commitButtonParmas);

		TextView titleText = new TextView(getContext());
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		titleText.setTextColor(getResources().getColor(R.color.white));
		titleText.setText(getContext().getString(com.elnenor.camera21.R.string.settingNickName));
		LinearLayout.LayoutParams nicknameParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(150));
		nicknameParmas.leftMargin = DimenUtils.scaleWidth(40);
		rootLayout.addView(titleText, nicknameParmas);

		RelativeLayout inputNicknameLayout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams inputNicknameLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(195));
		inputNicknameLayoutParams.setMargins(DimenUtils.scaleWidth(40), DimenUtils.scaleHeight(80), DimenUtils.scaleWidth(40), 0);
		rootLayout.addView(inputNicknameLayout, inputNicknameLayoutParams);

		nicknameEditText = getInputNicknameEditText();
		RelativeLayout.LayoutParams nicknameEditParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nicknameEditParams.addRule(RelativeLayout.CENTER_VERTICAL);
		inputNicknameLayout.addView(nicknameEditText, nicknameEditParams);

		View nicknameAreaLine = new View(getContext());
		nicknameAreaLine.setBackgroundResource(com.elnenor.camera21.R.color.white_12);
		RelativeLayout.LayoutParams nicknameAreaLineParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(6));
		nicknameAreaLineParmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		inputNicknameLayout.addView(nicknameAreaLine, nicknameAreaLineParmas);

		errorTipLayout = new LinearLayout(getContext());
		errorTipLayout.setOrientation(LinearLayout.HORIZONTAL);
		errorTipLayout.setGravity(Gravity.CENTER_VERTICAL);
		// INVISIBLE rather than GONE keeps the tip's space reserved, so showing it does not shift
		// the layout.
		errorTipLayout.setVisibility(View.INVISIBLE);
		LinearLayout.LayoutParams errorTipLayoutParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		errorTipLayoutParmas.setMargins(DimenUtils.scaleWidth(40), DimenUtils.scaleHeight(36), DimenUtils.scaleWidth(40), 0);
		rootLayout.addView(errorTipLayout, errorTipLayoutParmas);

		ImageView warningIcon = new ImageView(getContext());
		warningIcon.setImageResource(com.elnenor.camera21.R.drawable.ic_login_warming);
		LinearLayout.LayoutParams waringIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		waringIconParams.setMargins(DimenUtils.scaleWidth(14), 0, DimenUtils.scaleWidth(18), 0);
		errorTipLayout.addView(warningIcon, waringIconParams);

		errorText = new TextView(getContext());
		errorText.setText(getContext().getString(com.elnenor.camera21.R.string.inputErrorRetryAgain));
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
		errorText.setTextColor(getResources().getColor(com.elnenor.camera21.R.color.setting_nickname_bfbfbf));
		LinearLayout.LayoutParams errorTextParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		errorTipLayout.addView(errorText, errorTextParmas);
	}

	private FCClearEditText getInputNicknameEditText()
	{
		FCClearEditText nicknameEditText = new FCClearEditText(getContext());
		nicknameEditText.setBackground(null);
		nicknameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		nicknameEditText.setTextColor(getResources().getColor(R.color.white));
		nicknameEditText.setSingleLine();
		nicknameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		nicknameEditText.setCursorVisible(true);
		nicknameEditText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any non-empty text, even a single char, enables OK; clearing the field disables
				// it again.
				if (s != null && s.length() > 0)
				{
					setCommitStatus(true);
				}
				else
				{
					setCommitStatus(false);
				}
			}
		});

		// Sets the cursor drawable through the private TextView field; if the field is missing or
		// inaccessible, the exception is swallowed and the default cursor stays.
		try
		{
			// 通过反射获取TextView的mCursorDrawableRes字段
			Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
			field.setAccessible(true);
			// 设置自定义光标样式
			field.set(nicknameEditText, com.elnenor.camera21.R.drawable.cursor_style);
		}
		catch (Exception e)
		{
		}

		// The overridden filter makes the whole decision and never calls the LengthFilter
		// implementation, so the limit applied is the weighted one below, not a plain char count.
		nicknameEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

				// Only a source equal to a one-space string is caught here, such as a single typed
				// space; a space inside longer pasted text passes this check and is left for
				// submitNickName to reject.
				if (source.equals(" ")) //判断是不是空格
				{
					showError(context.getString(com.elnenor.camera21.R.string.nickNameSpace));
					return "";
				}

				int MAX_CHINESE_LENGTH;

				// The candidate is dest followed by source, not dest with source spliced in at
				// dstart; only the weighted cut-off position is taken from it.
				StringBuilder sb = new StringBuilder();
				sb.append(dest);
				sb.append(source);
				int index = 0;
				int count = 0;
				//这里希望10个英文相当于5个汉字
				MAX_CHINESE_LENGTH = 32;
				int endLength = sb.length();
				// Each char whose default-charset encoding takes two or more bytes weighs 2 and
				// others weigh 1; count is the number of chars walked until the weight reaches 32.
				// Example: 31 ASCII chars present plus typed "xy" reach weight 32 at the 32nd
				// char, so count is 32.
				for (int i = 0; i < endLength; i++)
				{
					String str = "" + sb.charAt(i);
					if (str.getBytes().length >= 2)
					{// 多字节字符计为2
						index = index + 2;
					}
					else
					{
						index = index + 1;
					}
					count++;
					if ((MAX_CHINESE_LENGTH - index) <= 0)
					{
						break;
					}
				}

				//判断该字符能提交成功的长度
				int keep = count - dest.length() + (dend - dstart);

				// keep is how many source chars fit: count minus the existing length plus the
				// replaced span. In the example keep = 32 - 31 + 0 = 1, fewer than the 2 typed, so
				// only "x" is accepted; with 32 ASCII chars present keep is 0, and the input is
				// rejected with the limit message.
				if (keep <= 0 && endLength > 0)
				{
					showError(context.getString(com.elnenor.camera21.R.string.characterLimits));
					return "";
				}
				else if (keep >= end - start)
				{
					// Reached when keep covers the whole source. For one letter typed after "abc",
					// count is 4 and keep is 4 - 3 + 0 = 1, so null accepts the input unchanged.
					return null; // keep original
				}
				else
				{
					// keep becomes an end index into source; a cut that would end on a high
					// surrogate steps back one char so a surrogate pair is never split, and
					// nothing is accepted if that leaves no chars.
					keep += start;
					if (Character.isHighSurrogate(source.charAt(keep - 1)))
					{
						--keep;
						if (keep == start)
						{
							return "";
						}
					}
					return source.subSequence(start, keep);
				}
			}
		}});
		return nicknameEditText;
	}

	private void showError(String text)
	{
		// Each call restarts the three-second window: any pending timer is cancelled and a new one
		// is scheduled for now + 3000 ms, so the tip hides three seconds after the latest error.
		long now = System.currentTimeMillis();
		long hideTime = now + 3000;

		if (errorTipLayout.getVisibility() != View.VISIBLE)
		{
			errorTipLayout.setVisibility(View.VISIBLE);
		}

		errorText.setText(text);
		if (hideTimer != null)
		{
			hideTimer.cancel();
			hideTimer = null;
			hideTask.cancel();
			hideTask = null;
		}

		if (hideTimer == null)
		{
			hideTimer = new Timer();
			hideTask = new TimerTask()
			{
				@Override
				public void run()
				{
					// TimerTask.run executes on the Timer thread, so the hide is posted to handler
					// to touch views on that handler's thread, where it also drops the timer and
					// task so the next showError starts fresh.
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (errorTipLayout.getVisibility() != View.INVISIBLE)
							{
								errorTipLayout.setVisibility(View.INVISIBLE);
							}

							hideTimer.cancel();
							hideTimer = null;
							hideTask.cancel();
							hideTask = null;
						}
					});
				}
			};

			hideTimer.schedule(hideTask, new Date(hideTime));
		}
	}

	/**
	 * Driven by the text watcher: true shows the main colour and enables the button, false
	 * restores the dimmed colour.
	 */
	private void setCommitStatus(boolean status)
	{
		if (status)
		{
			commitButton.setTextColor(ColorUtils2.getColor(context, com.elnenor.camera21.R.color.camera_21_main_color));
			commitButton.setEnabled(true);
			commitButton.setClickable(true);
		}
		else
		{
			commitButton.setTextColor(ColorUtils2.getColor(context, com.elnenor.camera21.R.color.white_20));
			commitButton.setEnabled(false);
			commitButton.setEnabled(false);
		}
	}

	private void submitNickName()
	{
		// Login is checked before any other check; a logged-out user is sent to login and the text
		// is not inspected.
		if (!NetworkUtils.LoginStatus.isLogin(context))
		{
			AccountUtils.toLogin(context);
		}
		else
		{
			String nickName = nicknameEditText.getText().toString();
			if (nickName.length() == 0)
			{
				showError(context.getString(com.elnenor.camera21.R.string.pleaseSettingNickName));
			}
			else if (nickName.length() > 32)
			{
				// Counts one per char, unlike the weighted count in the input filter.
				showError(context.getString(com.elnenor.camera21.R.string.nickNameRules));
			}
			else if (nickName.contains(" "))
			{
				showError(context.getString(com.elnenor.camera21.R.string.nickNameSpace));
			}
			else
			{
				// The receiver reads the nickname from the key_nick_name entry.
				HashMap<String, Object> result = new HashMap<>();
				result.put("key_nick_name", nickName);
				if (isFromSlider)
				{
					if (sliderBackListener != null)
					{
						sliderBackListener.handleResult(result);
					}
				}
				else
				{
					site.onSettingFinish(getContext(), result);
				}
			}
		}
	}

	private void loadBackground()
	{
		// When AccountUtils returns null, the black background set in buildLayout stays.
		Bitmap background = AccountUtils.getBackgroundBitmap(context);
		if (background != null)
		{
			rootLayout.setBackground(new BitmapDrawable(background));
		}
	}

	@Override
	public void onEnter(HashMap<String, Object> mapParams)
	{
		// The background is applied on each enter, and onPageClose releases it.
		loadBackground();
	}

	@Override
	protected void onSlideClosed()
	{
		exitPage();
	}

	@Override
	public void onBack()
	{
		exitPage();
	}

	private void exitPage()
	{
		if (isFromSlider)
		{
			if (sliderBackListener != null)
			{
				// A null result tells the slider handler that the page closed without a new
				// nickname.
				sliderBackListener.handleResult(null);
			}
		}
		else
		{
			site.onBack(getContext(), null);
		}
	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void onPageClose()
	{
		super.onPageClose();
		// Clears the shared background bitmap and drops the drawable reference so this page no
		// longer draws it.
		AccountUtils.clearBackgroundBitmap(context);
		rootLayout.setBackground(null);
	}

	private AnimationClickListener clickListener = new AnimationClickListener()
	{
		@Override
		public void onAnimationClick(View v)
		{
			// Back and OK are told apart by the view ids set in buildLayout.
			int id = v.getId();
			if (id == R.id.iv_back)
			{
				exitPage();
			}
			else if (id == com.elnenor.camera21.R.id.tv_commit)
			{
				submitNickName();
			}
		}
	};

	private CallbackListener callbackListener = new CallbackListener()
	{
		@Override
		public void success(JSONObject obj, String action)
		{
			// Only responses for the reset_nick_name action produce a toast; other actions are
			// ignored.
			if (action.equals("reset_nick_name"))
			{
				ToastUtils.showToast(context, context.getString(com.elnenor.camera21.R.string.modiyfSuccess));
			}
		}

		@Override
		public void failure(int errorCode, String errorMsg, String action)
		{
			if (action.equals("reset_nick_name"))
			{
				// Each listed code selects one message, several share the update-failed text, and
				// any other code shows no toast.
				switch (errorCode)
				{
					case 50201:
						ToastUtils.showToast(context, context.getString(com.elnenor.camera21.R.string.noMsgBeUpdated));
						break;
					case 50202:
					case 50203:
						ToastUtils.showToast(context, context.getString(com.elnenor.camera21.R.string.updateFail));
						break;
					case 50205:
						ToastUtils.showToast(context, context.getString(com.elnenor.camera21.R.string.userNotExist));
						break;
					case 55952:
						ToastUtils.showToast(context, context.getString(com.elnenor.camera21.R.string.lackTokenMsg));
						break;
					case 55953:
					case 55954:
						ToastUtils.showToast(context, context.getString(com.elnenor.camera21.R.string.updateFail));
						break;

				}
			}
		}
	};
}
