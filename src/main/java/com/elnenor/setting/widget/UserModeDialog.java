/*
 * Full-screen, non-cancelable dialog that inflates the user-mode layout and waits for a tap on its
 * male or female area. Each tap reports the matching AppUserMode to the listener, when one is set,
 * and then closes the dialog.
 */
package com.elnenor.setting.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.UserModeListener;
import com.elnenor.utils.SafeDialog;

public class UserModeDialog extends SafeDialog
{
	private UserModeListener listener;

	public UserModeDialog(Activity activity ,UserModeListener listener)
	{
		// Picks the notch variant of the transparent full-screen theme when DisplayUtils reports a
		// notch screen.
		super(activity, DisplayUtils.isNotchScreen ?
				R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch :
				R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
		this.listener = listener;
		initView();
	}

	private void initView()
	{
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_app_user_mode_view,null,false);
		// Alpha 204 of 255 gives an 80% black backdrop.
		view.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK,204));
		setContentView(view);

		View.OnClickListener modeClickListener = this::onModeClick;
		view.findViewById(R.id.fr_user_mode_male).setOnClickListener(modeClickListener);
		view.findViewById(R.id.fr_user_mode_female).setOnClickListener(modeClickListener);
		setCancelable(false);
	}

	private void onModeClick(View v)
	{
		if (v.getId() == R.id.fr_user_mode_female){
			if (listener != null){
				listener.onUserModeChanged(AppUserMode.female);
			}
		}else if (v.getId() == R.id.fr_user_mode_male){
			if (listener != null){
				listener.onUserModeChanged(AppUserMode.male);
			}
		}
		// Runs for every click, so the dialog closes even with no listener.
		dismiss();
	}

}
