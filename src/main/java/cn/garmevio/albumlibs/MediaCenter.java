/*
 * Singleton entry point that lists albums and pages through an album's media, with every load
 * gated by a storage-read permission check. Album lists are loaded lazily by AlbumLoader into a
 * shared list, and media queries go through MediaLoader using the shared AlbumConfig. A window of
 * media around the caller's position is kept in cachedMedias together with currentAlbumIndex, and
 * shouldLoadMedia decides when that window must be queried again. Each config setter that changes
 * a value clears both the album list and the window, so the next getAlbums call reloads with the
 * new settings.
 */
package cn.garmevio.albumlibs;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.content.PermissionChecker;

import cn.garmevio.albumlibs.loader.AlbumLoader;
import cn.garmevio.albumlibs.loader.MediaLoader;
import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册与媒体管理类
 */
public final class MediaCenter
{
    /**
     * These values are stored in AlbumConfig.mediaType, but setMediaType accepts any int. A value
     * other than MEDIA_IMAGE or MEDIA_VIDEO makes both onlyShow checks false, so it behaves like
     * MEDIA_ALL.
     */
    public static final int MEDIA_ALL = 0;
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_VIDEO = 2;

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MediaCenter instance;

    /**
     * Holds the application context taken from the caller's context, not the caller's context
     * itself; release sets it to null.
     */
    private Context appContext;
    /**
     * shouldLoadMedia compares the album at this index by reference with the requested album, so
     * it must be updated on every window reload.
     */
    private int currentAlbumIndex; // 当前相册的在相册列表中的索引

    private AlbumConfig albumConfig;
    // 是否获取到访问权限
    private boolean permissionGranted;
    // 相册列表
    private List<Album> albums;
    // 当前相册的图片列表
    private List<Media> cachedMedias;
    // 缓存的列表容量大小
    private int cacheSize;
    // 加载范围间隔，当前位置距离缓存列表两端小于该间隔时重新加载
    private int cacheGap;

    /**
     * Defaults are a window of 101 items and a reload margin of 5, changeable through setCacheSize
     * and setCacheGap.
     */
    private MediaCenter(Context context)
    {
        currentAlbumIndex = 0;
        appContext = context.getApplicationContext();
        cacheSize = 101;
        cacheGap = 5;
        cachedMedias = new ArrayList<>();
        albums = new ArrayList<>();
        albumConfig = new AlbumConfig();
    }

    /**
     * The first check skips locking once an instance exists, and the second check inside the lock
     * stops two threads from both constructing one. Once an instance exists, the context passed on
     * later calls is ignored.
     */
    public static MediaCenter getInstance(Context context)
    {
        if(instance == null)
        {
            synchronized(MediaCenter.class)
            {
                if(instance == null)
                {
                    instance = new MediaCenter(context);
                }
            }
        }
        return instance;
    }


    /**
     * Only a granted result is remembered. While permission is missing, every call repeats
     * checkPermission, so a grant made later takes effect on the next call.
     */
    private boolean hasPermission()
    {
        if(!permissionGranted)
        {
            permissionGranted = checkPermission(appContext);
        }
        return permissionGranted;
    }

    // ------------------Albums---------------------

    /**
     * 获取相册列表，Camera、DCIM相册排在前面，如果有全部相册，添加到第一个位置
     */
    @NonNull
    public List<Album> getAlbums()
    {
        if(!hasPermission())
        {
            return new ArrayList<>();
        }
        // The list is loaded once and reused until clearAlbum or a config change empties it; an
        // empty load result is retried on the next call.
        if(albums.isEmpty())
        {
            albums.addAll(AlbumLoader.loadAlbum(appContext, albumConfig));
        }
        // Returns a new list so callers cannot reorder or shrink the shared one.
        return new ArrayList<>(albums);
    }


    // --------------------Medias--------------------

    /**
     * @param album 相册
     * @return 返回当前相册的所有图片
     */
    @WorkerThread
    public List<Media> getAllMedias(Album album)
    {
        if(!hasPermission())
        {
            return new ArrayList<>();
        }

        final Album finalAlbum = findAlbum(album);
        if(finalAlbum == null)
        {
            return new ArrayList<>();
        }

        // Offset 0 with limit -1 makes MediaLoader return the whole album, and cachedMedias is
        // left untouched.
        return MediaLoader.loadMedia(appContext, finalAlbum, 0, -1, albumConfig);
    }

    /**
     * @param compareAlbum 选中的相册实例
     * @param position     加载的开始位置
     * @param capacity     缓存容量的大小，小于等于0时使用默认缓存容量
     * @return 已缓存的图片列表
     */
    public List<Media> getMedias(Album compareAlbum, int position, int capacity)
    {
        if(capacity <= 0)
        {
            capacity = cacheSize;
        }
        // Shifts the centre by half the capacity so the window starts at position. For example,
        // position 10 with capacity 101 gives centre 60, and loadMediaWindow then starts at 60 -
        // 50 = 10.
        return loadMediaWindow(compareAlbum, position + capacity / 2, capacity);
    }

    /**
     * 以当前位置为中心加载缓存，如果缓存不需要更新，返回已缓存的列表
     *
     * @param compareAlbum 选中的相册实例
     * @param position     图片在相册中的位置
     * @return 已缓存的图片列表
     */
    @NonNull
    public List<Media> getMedias(Album compareAlbum, int position)
    {
        // Centres the default-size window on position, so roughly half of it lies before that
        // item.
        return loadMediaWindow(compareAlbum, position, cacheSize);
    }

    /**
     * @param compareAlbum 选中的相册实例
     * @param position     图片在相册中的位置
     * @param capacity     缓存容量的大小
     * @return 已缓存的图片列表
     */
    @NonNull
    private List<Media> loadMediaWindow(Album compareAlbum, int position, int capacity)
    {
        if(!hasPermission())
        {
            return new ArrayList<>();
        }

        final Album finalAlbum = findAlbum(compareAlbum);
        if(finalAlbum == null)
        {
            return new ArrayList<>();
        }

        // Recorded on reload so that later shouldLoadMedia calls can tell whether the same album
        // is still shown.
        final int albumIndex = albums.indexOf(finalAlbum);
        final boolean shouldLoadMore = shouldLoadMedia(finalAlbum, position);
        // Reloads when the window is stale or when the cached count differs from the requested
        // capacity. Fewer rows than capacity come back near an album's end or when rows are
        // filtered out, and in that case each call queries again.
        if(shouldLoadMore || cachedMedias.size() != capacity)
        {
            // The start is clamped at 0. For example, position 20 with capacity 101 gives 20 - 50
            // = -30, so the query begins at the album's first item.
            final int startIndex = position - capacity / 2;
            final List<Media> medias = MediaLoader.loadMedia(appContext, finalAlbum,
                    startIndex < 0 ? 0 : startIndex, capacity, albumConfig);

            cachedMedias.clear();
            cachedMedias.addAll(medias);
            currentAlbumIndex = albumIndex;
            return medias;
        }
        // When no reload is needed, a copy of the existing window is returned.
        return new ArrayList<>(cachedMedias);
    }

    /**
     * 加载指定范围的图片
     *
     * @param finalAlbum 选中的相册
     * @param start      加载的开始位置
     * @param pageSize   页容量大小
     * @return 图片列表
     */
    public List<Media> loadMoreMedias(Album finalAlbum, int start, int pageSize)
    {
        if(!hasPermission())
        {
            return new ArrayList<>();
        }
        finalAlbum = findAlbum(finalAlbum);
        if(finalAlbum == null)
        {
            return new ArrayList<>();
        }

        // Taken before the cache is replaced; it is stored in currentAlbumIndex whether or not the
        // page brings new items.
        int index = albums.indexOf(finalAlbum);
        final List<Media> medias = MediaLoader.loadMedia(appContext, finalAlbum,
                start < 0 ? 0 : start, pageSize, albumConfig);

        int originSize = cachedMedias.size();
        int loadMoreSize = medias.size();

        // 加载完的数据与原本已加载的数据交叉重叠，剔除交叉部分
        if(originSize > 0 && loadMoreSize > 0 &&
                cachedMedias.get(originSize - 1).albumIndex >= medias.get(0).albumIndex)
        {
            // Collects only the leading run of new items that already appear in the cache, matched
            // through lastIndexOf, and stops at the first unseen one. For example, with a cache
            // covering positions 0 to 100, loading start 95 and pageSize 50 drops 95 to 100 and
            // keeps 101 to 144.
            List<Media> reMedias = new ArrayList<>();
            for(Media media : medias)
            {
                if(cachedMedias.lastIndexOf(media) >= 0)
                {
                    reMedias.add(media);
                }
                else
                {
                    break;
                }
            }
            if(!reMedias.isEmpty())
            {
                medias.removeAll(reMedias);
            }
        }
        // The cache is replaced, not extended, by the trimmed page. If trimming leaves nothing,
        // the old cache stays.
        if(!medias.isEmpty())
        {
            cachedMedias.clear();
            cachedMedias.addAll(medias);
        }
        currentAlbumIndex = index;
        return medias;
    }

    /**
     * Resolves the caller's album to an entry of albums: the same object if indexOf finds it,
     * otherwise the first entry with an equal id. If no id matches or opAlbum is null, it falls
     * back to the first album, and it returns null only while albums is empty, so getAlbums must
     * have loaded the list first.
     */
    private Album findAlbum(Album opAlbum)
    {
        final int opAlbumIndex = albums.indexOf(opAlbum);
        if(opAlbumIndex >= 0)
        {
            return opAlbum;
        }
        int findIndex = 0;
        if(opAlbum != null)
        {
            final String opAlbumId = opAlbum.getId();
            for(int index = 0; index < albums.size(); index++)
            {
                Album album = albums.get(index);
                if(opAlbumId.equals(album.getId()))
                {
                    findIndex = index;
                    break;
                }
            }
        }
        return findIndex < albums.size() ? albums.get(findIndex) : null;
    }

    /**
     * 是否需要重新加载图片列表
     *
     * @param compareAlbum 选中的相册实例
     * @param position     图片在相册中的位置
     */
    public boolean shouldLoadMedia(Album compareAlbum, int position)
    {
        // cachedMedias为空表示未缓存，需要加载
        // 如果与当前相册不一致，表示切换了相册，需要重新加载
        if(cachedMedias.isEmpty()
                || currentAlbumIndex >= albums.size() || albums.get(currentAlbumIndex) != compareAlbum)
        {
            return true;
        }

        position = position < 0 ? 0 : position;
        int lastIndex = cachedMedias.size() - 1;
        // For example, with cacheGap 5 and a cache covering positions 100 to 200, minIndex is 105
        // and maxIndex is 195, so position 104 or 196 triggers a reload.
        int minIndex = cachedMedias.get(0).albumIndex + cacheGap;
        int maxIndex = cachedMedias.get(lastIndex).albumIndex - cacheGap;

        // 缓存的容量大小和间隔位置冲突时，需要重新加载
        if(minIndex >= maxIndex)
        {
            // Occurs when the cache spans at most 2*cacheGap+1 positions. For example, 100 to 110
            // gives 105 >= 105.
            return true;
        }

        // 当前位置已经离开缓存列表的间隔区域，重新加载以保持当前位置在列表中部
        if(cachedMedias.get(0).albumIndex != 0 && position < minIndex)
        {
            // Not reached when the window already starts at position 0, since there is nothing
            // earlier to load.
            return true;
        }
        else if(cachedMedias.get(lastIndex).albumIndex != compareAlbum.getCount() - 1
                && position > maxIndex)
        {
            // Likewise skipped when the last cached item is the album's final one, at getCount() -
            // 1.
            return true;
        }

        return false;
    }

    /**
     * 获取相册中指定文件的图片，如果没查询到返回null
     *
     * @param compareAlbum 选中的相册实例
     * @param filePath     图片文件路径
     */
    @Nullable
    public Media getMedia(Album compareAlbum, String filePath)
    {
        if(!hasPermission())
        {
            return null;
        }
        final Album finalAlbum = findAlbum(compareAlbum);
        if(finalAlbum == null)
        {
            return null;
        }

        // 如果文件不存在直接返回
        if(!MediaLoader.isFileExist(filePath))
        {
            return null;
        }

        // MediaLoader builds the result with a null album and index 0, so it does not carry the
        // item's position in the album.
        return MediaLoader.getMedia(appContext, finalAlbum, filePath, albumConfig);
    }

    public int getCacheStartIndex()
    {
        // Together with getCacheEndIndex, gives the album positions the current window covers;
        // both return 0 when nothing is cached.
        return cachedMedias.isEmpty() ? 0 : cachedMedias.get(0).albumIndex;
    }

    public int getCacheEndIndex()
    {
        return cachedMedias.isEmpty() ? 0 : cachedMedias.get(cachedMedias.size() - 1).albumIndex;
    }

    public int getCacheSize()
    {
        return cacheSize;
    }

    /**
     * 设置缓存容量的大小，如果更新成功，下次加载生效
     *
     * @param size 新的容量大小
     */
    public void setCacheSize(int size)
    {
        // Non-positive sizes are ignored. In getMedias the new size then differs from the cached
        // count, which triggers a reload.
        if(size > 0)
        {
            this.cacheSize = size;
        }
    }

    public int getCacheGap()
    {
        return cacheGap;
    }

    /**
     * 设置图片列表显示的范围，一般是当前可视项的左右间隔，如果更新成功，下次加载生效
     *
     * @param gap 范围间隔
     */
    public void setCacheGap(int gap)
    {
        // Non-positive gaps are ignored; the new value is used by the next shouldLoadMedia check.
        if(gap > 0)
        {
            this.cacheGap = gap;
        }
    }

    // -------------------配置修改********-----------------

    /**
     * 更新图片类型，如果更新成功，需要重新加载相册列表
     *
     * @param type 图片类型 {@link #MEDIA_ALL}、{@link #MEDIA_IMAGE}、{@link #MEDIA_VIDEO}
     */
    public boolean setMediaType(int type)
    {
        // Caches are cleared before the value changes. Returns true only when the type actually
        // changed.
        if(albumConfig.mediaType != type)
        {
            resetCaches();
            albumConfig.mediaType = type;
            return true;
        }
        return false;
    }

    /**
     * 是否汇总全部相册，如果更新成功，需要重新加载相册列表
     *
     * @param add 是否汇总
     */
    public boolean setAddAllAlbum(boolean add)
    {
        if(albumConfig.addAllAlbum != add)
        {
            resetCaches();
            albumConfig.addAllAlbum = add;
            return true;
        }
        return false;
    }

    /**
     * 设置全部相册的名称，如果更新成功，需要重新加载相册列表
     *
     * @param name 名称
     */
    public boolean setAllAlbumName(String name)
    {
        // Compared with equals against the current name, which starts as "Albums". A change resets
        // caches because AlbumLoader writes this name into the loaded all-album.
        if(!albumConfig.allAlbumName.equals(name))
        {
            resetCaches();
            albumConfig.allAlbumName = name;
            return true;
        }
        return false;
    }

    /**
     * 是否只需要MP4视频
     *
     * @param only  是否只选mp4
     */
    public boolean isOnlyMp4(boolean only)
    {
        // The MP4 filter is applied by MediaLoader when loading media; returns whether the setting
        // changed.
        if(albumConfig.onlyMp4!=only)
        {
            resetCaches();
            albumConfig.onlyMp4 =only;
            return true;
        }
        return false;
    }

    /**
     * Empties both the window and the album list, so getAlbums and the media loaders query again
     * under the new config.
     */
    private void resetCaches()
    {
        clearCache();
        clearAlbum();
    }


    // -----------------清空操作************************

    /**
     * 清空图片缓存
     */
    public void clearCache()
    {
        cachedMedias.clear();
    }

    /**
     * 清空相册列表
     */
    public void clearAlbum()
    {
        albums.clear();
        // Reset together with the list, so the index never points past a freshly loaded shorter
        // list.
        currentAlbumIndex = 0;
    }

    public void release()
    {
        // Drops the singleton so the next getInstance builds a fresh one. This instance keeps no
        // context afterwards, so holders should fetch a new instance.
        resetCaches();
        appContext = null;
        instance = null;
    }

    // -----------------静态方法************************

    /**
     * 获取最新的图片文件路径
     */
    @Nullable
    public static String getFirstImage(Context context)
    {
        // The static helpers call checkPermission on every call and do not use the singleton's
        // remembered flag.
        if(!checkPermission(context))
        {
            return null;
        }
        return MediaLoader.getFirstImage(context);
    }

    /**
     * 获取最新的视频文件路径
     */
    @Nullable
    public static String getFirstVideo(Context context)
    {
        if(!checkPermission(context))
        {
            return null;
        }
        return MediaLoader.getFirstVideo(context);
    }

    /**
     * 获取最新的媒体文件信息
     */
    @Nullable
    public static Media getFirstMedia(Context context)
    {
        if(!checkPermission(context))
        {
            return null;
        }
        return MediaLoader.getFirstMedia(context);
    }

    public static boolean checkPermission(Context context)
    {
        // Besides the runtime permission, a trial query on the images table must succeed. A thrown
        // exception counts as no access, while a null cursor still counts as granted.
        if(PermissionChecker.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE")
                == PermissionChecker.PERMISSION_GRANTED)
        {
            Cursor cursor;
            try
            {
                cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return false;
            }
            if(cursor != null)
            {
                cursor.close();
            }
            return true;
        }
        return false;
    }

    /**
     * Settings read by the loaders. Its fields are assigned only through MediaCenter's setters,
     * each of which resets the caches. By default it adds an all-album named "Albums", includes
     * all media types and applies no MP4 filter.
     */
    public static final class AlbumConfig
    {
        private boolean addAllAlbum = true;
        private String allAlbumName = "Albums";
        private int mediaType = MEDIA_ALL;
        private boolean onlyMp4 = false;

        private AlbumConfig()
        {
        }

        public boolean isAddAllAlbum()
        {
            return addAllAlbum;
        }

        public String getAllAlbumName()
        {
            return allAlbumName;
        }

        public boolean onlyShowImages()
        {
            return mediaType == MEDIA_IMAGE;
        }

        public boolean onlyShowVideos()
        {
            return mediaType == MEDIA_VIDEO;
        }

        public boolean onlyShowMp4()
        {
            return onlyMp4;
        }
    }
}
