// Stand-in for the SenseTime STMobile SDK: licence check. No licence can be checked here, so it always refuses.
package com.sensetime.stmobile;

import android.content.Context;

public class STLicenseUtils {
    public static boolean checkLicense(Context context) {
        return false;
    }

    public static boolean checkLicense(Context context, String licenseAssetName) {
        return false;
    }
}
