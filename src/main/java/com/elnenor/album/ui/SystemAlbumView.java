/*
 * Shows the photos of one album folder in a three-column grid, loading more pages from a
 * PhotoStoreNew as the user scrolls down and restoring the last scroll position kept in static
 * fields of PhotoStore. The expected order is constructor, setPhotoStore, init, then setImgData or
 * updatePhotoList. init builds the views and shows an empty state, because no photos are loaded
 * yet. A tapped item is checked against the file system and then passed to the controller with a
 * parameter map whose keys depend on getAlbumFromWhere. clear detaches the adapter and listener,
 * and removes the inflated layout.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.album.adapter.SystemPhotoAdapter;
import com.elnenor.album.customview.FolderInfoNew;
import com.elnenor.album.customview.PhotoGridDivide;
import com.elnenor.album.customview.PhotoStore;
import com.elnenor.album.customview.PhotoStoreNew;
import com.elnenor.album.site.IAlbumPageController;
import com.elnenor.camera21.R;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.utils.PercentUtil;
import com.elnenor.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统相册
 */

public class SystemAlbumView extends AbsAlbumView implements View.OnClickListener, SystemPhotoAdapter.OnItemClickListener {
    /**
     * Folder being shown; its getCount() is the total that paging and prefilling compare the
     * loaded list against.
     */
    private FolderInfoNew folderInfo;

    /**
     * Source of folder and photo lists; it must be set before setImgData, updatePhotoList or any
     * scroll paging, which dereference it.
     */
    private PhotoStoreNew photoStore;

    private RecyclerView recyclerView;

    private View rootView;

    private LinearLayoutManager layoutManager;

    // 存储当前的图片
    private List<ImageStore.ImageInfo> imageInfos = new ArrayList<>();
    private int folderIndex = 0;
    private SystemPhotoAdapter adapter;
    /**
     * Guards paging in onScrolled; it is set and cleared within the same synchronous call, so it
     * only blocks re-entry during that call.
     */
    protected boolean mLoading = false;
    public static boolean s_isCanSlideClose = true;
    /**
     * Passed to every store query in this class and returned by init.
     */
    private int mediaType = 1; //设置文件类型---图片视频分开.
    private LinearLayout emptyView;
    private LinearLayout uploadEmptyView;

    /**
     * Kept in a field so clear() removes the same listener instance that initView added.
     */
    private RecyclerView.OnScrollListener scrollListener;


    /**
     * Touch listener for the empty-state camera icon; it asks the controller to open the camera
     * with an empty parameter map.
     */
    private OnAnimationClickListener cameraClickListener = new OnAnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            switch (v.getId()) {
                case R.id.iv_album_empty_camera:
                    HashMap<String, Object> params = new HashMap<>();
                    mController.onAlbum2CameraPageWhenEmpty(getContext(), params);
                    break;
            }
        }
    };
    private int maxPhotos = 10000;

    public SystemAlbumView(@NonNull Context context, @NonNull IAlbumPageController controller) {
        super(context, controller);
    }

    /**
     * Must run before any method that touches the views; refreshAdapter finds the list empty here
     * and shows the empty state.
     */
    public int init() {

        initView();
        refreshAdapter();
        return mediaType;
    }

    /*设置图片*/
    public void setImgData() {
        // A fresh list replaces the old one, so refreshAdapter below builds a new adapter around
        // it.
        imageInfos = new ArrayList<>();
        // The folder index comes from a static, so the chosen folder carries over between
        // instances.
        folderIndex = PhotoStoreNew.sLastFolderIndex;
        folderInfo = photoStore.getFolderInfo(mediaType, folderIndex); //图片视频

        // Loads the first page from offset 0; the page size is decided by the store.
        imageInfos.addAll(photoStore.getPhotoInfos(folderInfo.getName(), 0, mediaType)); //返回图片List集合
        refreshAdapter();
    }

    public void stopScrolling() {
        if (recyclerView != null)
            recyclerView.stopScroll();
    }

    public boolean isScrolling() {
        // True while the grid is being dragged or is settling.
        return recyclerView != null && recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE ? true : false;
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.album_sysytem_pics, null, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_sys_pic);
        // The top padding reserves a 132-unit top bar, plus the status bar height on notched
        // screens; clipToPadding(false) lets items scroll under it.
        recyclerView.setPadding(0, PercentUtil.HeightPxxToPercent(132) + (ShareData.m_HasNotch ? ShareData.GetStatusBarHeight2((Activity) getContext()) : 0), 0, 0);
        recyclerView.setClipToPadding(false);
        layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                layoutManager.findFirstCompletelyVisibleItemPosition();
                // When scrolling stops, saves the first visible position and its top, less a
                // 132-unit inset, into PhotoStore statics that refreshAdapter later restores.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    PhotoStore.s_lastShowPosition = layoutManager.findFirstVisibleItemPosition();

                    View lastView = layoutManager.findViewByPosition(PhotoStore.s_lastShowPosition);
                    if (lastView != null) {
                        PhotoStore.s_lastShowOffset = lastView.getTop() - ShareData.PxToDpi_xxhdpi(132);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // True when scrolling up or not moving vertically; the delegate uses it to decide
                // whether the top bar may show.
                boolean isL = dy > 0 ? false : true;
                if (dy > 0) { //底部新增图片
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Pages only when the folder holds more than is loaded and the last visible
                    // item is within six of the end; e.g. 60 loaded of 200, last visible 54 ≥ 54
                    // loads getCacheSize() items from offset 60.
                    if (folderInfo.getCount() > imageInfos.size() && lastCompletelyVisibleItemPosition >= imageInfos.size() - 6 && !mLoading) {
                        mLoading = true;
                        List<ImageStore.ImageInfo> nextPage = photoStore.getPhotoInfos(folderInfo.getName(), imageInfos.size(), photoStore.getCacheSize(), mediaType);
                        if (nextPage.size() > 0) {
                            imageInfos.size();
                            imageInfos.addAll(nextPage);
                            adapter.notifyDataSetChanged();
                        }
                        mLoading = false;
                    }
                }
                if (mDelegate != null) {
                    mDelegate.isCanShowTopBar(isL);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        PhotoGridDivide divide = new PhotoGridDivide(4, 4, false);
        recyclerView.addItemDecoration(divide);
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_empty_view);
        ((ImageView) emptyView.findViewById(R.id.iv_album_empty_camera)).setOnTouchListener(cameraClickListener);
        uploadEmptyView = (LinearLayout) rootView.findViewById(R.id.ll_upload_empty_view);
        addView(rootView);
    }

    /**
     * Builds a new adapter on each call; with an empty list it only switches to the empty view.
     */
    private void refreshAdapter() {//刷新直接用的adapter
        if (imageInfos != null && imageInfos.size() > 0) {
            recyclerView.setVisibility(VISIBLE);
            uploadEmptyView.setVisibility(GONE);
            emptyView.setVisibility(GONE);

            // Prefills so the restored position has items after it; e.g. saved position 90, 100
            // loaded, folder of 300: 105 ≥ 100 loads another page, and once 200 are loaded 105 <
            // 200 ends the loop.
            if (15 < folderInfo.getCount() && PhotoStore.s_lastShowPosition + 15 >= imageInfos.size()) {
                OuterWhile:
                while (true) {
                    // Also stops when the saved position lies beyond the folder's count.
                    if (PhotoStore.s_lastShowPosition + 15 >= imageInfos.size() && PhotoStore.s_lastShowPosition < folderInfo.getCount()) {
                        List<ImageStore.ImageInfo> nextPage = photoStore.getPhotoInfos(folderInfo.getName(), imageInfos.size(), photoStore.getCacheSize(), mediaType);
                        // An empty page ends the loop, so a store returning nothing cannot spin
                        // forever.
                        if (nextPage.size() == 0) {
                            break OuterWhile;
                        }

                        // Trims the last page to the folder count; e.g. count 130, 100 loaded,
                        // page of 50: adds 30 and stops.
                        if (imageInfos.size() + nextPage.size() > folderInfo.getCount()) {
                            int remain = folderInfo.getCount() - imageInfos.size();
                            for (int i = 0; i < remain; i++) {
                                imageInfos.add(nextPage.get(i));
                            }
                            break OuterWhile;
                        } else {
                            imageInfos.addAll(nextPage);
                        }
                    } else {
                        break OuterWhile;
                    }
                }
            }
            adapter = new SystemPhotoAdapter(imageInfos);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
            // Restores the position and offset saved by the scroll listener.
            layoutManager.scrollToPositionWithOffset(PhotoStore.s_lastShowPosition, PhotoStore.s_lastShowOffset);
        } else {
            updateEmptyView();
        }
    }

    protected void updateEmptyView() {
        int fromWhere = mController.getAlbumFromWhere();
        // Origins 1, 2, 4 and 5 show the upload empty view; all others show the camera empty view.
        if (fromWhere == 1 || fromWhere == 4 || fromWhere == 2 || fromWhere == 5) {
            recyclerView.setVisibility(GONE);
            uploadEmptyView.setVisibility(VISIBLE);
        } else {
            recyclerView.setVisibility(GONE);
            emptyView.setVisibility(VISIBLE);
        }
    }

    public void setPhotoStore(PhotoStoreNew photoStore) {
        this.photoStore = photoStore;
    }

    @Override
    public void onClick(View v) {
    }

    public boolean isScrollToTop() {
        // False once clear() has nulled the grid; otherwise true when it cannot scroll further up.
        return recyclerView != null && !recyclerView.canScrollVertically(-1);
    }

    public void scrollToSpecificPosition(int pos, int offset) {
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(pos, offset);
        }
    }

    /**
     * The saved positions are reset even when the list is empty, so the next refreshAdapter starts
     * at the top.
     */
    public void scrollToFirstPosition() {
        if (recyclerView != null && imageInfos != null && imageInfos.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
        PhotoStore.s_lastShowPosition = 0;
        PhotoStore.s_lastShowOffset = 0;
        PhotoStore.s_lastShowTab = 0;
    }

    public void scrollToTop() {
        if (recyclerView != null && imageInfos != null && imageInfos.size() > 0) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Changes the list in place rather than replacing it, then notifies the existing adapter or
     * builds one if none exists yet.
     */
    public void updatePhotoList(int folderIndex) {
        this.folderIndex = folderIndex;
        folderInfo = photoStore.getFolderInfo(mediaType, folderIndex);
        imageInfos.clear();
        imageInfos.addAll(photoStore.getPhotoInfos(folderInfo.getName(), 0, mediaType));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            refreshAdapter();
        }
        scrollToTop();
    }

    public void notifyDataChange() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onWhatClick(List<ImageStore.ImageInfo> infos, boolean showAblum) {

    }

    /*清空资源*/
    public void clear() {
        // After this, recyclerView is null, so the methods that null-check it do nothing.
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }
        mDelegate = null;
        removeView(rootView);
    }

    /**
     * Ignores positions outside the loaded list and records the statistic before any
     * origin-specific check.
     */
    @Override
    public void onItemClick(View view, String path, int position) {
        if (imageInfos == null || position < 0 || position >= imageInfos.size()) return;

        ImageStore.ImageInfo itemInfo = imageInfos.get(position);
        // The item needs a non-empty path that exists as a regular file; otherwise a toast is
        // shown and nothing else happens.
        if (itemInfo == null || TextUtils.isEmpty(itemInfo.image) || !new File(itemInfo.image).exists() || !new File(itemInfo.image).isFile()) {
            ToastUtil.show(getContext(), "未知图片格式");
            return;
        }
        MyBeautyStat.onClickByRes(R.string.照片相册页_相机胶卷页_进入照片美化);//相册 -> 相机胶卷 -> 进入照片美化
        HashMap<String, Object> params = new HashMap<>();
        // Every origin receives album_type 0 and the origin itself.
        params.put("album_type", 0);
        params.put("album_from", mController.getAlbumFromWhere());
        // Origin 1 rejects GIFs by a ".gif" or ".GIF" suffix and passes only the path.
        if (mController.getAlbumFromWhere() == 1) {
            if (path.endsWith(".gif") || path.endsWith(".GIF")) {
                ToastUtil.show(getContext(), "不能选择gif");
                return;
            }
            params.put("clip_view_file_path", path);
            mController.onAlbum2EditPage(getContext(), params);
        } else if (mController.getAlbumFromWhere() == 5) {
            // Origin 5 takes specified_tab from the site extras when it is an Integer, otherwise
            // 0.
            BaseSite site = mController.getSite();
            int specifiedTab = 0;
            if (site != null && site.extras != null) {
                Object tabValue = site.extras.get("specified_tab");
                if (tabValue != null && tabValue instanceof Integer) {
                    specifiedTab = (int) tabValue;
                }
            }
            params.put("specified_tab", specifiedTab);
            params.put("key_current_show_picture_path", path);
            mController.onAlbum2EditPage(getContext(), params);
        } else if (mController.getAlbumFromWhere() == 2) {
            // Origin 2 passes optional activity beans plus a copy of the loaded list and the
            // tapped index; the copy keeps later paging from changing what was passed.
            if (mDetailBean != null) {
                params.put("activity_data", mDetailBean);
            }
            if (mArticleListBean != null) {
                params.put("pk_data", mArticleListBean);
            }
            params.put("key_picture_list", new ArrayList<ImageStore.ImageInfo>(imageInfos));
            params.put("key_picture_list_selected_index", position);
            mController.onAlbum2EditPage(getContext(), params);
        } else if (mController.getAlbumFromWhere() == 4) {
            // Origin 4 passes optional activity beans and only the tapped item.
            if (mDetailBean != null) {
                params.put("activity_data", mDetailBean);
            }
            if (mArticleListBean != null) {
                params.put("pk_data", mArticleListBean);
            }
            params.put("key_activity_image_info", itemInfo);
            mController.onAlbum2EditPage(getContext(), params);
        } else if (mController.getAlbumFromWhere() == 3) {
            // Origin 3 passes the list copy and index without beans; any other origin leads to no
            // navigation.
            params.put("key_picture_list", new ArrayList<ImageStore.ImageInfo>(imageInfos));
            params.put("key_picture_list_selected_index", position);
            mController.onAlbum2EditPage(getContext(), params);
        }
    }

    @Override
    public void onItemLongClick(View view, String path) {

    }
}
