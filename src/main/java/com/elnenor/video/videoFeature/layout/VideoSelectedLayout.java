/*
 * Wraps a clip timeline in a bottom-aligned panel with a hint line above it, and passes the
 * timeline's touch, scroll and seek events on to one VideoSelectedCallback. setVideoInfo must be
 * called before any timeline callback that reads videoInfo. The selected feature decides which
 * timeline controls are shown, and the mode changes which maximum duration is shown. Clip length
 * is worked out from the timeline's inverted effect progress. The result is written back into
 * VideoInfo as its clip time, then read again to keep the clip inside the video.
 */
package com.elnenor.video.videoFeature.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21.R;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.DimenUtils;
import com.elnenor.video.page.ProcessMode;
import com.elnenor.video.sequenceMosaics.VideoInfo;
import com.elnenor.videosupportlibs.utils.TimeFormatter;
import com.elnenor.video.videoFeature.view.ClipTimeLineView;
import com.elnenor.video.videoFeature.view.VideoSeekBar;
import com.elnenor.video.videoFeature.view.VideoSelectView;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectedLayout extends FrameLayout {
    /**
     * Stored here and forwarded to the timeline. Locally only alignLeft matters: it makes
     * updateHandleVisibility show the default time instead of the maximum clip time.
     */
    public enum Mode {
      Free, //自由模式
      Freeze, //定帧模式
      alignCenter,  //中心对齐模式
      alignLeft, //左对齐模式
    }

    public ClipTimeLineView timeLineView;
    protected int padding;
    protected int timeLineHeight;
    private Context context;
    /**
     * These three flags are written only by setFeature and read only by updateHandleVisibility.
     */
    private boolean clipEnabled;  //是否可以裁剪
    private boolean handleDragEnabled; //是否显示拖拽头
    private boolean segmentEnabled; //是否可以剪影
    private VideoSelectedCallback callback;
    /**
     * Stays null until updateClipRange runs, so the MAXIMUMCLIP and MINIMALCLIP hints fall back to
     * formatted durations until then.
     */
    private String clipRangeText;
    private long minClipTime;
    /**
     * Null until setVideoInfo; the navigation, clip-range and MAXIMUMCLIP callbacks dereference it
     * directly.
     */
    private VideoInfo videoInfo;
    private TextView hintView;
    private Mode mode = Mode.alignCenter;
    /**
     * Records the clicked index from onNavigationDragEnd, and only when a callback is registered.
     */
    private int currentIndex;

    public void setVideoSelectedCallback(VideoSelectedCallback callback) {
        this.callback = callback;
    }

    public VideoSelectedLayout(Context context) {
        super(context);
        this.context = context;
        padding = ShareData.PxToDpi_xhdpi(20);
        timeLineHeight = DimenUtils.getRealPixel(132);
        setBackgroundColor(ThemeColors.getBackgroundColor());
        initView();
    }

    /**
     * Builds a vertical LinearLayout pinned to the bottom: the hint TextView first, the timeline
     * below it, and then wires both timeline listeners.
     */
    private void initView() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);
        addView(linearLayout,layoutParams);

        LinearLayout.LayoutParams hint_params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,17f);
        hintView = new TextView(context);
        hintView.setTextColor(ThemeColors.getTextColor());
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
        hintView.setGravity(Gravity.CENTER);
        linearLayout.addView(hintView,hint_params);

        timeLineView = new ClipTimeLineView(context);
        // The timeline spans the full screen width and is 70 real pixels taller than
        // timeLineHeight.
        LinearLayout.LayoutParams timeLineParams = new LinearLayout.LayoutParams(ShareData.m_screenWidth,
                timeLineHeight + DimenUtils.getRealPixel(70),17f);
        timeLineView.setLayoutParams(timeLineParams);
        linearLayout.addView(timeLineView);
        // Both the drag handles and the segment seekbar start hidden until setFeature decides
        // which to show.
        timeLineView.setHandleDragVisibility(View.INVISIBLE);
        timeLineView.setDragSeekbarVisibility(View.INVISIBLE);
        timeLineView.setTimeLineProgressCallback(new VideoSelectView.TimeLineProgressCallback() {
            /**
             * 手动拖动裁剪条过程中更新裁剪进度回调
             */
            @Override
            public void onClipProgressDragging(float progress, float progress_right,boolean isMaxValue) {
                // The preview time shown follows the left progress being dragged.
                updateCurrentTime(progress);
                if (callback!=null)
                {
                    callback.onRangeChangedByUser(progress,progress_right,isMaxValue);
                }
            }

            /**
             * 滚动由于惯性在定位位置后回调
             */
            @Override
            public void onScrollSettled(float progress, float progress_right) {
                if (callback!=null)
                {
                    callback.onRangeChanged(progress,progress_right);
                }
            }

            /**
             * 手抬起回调
             */
            @Override
            public void onTouchUp() {
                //更新滑块选择片段进度
                if (callback != null)
                {
                    // The confirmed range is read back from the timeline rather than taken from
                    // the event, so it reflects the timeline's final state.
                    callback.onRangeConfirmed(timeLineView.getLeftProgress(),timeLineView.getRightProgress());
                }
            }

            /**
             * 是否可以裁剪片头
             */
            @Override
            public boolean canClipHead() {
                // With no callback registered this stays false, so neither clip handle may be
                // moved.
                boolean isCanIt = false;
                if (callback != null)
                {
                    isCanIt = callback.isLeftHandleEnabled();
                }
                return isCanIt;
            }

            /**
             * 是否可以裁剪片尾
             */
            @Override
            public boolean canClipTail() {
                boolean isCanIt = false;
                if (callback != null)
                {
                    isCanIt = callback.isRightHandleEnabled();
                }
                return isCanIt;
            }

            /**
             * 回调拖拽导航条预览进度
             */
            @Override
            public void onNavigationDragProgress(float progress) {
                if (callback != null)
                {
                    callback.onDragProgress(progress);
                    updateCurrentTime(progress);
                }
                // When the video is longer than the spec max clip time, the selection window
                // slides with the drag and keeps its width. Example: left 0.2, right 0.5, progress
                // 0.3 gives clipRange 0.1, so right becomes 0.6 and left becomes 0.3.
                if (videoInfo.mDuration > videoInfo.GetSpecMaxClipTime())
                {
                    float clipRange = progress - timeLineView.getLeftProgress();
                    float effectProgressRi = clipRange + timeLineView.getRightProgress();
                    timeLineView.setRightProgress(effectProgressRi);
                    timeLineView.setLeftProgress(progress);
                }
            }

            /**
             * 回调拖拽结束的动画effectProgress值
             */
            @Override
            public void onNavigationDragEnd(float effectProgress,int clickIndex) {
                // Unlike the drag-progress case, the window shift and the index update here happen
                // only when a callback exists.
                if (callback != null)
                {
                    callback.onDragEnd(effectProgress);
                    if (videoInfo.mDuration > videoInfo.GetSpecMaxClipTime())
                    {
                        float clipRange = effectProgress - timeLineView.getLeftProgress();
                        float effectProgressRi = clipRange + timeLineView.getRightProgress();
                        timeLineView.setRightProgress(effectProgressRi);
                        timeLineView.setLeftProgress(effectProgress);
                    }
                    currentIndex = clickIndex;
                }
            }

            @Override
            public void onClipRangeChanged(float effectProgress,int clickIndex) {
                // 根据进度更新裁剪时长
                updateClipRange(1.0f - effectProgress,videoInfo.GetMaxClipTime());

                float progress = 1.0f - effectProgress;
                // Turns the clip length into a fraction of the whole video. For example, 0.75 *
                // 60000 / 120000 = 0.375, so the right progress becomes the left progress plus
                // 0.375.
                progress = progress*videoInfo.GetMaxClipTime()/videoInfo.mDuration;
                float right_progress = progress + timeLineView.getLeftProgress();
                // Calls the listener's own onScrollSettled, so the callback receives
                // onRangeChanged with the recomputed range.
                onScrollSettled(timeLineView.getLeftProgress(),right_progress);
                effectProgress = timeLineView.getLeftProgress();
                // If the clip would run past the end of the video, the timeline is scrolled back
                // by the overflow. For example, left 0.8, duration 120000 and clip time 45000 give
                // an end of 141000, so it scrolls by 21000.
                if (videoInfo.GetClipTime()+effectProgress*videoInfo.mDuration>videoInfo.mDuration)
                {
                    scrollToTime(videoInfo.GetClipTime()+(long)(effectProgress*videoInfo.mDuration)-videoInfo.mDuration);
                }
            }

            @Override
            public void onStateChanged(VideoSelectView.State state) {
                switch (state)
                {

                    case MAXIMUMCLIP:
                        // The hint prefers the last clip range text; otherwise it shows the
                        // formatted maximum clip time.
                        if (!TextUtils.isEmpty(clipRangeText))
                        {
                            hintView.setText(String.format("%s%s",getResources().getString(R.string.video_longest_can_be_add),clipRangeText));
                        }
                        else
                        {
                            hintView.setText(String.format("%s%s",getResources().getString(R.string.video_longest_can_be_add), TimeFormatter.formatDuration(videoInfo.GetMaxClipTime())));
                        }
                        break;
                    case MINIMALCLIP:
                        // Before any range text exists, the hint falls back to the minimum clip time.
                        hintView.setText(String.format("%s%s",getResources().getString(R.string.video_shortes_can_be_add),
                                TextUtils.isEmpty(clipRangeText) ? TimeFormatter.formatDuration(minClipTime) : clipRangeText));
                        break;
                    // In freeze and normal states no limit is reached, so the hint is cleared.
                    case FREEZE:
                    case NORMAL:
                        hintView.setText("");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrollStart() {

            }
        });

        // Seekbar events are forwarded as they come; start and stop report the seekbar's current
        // progress.
        timeLineView.setOnSeekBarProgressListener(new VideoSeekBar.OnSeekBarProgressListener() {
            @Override
            public void onProgressChanged(VideoSeekBar seekBar, float progress, boolean fromUser) {
                if (callback!=null)
                {
                    callback.onProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(VideoSeekBar seekBar) {
                if (callback!=null)
                {
                    callback.onSeekStart(seekBar.getProgress());
                }
            }

            @Override
            public void onStopTrackingTouch(VideoSeekBar seekBar) {
                if (callback!=null)
                {
                    callback.onSeekStop(seekBar.getProgress());
                }
            }
        });
    }

    /**
     * Stores the video for later duration and clip-time lookups and gives the timeline a
     * one-element list.
     */
    public void setVideoInfo(VideoInfo videoInfo, ProcessMode feature) {
        this.videoInfo = videoInfo;
        List<VideoInfo> list = new ArrayList<>();
        list.add(videoInfo);
        timeLineView.setVideoList(list);
    }

    /**
     * Turns a duration into a fraction of the video and scrolls the bitmap list by minus that
     * fraction of totalWidth. For example, 21000 of 120000 scrolls back by 0.175 of the width.
     */
    public void scrollToTime(long timeDuration)
    {
        float progress = timeDuration*1.0f/videoInfo.mDuration*1.0f;
        timeLineView.getmBitmapListView().scrollBy((int) (-progress*timeLineView.totalWidth),0);
    }

    /**
     * Refreshes the timeline's list without replacing the stored videoInfo.
     */
    public void setVideoInfoWithList(boolean isFrmaeView,VideoInfo videoInfo, ProcessMode feature) {
        List<VideoInfo> list = new ArrayList<>();
        list.add(videoInfo);
        timeLineView.updateVideoList(isFrmaeView,list,feature);
    }

    /**
     * 根据不同模式，设置编辑特性
     */
    public void setFeature(ProcessMode feature)
    {
        // CLIP turns on clipping and drag handles, and SEGENTATION shows only the segment seekbar.
        // CANVASADJUST, COPY, DELETE and Edit turn everything off, and any other value keeps the
        // previous flags. The visibility update runs in every case.
        switch (feature)
        {
            case CLIP:
                clipEnabled = true;
                handleDragEnabled = true;
                segmentEnabled = false;
                break;
            case SEGENTATION:
                clipEnabled = false;
                handleDragEnabled = false;
                segmentEnabled = true;
                break;
            case CANVASADJUST:
                clipEnabled = false;
                handleDragEnabled = false;
                segmentEnabled = false;
                break;
            case COPY:
            case DELETE:
            case Edit:
                clipEnabled = false;
                handleDragEnabled = false;
                segmentEnabled = false;
                break;
            default:
                break;

        }
        updateHandleVisibility();
    }

    /**
     * 根据不同模式，更新时间轴上的控件
     * 如果可以裁剪，就显示裁剪时长
     * 如果可以剪影，就显示剪影进度条
     * 如果可以拖拽，就显示拖拽头
     */
    private void updateHandleVisibility() {
        if (clipEnabled)
        {
            // Reads videoInfo, so for CLIP setVideoInfo must come first; setMode must also come
            // first for alignLeft to take effect here.
            long max = mode == Mode.alignLeft? videoInfo.getDefaultTime():videoInfo.GetMaxClipTime();
            timeLineView.setClipRangeTime(TimeFormatter.formatDuration(max));
        }


        if (handleDragEnabled)
        {
            timeLineView.setHandleDragVisibility(View.VISIBLE);
        }
        else
        {
            timeLineView.setHandleDragVisibility(View.INVISIBLE);
        }

        if (segmentEnabled)
        {
            timeLineView.setDragSeekbarVisibility(View.VISIBLE);
        }
        else
        {
            timeLineView.setDragSeekbarVisibility(View.INVISIBLE);
        }
    }


    /**
     * 更新当前正在预览的时间
     */
    private void updateCurrentTime(float progress) {
        // Progress is a fraction of the video, so 0.5 of a 120000 duration shows time 60000 in the
        // same units as mDuration.
        long currentTime = (long) (progress*videoInfo.mDuration);
        timeLineView.setCurrentTime(TimeFormatter.formatTime(currentTime));
    }

    public float getLeftProgress() {
        return timeLineView.getLeftProgress();
    }

    public float getRightProgress() {
        return timeLineView.getRightProgress();
    }

    /**
     * 更新裁剪区域的时长
     * @param progress 当前选择的时间区域
     * @param MaxTime 最大可裁剪的时长
     */
    public void updateClipRange(float progress,long MaxTime)
    {
        // The product is truncated toward zero. The clip time stored in videoInfo is what
        // onClipRangeChanged later checks against the video end.
        long time = (long) (progress*MaxTime);
        clipRangeText = TimeFormatter.formatDuration(time);
        videoInfo.setClipTime(time);
        timeLineView.setClipRangeTime(clipRangeText);
    }

    public void resetTimeLine()
    {
        timeLineView.reset();
    }

    public void setMinClipTime(long minClipTime)
    {
        // Kept locally as the MINIMALCLIP hint fallback while no clip range text exists.
        this.minClipTime = minClipTime;
        timeLineView.setMinClipTime(minClipTime);
    }

    public void setCanDrag(boolean CanDrag)
    {
        timeLineView.setCanDrag(CanDrag);
    }

    /**
     * 设置模式
     */
    public void setMode(Mode mode)
    {
        // Forwarded at once to the timeline, but the local effect on the maximum shown applies
        // only at the next setFeature call.
        this.mode = mode;
        timeLineView.setMode(this.mode);
    }

    /**
     * The host receives range, seek and navigation-drag events through this interface and answers
     * whether each clip handle may move.
     */
    public interface VideoSelectedCallback {

        void onProgressChanged(float progress);

        void onRangeChanged(float leftProgress, float rightProgress);

        void onRangeChangedByUser(float leftProgress, float rightProgress, boolean isMaxValue);

        boolean isLeftHandleEnabled();

        void onSeekStart(float progress);

        void onRangeConfirmed(float leftProgress, float rightProgress);

        boolean isRightHandleEnabled();

        void onSeekStop(float progress);

        void onDragProgress(float progress);

        void onDragEnd(float progress);
    }

}
