/*
 * Shows a horizontal timeline of one-second thumbnail frames for a list of clips, with a center
 * indicator, a time label and selectable split icons. The constructor only sets sizes and the
 * bitmap saver. setVideoInfoList computes the totals, builds the SplitItem list, and then creates
 * the RecyclerView, adapter, item animator and scroll listener. When the view gets a non-zero
 * size, ThumbnailLoader results are saved to files by BitmapSaver and matched back by path through
 * mThumbMap. CellAdapter then rebinds those items and loads the files with Glide. Scroll position
 * is turned into a time by OnItemSelectedListener and reported through SplitLayoutCallback,
 * together with touch, selection and animation events.
 */
package com.elnenor.videosupportlibs.videosplit.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.videosupportlibs.ClipResIds;
import com.elnenor.videosupportlibs.model.clip.ClipInfoProvider;
import com.elnenor.videosupportlibs.thumbnail.ThumbnailLoader;
import com.elnenor.videosupportlibs.utils.FileUtils;
import com.elnenor.videosupportlibs.utils.TimeFormatter;
import com.elnenor.videosupportlibs.videosplit.BitmapSaver;
import com.elnenor.videosupportlibs.videosplit.HeadFooterEnableAdapter;
import com.elnenor.videosupportlibs.videosplit.OnItemSelectedListener;
import com.elnenor.videosupportlibs.videosplit.SplitSegment;
import com.elnenor.videosupportlibs.videosplit.config.LargeThumbnailConfig;
import com.elnenor.videosupportlibs.videosplit.config.ThumbnailConfig;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSplitLayout extends FrameLayout {
    /**
     * Sum of the thumbnail frame counts of all clips, added to in setVideoInfoList and used to
     * compute mTotalWidth.
     */
    protected int mFrameCount;
    protected int mThumbWidth, mItemHeight, mPadding, mIconWidth;
    /**
     * Scrollable strip width handed to OnItemSelectedListener: every frame is at full mThumbWidth
     * except the last, which uses mTailWidth. Three frames with a half-width tail give 2.5 ×
     * mThumbWidth.
     */
    protected int mTotalWidth;
    private List<SplitItem> mItems = new ArrayList<>();
    /**
     * Width of the last frame, scaled by the part of a second left over. onBindViewHolder replaces
     * it when the last cell carries a widthKey extra.
     */
    private int mTailWidth;
    /**
     * Cleared while a split icon is selected and set again when it is deselected; onSplitChanged
     * receives its negation.
     */
    private boolean mAutoScroll = true;

    private CellAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SplitIcon mSelectedIcon;
    /**
     * Adapter position of the selected split icon, or -1 when none. The item animator reads it to
     * pick the holders it reacts to, and resets it to -1 after each animation pass.
     */
    private int mSelectedPosition = -1;
    protected RecyclerView mRecyclerView;
    private OnItemSelectedListener mSelectListener;
    private ImageView mCoverImage;
    private BitmapSaver mThumbTask;
    /**
     * Half of the screen width less padding. It is used as the head spacer width and as the
     * initial footer width, so the strip's ends can line up with the centered indicator.
     */
    private int mHalfWidth;
    //刻度尺每格代表的毫秒数
    private long mDurationUnit;
    /**
     * Runs after BitmapSaver writes a thumbnail. The path is the key cacheThumb stored in
     * mThumbMap, which leads back to the SplitItem so its row can be redrawn from the saved file.
     * With neednotify the whole range is refreshed; otherwise only the item's index in mItems is.
     */
    private BitmapSaver.SaveCallback mSaveCallback = new BitmapSaver.SaveCallback() {
        @Override
        public void onSaveSuccess(String result, boolean neednotify) {
            if (mThumbMap.get(result) != null) {
                ThumbnailLoader.ThumbnailRequest info = mThumbMap.get(result);
                int index = mItems.indexOf(info);
                if (index != -1) {
                    mItems.set(index, (SplitItem) info);
                }
                if (neednotify) {
                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                } else {
                    mAdapter.notifyItemChanged(index);
                }
            }
        }

        @Override
        public void onSaveFailed(String path) {
            // A failed save is only logged. The cell keeps its dark placeholder, because
            // onBindViewHolder finds no file at thumbPath.
            Log.i("VideoSplitLayout", "fail to load" + path);
        }
    };

    public VideoSplitLayout(@NonNull Context context) {
        // Uses LargeThumbnailConfig as the default ThumbnailConfig.
        this(context, new LargeThumbnailConfig(context));
    }

    /**
     * Adds three children in order: the RecyclerView strip at the bottom, the center indicator
     * image and the time label. Because FrameLayout draws later children on top, the indicator and
     * label appear over the strip.
     */
    private void initRecyclerView() {
        // Custom touch handling: every MOVE and the final UP report the current time through
        // onSeek, and a MOVE past the touch slop marks the scroll as user-driven.
        mRecyclerView = new RecyclerView(getContext()) {

            private float downX;

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                boolean result = super.onTouchEvent(e);
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getX();
                        // Returning true on DOWN keeps the rest of the gesture coming to this view
                        // even if super did not claim it.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Small jitters under the system touch slop do not count as a user scroll.
                        if (Math.abs(e.getX() - downX) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                            mScrollByUser = true;
                        }
                        // fall through
                    case MotionEvent.ACTION_UP:
                        // mCurrentTime is the value last set by onTimeChanged, so onSeek gets the
                        // time currently under the indicator.
                        if (mCallback != null) {
                            mCallback.onSeek(mCurrentTime);
                        }
                        break;

                }
                return result;
            }

            // Returning false without calling super starts no fling, so the strip stops as soon as
            // the finger lifts and the time only follows dragging.
            @Override
            public boolean fling(int velocityX, int velocityY) {
                return false;
            }
        };
        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        // Ties RecyclerView change animations to the split state. In a layout pass, animateMove is
        // called for each moved holder and then runPendingAnimations, so the pendingShift gathered
        // by the first is used by the second.
        mItemAnimator = new DefaultItemAnimator() {
            private int pendingShift;
            private boolean movingLeft;

            @Override
            public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
                // fromLeft is start x minus end x, so a negative value means the holder moves
                // right; moving from 300 to 400 gives -100.
                int fromLeft = fromX - toX;
                int position = holder.getAdapterPosition();
                // A pending split is reported to the listener once, on the first move of a holder
                // positioned before mSelectedPosition - 1 while no animation is running.
                // mAnimating blocks repeats within the same pass.
                if (mPendingSplit && position < mSelectedPosition - 1 && !mAnimating) {
                    mAnimating = true;
                    mPendingSplit = false;
                    mSelectListener.addSegment(mPendingOffset, mSelectedPosition, mLastStartTime);
                    mSelectedPosition = -1;
                } else if (mNeedScroll) {
                    // movingLeft is true when fromLeft is negative; the first such move sets the
                    // shift to the negated pending offset.
                    movingLeft = fromLeft < 0;
                    //处理删除分割
                    if (movingLeft) {
                        if (!mAnimating) {
                            pendingShift = -mPendingOffset;
                            mAnimating = true;
                        }
                    } else if (position < mSelectedPosition - 1 && !mAnimating) {
                        // Keeps the first non-zero fromLeft seen in this pass; later holders do
                        // not overwrite it.
                        pendingShift = pendingShift == 0 ? fromLeft : pendingShift;
                        mAnimating = true;
                    }
                }

                return super.animateMove(holder, fromX, fromY, toX, toY);
            }

            @Override
            public void onAddFinished(RecyclerView.ViewHolder item) {
                super.onAddFinished(item);
                if (mCallback != null && !mScrollByUser) {
                    mCallback.onItemAdded(true);
                }
                mAnimating = false;
            }

            @Override
            public void onRemoveFinished(RecyclerView.ViewHolder holder) {
                // After a removal animation ends, reports whether the listener still holds a valid
                // position and, as the second flag, whether no icon is selected.
                super.onRemoveFinished(holder);
                mAnimating = false;
                if (mCallback != null) {
                    mCallback.onSplitChanged(mSelectListener.isPositionValid(true), !mAutoScroll);
                }
            }

            @Override
            public void runPendingAnimations() {
                // The removal is reported after super has started the animations, with the offset
                // negated and the shift collected by animateMove. All pending state is then reset
                // on every pass, including passes with no removal.
                super.runPendingAnimations();
                if (mNeedScroll) {
                    mNeedScroll = false;
                    mSelectListener.removeSegment(-mPendingOffset, mSelectedPosition, pendingShift);
                }
                pendingShift = 0;
                mSelectedPosition = -1;
                mPendingOffset = 0;

            }
        };
        mRecyclerView.setItemAnimator(mItemAnimator);
        //关闭滑动到边缘时的颜色效果
        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        // The strip has a fixed height and sits at the bottom of this FrameLayout.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.toRealPx(264), Gravity.BOTTOM);
        mRecyclerView.setLayoutParams(params);
        addView(mRecyclerView);
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        // stackFromEnd lays items out from the last one; the one-shot layout listener below
        // scrolls back to position 0 after the first layout.
        manager.setStackFromEnd(true);
        mAdapter = new CellAdapter(getContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);
        // The scroll listener receives the strip width, total duration and config strip width. Its
        // overrides below turn scroll into a time, a label, and callback events.
        mSelectListener = new OnItemSelectedListener(mTotalWidth, mTotalDuration, mDataProvider.stripWidth) {
            @Override
            protected void onTimeChanged(boolean refresh, long ms) {
                mCurrentTime = ms;
                if (mScrollByUser) {
                    // A user scroll while an icon is selected clicks that icon if it is visible,
                    // and the icon's click handler then deselects it.
                    if (mSelectedPosition != -1) {
                        View v = mRecyclerView.getLayoutManager().findViewByPosition(mSelectedPosition);
                        if (v != null) {
                            v.performClick();
                        }
                    }
                    // Scroll pixel for this time: with 1000 base pixels, 2500 ms out of 10000
                    // gives 250.
                    mScrollPosition = (int) (mSelectListener.getBasePixels() * (ms * 1.0f / mTotalDuration));
                }
                String timeText = TimeFormatter.format(ms);
                mTimeText.setText(timeText);
                if (mCallback != null) {
                    // canScrollHorizontally(1) tells the callback whether the strip can still move
                    // toward its end.
                    mCallback.onProgressChanged(mScrollByUser, refresh, ms, mRecyclerView.canScrollHorizontally(1));
                }
            }

            @Override
            protected void onSnapChanged(boolean border) {
                if (mCallback != null) {
                    mCallback.onDragStateChanged(border);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the transition to idle is forwarded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mCallback != null) {
                        mCallback.onScrollIdle();
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener(mSelectListener);
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener inside its first call makes this scroll run once.
                mRecyclerView.scrollToPosition(0);
                mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Center indicator drawn over the strip at a fixed bottom margin.
        mCoverImage = new ImageView(getContext());
        mCoverImage.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams coverParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
        coverParams.bottomMargin = DisplayUtils.toRealPx(83);
        mCoverImage.setLayoutParams(coverParams);
        addView(mCoverImage);
        mCoverImage.setImageResource(ClipResIds.centerIndicator);
        // Time label under the indicator, starting at zero and updated from onTimeChanged.
        mTimeText = new TextView(getContext());

        LayoutParams textLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER);
        textLayoutParams.bottomMargin = DisplayUtils.toRealPx(25);
        mTimeText.setLayoutParams(textLayoutParams);
        mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        mTimeText.setTextColor(Color.WHITE);
        String initTimeText = TimeFormatter.format(0);
        mTimeText.setText(initTimeText);
        addView(mTimeText);
    }

    /**
     * Ignores a null bitmap. The item gets a path built from the config name, and that path is
     * registered in mThumbMap so mSaveCallback can find the request after saving.
     */
    private void cacheThumb(final ThumbnailLoader.ThumbnailRequest request, final Bitmap bitmap, boolean needNotify) {
        if (bitmap != null) {
            String path = FileUtils.buildThumbPath(mDataProvider.name);
            ((SplitItem) request).thumbPath = path;
            mThumbTask.saveBitmap(path, bitmap, needNotify);
            mThumbMap.put(path, request);
        }
    }

    private void initDimens() {
        // One thumbnail frame covers 1000 ms; the pixel sizes below are converted through
        // DisplayUtils.
        mDurationUnit = 1000;
        mItemHeight = DisplayUtils.toRealPx(181);
        mThumbWidth = DisplayUtils.toRealPx(91);
        mPadding = DisplayUtils.toRealPx(10);
        mIconWidth = DisplayUtils.toRealPx(92);
        // For example, a 1080 screen with mPadding 10 gives 535.
        mHalfWidth = (DisplayUtils.screenWidth - mPadding) / 2;
    }

    private void initThumbLoader() {
        // The saver is created once per view, and mSaveCallback handles all of its results.
        mThumbTask = new BitmapSaver();
        mThumbTask.setCallback(mSaveCallback);
    }

    /**
     * The loader is created on the first call and reused afterwards with the new request list;
     * either way, loadAll then starts loading.
     */
    private void loadThumbs(List<? extends ThumbnailLoader.ThumbnailRequest> datas) {
        if (mThumbLoader == null) {
            mThumbLoader = new ThumbnailLoader(5, datas, new ThumbnailLoader.ResultListener() {
                @Override
                public void onResult(final ThumbnailLoader.ThumbnailRequest request, final Bitmap bitmap) {
                    // Results are posted to the strip so that cacheThumb and the adapter updates
                    // run on the UI thread.
                    VideoSplitLayout.this.mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheThumb(request, bitmap, false);
                        }
                    });
                }
            });
        } else {
            mThumbLoader.setRequests(datas);
        }
        mThumbLoader.loadAll(getContext(), false);
    }

    /**
     * Sum of the selected durations of all clips, in ms.
     */
    protected long mTotalDuration;

    private List<ClipInfoProvider> mVideoInfos = new ArrayList<>();
    /**
     * Maps a saved thumbnail path to the request it was built for; filled by cacheThumb and read
     * by mSaveCallback.
     */
    private Map<String, ThumbnailLoader.ThumbnailRequest> mThumbMap = new HashMap<>();

    private SplitLayoutCallback mCallback;

    /**
     * Creates one SplitItem per thumbnail frame of each clip and appends it to both the returned
     * list and mItems. index runs from 1 across all clips, while timeMs restarts at 0 for each
     * clip and steps by one second, capped at the clip's selected duration. A 2500 ms clip with
     * three frames gets 0, 1000 and 2000.
     */
    private List<ThumbnailLoader.ThumbnailRequest> buildItems(List<? extends ClipInfoProvider> videoInfos) {
        List<ThumbnailLoader.ThumbnailRequest> datas = new ArrayList<>();
        int index = 0;
        for (ClipInfoProvider info : videoInfos) {
            long du = info.getSelectDuration();
            int count = info.getThumbFrameCount();
            int k = 0;
            for (int i = 0; i < count; i++) {
                SplitItem item = new SplitItem(++index, mThumbWidth);
                item.duration = du;
                item.path = info.getClipPath();
                // listIndex is the item's position in the returned list.
                item.listIndex = datas.size();
                ((ThumbnailLoader.ThumbnailRequest) item).index = index;
                ((ThumbnailLoader.ThumbnailRequest) item).width = mThumbWidth;
                item.height = mItemHeight;
                long currentMs = 1000L * k;
                if (currentMs > du) {
                    currentMs = du;
                }
                item.timeMs = currentMs;
                datas.add(item);
                mItems.add(item);
                k++;
            }
        }
        return datas;
    }

    private void rebuildItems() {
        // Clearing first means repeated calls do not append duplicate frames; the returned list is
        // not needed here.
        mItems.clear();
        buildItems(mVideoInfos);
    }


    /**
     * Returns one segment for each item marked isSplit, pairing its position in mItems with its
     * split time. The list is empty when no item is split.
     */
    public List<SplitSegment> getSplitTime() {
        List<SplitSegment> times = new ArrayList<>();
        for (SplitItem item : mItems) {
            if (item.isSplit) {
                times.add(new SplitSegment(mItems.indexOf(item), item.splitTime));
            }
        }
        return times;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A zero width or height skips loading. When mItems has more than one entry, the first and
        // last are left out of the request; a single entry is loaded as is.
        if (w != 0 && h != 0) {
            List<ThumbnailLoader.ThumbnailRequest> allDatas = new ArrayList<>();
            allDatas.addAll(mItems);
            if (allDatas.size() > 1) {
                allDatas.remove(0);
                allDatas.remove(allDatas.size() - 1);
            }
            loadThumbs(allDatas);
        }
    }

    /**
     * Tells the layout whether scrolling comes from the user. It controls onItemAdded reporting
     * and the selection and scroll-position updates in onTimeChanged.
     */
    public void setScrollByUser(boolean scrollByUser) {
        mScrollByUser = scrollByUser;
    }

    public void setSplitLayoutCallback(SplitLayoutCallback callback) {
        mCallback = callback;
    }

    /**
     * Replaces the clip list and recomputes the totals: each clip gets ceil(duration / 1000)
     * frames, so 2500 ms gives 3. mCurrentInfo is the first clip, and its selected duration sets
     * the tail width; 2500 gives half of mThumbWidth. The list must therefore hold at least one
     * clip on the first call.
     */
    public void setVideoInfoList(List<? extends ClipInfoProvider> videoInfos) {
        mVideoInfos.clear();
        mVideoInfos.addAll(videoInfos);
        mTotalDuration = 0;
        for (ClipInfoProvider info : mVideoInfos) {
            long duration = info.getSelectEndTime() - info.getSelectStartTime();
            mTotalDuration += duration;
            info.setThumbFrameCount((int) Math.ceil(duration * 1.0f / mDurationUnit));
            mFrameCount += info.getThumbFrameCount();
        }
        if (videoInfos.size() > 0) {
            mCurrentInfo = videoInfos.get(0);
        }
        //最后不足一秒的缩略图按比例缩短
        if (mCurrentInfo.getSelectDuration() % 1000 == 0) {
            mTailWidth = mThumbWidth;
        } else {
            mTailWidth = (int) (mCurrentInfo.getSelectDuration() % 1000 * 1.0f / 1000 * mThumbWidth);
        }
        // The footer starts at half the screen; onBindViewHolder corrects it once the last cell
        // has been laid out.
        mLastItemWidth = mHalfWidth;
        mTotalWidth = (mFrameCount - 1) * mThumbWidth + mTailWidth;
        rebuildItems();
        // Order matters here: the totals, mCurrentInfo and mItems must all be set before
        // initRecyclerView, which reads mTotalWidth, mTotalDuration and mDataProvider to build the
        // scroll listener and hands mItems to the adapter. The RecyclerView only exists after this
        // call.
        initRecyclerView();
    }

    /**
     * Events reported to the owner: progress from scroll-time changes, drag state from snapping,
     * split changes after removal animations, selection toggles of split icons, finished add
     * animations, scroll idle, and seeks from touch moves and releases.
     */
    public interface SplitLayoutCallback {
        void onProgressChanged(boolean byUser, boolean seek, long ms, boolean canScroll);

        void onDragStateChanged(boolean border);

        void onSplitChanged(boolean byDel, boolean empty);

        void onSelectionChanged(boolean selected);

        void onItemAdded(boolean byUser);

        void onScrollIdle();

        void onSeek(long ms);
    }

    /**
     * True by default. The touch handler sets it on a drag past the touch slop, and
     * setScrollByUser changes it from outside.
     */
    private boolean mScrollByUser = true;
    private long mCurrentTime;
    private ThumbnailLoader mThumbLoader;
    private List<Integer> mThumbIndexes = new ArrayList<>();
    private DefaultItemAnimator mItemAnimator;
    /**
     * Read by the item animator: mPendingSplit leads to addSegment, and mNeedScroll leads to
     * removeSegment with mPendingOffset negated.
     */
    private boolean mPendingSplit;
    private int mPendingOffset;
    private boolean mNeedScroll;
    private long mLastStartTime;
    /**
     * Set while an add or remove animation runs, so each animation pass reacts only once.
     */
    private boolean mAnimating;
    private TextView mTimeText;
    /**
     * Current footer width; it starts at mHalfWidth and is recomputed once the last cell has been
     * laid out.
     */
    private int mLastItemWidth;
    /**
     * The footer view, captured when the last position is bound.
     */
    private View mLastItemView;
    private int mScrollPosition;
    private ClipInfoProvider mCurrentInfo;
    private ThumbnailConfig mDataProvider;

    /**
     * Only stores the config and sets up sizes and the saver; the strip itself is built by
     * setVideoInfoList.
     */
    public VideoSplitLayout(Context context, ThumbnailConfig provider) {
        super(context);
        mDataProvider = provider;
        initDimens();
        initThumbLoader();

    }

    /**
     * One timeline entry: a thumbnail frame, a split icon when isSplit is set, or a head or footer
     * placeholder when isEdge is set.
     */
    private class SplitItem extends ThumbnailLoader.ThumbnailRequest {
        private long index;
        private int width;
        private long splitTime;
        private boolean isSelected;
        private boolean isSplit;
        private boolean isEdge;
        /** The selected duration of the clip this frame belongs to. */
        private long duration;
        /** The saved thumbnail, once cacheThumb has stored it. */
        private String thumbPath;

        /**
         * Sets SplitItem's own index and width, not the fields of the same names in
         * ThumbnailRequest.
         */
        public SplitItem(int position, int width) {
            index = position;
            this.width = width;
        }
    }

    /**
     * Adapter over mItems with spacer items at both ends, so the first and last frames can scroll
     * to the center.
     */
    private class CellAdapter extends HeadFooterEnableAdapter<SplitItem> {
        public CellAdapter(Context context, List<SplitItem> datas) {
            super(context, datas);
        }

        @Override
        protected void initLayout() {
            headWidth = mHalfWidth;
            SplitItem item = new SplitItem(0, mThumbWidth);
            item.isEdge = true;
            items.add(0, item);
            footWidth = mLastItemWidth;
            SplitItem item1 = new SplitItem(items.size() - 1, mThumbWidth);
            item1.isEdge = true;
            items.add(item1);
            itemHeight = mItemHeight;
        }

        @Override
        protected HeadFooterEnableAdapter.ViewHolder createItemHolder(int viewType) {
            View result = null;
            if (viewType == 3) {
                VideoSplitCell imageView = new VideoSplitCell(getContext2());
                result = imageView;
                imageView.setLayoutParams(new RecyclerView.LayoutParams(mThumbWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (viewType == 4) {
                VideoSplitCell imageView = new VideoSplitCell(getContext2());
                result = imageView;
                imageView.setImgBackgroundColor(0xFF222222);
                imageView.setLayoutParams(new RecyclerView.LayoutParams(mThumbWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (viewType == 2) {
                SplitIcon icon = new SplitIcon(getContext2());
                result = icon;
                icon.setLayoutParams(new RecyclerView.LayoutParams(mIconWidth, mItemHeight));
            }
            return new HeadFooterEnableAdapter.ViewHolder(result);
        }

        //0 头部，1 尾部，2 分割图标，3 首尾缩略图，4 中间缩略图
        @Override
        public int getItemViewType(int position) {
            // Position checks come first, so the two ends are head and footer whatever their
            // flags. With five items and none split, positions 0 to 4 map to 0, 3, 4, 3, 1; any
            // split inner item is type 2.
            SplitItem item = items.get(position);
            if (position == 0) {
                return 0;
            } else if ((position == (items.size() - 1))) {
                return 1;
            } else {
                if (!item.isSplit) {
                    if (position == 1 || position == (items.size() - 2)) {
                        return 3;
                    } else {
                        return 4;
                    }
                } else {
                    return 2;
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Binds by item kind: frames get size, alignment and thumbnail; split icons get
            // selection state, a fade-in and a click toggle; edge items are reset or remembered.
            final View itemView = holder.itemView;
            final SplitItem item = items.get(position);
            //缩略图项
            if (!item.isEdge && !item.isSplit) {
                final VideoSplitCell cellItem = (VideoSplitCell) itemView;
                HashMap<String, Object> map = item.extras;
                VideoSplitCell.LayoutStyle layoutStyle;
                if (map.containsKey("layoutKey")) {
                    layoutStyle = (VideoSplitCell.LayoutStyle) map.get("layoutKey");
                }
                int width;
                // A widthKey extra overrides the width; -1 means none was set.
                if (item.extras.containsKey("widthKey")) {
                    width = (Integer) item.extras.get("widthKey");
                } else {
                    width = -1;
                }
                VideoSplitCell.LayoutStyle style;
                if (position == 1) {
                    width = width != -1 ? width : mThumbWidth;
                    style = VideoSplitCell.LayoutStyle.ALIGN_LEFT;
                    cellItem.getLayoutParams().width = width;
                } else if (position == (items.size() - 2)) {
                    // For the last frame the extra replaces mTailWidth itself, and the cell width
                    // is set only in the loaded branch below.
                    mTailWidth = width != -1 ? width : mTailWidth;
                    style = VideoSplitCell.LayoutStyle.ALIGN_RIGHT;
                } else {
                    width = width != -1 ? width : mThumbWidth;
                    style = VideoSplitCell.LayoutStyle.NORMAL;
                    cellItem.getLayoutParams().width = width;
                }
                //检查是否已加载过缩略图
                if (FileUtils.exists(item.thumbPath)) {
                    // realWidth stays -1 unless applyLayout returns a width, which is then stored
                    // on the entry at this position in mItems.
                    int realWidth = -1;
                    if (position == 1) {
                        realWidth = cellItem.applyLayout(VideoSplitCell.LayoutStyle.ALIGN_LEFT, mThumbWidth, 0);
                    } else if (position == (items.size() - 2)) {
                        cellItem.getLayoutParams().width = mTailWidth;
                        realWidth = cellItem.applyLayout(VideoSplitCell.LayoutStyle.ALIGN_RIGHT, mTailWidth, mCurrentInfo.getSelectDuration());
                        // Once the last cell is laid out, the footer is resized to half the screen
                        // less padding, minus the cell's width beyond mTailWidth, plus padding. A
                        // 1080 screen, padding 10, cell 100 and tail 60 give 535 - 40 + 10 = 505.
                        // The listener removes itself only after the footer view has been bound.
                        cellItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (mLastItemView != null) {
                                    mLastItemWidth = (DisplayUtils.screenWidth - mPadding) / 2 - (cellItem.getWidth() - mTailWidth) + mPadding;
                                    mLastItemView.getLayoutParams().width = mLastItemWidth;
                                    mLastItemView.requestLayout();
                                    cellItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
                    } else {
                        realWidth = cellItem.applyLayout(style, width, item.timeMs);
                    }
                    // The dark background is cleared, then the saved file is loaded at thumbnail
                    // size.
                    cellItem.setImgBackgroundColor(0);
                    Glide.with(itemView.getContext()).load(item.thumbPath).override(mThumbWidth, mItemHeight).into(cellItem.imageView);
                    if (realWidth != -1) {
                        mItems.get(position).width = realWidth;
                    }
                } else {
                    // No saved file yet: dark placeholder and no image, laid out with the style
                    // and width chosen above.
                    cellItem.setImgBackgroundColor(0xFF222222);
                    cellItem.imageView.setImageBitmap(null);
                    cellItem.applyLayout(style, width, item.timeMs);
                }
            } else if (item.isSplit) {
                final SplitIcon icon = (SplitIcon) itemView;
                // Selection is restored from the item on each bind, because views are recycled.
                if (item.isSelected) {
                    icon.setSelected(true);
                } else {
                    icon.setSelected(false);
                }
                // Every bind fades the icon in over 100 ms.
                ObjectAnimator animator = ObjectAnimator.ofFloat(icon, ALPHA, 0f, 1f);
                animator.setDuration(100);
                animator.start();
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking an unselected icon selects it and deselects the previous one,
                        // both its view if visible and its item; clicking a selected icon clears
                        // the selection. The new position comes from the layout manager, not from
                        // the bound position.
                        boolean selected = view.isSelected();
                        if (!selected) {
                            mSelectedIcon = icon;
                            view.setSelected(true);
                            if (mSelectedPosition != position && mSelectedPosition != -1) {
                                View lastItem = mRecyclerView.getLayoutManager().findViewByPosition(mSelectedPosition);
                                if (lastItem != null) {
                                    lastItem.setSelected(false);
                                }
                                items.get(mSelectedPosition).isSelected = false;
                            }
                            mSelectedPosition = mLayoutManager.getPosition(view);
                            mAutoScroll = false;
                        } else {
                            mSelectedPosition = -1;
                            view.setSelected(false);
                            mAutoScroll = true;
                        }
                        // The item keeps the view's new state so a rebind shows it, and the
                        // callback receives the new selected state.
                        item.isSelected = view.isSelected();
                        if (mCallback != null) {
                            mCallback.onSelectionChanged(!selected);
                        }
                    }
                });
            } else if (itemView instanceof VideoSplitCell) {
                // Edge items whose view is a thumbnail cell are cleared and, at positions 1 and
                // size - 2, realigned left or right.
                VideoSplitCell cutItem = (VideoSplitCell) itemView;
                cutItem.imageView.setImageBitmap(null);
                cutItem.resetLayout();
                if (position == 1) {
                    cutItem.applyLayout(VideoSplitCell.LayoutStyle.ALIGN_LEFT, mThumbWidth, 0);
                } else if (position == (items.size() - 2)) {
                    cutItem.applyLayout(VideoSplitCell.LayoutStyle.ALIGN_RIGHT, mThumbWidth, mCurrentInfo.getSelectDuration());
                }
            } else {
                // The remaining views are the head and footer spacers; the footer is kept so the
                // layout listener above can resize it.
                if (position == items.size() - 1) {
                    mLastItemView = itemView;
                }
            }
        }
    }
}
