package app.core.crash;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Installs a default uncaught-exception handler that appends the stack trace to the local crash
 * log (CrashLogPaths) and then hands the crash to the previous handler.
 */
public class CrashLogSetup implements Thread.UncaughtExceptionHandler
{
	private Context context;
	private Thread.UncaughtExceptionHandler previous;

	public void install(Context context)
	{
		this.context = context.getApplicationContext();
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		try
		{
			PrintStream out = new PrintStream(new FileOutputStream(CrashLogPaths.getLogPath(context), true));
			out.println("thread " + thread.getName() + " at " + System.currentTimeMillis());
			ex.printStackTrace(out);
			out.close();
		}
		catch(Throwable ignored)
		{
		}
		if(previous != null)
		{
			previous.uncaughtException(thread, ex);
		}
	}
}
