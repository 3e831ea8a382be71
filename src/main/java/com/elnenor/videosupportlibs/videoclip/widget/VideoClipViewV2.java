/*
 * Builds a video trimming strip: a horizontal thumbnail list, a handle view for choosing the clip
 * range, a start-time label and a hint label, all stacked in one FrameLayout. Handle moves arrive
 * through timeLineCallback as fractions of totalDuration. They become times, are forwarded to
 * progressListener and update the labels. List scrolling is turned into a time for
 * imageListListener. On the first non-zero size, layoutWithWidth sizes thumbnails, derives the
 * pixel scales and scroll limit, and calls loadFrames. Thumbnails then arrive on loader threads,
 * are posted to the UI thread, and are cached per load generation.
 */
package com.elnenor.videosupportlibs.videoclip.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.videosupportlibs.StyleResIds;
import com.elnenor.videosupportlibs.model.clip.ClipInfoProvider;
import com.elnenor.videosupportlibs.utils.TimeFormatter;
import com.elnenor.videosupportlibs.thumbnail.ThumbnailLoader;
import com.elnenor.videosupportlibs.videoclip.configuration.ClipConfig;
import com.elnenor.videosupportlibs.videoclip.configuration.DefaultClipConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class VideoClipViewV2 extends FrameLayout {

    /**
     * Handle strip; reports left and right handle positions as fractions 0..1 of totalDuration
     * through timeLineCallback.
     */
    private VideoSelectViewV2 selectView;
    /**
     * 显示裁剪起始播放点的时间
     */
    private TextView leftTimeLabel;
    /**
     * 显示裁剪限制提示的标签
     */
    private TextView hintLabel;
    /**
     * 列表
     */
    private RecyclerView thumbnailList;
    /**
     * 列表临时数据
     */
    private SparseArray<List<Object>> frameCache = new SparseArray<>();
    /**
     * 列表主要数据
     */
    private List<Object> frames = new ArrayList<>();

    /**
     * layoutWithWidth does nothing beyond storing viewWidth while this list is empty.
     */
    private List<ClipInfoProvider> items = new ArrayList<>();
    private ClipAdapter adapter;

    /**
     * 视频总时长
     */
    private long totalDuration;
    /**
     * Both start at -1 until the first handle callback, then hold the rounded time in
     * totalDuration's units, e.g. 60000 * 0.25 gives 15000.
     */
    private long leftTime = -1;
    private long rightTime = -1;
    /**
     * Written only by updateLeftLabel, so getLeftClipTime returns 0 until the left handle first
     * moves.
     */
    private long leftClipTime;
    /**
     * 裁剪时长显示的上限
     */
    private long maxClipDuration;
    /**
     * Set on the first non-zero size and never cleared here, so later resizes do not re-run
     * layoutWithWidth.
     */
    private boolean sizeReady;
    private int thumbCount;
    /**
     * config.timeScale 时长对应的宽度
     */
    private float pixelScale;
    /**
     * config.maxDuration 时长对应的宽度
     */
    private float zoomPixels;
    /**
     * 缩放后缩略图的全部长度
     */
    private int maxClipWidth;
    /**
     * 原本View的宽度
     */
    private int viewWidth;
    /**
     * 加载缩略图线程
     */
    private ThumbnailLoader frameLoader;
    /**
     * 滚动的偏移值
     */
    private int scrollOffset;
    /**
     * 每一次缩略图加载的数量
     */
    private int loadedCount;
    /**
     * 忽略列表滚动
     */
    private boolean ignoreScroll;
    /**
     * A load is tagged by copying loadGeneration into requestGeneration, which goes back to -1
     * once the batch completes; results are shown only while the two match.
     */
    private volatile int loadGeneration = 0;
    private volatile int requestGeneration = -1;
    private VideoSelectView.TimeLineCallback progressListener;
    private ImageListListener imageListListener;
    /**
     * The same object is handed to the select view, and updateScale and layoutWithWidth write
     * displayWidth, scaleWidth and thumbWidth back into it.
     */
    private ClipConfig config;
    /**
     * 是否保留列表数据缓存
     */
    private boolean keepFrames;
    /**
     * Working copy for the running load; on completion a copy of it is stored in frameCache under
     * the request generation.
     */
    private List<Object> frameBuffer;
    /**
     * loadFrames returns early while this is true; the only write here sets it false, in the
     * keepFrames path when no cache entry exists.
     */
    private boolean loading;
    private List<ThumbnailLoader.ThumbnailRequest> clipItems;
    /**
     * Size of the current request batch; results with a larger or equal index are neither counted
     * nor shown.
     */
    private volatile int frameCount;
    /**
     * Upper clamp for scrollOffset, computed by getMaxDeltaX.
     */
    private int maxScrollX;
    private int scrolledTime;

    /**
     * Each handle-move callback hides a visible hint when hideHintOnDrag is set, and returns the
     * formatted selection length for the select view to draw.
     */
    private VideoSelectViewV2.TimeLineCallback timeLineCallback = new VideoSelectViewV2.TimeLineCallback() {

        @Override
        public String onRightHandleMoved(float left, float right, boolean fromUser) {
            // Adding 0.5 before truncating rounds to the nearest unit for non-negative values.
            rightTime = (long) (totalDuration * right + 0.5f);
            if (progressListener != null) {
                progressListener.getRangeText(left, right, fromUser);
            }
            if (config.hideHintOnDrag && hintLabel != null && hintLabel.getVisibility() == VISIBLE) {
                hintLabel.setVisibility(INVISIBLE);
            }
            // Length is right minus left as a fraction, so formatProgressTime multiplies it back
            // by totalDuration and clamps it.
            return formatProgressTime(right - left, totalDuration);
        }

        @Override
        public void onProgressChangeEnd(float left, float right, boolean fromUser) {
            if (progressListener != null) {
                progressListener.notifyProgressChanged(left, right, fromUser);
            }
            if (config.hideHintOnDrag && hintLabel != null && hintLabel.getVisibility() == VISIBLE) {
                hintLabel.setVisibility(INVISIBLE);
            }
        }

        @Override
        public String onLeftHandleMoved(float left, float right, boolean fromUser, boolean usErrorStyle) {
            // The label is moved and its text updated before leftTime is stored.
            updateLeftLabel(left);
            leftTime = (long) (totalDuration * left + 0.5f);
            if (config.hideHintOnDrag && hintLabel != null && hintLabel.getVisibility() == VISIBLE) {
                hintLabel.setVisibility(INVISIBLE);
            }
            if (progressListener != null) {
                progressListener.onLeftProgressChanged(left, right, fromUser, usErrorStyle);
            }
            return formatProgressTime(right - left, totalDuration);
        }

        @Override
        public void onRightHandleClipState(boolean clipped, boolean overMax) {
            // The hint is shown only when the handle is both clipped and over the maximum, and
            // only if hideHintOnDrag is set, the same flag that hides it while dragging.
            if (clipped && overMax && config.hideHintOnDrag) {
                hintLabel.setVisibility(VISIBLE);
                hintLabel.setText(getContext().getString(StyleResIds.themeResId));
            }
            if (progressListener != null) {
                progressListener.onRightHandleLimit(clipped, overMax);
            }
        }

        @Override
        public void onLeftHandleClipState(boolean clipped, boolean overMax) {
            if (clipped && overMax && config.hideHintOnDrag) {
                hintLabel.setVisibility(VISIBLE);
                hintLabel.setText(getContext().getString(StyleResIds.themeResId));
            }
            if (progressListener != null) {
                progressListener.onLeftHandleLimit(clipped, overMax);
            }
        }
    };

    public VideoClipViewV2(@NonNull Context context) {
        // Uses DefaultClipConfig built from the context when no config is supplied.
        this(context, new DefaultClipConfig(context));
    }

    public VideoClipViewV2(Context context, ClipConfig config) {
        super(context);
        this.config = config;
        // Must run before initViews, which converts dp to pixels through DisplayUtils.
        DisplayUtils.init(context);
        initViews();
    }

    /**
     * Caps the strip width at measuredWidth, e.g. frameCount 10 * thumbWidth 60 = 600 becomes 500
     * on a 500 px view. pixelScale = 500 / (60000 / 15000) = 125 px per timeScale. zoomPixels =
     * 500 / (60000 / 30000) = 250 px for maxDuration. That caps the handle distance at 250 plus
     * two handle margins.
     */
    private void updateScale(int measuredWidth) {
        int maxW = config.frameCount * config.thumbWidth;
        maxClipWidth = maxW;
        if (maxW > measuredWidth) {
            maxW = measuredWidth;
        }
        maxClipWidth = maxW;
        config.displayWidth = maxW;
        long scaleBase = config.timeScale;
        // With a zero timeScale or zero totalDuration, pixelScale keeps its previous value.
        if (scaleBase != 0L) {
            float pixelRatio = (totalDuration / (scaleBase * 1.0f));
            if (pixelRatio != 0.0f) {
                pixelScale = (float) maxW / pixelRatio;
            }
        }
        config.scaleWidth = pixelScale;
        long maxDuration = config.maxDuration;
        if (maxDuration != 0L) {
            float timeScale = (totalDuration / (maxDuration * 1.0f));
            zoomPixels = maxW / timeScale;
        } else {
            zoomPixels = maxW;
        }
        selectView.setMaxHandleDistance((int) (zoomPixels + 0.5f) + config.handleMargin * 2);
    }

    /**
     * Children are added in drawing order: hint, thumbnail list, select view, then start-time
     * label on top; all are bottom-aligned.
     */
    private void initViews() {
        hintLabel = new TextView(getContext());
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        hintLabel.setTextColor(-1);
        hintLabel.setVisibility(INVISIBLE);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        layoutParams.bottomMargin = DisplayUtils.toPixel(276.0F);
        addView(hintLabel, layoutParams);

        thumbnailList = new RecyclerView(getContext());
        // Reads config.scrollEnabled on every query, so the flag can block scrolling after
        // construction.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return config.scrollEnabled;
            }
        };
        thumbnailList.setLayoutManager(layoutManager);
        adapter = new ClipAdapter();
        thumbnailList.setAdapter(adapter);
        // Without an item animator, notifyItemChanged swaps in each arriving bitmap without a
        // change animation.
        thumbnailList.setItemAnimator(null);
        thumbnailList.setHorizontalFadingEdgeEnabled(false);
        thumbnailList.setOverScrollMode(OVER_SCROLL_NEVER);
        if (config.edgePadding > 0) {
            thumbnailList.setPadding(config.edgePadding, 0, config.edgePadding, 0);
            thumbnailList.setClipToPadding(false);
        }
        // The listener is attached only if scrolling is enabled at construction time.
        if (config.scrollEnabled) {
            thumbnailList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling settles, the last computed time is reported and the label is
                    // refreshed.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (imageListListener != null) {
                            imageListListener.onScrollStopped(scrolledTime);
                        }
                        if (config.showTimeLabel) {
                            setLeftClipTime(scrolledTime);
                        }
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Scroll position is accumulated from deltas and clamped to 0..maxScrollX.
                    // ignoreScroll forces one reset to 0 and is then cleared.
                    scrollOffset += dx;
                    if (scrollOffset < 0 || ignoreScroll) {
                        scrollOffset = 0;
                        ignoreScroll = false;
                    } else {
                        if (scrollOffset > maxScrollX) {
                            scrollOffset = maxScrollX;
                        }
                    }
                    // Converts pixels to time over a span of thumbWidth * thumbScale, e.g. 150 px
                    // of a 600 px span with totalDuration 60000 gives 15000.
                    scrolledTime = Math.round((scrollOffset * 1.0f / (config.thumbWidth * config.thumbScale)) * totalDuration);
                    if (imageListListener != null) {
                        imageListListener.onProgressChanged(scrolledTime);
                    }
                    if (config.showTimeLabel) {
                        setLeftClipTime(scrolledTime);
                    }
                }
            });
        }
        FrameLayout.LayoutParams listLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.thumbHeight, Gravity.BOTTOM);
        if (!config.fullWidth) {
            listLayout.leftMargin = listLayout.rightMargin = config.handleMargin;
        }
        // The list is lifted by minClipLength above bottomMargin, inside the select view's area.
        listLayout.bottomMargin = config.bottomMargin + config.minClipLength;
        addView(thumbnailList, listLayout);

        selectView = new VideoSelectViewV2(getContext(), config);
        selectView.setTimeLineCallback(timeLineCallback);
        selectView.setTimeGravity(Gravity.LEFT);
        // The select view spans the list, the gap above it, the bottom margin and minClipLength on
        // both sides.
        int selectHeight = config.thumbHeight + config.clipGapTop + config.bottomMargin + config.minClipLength * 2;
        LayoutParams selectLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, selectHeight, Gravity.BOTTOM);
        if (config.edgePadding > 0) {
            selectLayout.leftMargin = selectLayout.rightMargin = config.edgePadding - config.handleMargin;
        }
        addView(selectView, selectLayout);

        leftTimeLabel = new TextView(getContext());
        leftTimeLabel.setText("0S");
        leftTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.labelTextSize);
        leftTimeLabel.setGravity(Gravity.CENTER);
        leftTimeLabel.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        // Places the label labelOffset above the top of the select view.
        layoutParams.bottomMargin = selectHeight + config.labelOffset;
        if (config.edgePadding > 0) {
            layoutParams.leftMargin = config.edgePadding;
        } else {
            layoutParams.leftMargin = config.handleMargin;
        }
        addView(leftTimeLabel, layoutParams);
        if (!config.showTimeLabel) {
            leftTimeLabel.setVisibility(GONE);
        }
        // A colour of 0 keeps the TextView's default text colour.
        if (config.labelTextColor != 0) {
            leftTimeLabel.setTextColor(config.labelTextColor);
        }
    }

    /**
     * Aligns the label with the left handle, offset by handleMargin. The margin is changed in
     * place and takes effect through the requestLayout in setLeftClipTime.
     */
    private void updateLeftLabel(float left) {
        LayoutParams layoutParams = (LayoutParams) leftTimeLabel.getLayoutParams();
        layoutParams.leftMargin = (int) (config.handleMargin + selectView.getLeftHandleLeftPosition());
        long checkedLeft = leftClipTime = (long) (left * totalDuration + 0.5f);
        setLeftClipTime((int) checkedLeft);
    }

    /**
     * With keepFrames set, it only swaps in the cached list for loadGeneration. Otherwise it seeds
     * a new buffer, tags the batch with the current generation and starts or reuses the loader.
     */
    private void loadFrames(List<ThumbnailLoader.ThumbnailRequest> items) {
        if (keepFrames) {
            if (frameCache.indexOfKey(loadGeneration) < 0) {
                loading = false;
                return;
            }
            frames = frameCache.get(loadGeneration);
            adapter.notifyDataSetChanged();
            return;
        }
        if (loading) {
            return;
        }
        if (frameBuffer != null) {
            frameBuffer.clear();
        }
        frameCount = items.size();
        // The buffer is seeded with the current frames so each result can be set at its index.
        frameBuffer = new ArrayList<>(frameCount);
        frameBuffer.addAll(frames);
        loadedCount = 0;
        requestGeneration = loadGeneration;
        if (frameLoader == null) {
            // The loader is created once with this listener; later loads only replace its
            // requests.
            frameLoader = new ThumbnailLoader(config.threadCount, items, new ThumbnailLoader.ResultListener() {
                @Override
                public void onResult(final ThumbnailLoader.ThumbnailRequest request, final Bitmap bitmap) {
                    // Posting to the list's UI thread keeps the counters, frame lists and adapter
                    // calls on the main thread.
                    thumbnailList.post(new Runnable() {
                        @Override
                        public void run() {
                            // Every result with an in-range index is counted. A result for another
                            // generation still counts but is not shown. A null bitmap is counted
                            // but not shown, so the completion step below still runs for that
                            // batch.
                            if (request.index < frameCount) {
                                loadedCount++;
                                if (bitmap != null && loadGeneration == requestGeneration) {
                                    frameBuffer.set(request.index, bitmap);
                                    frames.set(request.index, bitmap);
                                    adapter.notifyItemChanged(request.index);
                                }
                            }
                            // A copy is cached because the buffer itself is cleared right after
                            // when keepFrames is off. Resetting requestGeneration stops late
                            // results from being shown.
                            if (loadedCount == frameCount) {
                                List<Object> cache = new ArrayList<>(frameBuffer.size());
                                cache.addAll(frameBuffer);
                                frameCache.put(requestGeneration, cache);
                                requestGeneration = -1;
                                if (!keepFrames) {
                                    frameBuffer.clear();
                                }
                            }
                        }
                    });
                }
            });
        } else {
            frameLoader.setRequests(items);
        }
        // Starts loading with thumbCount and the loader's own core and maximum pool sizes.
        frameLoader.loadAround(getContext(), thumbCount, ThumbnailLoader.CORE_POOL_SIZE, ThumbnailLoader.MAX_POOL_SIZE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Runs layout only once, on the first size where both dimensions are non-zero.
        if (w != 0 && h != 0 && !sizeReady) {
            sizeReady = true;
            layoutWithWidth(w);
        }
    }

    private void layoutWithWidth(int w) {
        // viewWidth excludes the view's own padding.
        viewWidth = w - getPaddingLeft() - getPaddingRight();
        if (items.size() > 0) {
            if (config.thumbWidth == 0) {
                // A thumbWidth of 0 means derive it: (720 - 2*20) / 10 = 68 by integer division.
                config.thumbWidth = (viewWidth - config.handleMargin * 2) / config.frameCount;
            }
            updateScale(viewWidth - config.handleMargin * 2);
            // Skipped for a zero duration because getMaxDeltaX divides by totalDuration, which
            // BigDecimal rejects with an ArithmeticException.
            if (totalDuration != 0L) {
                getMaxDeltaX();
            }
            // Each request is sized to the final thumbWidth before loading starts.
            for (ThumbnailLoader.ThumbnailRequest request : clipItems) {
                request.width = config.thumbWidth;
            }
            loadFrames(clipItems);
        }
    }

    /**
     * Computes (totalDuration - timeScale) * thumbWidth * thumbScale / totalDuration, with
     * rounding mode 4 (HALF_UP), then truncates to int. For 60000, 15000, 60 and 10 it gives 450,
     * which the scroll formula maps back to 45000, the last timeScale window.
     */
    private void getMaxDeltaX() {
        maxScrollX = BigDecimal.valueOf(totalDuration - config.timeScale)
                .multiply(BigDecimal.valueOf(config.thumbWidth))
                .multiply(BigDecimal.valueOf(config.thumbScale))
                .divide(BigDecimal.valueOf(totalDuration), 4)
                .intValue();
    }

    /**
     * Receives the scroll-derived time on every scroll step and again when scrolling stops.
     */
    public interface ImageListListener {

        void onProgressChanged(int scrolledTime);

        void onScrollStopped(int scrolledTime);
    }

    public void setImageListProgressChangeListener(ImageListListener listener) {
        imageListListener = listener;
    }

    /**
     * Gets the handle events forwarded from timeLineCallback, including range text and limit
     * states.
     */
    public void setProgressChangeListener(VideoSelectView.TimeLineCallback listener) {
        progressListener = listener;
    }

    /**
     * Formats the time with config.timeFormat and requests layout, which also applies any pending
     * margin change on the label.
     */
    private void setLeftClipTime(int time) {
        String formatTime = TimeFormatter.format(config.timeFormat, time);
        leftTimeLabel.setText(formatTime);
        leftTimeLabel.requestLayout();
    }

    public ClipConfig getConfiguration() {
        return config;
    }

    /**
     * Both progress getters delegate to the select view and return fractions of the full duration.
     */
    public float getLeftProgress() {
        return selectView.getLeftProgress();
    }

    public float getRightProgress() {
        return selectView.getRightProgress();
    }

    public long getLeftClipTime() {
        return leftClipTime;
    }

    /**
     * Turns a fraction into a time and caps it, e.g. 0.5 of 60000 is 30000, shown as 20000 if
     * maxClipDuration is 20000.
     */
    public String formatProgressTime(float progress, long duration) {
        long checkedDuration = (long) (progress * duration + 0.5f);
        if (checkedDuration > maxClipDuration) {
            checkedDuration = maxClipDuration;
        }
        return TimeFormatter.format(config.timeFormat, checkedDuration);
    }


    public void setVideoProgress(float progress) {
        // Allows calls before the select view exists.
        if (selectView == null) {
            return;
        }
        selectView.setVideoProgress(progress);
    }

    /**
     * 裁剪视图的图库适配器
     */
    private class ClipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    // Each item is a plain ImageView sized thumbWidth by thumbHeight at creation
                    // time.
                    ImageView view = new ImageView(parent.getContext());
                    RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
                    };
                    view.setLayoutParams(new ViewGroup.LayoutParams(config.thumbWidth, config.thumbHeight));
                    return holder;
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    if (holder.itemView instanceof ImageView) {
                        ImageView thumbView = (ImageView) holder.itemView;
                        // Entries that are not yet bitmaps show an empty image, so the list can
                        // hold placeholders for slots still loading.
                        Object frame = frames.get(position);
                        thumbView.setImageBitmap(frame instanceof Bitmap ? (Bitmap) frame : null);
                    }
                }

                @Override
                public int getItemCount() {
                    // The count follows whichever list frames currently points to, which is why
                    // replacing it in loadFrames calls notifyDataSetChanged.
                    return frames.size();
                }
            }
}
