/*
 * Feeds a RecyclerView with one row per MusicRes2 in the list plus a final share footer row, and
 * turns taps on those rows into play, stop, download, use and script requests sent to a
 * MusicActionCallback. Row views are built in code and bound from each resource. A SelectionState
 * holds the selected position and whether that selection is active; it decides the play or pause
 * icon, the scrolling title and whether the use bar shows. Tapping a row's info area runs a short
 * scale pulse on its status icon and only then calls useMusic. useMusic either toggles playback or
 * starts a download, and the download's completion callback can activate the row. downloadingIds
 * blocks duplicate downloads and drives the loading animation, and most actions are skipped when
 * no listener has been set.
 */
package com.elnenor.camera.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.resource.AbsDownloadMgr;
import cn.garmevio.resource.IDownload;

import com.elnenor.camera.MusicActionCallback;
import com.elnenor.camera.common.SelectionState;
import com.elnenor.camera.util.MusicCoverUtils;
import com.elnenor.account.customview.CircleCrop;
import com.elnenor.camera21.R;
import com.elnenor.resource.MusicDownloader;
import com.elnenor.resource.MusicRes2;
import com.elnenor.resource.ThemeMusicRes;
import com.elnenor.resource.cache.DownloadCacheUtils;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.DrawableUtils;
import com.elnenor.utils.ToastUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * desc   :拍摄 音乐选择界面的adapter
 */
public class MusicRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of every row that shows a music resource, which is every position before the last
     * one.
     */
    private final static int ITEM_TYPE_MUSIC = 0;
    /**
     * View type of the single footer row at position musicList.size(); it is laid out by
     * createShareLayout and binds nothing.
     */
    private final static int ITEM_TYPE_SHARE = 1;

    //为了让缩放动画独立，每一个item都有一个helper
    protected interface AnimationEndCallback {
        /**
         * Runs when the pulse animation ends on its own; stopPulse clears the callback first, so a
         * cancelled pulse never reaches it.
         */
        void onPulseEnd();
    }

    /**
     * Runs a one-shot 250 ms scale pulse (1.0 to 0.8 and back on both axes) on a view and reports
     * its end. getPulseHelper keeps one instance per adapter position, so pulses on different rows
     * do not block each other, while a second tap on the same row during its pulse is ignored.
     */
    protected class ScalePulseHelper {
        /**
         * The view currently being pulsed, kept so stopPulse can restore its scale to 1.0.
         */
        private View target;
        private AnimatorSet animatorSet;
        /**
         * Cleared by stopPulse before cancelling, because Animator.cancel also fires
         * onAnimationEnd and would otherwise run the end action.
         */
        private AnimationEndCallback endCallback;
        /**
         * True from startPulse until the animation ends or stopPulse runs; while it is set,
         * startPulse returns at once, so taps inside the 250 ms window start no second pulse and
         * queue no second callback.
         */
        private boolean animating;

        public void startPulse(View view, AnimationEndCallback callback) {
            if (view == null || animating) {
                return;
            }
            animating = true;
            this.target = view;
            this.endCallback = callback;
            // A new AnimatorSet is built on every call, playing the X and Y animators together so
            // the view shrinks to 80% and back uniformly.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 0.8f, 1.0f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0.8f, 1.0f);
            animatorSet = new AnimatorSet();
            animatorSet.setDuration(250);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(animatorX).with(animatorY);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The callback fires before animating is reset, so code run from onPulseEnd
                    // still sees this helper as busy.
                    if (endCallback != null) {
                        endCallback.onPulseEnd();
                    }
                    animating = false;
                }
            });
            animatorSet.start();
        }

        /**
         * Cancels a running pulse without firing its callback and snaps the view back to full
         * scale, since a cancel mid-animation leaves the scale at whatever fraction it had
         * reached, for example 0.9.
         */
        public void stopPulse() {
            animating = false;
            endCallback = null;
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            if (target != null) {
                if (target.getScaleX() != 1.0f) {
                    target.setScaleX(1.0f);
                }
                if (target.getScaleY() != 1.0f) {
                    target.setScaleY(1.0f);
                }
            }
        }
    }

    private Context context;
    /**
     * Kept as the list passed in, one row per element; when it is null the adapter reports zero
     * rows, including no footer.
     */
    private ArrayList<MusicRes2> musicList;
    /**
     * Every call into it is null-checked; it supplies the using and playing music and receives
     * play, stop, use and script requests.
     */
    private MusicActionCallback actionListener;
    /**
     * Set only while attached; scrollToPosition does nothing when it is null.
     */
    private RecyclerView recyclerView;
    //用于刷新之前播放的音乐
    private SelectionState<Integer, Boolean> selectionState;
    //存放正在下载的文件的id
    private ArrayList<Integer> downloadingIds = new ArrayList<>();

    /**
     * Lazily created map from adapter position to that row's pulse helper; resetState empties it
     * through releasePulseHelpers.
     */
    private SparseArray<ScalePulseHelper> pulseHelpers;

    public MusicRecyclerViewAdapter(Context context, ArrayList<MusicRes2> musicList) {
        this.context = context;
        this.musicList = musicList;
        selectionState = new SelectionState<>();
        // Starts as (-1, false): position -1 means nothing is selected, which hasSelection and
        // selectItem both test for.
        selectionState.set(-1, false);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored so that selections and finished downloads can smooth-scroll the list to the
        // affected row.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the share footer, so 5 songs give 6 rows: positions 0 to 4 are music
        // and 5 is the footer. An empty but non-null list shows only the footer.
        return musicList == null ? 0 : musicList.size() + 1;
    }

    private boolean isOutOfRange(int position) {
        // Valid music positions are 0 to size-1; the footer position getItemCount()-1 and the -1
        // that toIntTag returns for a missing tag both count as out of range.
        return position < 0 || position >= getItemCount() - 1;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Only the last position is the footer; every other position is a music row.
        if (position == getItemCount() - 1) {
            viewType = ITEM_TYPE_SHARE;
        } else {
            viewType = ITEM_TYPE_MUSIC;
        }
        return viewType;
    }

    public MusicRes2 getMusicRes(int position) {
        MusicRes2 musicRes = null;
        // Returns null for the footer, for negative positions and for positions past the end, so
        // callers only need a null check.
        if (!isOutOfRange(position)) {
            musicRes = musicList.get(position);
        }
        return musicRes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case ITEM_TYPE_MUSIC:
                holder = new MusicViewHolder(createItemLayout());
                break;
            case ITEM_TYPE_SHARE:
                holder = new ShareViewHolder(createShareLayout());
                break;
            // Unknown view types fall back to a music row.
            default:
                holder = new MusicViewHolder(createItemLayout());
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case ITEM_TYPE_MUSIC:
                // The instanceof check keeps a holder of the other type from being cast.
                if (viewHolder instanceof MusicViewHolder) {
                    bindMusicItem((MusicViewHolder) viewHolder, position);
                }
                break;
            // The footer's content is static, so there is nothing to bind.
            case ITEM_TYPE_SHARE:
                break;
            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindMusicItem(@NonNull final MusicViewHolder holder, final int position) {
        final MusicRes2 musicRes = getMusicRes(position);
        if (musicRes != null) {
            // State-dependent widgets (use button and status icon) are set first; updateItemState
            // may also adopt this row as the selection, which the title check below then reads.
            updateItemState(holder, position);
            holder.operaIcon.setVisibility(musicRes.m_is_script ? View.VISIBLE : View.GONE);
            if (musicRes.m_name != null) {
                // The single-line marquee title only scrolls while selected, so only the active
                // selected row gets a moving title.
                boolean navigationFontEnable = position == selectionState.getFirst() && selectionState.getSecond();
                holder.nameText.setText(musicRes.m_name);
                holder.nameText.setSelected(navigationFontEnable);
            }
            if (musicRes.m_copyright != null) {
                holder.byText.setText(musicRes.m_copyright);
            }

            // Cleared first because holders are recycled; a resource with no description would
            // otherwise keep the previous row's text.
            holder.infoText.setText(null);
            if (musicRes.m_is_script) {
                if (musicRes.m_desc != null) {
                    StringBuilder descBuilder = new StringBuilder();
                    // Escaped line-break markers become real newlines before the characters are
                    // counted. For script rows, more than 9 characters after the first newline are
                    // cut to 8 plus "...": with the newline at index 5 and 20 characters in all,
                    // 20-1-5=14 > 9, so everything from index 14 becomes "...". Without a newline,
                    // text over 24 characters is cut to its first 23 plus "...".
                    descBuilder.append(musicRes.m_desc.replaceAll("&lt;br rel=auto&gt;", "\n"));
                    int line = descBuilder.indexOf("\n");
                    if (line != -1) {
                        if (descBuilder.length() - 1 - line > 9) {
                            descBuilder.replace(line + 9, descBuilder.length(), "...");
                        }
                    } else {
                        if (descBuilder.length() > 24) {
                            descBuilder.replace(23, descBuilder.length(), "...");
                        }
                    }
                    holder.infoText.setText(descBuilder);
                }
                holder.scriptText.setVisibility(View.VISIBLE);
            } else {
                if (musicRes.m_desc != null) {
                    StringBuilder descBuilder = new StringBuilder();
                    // Same truncation with looser limits for rows without a script: more than 13
                    // characters after the first newline are cut to 12 plus "...", and a single
                    // line over 28 characters keeps its first 27 plus "...", so 30 characters
                    // become 27 + "...".
                    descBuilder.append(musicRes.m_desc.replaceAll("&lt;br rel=auto&gt;", "\n"));
                    int line = descBuilder.indexOf("\n");
                    if (line != -1) {
                        if (descBuilder.length() - 1 - line > 13) {
                            descBuilder.replace(line + 13, descBuilder.length(), "...");
                        }
                    } else {
                        if (descBuilder.length() > 28) {
                            descBuilder.replace(27, descBuilder.length(), "...");
                        }
                    }
                    holder.infoText.setText(descBuilder);
                }
                holder.scriptText.setVisibility(View.GONE);
            }

            StringBuilder musicTime = new StringBuilder();
            // Formats whole seconds as m:ss: 7 gives "0:07", 45 gives "0:45", and 125 gives
            // 125/60=2 and 125%60=5, padded to "2:05".
            if (musicRes.m_duration < 10) {
                musicTime.append("0:0").append(musicRes.m_duration);
            } else if (musicRes.m_duration < 60) {
                musicTime.append("0:").append(musicRes.m_duration);
            } else {
                musicTime.append(musicRes.m_duration / 60).append(":");
                if (musicRes.m_duration % 60 < 10) {
                    musicTime.append("0");
                }
                musicTime.append(musicRes.m_duration % 60);
            }
            holder.timeText.setText(musicTime);

            // The cover source from MusicCoverUtils is loaded as a bitmap and cropped to a circle
            // into the cover view.
            Object coverUrl = MusicCoverUtils.getCoverSource(musicRes);
            Glide.with(context)
                    .asBitmap()
                    .load(coverUrl)
                    .transform(new CircleCrop(context))
                    .into(holder.coverImage);

            // The check-mark overlay shows only on the row whose id matches the listener's
            // using-music.
            holder.selectBox.setVisibility(isUsingMusic(musicRes) ? View.VISIBLE : View.GONE);

            // The item click is reported to the listener at once, while useMusic runs only when
            // the status icon's pulse ends 250 ms later. Both use the position captured at bind
            // time.
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScalePulseHelper pulseHelper = getPulseHelper(position);
                    if (pulseHelper != null) {
                        pulseHelper.startPulse(holder.statusIcon, new AnimationEndCallback() {
                            @Override
                            public void onPulseEnd() {
                                useMusic(position);
                            }
                        });
                    }
                    if (actionListener != null) {
                        actionListener.onItemClick(v, position);
                    }
                }
            });

            // The position is stored as a tag keyed by the view's own id so that the shared
            // clickListener can recover which row was touched; both views route through that one
            // AnimationClickListener.
            holder.useMusicText.setTag(R.id.tv_use_music, position);
            holder.useMusicText.setOnTouchListener(clickListener);

            holder.scriptText.setTag(R.id.tv_music_script, position);
            holder.scriptText.setOnTouchListener(clickListener);
        }

    }

    private void updateItemState(final MusicViewHolder holder, int position) {
        final MusicRes2 musicRes = getMusicRes(position);
        if (holder != null && musicRes != null) {
            // State 1 is handled as playable and state 2 as needing a download, matching useMusic.
            // Any other value leaves these widgets as the recycled holder had them.
            if (musicRes.m_resState == 1) {
                boolean isUseMusic = isUsingMusic(musicRes);
                boolean isPlayMusic = isPlayingMusic(musicRes);
                boolean isSelected = false;

                // If the listener reports this resource as playing and nothing is selected yet,
                // binding adopts this row as the active selection, so a song that is already
                // playing shows as selected when its row is bound.
                if (isPlayMusic && !hasSelection()) {
                    selectionState.set(position, true);
                    isSelected = true;
                } else {
                    if (selectionState.getFirst() == position && selectionState.getSecond()) {
                        isSelected = true;
                    }
                }

                // The use bar stays visible for the music in use even when that row is not
                // selected; for any other row it shows only while the row is the active selection.
                if (isUseMusic) {
                    setUseButtonState(holder.useMusicText, true);
                    holder.useMusicLayout.setVisibility(View.VISIBLE);
                } else {
                    setUseButtonState(holder.useMusicText, false);
                    holder.useMusicLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                }

                // Pause icon for the active selection and play icon for any other row;
                // clearAnimation stops a loading animation left on this recycled view by an
                // earlier download.
                if (isSelected) {
                    holder.statusIcon.clearAnimation();
                    holder.statusBg.setVisibility(View.GONE);
                    holder.statusIcon.setImageResource(R.drawable.ic_pause_music);
                } else {
                    holder.statusIcon.clearAnimation();
                    holder.statusBg.setVisibility(View.GONE);
                    holder.statusIcon.setImageResource(R.drawable.ic_play_music);
                }

            } else if (musicRes.m_resState == 2) {
                // Rows that still need a download never show the use bar, and its text is reset to
                // the use label.
                holder.useMusicText.setText(context.getString(R.string.camera_record_use_music));
                holder.useMusicLayout.setVisibility(View.GONE);
                if (downloadingIds.contains(musicRes.m_id)) {
                    Animation statusAnim = holder.statusIcon.getAnimation();
                    // The loading animation starts only when none is running, so repeated rebinds
                    // during a download do not restart it from the beginning.
                    if (statusAnim == null) {
                        holder.statusIcon.setImageResource(R.drawable.ic_music_loading);
                        AnimUtils.startLoadingAnimation(holder.statusIcon);
                    }
                } else {
                    holder.statusIcon.clearAnimation();
                    holder.statusIcon.setImageResource(R.drawable.ic_play_music);
                }
            }
        }
    }

    /**
     * 是否使用了该音乐
     */
    private boolean isUsingMusic(MusicRes2 musicRes) {
        // Matches by m_id against the listener's current using-music; false when there is no
        // listener or nothing is in use.
        return musicRes != null && actionListener != null && actionListener.getUsingMusic() != null &&
                actionListener.getUsingMusic().m_id == musicRes.m_id;
    }

    /**
     * 是否正在播放该音乐
     */
    private boolean isPlayingMusic(MusicRes2 musicRes) {
        // Same id match against the listener's playing music; updateItemState uses it to adopt a
        // selection.
        return musicRes != null && actionListener != null && actionListener.getPlayingMusic() != null &&
                actionListener.getPlayingMusic().m_id == musicRes.m_id;
    }

    /**
     * Switches the button between the cancel look (dark text on a light rounded background) and
     * the use look (white text on the selector background).
     */
    private void setUseButtonState(TextView textView, boolean isUse) {
        if (textView != null) {
            if (isUse) {
                textView.setText(context.getString(R.string.camera_record_cancel_music));
                textView.setTextColor(context.getResources().getColor(R.color.page_music_list_333333));
                textView.setBackground(DrawableUtils.createRoundDrawable(context.getResources().getColor(R.color.bg_f5f5f5), 6));
            } else {
                textView.setText(context.getString(R.string.camera_record_use_music));
                textView.setTextColor(context.getResources().getColor(com.elnenor.certify.R.color.white));
                textView.setBackgroundResource(R.drawable.selector_cameraline_btn);
            }
        }
    }

    /**
     * Runs after a row's pulse ends. For state 2 it starts a download meant for use and selects
     * the row so that the download's completion can activate it. For state 1 it toggles the
     * selection through selectItem, then plays if the row became active or stops if it was
     * deactivated: tapping row 3 while the selection is (3, true) gives (3, false) and calls
     * onStopMusic.
     */
    private void useMusic(int position) {
        MusicRes2 musicRes = getMusicRes(position);
        if (musicRes != null) {
            switch (musicRes.m_resState) {
                case 2:
                    downloadMusic(musicRes, position, true);
                    selectItem(position);
                    break;
                case 1:
                    selectItem(position);
                    scrollToPosition(position);
                    if (actionListener != null) {
                        if (selectionState.getSecond()) {
                            actionListener.onPlayMusic(musicRes);
                        } else {
                            //取消使用 当前音乐
                            actionListener.onStopMusic();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * A selection exists once its position is 0 or more; the initial -1 means none.
     */
    private boolean hasSelection() {
        return selectionState != null && selectionState.getFirst() >= 0;
    }

    /**
     * 下载音乐
     */
    private void downloadMusic(final MusicRes2 musicRes, final int position, final boolean isUse) {
        // Ids already present are ignored, so a second tap during a download starts nothing new.
        // The id is added before the request, so the rebind caused by the selectItem that follows
        // shows the loading animation.
        if (!downloadingIds.contains(musicRes.m_id)) {
            downloadingIds.add(musicRes.m_id);
            // Falls back to m_download_res when no separate download URL is set, before the
            // resource is handed to MusicDownloader.
            if (musicRes.m_download_res_url == null) {
                musicRes.m_download_res_url = musicRes.m_download_res;
            }
            MusicDownloader.getInstance().DownloadRes(musicRes, false, new AbsDownloadMgr.Callback() {
                @Override
                public void OnProgress(int id, IDownload res, int progress) {

                }

                @Override
                public void OnComplete(int id, IDownload res) {
                    // Reports the download to statistics. The group is the theme's m_tjId, or an
                    // empty string when there is no listener or no theme for the resource's theme
                    // id.
                    if (res != null) {
                        if (res instanceof MusicRes2) {
                            ThemeMusicRes themeMusicRes = null;
                            if (actionListener != null) {
                                themeMusicRes = actionListener.getThemeMusicRes(((MusicRes2) res).getThemeId());
                            }
                            String groupId = themeMusicRes != null ? Integer.toString(themeMusicRes.m_tjId) : "";
                            String userId = Integer.toString(((MusicRes2) res).m_tjId);
                            MyBeautyStat.onDownloadMaterial(MyBeautyStat.MaterialType.音乐, groupId, userId);
                        }
                    }

                    DownloadCacheUtils.onDownloadComplete();
                    // The Integer cast selects remove(Object), which removes the id value;
                    // remove(int) would treat m_id as an index.
                    downloadingIds.remove((Integer) musicRes.m_id);
                    // The row is activated only if its captured position is still the selected
                    // one, so a row picked during the download keeps the selection.
                    if (position == selectionState.getFirst()) {
                        if (actionListener != null) {
                            // When the listener allows playback, the row becomes active, is
                            // redrawn and scrolled to, and playback starts; downloads started from
                            // the script label (isUse false) also open the script. When playback
                            // is not allowed, the row stays selected but inactive.
                            if (actionListener.canPlay()) {
                                selectionState.setSecond(true);
                                refreshItem(position);
                                scrollToPosition(position);
                                //使用该音乐
                                if (isUse) {
                                    actionListener.onPlayMusic(musicRes);
                                } else {
                                    actionListener.onPlayMusic(musicRes);
                                    actionListener.onShowScript(musicRes);
                                }
                            } else {
                                selectionState.setSecond(false);
                                refreshItem(position);
                            }
                        } else {
                            // Without a listener the row is still activated and scrolled to, but
                            // nothing is played.
                            selectionState.setSecond(true);
                            refreshItem(position);
                            scrollToPosition(position);
                        }
                    } else {
                        // If another row was selected during the download, this clears the active
                        // flag of the current selection and redraws the downloaded row without its
                        // loading animation.
                        selectionState.setSecond(false);
                        refreshItem(position);
                    }
                }

                @Override
                public void OnFail(int id, IDownload res) {
                    // On failure the id is released so a later tap can retry, a toast is shown,
                    // and the row is redrawn without the loading animation.
                    DownloadCacheUtils.onDownloadFailed(musicRes);
                    ToastUtils.showToast(context, context.getString(R.string.downloadFailed));
                    downloadingIds.remove((Integer) musicRes.m_id);
                    refreshItem(position);
                }
            });
        }
    }

    /**
     * Uses a smooth scroll so the list animates to the affected row; it is skipped while detached.
     */
    private void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Shared by the use button and script label of every row: the touched view's id picks the
     * action and its tag gives the row.
     */
    private AnimationClickListener clickListener = new AnimationClickListener() {
        @Override
        public void onAnimationClick(View v) {
            int resId = v.getId();
            switch (resId) {
                case R.id.tv_music_script:
                    int position = toIntTag(v.getTag(R.id.tv_music_script));
                    onScriptAction(position);
                    break;
                case R.id.tv_use_music:
                    int tag = toIntTag(v.getTag(R.id.tv_use_music));
                    MusicRes2 musicRes = getMusicRes(tag);
                    if (musicRes != null && actionListener != null) {
                        // For music already in use: if this row is the active selection, useMusic
                        // toggles it off and stops playback; otherwise the row is only redrawn. In
                        // both cases the listener is then told to cancel its use.
                        if (isUsingMusic(musicRes)) {
                            //当前音乐正在播放时先停止播放，否则只刷新
                            if (selectionState.getFirst() == tag && selectionState.getSecond()) {
                                useMusic(tag);
                            } else {
                                refreshItem(tag);
                            }
                            actionListener.onCancelUseMusic(musicRes);
                        } else {
                            //没有使用点击后开始使用
                            refreshItem(tag);
                            // refreshItem only asks for a rebind on a later layout pass, so by the
                            // time the row is redrawn the listener has handled onUseMusic and
                            // isUsingMusic reflects the result.
                            actionListener.onUseMusic(musicRes);
                        }
                    }
                    break;
                // These ids are accepted but trigger no action here.
                case R.id.iv_music_status:
                case R.id.rl_music_info:
                    break;
                default:
            }
        }
    };

    /**
     * Returns -1 for a missing or non-Integer tag, and getMusicRes maps -1 to null, so such a
     * click is ignored.
     */
    private int toIntTag(Object o) {
        int result = -1;
        if (o != null && o instanceof Integer) {
            result = (int) o;
        }
        return result;
    }

    /**
     * For state 2 it starts a download with isUse false and selects the row, so a completed
     * download plays the music and opens the script. For state 1 it selects, scrolls and plays
     * only when the row is not already the active selection, so opening a script never toggles
     * playback off; the script is shown either way.
     */
    private void onScriptAction(int position) {
        MusicRes2 musicRes = getMusicRes(position);
        if (musicRes != null) {
            switch (musicRes.m_resState) {
                case 2:
                    downloadMusic(musicRes, position, false);
                    selectItem(position);
                    break;
                case 1:
                    if (position != selectionState.getFirst() || !selectionState.getSecond()) {
                        selectItem(position);
                        scrollToPosition(position);
                        if (actionListener != null) {
                            actionListener.onPlayMusic(musicRes);
                        }
                    }

                    if (actionListener != null) {
                        actionListener.onShowScript(musicRes);
                    }
                    break;
            }
        }
    }

    /**
     * 刷新item
     */
    public void refreshItem(int position) {
        // Skips the footer and invalid positions such as -1, so callers may pass an unset
        // selection position without checking it.
        if (!isOutOfRange(position)) {
            notifyItemChanged(position);
        }
    }

    /**
     * 切换item的选中状态
     */
    private void selectItem(int index) {
        // Choosing the current row again toggles its active flag; choosing a new row makes that
        // row active and redraws the old one too. From (3, true), selecting 3 gives (3, false) and
        // redraws row 3, while selecting 5 gives (5, true) and redraws rows 3 and 5. From (-1,
        // false), only the new row is redrawn.
        int currentIndex = selectionState.getFirst();
        if (index == currentIndex) {
            boolean selected = !selectionState.getSecond();
            selectionState.setSecond(selected);
            refreshItem(index);
        } else {
            selectionState.set(index, true);
            if (currentIndex != -1) {
                refreshItem(currentIndex);
            }
            refreshItem(index);
        }
    }

    public void resetState() {
        // Stops and discards every pulse so that no pending useMusic fires. It then deactivates
        // the selection but keeps its position, redrawing that row with the play icon.
        releasePulseHelpers();
        if (selectionState != null) {
            if (selectionState.getFirst() != null) {
                if (selectionState.getSecond()) {
                    selectionState.setSecond(false);
                    refreshItem(selectionState.getFirst());
                }
            }
        }
    }

    /**
     * Builds a music row in code. The ids set here are what MusicViewHolder looks up, and the
     * RIGHT_OF, ALIGN_RIGHT, ALIGN_TOP and BELOW rules refer to them, so each id must stay on its
     * view for both the holder and the layout to work. Sizes pass through DimenUtils scaling.
     */
    private View createItemLayout() {
        RelativeLayout rootView;

        RelativeLayout.LayoutParams lp;
        FrameLayout.LayoutParams flp;
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootView = new RelativeLayout(context);
        rootView.setBackgroundResource(com.elnenor.certify.R.color.white);
        rootView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(358));
        RelativeLayout musicInfoLayout = new RelativeLayout(context);
        // This id makes the view both the tap target bound as infoLayout and the anchor for the
        // use bar's BELOW rule.
        musicInfoLayout.setId(R.id.rl_music_info);
        rootView.addView(musicInfoLayout, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DimenUtils.scaleHeight(28);
        FrameLayout coverLayout = new FrameLayout(context);
        // The id is needed by the description column's RIGHT_OF rule.
        coverLayout.setId(R.id.fl_cover);
        musicInfoLayout.addView(coverLayout, lp);

        flp = new FrameLayout.LayoutParams(DimenUtils.scaleWidth(285), DimenUtils.scaleHeight(285));
        flp.gravity = Gravity.CENTER_VERTICAL;
        flp.leftMargin = DimenUtils.scaleWidth(40);
        ImageView coverBg = new ImageView(context);
        coverBg.setVisibility(View.GONE);
        coverBg.setBackgroundColor(ColorUtils2.getColor(context, R.color.camera_music_1c1c1c));
        coverLayout.addView(coverBg, flp);

        flp = new FrameLayout.LayoutParams(DimenUtils.scaleWidth(282), DimenUtils.scaleHeight(282));
        flp.leftMargin = DimenUtils.scaleWidth(43);
        flp.gravity = Gravity.CENTER_VERTICAL;
        FrameLayout coverPicLayout = new FrameLayout(context);
        coverLayout.addView(coverPicLayout, flp);

        flp = new FrameLayout.LayoutParams(DimenUtils.scaleWidth(282), DimenUtils.scaleHeight(282));
        ImageView coverPic = new ImageView(context);
        coverPic.setId(R.id.iv_music_cover);
        coverPic.setImageResource(R.drawable.ic_album);
        coverPicLayout.addView(coverPic, flp);

        flp = new FrameLayout.LayoutParams(DimenUtils.scaleWidth(282), DimenUtils.scaleHeight(282));
        // Check-mark overlay drawn over the cover; bindMusicItem shows it only for the music in
        // use.
        FrameLayout selectLayout = new FrameLayout(context);
        selectLayout.setId(R.id.fl_sel_music_box);
        selectLayout.setVisibility(View.GONE);
        selectLayout.setBackgroundResource(R.drawable.shape_sel_music_bg);
        coverPicLayout.addView(selectLayout, flp);

        flp = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flp.rightMargin = 4;
        flp.bottomMargin = 4;
        flp.gravity = Gravity.BOTTOM | Gravity.END;
        ImageView selectPic = new ImageView(context);
        selectPic.setImageResource(R.drawable.ic_sel_music);
        selectLayout.addView(selectPic, flp);

        flp = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flp.leftMargin = DimenUtils.scaleWidth(10);
        ImageView operaIv = new ImageView(context);
        operaIv.setId(R.id.iv_music_has_opera);
        operaIv.setImageResource(R.drawable.ic_music_has_opera);
        operaIv.setVisibility(View.GONE);
        coverPicLayout.addView(operaIv, flp);

        flp = new FrameLayout.LayoutParams(DimenUtils.scaleWidth(84), DimenUtils.scaleHeight(84));
        flp.gravity = Gravity.CENTER;
        // Mask behind the status icon; updateItemState keeps it hidden in every state it handles.
        View bgMask = new View(context);
        bgMask.setId(R.id.iv_music_status_bg);
        bgMask.setBackgroundResource(R.color.black_40);
        bgMask.setVisibility(View.GONE);
        coverPicLayout.addView(bgMask, flp);

        flp = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        // Shows the play, pause or loading icon, and is also the view that the tap pulse scales.
        ImageView icon = new ImageView(context);
        icon.setId(R.id.iv_music_status);
        icon.setImageResource(R.drawable.ic_play_music);
        coverPicLayout.addView(icon, flp);

        flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER_VERTICAL;
        flp.leftMargin = DimenUtils.scaleWidth(325);
        ImageView bgIv = new ImageView(context);
        bgIv.setImageResource(R.drawable.ic_music_bg);
        coverLayout.addView(bgIv, flp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(358));
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.fl_cover);
        lp.leftMargin = DimenUtils.scaleWidth(44);
        LinearLayout descLayout = new LinearLayout(context);
        descLayout.setGravity(Gravity.CENTER_VERTICAL);
        descLayout.setOrientation(LinearLayout.VERTICAL);
        musicInfoLayout.addView(descLayout, lp);

        LinearLayout.LayoutParams layoutOfParams;
        layoutOfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout musicTitleLayout = new RelativeLayout(context);
        descLayout.addView(musicTitleLayout, layoutOfParams);


        lp = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(510), RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.rightMargin = DimenUtils.scaleWidth(2);
        // Single line with endless marquee repeats (-1); it scrolls only while bindMusicItem has
        // marked it selected.
        TextView musicTitleText = new TextView(context);
        musicTitleText.setId(R.id.tv_music_name);
        musicTitleText.setTextColor(context.getResources().getColor(com.elnenor.certify.R.color.black));
        musicTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        musicTitleText.setSingleLine();
        musicTitleText.setHorizontallyScrolling(true);
        musicTitleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        musicTitleText.setMarqueeRepeatLimit(-1);
        musicTitleLayout.addView(musicTitleText, lp);

        lp = new RelativeLayout.LayoutParams(DimenUtils.scaleWidth(120), DimenUtils.scaleHeight(64));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        // Pins this mask to the title's right edge, so it depends on the title keeping its id.
        lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_music_name);
        View titleBg = new View(context);
        titleBg.setVisibility(View.GONE);
        titleBg.setBackgroundResource(R.drawable.ic_music_name_mask);
        musicTitleLayout.addView(titleBg, lp);

        lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = DimenUtils.scaleWidth(40);
        // Duration text, held at the right end of the title row.
        TextView musicTimeText = new TextView(context);
        musicTimeText.setId(R.id.tv_music_time);
        musicTimeText.setTextColor(context.getResources().getColor(R.color.black_40));
        musicTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        musicTitleLayout.addView(musicTimeText, lp);

        layoutOfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutOfParams.topMargin = DimenUtils.scaleHeight(26);
        TextView byText = new TextView(context);
        byText.setId(R.id.tv_music_by);
        byText.setTextColor(context.getResources().getColor(R.color.black_40));
        byText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        descLayout.addView(byText, layoutOfParams);

        layoutOfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutOfParams.topMargin = DimenUtils.scaleHeight(28);
        RelativeLayout infoLayout = new RelativeLayout(context);
        descLayout.addView(infoLayout, layoutOfParams);

        lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView musicDescText = new TextView(context);
        musicDescText.setId(R.id.tv_music_info);
        musicDescText.setMaxWidth(DimenUtils.scaleWidth(270 + 380));
        musicDescText.setTextColor(context.getResources().getColor(R.color.black_80));
        musicDescText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        musicDescText.setLineSpacing(DimenUtils.scaleHeight(24), 1);
        infoLayout.addView(musicDescText, lp);

        lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Keeps the script label level with the first line of the description at the row's right
        // edge; it is shown only for script resources and handled by onScriptAction.
        lp.addRule(RelativeLayout.ALIGN_TOP, R.id.tv_music_info);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView operateText = new TextView(context);
        operateText.setId(R.id.tv_music_script);
        operateText.setPadding(DimenUtils.scaleWidth(30), DimenUtils.scaleHeight(75), DimenUtils.scaleWidth(80), 0);
        operateText.setTextColor(ThemeColors.getThemeColor());
        operateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        operateText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        operateText.setText(context.getString(R.string.camera_music_script));
        infoLayout.addView(operateText, lp);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(204));
        lp.addRule(RelativeLayout.BELOW, R.id.rl_music_info);
        // Use bar placed below the info area; it stays hidden until updateItemState shows it.
        FrameLayout musicUseLayout = new FrameLayout(context);
        musicUseLayout.setId(R.id.fl_use_music);
        musicUseLayout.setVisibility(View.GONE);
        rootView.addView(musicUseLayout, lp);

        FrameLayout.LayoutParams needCoverParams;
        needCoverParams = new FrameLayout.LayoutParams(DimenUtils.scaleWidth(1000), DimenUtils.scaleHeight(126));
        needCoverParams.topMargin = DimenUtils.scaleHeight(24);
        needCoverParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The use or cancel button; setUseButtonState later rewrites its text, color and
        // background.
        TextView coverText = new TextView(context);
        coverText.setId(R.id.tv_use_music);
        coverText.setBackgroundResource(R.drawable.selector_cameraline_btn);
        coverText.setText(context.getString(R.string.camera_record_use_music));
        coverText.setTextColor(context.getResources().getColor(com.elnenor.certify.R.color.white));
        coverText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        coverText.setGravity(Gravity.CENTER);
        musicUseLayout.addView(coverText, needCoverParams);

        needCoverParams = new FrameLayout.LayoutParams(DimenUtils.scaleWidth(1000), DimenUtils.scaleHeight(1));
        needCoverParams.topMargin = DimenUtils.scaleHeight(194);
        needCoverParams.gravity = Gravity.CENTER_HORIZONTAL;
        View split = new View(context);
        split.setBackgroundResource(R.color.page_music_list_D8D8D8_30);
        musicUseLayout.addView(split, needCoverParams);

        return rootView;
    }

    /**
     * Footer content: a text line above an icon, centered in a vertical column. No ids are looked
     * up from it, and nothing in it is bound or clickable.
     */
    private View createShareLayout() {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.setMargins(0, DimenUtils.scaleHeight(90), 0, DimenUtils.scaleHeight(78));
        LinearLayout shareLayout = new LinearLayout(context);
        shareLayout.setId(R.id.ll_music_share);
        shareLayout.setGravity(Gravity.CENTER);
        shareLayout.setOrientation(LinearLayout.VERTICAL);
        shareLayout.setLayoutParams(rlp);

        LinearLayout.LayoutParams layoutOfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView shareText = new TextView(context);
        shareText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        shareText.setTextColor(ColorUtils2.getColor(context, R.color.camera_music_4c4c4c));
        shareText.setText(context.getString(R.string.camera_music_share));
        shareLayout.addView(shareText, layoutOfParams);

        layoutOfParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutOfParams.topMargin = DimenUtils.scaleHeight(22);

        ImageView shareIcon = new ImageView(context);
        shareIcon.setImageResource(R.drawable.ic_share_music_url);
        shareLayout.addView(shareIcon, layoutOfParams);
        return shareLayout;
    }

    /**
     * Creates the map on first use and one helper per position on demand, so it never returns
     * null. Helpers are keyed by adapter position, not by holder.
     */
    private ScalePulseHelper getPulseHelper(int position) {
        ScalePulseHelper pulseHelper;
        if (pulseHelpers == null) {
            pulseHelpers = new SparseArray<>();
            pulseHelper = new ScalePulseHelper();
            pulseHelpers.put(position, pulseHelper);
        } else {
            pulseHelper = pulseHelpers.get(position);
            if (pulseHelper == null) {
                pulseHelper = new ScalePulseHelper();
                pulseHelpers.put(position, pulseHelper);
            }
        }
        return pulseHelper;
    }

    /**
     * Stops every helper, which also drops their pending callbacks, then empties the map so that
     * later taps create fresh helpers.
     */
    private void releasePulseHelpers() {
        if (pulseHelpers != null && pulseHelpers.size() > 0) {
            for (int i = 0; i < pulseHelpers.size(); i++) {
                int key = pulseHelpers.keyAt(i);
                ScalePulseHelper value = pulseHelpers.get(key);
                if (value != null) {
                    value.stopPulse();
                }
            }
            pulseHelpers.clear();
        }
    }

    /**
     * Holds the row's child views, found once when the holder is created, so binding needs no
     * further lookups.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout infoLayout;
        public ImageView coverImage;
        public ImageView operaIcon;
        public ImageView statusIcon;
        public View statusBg;
        public FrameLayout selectBox;
        public TextView nameText;
        public TextView byText;
        public TextView infoText;
        public TextView timeText;
        public TextView scriptText;
        public FrameLayout useMusicLayout;
        public TextView useMusicText;

        private MusicViewHolder(@NonNull View v) {
            super(v);
            infoLayout = v.findViewById(R.id.rl_music_info);
            coverImage = v.findViewById(R.id.iv_music_cover);
            operaIcon = v.findViewById(R.id.iv_music_has_opera);
            statusIcon = v.findViewById(R.id.iv_music_status);
            statusBg = v.findViewById(R.id.iv_music_status_bg);
            selectBox = v.findViewById(R.id.fl_sel_music_box);
            nameText = v.findViewById(R.id.tv_music_name);
            byText = v.findViewById(R.id.tv_music_by);
            infoText = v.findViewById(R.id.tv_music_info);
            timeText = v.findViewById(R.id.tv_music_time);
            scriptText = v.findViewById(R.id.tv_music_script);
            useMusicLayout = v.findViewById(R.id.fl_use_music);
            useMusicText = v.findViewById(R.id.tv_use_music);
        }
    }

    /**
     * Footer holder; it keeps no references because the footer binds nothing.
     */
    private class ShareViewHolder extends RecyclerView.ViewHolder {
        private ShareViewHolder(@NonNull View v) {
            super(v);
        }
    }

    /**
     * Without a listener, taps still change the selection and start downloads, but nothing is
     * played, stopped, used or opened, and isUsingMusic and isPlayingMusic return false.
     */
    public void setActionListener(MusicActionCallback actionListener) {
        this.actionListener = actionListener;
    }
}
