package app.dialog;

import android.util.Log;

/**
 * Utility to log app message, controlled by log level.
 * 
 */
public class AppLog {
	private static String tag = "socialityLog";
	
    private static int level = 6;
    
    private final static Object lock = new Object();
    
    public static void error(String msg) {
        if(level >= 5)
            Log.e(tag, msg);
    }

    public static void warn(String msg) {
        if(level >= 4)
            Log.w(tag, msg);
    }


}
