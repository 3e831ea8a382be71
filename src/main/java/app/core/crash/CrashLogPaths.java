package app.core.crash;

import android.content.Context;

import java.io.File;

/**
 * Where the local crash log is written.
 */
public class CrashLogPaths
{
	public static String getLogPath(Context context)
	{
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		return new File(dir, "err.log").getAbsolutePath();
	}
}
