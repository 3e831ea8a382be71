/*
 * Installs itself as the default handler for uncaught exceptions in all threads, writes an XML
 * report of each one to err.log under the app path, and then passes the exception on to the
 * handler that was installed before. Init must run first because it stores the Context used to
 * build the report.
 */
package com.elnenor.exception;

import android.content.Context;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.system.SysConfig;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;

public class CaughtExceptionHandler implements UncaughtExceptionHandler
{
	public void Init(Context c)
	{
		context = c;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	private Context context;
	private UncaughtExceptionHandler defaultHandler;
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		this.saveException(ex);

		// The earlier handler is called after the log is written, so its normal crash handling
		// still runs.
		if(defaultHandler != null)
		{
			defaultHandler.uncaughtException(thread, ex);
		}
		
	}
	
	private boolean saveException(Throwable ex)
	{
		String xml = ExceptionData.GetExceptionXML(context, ex);
		String path = null;
		
		if(xml != null)
		{
			path = writeLogFile(xml.getBytes());
		}
		return path != null;
	}

	private String writeLogFile(byte[] b)
	{
		String path = null;
		try
		{
			path = SysConfig.GetAppPath() + File.separator + "err.log";
			CommonUtils.SaveFile(path, b);
		}
		catch (Throwable e) 
		{
			// A failed save is caught here so the handler never throws while it is handling a
			// crash.
			e.printStackTrace();
			path = null;
		}
		return path; 
	}
}
