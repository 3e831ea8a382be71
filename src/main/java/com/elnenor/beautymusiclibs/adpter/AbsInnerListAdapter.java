/*
 * Binds the rows of a RecyclerView of music items: the name, labels and an author/duration line, a
 * play button, a progress overlay, and a scrollable waveform used to pick a start point for a cut.
 * Per-row state lives in sparse arrays keyed by adapter position; binding reads them, while the
 * click, scroll and animation callbacks write them and rebind rows through notifyItemChanged. A
 * row without a waveform buffer submits extraction to the executor, and the buffer comes back
 * through WaveBufferCallback on the handler, where it is stored, passed to MusicUtils.saveWave and
 * may start playback. Cut choices are written into the shared cutParams object and handed to
 * cutSelectionListener.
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
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.beautymusiclibs.ColorIds;
import com.elnenor.beautymusiclibs.DrawableIds;
import com.elnenor.beautymusiclibs.ResourceAttrs;
import com.elnenor.beautymusiclibs.ViewIds;
import com.elnenor.beautymusiclibs.bean.RestoreBean;
import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.k.PlaybackHelper;
import com.elnenor.beautymusiclibs.imp.AnimationHelper;
import com.elnenor.beautymusiclibs.imp.BaseViewHolder;
import com.elnenor.beautymusiclibs.imp.RecyclableAnimatorListener;
import com.elnenor.beautymusiclibs.imp.ThrottledClickListener;
import com.elnenor.beautymusiclibs.j.BaseListener;
import com.elnenor.beautymusiclibs.j.DataCallback;
import com.elnenor.beautymusiclibs.j.LifecycleCallback;
import com.elnenor.beautymusiclibs.j.PreparedListener;
import com.elnenor.beautymusiclibs.j.ProgressListener;
import com.elnenor.utils.DimenUtils;
import com.elnenor.beautymusiclibs.utils.MusicUtils;
import com.elnenor.beautymusiclibs.widget.ContentView;
import com.elnenor.beautymusiclibs.widget.MusicCutScrollView;
import com.elnenor.beautymusiclibs.widget.MusicWaveView;
import com.elnenor.beautymusiclibs.widget.RoundRectProgress;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.media.AVWaveProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * An abstract base with no constructor of its own, so a subclass must supply the fields used
 * below, such as the lists, the listeners, the executor and the handler.
 */
public abstract class AbsInnerListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;

    /**
     * These arrays are keyed by adapter position and read with SparseArray defaults when a key is
     * absent: 0 for the int and long arrays and null for waveBytes. So an unseen row counts as
     * state 0 with a start of 0.
     */
    private SparseLongArray startSeconds;
    private SparseArray<byte[]> waveBytes;
    private SparseIntArray waveStatus;
    private SparseIntArray playStatus;
    private SparseIntArray cutStatus;

    private ArrayList<MusicAdapter> musicList;
    private PreparedListener durationCalculator;
    private DataCallback cutSelectionListener;
    private LifecycleCallback boundsListener;
    private ProgressListener musicEventsListener;

    /**
     * A single object that every dispatch overwrites and then passes to the listener, so a
     * listener that keeps it sees later changes.
     */
    private RestoreBean cutParams;
    private ExecutorService executor;
    private boolean useKey;
    private Handler handler;
    private String currentKey;
    private int currentPosition;
    private String currentPath;

    private ThrottledClickListener clickListener;
    /**
     * Used for far more than formatting: it also estimates the waveform width, computes the
     * sampling speed and starts and cancels icon animations.
     */
    private PlaybackHelper timeFormatter;
    private int playingPosition;

    /**
     * Only the playStatus values 1 (fading in) and 3 (shown) lay out the wave. The left offset is
     * the start's fraction of the duration times the wave width. For example, a start of 30 in a
     * duration of 120 with a width of 800 gives 200 px. The scroll is posted so that it runs after
     * the new layout params take effect.
     */
    private void bindWaveView(MusicAdapter musicInfo, int playVisible, long startSec, byte[] waveBytes,
                              MusicWaveView musicWaveView, TextView leftSelectTime, TextView rightSelectTime,
                              MusicCutScrollView cutScrollView) {
        if (playVisible == 3 || playVisible == 1) {
            musicWaveView.setWave(waveBytes);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(timeFormatter.estimateSize(waveBytes),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            musicWaveView.setLayoutParams(params);
            musicWaveView.invalidate();
            long duration = musicInfo.getDuration();
            leftSelectTime.setText(timeFormatter.formatTime(startSec) + "开始");
            rightSelectTime.setText(timeFormatter.formatTime(
                    MusicUtils.calcEndSecond(startSec, getSelectedDuration(musicInfo), duration)));
            int pos = ((int) (startSec * 1f / duration *
                    timeFormatter.estimateSize(waveBytes)));
            musicWaveView.setLeftLength(pos);
            cutScrollView.post(() -> cutScrollView.setScrollX(pos));
        }
    }

    /**
     * Unlike dispatchCurrentCut, the wave show state comes from the caller rather than from
     * playStatus. The item is cloned so that the listener gets a copy and not the list entry.
     */
    private void dispatchCut(int pos, int playVisible) {
        cutParams.setPosition(pos);
        cutParams.setStartDuration(startSeconds.get(pos));
        cutParams.setMusicPlayState(cutStatus.get(pos));
        cutParams.setWaveShowState(playVisible);
        MusicAdapter m = (MusicAdapter) musicList.get(pos).clone();
        cutParams.setMusic(m);
        cutParams.setMusicTypeName(m.getResType());
        cutParams.setSelectDuration(getSelectedDuration(m));
        this.notifyCutSelected();
    }

    /**
     * Same as dispatchCut, but it reads the wave show state from playStatus. If the item lookup or
     * clone throws, nothing is sent.
     */
    private void dispatchCurrentCut(int pos) {
        MusicAdapter tmp;
        try {
            tmp = (MusicAdapter) musicList.get(pos).clone();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        cutParams.setPosition(pos);
        cutParams.setStartDuration(startSeconds.get(pos));
        cutParams.setMusicPlayState(cutStatus.get(pos));
        cutParams.setWaveShowState(playStatus.get(pos));
        cutParams.setMusic(tmp);
        cutParams.setMusicTypeName(tmp.getResType());
        cutParams.setSelectDuration(getSelectedDuration(tmp));
        this.notifyCutSelected();
    }

    /**
     * Runs on the executor thread. The buffer is delivered through WaveBufferCallback;
     * saveWaveCache is queued on the handler once avAudioWave returns and reads whatever buffer is
     * stored by the time it runs.
     */
    private void extractWaveform(int position, String musicPath, float samplePerSecond) {
        AVInfo avInfo = new AVInfo();
        WaveBufferCallback callback = new WaveBufferCallback(position);
        Log.i("波纹信息", "musicPath: " + musicPath +
                ",samplePerSecond:" + samplePerSecond);
        AVUtils.avAudioWave(musicPath, samplePerSecond, avInfo, callback);
        scheduleWaveSave(position);
    }

    /**
     * When the animation ends, playStatus moves to 3, so the next bind shows the wave directly
     * instead of animating again.
     */
    private void fadeInView(@NonNull BaseViewHolder holder, int position, View targetView) {
        AnimationHelper.expandAndFadeIn(holder, position, targetView,
                new RecyclableAnimatorListener(holder) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                playStatus.put(position, 3);
            }
        });
    }

    /**
     * Both cancel and end run hideView, so the row reaches playStatus 4 (hidden, alpha 0) even
     * when the animation is cut short.
     */
    private void fadeOutView(@NonNull BaseViewHolder holder, int position, View targetView) {
        AnimationHelper.expandWithListener(holder, position, targetView, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                hideView();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideView();
            }

            private void hideView() {
                targetView.setVisibility(View.GONE);
                targetView.setAlpha(0f);
                playStatus.put(position, 4);
            }
        });
    }

    /**
     * Runs on every bind of a row that has no buffer, so each such bind submits another
     * extraction. A missing duration (0 or less) is read from the file and written back to the
     * item. Extraction is skipped when the file is missing or the duration stays 0.
     */
    private void prepareWaveform(Context context, MusicAdapter musicInfo, int position) {
        String musicPath = musicInfo.getFilePath();
        long duration = musicInfo.getDuration();
        String musicName = musicInfo.getName();
        int playVisible = playStatus.get(position);
        int waveState = waveStatus.get(position);
        if (AVUtils.isFileExist(musicPath) && duration <= 0) {
            duration = MusicUtils.readDuration(context, musicInfo);
            musicInfo.setDuration(duration);
        }
        if (AVUtils.isFileExist(musicPath) && duration != 0L) {
            float spAvg = timeFormatter.calculateSpeed(getSelectedDuration(musicInfo), musicInfo);
            AVUtils.setAssetManager(context.getAssets());
            executor.submit(() -> {
                extractWaveform(position, musicPath, spAvg);
            });
        }
    }

    /**
     * A bad position, for example after the list shrank before this queued task ran, is caught and
     * ignored.
     */
    private void saveWaveCache(int position) {
        MusicAdapter adapter;
        try {
            adapter = musicList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        long id = adapter.getId();
        byte[] waveBuffer = waveBytes.get(position);
        MusicUtils.saveWave(String.valueOf(getSelectedDuration(adapter)), String.valueOf(id), waveBuffer);
        // Rebinds the row so it picks up the stored wave, only when there is one.
        if (waveBuffer != null && waveBuffer.length > 0) {
            notifyItemChanged(position);
        }
    }

    /**
     * A set durationCalculator overrides the item's own selected duration everywhere: in labels,
     * in cut params, in the cache key and in the sampling speed.
     */
    public long getSelectedDuration(MusicAdapter musicInfo) {
        if (durationCalculator != null) {
            return durationCalculator.getSelectDuration(musicInfo);
        } else {
            return musicInfo.getSelectDuration();
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyCutSelected() {
        if (this.cutSelectionListener != null) {
            this.cutSelectionListener.onDataReady(cutParams);
        }
    }

    /**
     * Calls musicEventsListener without a null check, so setOnMusicEventsListener must have set it
     * first.
     */
    private void notifySeek(int pos) {
        MusicAdapter music = musicList.get(pos);
        int playVisible = playStatus.get(pos);
        int waveState = cutStatus.get(pos);
        musicEventsListener.onSeek(music, playVisible, waveState);
    }

    private void scheduleWaveSave(int position) {
        handler.post(() -> saveWaveCache(position));
    }

    /**
     * Only 333 shows the overlay, with the item's progress as both bar and text (45 gives "45%").
     * 111, 222, 444 and 555 hide it, and any other value leaves the views as they are. The
     * visibility checks skip setVisibility calls that would change nothing.
     */
    @SuppressLint("SetTextI18n")
    private void updateProgressUi(int musicState, TextView tvProcessNumber, FrameLayout flProcessLayout,
                                  RoundRectProgress rrpProcess, TextView tvProcess, MusicAdapter musicInfo) {
        switch (musicState) {
            case 333:
                if (tvProcessNumber.getVisibility() != View.GONE) {
                    tvProcessNumber.setVisibility(View.GONE);
                }
                if (flProcessLayout.getVisibility() != View.VISIBLE) {
                    flProcessLayout.setVisibility(View.VISIBLE);
                }
                int value;
                rrpProcess.setProgress(value = musicInfo.getProgress());
                tvProcess.setText(value + "%");
                break;
            case 111:
            case 222:
                if (flProcessLayout.getVisibility() != View.GONE) {
                    flProcessLayout.setVisibility(View.GONE);
                }
                break;
            case 444:
            case 555:
                if (flProcessLayout.getVisibility() != View.GONE) {
                    flProcessLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Sets the play button from the cutStatus value: 0, 3 and 4 show the play icon with animations
     * stopped; 1 shows an animated loading icon; 2 shows pause, reveals the number view and
     * animates the state icon. Other values change nothing.
     */
    private void updateStateUi(int musicState, TextView tvProcessNumber, ImageView ivPlay, ImageView plState) {
        switch (musicState) {
            case 0:
            case 3:
            case 4: {
                timeFormatter.cancelAnimation(plState);
                timeFormatter.cancelAnimation(ivPlay);
                ivPlay.setImageResource(DrawableIds.playIcon);
                if (tvProcessNumber.getVisibility() != View.GONE) {
                    tvProcessNumber.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                timeFormatter.cancelAnimation(plState);
                if (tvProcessNumber.getVisibility() != View.GONE) {
                    tvProcessNumber.setVisibility(View.GONE);
                }
                ivPlay.setImageResource(DrawableIds.loadingIcon);
                timeFormatter.animateIn(ivPlay, ResourceAttrs.styleAttrEnd);
                break;
            }
            case 2: {
                timeFormatter.cancelAnimation(ivPlay);
                ivPlay.setImageResource(DrawableIds.pauseIcon);
                if (tvProcessNumber.getVisibility() != View.VISIBLE) {
                    tvProcessNumber.setVisibility(View.VISIBLE);
                }
                timeFormatter.animateIn(plState, ResourceAttrs.styleAttrStart);
                break;
            }
        }
    }

    /**
     * Drives the wave area from playStatus: 1 and 2 start the fade-in and fade-out animations,
     * whose listeners then store 3 or 4; 3 and 4 set the final look without animating. The
     * countForMusic view passed in by onBindViewHolder is tvProcessNumber, so states 1 and 3 hide
     * it.
     */
    private void updateVisibilityByState(@NonNull BaseViewHolder holder, int position, int playVisible,
                                         View view_scroll, TextView countForMusic, TextView tvCutCheck) {
        switch (playVisible) {
            case 0: {
                if (view_scroll.getVisibility() != View.GONE) {
                    view_scroll.setVisibility(View.GONE);
                }
                if (tvCutCheck.getVisibility() != View.GONE) {
                    tvCutCheck.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {
                fadeInView(holder, position, view_scroll);
                if (countForMusic.getVisibility() != View.GONE) {
                    countForMusic.setVisibility(View.GONE);
                }
                if (tvCutCheck.getVisibility() != View.VISIBLE) {
                    tvCutCheck.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2: {
                fadeOutView(holder, position, view_scroll);
                if (tvCutCheck.getVisibility() != View.GONE) {
                    tvCutCheck.setVisibility(View.GONE);
                }
                break;
            }
            case 3: {
                if (view_scroll.getVisibility() != View.VISIBLE) {
                    view_scroll.setVisibility(View.VISIBLE);
                }
                view_scroll.setAlpha(1f);
                if (countForMusic.getVisibility() != View.GONE) {
                    countForMusic.setVisibility(View.GONE);
                }
                if (tvCutCheck.getVisibility() != View.VISIBLE) {
                    tvCutCheck.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 4: {
                if (view_scroll.getVisibility() != View.GONE) {
                    view_scroll.setVisibility(View.GONE);
                }
                view_scroll.setAlpha(0f);
                if (tvCutCheck.getVisibility() != View.GONE) {
                    tvCutCheck.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Exit early if no item exists for this position
        if (getItemViewType(position) != 0) {
            return;
        }
        MusicAdapter musicInfo = musicList.get(position);
        if (musicInfo == null) {
            return;
        }
        // Retrieve the cached state for this position
        int waveState = cutStatus.get(position);
        byte[] waveBuffer = waveBytes.get(position);
        int playVisible = playStatus.get(position);
        long startSec = startSeconds.get(position);
        int musicState = waveStatus.get(position);

        View view_scroll = holder.findView(ViewIds.scrollLayout);
        TextView rightSelectTime = holder.findTextView(ViewIds.endTime);
        TextView leftSelectTime = holder.findTextView(ViewIds.startTime);
        MusicWaveView musicWaveView = (MusicWaveView) holder.findView(ViewIds.waveView);
        MusicCutScrollView cutScrollView = (MusicCutScrollView) holder.findHorizontalScrollView(ViewIds.cutScrollView);
        ImageView plState = holder.findImageView(ViewIds.playState);
        ImageView ivPlay = holder.findImageView(ViewIds.playButton);

        // Views carry their position as a tag so that the single shared clickListener can tell
        // which row was tapped.
        ivPlay.setTag(position);
        ivPlay.setOnClickListener(clickListener);

        if (waveBuffer == null || waveBuffer.length == 0) {
            prepareWaveform(musicWaveView.getContext(), musicInfo, position);
        } else {
            bindWaveView(musicInfo, playVisible, startSec, waveBuffer,
                    musicWaveView, leftSelectTime, rightSelectTime, cutScrollView);
        }

        // A new listener is made on every bind, so it always holds this bind's item, position and
        // views even when the holder is reused.
        CutScrollListener listener = new CutScrollListener(cutScrollView, musicWaveView,
                leftSelectTime, rightSelectTime, musicInfo, position, plState, ivPlay);

        cutScrollView.setOnScrollStateChangedListener(listener);

        bindLabels(holder, musicInfo, position);

        holder.findTextView(ViewIds.musicName).setText(musicInfo.getName());
        // The spacer is shown only under the last row.
        holder.findLinearLayout(ViewIds.bottomSpace).setVisibility(position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
        RelativeLayout clContent = holder.findRelativeLayout(ViewIds.contentLayout);
        clContent.setTag(position);
        clContent.setOnClickListener(clickListener);

        TextView tvCutCheck = holder.findTextView(ViewIds.cutCheck);
        tvCutCheck.setTag(position);
        tvCutCheck.setOnClickListener(clickListener);

        FrameLayout flProcessLayout = holder.findFrameLayout(ViewIds.progressLayout);
        RoundRectProgress rrpProcess = (RoundRectProgress) holder.findView(ViewIds.progressBar);
        TextView tvProcess = holder.findTextView(ViewIds.progressText);
        TextView tvProcessNumber = holder.findTextView(ViewIds.processNumber);
        tvProcessNumber.setTag(position);
        tvProcessNumber.setOnClickListener(clickListener);

        // The three updaters run in a fixed order. The state updater can show tvProcessNumber and
        // the visibility updater can then hide it again for playStatus 1 or 3.
        updateStateUi(waveState, tvProcessNumber, ivPlay, plState);
        updateVisibilityByState(holder, position, playVisible, view_scroll, tvProcessNumber, tvCutCheck);
        updateProgressUi(musicState, tvProcessNumber,
                flProcessLayout, rrpProcess, tvProcess, musicInfo);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than 0 gets a full-size centred placeholder text.
        if (viewType == 0) {
            ContentView cvWidget = new ContentView(parent.getContext());
            ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cvWidget.setLayoutParams(lp);
            return new BaseViewHolder(cvWidget);
        } else {
            TextView tvEmpty = new TextView(parent.getContext());
            tvEmpty.setText("空数据");
            tvEmpty.setGravity(Gravity.CENTER);
            tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            tvEmpty.setTextColor(Color.WHITE);
            ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tvEmpty.setLayoutParams(lp);
            return new BaseViewHolder(tvEmpty);
        }
    }

    @Override
    public int getItemCount() {
        // Reports 1 for a null or empty list so that the placeholder row from getItemViewType can
        // be shown.
        return musicList == null || musicList.isEmpty() ? 1 : musicList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return musicList != null && musicList.size() > 0 ? 0 : 1;
    }

    /**
     * A listener that is not a ProgressListener is ignored and the previous one stays in place.
     */
    public void setOnMusicEventsListener(BaseListener iListener) {
        if (iListener instanceof ProgressListener)
            this.musicEventsListener = (ProgressListener) iListener;
    }

    /**
     * Maps the "<unknown>" marker to an empty string, which bindLabels then drops. The author must
     * be non-null, because equals is called on it.
     */
    protected String normalizeAuthor(String author) {
        if (author.equals("<unknown>")) return "";
        return author;
    }

    @SuppressLint("SetTextI18n")
    public void bindLabels(@NonNull BaseViewHolder holder, MusicAdapter musicInfo, int position) {
        LinearLayout llLabels = holder.findLinearLayout(ViewIds.labelsLayout);
        // The row is rebuilt from scratch on each bind so that reused holders don't keep the
        // labels of an earlier item.
        llLabels.removeAllViews();
        // 标签布局
        GradientDrawable rect2 = new GradientDrawable();
        rect2.setShape(GradientDrawable.RECTANGLE);
        rect2.setStroke(DimenUtils.dpToPx(2), 0x66FFFFFF);
        rect2.setCornerRadius(DimenUtils.dpToPx(6));
        // Tag labels appear only when useKey is set. Null labels and labels with an empty name are
        // skipped, but the index i still counts them, so the tag matches the label's index in the
        // item's list.
        if (useKey) {
            List<MusicAdapter.MusicLabelAdapter> labels = musicInfo.getLabels();
            if (labels != null && !labels.isEmpty()) {
                for (int i = 0; i < labels.size(); i++) {
                    MusicAdapter.MusicLabelAdapter label = labels.get(i);
                    if (label == null) continue;
                    String name = label.getTagsName();
                    if (TextUtils.isEmpty(name)) continue;

                    TextView tvLabel = new TextView(llLabels.getContext());
                    tvLabel.setOnClickListener(clickListener);
                    tvLabel.setPadding(DimenUtils.dpToPx(6), DimenUtils.dpToPx(2), DimenUtils.dpToPx(6), DimenUtils.dpToPx(2));
                    tvLabel.setBackground(rect2);
                    tvLabel.setText(name);
                    tvLabel.setId(ViewIds.labelText);
                    // The tag pairs the row position with the label's index for the click
                    // listener.
                    tvLabel.setTag(Pair.create(position, i));
                    tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
                    tvLabel.setTextColor(Color.WHITE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = DimenUtils.dpToPx(16);
                    llLabels.addView(tvLabel, params);
                }
            }
        }

        TextView tvForAuthor = new TextView(llLabels.getContext());

        String author = normalizeAuthor(musicInfo.getAuthor());
        long duration = musicInfo.getDuration();
        String durationStr = timeFormatter.formatTime(duration);
        // Gives "author·duration", or just the duration when the author is empty.
        tvForAuthor.setText((TextUtils.isEmpty(author) ? "" : author + "·") + durationStr);
        tvForAuthor.setId(ViewIds.authorText);
        tvForAuthor.setSingleLine(true);
        tvForAuthor.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvForAuthor.setMarqueeRepeatLimit(-1);
        // A marquee scrolls only while its view is selected, and a repeat limit of -1 makes it
        // repeat without end.
        tvForAuthor.setSelected(true);
        tvForAuthor.setTextColor(context.getResources().getColor(ColorIds.secondaryText));
        tvForAuthor.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        ViewGroup.LayoutParams lpForTvTag1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llLabels.addView(tvForAuthor, lpForTvTag1);
    }

    /**
     * Handles the user dragging the waveform. Every scroll event updates the left offset and the
     * time labels. The first non-idle event of a drag pauses the row, and the idle event at the
     * end saves the new start and resumes the row.
     */
    private class CutScrollListener implements MusicCutScrollView.ScrollStateListener {

        private MusicCutScrollView scrollView;
        private MusicWaveView waveView;
        private TextView startLabel;
        private TextView endLabel;
        private MusicAdapter music;
        private int position;
        private ImageView icon;
        private ImageView playButton;
        private boolean dragging;

        CutScrollListener(MusicCutScrollView scrollView, MusicWaveView waveView,
                          TextView startLabel, TextView endLabel, MusicAdapter music,
                          int position, ImageView icon, ImageView playButton) {
            this.scrollView = scrollView;
            this.waveView = waveView;
            this.startLabel = startLabel;
            this.endLabel = endLabel;
            this.music = music;
            this.position = position;
            this.icon = icon;
            this.playButton = playButton;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onScrollStateChanged(MusicCutScrollView.ScrollType scrollType) {
            int scrollX = scrollView.getScrollX();
            waveView.setLeftLength(scrollX);
            // The scroll offset as a fraction of the wave width, scaled to the duration. For
            // example, 200 px of an 800 px wave over a duration of 120 gives a start of 30.
            float pos = 1f * scrollX / waveView.getWidth();
            long duration = music.getDuration();
            long startSec = (long) (pos * duration);
            long endSec = MusicUtils.calcEndSecond(startSec, getSelectedDuration(music), duration);
            startLabel.setText(timeFormatter.formatTime(startSec) + "开始");
            endLabel.setText(timeFormatter.formatTime(endSec));
            // Labels are updated before this branch, so they keep tracking the drag even after
            // dragging is set.
            if (scrollType == MusicCutScrollView.ScrollType.IDLE) {
                timeFormatter.animateIn(icon, ResourceAttrs.styleAttrStart);
                playButton.setImageResource(DrawableIds.pauseIcon);
                // 先更新 state 再保存 seek
                cutStatus.put(position, 2);
                musicEventsListener.onRangeChanged(music, (int) startSec, (int) endSec,
                        playStatus.get(position), cutStatus.get(position));
                // The start is stored before dispatchCurrentCut, which reads it from startSeconds.
                startSeconds.put(position, startSec);
                dispatchCurrentCut(position);
                dragging = false;
                boundsListener.onStart(icon.getContext());
            } else {
                // - 暂停播放
                if (dragging) return;
                dragging = true;
                timeFormatter.cancelAnimation(icon);
                playButton.setImageResource(DrawableIds.playIcon);

                cutStatus.put(position, 3);
                musicEventsListener.onPositionChanged(music,
                        playStatus.get(position), cutStatus.get(position));
            }
        }
    }

    /**
     * Receives the waveform for one position. onBufferCreated may be called off the main thread,
     * so all work is posted to the handler.
     */
    private class WaveBufferCallback implements AVWaveProgress {

        private final int position;

        WaveBufferCallback(int position) {
            this.position = position;
        }

        /**
         * True only when playingPosition equals this callback's position and currentPath equals
         * the chosen key. The key is currentKey when useKey is set, otherwise currentPath, and an
         * empty choice falls back to currentPath.
         */
        private boolean isCurrent() {
            boolean currentPosition = AbsInnerListAdapter.this.playingPosition == position;
            String cacheKey = TextUtils.isEmpty(useKey ? currentKey : currentPath) ? currentPath
                    : useKey ? currentKey : currentPath;
            boolean currentPath = AbsInnerListAdapter.this.currentPath.equals(cacheKey);
            return currentPosition && currentPath;
        }

        private void onWaveReady(byte[] waveBuffer) {
            MusicAdapter adapter;
            try {
                adapter = musicList.get(position);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // SparseLongArray.get returns 0 for a missing key, so only a start explicitly stored
            // as -1 is computed here. In that case the row is not rebound; the rebind can come
            // from tryStartPlayback or saveWaveCache.
            waveBytes.put(position, waveBuffer);
            if (startSeconds.get(position) != -1) {
                notifyItemChanged(position);
            } else {
                long startSec = adapter.getStartSecond();
                long duration = adapter.getDuration();
                startSeconds.put(position, MusicUtils.calcStartPosition(startSec,
                        getSelectedDuration(adapter), duration));
            }
            tryStartPlayback();
        }

        /**
         * Playback starts only for a row in waveStatus 222 that is still the current one. The row
         * moves to 111 with the wave fading in (playStatus 1), becomes currentPosition, and then
         * the cut and seek are sent.
         */
        private void tryStartPlayback() {
            boolean autoPlay = waveStatus.get(position) == 222;
            if (isCurrent() && autoPlay) {
                waveStatus.put(position, 111);
                playStatus.put(position, 1);
                notifyItemChanged(position);
                currentPosition = position;
                dispatchCut(position, 3);
                notifySeek(position);
            }
        }

        @Override
        public void onBufferCreated(byte[] waveBuffer) {
            handler.post(() -> onWaveReady(waveBuffer));
        }

        /**
         * Progress updates are ignored; only the finished buffer is used.
         */
        @Override
        public void onBufferUpdated(int i) {
        }
    }
}
