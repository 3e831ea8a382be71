/*
 * Hands out temporary file paths under one root directory and records which paths belong to an
 * activity's PageManager, keyed by its hashCode. Releasing does not delete the files; their paths
 * go back to pooledPaths, and pollPath reuses them before naming a new one. New names are rootDir,
 * a separator, an increasing sequence number and an optional suffix. setRootDir must run first,
 * because createPath concatenates rootDir as it stands. Public entry points lock on the class.
 */
package cn.garmevio.framework;

import android.content.Context;
import android.util.SparseArray;

import cn.garmevio.tianutils.FileUtils2;
import cn.garmevio.framework2.BaseFrameworkActivity;
import cn.garmevio.framework2.PageManager;

import java.io.File;
import java.util.ArrayList;

public class TempFileCache
{
	protected static final ArrayList<String> pooledPaths = new ArrayList<String>();
	protected static final SparseArray<ArrayList<String>> activityFiles = new SparseArray<ArrayList<String>>();
	protected static final SparseArray<ArrayList<String>> pageFiles = new SparseArray<ArrayList<String>>();

	protected static String rootDir = null;
	/**
	 * Starts at a random value from 0 to 999999 and increases by one for each created path.
	 */
	protected static int fileSeq = (int)(Math.random() * 1000000);

	/**
	 * Linear scan that keeps the pool free of duplicates, so one path is never handed out twice
	 * from the pool.
	 */
	protected static void addUnique(ArrayList<String> container, String pooledPath)
	{
		for (int i = 0, len = container.size(); i < len; i++)
		{
			if(container.get(i).equals(pooledPath))
			{
				return;
			}
		}
		container.add(pooledPath);
	}

	/**
	 * With instant set, files are deleted in order and the first exception stops the loop; the
	 * list is cleared either way. Without it, the paths are moved into the pool.
	 */
	protected static void deleteOrDefer(ArrayList<String> files, boolean instant)
	{
		if(instant)
		{
			for (int i = 0, len = files.size(); i < len; i++)
			{
				try
				{
					new File(files.get(i)).delete();
				}
				catch(Throwable ex)
				{
					ex.printStackTrace();
					break;
				}
			}
			files.clear();
		}
		else
		{
			for (int i = 0, len = files.size(); i < len; i++)
			{
				addUnique(TempFileCache.pooledPaths, files.get(i));
			}
			files.clear();
		}
	}

	public static synchronized void releaseByKey(int activityKey)
	{
		ArrayList<String> files = TempFileCache.activityFiles.get(activityKey, null);
		if(files != null)
		{
			TempFileCache.activityFiles.remove(activityKey);
			// The files stay on disk; the next pollPath hands the path out again, and its new user
			// overwrites whatever is there.
			deleteOrDefer(files, false);
		}
	}

	/**
	 * Not synchronized itself, but the locking releaseByKey does the shared-state work.
	 */
	public static void releaseActivity(PageManager pagemaster)
	{
		if(pagemaster != null)
		{
			releaseByKey(pagemaster.hashCode());
		}
	}

	public static synchronized void releasePageByKey(int pageKey)
	{
		ArrayList<String> files = TempFileCache.pageFiles.get(pageKey, null);
		if(files != null)
		{
			TempFileCache.pageFiles.remove(pageKey);
			deleteOrDefer(files, false);
		}
	}

	public static synchronized void releasePage(IPage page)
	{
		if(page != null)
		{
			releasePageByKey(page.hashCode());
		}
	}

	/**
	 * The returned path is not recorded under any owner, so no release call will pool it.
	 */
	public static synchronized String obtainPath()
	{
		return pollPath();
	}

	public static synchronized String obtainNamedPath(String name)
	{
		// A non-empty name always yields a fresh path and never a pooled one: with fileSeq at 41
		// and name ".jpg", the result is rootDir/42.jpg.
		return obtainNamedPathOrPooled(name);
	}

	public static String obtainActivityPath(Context context)
	{
		if(context instanceof BaseFrameworkActivity)
		{
			final BaseFrameworkActivity master = (BaseFrameworkActivity)context;
			return bindPath(master.getPageManager());
		}
		// Any context that is not a BaseFrameworkActivity gets null.
		return null;
	}

	public static synchronized String bindPath(PageManager pagemaster)
	{
		String filepath = null;
		if(pagemaster != null)
		{
			filepath = pollPath();
			ArrayList<String> files = TempFileCache.activityFiles.get(pagemaster.hashCode(), null);
			if(files == null)
			{
				files = new ArrayList<String>();
				TempFileCache.activityFiles.put(pagemaster.hashCode(), files);
			}
			// Recording the path under the PageManager's hashCode lets releaseActivity pool it
			// later.
			files.add(filepath);
		}
		return filepath;
	}

	protected static String pollPath()
	{
		String filePath = null;
		if(TempFileCache.pooledPaths.size() > 0)
		{
			// Pooled paths are reused first in, first out.
			filePath = TempFileCache.pooledPaths.remove(0);
		}
		if(filePath == null)
		{
			filePath = createPath(null);
		}
		return filePath;
	}

	protected static String obtainNamedPathOrPooled(String name)
	{
		String filePath = null;
		if(name == null || name.length() <= 0)
		{
			filePath = pollPath();
		}
		else
		{
			filePath = createPath(name);
		}
		return filePath;
	}

	public static synchronized void setRootDir(String rootDir, boolean clear)
	{
		// Only the first call takes effect; later calls are ignored even with a different
		// directory or clear set. rootDir stays set even if deleting or creating the directory
		// fails.
		if(TempFileCache.rootDir == null)
		{
			TempFileCache.rootDir = rootDir;
			try
			{
				File file = new File(TempFileCache.rootDir);
				if(file.exists() && clear)
				{
					FileUtils2.deleteFile(file.getPath());
				}
				FileUtils2.makeDirs(file.getPath());
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
			}
		}
	}

	protected static String createPath(String name)
	{
		TempFileCache.fileSeq++;
		// The name is appended directly after the number without a separator, so it works as a
		// suffix such as an extension.
		return TempFileCache.rootDir + File.separator + fileSeq + (name == null ? "" : name);
	}
}
