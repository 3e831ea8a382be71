package cn.garmevio.cloudalbumlibs.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts of the cloud album. */
public class T
{
	public static void showShort(Context context, int resId)
	{
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
