/*
 * Download manager that stages files in AbsStorageService.tempDir, so it must be built after
 * onCreate sets that static.
 */
package cn.garmevio.storagesystemlibs;

import android.content.Context;

import cn.garmevio.resource.AbsDownloadMgr;

public class StorageCache extends AbsDownloadMgr
{
	public StorageCache(Context context){
		super(context, AbsStorageService.tempDir);
	}

	@Override
	protected void InitData(Context context)
	{
		// nothing.
	}
}
