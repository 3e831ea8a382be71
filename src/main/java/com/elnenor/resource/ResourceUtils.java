/*
 * Static helpers for the resource layer: lenient number parsing that logs failures and falls back
 * to a default, comma-separated int lists in a given radix, color strings made fully opaque,
 * directory and asset path normalization, and existence or content checks for device files and
 * assets. A second group works on ArrayList of BaseRes by its m_id field. The lookup, removal and
 * insert methods go through indexOfResourceId, so each acts on the first matching element only.
 * Most methods after the comment on other names forward to the ones above under the names callers
 * use.
 */
package com.elnenor.resource;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import cn.garmevio.resource.BaseRes;

import com.elnenor.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ResourceUtils
{
	/**
	 * Returns defaultValue for null or empty input and for text Float.parseFloat rejects, after
	 * printing the stack trace; for example "2.5" gives 2.5f and "abc" gives defaultValue.
	 */
	public static float parseFloat(String str, float defaultValue)
	{
		float retValue = defaultValue;
		if(!TextUtils.isEmpty(str))
		{
			try
			{
				retValue = Float.parseFloat(str);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return retValue;
	}

	public static float parseFloatOrZero(String str)
	{
		return parseFloat(str, 0F);
	}

	/**
	 * Same fallback as parseFloat, with an explicit null and length check instead of TextUtils;
	 * "42" gives 42, while "4.2" or a value beyond the int range gives defaultValue.
	 */
	public static int parseInt(String str, int defaultValue)
	{
		int retValue = defaultValue;
		if(str != null && str.length() > 0)
		{
			try
			{
				retValue = Integer.parseInt(str);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return retValue;
	}

	public static int parseIntOrZero(String str)
	{
		return parseInt(str, 0);
	}

	/**
	 * Same fallback rule for long values; text beyond the long range also falls back to
	 * defaultValue.
	 */
	public static long parseLong(String str, long defaultValue)
	{
		long retValue = defaultValue;
		if(!TextUtils.isEmpty(str))
		{
			try
			{
				retValue = Long.parseLong(str);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
		return retValue;
	}

	public static long parseLongOrZero(String str)
	{
		return parseLong(str, 0L);
	}

	/**
	 * Returns obj only when it is a String, so an Integer, any other type or a null obj all yield
	 * defaultValue.
	 */
	@Nullable
	public static String getStringOrDefault(Object obj, String defaultValue)
	{
		if(obj instanceof String)
		{
			return (String)obj;
		}
		return defaultValue;
	}

	/**
	 * Splits on commas and parses each part with Long.parseLong in the given radix before
	 * narrowing to int, so in radix 16 "ff,ffffffff" gives {255, -1}. Null or empty input returns
	 * null. A part that fails to parse is logged and its slot stays 0, so the array length always
	 * equals the number of parts.
	 */
	public static int[] parseIntArray(String str, int radix)
	{
		int[] retArray = null;
		if(str != null && str.length() > 0)
		{
			String[] childs = str.split(",");
			retArray = new int[childs.length];
			for(int i = 0; i < childs.length; i += 1)
			{
				try
				{
					retArray[i] = (int)Long.parseLong(childs[i], radix);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
				}
			}
		}
		return retArray;
	}

	/**
	 * An asset path gets a trailing separator added, any other non-empty path is returned
	 * unchanged, and null or empty gives an empty string, so the result is never null.
	 */
	@NonNull
	public static String ensureAssetDirPath(String dir)
	{
		String retPath = dir;
		if(isAssetPath(dir))
		{
			String splitter = File.separator;
			if(!dir.endsWith(splitter))
			{
				retPath = dir + splitter;
			}
		}
		else if(!TextUtils.isEmpty(dir))
		{
			retPath = dir;
		}
		else
		{
			retPath = "";
		}
		return retPath;
	}

	/**
	 * Unlike ensureAssetDirPath, any non-empty path gets a trailing separator, so "a/b" becomes
	 * "a/b/" and "a/b/" stays as it is; null or empty gives an empty string.
	 */
	@NonNull
	public static String ensureDirPath(String dir)
	{
		if(!TextUtils.isEmpty(dir))
		{
			String splitter = File.separator;
			if(!dir.endsWith(splitter))
			{
				dir = dir + splitter;
			}
		}
		else
		{
			dir = "";
		}

		return dir;
	}

	/**
	 * True at the first argument that is neither null nor equal to the empty string; a null array,
	 * no arguments, or only nulls and empty strings give false.
	 */
	public static boolean hasAnyValue(Object... objs)
	{
		boolean hasAnyValue = false;
		if(objs != null)
		{
			for(Object obj : objs)
			{
				if(obj != null && !obj.equals(""))
				{
					hasAnyValue = true;
					break;
				}
			}
		}
		return hasAnyValue;
	}

	/**
	 * Writes each value with Integer.toString in the given radix, comma-separated with no trailing
	 * comma, so {10, 255} in radix 16 gives "a,ff"; negative values keep a minus sign. Null or
	 * empty arrays return null rather than an empty string.
	 */
	public static String joinIntArray(int[] intArray, int radix)
	{
		StringBuilder sb = null;
		if(intArray != null && intArray.length > 0)
		{
			sb = new StringBuilder();
			for(int i = 0; i < intArray.length; i += 1)
			{
				if(i != 0)
				{
					sb.append(",").append(Integer.toString(intArray[i], radix));
				}
				else
				{
					sb.append(Integer.toString(intArray[i], radix));
				}
			}
		}

		return sb != null ? sb.toString() : null;
	}

	public static int parseColor(String rgb)
	{
		return parseColorWithRadix(rgb, 16);
	}

	/**
	 * Null, empty or unparsable text gives Color.BLACK.
	 */
	public static int parseColorWithRadix(String rgb, int radix)
	{
		if(TextUtils.isEmpty(rgb))
		{
			return Color.BLACK;
		}

		long value;
		try
		{
			// Parsing as long accepts eight hex digits; the cast keeps the low 32 bits and the OR
			// then sets the top byte, so "FF0000" becomes 0xFFFF0000 and "80FF0000" also becomes
			// 0xFFFF0000, dropping any alpha given in the text.
			value = Long.parseLong(rgb, radix);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			return Color.BLACK;
		}
		// force a fully opaque alpha channel
		return (int)value | 0xFF000000;
	}

	/**
	 * Removes every element equal to id and reports whether any was removed; a null list gives
	 * false.
	 */
	public static boolean removeId(ArrayList<Integer> ids, int id)
	{
		boolean removedAny = false;
		if(ids != null)
		{
			for(int i = 0, countI = ids.size(); i < countI; i += 1)
			{
				if(ids.get(i) == id)
				{
					// After a removal the index and the bound step back, so the element that
					// shifted into slot i is checked next; for {5, 5, 7} and id 5 both 5s go and
					// {7} remains.
					ids.remove(i);
					i -= 1;
					countI -= 1;
					removedAny = true;
				}
			}
		}
		return removedAny;
	}

	/**
	 * For each id in ids, removes only the first matching element from src, so a value listed
	 * twice in src but once in ids leaves one copy behind; ids itself is not changed.
	 */
	public static void removeIdsFrom(ArrayList<Integer> ids, ArrayList<Integer> src)
	{
		if(ids != null && !ids.isEmpty()
			&& src != null && !src.isEmpty())
		{
			for(Integer id : ids)
			{
				int index = indexOfId(src, id);
				if(index >= 0)
				{
					src.remove(index);
				}
			}
		}
	}

	/**
	 * Removes and returns the first element whose m_id equals id, or null when none matches or res
	 * is null.
	 */
	public static <T extends BaseRes> T removeResourceById(ArrayList<T> res, int id)
	{
		int index = indexOfResourceId(res, id);
		T ret = null;
		if(index >= 0)
		{
			ret = res.remove(index);
		}
		return ret;
	}

	/**
	 * Each id removes at most one element, the first match, and the returned list holds the
	 * removed elements in the order of ids; it is empty, not null, when nothing matches or either
	 * argument is null.
	 */
	public static <T extends BaseRes> ArrayList<T> removeResourcesByIdList(ArrayList<T> resRet, ArrayList<Integer> ids)
	{
		ArrayList<T> removedRes = new ArrayList<>();
		if(resRet != null && ids != null)
		{
			for(Integer id : ids)
			{
				T res = removeResourceById(resRet, id);
				if(res != null)
				{
					removedRes.add(res);
				}
			}
		}
		return removedRes;
	}

	/**
	 * Varargs form of removeResourcesByIdList with the same one-match-per-id rule.
	 */
	public static <T extends BaseRes> ArrayList<T> removeResourcesByIds(ArrayList<T> resRet, int... ids)
	{
		ArrayList<T> removedRes = new ArrayList<>();
		if(resRet != null && ids != null)
		{
			for(int i = 0; i < ids.length; i += 1)
			{
				T res = removeResourceById(resRet, ids[i]);
				if(res != null)
				{
					removedRes.add(res);
				}
			}
		}
		return removedRes;
	}

	public static String stripAssetPrefix(String filePath)
	{
		String retPath = filePath;
		if(isAssetPath(filePath))
		{
			retPath = filePath.substring(22);
		}
		return retPath;
	}

	/**
	 * Matches only this exact lowercase prefix; null or empty gives false.
	 */
	public static boolean isAssetPath(String assetPath)
	{
		return !TextUtils.isEmpty(assetPath) ? assetPath.startsWith("file:///android_asset/") : false;
	}

	/**
	 * True only for an existing regular file; a directory at the path gives false.
	 */
	public static boolean fileExists(String filePath)
	{
		boolean exist = false;
		if(filePath != null && !filePath.isEmpty())
		{
			File file = new File(filePath);
			if(file != null &&
				file.exists() && file.isFile())
			{
				exist = true;
			}
		}
		return exist;
	}
	/*
	 * filePath can be "xxx.jpg" or "file:///android_asset/xxxxx.jpg"
	 * */

	public static boolean assetExists(Context context, String filePath)
	{
		boolean exists = false;
		InputStream is = null;
		try
		{
			// Stripping the prefix first lets both forms be opened. Opening the stream is the
			// whole test: success means the asset exists, any exception means false, and the
			// stream is only closed again in the finally block, which also runs on the false
			// return.
			String assetFile = stripAssetPrefix(filePath);
			is = context.getAssets().open(assetFile);
			exists = true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return exists;
	}

	public static boolean isInteger(Object obj)
	{
		return obj instanceof Integer;
	}

	public static boolean isString(Object obj)
	{
		return obj instanceof String;
	}

	@Nullable
	public static String readAssetText(@NonNull Context context, String path)
	{
		// Null or empty path returns null without touching the assets.
		if(android.text.TextUtils.isEmpty(path))
		{
			return null;
		}
		StringBuilder sb = null;
		InputStream is = null;
		InputStreamReader reader = null;
		BufferedReader bufferedReader = null;
		try
		{
			String assetFile = stripAssetPrefix(path);
			is = context.getAssets().open(assetFile);
			// InputStreamReader without a charset decodes with the platform default charset.
			reader = new InputStreamReader(is);
			bufferedReader = new BufferedReader(reader);
			sb = new StringBuilder();
			String string = "";
			// readLine drops each line terminator and a newline is appended after every line, the
			// last included, so "\r\n" endings become "\n" and non-empty text always ends with a
			// newline; an empty asset gives an empty string.
			while((string = bufferedReader.readLine()) != null)
			{
				sb.append(string).append("\n");
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			// Any failure while opening or reading discards the partial text so the method returns
			// null.
			sb = null;
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(bufferedReader != null)
			{
				try
				{
					bufferedReader.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			if(reader != null)
			{
				try
				{
					reader.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return sb != null ? sb.toString() : null;
	}

	/**
	 * Returns an empty string, not null, when context is null; otherwise formats the string
	 * resource with objs as its format arguments.
	 */
	public static String getStringFormatted(Context context, @StringRes int strId, Object... objs)
	{
		String str = "";
		if(context != null)
		{
			str = context.getString(strId, objs);
		}
		return str;
	}

	/**
	 * The array has one slot per list element in the same order; a null element leaves 0 in its
	 * slot, and a null list returns null.
	 */
	@Nullable
	public static <T extends BaseRes> int[] getIds(ArrayList<T> resources)
	{
		int[] ids = null;
		if(resources != null)
		{
			ids = new int[resources.size()];
			for(int i = 0; i < resources.size(); i += 1)
			{
				T res = resources.get(i);
				if(res != null)
				{
					ids[i] = res.m_id;
				}
			}
		}
		return ids;
	}

	/**
	 * An empty argument list gives true and a null array gives false. Each entry must be non-empty
	 * and pass either FileUtil.isExistingFile or assetExists; the first entry that fails returns
	 * false at once.
	 */
	public static boolean allAssetsExist(Context context, String... assets)
	{
		boolean exists = false;
		if(assets != null)
		{
			for(String asset : assets)
			{
				if(asset == null || asset.equals("")
					|| !FileUtil.isExistingFile(asset) && !assetExists(context, asset))
				{
					return exists;
				}
			}
			exists = true;
		}
		return exists;
	}

	/**
	 * Unlike getIds, null elements are skipped, so the list can be shorter than the input; the
	 * result is never null.
	 */
	@NonNull
	public static <T extends BaseRes> ArrayList<Integer> getIdList(ArrayList<T> reses)
	{
		ArrayList<Integer> ids = new ArrayList<>();
		if(reses != null)
		{
			for(T res : reses)
			{
				if(res != null)
				{
					ids.add(res.m_id);
				}
			}
		}
		return ids;
	}

	/**
	 * Linear scan returning the index of the first element whose m_id equals id, or -1 when none
	 * matches or res is null.
	 */
	public static <T extends BaseRes> int indexOfResourceId(ArrayList<T> res, int id)
	{
		int foundIndex = -1;
		if(res != null)
		{
			for(int i = 0, countI = res.size(); i < countI; i += 1)
			{
				if(res.get(i).m_id == id)
				{
					foundIndex = i;
					break;
				}
			}
		}
		return foundIndex;
	}

	public static <T extends BaseRes> T getResourceById(ArrayList<T> res, int id)
	{
		T foundRes = null;
		int index = indexOfResourceId(res, id);
		if(index >= 0)
		{
			foundRes = res.get(index);
		}
		return foundRes;
	}

	/**
	 * Always returns a Pair; when no element matches, first is -1 and second is null.
	 */
	@NonNull
	public static <T extends BaseRes> Pair<Integer, T> getIndexAndResourceById(ArrayList<T> res, int id)
	{
		int index = indexOfResourceId(res, id);

		T foundRes = null;
		if(index >= 0)
		{
			foundRes = res.get(index);
		}
		return new Pair<>(index, foundRes);
	}

	/**
	 * Collects the first match for each id in the order of ids, skipping ids with no match; the
	 * same id passed twice adds the same element twice.
	 */
	public static <T extends BaseRes> ArrayList<T> getResourcesByIds(ArrayList<T> res, int... ids)
	{
		ArrayList<T> foundRes = new ArrayList<>();
		if(res != null && ids != null)
		{
			for(int i = 0; i < ids.length; i += 1)
			{
				T foundRe = getResourceById(res, ids[i]);
				if(foundRe != null)
				{
					foundRes.add(foundRe);
				}
			}
		}

		return foundRes;
	}

	public static int indexOfId(ArrayList<Integer> ids, int id)
	{
		int index = -1;
		if(ids != null)
		{
			for(int i = 0, countI = ids.size(); i < countI; i += 1)
			{
				Integer integer = ids.get(i);
				// The Integer is unboxed for the comparison, so the match depends on value, not on
				// instance identity.
				if(integer == id)
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}
	//  ------- 资源插入操作

	/**
	 * 插入资源，注意，新id的资源插入到最前面，已有的id替换到原位置
	 */
	public static <T extends BaseRes> void insertOrReplaceResource(ArrayList<T> reses, T resource)
	{
		// A null list or null resource leaves the list untouched; only the first element with the
		// same m_id is replaced.
		if(resource != null
			&& reses != null)
		{
			int index = ResourceUtils.indexOfResourceId(reses, resource.m_id);
			if(index >= 0)
			{
				reses.set(index, resource);
			}
			else
			{
				reses.add(0, resource);
			}
		}
	}

	/**
	 * True when the file exists and FileInputStream.available reports at least one byte; a
	 * directory or unreadable file fails to open, is logged, and gives false.
	 */
	public static boolean hasContent(@NonNull File file)
	{
		boolean result = false;
		if(file.exists())
		{
			FileInputStream inputStream = null;
			try
			{
				inputStream = new FileInputStream(file);
				if(inputStream.available() > 0)
				{
					result = true;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	public static int randomId()
	{
		int numRound = 10000000;
		// Math.random lies in [0, 1), so the result ranges from 0 to 9,999,999; nothing here stops
		// two calls from returning the same id.
		return (int)(Math.random() * numRound);
	}

	// Other names the callers use for the helpers above.

	/** A file on the device or, failing that, a file of the assets. */
	public static boolean IsResExist(Context context, String path)
	{
		// A device file is checked first; a null context skips the asset check, so only a device
		// file can then make the result true.
		return !TextUtils.isEmpty(path) && (fileExists(path) || (context != null && assetExists(context, path)));
	}

	public static int parseInt(String str)
	{
		return parseIntOrZero(str);
	}

	public static int parseIntOr(String str, int defaultValue)
	{
		return parseInt(str, defaultValue);
	}

	public static int toInt(String str)
	{
		return parseIntOrZero(str);
	}

	public static String stringOrDefault(Object obj, String defaultValue)
	{
		return getStringOrDefault(obj, defaultValue);
	}

	/** A value is there: not null, and not an empty string. */
	public static boolean HasIntact(Object obj)
	{
		// An argument whose static type is String binds to the overload below instead; both give
		// the same answer for strings.
		return obj != null && !(obj instanceof String && ((String) obj).isEmpty());
	}

	public static boolean HasIntact(String str)
	{
		return !TextUtils.isEmpty(str);
	}

	public static String MakeStr(int[] ids, int radix)
	{
		return joinIntArray(ids, radix);
	}

	public static int[] ParseIds(String str, int radix)
	{
		return parseIntArray(str, radix);
	}

	public static String getString(Context context, @StringRes int strId, Object... objs)
	{
		return getStringFormatted(context, strId, objs);
	}

	/** A path on the device (not an address, not an asset) whose file is there. */
	public static boolean isLocalFile(String path)
	{
		return !TextUtils.isEmpty(path) && !isAssetPath(path) && fileExists(path);
	}

	public static boolean isAssetFile(String path)
	{
		return isAssetPath(path);
	}

	public static boolean isAssetExists(Context context, String path)
	{
		return assetExists(context, path);
	}

	public static boolean isFileValid(File file)
	{
		// Needs a regular file with readable bytes; a null File gives false.
		return file != null && file.isFile() && hasContent(file);
	}

	public static boolean isFileValid(String path)
	{
		// Rejects null or empty paths before building a File.
		return !TextUtils.isEmpty(path) && isFileValid(new File(path));
	}

	public static String getDirPath(String dir)
	{
		return ensureDirPath(dir);
	}

	/** The index of id in ids, -1 when absent. */
	public static int HasId(int[] ids, int id)
	{
		if(ids != null)
		{
			for(int i = 0; i < ids.length; i++)
			{
				if(ids[i] == id)
				{
					return i;
				}
			}
		}
		return -1;
	}

	public static <T> T getItem(ArrayList<T> list, int index)
	{
		// Returns null instead of throwing when the list is null or the index is out of range.
		return (list != null && index >= 0 && index < list.size()) ? list.get(index) : null;
	}

	public static <T extends BaseRes> T findById(ArrayList<T> res, int id)
	{
		return getResourceById(res, id);
	}

	public static <T extends BaseRes> void putResource(ArrayList<T> reses, T resource)
	{
		insertOrReplaceResource(reses, resource);
	}

	public static <T extends BaseRes> ArrayList<T> GetItems(ArrayList<T> res, int... ids)
	{
		return getResourcesByIds(res, ids);
	}
}
