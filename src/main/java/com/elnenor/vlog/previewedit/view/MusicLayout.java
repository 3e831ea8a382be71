/*
 * Music picker panel for the vlog editor, built on the AbsMusicListView base. It feeds that base
 * tab names, song lists and durations from a MusicListManager, reacts to the base's download,
 * cache and playback events, and slides itself in and out. The selected song is kept as a
 * tab-name/adapter pair in the manager, and currentInfo mirrors it as a RestoreBean that rows and
 * the player are redrawn from. Downloads run as MusicDownloadTask objects, one per song id, and
 * report back through taskCallback. The outside editor is reached through MusicListListener, which
 * may be null, so each call to it is guarded.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.theme.ThemeColors;

import cn.garmevio.resource.ResItem;
import cn.garmevio.resource.BitmapUtil;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.beautymusiclibs.AbsMusicListView;
import com.elnenor.beautymusiclibs.adpter.AbsInnerListAdapterV2;
import com.elnenor.beautymusiclibs.adpter.InnerListAdapter;
import com.elnenor.beautymusiclibs.adpter.OuterPagerAdapter;
import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.bean.RestoreBean;
import com.elnenor.beautymusiclibs.bean.TabAnimationConfig;
import com.elnenor.beautymusiclibs.j.MusicEventListener;
import com.elnenor.beautymusiclibs.j.PlaybackCallback;
import com.elnenor.beautymusiclibs.j.PositionProvider;
import com.elnenor.beautymusiclibs.k.MusicPlayerController;
import com.elnenor.beautymusiclibs.utils.ListUtils;
import com.elnenor.beautymusiclibs.utils.MusicDownloader;
import com.elnenor.camera21.R;
import com.elnenor.media.AVUtils;
import com.elnenor.resource.ResourceManager;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.MusicRes;
import com.elnenor.videotemplatelibs.template.bean.OrderType;
import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.elnenor.vlog.previewedit.data.MusicAdapterImpl;
import com.elnenor.vlog.previewedit.data.MusicListManager;
import com.elnenor.vlog.previewedit.data.MusicSegment;
import com.elnenor.vlog.previewedit.data.PairImpl;
import com.elnenor.vlog.previewedit.utils.ViewPagerUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 音乐选择布局
 */
@SuppressLint("ViewConstructor")
public class MusicLayout extends AbsMusicListView {

    /**
     * Running download tasks keyed by song id, at most one per song. putDownloadTask creates the
     * map lazily and release sets it back to null, so every reader checks for null first.
     */
    private LongSparseArray<MusicDownloadTask> downloadTasks;
    @NonNull
    private MusicListManager listManager;
    /**
     * Set from a slide animation's start callback to its end callback. While it is set, animated
     * show or hide requests are dropped and back presses are swallowed.
     */
    private boolean animating;
    @Nullable
    private MusicListListener listListener;
    /**
     * Length of the edited material. Zero or below means unset, and getMaterialDuration then falls
     * back to 15 000 ms.
     */
    private long materialDuration;
    /**
     * Decides whether getSelectDuration follows the material (ORDER) or the song's own selection
     * (RANDOM), and which range group onDownloadProgress writes to.
     */
    private OrderType orderType = OrderType.ORDER;
    /**
     * Built on first use by showTipDialog and reused after that.
     */
    private AlbumTipDialog tipDialog;

    /**
     * Handed to every MusicDownloadTask made in obtainTarget. A task uses it to drop itself from
     * downloadTasks, redraw rows and ask for the retry tip.
     */
    MusicTaskCallback taskCallback = new MusicTaskCallback() {
        @Override
        public void onTaskRemoved(String tabName, long songId) {
            // Passing true releases the task as well as removing it from the map.
            removeDownloadTask(songId, true);
        }

        @Override
        public void onInnerItemChanged(String tabName, int pos) {
            OuterPagerAdapter adapter = outerAdapter;
            if (adapter != null) {
                View curView = adapter.getPrimaryView();
                // Only the page currently shown is redrawn, and only when its tag equals the
                // task's tab. A task whose tab is null, or whose page is no longer shown, changes
                // nothing here.
                if (tabName != null && curView instanceof RecyclerView && curView.getTag() instanceof String
                        && curView.getTag().equals(tabName)) {
                    notifyInnerItem((RecyclerView) curView, pos);
                }
            }
        }

        @Override
        public void onShowTip(AlbumTipDialog.TipDialogListener listener) {
            showTipDialog(listener);
        }

        @Override
        public void onItemChanged(String tabName, long songId) {
            notifyItemChanged(tabName, songId);
        }
    };

    /**
     * 构造函数
     *
     * @param context           上下文
     * @param animationConfig   动画配置
     * @param listManager       音乐列表管理器
     * @param materialDuration  素材时长
     */
    public MusicLayout(@NonNull Context context,
                       @NonNull TabAnimationConfig animationConfig,
                       @NonNull MusicListManager listManager,
                       long materialDuration) {
        super(context, animationConfig);
        this.listManager = listManager;
        this.materialDuration = materialDuration;
        initEventListener();
    }

    // ==================== Helper Methods ====================

    /**
     * 查找适配器位置
     */
    private int findAdapterPosition(String tabName, MusicAdapter adapter) {
        // Returns -1 for a null tab or adapter. For the tab named by the escaped constant, the
        // index is found by matching the song id in that tab's list. Other tabs, a missing list or
        // an id that is not found fall back to the adapter's stored position. Example: stored
        // position 4 and id found at index 9 gives 9.
        if (tabName == null || adapter == null) {
            return -1;
        }
        int position = adapter.getPosition();
        if (tabName.equals("\u5168\u90e8")) {
            HashMap<String, ArrayList<MusicAdapter>> musicMap = listManager.getMusicMap();
            if (musicMap != null) {
                ArrayList<MusicAdapter> musicList = musicMap.get(tabName);
                if (musicList == null) {
                    return position;
                }
                for (int i = 0; i < musicList.size(); i++) {
                    if (adapter.getId() == musicList.get(i).getId()) {
                        return i;
                    }
                }
            }
        }
        return position;
    }

    /**
     * 同步当前位置（内部方法）
     */
    private void doSyncCurrentPosition() {
        // Lets the delayed runnable in syncCurrentPosition reach the base implementation instead
        // of re-entering this class's override.
        super.syncCurrentPosition();
    }

    /**
     * 应用选中的音乐
     */
    private void applySelection(Pair pair) {
        // The pair comes from getOrFindPair, and its adapter can be null. In that case only the
        // tab is switched.
        String tabName = (String) pair.first;
        MusicAdapter adapter = (MusicAdapter) pair.second;
        int adapterPosition = findAdapterPosition(tabName, adapter);

        // A tab that is no longer in typeNames is ignored, so nothing scrolls or plays.
        if (!typeNames.contains(tabName)) {
            return;
        }
        int tabPosition = typeNames.indexOf(tabName);
        ListUtils.scrollTabTo(tabRecycler, tabPosition);
        contentPager.setCurrentItem(tabPosition);

        // When the shown page is a list, the row is scrolled to and marked, and the method returns
        // without loading the player. The song is loaded directly only when the page view is not a
        // RecyclerView and this view is still attached.
        if (adapter != null) {
            if (outerAdapter != null) {
                View curView = outerAdapter.getPrimaryView();
                if (curView instanceof RecyclerView) {
                    RecyclerView curRecycler = (RecyclerView) curView;
                    ListUtils.scrollListTo(curRecycler, adapterPosition);
                    scrollInnerPosition(curRecycler, adapterPosition, true);
                    return;
                }
            }
            if (!this.detached) {
                playerController.load(adapter, false);
            }
        }
    }


    /**
     * 处理数据源变化
     */
    private void handleSourceChange(String tabName, long id) {
        // Runs when a newly cached song is ready. It does nothing without a current selection or a
        // tab name, or when the new song is in the same tab as the current one. If the tab differs
        // and the id differs too, the old selection's tab is reselected and its row redrawn.
        RestoreBean curInfo = currentInfo;
        if (curInfo == null
                || curInfo.getMusic() == null
                || TextUtils.isEmpty(tabName)) {
            return;
        }
        String currentTabName = curInfo.getMusicTypeName();
        long currentId = curInfo.getMusic().getId();
        if (currentTabName.equals(tabName)) {
            return;
        }
        if (currentId != id) {
            selectInnerTab(currentTabName);
            notifyItemChanged(currentTabName, currentId);
        }
    }

    /**
     * 通知音乐条目更新
     */
    private void notifyItemChanged(String tabName, long id) {
        // Asks ViewPagerUtils to redraw the pager row for this tab and song id. Most state changes
        // in this class end with this call.
        ViewPagerUtils.notifyMusicItemChanged(contentPager, tabName, id);
    }

    /**
     * Both notify helpers reach the listener only for MusicAdapterImpl items, because only those
     * carry a MusicRes.
     */
    private void notifyMusicPlayed(MusicAdapter adapter) {
        if (listListener != null
                && adapter instanceof MusicAdapterImpl) {
            MusicAdapterImpl musicAdapter = (MusicAdapterImpl) adapter;
            listListener.onMusicSelected(musicAdapter.getRes());
        }
    }

    private void notifyMusicCached(MusicAdapter adapter) {
        if (listListener != null
                && adapter instanceof MusicAdapterImpl) {
            MusicAdapterImpl musicAdapter = (MusicAdapterImpl) adapter;
            listListener.onMusicDownloaded(musicAdapter.getRes());
        }
    }

    /**
     * 检查音乐能否使用，不能使用时切换当前条目状态
     */
    private void checkPlayingState(MusicAdapter adapter) {
        // The listener is asked with flag 0L. A refused song makes the current row show paused
        // through toggleCurrentState(false), and an accepted one leaves the row as it is.
        if (listListener != null && adapter instanceof MusicAdapterImpl) {
            MusicAdapterImpl musicAdapter = (MusicAdapterImpl) adapter;
            boolean canUse = listListener.canUseMusic(musicAdapter.getRes(), 0L);
            if (!canUse) {
                this.toggleCurrentState(false);
            }
        }
    }

    /**
     * 面板显示/隐藏状态变化
     */
    private void onPanelVisibilityChanged(boolean visible, boolean skipSync) {
        // For animated changes this runs from the animation's start callback, so on hide the rows
        // are refreshed while the panel is still sliding out. Hiding refreshes playing rows, and
        // showing re-syncs the selection unless skipSync is set. Each show or hide is paired with
        // a page start or end statistic.
        if (listListener != null) {
            listListener.onPanelShown(visible);
        }
        if (!visible) {
            refreshPlayingItems();
        } else if (!skipSync) {
            syncCurrentPosition();
        }
        if (visible) {
            StatHelper.onPageStartRes(getContext(), R.string.视频处理_vlog生成页_音乐页);
        } else {
            StatHelper.onPageEndRes(getContext(), R.string.视频处理_vlog生成页_音乐页);
        }
    }

    private void initEventListener() {
        if (musicEventListener != null) {
            musicEventListener = new MusicEventListener() {
                @Override
                public void onDownloadUpdate(MusicAdapter adapter, String tabName, int innerPos, int curPos) {
                    // Playback stops before the row is redrawn.
                    playerController.stopPlayback();
                    notifyItemChanged(tabName, adapter.getId());
                }

                @Override
                public void onDownloadPaused(MusicAdapter adapter, String tabName, int innerPos, int curPos) {

                }

                @Override
                public void onDownloadResumed(MusicAdapter adapter, String tabName, int innerPos, int curPos) {
                    notifyItemChanged(tabName, adapter.getId());
                }

                @Override
                public void onCacheProgress(MusicAdapter adapter, String tabName, int innerPos, int curPos, int cacheState, int selectState) {
                    // The inner and current positions are handed to the player as a segment to
                    // play. The row is then redrawn and the song checked against canUseMusic.
                    playerController.playSegment(innerPos, curPos);
                    notifyItemChanged(tabName, adapter.getId());
                    checkPlayingState(adapter);
                }

                @Override
                public void onCacheUpdate(MusicAdapter adapter, String tabName, long startMS, long endMS, int cacheState, int selectState) {

                }

                @Override
                public void onCacheReady(MusicAdapter adapter, MusicPlayerController.CompletionCallback callback, String tabName, int innerPosition, int totalDuration) {
                    // Steps run in this order: the old selection in another tab is cleared, the
                    // prepared listener is set before playAdapter, the no-music button is
                    // unselected and the row redrawn. Only a downloaded song whose file path is
                    // non-empty and exists on disk is then checked against canUseMusic.
                    handleSourceChange(tabName, adapter.getId());
                    playerController.setNetPlayerOnPreparedListener(callback);
                    playerController.playAdapter(adapter);
                    setNullBtn(false);
                    notifyItemChanged(tabName, adapter.getId());
                    boolean isLocalExist = adapter.isDownloaded()
                            && !TextUtils.isEmpty(adapter.getFilePath())
                            && AVUtils.isFileExist(adapter.getFilePath());
                    if (isLocalExist) {
                        checkPlayingState(adapter);
                    }
                    onPreview(adapter);
                }

                @Override
                public void onCacheStart(MusicAdapter adapter, String tabName, int position, int songId) {
                    // A cache start suspends whatever is playing. It is reported both as a
                    // selection to the listener and as an adapter change for statistics.
                    playerController.suspend();
                    notifyItemChanged(tabName, adapter.getId());
                    notifyMusicPlayed(adapter);
                    onAdapterChanged(adapter);
                }

                @Override
                public void onCacheStop(MusicAdapter adapter, String tabName, int position, int songId) {
                    notifyItemChanged(tabName, adapter.getId());
                    checkPlayingState(adapter);
                }

                @Override
                public void onCacheCleared(MusicAdapter adapter, String tabName, int innerPos, int curPos) {
                    // Playback resumes unless the listener reports the preview as locked. A
                    // missing listener counts as unlocked.
                    if (listListener == null || !listListener.isPreviewLocked()) {
                        playerController.resumeCurrent();
                    }
                    notifyItemChanged(tabName, adapter.getId());
                    notifyMusicCached(adapter);
                    onPreview(adapter);
                }

                @Override
                public void onCacheError(String msg) {
                }
            };
        }
    }

    /**
     * 显示Tip提示对话框
     */
    private void showTipDialog(AlbumTipDialog.TipDialogListener listener) {
        // The dialog is built once. Its listener is set on every call, so it always holds the
        // latest listener.
        if (tipDialog == null) {
            tipDialog = AlbumTipDialog.obtain(getContext(), 18);
            tipDialog.setConfirmTextColor(ThemeColors.getMutedColor());
        }
        tipDialog.setListener(listener);
        if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }

    /**
     * 获取选择时长
     */
    @Override
    public long getSelectDuration(MusicAdapter adapter) {
        // Assumes a MusicAdapterImpl, so any other adapter type fails at the cast. Local songs and
        // ORDER use the material length, RANDOM uses the adapter's own selected length, and any
        // other order falls back to 15 000 ms. Example: an online song in ORDER with
        // materialDuration 0 gives 15 000.
        MusicRes res = ((MusicAdapterImpl) adapter).getRes();
        if (res.isLocalMusic()) {
            return getMaterialDuration();
        }
        if (orderType == OrderType.ORDER) {
            return getMaterialDuration();
        } else if (orderType == OrderType.RANDOM) {
            return adapter.getSelectDuration();
        }
        return 15 * 1000L;
    }

    /**
     * 处理空按钮点击：移除当前任务、清除选择、停止播放并通知监听器
     */
    @Override
    public void onNullButtonClick() {
        // Clearing runs in this order. The song's task is aborted, and its tab is reselected and
        // its row redrawn while currentInfo still names it. Then the player stops. The selection
        // is stored as a pair of two nulls rather than null, which getOrFindPair keeps as an
        // explicit no-music choice instead of looking up the playing song.
        RestoreBean info = currentInfo;
        if (info != null && info.getMusic() != null) {
            String tabName = info.getMusicTypeName();
            long id = info.getMusic().getId();
            removeDownloadTask(id, true);
            selectInnerTab(tabName);
            notifyItemChanged(tabName, id);
            stopPlayer();
            listManager.setSelectedMusic(new Pair<>(null, null));
            currentInfo = null;
            pushCurrentInfo();
            if (listListener != null) {
                listListener.onSelectionCleared();
            }
        }
        // The no-music button ends up selected even when nothing was selected before.
        if (!nullButton.isSelected()) {
            nullButton.setSelected(true);
        }
    }

    /**
     * 获取或查找选中或播放的音乐对（helper方法）
     */
    public Pair<String, MusicAdapter> getOrFindPair() {
        // A stored pair is returned as is, even a pair of two nulls. Otherwise the song the editor
        // is using is looked up and stored. Failing that, a pair of the escaped-constant tab with
        // no adapter is returned without being stored.
        Pair<String, MusicAdapter> pair = listManager.getSelectedMusic();
        if (pair == null) {
            pair = findPlayingPair();
            if (pair == null) {
                pair = new Pair<>("\u5168\u90e8", null);
            } else {
                listManager.setSelectedMusic(pair);
            }
        }
        return pair;
    }

    /**
     * 检查当前音乐是否未缓存（未下载完成）
     */
    public boolean isCurrentNotDownloaded() {
        RestoreBean info = currentInfo;
        return info != null && info.getMusic() != null && !info.getMusic().isDownloaded();
    }

    /**
     * 重新加载数据
     */
    @Override
    public void onError() {
        loadData(true);
    }

    /**
     * 处理返回按钮按下
     */
    public boolean handleBackPressed() {
        // Returns true whenever the panel consumes the press: during a slide, or while the panel
        // is visible. When visible, an open label list closes first, then an open label flow, and
        // only then does the panel slide out. Only a panel that is not visible lets the press
        // through.
        if (animating) {
            return true;
        }
        if (getVisibility() == VISIBLE) {
            if (isLabelListShowing()) {
                removeLabelList();
                return true;
            }
            if (isLabelFlowShowing()) {
                hideLabelFlow();
                return true;
            }
            setPanelVisible(false, true);
            return true;
        }
        return false;
    }

    /**
     * 切换当前播放状态
     */
    public void toggleCurrentState(boolean playing) {
        // Does nothing unless there is a current selection whose tab is in typeNames and has a
        // page index in the pager. The row position comes from currentInfo, and the child at that
        // page index must be a list with an adapter.
        RestoreBean info = currentInfo;
        if (info == null) {
            return;
        }
        String tabName = info.getMusicTypeName();
        if (typeNames == null || !typeNames.contains(tabName)) {
            return;
        }

        int pos = ViewPagerUtils.findPageIndex(contentPager, tabName);
        if (pos == -1) {
            return;
        }

        View childView = contentPager.getChildAt(pos);
        if (childView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) childView;
            AbsInnerListAdapterV2 adapter = (InnerListAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.toggleState(currentInfo.getPosition(), playing);
            }
        }
    }

    /**
     * 查找播放中的音乐对
     */
    public Pair<String, MusicAdapter> findPlayingPair() {

        // Reads back the segment that getUseMusic builds: startSecond holds the tab's key in the
        // manager's typeNames and selectDuration holds the song id. The first song in that tab
        // with that id gets its list index stored as its position, and a download state of 111
        // also sets wave state 3. Returns null when there is no listener, segment, table, list or
        // match.
        if (listListener != null) {

            MusicSegment segment = listListener.getUseSegment();
            if (segment != null) {
                SparseArray<String> typeNames = listManager.getTypeNames();
                HashMap<String, ArrayList<MusicAdapter>> musicMap = listManager.getMusicMap();
                if (typeNames != null && musicMap != null) {
                    String tabName = typeNames.get(segment.getStartSecond());
                    ArrayList<MusicAdapter> musicList = musicMap.get(tabName);
                    if (musicList != null) {
                        for (int i = 0; i < musicList.size(); i++) {
                            MusicAdapter adapter = musicList.get(i);
                            if (adapter != null && adapter.getId() == segment.getSelectDuration()) {
                                adapter.setPosition(i);
                                if (adapter.getDownloadState() == 111) {
                                    adapter.setWaveShowState(3);
                                }
                                return new Pair<>(tabName, adapter);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 带动画隐藏面板
     */
    @Override
    public void slideOutPanel() {
        setPanelVisible(false, true);
    }

    /**
     * 设置面板显示/隐藏
     */
    public void setPanelVisible(boolean visible, boolean animated) {
        setPanelVisibleSkipSync(visible, animated, false);
    }

    /**
     * 设置面板显示/隐藏（可跳过同步位置）
     */
    public void setPanelVisibleSkipSync(boolean visible, boolean animated, final boolean skipSync) {
        animatePanel(visible, animated, skipSync, null);
    }

    /**
     * 动画显示/隐藏面板
     */
    public void animatePanel(final boolean visible, boolean animated, final boolean skipSync, final Animation.AnimationListener listener) {
        // Each slide moves by the panel's own height over 360 ms: showing rises from one height
        // below into place, and hiding drops by one height. While a slide runs, a second animated
        // request in either direction is dropped, but a non-animated request is applied at once.
        // The caller's listener, if any, gets each callback after this view's own work.
        if (visible) {
            if (animated) {
                if (animating) {
                    return;
                }
                // The panel stays INVISIBLE until the animation's start callback makes it VISIBLE
                // and fires the shown event.
                setVisibility(View.INVISIBLE);
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                animation.setDuration(360);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                        setVisibility(View.VISIBLE);
                        onPanelVisibilityChanged(true, skipSync);
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        if (listener != null) {
                            listener.onAnimationRepeat(animation);
                        }
                    }
                });
                startAnimation(animation);
            } else {
                setVisibility(View.VISIBLE);
                onPanelVisibilityChanged(true, skipSync);
            }
        } else {
            if (animated) {
                if (animating) {
                    return;
                }
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
                animation.setDuration(360);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                        onPanelVisibilityChanged(false, skipSync);
                        if (listener != null) {
                            listener.onAnimationStart(animation);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        // GONE is set only when the animation ends, so the panel stays drawn while
                        // it slides out.
                        setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        if (listener != null) {
                            listener.onAnimationRepeat(animation);
                        }
                    }
                });
                startAnimation(animation);
            } else {
                setVisibility(View.GONE);
                onPanelVisibilityChanged(false, skipSync);
            }
        }
    }

    /**
     * 面板可见时暂停播放器
     */
    public void onPause() {
        // A panel that is not visible leaves the player alone.
        if (getVisibility() == View.VISIBLE) {
            pausePlayer();
        }
    }

    /**
     * 面板可见时恢复播放器
     */
    public void onResume() {
        if (getVisibility() == View.VISIBLE) {
            resumePlayer();
        }
    }

    /**
     * 释放本控件的资源
     */
    public void release() {
        // Every task is released, then the map is dropped. A later putDownloadTask builds a new
        // map.
        if (playerController != null) {
            playerController.releasePlayers();
        }
        if (downloadTasks != null) {
            for (int i = 0; i < downloadTasks.size(); i++) {
                downloadTasks.valueAt(i).release();
            }
            downloadTasks.clear();
            downloadTasks = null;
        }
    }

    /**
     * 获取音乐类别标签列表
     */
    @Override
    public List<MusicAdapter.MusicLabelAdapter> getLabelList() {
        // Returns one label per key of the type map, in that HashMap's iteration order. The list
        // is empty, never null, when there are no types.
        List<MusicAdapter.MusicLabelAdapter> adapters = new ArrayList<>();
        HashMap<String, ArrayList<MusicAdapter>> typeListMap = listManager.getTypeMusicMap();
        if (typeListMap != null && !typeListMap.isEmpty()) {
            Set<String> keys = typeListMap.keySet();
            for (String key : keys) {
                MusicAdapter.MusicLabelAdapter adapter = new MusicAdapter.MusicLabelAdapter();
                adapters.add(adapter);
                adapter.setTagsName(key);
            }
        }
        return adapters;
    }

    public long getMaterialDuration() {
        // Example: 0 or -1 gives 15 000, and 8 000 gives 8 000.
        return this.materialDuration <= 0L ? ((long) 15 * 1000) : this.materialDuration;
    }

    /**
     * 获取音乐类型列表
     */
    @Override
    @WorkerThread
    public List<String> getMusicTypeList() {
        // Tab names come in the LinkedHashMap's insertion order, as a new list. The result is
        // null, not an empty list, when there is no data.
        LinkedHashMap<String, ArrayList<MusicAdapter>> musicMap = listManager.getMusicMap();
        if (musicMap != null && !musicMap.isEmpty()) {
            return new ArrayList<>(musicMap.keySet());
        }
        return null;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * 获取播放器当前位置
     */
    @Override
    public Pair<Integer, Integer> getPlayerCurrentPosition() {
        if (listListener != null) {
            return listListener.getPlayerCurrentPosition();
        }
        return null;
    }

    /**
     * 获取选中的音乐
     */
    public MusicSegment getUseMusic() {
        // Packs the selection for the editor: the tab's key in typeNames goes into startSecond,
        // and the song id, cast to int, goes into selectDuration. findPlayingPair reads them back
        // the same way. Without a typeNames table the segment is returned empty. Example: a tab
        // stored under key 5 and song 1234 give startSecond 5 and selectDuration 1234.
        Pair<String, MusicAdapter> pair = listManager.getSelectedMusic();

        if (pair != null && pair.first != null && pair.second != null) {
            String tabName = pair.first;
            MusicAdapter adapter = pair.second;
            MusicSegment segment = new MusicSegment();

            SparseArray<String> typeNames = listManager.getTypeNames();
            if (typeNames != null) {
                // SparseArray.indexOfValue compares by identity, so tabName must be the same
                // String instance that the table holds.
                segment.setStartSecond(typeNames.keyAt(typeNames.indexOfValue(tabName)));
                segment.setSelectDuration((int) adapter.getId());
            }
            return segment;
        }
        return null;
    }

    /**
     * 处理试听统计
     */
    public void onPreview(MusicAdapter adapter) {
        StatHelper.onEventRes(getContext(), R.string.vlog生成页_音乐页_试听);
    }

    /**
     * 登记下载任务，替换同一音乐的旧任务
     */
    public void putDownloadTask(long songId, MusicDownloadTask task, boolean abort) {
        // A task already held for the song is removed from the map, and it is released only when
        // abort is true. A null task just clears the slot. obtainTarget passes true, so starting a
        // song again stops its earlier download.
        if (downloadTasks == null) {
            downloadTasks = new LongSparseArray<>();
        }
        MusicDownloadTask oldTask = downloadTasks.get(songId);
        if (oldTask != null) {
            downloadTasks.remove(songId);
            if (abort) {
                oldTask.release();
            }
        }
        if (task != null) {
            downloadTasks.put(songId, task);
        }
    }

    /**
     * 类别选择统计
     */
    @Override
    public void onDownloadFailed(String tabName, Context context) {
        // Only records a category-selection statistic. It skips the two tabs named by the escaped
        // constants and tabs not found in typeNames.
        if (tabName.equals("\u672c\u5730")
                || tabName.equals("\u5168\u90e8")) {
            return;
        }
        SparseArray<String> typeNames = listManager.getTypeNames();
        if (typeNames != null && typeNames.indexOfValue(tabName) != -1) {
            StatHelper.onEventRes(getContext(), R.string.vlog生成页_音乐页_选择类别);
        }
    }

    /**
     * 移除下载任务
     */
    public void removeDownloadTask(long songId, boolean needAbort) {
        // needAbort decides whether the removed task is also released. A song with no task is
        // ignored.
        if (downloadTasks == null) {
            return;
        }
        MusicDownloadTask oldTask = downloadTasks.get(songId);
        if (oldTask != null) {
            downloadTasks.remove(songId);
            if (needAbort) {
                oldTask.release();
            }
        }
    }

    /**
     * 加载在线音乐数据
     */
    @Override
    @WorkerThread
    public LinkedHashMap<String, ArrayList<MusicAdapter>> loadOnlineMusicMap(boolean retry) {
        // Runs off the UI thread. The order type and material duration are read at the time of the
        // call.
        return listManager.loadMusicMap(getContext(), orderType, getMaterialDuration(), retry);
    }

    /**
     * 获取下载目标（创建 MusicDownloadTask）
     */
    @Nullable
    @Override
    public MusicDownloader obtainTarget(MusicAdapter adapter, int position, PlaybackCallback callback) {
        // The task keeps the tag of the page shown when it is made and reports its results against
        // that tab. A non-list page or a non-string tag gives a null tab. Any earlier task for the
        // same song is released first.
        String tabName = null;
        View curChild = outerAdapter.getPrimaryView();
        if (curChild instanceof RecyclerView) {
            if (curChild.getTag() instanceof String) {
                tabName = (String) curChild.getTag();
            }
        }
        MusicDownloadTask task = new MusicDownloadTask(adapter, position, tabName, callback, taskCallback);
        putDownloadTask(adapter.getId(), task, true);
        return task;
    }

    /**
     * 加载本地音乐列表
     */
    @Override
    @WorkerThread
    public ArrayList<MusicAdapter> loadLocalMusicList() {
        return listManager.getLocalMusicList(getContext(), orderType, getMaterialDuration());
    }


    /**
     * 将音乐时长写回资源
     */
    @Override
    @UiThread
    public void onDownloadStart(MusicAdapter adapter, String tabName) {
        // Only copies the adapter's duration into its MusicRes. Other adapter types and a null
        // resource are skipped.
        if (adapter instanceof MusicAdapterImpl) {
            MusicRes res = ((MusicAdapterImpl) adapter).getRes();
            if (res != null) {
                res.setDuration(adapter.getDuration());
            }
        }
    }

    /**
     * 延迟选中当前音乐
     */
    @Override
    protected void scheduleSelect() {
        // The selection is applied 50 ms later through the base handler, after the current message
        // has finished.
        Pair pair = getOrFindPair();
        if (pair == null) {
            return; //当前不存在已选择状态和播放状态的音乐
        }
        handler.postDelayed(() -> applySelection(pair), 50);
    }

    /**
     * 记录选中的音乐片段
     */
    @Override
    public void onDownloadProgress(MusicAdapter adapter, String tabName, long startMs, long durationMs) {
        // Records a cut. The start goes onto the adapter, and the range goes to group 8 for local
        // songs or ORDER, or to group 4 for RANDOM, and is removed from the other group. With any
        // other order neither group changes. The song then becomes the selection, and the listener
        // gets the start and length. Example: RANDOM with start 3 000 and length 15 000 puts (3
        // 000, 15 000) in group 4.
        MusicAdapterImpl adapterImpl = (MusicAdapterImpl) adapter;
        adapterImpl.setStartSecond(startMs);
        MusicRes res = adapterImpl.getRes();
        OrderType orderType = getOrderType();
        int id = res.getId();
        if (res.isLocalMusic() || orderType == OrderType.ORDER) {
            listManager.putRange(8, id, startMs, durationMs);
            listManager.removeRange(4, id);
        } else if (orderType == OrderType.RANDOM) {
            listManager.putRange(4, id, startMs, durationMs);
            listManager.removeRange(8, id);
        }

        adapterImpl.setWaveShowState(3);
        listManager.setSelectedMusic(new Pair<>(tabName, adapter));
        if (listListener != null) {
            listListener.onMusicCut(res, new PairImpl<>(startMs, durationMs), adapterImpl.isLocalMusic());
        }
    }

    /**
     * 同步当前项的位置
     */
    @Override
    protected void syncCurrentPosition() {
        // A pair with both parts rebuilds currentInfo. The adapter is set to play state 0 and wave
        // state 3 first, so those are the values currentInfo copies. A pair missing either part is
        // handled as a no-music click and stops there. A null pair skips straight to the delayed
        // sync.
        Pair<String, MusicAdapter> pair = listManager.getSelectedMusic();
        if (pair != null) {
            String tabName = pair.first;
            MusicAdapter adapter = pair.second;

            if (tabName == null || adapter == null) {
                onNullButtonClick();
                return;
            } else {
                if (currentInfo == null) {
                    currentInfo = new RestoreBean();
                }
            }

            adapter.setPlayState(0);
            adapter.setWaveShowState(3);
            currentInfo.setMusicTypeName(tabName);
            currentInfo.setPosition(findAdapterPosition(tabName, adapter));
            currentInfo.setStartDuration(adapter.getStartSecond());
            currentInfo.setSelectDuration(adapter.getSelectDuration());
            currentInfo.setMusicPlayState(adapter.getPlayState());
            currentInfo.setWaveShowState(adapter.getWaveShowState());
            currentInfo.setMusic((MusicAdapter) adapter.clone());
        }

        // The base sync runs 100 ms later through doSyncCurrentPosition.
        postDelayed(() -> doSyncCurrentPosition(), 100L);
    }

    /**
     * 构建默认信息
     */
    @Override
    protected void buildDefaultInfo() {
        // Always builds a fresh RestoreBean. It keeps the adapter's wave state and sets play state
        // 0 on the bean without changing the adapter. A pair missing either part only selects the
        // no-music button.
        Pair<String, MusicAdapter> pair = getOrFindPair();
        if (pair == null) {
            return; //当前不存在已选择状态和播放状态的音乐
        }
        if (pair.first == null || pair.second == null) {
            if (nullButton != null) {
                if (!nullButton.isSelected()) {
                    nullButton.setSelected(true);
                }
            }
            return;
        }

        String tabName = pair.first;
        MusicAdapter adapter = pair.second;

        currentInfo = new RestoreBean();
        currentInfo.setMusicTypeName(tabName);
        currentInfo.setPosition(findAdapterPosition(tabName, adapter));
        currentInfo.setStartDuration(adapter.getStartSecond());
        currentInfo.setSelectDuration(adapter.getSelectDuration());
        currentInfo.setWaveShowState(adapter.getWaveShowState());
        currentInfo.setMusicPlayState(0);
        currentInfo.setMusic((MusicAdapter) adapter.clone());
    }

    /**
     * 获取指定类别的音乐列表
     */
    @Override
    public ArrayList<MusicAdapter> getMusicListByType(String typeName) {
        // Returns a new list, never null. It is empty when there is no data or the type is
        // unknown, and otherwise holds that type's songs.
        ArrayList<MusicAdapter> adapters = new ArrayList<>();
        HashMap<String, ArrayList<MusicAdapter>> originMap = listManager.getTypeMusicMap();
        if (originMap == null || originMap.isEmpty()) {
            return adapters;
        }
        ArrayList<MusicAdapter> vList = originMap.get(typeName);
        if (vList != null && !vList.isEmpty()) {
            adapters.addAll(vList);
        }
        return adapters;
    }

    /**
     * This and the other lifecycle-named overrides nearby only record statistics events.
     */
    @Override
    public void onStart(Context context) {
        StatHelper.onEventRes(getContext(), R.string.vlog生成页_音乐页_取消音乐菜单);
    }

    @Override
    public void onInit(Context context) {
        StatHelper.onEventRes(getContext(), R.string.vlog生成页_音乐页_选择音乐片段);
    }

    @Override
    public void onPause2(Context context) {
        StatHelper.onEventRes(getContext(), R.string.vlog生成页_音乐页_完成);
    }

    @Override
    public void onSelectionChanged(MusicAdapter adapter, long startMs, long durationMs) {
        // The base handles the change first, then the start is stored on the adapter. A null
        // adapter is passed on but not updated.
        super.onSelectionChanged(adapter, startMs, durationMs);
        if (adapter != null) {
            adapter.setStartSecond(startMs);
        }
    }

    /**
     * 隐藏面板时刷新正在播放的条目
     */
    public void refreshPlayingItems() {
        // Play state 2 becomes 3 before the redraw. The first list adapter showing the song
        // refreshes only its selected row, and any others redraw fully. If no list shows the song,
        // the player is stopped instead.
        RestoreBean info = currentInfo;
        if (info != null && info.getMusic() != null && !TextUtils.isEmpty(info.getMusicTypeName())) {
            if (info.getMusicPlayState() == 2) {
                info.setMusicPlayState(3);
            }
            String tabName = info.getMusicTypeName();
            MusicAdapter adapter = info.getMusic();
            ArrayList<InnerListAdapter> innerAdapters = ViewPagerUtils.findAdaptersByMusicId(contentPager, tabName, adapter.getId());
            boolean refreshed = false;
            if (innerAdapters != null) {
                for (int i = 0; i < innerAdapters.size(); i++) {
                    InnerListAdapter innerAdapter = innerAdapters.get(i);
                    if (i == 0) {
                        innerAdapter.refreshSelectedItem();
                    } else {
                        innerAdapter.notifyDataSetChanged();
                    }
                    refreshed = true;
                }
            }
            if (!refreshed) {
                stopPlayer();
            }
        }
    }

    public void setOrderType(OrderType type) {
        if (orderType != type) {
            orderType = type;
        }
    }

    public void setMusicListViewCB(MusicListListener listener) {
        listListener = listener;
    }

    @Override
    public void onAdapterChanged(MusicAdapter adapter) {
        StatHelper.onEventRes(getContext(), R.string.vlog生成页_音乐页_暂停试听);
    }

    /**
     * 检查音乐文件是否可用，文件失效时改为重新下载
     */
    @Override
    public boolean shouldPlay(MusicAdapter adapter, int position) {
        // Only a song the base allows is checked further. Local songs and asset paths play as they
        // are. A non-asset file that fails isFileValid has its resource folder deleted and the
        // adapter reset to an undownloaded item holding the resource's URL. The page is then
        // refreshed and false is returned. Assumes a MusicAdapterImpl.
        boolean playable = super.shouldPlay(adapter, position);
        if (playable) {
            MusicRes res = ((MusicAdapterImpl) adapter).getRes();
            String musicPath = res.getMusicRes();
            if (res.isLocalMusic()) {
                return true;
            }
            if (ResourceUtils.isAssetFile(musicPath)) {
                return true;
            }
            if (!ResourceUtils.isFileValid(musicPath)) {
                FileUtils2.deleteDir(res.GetResSaveFolderPath());
                adapter.setFilePath(musicPath);
                playable = false;
                adapter.setAsset(false);
                adapter.setDownloaded(false);
                adapter.setInfo(res.getMusic_url());
                if (ResourceUtils.isAssetFile(musicPath)) {
                    adapter.setSourceType(2);
                } else {
                    adapter.setSourceType(3);
                }
                outerAdapter.refreshCurrentPage();
            }
        }
        return playable;
    }

    @Override
    public void onDestroy(Context context) {
        StatHelper.onEventRes(getContext(), R.string.vlog生成页_音乐页_使用);
    }

    /**
     * The base requires these overrides. The empty ones do nothing, isReady always reports true
     * and getSelectedMusic returns null.
     */
    @Override
    public void onTimeout() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public MusicAdapter getSelectedMusic() {
        return null;
    }

    @Override
    public void onBuffering() {
    }

    @Override
    public void onSourceChanged(String typeName) {
    }

    @Override
    public void onNetworkConnected(Context context) {
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onNetworkLost(Context context) {
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onAttach(Context context) {
    }

    @Override
    public void onRetry(Context context) {
    }

    @Override
    public void onDownloadSuccess(String tabName, Context context) {
    }

    @Override
    public void onVisibilityChanged(Context context, boolean playing) {
    }

    // True while a finger is down on the panel (a segment or list drag in progress).
    private boolean touching;

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        // The flag is updated before the event is passed on, so it is already set when children
        // handle the down event. Other actions, such as MOVE, leave it unchanged.
        int action = ev.getActionMasked();
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * The preview looped: the current item is redrawn so its wave progress starts again from the
     * player's position.
     */
    public void restartMusicScroll() {
        RestoreBean info = currentInfo;
        if (info != null && info.getMusic() != null && !TextUtils.isEmpty(info.getMusicTypeName())) {
            notifyItemChanged(info.getMusicTypeName(), info.getMusic().getId());
        }
    }

    /**
     * The preview entered the tail clip, which plays without music: the current item shows paused.
     */
    public void onReachTail() {
        toggleCurrentState(false);
    }

    // ==================== Nested Interfaces ====================

    /**
     * 音乐列表回调
     */
    public interface MusicListListener extends PositionProvider {

        /**
         * The editor's current segment. findPlayingPair reads the tab key and song id that
         * getUseMusic packed into it.
         */
        MusicSegment getUseSegment();

        /**
         * Called with flag 0L from checkPlayingState. False makes the current row show paused.
         */
        boolean canUseMusic(MusicRes res, long flag);

        void onSelectionCleared();

        void onPanelShown(boolean visible);

        /**
         * True stops onCacheClear from resuming playback.
         */
        boolean isPreviewLocked();

        void onMusicDownloaded(MusicRes res);

        void onMusicSelected(MusicRes res);

        /**
         * Receives the cut's start and length in ms from onDownloadProgress, plus whether the song
         * is local.
         */
        void onMusicCut(MusicRes res, PairImpl<Long, Long> pairImpl, boolean isLocal);

    }

    // ==================== Nested Classes ====================

    /**
     * 音乐下载任务 - 内部静态类
     */
    private static final class MusicDownloadTask extends MusicDownloader {
        /**
         * Tag of the page shown when the task was made. It may be null.
         */
        private String pageTag;
        private MusicTaskCallback taskCallback;
        /**
         * Main-thread handler. release sets it to null, so posts made after release are skipped.
         */
        private Handler handler;

        MusicDownloadTask(MusicAdapter adapter, int position, String pageTag, PlaybackCallback callback, MusicTaskCallback taskCallback) {
            super(adapter, position, callback);
            this.pageTag = pageTag;
            this.taskCallback = taskCallback;
            this.handler = new Handler(Looper.getMainLooper());
        }

        /**
         * 通知回调适配器已就绪
         */
        private void notifyAdapterReady(long songId) {
            // Nothing is reported when there is no callback.
            PlaybackCallback callback = getCallback();
            if (callback != null) {
                callback.onAdapterReady(getAdapter());
                dispatchDownloadDone(pageTag, songId);
            }
        }

        private void dispatchDownloadDone(String tabName, long songId) {
            if (taskCallback != null) {
                taskCallback.onItemChanged(tabName, songId);
            }
        }

        private void postToMain(Runnable r) {
            // The field is read once into a local, so a release between the check and the post
            // cannot null it in between.
            Handler h = handler;
            if (h != null) {
                h.post(r);
            }
        }

        @Override
        public MusicDownloader start() {
            // A non-MusicAdapterImpl adapter starts nothing and the task is returned as is.
            // Otherwise the ready notice is posted to the main thread first, then ResourceManager
            // downloads the MusicRes, and its callbacks report failure, completion and progress.
            MusicAdapter adapter = getAdapter();
            if (adapter instanceof MusicAdapterImpl) {
                MusicAdapterImpl adapterImpl = (MusicAdapterImpl) adapter;
                MusicRes res = adapterImpl.getRes();
                long songId = adapterImpl.getId();
                // 通知适配器已准备就绪
                postToMain(() -> notifyAdapterReady(songId));
                ResourceManager.getInstance().downloadRes(res, false, new BitmapUtil.ResCallback() {
                    @Override
                    public void onFail(int groupId, ResItem item) {
                        // With a taskCallback, a failure shows the tip dialog, and onStart, the
                        // row refresh and the task removal wait for the user's confirm. Without
                        // one, onStart and the refresh happen at once. In both cases the task is
                        // released right away.
                        PlaybackCallback callback = getCallback();
                        if (callback != null) {
                            if (taskCallback != null) {
                                taskCallback.onShowTip(new AlbumTipDialog.TipDialogListener() {
                                    @Override
                                    public void onConfirm(AlbumTipDialog dialog) {
                                        super.onConfirm(dialog);
                                        callback.onStart();
                                        dispatchDownloadDone(pageTag, songId);
                                        taskCallback.onTaskRemoved(pageTag, songId);
                                    }
                                });
                            } else {
                                callback.onStart();
                                dispatchDownloadDone(pageTag, songId);
                            }
                        }
                        MusicDownloadTask.this.release();
                    }

                    @Override
                    public void onComplete(int groupId, ResItem item) {
                        PlaybackCallback callback = getCallback();
                        if (callback != null) {
                            // The file is handed on only when the item is a MusicRes. The task is
                            // released in every case.
                            if (item instanceof MusicRes) {
                                MusicRes loadedRes = (MusicRes) item;
                                callback.onSourceSet(loadedRes.getMusicRes());
                                dispatchDownloadDone(pageTag, songId);
                                if (taskCallback != null) {
                                    taskCallback.onInnerItemChanged(pageTag, getPosition());
                                    taskCallback.onTaskRemoved(pageTag, songId);
                                }
                            }
                        }
                        MusicDownloadTask.this.release();
                    }

                    @Override
                    public void onProgress(int groupId, ResItem item, int progress) {
                        // Each progress step forwards the progress value and redraws the row.
                        PlaybackCallback callback = getCallback();
                        if (callback != null) {
                            callback.onProgress(progress);
                            dispatchDownloadDone(pageTag, songId);
                        }
                    }
                });
            }
            return this;
        }

        @Override
        public void release() {
            // super.release runs first, then the handler is dropped.
            super.release();
            handler = null;
        }
    }

    /**
     * 下载任务回调
     */
    public interface MusicTaskCallback {
        /**
         * Implemented by MusicLayout's taskCallback, which removes the song's task from the map
         * and releases it.
         */
        void onTaskRemoved(String tabName, long songId);

        void onInnerItemChanged(String tabName, int pos);

        void onShowTip(AlbumTipDialog.TipDialogListener listener);

        void onItemChanged(String tabName, long songId);

    }
}
