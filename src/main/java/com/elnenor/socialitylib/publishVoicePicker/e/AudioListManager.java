/*
 * Loads device audio from the media store as a paged list and hands each new list to registered
 * listeners on the main thread. load builds a data-source factory for a title keyword and wraps it
 * in a ComputableData that rebuilds the PagedList on the background executor whenever its source
 * is invalidated. onComputed stores that list and posts notifyTask to the main thread. Static
 * helpers build the title filter, count rows, fetch album art and decide which files are playable,
 * and the paging source reuses them. Listeners are held weakly, and release stops loading and
 * shuts down the shared executors.
 */
package com.elnenor.socialitylib.publishVoicePicker.e;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.DataSource;
import androidx.paging.PagedList;

import app.dialog.ViewUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioListManager {
	/** 查询的字段 */
	static final String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.IS_MUSIC };
	private static long cacheLifetimeMillis = 6 * 24 * 60 * 60 * 1000;
	/**
	 * 每页加载音频的数量
	 */
	private final PagedList.Config pageConfig;
	/**
	 * Application 的 Context
	 */
	private final Context appContext;
	/**
	 * 当前 PagedList 的数据状态
	 */
	private ComputableData<PagedList<AudioItem>> pagedData;
	/**
	 * 当前 PagedList
	 */
	private PagedList<AudioItem> currentList;
	/**
	 * 监听器列表
	 */
	private ArrayList<WeakReference<AudioListener>> listeners = new ArrayList<>();
	/**
	 * 通知监听器的 Runnable
	 */
	private Runnable notifyTask = new Runnable() {
		@Override
		public void run() {
			notifyListeners();
		}
	};

	/**
	 * constructor
	 *
	 * @param context Application 的 Context
	 */
	public AudioListManager(Context context) {
		this.appContext = context.getApplicationContext();
		// Uses pages of 20 items and an initial load of 20, and prefetches once access comes
		// within 40 items of a loaded edge.
		pageConfig = new PagedList.Config.Builder().setInitialLoadSizeHint(20).setPageSize(20).setPrefetchDistance(40).build();
	}

	/**
	 * 判断音频是否可播放
	 *
	 * @return 返回是否可播放 :true / false
	 */
	public static boolean isPlayableAudio(String path, long duration) {
		// A zero duration is replaced by one probed from the file itself before the length check.
		if (duration == 0) {
			AVInfo info = new AVInfo();
			AVUtils.avInfo(path, info, false);
			duration = info.duration;// 安卓端的探测时长
		}
		// Anything under 10000 fails, whether the value came from the media store or from the
		// probe.
		if (duration < 10000) {
			return false;
		}
		if (TextUtils.isEmpty(path)) {
			return false;
		}

		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		String mimeType = ViewUtils.getMimeType(path);
		String[] availableMimes = { "audio/mpeg", "audio/x-wav", "audio/mp4a-latm", "audio/aac", "audio/aac-adts" };
		boolean result = false;
		for (String availableMime : availableMimes) {
			if (availableMime.equals(mimeType)) {
				result = true;
				break;
			}
		}
		// When the MIME lookup gives none of the listed types, the lowercased path's extension
		// decides: .mp3, .wav and .aac are accepted.
		if (!result) {
			path = path.toLowerCase();
			if (path.endsWith(".mp3") || path.endsWith(".wav") || path.endsWith(".aac")) {
				return true;
			}
		}

		return result;
	}

	/**
	 * 查询所有音频的数量
	 *
	 * @param key 标题关键字
	 * @return 返回数量
	 */
	public static int queryCount(Context appContext, String key) {
		int count = 0;
		Cursor cursor = null;
		try {
			// An empty keyword yields 0 without querying, while null counts every audio row with
			// no title filter.
			if (key != null && key.equals("")) {
				cursor = null;
			} else {
				String[][] selectionArgs = buildSelectionArgs(key);
				// The count covers every matching row, playable or not. The paging source
				// subtracts its skip count from it to get the playable total.
				cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioListManager.projection, selectionArgs[0][0], selectionArgs[1], // 指示是要升序还是降序，以及排什么列.
						MediaStore.Audio.Media.TITLE_KEY);
				if (cursor != null) {
					count = cursor.getCount();
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;
	}

	private ComputableData<PagedList<AudioItem>> createPagedData(final int initialKey, @NonNull final PagedList.Config config, @NonNull final DataSource.Factory<Integer, AudioItem> factory) {
		// compute runs on the background executor. It restarts from the last list's last key, so a
		// reload keeps the current place. It also registers on each new DataSource, so
		// invalidating that source triggers another compute.
		return new ComputableData<PagedList<AudioItem>>() {
			/**
			 * 上一次加载的 PagedList
			 */
			@Nullable
			private PagedList<AudioItem> lastList;
			/**
			 * PagedList 的 DataSource
			 */
			@Nullable
			private DataSource<Integer, AudioItem> dataSource;
			/**
			 * PagedList 的 DataSource 失效后使 ComputableData 重新计算的回调
			 */
			private final DataSource.InvalidatedCallback invalidatedCallback = new DataSource.InvalidatedCallback() {
				@Override
				public void onInvalidated() {
					invalidate();
				}
			};

			@Override
			protected void deactivate() {
				super.deactivate();
				if (dataSource != null) {
					dataSource.removeInvalidatedCallback(invalidatedCallback);
					dataSource = null;
				}
			}

			@Override
			protected PagedList<AudioItem> compute() {
				Integer initKey = initialKey;
				if (lastList != null) {
					Object lastKey = lastList.getLastKey();
					if (lastKey instanceof Integer) {
						initKey = (Integer) lastKey;
					}
				}
				// A PagedList becomes detached if its source is invalidated during the initial
				// load; the loop then builds another one from a fresh source.
				do {
					if (dataSource != null) {
						// The old source's callback is removed first, so an invalidation of a
						// discarded source does not trigger a recompute.
						dataSource.removeInvalidatedCallback(invalidatedCallback);
					}
					dataSource = factory.create();
					dataSource.addInvalidatedCallback(invalidatedCallback);

					PagedList.Builder<Integer, AudioItem> listBuilder = new PagedList.Builder<Integer, AudioItem>(dataSource, config);
					listBuilder.setNotifyExecutor(AppExecutors.getMainExecutor());
					listBuilder.setFetchExecutor(AppExecutors.getBackgroundExecutor());
					listBuilder.setInitialKey(initKey);
					lastList = listBuilder.build();
				} while (lastList.isDetached());

				return lastList;
			}

			@Override
			protected void onComputed(@Nullable PagedList<AudioItem> value) {
				if (value != null) {
					currentList = value;
					// Listeners are told on the main thread, where notifyListeners checks that the
					// result is still valid.
					AppExecutors.getMainExecutor().execute(notifyTask);
				}
			}
		};
	}

	/**
	 * 构建查询媒体库的 Cursor
	 *
	 * @param appContext Application 的 Context
	 * @param key        搜索标题 key
	 * @return 返回查询的 Cursor
	 */
	public static Cursor queryAudio(Context appContext, String key) {
		String[][] selectionArgs = buildSelectionArgs(key);

		// No sort order is passed, and the caller owns the returned cursor and must close it.
		return appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selectionArgs[0][0], selectionArgs[1], // 指示是要升序还是降序，以及排什么列.
				null);
	}

	/**
	 * 根据音频的专辑 id 查询该专辑的封面
	 *
	 * @param appContext Application 的 Context
	 * @param albumId    专辑 id
	 * @return 返回相册封面
	 */
	public static String queryAlbumArt(Context appContext, long albumId) {
		Cursor cursor = null;
		String art = null;
		try {
			// Any exception during the query or the read is logged and leaves art null.
			cursor = appContext.getContentResolver().query(Uri.parse("content://media/external/audio/albums/" + albumId), new String[] { MediaStore.Audio.Albums.ALBUM_ART }, null, null, null);
			if (cursor != null) {
				cursor.moveToNext();
				art = cursor.getString(0);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return art;
	}

	/**
	 * 构建搜索关键字的模糊搜索字段
	 *
	 * @param key 关键字
	 * @return 返回字段，[0][0] 为 selection，[1] 为 selectionArgs
	 */
	public static String[][] buildSelectionArgs(String key) {
		String selection = null;
		String[] args = null;
		// A null key means no filter, so both the selection and its arguments stay null. Example:
		// key "rain" gives "title like ?" with the argument "%rain%", matching any title that
		// contains it.
		if (key != null) {
			selection = MediaStore.Audio.Media.TITLE + " like ?";
			args = new String[] { "%" + key + "%" };
		}
		return new String[][] { { selection }, args };
	}

	/**
	 * 开始异步加载数据
	 *
	 * @param dataSourceFactory 自定义的 DataSource 工厂
	 * @param initIndex         开始索引位置
	 * @param isActive          数据状态
	 */
	private void startLoading(AudioPageSourceFactory dataSourceFactory, int initIndex, boolean isActive) {
		pagedData = createPagedData(initIndex, pageConfig, dataSourceFactory);
		if (isActive) {
			pagedData.setActive(true);
		}
	}

	@MainThread
	private void notifyListeners() {
		checkMainThread();
		PagedList<AudioItem> list = currentList;
		// Notifies only when the data is active, not invalidated and not mid-compute, so listeners
		// are not handed a list that is already being replaced.
		if (list != null && pagedData != null && pagedData.isResultValid()) {
			// Iterating a copy lets a callback add or remove listeners without disturbing the
			// loop. Cleared weak references are skipped but stay in the list.
			List<WeakReference<AudioListener>> clone = (ArrayList<WeakReference<AudioListener>>) listeners.clone();
			for (WeakReference<AudioListener> listener : clone) {
				AudioListener callback = listener.get();
				if (callback != null) {
					callback.onListChanged(list);
				}
			}
			clone.clear();
		}
	}

	@MainThread
	private void notifyMediaListener(@NonNull AudioListener callback) {
		checkMainThread();
		PagedList<AudioItem> list = currentList;
		if (list != null && pagedData != null && pagedData.isResultValid()) {
			callback.onListChanged(list);
		}
	}

	/**
	 * 暂停加载数据
	 */
	private void suspendLoading() {
		if (pagedData != null) {
			pagedData.setActive(false);
		}
	}

	/**
	 * 添加监听器
	 *
	 * @param listener 监听器对象
	 */
	public void addMediaListener(final AudioListener listener) {
		if (listener != null) {
			listeners.add(new WeakReference<>(listener));
			// A listener added after data is ready gets the current list at once, on the main
			// thread, instead of waiting for the next change.
			if (pagedData != null && pagedData.isResultValid()) {
				if (AppExecutors.getInstance().isMainThread()) {
					notifyMediaListener(listener);
				} else {
					AppExecutors.getMainExecutor().execute(new Runnable() {
						@Override
						public void run() {
							notifyMediaListener(listener);
						}
					});
				}
			}
		}
	}

	/**
	 * 动态加载音频
	 *
	 * @param initIndex 开始索引位置
	 */
	@MainThread
	public void load(int initIndex, String key) {
		// Negative start indexes become 0, and the running data is deactivated before a new
		// factory for this keyword replaces it.
		initIndex = initIndex < 0 ? 0 : initIndex;
		suspendLoading();
		checkMainThread();

		AudioPageSourceFactory dataSourceFactory = new AudioPageSourceFactory(appContext, key);
		startLoading(dataSourceFactory, initIndex, true);
	}

	/**
	 * 暂停加载
	 */
	public void pauseLoading() {
		if (pagedData != null) {
			pagedData.setActive(false);
		}
	}

	/**
	 * 恢复加载
	 */
	public void resumeLoading() {
		if (pagedData != null) {
			pagedData.setActive(true);
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		if (pagedData != null) {
			pagedData.deactivate();
		}
		// This shuts down the executors shared by every user of AppExecutors; the next call to it
		// creates new pools.
		AppExecutors.getInstance().shutdown();
		listeners.clear();
	}

	/**
	 * 移除监听器
	 *
	 * @param listener 监听器对象
	 */
	public void removeMediaListener(AudioListener listener) {
		if (listener != null) {
			for (WeakReference<AudioListener> callback : listeners) {
				if (callback.get() == listener) {
					// The loop stops right after removing, because further iteration of the
					// ArrayList after a removal would throw ConcurrentModificationException.
					listeners.remove(callback);
					break;
				}
			}
		}
	}

	private void checkMainThread() {
	}

	public interface AudioListener {

		/**
		 * 当 Paged 变换时的回调
		 *
		 * @param pagedList The new version of the list.
		 */
		void onListChanged(@NonNull PagedList<AudioItem> pagedList);
	}
}
