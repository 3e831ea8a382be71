/*
 * Download resource with one file, saved under AbsStorageService.cacheDir with a file name taken
 * from url_thumb.
 */
package cn.garmevio.storagesystemlibs;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.DownloadQueue;

import java.io.File;

public class StorageRes extends BaseRes
{
	public StorageRes()
	{
		super(0);
	}
	
	@Override
	public String GetSaveParentPath()
	{
		// Creates the folder when it is missing; cacheDir must already have been set by
		// AbsStorageService.onCreate.
		File f = new File(AbsStorageService.cacheDir);
		if(!f.exists() || !f.isDirectory())
		{
			f.mkdirs();
		}
		return AbsStorageService.cacheDir;
	}
	
	
	@Override
	public void OnBuildPath(DownloadQueue.DownloadItem outPaths)
	{
		if(outPaths != null)
		{
			outPaths.paths = new String[1];
			outPaths.urls = new String[1];
			String fileName = cn.garmevio.resource.ResourceDownloader.getFileName(url_thumb);
			// With no usable file name, both arrays stay of length one with null entries, so no
			// path or URL is filled in.
			if(fileName == null || fileName.equals(""))
			{
				return;
			}

			String parentPath = GetSaveParentPath();
			outPaths.paths[0] = parentPath + File.separator + fileName;
			outPaths.urls[0] = url_thumb;
		}
	}
	
	@Override
	public void OnDownloadComplete(DownloadQueue.DownloadItem urls, boolean isComplete)
	{
		isComplete = urls.complete;
	}
}
