/*
 * Queues resource downloads on a DownloadTaskThread and reports the results to per-task callbacks
 * and to registered listeners. Each queued DownloadItem is kept in m_buffer until the main-looper
 * handler removes it on completion or failure and then calls OnSuccess or OnFail. Public entry
 * points wrap the caller's Callback in SingleInfo for one task or GroupInfo for a batch. These
 * wrappers also send OnDataChange to every listener in m_lst. SyncItem blocks its caller until a
 * callback arrives, and the manager's own lock guards m_buffer and m_lst.
 */
package cn.garmevio.resource;

import android.content.Context;
import android.os.Looper;
import android.util.SparseIntArray;

import cn.garmevio.resource.DownloadTaskThread.CallbackHandler;
import cn.garmevio.resource.DownloadTaskThread.DownloadItem;
import cn.garmevio.resource.ResourceDownloader.Task;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.util.ArrayList;

public abstract class AbsDownloadMgr 
{
	/**
	 * Set to null by ClearAll. After that RawDownloadRes returns 0 and CancelDownload does
	 * nothing, so the manager queues no more work.
	 */
	protected DownloadTaskThread m_taskThread;
	protected ArrayList<DownloadListener> m_lst = new ArrayList<DownloadListener>();
	/**
	 * Items queued and not yet finished, in queue order; toFront items are inserted at index 0.
	 */
	protected ArrayList<DownloadItem> m_buffer = new ArrayList<DownloadItem>();
	/**
	 * Replaces the original extension in names built by GetImgFileName.
	 */
	public static String DOWNLOAD_FILE_SUFFIX = ".img";

	/**
	 * InitData runs from this constructor, before any field initializers of the subclass have run.
	 * Failures there or in MakeFolder are only printed, and the task thread is still built with
	 * three threads.
	 */
	public AbsDownloadMgr(Context ctx, String dir)
	{
		try
		{
			CommonUtils.MakeFolder(dir);
			InitData(ctx);
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
		m_taskThread = MakeDownloadTaskThread(ctx, dir, 3, MakeDownloadTaskThreadCB());
	}

	protected abstract void InitData(Context ctx);
	
	protected DownloadTaskThread MakeDownloadTaskThread(Context ctx, String dir, int thread_num, CallbackHandler handler)
	{
		return new DownloadTaskThread(ctx, dir, thread_num, handler);
	}
	
	protected CallbackHandler MakeDownloadTaskThreadCB()
	{
		// The handler is built on the main looper. The item is removed from m_buffer before
		// OnSuccess or OnFail, so GetStateById already reports 0 when those callbacks run.
		return new CallbackHandler(Looper.getMainLooper()){
			@Override
			public void OnProgress(DownloadItem _info, int progress)
			{
				if(_info != null && _info.m_cb != null)
				{
					_info.m_cb.OnProgress(_info.m_uri, _info.m_ex, progress);
				}
			}

			@Override
			public void OnFail(DownloadItem _info)
			{
				if(_info != null)
				{
					DeleteBuffer(_info.m_uri);
					AbsDownloadMgr.this.OnFail(_info);
				}
			}

			@Override
			public void OnComplete(DownloadItem _info, boolean allInOne)
			{
				if(_info != null)
				{
					DeleteBuffer(_info.m_uri);
					AbsDownloadMgr.this.OnSuccess(_info, allInOne);
				}
			}
		};
	}

	public static String GetImgFileName(String path)
	{
		String name = null;
		if(path != null)
		{
			int start = path.lastIndexOf('/') + 1;
			int end = path.lastIndexOf('.');
			if(end <= start) end = path.length();

			if(end > start)
			{
				name = NetCore2.FileNameFilter(path.substring(start, end) + DOWNLOAD_FILE_SUFFIX);
			}
		}
		return name;
	}

	/**
	 * Keeps the last path segment with its extension; null for a null path or one ending in '/'.
	 */
	public static String GetFileName(String path)
	{
		String name = null;
		if(path != null)
		{
			int start = path.lastIndexOf('/') + 1;
			int end = path.length();

			if(end > start)
			{
				name = NetCore2.FileNameFilter(path.substring(start, end));
			}
		}
		return name;
	}

	/**
	 * m_id is the group's uri, and m_subIds holds each task's uri, or 0 where queuing failed.
	 */
	public static class DownloadGroupInfo
	{
		public int m_id;
		public int[] m_subIds;
	}
	/**
	 * Goes straight to DownloadTaskThread without m_buffer, callbacks or listeners.
	 */
	public static boolean FastDownloadRes(IDownload ex, boolean only_thumb)
	{
		DownloadItem inf = new DownloadItem();
		inf.m_ex = ex;
		inf.m_onlyThumb = only_thumb;
		return DownloadTaskThread.FastDownloadRes(inf);
	}
	
	/**
	 * Returns 0 when no task thread exists or ex is null, and every caller treats 0 as "not
	 * queued". Otherwise it returns the item's uri, which is also the id used by CancelDownload
	 * and the callbacks.
	 */
	protected synchronized int RawDownloadRes(IDownload ex, boolean only_thumb, boolean singleThread, boolean toFront, Callback cb)
	{
		int uri = 0;
		if(m_taskThread != null && ex != null)
		{
			DownloadItem inf = new DownloadItem();
			inf.m_cb = cb;
			inf.m_ex = ex;
			inf.m_onlyThumb = only_thumb;
			inf.m_singleThread = singleThread;
			uri = inf.m_uri;
			m_taskThread.DownloadRes(inf, toFront);

			if(toFront) m_buffer.add(0, inf);
			else m_buffer.add(inf);
		}
		return uri;
	}

	/**
	 * The public overloads wrap cb in SingleInfo so listeners are notified. The Raw overloads pass
	 * cb as is, which lets GroupInfo do its own listener calls.
	 */
	public int DownloadRes(IDownload ex, boolean only_thumb, boolean singleThread, boolean toFront, Callback cb)
	{
		SingleInfo cb2 = new SingleInfo(cb);
		return RawDownloadRes(ex, only_thumb, singleThread, toFront, cb2);
	}
	protected int RawDownloadRes(IDownload ex, boolean only_thumb, Callback cb)
	{
		return RawDownloadRes(ex, only_thumb, false, false, cb);
	}
	public int DownloadRes(IDownload ex, boolean only_thumb, Callback cb)
	{
		SingleInfo cb2 = new SingleInfo(cb);
		return RawDownloadRes(ex, only_thumb, cb2);
	}
	protected int RawDownloadRes(IDownload ex, Callback cb)
	{
		return RawDownloadRes(ex, false, cb);
	}
	public int DownloadRes(IDownload ex, Callback cb)
	{
		SingleInfo cb2 = new SingleInfo(cb);
		return RawDownloadRes(ex, cb2);
	}
	protected int RawDownloadResThumb(IDownload ex, Callback cb)
	{
		return RawDownloadRes(ex, true, cb);
	}
	public int DownloadResThumb(IDownload ex, Callback cb)
	{
		SingleInfo cb2 = new SingleInfo(cb);
		return RawDownloadResThumb(ex, cb2);
	}
	
	/**
	 * Every task shares one GroupInfo. A task that cannot be queued is counted as failed at once,
	 * so the group still reaches its total. With three tasks and no task thread, the callbacks run
	 * synchronously here: group progress 33, 66, 100, then OnGroupFail. A null or empty array
	 * returns null with no callbacks.
	 */
	public DownloadGroupInfo DownloadRes(IDownload[] tasks, boolean only_thumb, Callback2 cb)
	{
		DownloadGroupInfo info = null;
		if(tasks != null && tasks.length > 0)
		{
			GroupInfo gi = new GroupInfo(tasks, cb);
			info = new DownloadGroupInfo();
			info.m_id = gi.m_uri;
			info.m_subIds = new int[tasks.length];
			for(int i = 0; i < tasks.length; i++)
			{
				info.m_subIds[i] = RawDownloadRes(tasks[i], only_thumb, gi);
				if(info.m_subIds[i] == 0) gi.OnFail(0, tasks[i]);
			}
		}
		return info;
	}

	/**
	 * Each call uses a new SyncItem and blocks the calling thread until the outcome arrives.
	 */
	public boolean SyncDownloadRes(IDownload[] tasks, boolean only_thumb)
	{
		SyncItem item = new SyncItem();
		return item.Download(tasks, only_thumb);
	}
	public boolean SyncDownloadRes(IDownload task, boolean only_thumb)
	{
		SyncItem item = new SyncItem();
		return item.Download(task, only_thumb);
	}
	
	public void CancelDownload(int id)
	{
		if(m_taskThread != null)
		{
			m_taskThread.CancelDownload(id);
		}
	}
	
	public void CancelDownload(int[] id)
	{
		if(id != null)
		{
			for(int i = 0; i < id.length; i++)
			{
				CancelDownload(id[i]);
			}
		}
	}

	// 获取下载任务状态
	// 1-任务暂存在队列中，0-不在队列中，但不确保文件已下载好
	public synchronized int GetStateById(int id, Class<? extends BaseRes> cls)
	{
		int state = 0;
		int len = m_buffer.size();
		for(int i = 0; i < len; i++)
		{
			DownloadItem item = m_buffer.get(i);
			if(item != null && item.m_ex != null && !item.m_onlyThumb && cls.isAssignableFrom(item.m_ex.getClass()))
			{
				if(((BaseRes)item.m_ex).m_id == id)
				{
					state = 1;
					break;
				}
			}
		}
		return state;
	}

	// 清空所有下载的任务
	public synchronized void ClearAll()
	{
		m_buffer.clear();
		if(m_taskThread != null)
		{
			m_taskThread.ClearAll();
			m_taskThread = null;
		}
		if(m_lst != null)
		{
			m_lst.clear();
		}
	}

	/**
	 * Removes only the first item with this uri. Returns its former index, or -1 if there was
	 * none.
	 */
	protected synchronized int DeleteBuffer(int id)
	{
		int index = -1;
		int len = m_buffer.size();
		for(int i = 0; i < len; i++)
		{
			DownloadItem item = m_buffer.get(i);
			if(item != null && item.m_uri == id)
			{
				m_buffer.remove(i);
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * The resource's own OnDownloadComplete runs before the caller's callback.
	 */
	protected void OnSuccess(DownloadItem inf, boolean allInOne)
	{
		if(inf.m_ex != null)
		{
			inf.m_ex.OnDownloadComplete(inf, allInOne);
		}
		if(inf.m_cb != null)
		{
			inf.m_cb.OnComplete(inf.m_uri, inf.m_ex);
		}
	}
	
	protected void OnFail(DownloadItem info)
	{
		if(info.m_cb != null)
		{
			info.m_cb.OnFail(info.m_uri, info.m_ex);
		}
	}
	
	public static interface DownloadListener
	{
		void OnDataChange(int res_type, int id, IDownload ex);
		void OnDataChange(int res_type, int res_key, IDownload[] res_list);
	}
	
	public synchronized void AddDownloadListener(DownloadListener listener)
	{
		if(listener != null)
		{
			m_lst.add(listener);
		}
	}
	
	/**
	 * Removes every occurrence by identity. Stepping i and size back re-checks the element shifted
	 * into the freed slot, so [A, B, B] loses both Bs.
	 */
	public synchronized void RemoveDownloadListener(DownloadListener listener)
	{
		if(listener != null)
		{
			int size = m_lst.size();
			for(int i = 0; i < size; i++)
			{
				if(m_lst.get(i) == listener)
				{
					m_lst.remove(i);
					i--;
					size--;
				}
			}
		}
	}
	
	public synchronized void RemoveAllDownloadListener()
	{
		m_lst.clear();
	}
	
	public static interface Callback
	{
		void OnProgress(int index, IDownload ex, int percent);
		void OnComplete(int index, IDownload ex);
		void OnFail(int index, IDownload ex);
	}
	
	public static interface Callback2 extends Callback
	{
		void OnGroupProgress(int index, IDownload[] exes, int percent);
		void OnGroupComplete(int index, IDownload[] exes);
		void OnGroupFail(int index, IDownload[] exes);
	}
	
	/**
	 * After forwarding completion, it tells every listener the resource's type and m_id. Listeners
	 * are called under the manager lock, and looping over a copy lets a listener remove itself
	 * without breaking the iteration.
	 */
	protected class SingleInfo implements Callback
	{
		protected Callback mCb;
		
		public SingleInfo(Callback cb)
		{
			mCb = cb;
		}

		@Override
		public void OnProgress(int index, IDownload ex, int percent)
		{
			if(mCb != null) mCb.OnProgress(index, ex, percent);
		}

		@Override
		public void OnComplete(int index, IDownload ex)
		{
			if(mCb != null) mCb.OnComplete(index, ex);
			synchronized(AbsDownloadMgr.this)
			{
				if(ex instanceof BaseRes)
				{
					int id = ((BaseRes)ex).m_id;
					int type = ((BaseRes)ex).m_resType;
					for(DownloadListener l : new ArrayList<DownloadListener>(m_lst))
					{
						l.OnDataChange(type, id, ex);
					}
				}
			}
		}

		@Override
		public void OnFail(int index, IDownload ex)
		{
			if(mCb != null) mCb.OnFail(index, ex);
		}
	}
	
	/**
	 * m_count counts finished tasks, successes and failures alike. m_uri is a new uri for the
	 * group, distinct from the task uris.
	 */
	protected class GroupInfo implements Callback
	{
		protected int m_count;
		protected boolean m_groupFail;
		protected Callback2 m_cb;

		public int m_uri = Task.GetNewUri();
		protected IDownload[] m_resArr;

		public GroupInfo(IDownload[] arr, Callback2 cb)
		{
			m_resArr = arr;
			m_cb = cb;
			m_count = 0;
			m_groupFail = false;
		}
		
		@Override
		public void OnProgress(int index, IDownload ex, int percent)
		{
			if(m_cb != null)
			{
				m_cb.OnProgress(index, ex, percent);
			}
		}

		@Override
		public void OnComplete(int index, IDownload ex)
		{
			if(m_cb != null)
			{
				m_cb.OnComplete(index, ex);
			}
			synchronized(AbsDownloadMgr.this)
			{
				if(ex instanceof BaseRes)
				{
					int type = ((BaseRes)ex).m_resType;
					for(DownloadListener l : new ArrayList<DownloadListener>(m_lst))
					{
						// Unlike SingleInfo, listeners receive the group uri here, not the
						// resource id.
						l.OnDataChange(type, m_uri, ex);
					}
				}
			}
			this.AddCount();
		}

		@Override
		public void OnFail(int index, IDownload ex)
		{
			if(m_cb != null)
			{
				m_cb.OnFail(index, ex);
			}
			
			m_groupFail = true;
			this.AddCount();
		}

		
		protected void AddCount()
		{
			m_count++;
			if(m_cb != null && m_resArr.length > 0)
			{
				// For example, 2 of 3 finished gives 66, clamped to 0–100.
				int progress = m_count * 100 / m_resArr.length;
				if(progress > 100) progress = 100;
				else if(progress < 0) progress = 0;
				m_cb.OnGroupProgress(m_uri, m_resArr, progress);
			}
			
			// Once every task has reported, the group fails if any task failed. Otherwise
			// OnGroupComplete runs, then one OnDataChange per distinct resource type, with the
			// SparseIntArray used as a set.
			if(m_count >= m_resArr.length)
			{
				if(!m_groupFail)
				{
					if(m_cb != null) m_cb.OnGroupComplete(m_uri, m_resArr);

					SparseIntArray types = new SparseIntArray();
					for(int i = 0; i < m_resArr.length; i++)
					{
						if(m_resArr[i] instanceof BaseRes)
						{
							types.put(((BaseRes)m_resArr[i]).m_resType, 0);
						}
					}
					int len = types.size();
					for(int i = 0; i < len; i++)
					{
						int type = types.keyAt(i);
						synchronized(AbsDownloadMgr.this)
						{
							for(DownloadListener l : new ArrayList<DownloadListener>(m_lst))
							{
								l.OnDataChange(type, m_uri, m_resArr);
							}
						}
					}
				}
				else
				{
					if(m_cb != null) m_cb.OnGroupFail(m_uri, m_resArr);
				}
			}
		}
	}
	
	/**
	 * The flags are guarded by this SyncItem's monitor. wait() releases the monitor so the
	 * callbacks can set the flags, and the loop guards against early wakeups.
	 */
	protected class SyncItem
	{
		protected boolean thread_finish = false;
		protected boolean download_state = false;
		
		public synchronized boolean Download(IDownload task, boolean only_thumb)
		{
			download_state = false;
			thread_finish = false;
			
			int uri = DownloadRes(task, only_thumb, new Callback(){
				@Override
				public void OnProgress(int index, IDownload ex, int percent)
				{
					
				}
				@Override
				public void OnComplete(int index, IDownload ex)
				{
					synchronized(SyncItem.this)
					{
						download_state = true;
						thread_finish = true;
						SyncItem.this.notifyAll();
					}
				}

				@Override
				public void OnFail(int index, IDownload ex)
				{
					synchronized(SyncItem.this)
					{
						download_state = false;
						thread_finish = true;
						SyncItem.this.notifyAll();
					}
				}
			});
			// uri 0 means nothing was queued and no callback will come, so waiting would never
			// end.
			if(uri == 0) return false;
			
			try
			{
				while(!thread_finish)
				{
					wait();
				}
			}
			catch(Throwable ex)
			{}
			
			return download_state;
		}
		
		public synchronized boolean Download(IDownload[] tasks, boolean only_thumb)
		{
			download_state = false;
			thread_finish = false;
			
			// Only the group-level outcomes wake the waiter. If every task fails to queue,
			// OnGroupFail runs re-entrantly before the wait, so the loop is skipped.
			DownloadGroupInfo group = DownloadRes(tasks, only_thumb, new Callback2(){

				@Override
				public void OnGroupProgress(int index, IDownload[] exes, int percent)
				{
				}

				@Override
				public void OnGroupComplete(int index, IDownload[] exes)
				{
					synchronized(SyncItem.this)
					{
						download_state = true;
						thread_finish = true;
						SyncItem.this.notifyAll();
					}
				}

				@Override
				public void OnGroupFail(int index, IDownload[] exes)
				{
					synchronized(SyncItem.this)
					{
						download_state = false;
						thread_finish = true;
						SyncItem.this.notifyAll();
					}
				}

				@Override
				public void OnProgress(int index, IDownload ex, int percent)
				{
				}

				@Override
				public void OnComplete(int index, IDownload ex)
				{
				}

				@Override
				public void OnFail(int index, IDownload ex)
				{
				}
				
			});
			// Null or empty tasks produce no group and return false.
			if(group == null) return false;
			
			try
			{
				while(!thread_finish)
				{
					wait();
				}
			}
			catch(Throwable ex)
			{}
			
			return download_state;
		}
	}
}
