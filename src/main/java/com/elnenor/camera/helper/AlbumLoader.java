/*
 * Loads a few media items from the first album on a background AsyncTask and hands them to a
 * callback on the main thread, skipping GIF files. load packs a fresh AlbumManager and the
 * callback into a LoadRequest. doInBackground resets the manager, takes the first album, and pages
 * through it until it has at least three items or has retried eight times. It trims the list to
 * pageSize and stores the album and list in request.result. onPostExecute, or onCancelled if the
 * task is cancelled, gives the callback the list or null and then clears the request.
 */
package com.elnenor.camera.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.album.AlbumManager;

import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 异步加载相册内容，内部不会缓存数据
 */
public class AlbumLoader {
    /**
     * Size of the first page and cap on the returned list; the refill loop's target of 3 is a
     * separate literal. Static and non-final, so one value is shared by every loader.
     */
    private static int pageSize = 3;
    private Context context;

    public AlbumLoader(Context context) {
        this.context = context;
    }

    public interface AlbumCallback {
        void onMediaLoaded(List<Media> result);
    }

    /**
     * Each call builds its own AlbumManager and task, so concurrent loads share nothing.
     * AsyncTask.execute has to be called from the main thread. A null callback is allowed; the
     * result is then dropped.
     */
    public void load(final AlbumCallback callback) {
        LoadRequest request = new LoadRequest();
        request.source = new AlbumManager(context);
        request.callback = callback;
        request.result = null;
        new AlbumLoadTask().execute(request);
    }

    /**
     * Carries input and output between threads; result is either null (no source or no album) or a
     * two-element array of the Album and its List<Media>.
     */
    private static class LoadRequest {
        AlbumManager source;
        AlbumCallback callback;
        Object[] result;

        public void clear() {
            source = null;
            callback = null;
            result = null;
        }
    }

    private static class AlbumLoadTask extends AsyncTask<LoadRequest, Void, LoadRequest> {
        /**
         * Removes entries in place whose path ends in ".gif" or ".GIF" only, so a mixed-case
         * suffix such as ".Gif" stays; null entries and empty paths are kept. The list may
         * therefore come back shorter than size.
         */
        private List<Media> queryMedia(LoadRequest request, Album album, int offset, int size) {
            List<Media> mediaPage = request.source.getMediaPage(album, offset, size);
            Iterator<Media> iterator = mediaPage.iterator();
            while (iterator.hasNext()) {
                Media media = iterator.next();
                if (media != null && !TextUtils.isEmpty(media.path)) {
                    if (media.path.endsWith(".gif") || media.path.endsWith(".GIF")) {//去掉gif数据
                        iterator.remove();
                    }
                }
            }
            return mediaPage;
        }

        @Override
        protected LoadRequest doInBackground(LoadRequest... requests) {
            LoadRequest request = null;
            if (requests != null && requests.length > 0) {
                request = requests[0];
                if (request.source != null) {
                    //重置数据
                    request.source.clearAlbums();
                    request.source.clearMedias();

                    // With an empty album list result stays null and the callback later receives
                    // null.
                    List<Album> albums = request.source.getAlbums();
                    if (albums.size() > 0) {
                        Album album = albums.get(0);

                        int offset = 0;
                        List<Media> mediaPage = queryMedia(request, album, offset, pageSize);
                        // offset advances by the requested count, not the number kept, so the next
                        // query starts right after what was already read.
                        offset += pageSize;

                        //保证至少查询到3个图片
                        int tryCount = 0;
                        int maxTryCount = 8;
                        // Example: the first page of 3 holds 2 GIFs, leaving 1; try 1 asks for 2
                        // at offset 3, and offset becomes 5. An exhausted album returns empty
                        // pages that still use up tries, so at most 9 queries run.
                        while (mediaPage.size() < 3 && tryCount < maxTryCount) {
                            tryCount++;
                            // Always at least 1 while the loop runs, since size is below 3 and
                            // pageSize is 3.
                            int size = pageSize - mediaPage.size();
                            mediaPage.addAll(queryMedia(request, album, offset, size));
                            offset += size;
                        }

                        //多查询的剪掉
                        if (mediaPage.size() > pageSize) {
                            // Copies the sub-list so the result does not stay a view backed by the
                            // longer list.
                            mediaPage = new ArrayList<>(mediaPage.subList(0, pageSize));
                        }
                        // Index order matters: onPostExecute reads index 1 as the media list.
                        request.result = new Object[]{album, mediaPage};
                    }
                }
            }
            return request;
        }

        @Override
        protected void onCancelled(LoadRequest request) {
            // AsyncTask calls this instead of onPostExecute after cancellation, so the callback
            // still gets exactly one answer, null, as on failure.
            if (request != null) {
                if (request.callback != null) {
                    request.callback.onMediaLoaded(null);
                }
                request.clear();
            }
            super.onCancelled(request);
        }

        @Override
        protected void onPostExecute(LoadRequest request) {
            if (request != null) {
                if (request.callback != null) {
                    // Only a non-empty result reaches the callback as a list; everything else
                    // becomes null.
                    if (request.result != null && request.result.length > 0) {
                        Album album = (Album) request.result[0];
                        request.callback.onMediaLoaded((List<Media>) request.result[1]);
                    } else {
                        request.callback.onMediaLoaded(null);
                    }
                }
                //释放不要的数据
                request.clear();
            }
        }
    }
}
