/*
 * Routes string-keyed messages for the page of locally stored media to two listeners: one for the
 * page and one for the media grid. The data is read from AlbumDatabase. The init key loads the
 * first MediaLoadConfig.mInitMediaResArrSize rows, and the paging key appends more rows as the
 * user nears the end; both refresh the stored row count. After each load, the item listener's size
 * becomes the page's displayed count and can raise the shared initial size. Both listeners are set
 * by the page and may be cleared by destroy at any time, so every message null-checks the
 * listeners it uses.
 */
package com.elnenor.album.event;

import android.content.Context;

import com.elnenor.album.db.AlbumDatabase;
import com.elnenor.album.db.LocalMediaRes;
import com.elnenor.message.MessageHandler;

import java.util.ArrayList;

/**
 * <p>Description 我的相册页面事件中心 </p>
 */
public class MyAlbumEventCenter extends AlbumEventCenter
{

    /**
     * Receives page-level results such as counts, clicks and top bar state; it is null until
     * setPageListener is called and again after destroy.
     */
    private MyAlbumPageListener    pageListener;
    /**
     * Owns the loaded media list; its getMediaSize is the offset for the next page and the count
     * reported to the page listener.
     */
    private MyAlbumItemListener    itemListener;
    /**
     * Total rows in the local database as last queried; paging stops once the item listener holds
     * this many entries.
     */
    private int                    localDbLineCount;


    public void setPageListener(MyAlbumPageListener pageListener)
    {
        this.pageListener = pageListener;
    }


    public void setItemListener(MyAlbumItemListener itemListener)
    {
        this.itemListener = itemListener;
    }


    /* -构造方法START-------------呐：********************************************************************************************************************** */
    public MyAlbumEventCenter(Context context)
    {
        // Passes a fixed identifier to the base class, distinct from the one the system album
        // center passes.
        super(context, 10002);
    }



    /**
     * No setup is needed here, because data is read on demand in handleMsg.
     */
    @Override
    protected void init(Context context)
    {
    }



    /**
     * Each case is chosen by message.key as a String; a null or non-String key, or an unknown key,
     * does nothing, and a payload of the wrong type is ignored case by case.
     */
    @Override
    protected void handleMsg(MessageHandler.Message2 message)
    {
        if (message != null && message.key != null && message.key instanceof String)
        {
            switch ((String) message.key)
            {
                case "init_load_data":
                    // Defaults to false, so a missing or non-Boolean payload is treated as an
                    // off-UI-thread load and routed to the onInOtherThread callbacks.
                    boolean inUIThread = false;
                    if (message.obj != null && message.obj instanceof Boolean)
                    {
                        inUIThread = (Boolean) message.obj;
                    }

                    //从数据库取数据。
                    AlbumDatabase database = AlbumDatabase.getInstance(getContext());
                    // Refreshed here so that later paging messages compare against the count from
                    // this load.
                    localDbLineCount = database.queryLocalDBLineCount();
                    // Starts at row 0 and reads the shared initial size, which paging may have
                    // enlarged, so a fresh init load restores as many rows as were shown before.
                    ArrayList<LocalMediaRes> loadData = database.loadLocalDBRes(0, MediaLoadConfig.mInitMediaResArrSize);

                    //此时item监听器可能销毁了，所以判空
                    if (itemListener != null)
                    {
                        // The UI-thread and other-thread variants let the listener decide how to
                        // apply the list; this center does not switch threads itself.
                        if (inUIThread)
                        {
                            itemListener.onInitLoadDataSucceed(loadData);
                        }
                        else
                        {
                            itemListener.onInOtherThreadInitLoadDataSucceed(loadData);
                        }

                        if (pageListener != null)
                        {
                            if (inUIThread)
                            {
                                // The size is read after the item listener has taken the new data,
                                // so the page sees the count of the list it now holds.
                                pageListener.onUpdateResSize(itemListener.getMediaSize());
                            }
                            else
                            {
                                pageListener.onInOtherThreadInitDataSucceed(itemListener.getMediaSize());
                            }
                        }
                    }
                    break;
                case "paging_load_data":
                    // The payload is the last visible item position in the grid.
                    if (message.obj != null && message.obj instanceof Integer)
                    {
                        //从数据库取数据。
                        database = AlbumDatabase.getInstance(getContext());
                        localDbLineCount = database.queryLocalDBLineCount();

                        int lastVisibleItemPosition = (int) message.obj;
                        if (itemListener != null)
                        {
                            int currentSize = itemListener.getMediaSize();
                            // For example, with 250 rows in the database and 100 loaded, loading
                            // continues; with 250 loaded, nothing happens.
                            if (localDbLineCount > currentSize)
                            {
                                // Loads only when the user is within 10 items of the end: with 100
                                // loaded, a last visible position of 90 or more triggers it, while
                                // 89 does not.
                                if (lastVisibleItemPosition >= currentSize - 10)
                                {
                                    // Reads up to 101 rows starting at the current size, so rows
                                    // already held are not read again.
                                    loadData = database.loadLocalDBRes(currentSize, 101);
                                    itemListener.onPagingLoadDataSucceed(loadData);

                                    if (pageListener != null)
                                    {
                                        pageListener.onUpdateResSize(itemListener.getMediaSize());
                                    }

                                    // Grows the shared initial size so a later init load fetches
                                    // at least as many rows as are shown now; it is never reduced
                                    // here.
                                    if (itemListener.getMediaSize() > MediaLoadConfig.mInitMediaResArrSize)
                                    {
                                        MediaLoadConfig.mInitMediaResArrSize = itemListener.getMediaSize();
                                    }
                                }
                            }
                        }
                    }
                    break;
                case "reload_data":
                    if (itemListener != null)
                    {
                        // Passes null, so the item listener has to fetch and compare the local
                        // files itself.
                        itemListener.onReloadDataSucceed(null);
                    }
                    break;
                case "on_select_photo":
                    if (message.obj != null && message.obj instanceof Integer)
                    {
                        if (itemListener != null)
                        {
                            itemListener.onSelectPhoto((Integer) message.obj);
                        }
                    }
                    break;
                case "click_photo":
                    // The payload is the position of the clicked item; it selects the entry and is
                    // passed on with the full list so the page can open the photo in context.
                    if (message.obj != null && message.obj instanceof Integer && pageListener != null && itemListener != null)
                    {
                        LocalMediaRes clickData = itemListener.getData((Integer) message.obj);
                        String path = clickData.getResUri();
                        pageListener.onPhotoClick(path, itemListener.getMediaArr(), (Integer) message.obj);
                    }
                    break;
                case "scroll_to_top":
                    if (message.obj != null && message.obj instanceof Boolean && itemListener != null)
                    {
                        itemListener.onScrollToTop((Boolean) message.obj);
                    }
                    break;
                case "trigger_choose_mode":
                    if (itemListener != null)
                    {
                        itemListener.onChooseMode();
                    }
                    break;
                case "cancel_choose_mode":
                    if (pageListener != null && itemListener != null)
                    {
                        pageListener.onUpdateResSize(itemListener.getMediaSize());
                        pageListener.onCancelChooseMode();
                    }
                    break;
                case "edit_btn_click":
                    if (message.obj != null && message.obj instanceof LocalMediaRes && pageListener != null)
                    {
                        pageListener.onEditBtnClick((LocalMediaRes) message.obj);
                    }
                    break;
                case "show_top_bar":
                    if (message.obj != null && message.obj instanceof Boolean && pageListener != null)
                    {
                        pageListener.onChangeTopBarStatus((Boolean) message.obj);
                    }
                    break;
                case "click_empty_resource_camera_logo":
                    if(pageListener != null){
                        pageListener.onClickEmptyTip();
                    }
                    break;
            }
        }
    }



    /**
     * Drops both listeners so messages still in flight find null and do nothing, and clears the
     * row count before the base class is torn down.
     */
    @Override
    public void destroy()
    {
        this.pageListener = null;
        this.itemListener = null;
        localDbLineCount = 0;
        super.destroy();
    }



    /**
     * With no item listener the parent may always intercept; otherwise the item listener decides
     * from the touch-down x coordinate.
     */
    public boolean onParentCanInterceptEvents(int downX)
    {
        return itemListener == null || itemListener.onParentCanInterceptEvents(downX);
    }



    /**
     * 返回键处理
     */
    public boolean handleOnBackEvent()
    {
        // Returns false when no item listener is set, leaving the back key to the caller;
        // otherwise the item listener's answer is returned.
        return this.itemListener != null && itemListener.handleOnBackEvent();
    }


    //--------------------------------------content area---------------------------------------------------------------------------------------------------

    /**
     * <p>Description 相册页面的事件监听器 </p>
     */
    public interface MyAlbumPageListener
    {

        /**
         * 点击照片事件回调方法。
         *
         * @param clickPhotoPath 点击的照片Uri
         * @param mediaArr       照片集合
         * @param position       照片在集合中的位置
         */
        void onPhotoClick(String clickPhotoPath, ArrayList<LocalMediaRes> mediaArr, int position);



        /**
         * 用于通知页面场景，更新本地照片 数量
         *
         * @param count 照片资源数量
         */
        void onUpdateResSize(int count);



        /**
         * 处理编辑按钮点击事件
         */
        void onEditBtnClick(LocalMediaRes data);



        /**
         * 顶部bar显示状态变化回调
         *
         * @param isShowing true-显示状态，false-隐藏状态
         */
        void onChangeTopBarStatus(boolean isShowing);



        /**
         * 初始化时，其它线程取到数据回调此方法。
         */
        void onInOtherThreadInitDataSucceed(int size);



        /**
         * 取消选择模式后回调
         */
        void onCancelChooseMode();



        /**
         * 点击空照片提示去拍照
         */
        void onClickEmptyTip();
    }



    /**
     * Implemented by the media grid; the center pushes loaded data into it and reads its list,
     * size and items back.
     */
    public interface MyAlbumItemListener
    {

        /**
         * 初始化数据成功
         */
        void onInitLoadDataSucceed(ArrayList<LocalMediaRes> data);



        /**
         * 初始化时，其它线程取到数据回调此方法。
         */
        void onInOtherThreadInitLoadDataSucceed(ArrayList<LocalMediaRes> data);



        /**
         * 分页加载数据成功
         */
        void onPagingLoadDataSucceed(ArrayList<LocalMediaRes> data);



        /**
         * 处理父容器是否需要拦截事件
         */
        boolean onParentCanInterceptEvents(int downX);



        /**
         * Its result is returned unchanged by the center's handleOnBackEvent.
         */
        boolean handleOnBackEvent();



        /**
         * 用于重新获取本地文件，比较差异并处理。
         */
        void onReloadDataSucceed(ArrayList<LocalMediaRes> data);



        /**
         * 用于选取照片
         */
        void onSelectPhoto(int position);



        /**
         * Called with the clicked position from a click_photo message; the returned entry's
         * getResUri gives the path passed to the page.
         */
        LocalMediaRes getData(int position);



        /**
         * Handed to the page on a photo click, together with the clicked position.
         */
        ArrayList<LocalMediaRes> getMediaArr();



        /**
         * Serves both as the paging offset and as the count reported to the page.
         */
        int getMediaSize();



        /**
         * 滚动到顶部，是否滚动播放动画
         */
        void onScrollToTop(boolean playAnim);



        /**
         * Invoked on trigger_choose_mode, which carries no payload.
         */
        void onChooseMode();
    }
}
