/*
 * Pages the media rows of one album into a paging list, keyed by each item's media index. setQuery
 * must run before any load. totalCount comes from a count query minus an offset read from a static
 * cache. When the cache has no entry for the album and filter mode, setQuery schedules a
 * background recount through isMediaRow; that recount stores the gap and invalidates the source
 * when the gap is not zero. loadInitial clamps the start and loads forward, and loadAfter and
 * loadBefore page outward until minIndex or maxIndex marks an edge. loadRange tops up short pages
 * by calling itself.
 */
package com.elnenor.mediastore;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.paging.ItemKeyedDataSource;

import com.elnenor.mediastore.config.AlbumLabels;
import com.elnenor.mediastore.config.MediaConfig;
import com.elnenor.mediastore.model.IAlbum;
import com.elnenor.mediastore.model.IMedia;
import com.elnenor.mediastore.query.AlbumMediaQueries;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply buildMediaList, which turns a cursor page into items, and isMediaRow, which
 * decides which rows count in the recount.
 */
abstract class MediaDataSource<ALBUM extends IAlbum, MEDIA extends IMedia> extends ItemKeyedDataSource<Integer, MEDIA> {
    /**
     * Shared by every instance and keyed by "albumId:filterMode". Each value is how far the stored
     * total exceeds the accepted-row count; for example, a total of 100 with 97 accepted stores 3,
     * which setQuery later uses as offset.
     */
    @NonNull
    private static final ConcurrentHashMap<String, Integer> queryCountCache = new ConcurrentHashMap<>();
    @NonNull
    private final Context appContext;
    @NonNull
    protected MediaConfig mediaFilter;
    @NonNull
    protected AlbumLabels mediaSort;
    @NonNull
    private ALBUM album;
    /**
     * minIndex and maxIndex start unbounded and are narrowed by loadRange when a load reaches the
     * head or tail. loadBefore and loadAfter stop paging once a key reaches them.
     */
    private int minIndex = Integer.MIN_VALUE;
    private int maxIndex = Integer.MAX_VALUE;
    /**
     * Set by loadInitial to the count minus offset. It stays 0 until then, and while it is 0
     * updateCount caches nothing.
     */
    private int totalCount;
    private int offset = 0;

    MediaDataSource(@NonNull Context context) {
        this.appContext = context.getApplicationContext();
    }

    //重新统计媒体数量，差值记入缓存，差值不为0时使数据源失效
    private static <ALBUM extends IAlbum, MEDIA extends IMedia> void
    updateCount(@NonNull MediaDataSource<ALBUM, MEDIA> owner) {
        // countMedia passes every row through isMediaRow, so it can come out lower than the total
        // that loadInitial stored.
        final int realCount = owner.countMedia(owner.appContext, owner.album,
                owner.mediaFilter, owner.mediaSort);

        int delete = 0;
        // Skipped while totalCount is still 0, or when counting failed with -1. Example:
        // totalCount 100 and realCount 97 cache a gap of 3.
        if (owner.totalCount != 0 && realCount >= 0) {
            delete = owner.totalCount - realCount;
            queryCountCache.put(new StringBuilder().append(owner.album != null
                    ? owner.album.getId() : "-1").append(":").append(owner.mediaFilter.getMode())
                    .toString(), delete);
        }
        // Invalidation makes the paging list drop this source; a source whose setQuery later finds
        // this key takes the gap as its offset.
        if (delete != 0) {
            owner.invalidate();
        }
    }

    /**
     * Keeps a full page inside the total. Start 90, size 20, total 100 gives 80; start 150
     * restarts at 0; start 5, size 20, total 10 gives 0.
     */
    private static int clampStart(int start, int requestedLoadSize, int totalCount) {
        if (start > totalCount) {
            start = 0;
        } else if (start + requestedLoadSize > totalCount) {
            start = Math.max(totalCount - requestedLoadSize, 0);
        }

        return start;
    }

    /**
     * Items left from start, capped at the page size: start 80, total 100, size 20 gives 20.
     */
    private static int remainingCount(int start, int totalCount, int requestedLoadSize) {
        return Math.min(totalCount - start, requestedLoadSize);
    }

    private int countMedia(@NonNull Context context, @NonNull ALBUM album,
                           @NonNull MediaConfig filter, @NonNull AlbumLabels sortOrder) {
        int count = 0;

        // A null cursor leaves the count at 0.
        Cursor cursor = AlbumMediaQueries.queryAlbumMedia(context, album, filter, sortOrder);

        //提取当前相册的媒体数量
        if (cursor != null) {
            try {
                // Only rows accepted by isMediaRow are counted. An exception gives -1, which is
                // not cached.
                while (cursor.moveToNext()) {
                    if (isMediaRow(cursor, this.album)) {
                        count++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                count = -1;
            } finally {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * In append mode startPosition is the first index read forward. Otherwise it is the last index
     * of a page that is read from startPosition - loadSize + 1. loadEnded compares the requested
     * end with totalCount plus offset, using the size as passed in.
     */
    @NonNull
    private List<MEDIA> loadRange(int startPosition, int loadSize, boolean isAppend) {
        //列表已经滑到底部
        //列表已经滑到头部
        boolean loadEnded = startPosition + loadSize >= this.totalCount + this.offset;
        // loadBegin becomes true only in prepend mode, when the computed start reaches index 0.
        boolean loadBegin = false;
        int startIndex = startPosition;

        if (!isAppend) {
            // Example: startPosition 10 with loadSize 32 gives -21, so the size shrinks to 11,
            // reading starts at 0 and the head is marked.
            startIndex = startPosition - loadSize + 1;
            if (startIndex < 0) {
                loadSize = startPosition + 1;
                startIndex = 0;
                loadBegin = true;
            } else if (startIndex == 0) {
                loadBegin = true;
            }
        }

        Cursor cursor = AlbumMediaQueries.queryAlbumPage(this.appContext, this.album,
                this.mediaFilter, this.mediaSort, loadSize, startIndex);

        if (null != cursor) {
            List<MEDIA> data = null;
            try {
                data = buildMediaList(cursor, this.album, loadSize, startIndex);
                int count = data.size();

                // Record the tail bound: the last loaded item's index, or one before startPosition
                // when nothing came back, so loadAfter stops there.
                if (loadEnded) {
                    if (count > 0) {
                        this.maxIndex = data.get(count - 1).getMediaIndex();
                    } else {
                        this.maxIndex = startPosition - 1;
                    }
                }

                // Head bound for loadBefore; with no rows it sits just after startPosition.
                if (loadBegin) {
                    if (count > 0) {
                        this.minIndex = data.get(0).getMediaIndex();
                    } else {
                        this.minIndex = startPosition + 1;
                    }
                }

                // A page shorter than requested, away from both edges, is topped up from beyond
                // the window. Example: an append from 40 with size 32 that returns 30 loads 2 more
                // starting at 72 and appends them.
                if (count < loadSize && (!loadBegin && !loadEnded)) {
                    //递归查询，补全数据
                    int newCount = loadSize - count;
                    int newStart;
                    if (isAppend) {
                        newStart = startPosition + loadSize;
                    } else {
                        // Prepend continues just before the window, and its result is inserted in
                        // front.
                        newStart = startIndex - 1;
                    }

                    List<MEDIA> segment = loadRange(newStart, newCount, isAppend);
                    if (!segment.isEmpty()) {
                        if (isAppend) {
                            data.addAll(segment);
                        } else {
                            data.addAll(0, segment);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure at this level returns an empty page; finally still closes the cursor.
                e.printStackTrace();
                return Collections.emptyList();
            } finally {
                cursor.close();
            }
            return data;
        }

        return Collections.emptyList();
    }

    @NonNull
    abstract List<MEDIA> buildMediaList(@NonNull Cursor cursor, @NonNull ALBUM album, int requestLoadSize, int startPosition);

    abstract boolean isMediaRow(@NonNull Cursor cursor, @NonNull ALBUM album);

    @NonNull
    @Override
    public Integer getKey(@NonNull MEDIA media) {
        // The media index serves as the paging key, so neighbours are found by adding or
        // subtracting one.
        return media.getMediaIndex();
    }

    /**
     * A cached gap for this album and filter mode becomes the offset. Without one, a background
     * recount is queued that may fill the cache and invalidate this source.
     */
    public void setQuery(@NonNull MediaConfig mediaFilter, @NonNull AlbumLabels mediaSort, @NonNull ALBUM album) {
        this.mediaFilter = mediaFilter;
        this.mediaSort = mediaSort;
        this.album = album;

        Integer temp = queryCountCache.get(new StringBuilder().append(album.getId()).append(":").append(mediaFilter.getMode()).toString());
        if (null != temp) {
            this.offset = temp;
        } else {
            AppExecutors.executeCached(new InvalidateTask<>(this));
        }
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<MEDIA> callback) {
        //正常向下增量
        int nextKey = params.key + 1;
        // Stops once the key reaches the tail bound or the next key passes totalCount.
        if (params.key < this.maxIndex && nextKey < this.totalCount) {
            List<MEDIA> data = loadRange(nextKey, params.requestedLoadSize, true);
            callback.onResult(data);
        } else {
            callback.onResult(Collections.emptyList());
        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<MEDIA> callback) {
        //向上增量
        int prevKey = params.key - 1;
        // Stops at the head bound or below index 0; prevKey is passed as the last index of the
        // page to load.
        if (params.key > this.minIndex && prevKey >= 0) {
            List<MEDIA> data = loadRange(prevKey, params.requestedLoadSize, false);
            callback.onResult(data);
        } else {
            callback.onResult(Collections.emptyList());
        }
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<MEDIA> callback) {
        // Count minus the cached offset. A result of 0 reports an empty list at position 0.
        int temp = AlbumMediaQueries.countMedia(this.appContext, this.album, this.mediaFilter, this.mediaSort) - offset;
        if (temp == 0) {
            callback.onResult(Collections.emptyList(), 0, 0);
        } else {
            //保存最新的数量
            totalCount = temp;
            int startPosition = params.requestedInitialKey != null ? params.requestedInitialKey : 0;

            //修正起始点
            startPosition = clampStart(startPosition, params.requestedLoadSize, this.totalCount);

            int availableCount = remainingCount(startPosition, this.totalCount, params.requestedLoadSize);

            List<MEDIA> data = loadRange(startPosition, availableCount, true);
            // The third argument is the total size given to the paging list: start plus items
            // loaded, e.g. start 80 with 20 items gives 100.
            callback.onResult(data, startPosition, data.size() + startPosition);
        }
    }

    /**
     * Holds the source weakly so a queued recount does not keep it alive. If the source has been
     * collected, run does nothing.
     */
    private static class InvalidateTask<ALBUM extends IAlbum, MEDIA extends IMedia> implements Runnable {
        @NonNull
        private final WeakReference<MediaDataSource<ALBUM, MEDIA>> dataSourceRef;

        InvalidateTask(@NonNull MediaDataSource<ALBUM, MEDIA> ds) {
            this.dataSourceRef = new WeakReference<>(ds);
        }

        @Override
        public void run() {
            MediaDataSource<ALBUM, MEDIA> ref = dataSourceRef.get();
            if (null != ref) {
                MediaDataSource.updateCount(ref);
            }
        }
    }
}
