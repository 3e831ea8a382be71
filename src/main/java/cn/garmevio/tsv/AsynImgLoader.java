/*
 * Decodes bitmaps off the constructing thread and keeps a small cache of them keyed by an int id,
 * evicting the least recently stamped entry. PushImg stamps an Item with a rising counter, queues
 * it and posts to a background HandlerThread, whose handler takes an item from the queue, asks the
 * callback's MakeBmp for a bitmap and caches it under the object lock. The item is then posted to
 * a Handler made on the constructing thread, which calls PopImg with the id. ClearAll disables the
 * loader, stops the thread, drops the callback and recycles the cached bitmaps.
 */
package cn.garmevio.tsv;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import cn.garmevio.tianutils.ProcessQueue;

public class AsynImgLoader
{
	public interface ControlCallback
	{
		public Bitmap MakeBmp(AsynImgLoader.Item item);
		public void PopImg(int uri);
	}

	private boolean enabled;
	/**
	 * Rising use stamp, bumped per push or refreshed read; the lowest stamp is evicted first.
	 */
	protected long my_time = 1;
	protected int cache_size;

	protected ControlCallback m_cb;
	protected HandlerThread m_imageThread;
	protected Handler m_threadHandler;
	protected Handler m_UIHandler;

	protected SparseArray<Item> m_imgCache;
	protected ProcessQueue m_queue;

	public AsynImgLoader(ControlCallback cb)
	{
		m_cb = cb;
		enabled = true;

		//获取系统分配给应用程序的最大内存(MB), 据此决定缓存大小
		long limitSize = Runtime.getRuntime().maxMemory() / 1024 / 1024;
		// For example, a 48 MB heap limit gives 24 cache slots.
		if(limitSize >= 64) cache_size = 32;
		else if(limitSize >= 32) cache_size = 24;
		else cache_size = 16;
		m_imgCache = new SparseArray<Item>(cache_size);

		m_queue = new ProcessQueue();
		SetQueueSize(10);

		m_UIHandler = new Handler()
		{
			public void handleMessage (Message msg)
			{
				if(enabled)
				{
					Item item = (Item)msg.obj;
					if(item != null && m_cb != null)
					{
						m_cb.PopImg(item.m_uri);
					}
				}
			}
		};

		m_imageThread = new HandlerThread("cn_garmevio_AsynImgLoader");
		m_imageThread.start();

		m_threadHandler = new Handler(m_imageThread.getLooper())
		{
			public void handleMessage(Message msg)
			{
				{
					Item item = (Item)m_queue.GetItem();
					if(item != null)
					{
						// An id already cached, such as one pushed twice, is not decoded again and
						// gets no PopImg.
						if(GetImg(item.m_uri, false) == null)
						{
							ControlCallback cb = m_cb;
							if(cb != null)
							{
								Bitmap bmp = cb.MakeBmp(item);
								if(bmp != null)
								{
									item.m_bmp = bmp;
									synchronized(AsynImgLoader.this)
									{
										// Checking enabled under the lock ClearCache also takes
										// means a bitmap finished after ClearAll is recycled
										// instead of entering the emptied cache.
										if(!enabled)
										{
											bmp.recycle();
											item.m_bmp = null;
											return;
										}
										AddImgToCache(item);
									}
									Message message = m_UIHandler.obtainMessage();
									message.obj = item;
									m_UIHandler.sendMessage(message);
								}
							}
						}
					}
				}
			}
		};
	}

	public Bitmap GetImg(int uri, boolean update_time)
	{
		synchronized(this)
		{
			Bitmap bmp = null;
			if(m_imgCache != null)
			{
				Item item = m_imgCache.get(uri);
				if(item != null)
				{
					if(update_time)
					{
						// The worker passes false, so its check does not count as use.
						item.m_time = my_time++;
					}
					bmp = item.m_bmp;
				}
			}
			return(bmp);
		}
	}

	protected void AddImgToCache(Item item)
	{
		synchronized(this)
		{
			if(m_imgCache != null && item != null)
			{
				int size = m_imgCache.size();
				// With 16 slots, adding a 17th item removes the smallest-stamp entry and recycles
				// its bitmap first.
				if(size >= cache_size)
				{
					long min_time = Long.MAX_VALUE;
					int min_pos = -1;
					for(int i = 0; i < size; i++)
					{
						Item tmp = m_imgCache.valueAt(i);
						if(tmp != null)
						{
							if(tmp.m_time < min_time)
							{
								min_time = tmp.m_time;
								min_pos = i;
							}
						}
					}

					if(min_pos >= 0)
					{
						Item tmp = m_imgCache.valueAt(min_pos);
						m_imgCache.remove(tmp.m_uri);
						if(tmp.m_bmp != null)
						{
							tmp.m_bmp.recycle();
							tmp.m_bmp = null;
						}
					}
				}
				m_imgCache.put(item.m_uri, item);
			}
		}
	}

	protected void ClearCache()
	{
		synchronized(this)
		{
			if(m_imgCache != null)
			{
				int size = m_imgCache.size();
				for(int i = 0; i < size; i++)
				{
					Item item = m_imgCache.valueAt(i);
					if(item != null)
					{
						if(item.m_bmp != null)
						{
							item.m_bmp.recycle();
							item.m_bmp = null;
						}
					}
				}
				m_imgCache.clear();
			}
		}
	}

	public void PushImg(int uri, Object res)
	{
		if(enabled)
		{
			if(m_queue != null)
			{
				Item item = new Item(uri, res);
				item.m_time = my_time++;

				//加入等待队列(然后开始解码)
				m_queue.AddItem(item);

				//开始处理
				Message msg = m_threadHandler.obtainMessage();
				m_threadHandler.sendMessage(msg);
			}
		}
	}

	public void SetQueueSize(int size)
	{
		if(m_queue != null)
		{
			m_queue.SetQueueSize(size);
		}
	}

	public void ClearAll()
	{
		// Disabling first blocks new pushes and PopImg delivery before the thread quits and
		// bitmaps are recycled.
		enabled = false;
		m_imageThread.quit();
		m_queue.ClearAll();
		m_cb = null;
		ClearCache();
	}

	public static class Item
	{
		public int m_uri;
		public Object m_res;
		public Bitmap m_bmp;
		public long m_time;

		public Item(int uri, Object res)
		{
			m_uri = uri;
			m_res = res;
		}
	}
}
