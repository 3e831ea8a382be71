package cn.garmevio.storagesystemlibs;

import android.content.Context;

import cn.garmevio.resource.ResourceDownloader;

/**
 * Downloader whose temporary files go under AbsStorageService.tempDir. That field must be set
 * before construction.
 */
public class StorageCache extends ResourceDownloader
{
	public StorageCache(Context context){
		super(context, AbsStorageService.tempDir);
	}

	/**
	 * Left empty so this hook adds no setup of its own.
	 */
	@Override
	protected void initialize(Context context)
	{
		// nothing.
	}
}
