/*
 * Pages playable audio rows from the media store, newest first, keyed by each row's index in the
 * raw query result. Unplayable rows are filtered out, so the source tracks skipCount, the number
 * of dropped rows, to keep totals in line with raw indexes. That count is read from a shared cache
 * or computed once on the cached pool, after which the source invalidates itself so that a fresh
 * one starts with the known gap. loadInitial, loadAfter and loadBefore all go through loadItems,
 * which refills short pages from neighbouring rows and records the first and last reachable keys.
 */
package com.elnenor.socialitylib.publishVoicePicker.e;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.paging.ItemKeyedDataSource;

import app.album.query.MediaQuery;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

abstract class AudioPageSource extends ItemKeyedDataSource<Integer, AudioItem> {

    /**
     * 音频的数量缓存
     */
    static volatile Integer cachedCount;
    /** 音频的数量缓存 */
    private static HashMap<String, Integer> countCache = new HashMap<>();
    /** 数据中最小的 key */
    private int minLoadedKey = Integer.MIN_VALUE;
    /** 数据中最大的 key */
    private int maxLoadedKey = Integer.MAX_VALUE;
    /** 需要跳过的音频数量 */
    private int skipCount;
    /** Application 的 Context */
    @NonNull
    private final Context appContext;
    /** 搜索标题 key */
    private String key = null;
    /** 音频的总数量 */
    private int totalCount;

    AudioPageSource(@NonNull Context context, String key) {
        appContext = context.getApplicationContext();
        this.key = key;

        Integer count = null;
        // countCache is shared by all sources, so a count stored for this key by an earlier
        // source is reused here. Only a source without a search term falls back to cachedCount.
        synchronized (countCache) {
            if (countCache.containsKey(key)) {
                count = countCache.get(key);
            } else if (TextUtils.isEmpty(key)) {
                count = cachedCount;
            }
        }
        if (count != null) {
            skipCount = count.intValue();
        } else {
            // With no cached gap, this source starts with skipCount 0 and counts in the
            // background. The runnable holds the source weakly, so a discarded source can be
            // collected before the count runs.
            AppExecutors.executeCached(new WeakRunnable(this));
        }
    }

    /**
     * 计算音频的初始数量
     */
    private static void updateCount(@NonNull AudioPageSource weakTarget) {
        int count = weakTarget.countAudio(weakTarget.appContext, weakTarget.key);

        // The gap is the number of rows that failed the playability filter. Example: 120 raw
        // rows and 100 playable rows give 20. It is taken from the raw row count.
        int startIndex = AudioListManager.queryCount(weakTarget.appContext, weakTarget.key) - count;
        if (startIndex < 0) {
            startIndex = 0;
        }
        if (TextUtils.isEmpty(weakTarget.key)) {
            cachedCount = Integer.valueOf(startIndex);
        } else {
            synchronized (countCache) {
                countCache.put(weakTarget.key, Integer.valueOf(startIndex));
            }
        }
        // A nonzero gap invalidates this source so that the next one is built with the cached gap;
        // a zero gap leaves it as is.
        if (startIndex != 0) {
            weakTarget.invalidate();
        }
    }

    /**
     * 修改加载的开始位置
     */
    private static int clampPosition(int position, int step, int min) {
        // Keeps an initial window inside the total. Example with min 50 and step 20: position 60
        // becomes 0, 40 becomes 30, and 10 stays 10.
        if (position > min) {
            position = 0;
        } else if (position + step > min) {
            position = Math.max(min - step, 0);
        }
        return position;
    }

    private static int calcLoadSize(int start, int total, int count) {
        // Example: start 30, total 50 and count 20 give 20; start 40 gives 10.
        return Math.min(total - start, count);
    }

    /**
     * 根据offset和limit 获取 sortOrder
     */
    static String buildSortOrder(int offset, int limit) {
        String sortOrder;
        // A limit of -1 adds only the newest-first ordering. Any other limit appends a limit and
        // offset to the sort string, so offset 40 and limit 20 give "date_added DESC limit 20
        // offset 40".
        if (limit == -1) {
            sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC";
        } else {
            sortOrder = MediaStore.Audio.Media.DATE_ADDED + " DESC" + " limit " + limit + " offset " + offset;
        }
        return sortOrder;
    }

    /**
     * 计算媒体库中音频的总数量
     *
     * @param key 搜索关键字
     */
    private int countAudio(@NonNull Context appContext, String key) {
        Cursor cursor = AudioListManager.queryAudio(appContext, key);
        int count = 0;
        try {
            if (cursor != null) {
                // Every matching row goes through isPlayableAudio, which can probe files; this is
                // why the count runs on the cached pool.
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    if (!AudioListManager.isPlayableAudio(path, duration)) {
                        continue;
                    }
                    ++count;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 根据媒体库数据库的索引获取数据库的 Cursor
     *
     * @param position 数据的索引
     * @param loadSize 数据加载的大小
     * @param forward  是否根据position 正序或者倒序加载数据
     */
    @NonNull
    private List<AudioItem> loadItems(int position, int loadSize, boolean forward) {
        String[][] selectionArgs = AudioListManager.buildSelectionArgs(key);

        // isEnd marks a window that reaches the last raw row, at index totalCount plus skipCount
        // minus one.
        boolean isEnd = position + loadSize >= totalCount + skipCount;
        boolean isStart = false;
        // 查询的起始偏移量，倒序加载时向前推移
        int offset = position;
        if (!forward) {
            // Backward loads end at position. Example: position 29 with size 20 gives offset 10.
            // Position 9 with size 20 gives offset -10, so the window shrinks to rows 0 to 9 and
            // marks the start.
            offset = position - loadSize + 1;
            if (offset < 0) {
                loadSize = position + 1;
                offset = 0;
                isStart = true;
            } else if (offset == 0) {
                isStart = true;
            }
        }
        String sortOrder = buildSortOrder(offset, loadSize);

        Cursor cursor = null;
        List<AudioItem> items = null;
        try {
            // On API level R and above, the limit and offset go through MediaQuery.pageArgs with
            // an unlimited sort order instead of being appended to it.
            if (loadSize != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioListManager.projection,
                        MediaQuery.pageArgs(selectionArgs[0][0], selectionArgs[1], buildSortOrder(offset, -1), loadSize, offset), null);
            } else {
                cursor = appContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioListManager.projection, selectionArgs[0][0], selectionArgs[1], sortOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            try {
                items = parseCursor(cursor, offset);
                int size = items.size();
                // At an edge, the key of the last or first item is stored so that loadAfter or
                // loadBefore stop there. With no items, the key just beyond position is stored
                // instead.
                if (isEnd) {
                    if (size > 0) {
                        maxLoadedKey = items.get(size - 1).position;
                    } else {
                        maxLoadedKey = position - 1;
                    }
                }
                if (isStart) {
                    if (size > 0) {
                        minLoadedKey = items.get(0).position;
                    } else {
                        minLoadedKey = position + 1;
                    }
                }
                // 若加载的数量不匹配，则把缺失的数据补全
                if (size < loadSize && !isStart && !isEnd) {
                    // A short page comes from rows dropped by the filter. The missing count is
                    // fetched from the rows after the window, or before it when loading backward,
                    // recursing until full or an edge is reached. Example: 20 rows forward from
                    // offset 40 with 17 playable load 3 more from offset 60.
                    int leftSize = loadSize - size;
                    if (forward) {
                        offset = offset + loadSize;
                    } else {
                        offset = offset - 1;
                    }

                    List<AudioItem> others = loadItems(offset, leftSize, forward);
                    if (!others.isEmpty()) {
                        if (forward) {
                            items.addAll(others);
                        } else {
                            items.addAll(0, others);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                items = null;
            } finally {
                cursor.close();
            }
        }
        // Failures yield an empty list, never null.
        return items == null ? Collections.<AudioItem>emptyList() : items;
    }

    @Override
    public void addInvalidatedCallback(@NonNull InvalidatedCallback callback) {
        super.addInvalidatedCallback(callback);
    }

    @NonNull
    @Override
    public Integer getKey(@NonNull AudioItem item) {
        return item.position;
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<AudioItem> callback) {
        int nextKey = params.key + 1;
        // nextKey must stay inside the raw row range and below any recorded last key; otherwise an
        // empty page ends forward loading.
        if (params.key < maxLoadedKey && nextKey < totalCount + skipCount) {
            List<AudioItem> items = loadItems(nextKey, params.requestedLoadSize, true);
            callback.onResult(items);
        } else {
            callback.onResult(Collections.<AudioItem>emptyList());
        }
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<AudioItem> callback) {
        int nextKey = params.key - 1;
        // Backward loading stops with an empty page once the key reaches row 0 or the recorded
        // first key.
        if (params.key > minLoadedKey && nextKey >= 0) {
            List<AudioItem> items = loadItems(nextKey, params.requestedLoadSize, false);
            callback.onResult(items);
        } else {
            callback.onResult(Collections.<AudioItem>emptyList());
        }
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<AudioItem> callback) {
        // The raw matching rows minus the gap give the playable count. A negative result resets
        // both the total and the gap to 0.
        int total = AudioListManager.queryCount(appContext, key) - skipCount;
        if (total < 0) {
            total = 0;
            skipCount = 0;
        }
        if (total == 0) {
            callback.onResult(Collections.<AudioItem>emptyList(), 0, 0);
            return;
        }

        totalCount = total;
        int start = clampPosition(params.requestedInitialKey != null ? params.requestedInitialKey : 0, params.requestedLoadSize, totalCount);
        int size = calcLoadSize(start, totalCount, params.requestedLoadSize);
        List<AudioItem> items = loadItems(start, size, true);
        int count = items.size();
        // The page is accepted when it is full, or when it is short but ends at the recorded last
        // key. Example: start 40, size 20 and 15 items ending at maxLoadedKey give an item count
        // of 55. Any other short page invalidates the source so that a new one is built.
        if (count == size || (count > 0 && maxLoadedKey == items.get(count - 1).position)) {
            int itemCount = totalCount;
            if (count != size) {
                itemCount = start + count;
            }
            callback.onResult(items, start, itemCount);
        } else {
            invalidate();
        }
    }

    @Override
    public void removeInvalidatedCallback(@NonNull InvalidatedCallback callback) {
        super.removeInvalidatedCallback(callback);
    }

    @NonNull
    abstract List<AudioItem> parseCursor(@NonNull Cursor cursor, int start);

    private static class WeakRunnable implements Runnable {

        /** 数据源的弱引用 */
        @NonNull
        private final WeakReference<AudioPageSource> dataSourceRef;

        WeakRunnable(@NonNull AudioPageSource target) {
            dataSourceRef = new WeakReference<>(target);
        }

        @Override
        public void run() {
            AudioPageSource weakTarget = dataSourceRef.get();
            if (weakTarget != null) {
                updateCount(weakTarget);
            }
        }
    }
}
