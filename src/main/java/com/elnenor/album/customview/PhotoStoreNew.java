/*
 * Serves the album screens from one shared instance, reading folder (bucket) summaries and pages
 * of photo and video rows from MediaStore, and keeping an in-memory local album list loaded from
 * AlbumDBUtil. initFolderInfos runs loadFolderList once per media type, merges the picture and
 * video folders by name, then publishes the three lists under the instance lock and passes them to
 * every registered ILoadComplete. getPhotoInfos loads a window of up to cacheSize rows around a
 * requested position and records cacheOffset and folderIndex. mapToCacheIndex and
 * mapFromCacheIndex read those two fields, so they reflect whichever getPhotoInfos call ran last.
 */
package com.elnenor.album.customview;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import app.album.query.MediaQuery;
import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.album.tool.AlbumDBUtil;
import com.elnenor.camera21.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhotoStoreNew {

    /**
     * Query types pick which folder list and which MEDIA_TYPE filter a call uses; any other value
     * falls back to the combined list in the folder getters and gives an empty result from
     * getLocalAlbumImgs.
     */
    public static final int QUERY_TYPE_ALL = 0;
    public static final int QUERY_TYPE_PIC = 1;
    public static final int QUERY_TYPE_VIDEO = 2;

    /**
     * Static flags shared by every caller: mIsLocalAlbumEmpty follows the local album list, and
     * mIsGetAuthority starts from the constructor's permission check and is set to false whenever
     * a folder query throws.
     */
    public static boolean mIsLocalAlbumEmpty = false;
    public static boolean mIsGetAuthority = true;
    /**
     * 本地相册
     */
    private List<ImageStore.ImageInfo> localAlbumImgs;

    public interface ILoadComplete {
        void onCompleted(List<FolderInfoNew> folderInfos, List<FolderInfoNew> videoFolderInfos, List<FolderInfoNew> picFolderInfos);
    }

    public static final String COLUMN_COUNT = "count";
    private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

    /**
     * Names used to look up column indexes in the grouped cursor; the last entry matches the alias
     * given to COUNT(*) in BUCKET_COLUMNS_WITH_COUNT, so index 5 reads each bucket's row count.
     */
    private static final String[] BUCKET_COLUMNS = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            "bucket_id",
            "bucket_display_name",
            "datetaken",
            COLUMN_COUNT
    };

    /**
     * Projection actually sent to the provider; COUNT(*) counts per bucket only because the
     * selection strings in loadFolderList append a GROUP BY on bucket_display_name.
     */
    private static final String[] BUCKET_COLUMNS_WITH_COUNT = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            "bucket_id",
            "bucket_display_name",
            "datetaken",
            "COUNT(*) AS " + COLUMN_COUNT
    };

    /**
     * Fill the two MEDIA_TYPE placeholders of the all-types bucket query, image first and video
     * second.
     */
    private static final String[] BUCKET_SELECTION_ARGS = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * The row loops read these columns by position (0 is the file path, 6 is the duration), so
     * reordering this array means changing those index reads too.
     */
    private static final String[] PHOTO_COLUMNS = new String[]{
            MediaStore.Files.FileColumns.DATA,
            "bucket_display_name",
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            "orientation",
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            "duration"
    };
    private static final String[] PHOTO_SELECTION_ARGS = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * Published folder lists, refilled in place under the instance lock by loadFolderInfos;
     * getFolderInfos hands out these same list objects, so anyone holding one sees later reloads.
     */
    private List<FolderInfoNew> folderInfos;
    private List<FolderInfoNew> videoFolderInfos;
    private List<FolderInfoNew> imageFolderInfos;

    private static volatile PhotoStoreNew sInstance;
    private Context context;

    /**
     * Slot of the folder last opened by getPhotoInfos within the list for its query type;
     * mapFromCacheIndex reads it as an index into folderInfos.
     */
    private int folderIndex;

    /**
     * Guarded by the instance lock when added to and iterated; notifyLoadComplete walks it while
     * that lock is held.
     */
    private List<ILoadComplete> loadListeners = new ArrayList<>();
    private boolean folderInfosLoaded = false;

    private int cacheStartUnused;

    /**
     * Absolute row number of the first row in the window last loaded by getPhotoInfos; reset to 0
     * by clearCache.
     */
    private int cacheOffset;
    private int cacheSize;
    private int cacheGap;
    public static int sOffset;
    public static int sPosition;
    public static int sLastFolderIndex;

    /**
     * True only while loadFolderInfos is running, so isLoading can be polled from other threads
     * without taking the instance lock.
     */
    private AtomicBoolean isLoadingFlag;


    /**
     * Stores only the application context, so the long-lived singleton does not keep the caller's
     * context. The local album read and the permission check run synchronously inside the first
     * getInstance call.
     */
    private PhotoStoreNew(Context context) {
        this.context = context.getApplicationContext();

        folderInfos = new ArrayList<>();
        videoFolderInfos = new ArrayList<>();
        imageFolderInfos = new ArrayList<>();

        folderIndex = 0;

        localAlbumImgs = new ArrayList<>();
        localAlbumImgs.clear();
        localAlbumImgs.addAll(AlbumDBUtil.getDefaultMyAlbumList(this.context));
        mIsLocalAlbumEmpty = (null == localAlbumImgs || localAlbumImgs.size() <= 0);

        cacheStartUnused = 0;

        cacheOffset = 0;
        cacheSize = 200;
        cacheGap = 5;

        isLoadingFlag = new AtomicBoolean(false);

        // Only READ_EXTERNAL_STORAGE is checked; the result seeds mIsGetAuthority, which
        // loadFolderList can still set to false later.
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            mIsGetAuthority = false;
        } else {
            mIsGetAuthority = true;
        }

    }

    public boolean isLoading() {
        return isLoadingFlag.get();
    }

    /**
     * @param queryType 全部,图片,and 视频
     * @return List<ImageInfo>
     */
    public List<ImageStore.ImageInfo> getLocalAlbumImgs(int queryType) {
        // Returns a new list on every call, so callers can add or remove entries without touching
        // localAlbumImgs; the ImageInfo objects themselves are shared. An unknown queryType falls
        // through the switch and yields an empty list.
        List<ImageStore.ImageInfo> resList = new ArrayList<>();
        switch (queryType) {
            case QUERY_TYPE_ALL:
                resList.addAll(localAlbumImgs);
                break;
            case QUERY_TYPE_PIC:
                resList.addAll(filterLocalAlbum(true));
                break;
            case QUERY_TYPE_VIDEO:
                resList.addAll(filterLocalAlbum(false));
                break;
        }
        return resList;
    }

    /**
     * The picture and video tests do not cover every entry: a video shorter than 1000 ms, or a
     * non-video with a nonzero duration, matches neither and is returned by neither filter.
     */
    private List<ImageStore.ImageInfo> filterLocalAlbum(boolean isPic) {
        List<ImageStore.ImageInfo> resList = new ArrayList<>();
        for (ImageStore.ImageInfo item : localAlbumImgs) {
            if (isPic) {
                if (!item.isVideo && item.duration == 0) {//duration =0 表示图片
                    resList.add(item);
                }
            } else {
                if (item.isVideo && item.duration >= 1000) {//duration >=1000 表示视频
                    resList.add(item);
                }
            }
        }
        return resList;
    }

    /**
     * Synchronized, so concurrent callers run the MediaStore queries one at a time on their own
     * threads. Without isUpdateList, only the first call does any work.
     */
    public synchronized void initFolderInfos(boolean isUpdateList) {
        if (isUpdateList || !folderInfosLoaded) {
            loadFolderInfos();
        }
    }

    /**
     * Builds one folder list for a query type: one entry per bucket name from a grouped query,
     * with Camera moved to the front and DCIM second, then a system-album entry at index 0 that
     * summarises all the buckets. On any exception it returns whatever entries were gathered so
     * far.
     */
    private List<FolderInfoNew> loadFolderList(int queryType) {
        List<FolderInfoNew> folderInfosList = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        String albumCover = "";
        // Indexes are looked up with the plain names in BUCKET_COLUMNS because the cursor exposes
        // the COUNT(*) column under its alias.
        int[] bucketColumnIndex = new int[BUCKET_COLUMNS.length];
        long latestTime = 0;
        try {

            switch (queryType) {
                case QUERY_TYPE_ALL:
                    // The selection ends by closing a parenthesis and opening "GROUP BY (", so
                    // once the provider wraps the selection in its own parentheses the query
                    // groups by bucket_display_name. Each row then carries one bucket's path, id,
                    // name, datetaken and count.
                    cursor = contentResolver.query(FILES_URI, BUCKET_COLUMNS_WITH_COUNT, "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                                    + ") AND " + MediaStore.MediaColumns.SIZE + ">0) GROUP BY ("
                                    + "bucket_display_name",
                            BUCKET_SELECTION_ARGS, "datetaken" + " DESC");

                    break;
                case QUERY_TYPE_VIDEO:
                    // The video and image tables hold one media type each, so a "1 = 1" selection
                    // is enough. It exists only to carry the same GROUP BY suffix as the all-types
                    // query.
                    cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, BUCKET_COLUMNS_WITH_COUNT, "1 = 1) GROUP BY ("
                                    + "bucket_display_name ",
                            null, "datetaken" + " DESC");
                    break;
                case QUERY_TYPE_PIC:
                    cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, BUCKET_COLUMNS_WITH_COUNT, "1 = 1) GROUP BY ("
                                    + "bucket_display_name ",
                            null, "datetaken" + " DESC");
                    break;
            }

            // The cursor stays null for an unknown queryType. The list then holds only the
            // system-album entry, with count 0 and an empty cover.
            if (null != cursor) {
                if (cursor.moveToNext()) {

                    // Column indexes are resolved once, from the first row, and reused for every
                    // later row.
                    for (int i = 0; i < BUCKET_COLUMNS.length; i++) {
                        bucketColumnIndex[i] = cursor.getColumnIndex(BUCKET_COLUMNS[i]);
                    }
                    int camer_index = -1;
                    int dcim_index = -1;
                    do {
                        FolderInfoNew folderInfo = new FolderInfoNew();
                        String thumbBucketId = cursor.getString(bucketColumnIndex[0]);
                        String bucketCover = cursor.getString(bucketColumnIndex[1]);
                        String mBucketId = cursor.getString(bucketColumnIndex[2]);
                        String bucketName = cursor.getString(bucketColumnIndex[3]);
                        long bucketLastTime = cursor.getLong(bucketColumnIndex[4]);
                        int bucketCount = cursor.getInt(bucketColumnIndex[5]);
                        folderInfo.setCount(bucketCount);
                        folderInfo.setCover(bucketCover);
                        folderInfo.setmLastTime(bucketLastTime);
                        folderInfo.setName(bucketName);
                        folderInfo.setmBucketId(mBucketId);
                        folderInfosList.add(folderInfo);
                        // Tracks the newest bucket for the system-album cover. With bucket times
                        // 100, 300 and 200, latestTime ends at 300 and albumCover is that bucket's
                        // path.
                        if(bucketLastTime > latestTime){
                            Log.w("lala","time: "+bucketLastTime+" : bucketname "+bucketName+" path: "+bucketCover);
                            latestTime = bucketLastTime;
                            albumCover = bucketCover;
                        }

                        // Matching is exact and case-sensitive. If two rows share the name, the
                        // later row's position wins.
                        if (bucketName.equals("Camera")) {
                            camer_index = folderInfosList.size() - 1;
                        }

                        if (bucketName.equals("DCIM")) {
                            dcim_index = folderInfosList.size() - 1;
                        }
                    } while (cursor.moveToNext());
                    // Example: for [A, Camera, B, DCIM], moving DCIM gives [DCIM, A, Camera, B].
                    // Camera's index 1 is below DCIM's 3, so it becomes 2, and moving it gives
                    // [Camera, DCIM, A, B].
                    if (dcim_index > -1) {
                        FolderInfoNew info = folderInfosList.get(dcim_index);
                        folderInfosList.remove(dcim_index);
                        folderInfosList.add(0, info);
                    }
                    if (camer_index > -1) {
                        // moving DCIM to the front shifted the Camera entry by one
                        if (camer_index < dcim_index) camer_index = camer_index + 1;
                        FolderInfoNew info = folderInfosList.get(camer_index);
                        folderInfosList.remove(camer_index);
                        folderInfosList.add(0, info);
                    }
                }
                cursor.close();
            }
            // The system entry's count is the sum over all buckets; buckets of 10, 4 and 6 give
            // 30. Its cover and time come from the newest bucket found above.
            int photoCount = 0;
            for(FolderInfoNew item : folderInfosList){
                photoCount += item.getCount();
            }
            String system = context.getResources().getString(R.string.system_album);
            FolderInfoNew temp = new FolderInfoNew();
            temp.setName(system);
            temp.setCover(albumCover);
            temp.setmLastTime(latestTime);
            temp.setCount(photoCount);
            folderInfosList.add(0,temp);
        } catch (Exception e) {
            e.printStackTrace();
            mIsGetAuthority = false;
        }

        return folderInfosList;
    }


    /**
     * Runs both per-type queries on the calling thread, merges them into the combined list, and
     * publishes all three lists together. Listeners therefore see consistent picture, video and
     * combined lists.
     */
    private void loadFolderInfos() {
        isLoadingFlag.set(true);
        List<FolderInfoNew> resList;
        List<FolderInfoNew> picList;
        List<FolderInfoNew> videoList;

        picList = loadFolderList(QUERY_TYPE_PIC);
        videoList = loadFolderList(QUERY_TYPE_VIDEO);
        resList = new ArrayList<>();
        resList.addAll(picList);
        //同名路径合并
        Map<String, FolderInfoNew> newMap = new HashMap<>();
        Map<String, FolderInfoNew> videoMap = new HashMap<>();
        // Merging happens only when both lists are non-empty. Otherwise newMap stays empty and the
        // combined list is just the picture folders.
        if (null != videoList && videoList.size() > 0 && resList.size() > 0) {
            for (FolderInfoNew item : resList) {
                newMap.put(item.getName(), item);
            }

            for (FolderInfoNew item : videoList) {
                videoMap.put(item.getName(), item);
            }

            FolderInfoNew albumTemp;
            // Video folders that share a name with a picture folder are folded into it. Picture
            // Camera with 10 items at time 100 plus video Camera with 3 at time 150 gives 13
            // items, with the video's cover and time. Unnamed video folders are dropped.
            for (FolderInfoNew item : videoList) {
                String name = item.getName();
                if(!TextUtils.isEmpty(name)) {
                    if(!newMap.containsKey(name)){
                        newMap.put(item.getName(), item);
                    }else {
                        albumTemp = newMap.get(name);
                        albumTemp.addCount(item.getCount());
                        if(albumTemp.getmLastTime() < item.getmLastTime()){
                            albumTemp.setmLastTime(item.getmLastTime());
                            albumTemp.setCover(item.getCover());
                        }
                    }
                }
            }
        }
        // HashMap iteration order is unspecified, so only the system entry (index 0) and one
        // Camera or DCIM entry (index 1) have fixed places in the merged list.
        if (newMap.size() > 0) {
            resList.clear();
            resList.addAll(newMap.values());
            String system = context.getResources().getString(R.string.system_album);
            FolderInfoNew temp1 = null;
            FolderInfoNew temp2 = null;
            // The explicit iterator lets matching entries be removed during the scan without a
            // ConcurrentModificationException.
            for(Iterator<FolderInfoNew> it = resList.iterator(); it .hasNext();){
                FolderInfoNew item = it.next();
                if(item.getName().equals(system)){
                    it.remove();
                    temp1 = item;
                }else if(item.getName().equals("Camera") || item.getName().equals("DCIM")){
                    it.remove();
                    temp2 = item;
                }
            }
            if(null != temp1){
                resList.add(0,temp1);
            }

            if(null != temp2){
                resList.add(1,temp2);
            }
        }

        // Publishing and notifying happen under the same lock that addLoadCompleteListener takes.
        // A listener therefore either receives the lists in its own registration call or in this
        // notification, and never halfway through a refill.
        synchronized (this) {
            folderInfosLoaded = true;
            folderInfos.clear();
            folderInfos.addAll(resList);
            imageFolderInfos.clear();
            imageFolderInfos.addAll(picList);
            videoFolderInfos.clear();
            videoFolderInfos.addAll(videoList);
            notifyLoadComplete();
        }
        isLoadingFlag.set(false);
    }

    /**
     * A listener added after the first load gets the current lists at once, on the registering
     * thread. A null or already registered listener is ignored.
     */
    public void addLoadCompleteListener(ILoadComplete loadListener) {
        if (null != loadListener && !loadListeners.contains(loadListener)) {
            synchronized (this) {
                folderInfos.isEmpty();
                loadListeners.add(loadListener);

                if (folderInfosLoaded) {
                    loadListener.onCompleted(folderInfos, videoFolderInfos, imageFolderInfos);
                }
            }
        }
    }

    /**
     * Removal is not under the instance lock, unlike registration and notification.
     */
    public void removeLoadCompleteListener(ILoadComplete loadListener) {
        if (null != loadListener && loadListeners.contains(loadListener)) {
            loadListeners.remove(loadListener);
        }
    }

    /**
     * Callbacks run on the thread that ran loadFolderInfos, while the instance lock is held, and
     * receive the live lists, not copies.
     */
    private void notifyLoadComplete() {
        if (loadListeners.isEmpty()) {
            return;
        }
        for (ILoadComplete loadListener : loadListeners) {
            loadListener.onCompleted(folderInfos, videoFolderInfos, imageFolderInfos);
        }
    }

    public int getFolderIndex() {
        return folderIndex;
    }

    @Deprecated
    public synchronized void setFolderInfos(List<FolderInfoNew> folderInfos) {
        // Ignores an empty list and the store's own list; clearing this.folderInfos before addAll
        // from itself would otherwise leave it empty. After copying, the caller's list is cleared.
        if (folderInfos.isEmpty() || this.folderInfos == folderInfos) {
            return;
        }
        this.folderInfos.clear();
        this.folderInfos.addAll(folderInfos);
        folderInfos.clear();
    }

    /**
     * An index outside the selected list is replaced by 0. For a five-entry list, index 7 or -1
     * returns the first entry, which the loaders make the system album.
     */
    public FolderInfoNew getFolderInfo(int queryType, int folderIndex) {
        FolderInfoNew resFolderInfo = null;
        switch (queryType) {
            case QUERY_TYPE_ALL:
                if (folderIndex < 0 || folderIndex >= folderInfos.size()) {
                    folderIndex = 0;
                }
                resFolderInfo = folderInfos.get(folderIndex);
                break;
            case QUERY_TYPE_PIC:
                if (folderIndex < 0 || folderIndex >= imageFolderInfos.size()) {
                    folderIndex = 0;
                }
                resFolderInfo = imageFolderInfos.get(folderIndex);
                break;
            case QUERY_TYPE_VIDEO:
                if (folderIndex < 0 || folderIndex >= videoFolderInfos.size()) {
                    folderIndex = 0;
                }
                resFolderInfo = videoFolderInfos.get(folderIndex);
                break;
            default:
                if (folderIndex < 0 || folderIndex >= folderInfos.size()) {
                    folderIndex = 0;
                }
                resFolderInfo = folderInfos.get(folderIndex);
                break;
        }


        return resFolderInfo;
    }

    /**
     * Returns the stored list object itself; later loads clear and refill it in place.
     */
    public List<FolderInfoNew> getFolderInfos(int queryType) {
        List<FolderInfoNew> resFolderInfos = null;
        switch (queryType) {
            case QUERY_TYPE_ALL:
                resFolderInfos = folderInfos;
                break;
            case QUERY_TYPE_PIC:
                resFolderInfos = imageFolderInfos;
                break;
            case QUERY_TYPE_VIDEO:
                resFolderInfos = videoFolderInfos;
                break;
            default:
                resFolderInfos = folderInfos;
                break;
        }

        return resFolderInfos;
    }

    /**
     * Centres the window on the middle of a visible range: start 100 with gap 5 requests position
     * 102, so the window begins at row 2.
     */
    public List<ImageStore.ImageInfo> getPhotoInfos(@Nullable String folderName, int startPosition, int gap, int queryType) {
        return getPhotoInfos(folderName, startPosition + (gap / 2), queryType);
    }

    /**
     * Loads up to cacheSize MediaStore rows, newest datetaken first, for one folder (or for all
     * media when the name is empty or the system-album name). It also updates folderIndex and
     * cacheOffset. The result can be shorter than cacheSize because rows with missing files, null
     * folders or short videos are skipped.
     */
    public List<ImageStore.ImageInfo> getPhotoInfos(@Nullable String folderName, int position, int queryType) {
        int startPosition;
        Cursor cursor = null;
        // Set before the query, so even a failed query moves folderIndex to the requested folder.
        folderIndex = findFolderPosition(queryType, folderName);
        String systemString = context.getResources().getString(R.string.system_album);
        boolean isAllPic = false ;
        // The system album has no real bucket, so its name, like an empty name, selects rows from
        // every folder.
        if(TextUtils.isEmpty(folderName) || systemString.equals(folderName)){
            isAllPic = true;
        }

        List<ImageStore.ImageInfo> resPhotoInfos = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        // The window starts half a cache before the requested position, clamped at 0. With
        // cacheSize 200, position 350 loads rows 250 to 449, and position 50 loads rows 0 to 199.
        // That start is the cacheOffset the cache index mappings read.
        startPosition = position - (cacheSize / 2);
        startPosition = startPosition > 0 ? startPosition : 0;
        cacheOffset = startPosition;
        try {
            String selection = null;
            String selectionArgs[] = null;
            // Placeholder order matters: the all-types selections take image type, video type,
            // then bucket name, matching typeArgsForBucket and BUCKET_SELECTION_ARGS.
            if (isAllPic) {
                switch (queryType) {
                    case QUERY_TYPE_ALL:
                        selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                                + ") AND " + MediaStore.MediaColumns.SIZE + ">0";
                        selectionArgs = PHOTO_SELECTION_ARGS;
                        break;
                    case QUERY_TYPE_PIC:
                        selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                                + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                        selectionArgs = singleArg(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                        break;
                    case QUERY_TYPE_VIDEO:
                        selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                                + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                        selectionArgs = singleArg(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                        break;
                }

            } else {
                switch (queryType) {
                    case QUERY_TYPE_ALL:
                        selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                                + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                                + ") AND  " + "bucket_display_name" + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                        selectionArgs = typeArgsForBucket(folderName);
                        break;
                    case QUERY_TYPE_PIC:
                        selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                                + " AND  " + "bucket_display_name" + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                        selectionArgs = pairArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, folderName);
                        break;
                    case QUERY_TYPE_VIDEO:
                        selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                                + " AND  " + "bucket_display_name" + "=?" + " AND " + MediaStore.MediaColumns.SIZE + ">0";
                        selectionArgs = pairArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, folderName);
                        break;
                }
            }

            // On Android 11 and later the provider no longer accepts LIMIT and OFFSET appended to
            // the sort order, so paging goes through MediaQuery.pageArgs there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                cursor = contentResolver.query(FILES_URI, PHOTO_COLUMNS, MediaQuery.pageArgs(selection, selectionArgs,
                        "datetaken" + " DESC", cacheSize, startPosition), null);
            } else {
                cursor = contentResolver.query(FILES_URI, PHOTO_COLUMNS, selection, selectionArgs,
                        "datetaken" + " DESC limit " + cacheSize + " offset " + startPosition);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (null != cursor) {
            int index = -1;
            if (cursor.moveToFirst()) {
                // rowNumber counts absolute row positions, starting at cacheOffset for the first
                // row read.
                int rowNumber = startPosition - 1;

                int[] photoColumnIndex = new int[PHOTO_COLUMNS.length];
                for (int j = 0; j < PHOTO_COLUMNS.length; j++) {
                    photoColumnIndex[j] = cursor.getColumnIndex(PHOTO_COLUMNS[j]);
                }

                do {
                    rowNumber++;
                    String image = cursor.getString(photoColumnIndex[0]);

                    // Rows with no path, or whose path is no longer a regular file on disk, are
                    // skipped, so stale MediaStore rows do not produce broken thumbnails.
                    if (TextUtils.isEmpty(image)) {
                        continue;
                    }
                    File file = new File(image);
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }

                    if (index == -1) {
                        index = rowNumber;
                    }

                    ImageStore.ImageInfo imageInfo = new ImageStore.ImageInfo();
                    imageInfo.image = image;
                    imageInfo.folder = cursor.getString(photoColumnIndex[1]);
                    imageInfo.lastModified = cursor.getLong(photoColumnIndex[2]);
                    imageInfo.rotation = cursor.getInt(photoColumnIndex[3]);
                    imageInfo.mimeType = cursor.getString(photoColumnIndex[4]);
                    imageInfo.fileSize = cursor.getLong(photoColumnIndex[5]);//文件大小直接通过数据库来获取
                    long duration = cursor.getLong(photoColumnIndex[6]);
                    imageInfo.duration = duration;
                    imageInfo.isVideo = MimeType.checkIsVideo(imageInfo.mimeType);
                    // Images are always kept; videos only when longer than 1000 ms. Any row with a
                    // null folder name is dropped.
                    if (null != imageInfo.folder) {
                        if (!imageInfo.isVideo) {
                            resPhotoInfos.add(imageInfo);
                        } else if (duration > 1000) {
                            resPhotoInfos.add(imageInfo);
                        }
                    }
                } while (cursor.moveToNext());

            }
            cursor.close();
        }

        return resPhotoInfos;
    }

    /**
     * Returns 0 when the name is empty or not found. That is where the folder loaders place the
     * system-album entry, so an unknown name falls back to it.
     */
    private int findFolderPosition(int queryType, String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return 0;
        }
        if (queryType == QUERY_TYPE_ALL) {
            for (int i = 0; i < folderInfos.size(); i++) {
                FolderInfoNew folderInfo = folderInfos.get(i);
                if (folderName.equals(folderInfo.getName())) {
                    return i;
                }
            }
        } else if (queryType == QUERY_TYPE_PIC) {
            for (int i = 0; i < imageFolderInfos.size(); i++) {
                FolderInfoNew folderInfo = imageFolderInfos.get(i);
                if (folderName.equals(folderInfo.getName())) {
                    return i;
                }
            }
        } else if (queryType == QUERY_TYPE_VIDEO) {
            for (int i = 0; i < videoFolderInfos.size(); i++) {
                FolderInfoNew folderInfo = videoFolderInfos.get(i);
                if (folderName.equals(folderInfo.getName())) {
                    return i;
                }
            }
        }
        return 0;
    }



    /**
     * Reads the five most recently modified rows and returns the first one whose file exists and
     * is not a video. It returns null if none of the five qualifies or the query fails.
     */
    public ImageStore.ImageInfo getFirstPhotoInfo() {
        ImageStore.ImageInfo imageInfo = null;
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                    + ") AND " + MediaStore.MediaColumns.SIZE + ">0";
            String[] selectionArgs = singleArg(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                cursor = contentResolver.query(FILES_URI, PHOTO_COLUMNS, MediaQuery.pageArgs(selection, selectionArgs,
                        MediaStore.Files.FileColumns.DATE_MODIFIED + "  " + "desc", 5, 0), null);
            } else {
                cursor = contentResolver.query(FILES_URI, PHOTO_COLUMNS, selection, selectionArgs,
                        MediaStore.Files.FileColumns.DATE_MODIFIED + "  " + "desc"
                                + "  limit 5 ");
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        if (null != cursor) {
            if (cursor.moveToFirst()) {

                int[] photoColumnIndex = new int[PHOTO_COLUMNS.length];
                for (int j = 0; j < PHOTO_COLUMNS.length; j++) {
                    photoColumnIndex[j] = cursor.getColumnIndex(PHOTO_COLUMNS[j]);
                }

                do {
                    String image = cursor.getString(photoColumnIndex[0]);

                    if (TextUtils.isEmpty(image)) {
                        continue;
                    }
                    File file = new File(image);
                    if (!file.exists() || !file.isFile()) {
                        continue;
                    }

                    ImageStore.ImageInfo tempInfo = new ImageStore.ImageInfo();
                    tempInfo.image = image;
                    tempInfo.folder = cursor.getString(photoColumnIndex[1]);
                    tempInfo.lastModified = cursor.getLong(photoColumnIndex[2]);
                    tempInfo.rotation = cursor.getInt(photoColumnIndex[3]);
                    tempInfo.mimeType = cursor.getString(photoColumnIndex[4]);
                    tempInfo.fileSize = cursor.getLong(photoColumnIndex[5]);//文件大小直接通过数据库来获取
                    long duration = cursor.getLong(photoColumnIndex[6]);
                    tempInfo.duration = duration;
                    tempInfo.isVideo = MimeType.checkIsVideo(tempInfo.mimeType);

                    if (tempInfo.isVideo) {
                        continue;
                    }
                    imageInfo = tempInfo;
                    break;

                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return imageInfo;
    }



    /**
     * Converts an absolute position into an index in the last window. With cacheOffset 250,
     * position 260 gives 10, and position 240 is clamped to 0.
     */
    public int mapToCacheIndex(int position) {
        int cachePosition = position - cacheOffset;
        if(cachePosition<0){
            cachePosition=0;
        }
        return cachePosition;
    }

    /**
     * Converts back and caps the result at the last item of folderInfos[folderIndex]. With
     * cacheOffset 250, index 30 and a count of 270, the result is 269, not 280.
     */
    public int mapFromCacheIndex(int cacheIndex) {
        int max = folderInfos.get(folderIndex).getCount();
        return cacheOffset + cacheIndex <= max - 1 ? cacheOffset + cacheIndex : max - 1;
    }

    /**
     * Build selectionArgs whose order matches the placeholders in getPhotoInfos' selections: media
     * type(s) first, bucket name last.
     */
    private static String[] singleArg(int type) {
        return new String[]{String.valueOf(type)};
    }

    private static String[] typeArgsForBucket(String bucket) {
        return new String[]{
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                bucket};
    }

    private static String[] pairArgs(int type, String bucket) {
        return new String[]{
                String.valueOf(type),
                bucket};
    }

    /**
     * Double-checked locking on the volatile field creates the instance once. The context passed
     * on later calls is ignored.
     */
    public static PhotoStoreNew getInstance(Context context) {
        if (null == sInstance) {
            synchronized (PhotoStoreNew.class) {
                if (null == sInstance) {
                    sInstance = new PhotoStoreNew(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Resets cacheOffset, so mapToCacheIndex returns positions unchanged until the next
     * getPhotoInfos call sets a new offset.
     */
    public void clearCache() {
        cacheOffset = 0;
        cacheStartUnused = 0;
    }

    /**
     * Takes effect from the next getPhotoInfos call, both as the row limit and as the half-window
     * used to place the start.
     */
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    /**
     * Only stored and returned here; the four-argument getPhotoInfos takes its gap as a parameter.
     */
    public void setCacheGap(int cacheGap) {
        this.cacheGap = cacheGap;
    }

    public int getCacheGap() {
        return cacheGap;
    }

    /**
     * Reports the last known permission state, which may be newer than the constructor's check if
     * a folder query has since failed.
     */
    public static boolean getAlbumPermission() {
        return mIsGetAuthority;
    }

    /**
     * Removal uses ImageInfo equality. The empty flag is set to true when the list runs out, and
     * only addPhotoToLocalAlbum sets it back to false.
     */
    public void removeLocalAlbumList(List<ImageStore.ImageInfo> delList) {
        if (null != delList && delList.size() > 0) {
            localAlbumImgs.removeAll(delList);

            if (localAlbumImgs.size() == 0) {
                mIsLocalAlbumEmpty = true;
            }
        }
    }

    /**
     * Tries equality first; if the exact entry is absent, it removes the first entry with the same
     * id, so a copy rebuilt from the same database row still matches.
     */
    public void removeLocalAlbum(ImageStore.ImageInfo imageInfo) {
        if (null != imageInfo) {
            if (!localAlbumImgs.contains(imageInfo)) {
                int localSize = localAlbumImgs.size();
                for (int i = 0; i < localSize; i++) {
                    if (localAlbumImgs.get(i).id == imageInfo.id) {
                        localAlbumImgs.remove(localAlbumImgs.get(i));
                        break;
                    }
                }
            } else {
                localAlbumImgs.remove(imageInfo);
            }

            if (localAlbumImgs.size() == 0) {
                mIsLocalAlbumEmpty = true;
            }
        }
    }

    /**
     * Builds a minimal entry holding only id, path and the current time in milliseconds, and puts
     * it at the front so the newest capture is listed first.
     */
    public void addPhotoToLocalAlbum(int id, String path) {
        ImageStore.ImageInfo photoInfo = new ImageStore.ImageInfo();
        photoInfo.id = id;
        photoInfo.image = path;
        photoInfo.lastModified = System.currentTimeMillis();
        photoInfo.selected = false;

        localAlbumImgs.add(0, photoInfo);
        mIsLocalAlbumEmpty = false;
    }

}
