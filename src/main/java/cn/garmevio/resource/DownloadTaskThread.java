/*
 * Runs resource downloads on a fixed number of ResourceDownloader workers and keeps the queue and
 * slot bookkeeping on one HandlerThread. DownloadRes, CancelDownload and ClearAll only post
 * messages to that thread. Its handler builds paths, queues items and calls DoTask, which hands
 * one eligible item to a free slot. Workers report through MyCallbackHandler instances built on
 * the same looper; these free the slot and call DoTask again. Results reach the caller as
 * CallbackHandler messages delivered on that handler's own looper.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;

public class DownloadTaskThread
{
	/**
	 * Message codes for the worker handler. For downloads arg1 is the priority flag; for cancels
	 * it is the item's m_uri.
	 */
	protected static final int MSG_DOWNLOAD_TASK = 1;
	protected static final int MSG_CLEAR = 2;
	protected static final int MSG_CANCEL_TASK = 4;
	protected int m_threadNum;
	protected HandlerThread m_imageThread;
	protected Handler m_threadHandler;
	protected CallbackHandler m_cb;
	public DownloadTaskThread(Context context, String resFolder, int threadNum, CallbackHandler cb)
	{
		// A non-positive count falls back to one worker, so 0 or -3 gives a single slot.
		m_threadNum = threadNum <= 0? 1:threadNum;
		m_cb = cb;
		m_taskCount = 0;
		m_imageThread = new HandlerThread("cn_garmevio_DownloadTaskThread");
		m_imageThread.start();
		// The handler is bound to the worker looper, so download, cancel and clear requests run
		// one at a time in the order they were posted.
		m_threadHandler = new Handler(m_imageThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
					case MSG_DOWNLOAD_TASK:
					{
						DownloadItem item = (DownloadItem)msg.obj;
						if(item != null)
						{
							BuildPaths(item);
							// An arg1 of 1 means high priority, as encoded by DownloadRes.
							PushTask(item, msg.arg1 == 1? true:false);
						}
						break;
					}
					case MSG_CLEAR:
					{
						// Quitting the looper stops delivery, so messages posted after a clear are
						// not handled.
						if(m_imageThread != null)
						{
							m_imageThread.quit();
						}
						m_imageThread = null;
						if(m_downloaderList != null)
						{
							for(int i = 0; i < m_downloaderList.length; i++)
							{
								m_downloaderList[i].ClearAll();
							}
						}
						m_downloaderList = null;
						if(m_queue != null)
						{
							m_queue.clear();
						}
						break;
					}
					case MSG_CANCEL_TASK:
					{
						int i = 0;
						final int cancelId = msg.arg1;
						// Only queued items are cancelled; items already handed to a downloader
						// are left alone. After each removal the index and count step back so the
						// element that shifts into slot i is still checked. For example, queue
						// [5,5,7] cancelling 5 removes both 5s.
						for(int num_task = m_queue.size(); i < num_task; i++)
						{
							if(m_queue.get(i).m_uri == cancelId)
							{
								DownloadItem cancelTask = m_queue.remove(i);
								i--;
								num_task--;
								if(m_cb != null)
								{
									m_cb.SendFailMsg(cancelTask);
								}
							}
						}
						break;
					}
				}
			}
		};

		// Slot i in this array tracks the item running on downloader i.
		m_downloadingItemList = new DownloadItem[m_threadNum];
		m_downloaderList = new ResourceDownloader[m_threadNum];
		for(int i = 0; i < m_threadNum; i++)
		{
			m_downloaderList[i] = MakeResourceDownloader(context, resFolder, new MyCallbackHandler(m_imageThread.getLooper()));
		}
	}
	/**
	 * This factory hook lets a subclass supply its own downloader.
	 */
	protected ResourceDownloader MakeResourceDownloader(Context context, String resFolder, ResourceDownloader.CallbackHandler cb)
	{
		return new ResourceDownloader(context, resFolder, cb);
	}

	public synchronized void DownloadRes(DownloadItem item, boolean highPriority)
	{
		if(m_threadHandler != null)
		{
			Message msg_ = m_threadHandler.obtainMessage();
			msg_.what = MSG_DOWNLOAD_TASK;
			msg_.arg1 = highPriority ? 1 : 0;
			msg_.obj = item;
			m_threadHandler.sendMessage(msg_);
		}
	}
	/**
	 * Runs synchronously on the caller's thread. It nulls the URLs of files that already exist. If
	 * none remain, it builds the data, calls OnDownloadComplete with false and returns true;
	 * otherwise it returns false and the item keeps its reduced URL list.
	 */
	public static boolean FastDownloadRes(DownloadItem item)
	{
		boolean ret = false;
		BuildPaths(item);
		clearExistingUrls(item.m_paths, item.m_urls);
		if(allUrlsNull(item.m_urls))
		{
			BuildData(item);
			item.m_ex.OnDownloadComplete(item, false);
			ret = true;
		}
		return ret;
	}
	public void CancelDownload(int uri)
	{
		if(m_threadHandler != null)
		{
			Message msg_ = m_threadHandler.obtainMessage();
			msg_.what = MSG_CANCEL_TASK;
			msg_.arg1 = uri;
			m_threadHandler.sendMessage(msg_);
		}
	}
	public void ClearAll()
	{
		if(m_threadHandler != null)
		{
			Message msg_ = m_threadHandler.obtainMessage();
			msg_.what = MSG_CLEAR;
			m_threadHandler.sendMessage(msg_);
		}
	}
	/**
	 * Items waiting for a slot. Dispatch scans from the front, and high-priority items are
	 * inserted at index 0.
	 */
	protected ArrayList<DownloadItem> m_queue = new ArrayList<DownloadItem>();
	/**
	 * The number of occupied slots, which DoTask keeps below or equal to m_threadNum.
	 */
	protected int m_taskCount;
	protected ResourceDownloader[] m_downloaderList;
	protected DownloadItem[] m_downloadingItemList;
	protected void PushTask(DownloadItem item, boolean highPriority)
	{
		if(highPriority)
		{
			m_queue.add(0, item);
		}
		else
		{
			m_queue.add(item);
		}
		DoTask();
	}
	/**
	 * Starts at most one item per call, after dropping queued items that need no download. Slot 0
	 * prefers the first m_singleThread item and otherwise takes the queue head. Other slots skip
	 * m_singleThread items, so those only run on slot 0. Example: with two slots, slot 0 busy and
	 * a queue of [single, normal], slot 1 takes normal and single waits.
	 */
	protected void DoTask()
	{
		if(m_taskCount >= m_threadNum)
		{
			return;
		}
		int num_task = m_queue.size();
		for(int i = 0; i < num_task; i++)
		{
			if(CheckComplete(m_queue.get(i)))
			{
				m_queue.remove(i);
				i--;
				num_task--;
			}
		}
		// After pruning, an empty queue or a cleared downloader list means there is nothing to
		// start.
		if(num_task <= 0 || m_downloaderList == null)
		{
			return;
		}

		int index = -1;
		if(m_downloadingItemList != null)
		{
			for(int i = 0; i < m_threadNum; i++)
			{
				if(m_downloadingItemList[i] == null)
				{
					index = i;
					break;
				}
			}
		}
		if(index <= -1)
		{
			return;
		}

		DownloadItem item = null;
		if(index == 0)
		{
			for(int i = 0; i < num_task; i++)
			{
				if(m_queue.get(i).m_singleThread)
				{
					item = m_queue.remove(i);
					break;
				}
			}
			if(item == null)
			{
				item = m_queue.remove(0);
			}
		}
		else
		{
			for(int i = 0; i < num_task; i++)
			{
				if(!m_queue.get(i).m_singleThread)
				{
					item = m_queue.remove(i);
					break;
				}
			}
		}

		if(item != null)
		{
			m_taskCount++;
			m_downloadingItemList[index] = item;
			m_downloaderList[index].PushTask(item);
		}
	}
	/**
	 * Returns true when the item should leave the queue. An item with no URLs at all is reported
	 * as failed. An item whose remaining files all exist is reported complete with newRes false.
	 */
	protected boolean CheckComplete(DownloadItem item)
	{
		boolean complete = false;
		if(allUrlsNull(item.m_urls))
		{
			if(m_cb != null)
			{
				m_cb.SendFailMsg(item);
			}
			complete = true;
		}
		else
		{
			clearExistingUrls(item.m_paths, item.m_urls);
			if(allUrlsNull(item.m_urls))
			{
				BuildData(item);
				if(m_cb != null)
				{
					m_cb.SendCompleteMsg(item, false);
				}
				complete = true;
			}
		}
		return complete;
	}
	/**
	 * Matches by reference and frees only that slot; an item not in a slot leaves m_taskCount
	 * unchanged.
	 */
	protected void ClearTask(DownloadItem item)
	{
		if(m_downloadingItemList != null)
		{
			for(int i = 0; i < m_threadNum; i++)
			{
				if(m_downloadingItemList[i] == item)
				{
					m_downloadingItemList[i] = null;
					m_taskCount--;
					break;
				}
			}
		}
	}

	/*内部方法*/
	protected static void BuildPaths(DownloadItem item)
	{
		if(item != null && item.m_ex != null)
		{
			item.m_ex.OnBuildPath(item);
		}
	}
	private static boolean allUrlsNull(String[] urls)
	{
		boolean ret = true;
		for(int i = 0; i < urls.length; i++)
		{
			if(urls[i] != null)
			{
				ret = false;
				break;
			}
		}
		return ret;
	}
	/**
	 * A file counts as present only if its path is non-empty and the file has nonzero length. Its
	 * URL at the same index is then nulled, so urls must be at least as long as filepaths.
	 */
	private static void clearExistingUrls(String[] filepaths, String[] urls)
	{
		for(int i = 0; i < filepaths.length; i++)
		{
			File temp;
			if(filepaths[i] != null && filepaths[i].length() > 0 && (temp = new File(filepaths[i])) != null && temp.exists() && temp.length() > 0)
			{
				urls[i] = null;
			}
		}
	}
	protected static void BuildData(DownloadItem item)
	{
		if(item != null && item.m_ex != null)
		{
			item.m_ex.OnBuildData(item);
		}
	}

	/**
	 * Relays worker events to m_cb. Completion and failure also free the slot, then call DoTask so
	 * the next queued item can start.
	 */
	protected class MyCallbackHandler extends ResourceDownloader.CallbackHandler
	{
		public MyCallbackHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void OnProgress(ResourceDownloader.Task i, int progress)
		{
			if(m_cb != null)
			{
				m_cb.SendProgressMsg((DownloadItem)i, progress);
			}
		}
		@Override
		public void OnComplete(ResourceDownloader.Task i)
		{
			if(i != null)
			{
				DownloadItem item = (DownloadItem)i;
				BuildData(item);
				if(m_cb != null)
				{
					m_cb.SendCompleteMsg(item, true);
				}
				ClearTask(item);
			}
			// DoTask runs even for a null task, so the queue keeps draining.
			DoTask();
		}
		@Override
		public void OnFail(ResourceDownloader.Task i)
		{
			if(m_cb != null)
			{
				m_cb.SendFailMsg((DownloadItem)i);
			}
			ClearTask((DownloadItem)i);
			DoTask();
		}
	}

	/**
	 * An item with m_singleThread set is only dispatched to slot 0, so at most one such item runs
	 * at a time.
	 */
	public static class DownloadItem extends ResourceDownloader.Task
	{
		public boolean m_onlyThumb = false;
		public boolean m_singleThread = false;
		public AbsDownloadMgr.Callback m_cb;
	}

	/**
	 * Carries progress, completion and failure back as messages on the looper given to the
	 * constructor, where subclasses handle them in the abstract On methods.
	 */
	public static abstract class CallbackHandler extends Handler
	{
		protected static final int MSG_PROGRESS = 1;
		protected static final int MSG_COMPLETE = 2;
		protected static final int MSG_FAIL = 4;
		public CallbackHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case MSG_COMPLETE:
				{
					OnComplete((DownloadItem)msg.obj, msg.arg1 == 1);
					break;
				}
				case MSG_FAIL:
				{
					OnFail((DownloadItem)msg.obj);
					break;
				}
				case MSG_PROGRESS:
				{
					OnProgress((DownloadItem)msg.obj, msg.arg1);
					break;
				}
			}
		}
		public void SendProgressMsg(DownloadItem i, int progress)
		{
			Message msg = obtainMessage();
			msg.what = MSG_PROGRESS;
			msg.obj = i;
			msg.arg1 = progress;
			sendMessage(msg);
		}
		public void SendCompleteMsg(DownloadItem i, boolean newRes)
		{
			Message msg = obtainMessage();
			msg.what = MSG_COMPLETE;
			msg.obj = i;
			// newRes is encoded as 1 or 2, and handleMessage treats only 1 as true.
			if(newRes)
			{
				msg.arg1 = 1;
			}
			else
			{
				msg.arg1 = 2;
			}
			sendMessage(msg);
		}
		public void SendFailMsg(DownloadItem i)
		{
			Message msg = obtainMessage();
			msg.what = MSG_FAIL;
			msg.obj = i;
			sendMessage(msg);
		}

		public abstract void OnProgress(DownloadItem i, int progress);
		public abstract void OnComplete(DownloadItem i, boolean newRes);
		public abstract void OnFail(DownloadItem i);
	}
}
