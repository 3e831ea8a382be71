package cn.garmevio.resource;

import android.content.Context;

/**
 * The app's resource manager base: the download queue of {@link AbsDownloadMgr} under the names
 * the resource pages call (downloadRes, getResourceState), the folder it works in
 * (m_resourcePath), the subclass's folders (loadConfig) and, for single files, the item type a
 * subclass downloads through (createItem, see downloadFile).
 */
public abstract class ResourceManagerBase extends AbsDownloadMgr
{
	public String m_resourcePath;

	public ResourceManagerBase(Context context, String resourcePath)
	{
		super(context, resourcePath);
		m_resourcePath = resourcePath;
	}

	@Override
	protected void InitData(Context ctx)
	{
		loadConfig(ctx);
	}

	protected abstract void loadConfig(Context context);

	protected abstract ResourceItemBase createItem(Context context, String url, int type, ResourceItemBase.ItemListener listener);

	/** Fetches one file into targetPath through the subclass's item. */
	public ResourceItemBase downloadFile(Context context, String url, int type, String targetPath, ResourceItemBase.ItemListener listener)
	{
		ResourceItemBase item = createItem(context, url, type, listener);
		if(item != null)
		{
			item.start(m_resourcePath, targetPath);
		}
		return item;
	}

	/** 1 while a download of this resource is queued, else 0 (see GetStateById). */
	public int getResourceState(int id, Class<? extends BaseRes> cls)
	{
		return GetStateById(id, cls);
	}

	/** Queues the resource's download; cb hears it on the main thread. Returns the request id. */
	public int downloadRes(ResItem res, boolean onlyThumb, final BitmapUtil.ResCallback cb)
	{
		return DownloadRes(res, onlyThumb, new Callback()
		{
			@Override
			public void OnProgress(int index, IDownload ex, int percent)
			{
				if(cb != null) cb.onProgress(index, (ResItem)ex, percent);
			}

			@Override
			public void OnComplete(int index, IDownload ex)
			{
				if(cb != null) cb.onComplete(index, (ResItem)ex);
			}

			@Override
			public void OnFail(int index, IDownload ex)
			{
				if(cb != null) cb.onFail(index, (ResItem)ex);
			}
		});
	}
}
