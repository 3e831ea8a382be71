/*
 * Routes string-keyed messages for the system gallery page to two listeners: a page listener that
 * holds the folder list and current folder, and an item listener that holds the media grid.
 * Folders and media are loaded through AlbumDatabase. A ContentObserver on external images,
 * registered in init and removed in destroy, turns gallery changes into state. Outside an export,
 * a change only marks a pending reload and a scroll to top for the next reload_data message.
 * During an export, changes are counted, and once the announced number has arrived the center
 * resets shared view state and posts init_load_data itself. Static AlbumViewState carries the
 * selected folder index, scroll position and initial load size between loads.
 */
package com.elnenor.album.event;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.garmevio.albumlibs.model.Album;

import com.elnenor.album.db.AlbumDatabase;
import com.elnenor.album.db.SystemMediaRes;
import com.elnenor.message.MessageHandler;

import java.util.ArrayList;

/**
 * <p>Description 系统相册页面事件监听中心类 </p>
 */
public class SystemAlbumEventCenter extends AlbumEventCenter
{
    /**
     * Folder-level receiver; it also supplies the media type and current folder used when loading.
     */
    private SystemAlbumPageListener  pageListener;
    /**
     * Holds the media grid, whose size is the offset for the next page.
     */
    private SystemAlbumItemListener  itemListener;
    /**
     * Created in init and unregistered in destroy.
     */
    private ContentObserver          contentObserver;
    /**
     * Counts change notifications received while an export is pending. It is reset when an export
     * is announced and when it completes.
     */
    private int                      exportProgress;     //已导出进度
    /**
     * Set from a key_my_album_export_res payload; the wait ends on the change that arrives once
     * exportProgress has reached exportCount - 1.
     */
    private int                      exportCount;        //导出总数
    /**
     * While true, gallery changes are counted instead of marking a reload.
     */
    private boolean                  exportPending;      //是否正在等待导出完成
    /**
     * Consumed and cleared by the next UI-thread init load or by reload_data.
     */
    private boolean                  needScrollToTop;    //是否需要滚动到顶部
    /**
     * Set by gallery changes outside an export; reload_data does nothing unless it is true, so
     * several reload messages after one change reload only once.
     */
    private boolean                  pendingReload;      //是否重载数据


    public void setPageListener(SystemAlbumPageListener pageListener)
    {
        this.pageListener = pageListener;
    }


    public void setItemListener(SystemAlbumItemListener itemListener)
    {
        this.itemListener = itemListener;
    }


    /* -构造方法START-------------呐：********************************************************************************************************************** */
    public SystemAlbumEventCenter(Context context)
    {
        // Passes a fixed identifier to the base class, distinct from the one the local album
        // center passes.
        super(context, 10001);
    }



    @Override
    protected void init(Context context)
    {
        //监听系统照片数据变化事件
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper()))
        {
            @Override
            public void onChange(boolean selfChange)
            {
                // The observer's Handler uses the main looper, so these fields are changed on the
                // main thread.
                if (exportPending)
                {
                    // For example, with exportCount 3 the first two changes raise exportProgress
                    // to 1 and then 2, and the third finds 2 >= 2 and ends the wait; with
                    // exportCount 1 the first change ends it at once.
                    if (exportProgress >= (exportCount - 1))
                    {
                        exportPending = false;
                        exportProgress = 0;
                        // Resets the folder selection and the saved scroll position, so the load
                        // after an export shows the top of the first folder.
                        AlbumViewState.mSelectedAllFolderIndex = 0;
                        AlbumViewState.mLastShowFirstIndex = 0;
                        AlbumViewState.mLastShowOffset = 0;
                        needScrollToTop = true;
                        // Posts init_load_data with no payload, so that load takes the
                        // other-thread branch and needScrollToTop stays set for a later UI-thread
                        // init load or reload.
                        MessageHandler.Message2 message2 = obtainMessage();
                        message2.key = "init_load_data";
                        sendMsg(message2);
                    }
                    else
                    {
                        exportProgress++;
                    }
                }
                else
                {
                    // Outside an export only the scroll position is reset; the folder selection is
                    // kept, and the data reload waits for a reload_data message.
                    AlbumViewState.mLastShowFirstIndex = 0;
                    AlbumViewState.mLastShowOffset = 0;
                    needScrollToTop = true;
                    pendingReload = true;
                }
            }
        };
        // Passing true for descendants means changes under any URI below the external images URI
        // are reported too.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }



    @Override
    protected void handleMsg(MessageHandler.Message2 message)
    {
        // Unknown keys and keys that are null or not Strings are ignored; each case checks the
        // payload type it needs.
        if (message != null && message.key != null && message.key instanceof String)
        {

            switch ((String) message.key)
            {
                case "init_load_data":
                    // A missing or non-Boolean payload counts as an off-UI-thread load, as with
                    // the message the observer posts.
                    boolean inUIThread = false;
                    if (message.obj != null && message.obj instanceof Boolean)
                    {
                        inUIThread = (Boolean) message.obj;
                    }

                    //此时page监听器和item监听器可能销毁了，所以判空
                    if (pageListener != null && itemListener != null)
                    {
                        AlbumDatabase database = AlbumDatabase.getInstance(getContext());
                        // Loads every folder for the page's media type; the selected index into
                        // this list is kept in AlbumViewState.
                        ArrayList<Album> folderData = database.loadSystemAllAlbumFolder(getContext(), pageListener.getInitMediaType(), true);

                        // Stays null when there are no folders or the chosen entry is null, and
                        // the item listener then receives null.
                        ArrayList<SystemMediaRes> data = null;
                        if (folderData != null && folderData.size() > 0)
                        {
                            int index = AlbumViewState.mSelectedAllFolderIndex;
                            // A stored index beyond the list, for example 5 with 3 folders, is
                            // reset to 0 both locally and in the shared state.
                            if (index >= folderData.size())
                            {
                                AlbumViewState.mSelectedAllFolderIndex = index = 0;
                            }
                            Album album = folderData.get(index);
                            if (album != null)
                            {
                                // Reads the first AlbumViewState.mInitMediaResArrSize items, which
                                // paging grows to match what was last shown.
                                data = database.getSystemAlbumRes(getContext(), album, 0, AlbumViewState.mInitMediaResArrSize);
                            }
                        }

                        if (inUIThread)
                        {
                            pageListener.onInitLoadDataSucceed(folderData);
                            itemListener.onInitLoadDataSucceed(data);
                            // The scroll is applied and the flag cleared only on the UI-thread
                            // path; an other-thread load leaves the flag for the next load.
                            if (needScrollToTop)
                            {
                                itemListener.onScrollToTop(false);
                                needScrollToTop = false;
                            }
                        }
                        else
                        {
                            pageListener.onInOtherThreadInitLoadDataSucceed(folderData);
                            itemListener.onInOtherThreadInitLoadDataSucceed(data);
                        }
                    }
                    break;
                case "paging_load_data":
                    if (message.obj != null && message.obj instanceof Integer)
                    {
                        int lastVisibleItemPosition = (int) message.obj;
                        if (itemListener != null && pageListener != null)
                        {
                            Album currentAlbum = pageListener.getCurrentAlbum();
                            if (currentAlbum != null)
                            {
                                int currentSize = itemListener.getMediaSize();
                                // The folder's count bounds paging: once the grid holds getCount
                                // items, nothing more is loaded.
                                if (currentAlbum.getCount() > currentSize)
                                {
                                    // For example, with 100 loaded, a last visible position of 90
                                    // triggers loading up to 101 more from offset 100.
                                    if (lastVisibleItemPosition >= currentSize - 10)
                                    {
                                        AlbumDatabase database = AlbumDatabase.getInstance(getContext());
                                        ArrayList<SystemMediaRes> loadData = database.loadMoreSystemAlbumRes(getContext(), currentAlbum, currentSize, 101);
                                        itemListener.onPagingLoadDataSucceed(loadData);

                                        if (itemListener.getMediaSize() > AlbumViewState.mInitMediaResArrSize)
                                        {
                                            AlbumViewState.mInitMediaResArrSize = itemListener.getMediaSize();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case "reload_data":
                    // pendingReload is cleared first, so one burst of gallery changes produces at
                    // most one reload.
                    if (pendingReload && itemListener != null && pageListener != null)
                    {
                        pendingReload = false;
                        ArrayList<SystemMediaRes> data = null;
                        ArrayList<Album> folderData = null;
                        Album currentAlbum = null;
                        AlbumDatabase database = AlbumDatabase.getInstance(getContext());
                        folderData = database.loadSystemAllAlbumFolder(getContext(), pageListener.getInitMediaType(), true);
                        if (folderData != null && folderData.size() > 0)
                        {
                            Album oldAlbum = pageListener.getCurrentAlbum();
                            Album curTopAlbum = folderData.get(0);
                            if (oldAlbum != null)
                            {
                                // The previous folder is matched by display name because the
                                // folder objects are rebuilt; the first name match wins.
                                for (Album album : folderData)
                                {
                                    if (album != null)
                                    {
                                        if (album.getDisplayName().equals(oldAlbum.getDisplayName()))
                                        {
                                            // 有当前文件夹
                                            currentAlbum = album;
                                            break;
                                        }
                                    }
                                }
                            }
                            // If the old folder is gone or none was open, the first folder in the
                            // new list is used.
                            if (currentAlbum == null)
                            {
                                // 无当前文件夹
                                currentAlbum = curTopAlbum;
                            }
                            // Reloads a fixed 100 items rather than the shared initial size.
                            data = database.getSystemAlbumRes(getContext(), currentAlbum, 0, 100);
                        }
                        // Called even when no folders were found, in which case the folder list,
                        // currentAlbum and data are all null.
                        pageListener.onReloadDataSucceed(folderData, currentAlbum);
                        // Passes the pending scroll flag and then clears it, so the scroll happens
                        // once.
                        itemListener.onReloadDataSucceed(data, needScrollToTop);
                        needScrollToTop = false;
                    }
                    break;
                case "key_on_load_new_folder_data":
                    if (itemListener != null && pageListener != null)
                    {
                        Album currentAlbum = pageListener.getCurrentAlbum();
                        if (currentAlbum != null)
                        {
                            // Loads the first 100 items of the folder the page now reports as
                            // current; the page is notified before the grid gets the data.
                            ArrayList<SystemMediaRes> data = AlbumDatabase.getInstance(getContext()).getSystemAlbumRes(getContext(), currentAlbum, 0, 100);

                            pageListener.onLoadNewFolderDataSucceed();
                            itemListener.onLoadNewFolderDataSucceed(data);
                        }
                    }
                    break;
                case "click_photo":
                    // Here the payload is a path rather than a position, and the page also
                    // receives the grid size.
                    if (message.obj != null && message.obj instanceof String && pageListener != null && itemListener != null)
                    {
                        String clickPhotoPath = (String) message.obj;
                        pageListener.onPhotoClick(clickPhotoPath, itemListener.getMediaSize());
                    }
                    break;
                case "click_video":
                    if (message.obj != null && message.obj instanceof String && pageListener != null)
                    {
                        String clickVideoPath = (String) message.obj;
                        pageListener.onVideoClick(clickVideoPath);
                    }
                    break;
                case "scroll_to_top":
                    if (message.obj != null && message.obj instanceof Boolean && itemListener != null)
                    {
                        itemListener.onScrollToTop((Boolean) message.obj);
                    }
                    break;
                case "show_top_bar":
                    if (message.obj != null && message.obj instanceof Boolean && pageListener != null)
                    {
                        pageListener.onChangeTopBarStatus((Boolean) message.obj);
                    }
                    break;
                case "click_empty_resource_camera_logo":
                    if (pageListener != null)
                    {
                        pageListener.onClickEmptyTip();
                    }
                    break;
                case "key_my_album_export_res":
                    if (message.obj != null && message.obj instanceof Integer)
                    {
                        // Announcing an export switches the observer from marking reloads to
                        // counting changes.
                        exportPending = true;
                        exportProgress = 0;
                        exportCount = (Integer) message.obj;
                        // A count of zero or less cancels the wait. exportProgress starts again
                        // from 0 for each announced export.
                        if (exportCount <= 0)
                        {
                            exportPending = false;
                        }
                    }
                    break;
            }
        }
    }



    @Override
    public void destroy()
    {
        this.pageListener = null;
        this.itemListener = null;
        // Unregisters before the reference is dropped, so the resolver stops delivering changes to
        // this center.
        getContext().getContentResolver().unregisterContentObserver(contentObserver);
        this.contentObserver = null;
        super.destroy();
    }



    public boolean onParentCanInterceptEvents(int downX)
    {
        // With no item listener the parent may always intercept; otherwise the item listener
        // decides from the touch-down x coordinate.
        return itemListener == null || itemListener.onParentCanInterceptEvents(downX);
    }


    //--------------------------------------content area---------------------------------------------------------------------------------------------------

    /**
     * <p>Description 系统相册页面事件监听器 </p>
     */
    public interface SystemAlbumPageListener
    {

        /**
         * 点击照片事件回调方法。
         *
         * @param clickPhotoPath 点击的照片Uri
         */
        void onPhotoClick(String clickPhotoPath, int size);



        /**
         * 点击视频事件回调方法。
         */
        void onVideoClick(String clickVideoPath);



        /**
         * 顶部bar显示状态变化回调
         *
         * @param isShowing true-显示状态，false-隐藏状态
         */
        void onChangeTopBarStatus(boolean isShowing);



        /**
         * 初始化时，其它线程取到数据回调此方法。
         */
        void onInOtherThreadInitLoadDataSucceed(ArrayList<Album> folders);



        /**
         * 初始化时，UI线程取到数据回调此方法。
         */
        void onInitLoadDataSucceed(ArrayList<Album> folders);



        /**
         * Receives the new folder list and the folder matched to the previous one, or the first
         * folder; either can be null.
         */
        void onReloadDataSucceed(ArrayList<Album> folders, Album newAlbum);



        /**
         * Called before the item listener receives the new folder's data.
         */
        void onLoadNewFolderDataSucceed();



        /**
         * 初始化或切换文件夹时，获取想要加载的文件夹类型，例如：只加载照片、视频或两者都有
         */
        int getInitMediaType();



        /**
         * Supplies the folder for paging, reload matching and new-folder loads; a null result
         * makes paging and new-folder loads do nothing.
         */
        Album getCurrentAlbum();



        /**
         * 点击空照片提示去拍照
         */
        void onClickEmptyTip();
    }



    /**
     * Implemented by the media grid, which receives loaded lists and reports its size back.
     */
    public interface SystemAlbumItemListener
    {

        /**
         * 初始化时，其它线程取到数据回调此方法。
         */
        void onInOtherThreadInitLoadDataSucceed(ArrayList<SystemMediaRes> data);



        /**
         * 初始化时，UI线程取到数据回调此方法。
         */
        void onInitLoadDataSucceed(ArrayList<SystemMediaRes> data);



        /**
         * 用于重新获取本地文件，比较差异并处理。
         */
        void onReloadDataSucceed(ArrayList<SystemMediaRes> data, boolean scrollToTop);



        /**
         * Receives the first 100 items of the current folder.
         */
        void onLoadNewFolderDataSucceed(ArrayList<SystemMediaRes> data);



        /**
         * 分页加载数据成功
         */
        void onPagingLoadDataSucceed(ArrayList<SystemMediaRes> data);



        SystemMediaRes getData(int position);



        /**
         * Number of items loaded; it is used as the paging offset and passed to the page on photo
         * clicks.
         */
        int getMediaSize();



        /**
         * 处理父容器是否需要拦截事件
         */
        boolean onParentCanInterceptEvents(int downX);



        /**
         * 滚动到顶部，是否滚动播放动画
         */
        void onScrollToTop(boolean playAnim);
    }
}
