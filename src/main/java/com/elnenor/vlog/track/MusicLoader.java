/*
 * Resolves the background music for a vlog track on a worker thread: run() picks a track from
 * TrackOptions, then turns an mp3 result into a cached AAC copy and records its duration into
 * musicInfo. The lookup branches on a type code: local scanned music, a search across all theme
 * categories, or one category chosen by id or at random. In that last case a track not yet on disk
 * is downloaded synchronously through DownloadWaiter when the network is up. Each failed lookup
 * path yields an empty MusicInfo rather than null. Converted files keep a fixed per-source name in
 * an app-private directory, so later runs reuse them.
 */
package com.elnenor.vlog.track;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.elnenor.framework.MyApplication;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.cache.ThemeMusicLoader;
import com.elnenor.utils.FileHelper;
import com.elnenor.utils.LogUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.vlog.previewedit.data.MusicInfo;
import com.elnenor.vlog.previewedit.utils.MusicScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.io.FileUtils;

/**
 *
 * 音乐加载
 */

public class MusicLoader extends Thread {
	/**
	 * Read once in run(): count is passed as the type code and index as the selected track id.
	 */
	@NonNull
	public TrackOptions options;
	/**
	 * Result written by run(); it stays null until the thread has finished loadMusic, so read it
	 * only after the thread ends.
	 */
	public MusicInfo musicInfo;
	/**
	 * Forwarded to the download when a theme track must be fetched; run() reads it once, so it has
	 * to be set before start().
	 */
	private cn.garmevio.resource.BitmapUtil.ResCallback downloadListener;

	public MusicLoader(@NonNull TrackOptions options) {
		this.options = options;
	}

	@Override
	public void run() {
		musicInfo = loadMusic(MyApplication.getInstance(), options.count, options.index, downloadListener);
	}

	/**
	 * Finds the track, then, if it is an mp3 that converts, swaps its path and duration for those
	 * of the AAC copy; otherwise the found path and duration stay as they are.
	 */
	@NonNull
	@WorkerThread
	private static MusicInfo loadMusic(Context context, int type, int selectedID, @Nullable cn.garmevio.resource.BitmapUtil.ResCallback listener) {
		final MusicInfo result = findMusic(context, type, selectedID, listener);
		if(result.getMusic() != null) {
			final Pair<String, Integer> pair = convertMusic(context, result.getMusic().getMusicRes());
			if(pair != null) {
				result.getMusic().setMusicRes(pair.first);
				result.getMusic().setDuration(pair.second);
			}
		}
		return result;
	}


	@NonNull
	@WorkerThread
	private static MusicInfo findMusic(Context context, int type, int selectedID, @Nullable cn.garmevio.resource.BitmapUtil.ResCallback listener) {
		// Type code 100000 uses only local music from MusicScanner; a selectedID of -1, or a
		// missing or non-local entry, gives an empty MusicInfo.
		if (type == 100000) {
			if (selectedID == -1) {
				return new MusicInfo(); //无音乐
			}
			final MusicRes musicRes = MusicScanner.getMusicById(context, selectedID);
			if (musicRes != null && com.elnenor.resource.ResourceUtils.isLocalFile(musicRes.getMusicRes())) {
				//如果是本地音乐
				final MusicInfo result = new MusicInfo(type, musicRes.getId(),musicRes);
				final int duration = getDuration(context, musicRes.getMusicRes());
				result.setDuration(duration);
				return result;
			}
			return new MusicInfo(); //无音乐
		} else if (type == 200000) {
			final ArrayList<ThemeMusicRes> themeMusicRes = ThemeMusicLoader.getInstance().getLocalResult(context, null);
			if (!themeMusicRes.isEmpty()) {
				// 遍历各分类，返回第一首找到的音乐
				for (ThemeMusicRes t : themeMusicRes) {
					if (t != null && t.getResArr() != null) {
						MusicRes musicRes = com.elnenor.resource.ResourceUtils.findById(t.getResArr(), selectedID);
						if (musicRes != null) {
							final MusicInfo result = new MusicInfo(t.getId(), musicRes.getId(), musicRes);
							final int duration = getDuration(context, musicRes.getMusicRes());
							result.setDuration(duration);
							return result;
						}
					}
				}
			}
			return new MusicInfo(); // 无音乐
		} else {
			// 最终结果
			ThemeMusicRes p = null;
			// p ends as the chosen category and c as the chosen track; either one staying null
			// leads to the empty result at the end.
			MusicRes c = null;

			ArrayList<ThemeMusicRes> musicList = ThemeMusicLoader.getInstance().getLocalResult(context, null);
			if (!musicList.isEmpty()) {
				// -1 picks one of the four default names with equal odds; if no loaded category
				// has that name, p stays null and no music results.
				if (type == -1) {
					// 从 舒缓|欢喜|感伤|古典 中随机选一个分类名，按名称查找分类
					final String[] defaultType = DEFAULT_THEME_NAMES;
					final String key = defaultType[new Random().nextInt(defaultType.length)];
					for (ThemeMusicRes t : musicList) {
						if (t != null && key.equals(t.getName())) {
							p = t;
							break;
						}
					}
				} else {
					p = com.elnenor.resource.ResourceUtils.findById(musicList, type);
				}
				// The empty-list check matters because Random.nextInt(0) would throw when
				// selectedID is -1.
				if (p != null && p.getResArr() != null && !p.getResArr().isEmpty()) {
					ArrayList<MusicRes> list = p.getResArr();
					if (selectedID == -1) {
						// id:-1，随机选一首
						c = list.get(new Random().nextInt(list.size()));
					} else {
						c = com.elnenor.resource.ResourceUtils.findById(list, selectedID);
					}
					if (c != null) {
					   /*
                         1.assets里的
                         2.已下载的文件
                         3.没有下载时，有网络则先试图下载，下载失败则使用无音乐
                          */
						final String path = c.getMusicRes();
						// An asset path counts only if the asset really exists, so an absent asset
						// falls through to the local-file and download checks.
						if (com.elnenor.resource.ResourceUtils.isAssetPath(path) && com.elnenor.resource.ResourceUtils.isAssetExists(context, path)) {
							//assets内的文件
							final MusicInfo result = new MusicInfo(p.getId(), c.getId(), c);
							final int duration = getDuration(context, c.getMusicRes());
							result.setDuration(duration);
							return result;
						} else if (com.elnenor.resource.ResourceUtils.isLocalFile(c.getMusicRes())) {
							//如果有本地音乐，则直接使用.
							final MusicInfo result = new MusicInfo(p.getId(), c.getId(), c);
							final int duration = getDuration(context, c.getMusicRes());
							// Unlike the asset branch, the local and downloaded branches also
							// store the duration on the MusicRes itself.
							c.setDuration(duration);
							result.setDuration(duration);
							return result;
						} else if (NetworkUtils.CacheChecker.isConnected(context) && new DownloadWaiter().download(c, listener)) {
							//表示下载成功了的。

							final MusicInfo result = new MusicInfo(p.getId(), c.getId(), c);
							final int duration = getDuration(context, c.getMusicRes());
							c.setDuration(duration);
							result.setDuration(duration);
							return result;
						}
					}
				}
			}
			// Reached when no categories are loaded, no category or track matches, or every source
			// fails.
			return new MusicInfo(); // 表示无音乐。
		}
	}

	/**
	 * 将mp3转码为aac.
	 *
	 * @return 转码后的文件路径与时长，不能转码时返回null
	 */
	@WorkerThread
	public static Pair<String, Integer> convertMusic(Context context, String path) {
		// Only an existing .mp3 is converted; any other path, including null or empty, returns
		// null, so loadMusic keeps the original track.
		if (!TextUtils.isEmpty(path)) {
			if (path.endsWith(".mp3") && FileHelper.exists(path)) {
				File target = getConvertFile(context, path);
				boolean result = false;
				// A valid file under the shared per-source name means an earlier run already
				// converted it, so the mp3 is not decoded again.
				if (com.elnenor.resource.ResourceUtils.isFileValid(target)) {
					//已转码过，直接使用。//使用统一的名字，减小空间占用.
					result = true;
				} else {
					long beginTime = System.currentTimeMillis();
					// Removes a leftover invalid target so the copy below writes a fresh file.
					FileHelper.delete(target.getAbsolutePath(), false);
					// Converts into a timestamped temp file in the cache directory, then copies it
					// to the shared name; if the copy fails, the temp file itself is returned and
					// kept.
					File tempnew = getTempConvertFile(path);
					AVUtils.setAssetManager(context.getAssets());
					int sampleRate = 44100;
					result = AVUtils.avAudioConvert(path, tempnew.getAbsolutePath(), sampleRate);
					if(result && tempnew.exists()) {
						//复制到统一命名的文件，失败则使用临时文件。
						if (copyFile(tempnew, target)) {
							FileHelper.delete(tempnew.getAbsolutePath(), false);
						} else {
							target = tempnew;
						}
					}
					long endTime = System.currentTimeMillis();
					LogUtils.print("@@", "convert music:" + (endTime - beginTime));
				}
				if (result) {
					// Duration is probed from the converted file, and it replaces the mp3's
					// duration in loadMusic.
					return new Pair<>(target.getAbsolutePath(), getDuration(context, target.getAbsolutePath()));
				}
			}
		}
		return null;
	}

	/**
	 * Turns the asynchronous downloadRes callback into a blocking call: download() holds this
	 * object's monitor, and wait() releases it so a callback can take it, set loaded and wake the
	 * caller. findMusic makes a new instance per download, so the flags belong to one request.
	 */
	private static class DownloadWaiter {
		private boolean loaded = false;
		private boolean succeeded = false;

		@WorkerThread
		public synchronized boolean download(cn.garmevio.resource.ResItem item, @Nullable final cn.garmevio.resource.BitmapUtil.ResCallback listener) {
			succeeded = false;
			loaded = false;

			ResourceManager.getInstance().downloadRes(item, false, new cn.garmevio.resource.BitmapUtil.ResCallback() {
				@Override
				public void onFail(int i, cn.garmevio.resource.ResItem downItem) {
					synchronized (DownloadWaiter.this) {
						if (listener != null) {
							listener.onFail(i, downItem);
						}
						succeeded = false;
						loaded = true;
						DownloadWaiter.this.notifyAll();
					}
				}

				@Override
				public void onComplete(int i, cn.garmevio.resource.ResItem res) {
					synchronized (DownloadWaiter.this) {
						if (listener != null) {
							listener.onComplete(i, res);
						}
						succeeded = true;
						loaded = true;
						DownloadWaiter.this.notifyAll();
					}
				}

				@Override
				public void onProgress(int loadType, cn.garmevio.resource.ResItem res, int progress) {
					// Progress is forwarded without locking or touching the flags, since it does
					// not end the wait.
					if (listener != null) {
						listener.onProgress(loadType, res, progress);
					}
				}
			});
			// The loop re-checks loaded after each wake-up; if a callback already ran on this
			// thread inside downloadRes, loaded is true and no wait happens. Any throwable, such
			// as an interrupt, ends the wait and returns succeeded as it stands, false unless
			// onComplete ran.
			try {
				while (!loaded) {
					wait();
				}
			} catch (Throwable ignored) {
			}
			return succeeded;
		}
	}


	/**
	 * Reports success as a boolean instead of throwing; any exception is printed and yields false.
	 */
	private static boolean copyFile(@NonNull File src, @NonNull File tar) {
		boolean flag;
		try {
			FileUtils.copyFile(src, tar);
			flag = true;
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}


	/**
	 * Category names among which the random type -1 chooses in findMusic.
	 */
	private static final String[] DEFAULT_THEME_NAMES = new String[]{"舒缓", "欢喜", "感伤", "古典",};

	/**
	 * 根据url得到转码后的文件名(如 test.aac)
	 */
	public static String getConvertFileName(String url) {
		// Takes the text between the last '/' and the last '.', or up to the end when no dot
		// follows the slash, and adds .aac: "/music/test.mp3" gives "test.aac", "dir.v2/song"
		// gives "song.aac", and a path ending in '/' gives null.
		if (url != null) {
			int start = url.lastIndexOf('/') + 1;
			int end = url.lastIndexOf('.');
			if (end <= start) {
				end = url.length();
			}

			if (end > start) {
				return url.substring(start, end) + ".aac";
			}
		}

		return null;
	}

	@NonNull
	public static File getConvertFile(@NonNull Context context, String path) {
		// Context.getDir creates the private directory when it is missing; every source with the
		// same base name maps to one file there.
		final File file = context.getDir("vlog_music_convert", Context.MODE_PRIVATE);
		final String dirPath = file.getAbsolutePath();
		return new File(dirPath + File.separator + getConvertFileName(path));
	}

	private static File getTempConvertFile(String url) {
		String fileName;
		if (!TextUtils.isEmpty(url)) {
			// The millisecond prefix keeps successive temp files for the same source from sharing
			// a name.
			fileName = System.currentTimeMillis() + "_" + getConvertFileName(url);
		} else {
			fileName = System.currentTimeMillis() + ".aac";
		}

		return new File(com.elnenor.resource.ResourceUtils.getDirPath(com.elnenor.config.PathConfig.getCachePath()) + fileName);
	}


	/**
	 * Returns 0 when probeInfo gives no info; the asset manager is handed to AVUtils before
	 * probing, as in convertMusic.
	 */
	public static int getDuration(Context context, String path) {
		int result = 0;
		AVUtils.setAssetManager(context.getAssets());
		final AVInfo avInfo = app.media.util.VideoCompressor.probeInfo(path, false);
		if (avInfo != null) {
			result = avInfo.duration;
		}
		return result;
	}

	/**
	 * Takes effect only if called before start(), since run() reads the field once.
	 */
	public void setDownloadListener(cn.garmevio.resource.BitmapUtil.ResCallback downloadListener) {
		this.downloadListener = downloadListener;
	}


}
