/*
 * Hosts the album grid: a three-column RecyclerView backed by SystemAlbumItemAdapter, a loading
 * spinner, and one of two lazily built placeholders for an empty list. setInitData picks the
 * placeholder, the media type and the saved scroll position. init builds the listeners, the grid
 * callbacks and the RecyclerView, in that order. The AlbumListPlugin of the most recent folder
 * then drives the view through the AlbumGridView callbacks; each one swaps or extends the items
 * list, refreshes the adapter and reapplies the remembered scroll position. Scrolling and logo
 * taps travel back to that plugin as command requests through postEvent, while detachAlbum saves
 * the position and withdraws the callbacks.
 */
package com.elnenor.album;

import android.content.Context;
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

import com.elnenor.album.photocache.AlbumMedia;
import com.elnenor.album.picker.AlbumListPlugin;
import com.elnenor.album.picker.FolderState;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.ToastUtils;

import java.util.ArrayList;

/**
 * @Desc 相册视图的View
 */
public class SystemAlbumViewV2 extends FrameLayout {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout authorityLayout;
    private LinearLayout emptyTipsLayout;
    private ImageView emptyLogoView;

    /**
     * The list last handed to the adapter. It is volatile so that a write made in a callback is
     * seen when the delayed runnable in addItems reads it on the main looper.
     */
    private volatile ArrayList<AlbumMedia> items;

    private Handler handler;
    private boolean loading;
    private int mediaType;
    /**
     * scrollPosition and scrollOffset are the first visible adapter position and its pixel offset.
     * The scroll listener updates them when scrolling stops, and every refresh reapplies them.
     */
    private int scrollPosition;
    private int scrollOffset;
    /**
     * Set by setInitData. True uses the empty-tips layout with the tappable logo; false uses the
     * authority layout.
     */
    private boolean showEmptyTips;

    private RecyclerView.OnScrollListener scrollListener;
    private ScaleViewBase emptyClickListener;

    public SystemAlbumViewV2(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns null until an adapter has been installed or while the RecyclerView is not built. The
     * grid callbacks use this null to tell refreshItems to create a new adapter.
     */
    private SystemAlbumItemAdapter getSystemAlbumItemAdapter() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof SystemAlbumItemAdapter) {
                return (SystemAlbumItemAdapter) adapter;
            }
        }
        return null;
    }

    /**
     * 刷新页面
     */
    private void refreshItems(ArrayList<AlbumMedia> items, boolean newAdapter) {
        // A null list leaves every view as it is; an empty one switches to the placeholder.
        if (items == null) {
            return;
        }
        boolean empty = items.size() <= 0;
        // The chosen placeholder is built on first use and is only toggled afterwards. It shows
        // when the list is empty and hides otherwise.
        if (showEmptyTips) {
            initEmptyTipsLayout(getContext());
            if (emptyTipsLayout != null) {
                emptyTipsLayout.setVisibility(empty ? VISIBLE : GONE);
            }
        } else {
            initAuthorityLayout(getContext(), mediaType);
            if (authorityLayout != null) {
                authorityLayout.setVisibility(empty ? VISIBLE : GONE);
            }
        }

        if (recyclerView != null) {
            // Hiding the grid for an empty list also makes scrollToPosition skip, so callers
            // refresh first and scroll second.
            recyclerView.setVisibility(empty ? GONE : VISIBLE);
            // A new adapter is made only when asked. Otherwise the installed one is refilled, and
            // with none installed the list is not shown.
            if (newAdapter) {
                SystemAlbumItemAdapter adapter = new SystemAlbumItemAdapter();
                adapter.setItems(items);
                recyclerView.setAdapter(adapter);
            } else {
                SystemAlbumItemAdapter adapter = getSystemAlbumItemAdapter();
                if (adapter != null) {
                    adapter.setItems(items);
                }
            }
        }
    }

    private void initListeners() {
        //列表滚动的事件处理，用于分页加载
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The position is sampled only once scrolling settles, not on every frame of a
                // fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                        int firstPosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        View viewByPosition = layoutManager.findViewByPosition(firstPosition);
                        int top = 0;
                        //移除顶部间距
                        int itemDecorationCount = recyclerView.getItemDecorationCount();
                        // The last added decoration is taken as the source of the top gap.
                        // initRecyclerView adds exactly one, the grid spacing decoration.
                        RecyclerView.ItemDecoration topDecoration = null;
                        if (itemDecorationCount > 0) {
                            topDecoration = recyclerView.getItemDecorationAt(itemDecorationCount - 1);
                        }
                        if (viewByPosition != null) {
                            Rect outRect = new Rect();
                            if (topDecoration != null) {
                                // The state argument is null here. The grid decoration reads only
                                // the adapter, layout manager and child position, so the offsets
                                // match those used in layout.
                                topDecoration.getItemOffsets(outRect, viewByPosition, recyclerView, null);
                            }
                            // Subtracting the top inset measures from the cell's spaced top edge.
                            // For example, a first-row cell resting with its top at the scaled 132
                            // gap stores offset 0.
                            top = viewByPosition.getTop() - outRect.top;
                        }
                        scrollPosition = firstPosition;
                        scrollOffset = top;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the content scrolls down, every scroll step asks for the next page,
                // passing the last visible position, so the plugin gets this request repeatedly
                // during one swipe. Each step also hides the top bar. Scrolling back shows the
                // bar, and a dy of 0 sends nothing.
                if (dy > 0) {
                    //加载下一页
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        int lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        postEvent("paging_load_data", lastVisibleItemPosition);
                    }
                    //隐藏 top bar
                    postEvent("show_top_bar", false);
                } else if (dy < 0) {
                    postEvent("show_top_bar", true);
                }
            }
        };

        //空页面 logo 的点击事件
        emptyClickListener = new ScaleViewBase() {
            @Override
            public void g(View v) {
                // Touches on any other view using this listener are ignored.
                if (v == emptyLogoView) {
                    postEvent("click_empty_resource_camera_logo", null);
                }
            }
        };

        AlbumListPlugin.AlbumGridView gridView = new AlbumListPlugin.AlbumGridView() {

            // Replaces the list at once and hides the spinner. It creates the adapter on the first
            // delivery and then restores the saved position.
            @Override
            public void setItems(ArrayList<AlbumMedia> items) {
                SystemAlbumViewV2.this.items = items;
                loading = false;
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
                refreshItems(SystemAlbumViewV2.this.items, getSystemAlbumItemAdapter() == null);
                scrollToPosition(scrollPosition, scrollOffset);
            }

            @Override
            public void addItems(ArrayList<AlbumMedia> items) {
                SystemAlbumViewV2.this.items = items;
                if (handler != null) {
                    // The refresh runs 50 ms later on the main looper and reads the field at that
                    // moment, so if a newer list arrives in between, the newer one is shown.
                    handler.postDelayed(() -> {
                        loading = false;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        SystemAlbumViewV2.this.refreshItems(SystemAlbumViewV2.this.items, getSystemAlbumItemAdapter() == null);
                        SystemAlbumViewV2.this.scrollToPosition(scrollPosition, scrollOffset);
                    }, 50);
                }
            }

            @Override
            public void insertItems(ArrayList<AlbumMedia> items) {
                // Appends to the current list in place and rebinds. It is ignored when there is no
                // current list or the batch is empty. The adapter holds that same list, so it
                // already contains the new entries before setItems notifies.
                if (SystemAlbumViewV2.this.items != null && items != null && items.size() > 0) {
                    SystemAlbumViewV2.this.items.addAll(items);
                    SystemAlbumItemAdapter adapter = getSystemAlbumItemAdapter();
                    if (adapter != null) {
                        adapter.setItems(SystemAlbumViewV2.this.items);
                    }
                }
            }

            @Override
            public int getLoadedCount() {
                // Here items is the outer field, since this method takes no parameter.
                return items != null ? items.size() : 0;
            }

            @Override
            public void scrollToTop(boolean showTip) {
                // Both fields are zeroed so that later refreshes also land at the top. The second
                // argument reads scrollPosition, which is 0 at this point.
                scrollPosition = scrollOffset = 0;
                scrollToPosition(scrollPosition, scrollPosition);
                if (showTip){
                    ToastUtils.show(getContext(), getContext().getString(R.string.back_to_the_top));
                }
            }

            @Override
            public boolean isSelectableAt(int direction) {
                // True only for an upward direction when the grid is already at its top and cannot
                // scroll further up.
                return recyclerView != null && direction < 0 && !recyclerView.canScrollVertically(direction);
            }

            @Override
            public void setFolderItems(ArrayList<AlbumMedia> items) {
                // The old list is emptied before the field changes, and the adapter still refers
                // to it until refreshItems hands over the new one.
                if (SystemAlbumViewV2.this.items != null) {
                    SystemAlbumViewV2.this.items.clear();
                }
                SystemAlbumViewV2.this.items = items;
                // Passes false, so this only refills an adapter that setItems or addItems already
                // created.
                refreshItems(SystemAlbumViewV2.this.items, false);
                scrollOffset = 0;
                scrollPosition = 0;
                scrollToPosition(scrollPosition, scrollPosition);
            }

            @Override
            public void updateItems(ArrayList<AlbumMedia> items, boolean scrollToTop) {
                if (SystemAlbumViewV2.this.items != null) {
                    SystemAlbumViewV2.this.items.clear();
                }
                SystemAlbumViewV2.this.items = items;
                refreshItems(SystemAlbumViewV2.this.items, false);
                // Without scrollToTop, the position saved by the scroll listener is reapplied to
                // the new list.
                if (scrollToTop) {
                    scrollPosition = 0;
                    scrollOffset = 0;
                }
                scrollToPosition(scrollPosition, scrollOffset);
            }
        };

        //把视图的实例传递给其他页
        int folder = FolderState.lastRecentFolder();
        PagePresenter presenter = PageRegistry.get(folder);
        // The callbacks are registered only if the most recent folder has an AlbumListPlugin
        // presenter; otherwise nothing feeds this view.
        if (presenter != null && presenter instanceof AlbumListPlugin) {
            ((AlbumListPlugin) presenter).setGridView(gridView);
        }

    }

    /**
     * Built once, so mediaType is read only at that moment and later changes do not alter the
     * caption. A value of 2 picks the album_empty_video text, and any other value picks the photo
     * text.
     */
    private void initAuthorityLayout(Context context, int mediaType){
        if (authorityLayout == null) {
            authorityLayout = new LinearLayout(context);
            authorityLayout.setVisibility(GONE);
            authorityLayout.setOrientation(LinearLayout.VERTICAL);
            authorityLayout.setBackgroundColor(0xFFFFFFFF);
            authorityLayout.setGravity(Gravity.CENTER);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = DimensionScaler.fitWidth1920(746);
            addView(authorityLayout, params);

            ImageView authorityIcon = new ImageView(context);
            authorityIcon.setImageResource(R.drawable.ic_album_authority_pic);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(243), DimensionScaler.fitHeight1080(243));
            authorityLayout.addView(authorityIcon, descParams);

            TextView descView = new TextView(context);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            descView.setTextColor(0xFF585858);
            String caption = mediaType == 2 ? getResources().getString(R.string.album_empty_video) : getResources().getString(R.string.album_empty_photo);
            descView.setText(caption);
            LinearLayout.LayoutParams gotoSetParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            gotoSetParams.topMargin = DimensionScaler.fitWidth1920(60);
            authorityLayout.addView(descView, gotoSetParams);
        }
    }

    private void initEmptyTipsLayout(Context context) {
        if (emptyTipsLayout == null) {
            emptyTipsLayout = new LinearLayout(context);
            emptyTipsLayout.setVisibility(GONE);
            emptyTipsLayout.setOrientation(LinearLayout.VERTICAL);
            emptyTipsLayout.setBackgroundColor(0xFFFFFFFF);
            emptyTipsLayout.setGravity(Gravity.CENTER);
            LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = DimensionScaler.fitWidth1920(642);
            addView(emptyTipsLayout, params);

            TextView emptyTipsTV = new TextView(context);
            emptyTipsTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            emptyTipsTV.setTextColor(0x33FFFFFF);
            String caption = getResources().getString(R.string.album_show_photo_tips);
            emptyTipsTV.setText(caption);
            LinearLayout.LayoutParams emptyTipsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            emptyTipsLayout.addView(emptyTipsTV, emptyTipsParams);

            emptyLogoView = new ImageView(context);
            emptyLogoView.setImageResource(R.drawable.ic_album_my_empty);
            // Uses the listener built in initListeners, which reacts only to this logo.
            emptyLogoView.setOnTouchListener(emptyClickListener);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(DimensionScaler.fitHeight1080(243), DimensionScaler.fitHeight1080(243));
            emptyTipsLayout.addView(emptyLogoView, descParams);
        }
    }

    private void initRecyclerView(Context context) {
        recyclerView = new RecyclerView(context);
        // Turns off change animations so the full rebinds from setItems do not cross-fade cells;
        // the change duration is zeroed as well.
        if (recyclerView.getItemAnimator() != null &&
                recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        //禁用item动画
        recyclerView.getItemAnimator().setChangeDuration(0L);
        // Three columns, vertical. The spacing decoration and the scroll listener both act only
        // when the layout manager is a GridLayoutManager.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getAdapter() != null) {
                    int itemCount = parent.getAdapter().getItemCount();
                    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                    if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                        int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                        // remain is the number of cells in a partly filled last row, or 0 when the
                        // last row is full.
                        int remain = itemCount % spanCount;
                        int childAdapterPosition = parent.getChildAdapterPosition(view);
                        // The first row gets a larger top gap than every row after it.
                        if (childAdapterPosition >= 0 && childAdapterPosition < spanCount) {
                            outRect.top = DimensionScaler.fitWidth1920(132);
                        } else {
                            outRect.top = DimensionScaler.fitWidth1920(6);
                        }
                        // With three columns, positions 1, 4, 7 (middle column) get left 2 and
                        // positions 2, 5, 8 (right column) get left 4. The left column gets no
                        // left inset.
                        if ((childAdapterPosition + spanCount - 1) % spanCount == 0) {
                            outRect.left = DimensionScaler.fitHeight1080(2);
                        } else if ((childAdapterPosition + 1) % spanCount == 0) {
                            outRect.left = DimensionScaler.fitHeight1080(4);
                        }
                        // Only the last row gets the bottom gap. For example, 7 items give remain
                        // 1, so only position 6 gets it; 6 items give remain 0, so positions 3 to
                        // 5 do.
                        if (remain == 0) {
                            //正好填满的最后一行
                            if (childAdapterPosition >= itemCount - spanCount && childAdapterPosition < itemCount) {
                                outRect.bottom = DimensionScaler.fitWidth1920(146);
                            }
                        } else {
                            if (childAdapterPosition >= itemCount - remain && childAdapterPosition < itemCount) {
                                outRect.bottom = DimensionScaler.fitWidth1920(146);
                            }
                        }
                    }
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(recyclerView, params);

        // Added after the RecyclerView so it draws above it. It stays visible until the first
        // setItems or addItems refresh hides it.
        progressBar = new ProgressBar(context);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.CENTER;
        addView(progressBar, progressParams);
    }

    /**
     * Skipped while the grid is GONE, which refreshItems sets for an empty list.
     */
    private void scrollToPosition(int position, int offset) {
        if (recyclerView != null && recyclerView.getVisibility() != GONE) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(position, offset);
            }
        }
    }

    /**
     * Sends a command and payload to the AlbumListPlugin of the most recent folder. Nothing is
     * sent if there is no such plugin or it returns no request.
     */
    private void postEvent(String event, Object data) {
        //把事件传出去
        int folder = FolderState.lastRecentFolder();
        PagePresenter presenter = PageRegistry.get(folder);
        if (presenter != null && presenter instanceof AlbumListPlugin) {
            PagePresenter.PresenterRequest scrollToTopRequest = presenter.createRequest();
            if (scrollToTopRequest != null) {
                scrollToTopRequest.command = event;
                scrollToTopRequest.data = data;
                presenter.sendRequest(scrollToTopRequest);
            }
        }
    }

    /**
     * From the camera, scrollPosition goes to FolderState.photoOffset and scrollOffset to
     * photoIndex. setInitData reads them back in the same pairing, so the position survives a
     * rebuild. The callbacks are then withdrawn by handing null to the plugin, but only for a
     * positive folder value.
     */
    public void detachAlbum(boolean isFromCamera) {
        if (isFromCamera) {
            //把当前的滚动位置记录到全局状态里
            FolderState.photoOffset = scrollPosition;
            FolderState.photoIndex = scrollOffset;
        }
        int folder = FolderState.lastRecentFolder();
        if (folder > 0) {
            PagePresenter presenter = PageRegistry.get(folder);
            if (presenter != null && presenter instanceof AlbumListPlugin) {
                ((AlbumListPlugin) presenter).setGridView(null);
            }
        }
    }

    /**
     * The main-looper handler is created before initListeners registers the callbacks that post to
     * it. The listeners exist before the RecyclerView, which takes the scroll listener.
     */
    public void init() {
        loading = true;
        handler = new Handler(Looper.getMainLooper());
        initListeners();
        initRecyclerView(getContext());
    }

    /**
     * Key 1000 holds a Boolean for showEmptyTips and key 1001 an Integer for mediaType; values of
     * other types are ignored. With a null map, the saved scroll position is not restored either.
     */
    public void setInitData(SparseArray<Object> data) {
        if (data != null) {
            Object tips = data.get(1000);
            if (tips != null && tips instanceof Boolean) {
                showEmptyTips = (boolean) tips;
            }
            Object type = data.get(1001);
            if (type != null && type instanceof Integer) {
                mediaType = (int) type;
            }

            //恢复全局状态里记录的滚动位置
            scrollPosition = FolderState.photoOffset;
            scrollOffset = FolderState.photoIndex;
        }
    }

}
