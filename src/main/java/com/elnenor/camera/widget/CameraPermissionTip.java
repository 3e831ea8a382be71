/*
 * Full-screen tip shown when camera permission is not granted: a vertical stack with a back icon,
 * a picture, an explanation line and a help label. Taps on the back icon call callback.onDetach
 * and taps on the help label call callback.onAttach, in each case only if a callback has been set.
 * The tip itself also listens for clicks, which makes it clickable so taps on its background are
 * taken here and do nothing.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera.LifecycleCallback;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;

/**
 * Camera权限提示的布局。
 */
public class CameraPermissionTip extends LinearLayout implements View.OnClickListener
{
	/**
	 * Set only through setCameraPermissionCallback; until then every click is ignored.
	 */
	private LifecycleCallback callback;

	public CameraPermissionTip(Context context)
	{
		super(context);
		initViews();
	}

	public CameraPermissionTip(Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	private void initViews()
	{
		// Registering itself makes the root clickable, so a tap anywhere on the tip is consumed
		// instead of reaching the views beneath it.
		setOnClickListener(this);
		setOrientation(LinearLayout.VERTICAL);
		// Alpha 229 of 255 gives a nearly opaque white backdrop in the theme's white colour.
		int bgColor = ColorUtils.setAlphaComponent(ThemeColors.getWhiteColor(), 229);
		setBackgroundColor(bgColor);

		ImageView imgBack = new ImageView(getContext());
		ThemeColors.applyShadowColor(getContext(), imgBack);
		imgBack.setId(R.id.camera_permission_back);
		imgBack.setImageResource(R.drawable.ic_back_camera_permission_white);
		imgBack.setOnClickListener(this);
		int padding = DimensionScaler.fitHeight1080(30);
		// Horizontal padding is scaled by height and vertical padding by width, so the icon's tap
		// area follows both scalers.
		int paddingBottom = DimensionScaler.fitWidth1920(30);
		imgBack.setPadding(padding, paddingBottom, padding, paddingBottom);
		LayoutParams backParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pushes the back icon below the top inset when DisplayUtils reports that one is needed.
		backParams.topMargin = DisplayUtils.needsTopInset ? DisplayUtils.topInset : 0;
		addView(imgBack, backParams);

		ImageView imgSecurity = new ImageView(getContext());
		imgSecurity.setImageResource(R.drawable.ic_camera_authority_pic);
		LayoutParams securityParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		securityParams.gravity = Gravity.CENTER_HORIZONTAL;
		securityParams.topMargin = DimensionScaler.fitWidth1920(418);
		addView(imgSecurity, securityParams);

		TextView txtInfo = new TextView(getContext());
		txtInfo.setText(R.string.camera_authority_not_open);
		txtInfo.setTextColor(ThemeColors.getBlackColor());
		txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		txtInfo.setLineSpacing(2, 1.8f);
		txtInfo.setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutParams infoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		infoParams.topMargin = DimensionScaler.fitWidth1920(68);
		addView(txtInfo, infoParams);

		TextView txtHelp = new TextView(getContext());
		txtHelp.setId(R.id.camera_permission_help);
		txtHelp.setText(getResources().getString(R.string.camera_page_camera_open_permission_method));
		txtHelp.setTextColor(ThemeColors.getMutedColor());
		txtHelp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		txtHelp.setGravity(Gravity.CENTER);
		txtHelp.setOnClickListener(this);
		LayoutParams helpParams = new LayoutParams(DimensionScaler.fitHeight1080(420), DimensionScaler.fitWidth1920(150));
		helpParams.gravity = Gravity.CENTER_HORIZONTAL;
		helpParams.topMargin = DimensionScaler.fitWidth1920(94);
		addView(txtHelp, helpParams);
	}

	@Override
	public void onClick(View v)
	{
		// Clicks are told apart by the ids set in initViews; the root's own clicks match neither
		// id and fall through.
		if (v.getId() == R.id.camera_permission_back)
		{
			//返回
			if (callback != null)
			{
				callback.onDetach();
			}
		}
		else if (v.getId() == R.id.camera_permission_help)
		{
			//点击查看帮助
			if (callback != null)
			{
				callback.onAttach();
			}
		}
	}

	public void setCameraPermissionCallback(LifecycleCallback callback)
	{
		this.callback = callback;
	}
}
