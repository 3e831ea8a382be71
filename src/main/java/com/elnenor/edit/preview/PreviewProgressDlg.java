package com.elnenor.edit.preview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.tianutils.FullScreenDlg;

import com.elnenor.camera21.R;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.PercentUtil;

/**
 * Shows a full-screen translucent dialog with a rounded dark box in the centre, holding a spinning
 * loading icon above one line of message text. The constructor builds the views once. setTitle
 * changes the text. show starts an endless rotation of the icon, and dismiss stops it. The
 * animator is created on the first show and reused on later ones.
 */
public class PreviewProgressDlg extends FullScreenDlg
{
	//---------------------------------
	private ImageView loadingView;
	private TextView messageView;
	private ObjectAnimator animator;

	//----------------------------------
	public PreviewProgressDlg(Activity context)
	{
		super(context, R.style.Dialog_FullScreen_Translucent);
		buildLayout(context);
	}

	/**
	 * 布局
	 *
	 * @param context
	 */
	private void buildLayout(Activity context)
	{
		FrameLayout root = new FrameLayout(context);
		root.setClickable(false);
		root.setBackgroundColor(Color.TRANSPARENT);
		// The root fills the screen, has a transparent background and is not clickable; the box is
		// centred inside it.
		super.AddView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		{
			FrameLayout frame = new FrameLayout(getContext());
			// The box uses the black_70 colour with corners rounded by
			// PercentUtil.WidthPxxToPercent(15), and is 370 by 210 in PercentUtil units.
			frame.setBackground(DrawableUtils.shapeDrawable(context.getResources().getColor(R.color.black_70), PercentUtil.WidthPxxToPercent(15)));
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(PercentUtil.WidthPxxToPercent(370), PercentUtil.HeightPxxToPercent(210));
			params.gravity = Gravity.CENTER;
			root.addView(frame, params);
			{
				loadingView = new ImageView(getContext());
				loadingView.setImageResource(R.drawable.ic_circle_loading_push);
				FrameLayout.LayoutParams p2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				p2.gravity = Gravity.CENTER_HORIZONTAL;
				// Icon and text are stacked only by top margins (40 and 124) inside the same
				// FrameLayout, both centred horizontally.
				p2.topMargin = PercentUtil.HeightPxxToPercent(40);
				frame.addView(loadingView, p2);

				messageView = new TextView(getContext());
				messageView.setTextColor(context.getResources().getColor(R.color.white));
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
				FrameLayout.LayoutParams p3 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				p3.gravity = Gravity.CENTER_HORIZONTAL;
				p3.topMargin = PercentUtil.HeightPxxToPercent(124);
				frame.addView(messageView, p3);
			}
		}
	}

	public void setTitle(String title)
	{
		if(messageView != null)
		{
			messageView.setText(title);
		}
	}

	@Override
	public void show()
	{
		super.show();

		// A repeated show cancels the running animation before restarting it, so the rotation
		// begins again from 0.
		if(animator == null)
		{
			animator = ObjectAnimator.ofFloat(loadingView, "rotation", 0f, 360.0f);
		}
		else
		{
			animator.cancel();
		}
		animator.setRepeatCount(ValueAnimator.INFINITE);
		// One full turn every 500 ms, repeated until dismiss cancels it.
		animator.setDuration(500);
		animator.start();

	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		if(animator != null)
		{
			animator.cancel();
		}
	}
}
