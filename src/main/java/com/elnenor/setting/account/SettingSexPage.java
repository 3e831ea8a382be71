/*
 * Builds a full-screen page with male and female rows, where a tap marks a row and reports the
 * choice at once. Construction lays out the rows and marks the sex stored in NoticeSettings. A
 * click sets the checkmarks and calls submitSex, which sends a map to the slider result handler or
 * to the site, depending on isFromSlider. Leaving by back, the back button or a slide goes through
 * exitPage, which on the site route submits male when no sex was stored.
 */
package com.elnenor.setting.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import cn.garmevio.tianutils.ShareData;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.beautyaccount.CallbackListener;
import com.elnenor.camera21.R;
import com.elnenor.setting.SettingPage;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.site.SettingSexPageSite;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.ToastUtils;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class SettingSexPage extends SlideClosePage implements View.OnClickListener
{
	private Context context;
	private SettingSexPageSite site;

	/**
	 * Selects the route in submitSex and exitPage; this flag and the listener need setting before
	 * the user interacts.
	 */
	private boolean isFromSlider;
	private SettingPage.ResultHandler sliderBackListener;

	public void setSliderBackListener(SettingPage.ResultHandler sliderBackListener)
	{
		this.sliderBackListener = sliderBackListener;
	}

	public void setIsFromSlider(boolean isFromSlider)
	{
		this.isFromSlider = isFromSlider;
	}

	private LinearLayout rootLayout;

	private RelativeLayout boyArea;
	private RelativeLayout girlArea;
	private ImageView boyChecker;
	private ImageView girlChecker;

	/**
	 * Set only when no sex was stored at construction; clicks do not reset it, and exitPage reads
	 * it on the site route.
	 */
	private boolean sexUnset;

	public SettingSexPage(Context context)
	{
		// site stays null here, so the non-slider exit and submit paths need the SettingSexPageSite
		// constructor.
		super(context, null);
		this.context = context;
		init(context);
	}

	public SettingSexPage(Context context, BaseSite site)
	{
		super(context, site);
		this.context = context;
		this.site = (SettingSexPageSite) site;
		init(context);
	}

	private void init(Context context)
	{
		// Layout first, because loadSavedSex toggles the checker views that buildLayout creates.
		buildLayout();
		loadSavedSex();
	}

	private void loadSavedSex()
	{
		String sex = NoticeSettings.getInstance(context).getSex();
		if (!TextUtils.isEmpty(sex))
		{
			// Compared with the localised male string, so any other non-empty stored value marks
			// the female row.
			if (sex.equals(getContext().getString(R.string.male)))
			{
				setSelectStatus(true);
			}
			else
			{
				setSelectStatus(false);
			}
		}
		else if (TextUtils.isEmpty(sex))
		{
			// With nothing stored, no selection call is made and the layout defaults apply:
			// boyChecker visible, girlChecker GONE.
			sexUnset = true;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void buildLayout()
	{
		rootLayout = new LinearLayout(getContext());
		rootLayout.setClickable(true);
		rootLayout.setBackgroundResource(com.elnenor.certify.R.color.black);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(rootLayout, rootParams);

		RelativeLayout titleLayout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DimenUtils.scaleHeight(132));
		// On notched screens the title bar starts below the status bar; otherwise it starts at the
		// top.
		titleLayoutParams.topMargin = ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0;
		rootLayout.addView(titleLayout, titleLayoutParams);

		ImageView backBtn = new ImageView(getContext());
		backBtn.setId(com.elnenor.certify.R.id.iv_back);
		backBtn.setImageResource(R.drawable.ic_back);
		// The back button calls exitPage directly, so it behaves like hardware back or a
		// slide-close.
		backBtn.setOnTouchListener(new AnimationClickListener() {
			@Override
			public void onAnimationClick(View v) {
				exitPage();
			}
		});
		RelativeLayout.LayoutParams backBtnParmas = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backBtnParmas.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParmas.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.addView(backBtn, backBtnParmas);

		TextView titleText = new TextView(getContext());
		titleText.setText(getContext().getString(R.string.settingSex));
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		titleText.setTextColor(getResources().getColor(com.elnenor.certify.R.color.white));
		LinearLayout.LayoutParams nicknameParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(150));
		nicknameParmas.leftMargin = DimenUtils.scaleWidth(40);
		rootLayout.addView(titleText, nicknameParmas);

		boyArea = new RelativeLayout(getContext());
		boyArea.setId(R.id.rl_boy_area);
		// Both rows go to this page's onClick, which tells them apart by the ids set here.
		boyArea.setOnClickListener(this);
		LinearLayout.LayoutParams boyAreaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(165));
		boyAreaParams.topMargin = DimenUtils.scaleHeight(108);
		rootLayout.addView(boyArea, boyAreaParams);

		TextView maleText = new TextView(getContext());
		maleText.setGravity(Gravity.CENTER_VERTICAL);
		maleText.setText(getContext().getString(R.string.male));
		maleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		maleText.setTextColor(getResources().getColor(com.elnenor.certify.R.color.white));
		RelativeLayout.LayoutParams maleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		maleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		maleTextParams.leftMargin = DimenUtils.scaleWidth(40);
		boyArea.addView(maleText, maleTextParams);

		boyChecker = new ImageView(getContext());
		boyChecker.setImageResource(R.drawable.ic_setting_sex_checker);
		RelativeLayout.LayoutParams boyCheckerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		boyCheckerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		boyCheckerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		boyCheckerParams.rightMargin = DimenUtils.scaleWidth(40);
		boyArea.addView(boyChecker, boyCheckerParams);

		View line1 = new View(getContext());
		line1.setBackgroundResource(R.color.white_10);
		RelativeLayout.LayoutParams line1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(2));
		line1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		line1Params.leftMargin = DimenUtils.scaleWidth(40);
		boyArea.addView(line1, line1Params);

		girlArea = new RelativeLayout(getContext());
		girlArea.setId(R.id.rl_girl_area);
		girlArea.setOnClickListener(this);
		LinearLayout.LayoutParams girlAreaParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(165));
		rootLayout.addView(girlArea, girlAreaParams);

		TextView femaleText = new TextView(getContext());
		femaleText.setGravity(Gravity.CENTER_VERTICAL);
		femaleText.setText(getContext().getString(R.string.feMale));
		femaleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		femaleText.setTextColor(getResources().getColor(com.elnenor.certify.R.color.white));
		RelativeLayout.LayoutParams femaleTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		femaleTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
		femaleTextParams.leftMargin = DimenUtils.scaleWidth(40);
		girlArea.addView(femaleText, femaleTextParams);

		girlChecker = new ImageView(getContext());
		// Hidden at first, so until loadSavedSex marks a row, the boy row shows as checked.
		girlChecker.setVisibility(View.GONE);
		girlChecker.setImageResource(R.drawable.ic_setting_sex_checker);
		RelativeLayout.LayoutParams girlCheckerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		girlCheckerParams.addRule(RelativeLayout.CENTER_VERTICAL);
		girlCheckerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		girlCheckerParams.rightMargin = DimenUtils.scaleWidth(40);
		girlArea.addView(girlChecker, girlCheckerParams);
	}

	@Override
	public void onEnter(HashMap<String, Object> mapParams)
	{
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
				sliderBackListener.handleResult(null);
			}
		}
		else
		{
			// With no stored sex, leaving on the site route submits male through onSelectSexFinish
			// instead of calling onBack, matching the boy row checked by default; the slider route
			// above returns null either way.
			if (sexUnset)
			{
				submitSex(true);
			}
			else
			{
				site.onBack(getContext(), null);
			}
		}
	}

	private void loadBackground()
	{
		Bitmap background = AccountUtils.getBackgroundBitmap(context);
		if (background != null)
		{
			rootLayout.setBackground(new BitmapDrawable(background));
		}
	}

	private void submitSex(boolean isBoy)
	{
		HashMap<String, Object> result = new HashMap<>();
		// The value under key_sex is the localised display string, the same form that loadSavedSex
		// compares against.
		result.put("key_sex", isBoy ? getContext().getString(R.string.male) : getContext().getString(R.string.feMale));
		if (isFromSlider)
		{
			if (sliderBackListener != null)
			{
				sliderBackListener.handleResult(result);
			}
		}
		else
		{
			site.onSelectSexFinish(getContext(), result);
		}
	}

	private void setSelectStatus(boolean isBoy)
	{
		if (isBoy)
		{
			boyChecker.setVisibility(View.VISIBLE);
			girlChecker.setVisibility(View.GONE);
		}
		else
		{
			boyChecker.setVisibility(View.GONE);
			girlChecker.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageClose()
	{
		super.onPageClose();
		// Only the drawable reference is dropped here; this page does not clear the bitmap held by
		// AccountUtils.
		rootLayout.setBackground(null);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.rl_boy_area)
		{
			// A tap updates the checkmark and submits at once, with no separate confirm step, and
			// repeated taps on the same row submit again.
			setSelectStatus(true);
			submitSex(true);
		}
		else if (id == R.id.rl_girl_area)
		{
			setSelectStatus(false);
			submitSex(false);
		}
	}

	private CallbackListener callbackListener = new CallbackListener()
	{
		@Override
		public void success(JSONObject obj, String action)
		{
			// Only reset_sex responses produce a toast; other actions are ignored.
			if (action.equals("reset_sex"))
			{
				ToastUtils.showToast(context, context.getString(R.string.modiyfSuccess));
			}
		}

		@Override
		public void failure(int errorCode, String errorMsg, String action)
		{
			if (action.equals("reset_sex"))
			{
				// Listed codes each pick one message, several sharing the update-failed text; any
				// other code shows nothing.
				switch (errorCode)
				{
					case 50201:
						ToastUtils.showToast(context, context.getString(R.string.noMsgBeUpdated));
						break;
					case 50202:
					case 50203:
						ToastUtils.showToast(context, context.getString(R.string.updateFail));
						break;
					case 50205:
						ToastUtils.showToast(context, context.getString(R.string.userNotExist));
						break;
					case 55952:
						ToastUtils.showToast(context, context.getString(R.string.lackTokenMsg));
						break;
					case 55953:
					case 55954:
						ToastUtils.showToast(context, context.getString(R.string.updateFail));
						break;

				}
			}
		}
	};
}
