/*
 * Shows recorded clips as one preview and lets the user save them to a single file, share that
 * file or go on to publishing. onEnter keeps the clips whose files exist, sums their durations and
 * hands them to VideoPreviewContainer. The buttons call saveVideo with a mode int: -1 saves and
 * leaves, 0 saves and publishes, and any other value is a share flag that is passed on.
 * VideoSaveHelper callbacks drive onSaveStart, onSaveProgress, onSaveAborted and onSaveSuccess,
 * which set the saving flag that blocks touches, sliding, playback and exitPage. exitPage passes
 * the clip list either back to the camera or to the publish page.
 */
package com.elnenor.video.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.system.TagMgr;
import cn.garmevio.tianutils.ShareData;

import app.dialog.ViewUtils;

import com.elnenor.account.util.AccountUtils;
import com.elnenor.admaster.data.ClickAdRes;
import com.elnenor.album.customview.SliderView;
import com.elnenor.camera.CameraCacheUtils;
import com.elnenor.camera.video.widget.SaveVideoProgressView;
import com.elnenor.camera.widget.LineProgress;
import com.elnenor.camera21.MainActivity;
import com.elnenor.camera21.R;
import com.elnenor.camera21.SocialGoMainActivity;
import com.elnenor.edit.customView.PagerIndicator;
import com.elnenor.home.customview.MZBannerView;
import com.elnenor.setting.NoticeSettings;
import com.elnenor.setting.adapter.WaterMarkRecyclerAdapter;
import com.elnenor.sociality.activity.SocialGateActivity;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.FileUtils;
import com.elnenor.utils.PathUtils;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.TouchListener;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.ColorUtils2;
import com.elnenor.utils.AnimUtils;
import com.elnenor.video.bean.VideoBean;
import com.elnenor.video.dialog.SaveProgressDialog;
import com.elnenor.video.save.SaveParams;
import com.elnenor.video.save.VideoSaveTask;
import com.elnenor.video.share.VideoShareManager;
import com.elnenor.video.site.CameraVideoPageSite;
import com.elnenor.video.util.VideoSaveHelper;
import com.elnenor.video.view.RectProgressRemindView;
import com.elnenor.video.view.VideoPreviewContainer;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频预览发布页
 */
public class CameraVideoPage extends IPage implements View.OnClickListener {
    /**
     * Mirrors whether FLAG_KEEP_SCREEN_ON is set on the window, so setScreenAlwaysOn only touches
     * the window when the state really changes.
     */
    private boolean keepScreenOn;

    /**
     * True once the share slider reaches the top (fraction 1) and false again at the bottom
     * (fraction 0). Back, exit and close use it to close the slider first.
     */
    private boolean sliderOpened;

    private CameraVideoPageSite videoSite;

    private VideoShareManager shareManager;

    private SaveVideoProgressView saveProgress;

    /**
     * Clips from onEnter whose files exist on disk. This list is what gets previewed and saved.
     */
    private ArrayList<VideoBean> validVideos;

    /**
     * Masked frame shown behind the share panel. It is kept so the previous bitmap can be recycled
     * when blurBackground makes a new one.
     */
    private Bitmap blurBitmap;

    /**
     * Full-size overlay that shows save progress and share messages. It is created lazily by
     * setProgress or showProgressTip. While it is visible, exitPage hides it instead of leaving,
     * and onPageResume does not restart playback.
     */
    private RectProgressRemindView remindView;

    /**
     * Set once a frame has been masked. onProgress clears it, so the next slide grabs a fresh
     * frame instead of reusing a stale one.
     */
    private boolean blurred;
    /**
     * Set when save-and-publish starts. It blocks every preview button until exitPage or
     * onSaveAborted clears it.
     */
    private volatile boolean publishing = false;

    /**
     * Sum of the valid clips' durations, compared against 2000 before publishing.
     */
    private long totalDuration;

    private ImageView backButton;
    private RelativeLayout touchTransferLayout;
    private RelativeLayout bubbleLayout;

    /**
     * Paths of the valid clips. saveVideo only checks that it is non-empty; the save itself uses
     * validVideos.
     */
    private List<String> videoPaths = new ArrayList<>();

    /**
     * True from the first save callback until it fails or succeeds. While it is set, exitPage, the
     * buttons, the share panel and playback toggling are all blocked.
     */
    private boolean saving = false;

    /**
     * Set between onPagePause and onPageResume, so the save callbacks do not restart playback
     * while the page is in the background.
     */
    private boolean paused = false;
    private ImageView saveButton;
    /**
     * Output file of the last successful save. It stays null until then, which is how shareVideo
     * decides whether it must save first.
     */
    private String savedPath;
    private View activityArea;
    private MZBannerView<ClickAdRes> banner;
    private PagerIndicator pagerIndicator;
    private ImageView backgroundImage;
    /**
     * Controls the publish guide bubble. It is read from TagMgr in the constructor and cleared by
     * hideBubble.
     */
    private boolean showPublishTips;

    private VideoPreviewContainer previewContainer;

    private AudioManager audioManager;

    /**
     * Taken from the first valid clip in onEnter, together with musicPath.
     */
    private boolean hasMusic;

    private String musicPath;

    private SliderView slider;

    private LineProgress volumeProgress;
    private View normalView;
    private SaveProgressDialog savingDialog;
    /**
     * The list object received in onEnter, including clips whose files are missing. It is handed
     * back to the camera by getBackVideoList and emptied by deleteTempVideos.
     */
    private ArrayList<VideoBean> originalVideoList;

    /**
     * The site must be a CameraVideoPageSite, because the cast here feeds backToCamera and
     * goToPublish. showPublishTips has to be read before initViews, since initPreviewViews decides
     * from it whether the bubble is visible.
     */
    public CameraVideoPage(Context context, BaseSite site) {
        super(context, site);
        shareManager = new VideoShareManager(getContext());
        validVideos = new ArrayList<>();
        this.videoSite = ((CameraVideoPageSite) site);
        MyBeautyStat.onPageStartByRes(R.string.拍摄_视频预览页_视频预览页);

        // greenrobot EventBus throws when an object registers twice, so every register is guarded.
        // The page is registered while shown and unregistered in onPageHide and onPageClose.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        showPublishTips = TagMgr.CheckTag(getContext(), "preview_publish_tips");
        initViews();
    }

    /**
     * Inflates the page as a SliderView with sliding turned off, then wires the preview half, the
     * share half and the slider and playback listeners. previewContainer is assigned in
     * initPreviewViews, so that call must come before the listeners that use it.
     */
    private void initViews() {
        slider = (SliderView) LayoutInflater.from(getContext()).inflate(R.layout.page_video_preview, null, false);
        slider.setIsCanSlide(false);
        slider.setIsSliderInTop(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(slider, params);

        //正常的view
        normalView = slider.findViewById(R.id.rl_normal_view);
        normalView.setBackgroundColor(ThemeColors.getBackgroundColor());
        // On notched screens the preview is pushed down by the status bar height so it is not
        // hidden behind the notch.
        if (normalView != null && ShareData.m_HasNotch) {
            normalView.setPadding(0, ShareData.m_realStatusBarHeight, 0, 0);
        }
        initPreviewViews(normalView);
        //分享的view
        View shareView = slider.findViewById(R.id.rl_share_view);
        initShareViews(shareView);

        // The activity banner area in the share panel starts hidden.
        hideActivityArea();


        // Keeps the backdrop and playback in step with the share slider. Any open fraction shows
        // the masked backdrop and pauses playback; fully closing hides it and resumes, unless a
        // save is running.
        slider.setSliderListener(new SliderView.SliderListener() {
            @Override
            public void onSlide(float fraction) {
                // Fraction 0 means the slider is fully closed, so the backdrop goes invisible and
                // the preview plays again.
                if (fraction == 0) {
                    //移动到底部了
                    if (backgroundImage != null && backgroundImage.getVisibility() != INVISIBLE) {
                        backgroundImage.setVisibility(INVISIBLE);
                    }
                    sliderOpened = false;
                    if (!saving) {
                        previewContainer.resumePlayback();
                    }
                } else if (fraction == 1) {
                    //移动到顶部了
                    sliderOpened = true;
                }
                // Alpha follows the slide: at fraction 0.5 the masked frame is drawn half
                // transparent over the preview.
                if (fraction > 0) {
                    if (backgroundImage == null) return;
                    blurBackground();
                    if (backgroundImage.getVisibility() != VISIBLE) {
                        backgroundImage.setVisibility(VISIBLE);
                    }
                    backgroundImage.setAlpha(fraction);
                    if (!saving) {
                        previewContainer.pausePlayback();
                    }
                }
            }
        });

        // onProgress marks the masked frame as stale and canToggle blocks play/pause while saving.
        // The other callbacks do not change page state.
        previewContainer.setVideoContainerListener(new VideoPreviewContainer.VideoPreviewListener() {
            @Override
            public void onProgress(float progress) {
                // Playback has moved on, so the next slide must capture a new frame instead of
                // reusing the cached mask.
                blurred = false;
            }

            @Override
            public void onPlayStateChanged(boolean playing) {
                MyBeautyStat.onClickByRes(R.string.预览视频页_预览视频页_点击暂停播放);
                if (saveProgress.getSaveStatus() != 4) {
                    saveProgress.getSaveStatus();
                }
            }

            @Override
            public void onDragStateChanged(boolean inDrag) {

            }

            // The container asks this before it toggles playback, so tapping the preview during a
            // save does nothing.
            @Override
            public boolean canToggle() {
                return !saving;
            }

        });
    }

    /**
     * Builds the backdrop at most once per playback position. The current frame is passed to
     * ViewUtils.maskBitmap with the black_70 color. If no frame is available yet, blurred stays
     * false so the next slide tries again.
     */
    private void blurBackground() {
        if (!blurred) {
            Bitmap currentFrame = previewContainer.getCurFrame();
            if (currentFrame != null) {
                Bitmap bmp = ViewUtils.maskBitmap(currentFrame, ColorUtils2.getColor(getContext(), R.color.black_70));
                if (bmp != null) {
                    // The new bitmap is set on the view before the old one is recycled, so the
                    // ImageView is never left drawing a recycled bitmap.
                    backgroundImage.setImageBitmap(bmp);
                    if (blurBitmap != null && !blurBitmap.isRecycled()) {
                        blurBitmap.recycle();
                        blurBitmap = null;
                    }
                    blurBitmap = bmp;
                }
                blurred = true;
            }
        }
    }

    /**
     * Attaches one animated click listener to the share panel's close, save and platform areas,
     * then sizes the banner. Each platform area passes its own int flag to shareVideo.
     */
    private void initShareViews(View shareView) {
        OnTouchListener onShareTouchListener = new AnimationClickListener() {
            @Override
            public void onAnimationClick(View v) {
                // Every share action is ignored while a save is running, which stops a second save
                // from being started.
                if (saving) return;
                switch (v.getId()) {
                    case R.id.iv_pre_share_close:
                        //分享页的关闭按钮
                        if (sliderOpened) {
                            slider.setSliderOpenOrNot(false);
                        }
                        break;
                    case R.id.ll_instagram_area:
                        //视频的分享按钮
                        shareVideo(6);
                        break;
                    case R.id.ll_qq_zone_area:
                        shareVideo(4);
                        break;
                    case R.id.ll_qqfriend_area:
                        shareVideo(5);
                        break;
                    // Status 4 only shows the saved toast. Status 1 opens the progress dialog and
                    // saves in mode -1, so onSaveSuccess later completes the dialog and leaves the
                    // page. Any other status does nothing.
                    case R.id.ll_save_area:
                        MyBeautyStat.onClickByRes(R.string.视频_分享菜单栏点击保存本地);
                        if (saveProgress.getSaveStatus() == 4) {
                            ToastUtils.show(getContext(), getContext().getResources().getString(R.string.saved));
                        } else if (saveProgress.getSaveStatus() == 1) {
                            savingDialog = new SaveProgressDialog((Activity) getContext());
                            savingDialog.show();
                            saveVideo(-1);
                        }
                        break;
                    case R.id.ll_twitter_area:
                        shareVideo(7);
                        break;
                    case R.id.ll_weibo_area:
                        shareVideo(3);
                        break;
                    case R.id.ll_weixin_area:
                        shareVideo(2);
                        break;
                    case R.id.ll_weixinfriend_area:
                        shareVideo(1);
                        break;
                }
            }
        };
        ((ImageView) shareView.findViewById(R.id.iv_pre_share_close)).setOnTouchListener(onShareTouchListener);
        shareView.findViewById(R.id.ll_save_area).setOnTouchListener(onShareTouchListener);
        shareView.findViewById(R.id.ll_weixinfriend_area).setOnTouchListener(onShareTouchListener);
        shareView.findViewById(R.id.ll_weixin_area).setOnTouchListener(onShareTouchListener);
        shareView.findViewById(R.id.ll_weibo_area).setOnTouchListener(onShareTouchListener);
        shareView.findViewById(R.id.ll_instagram_area).setOnTouchListener(onShareTouchListener);
        activityArea = shareView.findViewById(R.id.ll_activity_area);
        banner = (MZBannerView) shareView.findViewById(R.id.banner);
        // Banner height is the scaled width divided by the constant, truncated. For example, a
        // scaled width of 1979 px gives (int)(1979 / 1.9788) = 1000 px.
        int height = (int) ((DimenUtils.scaleWidth(932)) / 1.978768577494692f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.setMargins(0, DimenUtils.scaleHeight(60), 0, 0);
        banner.setLayoutParams(lp);
        pagerIndicator = (PagerIndicator) shareView.findViewById(R.id.pager_indicator);
    }

    /**
     * Wires the back, save and save-and-publish buttons to one touch listener that acts on
     * finger-up, and sets up the guide bubble. saveProgress is the publish button itself; its save
     * status and clickability also gate the other two buttons.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initPreviewViews(View contentView) {
        TouchListener onTouchListener = new TouchListener() {
            @Override
            public void onUp(View v, MotionEvent event) {
                // Both flags block every button here. publishing stays set until exitPage or
                // onSaveAborted, so a double tap cannot start two saves.
                if (publishing) return;
                if (saving) return;
                switch (v.getId()) {
                    // With status 4 the clip files are deleted before leaving, so exitPage then
                    // finds no list to hand back to the camera.
                    case R.id.iv_preview_back:
                        if (saveProgress.getSaveStatus() == 4) {
                            deleteTempVideos();
                        } else if (saveProgress.getSaveStatus() == 1) {
                            MyBeautyStat.onClickByRes(R.string.预览视频页_预览视频页_点击返回);
                        }
                        exitPage(true);
                        break;
                    case R.id.iv_video_save:
                        // Ignored until enableSaveButton runs 200 ms after onEnter.
                        if (!saveProgress.isClickable()) return;
                        if (saveProgress.getSaveStatus() == 4) {
                            deleteTempVideos();
                            exitPage(true);
                        } else if (saveProgress.getSaveStatus() == 1) {
                            savingDialog = new SaveProgressDialog((Activity) getContext());
                            savingDialog.show();
                            saveVideo(-1);
                            MyBeautyStat.onClickByRes(R.string.预览视频页_预览视频页_保存);
                        }
                        break;
                    // A file that is already saved is published as it is. Otherwise the save runs
                    // in mode 0, and onSaveSuccess opens the publish page when it finishes.
                    case R.id.iv_video_save_publish:
                        // totalDuration is compared in milliseconds, matching the two-second
                        // message. For example, clips of 1500 and 800 give 2300 and are allowed,
                        // while 1500 alone shows the toast.
                        if (totalDuration >= 2000) {
                            publishing = true;
                            MyBeautyStat.onClickByRes(R.string.预览视频页_预览视频页_保存并发布);
                            if (FileUtils.exists(savedPath)) {
                                //视频已经保存成功，直接跳转到发布页
                                exitPage(false);
                            } else {
                                //先开启保存
                                saveVideo(0);
                            }
                        } else {
                            ToastUtils.show(getContext(), "发布视频长度不能小于2秒");
                        }
                        break;
                }
            }

            @Override
            public void onDown(View v, MotionEvent event) {

            }

            @Override
            public void onMove(View v, MotionEvent event) {

            }

            @Override
            public void onCancel(View v, MotionEvent event) {

            }
        };

        // The bubble consumes every touch on itself. A touch on the transfer layout hides the
        // bubble and returns false, so the touch is not consumed here.
        OnTouchListener transferTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v == bubbleLayout) {
                    return true;
                } else if (v == touchTransferLayout) {
                    hideBubble();
                    return false;
                }
                return false;
            }
        };

        //发布引导提示
        bubbleLayout = (RelativeLayout) contentView.findViewById(R.id.rl_cameraview_bubble);
        bubbleLayout.setOnTouchListener(transferTouchListener);
        touchTransferLayout = (RelativeLayout) contentView.findViewById(R.id.rl_touch_transfer);
        touchTransferLayout.setOnTouchListener(transferTouchListener);

        previewContainer = (VideoPreviewContainer) contentView.findViewById(R.id.video_container);
        previewContainer.setBackgroundColor(ThemeColors.getBackgroundColor());
        backButton = (ImageView) contentView.findViewById(R.id.iv_preview_back);
        backButton.setOnTouchListener(onTouchListener);
        saveButton = (ImageView) contentView.findViewById(R.id.iv_video_save);
        saveButton.setOnTouchListener(onTouchListener);
        saveProgress = (SaveVideoProgressView) contentView.findViewById(R.id.iv_video_save_publish);
        saveProgress.setOnTouchListener(onTouchListener);
        // Both layouts are shown together so that any touch outside the bubble lands on the
        // transfer layout and dismisses it.
        if (showPublishTips) {
            bubbleLayout.setVisibility(VISIBLE);
            touchTransferLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON only when it differs from keepScreenOn, so repeated calls
     * with the same value are no-ops. The context must be an Activity for the cast to work.
     */
    private void setScreenAlwaysOn(boolean on) {
        if (on && !keepScreenOn) {
            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = true;
        } else if (!on && keepScreenOn) {
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            keepScreenOn = false;
        }
    }

    /**
     * With no saved file yet, the share flag becomes the save mode, and onSaveSuccess calls
     * shareToPlatform with it once the file exists.
     */
    private void shareVideo(int platformFlag) {
        if (savedPath == null) {
            saveVideo(platformFlag);
        } else {
            shareToPlatform(platformFlag, savedPath);
        }
    }

    /**
     * Sharing requires a login and an existing file. Without a login it opens the login screen and
     * writes the upload-failed text into the overlay. A missing file shows a toast. Otherwise it
     * hides the overlay and hands the flag and path to VideoShareManager.
     */
    private void shareToPlatform(int platformFlag, String videoPath) {
        if (!NetworkUtils.LoginStatus.isLoggedIn(getContext())) {
            AccountUtils.gotoLogin(getContext());
            if (remindView != null) {
                remindView.setTexts(getResources().getString(R.string.video_upload_fail), null);
            }
            return;
        }
        if (!FileUtils.exists(videoPath)) {
            ToastUtils.show(getContext(), getResources().getString(R.string.video_path_does_not_exist));
            return;
        }
        if (remindView != null && remindView.getVisibility() == VISIBLE) {
            remindView.setVisibility(GONE);
        }

        shareManager.share(platformFlag, videoPath);
    }


    /**
     * Reads the clip list under "key_video_bean", keeps the clips whose files exist and derives
     * the duration, music and path list from them. With no params, or no valid clips, nothing is
     * previewed and totalDuration stays 0, so publishing is refused.
     */
    @Override
    public void onEnter(HashMap<String, Object> params) {
        if (params != null && params.containsKey("key_video_bean")) {
            originalVideoList = (ArrayList<VideoBean>) params.get("key_video_bean");
            if (originalVideoList != null && originalVideoList.size() > 0) {
                // Each missing file is reported through Bugly as a caught exception and left out.
                // The original list still keeps it.
                for (VideoBean bean : originalVideoList) {

                    if (FileUtils.exists(bean.path)) {
                        validVideos.add(bean);
                    } else {
                        CrashReport.postCatchedException(new Exception("VideoBean 发现文件不存在 " + bean.path));
                    }
                }
            }
            // Durations are summed over valid clips only. For example, clips of 1200 and 900 give
            // 2100.
            if (validVideos.size() > 0) {
                totalDuration = 0;
                for (VideoBean bean : validVideos) {
                    totalDuration += bean.duration;
                }
            }
            if (validVideos.size() > 0) {
                previewContainer.setVideoBeens(validVideos);

                VideoBean videoBean = validVideos.get(0);
                // Only the first valid clip is checked for music, and only when it has both a path
                // and a non-zero music duration.
                if (!TextUtils.isEmpty(videoBean.musicPath) && videoBean.musicDuration != 0) {
                    hasMusic = true;
                    musicPath = videoBean.musicPath;
                }
                for (VideoBean b : validVideos) {
                    videoPaths.add(b.path);
                }
            }
        }
        // The save button starts unclickable and is only enabled on the main looper 200 ms after
        // entering.
        setScreenAlwaysOn(true);
        //延时后才允许点击保存按钮
        new Handler(Looper.getMainLooper()).postDelayed(() -> enableSaveButton(), 200);
    }


    /**
     * The null check covers the delayed post arriving when the button is not present.
     */
    private void enableSaveButton() {
        if (saveProgress != null) {
            saveProgress.setClickable(true);
        }
    }

    /**
     * The name is built from the current time in milliseconds, so each save gets a new file under
     * the video directory.
     */
    private String getVideoSavePath() {
        return PathUtils.getVideoPath("Camera21_" + System.currentTimeMillis() + ".mp4");
    }


    /**
     * Starts combining validVideos into a new file with the container's current SaveParams. The
     * mode is passed through to every callback: -1 means save and leave, 0 means save and publish,
     * and other values are share flags. With an empty path list it returns without starting, so no
     * callback fires.
     */
    private void saveVideo(int param) {
        if (videoPaths.size() > 0) {
            previewContainer.setSaveTipVisibility(true);
            previewContainer.setTitleTip(getResources().getString(R.string.saving));
            final String savePath = getVideoSavePath();
            SaveParams params = previewContainer.getSaveParams();
            // Each callback carries the same mode and output path. onFail deletes the partial file
            // and onSuccess records it as savedPath.
            VideoSaveHelper.save(getContext(), validVideos, savePath, params, new VideoSaveTask.Callback() {
                @Override
                public void onStart() {
                    onSaveStart(param);
                }

                @Override
                public void onProgress(float progress) {
                    onSaveProgress(param, progress);
                }

                @Override
                public void onFail() {
                    onSaveAborted(param, savePath);
                }

                @Override
                public void onSuccess() {
                    onSaveSuccess(param, savePath);
                }
            });
        }
    }

    /**
     * Dims back and save to 0.2 alpha while saving and restores them to 1 afterwards. Both buttons
     * are blocked anyway by the saving check in the touch listener.
     */
    private void setButtonsDimmed(boolean dim) {
        if (backButton != null) {
            backButton.setAlpha(dim ? 0.2f : 1f);
        }
        if (saveButton != null) {
            saveButton.setAlpha(dim ? 0.2f : 1f);
        }
    }

    /**
     * Only share modes use the overlay progress, so modes -1 and 0 skip it. Playback and container
     * UI stay off until the save ends.
     */
    private void onSaveStart(int param) {
        saving = true;
        // For example, a share with flag 2 shows the overlay at 0 here, while the dialog save (-1)
        // and publish save (0) do not.
        if (param != 0 && param != -1) {
            setProgress(0);
        }
        previewContainer.pausePlayback();
        previewContainer.setUIEnable(false);
        setButtonsDimmed(true);
    }

    /**
     * Progress arrives as a percentage and is divided by 100. saving is set again here in case
     * progress comes before onStart.
     */
    private void onSaveProgress(int param, float progress) {
        saving = true;
        if (param == -1) {
            savingDialog.setProgress(progress / 100);
        }

        // At 100 the publish button shows 0.98, and it only reaches 1 in onSaveSuccess. So 50
        // shows 0.5, and 100 shows 0.98 until the file is confirmed.
        if (progress == 100) {
            saveProgress.setProgress((progress - 2) / 100);
        } else {
            saveProgress.setProgress(progress / 100);
        }
        // The share overlay runs one point ahead except at the end: 50 shows 0.51, and 100 shows
        // 0.98.
        if (param != 0 && param != -1) {
            if (progress == 100) {
                setProgress((progress - 2) / 100);
            } else {
                setProgress((progress + 1) / 100);
            }

            showProgressTip(getResources().getString(R.string.video_saving), getResources().getString(R.string.video_donot_destory));
        }
        slider.setIsCanSlide(false);
    }

    /**
     * Undoes everything the save set up: the flags, progress, tips, dialog and dimmed buttons. It
     * then deletes the partial output file at videoPath.
     */
    private void onSaveAborted(int param, String videoPath) {
        saving = false;
        publishing = false;
        saveProgress.setProgress(0);
        previewContainer.setSaveTipVisibility(false);
        previewContainer.setTitleTip(getResources().getString(R.string.video_preview_title));
        hideProgressTip();
        if (param == -1) {
            savingDialog.dismiss();
        }
        // Only the publish mode restarts playback here, and only when the page is in the
        // foreground.
        if (param == 0 && !paused) {
            previewContainer.resumePlayback();
        }
        previewContainer.setUIEnable(true);
        setButtonsDimmed(false);

        // The partial file is removed last, after the UI has been restored.
        FileUtils.deleteFile(videoPath);
    }

    /**
     * Records the file and resets the flags before any navigation. The dialog mode and the publish
     * mode leave the page from inside this method, and the rest of it still runs afterwards: the
     * watermark stat, media scan and sharing.
     */
    private void onSaveSuccess(int param, String videoPath) {
        this.savedPath = videoPath;
        saving = false;
        saveProgress.setProgress(1);
        previewContainer.setSaveTipVisibility(false);
        previewContainer.setTitleTip(getResources().getString(R.string.save_success));

        setButtonsDimmed(false);
        // saving was cleared above. Without that, exitPage would return at once and the page would
        // stay open after the dialog completes.
        if (param == -1) {
            savingDialog.complete();
            deleteTempVideos();
            exitPage(true);
        }
        // savedPath was set first because exitPage(false) puts it into the publish params under
        // "video_save_path".
        if (param == 0) {
            //保存并发布，保存完成，直接跳转到发布页
            exitPage(false);
        }

        // When the video watermark is on, its id is parsed and the resource name is copied into
        // the cached video stat params. Any parse or lookup error is swallowed, so saving still
        // completes.
        if (NoticeSettings.getInstance(getContext()).isVideoWaterMarkOn()) {
            String waterMarkId = NoticeSettings.getInstance(getContext()).getVideoWaterMarkId();
            if (!TextUtils.isEmpty(waterMarkId)) {
                try {
                    int resId = WaterMarkRecyclerAdapter.getNameStringRes(Integer.parseInt(waterMarkId));
                    MyBeautyStat.StatParams statParams = CameraCacheUtils.getStatParams(false);
                    if (resId != -1 && statParams != null && statParams instanceof MyBeautyStat.VideoStatParams) {
                        ((MyBeautyStat.VideoStatParams) statParams).destroyed = getContext().getResources().getString(resId);
                    }
                } catch (Throwable e) {
                }
            }
        }

        //清理
        CameraCacheUtils.clearStatParams(false);
        // Playback resumes only in the publish mode while the page is in the foreground.
        if (param == 0 && !paused) {
            previewContainer.resumePlayback();
        }
        previewContainer.setUIEnable(true);
        NetworkUtils.notifyMediaScan(getContext(), videoPath);
        // Share modes finish by hiding the overlay and passing the new file to the chosen
        // platform.
        if (param != 0 && param != -1) {
            hideProgressTip();
            shareToPlatform(param, videoPath);
        }
    }


    /**
     * Creates the overlay on first use, added last so it covers the whole page, then shows it at
     * the given progress fraction between 0 and 1.
     */
    private void setProgress(float progress) {
        if (remindView == null) {
            remindView = new RectProgressRemindView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(remindView, params);
        }
        if (remindView != null) {
            remindView.setProgress(progress);
            remindView.setVisibility(VISIBLE);
        }
    }

    /**
     * Creates the overlay in the same lazy way as setProgress and shows the two text lines.
     */
    private void showProgressTip(String title, String sub) {
        if (remindView == null) {
            remindView = new RectProgressRemindView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(remindView, params);
        }
        if (remindView != null) {
            remindView.setTexts(title, sub);
            remindView.setVisibility(VISIBLE);
        }
    }


    /**
     * Resets progress to 0 as well as hiding, so the next share save starts with an empty bar.
     */
    private void hideProgressTip() {
        if (remindView != null) {
            remindView.setProgress(0);
            remindView.setVisibility(GONE);
        }
    }

    private void hideActivityArea() {
        activityArea.setVisibility(GONE);
    }

    /**
     * Unregisters from EventBus while hidden; onPageShow registers again.
     */
    @Override
    public void onPageHide() {
        super.onPageHide();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPageShow() {
        super.onPageShow();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * paused must be set before the save callbacks run, because they check it before resuming
     * playback.
     */
    @Override
    public void onPagePause() {
        super.onPagePause();
        paused = true;
        previewContainer.pausePlayback();
        setScreenAlwaysOn(false);
    }

    /**
     * Playback comes back only when no overlay is visible, the share slider is closed and no save
     * is running.
     */
    @Override
    public void onPageResume() {
        paused = false;
        super.onPageResume();
        setScreenAlwaysOn(true);
        if ((remindView == null || remindView.getVisibility() != VISIBLE) && !(sliderOpened) && !saving) {
            previewContainer.resumePlayback();
        }
    }

    /**
     * Releases the player, the share manager and the screen flag, unregisters from EventBus and
     * hides the bubble. The stat event that ends the page depends on whether the save status is 4
     * or 1.
     */
    @Override
    public void onPageClose() {
        super.onPageClose();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        //隐藏气泡
        hideBubble();
        CameraCacheUtils.clear();
        // saveProgress is checked for null because close can come before the views are fully used.
        if (saveProgress != null && saveProgress.getSaveStatus() == 4) {
            MyBeautyStat.onPageEndByRes(R.string.拍摄_视频保存成功页_视频保存成功页);
        } else if (saveProgress != null && saveProgress.getSaveStatus() == 1) {
            MyBeautyStat.onPageEndByRes(R.string.拍摄_视频预览页_视频预览页);
        }
        //释放
        previewContainer.release();
        setScreenAlwaysOn(false);
        shareManager.release();
    }

    @Override
    public void onBack() {
        exitPage(true);
    }


    /**
     * Back-style exits are handled in layers: an active save blocks exiting, a visible overlay is
     * dismissed first, and an open slider is closed next. Only then does it navigate, either back
     * to the camera or to the publish page with savedPath.
     */
    private void exitPage(boolean backToCamera) {
        if (saving) return;
        // The early return leaves publishing set. The next back press then closes the overlay, and
        // the one after that navigates.
        if (remindView != null && remindView.getVisibility() == VISIBLE) {
            remindView.setVisibility(GONE);
            return;
        }
        if (sliderOpened) {
            slider.setSliderOpenOrNot(false);
            return;
        }
        // Going back with status 4 deletes the clips, so getBackVideoList returns an empty map and
        // the camera receives no clip list.
        if (backToCamera) {

            if (saveProgress.getSaveStatus() == 4) {
                deleteTempVideos();
            }
            HashMap<String, Object> params = getBackVideoList();
            videoSite.backToCamera(getContext(), params);
        } else {
            HashMap<String, Object> params = getBackVideoList();
            params.put("video_save_path", savedPath);
            videoSite.goToPublish(getContext(), params);
        }
        // Cleared only after navigating, so the preview buttons stay blocked until the hand-off
        // has been made.
        publishing = false;
    }

    /**
     * Hides the bubble and its touch-transfer layer together and clears showPublishTips. It does
     * nothing when the bubble is already hidden.
     */
    private void hideBubble() {
        if(bubbleLayout.getVisibility() == VISIBLE){
            bubbleLayout.setVisibility(GONE);
            touchTransferLayout.setVisibility(GONE);
            showPublishTips = false;
        }
    }

    /**
     * The clip list goes under "camera_preview_temp_video_list" only when it is non-null and
     * non-empty. The map is never null, so callers can add keys to it.
     */
    @NonNull
    private HashMap<String, Object> getBackVideoList() {
        HashMap<String, Object> params = new HashMap<>();
        if (originalVideoList != null && originalVideoList.size() != 0) {
            params.put("camera_preview_temp_video_list", originalVideoList);
        }
        return params;
    }

    /**
     * Deletes the files of every clip passed in, missing ones included, then empties the list in
     * place and drops the reference. The list is the object taken from the onEnter params, so
     * anything else holding it sees it empty.
     */
    private void deleteTempVideos() {
        if (originalVideoList != null) {
            // An exception from a deletion stops the loop, but the list is still cleared and
            // dropped afterwards.
            try {
                for (VideoBean bean : originalVideoList) {
                    if (bean != null) FileUtils.deleteFile(bean.path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            originalVideoList.clear();
        }
        originalVideoList = null;

    }

    /**
     * Activity results go to the share manager first, then to the base page, whose return value is
     * used.
     */
    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        shareManager.onActivityResult(requestCode, resultCode, data);
        return super.onPageResult(requestCode, resultCode, data);
    }

    /**
     * The volume keys are consumed here, so the system volume panel does not appear and the page's
     * own bar is shown instead. Other keys go to the base page.
     */
    @Override
    public boolean onPageKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (audioManager == null) {
                    initAudioManager();
                }
                // Moves the music stream by one step, up or down, and plays the feedback sound.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1, AudioManager.FLAG_PLAY_SOUND);
                showVolumeBar();
                return true;
            default:
                return super.onPageKeyDown(keyCode, event);
        }
    }

    private void initAudioManager() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Creates the volume bar on first use, under the notch if there is one, and scales it to the
     * music stream's range. Each call moves it to the top, refreshes the level and fades it out,
     * and it is set to GONE when the fade ends.
     */
    private void showVolumeBar() {
        if (volumeProgress == null) {
            volumeProgress = new LineProgress(getContext(), DimenUtils.scaleWidth(1036), DimenUtils.scale(4));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = DimenUtils.scale(14);
            if (ShareData.m_HasNotch) {
                params.topMargin += ShareData.m_realStatusBarHeight;
            }
            addView(volumeProgress, params);
            // The bar's maximum is the stream's step count, so the current volume maps directly
            // onto it.
            volumeProgress.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeProgress.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), false);
        } else {
            //把progress置于顶层，免得被其他view盖住
            View childView = getChildAt(getChildCount() - 1);
            // If the last child is not a LineProgress, the bar is re-added so it draws above views
            // added since, such as the progress overlay.
            if (childView == null || !(childView instanceof LineProgress)) {
                removeView(volumeProgress);
                addView(volumeProgress);
            }

            volumeProgress.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), true);
        }
        // The listener hides the bar only after the fade ends. The null check covers the page
        // having dropped the bar by then.
        AnimUtils.startAlphaAnimation(volumeProgress, 500, 1500, 1f, 0f, false, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (volumeProgress != null) {
                    volumeProgress.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * A tap on the iv_interrupt view closes the share slider if it is open.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_interrupt) {
            if (sliderOpened) {
                slider.setSliderOpenOrNot(false);
            }
        }
    }

    /**
     * When a publish finishes, this page stops listening and leaves according to the hosting
     * activity. SocialGoMainActivity finishes its site back home, MainActivity goes to the social
     * home, and SocialGateActivity finishes. Other hosts do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocialPublishEvent(EventMessage event){
        if(event != null && event.getEventId() == EventId.PUBLISH_INFO){
            // Unregisters first so that a repeated event does not navigate twice.
            if(EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().unregister(this);
            }
            if (getContext() instanceof SocialGoMainActivity) {
                ((SocialGoMainActivity) getContext()).getActivitySite().SiteFinishAndBackHome(getContext(), -1, null);
            } else if (getContext() instanceof MainActivity) {
                ((MainActivity) getContext()).getActivitySite().GotoHomeSocial(getContext());
            } else if (getContext() instanceof SocialGateActivity) {
                ((SocialGateActivity) getContext()).getActivitySite().SiteFinish(getContext(), -1, null);
            }

        }
    }

}
