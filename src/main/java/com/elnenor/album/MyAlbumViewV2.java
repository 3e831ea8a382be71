/*
 * Shows an album as a three-column RecyclerView grid inside a FrameLayout, with a multi-select
 * mode, empty-state tips and a delete confirmation overlay. The top bar, bottom bar, tips and
 * overlay are only created when first needed. init() must run first: it creates the main-thread
 * Handler, the listeners and the grid, and registers a data callback with the ImageGridPlugin
 * found in PageRegistry under RecentSelection.lastRecentId(). That presenter pushes items,
 * selection counts and mode changes in through the callback, and the view answers with named
 * commands sent back by postEvent. mediaList is the list shared with the adapter, and the recorded
 * scroll position is copied to and from RecentSelection in setInitData and saveState.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.ids.touch.ScaleViewBase;

import app.storage2.page.PagePresenter;
import app.storage2.page.PageRegistry;

import app.theme.ThemeColors;

import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.picker.AlbumListPlugin;
import com.elnenor.album.picker.FolderState;
import com.elnenor.album.picker.ImageGridPlugin;
import com.elnenor.album.picker.RecentSelection;
import com.elnenor.album.storage.ImageSaveHelper;
import com.elnenor.camera21.R;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.DimensionScaler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的相册视图：以网格展示媒体列表，支持多选后删除、导出与编辑
 */
public class MyAlbumViewV2 extends FrameLayout {
    private RecyclerView recyclerView;  //相册网格列表
    private FrameLayout topBar;  //选择模式顶栏
    private FrameLayout bottomBar;  //选择模式底栏
    private TextView cancelButton;  //顶栏左侧【取消】按钮
    private TextView chosenCountText;  //顶栏中间已选数量文本
    private OnOffImageView deleteButton;  //底栏删除按钮
    private OnOffImageView decorateButton;  //底栏编辑按钮
    private OnOffImageView downloadButton;  //底栏导出按钮
    /**
     * Set true by enterChooseMode and false by the cancel button, exitChooseMode and
     * resetAlbumState; while true, onScrolled posts no show_top_bar events and isSelectableAt
     * returns false.
     */
    private boolean chooseMode;     //是否处于选择模式
    private boolean loading;        //是否正在加载数据
    private ImageView emptyCameraImage;  //空相册时的拍照图标
    private LinearLayout photoTipsLayout;  //空相册拍照提示布局
    private LinearLayout authorityTipsLayout;  //空相册提示布局
    /**
     * Read from key 2000 of the init data; when true, updateList uses the camera-icon tips for an
     * empty list, otherwise the authority tips.
     */
    private boolean showPhotoTipsMode;  //空相册时是否显示拍照提示
    private RecyclerView.OnScrollListener scrollListener;  //列表滚动监听
    private AlbumDeleteTipsLayout deleteTipsLayout;  //删除确认提示布局
    private ProgressBar progressBar;  //加载进度条
    private ScaleViewBase clickListener;  //点击监听
    /**
     * Recorded when scrolling goes idle, restored after each data load through scrollToPosition,
     * and copied to RecentSelection.pageCount by saveState(true).
     */
    private int scrollPosition;     //首个可见项的位置
    /**
     * Measured from the item's decorated top, the same reference that
     * GridLayoutManager.scrollToPositionWithOffset uses when it is restored.
     */
    private int scrollOffset;       //首个可见项的顶部偏移

    /**
     * Bound to the main looper in init; while it is null, addItems and postResetAlbumState
     * schedule nothing.
     */
    private Handler handler;
    /**
     * Replaced as a whole by setItems, addItems, reloadItems and onEvent, but changed in place by
     * insertItems (addAll) and by delete confirmation (removeAll), so every holder of the same
     * list object sees those edits.
     */
    private volatile ArrayList<PhotoItem> mediaList;
    /**
     * Passed to ImageSaveHelper.showDeleteDialog from the export button; when it fires,
     * exitChooseMode runs.
     */
    private ImageSaveHelper.OnFinishedListener cancelCallback;
    /**
     * Passed to ImageSaveHelper.deleteImages; it posts resetAlbumState to the main-looper handler,
     * so the reset runs on the main thread whichever thread reports completion.
     */
    private ImageSaveHelper.OnConfirmListener resetCallback;
    //删除确认提示回调
    private AlbumDeleteTipsLayout.OnDeleteTipsListener deleteTipsCallback;

    /**
     * Only builds the empty FrameLayout; the grid and listeners appear after init(), and
     * setInitData supplies the tips mode and the saved scroll position that later loads read.
     */
    public MyAlbumViewV2(@NonNull Context context) {
        super(context);
    }

    /**
     * Reached through clickListener and decides by comparing view identity. The three bottom
     * buttons act only while isOn(), and setPickSize ties that state to the selection count.
     */
    private void onClick(View v) {
        if (v == cancelButton) {
            chooseMode = false;
            // Puts the count text back to zero and switches every bottom button off before the
            // bars are hidden, which exitChooseMode alone does not do.
            setPickSize(0);
            //隐藏顶栏和底栏
            updateBars(false, false);
            MyAlbumItemAdapter itemAdapter = getMyAlbumItemAdapter();
            if (itemAdapter != null) {
                itemAdapter.clearSelection();
                itemAdapter.setSelectionMode(false);
            }
            postEvent("cancel_choose_mode", null);
        } else if (v == decorateButton && decorateButton != null && decorateButton.isOn()) {
            // Stays null if there is no adapter or no selection, and is posted as null in that
            // case. Because setPickSize turns decorate on only when exactly one item is picked,
            // the item is normally that single selection.
            PhotoItem editItem = null;
            MyAlbumItemAdapter itemAdapter = getMyAlbumItemAdapter();
            if (itemAdapter != null) {
                ArrayList<PhotoItem> pickList = itemAdapter.getSelectedItems();
                if (pickList != null && pickList.size() >= 1) {
                    editItem = pickList.get(0);
                }
            }
            postEvent("edit_btn_click", editItem);
        } else if (v == deleteButton && deleteButton != null && deleteButton.isOn()) {
            MyAlbumItemAdapter itemAdapter = getMyAlbumItemAdapter();
            if (itemAdapter != null) {
                //获取选中的照片列表
                ArrayList<PhotoItem> pickList = itemAdapter.getSelectedItems();
                if (pickList != null && pickList.size() > 0) {
                    //显示删除确认提示
                    initDeleteTips();
                    deleteTipsLayout.setTipsText(getContext().getString(R.string
                            .are_you_sure_want_to_delete_items_formater, pickList.size()));
                    deleteTipsLayout.setVisibility(View.VISIBLE);
                    deleteTipsLayout.show();
                }
            }
        } else if (v == downloadButton && downloadButton != null && downloadButton.isOn()) {
            MyAlbumItemAdapter itemAdapter = getMyAlbumItemAdapter();
            if (itemAdapter != null) {
                //获取选中的照片列表
                ArrayList<PhotoItem> pickList = itemAdapter.getSelectedItems();
                if (pickList != null && pickList.size() > 0) {
                    // Reports the export count to the AlbumListPlugin registered under
                    // FolderState.lastRecentFolder(), which is a different registry key from the
                    // one postEvent uses; the export dialog opens whether or not that presenter
                    // exists.
                    PagePresenter presenter = PageRegistry.get(FolderState.lastRecentFolder());
                    if (presenter != null && presenter instanceof AlbumListPlugin) {
                        PagePresenter.PresenterRequest request = presenter.createRequest();
                        //设置「操作事件名称」
                        request.command = "key_my_album_export_res";
                        //设置导出的照片数量
                        request.data = pickList.size();
                        presenter.sendRequest(request);
                    }
                    //导出选中的照片
                    ImageSaveHelper.showDeleteDialog(getContext(), pickList, cancelCallback);
                }
            }
        } else if (v == emptyCameraImage) {
            postEvent("click_empty_resource_camera_logo", null);
        }
    }

    /**
     * Both bars and their buttons are built once; enterChooseMode calls this on every entry, and
     * the null check makes later calls do nothing. They are added after the grid, so the
     * FrameLayout draws them on top of it.
     */
    private void initChooseViews(Context context) {
        //顶栏和底栏都未初始化时才创建
        if (topBar == null && bottomBar == null) {
            //初始化「顶部标题栏」
            topBar = new FrameLayout(context);
            topBar.setVisibility(GONE);
            topBar.setBackgroundColor(ThemeColors.getWhiteColor());
            //拦截点击和长按，避免穿透到列表
            topBar.setClickable(true);
            topBar.setLongClickable(true);
            // Height 132 matches the top inset that the grid decoration gives the first row, so at
            // rest the first row starts just below this bar.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    DimensionScaler.fitWidth1920(132));
            addView(topBar, lp);

            //顶栏【取消】按钮
            cancelButton = new TextView(context);
            // clickListener is attached as a touch listener, and its onClick override forwards
            // into this view's onClick.
            cancelButton.setOnTouchListener(clickListener);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            cancelButton.setText(getResources().getString(R.string.cancel));
            cancelButton.setTextColor(Color.BLACK);
            cancelButton.setGravity(Gravity.CENTER);
            lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.BOTTOM;
            lp.leftMargin = DimensionScaler.fitHeight1080(30);
            topBar.addView(cancelButton, lp);

            //顶栏中间已选数量文本
            chosenCountText = new TextView(context);
            chosenCountText.setTextColor(Color.BLACK);
            chosenCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            chosenCountText.setGravity(Gravity.CENTER);
            lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            topBar.addView(chosenCountText, lp);

            //初始化「底部操作栏」
            bottomBar = new FrameLayout(context);
            bottomBar.setVisibility(GONE);
            //拦截点击和长按，避免穿透到列表
            bottomBar.setClickable(true);
            bottomBar.setLongClickable(true);
            bottomBar.setBackgroundColor(ThemeColors.getWhiteColor());
            // Height 146 matches the bottom inset the decoration gives the last row, so the last
            // items can scroll clear of this bar.
            lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    DimensionScaler.fitWidth1920(146));
            lp.gravity = Gravity.BOTTOM;
            addView(bottomBar, lp);

            //底栏左侧「删除按钮」
            deleteButton = new OnOffImageView(
                    context,
                    255,
                    102);
            deleteButton.setImageResource(R.drawable.ic_album_delete);
            ThemeColors.applyShadowColor(context, deleteButton);
            // Starts switched off; the first setPickSize call with a count above zero turns it on.
            deleteButton.setOnOffState(false);
            deleteButton.setOnTouchListener(clickListener);
            lp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(190),
                    DimensionScaler.fitWidth1920(150));
            lp.gravity = Gravity.CENTER_VERTICAL;
            bottomBar.addView(deleteButton, lp);

            //底栏中间「编辑按钮」
            decorateButton = new OnOffImageView(
                    context,
                    255,
                    102);
            decorateButton.setImageResource(R.drawable.ic_album_decorate);
            ThemeColors.applyShadowColor(context, decorateButton);
            decorateButton.setOnOffState(false);
            //点击后发出编辑事件
            decorateButton.setOnTouchListener(clickListener);
            lp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(190),
                    DimensionScaler.fitWidth1920(150));
            lp.gravity = Gravity.CENTER;
            bottomBar.addView(decorateButton, lp);

            //底栏右侧「导出按钮」
            downloadButton = new OnOffImageView(
                    context,
                    255,
                    102);
            downloadButton.setImageResource(R.drawable.ic_album_download);
            ThemeColors.applyShadowColor(context, downloadButton);
            downloadButton.setOnOffState(false);
            downloadButton.setOnTouchListener(clickListener);
            lp = new FrameLayout.LayoutParams(DimensionScaler.fitHeight1080(190),
                    DimensionScaler.fitWidth1920(150));
            // The three buttons sit at the start, centre and end of the bar.
            lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            bottomBar.addView(downloadButton, lp);
        }
    }

    /**
     * Added as the last child at full size, so it covers the grid and both bars. It takes
     * deleteTipsCallback, which initListeners must already have created; before this runs,
     * hideDeleteTips does nothing.
     */
    private void initDeleteTips() {
        //已初始化删除tips布局 - 无需重复添加
        if (deleteTipsLayout == null) {
            deleteTipsLayout = new AlbumDeleteTipsLayout(getContext());
            deleteTipsLayout.setCallback(deleteTipsCallback);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            addView(deleteTipsLayout, lp);
        }
    }

    /**
     * Creates every callback and listener that later views attach. init calls it before
     * initRecyclerView, which needs scrollListener, and before any bar, tips icon or overlay can
     * be built.
     */
    private void initListeners() {
        cancelCallback = () -> exitChooseMode();
        resetCallback = () -> postResetAlbumState();
        deleteTipsCallback = new AlbumDeleteTipsLayout.OnDeleteTipsListener() {
            //删除确认
            @Override
            public void onConfirm(AlbumDeleteTipsLayout v) {
                //设置「操作状态」为「操作中」
                v.setLoading(true);
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null && adapter instanceof MyAlbumItemAdapter) {
                        //获取选中的照片
                        ArrayList<PhotoItem> pickList = ((MyAlbumItemAdapter) adapter).getSelectedItems();
                        if (mediaList != null && pickList != null && pickList.size() > 0) {
                            //从总列表中移除选中的照片
                            mediaList.removeAll(pickList);
                            //选中数量置零，底栏按钮不可用
                            setPickSize(0);
                            //删除选中的照片，完成后由 resetCallback 重置相册状态
                            ImageSaveHelper.deleteImages(getContext(), pickList, resetCallback);
                        }
                    }
                }
            }

            @Override
            public void onCancel(AlbumDeleteTipsLayout v) {
                // Only dismisses the overlay; the selection and choose mode stay as they were.
                v.dismiss();
            }
        };
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //停止滚动时记录首个可见项位置及偏移
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                            // If nothing is visible, view is null and the offset stays 0.
                            int scrollPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                            View view = layoutManager.findViewByPosition(scrollPosition);
                            int scrollOffset = 0;
                            RecyclerView.ItemDecoration decoration = null;
                            int count = recyclerView.getItemDecorationCount();
                            if (count > 0) {
                                // The decoration added last is the grid decoration from
                                // initRecyclerView, the only one this view adds.
                                decoration = recyclerView.getItemDecorationAt(count - 1);
                            }
                            if (view != null) {
                                Rect offsetRect = null;
                                if (decoration != null) {
                                    offsetRect = new Rect();
                                    decoration.getItemOffsets(offsetRect, view, recyclerView, null);
                                }
                                // The decoration's top inset is removed so the offset refers to
                                // the decorated top. Example: with no scroll, a first-row item
                                // whose top equals its top inset T gives T minus T, which is 0,
                                // and restoring with 0 puts the row back in the same place.
                                scrollOffset = view.getTop() - (offsetRect != null ? offsetRect.top : 0);
                            }
                            MyAlbumViewV2.this.scrollPosition = scrollPosition;
                            MyAlbumViewV2.this.scrollOffset = scrollOffset;
                        }
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy moves toward later items: the last visible position is sent as a
                // paging hint and the top bar is asked to hide. A negative dy asks for it to be
                // shown, and a dy of 0 does nothing.
                if (dy > 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        int position = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        postEvent("paging_load_data", position);
                    }
                    if (!chooseMode) {
                        postEvent("show_top_bar", false);
                    }
                } else if (dy < 0) {
                    if (!chooseMode) {
                        postEvent("show_top_bar", true);
                    }
                }
            }
        };
        clickListener = new ScaleViewBase() {
            @Override
            public void onClick(View v) {
                MyAlbumViewV2.this.onClick(v);
            }
        };
        //网格数据回调
        ImageGridPlugin.GridDataCallback dataCallback = new ImageGridPlugin.GridDataCallback() {

            // Replaces the list and hides the progress bar. A new adapter is created only if none
            // exists yet; otherwise the existing one gets the items. The bars are hidden and the
            // recorded scroll position is restored.
            @Override
            public void setItems(ArrayList<PhotoItem> list) {
                mediaList = list;
                loading = false;
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
                updateList(mediaList, getMyAlbumItemAdapter() == null);
                updateBars(false, false);
                //滚动到指定的位置
                scrollToPosition(scrollPosition, scrollOffset);
            }

            @Override
            public void addItems(ArrayList<PhotoItem> list) {
                mediaList = list;
                Handler handler = MyAlbumViewV2.this.handler;
                if (handler != null) {
                    handler.postDelayed(() -> finishLoad(), 30);
                }
            }

            @Override
            public void insertItems(ArrayList<PhotoItem> items) {
                // Appends in place to the current list and hands it to the adapter again; ignored
                // when no list is loaded yet or items is null or empty.
                if (mediaList != null && items != null && items.size() > 0) {
                    mediaList.addAll(items);
                    MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
                    if (adapter != null) {
                        adapter.setItems(mediaList);
                    }
                    updateBars(false, false);
                }
            }

            @Override
            public int getLoadedCount() {
                return mediaList != null ? mediaList.size() : 0;
            }

            @Override
            public void scrollToTop(boolean highlight) {
                RecentSelection.pageOffset = 0;
                RecentSelection.pageCount = 0;
                scrollToPosition(0, 0);
                if (highlight) {
                    ToastUtils.show(getContext(), getContext().getString(R.string.back_to_the_top));
                }
            }

            @Override
            public boolean isSelectableAt(int index) {
                // Returns true only outside choose mode, for a negative index, when the grid
                // cannot scroll up any further. Example: index -1 with the grid at its top gives
                // true, while index 5 always gives false.
                boolean isReachStart = recyclerView != null && index < 0 && !recyclerView.canScrollVertically(index);
                return !chooseMode && isReachStart;
            }

            @Override
            public PhotoItem getItemAt(int position) {
                if (mediaList != null && position >= 0 && position < mediaList.size()) {
                    return mediaList.get(position);
                }
                return null;
            }

            @Override
            public boolean hasMore() {
                // Handles at most one step, checked in order: a visible delete overlay is closed,
                // otherwise choose mode is left with the count reset, otherwise nothing happens
                // and false reports that the call was not consumed.
                boolean consumed = true;
                if (deleteTipsLayout != null && deleteTipsLayout.getVisibility() == VISIBLE) {
                    hideDeleteTips();
                } else if (chooseMode) {
                    setPickSize(0);
                    exitChooseMode();
                } else {
                    consumed = false;
                }
                return consumed;
            }

            @Override
            public void enterChooseMode() {
                // Builds the bars on first use, shows them with a zero count and all buttons off,
                // then switches the adapter to selection mode.
                chooseMode = true;
                initChooseViews(getContext());
                setPickSize(0);
                updateBars(true, true);
                MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
                if (adapter != null) {
                    adapter.setSelectionMode(true);
                }
            }

            @Override
            public ArrayList<PhotoItem> getItems() {
                // Returns the live shared list itself, so a caller's edits show up in this view.
                return mediaList;
            }

            @Override
            public void reloadItems(ArrayList<PhotoItem> storedItems) {
                // A null argument means refresh only: the count is re-synced if in choose mode and
                // every row is rebound. A non-null list always gets a new adapter, which drops the
                // old selection, then the selection is cleared and cancel_choose_mode is posted.
                if (storedItems == null) {
                    MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
                    if (adapter != null) {
                        int count = adapter.getSelectedCount();
                        if (chooseMode) {
                            setPickSize(count);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                mediaList = storedItems;
                updateList(mediaList, true);
                updateBars(false, false);
                MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.setSelectionMode(false);
                }
                scrollToPosition(scrollPosition, scrollOffset);
                postEvent("cancel_choose_mode", null);
            }

            @Override
            public void selectItem(int count) {
                setPickSize(count);
            }

            // Runs on the main handler 30 ms after addItems and repeats the refresh steps of
            // setItems.
            private void finishLoad() {
                loading = false;
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
                updateList(mediaList, getMyAlbumItemAdapter() == null);
                updateBars(false, false);
                scrollToPosition(scrollPosition, scrollOffset);
            }
        };
        // Uses the same registry key as postEvent and saveState; if no ImageGridPlugin is
        // registered there, no data ever reaches this view.
        PagePresenter presenter = PageRegistry.get(RecentSelection.lastRecentId());
        if (presenter != null && presenter instanceof ImageGridPlugin) {
            //注册网格数据回调
            ((ImageGridPlugin) presenter).setDataCallback(dataCallback);
        }
    }

    /**
     * Built on the first updateList when showPhotoTipsMode is false, then shown only while the
     * list is empty.
     */
    private void initAuthorityTips(Context context) {
        //未初始化时才创建
        if (authorityTipsLayout == null) {
            authorityTipsLayout = new LinearLayout(context);
            authorityTipsLayout.setVisibility(GONE);
            //子组件垂直排列
            authorityTipsLayout.setOrientation(LinearLayout.VERTICAL);
            authorityTipsLayout.setBackgroundColor(ThemeColors.getWhiteColor());
            authorityTipsLayout.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.topMargin = DimensionScaler.fitWidth1920(746);
            addView(authorityTipsLayout, lp);

            //提示图标
            ImageView icon = new ImageView(context);
            icon.setImageResource(R.drawable.ic_album_authority_pic);
            ThemeColors.applyShadowColor(context, icon);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DimensionScaler
                    .fitHeight1080(243), DimensionScaler
                    .fitHeight1080(243));
            authorityTipsLayout.addView(icon, iconParams);

            //空相册提示文本
            TextView tips = new TextView(context);
            tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tips.setTextColor(Color.BLACK);
            tips.setText(getResources().getString(R.string.album_empty_photo));
            LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            tipsParams.topMargin = DimensionScaler.fitWidth1920(60);
            authorityTipsLayout.addView(tips, tipsParams);
        }
    }

    /**
     * Built on the first updateList when showPhotoTipsMode is true. Its camera icon uses
     * clickListener, which exists because updateList only runs after init.
     */
    private void initPhotoTips(Context context) {
        //未初始化时才创建
        if (photoTipsLayout == null) {
            photoTipsLayout = new LinearLayout(context);
            photoTipsLayout.setVisibility(GONE);
            //子组件垂直排列
            photoTipsLayout.setOrientation(LinearLayout.VERTICAL);
            photoTipsLayout.setBackgroundColor(ThemeColors.getWhiteColor());
            photoTipsLayout.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            lp.topMargin = DimensionScaler.fitWidth1920(642);
            addView(photoTipsLayout, lp);

            //空相册提示文本
            TextView tips = new TextView(context);
            tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tips.setTextColor(Color.BLACK);
            tips.setText(getResources().getString(R.string.album_show_photo_tips));
            LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            photoTipsLayout.addView(tips, tipsParams);

            emptyCameraImage = new ImageView(context);
            emptyCameraImage.setImageResource(R.drawable.ic_album_my_empty);
            ThemeColors.applyShadowColor(context, emptyCameraImage);
            //点击图标发出拍照事件
            emptyCameraImage.setOnTouchListener(clickListener);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DimensionScaler
                    .fitHeight1080(243), DimensionScaler
                    .fitHeight1080(243));
            photoTipsLayout.addView(emptyCameraImage, iconParams);
        }
    }

    private void initRecyclerView(Context context) {
        recyclerView = new RecyclerView(context);
        // Without change animations, rebinding rows after a selection change redraws them in place
        // instead of cross-fading.
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            //关闭条目变更动画
            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.getItemAnimator().setChangeDuration(0L);
        //三列纵向网格
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3, LinearLayout.VERTICAL, false));
        recyclerView.addOnScrollListener(scrollListener);
        // Gives each item insets by its adapter position. Example with 3 columns and 7 items:
        // items 0 to 2 get the bar-sized top inset and the rest get 6. Positions 1 and 4 (middle
        // column) get left 2, positions 2 and 5 (right column) get left 4, and the remainder is 1,
        // so only item 6 gets the bar-sized bottom inset. With 6 items the remainder is 0 and
        // items 3 to 5 get it.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getAdapter() != null) {
                    int itemCount = parent.getAdapter().getItemCount();
                    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                        //最后一行的条目数（整行时为0）
                        int remainder = itemCount % spanCount;
                        int itemIndex = parent.getChildAdapterPosition(view);
                        if (itemIndex >= 0 && itemIndex < spanCount) {
                            //第一行留出顶栏高度
                            outRect.top = DimensionScaler.fitWidth1920(132);
                        } else {
                            outRect.top = DimensionScaler.fitWidth1920(6);
                        }
                        if ((itemIndex + spanCount-1) % spanCount == 0) {
                            outRect.left = DimensionScaler.fitHeight1080(2);
                        } else if ((itemIndex + 1) % spanCount == 0) {
                            outRect.left = DimensionScaler.fitHeight1080(4);
                        }

                        //最后一行留出底栏高度
                        if (remainder == 0) {
                            if (itemIndex >= itemCount - spanCount && itemIndex < itemCount) {
                                outRect.bottom = DimensionScaler.fitWidth1920(146);
                            }
                        } else {
                            if (itemIndex >= itemCount - remainder && itemIndex < itemCount) {
                                outRect.bottom = DimensionScaler.fitWidth1920(146);
                            }
                        }
                    }
                }
            }
        });

        FrameLayout.LayoutParams recyclerLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        addView(recyclerView, recyclerLayoutParams);

        //加载进度条，居中显示
        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        progressParams.gravity = Gravity.CENTER;
        addView(progressBar, progressParams);
    }

    /**
     * 退出选择模式
     */
    private void exitChooseMode() {
        // Leaves the count text and button states as they were; hasMore calls setPickSize(0) first
        // when it needs them reset.
        chooseMode = false;
        //隐藏顶栏和底栏
        updateBars(false, false);
        MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
        if (adapter != null) {
            //清空选择项
            adapter.clearSelection();
            adapter.setSelectionMode(false);
        }
        postEvent("cancel_choose_mode", null);
    }

    private void resetAlbumState() {
        // Runs after deletion. mediaList has already lost the deleted items, so updateList with
        // the existing adapter shows the empty tips if nothing is left. It then closes the overlay
        // and asks for page data from the last visible position to fill the grid again.
        chooseMode = false;
        updateList(mediaList, false);
        updateBars(false, false);
        MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
        if (adapter != null) {
            adapter.clearSelection();
            adapter.setSelectionMode(false);
        }
        hideDeleteTips();
        postEvent("cancel_choose_mode", null);
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                //按最后可见的位置请求分页数据
                int position = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                postEvent("paging_load_data", position);
            }
        }
    }

    private void postResetAlbumState() {
        // Copies the field to a local first, so a handler that is still null just skips the reset.
        Handler h = handler;
        if (h != null) {
            h.post(() -> resetAlbumState());
        }
    }

    private void scrollToPosition(int position, int offset) {
        // Skipped while the grid is GONE, which updateList sets for an empty list.
        if (recyclerView != null && recyclerView.getVisibility() != GONE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager)layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * 向当前网格页面分发事件
     * @param event 事件名称
     * @param data 事件数据
     */
    private void postEvent(String event, Object data) {
        // Commands sent through here include cancel_choose_mode, edit_btn_click, paging_load_data,
        // show_top_bar and click_empty_resource_camera_logo. They are dropped when no
        // ImageGridPlugin is registered or createRequest returns null.
        PagePresenter presenter = PageRegistry.get(RecentSelection.lastRecentId());
        if (presenter != null && presenter instanceof ImageGridPlugin) {
            PagePresenter.PresenterRequest request = presenter.createRequest();
            if (request != null) {
                request.command = event;
                request.data = data;
                presenter.sendRequest(request);
            }
        }
    }

    /**
     * 更新顶栏和底栏的显示状态
     * @param topVal 是否显示顶栏
     * @param bottomVal 是否显示底栏
     */
    private void updateBars(boolean topVal, boolean bottomVal) {
        // The bars are null until the first enterChooseMode, so earlier calls change nothing.
        if (topBar != null) {
            topBar.setVisibility(topVal ? VISIBLE : GONE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(bottomVal ? VISIBLE : GONE);
        }
    }

    /**
     * 获取列表的相册适配器
     * @return 适配器，不存在时为 null
     */
    private MyAlbumItemAdapter getMyAlbumItemAdapter() {
        // Null before the first updateList creates an adapter; setItems, finishLoad and onEvent
        // use that null to decide whether to build one.
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof MyAlbumItemAdapter) {
                return (MyAlbumItemAdapter) adapter;
            }
        }
        return null;
    }

    /**
     * Example: 0 turns every button off, 1 turns all three on, and 3 turns delete and export on
     * with edit off; the count text shows the same number.
     */
    private void setPickSize(int size) {
        if (chosenCountText != null) {
            chosenCountText.setText(getResources().getString(R.string.hasChosen, size));
        }
        //编辑只在选中一张时可用
        if (decorateButton != null) {
            decorateButton.setOnOffState(size == 1);
        }
        if (downloadButton != null) {
            downloadButton.setOnOffState(size > 0);
        }
        if (deleteButton != null) {
            deleteButton.setOnOffState(size > 0);
        }
    }

    private void updateList(ArrayList<PhotoItem> items, boolean newAdapter) {
        // With a null list the tips, grid visibility and adapter all stay unchanged.
        if (items == null) {
            return;
        }
        //相册是否有数据
        boolean available = items.size() > 0;

        //空相册提示布局
        if (showPhotoTipsMode) {
            initPhotoTips(getContext());
            if (photoTipsLayout != null) {
                photoTipsLayout.setVisibility(available ? GONE : VISIBLE);
            }
        } else {
            initAuthorityTips(getContext());
            if (authorityTipsLayout != null) {
                authorityTipsLayout.setVisibility(available ? GONE : VISIBLE);
            }
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(available ? VISIBLE : GONE);
            // A new adapter starts with no selection, because selection is held by the adapter.
            // When newAdapter is false and there is no adapter yet, the items are not shown.
            if (newAdapter) {
                MyAlbumItemAdapter adapter = new MyAlbumItemAdapter();
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
                if (adapter != null) {
                    adapter.setItems(items);
                }
            }
        }
    }

    /**
     * Loading is cleared before dismissing because onConfirm set it and showing the overlay again
     * from onClick does not reset it.
     */
    private void hideDeleteTips() {
        if (deleteTipsLayout != null) {
            //设置「操作状态」为「非操作中」
            deleteTipsLayout.setLoading(false);
            deleteTipsLayout.dismiss();
        }
    }

    /**
     * The order matters: the handler must exist before any delayed refresh, and the listeners
     * before the grid that attaches scrollListener.
     */
    public void init() {
        loading = true;
        handler = new Handler(Looper.getMainLooper());
        initListeners();
        //初始化循环器
        initRecyclerView(getContext());
    }

    //事件回调处理
    public void onEvent(int eventType, HashMap<String, Object> info) {
        // Handles only event type 18 whose key_media_list is a list; the cast to a PhotoItem list
        // is not checked. When album_restore_status is true, the position saved in RecentSelection
        // replaces the last recorded scroll before it is restored.
        if (eventType == 18 && info != null) {
            Object obj;
            obj = info.get("key_media_list");
            if (obj instanceof ArrayList) {
                mediaList = (ArrayList<PhotoItem>)obj;
                updateList(mediaList, getMyAlbumItemAdapter() == null);
                updateBars(false, false);
                obj = info.get("album_restore_status");
                if (obj instanceof Boolean && (Boolean) obj) {
                    // 恢复上次保存的滚动位置
                    scrollPosition = RecentSelection.pageCount;
                    scrollOffset = RecentSelection.pageOffset;
                }
                scrollToPosition(scrollPosition, scrollOffset);
                postEvent("cancel_choose_mode", null);
            }
        }
    }

    /**
     * The tips mode changes only when key 2000 holds a Boolean, but the scroll position is read
     * from RecentSelection even when data is null.
     */
    public void setInitData(SparseArray<Object> data) {
        Object obj;
        if (data != null) {
            obj = data.get(2000);
            if (obj instanceof Boolean) {
                showPhotoTipsMode = (boolean)obj;
            }
        }
        scrollPosition = RecentSelection.pageCount;
        scrollOffset = RecentSelection.pageOffset;
    }

    /**
     * flag decides only whether the current position is saved to RecentSelection. Both the data
     * callback and the scroll listener are always detached, so the presenter's pushes and scroll
     * tracking stop reaching this view.
     */
    public void saveState(boolean flag) {
        if (flag) {
            RecentSelection.pageCount = scrollPosition;
            RecentSelection.pageOffset = scrollOffset;
        }
        PagePresenter presenter = PageRegistry.get(RecentSelection.lastRecentId());
        if (presenter != null && presenter instanceof ImageGridPlugin) {
            ((ImageGridPlugin)presenter).setDataCallback(null);
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }
}
