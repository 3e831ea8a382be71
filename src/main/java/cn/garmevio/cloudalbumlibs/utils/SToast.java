/*
 * Shows a short message by adding an inflated view to the center of the activity's decor view and
 * removing it after a delay. makeText builds the instance, sets the text and duration, and show
 * starts the cycle. The view is 200 by 194 scaled units in size.
 */
package cn.garmevio.cloudalbumlibs.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.tianutils.ShareData;

public class SToast
{
	/**
	 * Durations are milliseconds, passed straight to postDelayed.
	 */
	public static final int LENGTH_SHORT = 2000;
	public static final int LENGTH_LONG = 4000;

	private Context mContext;
	private int mDuration;
	private View mView;
	private FrameLayout.LayoutParams mParams;
	private TextView mMessageView;
	private FrameLayout mDecorView;

	private Runnable mShowRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mDecorView.addView(mView, mParams);
			// Removal is posted on the toast's own view, so it runs on the UI thread after
			// mDuration milliseconds.
			mView.postDelayed(mHideRunnable, mDuration);
		}
	};

	private Runnable mHideRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mDecorView.removeView(mView);
		}
	};

	private SToast(Context context)
	{
		// Only an Activity has a window decor view to attach to, so any other context throws a
		// RuntimeException.
		if(!(context instanceof Activity))
			throw new RuntimeException("The context must be the activity instance");

		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_success_toast, null);
		mMessageView = (TextView)mView.findViewById(R.id.tv_message);
		mDecorView = (FrameLayout)((Activity)mContext).getWindow().getDecorView();
		mParams = new FrameLayout.LayoutParams(ShareData.PxToDpi_xhdpi(200), ShareData.PxToDpi_xhdpi(194));
		mParams.gravity = Gravity.CENTER;
	}

	public void show()
	{
		mShowRunnable.run();
	}

	public static SToast makeText(Context context, String message, int duration)
	{
		SToast toast = new SToast(context);
		toast.mMessageView.setText(message);
		// Any int is accepted here, not only LENGTH_SHORT or LENGTH_LONG.
		toast.mDuration = duration;
		return toast;
	}
}
