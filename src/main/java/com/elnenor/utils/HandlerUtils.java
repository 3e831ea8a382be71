package com.elnenor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * One main-thread handler for the whole app; init() creates it (MyApplication.onCreate).
 */
public class HandlerUtils
{
	private static Handler handler;

	public static synchronized void init()
	{
		if(handler == null) handler = new Handler(Looper.getMainLooper());
	}

	private static Handler get()
	{
		init();
		return handler;
	}

	public static void post(Runnable r)
	{
		get().post(r);
	}

	public static void postDelayed(Runnable r, long delayMs)
	{
		get().postDelayed(r, delayMs);
	}
}
