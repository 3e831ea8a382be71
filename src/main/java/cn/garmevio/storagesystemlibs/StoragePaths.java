/*
 * Static paths computed once when the class loads: cacheRoot is a hidden .cache folder inside the
 * public Downloads directory.
 */
package cn.garmevio.storagesystemlibs;

import android.os.Environment;

import java.io.File;

public class StoragePaths
{
	public static String cacheRoot = Environment.getExternalStoragePublicDirectory(Environment
		.DIRECTORY_DOWNLOADS)+File.separator+".cache";

	/** Folder for temporary download files (under cacheRoot). */
	public static String cacheDir = cacheRoot + File.separator + "temp";
}
