/*
 * Presenter for a flat photo grid. It dispatches string commands to two callbacks:
 * GridDataCallback holds the loaded PhotoItem list, and GridViewCallback handles screen-level
 * actions such as the top bar, counts, choose mode and opening or editing photos. Photos are
 * queried from AlbumCache by offset and count; the first page size and its growth are kept in
 * RecentSelection.pageSize. totalCount caches AlbumCache.getPhotoCount for paging decisions. A
 * request whose needed callback is missing does nothing.
 */
package com.elnenor.album.picker;

import android.content.Context;

import app.storage2.page.PagePresenter;

import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.album.photocache.PhotoItem;

import java.util.ArrayList;

/**
 * 图片网格插件
 * 处理图片网格的数据加载、选中状态等功能
 */
public class ImageGridPlugin extends AlbumPlugin
{
	/** 图片数据回调接口 */
	public interface GridDataCallback
	{
		/** 设置完整数据列表 */
		void setItems(ArrayList<PhotoItem> items);
		/** 追加数据到列表 */
		void addItems(ArrayList<PhotoItem> items);
		/** 添加分页加载的数据 */
		void insertItems(ArrayList<PhotoItem> items);
		/** 获取当前已加载数量 */
		int getLoadedCount();
		/** 滚动到顶部 */
		void scrollToTop(boolean forceRefresh);
		/** 检查指定位置是否可选中 */
		boolean isSelectableAt(int position);
		/** 通知数据已重新加载 */
		void reloadItems(ArrayList<PhotoItem> items);
		/** 通知进入选择模式 */
		void enterChooseMode();
		/** 获取当前数据列表 */
		ArrayList<PhotoItem> getItems();
		/** 获取指定位置的图片项 */
		PhotoItem getItemAt(int position);
		/** 是否还有更多数据 */
		boolean hasMore();
		/** 选中指定数据项 */
		void selectItem(int index);
	}

	/** 图片数据回调 */
	private GridDataCallback dataCallback;
	/** 图片总数量 */
	private int totalCount;

	public ImageGridPlugin(Context context)
	{
		// Hands the numeric presenter id 10002 to the base class.
		super(context, 10002);
	}

	/**
	 * Registers nothing; unlike the album list presenter, this one watches no media changes.
	 */
	@Override
	protected void init(Context context)
	{
	}

	@Override
	public void release()
	{
		// totalCount is zeroed along with the callbacks, so a later paging request refreshes it
		// before use.
		viewCallback = null;
		dataCallback = null;
		totalCount = 0;
		super.release();
	}

	@Override
	protected void handleRequest(PagePresenter.PresenterRequest presenterRequest)
	{
		// Same filtering as the album list: only String commands are dispatched.
		if(presenterRequest == null || presenterRequest.command == null || !(presenterRequest.command instanceof String))
		{
			return;
		}

		switch((String) presenterRequest.command)
		{
			case "trigger_choose_mode":
				if(dataCallback != null)
				{
					dataCallback.enterChooseMode();
				}
				break;
			case "show_top_bar":
				if(presenterRequest.data != null && presenterRequest.data instanceof Boolean)
				{
					if(viewCallback != null)
					{
						viewCallback.setTopBarVisible((Boolean) presenterRequest.data);
					}
				}
				break;
			case "on_select_photo":
				if(presenterRequest.data != null && presenterRequest.data instanceof Integer)
				{
					if(dataCallback != null)
					{
						dataCallback.selectItem((Integer) presenterRequest.data);
					}
				}
				break;
			case "scroll_to_top":
				if(presenterRequest.data != null && presenterRequest.data instanceof Boolean)
				{
					if(dataCallback != null)
					{
						dataCallback.scrollToTop((Boolean) presenterRequest.data);
					}
				}
				break;
			case "click_empty_resource_camera_logo":
				{
					if(viewCallback != null)
					{
						viewCallback.onEmptyLogoClick();
					}
				}
				break;
			case "click_photo":
				// Here the data is a grid position; it is resolved through getItemAt and passed,
				// with the whole list and the index, to openPhoto.
				if(presenterRequest.data != null && presenterRequest.data instanceof Integer)
				{
					if(viewCallback != null && dataCallback != null)
					{
						PhotoItem clickedItem = dataCallback.getItemAt((Integer) presenterRequest.data);
						viewCallback.openPhoto(clickedItem.getResPath(), dataCallback.getItems(), (Integer) presenterRequest.data);
					}
				}
				break;
			case "edit_btn_click":
				if(presenterRequest.data != null && presenterRequest.data instanceof PhotoItem)
				{
					if(viewCallback != null)
					{
						viewCallback.editItem((PhotoItem) presenterRequest.data);
					}
				}
				break;
			case "init_load_data":
				{
					boolean isVisible = false;
					// A Boolean true replaces the list and reports the count through
					// setLoadedCount; anything else appends and reports it through setItemCount.
					if(presenterRequest.data != null && presenterRequest.data instanceof Boolean)
					{
						isVisible = (Boolean) presenterRequest.data;
					}
					AlbumCache cache = AlbumCache.getInstance(getContext());
					// Refreshed here and on each paging request, so the total follows the current
					// cache.
					totalCount = cache.getPhotoCount();
					// The first page size comes from RecentSelection.pageSize, which paging grows.
					ArrayList<PhotoItem> items = cache.queryPhotos(0, RecentSelection.pageSize);
					if(dataCallback != null)
					{
						if(isVisible)
						{
							dataCallback.setItems(items);
						}
						else
						{
							dataCallback.addItems(items);
						}

						if(viewCallback != null)
						{
							if(isVisible)
							{
								viewCallback.setLoadedCount(dataCallback.getLoadedCount());
							}
							else
							{
								viewCallback.setItemCount(dataCallback.getLoadedCount());
							}
						}
					}
				}
				break;
			case "reload_data":
				if(dataCallback != null)
				{
					// Passes null; no list is queried on this path.
					dataCallback.reloadItems(null);
				}
				break;
			case "paging_load_data":
				if(presenterRequest.data != null && presenterRequest.data instanceof Integer)
				{
					AlbumCache cache = AlbumCache.getInstance(getContext());
					totalCount = cache.getPhotoCount();
					int totalSize = (Integer) presenterRequest.data;
					if(dataCallback != null)
					{
						int loadedCount = dataCallback.getLoadedCount();
						// 接近已加载末尾时加载下一页
						if(totalCount > loadedCount && totalSize >= loadedCount - 10)
						{
							ArrayList<PhotoItem> pageItems = cache.queryPhotos(loadedCount, 101);
							dataCallback.insertItems(pageItems);
							if(viewCallback != null)
							{
								viewCallback.setLoadedCount(dataCallback.getLoadedCount());
							}
							// Records the largest loaded count, so the next init_load_data fetches
							// that many.
							if(dataCallback.getLoadedCount() > RecentSelection.pageSize)
							{
								RecentSelection.pageSize = dataCallback.getLoadedCount();
							}
						}
					}
				}
				break;
			case "cancel_choose_mode":
				if(viewCallback != null && dataCallback != null)
				{
					// The count is pushed to the view before it leaves choose mode.
					viewCallback.setLoadedCount(dataCallback.getLoadedCount());
					viewCallback.exitChooseMode();
				}
				break;
			default:
				break;
		}
	}

	/** 图片网格视图回调接口 */
	public interface GridViewCallback
	{
		void setTopBarVisible(boolean visible);
		/** 点击空状态时回调 */
		void onEmptyLogoClick();
		/** 设置当前已加载数量 */
		void setLoadedCount(int count);
		/** 设置项目总数 */
		void setItemCount(int count);
		/** 退出选择模式 */
		void exitChooseMode();
		/** 打开照片进行预览或编辑 */
		void openPhoto(String path, ArrayList<PhotoItem> items, int index);
		/** 编辑指定项目 */
		void editItem(PhotoItem item);
	}

	/** 图片网格视图回调 */
	private GridViewCallback viewCallback;

	/** 检查是否还有更多数据可加载 */
	public boolean hasMoreData()
	{
		// Returns false when no data callback is attached.
		return dataCallback != null && dataCallback.hasMore();
	}

	/** 检查指定位置是否可选中 */
	public boolean isVisibleAt(int position)
	{
		// Returns true with no data callback; otherwise it delegates to the callback's
		// isSelectableAt.
		return dataCallback == null || dataCallback.isSelectableAt(position);
	}

	/** 设置数据回调 */
	public void setDataCallback(GridDataCallback callback)
	{
		this.dataCallback = callback;
	}

	/** 设置视图回调 */
	public void setViewCallback(GridViewCallback callback)
	{
		this.viewCallback = callback;
	}
}
