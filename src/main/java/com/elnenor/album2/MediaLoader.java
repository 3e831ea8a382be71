/*
 * Loads albums and media pages from an AlbumManager on an AsyncTask and delivers the results to an
 * AlbumCallback on the main thread. Each public load method packs a mode, a position and its
 * arguments into a LoadRequest. doInBackground replaces those arguments with results in a fixed
 * slot order, and onPostExecute unpacks them by mode, calls the callback and resets the request. A
 * single ContentObserver on the external image and video collections marks the data as changed,
 * and reloadIfChanged acts on that mark. Call release when finished, to unregister the observer
 * and drop the callback and context.
 */
package com.elnenor.album2;

import android.content.Context;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.album.AlbumManager;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import java.util.List;

public class MediaLoader {
	private Context context;
	/**
	 * Set by the observer and cleared by reloadIfChanged, so one reload covers any number of
	 * change notifications since the last check.
	 */
	private boolean changed = false;
	private ContentObserver observer;
	private AlbumCallback callback;

	public MediaLoader(@NonNull Context context, @Nullable AlbumCallback callback) {
		this.context = context;
		this.callback = callback;
		// A main-looper Handler makes the observer's onChange run on the main thread.
		observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				changed = true;
			}
		};
		// notifyForDescendants is true, so changes to individual items under each collection URI
		// also set the flag; images and videos share one observer.
		context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
		context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);
	}

	/**
	 * Mode 1 loads the next page of an album; args are the album, then the page boxed as an
	 * Integer, which is the order doInBackground reads them in.
	 */
	public void loadAlbumMedia(@Nullable AlbumManager db, @Nullable Album album, int position, int page) {
		LoadRequest req = new LoadRequest();
		req.dataSource = db;
		req.mode = 1;
		req.callback = callback;
		req.position = position;
		req.args = new Object[]{album, page};
		new LoadTask().execute(req);
	}

	/**
	 * Mode 0 carries no args; the background step builds the first album, the album list and that
	 * album's first page.
	 */
	public void loadAlbums(@Nullable AlbumManager db, int position){
		LoadRequest req = new LoadRequest();
		req.dataSource = db;
		req.mode = 0;
		req.callback = callback;
		req.position = position;
		new LoadTask().execute(req);
	}

	/**
	 * The flag is cleared before the task starts, so changes that arrive during the reload mark
	 * the data again for the next call.
	 */
	public void reloadIfChanged(@Nullable AlbumManager db, @Nullable Album album, int position) {
		if (changed) {
			changed = false;
			LoadRequest req = new LoadRequest();
			req.dataSource = db;
			req.mode = 2;
			req.callback = callback;
			req.position = position;
			// The true in slot 1 selects the full reload path in mode 2.
			req.args = new Object[]{album, true};
			new LoadTask().execute(req);
		}
	}

	/**
	 * Requests already running keep the callback copied into them and still deliver; requests made
	 * after this carry a null callback, so onPostExecute drops their results.
	 */
	public void release() {
		if (context != null) {
			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		callback = null;
		context = null;
	}

	/**
	 * Static, so a running task holds no reference to the loader; everything it needs travels in
	 * the LoadRequest.
	 */
	private static class LoadTask extends AsyncTask<LoadRequest, Void, LoadRequest> {
		@Nullable
		@Override
		protected LoadRequest doInBackground(LoadRequest... requests) {
			if (requests == null || requests.length == 0) {
				return null;
			}
			LoadRequest req = requests[0];
			// Without a data source the input args are dropped, so no callback fires, and storage
			// is never touched.
			if (req.dataSource == null) {
				req.args = null;
				return req;
			}
			// Mode 0 clears the data source's albums and medias before calling getAlbums, then
			// reads the first 100 items of the first album.
			if (req.mode == 0) {
				req.dataSource.clearAlbums();
				req.dataSource.clearMedias();
				List<Album> albums = req.dataSource.getAlbums();
				Album firstAlbum;
				List<Media> firstMedias;
				if (albums.size() > 0) {
					firstAlbum = albums.get(0);
					firstMedias = null;
					if (firstAlbum != null){
						firstMedias = req.dataSource.getMediaPage(firstAlbum, 0, 100);
					}
				} else {
					firstAlbum = null;
					firstMedias = null;
				}
				// Slot order is first album, album list, first page; onPostExecute for mode 0
				// reads the same order.
				req.args = new Object[]{
						firstAlbum,
						albums,
						firstMedias
				};
			} else if (req.mode == 1) {
				if (req.args != null && req.args.length > 0) {
					Album album = req.args[0] != null ? (Album) req.args[0] : null;
					Integer page = (Integer) req.args[1];
					req.args = null;
					// The inputs are replaced by a one-slot array that holds the page returned by
					// loadMoreMedias with a page size of 100.
					req.args = new Object[]{req.dataSource.loadMoreMedias(album, page, 100)};
				}
			} else if (req.mode == 2) {
				if (req.args != null && req.args.length > 0) {
					Album album = req.args[0] != null ? (Album) req.args[0] : null;
					// When the flag is false, args stays null and no callback fires.
					boolean reload = (boolean) req.args[1];
					req.args = null;
					if (reload) {
						req.dataSource.clearMedias();
						req.dataSource.clearAlbums();
						List<Album> albums = req.dataSource.getAlbums();
						Album firstAlbum;
						List<Media> firstMedias;
						if (albums.size() > 0) {
							firstAlbum = albums.get(0);
							if (album != null) {
								// Keeps the previously shown album by matching display names and
								// falls back to the first album; for example, a previous album
								// "Camera" in a reloaded list [All, Camera, Screenshots] gets
								// Camera's first page.
								for (Album a : albums) {
									if (a != null && a.getDisplayName().equals(album.getDisplayName())) {
										firstAlbum = a;
										break;
									}
								}
							}
							firstMedias = req.dataSource.getMediaPage(firstAlbum, 0, 100);
						} else {
							firstAlbum = null;
							firstMedias = null;
						}
						// The first three slots use the same layout as mode 0, so onPostExecute
						// reads them the same way.
						req.args = new Object[]{firstAlbum, albums, firstMedias, false};
					}
				}
			}
			return req;
		}

		@Override
		protected void onCancelled(LoadRequest loadRequest) {
			// Reset drops the callback and data source, so a cancelled request delivers nothing.
			if (loadRequest != null) loadRequest.reset();
			super.onCancelled(null);
		}

		@Override
		protected void onPostExecute(LoadRequest result) {
			// Null or empty args mean no callback: this covers a missing data source, a false
			// reload flag and a cancelled or reset request.
			if (result != null && result.callback != null && result.args != null && result.args.length > 0) {
				if (result.mode == 0) {
					Album album = result.args[0] != null ? (Album) result.args[0] : null;
					List<Album> albumList = result.args[1] != null ? (List<Album>) result.args[1] : null;
					List<Media> mediaList = result.args[2] != null ? (List<Media>) result.args[2] : null;
					result.callback.onAlbumsLoaded(result.position, album, albumList, mediaList);
					result.reset();
				} else if (result.mode == 1) {
					List<Media> mediaList = result.args[0] != null ? ((List<Media>) result.args[0]) : null;
					result.callback.onMediaLoaded(result.position, mediaList);
					result.reset();
				} else if (result.mode == 2) {
					Album album = result.args[0] != null ? (Album) result.args[0] : null;
					List<Album> albumList = result.args[1] != null ? (List<Album>) result.args[1] : null;
					List<Media> mediaList = result.args[2] != null ? (List<Media>) result.args[2] : null;
					result.callback.onAlbumsReloaded(result.position, album, albumList, mediaList);
					result.reset();
				}
			}
		}
	}

	/**
	 * Carries one request from the calling thread to the background step and back. After reset,
	 * mode is -1, which matches no branch.
	 */
	private static class LoadRequest extends AlbumCallback {
		@Nullable
		Object[] args;
		@Nullable
		AlbumManager dataSource;
		// 0 load folders and first folder medias
		// 1 load more album medias
		// 2 reload folders and folder medias
		int mode = -1;

		@Nullable
		AlbumCallback callback;

		/**
		 * Returned unchanged to the callback, so the caller can tell which request a result
		 * belongs to.
		 */
		int position;

		protected void reset() {
			callback = null;
			args = null;
			dataSource = null;
			mode = -1;
		}
	}

	/**
	 * Every method is an empty default invoked from onPostExecute; because they are
	 * package-private, only subclasses in this package can override them.
	 */
	public static abstract class AlbumCallback {
		@MainThread
		void onAlbumsLoaded(int position, Album firstAlbum, List<Album> albumList, List<Media> mediaList) {}

		@MainThread
		void onMediaLoaded(int position, List<Media> mediaList) {}

		@MainThread
		void onAlbumsReloaded(int position, Album firstAlbum, List<Album> albumList, List<Media> mediaList) {}
	}
}
