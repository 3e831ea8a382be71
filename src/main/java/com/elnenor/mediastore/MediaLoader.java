/*
 * Loads the album list and a paged media list from the device media store and hands the results to
 * weakly held listeners on the main thread. Filter setters compare with the current MediaConfig
 * value; on a change they deactivate both load tasks and empty the albums before storing the new
 * value. loadAlbums starts AlbumLoadTask, whose result fills albums and posts dispatchAlbums.
 * loadAlbumMedia configures one reused MediaDataSourceFactory and starts MediaPagingSource, whose
 * PagedList becomes currentMediaList and is posted through dispatchMedia. A content observer
 * debounces store changes, then invalidates the current data source or reloads albums. release
 * tears everything down.
 */
package com.elnenor.mediastore;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.paging.DataSource;
import androidx.paging.PagedList;

import com.elnenor.mediastore.config.AlbumLabels;
import com.elnenor.mediastore.config.MediaConfig;
import com.elnenor.mediastore.model.Album;
import com.elnenor.mediastore.model.IAlbum;
import com.elnenor.mediastore.model.IMedia;
import com.elnenor.mediastore.model.Media;
import com.elnenor.mediastore.util.MediaUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 媒体加载类
 */
public class MediaLoader<ALBUM extends IAlbum, MEDIA extends IMedia> {
    /**
     * When false, assertMainThread checks nothing; when true, a call from another thread throws
     * AssertionError.
     */
    private static boolean debugMainThread;
    /**
     * Fixed runnables that the tasks' onLoadFinished posts to the main executor, so listener
     * delivery from a finished load happens there.
     */
    private final Runnable dispatchAlbumsTask = new Runnable() {
        @Override
        public void run() {
            dispatchAlbums();
        }
    };
    private final Runnable dispatchMediaTask = new Runnable() {
        @Override
        public void run() {
            dispatchMedia();
        }
    };
    private MediaChangeObserver mediaObserver;
    /**
     * Only a granted result is cached; see ensureHasPermission.
     */
    private boolean hasPermission;
    @NonNull
    private final Context appContext;
    @NonNull
    private final MediaConfig mediaFilter;
    @NonNull
    private final AlbumLabels mediaSort;
    /**
     * Pages of 32 items, prefetch 100 items ahead, first load hint 64. MediaPagingSource reads
     * this for each PagedList it builds.
     */
    @NonNull
    private PagedList.Config pagingConfig;
    @Nullable
    private PagedList<MEDIA> currentMediaList;
    /**
     * Created lazily. A task's active flag gates every dispatch and notify call for its list.
     */
    @Nullable
    private AlbumLoadTask<ALBUM> albumLoadTask;
    /**
     * Also holds the data source that the content observer invalidates.
     */
    @Nullable
    private MediaPagingSource<MEDIA> mediaLoadTask;
    /**
     * Filled from AlbumLoadTask results and emptied by clearLoaders. Listeners receive this same
     * list object, not a copy.
     */
    @NonNull
    private final List<ALBUM> albums = new ArrayList<>();
    /**
     * Listeners are held by weak references, so a caller must keep its own strong reference or it
     * quietly stops being called.
     */
    @NonNull
    private final ArrayList<WeakReference<AlbumListener<ALBUM>>> albumListeners = new ArrayList<>();
    @NonNull
    private final ArrayList<WeakReference<MediaListener<MEDIA>>> mediaListeners = new ArrayList<>();
    @NonNull
    private final MediaFactory<ALBUM, MEDIA> mediaFactory;
    /**
     * Created on the first loadAlbumMedia and reused for later albums; release resets and drops
     * it.
     */
    private MediaDataSourceFactory<ALBUM, MEDIA> mediaSource;

    public MediaLoader(Context context) {
        // The default factory produces Album and Media, so this constructor suits a loader whose
        // ALBUM and MEDIA are those types.
        this(context, (MediaFactory<ALBUM, MEDIA>) (MediaFactory) new DefaultMediaFactory(context));
    }

    public MediaLoader(Context context, @NonNull MediaFactory<ALBUM, MEDIA> factory) {
        this.appContext = context.getApplicationContext();
        this.pagingConfig = new PagedList.Config.Builder()
                .setPageSize(32).setPrefetchDistance(100)
                .setInitialLoadSizeHint(64).build();
        this.mediaFilter = new MediaConfig();
        this.mediaSort = new AlbumLabels();
        this.mediaFactory = factory;
    }

    /**
     * Returns true only when the read-storage permission is granted and a query on the external
     * images table does not throw. A null cursor still counts as success.
     */
    public static boolean canQueryMedia(Context context) {
        boolean hasPermission = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PermissionChecker.PERMISSION_GRANTED;
        if (hasPermission) {
            Cursor cursor;
            try {
                ContentResolver resolver = context.getContentResolver();
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }
        return hasPermission;
    }

    /**
     * Nulls the factory, album task and observer so later calls build new ones. The media task is
     * reset but kept. Both listener lists are emptied, so callers must register again.
     */
    public void release() {
        //1,重置工厂
        if (mediaSource != null) {
            mediaSource.reset();
            mediaSource = null;
        }

        //2,释放查询列表的任务
        if (mediaLoadTask != null) {
            mediaLoadTask.reset();
        }

        //3,结束相册数据查询
        if (albumLoadTask != null) {
            albumLoadTask.reset();
            albumLoadTask = null;
        }

        //4,释放数据监听
        if (mediaObserver != null) {
            mediaObserver.unregisterObservers(appContext);
            // With the handler gone, later onChange calls post nothing.
            mediaObserver.releaseHandler();
            mediaObserver = null;
        }

        //5,关闭线程池
        AppExecutors.getInstance().shutdown();
        albumListeners.clear();
        mediaListeners.clear();
    }

    /**
     * Every setter below follows one pattern: compare with the stored filter value, and on a
     * change deactivate loaders and empty albums before storing. The return value says whether
     * anything changed. Results are dispatched again only after loadAlbums or loadAlbumMedia
     * reactivates a task.
     */
    @MainThread
    public boolean setIncludeVideos(boolean includeVideo) {
        assertMainThread();

        boolean changed = mediaFilter.isEnabled() != includeVideo;
        if (changed) {
            clearLoaders();
            mediaFilter.setEnabled(includeVideo);
        }
        return changed;
    }

    @MainThread
    public boolean setSortOrder(String newOrder) {
        assertMainThread();

        // Compared with equals on the stored value, so a null argument counts as a change.
        boolean changed = !mediaFilter.getAlbumName().equals(newOrder);
        if (changed) {
            clearLoaders();
            mediaFilter.setAlbumName(newOrder);
        }

        return changed;
    }

    @MainThread
    public boolean setMinSize(float minSize) {
        assertMainThread();
        boolean changed = mediaFilter.getMaxAspectRatio() != minSize;
        if (changed) {
            clearLoaders();
            mediaFilter.setMaxAspectRatio(minSize);
        }

        return changed;
    }

    @MainThread
    public boolean setMinDuration(int minDuration) {
        assertMainThread();
        // The stored mode is also part of the key MediaDataSource uses for its cached count
        // offsets.
        boolean changed = mediaFilter.getMode() != minDuration;
        if (changed) {
            clearLoaders();
            mediaFilter.setMode(minDuration);
        }

        return changed;
    }

    /**
     * A listener added while the album task is active gets the current albums at once, directly on
     * the main thread or posted to it. Adding the same listener twice registers it twice.
     */
    public void addAlbumListener(final AlbumListener<ALBUM> listener) {
        if (null != listener) {
            this.albumListeners.add(new WeakReference<AlbumListener<ALBUM>>(listener));

            if (albumLoadTask != null && albumLoadTask.isActive()) {
                if (AppExecutors.getInstance().isMainThread()) {
                    notifyAlbumListener(listener);
                } else {
                    AppExecutors.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            notifyAlbumListener(listener);
                        }
                    });
                }
            }
        }
    }

    /**
     * Works like addAlbumListener, but the immediate call also needs a currentMediaList.
     */
    public void addMediaListener(MediaListener<MEDIA> listener) {
        if (null != listener) {
            this.mediaListeners.add(new WeakReference<>(listener));

            if (mediaLoadTask != null && mediaLoadTask.isActive()) {
                if (AppExecutors.getInstance().isMainThread()) {
                    notifyMediaListener(listener);
                } else {
                    AppExecutors.getMainThreadExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            notifyMediaListener(listener);
                        }
                    });
                }
            }
        }
    }

    @MainThread
    public boolean setIncludeGifs(boolean includeGifs) {
        assertMainThread();

        boolean changed = mediaFilter.isMultiSelect() != includeGifs;
        if (changed) {
            clearLoaders();
            mediaFilter.setMultiSelect(includeGifs);
        }

        return changed;
    }

    /**
     * Matches by identity and removes only the first entry. The break leaves the loop right after
     * the removal, so the for-each iterator never advances over the changed list.
     */
    public void removeAlbumListener(AlbumListener<ALBUM> listener) {
        if (null != listener) {
            for (WeakReference<AlbumListener<ALBUM>> ref : this.albumListeners) {
                if (ref.get() == listener) {
                    this.albumListeners.remove(ref);
                    break;
                }
            }
        }
    }

    public void removeMediaListener(MediaListener<MEDIA> listener) {
        if (null != listener) {
            for (WeakReference<MediaListener<MEDIA>> ref : this.mediaListeners) {
                if (ref.get() == listener) {
                    this.mediaListeners.remove(ref);
                    break;
                }
            }
        }
    }

    @MainThread
    public boolean setIncludeImages(boolean includeImages) {
        assertMainThread();
        boolean changed = mediaFilter.isIncludeVideos() != includeImages;
        if (changed) {
            clearLoaders();
            mediaFilter.setIncludeVideos(includeImages);
        }

        return changed;
    }

    @MainThread
    public boolean setIncludeOthers(boolean includeOthers) {
        assertMainThread();
        boolean changed = mediaFilter.isIncludeImages() != includeOthers;
        if (changed) {
            clearLoaders();
            mediaFilter.setIncludeImages(includeOthers);
        }

        return changed;
    }

    /**
     * Only deactivates the tasks; their objects remain. Dispatch and notify skip while tasks are
     * inactive, so results of an earlier filter are not delivered.
     */
    private void clearLoaders() {
        if (mediaLoadTask != null) {
            mediaLoadTask.setActive(false);
        }

        if (albumLoadTask != null) {
            albumLoadTask.setActive(false);
        }

        this.albums.clear();
    }

    @MainThread
    public void loadAlbums() {
        // Without permission, listeners get an empty list only if an album task already exists and
        // is active, because dispatchAlbums checks that.
        if (!ensureHasPermission()) {
            this.albums.clear();
            dispatchAlbums();
            return;
        }

        ensureObserver();

        // The task is made once and reused; an existing one is reset before being activated again.
        if (albumLoadTask == null) {
            albumLoadTask = new AlbumLoadTask<>(this);
        } else {
            albumLoadTask.reset();
        }

        albumLoadTask.setActive(true);
    }

    @MainThread
    public void loadAlbumMedia(ALBUM album, int startPosition) {
        // A null album throws and a negative start becomes 0. The single factory is reconfigured
        // for each album, then the media task restarts from startPosition and is activated.
        if (album == null) {
            throw new IllegalArgumentException("the album is null.");
        }

        if (startPosition < 0) {
            startPosition = 0;
        }

        assertMainThread();
        ensureObserver();
        if (this.mediaSource == null) {
            this.mediaSource = new MediaDataSourceFactory<>(this.appContext, mediaFactory);
        }

        this.mediaSource.configure(mediaFilter, mediaSort, album);
        startMediaLoad(this.mediaSource, startPosition, true);
    }

    /**
     * Registers one observer per loader; repeated calls do nothing until release drops it.
     */
    public void ensureObserver() {
        if (this.mediaObserver == null) {
            this.mediaObserver = new MediaChangeObserver(this);
            this.mediaObserver.registerObservers(this.appContext);
        }
    }

    @MainThread
    private void notifyAlbumListener(@NonNull AlbumListener<ALBUM> listener) {
        assertMainThread();

        // Re-checked at run time, because a posted call can run after clearLoaders or release.
        AlbumLoadTask<ALBUM> task = this.albumLoadTask;
        if (task != null && task.isActive()) {
            listener.onAlbumsLoaded(this.albums);
        }
    }

    @MainThread
    private void notifyMediaListener(@NonNull MediaListener<MEDIA> listener) {
        assertMainThread();

        PagedList<MEDIA> list = this.currentMediaList;
        MediaPagingSource<MEDIA> task = this.mediaLoadTask;
        if (list != null && task != null && task.isActive()) {
            listener.onMediaPaged(list);
        }
    }

    private void assertMainThread() {
        if (debugMainThread) {
            if (!AppExecutors.getInstance().isMainThread()) {
                throw new AssertionError("not in the main thread.");
            }
        }
    }

    /**
     * A granted result is remembered; a denied one is checked again on the next call, so
     * permission granted later is picked up.
     */
    private boolean ensureHasPermission() {
        if (!this.hasPermission) {
            this.hasPermission = canQueryMedia(this.appContext);
        }
        return this.hasPermission;
    }

    /**
     * The task is reused across albums. startLoad resets it and marks the factory loaded, and the
     * task is activated only when fromUser is true.
     */
    private void startMediaLoad(@NonNull MediaDataSourceFactory<ALBUM, MEDIA> factory, int startIndex, boolean fromUser) {
        if (this.mediaLoadTask == null) {
            this.mediaLoadTask = new MediaPagingSource<>(this);
        }

        this.mediaLoadTask.startLoad(factory, startIndex);

        if (fromUser) {
            this.mediaLoadTask.setActive(true);
        }
    }

    @MainThread
    private void dispatchAlbums() {
        assertMainThread();

        AlbumLoadTask<ALBUM> task = this.albumLoadTask;
        if (task != null && task.isActive()) {
            // Iterating a clone lets a listener add or remove listeners during its callback
            // without breaking this loop. Collected references are skipped.
            List<WeakReference<AlbumListener<ALBUM>>> listeners = (List<WeakReference<AlbumListener<ALBUM>>>) this.albumListeners.clone();
            AlbumListener<ALBUM> listener;

            for (WeakReference<AlbumListener<ALBUM>> ref : listeners) {
                listener = ref.get();
                if (listener != null) {
                    listener.onAlbumsLoaded(albums);
                }
            }

            // Only the copy is cleared; the registered list is untouched.
            listeners.clear();
        }
    }

    @MainThread
    private void dispatchMedia() {
        assertMainThread();

        PagedList<MEDIA> list = this.currentMediaList;
        MediaPagingSource<MEDIA> task = this.mediaLoadTask;
        if (list != null && task != null && task.isActive()) {
            List<WeakReference<MediaListener<MEDIA>>> listeners = (List<WeakReference<MediaListener<MEDIA>>>) this.mediaListeners.clone();
            MediaListener<MEDIA> listener;

            for (WeakReference<MediaListener<MEDIA>> ref : listeners) {
                listener = ref.get();
                if (listener != null) {
                    listener.onMediaPaged(list);
                }
            }

            listeners.clear();
        }
    }

    /**
     * Passed to the album query and to the data-source factory to create album and media objects.
     */
    public interface MediaFactory<ALBUM extends IAlbum, MEDIA extends IMedia> {
        ALBUM createAlbum();

        MEDIA createMedia(String filePath);

        boolean accept(MEDIA media);
    }

    public interface AlbumListener<ALBUM extends IAlbum> {
        void onAlbumsLoaded(@NonNull List<ALBUM> albums);
    }

    public interface MediaListener<MEDIA extends IMedia> {
        void onMediaPaged(@NonNull PagedList<MEDIA> mediaList);
    }

    /**
     * Holds the context weakly; once it is collected, createImageMedia receives null.
     */
    public static class DefaultMediaFactory implements MediaFactory<Album, Media> {
        private final WeakReference<Context> contextRef;

        public DefaultMediaFactory(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public Album createAlbum() {
            return new Album();
        }

        @Override
        public Media createMedia(String filePath) {
            // filePath is not used; the returned item starts empty.
            return new Media();
        }

        @Override
        public boolean accept(Media media) {
            // Videos are re-read when width or height is not positive or rotation is -1; images
            // only when width or height is not positive. Values are copied only when MediaUtils
            // returns an item. The method returns true for every input, null included.
            if (null != media) {
                if (media.isVideo()) {
                    if (media.getWidth() <= 0 || media.getHeight() <= 0 ||
                            media.getRotation() == -1) {
                        Media temp = MediaUtils.createVideoMedia(media.getPath(), this);
                        if (null != temp) {
                            media.setWidth(temp.getWidth());
                            media.setHeight(temp.getHeight());
                            media.setRotation(temp.getRotation());
                        }
                    }
                } else if (media.isImage()) {
                    if (media.getWidth() <= 0 || media.getHeight() <= 0) {
                        Media temp = MediaUtils.createImageMedia(contextRef.get(), media.getPath(), this);
                        if (null != temp) {
                            media.setWidth(temp.getWidth());
                            media.setHeight(temp.getHeight());
                            media.setRotation(temp.getRotation());
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Watches the media store and forwards each change to a main-looper handler. Bursts of changes
     * collapse into one message, handled 100 ms after the last change.
     */
    public static class MediaChangeObserver extends ContentObserver implements Handler.Callback {
        private final int MSG_WHAT = 1;
        private final WeakReference<MediaLoader> loaderRef;
        private boolean registered;
        private Handler handler;

        public MediaChangeObserver(MediaLoader loader) {
            // A null handler means onChange is called without posting, on the thread that delivers
            // the notification.
            super(null);
            this.loaderRef = new WeakReference<>(loader);
            this.handler = new Handler(Looper.getMainLooper(), this);
        }

        public void registerObservers(Context context) {
            if (!registered) {
                registered = true;

                //注册图片数据变化的监听
                ContentResolver cr = context.getContentResolver();
                // Both the external image and video tables are watched, including descendant URIs.
                cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
                cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, this);
            }
        }

        public void releaseHandler() {
            handler = null;
        }

        public void unregisterObservers(Context context) {
            if (registered) {
                registered = false;
                // One unregister call removes this observer from both tables.
                context.getContentResolver().unregisterContentObserver(this);
            }
        }

        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // If a media task exists, its current data source is invalidated, and
            // MediaPagingSource.onInvalidated then reloads media and albums; if that task has no
            // data source, nothing happens. Without a media task, only albums are reloaded.
            if (msg.what == MSG_WHAT) {
                final MediaLoader loader = loaderRef != null ? loaderRef.get() : null;

                if (null != loader) {
                    if (loader.mediaLoadTask != null) {
                        DataSource<Integer, ?> data = loader.mediaLoadTask.dataSource;
                        if (data != null) {
                            data.invalidate();
                        }
                    } else if (loader.albumLoadTask != null) {
                        loader.albumLoadTask.reload();
                    }
                }
                return true;
            }

            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            final MediaLoader loader = loaderRef != null ? loaderRef.get() : null;

            if (null != loader) {
                if (loader.mediaFilter != null) {
                    // Changes are ignored unless the filter includes images or videos.
                    if (loader.mediaFilter.includesImages() || loader.mediaFilter.includesVideos()) {
                        Handler h = handler;
                        if (h != null) {
                            // Removing the pending message before posting restarts the 100 ms
                            // delay, so a burst ends in a single reload.
                            h.removeMessages(MSG_WHAT);
                            h.sendEmptyMessageDelayed(MSG_WHAT, 100);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds the loader weakly. Once it is collected, the background work returns an empty list and
     * results are dropped.
     */
    private static class AlbumLoadTask<ALBUM> extends AsyncLoadTask<List<ALBUM>> {
        private final WeakReference<MediaLoader> loaderRef;

        public AlbumLoadTask(MediaLoader loader) {
            this.loaderRef = new WeakReference<>(loader);
        }

        @Override
        protected List<ALBUM> loadInBackground() {
            final MediaLoader loader = loaderRef != null ? loaderRef.get() : null;

            if (null == loader || loader.appContext == null
                    || loader.mediaFilter == null || loader.mediaFactory == null) {
                return Collections.emptyList();
            }

            return BitmapUtil.queryAlbums(loader.appContext, loader.mediaFilter, loader.mediaFactory);
        }

        @Override
        protected void onLoadFinished(@Nullable List<ALBUM> result) {
            if (null != result) {
                final MediaLoader loader = loaderRef != null ? loaderRef.get() : null;

                if (null != loader) {
                    // Filled in place, so listeners that kept the earlier list object see the new
                    // content.
                    loader.albums.clear();
                    loader.albums.addAll(result);

                    //分发给调用方
                    AppExecutors.getMainThreadExecutor().execute(loader.dispatchAlbumsTask);
                }
            }
        }
    }

    /**
     * Builds a PagedList from the current factory in the background and listens on its data
     * source. An invalidation reloads this task, which rebuilds from a fresh source.
     */
    private static class MediaPagingSource<MEDIA> extends AsyncLoadTask<PagedList<MEDIA>> implements DataSource.InvalidatedCallback {
        private final WeakReference<MediaLoader> loaderRef;
        @NonNull
        private MediaDataSourceFactory factory;
        private int startIndex;
        @Nullable
        private PagedList<MEDIA> pagedList;
        @Nullable
        private DataSource<Integer, MEDIA> dataSource;

        public MediaPagingSource(MediaLoader loader) {
            this.loaderRef = new WeakReference<>(loader);
        }

        private void clearDataSource() {
            if (dataSource != null) {
                dataSource.removeInvalidatedCallback(this);
                dataSource = null;
            }
        }

        @Override
        protected void reset() {
            super.reset();
            pagedList = null;
            clearDataSource();
        }

        @Override
        protected PagedList<MEDIA> loadInBackground() {
            int startIndex = this.startIndex;
            // On a reload, the previous list's last key overrides startIndex, keeping the user's
            // place. reset clears pagedList so a new album starts at startIndex.
            if (pagedList != null) {
                Object key = pagedList.getLastKey();
                if (key instanceof Integer) {
                    startIndex = (int) key;
                }
            }

            final MediaLoader loader = loaderRef != null ? loaderRef.get() : null;

            // isLoaded is set by startLoad. Without it, or without a loader or factory, the
            // previous pagedList is returned, possibly null.
            if (null != loader && loader.pagingConfig != null
                    && factory != null && factory.isLoaded()) {
                DataSource<Integer, MEDIA> source = null;
                try {
                    // A source invalidated during the synchronous initial load leaves the
                    // PagedList detached, so the loop builds again from a new source.
                    do {
                        clearDataSource();

                        //注意，每次retry都要切换
                        source = factory.create();
                        // A null source ends the loop and keeps whatever pagedList already held.
                        if (null == source) {
                            break;
                        }

                        //监听数据源变化
                        source.addInvalidatedCallback(this);

                        this.pagedList = new PagedList.Builder<>(source, loader.pagingConfig)
                                .setNotifyExecutor(AppExecutors.getMainThreadExecutor())
                                .setFetchExecutor(AppExecutors.getBackgroundExecutor())
                                .setInitialKey(startIndex)
                                .build();
                    } while (pagedList.isDetached());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Stored for the observer's handleMessage, which invalidates it when the store
                // changes.
                dataSource = source;
            }

            return pagedList;
        }

        @Override
        protected void onLoadFinished(@Nullable PagedList<MEDIA> result) {
            if (null != result) {
                final MediaLoader loader = loaderRef != null ? loaderRef.get() : null;

                if (null != loader) {
                    // currentMediaList is what notifyMediaListener and dispatchMedia hand out.
                    loader.currentMediaList = result;

                    //分发给调用方
                    AppExecutors.getMainThreadExecutor().execute(loader.dispatchMediaTask);
                }
            }
        }

        //数据源发生了变化，需要重新查询
        @Override
        public void onInvalidated() {
            // Albums are reloaded too, so both lists follow the same store change.
            reload();

            final MediaLoader loader = loaderRef != null ? loaderRef.get() : null;
            if (null != loader && loader.albumLoadTask != null) {
                loader.albumLoadTask.reload();
            }
        }

        /**
         * Called for each loadAlbumMedia. reset drops the previous list so loadInBackground uses
         * this startIndex instead of the old last key, and setLoaded(true) lets loadInBackground
         * build.
         */
        public void startLoad(MediaDataSourceFactory factory, int startIndex) {
            this.factory = factory;
            this.startIndex = startIndex;
            reset();

            if (this.factory != null) {
                this.factory.setLoaded(true);
            }
        }
    }
}
