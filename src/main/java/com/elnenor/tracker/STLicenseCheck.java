/*
 * Decides from the app's package name whether the face SDK may run. checkLicense picks the license
 * asset for the package and caches a successful check. getLicenseDeadLine reports a fixed expiry
 * for the package while the current time lies inside its hardcoded window. When they read a null
 * context both throw a RuntimeException, and for any package not listed they answer false or 0.
 */
package com.elnenor.tracker;

import android.content.Context;

import com.sensetime.stmobile.STLicenseUtils;

import java.util.Date;

public class STLicenseCheck {

    private static volatile boolean licenseValid = false;
    private static volatile Object lock = new Object();

    private static boolean isWithinPeriod(long start, long end)
    {
        // A non-positive bound fails the check outright; otherwise both ends are inclusive, so a
        // clock exactly equal to start or end counts as inside.
        if(start > 0 && end > 0)
        {
            long now =  new Date().getTime();
            return now >= start && now <= end;
        }
        return false;
    }

    public static long getLicenseDeadLine(Context context)
    {
        if (context == null)
        {
            throw new RuntimeException("context is null");
        }
        String myApp = context.getPackageName();
        if("my.beautyCamera".equals(myApp))
        {
            // The local called now serves as the window start, not the current time;
            // isWithinPeriod compares the real clock against it.
            long deadline = 1589385600000L;
            long now = 1526227200000L;
            if(isWithinPeriod(now, deadline))
            {
                return deadline;
            }
        }
        else if("com.elnenor.beautyCamera".equals(myApp))
        {
            long deadline = 1589385600000L;
            long now = 1526227200000L;
            if(isWithinPeriod(now, deadline))
            {
                return deadline;
            }
        }
        else if("com.elnenor.mancamera2017".equals(myApp))
        {
            long deadline = 1555344000000L;
            long now = 1523808000000L;
            if(isWithinPeriod(now, deadline))
            {
                return deadline;
            }
        }
        else if("com.elnenor.camera21".equals(myApp))
        {
            long deadline = 1555257600000L;
            long now = 1523808000000L;
            if(isWithinPeriod(now, deadline))
            {
                return deadline;
            }
        }
        else if("com.elnenor.kidscamera".equals(myApp))
        {
            long deadline = 1589385600000L;
            long now = 1557763200000L;
            if(isWithinPeriod(now, deadline))
            {
                return deadline;
            }
        }
        // Reached for unlisted packages and for listed ones whose window has not begun or has
        // already passed.
        return 0L;
    }

    public static boolean checkLicense(Context context)
    {
        // Only a true result is cached; a false one, including an unlisted package, is recomputed
        // on every call and rereads the package name each time.
        if(licenseValid == false)
        {
            // Double-checked under lock with a volatile flag: until a check succeeds, callers run
            // it one at a time, and afterwards they see the success without locking.
            synchronized (lock)
            {
                if(licenseValid == false)
                {
                    if (context == null)
                    {
                        throw new RuntimeException("context is null");
                    }
                    String key = null;
                    String myApp = context.getPackageName();
                    if("my.beautyCamera".equals(myApp))
                    {
                        key = "SenseME_Beauty.lic";
                    }
                    else if("com.elnenor.beautyCamera".equals(myApp))
                    {
                        key = "SenseME_Beauty.lic";
                    }
                    else if("com.elnenor.mancamera2017".equals(myApp))
                    {
                        key = "SenseME_Homme.lic";
                    }
                    else if("com.elnenor.camera21".equals(myApp))
                    {
                        key = "SenseME.lic";
                    }
                    else if("com.elnenor.kidscamera".equals(myApp))
                    {
                        key = "SenseME_Kids.lic";
                    }
                    if(key != null)
                    {
                        licenseValid = STLicenseUtils.checkLicense(context, key);
                    }
                }
            }
        }
        return licenseValid;
    }
}
