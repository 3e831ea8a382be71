/*
 * Shows a full-screen modal that says the installed version is outdated and offers one button that
 * opens the app's store listing. The constructor builds the whole view tree through initView and
 * then puts the dialog in forced mode. In forced mode, back presses, touches outside the window
 * and taps on the dark mask do not close it. show() snapshots the top page, blurs it into the mask
 * background, and only then displays the dialog. Every click arrives at the single onClick, which
 * tells the mask and the button apart by reference.
 */
package com.elnenor.setting.CustomView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.bloglibs.R;
import cn.garmevio.tianutils.FullScreenDlg;

import com.elnenor.album.AlbumUtil;
import com.elnenor.framework.MyFramework;
import com.elnenor.image.filter;
import com.elnenor.utils.PercentUtil;
import com.elnenor.utils.ResCompat;

public class ForceUpdateDialog extends FullScreenDlg implements View.OnClickListener
{
	private RelativeLayout maskLayout;
	private LinearLayout contentLayout;
	private Activity activity;
	/**
	 * Set by applyUpdateMode and never reset; onClick reads it to decide whether a mask tap may
	 * close the dialog.
	 */
	private boolean forceUpdate = false;

	private Bitmap blurredBackground;

	/**
	 * Kept as a field because onClick compares the clicked view against it.
	 */
	private TextView downloadButton;

	/**
	 * Private, so instances come only from getInstant; the view tree is built here, before show()
	 * is ever called.
	 */
	private ForceUpdateDialog(Activity activity)
	{
		super(activity, R.style.MyTheme_Dialog_Transparent_Fullscreen);
		this.activity = activity;
		initView();

	}

	/**
	 * Returns a new dialog on every call, not a shared one, so each call builds its own view tree.
	 */
	public static ForceUpdateDialog getInstant(Activity activity)
	{
		return new ForceUpdateDialog(activity);
	}

	protected void initView()
	{
		maskLayout = new RelativeLayout(getContext());
		// Clickable with this as listener so taps on the dimmed area reach onClick, where they are
		// ignored while the update is forced.
		maskLayout.setClickable(true);
		maskLayout.setOnClickListener(this);
		// Semi-transparent black until show() swaps in the blurred snapshot; this colour stays if
		// the capture returns null.
		maskLayout.setBackgroundColor(activity.getResources().getColor(com.elnenor.camera21.R.color.black_80));
		FrameLayout.LayoutParams maskLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		super.AddView(maskLayout, maskLp);

		contentLayout = new LinearLayout(activity);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(0xffffffff);
		// The card gets a listener that matches neither branch of onClick, so taps on it are
		// consumed and do nothing instead of falling through to the mask beneath it.
		contentLayout.setOnClickListener(this);
		// Width and margins go through PercentUtil so the card scales with the screen; height
		// wraps the title, message and button.
		FrameLayout.LayoutParams contentLp = new FrameLayout.LayoutParams(PercentUtil.WidthPxxToPercent(930), FrameLayout.LayoutParams.WRAP_CONTENT);
		contentLp.gravity = Gravity.CENTER;
		super.AddView(contentLayout, contentLp);

		ImageView logoImg = new ImageView(activity);
		logoImg.setImageResource(com.elnenor.camera21.R.drawable.update_logo);
		FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The logo goes on the dialog root, not into the card, and is placed only by a top margin,
		// so its position relative to the card depends on screen height rather than on the card's
		// layout.
		logoLp.setMargins(0, PercentUtil.HeightPxxToPercent(470), 0, 0);
		logoLp.gravity = Gravity.CENTER_HORIZONTAL;
		super.AddView(logoImg, logoLp);

		TextView titleView = new TextView(activity);
		titleView.setText("发现新版本");
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setTextColor(Color.parseColor("#333333"));
		titleView.getPaint().setFakeBoldText(true);
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleLp.setMargins(PercentUtil.WidthPxxToPercent(66), PercentUtil.HeightPxxToPercent(174), PercentUtil.WidthPxxToPercent(66), 0);
		titleLp.gravity = Gravity.CENTER_HORIZONTAL;
		contentLayout.addView(titleView, titleLp);

		TextView contentView = new TextView(activity);
		contentView.setLineSpacing(PercentUtil.HeightPxxToPercent(21), 1.0f);
		contentView.setText("当前版本过旧，请升级到\n最新版本进行使用");
		contentView.setGravity(Gravity.CENTER);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		contentView.setTextColor(Color.parseColor("#4c4c4c"));
		LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		contentViewLayoutParams.setMargins(0, PercentUtil.HeightPxxToPercent(80), 0, 0);
		contentLayout.addView(contentView, contentViewLayoutParams);

		RelativeLayout buttonLayout = new RelativeLayout(activity);
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(PercentUtil.WidthPxxToPercent(738), PercentUtil.HeightPxxToPercent(123));
		buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		buttonLayoutParams.setMargins(0, PercentUtil.HeightPxxToPercent(86), 0, PercentUtil.WidthPxxToPercent(76));
		contentLayout.addView(buttonLayout, buttonLayoutParams);

		RelativeLayout.LayoutParams button = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		downloadButton = new TextView(activity);
		downloadButton.setGravity(Gravity.CENTER);
		downloadButton.setText("立即下载");
		downloadButton.getPaint().setFakeBoldText(true);
		downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		downloadButton.setTextColor(0xffffffff);
		downloadButton.setBackgroundResource(com.elnenor.camera21.R.drawable.dialog_confirm_btn_gradient);
		downloadButton.setOnClickListener(this);
		// MATCH_PARENT inside the fixed-size buttonLayout makes the whole button area the click
		// target.
		buttonLayout.addView(downloadButton, button);

		// Always called with 2 here, so every dialog this class builds is forced.
		applyUpdateMode(2);
	}

	/**
	 * 2  强制更新
	 * 其他 可取消
	 *
	 * @param mode
	 */
	private void applyUpdateMode(int mode)
	{
		// Only mode 2 sets the flag; any other value leaves forceUpdate as it was, so a dialog
		// once forced stays forced.
		if (mode == 2)
		{
			//强制更新
			forceUpdate = true;
		}

		if (forceUpdate)
		{
			// With forceUpdate true both calls receive false, turning off closing by the back key
			// and by touches outside the dialog window.
			setCancelable(!forceUpdate);
			setCanceledOnTouchOutside(!forceUpdate);
		}
	}

	@Override
	public void onClick(View v)
	{
		// A mask tap closes the dialog only when not forced; with the mode applied in initView
		// this branch does nothing.
		if (v == maskLayout)
		{
			if (!forceUpdate)
			{
				dismiss();
				cancel();
			}
		}
		if (v == downloadButton)
		{
			try
			{
				Uri uri = Uri.parse("market://details?id=" + activity.getApplicationContext().getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
			catch (Throwable e)
			{
				// If no app can handle the URI, startActivity throws and the user gets a toast
				// saying no Android market is installed; the dialog stays open.
				Toast.makeText(activity, "还没有安装安卓市场，请先安装", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void show()
	{
		// Captures the page on top of the activity before the dialog covers it, so the blur shows
		// the content underneath.
		Bitmap cap = AlbumUtil.captureWithView(MyFramework.GetTopPage(activity));
		if (cap != null)
		{
			// Blurs the snapshot with a light black tint; the result replaces the flat mask
			// colour.
			blurredBackground = filter.fakeGlass(cap, ResCompat.getColor(activity, com.elnenor.camera21.R.color.black_10));
			BitmapDrawable bitmapDrawable = new BitmapDrawable(blurredBackground);
			if (bitmapDrawable != null)
			{
				maskLayout.setBackground(bitmapDrawable);
			}
		}
		// Runs after the background is set so the dialog first appears with the blurred backdrop.
		super.show();
	}

}
