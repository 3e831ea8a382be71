/*
 * A RecyclerView adapter for music rows. Each row shows a name, optional tag labels, author and
 * length, a play icon, download progress and a scrollable waveform used to pick the start of a
 * fixed-length selection window. Per-item state (play, wave-show and download codes) lives on the
 * MusicAdapter items; click handlers and callbacks change it and call notifyItemChanged, and
 * onBindViewHolder redraws the views from it. playingIndex and waveIndex mark the one row that
 * owns playback and the one row with an open wave, and updateSelection and setWaveIndex close the
 * old row before moving them. Waves are built on a thread pool, posted back through the given
 * Handler, and cached by selection length and id. Each change to the selected row is copied into
 * pendingState and handed to the DataCallback, and restoreSavedState and applySavedState read such
 * a RestoreBean back.
 */
package com.elnenor.beautymusiclibs.adpter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.beautymusiclibs.ColorIds;
import com.elnenor.beautymusiclibs.DrawableIds;
import com.elnenor.beautymusiclibs.ResourceAttrs;
import com.elnenor.beautymusiclibs.ViewIds;
import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.bean.RestoreBean;
import com.elnenor.beautymusiclibs.imp.AnimationHelper;
import com.elnenor.beautymusiclibs.imp.BaseViewHolder;
import com.elnenor.beautymusiclibs.imp.RecyclableAnimatorListener;
import com.elnenor.beautymusiclibs.imp.ThrottledClickListener;
import com.elnenor.beautymusiclibs.j.BaseListener;
import com.elnenor.beautymusiclibs.j.DataCallback;
import com.elnenor.beautymusiclibs.j.InfoCallback;
import com.elnenor.beautymusiclibs.j.LifecycleCallback;
import com.elnenor.beautymusiclibs.j.MusicEventListener;
import com.elnenor.beautymusiclibs.j.PlaybackCallback;
import com.elnenor.beautymusiclibs.j.PreparedListener;
import com.elnenor.beautymusiclibs.k.MusicPlayerController;
import com.elnenor.beautymusiclibs.k.PlaybackHelper;
import com.elnenor.utils.DimenUtils;
import com.elnenor.beautymusiclibs.utils.MusicDownloader;
import com.elnenor.beautymusiclibs.utils.MusicUtils;
import com.elnenor.beautymusiclibs.utils.NetworkUtils;
import com.elnenor.beautymusiclibs.widget.ContentView;
import com.elnenor.beautymusiclibs.widget.MusicCutScrollView;
import com.elnenor.beautymusiclibs.widget.MusicRectProgress;
import com.elnenor.beautymusiclibs.widget.MusicWaveView;
import com.elnenor.beautymusiclibs.widget.RoundRectProgress;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.AVWaveProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Abstract with a package-private constructor, so it can only be instantiated through a subclass
 * in this package.
 */
public abstract class AbsInnerListAdapterV2 extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Used where no view is at hand: the network check, toasts in playItem, and resource colors in
     * bindInfoRow.
     */
    private final Context context;
    /**
     * A fixed pool of five threads runs generateWave jobs. Each bind of a row without a wave can
     * submit one.
     */
    private final ExecutorService executor;
    /**
     * Bean from the constructor, setData or applySavedState. restoreSavedState reads it to pick
     * the item that gets the saved play, wave and start values.
     */
    private RestoreBean savedState;
    /**
     * Optional hooks fired from clicks, cut playback and the scroll listener. It stays null until
     * setActionListener is called.
     */
    private LifecycleCallback actionListener;
    /**
     * When true, bindInfoRow adds label views and isCurrentPage compares pageKey instead of
     * sourceId.
     */
    private boolean showLabels;
    /**
     * Passed to every MusicEventListener call and stored in pendingState as the music type name.
     */
    private String sourceId;
    /**
     * Set by applySavedState so that the next setWaveIndex runs even for the same row and does not
     * collapse the old wave row. setWaveIndex clears it.
     */
    private boolean skipWaveUpdate;
    private String pageKey;
    /**
     * Stored as given by the constructor or setData, not copied. It may be null: getItemCount then
     * reports 0, and restoreSavedState replaces it with an empty list.
     */
    private ArrayList<MusicAdapter> items;
    /**
     * Wave results and cache writes are posted here, so they run on this handler's thread rather
     * than on the pool.
     */
    private Handler handler;
    private final PlaybackHelper timeHelper;
    /**
     * Row that owns playback, or -1 for none. It moves in updateSelection, applyPlayState and
     * applySavedState, and resetItem and setData clear it.
     */
    private int playingIndex = -1;
    /**
     * Row whose wave panel is open or opening, or -1 for none. Both updateSelection and
     * setWaveIndex collapse the row it points to before moving it.
     */
    private int waveIndex = -1;
    private MusicEventListener musicEvents;
    private DataCallback stateRecorder;
    private InfoCallback musicSource;
    /**
     * One bean that is reused and overwritten by every saveStateAt call. The constructor and
     * setData replace it only after restoreSavedState has run.
     */
    private RestoreBean pendingState;

    /**
     * Rebuilds the whole info row on every bind. There is one tag view per non-empty label name
     * when showLabels is on, followed by one marquee text with author and length.
     */
    @SuppressLint("SetTextI18n")
    private void bindInfoRow(
            @NonNull BaseViewHolder holder, MusicAdapter item, int position) {
        LinearLayout layout = holder.findLinearLayout(ViewIds.infoRow);
        // Holders are recycled, so the views from the last bind are removed first. Without this,
        // label and author views would pile up on each rebind.
        layout.removeAllViews();
        // A single drawable is built per bind and set as the background of every label view in the
        // row: a 2dp translucent white stroke with 6dp corners.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(DimenUtils.dpToPx(2), 0x66FFFFFF);
        drawable.setCornerRadius(DimenUtils.dpToPx(6));

        if (showLabels) {
            List<MusicAdapter.MusicLabelAdapter> labels = item.getLabels();
            if (labels != null && !labels.isEmpty()) {
                for (int labelIndex = 0; labelIndex < labels.size(); labelIndex++) {
                    MusicAdapter.MusicLabelAdapter label = labels.get(labelIndex);
                    if (label != null) {
                        String tagsName = label.getTagsName();
                        if (!TextUtils.isEmpty(tagsName)) {
                            TextView textView = new TextView(layout.getContext());
                            textView.setOnClickListener(clickListener);
                            textView.setPadding(DimenUtils.dpToPx(6), DimenUtils.dpToPx(2), DimenUtils.dpToPx(6), DimenUtils.dpToPx(2));
                            textView.setBackground(drawable);
                            textView.setText(tagsName);
                            textView.setId(ViewIds.labelItem);
                            // The tag holds (row, label index), which onLabelClick casts back to
                            // look up the label in the current list.
                            textView.setTag(Pair.create(position, labelIndex));
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                            textView.setTextColor(Color.WHITE);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.rightMargin = DimenUtils.dpToPx(16);
                            layout.addView(textView, params);
                        }
                    }
                }
            }
        }
        TextView textView = new TextView(layout.getContext());
        String author = formatAuthor(item.getAuthor());
        long duration = item.getDuration();
        String s = timeHelper.formatTime(duration);
        // For author "Band" this gives "Band·" followed by the formatted duration. An empty
        // author, including one formatAuthor mapped from "<unknown>", gives the time alone.
        textView.setText((TextUtils.isEmpty(author) ? "" : author + "·") + s);
        textView.setId(ViewIds.authorText);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee repeat without end. setSelected(true) is needed
        // for a marquee to scroll at all.
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setTextColor(context.getResources().getColor(ColorIds.infoText));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Maps the play state onto the icons. States 0, 3 and 4 show the idle icon with no animation
     * and hide the tip. State 1 shows the loading icon and animates the play button. State 2 shows
     * the playing icon and the tip, and animates the wave icon. Each case cancels the animation it
     * does not use, because a recycled holder may still carry one. Any other value leaves the
     * views untouched.
     */
    private void updatePlayButtons(int playState, TextView tip, TextView name,
                                   ImageView playBtn, ImageView waveBtn) {
        switch (playState) {
            case 0:
            case 3:
            case 4:
                timeHelper.cancelAnimation(waveBtn);
                timeHelper.cancelAnimation(playBtn);
                name.setSelected(false);
                playBtn.setImageResource(DrawableIds.iconIdle);
                if (tip.getVisibility() != View.GONE) {
                    tip.setVisibility(View.GONE);
                    return;
                }
                return;
            case 1:
                timeHelper.cancelAnimation(waveBtn);
                if (tip.getVisibility() != View.GONE) {
                    tip.setVisibility(View.GONE);
                }
                name.setSelected(true);
                playBtn.setImageResource(DrawableIds.iconLoading);
                timeHelper.animateIn(playBtn, ResourceAttrs.styleAttrEnd);
                return;
            case 2:
                timeHelper.cancelAnimation(playBtn);
                name.setSelected(true);
                playBtn.setImageResource(DrawableIds.iconPlaying);
                if (tip.getVisibility() != View.VISIBLE) {
                    tip.setVisibility(View.VISIBLE);
                }
                timeHelper.animateIn(waveBtn, ResourceAttrs.styleAttrStart);
                return;
            default:
                return;
        }
    }

    /**
     * Draws only while the wave is opening (1) or shown (3). The wave view's width comes from
     * estimateSize, and the scroll offset is the same fraction of that width as start is of the
     * duration. For example, a width of 1000 px with start 30 of 120 gives scrollPos 250.
     */
    @SuppressLint("SetTextI18n")
    private void updateWave(MusicAdapter item, int waveState, long startTime,
                            byte[] wave, MusicWaveView waveView, TextView startLabel,
                            TextView endLabel, MusicCutScrollView scrollView) {
        if (waveState == 3 || waveState == 1) {
            waveView.setWave(wave);
            waveView.setLayoutParams(
                    new LinearLayout.LayoutParams(timeHelper.estimateSize(wave), LinearLayout.LayoutParams.MATCH_PARENT));
            waveView.invalidate();
            long duration = item.getDuration();
            startLabel.setText(timeHelper.formatTime(startTime) + "开始");
            // The end label is start plus the selection length, bounded by the track duration
            // inside MusicUtils.calcEndTime.
            long end = MusicUtils.calcEndTime(startTime, getSelectDuration(item), duration);
            endLabel.setText(timeHelper.formatTime(end));
            int scrollPos = (int) (timeHelper.estimateSize(wave) * (startTime * 1.0F / duration));
            waveView.setLeftLength(scrollPos);
            // Posted so the scroll is set after the view has processed the new layout params given
            // to the wave view above.
            scrollView.post(() -> scrollView.setScrollX(scrollPos));
        }
    }

    /**
     * Wave state 1 starts the show animation, whose listener sets 3 at its end. State 2 starts the
     * hide animation, which sets 4 when it ends or is cancelled. States 0, 3 and 4 are static:
     * hidden, fully shown at alpha 1, and hidden at alpha 0. A rebind after an animation finishes
     * therefore lands in a static case. Case 2 leaves the tip as it is.
     */
    private void updateWaveStateViews(BaseViewHolder holder, int position,
                                      int waveState, View waveLayer, TextView tip, TextView cutBtn) {
        switch (waveState) {
            case 0:
                if (waveLayer.getVisibility() != View.GONE) {
                    waveLayer.setVisibility(View.GONE);
                }
                if (cutBtn.getVisibility() != View.GONE) {
                    cutBtn.setVisibility(View.GONE);
                    return;
                }
                return;
            case 1:
                animateWaveShow(holder, position, waveLayer);
                if (tip.getVisibility() != View.GONE) {
                    tip.setVisibility(View.GONE);
                }
                if (cutBtn.getVisibility() != View.VISIBLE) {
                    cutBtn.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 2:
                hideWaveWithAnimation(holder, position, waveLayer);
                if (cutBtn.getVisibility() != View.GONE) {
                    cutBtn.setVisibility(View.GONE);
                    return;
                }
                return;
            case 3:
                if (waveLayer.getVisibility() != View.VISIBLE) {
                    waveLayer.setVisibility(View.VISIBLE);
                }
                waveLayer.setAlpha(1);
                if (tip.getVisibility() != View.GONE) {
                    tip.setVisibility(View.GONE);
                }
                if (cutBtn.getVisibility() != View.VISIBLE) {
                    cutBtn.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case 4:
                if (waveLayer.getVisibility() != View.GONE) {
                    waveLayer.setVisibility(View.GONE);
                }
                waveLayer.setAlpha(0);
                if (cutBtn.getVisibility() != View.GONE) {
                    cutBtn.setVisibility(View.GONE);
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void postWaveRefresh(int position) {
        // Queued behind any wave result already posted, so the cache write runs on the handler
        // thread after it.
        handler.post(() -> saveWaveCache(position));
    }

    private void notifyStateChanged() {
        if (stateRecorder != null) {
            stateRecorder.onDataReady(pendingState);
        }
    }

    /**
     * Handler for the cut button. The window is the item's start plus the selection length, for
     * example start 30 and selection 15 gives 30 to 45. If musicSource.shouldPlay refuses, the row
     * is reset to download 555, wave 4 and play 4 and waveIndex is cleared. Otherwise the state is
     * saved and onDownloadProgress is reported. actionListener.onPause2 runs on every path except
     * the refusal. When musicEvents is null, everything up to onPause2 is skipped.
     */
    private void startCutPlayback(Context context, int position) {
        if (musicEvents != null) {
            MusicAdapter item = getAdapterAt(position);
            if (item != null) {
                long start = item.getStartSecond();
                long end = start + getSelectDuration(item);
                musicEvents.onCacheUpdate(item, sourceId, start, end, item.getWaveShowState(),
                        item.getPlayState());
                if (!musicSource.shouldPlay(item, position)) {
                    item.setDownloadState(555);
                    item.setWaveShowState(4);
                    item.setPlayState(4);
                    notifyItemChanged(position);
                    waveIndex = -1;
                    return;
                }
                saveStateAt(position);
                musicSource.onDownloadProgress(item, sourceId, start, end);
            }
        }
        if (actionListener != null) {
            actionListener.onPause2(context);
        }
    }

    /**
     * Starts a download whose callback moves the row through codes and redraws it each time:
     * onStart sets 444, onAdapterReady sets 333 (which shows the progress views), onProgress
     * stores the percent, and onSourceSet sets 222 with the path and the duration read from the
     * file. The item and position are captured now. A downloader from musicSource is used when it
     * returns one, and DefaultDownloader is used otherwise.
     */
    private void downloadMusic(Context context, int position) {
        MusicAdapter item = items.get(position);
        PlaybackCallback listener = new PlaybackCallback() {
            @Override
            public void onSourceSet(String path) {
                Log.i("下载波纹数据", "下载成功 ");
                item.setDownloaded(true);
                item.setFilePath(path);
                item.setDownloadState(222);
                // The duration is read only once the file path is known, so the row's time label
                // can use the file's length.
                long duration = MusicUtils.readDuration(context, item);
                item.setDuration(duration);
                notifyItemChanged(position);
                if (musicSource != null) {
                    musicSource.onDownloadStart(item, path);
                }
            }

            @Override
            public void onStart() {
                item.setDownloadState(444);
                notifyItemChanged(position);
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onProgress(int progress) {
                item.setProgress(progress);
                notifyItemChanged(position);
            }

            @Override
            public void onAdapterReady(MusicAdapter adapter) {
                item.setDownloadState(333);
                notifyItemChanged(position);
            }
        };
        MusicDownloader downloader = musicSource != null
                ? musicSource.obtainTarget(item, position, listener)
                : null;
        if (downloader == null) {
            downloader = new MusicDownloader.DefaultDownloader(item, position, listener);
        }
        downloader.start();
    }

    /**
     * Handler for the action text. For codes 111 and 222 it asks musicSource whether it is ready,
     * and treats the answer as ready when no source is set. If ready and the item has no wave, it
     * returns. If ready and a wave exists, it opens that row's wave, saves state and reports. If
     * not ready, it goes to startCutPlayback. Codes 444 and 555 start a download when the network
     * is up and show a toast otherwise. Any other code does nothing.
     */
    private void onItemAction(Context context, int position) {
        MusicAdapter item = getAdapterAt(position);
        if (item == null) {
            return;
        }
        int state = item.getDownloadState();
        if (state == 111 || state == 222) {
            boolean ready = true;
            PreparedListener pr = musicSource;
            if (pr != null) {
                ready = pr.isReady();
            }
            if (item.getWaveByteArr() == null && ready) {
                return;
            }
            if (ready) {
                setWaveIndex(position);
                saveStateAt(position);
                notifyPlayStateChanged(position);
            } else {
                startCutPlayback(context, position);
            }
        } else if (state == 444 || state == 555) {
            if (!NetworkUtils.isConnected(this.context)) {
                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                return;
            }
            downloadMusic(context, position);
        }
    }

    private long clampStartSecond(long start, long duration, long total) {
        return MusicUtils.clampStartTime(start, duration, total);
    }

    /**
     * The item is looked up again when the animation ends, so a row that has gone by then is
     * skipped. The item is set to 3 without a redraw.
     */
    private void animateWaveShow(@NonNull BaseViewHolder holder, int position, View waveLayer) {
        AnimationHelper.expandAndFadeIn(holder, position, waveLayer, new RecyclableAnimatorListener(holder) {
            @Override
            public void onAnimationEnd(Animator animation) {
                MusicAdapter item = getAdapterAt(position);
                if (item != null) {
                    item.setWaveShowState(3);
                }
            }
        });
    }

    /**
     * Both cancel and end run hideWave, so an interrupted hide still leaves the panel gone at
     * alpha 0 and the item at wave state 4.
     */
    private void hideWaveWithAnimation(@NonNull BaseViewHolder holder, int position, View waveLayer) {
        AnimationHelper.expandWithListener(holder, position, waveLayer, new AnimatorListenerAdapter() {
            private void hideWave() {
                waveLayer.setVisibility(View.GONE);
                waveLayer.setAlpha(0);
                MusicAdapter item = getAdapterAt(position);
                if (item != null) {
                    item.setWaveShowState(4);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                hideWave();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideWave();
            }
        });
    }


    /**
     * Applies one saved bean to the row at its position and replaces savedState, so a later
     * restoreSavedState reads this bean. For download code 111 it marks the item downloaded and
     * fills a missing wave from the cache. It then copies the four states, redraws the row and
     * points both indices at it. skipWaveUpdate makes the next setWaveIndex reopen this row even
     * if it is already waveIndex, without collapsing anything.
     */
    public void applySavedState(RestoreBean bean) {
        savedState = bean;
        int pos = savedState.getPosition();
        int playState = savedState.getMusicPlayState();
        long start = savedState.getStartDuration();
        int waveState = savedState.getWaveShowState();
        int downloadState = savedState.getMusicDownloadState();

        MusicAdapter item = getAdapterAt(pos);
        if (downloadState == 111) {
            if (!item.isDownloaded()) {
                item.setDownloaded(true);
            }
            byte[] waveData = item.getWaveByteArr();
            if (waveData == null || waveData.length <= 0) {
                // The cache key is the selection length and the item id, the same key
                // saveWaveCache writes with.
                waveData = MusicUtils.readWaveCache(String.valueOf(getSelectDuration(item)),
                        String.valueOf(item.getId()));
                item.setWaveByteArr(waveData);
            }
        }
        item.setDownloadState(downloadState);
        item.setStartSecond(start);
        item.setWaveShowState(waveState);
        item.setPlayState(playState);
        notifyItemChanged(pos);
        skipWaveUpdate = true;
        waveIndex = pos;
        playingIndex = pos;
    }


    /**
     * Created anew on each bind, holding that bind's views, item and position. Every scroll state
     * change sets the start from the scroll offset and updates both time labels. A change to IDLE
     * resumes: play state 2, stores the start, saves state, reports onCacheProgress and calls
     * actionListener.onStart. Only the first change that is not IDLE pauses: play state 3, idle
     * icon, cancelled animation and onCacheStart. The userDragging flag keeps later moves to label
     * updates only.
     */
    private class CutScrollListener implements MusicCutScrollView.ScrollStateListener {
        private MusicWaveView waveView;
        private TextView startTimeView;
        private TextView endTimeView;
        private ImageView toggleButton;
        private ImageView iconView;
        private MusicCutScrollView scrollView;
        private boolean userDragging;
        private int position;
        private MusicAdapter item;

        CutScrollListener(MusicCutScrollView scrollView, MusicWaveView waveView, TextView startTimeView, TextView endTimeView,
                          MusicAdapter adapter, int position, ImageView toggleButton, ImageView iconView) {
            this.scrollView = scrollView;
            this.waveView = waveView;
            this.startTimeView = startTimeView;
            this.endTimeView = endTimeView;
            this.item = adapter;
            this.position = position;
            this.toggleButton = toggleButton;
            this.iconView = iconView;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onScrollStateChanged(MusicCutScrollView.ScrollType state) {
            int scrollX = scrollView.getScrollX();
            waveView.setLeftLength(scrollX);
            float ratio = scrollX * 1.0F / waveView.getWidth();
            long total = item.getDuration();
            // For example, scrollX 250 on a wave 1000 px wide gives a ratio of 0.25, so a 120-unit
            // track starts at 30.
            long start = (long) (ratio * total);
            long end = MusicUtils.calcEndTime(start, getSelectDuration(item), total);
            startTimeView.setText(timeHelper.formatTime(start) + "开始");
            endTimeView.setText(timeHelper.formatTime(end));

            if (state == MusicCutScrollView.ScrollType.IDLE) {
                timeHelper.animateIn(toggleButton, ResourceAttrs.styleAttrStart);
                iconView.setImageResource(DrawableIds.iconPlaying);
                item.setPlayState(2);
                item.setStartSecond(start);
                saveStateAt(position);
                musicEvents.onCacheProgress(item, sourceId, (int) start, (int) end,
                        item.getWaveShowState(), item.getPlayState());
                userDragging = false;
                actionListener.onStart(toggleButton.getContext());
            } else if (!userDragging) {
                userDragging = true;
                timeHelper.cancelAnimation(toggleButton);
                iconView.setImageResource(DrawableIds.iconIdle);
                item.setPlayState(3);
                musicEvents.onCacheStart(item, sourceId, item.getWaveShowState(),
                        item.getPlayState());
            }
        }
    }

    /**
     * Receives the wave built for one row and file on a pool thread, and hands it to the handler
     * thread through onBufferCreated. The position and filePath are fixed when the job is
     * submitted.
     */
    private class WaveBufferListener implements AVWaveProgress {
        private final int position;
        /**
         * The file the wave is generated from.
         */
        private String filePath;

        WaveBufferListener(int position) {
            this.position = position;
        }

        /**
         * True only when this row is playingIndex and the chosen id equals sourceId. Without
         * showLabels the id is sourceId itself. With showLabels, a non-empty pageKey must equal
         * sourceId, so pageKey "b" with sourceId "a" gives false.
         */
        private boolean isCurrentPage() {
            int currentPlaying = playingIndex == position ? 1 : 0;
            String id = showLabels
                    ? (TextUtils.isEmpty(pageKey) ? sourceId : pageKey)
                    : sourceId;
            return sourceId.equals(id) && currentPlaying != 0;
        }

        /**
         * position was captured when the job was submitted. It is resolved against the list that
         * is current when the post runs, and an out-of-range index is logged and dropped. A row
         * whose file differs from the one the wave was made from is left alone.
         */
        private void onWaveBuffer(byte[] buffer) {
            MusicAdapter item;
            try {
                item = items.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            if (!TextUtils.equals(item.getFilePath(), filePath)) {
                return;
            }
            // If the item already has a wave, for example from the cache, the new buffer is
            // dropped and the row is only redrawn. Otherwise the buffer is stored and the start is
            // clamped to fit the selection window. maybeShowWave runs in both cases.
            if (item.getWaveByteArr() != null) {
                notifyItemChanged(position);
            } else {
                item.setWaveByteArr(buffer);
                long start = item.getStartSecond();
                long duration = item.getDuration();
                item.setStartSecond(clampStartSecond(start, getSelectDuration(item), duration));
            }
            maybeShowWave(item);
        }

        /**
         * Opens the wave when the code is 222 and this is the playing row on this page, or when
         * the code is 111 and the wave is opening or shown. Other codes never open it. It turns
         * 222 into 111 and sets wave state 1 so the bind starts the show animation. It records 3,
         * the state that animation ends in, in the saved bean.
         */
        private void maybeShowWave(MusicAdapter item) {
            int waveState = item.getWaveShowState();
            int downloadState = item.getDownloadState();
            if (downloadState == 222
                    ? isCurrentPage()
                    : downloadState == 111
                    && (waveState == 3 || waveState == 1)) {
                item.setDownloadState(111);
                item.setWaveShowState(1);
                notifyItemChanged(position);
                waveIndex = position;
                saveStateWithWaveState(position, 3);
                notifyPlayStateChanged(position);
            }
        }

        @Override
        public void onBufferCreated(byte[] buffer) {
            // Posted so the item is changed and rows are redrawn on the handler thread, not on the
            // pool thread that built the wave.
            handler.post(() -> onWaveBuffer(buffer));
        }

        @Override
        public void onBufferUpdated(int progress) {
        }
    }

    /**
     * Reads the duration from the file when it is unknown, and generates a wave only for an
     * existing file with a nonzero duration. This runs on every bind while the row has no wave, so
     * each such bind submits a job. A row still downloading (333) submits none, though its file may
     * already be in place: another page showing the same item would store that wave without opening
     * it, and the playing page's row, finding a wave at 222, would then never open one.
     */
    private void loadWaveIfNeeded(Context context, MusicAdapter item, int position) {
        String filePath = item.getFilePath();
        long duration = item.getDuration();
        // An unknown or non-positive duration is read from the file and stored, so the nonzero
        // check below can pass for files that were already downloaded.
        if (AVUtils.isFileExist(filePath) && duration <= 0L) {
            duration = MusicUtils.readDuration(context, item);
            item.setDuration(duration);
        }
        if (AVUtils.isFileExist(filePath) && duration != 0L && item.getDownloadState() != 333) {
            // The spacing depends on the selection length and the item, and generateWave logs it
            // as samples per second.
            float spacing = timeHelper.calculateSpeed(getSelectDuration(item), item);
            AVUtils.setAssetManager(context.getAssets());
            // filePath and spacing are taken now. The job reads the current item only through the
            // posted callbacks.
            executor.submit(() -> generateWave(position, filePath, spacing));
        }
    }

    /**
     * Runs on the pool. avAudioWave receives a listener bound to this row and file, and a cache
     * refresh is queued after the call returns. If the listener posts its result before
     * avAudioWave returns, the handler runs onWaveBuffer before saveWaveCache, so the cache write
     * sees the new wave.
     */
    private void generateWave(int position, String filePath, float spacing) {
        AVInfo info = new AVInfo();
        WaveBufferListener listener = new WaveBufferListener(position);
        listener.filePath = filePath;
        Log.i("波纹信息", "musicPath: " + filePath + ",samplePerSecond:" + spacing);
        AVUtils.avAudioWave(filePath, spacing, info, listener);
        postWaveRefresh(position);
    }

    /**
     * Writes the item's current wave into the cache keyed by selection length and id, then
     * rebinds if it has one. A stale position is logged and dropped.
     */
    private void saveWaveCache(int position) {
        MusicAdapter item;
        try {
            item = items.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        long id = item.getId();
        byte[] wave = item.getWaveByteArr();
        MusicUtils.writeWaveCache(String.valueOf(getSelectDuration(item)), String.valueOf(id), wave);
        if (wave != null && wave.length > 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * Resolves the (row, label) pair stored by bindInfoRow against the current list and reports a
     * non-empty tag name through onCacheError. actionListener.onAttach runs first, even when no
     * label is found.
     */
    private void onLabelClick(View view) {
        if (actionListener != null) {
            actionListener.onAttach(view.getContext());
        }
        Pair<Integer, Integer> pair = (Pair<Integer, Integer>) view.getTag();
        int itemPos = pair.first;
        int labelPos = pair.second;
        List<MusicAdapter.MusicLabelAdapter> labels = items.get(itemPos).getLabels();
        if (labels == null || labels.isEmpty()) {
            return;
        }
        String tagName = labels.get(labelPos).getTagsName();
        if (!TextUtils.isEmpty(tagName) && musicEvents != null) {
            musicEvents.onCacheError(tagName);
        }
    }

    /**
     * The tag is the bound position. selectItem toggles that row first, so isPlaying reflects the
     * state after the toggle, for example true when an idle local item went to 2.
     */
    private void onWaveButtonClick(View view) {
        int pos = (Integer) view.getTag();
        selectItem(pos);
        if (view.getId() == ViewIds.playIcon) {
            MusicAdapter item = getAdapterAt(pos);
            boolean isPlaying = item != null && item.getPlayState() == 2;
            if (actionListener != null) {
                actionListener.onVisibilityChanged(view.getContext(), isPlaying);
            }
        } else if (actionListener != null) {
            actionListener.onInit(view.getContext());
        }
    }

    /**
     * A click on the row container only starts rows in states 0, 3 or 4. Loading (1) and playing
     * (2) rows ignore it.
     */
    private void onPlayToggle(int position) {
        MusicAdapter item = getAdapterAt(position);
        if (item != null) {
            int state = item.getPlayState();
            if (state == 0 || state == 3 || state == 4) {
                selectItem(position);
            }
        }
    }

    /**
     * Called when the list is set. Every item's download code is rebuilt from its downloaded flag:
     * 111 if downloaded, 555 otherwise. The item whose id matches the saved music gets the saved
     * wave, play and start values, and every other item gets defaults through the -1 sentinels.
     * Cached waves are then loaded but kept only for items with a positive duration. In the
     * constructor this runs before setMusicSource can be called, so getSelectDuration uses each
     * item's own value there.
     */
    private void restoreSavedState() {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.isEmpty()) {
            return;
        }
        // With no saved bean every sentinel stays -1, so an item whose id happens to be -1 still
        // matches but gets the same values as the reset path.
        int savedPlayState = -1;
        int savedWaveState = -1;
        long startDur = -1;
        long selectedDur = -1;
        long musicId = -1;
        if (savedState != null) {
            Log.i("mRestoreBean", "initState: " + savedState.toString());
            startDur = savedState.getStartDuration();
            savedWaveState = savedState.getWaveShowState();
            selectedDur = savedState.getSelectDuration();
            savedPlayState = savedState.getMusicPlayState();
            savedState.getMusicDownloadState();
            MusicAdapter saved = savedState.getMusic();
            if (saved != null) {
                musicId = saved.getId();
            }
        }
        for (int i = 0; i < items.size(); i++) {
            MusicAdapter item = getAdapterAt(i);
            long id = item.getId();
            long duration = item.getDuration();
            long start = item.getStartSecond();
            boolean downloaded = item.isDownloaded();
            item.setDownloadState(downloaded ? 111 : 555);
            if (musicId == id) {
                applyWaveState(item, savedWaveState, i);
                applyPlayState(item, savedPlayState, i);
                applyStartSecond(startDur, start, duration, downloaded, selectedDur, item, i);
            } else {
                applyWaveState(item, -1, i);
                applyPlayState(item, -1, i);
                applyStartSecond(-1, start, duration, downloaded, -1, item, i);
            }
            byte[] wave = MusicUtils.readWaveCache(String.valueOf(
                    getSelectDuration(item)), String.valueOf(id));
            if (duration > 0) {
                item.setWaveByteArr(wave);
            }
        }
    }

    /**
     * A -1 sentinel means hidden (0). A real saved state of 1 or 3 makes this row waveIndex, and
     * 0, 2 or 4 clear waveIndex.
     */
    private void applyWaveState(MusicAdapter item, int waveState, int position) {
        if (waveState != -1) {
            if (waveState != 0 && waveState != 4 && waveState != 2) {
                waveIndex = position;
            } else {
                waveIndex = -1;
            }
            item.setWaveShowState(waveState);
        } else {
            item.setWaveShowState(0);
        }
    }

    /**
     * Any saved play state, 0 included, makes this row playingIndex. The -1 sentinel sets 0
     * without touching the index.
     */
    private void applyPlayState(MusicAdapter item, int playState, int position) {
        if (playState != -1) {
            playingIndex = position;
            item.setPlayState(playState);
        } else {
            item.setPlayState(0);
        }
    }

    /**
     * A saved start wins. Otherwise a downloaded item's start is clamped to fit its window, and
     * other items keep theirs. If the selection length has changed since saving, the start is
     * clamped again against the new length, so a start saved for a 15-unit window still fits a
     * 30-unit one.
     */
    private void applyStartSecond(long startDur, long start, long duration, boolean downloaded,
                                  long selectedDur, MusicAdapter item, int position) {
        if (startDur != -1) {
            item.setStartSecond(startDur);
        } else {
            long clamped = clampStartSecond(start, getSelectDuration(item), duration);
            item.setStartSecond(downloaded ? clamped : start);
        }
        if (selectedDur != -1 && selectedDur != getSelectDuration(item)) {
            long current = item.getStartSecond();
            long clamped = clampStartSecond(current, getSelectDuration(item), duration);
            item.setStartSecond(downloaded ? clamped : current);
        }
    }

    /**
     * The completion callback for a row that had to load first. It moves the row from loading (1)
     * to playing (2), redraws and saves it, then reports onCacheStop.
     */
    private void startPlayAfterLoad(MusicAdapter item, int position) {
        item.setPlayState(2);
        notifyItemChanged(position);
        saveStateAt(position);
        musicEvents.onCacheStop(item, sourceId, item.getWaveShowState(), item.getPlayState());
    }

    /**
     * The play-state machine for one row. State 0 goes straight to 2 for a local source (type 2)
     * or a downloaded file that exists. Otherwise it needs the network: offline reports
     * onDownloadPaused, shows a toast and stays 0, and online sets 1 and passes a callback that
     * later moves it to 2. State 2 goes to 3, state 3 to 2, and state 4 to 0 without starting
     * playback. State 1 and other values do nothing.
     */
    private void playItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            MusicAdapter item = getAdapterAt(position);
            String filePath = item.getFilePath();
            boolean isLocalOrDownloadedWithFile = item.getSourceType() == 2
                    || (item.isDownloaded() && AVUtils.isFileExist(filePath));
            int playState = item.getPlayState();
            switch (playState) {
                case 0:
                    if (!isLocalOrDownloadedWithFile) {
                        if (!NetworkUtils.isConnected(context)) {
                            musicEvents.onDownloadPaused(item, sourceId, item.getWaveShowState(),
                                    item.getPlayState());
                            // An exception from showing the toast is printed, and the method
                            // returns either way.
                            try {
                                Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        item.setPlayState(1);
                        notifyItemChanged(position);
                        MusicPlayerController.CompletionCallback callback = () ->
                                startPlayAfterLoad(item, position);
                        musicEvents.onCacheReady(item, callback, sourceId, item.getWaveShowState(),
                                item.getPlayState());
                        return;
                    }
                    item.setPlayState(2);
                    notifyItemChanged(position);
                    musicEvents.onCacheReady(item, null, sourceId, item.getWaveShowState(), item.getPlayState());
                    return;
                case 2:
                    item.setPlayState(3);
                    notifyItemChanged(position);
                    musicEvents.onCacheStart(item, sourceId, item.getWaveShowState(),
                            item.getPlayState());
                    return;
                case 3:
                    item.setPlayState(2);
                    notifyItemChanged(position);
                    musicEvents.onCacheCleared(item, sourceId, item.getWaveShowState(), item.getPlayState());
                    return;
                case 4:
                    item.setPlayState(0);
                    notifyItemChanged(position);
                    musicEvents.onDownloadUpdate(item, sourceId, item.getWaveShowState(),
                            item.getPlayState());
                    return;
                default:
                    return;
            }
        }
    }

    private void selectItem(int position) {
        updateSelection(position, true);
    }

    /**
     * Before the target is handled, the old wave row is set to 2, which starts its hide animation
     * on bind. The old playing row is set to 4, its start is snapped, and playItem turns it to 0.
     * For example, with row 2 playing and a tap on idle row 5, row 2 goes 2→4→0 and row 5 goes
     * 0→2, or to 1 when loading. When shouldPlay is set, the target becomes playingIndex whether
     * playItem started or paused it. State is saved for the target either way.
     */
    private void updateSelection(int position, boolean shouldPlay) {
        if (waveIndex != -1 && waveIndex != position) {
            MusicAdapter old = getAdapterAt(waveIndex);
            if (old != null) {
                old.setWaveShowState(2);
                notifyItemChanged(waveIndex);
            }
            waveIndex = -1;
        }
        if (playingIndex != -1 && playingIndex != position) {
            MusicAdapter old = getAdapterAt(playingIndex);
            if (old != null) {
                old.setPlayState(4);
                snapStartSecond(playingIndex);
                playItem(playingIndex);
            }
        }
        playingIndex = -1;
        if (shouldPlay) {
            playItem(position);
            playingIndex = position;
            MusicAdapter current = getAdapterAt(position);
            if (current != null && current.getWaveShowState() == 3) {
                // The wave index only follows the target when its wave is already fully shown. A
                // target with an opening or hidden wave leaves waveIndex at -1.
                waveIndex = position;
            }
        }
        saveStateAt(position);
    }

    /**
     * Only downloaded items are clamped. Others keep their start unchanged.
     */
    private void snapStartSecond(int position) {
        MusicAdapter item = getAdapterAt(position);
        if (item != null) {
            boolean downloaded = item.isDownloaded();
            long start = item.getStartSecond();
            long duration = item.getDuration();
            long clamped = clampStartSecond(start, getSelectDuration(item), duration);
            item.setStartSecond(downloaded ? clamped : start);
        }
    }

    /**
     * Overwrites the shared pendingState with this row's position, states, start and selection
     * length. The music is stored as item.clone() rather than the live item, then the recorder is
     * notified.
     */
    private void saveStateAt(int position) {
        MusicAdapter item = getAdapterAt(position);
        if (item != null) {
            pendingState.setPosition(position);
            pendingState.setStartDuration(item.getStartSecond());
            pendingState.setMusicPlayState(item.getPlayState());
            pendingState.setWaveShowState(item.getWaveShowState());
            pendingState.setMusicTypeName(sourceId);
            pendingState.setSelectDuration(getSelectDuration(item));
            pendingState.setMusic((MusicAdapter) item.clone());
            notifyStateChanged();
        }
    }

    /**
     * Same as saveStateAt, except the wave state is given rather than read, so maybeShowWave can
     * record 3 while the item itself holds 1.
     */
    private void saveStateWithWaveState(int position, int waveState) {
        MusicAdapter item = getAdapterAt(position);
        if (item != null) {
            pendingState.setPosition(position);
            pendingState.setStartDuration(item.getStartSecond());
            pendingState.setMusicPlayState(item.getPlayState());
            pendingState.setWaveShowState(waveState);
            pendingState.setMusicTypeName(sourceId);
            pendingState.setSelectDuration(getSelectDuration(item));
            pendingState.setMusic((MusicAdapter) item.clone());
            notifyStateChanged();
        }
    }

    private void notifyPlayStateChanged(int position) {
        MusicAdapter item = getAdapterAt(position);
        if (item != null) {
            int waveState = item.getWaveShowState();
            int playState = item.getPlayState();
            musicEvents.onDownloadResumed(item, sourceId, waveState, playState);
        }
    }

    /**
     * Does nothing for the current row unless skipWaveUpdate is set. Otherwise the old row is
     * collapsed to 2, which is skipped while the flag is set, and the target is set to 1 so its
     * bind starts the show animation. The flag is cleared and waveIndex moves to the target.
     */
    private void setWaveIndex(int position) {
        if (position == waveIndex && !skipWaveUpdate) {
            return;
        }
        if (waveIndex != -1 && !skipWaveUpdate) {
            MusicAdapter old = getAdapterAt(waveIndex);
            if (old != null) {
                old.setWaveShowState(2);
                notifyItemChanged(waveIndex);
            }
        }
        MusicAdapter current = getAdapterAt(position);
        if (current != null) {
            current.setWaveShowState(1);
            notifyItemChanged(position);
        }
        skipWaveUpdate = false;
        waveIndex = position;
    }

    private String formatAuthor(String author) {
        // Maps "<unknown>" to empty so bindInfoRow leaves out the separator.
        return author.equals("<unknown>") ? "" : author;
    }

    /**
     * Only code 333 shows the progress overlays, with the percent as text (42 gives "42%"), and
     * hides the tip. Codes 111, 222, 444 and 555 hide the overlays and leave the tip alone. Other
     * values change nothing.
     */
    @SuppressLint("SetTextI18n")
    private void updateDownloadProgress(int downloadState, TextView textView, FrameLayout progressLayout,
                                        RoundRectProgress progressView,
                                        MusicRectProgress rectProgress, TextView progressText,
                                        MusicAdapter item) {
        switch (downloadState) {
            case 111:
            case 222:
            case 444:
            case 555:
                if (progressLayout.getVisibility() != View.GONE) {
                    progressLayout.setVisibility(View.GONE);
                }
                if (rectProgress.getVisibility() != View.GONE) {
                    rectProgress.setVisibility(View.GONE);
                    return;
                }
                return;
            case 333:
                if (textView.getVisibility() != View.GONE) {
                    textView.setVisibility(View.GONE);
                }
                if (progressLayout.getVisibility() != View.VISIBLE) {
                    progressLayout.setVisibility(View.VISIBLE);
                }
                int prog = item.getProgress();
                progressView.setProgress(prog);
                progressText.setText(prog + "%");
                if (rectProgress.getVisibility() != View.VISIBLE) {
                    rectProgress.setVisibility(View.VISIBLE);
                }
                rectProgress.setProgress(prog);
                return;
            default:
                return;
        }
    }
    /**
     * One throttled listener shared by all rows, dispatching on view id. Positions come from the
     * tags set in onBindViewHolder. A click on the action text also calls actionListener.onDestroy
     * after onItemAction.
     */
    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onSingleClick(View view) {
            if (view.getId() == ViewIds.labelItem) {
                onLabelClick(view);
            } else if (view.getId() == ViewIds.cutButton) {
                int pos = (Integer) view.getTag();
                startCutPlayback(view.getContext(), pos);
            } else if (view.getId() == ViewIds.playIcon) {
                onWaveButtonClick(view);
            } else if (view.getId() == ViewIds.itemContainer) {
                int pos = (Integer) view.getTag();
                onPlayToggle(pos);
            } else if (view.getId() == ViewIds.actionText) {
                int pos = (Integer) view.getTag();
                onItemAction(view.getContext(), pos);
                if (actionListener != null) {
                    actionListener.onDestroy(view.getContext());
                }
            }
        }
    };

    /**
     * restoreSavedState runs before pendingState is created and does not use it. musicEvents,
     * musicSource, actionListener and stateRecorder stay null until their setters are called.
     */
    AbsInnerListAdapterV2(Context context, String sourceId, ArrayList<MusicAdapter> items, RestoreBean
            savedState,
                          boolean showLabels, Handler handler) {
        this.context = context;
        executor = Executors.newFixedThreadPool(5);
        timeHelper = new PlaybackHelper();
        this.savedState = savedState;
        this.showLabels = showLabels;
        this.sourceId = sourceId;
        this.items = items;
        this.handler = handler;
        restoreSavedState();
        pendingState = new RestoreBean();
    }

    /**
     * Returns null for indices out of range, including -1, so callers can pass playingIndex or
     * waveIndex directly.
     */
    public MusicAdapter getAdapterAt(int position) {
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    /**
     * A set musicSource overrides the item's own selection length. Cache keys and time windows
     * both use this value, so they change with the source.
     */
    public long getSelectDuration(MusicAdapter item) {
        PreparedListener pr = musicSource;
        return pr != null ? pr.getSelectDuration(item) : item.getSelectDuration();
    }

    /**
     * Reads the item's state, then either draws the existing wave or tries to build one. It fits a
     * fresh scroll listener and tags the clickable views with the position. The three state
     * updaters run last, in a fixed order. Play buttons and wave state both set the tip's
     * visibility, and the later call wins: a playing row (2) shows the tip, but wave state 1 or 3
     * then hides it again.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        MusicAdapter item = items.get(position);
        if (item == null) {
            return;
        }
        int playState = item.getPlayState();
        byte[] wave = item.getWaveByteArr();
        int waveState = item.getWaveShowState();
        long startSec = item.getStartSecond();
        int downloadState = item.getDownloadState();
        View waveLayer = holder.findView(ViewIds.waveLayer);
        TextView endTime = holder.findTextView(ViewIds.endTimeText);
        TextView startTime = holder.findTextView(ViewIds.startTimeText);
        MusicWaveView waveView = (MusicWaveView) holder.findView(ViewIds.waveView);
        MusicCutScrollView scrollView = (MusicCutScrollView) holder.findHorizontalScrollView(
                ViewIds.cutScrollView);
        ImageView toggleBtn = holder.findImageView(ViewIds.waveIcon);
        ImageView iconView = holder.findImageView(ViewIds.playIcon);
        iconView.setTag(position);
        iconView.setOnClickListener(clickListener);

        if (wave != null && wave.length != 0) {
            updateWave(item, waveState, startSec, wave, waveView, startTime, endTime, scrollView);
        } else {
            loadWaveIfNeeded(waveView.getContext(), item, position);
        }

        scrollView.setOnScrollStateChangedListener(new CutScrollListener(scrollView, waveView,
                startTime, endTime, item, position, toggleBtn, iconView));

        bindInfoRow(holder, item, position);
        TextView nameView = holder.findTextView(ViewIds.nameText);
        nameView.setText(item.getName());

        LinearLayout divider = holder.findLinearLayout(ViewIds.bottomSpace);
        // The bottom spacer shows only under the last row.
        divider.setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);

        RelativeLayout playBtn = holder.findRelativeLayout(ViewIds.itemContainer);
        playBtn.setTag(position);
        playBtn.setOnClickListener(clickListener);

        TextView cutBtn = holder.findTextView(ViewIds.cutButton);
        cutBtn.setTag(position);
        cutBtn.setOnClickListener(clickListener);

        FrameLayout progressLayout = holder.findFrameLayout(ViewIds.progressLayout);
        RoundRectProgress progressView = (RoundRectProgress) holder.findView(ViewIds.roundProgress);
        TextView progressText = holder.findTextView(ViewIds.progressText);
        MusicRectProgress rectProgress = (MusicRectProgress) holder.findView(ViewIds.rectProgress);
        TextView tip = holder.findTextView(ViewIds.actionText);
        tip.setTag(position);
        tip.setOnClickListener(clickListener);

        updatePlayButtons(playState, tip, nameView, iconView, toggleBtn);
        updateWaveStateViews(holder, position, waveState, waveLayer, tip, cutBtn);
        updateDownloadProgress(downloadState, tip, progressLayout, progressView, rectProgress,
                progressText, item);
    }

    /**
     * Returns whether selectItem was called. For states 0 and 3 the answer is the given flag. For
     * 2 and 4 it is the inverse. Any other state, or a missing row, gives false. For example,
     * state 2 with playing=false returns true and selectItem pauses the row (2→3).
     */
    public boolean toggleState(int position, boolean playing) {
        boolean isPlaying = playing;
        MusicAdapter item = getAdapterAt(position);
        if (item != null) {
            int state = item.getPlayState();
            switch (state) {
                case 0:
                case 3:
                    break;
                case 2:
                case 4:
                    isPlaying = !playing;
                    break;
                default:
                    isPlaying = false;
                    break;
            }
        } else {
            isPlaying = false;
        }
        if (isPlaying) {
            selectItem(position);
        }
        return isPlaying;
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // View type 0 is the music row. Any other type gets a full-size centered placeholder text.
        if (viewType == 0) {
            ContentView contentView = new ContentView(parent.getContext());
            contentView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            holder = new BaseViewHolder(contentView);
        } else {
            TextView textView = new TextView(parent.getContext());
            textView.setText("空数据");
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            textView.setTextColor(Color.WHITE);
            textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            holder = new BaseViewHolder(textView);
        }
        return holder;
    }

    /**
     * Only acts on local or downloaded items whose file exists. A row that is not playing is set
     * to 4. The playing row is set to 2 and reported through onCacheReady with no callback.
     */
    public void prepareItem(int position) {
        MusicAdapter item = getAdapterAt(position);
        if (item != null) {
            String filePath = item.getFilePath();
            boolean isLocalOrDownloadedWithFile = item.getSourceType() == 2
                    || (item.isDownloaded() && AVUtils.isFileExist(filePath));
            if (isLocalOrDownloadedWithFile) {
                if (playingIndex != position) {
                    item.setPlayState(4);
                    notifyItemChanged(position);
                } else {
                    item.setPlayState(2);
                    notifyItemChanged(position);
                    musicEvents.onCacheReady(item, null, sourceId, item.getWaveShowState(),
                            item.getPlayState());
                }
            }
        }
    }

    /**
     * Redraws only the row that owns playback, if any.
     */
    public void refreshSelectedItem() {
        if (playingIndex >= 0 && playingIndex < getItemCount()) {
            notifyItemChanged(playingIndex);
        }
    }

    /**
     * Out-of-range positions are ignored. With shouldPlay false this only collapses the other rows
     * and saves state for this one.
     */
    public void selectAt(int position, boolean shouldPlay) {
        if (position >= 0 && position < getItemCount()) {
            updateSelection(position, shouldPlay);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is returned only when the list is null or empty.
        return items != null && items.size() > 0 ? 0 : 1;
    }

    /**
     * Both indices are cleared whichever rows they pointed at. Codes 111 and 222 become 111, codes
     * 333, 444 and 555 become 555, and any other code is kept. The wave is set hidden (4) and play
     * idle (0).
     */
    public void resetItem(int position) {
        MusicAdapter item = getAdapterAt(position);
        if (item != null) {
            playingIndex = -1;
            waveIndex = -1;
            int newState = item.getDownloadState();
            int currentState = item.getDownloadState();
            if (currentState == 111 || currentState == 222) {
                newState = 111;
            } else if (currentState == 333
                    || currentState == 444
                    || currentState == 555) {
                newState = 555;
            }
            item.setDownloadState(newState);
            item.setWaveShowState(4);
            item.setPlayState(0);
            notifyItemChanged(position);
        }
    }

    public void setActionListener(LifecycleCallback listener) {
        actionListener = listener;
    }

    /**
     * The indices are reset before restoreSavedState so it can set them from the new bean. The
     * whole list is redrawn, and pendingState is replaced after the restore.
     */
    public void setData(String sourceId, ArrayList<MusicAdapter> items, RestoreBean
            savedState,
                        boolean showLabels, Handler handler) {
        waveIndex = -1;
        playingIndex = -1;
        this.showLabels = showLabels;
        this.savedState = savedState;
        this.items = items;
        this.sourceId = sourceId;
        this.handler = handler;
        restoreSavedState();
        notifyDataSetChanged();
        pendingState = new RestoreBean();
    }

    public void setMusicSource(InfoCallback source) {
        musicSource = source;
    }

    public void setStateRecorder(DataCallback lis) {
        stateRecorder = lis;
    }

    public void setPageKey(String pageKey) {
        // isCurrentPage reads this when showLabels is on.
        this.pageKey = pageKey;
        Log.i("看看执行顺序", "1111:" + pageKey);
    }

    /**
     * Only a MusicEventListener is kept. Any other BaseListener leaves the previous listener in
     * place.
     */
    public void setOnMusicEventsListener(BaseListener lis) {
        if (lis instanceof MusicEventListener) {
            musicEvents = (MusicEventListener) lis;
        }
    }

    /**
     * Each row found in state 2 goes through selectItem, whose playItem moves it from 2 to 3 and
     * makes it playingIndex.
     */
    public void pauseAllPlaying() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                MusicAdapter item = items.get(i);
                if (item != null && item.getPlayState() == 2) {
                    selectItem(i);
                }
            }
        }
    }

}
