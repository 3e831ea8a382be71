package com.elnenor.socialitylib.publish;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.geometry.Point2;
import app.media.util.VideoCompressor;
import app.permission.PermissionHelper;
import app.permission.Permissions;
import app.router.ActivityRoutes;
import app.stats.StatsReporter;
import app.dialog.ActivityRouter;
import app.dialog.LoginChecker;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.recycleview.AbsDragAdapter;

import com.elnenor.maplib.LocationBean;
import com.elnenor.media.AVInfo;
import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.topic.TopicSearchInfo;
import com.elnenor.socialitylib.chat.listener.SoftKeyBoardListener;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.MoodActivity;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.publish.data.ImageItem;
import com.elnenor.socialitylib.publish.data.ImageRect;
import com.elnenor.socialitylib.publish.data.PublishInfo;
import com.elnenor.socialitylib.publish.data.adapter.PublishRecommendTopicAdapter;
import com.elnenor.socialitylib.publish.upload.EditImageInfo;
import com.elnenor.socialitylib.publish.upload.PostOpusManagerV2;
import com.elnenor.socialitylib.publish.widget.PublishDragContainerView;
import com.elnenor.socialitylib.publish.widget.PublishDragRecyclerView;
import com.elnenor.socialitylib.publish.widget.PublishRecorder;
import com.elnenor.socialitylib.publish.widget.PublishVoicePlayer;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.TipsAniView;
import com.elnenor.socialitylib.ui.widget.linktextview.view.LinkItem;
import com.elnenor.socialitylib.ui.widget.linktextview.view.REditText;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the PublishView for PublishDataPresenter and as an EventBus subscriber, registered at
 * the end of initViews and unregistered in onDestroy.
 */
public class PublishFragmentV2 extends BaseFragment implements PublishView{

    ImageView cancelButton; //退出按钮
    TextView publishButton; //发表按钮
    REditText contentEdit; //输入文字框

    FrameLayout toolbarFrame; //工具切换框
    ConstraintLayout recordEntry; //录音入口
    LinearLayout voiceLayout; //语音播放器
    PublishVoicePlayer voicePlayer; //语音播放器
    ImageView voiceDeleteButton; //语音删除按钮
    FrameLayout recordPanel; //录音面板
    PublishRecorder recorder; //录音器
    PublishDragRecyclerView imageRecycler; //图片拖动列表
    private PublishDragContainerView dragContainer; //拖动控制
    RecyclerView topicRecycler; //话题列表面板
    PublishRecommendTopicAdapter topicAdapter; //话题Adapter

    LinearLayout topicEntry; //话题按钮
    LinearLayout moodEntry; //心情按钮
    ImageView moodImage; //心情图标
    TextView moodName; //心情名字

    LinearLayout locationEntry; //位置按钮
    ImageView locationIcon; // 位置按钮图标
    TextView locationText; //位置按钮显示内容

    @Nullable
    private TipsAniView recordTips; //语音提示
    @Nullable
    private RelativeLayout recordTipsContainer; //语音提示容器

    @Nullable
    private FrameLayout exchangeTipsContainer; //调换图片位置提示容器
    @Nullable
    private TipsAniView exchangeTips; //调整图片顺序提示动画功能

    private PrepareImagesTask imageTask;
    private ProgressDialog progressDialog;

    private PublishInfo publishInfo; //记录发表信息
    PublishDataPresenter presenter; //发表数据源
    private SoftKeyBoardListener softKeyBoardHelper; //键盘状态监听

    /**
     * Cleared for 1000 ms after each inserted topic in addTopic; while false, further insertions
     * are dropped, which throttles rapid taps on recommended topics.
     */
    boolean canAddTopic = true; //是否可以添加话题

    /**
     * Filled by updateLocation from the location picker result and passed back to the picker by
     * openLocation as its starting point. latitude and longitude keep their values even when
     * hasLocation is later set to false.
     */
    private String latitude; //纬度
    private String longitude; //经度
    private String poiName; //定位地址POI名称
    private String address; //定位地址信息
    private boolean hasLocation; //是否有做了定位

    /**
     * Set when the record tip is scheduled in restoreState and cleared by hideRecordTips, so a
     * second hide call returns early instead of running the scale-out animation twice.
     */
    private boolean recordTipsShowing; //是否显示语音提示
    /**
     * Set by showExchangeTipsIfNeeded and cleared by hideExchangeTips; it guards both against
     * starting a second show or hide animation.
     */
    private boolean exchangeTipsShowing; //是否显示调换图片位置提示

    private MoodInfo moodInfo;
    /**
     * Rebuilt by PrepareImagesTask on its worker thread with the resized copies of the chosen
     * images; publishPost reads it to decide between image and text-only posts.
     */
    private ArrayList<ImageItem> multiImages;

    /**
     * When true, videoPath and firstFramePath describe the single attached video and the image
     * list is not used for publishing.
     */
    private boolean isVideo;
    private String videoPath; //视频文件储存路径
    private String firstFramePath; //视频封面储存路径

    /**
     * A non-empty voicePath means a recording was confirmed; it enables the publish button, shows
     * the player, and adds a voice upload task in publishPost.
     */
    String voicePath;  //存放录音音频文件
    int voiceDuration; //录音时长

    /**
     * Set to false when an image drag starts and back to true in onDragCancel; while false,
     * clickListener ignores taps on every view it serves.
     */
    private boolean canClick = true;//是否可以点击事件
    private boolean isPublishByApp = false; //是否是在app里面发表帖子
    private boolean isFromTopic = false;//是否是从话题进入发表帖子

    /**
     * Bundle keys used by both onSaveInstanceState and restoreState; a value written under one key
     * is only found if the other method reads the same key.
     */
    private String recordPathKey = "recordPath";
    private String recordDurationKey = "recordDucation";

    private String photosKey = "photos";
    private String isVideoKey = "isVideo";
    private String videoUrlKey = "videoUrl";
    private String firstFramePathKey = "firstFramePath";
    private String moodInfoKey = "moodInfo";

    @Override
    public void showError(String errorCode) {

    }

    /**
     * Runs on the main thread for any EventMessage. Only MOOD_INFO is acted on: its first argument
     * becomes the current mood, its icon and name are shown, and its id is stored in publishInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(EventMessage msg){
        EventId id = msg.getEventId();
        Object[] objs = msg.getArgs();
        if(id == EventId.MOOD_INFO){
            StatHelper.onEventRes(getContext(), StringRes2.stat_publish_mood_selected);
            // The first argument must be a MoodInfo; any other type throws ClassCastException
            // here.
            moodInfo = (MoodInfo)objs[0];
            Glide.with(getContext()).load(moodInfo.mood_url).into(moodImage);
            publishInfo.mood_id = moodInfo.mood_id;
            // A named mood is shown in the accent color; an unnamed one clears the label and
            // resets it to the default dark color, matching showMood and restoreState.
            if(!TextUtils.isEmpty(moodInfo.mood_name)){
                moodName.setTextColor(0xFF9175E8);
                moodName.setText(moodInfo.mood_name);
            }else{
                moodName.setTextColor(0xFF222222);
                moodName.setText("");
            }
            playMoodBounce();
        }
    }

    /**
     * Re-evaluates the publish button after every edit, so typing the first character can enable
     * it and deleting all text can disable it again.
     */
    private TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            updateSubmitState();
        }
    };

    /**
     * One listener serves every tappable view; the branch is chosen by comparing view identity,
     * not by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if(!canClick){
                return;
            }
            if (v == moodEntry) {
                if(LoginChecker.checkLogin(getContext())) {
                    openMoodPage();
                }
            } else if (v == topicEntry) {

                // Opens topic selection with request code 502; the chosen topic comes back in
                // onActivityResult and is inserted through addTopic.
                HashMap<String, Object> params = new HashMap<>();
                params.put("page_in", 102);
                ActivityRouter.route(getActivity(), ActivityRoutes.TOPIC_SELECT, params, 502);
            } else if (v == locationEntry) {
                StatHelper.onEventRes(getContext(), StringRes2.stat_publish_location);
                openLocation();
            } else if (v == cancelButton) {
                StatHelper.onEventRes(getContext(), StringRes2.stat_publish_cancel);
                showExitDialog();
            } else if (v == publishButton) {
                // Both permission groups must already be granted. If either check fails, the tap
                // is dropped without publishing.
                if(!PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions()) || !PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.avatarPermissions())){
                    return;
                }

                // Topics are the non-empty texts of the link objects embedded in the edit box;
                // they are counted here only to enforce the limit below.
                String content = contentEdit.getText().toString();
                List<LinkItem> list = contentEdit.getObjects();
                ArrayList<String> topicList = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    Iterator<LinkItem> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        LinkItem item = iterator.next();
                        if(!TextUtils.isEmpty(item.getText())){
                            topicList.add(item.getText());
                        }
                    }
                }
                int topicsCount = topicList.size();
                // The limit counts UTF-16 chars of the raw text, embedded topic markup included;
                // 1001 chars or more blocks publishing with a toast.
                if (content.length() > 1000) {
                    ToastUtils.showToast(getContext(), "\u5b57\u6570\u8d85\u8fc7\u9650\u5236", Toast.LENGTH_SHORT);
                    return;
                }
                // Eleven or more topics block publishing. addTopic already stops at ten, so this
                // catches topics that reached the text by another route.
                if (topicsCount > 10) {
                    ToastUtils.showToast(getContext(), "\u8bdd\u9898\u6570\u4e0d\u80fd\u8d85\u8fc710\u4e2a", Toast.LENGTH_SHORT);
                    return;
                }
                if (isVideo) {
                    // The video file is checked again at publish time because it may have been
                    // removed since it was picked; in that case a toast is shown and nothing is
                    // published.
                    if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                        ToastUtils.showToast(getActivity(), "\u8be5\u89c6\u9891\u5df2\u7ecf\u88ab\u5220\u9664", Toast.LENGTH_SHORT);
                    } else {
                        publishPost();
                    }
                } else {
                    ArrayList<Media> medias = imageRecycler.getImages();
                    // With images attached, publishing waits for PrepareImagesTask, whose
                    // onPostExecute calls publishPost only after every image has been resized and
                    // saved.
                    if (medias != null && medias.size() > 0) {
                        //检查图片预处理
                        imageTask = new PrepareImagesTask();
                        imageTask.execute(imageRecycler.getImages());
                    } else {
                        publishPost();
                    }
                }
            } else if (v == recordEntry) {
                hideRecordTips();//隐藏发布提示信息
                // The record panel opens only after RECORD_AUDIO is granted; a denial leaves the
                // screen unchanged.
                PermissionHelper.request(new String[]{Manifest.permission.RECORD_AUDIO}, getActivity(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The panel is animated in only when it is fully hidden, so a repeated tap
                        // while it is open skips the animation and just refreshes the button
                        // state.
                        if (recordPanel.getVisibility() == View.GONE) {
                            StatHelper.onEventRes(getContext(), StringRes2.stat_publish_record);
                            recordPanel.setVisibility(View.VISIBLE);
                            ViewUtils.hideSoftKeyboard(getActivity());
                            AnimatorSet set = new AnimatorSet();
                            // Over 300 ms, the recorder slides up from 500 px below its resting
                            // position while the panel fades in.
                            ObjectAnimator aniTrans = ObjectAnimator.ofFloat(recorder, "translationY", 500, 0);
                            ObjectAnimator aniAlpha = ObjectAnimator.ofFloat(recordPanel, "alpha", 0, 1);
                            set.playTogether(aniTrans, aniAlpha);
                            set.setDuration(300);
                            aniAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float factor = (float) animation.getAnimatedValue();
                                    // Each frame, the status-bar color is recomputed from the
                                    // scrim base color and the panel's current alpha, so the bar
                                    // darkens in step with the panel fade.
                                    int scrimColor = ViewUtils.applyAlpha(0x64000000, factor);
                                    StatusBarUtil.setStatusBarColor2((Activity) getContext(), scrimColor);
                                }
                            });
                            set.start();
                        }
                        updateSubmitState();
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            } else if (v == recordPanel) {
                // A tap on the panel outside the recorder closes it only when the recorder holds
                // no recording, so an unconfirmed take is not hidden by a stray tap.
                if (!recorder.hasRecording()) {
                    AnimatorSet set = new AnimatorSet();
                    ObjectAnimator aniTrans = ObjectAnimator.ofFloat(recorder, "translationY", 0, 500);
                    ObjectAnimator aniAlpha = ObjectAnimator.ofFloat(recordPanel, "alpha", 1, 0);
                    set.playTogether(aniTrans, aniAlpha);
                    set.setDuration(300);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The panel is set to GONE only when the fade-out ends; until then it
                            // is merely transparent and still takes touches.
                            recordPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    aniAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float factor = (float) animation.getAnimatedValue();
                            // The scrim follows the fading alpha down, so the status bar lightens
                            // as the panel disappears.
                            int scrimColor = ViewUtils.applyAlpha(0x64000000, factor);
                            StatusBarUtil.setStatusBarColor2((Activity) getContext(), scrimColor);
                        }
                    });
                    set.start();
                }
            } else if (v == voiceDeleteButton) {
                showClearVoiceDialog();
            } else if(recordTipsContainer == v){
                hideRecordTips();
            } else if(exchangeTipsContainer == v){
                hideExchangeTips();
            }
        }
    };

    /**
     * 检查图片是否存在，并且调整图片大小
     */
    class PrepareImagesTask extends AsyncTask<Object, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Object... objects) {
            // objects[0] is the list passed to execute(); it must be an ArrayList of Media or the
            // cast fails on the worker thread.
            ArrayList<Media> medias = (ArrayList<Media>) objects[0];//获取图片集
            // A fresh list is created on every run, so running the task again after a failure does
            // not duplicate items from earlier runs.
            multiImages = new ArrayList<>();
            if(medias != null && medias.size() > 0){
                Media media;
                for(int i = 0; i < medias.size(); i++){
                    media = medias.get(i);
                    File file = new File(media.path);
                    //检查文件是否存在
                    if(!file.exists()){
                        // The first missing file fails the whole batch; items already resized stay
                        // in multiImages, but onPostExecute does not publish.
                        return false;
                    }else{
                        //将图片缩放并保存
                        Point2 size = ViewUtils.getImageSize(getActivity(), media.path);
                        Bitmap bitmap = Utils.DecodeFinalImage(true, getActivity(), media.path, size.x, size.y);
                        ImageItem item = new ImageItem();
                        item.path = ViewUtils.saveBitmapWithTimestamp(bitmap);
                        // Width and height are taken from the decoded bitmap, so they describe the
                        // uploaded file rather than the source image.
                        item.width = bitmap.getWidth();
                        item.height = bitmap.getHeight();
                        multiImages.add(item);
                        // Only the saved file path and the dimensions are kept, so the pixel
                        // memory is freed right away; this matters when many large images are
                        // processed in one run.
                        bitmap.recycle();
                    }
                }
            }else{
                // An empty or null list counts as failure. The click handler only starts the task
                // when images are present, so this branch is not taken from there.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            //关闭进度框
            try {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // Publishing needs both a live activity and a successful run; in every other case,
            // including a destroyed activity, the missing-image toast path is taken.
            if(getActivity() != null && !getActivity().isDestroyed() && aBoolean){
                //如果图片正确，执行后续发表操作
                publishPost();
            } else {
                ToastUtils.showToast(getActivity(), "\u90e8\u5206\u56fe\u7247\u65e0\u6cd5\u627e\u5230\uff0c\u8bf7\u5220\u9664\u518d\u4e0a\u4f20", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable spinner stays up from before the worker starts until onPostExecute,
            // which blocks further taps while images are processed.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("\u6b63\u5728\u751f\u6210\u53d1\u5e03\u4fe1\u606f...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    //初始化界面控件
    private void initViews(View v){
        //如果没有进行过该指导教程演示，则显示
        if(UserPrefs.isHelpNotShown(getContext(), "publishPageAddRecordTipsFlag")){
            v.setClickable(true);
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getActionMasked()){
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            hideRecordTips();
                            v.setOnTouchListener(null);
                            break;
                    }
                    return false;
                }
            });
        }

        //头部
        cancelButton = (ImageView) v.findViewById(IdRes2.publish_cancel);
        cancelButton.setOnClickListener(clickListener);
        publishButton = (TextView) v.findViewById(IdRes2.publish_submit);
        publishButton.setOnClickListener(clickListener);
        //输入content
        contentEdit = (REditText) v.findViewById(IdRes2.publish_content_edit);
        contentEdit.setColors(0x663271A8, 0xFF636CB7);
        contentEdit.addTextChangedListener(textWatcher);
        //工具箱和录音棒
        toolbarFrame = (FrameLayout) v.findViewById(IdRes2.publish_toolbar);
        recordEntry = (ConstraintLayout) v.findViewById(IdRes2.publish_record_entry);
        recordEntry.setOnClickListener(clickListener);
        voiceLayout = (LinearLayout)v.findViewById(IdRes2.publish_voice_layout);
        voicePlayer = (PublishVoicePlayer)v.findViewById(IdRes2.publish_voice_player);
        voiceDeleteButton= (ImageView)v.findViewById(IdRes2.publish_voice_delete);
        voiceDeleteButton.setOnClickListener(clickListener);
        //录音面板和录音器
        recordPanel = (FrameLayout) v.findViewById(IdRes2.publish_record_panel);
        recordPanel.setOnClickListener(clickListener);
        recorder = (PublishRecorder) v.findViewById(IdRes2.publish_recorder);
        recorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //吞掉点击事件，防止被传递到录音面板
            }
        });
        // The recorder reports through this callback. Starting a take re-checks the button because
        // hasRecording is part of the submit condition.
        recorder.setOnRecorderCallback(new PublishRecorder.RecordCallback() {
            @Override
            public void onRecordStart() {
                updateSubmitState();
            }

            @Override
            public void onRecordConfirm(String path, int duration) {
                StatHelper.onEventRes(getContext(), StringRes2.stat_publish_record_done);
                // On confirm, the panel closes, the player replaces the record entry, and the file
                // becomes the post's voice attachment.
                recordPanel.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.VISIBLE);
                recordEntry.setVisibility(View.GONE);

                voicePath = path;
                voiceDuration = duration;
                voicePlayer.setVoiceFile(voicePath);
                updateSubmitState();
                // Color 0 resets the status bar and undoes the scrim set while the panel was open.
                StatusBarUtil.setStatusBarColor2((Activity) getContext(), 0);
            }
        });
        //图片拖动
        imageRecycler = (PublishDragRecyclerView) v.findViewById(IdRes2.publish_image_list);
        // init() must run before the drag, video and picture listeners are attached below.
        imageRecycler.init();
        imageRecycler.setOnDragCallBack(new AbsDragAdapter.DragListener() {
            @Override
            public void onDragStart(AbsDragAdapter.ItemInfo itemInfo, int position) {
                hideExchangeTips();
                canClick = false;
            }

            @Override
            public void onItemMoved(AbsDragAdapter.ItemInfo itemInfo, int formPosition, int toPosition) {

            }

            @Override
            public void onDragCancel(AbsDragAdapter.ItemInfo itemInfo, int oldPosition) {
                canClick = true;
                // Rebinding every item after a cancelled drag makes the list redraw each image in
                // its current slot.
                imageRecycler.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onDragEnd(AbsDragAdapter.ItemInfo itemInfo, int position) {
            }
        });

        imageRecycler.setOnVideoPlayClickListener(new PublishDragRecyclerView.VideoPlayListener() {
            @Override
            public void onVideoPlay(String videoUrl, String firstFramePath) {
                // Playback needs a non-empty cover path and a video file that still exists;
                // otherwise the tap does nothing.
                if(!TextUtils.isEmpty(firstFramePath) && !TextUtils.isEmpty(videoUrl) && new File(videoUrl).exists()){
                    // The file is probed so the player gets the real width, height and rotation,
                    // which the player info object cannot get from the path alone.
                    AVInfo info = VideoCompressor.probeInfo(videoUrl, false);
                    VideoPlayInfo mInfo = new VideoPlayInfo();
                    mInfo.mVideoPath = videoUrl;
                    mInfo.mFirstFramePath = firstFramePath;
                    mInfo.mVideoWidth = info.width;
                    mInfo.mVideoHeight = info.height;
                    mInfo.mVideoRotation = info.videoRotation;
                    ViewUtils.openVideoPlayer(getActivity(), mInfo, 1003);
                }
            }
        });

        imageRecycler.setOnVideoLongClickDelectListener(new PublishDragRecyclerView.VideoLongClickListener() {
            @Override
            public void onVideoLongClick() {
                showDeleteVideoDialog();
            }
        });
        imageRecycler.setOnPictureSeeClickListener(new PublishDragRecyclerView.PictureClickListener() {
            @Override
            public void onPictureClick(ArrayList<Media> imgs, int clickPostion) {
                // Preview uses request code 503; the list returned from preview replaces the
                // current images in onActivityResult.
                HashMap<String, Object> map = new HashMap<>();
                map.put("imgs", imgs);
                map.put("index", clickPostion);
                ActivityRouter.routeWithFlag(getActivity(), ActivityRoutes.IMAGE_PREVIEW, map, 503, 1);
            }

            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
                StatHelper.onEventRes(getContext(), StringRes2.stat_publish_add_picture);
                Context context = getContext();
                if(context != null){//配置相册回传intent
                    Intent intent = new Intent();
                    intent.setAction(context.getApplicationInfo().packageName + ".sociality.action.album");
                    if(!isEmpty){
                        ArrayList<Media> medias = imageRecycler.getImages();
                        // The publish-type extra is added only when at least one image exists,
                        // while the media extra is added whenever the list is not empty.
                        if(medias != null && medias.size() > 0){
                            intent.putExtra(SocialCenterExtras.publishTypeKey, SocialCenterExtras.imageTypeAlias);
                        }
                        intent.putExtra(SocialCenterExtras.publishMediasKey, medias);
                    }
                    intent.putExtra(SocialCenterExtras.requestCodeKey, 13);
                    // The picker is started from the host activity, not from the fragment.
                    ComponentActivity activity = getActivity();
                    if(activity != null){
                        activity.startActivityForResult(intent, 13);
                    }
                }
            }
        });
        dragContainer = (PublishDragContainerView)v.findViewById(IdRes2.publish_drag_container);
        // The container needs the recycler so it can run the drag-to-reorder gestures on the image
        // list.
        dragContainer.setDragRecycleView(imageRecycler);

        //横向Topic列表
        topicRecycler = (RecyclerView) v.findViewById(IdRes2.publish_topic_list);
        // Recommended topics scroll horizontally. Tapping one goes through addTopic, so the
        // ten-topic limit and the one-second throttle also apply to taps.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        topicRecycler.setLayoutManager(linearLayoutManager);
        topicAdapter = new PublishRecommendTopicAdapter(getContext());
        topicAdapter.setOnItemClickListener(new PublishRecommendTopicAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(PublishRecommendTopicAdapter.RecommendTopic topic) {
                addTopic(topic.text);//Adapter绑定item点击事件 对话题进行插入Topic处理
            }
        });
        topicRecycler.setAdapter(topicAdapter);

        topicEntry = (LinearLayout) v.findViewById(IdRes2.publish_topic_entry);
        topicEntry.setOnClickListener(clickListener);

        moodEntry = (LinearLayout) v.findViewById(IdRes2.publish_mood_entry);
        moodEntry.setOnClickListener(clickListener);
        moodImage = (ImageView) v.findViewById(IdRes2.publish_mood_image);
        moodName = (TextView) v.findViewById(IdRes2.publish_mood_name);

        locationEntry = (LinearLayout) v.findViewById(IdRes2.publish_location_entry);
        locationIcon = (ImageView) v.findViewById(IdRes2.publish_location_icon);
        locationText = (TextView) v.findViewById(IdRes2.publish_location_text);
        locationEntry.setOnClickListener(clickListener);
        //如果没有进行过该指导教程演示，则显示
        if(UserPrefs.isHelpNotShown(getContext(), "publishPageAddRecordTipsFlag")) {
            View recordTipsView = ((ViewStub)v.findViewById(IdRes2.publish_record_tips_stub)).inflate();
            recordTips = (TipsAniView)recordTipsView.findViewById(IdRes2.publish_record_tips);
            recordTipsContainer = (RelativeLayout)recordTipsView.findViewById(IdRes2.publish_record_tips_container);
            recordTipsContainer.setOnClickListener(clickListener);
        }
        //如果没有进行过该指导教程演示，则显示
        if(UserPrefs.isHelpNotShown(getContext(), "publish_exchange_tips")){
            View exchangeTipsView = ((ViewStub)v.findViewById(IdRes2.publish_exchange_tips_stub)).inflate();
            exchangeTips = (TipsAniView)exchangeTipsView.findViewById(IdRes2.publish_exchange_tips);
            exchangeTipsContainer = (FrameLayout)exchangeTipsView.findViewById(IdRes2.publish_exchange_tips_container);
            exchangeTipsContainer.setOnClickListener(clickListener);
        }
        //键盘动作监听
        if(getActivity() != null){
            softKeyBoardHelper = new SoftKeyBoardListener(getActivity());
            softKeyBoardHelper.setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {

                @Override
                public void keyBoardShown(int height) {
                    toolbarFrame.setVisibility(View.VISIBLE);
                    imageRecycler.setVisibility(View.VISIBLE);
                }

                @Override
                public void keyBoardHidden(int height) {
                    hideRecordTips();
                    toolbarFrame.setVisibility(View.GONE);
                    imageRecycler.setVisibility(View.GONE);
                }
            });
        }
        // 将事件注册到EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Inserts a topic as a link object into the edit box, subject to a ten-topic cap and a
     * one-second throttle. Null or empty input does nothing, so callers may pass an intent extra
     * that was never set.
     */
    private void addTopic(String topic) {
        //获取所有文本，并计算话题数量
        List<LinkItem> list = contentEdit.getObjects();
        ArrayList<String> topicList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            Iterator<LinkItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                LinkItem item = iterator.next();
                if(!TextUtils.isEmpty(item.getText())){
                    topicList.add(item.getText());
                }
            }
        }
        // The cap counts existing topics before inserting: with 9 present, a tenth is allowed;
        // with 10 present, the toast appears and nothing is added.
        if (topicList.size() > 9) {
            ToastUtils.showToast(getContext(), "\u8bdd\u9898\u6570\u4e0d\u80fd\u8d85\u8fc710\u4e2a", Toast.LENGTH_SHORT);
            return;
        }
        // The throttle is checked after the cap, so a blocked call made while over the limit still
        // shows the toast.
        if (!canAddTopic) return;
        if(!TextUtils.isEmpty(topic)){
            //话题不为空则插入，并暂时禁止插入，1秒后恢复，以防止过快点击插入
            canAddTopic = false;
            StatHelper.onEventRes(getContext(), StringRes2.stat_publish_add_topic);
            LinkItem linkItem = new LinkItem();
            // The topic is wrapped in the same marker format that the link text view uses to
            // recognize topic objects.
            linkItem.setText("#[1]"+topic+"#");
            contentEdit.setObject(linkItem);

            // The flag is restored through the edit box's handler, so the one-second lock ends
            // only if the view is still attached to its window when the delay runs out.
            contentEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canAddTopic = true;
                }
            }, 1000);
        }
    }

    //打开位置选择界面
    private void openLocation() {
        PermissionHelper.request(Permissions.LOCATION_PERMISSIONS, getContext(), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // Earlier coordinates are passed only when a location is active, so the picker can
                // open at the previous choice; the strings came from String.valueOf on doubles, so
                // Double.valueOf can parse them back.
                HashMap params = new HashMap();
                if(hasLocation && latitude != null && longitude != null){
                    params.put("LATITUDE", Double.valueOf(latitude));
                    params.put("LONGITUDE", Double.valueOf(longitude));
                    params.put("ADDRESS_NAME", poiName);
                    params.put("ADDRESS_DETAIL", address);
                }
                // The picker result comes back under request code 501 and goes to updateLocation.
                ActivityRouter.route(getActivity(), ActivityRoutes.LOCATION_SELECT, params, 501);
            }

            @Override
            public void onDenied() {

            }
        });
    }

    //输入更新后，更新发表按钮
    private void updateSubmitState() {
        // The button is disabled only when all four sources are empty. Example: text "hi", no
        // images, no video, no voice, and the recorder holding no take gives enabled; the same
        // state while the recorder holds an unconfirmed take gives disabled, because hasRecording
        // also counts as "no text".
        String content = contentEdit.getText().toString().trim();
        ArrayList<Media> medias = imageRecycler.getImages();
        //文字不能为空，或者图片至少有一张图片，或者是视频，或者有录音
        if ((recorder.hasRecording() || TextUtils.isEmpty(content)) && (medias == null || medias.size() <= 0) && !isVideo && TextUtils.isEmpty(voicePath)) {
            publishButton.setSelected(false);
            publishButton.setEnabled(false);
        } else {
            publishButton.setSelected(true);
            publishButton.setEnabled(true);
        }
    }

    /**
     * The popup's single action removes the attached video, clears the three video fields and the
     * list, then re-checks the button. The method always returns true.
     */
    private boolean showDeleteVideoDialog(){
        ViewUtils.hideSoftKeyboard(getActivity());
        final BottomMenuPopup popup = new BottomMenuPopup(getActivity());
        popup.addItem("", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                firstFramePath = null;
                isVideo = false;
                videoPath = null;
                imageRecycler.setImageInfo(null);
                updateSubmitState();
            }
        });
        popup.show(imageRecycler);
        return true;
    }

    private void openMoodPage() {
        Intent intent = new Intent(getActivity(), MoodActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The 1000 branch of onActivityResult does nothing; the chosen mood is applied when the
        // Event subscriber receives MOOD_INFO.
        startActivityForResult(intent, 1000);
    }

    private void hideExchangeTips(){
        // The help flag is saved before anything else, so the reorder tip never comes back once
        // this runs, even if it was not on screen.
        UserPrefs.addHelpFlag(getContext(), "publish_exchange_tips");
        if(exchangeTipsContainer != null && exchangeTips != null){
            if(!exchangeTipsShowing){
                return;
            }
            exchangeTipsShowing = false;
            exchangeTips.scaleOut(0.5f, 1f, new TipsAniView.OnHideListener() {
                @Override
                public void onHidden() {
                    // The container is set to GONE only after the scale-out finishes, so the
                    // animation stays visible until it ends.
                    exchangeTipsContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    private void hideRecordTips() {
        // Like hideExchangeTips, this marks the record guide as seen first, which also stops the
        // root touch listener and the stub from being set up on later visits.
        UserPrefs.addHelpFlag(getContext(), "publishPageAddRecordTipsFlag");
        if(recordTips != null && recordTipsContainer != null){
            if(!recordTipsShowing){
                return;
            }
            recordTipsShowing = false;
            recordTips.scaleOut(0.5F, 1F, new TipsAniView.OnHideListener() {
                @Override
                public void onHidden() {
                    recordTipsContainer.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initPresenter(){
        //presenter绑定view
        presenter = new PublishDataPresenter(getContext());
        presenter.attachView(this);
        //如果没有心情信息且已登录，则加载心情数据
        if(moodInfo == null || moodInfo.mood_id == 0){
            if(LoginChecker.checkLoginAndPrompt(getContext(), false)){
                presenter.loadMood();
            }
        }
    }

    //发表帖子
    private void publishPost() {
        // Builds the final post from the fields on screen, queues the upload, and closes the
        // screen. For image posts it must be called after PrepareImagesTask has filled
        // multiImages.
        ViewUtils.hideSoftKeyboard(getActivity());

        if(isVideo){
            publishInfo.type = 2;            // type: 0纯文本 1多图 2视频
            publishInfo.video_path = videoPath;
            publishInfo.cover_img_url = firstFramePath;
            //图片获取宽高
            Point2 size1 = ViewUtils.getMediaSize(getContext(), firstFramePath, 1);
            publishInfo.cover_width = size1.x;
            publishInfo.cover_height = size1.y;

            //视频获取宽高
            Point2 size2 = ViewUtils.getMediaSize(getContext(), videoPath, 2);
            publishInfo.video_width = size2.x;
            publishInfo.video_height = size2.y;
        }else{
            // The image branch uses the resized copies in multiImages, not the media list in the
            // recycler; an empty or null list makes the post text-only.
            if(multiImages != null && multiImages.size() > 0){
                publishInfo.type = 1;
                publishInfo.multi_img = new ArrayList<>();
                publishInfo.multi_img.addAll(multiImages);
            }else{
                publishInfo.type = 0;
            }
        }

        String content = contentEdit.getText().toString();
        List<LinkItem> list = contentEdit.getObjects();
        ArrayList<String> topicList = new ArrayList<>();
        // topics is assigned only when at least one link object exists; otherwise
        // publishInfo.topics keeps the value PublishInfo was created with.
        if (list != null && list.size() > 0) {
            Iterator<LinkItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                LinkItem item = iterator.next();
                if(!TextUtils.isEmpty(item.getText())){
                    topicList.add(item.getText());
                }
            }
            publishInfo.topics = topicList;
        }

        //记录其他信息
        publishInfo.content = content == null?"":content;
        // Coordinates are copied even when hasLocation is false, while the summary and description
        // are set only for an active location.
        publishInfo.loca_status = hasLocation?"1":"2";
        publishInfo.latitude = latitude;
        publishInfo.longitude = longitude;
        if(hasLocation){
            publishInfo.loca_summary = locationText.getText().toString();
            publishInfo.loca_description = address;
        }
        PostOpusManagerV2.PostOpusInfo opusInfo = new PostOpusManagerV2.PostOpusInfo();
        opusInfo.info = publishInfo;
        opusInfo.moodInfo = moodInfo;
        opusInfo.type = publishInfo.type;
        // The current time in milliseconds serves as the queue id of this post.
        opusInfo.id = System.currentTimeMillis();
        opusInfo.content = publishInfo.content;
        opusInfo.isPublishByApp = isPublishByApp;
        opusInfo.voicePath = voicePath;//音频文件路径
        opusInfo.voiceDucation = voiceDuration;

        List<EditImageInfo> imgInfoList = new ArrayList<>();
        AliyunUploader.UploadBatch uploadData = new AliyunUploader.UploadBatch();
        uploadData.scene = "article";
        uploadData.files = new ArrayList<>();

        // The voice file is added to the batch first, with three retries, and attached to the post
        // here, so a text-only post with voice still carries an upload batch.
        if(!TextUtils.isEmpty(voicePath)){
            publishInfo.voice_path = voicePath;
            publishInfo.voice_time = voiceDuration;

            UploadTask uploadTask = new UploadTask();
            uploadTask.retryCount = 3;
            uploadTask.fileKey = opusInfo.voicePath;
            uploadData.files.add(uploadTask);

            opusInfo.uploadData = uploadData;
        }

        // For video posts the cover is queued before the video, with one and two retries; each
        // task's tag holds that file's dimensions.
        if(publishInfo.type == 2){//视频类型
            //封面
            UploadTask uploadTaskCover = new UploadTask();
            uploadTaskCover.retryCount = 1;
            uploadTaskCover.fileKey = publishInfo.cover_img_url;

            ImageRect imageRectCover = new ImageRect();
            imageRectCover.width = publishInfo.cover_width;
            imageRectCover.height = publishInfo.cover_height;
            uploadTaskCover.tag = imageRectCover;
            uploadData.files.add(uploadTaskCover);

            //视频
            UploadTask uploadTaskVideo = new UploadTask();
            uploadTaskVideo.retryCount = 2;
            uploadTaskVideo.fileKey = publishInfo.video_path;

            ImageRect imageRectVideo = new ImageRect();
            imageRectVideo.width = publishInfo.video_width;
            imageRectVideo.height = publishInfo.video_height;
            uploadTaskVideo.tag = imageRectVideo;
            uploadData.files.add(uploadTaskVideo);

            opusInfo.uploadData = uploadData;//封面+视频
            //添加进裁剪数组
            EditImageInfo imageInfo = new EditImageInfo();
            imageInfo.imgPath = publishInfo.cover_img_url;
            imageInfo.clipImagePath = publishInfo.cover_img_url;
            imageInfo.videoUrl = publishInfo.video_path;
            imageInfo.rect = imageRectCover;
            imageInfo.type = 3;
            imgInfoList.add(imageInfo);

            opusInfo.imgs = imgInfoList;
            opusInfo.imgPath = publishInfo.cover_img_url;
            // Video posts are started with startPost, while image and text posts below go through
            // dispatch.
            PostOpusManagerV2.getInstance(getContext()).startPost(getContext(), opusInfo);
        }else{
            if(publishInfo.type == 1){//图片类型
                // With no prepared images, this returns before the queue, the event and finish(),
                // so the screen stays open.
                if(publishInfo.multi_img.size() <= 0){
                    return;
                }
                //添加图片
                for(int i = 0; i < publishInfo.multi_img.size(); i++){
                    UploadTask uploadTask = new UploadTask();
                    uploadTask.retryCount = 1;
                    uploadTask.fileKey = publishInfo.multi_img.get(i).path;
                    ImageRect imageRect = new ImageRect();
                    imageRect.width = publishInfo.multi_img.get(i).width;
                    imageRect.height = publishInfo.multi_img.get(i).height;
                    uploadTask.tag = imageRect;
                    uploadData.files.add(uploadTask);
                    //添加进裁剪数组
                    EditImageInfo imageInfo = new EditImageInfo();
                    imageInfo.imgPath = publishInfo.multi_img.get(i).path;
                    imageInfo.clipImagePath = publishInfo.multi_img.get(i).path;
                    imageInfo.rect = imageRect;
                    imageInfo.type = 1;
                    imgInfoList.add(imageInfo);
                }
                // The first image in list order serves as the post's thumbnail path.
                opusInfo.imgPath = publishInfo.multi_img.get(0).path;
                opusInfo.imgs = imgInfoList;
                //设置上传条件
                opusInfo.uploadData = uploadData;
                //发表帖子进入POST队列
                PostOpusManagerV2.getInstance(getContext()).dispatch(opusInfo);
            }else{
                PostOpusManagerV2.getInstance(getContext()).dispatch(opusInfo);
            }
        }
        StatHelper.onEventRes(getContext(), StringRes2.stat_publish_submit);
        // Listeners receive the queued post together with the isFromTopic flag taken from the
        // launching intent.
        EventBus.getDefault().post(new EventMessage(EventId.PUBLISH_INFO, opusInfo, isFromTopic));
        reportPublish();
        // getActivity() must be non-null here; this runs from a click or from onPostExecute, and
        // the latter has already checked that the activity is alive.
        getActivity().finish();
    }

    private void playMoodBounce(){
        // The icon's height is switched to MATCH_PARENT before animating, so the image fills its
        // row while it bounces.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)moodImage.getLayoutParams();
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        moodImage.setLayoutParams(params);

        AnimatorSet anim = new AnimatorSet();
        // Each axis scales 1 → 1.5 → 1 over 600 ms after a 300 ms delay. With a repeat count of 0
        // the animation plays once, so the repeat mode has no effect.
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(moodImage, "scaleX", 1f, 1.5f, 1f);
        animScaleX.setDuration(600);
        animScaleX.setRepeatCount(0);
        animScaleX.setRepeatMode(ValueAnimator.REVERSE);

        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(moodImage, "scaleY", 1f, 1.5f, 1f);
        animScaleY.setDuration(600);
        animScaleY.setRepeatCount(0);
        animScaleY.setRepeatMode(ValueAnimator.REVERSE);
        anim.playTogether(animScaleX, animScaleY);
        anim.setStartDelay(300);
        anim.start();
    }

    //统计发表
    private void reportPublish(){
        HashMap<String, String> data = new HashMap();

        // Any exception while building or sending the report is caught, so a reporting failure
        // cannot keep publishPost from finishing the activity.
        try{
            String mood_id = String.valueOf(publishInfo.mood_id);
            String type = (publishInfo.type == 2)?"":"";
            String content = !TextUtils.isEmpty(publishInfo.content)?"":"";
            String topic = (publishInfo.topics != null && publishInfo.topics.size() > 0)?"":"";
            String voice = !TextUtils.isEmpty(publishInfo.voice_path)?"":"";

            data.put("", mood_id);
            data.put("", type);
            data.put("", content);
            data.put("", topic);
            data.put("", voice);
            StatsReporter.reportPosted(getContext(), data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //图片不少于2张时，显示调整图片顺序提示
    private void showExchangeTipsIfNeeded(){
        // The tip appears only while its guide has not been dismissed, its stub was inflated, it
        // is not already showing, and there are at least two images to reorder.
        if(UserPrefs.isHelpNotShown(getContext(), "publish_exchange_tips") && exchangeTipsContainer != null && exchangeTips != null){
            if(exchangeTipsShowing){
                return;
            }
            //如果当前图片大于等于2张，并且没有显示过调整顺序提示
            if(imageRecycler.getImages().size() >= 2){
                exchangeTipsShowing = true;
                // Positioning is posted so it runs after layout, when the on-screen location and
                // height used below are known.
                imageRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        int[] location = new int[2];
                        imageRecycler.getLocationOnScreen(location);
                        int leftMargin = ViewUtils.dpToPx(104);
                        // Example: recycler top at 800 px, container height 200 px, 3 px per dp →
                        // 800 − 200 + 210 = 810 px top margin, with the left edge 312 px in.
                        int topMargin = location[1] - exchangeTipsContainer.getHeight() + ViewUtils.dpToPx(70);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)exchangeTipsContainer.getLayoutParams();
                        layoutParams.leftMargin = leftMargin;
                        layoutParams.topMargin = topMargin;

                        //启动调整图片执行动画
                        exchangeTipsContainer.setVisibility(View.VISIBLE);
                        exchangeTipsContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The scale-in starts 300 ms after the container becomes visible.
                                exchangeTips.scaleIn(0.5f, 0f);
                            }
                        }, 300);
                    }
                });
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's own layout parameters from the
        // XML are not applied.
        return inflater.inflate(ResourceIds.fragment_publish_v2, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown releases the presenter link, recorder, player, text listener and keyboard
        // listener. Each is null-checked because onDestroy can run even if initViews did not
        // finish.
        if(presenter != null){
            presenter.detachView();
        }

        if(recorder != null){
            recorder.release();
        }
        if(voicePlayer != null){
            voicePlayer.stop();
        }

        if(contentEdit != null){
            contentEdit.removeTextChangedListener(textWatcher);
            // Setting textWatcher and contentEdit to null drops these references once the fragment
            // is destroyed.
            textWatcher = null;
            contentEdit = null;
        }
        if(imageRecycler != null){
            imageRecycler.refresh();
        }
        if(softKeyBoardHelper != null){
            softKeyBoardHelper.release();
            softKeyBoardHelper = null;
        }
        // 从EventBus中注销
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Voice playback stops whenever the fragment pauses while the player is visible.
        if(voicePlayer != null && voicePlayer.isShown()){
            voicePlayer.stop();
        }
    }

    //恢复视图
    public void restoreState(Bundle savedInstanceState){
        //判断是否需要从缓存中恢复数据
        if (savedInstanceState != null) {
            // When a saved Bundle exists, the restored values come from onSaveInstanceState:
            // voice, mood, and either the video or the image list. The launching intent is ignored
            // on this path.
            voicePath = savedInstanceState.getString(recordPathKey);
            voiceDuration = savedInstanceState.getInt(recordDurationKey);
            // A fresh PublishInfo is created on both paths; only mood_id is copied back into it,
            // and the rest is filled in by publishPost.
            publishInfo = new PublishInfo();

            Serializable object = savedInstanceState.getSerializable(moodInfoKey);
            if (object instanceof MoodInfo) {
                moodInfo = (MoodInfo) object;
            }
            if(moodInfo != null){
                // A mood with id 0 counts as no mood, so its icon and name are not shown.
                if(moodInfo.mood_id != 0){
                    moodImage.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(moodInfo.mood_name)){
                        moodName.setTextColor(0xFF9175E8);
                        moodName.setText(moodInfo.mood_name);
                    }else{
                        moodName.setTextColor(0xFF222222);
                        moodName.setText("");
                    }
                    Glide.with(moodImage.getContext()).load(moodInfo.mood_url).into(moodImage);
                    publishInfo.mood_id = moodInfo.mood_id;
                }
            }

            if(!TextUtils.isEmpty(voicePath)){
                recordEntry.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.VISIBLE);
                voicePlayer.setVoiceFile(voicePath);
            }

            // A missing isVideo entry reads as false; onSaveInstanceState writes the flag only for
            // video posts, so image posts restore through the else branch.
            isVideo = savedInstanceState.getBoolean(isVideoKey);
            if(isVideo){
                videoPath = savedInstanceState.getString(videoUrlKey);
                firstFramePath = savedInstanceState.getString(firstFramePathKey);
                imageRecycler.addVideo(videoPath, firstFramePath);
            }else{
                ArrayList<Media> medias = (ArrayList<Media>) savedInstanceState.getSerializable(photosKey);
                // Images are restored only when the saved list is not empty, and the reorder tip
                // can then appear again.
                if(medias!=null&&medias.size()>0) {
                    imageRecycler.setImageInfo(medias);
                    showExchangeTipsIfNeeded();
                }
            }
        }else{
            //获取传递过来的信息
            Intent intent = getActivity().getIntent();
            moodInfo = (MoodInfo) intent.getSerializableExtra("moodinfo");
            isVideo = intent.getBooleanExtra("isVideo", false);
            videoPath = intent.getStringExtra("videoUrl");
            firstFramePath = intent.getStringExtra("firstFramePath");
            isPublishByApp = intent.getBooleanExtra("isPublishByApp", false);
            isFromTopic = intent.getBooleanExtra("isFromTopic", false);
            ArrayList<Media> imgs = (ArrayList<Media>) intent.getSerializableExtra("checkPictureInfos");
            // addTopic ignores a null extra, so launches without a topic go through this call
            // unchanged.
            addTopic(intent.getStringExtra("topic")); //添加从外部带过来的话题

            publishInfo = new PublishInfo();
            if(moodInfo != null){
                if(moodInfo.mood_id != 0){
                    moodImage.setVisibility(View.VISIBLE);
                    if(!(TextUtils.isEmpty(moodInfo.mood_name))){
                        moodName.setTextColor(0xFF9175E8);
                        moodName.setText(moodInfo.mood_name);
                    }else{
                        moodName.setTextColor(0xFF222222);
                        moodName.setText("");
                    }
                    Glide.with(moodImage.getContext()).load(moodInfo.mood_url).into(moodImage);
                    publishInfo.mood_id = moodInfo.mood_id;
                }
            }

            if(isVideo){
                imageRecycler.addVideo(videoPath, firstFramePath);
            }else{
                imageRecycler.setImageInfo(imgs);
                showExchangeTipsIfNeeded();
            }

            if(UserPrefs.isHelpNotShown(getContext(), "publishPageAddRecordTipsFlag")){
                if(recordTipsContainer != null && recordTips != null){
                    recordTipsShowing = true;
                    // The record tip is positioned after layout so it sits directly above the
                    // record entry. Example: entry at y 1500 px, parent at y 75 px, tip container
                    // 120 px tall → top margin 1305 px.
                    recordEntry.post(new Runnable() {
                        @Override
                        public void run() {
                            //绘制语音按钮提示
                            int[] location = new int[2];
                            recordEntry.getLocationOnScreen(location);
                            int[] parent = new int[2]; // the tip is placed in its parent, which starts below the status bar
                            ((View) recordTipsContainer.getParent()).getLocationOnScreen(parent);
                            int topMargin = location[1] - parent[1] - recordTipsContainer.getHeight();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)recordTipsContainer.getLayoutParams();
                            layoutParams.topMargin = topMargin;
                            recordTipsContainer.setLayoutParams(layoutParams);

                            recordTipsContainer.setVisibility(View.VISIBLE);
                            recordTipsContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The scale-in starts 500 ms after the container becomes
                                    // visible.
                                    recordTips.scaleIn(0.5f, 1f);
                                }
                            }, 500); //延迟500ms执行动画

                        }
                    });
                }
            }
        }
        //更新发表按钮
        updateSubmitState();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Voice, mood and media are written under the shared keys; the video flag and paths are
        // written only in video mode, otherwise the current image list is written.
        outState.putString(recordPathKey, voicePath);
        outState.putInt(recordDurationKey, voiceDuration);
        if(moodInfo != null){
            outState.putSerializable(moodInfoKey, moodInfo);
        }
        if(isVideo){
            outState.putBoolean(isVideoKey, isVideo);
            outState.putString(videoUrlKey, videoPath);
            outState.putString(firstFramePathKey, firstFramePath);
        }else{
            outState.putSerializable(photosKey, imageRecycler.getImages());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored. In all other branches data is assumed
        // non-null.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The album result (code 13) switches the screen between image mode, which drops any video
        // paths, and video mode, which puts the returned video into the list.
        if(requestCode == 13){
            isVideo = data.getBooleanExtra("isVideo", false);
            if(!isVideo){
                ArrayList<Media> imageItemList = (ArrayList<Media>)data.getSerializableExtra("check_imgs");
                videoPath = null;
                firstFramePath = null;
                imageRecycler.setImageInfo(imageItemList);
                showExchangeTipsIfNeeded();
            }else{
                firstFramePath = data.getStringExtra("firstFramePath");
                videoPath = data.getStringExtra("videoUrl");

                imageRecycler.addVideo(videoPath, firstFramePath);
            }
        }else if(requestCode == 501) {//位置回传
            // stateCode defaults to -100 when missing, which updateLocation treats as failure,
            // like a null location.
            int code = data.getIntExtra("stateCode", -100);
            LocationBean locationBean = (LocationBean)data.getSerializableExtra("location");
            updateLocation(locationBean, code);
        }else if(requestCode == 1000){
        }else if(requestCode == 8007){//更新心情图片
            // The social center is notified, then the mood list is requested again so the icon
            // reflects any change made on the other screen.
            SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(null, 8015));
            //重新请求
            presenter.loadMood();
        }else if(requestCode == 504){
            String path = data.getStringExtra("path");
            long duration = data.getLongExtra("duration", 0);
            // The returned duration is a long; it is cast to int before it reaches the recorder.
            recorder.setRecordedFile(path, (int)duration);
            StatusBarUtil.setStatusBarColor2((Activity) getContext(), 0x64000000);
        }else if(requestCode == 503){//删除照片数组覆盖
            // The preview screen returns the full remaining list, which replaces the current
            // images, so images deleted there disappear here.
            ArrayList<Media> imgs = (ArrayList<Media>)data.getSerializableExtra("result_imgs");
            imageRecycler.setImageInfo(imgs);
            showExchangeTipsIfNeeded();
        }else if(requestCode == 502){//Topic返回
            addTopic(data.getStringExtra("topic"));
        }
        // Every accepted result, whatever its code, ends by re-checking the publish button.
        updateSubmitState();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist before restoreState fills them, and publishInfo must exist before the
        // presenter callbacks write to it; this call order guarantees both.
        initViews(view);//初始化界面控件
        restoreState(savedInstanceState);//恢复页面状态
        initPresenter();//初始化presenter，并且请求加载数据
        presenter.loadRecommendTopics();
    }

    @Override
    public void showTopics(ArrayList<TopicSearchInfo> topics) {
        // A null topic list is treated as empty, which clears the adapter.
        int inputCount = topics == null?0:topics.size();
        ArrayList<PublishRecommendTopicAdapter.RecommendTopic> list = new ArrayList<>();
        PublishRecommendTopicAdapter.RecommendTopic item;
        for(TopicSearchInfo info : topics == null ? new ArrayList<TopicSearchInfo>() : topics){
            // Every recommended topic starts unselected; only its title is kept.
            item = new PublishRecommendTopicAdapter.RecommendTopic(info.title, false);
            list.add(item);
        }
        topicAdapter.setTopics(list);
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMood(MoodInfo info) {
        // Only a real mood (non-zero id) replaces the current one; a null or zero-id result leaves
        // the screen unchanged.
        if(info != null && info.mood_id != 0) {//心情id不为0，说明有心情
            moodInfo = info;
            moodImage.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(moodInfo.mood_name)) {
                moodName.setTextColor(0xFF9175E8);
                moodName.setText(moodInfo.mood_name);
            } else {
                moodName.setTextColor(0xFF222222);
                moodName.setText("");
            }
            Glide.with(moodImage.getContext()).load(moodInfo.mood_url).into(moodImage);
            publishInfo.mood_id = moodInfo.mood_id;
        }
    }

    /**
     * Shows a bottom popup whose single action leaves the screen without publishing. It always
     * returns true.
     */
    public boolean showExitDialog(){
        ViewUtils.hideSoftKeyboard(getActivity());
        final BottomMenuPopup popup = new BottomMenuPopup(getContext());
        popup.addItem("", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                StatHelper.onEventRes(getContext(), StringRes2.stat_publish_exit);
                getActivity().finish();
            }
        });
        popup.show(cancelButton);
        return true;
    }

    /**
     * The popup's single action removes the confirmed recording: the player hides, the record
     * entry returns, playback stops and voicePath is cleared, so the voice is no longer uploaded.
     */
    public void showClearVoiceDialog(){
        ViewUtils.hideSoftKeyboard(getActivity());
        final BottomMenuPopup popup = new BottomMenuPopup(getContext());
        popup.addTitle("");
        popup.addItem("", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                voiceLayout.setVisibility(View.GONE);
                recordEntry.setVisibility(View.VISIBLE);
                voicePlayer.stop();
                voicePath = null;
                updateSubmitState();
            }
        });
        popup.show(voiceDeleteButton);
    }

    /**
     * Applies a location picker result to the location button and the hasLocation flag that
     * publishPost reads.
     */
    public void updateLocation(LocationBean location, int code){
        // A null location or the -100 failure code resets the button to its "add location" state
        // and turns the location off.
        if(location == null || code == -100){//如果定位失败为null，则显示未添加定位
            locationIcon.setImageResource(DrawableIds.publish_location_normal); //显示的图片
            locationText.setTextColor(0xFF000000);
            locationText.setText(StringRes2.publish_add_location);
            hasLocation = false;
        }else{
            hasLocation = true;
            try {
                // Coordinates are stored before the name check, so they stay set even if a blank
                // POI name then turns hasLocation back off.
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
            }catch (Exception e){
                e.printStackTrace();
            }

            poiName = location.getPoiName();
            address = location.getAddress();
            // A blank POI name counts as no usable location: the button shows the unnamed text and
            // the location is turned off.
            if(ViewUtils.isBlank(poiName)){ //如果名字为空，则显示未添加定位
                locationIcon.setImageResource(DrawableIds.publish_location_normal);
                locationText.setTextColor(0xFF000000);
                locationText.setText(StringRes2.publish_location_unnamed);
                hasLocation = false;
            }else{ //显示城市定位
                String value = "";
                //如果city与名字不一致，那么显示city信息
                if(location.getCity() != null && !location.getCity().equals(poiName)) {
                    value += location.getCity() + "";
                }
                //显示名字
                value += poiName;
                locationIcon.setImageResource(DrawableIds.publish_location_selected);
                locationText.setTextColor(0xFF9175E8);
                locationText.setText(value);
            }
        }
    }
}
