package com.elnenor.album.util;

import android.app.Activity;
import android.content.Context;

import com.elnenor.album.ui.ErrorTipDialog;

/**
 * Dialogs shown when a page needs a permission the app does not hold.
 */
public class PermissionDialogs
{
	/**
	 * Tells the user that saving needs storage permission (ErrorTipDialog type 2). Needs an
	 * Activity context; any other context shows nothing.
	 */
	public static void showStorageDialog(Context context)
	{
		if (context instanceof Activity)
		{
			ErrorTipDialog.create((Activity) context, 2).show();
		}
	}
}
