package com.elnenor.camera.util;

import android.Manifest;
import android.content.Context;

import app.permission.PermissionHelper;

/**
 * Lets an action that takes a picture run only once the camera permission is held; it is asked
 * for when missing.
 */
public class ActionGuard
{
	public interface ActionCallback
	{
		boolean onGranted();

		boolean onDenied();
	}

	public static void check(Context context, final ActionCallback callback)
	{
		PermissionHelper.request(new String[]{Manifest.permission.CAMERA}, context, new PermissionHelper.PermissionCallback()
		{
			@Override
			public void onGranted()
			{
				callback.onGranted();
			}

			@Override
			public void onDenied()
			{
				callback.onDenied();
			}
		});
	}
}
