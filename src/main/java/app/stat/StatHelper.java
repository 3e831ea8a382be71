package app.stat;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event and page statistics. Events are named by a string resource (or a plain name) and
 * counted in memory; page starts and ends are logged. Nothing leaves the device.
 */
public class StatHelper
{
	private static final String TAG = "StatHelper";
	private static final Map<String, Integer> counts = new LinkedHashMap<>();
	private static Context appContext;

	public static synchronized void init(Context context)
	{
		if(context != null) appContext = context.getApplicationContext();
	}

	public static synchronized void release(Context context)
	{
		counts.clear();
	}

	public static boolean isInitialized()
	{
		return appContext != null;
	}

	private static String name(Context context, int res)
	{
		try
		{
			Context c = context != null ? context : appContext;
			if(c != null && res != 0) return c.getResources().getResourceEntryName(res);
		}
		catch(Throwable ignored)
		{
		}
		return String.valueOf(res);
	}

	public static synchronized void onEvent(Context context, String event)
	{
		if(event == null) return;
		Integer n = counts.get(event);
		counts.put(event, n == null ? 1 : n + 1);
	}

	public static void onEvent(Context context, int res)
	{
		onEvent(context, name(context, res));
	}

	public static void onEventRes(Context context, int res)
	{
		onEvent(context, res);
	}

	public static void onPageStart(Context context, String page)
	{
		Log.d(TAG, "page start: " + page);
	}

	public static void onPageStart(Context context, int res)
	{
		onPageStart(context, name(context, res));
	}

	public static void onPageStartRes(Context context, int res)
	{
		onPageStart(context, res);
	}

	public static void onPageEnd(Context context, String page)
	{
		Log.d(TAG, "page end: " + page);
	}

	public static void onPageEnd(Context context, int res)
	{
		onPageEnd(context, name(context, res));
	}

	public static void onPageEndRes(Context context, int res)
	{
		onPageEnd(context, res);
	}

	public static synchronized int getCount(String event)
	{
		Integer n = counts.get(event);
		return n == null ? 0 : n;
	}

	/** An event with its statistics and extra values (counted like onEvent; values are logged). */
	public static void onEventWithStat(Context context, String event, java.util.HashMap<String, String> stat,
			java.util.HashMap<String, String> extra)
	{
		onEvent(context, event);
		Log.d(TAG, "event " + event + " stat=" + stat + " extra=" + extra);
	}

	/** Properties of the user's profile (logged). */
	public static void report(org.json.JSONObject properties)
	{
		Log.d(TAG, "profile " + properties);
	}

	/** An event with its values (counted like onEvent; values are logged). */
	public static void onEventWithParams(Context context, String event, java.util.HashMap<String, String> params)
	{
		onEvent(context, event);
		Log.d(TAG, "event " + event + " params=" + params);
	}
}
