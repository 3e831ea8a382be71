/*
 * Caches album and media lists read from the device media store, behind a permission check and a
 * set of display options that pick which kinds of media are read. getAlbums fills the album cache
 * once and hands out copies. The media methods first map the requested album onto a cached one
 * with findAlbum, then fetch media through MediaQuery and keep them in cachedMedias together with
 * albumIndex, the cached album's slot. needsReload uses those two fields to decide whether a page
 * request can be answered from the cache. Each display setter that changes a value clears both
 * caches, so the next call queries again with the new options.
 */
package app.album;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.PermissionChecker;

import app.album.query.AlbumQuery;
import app.album.query.MediaQuery;
import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册资源数据管理
 */
public final class AlbumManager {
	/**
	 * Single shared manager created lazily by getInstance; it is volatile so the double-checked
	 * locking there sees a fully built object.
	 */
	@Nullable
	private static volatile AlbumManager instance;

	private Context appContext;
	private DisplayConfig displayConfig;
	/**
	 * Page size used by getMediaPage when the caller passes a limit of zero or less.
	 */
	private int defaultPageSize;
	/**
	 * Margin, in album positions, that needsReload keeps between the requested position and either
	 * edge of the cached window.
	 */
	private int preloadRange;
	/**
	 * Only a true result is remembered; a false result is checked again on the next call.
	 */
	private boolean hasPermission;
	/**
	 * Media of the last window or page loaded; each load replaces it whole and never appends to
	 * it.
	 */
	private List<Media> cachedMedias;
	private List<Album> cachedAlbums;
	/**
	 * Slot in cachedAlbums of the album whose media are in cachedMedias; needsReload compares that
	 * album by identity with the requested one.
	 */
	private int albumIndex = 0;

	public AlbumManager(Context context) {
		this.appContext = context.getApplicationContext();
		this.defaultPageSize = 101;
		this.preloadRange = 5;
		cachedMedias = new ArrayList<>();
		cachedAlbums = new ArrayList<>();
		displayConfig = new DisplayConfig();
	}

	/**
	 * 在缓存中查找具体的Album对象，主要用于标识当前的媒体所在相册是哪个.
	 *
	 * @param findAlbum 要查找的相册
	 * @return 返回查找到的Album对象，找不到时返回缓存中的第一个相册，缓存为空时返回null
	 */
	private Album findAlbum(Album findAlbum) {
		if (cachedAlbums.indexOf(findAlbum) >= 0) {
			return findAlbum;
		}
		// Stays 0 when the album is null or no id matches, so the first cached album is the
		// fallback; that is the combined album whenever AlbumQuery added it.
		int index = 0;
		if (!(findAlbum == null)) {
			// 按相册id查找对应的缓存相册
			String id = findAlbum.getId();
			for (int i = 0; i < cachedAlbums.size(); i++) {
				if (id.equals(cachedAlbums.get(i).getId())) {
					index = i;
					break;
				}
			}
		}
		// Fails only when the cache is empty, so callers must fill it with getAlbums first or they
		// get an empty list.
		if (index < cachedAlbums.size()) {
			// 返回查找到的相册对象
			return cachedAlbums.get(index);
		}
		return null;
	}

	/**
	 * 检测是否具有外部文件读取权限
	 *
	 * @return 是否具有权限
	 */
	private boolean checkPermission() {
		if (!hasPermission) {
			hasPermission = hasStoragePermission(appContext);
		}
		return hasPermission;
	}

	/**
	 * 通过实际查询媒体库确认是否具有读取外部存储的权限
	 *
	 * @param context 上下文
	 * @return 是否具有权限
	 */
	public static boolean hasStoragePermission(Context context) {
		// The granted flag is not enough on its own: a real query must also succeed, and any
		// exception from it counts as no permission.
		if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
				PackageManager.PERMISSION_GRANTED) { //获得读取外部存储器权限
			boolean hasPermission;
			Cursor cursor = null;
			try {
				ContentResolver cr = context.getContentResolver();
				cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
				hasPermission = true;
			} catch (Exception e) {
				e.printStackTrace();
				hasPermission = false;
			} finally {
				if (cursor != null) {
					// The cursor is opened only to prove access and is closed at once.
					cursor.close();
				}
			}
			return hasPermission;
		}
		return false;
	}

	/**
	 * 查找最新添加的图片路径，如果未开启读取权限则返回null
	 *
	 * @param context 用于检测读写权限
	 * @return 图片路径
	 */
	@Nullable
	public static String getLatestImagePath(Context context) {
		if (!hasStoragePermission(context)) {
			return null;
		}
		return MediaQuery.findLatestImagePath(context);
	}

	/**
	 * The unsynchronised check skips the lock once the instance exists, and the inner check stops
	 * two threads from both creating one. The context of the first call is the one that is kept.
	 */
	public static AlbumManager getInstance(Context context) {
		if (instance == null) {
			synchronized (AlbumManager.class) {
				if (instance == null) {
					instance = new AlbumManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * @param findAlbum 指定的相册
	 * @param position  查询的指定位置
	 * @param limit     加载数量
	 * @return 查询到的多媒体资源
	 */
	@NonNull
	private List<Media> queryMediaWindow(Album findAlbum, int position, int limit) {
		// Without permission, every media method returns a new empty list rather than null.
		if (!checkPermission()) {
			return new ArrayList<>();
		}
		// 在源索引集合内搜索
		final Album targetAlbum = findAlbum(findAlbum);
		if (targetAlbum == null) {
			return new ArrayList<>();
		}
		final int index = cachedAlbums.indexOf(targetAlbum);
		// The cache answers only when the same cached album is still loaded, the position is
		// inside the preload margins and the cache holds exactly limit items. A shorter earlier
		// result, as when files were filtered out, forces a new query.
		if (!needsReload(targetAlbum, position) && cachedMedias.size() == limit) {
			return new ArrayList<>(cachedMedias);
		}
		// position is treated as the centre of the window, so the query starts half a window
		// earlier, clamped at 0; for position 60 and limit 101 it reads from offset 10.
		position -= limit / 2;
		if (position < 0) {
			position = 0;
		}
		final List<Media> queryResults = MediaQuery.queryMedias(appContext, targetAlbum,
				position,
				limit,
				displayConfig);
		cachedMedias.clear();
		cachedMedias.addAll(queryResults);
		albumIndex = index;
		return queryResults;
	}

	/**
	 * 清空相册资源和封面图相关的索引数据集合
	 *
	 */
	private void clearAll() {
		clearMedias();
		clearAlbums();
	}

	public void clearAlbums() {
		cachedAlbums.clear();
		// Resetting albumIndex along with the list keeps it from naming a slot of the old list.
		albumIndex = 0;
	}

	public void clearMedias() {
		cachedMedias.clear();
	}

	/**
	 * 获取相册封面索引数据，缓存为空时重新查询
	 *
	 * @return 返回封面图的列表
	 */
	@NonNull
	public List<Album> getAlbums() {
		if (!checkPermission()) {
			return new ArrayList<>();
		}
		// Albums are queried only when the cache is empty; callers get a copy, so changing the
		// returned list leaves the cache as it is.
		if (cachedAlbums.isEmpty()) {
			cachedAlbums.addAll(AlbumQuery.queryAlbums(appContext, displayConfig));
		}
		return new ArrayList<>(cachedAlbums);
	}

	/***
	 * 查询指定相册的所有多媒体资源
	 *
	 * @param findAlbum 筛选条件，要查找的相册对象
	 * @return 查找到的多媒体资源
	 */
	@WorkerThread
	public List<Media> getAllMedias(Album findAlbum) {
		if (!checkPermission()) {
			return new ArrayList<>();
		}
		Album targetAlbum = findAlbum(findAlbum);
		if (targetAlbum == null) {
			return new ArrayList<>();
		}
		// A limit of -1 reads the whole album in one query. The result is not stored in
		// cachedMedias, so the window cache stays as it was.
		return MediaQuery.queryMedias(appContext, targetAlbum,
				0,
				-1,
				displayConfig);
	}

	/**
	 * Adds half the page size to position because queryMediaWindow subtracts it again, so the page
	 * starts at position: position 10 with limit 0 uses 101, passes 60 and queries from 10.
	 */
	public List<Media> getMediaPage(Album cacheAlbum, int position, int limit) {
		return queryMediaWindow(cacheAlbum,
				position + (limit > 0 ? limit : defaultPageSize) / 2,
				limit > 0 ? limit : defaultPageSize);
	}

	/**
	 * 设置是否要按指定的视频MimeType过滤视频文件
	 *
	 * @param include 是否过滤
	 */
	public boolean setIncludeVideoMime(boolean include) {
		// 当设置过滤的MimeType和当前读取的路径类型不一致时那么将清空缓冲的数据
		if (displayConfig.includeVideoMime != include) {
			// Clearing before the flag changes makes the next album and media calls query with the
			// new filter; the return value tells the caller whether that happened.
			clearAll();
			displayConfig.includeVideoMime = include;
			return true;
		}
		return false;
	}

	public List<Media> loadMoreMedias(Album cacheAlbum, int position, int limit) {
		if (!checkPermission()) {
			return new ArrayList<>();
		}
		Album finalAlbum = findAlbum(cacheAlbum);
		if (finalAlbum == null) {
			return new ArrayList<>();
		}
		final int index = cachedAlbums.indexOf(finalAlbum);
		// Unlike queryMediaWindow, position is used directly as the start offset and is only
		// clamped at 0.
		int offset = position < 0 ? 0 : position;
		List<Media> results = MediaQuery.queryMedias(appContext, finalAlbum, offset, limit, displayConfig);
		int cacheCount = cachedMedias.size();
		int loadCount = results.size();
		if (cacheCount > 0 && loadCount > 0) {
			Media cacheRecord = cachedMedias.get(cacheCount - 1);
			Media loadRecord = results.get(0);
			// 新加载的数据与缓存的数据有重叠
			if (cacheRecord.albumIndex >= loadRecord.albumIndex) {
				List<Media> sames = new ArrayList<>();
				// Only a leading run of results already found in the cache is dropped; the loop
				// stops at the first new item, so later matches stay.
				for (Media load : results) {
					// 防止有重复数据
					if (cachedMedias.lastIndexOf(load) < 0) {
						break;
					}
					sames.add(load);
				}
				if (!sames.isEmpty()) {
					results.removeAll(sames);
				}
			}
		}
		// An empty load keeps the previous cache, so a later needsReload still sees the old
		// window.
		if (!results.isEmpty()) {
			cachedMedias.clear();
			cachedMedias.addAll(results);
		}
		albumIndex = index;
		return results;
	}

	/**
	 * 设置是否要刷新封面图集合时要综合封面图
	 *
	 * @param enable 是否显示
	 */
	public boolean setShowAll(boolean enable) {
		// 当显示全部属性和当前的设置不一致才进行刷新缓存数据
		if (displayConfig.showAll != enable) {
			clearAll();
			displayConfig.showAll = enable;
			return true;
		}
		return false;
	}

	/**
	 * 设置综合封面图相册的名称
	 *
	 * @param savedName 综合封面图相册名称
	 */
	public boolean setAllAlbumName(String savedName) {
		// 当名称和当前的设置不一致才进行刷新缓存数据
		if (!displayConfig.allAlbumName.equals(savedName)) {
			// A null savedName never equals the current name, so it counts as a change and is
			// stored.
			clearAll();
			displayConfig.allAlbumName = savedName;
			return true;
		}
		return false;
	}

	public boolean setMediaType(int type) {
		// 当媒体类型和当前的设置不一致才进行刷新缓存数据
		if (displayConfig.mediaType != type) {
			// mediaType values other than 1 and 2 act like 0 in the queries, since only those two
			// are tested.
			clearAll();
			displayConfig.mediaType = type;
			return true;
		}
		return false;
	}

	public boolean needsReload(Album findAlbum, int position) {
		if (cachedMedias.isEmpty()||
				albumIndex >= cachedAlbums.size() || cachedAlbums.get(albumIndex) != findAlbum) {
			return true;
		}
		// Worked case: cached items at positions 0 to 100 with preloadRange 5 give topValid 5 and
		// bottomValid 95. Position 50 returns false, and position 97 returns false only if the
		// last cached item is the album's last one.
		position = position < 0 ? 0 : position;
		final int maxIndex = cachedMedias.size() - 1;
		final int topValid = cachedMedias.get(0).albumIndex + preloadRange;
		final int bottomValid = cachedMedias.get(maxIndex).albumIndex - preloadRange;
		// 当最大的上边缘小于最小的下边缘时，则说明位置并未超过集合的边缘位置
		if (topValid < bottomValid) {
			// 当定位项是在开头位置或者是超出上边缘的有效范围时
			if (cachedMedias.get(0).albumIndex == 0
					|| position >= topValid) {
				// 且缓存已到相册末尾或者定位项未超出下边缘的有效范围时，无需重新加载
				if (cachedMedias.get(maxIndex).albumIndex == findAlbum.getCount() - 1L
						|| position <= bottomValid) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Display options read by AlbumQuery and MediaQuery. Only AlbumManager can create it or change
	 * its fields, through setters that also clear the caches.
	 */
	public final static class DisplayConfig {
		// 是否显示全部入口
		private boolean showAll = true;
		// 默认命名全部相册为Albums
		private String allAlbumName = "Albums";
		// 0:全部 1:仅图片 2:仅视频
		private int mediaType = 0;
		// 默认不按视频MimeType过滤
		private boolean includeVideoMime = false;

		public String getAllAlbumName() {
			return allAlbumName;
		}

		public boolean isShowAll() {
			return showAll;
		}

		public boolean isImageOnly() {
			return mediaType == 1;
		}

		public boolean isIncludeVideoMime() {
			return includeVideoMime;
		}

		public boolean isVideoOnly() {
			return mediaType == 2;
		}

		private DisplayConfig() {

		}
	}
}
