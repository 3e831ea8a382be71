package cn.garmevio.resource;

import android.content.Context;
import android.os.Looper;

/**
 * One file a resource manager fetches: its address and resource type, and the listener that
 * hears how it goes. A subclass says which downloader does the work (createTask); start() runs
 * it into the given path.
 */
public abstract class ResourceItemBase
{
	public interface ItemListener
	{
		void onItemProgress(ResourceItemBase item, int progress);

		void onItemComplete(ResourceItemBase item, String path);

		void onItemError(ResourceItemBase item);
	}

	protected final Context context;
	public final String url;
	public final int type;
	protected final ItemListener listener;
	protected ResourceDownloader task;

	public ResourceItemBase(Context context, String url, int type, ItemListener listener)
	{
		this.context = context;
		this.url = url;
		this.type = type;
		this.listener = listener;
	}

	protected abstract ResourceDownloader createTask(Context context, String filePath, ResourceDownloader.DownloadListener2 listener);

	/** Downloads url into targetPath (through a temp file in tempDir); the listener hears it on the main thread. */
	public void start(String tempDir, final String targetPath)
	{
		task = createTask(context, tempDir, new ResourceDownloader.DownloadListener2(Looper.getMainLooper())
		{
			@Override
			public void onProgress(ResourceDownloader.DownloadTask t, int progress)
			{
				if(listener != null) listener.onItemProgress(ResourceItemBase.this, progress);
			}

			@Override
			public void onComplete(ResourceDownloader.DownloadTask t)
			{
				if(listener != null) listener.onItemComplete(ResourceItemBase.this, targetPath);
			}

			@Override
			public void onError(ResourceDownloader.DownloadTask t)
			{
				if(listener != null) listener.onItemError(ResourceItemBase.this);
			}
		});
		ResourceDownloader.DownloadTask t = new ResourceDownloader.DownloadTask();
		t.urls = new String[]{url};
		t.targetPaths = new String[]{targetPath};
		task.download(t);
	}

	public void release()
	{
		if(task != null)
		{
			task.release();
			task = null;
		}
	}
}
