/*
 * Builds an XML crash report with the time, package, version name, device model and API level, and
 * the throwable's full stack trace.
 */
package com.elnenor.exception;

import android.content.Context;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash report text for the local error log: app, device and the stack trace as XML.
 */
public class ExceptionData
{
	public static String GetExceptionXML(Context context, Throwable ex)
	{
		// There is no report without a throwable.
		if(ex == null) return null;
		StringWriter sw = new StringWriter();
		ex.printStackTrace(new PrintWriter(sw));
		String ver = "";
		try
		{
			// A failed lookup, including a null context, is caught, so the version stays empty.
			ver = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch(Throwable ignored)
		{
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<exception>\n"
				+ "<time>" + System.currentTimeMillis() + "</time>\n"
				+ "<app>" + (context != null ? context.getPackageName() : "") + "</app>\n"
				+ "<version>" + escape(ver) + "</version>\n"
				+ "<device>" + escape(Build.MANUFACTURER + " " + Build.MODEL + " API " + Build.VERSION.SDK_INT) + "</device>\n"
				+ "<stack>" + escape(sw.toString()) + "</stack>\n</exception>\n";
	}

	private static String escape(String s)
	{
		if(s == null) return "";
		// Ampersands are replaced first, so the entities added for < and > are not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
