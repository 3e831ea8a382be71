// Stand-in for the Tencent Bugly crash-reporting SDK: keeps the settings, sends nothing; caught exceptions are printed.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.Map;

public class CrashReport
{
	public static class CrashHandleCallback
	{
		public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack)
		{
			return null;
		}
	}

	public static class UserStrategy
	{
		private String appChannel;
		private CrashHandleCallback crashHandleCallback;

		public UserStrategy(Context context)
		{
		}

		public void setAppChannel(String channel)
		{
			this.appChannel = channel;
		}

		public String getAppChannel()
		{
			return appChannel;
		}

		public void setCrashHandleCallback(CrashHandleCallback callback)
		{
			this.crashHandleCallback = callback;
		}
	}

	private static boolean initialized;

	public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy)
	{
		// Only sets a flag; unlike the real SDK, no crashes are caught or uploaded.
		initialized = true;
	}

	public static void postCatchedException(Throwable t)
	{
		// Printed locally, not reported.
		if(t != null) t.printStackTrace();
	}
}
