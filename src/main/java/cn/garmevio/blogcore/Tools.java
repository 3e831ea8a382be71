package cn.garmevio.blogcore;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

import cn.garmevio.tianutils.FileUtils2;
import cn.garmevio.tianutils.NetCore2;

/** Helpers of the blog clients. */
public class Tools {

    public static String networkResponseToString(NetCore2.NetMsg msg) {
        return msg != null && msg.m_stateCode == 200 && msg.m_data != null ? new String(msg.m_data) : null;
    }

    public static String networkResponseToString(byte[] data) {
        return data != null ? new String(data) : null;
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A file path or URI text as a URI. */
    public static Uri decodePath(String path) {
        if (path == null) {
            return null;
        }
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /** Hex MD5 of the UTF-8 text. */
    public static String md5sum(String text) {
        String s = FileUtils2.digest("MD5", text == null ? "" : text);
        return s != null ? s : "";
    }

    public static boolean isGifPath(String path) {
        return ShareUtils.isGifFile(path);
    }

    /** A unique transaction id for a WeChat request: the type and the time. */
    public static String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /** The bitmap as JPEG bytes (quality 85); with recycle the bitmap is freed after. */
    public static byte[] bmpToByteArray(android.graphics.Bitmap bmp, boolean recycle) {
        if (bmp == null) {
            return null;
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out);
        if (recycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
