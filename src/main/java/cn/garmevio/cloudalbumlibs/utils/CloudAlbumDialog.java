/*
 * Wraps an AlertDialogV1 showing a message, an OK area and a cancel text. The constructor inflates
 * the layout and wires both buttons at once, so the setters can be used right after construction,
 * and each returns this for chaining. Button presses go to the OnButtonClickListener given to
 * setListener; until one is set, presses do nothing. Setting a message also schedules a one-time
 * height adjustment after the next layout pass.
 */
package cn.garmevio.cloudalbumlibs.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;
import cn.garmevio.widget.AlertDialogV1;

public class CloudAlbumDialog
{
	private Context mContext;
	private AlertDialogV1 mDialog;

	private TextView mMessageView;
	private View mOkView;
	private ImageView mOkButtonBg;
	private TextView mOkButton;
	private TextView mCancelButton;

	private int mWidth;
	private int mHeight;
	private OnButtonClickListener mListener;

	/**
	 * Only the width has a default: WRAP_CONTENT becomes ShareData.PxToDpi_xhdpi(569). The height
	 * goes to the content layout params as given, so WRAP_CONTENT or MATCH_PARENT keep their
	 * meaning there.
	 */
	public CloudAlbumDialog(Context context, int width, int height)
	{
		mContext = context;
		mWidth = width;

		if(mWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
			mWidth = ShareData.PxToDpi_xhdpi(569);

		mHeight = height;
		initView();
	}

	/**
	 * Dims the screen behind the dialog to half, rounds the corners by 32 scaled units, gives the
	 * content a white shape background and adds it with the mWidth by mHeight params.
	 */
	private void initView()
	{
		mDialog = new AlertDialogV1(mContext);
		Window window = mDialog.getWindow();

		if(window != null)
		{
			// The dim amount only shows because FLAG_DIM_BEHIND is added with it; both are skipped
			// when the dialog has no window.
			window.setDimAmount(0.5f);
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}

		mDialog.setRadius(ShareData.PxToDpi_xhdpi(32));
		View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_album_dialog_layout, null);

		if(mDialog != null)
			view.setBackgroundDrawable(mDialog.getShapeDrawable(0xFFFFFFFF));

		mMessageView = (TextView)view.findViewById(R.id.tv_message);
		mOkView = view.findViewById(R.id.fl_ok);
		mOkButtonBg = (ImageView)view.findViewById(R.id.iv_button_bg);
		mOkButton = (TextView)view.findViewById(R.id.tv_ok);

		// The OK area uses a touch listener, so OK presses arrive through onAnimationClick, while
		// cancel uses a plain click listener.
		mOkView.setOnTouchListener(mOnTouchListener);

		mCancelButton = (TextView)view.findViewById(R.id.tv_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mListener != null)
					mListener.onCancelButtonClick();
			}
		});

		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(mWidth, mHeight);
		mDialog.addContentView(view, params);
	}

	/**
	 * onTouch and onRelease are left empty; only onAnimationClick reports OK, and only when the
	 * view is mOkView and a listener is set.
	 */
	private View.OnTouchListener mOnTouchListener = new OnAnimationClickListener()
	{
		@Override
		public void onTouch(View v)
		{

		}

		@Override
		public void onRelease(View v)
		{

		}

		@Override
		public void onAnimationClick(View v)
		{
			if(v == mOkView && mListener != null)
				mListener.onOkButtonClick();
		}
	};

	public CloudAlbumDialog setCancelable(boolean cancelable)
	{
		if(mDialog != null)
			mDialog.setCancelable(cancelable);
		return this;
	}

	/**
	 * A null listener is ignored, so an existing key listener cannot be cleared through this
	 * method.
	 */
	public CloudAlbumDialog setOnKeyListener(@Nullable DialogInterface.OnKeyListener listener)
	{
		if(mDialog != null && listener != null)
			mDialog.setOnKeyListener(listener);
		return this;
	}

	public CloudAlbumDialog setMessage(String message)
	{
		mMessageView.setText(message);
		changeMessageViewSize();
		return this;
	}

	public CloudAlbumDialog setMessage(CharSequence message)
	{
		mMessageView.setText(message);
		changeMessageViewSize();
		return this;
	}

	public CloudAlbumDialog setMessage(@StringRes int messageResId)
	{
		mMessageView.setText(messageResId);
		changeMessageViewSize();
		return this;
	}

	// Multi-line messages wrap their height; single-line messages get a fixed height.
	private void changeMessageViewSize()
	{
		// The line count is only known after layout, so the check waits for the next global layout
		// and removes its listener first, which makes each call run the check once.
		mMessageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				mMessageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LinearLayout.LayoutParams layoutParams =
						(LinearLayout.LayoutParams)mMessageView.getLayoutParams();

				// For example, text wrapping to two lines gets WRAP_CONTENT height, and one line
				// gets a fixed PxToDpi_xhdpi(160) height. The inner checks skip a new layout when
				// the height mode is already right. The new params replace the old ones, so
				// margins or weight from the layout file are dropped.
				if(mMessageView.getLineCount() > 1)
				{
					if(layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)
					{
						LinearLayout.LayoutParams params =
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						mMessageView.setLayoutParams(params);
						mMessageView.requestLayout();
					}
				} else
				{
					if(layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT)
					{
						LinearLayout.LayoutParams params =
								new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(160));
						mMessageView.setLayoutParams(params);
						mMessageView.requestLayout();
					}
				}
			}
		});
	}

	public CloudAlbumDialog setOkButtonText(String text)
	{
		mOkButton.setText(text);
		return this;
	}

	public CloudAlbumDialog setOkButtonText(@StringRes int textResId)
	{
		mOkButton.setText(textResId);
		return this;
	}

	public CloudAlbumDialog setCancelButtonText(String text)
	{
		mCancelButton.setText(text);
		return this;
	}

	public CloudAlbumDialog setCancelButtonText(@StringRes int textResId)
	{
		mCancelButton.setText(textResId);
		return this;
	}

	public CloudAlbumDialog setListener(OnButtonClickListener listener)
	{
		mListener = listener;
		return this;
	}

	/**
	 * Exposes the OK background image so callers can change how it looks.
	 */
	public ImageView getOkButtonBg()
	{
		return mOkButtonBg;
	}

	public void show()
	{
		mDialog.show();
	}

	public void dismiss()
	{
		mDialog.dismiss();
	}

	public interface OnButtonClickListener
	{
		void onOkButtonClick();

		void onCancelButtonClick();
	}
}
