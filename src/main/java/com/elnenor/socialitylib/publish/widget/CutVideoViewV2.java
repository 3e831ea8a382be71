/*
 * Trimming editor view: it plays a video in a GL-backed player, shows a timeline whose two handles
 * select a range, and exports that range through VideoCompressor on a background thread.
 * setVideoUrl probes the file for duration, size and rotation, feeds the timeline and sizes the
 * player. Once the player surface is created it loads the stored path, and once prepared it loops
 * playback inside startTime..endTime. Handle drags rewrite that range and seek to the moved edge.
 * Export progress, success and error are posted to the main thread through handler, and each
 * posted step returns early once release() sets exportDetached.
 */
package com.elnenor.socialitylib.publish.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.res.StyleIds;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.media.util.VideoCompressor;

import com.elnenor.media.AVInfo;
import com.elnenor.socialitylib.ui.widget.cutvideoview.BitmapHolder;
import com.elnenor.videosupportlibs.BaseVideoInfo;
import com.elnenor.videosupportlibs.VideoClipInfo;
import com.elnenor.videosupportlibs.videoclip.widget.VideoClipView;
import com.elnenor.videosupportlibs.videoclip.widget.VideoSelectView;

import java.util.ArrayList;
import java.util.List;

public class CutVideoViewV2 extends RelativeLayout{
    private LayoutInflater inflater;
    private View rootView;
    private RelativeLayout.LayoutParams layoutParams;

    private GlVideoView glVideoView;
    private VideoClipView clipView;
    private RelativeLayout clipContainer;

    private ArrayList<BitmapHolder> segments;
    private int thumbnailWidth;

    private int videoWidth;
    private int videoHeight;
    private int duration;
    private int startTime;
    private int endTime;
    private int rotation;
    /**
     * Told true when an export starts and false on error; success is reported only through
     * completeListener.
     */
    private ExportStateListener compAndClipListener;
    private String videoUrl = "";
    private boolean clipping = false;
    private CompleteListener completeListener;
    /**
     * Created on the constructing thread, which is the UI thread for a view, so posted runnables
     * touch views there.
     */
    private Handler handler = new Handler();
    private PopupWindow progressPopup;
    private RelativeLayout progressContainer;
    private ArcProgressBar progressBar;
    /**
     * Set once the player reports prepared; resumePlayback does nothing until then.
     */
    private boolean prepared = false;
    private boolean released = true;
    /**
     * Set by release(). Every runnable the export posts checks it and returns.
     */
    private boolean exportDetached = false;
    private ImageView playIcon;
    /**
     * Latches after the first sizing, so later setVideoUrl calls keep the first computed player
     * size.
     */
    private boolean layoutApplied = false;
    /**
     * Starts true because playback begins on prepare. The tap handler pauses only while this is
     * true.
     */
    private boolean playing = true;

    /**
     * Builds a new full-screen popup on each call: a translucent dark layer with a centered box
     * that holds the ring. The popup is neither focusable nor outside-touchable. The ring is kept
     * in progressBar so progress updates can reach it.
     */
    private void showProgressPopup(){
        RelativeLayout container = new RelativeLayout(getContext());
        container.setBackgroundColor(0x4d000000);
        progressContainer = new RelativeLayout(getContext());
        progressContainer.setBackgroundResource(DrawableIds.exportingBackground);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        container.addView(progressContainer,layoutParams);

        progressBar = new ArcProgressBar(getContext());
        progressBar.setArcBackgroudColor(0xff5f5f60);
        progressBar.setStrokeWidth(ViewUtils.scaleToScreenWidth(3));
        progressBar.setArcColor(0xffffffff);
        progressBar.setRadius(ViewUtils.scaleToScreenWidth(40));

        // The ring's view is 126dp square, while its radius and stroke scale with screen width.
        layoutParams = new LayoutParams(ViewUtils.dpToPx(126),ViewUtils.dpToPx(126));
        layoutParams.addRule(CENTER_IN_PARENT);
        progressContainer.addView(progressBar,layoutParams);

        progressPopup  = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        progressPopup.setContentView(container);
        progressPopup.setFocusable(false);
        progressPopup.setOutsideTouchable(false);
        progressPopup.setBackgroundDrawable(new BitmapDrawable());
        progressPopup.setAnimationStyle(StyleIds.popupAnimation);
        progressPopup.showAtLocation(CutVideoViewV2.this, Gravity.CENTER,0,0);
    }

    private void loadVideoInfo(String path){
        try {
            thumbnailWidth = ViewUtils.dpToPx(76);

            // A null result leaves duration, size and rotation at their earlier values, which are
            // 0 on first use. Any exception is printed and swallowed, so callers carry on either
            // way.
            AVInfo mediaInfo = VideoCompressor.probeInfo(path, false);

            if (mediaInfo == null)
                return;

            duration = mediaInfo.duration;
            videoHeight = mediaInfo.height;
            videoWidth = mediaInfo.width;

            rotation = mediaInfo.videoRotation;

            // A newly loaded video starts with its whole length selected.
            startTime = 0;
            endTime = duration;

            // The timeline gets one clip that covers the whole file.
            List<VideoClipInfo> list = new ArrayList<>();
            VideoClipInfo info = new BaseVideoInfo();
            info.initDuration(duration);
            info.initPath(path);
            list.add(info);
            clipView.setVideoList(list);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface CompleteListener{
        void onComplete(String video,String cover);
    }


    // Seeks to the left edge of the range when pause is true, otherwise to the right edge
    private void applySeek(float left,float right,boolean pause){
        playIcon.setVisibility(GONE);
        glVideoView.pause();
        // Handles arrive as fractions of the duration. With duration 10000, left 0.2 and right 0.7
        // give startTime 2000 and endTime 7000, then a seek to 2000 or 7000. Playback stays paused
        // until notifyProgressChanged restarts it.
        startTime = (int)(duration*left);
        endTime = (int)(duration*right);
        if (pause){
            int time = (int)(duration*left);
            glVideoView.setStartPositionAndSeek(time);
        }else {
            int time = (int)(duration*right);
            glVideoView.setStartPositionAndSeek(time);
        }
    }

    public CutVideoViewV2(Context context) {
        this(context, null);
    }

    public CutVideoViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutVideoViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initClipView() {
        clipContainer = (RelativeLayout) rootView.findViewById(IdRes2.clipContainer);
        clipView = new VideoClipView(getContext(), new RecordConfig(getContext()));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        clipContainer.addView(clipView,lp);
        clipView.setProgressChangeListener(new VideoSelectView.TimeLineCallback() {
            @Override
            public void notifyProgressChanged(float left, float right, boolean fromUser) {
                // Applies the range the drag chose and restarts playback inside it, clearing any
                // paused state.
                glVideoView.setPositionRange(startTime,endTime);
                glVideoView.start();
                playing = true;
                playIcon.setVisibility(GONE);
            }

            @Override
            public String onLeftProgressChanged(float left, float right, boolean thumb, boolean fromUser) {
                // A left-handle change previews the start of the range.
                applySeek(left,right,true);
                return null;
            }

            @Override
            public String getRangeText(float left, float right, boolean fromUser) {
                // Used here to preview the end of the range.
                applySeek(left,right,false);
                return null;
            }

            @Override
            public void onLeftHandleLimit(boolean showDurationTip, boolean limited) {

            }

            @Override
            public void onRightHandleLimit(boolean showDurationTip, boolean limited) {

            }
        });
    }

    private void adjustPlayerSize(){
        if (layoutApplied){
            return;
        }

        // A 90 or 270 degree rotation swaps width and height, so from here on the fields hold the
        // displayed orientation.
        if (rotation == 90 || rotation == 270) {
            int temp = videoWidth;
            videoWidth = videoHeight;
            videoHeight = temp;
        }
        LayoutParams lp = (LayoutParams) glVideoView.getLayoutParams();
        lp.addRule(CENTER_IN_PARENT);

        int screenHeight = ViewUtils.getScreenHeight();
        // Fits the video to the screen: full screen height if the scaled width fits, otherwise
        // full screen width. On a 1080 by 2340 screen, a 1920 by 1080 video gives 4160 > 1080, so
        // width is 1080 and height is 1080*1080/1920 = 607. A 720 by 1920 video gives 877.5 <=
        // 1080, so height is 2340 and width is 877.
        if (screenHeight*videoWidth*1.0f/videoHeight <= ViewUtils.screenWidth){
            lp.height = screenHeight;
            lp.width = (int)(screenHeight*videoWidth*1.0f/videoHeight);
        }else {
            lp.height = (int)(videoHeight*ViewUtils.screenWidth*1.0f/videoWidth);
            lp.width = ViewUtils.screenWidth;
        }

        glVideoView.setLayoutParams(lp);
        layoutApplied = true;
    }

    private void initViews(){
        inflater = LayoutInflater.from(getContext());
        rootView = inflater.inflate(ResourceIds.layoutCutVideoView,null);
        layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(rootView,layoutParams);
        playIcon = (ImageView) rootView.findViewById(IdRes2.playIcon);
        playIcon.setVisibility(GONE);
        initClipView();
        glVideoView = (GlVideoView) rootView.findViewById(IdRes2.videoView);
        glVideoView.setLoop(true);
        // The path is loaded only once the GL surface exists, and the player listeners are
        // installed at the same moment. load receives videoUrl as it stands then, which is its
        // initial value if setVideoUrl has not yet run.
        glVideoView.setCreatedListener(new GlVideoView.OnCreatedListener() {
            @Override
            public void onCreated() {
                glVideoView.load(videoUrl);
                setupPlayerListeners();
            }
        });
    }

    private void setupPlayerListeners(){
        glVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                glVideoView.setLoop(true);
                glVideoView.setPrepared(true);
                // Applies the range that is current at prepare time, so a range picked before the
                // player was ready still takes effect.
                glVideoView.setPositionRange(startTime,endTime);
                glVideoView.start();
                prepared = true;

            }
        });

        glVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video only pauses; resuming goes through the play icon.
                if (!playing){
                    return;
                }
                playing = false;
                glVideoView.pause();
                playIcon.setVisibility(VISIBLE);
            }
        });

        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = true;
                glVideoView.start();
                playIcon.setVisibility(GONE);
            }
        });
    }

    public void pause() {
        // Shows the play icon so the user can resume by tapping it.
        glVideoView.pause();
        playIcon.setVisibility(VISIBLE);
        playing  = false;
    }

    public interface ExportStateListener{
        void onExportStateChanged(boolean isStart);

    }

    public void setOnCompAndClipListener(ExportStateListener listener){
        this.compAndClipListener = listener;
    }

    public void setOnCompleteListener(CompleteListener listener){
        this.completeListener = listener;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        segments = new ArrayList<>();
        loadVideoInfo(videoUrl);
        adjustPlayerSize();
    }

    public void startExport() {
        // Refuses a range shorter than 2000 units of duration with a toast, before any state
        // changes. For example, start 3000 and end 4500 differ by 1500, so nothing is exported.
        if (this.endTime - this.startTime < 2000){
            ToastUtils.showToast(getContext(),getContext().getString(StringRes2.clipTooShort),Toast.LENGTH_SHORT);
            return;
        }
        // Sets CutVideoPage's shared static flag and notifies the export-state listener before the
        // worker thread starts.
        this.clipping = true;
        CutVideoPage.editing = true;
        showProgressPopup();
        if (this.compAndClipListener != null){
            this.compAndClipListener.onExportStateChanged(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // Runs on the worker thread and reads startTime and endTime as it starts, so later
                // handle drags do not change an export already running.
                VideoCompressor.compressVideo(videoUrl, -1, -1, startTime, endTime, new VideoCompressor.CompressListener() {
                    @Override
                    public void onProgress2(int progress, int total) {
                        // Each compressor callback posts its view work through handler rather than
                        // touching views from the worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (exportDetached){
                                    return;
                                }
                                // progress of total becomes degrees on the ring.
                                progressBar.setProgressRatio(progress,total);
                            }
                        });
                    }

                    @Override
                    public void onDone(String s, boolean b) {
                        long end = System.currentTimeMillis();
                        // Waits 500 ms, then saves the output's first frame as the cover,
                        // dismisses the popup and hands the output path and cover to the listener.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (exportDetached){
                                    return;
                                }
                                String thumbnail = ViewUtils.saveVideoFirstFrame(s);
                                if (progressPopup != null){
                                    progressPopup.dismiss();
                                }
                                if (completeListener != null){
                                    completeListener.onComplete(s,thumbnail);
                                }
                            }
                        },500);

                    }

                    @Override
                    public void onError() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (exportDetached){
                                    return;
                                }
                                // On error this clears the page's export flag, shows a toast and
                                // dismisses the popup.
                                if (compAndClipListener != null){
                                    compAndClipListener.onExportStateChanged(false);
                                }
                                ToastUtils.showToast(getContext(),getContext().getString(StringRes2.clipFailed),Toast.LENGTH_SHORT);
                                if (progressPopup != null){
                                    progressPopup.dismiss();
                                }
                            }
                        });

                    }
                });
            }
        }).start();

    }

    public void resumePlayback(){
        // The start is delayed by 100 ms and skipped entirely if the player is not yet prepared,
        // so early resume calls have no effect.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (prepared){
                    glVideoView.start();
                    playIcon.setVisibility(GONE);
                    playing = true;
                }
            }
        },100);

    }


    public void release() {
        released = false;
        // Set first so that any runnable escaping the removal below still returns early.
        exportDetached = true;
        glVideoView.release();
        // The popup reference is cleared only when the popup was showing.
        if (progressPopup != null && progressPopup.isShowing()){
            progressPopup.dismiss();
            progressPopup = null;
        }
        // Removes only runnables already queued. Ones posted later by a still-running export still
        // run, but return at once.
        handler.removeCallbacksAndMessages(null);
    }
}
