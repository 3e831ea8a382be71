/*
 * Builds, in code, a vertical account-management screen: a top bar with a back icon, a large
 * title, a line for the current login type, then four rows made by getAccountItemView for phone
 * number, binding a phone, changing the password and logging out. The view only lays things out
 * and sets no click handlers; callers reach the back icon, the login-type text and the rows
 * through the getters and attach behaviour themselves. Each of the three constructors calls
 * initView, so every field is set once construction ends.
 */
package com.elnenor.setting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.theme.ThemeColors;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

public class SettingBeautyAccountView extends LinearLayout
{
	private ImageView backImageView;
	private TextView currentLoginType;
	private RelativeLayout phoneArea;
	private RelativeLayout bindPhoneArea;
	private RelativeLayout resetPwdArea;
	private RelativeLayout quitLoginArea;

	public SettingBeautyAccountView(Context context)
	{
		super(context);
		initView();

	}


	private void initView()
	{
		// Clickable so touches on blank parts of this screen are consumed rather than reaching
		// views beneath it.
		setClickable(true);
		setBackgroundColor(ThemeColors.getWhiteColor());
		setOrientation(VERTICAL);
		RelativeLayout topBar = new RelativeLayout(getContext());
		addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(132)));

		// Gets a fixed id so it can also be found by id; its click handling is left to callers via
		// getBackImageView.
		backImageView = new ImageView(getContext());
		ThemeColors.applyShadowColor(getContext(),backImageView);
		backImageView.setId(R.id.iv_back);
		backImageView.setImageResource(R.drawable.ic_back);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.leftMargin = DimensionScaler.fitHeight1080(13);
		topBar.addView(backImageView, rl);

		TextView title = new TextView(getContext());
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setText(getContext().getString(R.string.accountManager));
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
		title.setTextColor(ThemeColors.getBlackColor());
		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(150));
		ll.leftMargin = DimensionScaler.fitHeight1080(40);
		addView(title, ll);

		// No text is set here; whoever holds the view fills it in through getCurrentLoginType.
		currentLoginType = new TextView(getContext());
		currentLoginType.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		currentLoginType.setTextColor(getResources().getColor(R.color.black_40));
		ll = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(216));
		ll.leftMargin = DimensionScaler.fitHeight1080(40);
		addView(currentLoginType, ll);

		// The phone row displays a value instead of an arrow: its content text is made visible,
		// the arrow hidden and the white background cleared.
		phoneArea = getAccountItemView();
		phoneArea.setBackground(null);
		TextView textView = phoneArea.findViewById(R.id.tv_item_title);
		textView.setText(getContext().getString(R.string.phoneNumber));
		textView = phoneArea.findViewById(R.id.tv_item_content);
		textView.setVisibility(VISIBLE);
		View arrow = phoneArea.findViewById(R.id.iv_item_arrow);
		arrow.setVisibility(GONE);
		addView(phoneArea);

		// This and the next two rows keep the defaults from getAccountItemView: content hidden,
		// arrow shown.
		bindPhoneArea = getAccountItemView();
		textView = bindPhoneArea.findViewById(R.id.tv_item_title);
		textView.setText(getContext().getString(R.string.bindPhoneNumber));
		addView(bindPhoneArea);

		resetPwdArea = getAccountItemView();
		textView = resetPwdArea.findViewById(R.id.tv_item_title);
		textView.setText(getContext().getString(R.string.modifyPwd));
		addView(resetPwdArea);

		quitLoginArea = getAccountItemView();
		textView = quitLoginArea.findViewById(R.id.tv_item_title);
		textView.setText(getContext().getString(R.string.loginOut));
		addView(quitLoginArea);
	}


	/**
	 * Builds one fresh row per call with its LayoutParams already attached, so addView(row) keeps
	 * the 195 ratio height. The content text and the arrow are both right-aligned with the same
	 * margin and share one spot; the content starts GONE, and each row in initView ends up showing
	 * one or the other.
	 */
	private RelativeLayout getAccountItemView()
	{
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setClickable(true);
		layout.setBackgroundColor(ThemeColors.getWhiteColor());
		LayoutParams ll = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1920Ratio(195));
		ll.gravity = Gravity.CENTER_VERTICAL;
		layout.setLayoutParams(ll);

		TextView textView = new TextView(getContext());
		// These ids repeat in every row; lookups go through the row itself, so each finds its own
		// children.
		textView.setId(R.id.tv_item_title);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setTextColor(ThemeColors.getBlackColor());
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rl.leftMargin = DimensionScaler.fitHeight1080(40);
		layout.addView(textView, rl);

		textView = new TextView(getContext());
		textView.setId(R.id.tv_item_content);
		textView.setVisibility(GONE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		textView.setTextColor(ThemeColors.getBlackColor());
		rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.rightMargin = DimensionScaler.fitHeight1080(40);
		layout.addView(textView, rl);

		ImageView imageView = new ImageView(getContext());
		ThemeColors.applyShadowColor(getContext(),imageView);
		imageView.setId(R.id.iv_item_arrow);
		imageView.setImageResource(R.drawable.setting_arrow);
		rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rl.addRule(RelativeLayout.CENTER_VERTICAL);
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rl.rightMargin = DimensionScaler.fitHeight1080(40);
		layout.addView(imageView, rl);
		return layout;
	}

	public ImageView getBackImageView()
	{
		return backImageView;
	}

	public RelativeLayout getBindPhoneArea()
	{
		return bindPhoneArea;
	}

	public TextView getCurrentLoginType()
	{
		return currentLoginType;
	}

	public RelativeLayout getPhoneArea()
	{
		return phoneArea;
	}

	public RelativeLayout getQuitLoginArea()
	{
		return quitLoginArea;
	}

	public RelativeLayout getResetPwdArea()
	{
		return resetPwdArea;
	}

	/**
	 * Like the other constructors, it calls initView so the fields are ready once construction
	 * ends.
	 */
	public SettingBeautyAccountView(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public SettingBeautyAccountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView();
	}
}
