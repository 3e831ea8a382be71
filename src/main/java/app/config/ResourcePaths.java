/*
 * Builds, once per process, the absolute paths of the resource directories under an "appdata"
 * folder inside ConfigStorage.getExternalDir, and creates each directory while building its path.
 * Callers read the public final fields of the one shared instance.
 */
package app.config;

import android.content.Context;

import java.io.File;

/**
 * Directories of downloaded and cached resources, all under the app's external directory
 * (ConfigStorage.getExternalDir). Each is created on first use and ends with a separator.
 */
public class ResourcePaths
{
	private static ResourcePaths instance;

	public final String rootDir;
	public final String tempDir;
	public final String rcacheDir;
	public final String themeDir;
	public final String businessDir;
	public final String filterDir;
	public final String filter2Dir;
	public final String teachlineDir;
	public final String musicDir;
	public final String shapeDataDir;
	public final String switchDir;
	public final String redDotDir;
	public final String cartoonAvatarDir;

	public static synchronized ResourcePaths getInstance(Context context)
	{
		if(instance == null)
		{
			// The instance is built from the application context of whichever context reaches this
			// first; later contexts are not used.
			instance = new ResourcePaths(context.getApplicationContext());
		}
		return instance;
	}

	private ResourcePaths(Context context)
	{
		// rootDir must be assigned before any dir() call, because dir() resolves against it; e.g.
		// external dir "/d/files/" gives rootDir "/d/files/appdata/" and tempDir
		// "/d/files/appdata/temp/".
		rootDir = ConfigStorage.getExternalDir(context) + "appdata" + File.separator;
		tempDir = dir("temp");
		rcacheDir = dir(".rcache");
		themeDir = dir("theme");
		businessDir = dir("business");
		filterDir = dir("filter");
		filter2Dir = dir("filter2");
		teachlineDir = dir("teachline");
		musicDir = dir("music");
		shapeDataDir = dir("shape");
		switchDir = dir("switch");
		redDotDir = dir("reddot");
		cartoonAvatarDir = dir("cartoon_avatar");
	}

	private String dir(String name)
	{
		File f = new File(rootDir, name);
		// mkdirs also creates the appdata folder on the first call; a directory that already
		// exists is left as it is.
		f.mkdirs();
		return f.getAbsolutePath() + File.separator;
	}
}
