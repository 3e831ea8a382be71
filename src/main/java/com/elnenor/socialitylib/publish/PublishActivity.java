/*
 * Builds and submits a social post made of text plus either several pictures or one video, with an
 * optional mood and location. onCreate runs findViews, initData, setListeners, initPresenter and
 * loadNearbyLocations in that order, because each later step uses views or objects that an earlier
 * one created. Album, location and mood pickers report back through onActivityResult, the
 * presenter callbacks and the EventBus handler, and each writes into the shared selection fields
 * (isVideo, checkedMedia, videoUrl, firstFramePath, mood, latitude, longitude, addressName,
 * hasLocation). On publish, a video goes straight to publishOpus, while pictures first pass
 * through PrepareImagesTask, whose onPostExecute calls publishOpus. publishOpus turns the fields
 * into a PublishInfo and a PostOpusInfo with an upload batch, hands these to PostOpusManagerV2 and
 * finishes the page.
 */
package com.elnenor.socialitylib.publish;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.dialog.ActivityRouter;
import app.dialog.LoginChecker;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.geometry.Point2;
import app.media.util.VideoCompressor;
import app.permission.PermissionHelper;
import app.permission.Permissions;
import app.router.ActivityRoutes;
import app.stats.StatsReporter;
import app.stat.StatHelper;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.maplib.LocationBean;
import com.elnenor.maplib.LocationClient;
import com.elnenor.media.AVInfo;
import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.topic.TopicSearchInfo;
import com.elnenor.socialitylib.commentviewpage.KeyboardVisibilityHelper;
import com.elnenor.socialitylib.commentviewpage.OnKeyboardVisibleListener;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.MoodActivity;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.publish.data.ImageItem;
import com.elnenor.socialitylib.publish.data.ImageRect;
import com.elnenor.socialitylib.publish.data.PublishInfo;
import com.elnenor.socialitylib.publish.data.adapter.AddressAdapter;
import com.elnenor.socialitylib.publish.data.adapter.PictureSelectAdapter;
import com.elnenor.socialitylib.publish.upload.EditImageInfo;
import com.elnenor.socialitylib.publish.upload.PostOpusManagerV2;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.TipsAniView;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 发布动态页面
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener, PublishView {
    private ImageView closeButton;
    private TextView publishButton;
    private RecyclerView pictureRecycler;
    private EditText contentEdit;
    private LinearLayout inputContainer;
    private LinearLayout locationLayout;
    private TextView locationText;
    private LinearLayout moodLayout;
    private ImageView moodImage;
    private TextView moodText;
    private RecyclerView locationRecycler;
    private TipsAniView tipsView;


    /**
     * checkedMedia holds the picked pictures and is null when a video has been picked from the
     * album; imageInfos is only filled by PrepareImagesTask, so the picture branch of publishOpus
     * must run after that task succeeds.
     */
    private ArrayList<Media> checkedMedia;
    private ArrayList<ImageItem> imageInfos;
    /**
     * Created in initData; mood_id is set by initData, Event and showMood, and every other field
     * is filled in publishOpus just before submission.
     */
    private PublishInfo publishInfo;
    private PictureSelectAdapter pictureAdapter;
    private AddressAdapter addressAdapter;
    private ProgressDialog progressDialog;
    private MoodInfo mood;

    private boolean isPublishByApp; // 从应用发布进入时，一开始就显示提示气泡
    /**
     * Kept so that onDestroy can cancel a task that is still decoding.
     */
    private PrepareImagesTask prepareTask;
    private PublishDataPresenter presenter;
    /**
     * Becomes true only when the user picks a place, either in the picker or in the nearby strip;
     * the automatic prefill in loadNearbyLocations stores coordinates but leaves this false.
     */
    private boolean hasLocation = false;
    private String latitude;
    private String longitude;
    private String addressName;
    private String addressDetail;
    /**
     * Attached in initData and detached in onDestroy; it drives the input padding and the mood
     * animation.
     */
    private KeyboardVisibilityHelper keyboardView;
    /**
     * Cleared in onDestroy so that the focus request posted in setListeners does nothing if it
     * runs after the page is gone.
     */
    private boolean canFocusInput = true;
    /**
     * Set whenever a mood is shown, and consumed by the next keyboard-shown callback so the mood
     * icon animates once per selection.
     */
    private boolean moodSelected = false;

    /**
     * isVideo chooses between the video fields (videoUrl, firstFramePath) and checkedMedia in the
     * adapter, in onClick and in publishOpus.
     */
    private boolean isVideo;
    private String videoUrl;
    private String firstFramePath;

    /**
     * Once location permission is granted, opens the place picker with request code 501; its
     * result is handled by handleLocationResult through onActivityResult. The current place is
     * passed along only after the user has chosen one.
     */
    private void openLocationPicker() {
        PermissionHelper.request(Permissions.LOCATION_PERMISSIONS, this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                HashMap<String, Object> param = new HashMap<>();

                if (hasLocation && latitude != null && longitude != null) {
                    // The strings come from String.valueOf(double), so Double.valueOf can parse
                    // them back.
                    param.put("LATITUDE", Double.valueOf(latitude));
                    param.put("LONGITUDE", Double.valueOf(longitude));
                    param.put("ADDRESS_NAME", addressName);
                    param.put("ADDRESS_DETAIL", addressDetail);
                }
                //打开POI地址列表页
                ActivityRouter.openForResult(PublishActivity.this, ActivityRoutes.LOCATION_PICKER, param, 501);
            }

            // On refusal the picker is not opened and the current location stays as it is.
            @Override
            public void onDenied() {

            }
        });
    }

    /**
     * Long-press handler. The single menu item removes either the video or the picture at index,
     * then refreshes the adapter with the current fields. It always returns true.
     */
    private boolean showDeletePictureDialog(final boolean isVideoItem, final int index) {
        ViewUtils.hideKeyboard(this);
        final BottomMenuPopup menu = new BottomMenuPopup(this);
        menu.addItem(isVideoItem ? "" : "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                // Clearing both video paths leaves isVideo true, so the adapter still works in
                // video mode. The publish button stays off until a new album result (request 13)
                // turns it back on.
                if (isVideoItem) {
                    publishButton.setEnabled(false);
                    publishButton.setSelected(false);
                    firstFramePath = null;
                    videoUrl = null;
                    pictureAdapter.updateData(isVideo, firstFramePath, videoUrl, checkedMedia);
                } else {
                    checkedMedia.remove(index);
                    // For example, removing the only picture of one leaves size 0, so publishing
                    // is disabled; removing one of three keeps it enabled.
                    if (checkedMedia.size() == 0) {
                        publishButton.setEnabled(false);
                        publishButton.setSelected(false);
                    }
                    pictureAdapter.updateData(isVideo, firstFramePath, videoUrl, checkedMedia);
                }
            }
        });
        menu.show(closeButton);
        return true;
    }

    /**
     * Runs once from onCreate. It queries nearby places, prefills the location fields from the
     * first result, and shows all results in a horizontal strip. Tapping a result in the strip
     * fixes the choice.
     */
    private void loadNearbyLocations() {
        PermissionHelper.request(Permissions.LOCATION_PERMISSIONS, this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                LocationClient client = new LocationClient();
                client.location(PublishActivity.this, new LocationClient.OnNearLocationListener() {
                    @Override
                    public void onComplete(List<LocationBean> locationBeans, int errorCode) {
                        if (locationBeans != null && locationBeans.size() > 0) {
                            LocationBean location = locationBeans.get(0);
                            String poiName = location.getPoiName();

                            // If the first result has no POI name, the whole callback stops here,
                            // so neither the prefill nor the strip appears.
                            if (TextUtils.isEmpty(poiName)) {
                                return;
                            }
                            latitude = String.valueOf(location.getLatitude());
                            longitude = String.valueOf(location.getLongitude());
                            addressDetail = location.getAddress();

                            // addressName uses the POI when the city is null or equal to the POI,
                            // and otherwise the city; e.g. POI "North Gate" in city "Riverton"
                            // stores "Riverton".
                            if (poiName.equals(location.getCity()) || location.getCity() == null) {
                                addressName = poiName;
                            } else {
                                addressName = location.getCity();
                            }
                            locationRecycler.setVisibility(View.VISIBLE);
                            locationRecycler.setLayoutManager(new LinearLayoutManager(PublishActivity.this, RecyclerView.HORIZONTAL, false));
                            addressAdapter = new AddressAdapter(locationBeans);
                            locationRecycler.setAdapter(addressAdapter);
                            // Removing the item animator avoids change animations when the list is
                            // rebound.
                            locationRecycler.setItemAnimator(null);
                            addressAdapter.setOnAddressSelectListener(new AddressAdapter.OnAddressSelectListener() {
                                @Override
                                public void onAddressClick(View view, LocationBean locationBean, int position) {

                                    // Results without a POI name cannot be selected.
                                    if (TextUtils.isEmpty(locationBean.getPoiName())) {
                                        return;
                                    }
                                    hasLocation = true;
                                    // If reading the coordinates fails, the exception is only
                                    // printed and the previous coordinates remain.
                                    try {
                                        latitude = String.valueOf(locationBean.getLatitude());
                                        longitude = String.valueOf(locationBean.getLongitude());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    addressName = locationBean.getPoiName();
                                    addressDetail = locationBean.getAddress();

                                    String currentCity = "";
                                    // 如果城市与当前POI地址一样就不添加市名区
                                    if (!addressName.equals(locationBean.getCity()) && locationBean.getCity() != null) {
                                        currentCity = locationBean.getCity() + "";
                                    }
                                    // For example, city "Riverton" and POI "North Gate" show
                                    // "RivertonNorth Gate"; a null city shows "North Gate" alone.
                                    String displayName = currentCity + addressName;
                                    locationText.setText(displayName);
                                    // The strip is hidden once a choice is made; it is only
                                    // rebuilt on the next loadNearbyLocations call.
                                    locationRecycler.setVisibility(View.GONE);
                                }
                            });

                        } else {
                            // Both a null list and an empty list end here, and errorCode is not
                            // read.
                            locationText.setText(R.string.unknown_location);
                        }
                    }

                    @Override
                    public boolean isPrivacyAgree() {
                        return FileUtils2.isPrivacyAgreed();
                    }
                });
            }

            @Override
            public void onDenied() {
                // Refusal clears the location choice, so publishOpus sends loca_status "2".
                hasLocation = false;
                locationText.setText(R.string.unknown_location);
            }
        });
    }

    /**
     * Opens the mood page with request code 1000. The result of that request only reopens the
     * keyboard; the mood shown here is updated by the MOOD_INFO event in Event.
     */
    private void openMoodPicker() {
        //进入心情选择页面
        Intent intent = new Intent(this, MoodActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 1000);
    }

    /**
     * Must run after findViews, because it uses the views, and before setListeners and
     * initPresenter, which need pictureAdapter and publishInfo. The EventBus registration here is
     * undone in onDestroy.
     */
    private void initData() {
        EventBus.getDefault().register(this);

        StatusBarUtil.fitStatusBarLight(this);
        keyboardView = new KeyboardVisibilityHelper();
        keyboardView.attach(findViewById(android.R.id.content));
        keyboardView.setOnKeyboardVisibleListener(new OnKeyboardVisibleListener() {
            @Override
            public void onKeyboardHidden() {
                inputContainer.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onKeyboardShown(int bottomOffset) {
                // 键盘起来的时候底部的padding和键盘一样高
                inputContainer.setPadding(0, 0, 0, bottomOffset);
                // The mood animation is deferred until the keyboard is up, so it plays after the
                // layout has resized.
                if (moodSelected) {
                    moodSelected = false;
                    playMoodAnimation();
                }
            }
        });
        // The button starts enabled whatever the intent carried; the delete dialog disables it
        // again when the selection is emptied.
        publishButton.setEnabled(true);
        publishButton.setSelected(true);
        Intent intent = getIntent();
        mood = (MoodInfo) intent.getSerializableExtra("moodinfo");
        isVideo = intent.getBooleanExtra("isVideo", false);
        videoUrl = intent.getStringExtra("videoUrl");
        firstFramePath = intent.getStringExtra("firstFramePath");
        isPublishByApp = intent.getBooleanExtra("isPublishByApp", false);
        // The cast is unchecked, and the field is null when the extra is absent; the adapter
        // receives the value as it is.
        checkedMedia = (ArrayList<Media>) intent.getSerializableExtra("checkPictureInfos");
        publishInfo = new PublishInfo();
        // A mood_id of 0 counts as no mood; in that case initPresenter asks the presenter for one
        // instead.
        if (mood != null && mood.mood_id != 0) {
            // 显示心情小图标
            moodImage.setVisibility(View.VISIBLE);
            moodLayout.setSelected(true);
            moodText.setText("");
            Glide.with(this).load(mood.mood_url).into(moodImage);
            publishInfo.mood_id = mood.mood_id;
            moodSelected = true;
        }
        pictureRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        pictureAdapter = new PictureSelectAdapter(this, isVideo, firstFramePath, videoUrl, checkedMedia);
        pictureRecycler.setAdapter(pictureAdapter);
        pictureRecycler.setItemAnimator(null);

        // The publish tip appears after 500 ms only when the page was opened from the app and the
        // help flag is unset; onClick sets the flag when the user publishes while the tip is
        // visible.
        if (isPublishByApp && UserPrefs.isHelpNotShown(this, "publishPagePublishTipsFlag")) {
            // 显示发布提示
            tipsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsView.scaleIn(0.75f, 0);
                }
            }, 500);
        }
    }

    /**
     * Depends on pictureAdapter, which initData creates.
     */
    private void setListeners() {
        closeButton.setOnClickListener(this);
        moodLayout.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        locationLayout.setOnClickListener(this);

        closeButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        moodLayout.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        publishButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        locationLayout.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));

        // Posted so that focus and the soft keyboard are requested after the first layout;
        // canFocusInput skips this if the page has been destroyed meanwhile.
        contentEdit.post(new Runnable() {
            @Override
            public void run() {
                if (canFocusInput) {
                    contentEdit.setFocusable(true);
                    ViewUtils.showSoftInput(contentEdit);
                }

            }
        });
        pictureAdapter.setOnVideoPlayClickListener(new PictureSelectAdapter.OnVideoPlayClickListener() {
            @Override
            public void onVideoPlayClick(View view, String mFirstFramePath, String mVideoPath) {
                // 播放视频
                if (TextUtils.isEmpty(mFirstFramePath) || TextUtils.isEmpty(mVideoPath)) {
                    return;
                }
                File videoFile = new File(mVideoPath);
                if (!videoFile.exists()) {
                    return;
                }

                // The video is probed so the player gets its width, height and rotation; the
                // player is opened with request code 1003.
                AVInfo info = VideoCompressor.probeInfo(mVideoPath, false);
                VideoPlayInfo playInfo = new VideoPlayInfo();
                playInfo.mVideoPath = mVideoPath;
                playInfo.mFirstFramePath = mFirstFramePath;
                playInfo.mVideoWidth = info.width;
                playInfo.mVideoHeight = info.height;
                playInfo.mVideoRotation = info.videoRotation;
                ViewUtils.playVideoWithRequest(PublishActivity.this, playInfo, 1003);
            }
        });
        pictureAdapter.setOnPictureSeeClickListener(new PictureSelectAdapter.OnPictureSeeClickListener() {
            @Override
            public void onPlaceholderClick(View view, boolean isVideoItem) {
                HashMap<String, Object> params = new HashMap<>();
                StatHelper.onEventRes(PublishActivity.this, R.string.m_img_add_click);
                if (isVideoItem) {
                    params.put("KEY_PICKER_TYPE", "media/*");
                } else {

                    params.put("KEY_PICKER_TYPE", "image/*");
                    params.put("KEY_CHOOSE_PHOTOS", checkedMedia);
                }
                params.put("KEY_PICKER_MODE", 2);
                // 进入相册选择器
                ActivityRouter.openForResult(PublishActivity.this, ActivityRoutes.ALBUM_PICKER, params, 13);
            }

            // Opens the image viewer on the tapped picture, given the full path array and its
            // position.
            @Override
            public void onPictureClick(View view, String[] imgs, int position) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("imgs", imgs);
                params.put("index", position);
                ActivityRouter.openPage(PublishActivity.this, ActivityRoutes.IMAGE_VIEWER, params, 1);
            }
        });
        pictureAdapter.setOnPictureLongClickDelectListener(new PictureSelectAdapter.OnPictureLongClickListener() {
            @Override
            public void onPictureLongClick(View view, boolean isVideoItem, int position) {
                showDeletePictureDialog(isVideoItem, position);
            }
        });
    }

    /**
     * Fetches a mood remotely only when none came with the intent and the login check passes; the
     * answer arrives in showMood, which needs the publishInfo created by initData.
     */
    private void initPresenter() {
        presenter = new PublishDataPresenter(this);
        presenter.attachView(this);
        if (mood == null || mood.mood_id == 0) {
            if (LoginChecker.checkLoginAndPrompt(this, false)) {
                presenter.loadMood();
            }
        }

    }

    /**
     * findViews
     */
    private void findViews() {
        // The casts assume the layout declares these ids with these view types; a mismatch throws
        // at startup.
        closeButton = (ImageView) findViewById(R.id.activity_publish_origial_img_close_btn);
        publishButton = (TextView) findViewById(R.id.activity_publish_origial_txt_publish_btn);
        pictureRecycler = (RecyclerView) findViewById(R.id.activity_publish_origial_rv_picture);
        contentEdit = (EditText) findViewById(R.id.activity_publish_origial_edit_content);
        inputContainer = (LinearLayout) findViewById(R.id.activity_publish_original_input_container);
        locationLayout = (LinearLayout) findViewById(R.id.activity_publish_origial_layout_location_chose);
        locationText = (TextView) findViewById(R.id.activity_publish_original_txt_location);
        moodLayout = (LinearLayout) findViewById(R.id.activity_publish_original_mood_chose);
        moodImage = (ImageView) findViewById(R.id.activity_publish_original_iv_mood_select);
        moodText = (TextView) findViewById(R.id.activity_publish_origial_txt_mood);
        locationRecycler = findViewById(R.id.rv_location);
        tipsView = findViewById(R.id.activity_issue_tips_view);
    }

    /**
     * 发布动态
     */
    private void publishOpus() {
        // Reached either directly for a video, after the file check in onClick, or from
        // PrepareImagesTask.onPostExecute with imageInfos already filled.
        ViewUtils.hideKeyboard(this);
        if (isVideo) {
            // 视频
            publishInfo.type = 2;
            publishInfo.video_path = videoUrl;
            publishInfo.cover_img_url = firstFramePath;
            // The cover image and the video are measured separately; their sizes go into the
            // upload tags below.
            Point2 imageSize = ViewUtils.getMediaSize(this, publishInfo.cover_img_url, 1);
            publishInfo.cover_width = imageSize.x;
            publishInfo.cover_height = imageSize.y;

            Point2 videoSize = ViewUtils.getMediaSize(this, videoUrl, 2);
            publishInfo.video_width = videoSize.x;
            publishInfo.video_height = videoSize.y;
        } else {
            //动态
            publishInfo.type = 1;
            publishInfo.multi_img = new ArrayList<>();
            // The resized copies made by PrepareImagesTask are published, not the original
            // checkedMedia paths.
            publishInfo.multi_img.addAll(imageInfos);
        }

        String content = contentEdit.getText().toString();
        publishInfo.content = content == null ? "" : content;
        // loca_status is "1" only after an explicit place choice and "2" otherwise; the
        // coordinates are sent in both cases and can come from the nearby prefill.
        publishInfo.loca_status = hasLocation ? "1" : "2";
        publishInfo.latitude = latitude;
        publishInfo.longitude = longitude;
        // The summary is whatever locationText shows, which can be the unknown-location text.
        publishInfo.loca_summary = locationText.getText().toString();
        publishInfo.loca_description = addressDetail;

        PostOpusManagerV2.PostOpusInfo postOpusInfo = new PostOpusManagerV2.PostOpusInfo();
        postOpusInfo.info = publishInfo;
        postOpusInfo.moodInfo = mood;
        postOpusInfo.type = postOpusInfo.info.type;
        // The current time in milliseconds serves as the post id.
        postOpusInfo.id = System.currentTimeMillis();
        postOpusInfo.content = postOpusInfo.info.content;
        postOpusInfo.isPublishByApp = isPublishByApp;

        List<EditImageInfo> infos = new ArrayList<>();
        AliyunUploader.UploadBatch batch = new AliyunUploader.UploadBatch();
        batch.scene = "article";
        batch.files = new ArrayList<>();
        // For pictures, each image becomes an UploadTask (path as key, one retry, size as tag) and
        // an EditImageInfo of type 1; the first picture becomes the post's imgPath.
        if (postOpusInfo.info.type == 1) {
            // 将图片信息封装成多张图的模式
            if (postOpusInfo.info.multi_img.size() <= 0) {
                return;
            }
            for (int i = 0; i < postOpusInfo.info.multi_img.size(); i++) {
                UploadTask task = new UploadTask();
                task.retryCount = 1;
                task.fileKey = postOpusInfo.info.multi_img.get(i).path;
                ImageRect rect = new ImageRect();
                rect.width = postOpusInfo.info.multi_img.get(i).width;
                rect.height = postOpusInfo.info.multi_img.get(i).height;
                task.tag = rect;
                batch.files.add(task);


                EditImageInfo imageInfo = new EditImageInfo();
                imageInfo.imgPath = postOpusInfo.info.multi_img.get(i).path;
                imageInfo.clipImagePath = postOpusInfo.info.multi_img.get(i).path;
                imageInfo.rect = rect;
                imageInfo.type = 1;
                infos.add(imageInfo);
            }

            postOpusInfo.imgPath = postOpusInfo.info.multi_img.get(0).path;
            postOpusInfo.imgs = infos;

            postOpusInfo.uploadData = batch;
            // Picture posts are handed over with dispatch, while video posts use startPost with
            // this activity.
            PostOpusManagerV2 tempTest = PostOpusManagerV2.getInstance(getApplicationContext());
            tempTest.dispatch(postOpusInfo);
        } else {
            // A video post uploads two files in order: the cover with one retry, then the video
            // with two. A single EditImageInfo of type 3 carries both paths and the cover size.
            UploadTask task = new UploadTask();
            task.retryCount = 1;
            task.fileKey = postOpusInfo.info.cover_img_url;
            ImageRect rect = new ImageRect();
            rect.width = postOpusInfo.info.cover_width;
            rect.height = postOpusInfo.info.cover_height;
            task.tag = rect;
            batch.files.add(task);

            UploadTask task2 = new UploadTask();
            task2.retryCount = 2;
            task2.fileKey = postOpusInfo.info.video_path;
            ImageRect rect2 = new ImageRect();
            rect2.width = postOpusInfo.info.video_width;
            rect2.height = postOpusInfo.info.video_height;
            task2.tag = rect2;
            batch.files.add(task2);
            postOpusInfo.uploadData = batch;

            EditImageInfo imageInfo = new EditImageInfo();
            imageInfo.imgPath = publishInfo.cover_img_url;
            imageInfo.clipImagePath = publishInfo.cover_img_url;
            imageInfo.videoUrl = publishInfo.video_path;
            imageInfo.rect = rect;
            imageInfo.type = 3;
            infos.add(imageInfo);

            postOpusInfo.imgs = infos;
            postOpusInfo.imgPath = publishInfo.cover_img_url;
            PostOpusManagerV2.getInstance(getApplicationContext()).startPost(this, postOpusInfo);

        }
        // After the hand-off, the post is announced as a PUBLISH_INFO event and tracked, and then
        // the page closes; this page's own Event handler ignores that id.
        StatHelper.onEventRes(PublishActivity.this, R.string.m_publish_click);
        EventBus.getDefault().post(new com.elnenor.socialitylib.eventbus.EventMessage(EventId.PUBLISH_INFO, postOpusInfo));
        trackPublish();
        finish();
    }

    private void playMoodAnimation() {

        // The cast requires moodLayout to sit in a RelativeLayout; it is stretched to full height
        // so the enlarged icon is not clipped.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) moodLayout.getLayoutParams();
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        moodLayout.setLayoutParams(lp);

        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorSmallX = ObjectAnimator.ofFloat(moodImage, "scaleX", 1, 1.5f, 1);
        // The icon scales 1 to 1.5 and back to 1 over 600 ms (20 * 30), on both axes together,
        // after a 300 ms delay; with repeat count 0 it plays once.
        animatorSmallX.setDuration(20 * 30);
        animatorSmallX.setRepeatCount(0);
        animatorSmallX.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator animatorSmallY = ObjectAnimator.ofFloat(moodImage, "scaleY", 1, 1.5f, 1);
        animatorSmallY.setDuration(20 * 30);
        animatorSmallY.setRepeatCount(0);
        animatorSmallY.setRepeatMode(ObjectAnimator.REVERSE);
        set.playTogether(animatorSmallX, animatorSmallY);
        set.setStartDelay(300);
        set.start();
    }

    /**
     * 动态发布的类型统计
     */
    private void trackPublish() {
        // Builds the stats map from the mood label, the post type and whether there is text. Any
        // exception is printed and swallowed, so tracking never stops publishOpus from finishing
        // the page.
        HashMap<String, String> typeMap = new HashMap<>();
        try {
            String mood = ViewUtils.getLabelForId(publishInfo.mood_id);
            typeMap.put("", mood);
            String picType = "";
            if (publishInfo.type == 2) {
                picType = "";
            }
            typeMap.put("", picType);

            String hasContent = TextUtils.isEmpty(publishInfo.content) ? "" : "";

            typeMap.put("", hasContent);
            StatsReporter.reportPosted(this, typeMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a one-item menu whose item logs the quit and closes the page. It always returns true,
     * so onBackPressed shows this menu rather than closing the page directly.
     */
    private boolean showExitDialog() {
        ViewUtils.hideKeyboard(this);
        final BottomMenuPopup menu = new BottomMenuPopup(this);
        menu.addItem("", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                StatHelper.onEventRes(PublishActivity.this, R.string.m_quit_publish_click);
                finish();
            }
        });
        menu.show(closeButton);

        return true;
    }

    /**
     * Runs on the main thread. Only MOOD_INFO is handled, with a MoodInfo as the first argument,
     * and it updates the same views and fields that showMood does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(com.elnenor.socialitylib.eventbus.EventMessage eventMessage) {

        EventId eventId = eventMessage.getEventId();
        Object[] objects = eventMessage.getArgs();
        if (eventId == EventId.MOOD_INFO) {
            StatHelper.onEventRes(PublishActivity.this, R.string.m_switch_mood);
            // 选择心情
            MoodInfo info = (MoodInfo) objects[0];
            Glide.with(PublishActivity.this).load(info.mood_url).into(moodImage);
            publishInfo.mood_id = info.mood_id;
            moodImage.setVisibility(View.VISIBLE);
            moodLayout.setSelected(true);
            moodText.setText("");
            mood = info;
            moodSelected = true;
        }
    }

    /**
     * Presenter errors are ignored, so a failed mood load leaves the mood area unchanged.
     */
    @Override
    public void showError(String message) {

    }

    /**
     * Presenter callback for the mood requested in initPresenter and after request 8007; a null
     * mood or mood_id 0 is ignored.
     */
    @Override
    public void showMood(MoodInfo mood) {
        // 获取远程心情
        if (mood != null && mood.mood_id != 0) {
            this.mood = mood;
            // 显示心情小图标
            moodImage.setVisibility(View.VISIBLE);
            moodLayout.setSelected(true);
            moodText.setText("");
            Glide.with(PublishActivity.this).load(mood.mood_url).into(moodImage);
            publishInfo.mood_id = mood.mood_id;
            moodSelected = true;
        }
    }

    @Override
    public void showTopics(ArrayList<TopicSearchInfo> datas) {

    }

    /**
     * Prepares pictures for upload on a background thread. Each picked file is decoded within the
     * limited size, saved as a new timestamped file, and its path and actual size are recorded. It
     * returns false for an empty selection or at the first missing file.
     */
    class PrepareImagesTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            // A new list on every run, so a retry after a failure never carries stale items; it is
            // written here and read on the main thread in publishOpus.
            imageInfos = new ArrayList<>();
            if (checkedMedia == null || checkedMedia.size() <= 0) {
                return false;
            }
            for (int i = 0; i < checkedMedia.size(); i++) {
                Media media = checkedMedia.get(i);
                File file = new File(media.path);
                if (!file.exists()) {
                    return false;
                }
                Point2 size = ViewUtils.getLimitedImageSize(PublishActivity.this, media.path);
                int mWidth = size.x;
                int mHeight = size.y;
                // Width and height come from getLimitedImageSize, and item.width and item.height
                // record the bitmap's real decoded size, not the requested one.
                Bitmap bm = Utils.DecodeFinalImage(true, PublishActivity.this, media.path, mWidth, mHeight);
                ImageItem item = new ImageItem();
                item.path = ViewUtils.saveBitmapWithTimestamp(bm);
                item.width = bm.getWidth();
                item.height = bm.getHeight();
                imageInfos.add(item);
                // Recycled only after its size has been read and the copy saved.
                bm.recycle();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Dismissal is guarded because the dialog may already be gone; a failure here is only
            // printed so the result is still handled.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On success the post is submitted; on failure only a toast appears, and the user can
            // remove the missing picture and try again.
            if (aBoolean) {
                publishOpus();

            } else {
                ToastUtils.show(PublishActivity.this, "部分图片无法找到，请删除再上传", Toast.LENGTH_SHORT);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable spinner blocks further taps until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(PublishActivity.this);
            progressDialog.setMessage("正在生成发布信息...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Applies the place picker's result. A null bean or code -100 (also the default when the extra
     * is missing) resets to the unknown location. A result without a POI name keeps its
     * coordinates but clears hasLocation.
     */
    public void handleLocationResult(LocationBean result, int resultCode) {
        if (result == null || resultCode == -100) {
            locationText.setText(R.string.unknown_location);
            hasLocation = false;
            return;
        }
        hasLocation = true;
        try {
            latitude = String.valueOf(result.getLatitude());
            longitude = String.valueOf(result.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }

        addressName = result.getPoiName();
        addressDetail = result.getAddress();

        if (ViewUtils.isStringNullOrEmpty(addressName)) {
            locationText.setText(R.string.unknown_location);
            hasLocation = false;
        } else {
            String currentCity = "";
            // 如果城市与当前POI地址一样就不添加市名区
            if (result.getCity() != null && !result.getCity().equals(addressName)) {
                currentCity = result.getCity() + "";
            }
            String displayName = currentCity + addressName;
            locationText.setText(displayName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are processed; a cancelled picker leaves every field as it was.
        if (resultCode == RESULT_OK) {

            if (requestCode == 13) {
                if (requestCode == 13) {
                    // An album result replaces the selection completely. Pictures clear the video
                    // paths, a video clears checkedMedia, and the publish button is re-enabled
                    // either way.
                    isVideo = data.getBooleanExtra("isVideo", false);
                    if (!isVideo) {
                        checkedMedia = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
                        firstFramePath = null;
                        videoUrl = null;
                    } else {
                        firstFramePath = data.getStringExtra("firstFramePath");
                        videoUrl = data.getStringExtra("videoUrl");
                        checkedMedia = null;
                    }
                    pictureAdapter.updateData(isVideo, firstFramePath, videoUrl, checkedMedia);
                    publishButton.setEnabled(true);
                    publishButton.setSelected(true);
                }
            } else if (requestCode == 501) {
                // -100 is the fallback when the picker returned no state code;
                // handleLocationResult treats it as failure.
                int stateCode = data.getIntExtra("stateCode", -100);
                LocationBean result = (LocationBean) data.getSerializableExtra("location");
                handleLocationResult(result, stateCode);
            } else if (requestCode == 8007) {
                // Forwards an event with code 8015 to SocialCenterManager and then reloads the
                // mood through the presenter.
                SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(null, 8015));
                presenter.loadMood();
            } else if (requestCode == 1000) {
                // 心情激活键盘
                ViewUtils.showSoftInput(moodImage);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!showExitDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Click dispatch for the four views wired in setListeners.
        if (v == closeButton) {
            StatHelper.onEventRes(PublishActivity.this, R.string.m_publish_close_click);
            showExitDialog();
        } else if (v == moodLayout) {
            if (LoginChecker.checkLogin(this)) {
                openMoodPicker();
            }
        } else if (v == publishButton) {
            // Publishing needs the permission check to pass. If the tip bubble is visible, the
            // help flag is saved and publishing waits until the bubble's hide animation ends;
            // otherwise the same steps run at once.
            if (PermissionChecker2.checkPermissions(this, PermissionChecker2.avatarPermissions())) {
                if (tipsView.getVisibility() == View.VISIBLE) {
                    // 如果显示，那就消失
                    UserPrefs.addHelpFlag(this, "publishPagePublishTipsFlag");
                    tipsView.scaleOut(0.75f, 0, new TipsAniView.OnHideListener() {
                        @Override
                        public void onHidden() {

                            if (isVideo) {
                                // A video whose file was deleted after picking stops here with a
                                // toast, and no task or submission starts.
                                if (TextUtils.isEmpty(videoUrl) || !new File(videoUrl).exists()) {
                                    ToastUtils.show(PublishActivity.this, "该视频已经被删除", Toast.LENGTH_SHORT);
                                    return;
                                }
                                publishOpus();
                            } else {
                                prepareTask = new PrepareImagesTask();
                                prepareTask.execute();
                            }
                        }
                    });

                } else {
                    if (isVideo) {
                        if (TextUtils.isEmpty(videoUrl) || !new File(videoUrl).exists()) {
                            ToastUtils.show(this, "该视频已经被删除", Toast.LENGTH_SHORT);
                            return;
                        }
                        publishOpus();
                    } else {
                        prepareTask = new PrepareImagesTask();
                        prepareTask.execute();
                    }
                }

            }
        } else if (v == locationLayout) {
            StatHelper.onEventRes(PublishActivity.this, R.string.m_location_click);
            openLocationPicker();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order below matters: views, then data and adapter, then listeners, then the
        // presenter, and the location lookup last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_original);
        findViews();
        initData();
        setListeners();
        initPresenter();
        loadNearbyLocations();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Besides detaching the presenter and the keyboard helper, this stops the delayed focus
        // runnable and cancels a running PrepareImagesTask; after cancel, AsyncTask skips
        // onPostExecute, so publishOpus is not reached after destruction.
        presenter.detachView();
        canFocusInput = false;
        keyboardView.detach();
        progressDialog = null;
        if (prepareTask != null) {
            prepareTask.cancel(true);
            prepareTask = null;
        }
        // Matches the registration in initData, so no further events reach this destroyed page.
        EventBus.getDefault().unregister(PublishActivity.this);
    }
}
