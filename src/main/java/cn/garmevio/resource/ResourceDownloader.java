/*
 * Downloads batches of files on a private HandlerThread and reports progress, completion and
 * failure as messages to a listener Handler running on the caller's looper. download() queues a
 * task for the worker thread. The worker fetches each url into one per-instance temp file and
 * renames it to the matching target path, one file at a time. The listener builds overall progress
 * from two messages: a range message sent before each file, and in-file progress. The
 * CallbackHandler constructor and PushTask wrap this flow and map each internal task back to the
 * caller's Task.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.garmevio.storagesystemlibs.StoragePaths;
import cn.garmevio.tianutils.FileUtils3;

import java.io.File;

// 资源下载类
public class ResourceDownloader
{
	protected HandlerThread workerThread;
	protected Handler handler;
	protected FileUtils3 downloader;
	protected DownloadListener2 listener;
	protected String tempFilePath;
	/**
	 * Shared by all instances, so two instances created on the same thread still get different
	 * temp file names.
	 */
	public static int sequence = 1;
	/**
	 * Static, so renames from different instances' worker threads never overlap.
	 */
	protected static final Object fileLock = new Object();

	public ResourceDownloader(Context context, String tempDir, DownloadListener2 l)
	{
		this.downloader = createDownloader(context);
		this.downloader.connectTimeout=40 * 1000;
		this.downloader.readTimeout=40 * 1000;

		this.listener = l;
		// A null or empty dir falls back to the shared cache dir, and a trailing separator is
		// added so the file name can be appended directly.
		if(tempDir == null || tempDir.equals("")) tempDir = StoragePaths.cacheDir;
		if(!tempDir.endsWith(File.separator)) tempDir = tempDir + File.separator;
		// With sequence 3 on thread 1 this gives "<dir>3_1.tmp"; every file this instance
		// downloads lands at this one path before being renamed away.
		this.tempFilePath = tempDir + sequence++ + "_" + Thread.currentThread().getId() + ".tmp";

		this.workerThread = new HandlerThread("cn_garmevio_ResourceDownloader" + sequence);
		this.workerThread.start();
		this.handler = new Handler(this.workerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 1: // 下载
					{
						DownloadTask task = (DownloadTask)msg.obj;
						DownloadListener2 listener = ResourceDownloader.this.listener;
						// Urls and targets must be non-null and non-empty, with equal lengths; any
						// other task fails at once without downloading anything.
						if(task.urls != null && task.targetPaths != null && task.urls.length > 0 && task.urls.length == task.targetPaths.length)
						{
							// Read through the synchronized getter because release() may clear the
							// field from another thread.
							FileUtils3 downloader = getDownloader();
							if(downloader != null)
							{
								FileUtils3.DownloadResult ret = null;
								// Each file gets an equal share of 0–100; with 4 urls, percent is
								// 25, so the ranges are 0–25, 25–50, 50–75 and 75–100.
								float percent = 100f / task.urls.length;
								for(int i = 0; i < task.urls.length; i++)
								{
									// Sent first so the listener holds this file's range and task
									// before any in-file progress for the file is handled.
									if(listener != null) listener.notifyProgressRange(task, (int)(i * percent), (int)((i + 1) * percent));

									if(task.urls[i] == null || task.urls[i].equals(""))
									{
										if(listener != null)
										{
											// An empty url is skipped but still reported as 100%
											// of its range, using the in-file progress code 4096
											// (0x1000).
											Message m = listener.obtainMessage();
											m.what = 4096;
											m.arg1 = 100;
											listener.sendMessage(m);
										}
										continue;
									}

									// Every file shares one temp path, so each must be renamed
									// away before the next download overwrites it.
									ret = downloader.download(task.urls[i], null, tempFilePath, listener);

									if(ret != null && ret.statusCode == 200)
									{
										synchronized(fileLock)
										{
											// A failed rename turns the result into a failure (-1)
											// and stops the rest of the batch.
											if(!new File(tempFilePath).renameTo(new File(task.targetPaths[i])))
											{
												ret.statusCode = -1;
												break;
											}
										}
									}
									else
									{
										break;
									}
								}
								// The last result decides the outcome: if every url was empty, ret
								// is still null and an error is reported; if only the last url was
								// empty, the previous download's result decides.
								if(task.urls.length > 0 && (ret == null || ret.statusCode != 200))
								{
									if(listener != null) listener.notifyError(task);
								}
								else
								{
									if(listener != null) listener.notifyComplete(task);
								}
							}
							else
							{
								if(listener != null) listener.notifyError(task);
							}
						}
						else
						{
							if(listener != null) listener.notifyError(task);
						}
					}
					break;
					case 2: // 停止
					{
						release();
					}
					break;
				}
			}
		};
	}

	public synchronized void release()
	{
		if(downloader != null)
		{
			downloader.release();
			downloader = null;
		}
		if(workerThread != null)
		{
			workerThread.quit();
			workerThread = null;
		}
		handler = null;
		listener = null;
	}

	protected synchronized FileUtils3 getDownloader()
	{
		return downloader;
	}

	/**
	 * Called from the constructor before the timeouts are set, so a subclass can supply its own
	 * FileUtils3.
	 */
	protected FileUtils3 createDownloader(Context context)
	{
		return new FileUtils3();
	}

	public void download(DownloadTask task)
	{
		if(handler != null && task != null)
		{
			Message m = handler.obtainMessage();
			m.what = 1;
			m.obj = task;
			handler.sendMessage(m);
		}
	}

	/**
	 * notify* post messages to this handler, so onProgress, onComplete and onError run on its
	 * looper in the order the messages were sent.
	 */
	public static abstract class DownloadListener2 extends Handler
	{
		protected int progressStart;
		protected int progressEnd;
		protected DownloadTask task;

		public DownloadListener2(Looper looper)
		{
			super(looper);
		}

		public abstract void onProgress(DownloadTask task, int progress);

		public abstract void onComplete(DownloadTask task);

		public abstract void onError(DownloadTask task);

		public void notifyComplete(DownloadTask task)
		{
			Message m = this.obtainMessage();
			m.what = 0x00004000;
			m.obj = task;
			this.sendMessage(m);
		}

		public void notifyError(DownloadTask task)
		{
			Message m = this.obtainMessage();
			m.what = 0x00008000;
			m.obj = task;
			this.sendMessage(m);
		}

		public void notifyProgressRange(DownloadTask task, int start, int end)
		{
			Message m = this.obtainMessage();
			m.what = 0x00010000;
			m.arg1 = start;
			m.arg2 = end;
			m.obj = task;
			this.sendMessage(m);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 0x00001000: // 当前段内的进度
				{
					if(task != null)
					{
						// Maps the in-file percentage into the stored range: start 25, end 50 and
						// arg1 40 give 25 + 25*40/100 = 35. Progress that arrives while task is
						// null is dropped.
						onProgress(task, progressStart + (progressEnd - progressStart) * msg.arg1 / 100);
					}
				}
				break;
				case 0x00004000: // notifyComplete
				{
					onComplete((DownloadTask)msg.obj);
					task = null;
				}
				break;
				case 0x00008000: // notifyError
				{
					onError((DownloadTask)msg.obj);
					task = null;
				}
				break;
				case 0x00010000: // notifyProgressRange
				{
					progressStart = msg.arg1;
					progressEnd = msg.arg2;
					task = (DownloadTask)msg.obj;
				}
				break;
			}
		}
	}

	public static class DownloadTask
	{
		public int id;
		public String[] urls;
		public String[] targetPaths;
		public ResItem group;

		public static int nextId = 1;

		public static synchronized int generateId()
		{
			// Pre-increment, so the first id handed out is 2.
			return ++nextId;
		}

		public DownloadTask()
		{
			id = generateId();
		}
	}

	/** A queued download of the older managers: files m_urls to fetch into m_paths for m_ex. */
	public static class Task
	{
		/**
		 * Draws from the DownloadTask counter, so ids never repeat across the two classes.
		 */
		public int m_uri = GetNewUri();

		/** A new id for a task (never the same twice in a run). */
		public static int GetNewUri()
		{
			return DownloadTask.generateId();
		}
		public String[] m_urls;
		public String[] m_paths;
		public IDownload m_ex;
	}

	/** What a resource (ResItem) builds its paths and data on: urls to fetch and where to put them. */
	public static class DownloadItem extends ResourceBuilder.BuildInfo
	{
	}

	/** Hears the tasks pushed with PushTask, on its own looper. */
	public static abstract class CallbackHandler extends Handler
	{
		public CallbackHandler(Looper looper)
		{
			super(looper);
		}

		public abstract void OnProgress(Task task, int progress);

		public abstract void OnComplete(Task task);

		public abstract void OnFail(Task task);
	}

	/** The file name of a download address (its last path part, without the query). */
	public static String getFileName(String url)
	{
		// For example, "img/a/b.png?v=2" gives "b.png"; a string with no '/' is returned without
		// its query.
		if(url == null) return null;
		String u = url;
		int q = u.indexOf('?');
		if(q >= 0) u = u.substring(0, q);
		int s = u.lastIndexOf('/');
		return s >= 0 ? u.substring(s + 1) : u;
	}

	/**
	 * DownloadTask does not override equals or hashCode, so lookups match by identity; an entry
	 * lives from PushTask until completion or error.
	 */
	private final java.util.Map<DownloadTask, Task> pushedTasks = new java.util.HashMap<>();

	/** A downloader for Task objects; results go to the callback handler's looper. */
	public ResourceDownloader(Context context, String tempDir, final CallbackHandler cb)
	{
		// this(...) must come first and cannot use instance members such as taskOf, so a
		// do-nothing listener is passed here and replaced right after.
		this(context, tempDir, new DownloadListener2(cb.getLooper())
		{
			@Override
			public void onProgress(DownloadTask task, int progress)
			{
				// replaced below once the instance exists
			}

			@Override
			public void onComplete(DownloadTask task)
			{
			}

			@Override
			public void onError(DownloadTask task)
			{
			}
		});
		this.listener = new DownloadListener2(cb.getLooper())
		{
			@Override
			public void onProgress(DownloadTask task, int progress)
			{
				// Progress only looks the task up, while completion and error remove the entry.
				Task t = taskOf(task, false);
				if(t != null) cb.OnProgress(t, progress);
			}

			@Override
			public void onComplete(DownloadTask task)
			{
				Task t = taskOf(task, true);
				if(t != null) cb.OnComplete(t);
			}

			@Override
			public void onError(DownloadTask task)
			{
				Task t = taskOf(task, true);
				if(t != null) cb.OnFail(t);
			}
		};
	}

	private Task taskOf(DownloadTask task, boolean remove)
	{
		synchronized(pushedTasks)
		{
			// Returns null for a task that is unknown or already finished, and the callers then
			// skip the callback.
			return remove ? pushedTasks.remove(task) : pushedTasks.get(task);
		}
	}

	/** Queues the task's files (null urls are skipped) behind the tasks already pushed. */
	public void PushTask(Task task)
	{
		if(task == null) return;
		DownloadTask dt = new DownloadTask();
		dt.urls = task.m_urls;
		dt.targetPaths = task.m_paths;
		synchronized(pushedTasks)
		{
			// Registered before queuing so the callbacks can find the Task; a null m_urls makes
			// the worker report an error, which reaches OnFail.
			pushedTasks.put(dt, task);
		}
		download(dt);
	}

	/** Stops the downloader (a download in progress is broken off). */
	public void ClearAll()
	{
		release();
	}
}
