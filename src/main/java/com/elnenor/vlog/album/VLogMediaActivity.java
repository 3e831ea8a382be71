/*
 * Lets the user pick images and videos from device albums in two tabs, arrange them in an ordered
 * sequence of slots, and then turn that sequence into rhythm data for VLogPreviewEditActivity.
 * Each tab's MediaLoader first loads its albums, onAlbumsLoaded picks an album and asks for its
 * media, and onMediaLoaded hands the resulting PagedList to that tab's MediaPageLayout. Tapping a
 * cell goes through addMediaToSlot, which fills the selected or trailing empty slot and returns
 * its index for a fly-in animation; appendEmptySlot then keeps an empty slot at the tail. Pressing
 * next starts a FaceTrackThread whose worker-thread callbacks are posted to the UI thread to drive
 * MediaHandleDialog. When the dialog completes, openPreview builds the intent, and the jump waits
 * for onResume if the activity is paused.
 */
package com.elnenor.vlog.album;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Outline;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsStore;
import app.dialog.ValueHolder;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AbsDragAdapter;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album2.widget.HorizontalTabLayout;
import com.elnenor.album2.widget.SlidingViewPager;
import com.elnenor.album2.widget.TabLayout;
import com.elnenor.booting.SocialLaunchHelper;
import com.elnenor.camera21.R;
import com.elnenor.framework.ModuleBaseActivity;
import com.elnenor.mediastore.MediaLoader;
import com.elnenor.mediastore.model.Album;
import com.elnenor.mediastore.model.Media;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.utils.DefaultPressScaleListener;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.TimeLogger;
import com.elnenor.utils.ToastUtils;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.MusicRhythmData;
import com.elnenor.videotemplatelibs.template.bean.MusicTemplateBean;
import com.elnenor.videotemplatelibs.template.bean.OrderType;
import com.elnenor.vlog.album.widget.DefaultItemConfig;
import com.elnenor.vlog.album.widget.VLogAdapter;
import com.elnenor.vlog.album.widget.VLogEditView;
import com.elnenor.vlog.album.widget.VLogListContainer;
import com.elnenor.vlog.previewedit.VLogPreviewEditActivity;
import com.elnenor.vlog.previewedit.data.CartoonAvatarManager;
import com.elnenor.vlog.previewedit.data.MusicSegment;
import com.elnenor.vlog.previewedit.data.PreviewEditState;
import com.elnenor.vlog.track.FaceDetectImage;
import com.elnenor.vlog.track.FaceTrackThread;
import com.elnenor.vlog.track.FilterPicker;
import com.elnenor.vlog.track.ImageCache;
import com.elnenor.vlog.track.TrackOptions;
import com.elnenor.vlog.widget.LoadMode;
import com.elnenor.vlog.widget.MediaHandleDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频处理页-vlog模块-vlog素材库页面
 * <p>
 * 按文件夹浏览手机中的图片和视频，选中的素材组成序列，点击“下一步”后分析素材并进入{@link VLogPreviewEditActivity}。
 * 启动Intent中带有已选素材时，恢复原有素材序列。
 */
public class VLogMediaActivity extends ModuleBaseActivity {

    // 底部EditView（控制“下一步”等）
    VLogEditView editView;
    // 分页容器
    SlidingViewPager viewPager;
    // 中间TabLayout（切换媒体类别）
    HorizontalTabLayout tabLayout;
    // 底部容器
    FrameLayout bottomBar;
    /**
     * Root FrameLayout built in onCreate and used as the content view; the album layout is
     * inflated into it.
     */
    FrameLayout container;
    // 所有Tab
    TabLayout allTab;
    // 视频Tab
    TabLayout videoTab;
    // 文件夹列表
    RecyclerView folderList;
    /**
     * Created lazily on the first onFolderShow for the all tab, and released through clearData in
     * finish.
     */
    AlbumFolderAdapter folderAdapter;
    // 已选素材序列的适配器
    VLogAdapter mediaAdapter;
    // 选中素材时飞入序列的动画视图
    ImageView animationView;
    /**
     * Wraps mediaAdapter in the bottom area and reports drag start and end so the top mask can
     * fade in and out.
     */
    VLogListContainer listContainer;
    // 顶部
    RelativeLayout topBar;
    ImageView backButton;
    // 黑色mask
    View topBarMask;
    /**
     * Album list for type 4, replaced in place by onAlbumsLoaded; the folder adapter is given this
     * same list object.
     */
    List<Album> albums = new ArrayList<>();
    // 所有媒体加载器
    MediaLoader allMediaLoader;
    // 视频媒体加载器
    MediaLoader videoMediaLoader;
    // 分页适配器
    BasePagerAdapter pagerAdapter;
    // 两个tab
    TabSlot[] tabSlots = {new TabSlot(4, null), new TabSlot(1, null)};
    // 在文件夹切换动画过程中，屏蔽部分操作
    private boolean folderAnimating;
    /**
     * Type of the visible page, taken from tabSlots through typeAt in onPageSelected; selectAlbum
     * does nothing unless it is 4.
     */
    private int currentType = 4;
    /**
     * Index into albums of the folder shown in the all tab; -1 means none has been chosen yet, so
     * onAlbumsLoaded picks index 0 and loads its media.
     */
    private int selectedAlbumIndex = -1;
    // 启动Intent中带入的素材缓存
    @Nullable
    HashMap<String, ImageCache> sourceVideoMap;
    /**
     * Set once by compareAndSet in loadMedia, so each loader's loadAlbums runs at most once,
     * however many times its page is selected.
     */
    private AtomicBoolean allLoadStarted = new AtomicBoolean(false);
    /**
     * Same once-only guard as allLoadStarted, for videoMediaLoader.
     */
    private AtomicBoolean videoLoadStarted = new AtomicBoolean(false);
    // 页面暂停时待执行的跳转
    @Nullable
    private Intent pendingIntent = null;
    /**
     * Set together with pendingIntent when startActivitySafely runs while paused; onResume only
     * replays the jump when both are set.
     */
    private boolean pendingJump = false;
    /**
     * Keeps tab selection, tab expansion and pager position in step, and starts the first load for
     * a page when it is selected.
     */
    private HorizontalTabLayout.OnLayoutPageChangeListener pageChangeListener = new HorizontalTabLayout.OnLayoutPageChangeListener() {
        @Override
        public void onTabClick(@NonNull View view, int position) {
            // Read before the loop below changes selection, so it tells whether the tapped tab was
            // already the selected one.
            boolean selected = view.isSelected();
            // 同步状态
            int childCount = tabLayout.getTabLayoutSize();
            // Selects only the tapped tab and collapses every other expanded tab, so at most one
            // folder panel stays open.
            for (int i = 0; i < childCount; i++) {
                View childView = tabLayout.getTabView(i);
                if (childView != null) {
                    boolean matches = childView == view;
                    childView.setSelected(matches);
                    if (!matches) {
                        TabLayout tab = (TabLayout) childView;
                        if (tab.isExpanded()) {
                            tab.collapse();
                        }
                    }
                }
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(position, true);
            }
            // A tap on the tab that was already selected toggles its folder panel; a tap on a
            // different tab only switches pages.
            if (selected) {
                // 相同tab，切换折叠展开状态。
                TabLayout activeTab = (TabLayout) view;
                if (activeTab.isExpanded()) {
                    activeTab.collapse();
                } else {
                    // 当前页没有数据时不展开
                    TabSlot tabSlot = getSlotAt(position);
                    // Does not expand while the page adapter has no items, so an empty page gets
                    // no folder panel.
                    if (tabSlot != null && tabSlot.holder != null && tabSlot.holder.getAdapter() != null && tabSlot.holder.getAdapter().getItemCount() == 0) {
                        return;
                    }
                    activeTab.expand();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // 同步所有子视图的切换状态
            final int childCount = tabLayout.getTabLayoutSize();
            // Keeps the selected tab in step with swipes as well as taps.
            for (int i = 0; i < childCount; i++) {
                View v = tabLayout.getTabView(i);
                if (v != null) {
                    v.setSelected(i == position);
                }
            }
            // tabSlots maps positions to types, so position 0 gives 4 and position 1 gives 1;
            // loadMedia ignores repeat calls for a type that has already started.
            currentType = typeAt(position);
            // 加载数据
            if (currentType == 4) {
                loadMedia(4);
            } else if (currentType == 1) {
                loadMedia(1);
            }
        }
    };
    /**
     * Shared by both tabs; onFolderShow ignores any tab other than allTab.
     */
    private TabLayout.FolderListener folderShowListener = (tabLayout, show) -> onFolderShow(tabLayout, show);
    // 进度对话框，提示正在分析素材
    MediaHandleDialog progressDialog;
    /**
     * Keeps the screen on while the analysis dialog is visible; dismissListener clears the flag
     * again.
     */
    private DialogInterface.OnShowListener showListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };
    /**
     * Ties the dialog's lifecycle to trackTask: cancelling stops the thread and drops both
     * references, and completion opens the preview with the thread's results.
     */
    private MediaHandleDialog.HandleListener dialogCallback = new MediaHandleDialog.HandleListener() {
        @Override
        public void onCancel(MediaHandleDialog dialog) {
            // Nulls the field after dismissing, so the next showProgressDialog builds a fresh
            // dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Interrupts and resets the thread before dropping it, so a later completion callback
            // finds no task and opens no preview.
            if (trackTask != null) {
                trackTask.interrupt();
                trackTask.reset();
                trackTask = null;
            }
        }

        @Override
        public void onComplete(MediaHandleDialog dialog) {
            dialog.dismiss();
            progressDialog = null;
            // openPreview needs non-null detect images; without them the dialog closes and the
            // user stays on this page.
            if (trackTask != null && trackTask.getDetectImages() != null) {
                openPreview(
                        trackTask.getDetectImages(),
                        trackTask.getImageCacheMap(),
                        trackTask.getMusicData()
                );
            }
        }

        @Override
        public void onStart(MediaHandleDialog dialog) {

        }
    };
    // 素材分析任务
    FaceTrackThread trackTask;
    /**
     * Starts the analysis of the current sequence; it is attached to editView only while
     * setNextEnabled(true) is in effect.
     */
    private DefaultPressScaleListener nextClickListener = new DefaultPressScaleListener() {
        // The time of the last click, whether accepted or rejected. For example, clicks at 0, 1000
        // and 2000 ms: the first is accepted, the second is rejected and moves this to 1000, so
        // the third (1000 ms later) is rejected too; a click at 2600 would be accepted.
        private long lastClickTime;

        @Override
        public void onClick(View v) {
            long currTime = System.currentTimeMillis();
            // Rejected clicks still update lastClickTime, so a steady series of taps less than 1.5
            // s apart keeps being ignored.
            if (currTime - lastClickTime < 1500L) {
                lastClickTime = currTime;
                return;
            }
            lastClickTime = currTime;

            // The whole sequence, including the empty tail slot, is passed on; an empty adapter
            // does nothing.
            final ArrayList<AbsAdapter.ItemInfo> items = mediaAdapter.getItems();
            if (items == null || items.isEmpty()) return;
            VLogMediaActivity.this.showToast(R.string.视频处理页_vlog素材库页_Vlog生成预览);

            // A task from an earlier click is interrupted and reset before a new one replaces it
            // in the field.
            if (trackTask != null) {
                trackTask.interrupt();
                trackTask.reset();
            }
            // 传入随机背景音乐位置
            TrackOptions options = new TrackOptions();
            // Each preference key falls back to -1 when it is missing, so a first run passes -1
            // for both options.
            int themeId = PrefsStore.isAbsent(VLogMediaActivity.this, "saved_music_theme_id") ? -1 : PrefsStore.getInt(VLogMediaActivity.this, "saved_music_theme_id");
            int resId = PrefsStore.isAbsent(VLogMediaActivity.this, "saved_music_res_id") ? -1 : PrefsStore.getInt(VLogMediaActivity.this, "saved_music_res_id");
            options.count = themeId;
            options.index = resId;
            // A new thread for each click; the listener below and startWithItems must be set up on
            // this instance before it runs.
            trackTask = new FaceTrackThread(VLogMediaActivity.this, options);

            // Every callback here runs on the worker thread, so UI work goes through
            // runOnUiThread, either directly or through postLoadProgress and showProgress.
            trackTask.setListener(new FaceTrackThread.TrackListener() {
                @Override
                @WorkerThread
                public void onProgress3(FaceTrackThread thread, LoadMode mode, int prog) {
                    postLoadProgress(mode, prog);
                }

                @Override
                @WorkerThread
                public void onStart(FaceTrackThread thread) {
                    // showProgress posts to the UI thread, so the dialog may appear after
                    // prepareResources has already started.
                    showProgress();
                    CartoonAvatarManager.getInstance().prepareResources(VLogMediaActivity.this);
                }

                @Override
                @WorkerThread
                public void onComplete(
                        FaceTrackThread thread,
                        ArrayList<FaceDetectImage> images,
                        MusicSegment musicData
                ) {
                    // Reports progress 1 in process mode; the dialog turns that into its own
                    // onComplete, which is what opens the preview.
                    postLoadProgress(LoadMode.process, 1);
                }
            });
            // The items list is the adapter's live list, not a copy made here.
            trackTask.startWithItems(items);
        }
    };
    private AbsAdapter.OnItemClickListener itemClickListener = new AbsAdapter.OnItemClickListener() {
        @Override
        public void onItemSelected(AbsAdapter.ItemInfo itemInfo, int pos) {
            // Recounts the filled slots so the next button and the tip count follow the adapter's
            // selection changes.
            refreshSelection();
        }

        @Override
        public void onItemPressed(AbsAdapter.ItemInfo itemInfo, int pos) {
        }

        @Override
        public void onItemReleased(AbsAdapter.ItemInfo itemInfo, int pos) {

        }
    };
    private AbsDragAdapter.DragListener dragListener = new AbsDragAdapter.DragListener() {
        @Override
        public void onDragStart(AbsDragAdapter.ItemInfo itemInfo, int pos) {
            // Disables next while an item is being dragged; refreshSelection in onDragEnd or
            // onDragCancel turns it back on when media remains.
            setNextEnabled(false);
        }

        @Override
        public void onDragEnd(AbsDragAdapter.ItemInfo itemInfo, int removedPosition) {
            // The dragged item has been dropped out of the list, so its media is cleared first and
            // no longer counts as selected.
            VLogAdapter.ItemInfo removedItem = (VLogAdapter.ItemInfo) itemInfo;
            removedItem.setMedia(null);

            final ArrayList<AbsAdapter.ItemInfo> safeList = mediaAdapter.getItems();
            // With several items the slot is removed; with a single item the slot is kept and
            // redrawn empty, so the sequence never becomes an empty list.
            if (safeList.size() > 1) {
                mediaAdapter.removeItem(removedPosition);
            } else {
                mediaAdapter.notifyItemChanged(removedPosition);
            }
            refreshSelection();
            // After a removal the last item may be filled, so this restores the empty tail slot.
            appendEmptySlot();
        }

        @Override
        public void onDragCancel(AbsDragAdapter.ItemInfo itemInfo, int removedPosition) {
            // A cancelled drag redraws every item, which puts the dragged item back in its
            // original place.
            mediaAdapter.notifyDataSetChanged();
            refreshSelection();
        }

        @Override
        public void onItemMoved(AbsDragAdapter.ItemInfo itemInfo, int fromPosition, int toPosition) {

        }
    };
    // 所有媒体监听器。
    private MediaLoader.MediaListener allMediaListener = new MediaLoader.MediaListener<Media>() {
        @Override
        public void onMediaPaged(@NonNull PagedList<Media> medias) {
            // Both media listeners route into onMediaLoaded with the type of their tab, which
            // picks the slot to update.
            onMediaLoaded(4, medias);
        }
    };
    // 视频
    private MediaLoader.MediaListener videoMediaListener = new MediaLoader.MediaListener<Media>() {
        @Override
        public void onMediaPaged(@NonNull PagedList<Media> medias) {
            onMediaLoaded(1, medias);
        }
    };
    // 所有相册
    private MediaLoader.AlbumListener allAlbumListener = new MediaLoader.AlbumListener<Album>() {
        @Override
        public void onAlbumsLoaded(@NonNull List<Album> albumList) {
            VLogMediaActivity.this.onAlbumsLoaded(4, albumList);
        }
    };
    // 视频相册
    private MediaLoader.AlbumListener videoAlbumListener = new MediaLoader.AlbumListener<Album>() {
        @Override
        public void onAlbumsLoaded(@NonNull List<Album> albumList) {
            VLogMediaActivity.this.onAlbumsLoaded(1, albumList);
        }
    };
    /**
     * Handles cell taps and long-press previews from both MediaPageLayout pages.
     */
    private MediaPageLayout.MediaPageListener slotAnimListener = new MediaPageLayout.MediaPageListener() {
        @Override
        public void onCellSelected(MediaCell cell, int position, Media media) {
            // 模拟动画，从MediaCell的位置到VLogAdapter的item位置
            int targetIndex = addMediaToSlot(media);
            if (targetIndex >= 0) {
                animationView.setScaleX(1.0f);
                animationView.setScaleY(1.0f);
                animationView.setAlpha(1.0f);
                animationView.setImageDrawable(cell.getDrawable());
                int[] cellLoc = new int[2];
                cell.getLocationOnScreen(cellLoc);
                // Screen coordinates are used at both ends, so animationView is assumed to sit at
                // the screen origin with no translation of its own.
                int[] targetLoc = mediaAdapter.getItemLocation(targetIndex);
                AnimatorSet animatorSet = new AnimatorSet();
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.0f);
                valueAnimator.setDuration(250);

                valueAnimator.addUpdateListener(animation -> {
                    float ratio = (float) animation.getAnimatedValue();
                    // The size shrinks linearly from a quarter of the screen width to the
                    // adapter's item width. For example, with a width of 1080 and an itemWidth of
                    // 150, it goes from 270 at ratio 0 to 270 + (150 - 270) * 0.5 = 210 at ratio
                    // 0.5, and to 150 at the end.
                    int width = (int) (DisplayUtils.screenWidth / 4 + (mediaAdapter.config.itemWidth - DisplayUtils.screenWidth / 4) * ratio);
                    ViewGroup.LayoutParams layoutParams = animationView.getLayoutParams();
                    layoutParams.width = width;
                    layoutParams.height = width;
                    animationView.setLayoutParams(layoutParams);
                });

                ObjectAnimator transXAnimator = ObjectAnimator.ofFloat(animationView, "translationX", cellLoc[0], targetLoc[0]);
                transXAnimator.setDuration(250);

                ObjectAnimator transYAnimator = ObjectAnimator.ofFloat(animationView, "translationY", cellLoc[1], targetLoc[1]);
                transYAnimator.setDuration(250);

                // The fade starts at 200 ms and lasts 50 ms, so it ends together with the 250 ms
                // move and resize.
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(animationView, "alpha", 1.0f, 0);
                alphaAnimator.setStartDelay(200);
                alphaAnimator.setDuration(50);

                // The listener is added after start(), but the end callback still fires because
                // the set runs for 250 ms on the main looper.
                animatorSet.playTogether(valueAnimator, transXAnimator, transYAnimator, alphaAnimator);
                animatorSet.start();

                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Adds the empty tail slot only once the thumbnail has landed, and then
                        // redraws the newly selected slot.
                        appendEmptySlot();
                        mediaAdapter.notifyItemChanged(mediaAdapter.getSelectedPosition());
                    }
                });
            }
        }

        @Override
        public void onCellPreview(MediaCell cell, ArrayList<Media> medias, int pos, Media media) {
            VLogMediaActivity.this.showToast(R.string.视频处理页_vlog素材库页_素材预览);
            // 跳转到素材预览页面
            // 首先获取当前VLog素材的个数
            int count = 0;
            final ArrayList<AbsAdapter.ItemInfo> safeItems = mediaAdapter.getItems();
            // Counts only slots that hold media, so the empty tail slot is excluded from
            // current_selected_count.
            int itemCount = safeItems.size();
            for (int i = 0; i < itemCount; i++) {
                VLogAdapter.ItemInfo safeItem = (VLogAdapter.ItemInfo) safeItems.get(i);
                if (safeItem != null && safeItem.getMedia() != null) {
                    ++count;
                }
            }
            HashMap<String, Object> map = new HashMap<>();
            // 将查阅的媒体集合和当前打开的索引值，附加到ValueHolder上
            map.put("all_medias", medias);
            // The browser reads the media list, start index and count from ValueHolder, not from
            // intent extras, so the list is never serialized.
            map.put("current_index", pos);
            // 已选vlog媒体数
            map.put("current_selected_count", count);
            // Replaces whatever ValueHolder held; onActivityResult reads it back and then clears
            // it.
            ValueHolder.getInstance().setValue(map);
            Intent intent = new Intent(VLogMediaActivity.this, VLogMediaBrowserActivity.class);
            // 转移到VLogMediaBrowserActivity
            startActivityForResult(intent, getRequestCode());
        }
    };

    // 当选中文件夹后
    private void selectAlbum(Album album, int pos) {
        // Folder selection applies only to the all-media tab and only once its loader exists.
        if (currentType != 4 || allMediaLoader == null) return;
        // Stored so that a later onAlbumsLoaded shows this folder's name instead of resetting to
        // index 0.
        selectedAlbumIndex = pos;
        final TabSlot tabSlot = findSlot(4);
        // Scrolls the page to the top before new media arrives, so the new folder opens at its
        // start.
        if (tabSlot != null && tabSlot.holder != null && tabSlot.holder.getRecyclerView() != null) {
            RecyclerView recyclerView = tabSlot.holder.getRecyclerView();
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
        // Results come back asynchronously through allMediaListener into onMediaLoaded for type 4.
        allMediaLoader.loadAlbumMedia(album, 0);
        toggleFolderList(false);
        // A null album gives an empty tab title.
        setTabTitle(album != null ? album.getName() : "", 4);
        setFolderTabChecked(false, 4);
    }

    // 当显示文件夹
    private void onFolderShow(TabLayout tabLayout, boolean show) {
        // Only the all tab has a folder list; show requests from videoTab are ignored.
        if (tabLayout != allTab) return;
        // Built on first use, since folderList is not needed until the panel is opened.
        if (folderAdapter == null) {
            folderAdapter = new AlbumFolderAdapter(albums, (album, pos) -> selectAlbum(album, pos));
            folderList.setLayoutManager(new LinearLayoutManager(VLogMediaActivity.this, LinearLayoutManager.VERTICAL, false));
            folderList.setAdapter(folderAdapter);
        }
        // Sets the list again on every show, which also reconnects it after clearData.
        folderAdapter.setAlbums(albums);
        toggleFolderList(show);
    }

    // 加载初始媒体
    private void loadInitialMedia() {
        this.loadMedia(4);
    }

    // 当选择进度更新
    private void onLoadProgress(LoadMode mode, int prog) {
        // Progress arriving after the dialog is gone or was cancelled is dropped.
        if (progressDialog != null) {
            progressDialog.updateProgress(mode, prog);
        }
    }

    private int getRequestCode() {
        return 1311;
    }

    // 安全的启动下一个活动
    private void startActivitySafely(Intent intent) {
        // While the activity is paused, the jump waits for the next onResume.
        if (paused) {
            // Only the latest intent is kept; a second jump while paused replaces the first.
            pendingJump = true;
            pendingIntent = intent;
            return;
        }
        // The page finishes right after the jump, so going back from the editor does not return
        // here.
        startActivity(intent);
        finish();
    }

    // 当处理取消时
    private void onProgressCancel(View v) {
        if (progressDialog != null) {
            progressDialog.cancelHandle();
        }
    }

    // 显示进度
    private void showProgressDialog() {
        // The dialog and its listeners are built once and reused until onCancel or onComplete
        // clears the field.
        if (progressDialog == null) {
            progressDialog = new MediaHandleDialog(this);
            progressDialog.setCancelListener(v -> onProgressCancel(v));
            progressDialog.setListener(dialogCallback);
            progressDialog.setOnShowListener(showListener);
            progressDialog.setOnDismissListener(dismissListener);
            // Not cancelable by back press or outside touch; cancelling goes through the cancel
            // button, onProgressCancel and cancelHandle.
            progressDialog.setCancelable(false);
        }
        // Several calls to showProgress produce only one visible dialog.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    // 添加媒体到槽位并返回seq
    private int addMediaToSlot(Media media) {
        // Returns the index of the slot that received the media, or -1 when it was rejected;
        // callers use -1 to skip the animation.
        if (media == null) return -1;
        // Checks that the file exists before the GIF check, so a missing path shows the path
        // message even for a name ending in .gif.
        if (!FileUtil.isExistingFile(media.getPath())) {
            ToastUtils.show(this, "图片/视频路径为空或不存在");
            return -1;
        }
        // Only .gif and .GIF endings are rejected; a name like .Gif passes.
        if (!android.text.TextUtils.isEmpty(media.getPath()) && (media.getPath().endsWith(".gif") || media.getPath().endsWith(".GIF"))) {
            ToastUtils.show(this, "无法支持GIF动图");
            return -1;
        }
        this.showToast(R.string.视频处理页_vlog素材库页_选择素材);
        ArrayList<AbsAdapter.ItemInfo> items = mediaAdapter.getItems();
        // 选中位置
        int selectedIndex = mediaAdapter.getSelectedPosition();
        // A selection of -1 gives no item here, which leads to the branch that fills the tail of
        // the list.
        VLogAdapter.ItemInfo emptyItem = (VLogAdapter.ItemInfo) mediaAdapter.getItem(selectedIndex);
        boolean hasEmpty = false;
        int targetIndex = -1;
        // 选中item
        if (emptyItem != null) {
            // Records whether the selected slot was empty before this call; when an existing item
            // is overwritten, the selection stays where it is.
            hasEmpty = emptyItem.getMedia() == null;
            VLogAdapter.MediaInfo mediaInfo = VLogAdapter.MediaInfo.fromMedia(media);
            emptyItem.setMedia(mediaInfo);
            mediaAdapter.notifyItemChanged(selectedIndex);
            // 从左到右，选中的下一个为空的item
            boolean foundEmpty = false;
            int count = items.size();
            // Moves the selection to the first empty slot from the left. For example, with [A,
            // empty(selected), empty] filled at 1, the selection moves to 2.
            for (int i = 0; i < count; i++) {
                VLogAdapter.ItemInfo item = (VLogAdapter.ItemInfo) items.get(i);
                if (item.getMedia() == null) {
                    mediaAdapter.selectPosition(i);
                    foundEmpty = true;
                    break;
                }
            }
            // When the filled slot was the last empty one, the selection is cleared, so the next
            // tap falls into the else branch and fills or appends at the end.
            if (!foundEmpty && hasEmpty) {
                mediaAdapter.clearSelection();
            }
            // The animation goes to the slot that was filled, not to the newly selected one.
            targetIndex = selectedIndex;
        } else {
            // With no selection, only the last slot is reused when it is empty; otherwise a new
            // item is appended. For example, [A, B] becomes [A, B, C] and 2 is returned.
            if (mediaAdapter.getItems().size() == 1) {
                // 只有一个元素
                VLogAdapter.ItemInfo itemInfo = (VLogAdapter.ItemInfo) mediaAdapter.getItem(0);
                if (itemInfo.getMedia() == null) {
                    itemInfo.setMedia(VLogAdapter.MediaInfo.fromMedia(media));
                    itemInfo.setCanDrop(true);
                    itemInfo.setCanDrag(true);
                    mediaAdapter.notifyItemChanged(0);
                    hasEmpty = true;
                }
            } else {
                // 2个或更多元素的情况，取最后一个元素
                int index = mediaAdapter.getItems().size() - 1;
                VLogAdapter.ItemInfo itemInfo = (VLogAdapter.ItemInfo) mediaAdapter.getItem(index);
                if (itemInfo.getMedia() == null) {
                    itemInfo.setMedia(VLogAdapter.MediaInfo.fromMedia(media));
                    itemInfo.setCanDrop(true);
                    itemInfo.setCanDrag(true);
                    mediaAdapter.notifyItemChanged(index);
                    hasEmpty = true;
                }
            }
            // Appended items take the default drag and drop flags of a new ItemInfo; the canDrag
            // and canDrop setters are only called for reused slots.
            if (!hasEmpty) {
                // 没有空位时，在末尾追加一个元素
                VLogAdapter.ItemInfo itemInfo = new VLogAdapter.ItemInfo();
                itemInfo.setMedia(VLogAdapter.MediaInfo.fromMedia(media));
                mediaAdapter.insertItem(mediaAdapter.getItems().size(), itemInfo);
            }
            // In this branch the target is always the last index, because either the last slot was
            // filled or a new one was appended after it.
            targetIndex = mediaAdapter.getItems().size() - 1;
        }
        refreshSelection();
        // 返回有效的seq
        return targetIndex;
    }

    // 相册列表加载完成
    private void onAlbumsLoaded(int type, @NonNull List<Album> albumList) {
        // Type 4 keeps the album list and the folder choice; type 1 always loads the first album's
        // media and keeps no list.
        if (type == 4) {
            albums.clear();
            albums.addAll(albumList);
            // 更新当前tab的文字
            Album selectedAlbum = null;
            // An empty list skips the media load and only shows the empty state, so the page
            // adapter keeps its previous data.
            final boolean notEmpty = !albumList.isEmpty();
            if (notEmpty) {
                // Only the first delivery triggers a load; later deliveries with an index already
                // set update the title but request no media.
                if (selectedAlbumIndex == -1) {
                    // 默认第一个
                    if (allMediaLoader != null) {
                        selectedAlbumIndex = 0;
                        selectedAlbum = albumList.get(0);
                        allMediaLoader.loadAlbumMedia(selectedAlbum, 0);
                    }
                } else if (selectedAlbumIndex >= 0) {
                    // 根据上一次选择加载
                    if (albumList.size() > selectedAlbumIndex) {
                        // An index past the end of a shorter list leaves the title unchanged.
                        selectedAlbum = albumList.get(selectedAlbumIndex);
                    }
                }
                if (selectedAlbum != null) {
                    setTabTitle(selectedAlbum.getName(), 4);
                }
            } else {
                // 设置空相册
                final TabSlot slot = findSlot(4);
                // The holder may be null if the page has been destroyed, and then nothing is
                // shown.
                if (slot != null && slot.holder != null) {
                    slot.holder.showEmpty(true);
                }
            }
        } else if (type == 1) {
            final boolean notEmpty = !albumList.isEmpty();
            if (notEmpty) {
                if (videoMediaLoader != null) {
                    // The video tab has no folder picker, so its media always comes from the first
                    // album in the list.
                    videoMediaLoader.loadAlbumMedia(albumList.get(0), 0);
                }
            } else {
                // 设置空相册
                final TabSlot slot = findSlot(1);
                if (slot != null && slot.holder != null) {
                    slot.holder.showEmpty(true);
                }
            }
        }
    }

    // 在UI线程上打开预览
    @UiThread
    private void openPreview(
            @NonNull ArrayList<FaceDetectImage> images,
            @Nullable HashMap<String, ImageCache> imageCacheMap,
            @Nullable MusicSegment musicData
    ) {
        // Returns early with a message when the analysis kept no images, for example when the
        // chosen files were deleted.
        ArrayList<Image> rhythmImages = new ArrayList<>();
        int totalDuration = 0;
        int count = images.size();
        if (count == 0) {
            ToastUtils.show(this, "所选的素材已被删除");
            return;
        }
        for (int i = 0; i < count; i++) {
            final Image safeImage = images.get(i).getEx();
            // A clip with an end set adds its clip duration; otherwise it adds from start to the
            // full duration. For example, a duration of 5000 with start 1000 adds 4000.
            totalDuration += safeImage.getEnd() > 0 ? safeImage.getClipDuration() : (safeImage.getDuration() - safeImage.getStart());
            rhythmImages.add(safeImage);
        }

        // The filter choice depends on the aspect ratio detected over the whole set, so it must
        // run after the list is complete.
        FilterPicker.applyRandomFilters(rhythmImages, PreviewEditState.detectRatio(rhythmImages));

        // 生成VLog音乐数据
        MusicRhythmData rhythmData = new MusicRhythmData();
        rhythmData.orderType = OrderType.ORDER;
        rhythmData.images = rhythmImages;
        rhythmData.templateData = new MusicTemplateBean();
        // Music is attached only when the resource file exists; otherwise the editor gets template
        // data with no music.
        if (musicData != null && musicData.getRes() != null && ResourceUtils.fileExists(musicData.getRes().getMusicRes())) {
            rhythmData.templateData.music = musicData.getRes().getMusicRes();
            rhythmData.templateData.duration = musicData.getPosition();
            // 设置音乐裁剪参数
            rhythmData.musicStartTime = 0;
            // A position of 0 or less uses the total clip duration; otherwise the shorter of the
            // two. For example, position 8000 with total 12000 gives 8000, and with total 6000
            // gives 6000.
            rhythmData.musicDuration = musicData.getPosition() <= 0 ? totalDuration : (totalDuration > musicData.getPosition() ? musicData.getPosition() : totalDuration);
        }
        // 进入vlog编辑页面
        Intent intent = new Intent(this, VLogPreviewEditActivity.class);
        intent.putExtra("preview_edit_video_data", rhythmData);
        SocialLaunchHelper.copyIntentExtras(this, intent);
        // Media caches from the start intent are merged over the analysis caches, so on a shared
        // key the value from sourceVideoMap wins.
        HashMap<String, ImageCache> cacheMap = imageCacheMap;
        if (sourceVideoMap != null) {
            if (cacheMap == null) {
                cacheMap = new HashMap<>(sourceVideoMap);
            } else {
                cacheMap.putAll(sourceVideoMap);
            }
        }
        if (cacheMap != null) {
            intent.putExtra("preview_source_video_map", cacheMap);
        }
        // These values pass on the random music choice so the editor can use it again.
        if (musicData != null) {
            intent.putExtra("random_music_theme_id", musicData.getStartSecond());
            intent.putExtra("random_music_res_id", musicData.getSelectDuration());
        }
        // Clears any queued jump so that only this intent can be replayed.
        pendingJump = false;
        pendingIntent = null;
        // Activity已暂停时，等onResume再跳转
        startActivitySafely(intent);
    }

    // 媒体加载任务完成
    private void onMediaLoaded(int type, @NonNull PagedList<Media> medias) {
        // A result for a page whose holder was destroyed is dropped; the loader does not retry.
        final TabSlot tabSlot = findSlot(type);
        if (tabSlot == null || tabSlot.holder == null) {
            return;
        }
        // 显示隐藏
        tabSlot.holder.showEmpty(medias.isEmpty());
        // The empty state is set before the adapter check, so it updates even when no list is
        // submitted.
        PagedListAdapter adapter = tabSlot.holder.getAdapter();
        if (adapter == null) return;
        TimeLogger.logVerbose("@@", "onMediaUpdateImpl type:" + type + ", page_size:" + medias.size());
        // PagedListAdapter diffs against the previous list, so folder switches update in place.
        adapter.submitList(medias);
    }

    // 发送一个加载进度，传递给UI线程
    private void postLoadProgress(LoadMode mode, int prog) {
        // Worker-thread progress reaches the dialog only through this post to the UI thread.
        runOnUiThread(() -> onLoadProgress(mode, prog));
    }

    // 在序列末尾，添加一个空媒体序列
    private void appendEmptySlot() {
        // Adds an empty, non-draggable slot only when the last item holds media, so repeat calls
        // never stack empty slots; an empty adapter gets none.
        int safeSize = mediaAdapter.getItems().size();
        if (safeSize > 0 && ((VLogAdapter.ItemInfo) mediaAdapter.getItems().get(safeSize - 1)).getMedia() != null) {
            // 最后一项有数据
            final VLogAdapter.ItemInfo emptySlot = new VLogAdapter.ItemInfo();
            emptySlot.setCanDrag(false);
            emptySlot.setCanDrop(false);
            emptySlot.setMedia(null);
            mediaAdapter.insertItem(safeSize, emptySlot);
        }
    }

    // 设置tab的文字
    private void setTabTitle(String text, int type) {
        // Types other than 4 and 1 leave both titles unchanged.
        if (type == 4 && allTab != null) {
            allTab.setTitle(text);
        }
        if (type == 1 && videoTab != null) {
            videoTab.setTitle(text);
        }
    }

    // 设置下一步完成按钮状态
    private void setNextEnabled(boolean enabled) {
        // The listener is detached when disabled, so taps on next do nothing with zero selected
        // media or while dragging.
        if (enabled) {
            editView.setChooseState(true);
            editView.setOnNextClickListener(nextClickListener);
        } else {
            editView.setChooseState(false);
            editView.setOnNextClickListener(null);
        }
    }

    // 设置编辑框的提示文字
    private void setTipCount(int count) {
        editView.setTipState(count);
    }

    boolean isFolderListVisible() {
        return folderList.getVisibility() == View.VISIBLE;
    }

    void toggleFolderList(boolean expanded) {
        // A toggle requested while the panel is animating is dropped, not queued; folderAnimating
        // is set when the animation starts.
        if (folderAnimating) return;

        ObjectAnimator angleAnimator;
        // Slides between -height and 0, so the panel must already have been laid out for the
        // distance to be non-zero.
        if (expanded) {
            angleAnimator = ObjectAnimator.ofFloat(folderList, "translationY", -folderList.getHeight(), 0);
        } else {
            angleAnimator = ObjectAnimator.ofFloat(folderList, "translationY", 0, -folderList.getHeight());
        }
        angleAnimator.setDuration(200);
        angleAnimator.setInterpolator(new DecelerateInterpolator());
        // Paging is turned off while the panel is open and back on after it has slid away, so the
        // pages cannot be swiped under the folder list.
        angleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                folderAnimating = true;
                if (expanded) {
                    folderList.setVisibility(View.VISIBLE);
                    if (viewPager != null) {
                        viewPager.setScrollEnable(false);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After opening, the pager adapter is refreshed, so pages are created or redrawn
                // under the panel.
                if (expanded) {
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                } else {
                    folderList.setVisibility(View.GONE);
                    if (viewPager != null) {
                        viewPager.setScrollEnable(true);
                    }
                }
                // Cleared only at the end, so a second toggle is ignored for the whole 200 ms.
                folderAnimating = false;
            }
        });
        angleAnimator.start();
    }

    // 显示进度
    private void showProgress() {
        // Called from the worker thread's onStart, so the dialog is created and shown on the UI
        // thread.
        runOnUiThread(() -> showProgressDialog());
    }

    // 设置文件夹Tab状态
    private void setFolderTabChecked(boolean checked, int type) {
        if (type == 4 && allTab != null) {
            // Expands or collapses only when the state differs, so repeat calls do not restart the
            // tab's own animation.
            if (allTab.isExpanded() != checked) {
                if (checked) {
                    allTab.expand();
                } else {
                    allTab.collapse();
                }
            }
        }
        if (type == 1 && videoTab != null) {
            if (videoTab.isExpanded() != checked) {
                if (checked) {
                    videoTab.expand();
                } else {
                    videoTab.collapse();
                }
            }
        }
    }

    /**
     * Counts the adapter's current items; updateSelectionState also runs on the start list in
     * onCreate before it is given to the adapter.
     */
    private void refreshSelection() {
        updateSelectionState(mediaAdapter.getItems());
    }

    /**
     * The next button is on when at least one slot holds media, and the tip shows that count. For
     * example, [A, B, empty] enables next with count 2.
     */
    private void updateSelectionState(@NonNull ArrayList<AbsAdapter.ItemInfo> items) {
        int selected = 0;
        int total = items.size();
        for (int i = 0; i < total; i++) {
            VLogAdapter.ItemInfo safeItem = (VLogAdapter.ItemInfo) items.get(i);
            if (safeItem.getMedia() != null) {
                selected++;
            }
        }
        // Items must all be VLogAdapter.ItemInfo, since each one is cast without a check.
        if (selected > 0) {
            setNextEnabled(true);
        } else {
            setNextEnabled(false);
        }
        setTipCount(selected);
    }

    // 创建媒体加载器
    @NonNull
    MediaLoader createMediaLoader(int type) {
        // Each loader gets its filters and its own pair of listeners, which is how results are
        // told apart by type later.
        MediaLoader mediaLoader = new MediaLoader<>(this);
        if (type == 4) {
            // The type 4 loader sets a sort order; the type 1 loader also includes other media.
            mediaLoader.setMinDuration(3);
            mediaLoader.setIncludeImages(true);
            mediaLoader.setIncludeGifs(true);
            mediaLoader.setMinSize(4.0F);
            mediaLoader.setSortOrder("所有");
            mediaLoader.setIncludeVideos(true);
            mediaLoader.addMediaListener(allMediaListener);
            mediaLoader.addAlbumListener(allAlbumListener);
        } else if (type == 1) {
            mediaLoader.setMinDuration(2);
            mediaLoader.setIncludeVideos(true);
            mediaLoader.setIncludeImages(true);
            mediaLoader.setIncludeGifs(true);
            mediaLoader.setMinSize(4.0F);
            mediaLoader.setIncludeOthers(true);
            mediaLoader.addMediaListener(videoMediaListener);
            mediaLoader.addAlbumListener(videoAlbumListener);
        }
        return mediaLoader;
    }

    @Nullable
    private MediaPageLayout createSlotHolder(int type) {
        // Any type other than 4 or 1 gives null, which createPage returns as the page view.
        if (type == 4) {
            return new MediaPageLayout(this, 4, slotAnimListener);
        } else if (type == 1) {
            return new MediaPageLayout(this, 1, slotAnimListener);
        }
        return null;
    }

    // 读取音乐数据
    @Nullable
    private MusicRhythmData readMusicData(Intent intent) {
        // A missing extra or a null value gives null, which onCreate treats as starting with an
        // empty sequence.
        if (intent == null || !intent.hasExtra("preview_edit_video_data")) return null;
        Object host = intent.getSerializableExtra("preview_edit_video_data");
        if (host == null) return null;
        return (MusicRhythmData) host;
    }

    private HashMap<String, ImageCache> readSourceVideoMap(Intent intent) {
        if (intent == null || !intent.hasExtra("preview_source_video_map")) return null;
        Object host = intent.getSerializableExtra("preview_source_video_map");
        // Any value that is not a HashMap is ignored; the entry types are not checked.
        if (!(host instanceof HashMap)) return null;
        return (HashMap<String, ImageCache>) host;
    }

    @Nullable
    private TabSlot findSlot(int type) {
        // Returns the first slot with a matching type, or null when no slot has it.
        for (TabSlot tabSlot : tabSlots) {
            if (tabSlot.type == type) {
                return tabSlot;
            }
        }
        return null;
    }

    @Nullable
    private TabSlot getSlotAt(int position) {
        // Positions past the end give null; a negative position is not checked and throws
        // ArrayIndexOutOfBoundsException.
        if (tabSlots.length > position) {
            return tabSlots[position];
        }
        return null;
    }

    private int typeAt(int position) {
        // No bounds check; callers pass pager positions, which are within tabSlots.
        return tabSlots[position].type;
    }

    // 开始加载媒体数据
    private void loadMedia(int type) {
        TimeLogger.logVerbose("@@", "initLoadMedia : type:" + type);
        if (type == 4) {
            // compareAndSet makes the first call win even if two calls race, so loadAlbums runs
            // once per loader.
            if (allLoadStarted.compareAndSet(false, true)) {
                if (allMediaLoader != null) {
                    allMediaLoader.loadAlbums();
                }
            }
        } else if (type == 1) {
            if (videoLoadStarted.compareAndSet(false, true)) {
                if (videoMediaLoader != null) {
                    videoMediaLoader.loadAlbums();
                }
            }
        }
    }

    @Override
    public void finish() {
        // Cleanup runs after super.finish(), so the loaders and adapters are released while the
        // activity is still on its way out.
        super.finish();
        overridePendingTransition(0, R.anim.animated_slide_bottom_out);
        // 释放所有数据
        if (allMediaLoader != null) {
            allMediaLoader.release();
        }
        if (videoMediaLoader != null) {
            videoMediaLoader.release();
        }

        // Drops the sequence so that nothing from this page stays in the adapter.
        if (mediaAdapter != null) {
            mediaAdapter.clearItems();
        }
        if (pagerAdapter != null) {
            pagerAdapter.onPagesChanged();
        }
        if (folderAdapter != null) {
            folderAdapter.clearData();
        }
        showToastLong(R.string.拍照_视频页_Vlog素材库页);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only the browser's request code is handled; the ValueHolder payload is read and then
        // cleared so that a later result cannot reuse it.
        if (requestCode == getRequestCode()) {
            Object result = ValueHolder.getInstance().getValue();
            // 用完清空
            ValueHolder.getInstance().clearValue();
            // The browser returns its chosen media under add_media; any other shape is ignored and
            // nothing is added.
            if (result instanceof HashMap) {
                Object addMedia = ((HashMap<String, Object>) result).get("add_media");
                if (addMedia instanceof Media) {
                    addMediaToSlot((Media) addMedia);
                    // Added without the fly-in animation, so the empty tail slot is restored
                    // directly here.
                    appendEmptySlot();
                }
            }
        }
        // Called last, so base-class handling also runs for this request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder panel and collapses the all tab; only the next back
        // press leaves the page.
        if (isFolderListVisible()) {
            toggleFolderList(false);
            setFolderTabChecked(false, 4);
            return;
        }
        VLogMediaActivity.this.showToast(R.string.视频处理页_vlog素材库页_返回);
        super.onBackPressed();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setNeedRefresh(true);

        showToastCentered(R.string.拍照_视频页_Vlog素材库页);

        // 根布局
        container = new FrameLayout(this);
        container.setBackgroundColor(0xFFFFFFFF);
        FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Pushes the content below the status bar when DisplayUtils reports that an offset is
        // needed.
        if (DisplayUtils.needStatusBarOffset) {
            containerLP.topMargin = DisplayUtils.getStatusBarHeight(this);
        }
        container.setLayoutParams(containerLP);
        setContentView(container);

        // attachToRoot is true, so the returned view is container itself and all the lookups below
        // search the whole tree.
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_21_vlog_media_album, container, true);

        // 黑色mask
        topBarMask = rootView.findViewById(R.id.top_bar_mask);
        // Semi-transparent black, kept at alpha 0 until a drag in listContainer fades it in.
        topBarMask.setBackgroundColor(0xB2000000);
        topBarMask.setAlpha(0);

        // 顶部的组件
        topBar = rootView.findViewById(R.id.rl_top_bar);
        backButton = rootView.findViewById(R.id.iv_back);
        backButton.setOnTouchListener(new DefaultPressScaleListener() {
            @Override
            public void onClick(View v) {
                VLogMediaActivity.this.showToast(R.string.视频处理页_vlog素材库页_返回);
                finish();
            }
        });

        // vp底部留出300高度的区域
        viewPager = rootView.findViewById(R.id.view_pager);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        // Leaves 300 units at the bottom for bottomBar, which gets the same height below.
        lp.bottomMargin = DisplayUtils.toPx(300);
        viewPager.requestLayout();

        // 文件夹列表
        folderList = rootView.findViewById(R.id.rcv_album_folder);

        // 中部的Tab布局(水平)
        tabLayout = rootView.findViewById(R.id.horizontal_tab_layout);
        tabLayout.setOnPageChangeListener(pageChangeListener);

        // 构建一个关联的分页适配器。
        pagerAdapter = new BasePagerAdapter() {
            @Override
            public void destroyPage(int seq) {
                // Releases the page view and drops it, so createPage builds a new MediaPageLayout
                // when the page comes back.
                if (tabSlots.length > seq) {
                    TabSlot tabSlot = tabSlots[seq];
                    if (tabSlot != null && tabSlot.holder != null) {
                        tabSlot.holder.release();
                        tabSlot.holder = null;
                    }
                }
            }

            @Override
            public View createPage(int seq) {
                TabSlot tabSlot = tabSlots[seq];
                // Reuses the holder when it is still alive, so slot state survives while the page
                // is kept.
                if (tabSlot.holder == null) {
                    tabSlot.holder = createSlotHolder(tabSlot.type);
                }
                return tabSlot.holder;
            }

            @Override
            public int getCount() {
                // The page count is fixed by tabSlots, which is two.
                return tabSlots.length;
            }
        };
        // The tabs are configured before the pager is attached, so setViewPager can connect to
        // existing tab views.
        tabLayout.configureTabs(R.layout.layout_21_vlog_media_album_tab_layout, R.id.vlog_tab_all, R.id.vlog_tab_video);
        viewPager.setAdapter(pagerAdapter);
        // With two pages and an offscreen limit of 1, both pages can stay alive at once.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setViewPager(viewPager);
        // allTab is used without a check at the end of onCreate, so the layout must contain this
        // id.
        allTab = (TabLayout) tabLayout.findViewInTabs(R.id.vlog_tab_all);
        if (allTab != null) {
            allTab.setShowFolderListener(folderShowListener);
        }
        videoTab = (TabLayout) tabLayout.findViewInTabs(R.id.vlog_tab_video);
        if (videoTab != null) {
            videoTab.setShowFolderListener(folderShowListener);
        }

        // 底部框体
        bottomBar = rootView.findViewById(R.id.fr_bottom_bar);
        bottomBar.getLayoutParams().height = DisplayUtils.toPx(300); // in the list's units (VLogListContainer: 170 + 64 + 66), so the list lies in the bar on any window
        bottomBar.requestLayout();

        // 将自定义View注入到指定父容器中
        editView = new VLogEditView(this);
        // 108的高度，顶部对齐
        FrameLayout.LayoutParams mbLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPx(108), Gravity.TOP);
        // editView is placed at the top of the 300-unit bar with a height of 108 units;
        // listContainer fills fr_vlog_container below.
        bottomBar.addView(editView, mbLP);

        // 构建MediaAdapter并初始化
        mediaAdapter = new VLogAdapter(new DefaultItemConfig());
        // 监听拖拽效果
        mediaAdapter.setDragListener(dragListener);
        // 监听选中改变
        mediaAdapter.setOnItemClickListener(itemClickListener);

        // The mask fades in over 100 ms and becomes clickable during a drag, which blocks taps on
        // the top bar.
        listContainer = new VLogListContainer(this, mediaAdapter, new VLogListContainer.DragListener() {
            @Override
            public void onDragStart() {
                topBarMask.animate().alpha(1).setDuration(100).start();
                topBarMask.setClickable(true);
            }

            @Override
            public void onDragEnd() {
                topBarMask.animate().alpha(0).setDuration(100).start();
                topBarMask.setClickable(false);
            }

            @Override
            public void onDragMove() {

            }
        });
        // Looked up through container, which holds the inflated layout.
        FrameLayout vlogContainer = container.findViewById(R.id.fr_vlog_container);
        FrameLayout.LayoutParams vlogContainerLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vlogContainer.addView(listContainer, vlogContainerLP);

        animationView = findViewById(R.id.iv_animation_view);
        // The starting size matches the start width in the fly-in animation, a quarter of the
        // screen width.
        animationView.getLayoutParams().width = DisplayUtils.screenWidth / 4;
        animationView.getLayoutParams().height = DisplayUtils.screenWidth / 4;
        animationView.requestLayout();

        // Both loaders are created here, but no loading starts until loadMedia runs.
        allMediaLoader = createMediaLoader(4);
        videoMediaLoader = createMediaLoader(1);

        // 初始化素材序列和默认选中位置
        ArrayList<AbsAdapter.ItemInfo> initialItems = new ArrayList<>();
        // Stays -1 when items come from the intent, so the first tap appends at the tail instead
        // of overwriting a slot.
        int selectedIndex = -1;

        // 获取音乐数据
        Intent intent = getIntent();
        // Kept in a field so that openPreview can merge it into the cache map it passes on.
        this.sourceVideoMap = readSourceVideoMap(intent);
        MusicRhythmData musicData = this.readMusicData(intent);
        // Restores an earlier sequence only when the intent carries at least one image; otherwise
        // a single empty slot is shown.
        if (musicData != null &&
                musicData.images != null &&
                !musicData.images.isEmpty()
        ) {
            // 待编辑的media
            for (Image imageEx : musicData.images) {
                VLogAdapter.ItemInfo itemInfo = new VLogAdapter.ItemInfo();
                itemInfo.setCache(imageEx);
                // Each restored item keeps its Image as cache and holds path, duration and video
                // flag as media info.
                itemInfo.setMedia(VLogAdapter.MediaInfo.of(imageEx.getPath(), imageEx.getDuration(), imageEx.isVideo()));
                initialItems.add(itemInfo);
            }
            if (initialItems.size() > 0) {
                // This runs on the adapter's current items, not on initialItems; the empty tail
                // for the restored list is added right below.
                this.appendEmptySlot();
                // 尾部添加空位
                VLogAdapter.ItemInfo itemInfo = new VLogAdapter.ItemInfo();
                itemInfo.setCanDrag(false);
                itemInfo.setCanDrop(false);
                itemInfo.setMedia(null);
                initialItems.add(itemInfo);
            }
            // 激活对应状态
            updateSelectionState(initialItems);
        } else {
            // 空白
            VLogAdapter.ItemInfo itemInfo = new VLogAdapter.ItemInfo();
            // A fresh start shows a single empty slot that is selected, so the first tap fills
            // index 0.
            initialItems.add(itemInfo);
            // 选中第一个
            selectedIndex = 0;
        }
        // The restored or fresh list becomes the adapter's items, followed by a full redraw and
        // the selection.
        mediaAdapter.setItems(initialItems);
        mediaAdapter.notifyDataSetChanged();
        // -1 selects nothing, which sends addMediaToSlot to the branch that fills the tail of the
        // list.
        mediaAdapter.selectItem(selectedIndex);
        // 首次加载数据之前，设置选中
        allTab.setSelected(true);
        // 加载第一页数据
        this.runOnUiThread(() -> this.loadInitialMedia());
    }

    @Override
    protected void onDestroy() {
        // 全部关闭
        if (progressDialog != null) {
            // The dialog is dismissed, which also clears the keep-screen-on flag through
            // dismissListener.
            progressDialog.dismiss();
        }
        // The thread is stopped so its callbacks cannot reach a destroyed activity.
        if (trackTask != null) {
            trackTask.interrupt();
            trackTask.reset();
            trackTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 尝试重新跳转
        if (!pendingJump || pendingIntent == null) return;

        // Both fields are cleared before the delayed call, so a second onResume does not start the
        // same jump twice.
        pendingJump = false;
        Intent jumpIntent = this.pendingIntent;
        this.pendingIntent = null;

        // The jump is retried after 200 ms; if the page has paused again by then,
        // startActivitySafely queues it once more.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(() -> {
            startActivitySafely(jumpIntent);
        }, 200);
    }

    // 相册Adapter
    private static class AlbumFolderAdapter extends RecyclerView.Adapter<AlbumFolderAdapter.FolderViewHolder> implements View.OnClickListener {

        // 回调
        AlbumClickListener clickListener;
        // 所有数据
        List<Album> albums;

        /**
         * Keeps a reference to the caller's list, so changes to albums in the activity show up
         * after a notify.
         */
        AlbumFolderAdapter(@NonNull List<Album> dataList, AlbumClickListener clickListener) {
            this.albums = dataList;
            this.clickListener = clickListener;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
            View itemView = holder.itemView;
            // The position is kept as a tag so the shared onClick can find out which album was
            // tapped.
            itemView.setTag(Integer.valueOf(position));
            itemView.setOnClickListener(this);

            // An out-of-range or null album leaves the recycled row showing its earlier contents.
            Album album = (albums != null && albums.size() > position) ? albums.get(position) : null;
            if (album == null) return;
            // 加载封面
            final String cover = album.getPath();
            // Skips a new Glide load when the holder already shows this cover, which avoids a
            // cross-fade flicker when rows are rebound.
            if (!android.text.TextUtils.isEmpty(cover) && !cover.equals(holder.coverPath)) {
                holder.coverPath = cover;
                // Caches the decoded, center-cropped result on disk.
                Glide.with(holder.cover.getContext()).load(Uri.fromFile(new File(cover))).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(holder.cover);
            }

            // 属性
            holder.nameView.setText(album.getName());
            // The album count is shown as a plain number with no unit.
            holder.countView.setText(Long.toString(album.getCount()));
        }

        @Override
        @NonNull
        public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row's layout params are set by hand just below.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_21_vlog_media_album_floder_item, null);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new FolderViewHolder(itemView);
        }

        // 清空数据和事件
        void clearData() {
            // getItemCount gives 0 after this, and taps are ignored until setAlbums is called
            // again.
            this.albums = null;
            this.clickListener = null;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView shows nothing after clearData.
            return albums == null ? 0 : albums.size();
        }

        void setAlbums(List<Album> albums) {
            // Does not notify; a change shows at the next bind, for example after toggleFolderList
            // refreshes the pager.
            this.albums = albums;
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The tag holds the bound position, which is stale if the list changed after
                // binding.
                int pos = (int) v.getTag();
                clickListener.onAlbumClick(albums.get(pos), pos);
            }
        }

        // 相册回调
        interface AlbumClickListener {

            /**
             * Receives the album and its position, which selectAlbum stores as selectedAlbumIndex.
             */
            void onAlbumClick(Album album, int pos);

        }

        /**
         * Keeps the last loaded cover path so that onBindViewHolder can skip reloading the same
         * image.
         */
        static class FolderViewHolder extends RecyclerView.ViewHolder {

            // 封面
            AppCompatImageView cover;
            // 名称
            AppCompatTextView nameView;
            // 数量
            AppCompatTextView countView;
            // 封面路径
            String coverPath;

            FolderViewHolder(@NonNull View itemView) {
                super(itemView);
                cover = itemView.findViewById(R.id.ivFloderCover);
                // 圆角
                final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, cover.getResources().getDisplayMetrics());
                // The rounded outline is set only when clipping is off, so a layout that already
                // clips keeps its own outline.
                if (!cover.getClipToOutline()) {
                    cover.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // Rounds all four corners to a 4dp radius over the view's current
                            // size.
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                        }
                    });
                    cover.setClipToOutline(true);
                }
                nameView = itemView.findViewById(R.id.tvFloderName);
                countView = itemView.findViewById(R.id.tvPhotoCount);
            }

        }

    }

    // 分页栏槽位
    private static final class TabSlot {

        // 媒体类型
        int type;
        // 媒体布局
        MediaPageLayout holder;

        // 构造函数
        TabSlot(int type, MediaPageLayout holder) {
            // Slots start with a null holder; createPage fills it and destroyPage clears it.
            this.type = type;
            this.holder = holder;
        }

    }

}
