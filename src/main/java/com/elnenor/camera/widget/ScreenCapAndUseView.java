/*
 * Horizontal bar whose whole area is one clickable layout holding a bold white label centered in
 * it. A click on that layout calls the registered listener's onCapture.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnenor.camera21.R;
import com.elnenor.utils.ColorCompat;

public class ScreenCapAndUseView extends LinearLayout implements View.OnClickListener
{
	public interface OnScreenCapClickListener
	{
		void onCapture();
	}

	private LinearLayout            useLineLayout;
	private OnScreenCapClickListener screenCapListener;

	public ScreenCapAndUseView(@NonNull Context context)
	{
		super(context);
		prepare();
		initViews();
	}

	private void initViews()
	{
		setOrientation(HORIZONTAL);

		useLineLayout = new LinearLayout(getContext());
		// A fixed resource id lets code outside this class look the button up.
		useLineLayout.setId(R.id.ll_use_line);
		useLineLayout.setGravity(Gravity.CENTER);
		useLineLayout.setOrientation(HORIZONTAL);
		useLineLayout.setBackgroundResource(R.drawable.selector_cameraline_btn);
		useLineLayout.setOnClickListener(this);
		// The button fills the bar, so the whole bar is the click target.
		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(useLineLayout, llp);
		TextView tvUse = new TextView(getContext());
		tvUse.setText(getContext().getString(R.string.usetutorial));
		tvUse.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		tvUse.setTextColor(ColorCompat.getCompatColor(getContext(), R.color.white_100));
		tvUse.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		LinearLayout.LayoutParams tvUseLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		useLineLayout.addView(tvUse, tvUseLp);
	}

	@Override
	public void onClick(View v)
	{
		 // This view is registered only on useLineLayout, and the check keeps any other caller of
		 // onClick from firing the callback.
		 if (v == useLineLayout)
		{
			// With no listener set, the click does nothing.
			if (screenCapListener != null)
				screenCapListener.onCapture();
		}
	}

	public void setOnScreenCapClickListener(OnScreenCapClickListener l)
	{
		// Only one listener is kept; a new one replaces the old, and null clears it.
		this.screenCapListener = l;
	}


	private void prepare()
	{
	}
}
