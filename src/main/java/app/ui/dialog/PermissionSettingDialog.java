package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that permissions are still refused and offers the app's settings page; shown at
 * once. Confirm goes on (the caller opens the settings), cancel skips the request.
 */
public class PermissionSettingDialog
{
	public interface SettingListener
	{
		void onConfirm();

		void cancel();
	}

	public PermissionSettingDialog(Activity activity, String[] permissions, final SettingListener listener)
	{
		if(activity == null || activity.isFinishing()) return;
		new AlertDialog.Builder(activity)
				.setTitle("Permission refused")
				.setMessage("Allow in settings: " + names(permissions))
				.setCancelable(false)
				.setPositiveButton("Settings", (d, w) -> {
					if(listener != null) listener.onConfirm();
				})
				.setNegativeButton("Skip", (d, w) -> {
					if(listener != null) listener.cancel();
				})
				.show();
	}

	static String names(String[] permissions)
	{
		StringBuilder sb = new StringBuilder();
		if(permissions != null)
		{
			for(String p : permissions)
			{
				if(p == null) continue;
				if(sb.length() > 0) sb.append(", ");
				int dot = p.lastIndexOf('.');
				sb.append(dot >= 0 ? p.substring(dot + 1) : p);
			}
		}
		return sb.toString();
	}
}
