package app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Explains why the app asks again for permissions the user refused; shown at once. Confirm asks
 * again, cancel drops the request.
 */
public class RationaleDialog
{
	public interface ConfirmListener
	{
		void onConfirm();
	}

	public RationaleDialog(Activity activity, String[] permissions, final ConfirmListener listener)
	{
		if(activity == null || activity.isFinishing()) return;
		new AlertDialog.Builder(activity)
				.setTitle("Permission needed")
				.setMessage("The app needs: " + PermissionSettingDialog.names(permissions))
				.setCancelable(false)
				.setPositiveButton("Allow", (d, w) -> {
					if(listener != null) listener.onConfirm();
				})
				.setNegativeButton("Not now", null)
				.show();
	}
}
