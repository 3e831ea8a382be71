/*
 * Static helpers used by the share classes: Twitter and Weibo sharing call isPackageInstalled,
 * listActivityNames and findContaining to find an installed app's share screen, isGifFile to
 * decide whether an image is re-encoded, and bytesToString to turn HTTP responses into text. The
 * two time checks parse numeric strings and treat missing or unparseable input as passing. No
 * method keeps state.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;

import cn.garmevio.tianutils.FileUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareUtils
{
	public static String withTimestamp(String value)
	{
		// A null prefix yields just the current millisecond count, not the text "null" followed by
		// it.
		if (value == null)
			return String.valueOf(System.currentTimeMillis());

		return value + System.currentTimeMillis();
	}

	public static boolean isPackageInstalled(Context context, String packageName)
	{
		if (packageName != null && !"".equals(packageName))
		{
			try
			{
				ApplicationInfo info = null;

				// Package manager lookups are serialized on the caller's Context object; an absent
				// package throws NameNotFoundException, and it and any runtime error both fall
				// through to false.
				synchronized (context)
				{
					info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				}

				if (info != null)
				{
					return true;
				}
			}
			catch (PackageManager.NameNotFoundException | RuntimeException e)
			{
			}
		}
		return false;
	}

	public static String findContaining(ArrayList<String> list, String subString)
	{
		// Returns the first element, in list order, whose text contains subString; a null or empty
		// list, a null subString, or no match gives null.
		if (list != null && list.size() > 0 && subString != null)
		{
			String value = null;
			for (Iterator<String> iter = list.iterator(); iter.hasNext();)
			{
				value = iter.next();
				if (value.indexOf(subString) != -1)
				{
					return value;
				}
			}
		}
		return null;
	}

	public static boolean isWithinWindow(String totalString, long timeWindowSeconds, long seconds)
	{
		// Empty or unparseable input counts as passing. Otherwise the result is false only when
		// total minus the window exceeds seconds: total "100", window 30, seconds 60 gives 70 >
		// 60, so false.
		if (totalString == null || totalString.length() <= 0)
			return true;

		long total = 0;
		try
		{
			total = Long.valueOf(totalString);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}

		if (total - timeWindowSeconds > seconds)
			return false;
		return true;
	}

	public static boolean isTokenValid(String totalString, String baseString, long seconds)
	{
		if (totalString == null || totalString.length() <= 0 || baseString == null || baseString.length() <= 0)
			return true;

		long total = 0;
		long base = 0;
		try
		{
			total = Long.valueOf(totalString);
			base = Long.valueOf(baseString);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return true;
		}

		// Seconds elapsed since base are subtracted from total: with total 7200, base one hour ago
		// and seconds 600, 7200 - 3600 = 3600 > 600 gives false.
		long current = System.currentTimeMillis();
		current /= 1000;

		if (total - (current - base) > seconds)
			return false;
		return true;
	}

	public static boolean isGifFile(String filePath)
	{
		BitmapFactory.Options options;

		if (filePath == null || filePath.length() <= 0)
			return false;

		options = new BitmapFactory.Options();
		// A bounds-only decode reads the header to fill outMimeType without allocating pixels; an
		// unreadable file leaves it null and gives false.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		if (options.outMimeType == null || options.outMimeType.length() <= 0)
			return false;

		if (options.outMimeType.equals("image/gif"))
			return true;

		return false;
	}

	public static String bytesToString(byte[] data)
	{
		// Decodes with the platform default charset.
		return data != null ? new String(data) : null;
	}

	public static String bytesToString(FileUtils3.DownloadResult result)
	{
		if (result != null && result.data != null)
			return new String(result.data);
		return null;
	}

	public static ArrayList<String> listActivityNames(Context context, String packageName)
	{
		if (context != null && packageName != null)
		{
			ArrayList<String> list = new ArrayList<String>();
			// Collects every activity that accepts an ACTION_SEND of a JPEG and keeps the class
			// names of those in packageName; the list is empty, not null, when none match.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");

			List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

			for (int i = 0; i < resInfoList.size(); ++i)
			{
				ResolveInfo info = resInfoList.get(i);
				String pkg = info.activityInfo.packageName.toString();
				if (pkg != null && pkg.equals(packageName))
				{
					list.add(info.activityInfo.name.toString());
				}
			}
			return list;
		}
		return null;
	}

	private static final char[] HEX_DIGITS = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
			};
}
