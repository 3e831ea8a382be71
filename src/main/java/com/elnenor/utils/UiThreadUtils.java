package com.elnenor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UiThreadUtils
{
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Runs at once when called on the main thread, else posts it.
	 */
	public static void runOnUiThread(Runnable r)
	{
		if(Looper.myLooper() == Looper.getMainLooper()) r.run();
		else handler.post(r);
	}

	public static void runDelayed(Runnable r, long delayMs)
	{
		handler.postDelayed(r, delayMs);
	}
}
