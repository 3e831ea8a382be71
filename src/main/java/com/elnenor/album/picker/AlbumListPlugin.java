/*
 * Presenter for the album list screen. It takes string commands from PresenterRequest objects,
 * loads albums and their media through AlbumCache, and pushes the results to two callbacks: the
 * grid view and the album data source. Both callbacks are attached through setters and cleared in
 * release. Paging position is shared with the rest of the picker through the static fields of
 * FolderState. A ContentObserver registered in init turns MediaStore image and video changes into
 * flags that later reload_data or init_load_data requests consume; while an export is pending, it
 * counts changes instead.
 */
package com.elnenor.album.picker;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.garmevio.albumlibs.model.Album;

import com.elnenor.album.photocache.AlbumCache;
import com.elnenor.album.photocache.AlbumMedia;

import java.util.ArrayList;

/**
 * 相册列表插件
 * 处理相册选择和切换逻辑
 */
public class AlbumListPlugin extends AlbumPlugin
{
	/** 相册网格视图回调接口 */
	public interface AlbumGridView
	{
		/** 设置完整数据列表 */
		void setItems(ArrayList<AlbumMedia> items);
		/** 追加数据到列表 */
		void addItems(ArrayList<AlbumMedia> items);
		/** 添加分页加载的数据 */
		void insertItems(ArrayList<AlbumMedia> items);
		/** 获取当前已加载数量 */
		int getLoadedCount();
		/** 滚动到顶部 */
		void scrollToTop(boolean forceRefresh);
		/** 检查指定位置是否可选中 */
		boolean isSelectableAt(int position);
		/** 设置文件夹数据 */
		void setFolderItems(ArrayList<AlbumMedia> items);
		/** 更新数据列表 */
		void updateItems(ArrayList<AlbumMedia> items, boolean selectFirst);
	}
	/** 图片网格视图引用 */
	private volatile AlbumGridView gridView;

	/** 判断指定位置是否可选中 */
	public boolean isSelectableAt(int position)
	{
		// With no grid attached, every position counts as selectable; otherwise the grid decides.
		return gridView == null || gridView.isSelectableAt(position);
	}

	/** 相册数据源接口 */
	public interface AlbumDataSource
	{
		/** 设置相册列表 */
		void setAlbums(ArrayList<Album> albums);
		/** 追加相册列表 */
		void addAlbums(ArrayList<Album> albums);
		/** 设置顶部栏可见性 */
		void setTopBarVisible(boolean visible);
		/** 空状态Logo点击回调 */
		void onEmptyLogoClick();
		/** 获取当前选中的相册 */
		Album getCurrentAlbum();
		/** 更新相册列表 */
		void updateAlbums(ArrayList<Album> albums, Album selectedAlbum);
		/** 打开照片预览 */
		void openPhoto(String photoPath, int currentItemCount);
		/** 打开视频预览 */
		void openVideo(String videoPath);
		/** 获取文件夹索引 */
		int getFolderIndex();
		/** 重置文件夹 */
		void resetFolder();
	}
	/** 相册数据源引用 */
	private volatile AlbumDataSource albumSource;

	/** 设置图片网格视图 */
	public void setGridView(AlbumGridView view)
	{
		this.gridView = view;
	}

	/** 设置相册数据源 */
	public void setAlbumSource(AlbumDataSource source)
	{
		this.albumSource = source;
	}

	public AlbumListPlugin(Context context)
	{
		// Hands the numeric presenter id 10001 to the base class.
		super(context, 10001);
	}

	@Override
	protected void handleRequest(final PresenterRequest presenterRequest)
	{
		// Only String commands are dispatched; a null request, a null command or any other command
		// type is ignored.
		if(presenterRequest == null || presenterRequest.command == null || !(presenterRequest.command instanceof String))
		{
			return;
		}
		switch((String) presenterRequest.command)
		{
			case "init_load_data":
				{
					// A Boolean true replaces the albums and items through setAlbums and setItems;
					// false, null or non-Boolean data appends them through addAlbums and addItems
					// instead.
					boolean isVisible = false;
					if(presenterRequest.data != null && presenterRequest.data instanceof Boolean)
					{
						isVisible = (Boolean) presenterRequest.data;
					}
					AlbumCache cache = AlbumCache.getInstance(getContext());
					// Without an album source, folder index 1 is passed to loadSystemAlbums.
					int albumIndex = albumSource != null ? albumSource.getFolderIndex() : 1;
					final ArrayList<Album> localAlbums = cache.loadSystemAlbums(getContext(), albumIndex, true);
					ArrayList<AlbumMedia> items = null;
					if(localAlbums != null && localAlbums.size() > 0)
					{
						int currentFolder = FolderState.folderIndex;
						// Clamps a stale saved folder: for example, a saved index of 5 with only 3
						// albums falls back to album 0, and 0 is written back so later reads
						// agree.
						if(currentFolder >= localAlbums.size())
						{
							currentFolder = 0;
							FolderState.folderIndex = 0;
						}
						Album selectedAlbum = localAlbums.get(currentFolder);
						if(selectedAlbum != null)
						{
							// The first page uses FolderState.pageSize, which paging grows; after
							// paging up to 250 items, a reload fetches 250 again.
							items = cache.loadAlbumMedia(getContext(), selectedAlbum, 0, FolderState.pageSize);
						}
					}
					// items stays null when no albums were found or the chosen album is null, and
					// that null is still handed to the grid.
					if(isVisible)
					{
						if(albumSource != null)
						{
							albumSource.setAlbums(localAlbums);
						}
						if(gridView != null)
						{
							gridView.setItems(items);
						}
						// needsFullLoad is set by the media observer; it is consumed here only on
						// the visible path, scrolling to top once.
						if(needsFullLoad && gridView != null)
						{
							gridView.scrollToTop(false);
							needsFullLoad = false;
						}
					}
					else
					{
						if(albumSource != null)
						{
							albumSource.addAlbums(localAlbums);
						}
						if(gridView != null)
						{
							gridView.addItems(items);
						}
					}
				}
				break;
			case "show_top_bar":
				if(presenterRequest.data != null && presenterRequest.data instanceof Boolean)
				{
					if(albumSource != null)
					{
						albumSource.setTopBarVisible((Boolean) presenterRequest.data);
					}
				}
				break;
			case "key_my_album_export_res":
				if(presenterRequest.data != null && presenterRequest.data instanceof Integer)
				{
					// A count of zero or less clears the pending flag at once, so the observer
					// treats the next changes as ordinary edits.
					exportPending = true;
					exportProgress = 0;
					exportCount = (Integer) presenterRequest.data;
					if(exportCount <= 0)
					{
						exportPending = false;
					}
				}
				break;
			case "scroll_to_top":
				if(presenterRequest.data != null && presenterRequest.data instanceof Boolean)
				{
					if(gridView != null)
					{
						gridView.scrollToTop((Boolean) presenterRequest.data);
					}
				}
				break;
			case "click_empty_resource_camera_logo":
				{
					if(albumSource != null)
					{
						albumSource.onEmptyLogoClick();
					}
				}
				break;
			case "reload_data":
				{
					// Does work only after the observer flagged a change; the flag is cleared
					// first, so repeated reload_data requests do nothing.
					if(needsReload)
					{
						needsReload = false;
						AlbumCache cache = AlbumCache.getInstance(getContext());
						int albumIndex2 = albumSource != null ? albumSource.getFolderIndex() : 1;
						final ArrayList<Album> localAlbums2 = cache.loadSystemAlbums(getContext(), albumIndex2, true);
						ArrayList<AlbumMedia> items2 = null;
						Album currentAlbum = null;
						if(localAlbums2 != null && localAlbums2.size() > 0)
						{
							if(albumSource != null)
							{
								currentAlbum = albumSource.getCurrentAlbum();
							}
							// Keeps the user on the same album by matching display names in the
							// refreshed list; if there is no match or no current album, the first
							// album is used.
							boolean found = false;
							if(currentAlbum != null)
							{
								// 在新列表中查找同名相册
								for(Album album : localAlbums2)
								{
									if(album != null && album.getDisplayName().equals(currentAlbum.getDisplayName()))
									{
										found = true;
										currentAlbum = album;
										break;
									}
								}
							}
							if(!found)
							{
								currentAlbum = localAlbums2.get(0);
							}
							// Loads a fixed first page of 100 rather than FolderState.pageSize.
							items2 = cache.loadAlbumMedia(getContext(), currentAlbum, 0, 100);
						}
						if(albumSource != null)
						{
							albumSource.updateAlbums(localAlbums2, currentAlbum);
						}
						if(gridView != null)
						{
							// needsFullLoad is passed as selectFirst, then cleared whether or not
							// a grid is attached.
							gridView.updateItems(items2, needsFullLoad);
						}
						needsFullLoad = false;
					}
				}
				break;
			case "paging_load_data":
				{
					if(presenterRequest.data != null && presenterRequest.data instanceof Integer)
					{
						int totalSize = (Integer) presenterRequest.data;
						if(gridView != null && albumSource != null)
						{
							Album album = albumSource.getCurrentAlbum();
							if(album != null)
							{
								int loadedCount = gridView.getLoadedCount();
								// 接近已加载末尾时加载下一页
								if(album.getCount() > loadedCount && totalSize >= loadedCount - 10)
								{
									ArrayList<AlbumMedia> pageItems = AlbumCache.getInstance(getContext()).loadAlbumMediaSorted(getContext(), album, loadedCount, 101);
									gridView.insertItems(pageItems);
									// Remembers the largest loaded count, so the next
									// init_load_data reloads that many items.
									if(gridView.getLoadedCount() > FolderState.pageSize)
									{
										FolderState.pageSize = gridView.getLoadedCount();
									}
								}
							}
						}
					}
				}
				break;
			case "click_video":
				if(presenterRequest.data != null && presenterRequest.data instanceof String)
				{
					if(albumSource != null)
					{
						albumSource.openVideo((String) presenterRequest.data);
					}
				}
				break;
			case "click_photo":
				if(presenterRequest.data != null && presenterRequest.data instanceof String)
				{
					if(albumSource != null && gridView != null)
					{
						// The grid's current loaded count is passed along with the photo path.
						albumSource.openPhoto((String) presenterRequest.data, gridView.getLoadedCount());
					}
				}
				break;
			case "key_on_load_new_folder_data":
				if(gridView != null && albumSource != null)
				{
					Album currentAlbum = albumSource.getCurrentAlbum();
					if(currentAlbum != null)
					{
						ArrayList<AlbumMedia> items3 = AlbumCache.getInstance(getContext()).loadAlbumMedia(getContext(), currentAlbum, 0, 100);
						// The folder is reset before the first 100 items of the current album are
						// handed to the grid.
						albumSource.resetFolder();
						gridView.setFolderItems(items3);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void init(Context context)
	{
		// The handler is bound to the main looper, so onChange runs on the main thread.
		mediaObserver = new ContentObserver(new Handler(Looper.getMainLooper()))
		{
			@Override
			public void onChange(boolean selfChange)
			{
				if(exportPending)
				{
					// Counts changes while an export is pending: with exportCount 3, progress goes
					// 0 to 1 to 2, and the third change fires. That change resets folder state,
					// sets needsFullLoad, and sends a request whose command is init_load_data.
					if(exportProgress >= exportCount - 1)
					{
						exportPending = false;
						exportProgress = 0;
						FolderState.folderIndex = 0;
						FolderState.photoOffset = 0;
						FolderState.photoIndex = 0;
						needsFullLoad = true;
						PresenterRequest loadRequest = createRequest();
						loadRequest.command = "init_load_data";
						sendRequest(loadRequest);
					}
					else
					{
						exportProgress += 1;
					}
				}
				else
				{
					// Outside an export, a change only resets the photo position and raises both
					// flags; the reload itself waits for the next reload_data request.
					FolderState.photoOffset = 0;
					FolderState.photoIndex = 0;
					needsReload = true;
					needsFullLoad = true;
				}
			}
		};
		// The same observer watches images and videos, with descendants included, so changes to
		// single item URIs also trigger it.
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
		context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
	}

	@Override
	public void release()
	{
		albumSource = null;
		gridView = null;
		// Unregisters the instance init registered, so release is expected to follow init.
		getContext().getContentResolver().unregisterContentObserver(mediaObserver);
		mediaObserver = null;
		super.release();
	}

	/**
	 * Export tracking state, written by key_my_album_export_res and read by the observer.
	 */
	private boolean exportPending;
	private int exportCount;
	private int exportProgress;
	/**
	 * Set by the observer and cleared by the request handlers that consume them.
	 */
	private boolean needsFullLoad;
	private boolean needsReload;

	private ContentObserver mediaObserver;
}
