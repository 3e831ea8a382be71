/*
 * Shows a full-screen, code-built confirmation for leaving the account: a dimmed backdrop holding
 * a centered card with four text lines and two buttons. The constructor creates the shared touch
 * listener first and only then builds the views, because initViews hands that listener to both
 * buttons. Either button dismisses the dialog and then reports the choice to the OnLogoutListener
 * given through setOnLogoutListener. Back presses and taps outside the card are turned off, so the
 * two buttons are the dialog's own way to close.
 */
package com.elnenor.setting.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DefaultPressScaleListener;

public class LogoutAccountDialog extends Dialog
{
	private TextView sureButton;
	private TextView thinkAgainButton;
	/**
	 * One listener serves both buttons; onViewClick tells them apart by comparing the view against
	 * the two button fields.
	 */
	private DefaultPressScaleListener clickListener;
	/**
	 * May stay null; each callback is then skipped, but the dialog is still dismissed.
	 */
	private OnLogoutListener listener;

	public LogoutAccountDialog(@NonNull Context context)
	{
		super(context, R.style.Dialog_Transparent_Fullscreen);
		// Must run before initViews: the buttons receive clickListener there, and with the order
		// swapped they would get null and never react.
		initListeners();
		initViews();
		// Neither back nor an outside tap closes the dialog, so the only way past it from within
		// is one of the two buttons.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		Window window = getWindow();
		if (window != null)
		{
			// Applied only when the dialog has a window.
			window.setWindowAnimations(R.style.dialogAnimation);
		}
	}


	private void initListeners()
	{
		clickListener = new DefaultPressScaleListener()
		{
			@Override
			public void onViewClick(View v)
			{
				if (v == sureButton)
				{
					// Dismiss comes before the callback, so the listener runs after the dialog has
					// been asked to close.
					dismiss();
					if (listener != null)
					{
						listener.onLogout();
					}
				} else if (v == thinkAgainButton)
				{
					dismiss();
					if (listener != null)
					{
						listener.onThinkAgain();
					}
				}
			}
		};
	}


	/**
	 * The buttons get a touch listener rather than a click listener, which this lint check would
	 * otherwise flag.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initViews()
	{
		FrameLayout container = new FrameLayout(getContext());
		// ARGB 0x99000000 is black at alpha 153 of 255, about 60%, dimming everything behind the
		// card.
		container.setBackgroundColor(0x99000000);
		setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundResource(R.drawable.bg_logout_account_dlg);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		container.addView(content, layoutParams);

		TextView tip = new TextView(getContext());
		tip.setText(R.string.logout_account_tip);
		tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tip.setTextColor(0xFF343434);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.topMargin = DisplayUtils.scaleSize(44);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		content.addView(tip, ll);

		TextView tip1 = new TextView(getContext());
		tip1.setText(R.string.logout_account_tip_1);
		tip1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tip1.setTextColor(0xFF343434);
		// Caps the line width so the longer tips wrap inside the card instead of widening it.
		tip1.setMaxWidth(DisplayUtils.scaleSize(522));
		ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.topMargin = DisplayUtils.scaleSize(16);
		ll.leftMargin = DisplayUtils.scaleSize(41);
		ll.rightMargin = DisplayUtils.scaleSize(41);
		content.addView(tip1, ll);

		// Added before tip2, so on screen the order is tip, tip1, tip3, tip2, and this red line
		// sits third.
		TextView tip3 = new TextView(getContext());
		tip3.setText(R.string.logout_account_tip_3);
		tip3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tip3.setTextColor(Color.parseColor("#fa2626"));
		tip3.setMaxWidth(DisplayUtils.scaleSize(522));
		ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.topMargin = DisplayUtils.scaleSize(16);
		ll.leftMargin = DisplayUtils.scaleSize(41);
		ll.rightMargin = DisplayUtils.scaleSize(41);
		content.addView(tip3, ll);

		TextView tip2 = new TextView(getContext());
		tip2.setText(R.string.logout_account_tip_2);
		tip2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		tip2.setTextColor(0xFF343434);
		tip2.setMaxWidth(DisplayUtils.scaleSize(522));
		ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.topMargin = DisplayUtils.scaleSize(16);
		ll.leftMargin = DisplayUtils.scaleSize(41);
		ll.rightMargin = DisplayUtils.scaleSize(41);
		content.addView(tip2, ll);


		LinearLayout buttonContainer = new LinearLayout(getContext());
		buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
		ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.topMargin = DisplayUtils.scaleSize(36);
		ll.bottomMargin = DisplayUtils.scaleSize(46);
		// The 36 and 46 scaled margins set the gap above the buttons and the space between them
		// and the card's bottom edge.
		content.addView(buttonContainer, ll);

		sureButton = new TextView(getContext());
		sureButton.setOnTouchListener(clickListener);
		sureButton.setText(R.string.logout_account_sure);
		sureButton.setGravity(Gravity.CENTER);
		sureButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		sureButton.setTextColor(0xFF222222);
		sureButton.setBackgroundResource(R.drawable.bg_logout_account_dlg_bn_ok);
		// Both buttons share the fixed 246 by 86 scaled size; the second adds a 20 scaled gap on
		// its left.
		ll = new LinearLayout.LayoutParams(DisplayUtils.scaleSize(246), DisplayUtils.scaleSize(86));
		buttonContainer.addView(sureButton, ll);

		thinkAgainButton = new TextView(getContext());
		thinkAgainButton.setOnTouchListener(clickListener);
		thinkAgainButton.setText(R.string.logout_account_think_again);
		thinkAgainButton.setGravity(Gravity.CENTER);
		thinkAgainButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		thinkAgainButton.setTextColor(0xffffffff);
		thinkAgainButton.setBackgroundResource(R.drawable.bg_logout_account_dlg_bn);
		ll = new LinearLayout.LayoutParams(DisplayUtils.scaleSize(246), DisplayUtils.scaleSize(86));
		ll.leftMargin = DisplayUtils.scaleSize(20);
		buttonContainer.addView(thinkAgainButton, ll);
	}

	public void setOnLogoutListener(OnLogoutListener listener)
	{
		this.listener = listener;
	}

	public interface OnLogoutListener
	{
		void onThinkAgain();

		void onLogout();
	}
}
