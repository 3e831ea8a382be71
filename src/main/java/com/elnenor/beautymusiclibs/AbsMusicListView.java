/*
 * Builds a full-screen music picker panel in code: a back button, a tab bar of music types, a
 * ViewPager with one list page per type, and overlay panels for browsing by label. initPlayer
 * creates the MusicPlayerController and starts MusicLoader on a background thread, whose result is
 * posted to the main-thread handler to build the tab and pager adapters and then select the
 * subclass's chosen music. User actions in the lists arrive through the listener fields, which
 * pause or play segments, record a RestoreBean snapshot in currentInfo and push it to the pager
 * adapter so pages can restore it. Subclasses supply the data through the abstract loaders and may
 * override the callback methods this class forwards to.
 */
package com.elnenor.beautymusiclibs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;
import androidx.viewpager.widget.ViewPager;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.beautymusiclibs.adpter.AbsInnerListAdapterV2;
import com.elnenor.beautymusiclibs.adpter.InnerListAdapter;
import com.elnenor.beautymusiclibs.adpter.OuterPagerAdapter;
import com.elnenor.beautymusiclibs.adpter.TabAdapter;
import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.bean.RestoreBean;
import com.elnenor.beautymusiclibs.bean.TabAnimationConfig;
import com.elnenor.beautymusiclibs.bean.TabStyle;
import com.elnenor.beautymusiclibs.decoration.TabItemDecoration;
import com.elnenor.beautymusiclibs.imp.OnPageChangeListenerAdapter;
import com.elnenor.beautymusiclibs.imp.ThrottledClickListener;
import com.elnenor.beautymusiclibs.j.BaseListener;
import com.elnenor.beautymusiclibs.j.DataCallback;
import com.elnenor.beautymusiclibs.j.InfoCallback;
import com.elnenor.beautymusiclibs.j.LifecycleCallback;
import com.elnenor.beautymusiclibs.j.PlaybackCallback;
import com.elnenor.beautymusiclibs.j.PreparedListener;
import com.elnenor.beautymusiclibs.j.ProgressListener;
import com.elnenor.beautymusiclibs.j.StateChangedListener;
import com.elnenor.beautymusiclibs.k.MusicPlayerController;
import com.elnenor.utils.DimenUtils;
import com.elnenor.beautymusiclibs.utils.MusicDownloader;
import com.elnenor.beautymusiclibs.utils.ObjectAnimatorAssist;
import com.elnenor.beautymusiclibs.utils.RecyclerHelper;
import com.elnenor.beautymusiclibs.widget.LabelFlowLayout;
import com.elnenor.beautymusiclibs.widget.MusicLabelListView;
import com.elnenor.beautymusiclibs.widget.SelectedButton;
import com.elnenor.media.AVUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Abstract base panel; the three interfaces it implements give subclasses one place to override
 * hooks that the inner listener objects below forward to.
 */
public abstract class AbsMusicListView extends ConstraintLayout implements StateChangedListener, LifecycleCallback, InfoCallback {
    public RecyclerView tabRecycler;
    public ViewPager contentPager;
    public GradientDrawable backgroundDrawable;
    public ImageView backButton;
    public ImageView labelToggleButton;
    public LabelFlowLayout labelFlowLayout;
    public ArrayList<String> typeNames;
    /**
     * Snapshot of the selected music and its play state; it is rebuilt by buildDefaultInfo or
     * buildCurrentInfo, replaced by pageInfoListener, and set to null by selectInnerTab when the
     * type's page is not found.
     */
    public RestoreBean currentInfo;
    public OuterPagerAdapter outerAdapter;
    public TabAdapter tabAdapter;
    public SelectedButton nullButton;
    public CircularProgressDrawable progressDrawable;
    public AppCompatImageView progressImage;
    public MusicLabelListView labelListView;
    public MusicPlayerController playerController;

    /**
     * Main-looper handler shared with the pager adapter and the label list; onDetachedFromWindow
     * clears all of its pending callbacks.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public TabStyle loadConfig;
    /**
     * Set once the view leaves the window, so a delayed selectTypeOf that still runs does not load
     * music into a released player.
     */
    protected boolean detached;
    public AnimatorListenerAdapter enterAnimListener;
    public AnimatorListenerAdapter exitAnimListener;
    private TextView emptyView;
    /**
     * Holds only the most recent loader thread, so onDetachedFromWindow can interrupt only that
     * one.
     */
    private Thread loadThread;
    /**
     * Local music from the last load, read by updateEmptyView to decide whether the empty hint is
     * shown on a tab.
     */
    ArrayList<MusicAdapter> localList;

    /**
     * Receives the restore state reported by the pager's pages, keeps it as currentInfo and hands
     * the same object back to the pager adapter.
     */
    protected DataCallback pageInfoListener = new DataCallback() {
        @Override
        public void onDataReady(RestoreBean bean) {
            currentInfo = bean;
            if (outerAdapter != null)
                outerAdapter.setPlaybackHelper(bean);
        }
    };

    /**
     * Forwards every InfoCallback call to this view's own methods, so a subclass override of any
     * of them also reaches the pager, the label list and the player.
     */
    protected InfoCallback playerCallback = new InfoCallback() {
        @Override
        public long getSelectDuration(MusicAdapter musicAdapter) {
            return AbsMusicListView.this.getSelectDuration(musicAdapter);
        }

        @Override
        public void onDownloadStart(MusicAdapter musicAdapter, String resType) {
            AbsMusicListView.this.onDownloadStart(musicAdapter, resType);
        }

        @Override
        public boolean isReady() {
            return AbsMusicListView.this.isReady();
        }

        @Override
        public void onDownloadProgress(MusicAdapter musicAdapter, String resType, long downloadedSize, long totalSize) {
            AbsMusicListView.this.onDownloadProgress(musicAdapter, resType, downloadedSize, totalSize);
        }

        @Override
        public void onError() {
            AbsMusicListView.this.onError();
        }

        @Override
        public Pair<Integer, Integer> getPlayerCurrentPosition() {
            return AbsMusicListView.this.getPlayerCurrentPosition();
        }

        @Override
        public MusicDownloader obtainTarget(MusicAdapter musicAdapter, int musicPlayState, PlaybackCallback player) {
            return AbsMusicListView.this.obtainTarget(musicAdapter, musicPlayState, player);
        }

        @Override
        public boolean shouldPlay(MusicAdapter ma, int state) {
            return AbsMusicListView.this.shouldPlay(ma, state);
        }

    };

    /**
     * Lifecycle events from the pager pages and the label list are forwarded to this view's
     * LifecycleCallback methods the same way.
     */
    LifecycleCallback pagerEventListener = new LifecycleCallback() {
        @Override
        public void onAttach(Context context) {
            AbsMusicListView.this.onAttach(context);
        }

        @Override
        public void onInit(Context context) {
            AbsMusicListView.this.onInit(context);
        }

        @Override
        public void onStart(Context context) {
            AbsMusicListView.this.onStart(context);
        }

        @Override
        public void onPause2(Context context) {
            AbsMusicListView.this.onPause2(context);
        }

        @Override
        public void onVisibilityChanged(Context context, boolean isVisible) {
            AbsMusicListView.this.onVisibilityChanged(context, isVisible);
        }

        @Override
        public void onDestroy(Context context) {
            AbsMusicListView.this.onDestroy(context);
        }
    };

    /**
     * Listener handed to the label list; unlike musicEventListener it also records each change
     * through recordAndRefresh, so the main pager follows what is picked in the label list.
     */
    ProgressListener adapterEventListener = new ProgressListener() {
        @Override
        public void onPositionChanged(MusicAdapter ma, int state, int playState) {
            // The controller is suspended before the new music is announced, so the old track is
            // not heard under the new choice.
            playerController.suspend();
            onAdapterChanged(ma);
            recordAndRefresh(ma, state, playState);
        }

        @Override
        public void onRangeChanged(MusicAdapter ma, int state, int state1, int waveState, int playState) {
            playerController.playSegment(state, state1);
            recordAndRefresh(ma, waveState, playState);
        }

        @Override
        public void onSeek(MusicAdapter ma, int state, int playState) {
            recordAndRefresh(ma, state, playState);
        }
    };

    /**
     * Tapping a tab centers it, switches the pager to the same index and passes the tab's name to
     * onDownloadSuccess.
     */
    TabAdapter.OnTabSelectListener tabClickListener = new TabAdapter.OnTabSelectListener() {
        @Override
        public void onTabSelected(int position, String name) {
            RecyclerHelper.scrollToCenter(tabRecycler, position, true, true);
            contentPager.setCurrentItem(position);
            onDownloadSuccess(name, getContext());
        }
    };

    /**
     * A label click opens the list of that label's music; cancelling closes the label flow and
     * calls the onPlayPause hook.
     */
    LabelFlowLayout.LabelClickListener labelListener = new LabelFlowLayout.LabelClickListener() {
        @Override
        public void onLabelClick(String s) {
            showLabelList(s, getMusicListByType(s));
            onSourceChanged(s);
        }

        @Override
        public void cancel() {
            hideLabelFlow();
            onPlayPause();
        }
    };

    /**
     * The left button slides the label list away and keeps the label flow; the right button drops
     * the list at once, pauses playback and reopens the label flow if it is gone.
     */
    MusicLabelListView.TopBarListener labelViewListener = new MusicLabelListView.TopBarListener() {
        @Override
        public void onLeftClick() {
            hideLabelList();
            onPlayStart();
        }

        @Override
        public void onRightClick() {
            removeLabelList();
            if (playerController != null)
                playerController.pausePlayback();
            if (labelFlowLayout == null) {
                addLabelFlowLayout();
            }
            onBuffering();
        }
    };

    /**
     * Listener for the main pager's lists: it suspends the player on a new selection and plays a
     * chosen segment, but does not rebuild currentInfo, and seeks are ignored.
     */
    protected BaseListener musicEventListener = new ProgressListener() {
        @Override
        public void onPositionChanged(MusicAdapter ma, int state, int state1) {
            playerController.suspend();
            onAdapterChanged(ma);
        }

        @Override
        public void onRangeChanged(MusicAdapter ma, int state, int state1, int state2, int state3) {
            playerController.playSegment(state, state1);
            // The int bounds widen to the long parameters of onSelectionChanged, which does
            // nothing unless a subclass overrides it.
            onSelectionChanged(ma, state, state1);
        }

        @Override
        public void onSeek(MusicAdapter ma, int state, int playState) {
        }

    };

    /**
     * Shared by the back button, the label toggle, the null button and the panel itself; each
     * branch matches one view, so a click from any other view does nothing.
     */
    ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v == null) {
                return;
            }
            if (v == backButton) {
                // closePanel dismisses only the topmost layer, so repeated back clicks peel off
                // the label list, then the label flow, then the whole panel.
                closePanel();
                onNetworkConnected(getContext());
            }
            // The label flow is added only when none exists, so repeated clicks never stack two
            // flows.
            if (v == labelToggleButton && labelFlowLayout == null) {
                addLabelFlowLayout();
                onRetry(getContext());
            }
            if (v == nullButton){
                onNullButtonClick();
            }

        }
    };

    /**
     * Brings the visible page in line with a change made elsewhere: it scrolls the page to the
     * music's position and lets its adapter reapply currentInfo; the adapter is cast to
     * InnerListAdapter, so any other adapter type throws here.
     */
    private void syncInnerList(MusicAdapter ma) {
        if (outerAdapter == null) {
            return;
        }
        View view = outerAdapter.getPrimaryView();
        if (view instanceof RecyclerView) {
            RecyclerView holder = (RecyclerView) view;
            RecyclerHelper.scrollToItem(holder, ma.getPosition());
            AbsInnerListAdapterV2 helper = (InnerListAdapter) holder.getAdapter();
            if (helper == null) {
                return;
            }
            helper.applySavedState(currentInfo);
        }
    }

    /**
     * Order matters: currentInfo must be rebuilt before it is pushed to the pager adapter and
     * before the visible list reapplies it.
     */
    private void recordAndRefresh(MusicAdapter ma, int state, int playState) {
        buildCurrentInfo(ma, state, playState);
        pushCurrentInfo();
        syncInnerList(ma);
    }

    /**
     * Checks the overlays from the top down; only when neither the label list nor the label flow
     * is open does the whole panel slide out.
     */
    private void closePanel() {
        if (labelListView != null) {
            hideLabelList();
        } else if (labelFlowLayout != null) {
            hideLabelFlow();
        } else {
            slideOutPanel();
        }
    }

    /**
     * Runs on every page change, whether it comes from a swipe, a tab click or setCurrentItem.
     */
    OnPageChangeListenerAdapter pageListener = new OnPageChangeListenerAdapter() {
        @Override
        public void onPageSelected(int position) {
            RecyclerHelper.scrollToCenter(tabRecycler, position, true, true);
            tabAdapter.selectTab(position);
            // The name is read after selectTab and is passed later to onDownloadFailed.
            String tabName = tabAdapter.getTabName(position);
            Log.i("onPageSelected", "onPageSelected: ");
            outerAdapter.refreshCurrentPage();
            View view = outerAdapter.getPrimaryView();
            if (view instanceof RecyclerView) {
                RecyclerView inner = (RecyclerView) view;
                Log.i("bbb", "1: ");
                // Each page's RecyclerView carries its type string as the tag; selectInnerTab
                // relies on the same tag to find a page by type name, and a non-String tag would
                // throw on this cast.
                String resType = (String) inner.getTag();
                AbsInnerListAdapterV2 helper = (InnerListAdapter) inner.getAdapter();
                if (helper != null) {
                    helper.setPageKey(resType);
                    Log.i("bbb", "2: ");
                }
            }

            // The empty hint is updated for the new page before the hook runs, since each page
            // decides it from typeNames and localList.
            updateEmptyView(position);
            onDownloadFailed(tabName, getContext());
        }
    };


    /**
     * Creates the empty hint at most once; a second call while it is shown returns without adding
     * another view.
     */
    private void addEmptyView() {
        if (emptyView != null) {
            return;
        }
        emptyView = new TextView(getContext());
        emptyView.setText("空");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        emptyView.setTextColor(Color.DKGRAY);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        // The hint fills the panel but is pushed 172 dp down from the top.
        layoutParams.topMargin = DimenUtils.dpToPx(172);
        addView(emptyView, layoutParams);
    }

    /**
     * Shows the empty hint only on the tab whose name equals the literal "本地音乐" while localList is
     * null or empty; every other tab removes it.
     */
    private void updateEmptyView(int position) {
        if (typeNames == null || typeNames.isEmpty()) {
            return;
        }
        String type = "";
        // An index outside typeNames is caught and leaves type as "", so the hint is removed; for
        // example position 5 with three type names ends in removeEmptyView.
        try {
            type = typeNames.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (type.equals("本地音乐")) {
            if (localList == null || localList.isEmpty()) {
                addEmptyView();
            } else {
                removeEmptyView();
            }
        } else {
            removeEmptyView();
        }
    }

    /**
     * Safe to call when no hint is shown; clearing the field lets addEmptyView create a fresh one
     * next time.
     */
    private void removeEmptyView() {
        if (emptyView == null) {
            return;
        }
        removeView(emptyView);
        emptyView = null;
    }

    /**
     * Runs a 300 ms translationX animation on the label list between screen width and 0, and
     * detaches the list only when it ends, so labelListView stays non-null while the animation
     * runs.
     */
    private void hideLabelList() {
        new ObjectAnimatorAssist.Builder()
                .target(labelListView)
                .duration(300)
                .from(DisplayUtils.getScreenWidth())
                .to(0)
                .property("translationX")
                .listener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeLabelList();
                    }
                })
                .build()
                .start();
    }

    /**
     * Removes the flow at once and resumes a player that addLabelFlowLayout paused; it does
     * nothing when no flow is shown.
     */
    public void hideLabelFlow() {
        if (labelFlowLayout != null) {
            removeView(labelFlowLayout);
            labelFlowLayout = null;
            if (playerController != null)
                playerController.resumeIfPaused();
        }
    }

    @Override
    public long getSelectDuration(MusicAdapter ma) {
        return ma.getSelectDuration();
    }

    /**
     * With a current selection, its item is reset in the matching page and playback stops; the
     * null button ends up selected either way.
     */
    public void onNullButtonClick() {
        if (currentInfo != null) {
            selectInnerTab(currentInfo.getMusicTypeName());
            stopPlayer();
        }
        if (!nullButton.isSelected()) {
            nullButton.setSelected(true);
        }
    }

    /**
     * Finds the page by its type tag; when it is missing the restore state is cleared everywhere
     * and the player is stopped, so playerController must already exist by then.
     */
    protected void selectInnerTab(String type) {
        RecyclerView inner = contentPager.findViewWithTag(type);
        if (inner == null) {
            currentInfo = null;
            if (outerAdapter != null)
                outerAdapter.setPlaybackHelper(null);
            playerController.stopAndSuspend();
            return;
        }
        AbsInnerListAdapterV2 helper = (InnerListAdapter) inner.getAdapter();
        if (helper == null) {
            return;
        }
        // currentInfo is not null here because the only caller checks it first.
        helper.resetItem(currentInfo.getPosition());
    }

    /**
     * Passes notify as true, so the adapter is told to refresh the item it selects.
     */
    private void scrollInnerTo(RecyclerView recyclerView, int position) {
        scrollInnerPosition(recyclerView, position, true);
    }

    /**
     * Shrinks a pressed view to 85% and restores full size on release or cancel; performClick is
     * called on the panel itself, while the false return lets the touched view also handle the
     * event.
     */
    private boolean onScaleTouch(View view, MotionEvent event) {
        if (view == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setScaleX(0.85F);
                view.setScaleY(0.85F);
                break;
            case MotionEvent.ACTION_UP:
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                break;
        }
        return false;
    }

    View.OnTouchListener touchListener = (view, event) -> onScaleTouch(view, event);

    /**
     * The selection runs 50 ms later, after the tab and pager adapters set in applyResult have had
     * time to lay out; a detach before then removes it from the handler.
     */
    protected void scheduleSelect() {
        MusicAdapter ma = getSelectedMusic();
        if (ma == null) {
            return;
        }
        handler.postDelayed(() -> selectTypeOf(ma), 50);
    }

    /**
     * Music whose type is not in typeNames is ignored; otherwise the tab list, the pager and the
     * visible page all move to the music, and the player loads it unless the view is detached.
     */
    private void selectTypeOf(MusicAdapter ma) {
        if (!typeNames.contains(ma.getResType())) {
            return;
        }
        int index = typeNames.indexOf(ma.getResType());
        RecyclerHelper.scrollToPosition(tabRecycler, index);
        contentPager.setCurrentItem(index);
        if (outerAdapter != null) {
            View view = outerAdapter.getPrimaryView();
            if (view instanceof RecyclerView) {
                RecyclerHelper.scrollToItem((RecyclerView) view, ma.getPosition());
            }
        }

        if (!detached) {
            playerController.load(ma, false);
        }
    }

    /**
     * Hands the current snapshot, possibly null, to the pager adapter so its pages can restore the
     * selection.
     */
    protected void pushCurrentInfo() {
        if (outerAdapter == null) {
            return;
        }
        outerAdapter.setPlaybackHelper(currentInfo);
    }

    /**
     * The spinner drawable and its image view are built on the first call and reused after, so
     * repeated calls only make the view visible and start the animation if it is stopped.
     */
    protected void showProgress() {
        if (progressDrawable == null) {
            progressDrawable = new CircularProgressDrawable(getContext());
            progressDrawable.setArrowEnabled(false);
            progressDrawable.setCenterRadius(DimenUtils.dpToPx(40));
            progressDrawable.setStrokeWidth(DimenUtils.dpToPx(4));
            progressDrawable.setStrokeCap(Paint.Cap.ROUND);
            progressDrawable.setColorSchemeColors(Color.LTGRAY);
            progressImage = new AppCompatImageView(getContext());

            // The image fills the panel on all four sides, and the drawable is drawn at its
            // center.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.leftToLeft = LayoutParams.PARENT_ID;
            layoutParams.rightToRight = LayoutParams.PARENT_ID;
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
            progressImage.setImageDrawable(progressDrawable);
            addView(progressImage, layoutParams);
        }
        progressImage.setVisibility(VISIBLE);
        if (!progressDrawable.isRunning()) {
            progressDrawable.start();
        }
    }

    /**
     * Always creates a new flow without checking for an existing one, so callers test
     * labelFlowLayout first; playback is paused while it is shown and hideLabelFlow resumes it.
     */
    public void addLabelFlowLayout() {
        labelFlowLayout = new LabelFlowLayout(getContext(), getLabelList());
        labelFlowLayout.setLableViewListener(labelListener);
        labelFlowLayout.setBackgroundColor(getResources().getColor(ColorIds.labelPanelBackground));
        // Zero sizes with all four parent constraints make the flow cover the whole panel.
        LayoutParams layoutParams = new LayoutParams(0, 0);
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = LayoutParams.PARENT_ID;
        layoutParams.rightToRight = LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        addView(labelFlowLayout, layoutParams);
        onTimeout();
        if (playerController != null)
            playerController.pausePlayback();
    }

    /**
     * Does nothing for a null or empty list or while a label list is already open, so at most one
     * label list exists.
     */
    public void showLabelList(String typeName, ArrayList<MusicAdapter> musicAdapters) {
        if (musicAdapters == null || musicAdapters.isEmpty()) {
            return;
        }
        if (labelListView != null) {
            return;
        }
        labelListView = new MusicLabelListView(getContext());
        // The list starts offset by the screen width before the animation below moves it.
        labelListView.setTranslationX(DisplayUtils.getScreenWidth());
        labelListView.setOnTopBarListener(labelViewListener);
        labelListView.setBackgroundColor(getResources().getColor(ColorIds.labelPanelBackground));
        LayoutParams layoutParams = new LayoutParams(0, 0);
        layoutParams.topToTop = LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = LayoutParams.PARENT_ID;
        layoutParams.rightToRight = LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        addView(labelListView, layoutParams);
        onPlayStop();
        // The label list receives adapterEventListener rather than musicEventListener, so picks
        // made there update currentInfo and the main pager.
        labelListView.showList(typeName, musicAdapters,
                adapterEventListener, pagerEventListener, playerCallback, handler);
        new ObjectAnimatorAssist.Builder()
                .target(labelListView)
                .duration(300)
                .from(0)
                .to(DisplayUtils.getScreenWidth())
                .property("translationX")
                .build()
                .start();
    }

    /**
     * Moves the tab bar, the pager and the matching page to the entry saved in currentInfo. For
     * example, with typeNames A, B, C and a saved type B at position 4, tab 1 and page 1 are
     * selected, page 1 scrolls to item 4, and item 4 is selected after the next layout pass.
     */
    protected void syncCurrentPosition() {
        if (currentInfo == null) {
            return;
        }
        String currentType = currentInfo.getMusicTypeName();
        int position = currentInfo.getPosition();
        if (TextUtils.isEmpty(currentType)) {
            return;
        }
        // The loop does not stop at the first match, so every entry equal to the saved type is
        // visited and the last one decides the page; typeNames must not be null.
        for (int pel = 0; pel < typeNames.size(); pel++) {
            String name = typeNames.get(pel);
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (currentType.equals(name)) {
                RecyclerHelper.scrollToPosition(tabRecycler, pel);
                contentPager.setCurrentItem(pel);
                if (outerAdapter != null) {
                    View view = outerAdapter.getPrimaryView();
                    if (view instanceof RecyclerView) {
                        RecyclerView holder = (RecyclerView) view;
                        RecyclerHelper.scrollToItem(holder, position);
                        // Posting delays the selection until the list has processed the scroll, so
                        // the selected item has been laid out.
                        holder.post(() -> scrollInnerTo(holder, position));
                    }
                }
            }
        }
    }

    /**
     * Seeds currentInfo from the subclass's chosen music before the pager adapter is built; play
     * state 0 is stored, and neither the music object nor a download state is set, unlike
     * buildCurrentInfo.
     */
    protected void buildDefaultInfo() {
        MusicAdapter selectedMusic = getSelectedMusic();
        if (selectedMusic == null) {
            return;
        }
        currentInfo = new RestoreBean();
        currentInfo.setStartDuration(selectedMusic.getStartSecond());
        currentInfo.setWaveShowState(selectedMusic.getWaveShowState());
        currentInfo.setMusicTypeName(selectedMusic.getResType());
        currentInfo.setPosition(selectedMusic.getPosition());
        currentInfo.setSelectDuration(selectedMusic.getSelectDuration());
        currentInfo.setMusicPlayState(0);
    }

    /**
     * Always replaces currentInfo with a new RestoreBean rather than changing the old one, so a
     * bean already handed to the pager adapter is left as it was.
     */
    private void buildCurrentInfo(MusicAdapter ma, int waveShowState, int playState) {
        currentInfo = new RestoreBean();
        currentInfo.setStartDuration(ma.getStartSecond());
        currentInfo.setWaveShowState(waveShowState);
        currentInfo.setMusicTypeName(ma.getResType());
        currentInfo.setPosition(ma.getPosition());
        currentInfo.setMusicPlayState(playState);
        currentInfo.setMusic((MusicAdapter) ma.clone());
        // 111 when already downloaded, 555 otherwise
        currentInfo.setMusicDownloadState(ma.isDownloaded() ? 111 : 555);
        // Goes through playerCallback, so a subclass override of getSelectDuration decides the
        // stored value.
        currentInfo.setSelectDuration(playerCallback.getSelectDuration(ma));
    }

    /**
     * Animates the whole panel's translationY between screen height and 0 over 300 ms, notifying
     * the end listener taken from the TabAnimationConfig.
     */
    public void slideOutPanel() {
        new ObjectAnimatorAssist.Builder()
                .target(AbsMusicListView.this)
                .duration(300)
                .from(DisplayUtils.getScreenHeight())
                .to(0)
                .property("translationY")
                .listener(exitAnimListener)
                .build()
                .start();
    }

    /**
     * Each part is null-checked because the spinner exists only after the first showProgress.
     */
    protected void hideProgress() {
        if (progressDrawable != null) {
            progressDrawable.stop();
        }
        if (progressImage != null) {
            progressImage.setVisibility(GONE);
        }
    }

    /**
     * Field initializers run after super() returns, so every listener field above already exists
     * when initView wires the views; config must not be null.
     */
    public AbsMusicListView(Context context, TabAnimationConfig config) {
        super(context, null);
        enterAnimListener = config.getStartListener();
        exitAnimListener = config.getEndListener();
        loadConfig = config.getTabConfig();
        initView();
    }

    /**
     * The onNetworkLost hook is called before any child view exists; the rounded background
     * drawable is built here but not attached in this class.
     */
    public void initView() {
        onNetworkLost(getContext());
        backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(0xFFF5808E);
        backgroundDrawable.setCornerRadius(DimenUtils.dpToPx(33));

        initLayout();
    }

    /**
     * Must be called separately after construction: it creates the controller, gives it duration
     * and position lookups that go through playerCallback, and only then starts loading, so loaded
     * music reaches a controller that exists.
     */
    public void initPlayer() {
        playerController = new MusicPlayerController(getContext());
        playerController.setSelectDurationProvider(new PreparedListener() {
            @Override
            public long getSelectDuration(MusicAdapter ma) {
                return playerCallback.getSelectDuration(ma);
            }

            @Override
            public Pair<Integer, Integer> getPlayerCurrentPosition() {
                return playerCallback.getPlayerCurrentPosition();
            }

            @Override
            public boolean isReady() {
                return playerCallback.isReady();
            }
        });
        loadData(false);
    }

    /**
     * The bar sits 23 dp below the back button and holds the null button on the left with the
     * horizontal tab list to its right.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initTabBar() {
        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setId(ViewIds.tabBar);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.topToBottom = ViewIds.backButton;
        params.leftToLeft = LayoutParams.PARENT_ID;
        params.rightToRight = LayoutParams.PARENT_ID;
        params.topMargin = DimenUtils.dpToPx(23);
        addView(rl, params);

        nullButton = new SelectedButton(getContext());
        nullButton.setId(ViewIds.nullButton);
        nullButton.setGravity(Gravity.CENTER_VERTICAL);
        nullButton.setSelectedBackgroundResource(new int[]{Color.WHITE, DrawableIds.nullButtonSelectedBackground});
        nullButton.setSelectedTextColors(new int[]{getResources().getColor(ColorIds.nullButtonText),
                getResources().getColor(ColorIds.panelBackground)});
        nullButton.setStateDrawables(new int[]{DrawableIds.nullButtonIcon, DrawableIds.nullButtonIconSelected},
                null, null, null);
        nullButton.setCompoundDrawablePadding(DimenUtils.dpToPx(8));
        // The null button starts selected, so it is shown as chosen until setNullBtn or a
        // selection changes it.
        nullButton.setSelected(true);
        nullButton.setDrawableInCenter(true);
        nullButton.setText(StringIds.nullButtonText);
        nullButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nullButton.setOnTouchListener(touchListener);
        nullButton.setOnClickListener(clickListener);
        RelativeLayout.LayoutParams nullButtonParams = new RelativeLayout.LayoutParams(
                DimenUtils.dpToPx(100),
                DimenUtils.dpToPx(56));
        nullButtonParams.leftMargin = DimenUtils.dpToPx(30);
        nullButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nullButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rl.addView(nullButton, nullButtonParams);
        // Tabs are laid out horizontally in a RecyclerView whose adapter is set only once loading
        // finishes.
        tabRecycler = new RecyclerView(getContext());
        tabRecycler.setId(ViewIds.tabList);
        tabRecycler.setItemAnimator(null);
        tabRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        tabRecycler.addItemDecoration(new TabItemDecoration());
        LinearLayoutManager llm = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        tabRecycler.setLayoutManager(llm);
        RelativeLayout.LayoutParams tabRecyclerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(50));
        tabRecyclerParams.leftMargin = DimenUtils.dpToPx(22);
        tabRecyclerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tabRecyclerParams.addRule(RelativeLayout.RIGHT_OF, ViewIds.nullButton);
        rl.addView(tabRecycler, tabRecyclerParams);
    }

    /**
     * The back button is pinned to the top and centered horizontally, with its text label attached
     * to its right edge; the label toggle starts hidden and sits at the right edge on the same
     * line.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initButtons() {
        backButton = new ImageView(getContext());
        backButton.setId(ViewIds.backButton);
        backButton.setOnClickListener(clickListener);
        backButton.setOnTouchListener(touchListener);
        backButton.setImageResource(DrawableIds.backIcon);
        backButton.setPadding(DimenUtils.dpToPx(8),
                DimenUtils.dpToPx(8),
                DimenUtils.dpToPx(8),
                DimenUtils.dpToPx(8));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftToLeft = LayoutParams.PARENT_ID;
        layoutParams.rightToRight = LayoutParams.PARENT_ID;
        addView(backButton, layoutParams);
        com.elnenor.view.IconWord backWord = com.elnenor.view.IconWord.of(backButton, com.elnenor.camera21.R.string.back); // 返回 right of its icon
        backWord.setTextColor(0xff333333);
        backWord.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams wordParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
        wordParams.leftToRight = ViewIds.backButton;
        wordParams.topToTop = ViewIds.backButton;
        wordParams.bottomToBottom = ViewIds.backButton;
        addView(backWord, wordParams);

        int lPad = DimenUtils.dpToPx(20);
        int yPad = DimenUtils.dpToPx(19);

        labelToggleButton = new ImageView(getContext());
        labelToggleButton.setVisibility(GONE);
        labelToggleButton.setOnClickListener(clickListener);
        labelToggleButton.setOnTouchListener(touchListener);
        labelToggleButton.setImageResource(DrawableIds.labelIcon);
        labelToggleButton.setPadding(lPad, yPad, lPad, yPad);
        LayoutParams toggleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        toggleParams.topToTop = ViewIds.backButton;
        toggleParams.bottomToBottom = ViewIds.backButton;
        toggleParams.rightToRight = LayoutParams.PARENT_ID;
        toggleParams.leftMargin = DimenUtils.dpToPx(20);
        addView(labelToggleButton, toggleParams);

    }

    /**
     * The order matches the constraints: the tab bar refers to the back button's id and the pager
     * to the tab bar's id.
     */
    public void initLayout() {
        setOnClickListener(clickListener);
        setBackgroundColor(getResources().getColor(ColorIds.panelBackground));
        initButtons();
        initTabBar();
        initPager();
    }

    public void initPager() {
        contentPager = new ViewPager(getContext());
        contentPager.addOnPageChangeListener(pageListener);
        // Zero sizes with top, bottom and side constraints let the pager fill the space from the
        // tab bar down to the bottom.
        LayoutParams layoutParams = new LayoutParams(0, 0);
        layoutParams.topToBottom = ViewIds.tabBar;
        layoutParams.bottomToBottom = LayoutParams.PARENT_ID;
        layoutParams.leftToLeft = LayoutParams.PARENT_ID;
        layoutParams.rightToRight = LayoutParams.PARENT_ID;
        layoutParams.topMargin = DimenUtils.dpToPx(23);
        addView(contentPager, layoutParams);
    }

    public boolean isLabelListShowing() {
        return labelListView != null;
    }

    public boolean isLabelFlowShowing() {
        return labelFlowLayout != null;
    }

    /**
     * Default factory for a page item's downloader; subclasses may return another MusicDownloader
     * or null, as the annotation allows.
     */
    @Nullable
    @Override
    public MusicDownloader obtainTarget(MusicAdapter musicAdapter, int state, PlaybackCallback player) {
        return new MusicDownloader.DefaultDownloader(musicAdapter, state, player);
    }

    public void pausePlayer() {
        if (playerController != null) {
            playerController.pauseByUser();
        }
    }

    public void resumePlayer() {
        if (playerController != null) {
            playerController.resume();
        }

    }

    /**
     * Releases the players, interrupts the latest loader thread and drops every pending handler
     * callback, which cancels a delayed selectTypeOf and a posted applyResult not yet run.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
        if (playerController != null) {
            playerController.releasePlayers();
        }
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
        }
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public void releasePlayerState() {
        if (playerController != null) {
            playerController.suspend();
        }
    }

    /**
     * No-op when the view or its adapter is null; otherwise the adapter, cast to InnerListAdapter,
     * prepares the item for the given state.
     */
    public void notifyInnerItem(RecyclerView view, int state) {
        if (view == null) {
            return;
        }
        AbsInnerListAdapterV2 helper = (InnerListAdapter) view.getAdapter();
        if (helper == null) {
            return;
        }
        helper.prepareItem(state);
    }

    public void releaseAll() {
        if (playerController != null) {
            playerController.onPlaybackCompleted();
        }
    }

    /**
     * Changes the button only when its state differs, so a call with the current state does
     * nothing.
     */
    public void setNullBtn(boolean isSelected){
        if(nullButton.isSelected() != isSelected)
            nullButton.setSelected(isSelected);
    }

    public void stopPlayer() {
        if (playerController != null) {
            playerController.stopAndSuspend();
        }
    }

    /**
     * No-op when the list or its adapter is missing; notify is passed through to the adapter's
     * selectAt.
     */
    protected void scrollInnerPosition(RecyclerView recyclerView, int position, boolean notify) {
        if (recyclerView == null) {
            return;
        }
        AbsInnerListAdapterV2 helper = (InnerListAdapter) recyclerView.getAdapter();
        if (helper == null) {
            return;
        }
        helper.selectAt(position, notify);
    }

    /**
     * Touches views through showProgress, so it must run on the main thread; each call starts a
     * new thread and keeps only the newest in loadThread.
     */
    public void loadData(boolean isReloaded) {
        showProgress();
        loadThread = new Thread(new MusicLoader(isReloaded));
        loadThread.start();
    }

    /**
     * Builds a new pager adapter from typeNames, the loaded map and the current snapshot, wiring
     * in the page restore callback, the list listener, the lifecycle forwarder and the info
     * forwarder.
     */
    public void setupPager(LinkedHashMap<String, ArrayList<MusicAdapter>> musicMap) {
        outerAdapter = new OuterPagerAdapter(typeNames, musicMap, currentInfo, handler);
        outerAdapter.setInnerCallback(pageInfoListener);
        outerAdapter.setOnMusicEventsListener(musicEventListener);
        outerAdapter.setItemActionListener(pagerEventListener);
        outerAdapter.setActionClickListener(playerCallback);
        contentPager.setAdapter(outerAdapter);
    }

    /**
     * Returns true whenever the file path is non-empty; with an empty path the result comes from
     * AVUtils.isFileExist.
     */
    @Override
    public boolean shouldPlay(MusicAdapter ma, int state) {
        String path = ma.getFilePath();
        return !TextUtils.isEmpty(path) || !AVUtils.isFileExist(path);
    }

    /**
     * Detaches the label list at once without animation; it does nothing when no list is shown.
     */
    public void removeLabelList() {
        if (labelListView != null) {
            removeView(labelListView);
            labelListView = null;
        }
    }

    /**
     * Always ready by default; the player asks this through playerCallback, so subclasses can
     * delay playback by overriding it.
     */
    @Override
    public boolean isReady(){
        return true;
    }

    public abstract MusicAdapter getSelectedMusic();

    public abstract ArrayList<MusicAdapter> getMusicListByType(String type);


    public abstract List<MusicAdapter.MusicLabelAdapter> getLabelList();

    /**
     * Returns null by default, meaning no position is reported unless a subclass overrides it.
     */
    @Override
    public Pair<Integer, Integer> getPlayerCurrentPosition() {
        return null;
    }

    /**
     * Called on the loader thread; returning null is allowed and is treated as an empty map.
     */
    @WorkerThread
    public abstract LinkedHashMap<String, ArrayList<MusicAdapter>> loadOnlineMusicMap(boolean isReload);

    @WorkerThread
    public abstract ArrayList<MusicAdapter> loadLocalMusicList();

    @WorkerThread
    public abstract List<String> getMusicTypeList();

    public void onSelectionChanged(MusicAdapter ma, long state, long state1) {

    }

    /**
     * Runs on a worker thread: it calls the three loaders, merges their results and posts the UI
     * update to the main handler.
     */
    private class MusicLoader implements Runnable {
        private boolean isReload;

        MusicLoader(boolean isReload) {
            this.isReload = isReload;
        }

        @Override
        public void run() {
            LinkedHashMap<String, ArrayList<MusicAdapter>> onlineMusicMap = loadOnlineMusicMap(isReload);
            if (onlineMusicMap == null) {
                onlineMusicMap = new LinkedHashMap<>();
            }
            ArrayList<MusicAdapter> localMusicMap = loadLocalMusicList();
            if (localMusicMap != null && !localMusicMap.isEmpty()) {
                // A non-empty local list goes under the key "本地"; as a new key it comes last in
                // the LinkedHashMap order, while an existing key keeps its place and only its
                // value is replaced.
                onlineMusicMap.put("本地", localMusicMap);
            }
            final ArrayList localMusic = localMusicMap;
            // A null type list keeps the previous typeNames; otherwise the field is replaced from
            // this worker thread.
            List<String> typeNameList = getMusicTypeList();
            if (typeNameList != null) {
                typeNames = new ArrayList<>(typeNameList);
            }

            // An empty type list or an empty merged map returns early; nothing is posted, so the
            // progress view stays as loadData left it.
            if ((typeNames != null && typeNames.isEmpty()) || onlineMusicMap.isEmpty()) {
                return;
            }
            LinkedHashMap finalOnlineMusicMap = onlineMusicMap;
            handler.post(() -> applyResult(localMusic, finalOnlineMusicMap));
        }

        /**
         * Runs on the main thread. localList and tabAdapter are set before any page can be
         * selected because pageListener reads both, and buildDefaultInfo runs before setupPager so
         * the new pager adapter receives the default snapshot.
         */
        private void applyResult(ArrayList musicList, LinkedHashMap map) {
            localList = musicList;
            hideProgress();
            tabAdapter = new TabAdapter(typeNames);
            tabAdapter.setOnItemClickListener(tabClickListener);
            tabRecycler.setAdapter(tabAdapter);
            buildDefaultInfo();
            setupPager(map);
            // Selection is scheduled last because it needs both the tab adapter and the pager
            // adapter in place.
            scheduleSelect();
        }
    }


}
