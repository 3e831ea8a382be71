/*
 * A full-screen error dialog for the password flow. Its layout is chosen by the current theme, and
 * its message is chosen by errorType. The Dialog framework calls onCreate on the first show, which
 * builds the views, sets the message and wires the buttons. show and dismiss play enter and exit
 * animations on the dialog layout, and dismiss closes the window only after the exit animation
 * ends. Button taps go to a BackClickListener.
 */
package com.elnenor.datingwalletlib.password.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.resources.ColorIds;
import app.resources.ResourceIds2;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.elnenor.datingwalletlib.frame.ThemeApplier;
import com.elnenor.datingwalletlib.wallet.dialog.DialogAnimations;

public class PasswordDialog extends Dialog implements View.OnClickListener{

	private TextView cancelButton;
	private TextView confirmButton;
	private LinearLayout dialogLayout;

	private AnimationSet showAnimation;
	private AnimationSet dismissAnimation;
	private TextView messageView;
	/**
	 * This is read only in updateMessage during onCreate, so it must be set before the first show
	 * for the message to match.
	 */
	public int errorType =0;

	public interface BackClickListener{
		 void onConfirm();
		 void onCancel();
	}

	private BackClickListener listener;

	public PasswordDialog(@NonNull Context context){
		this(context,-1);
	}

	public PasswordDialog(@NonNull Context context, int resource){
		super(context, StyleIds.dialogStyle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ThemeApplier.isSecondaryTheme()) {
			setContentView(ResourceIds2.passwordDialogSecondary);
		} else if (ThemeApplier.isPlainBackgroundTheme()) {
			setContentView(ResourceIds2.passwordDialogPlain);
		} else {
			setContentView(ResourceIds2.passwordDialog);
		}
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The window is sized to the whole display in pixels, so the layout covers the screen, not
		// just a centred box.
		lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
		lp.height = getContext().getResources().getDisplayMetrics().heightPixels;
		window.setAttributes(lp);
		initViews();
		updateMessage();
		bindClickListeners();
	}

	private void updateMessage()
	{
		switch (errorType){
			// Code 101 shows the mismatched-passwords message. Both 0 and any unknown code show
			// the same generic retry text.
			case 0://暂时还不知道怎么回事
				messageView.setText("未知错误\n请重试");
				break;
			case 101://两次输入的密码不一致
				messageView.setText("您两次输入的密码不一致\n请重新设置");
				break;
			default:
				messageView.setText("未知错误\n请重试");
				break;
		}
	}

	private void bindClickListeners()
	{
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void initViews()
	{
		showAnimation = DialogAnimations.createShowSet(getContext());
		dismissAnimation = DialogAnimations.createHideSet(getContext());

		dialogLayout=findViewById(ViewIds.dialogLayout);
		messageView=findViewById(ViewIds.messageText);
		confirmButton=findViewById(ViewIds.confirmButton);
		cancelButton=findViewById(ViewIds.cancelButton);
		// The button styling comes from ThemeApplier, so it follows the same theme that chose the
		// layout.
		ThemeApplier.styleConfirmButton(confirmButton);
		ThemeApplier.styleCancelButton(cancelButton);

	}

	@Override
	public void dismiss() {
		// The real dismiss happens only in onAnimationEnd, after the exit animation finishes. The
		// layout exists only once onCreate has run.
		if (dialogLayout != null) {
			dialogLayout.clearAnimation();
			dialogLayout.setAnimation(dismissAnimation);
			dismissAnimation.start();
			dismissAnimation.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					PasswordDialog.super.dismiss();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}

	}

	public void setErrorType(int errorType)
	{
		this.errorType = errorType;
	}

	/**
	 * The plain theme finds mainLayout in the content view, so this call has an effect only after
	 * the dialog has been created. In other themes a null bitmap leaves the window background
	 * unchanged.
	 */
	public void setBackgroundBitmap(Bitmap bitmap)
	{
		if (ThemeApplier.isPlainBackgroundTheme()) {
			RelativeLayout mainLayout = findViewById(ViewIds.mainLayout);
			if (mainLayout != null) {
				mainLayout.setBackgroundColor(ContextCompat.getColor(getContext(),
							ColorIds.colorSurface));
			}
		} else {
			if (bitmap != null) {
				getWindow().setBackgroundDrawable(
							new BitmapDrawable(getContext()
										.getResources(),
										bitmap));
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Both ids are checked in turn, and the tap is ignored when no listener is set.
		int id = v.getId();
		if(id== ViewIds.confirmButton){
			if(listener!=null){
				listener.onConfirm();
			}
		}
		if(id== ViewIds.cancelButton){
			if(listener!=null){
				listener.onCancel();
			}
		}
	}

	public void setOnBackClickListener(BackClickListener listener){
		this.listener=listener;
	}

	@Override
	public void show()
	{
		// super.show runs onCreate on the first call, so dialogLayout and showAnimation exist
		// before the animation is started.
		super.show();
		if (dialogLayout != null) {
			dialogLayout.clearAnimation();
			dialogLayout.setAnimation(showAnimation);
			showAnimation.start();
		}
	}
}
