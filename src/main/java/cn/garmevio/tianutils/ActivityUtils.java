package cn.garmevio.tianutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import cn.garmevio.dlg.DlgFactory;

/**
 * Integrity check of the running app (BaseFrameworkActivity asks it once per process; when it
 * fails the user is sent to the store page of the genuine app). The app is genuine when it
 * runs under the package it was built for (the package the activity names, DlgFactory.MPN,
 * else the build's application id) and its APK carries a signing certificate.
 */
public class ActivityUtils {

    public static boolean isValid(Context context) {
        if (context == null) {
            return false;
        }
        String expected = !TextUtils.isEmpty(DlgFactory.MPN) ? DlgFactory.MPN
                : com.elnenor.camera21.BuildConfig.APPLICATION_ID;
        String pkg = context.getPackageName();
        if (!expected.equals(pkg)) {
            return false;
        }
        Signature[] signatures = getSignatures(context, pkg);
        if (signatures == null || signatures.length == 0) {
            return false;
        }
        for (Signature s : signatures) {
            if (s == null || s.toByteArray() == null || s.toByteArray().length == 0) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    static Signature[] getSignatures(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES);
                if (info.signingInfo != null) {
                    return info.signingInfo.hasMultipleSigners()
                            ? info.signingInfo.getApkContentsSigners()
                            : info.signingInfo.getSigningCertificateHistory();
                }
            }
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            return info.signatures;
        } catch (Throwable e) {
            return null;
        }
    }
}
