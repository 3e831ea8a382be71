/*
 * Builds and submits a post made of text with topic links, an optional voice recording, either
 * images or a single video, a mood and an optional location. initViews wires the views,
 * restoreState fills them from a saved bundle or the launching intent, and the presenter then
 * loads a mood and recommended topics. Picker results, recorder callbacks and an EventBus mood
 * event update the shared fields, and updatePublishState re-enables the send button whenever
 * something is postable. On send, the counts are checked and images are re-encoded in
 * ImageProcessTask. publish() then builds a PublishInfo and an upload batch, hands them to
 * PostOpusManagerV2, broadcasts the result and closes the activity.
 */
package com.elnenor.socialitylib.publish;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
import android.view.View;
import android.view.ViewGroup;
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
import app.dialog.ActivityRouter;
import app.dialog.LoginChecker;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.imagecore.Utils;

import com.elnenor.maplib.LocationBean;
import com.elnenor.media.AVInfo;
import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.base.BaseFragment;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.bean.topic.TopicSearchInfo;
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
import com.elnenor.socialitylib.publish.widget.PublishRecorder;
import com.elnenor.socialitylib.publish.widget.PublishVoicePlayer;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.TipsAniView;
import com.elnenor.socialitylib.ui.widget.draglistview.DragGridView;
import com.elnenor.socialitylib.ui.widget.linktextview.view.LinkItem;
import com.elnenor.socialitylib.ui.widget.linktextview.view.REditText;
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
 * Acts as the view for PublishDataPresenter, which calls back into showMood, showTopics and
 * showError after attachView in initPresenter.
 */
public class PublishFragment extends BaseFragment implements PublishView   {

  PublishDataPresenter presenter;
  ImageView closeButton;
  TextView publishButton;
  REditText contentEdit;
  ConstraintLayout recordEntry;
  LinearLayout voicePlayLayout;
  PublishVoicePlayer voicePlayer;
  ImageView deleteVoiceButton;
  FrameLayout recordMask;
  PublishRecorder recorder;
  /**
   * A non-empty value means a confirmed recording is attached. onRecordConfirm sets it and the
   * delete dialog clears it; publish and updatePublishState both test it for emptiness.
   */
  String voicePath;
  /**
   * Duration reported by onRecordConfirm. It is saved and restored together with voicePath.
   */
  int voiceDuration;
  DragGridView imageGrid;
  RecyclerView topicRecycler;
  PublishRecommendTopicAdapter topicAdapter;
  LinearLayout atLayout;
  LinearLayout moodLayout;
  ImageView moodIcon;
  TextView moodName;
  LinearLayout locationLayout;
  ImageView locationIcon;
  TextView locationName;

  private ProgressDialog progressDialog;
  /**
   * Gate that blocks a second topic insertion until 1000 ms after the previous one; insertTopic
   * closes it and a delayed runnable reopens it.
   */
  boolean topicInsertAllowed = true;

  /**
   * Keys used by onSaveInstanceState and restoreState; both sides must use the same field so the
   * values round-trip.
   */
  String recordPathKey = "recordPath";
  String recordDurationKey = "recordDucation";
  String photosKey = "photos";
  String isVideoKey = "isVideo";
  String videoUrlKey = "videoUrl";
  String firstFramePathKey = "firstFramePath";

  private MoodInfo mood;
  /**
   * Chooses between the video branch and the image branch across sending, saving, restoring and
   * activity results; when true, the grid shows a video preview instead of images.
   */
  private boolean isVideo;
  private String videoPath;
  private String firstFramePath;

  /**
   * Filled by ImageProcessTask on its background thread and read by publish, which only runs from
   * onPostExecute after the task has finished.
   */
  private ArrayList<ImageItem> processedImages;
  private boolean publishByApp;

  private String poiName, address;
  private String latitude, longitude;
  /**
   * True only after setLocation accepted a location with a non-blank POI name; it controls whether
   * location text is sent and whether the picker is preselected.
   */
  private boolean locationValid = false;

  private TipsAniView tipsView;
  private RelativeLayout tipsLayout;

  /**
   * Read from the launching intent and forwarded in the PUBLISH_INFO event.
   */
  private boolean fromTopic = false;

  private ImageProcessTask imageTask;
  /**
   * Recreated in both branches of restoreState. It must exist before showMood or Event write
   * mood_id into it, which the onViewCreated order guarantees for the presenter's mood.
   */
  private PublishInfo publishInfo;

  /**
   * Rechecks the send button after every edit, so typing or clearing text toggles it immediately.
   */
  private TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      updatePublishState();
    }
  };

  /**
   * A single listener for every clickable view that dispatches on the identity of the clicked
   * view; a view not matched here does nothing.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if(v == moodLayout) {
        if(LoginChecker.checkLogin(getContext())) {
          openMoodPicker();
        }

      } else if(v == atLayout) {
        final HashMap<String, Object> params = new HashMap<>();
        // The search screen's answer returns with request code 502, and onActivityResult passes
        // its "topic" extra to insertTopic.
        params.put("page_in", 102);
        ActivityRouter.open(getActivity(), ActivityRoutes.TOPIC_SEARCH, params, 502);

      } else if(v == locationLayout) {
        StatHelper.onEventRes(getContext(), StringRes2.stat_publish_location);
        openLocation();

      } else if(v == closeButton) {
        StatHelper.onEventRes(getContext(), StringRes2.stat_publish_close);
        showExitDialog();

      } else if(v == publishButton) {
        // Sending stops silently when either permission check returns false.
        if (!PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
          return;
        }
        if (!PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.avatarPermissions())) {
          return;
        }

        // Topics are counted from the editor's link objects that have non-empty text.
        String content = contentEdit.getText().toString();
        List<LinkItem> links = contentEdit.getObjects();
        ArrayList<String> topics = new ArrayList<>();
        if(links != null && links.size() > 0) {
          for (LinkItem link : links) {
            if(!TextUtils.isEmpty(link.getText())) {
              topics.add(link.getText());
            }
          }
        }
        int topicCount = topics.size();
        // The length limit applies to the untrimmed text, so spaces count. With 1000 characters
        // and 10 topics sending proceeds; 1001 characters or 11 topics stop it with a toast.
        if(content.length() > 1000) {
          ToastUtils.show(getContext(), "字数超过限制", Toast.LENGTH_SHORT);
          return;
        }
        if(topicCount > 10) {
          ToastUtils.show(getContext(), "话题数不能超过10个", Toast.LENGTH_SHORT);
          return;
        }
        if(isVideo) {
          // The file is checked again at send time because it can be removed after it was picked.
          if(TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
            ToastUtils.show(PublishFragment.this.getActivity(), "该视频已经被删除", Toast.LENGTH_SHORT);
          } else {
            publish();
          }
        } else {
          // Images go through ImageProcessTask, which calls publish only when every file was
          // processed. A post with only text or voice skips the task.
          ArrayList<Media> images = imageGrid.getImages();
          if(images != null && images.size() > 0) {
            imageTask = new ImageProcessTask();
            imageTask.execute(imageGrid.getImages());
          } else {
            publish();
          }
        }

      } else if(v == recordEntry) {
        // The recorder panel opens only after audio permission is granted and only if the mask is
        // hidden. It slides up from 500 px below while the mask fades in over 300 ms.
        PermissionHelper.request(new String[]{Manifest.permission.RECORD_AUDIO}, getActivity(), new PermissionHelper.PermissionCallback() {
          @Override
          public void onGranted() {
            if(recordMask.getVisibility() == View.GONE) {
              StatHelper.onEventRes(getContext(), StringRes2.stat_publish_record);
              recordMask.setVisibility(View.VISIBLE);
              ViewUtils.hideKeyboard(getActivity());
              AnimatorSet animatorSet = new AnimatorSet();
              ObjectAnimator animator = ObjectAnimator.ofFloat(recorder, "translationY", 500, 0);
              ObjectAnimator animator2 = ObjectAnimator.ofFloat(recordMask, "alpha", 0, 1);
              animatorSet.playTogether(animator, animator2);
              animatorSet.setDuration(300);
              animatorSet.start();
            }
            // Runs even when the panel was already open, so the button state matches the
            // recorder's current state.
            updatePublishState();
          }

          @Override
          public void onDenied() {

          }
        });

      } else if(v == recordMask) {
        // Tapping the mask outside the recorder closes the panel only when the recorder holds no
        // recording, so a pending take is not hidden.
        if(!recorder.hasRecording()) {
          AnimatorSet animatorSet = new AnimatorSet();
          ObjectAnimator animator = ObjectAnimator.ofFloat(recorder, "translationY", 0, 500);
          ObjectAnimator animator2 = ObjectAnimator.ofFloat(recordMask, "alpha", 1, 0);
          animatorSet.playTogether(animator, animator2);
          animatorSet.setDuration(300);
          animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
              // Hiding is deferred to the end of the animation so the fade-out and slide stay
              // visible.
              recordMask.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
          });
          animatorSet.start();
        }

      } else if(v == deleteVoiceButton) {
        showDeleteVoiceDialog();

      } else if(tipsLayout == v) {
        // Records that the tip was seen so restoreState does not show it again on a later launch.
        UserPrefs.addHelpFlag(getContext(), "publishPageAddRecordTipsFlag");
        tipsView.scaleOut(0.5F, 1, new TipsAniView.OnHideListener() {
          @Override
          public void onHidden() {
            tipsLayout.setVisibility(View.GONE);
          }
        });
      }
    }
  };

  /**
   * Adds one topic link to the editor. Null or empty text does nothing, which lets restoreState
   * pass a missing intent extra straight through.
   */
  private void insertTopic(String text) {
    List<LinkItem> links = contentEdit.getObjects();
    ArrayList<String> topics = new ArrayList<>();
    if(links != null && links.size() > 0) {
      for (LinkItem link : links) {
        if(!TextUtils.isEmpty(link.getText())) {
          topics.add(link.getText());
        }
      }
    }
    // The limit is checked before adding one topic: with 9 existing topics a tenth is allowed, and
    // with 10 existing the insert is refused with a toast.
    if (topics.size() > 9) {
      ToastUtils.show(getContext(), "话题数不能超过10个", Toast.LENGTH_SHORT);
      return;
    }

    if (!topicInsertAllowed) {
      return;
    }

    if (!TextUtils.isEmpty(text)) {
      topicInsertAllowed = false;
      StatHelper.onEventRes(getContext(), StringRes2.stat_publish_add_topic);
      LinkItem link = new LinkItem();
      // The topic text is wrapped in the link markup that REditText stores, and that wrapped text
      // is what later appears in publishInfo.topics.
      link.setText("#[1]" + text + "#");
      contentEdit.setObject(link);
      contentEdit.postDelayed(new Runnable() {
        @Override
        public void run() {
          topicInsertAllowed = true;
        }
      }, 1000L);
    }
  }

  /**
   * Asks for location permission and then opens the picker with request code 501; onActivityResult
   * passes the answer to setLocation.
   */
  private void openLocation() {
    PermissionHelper.request(Permissions.LOCATION_PERMISSIONS, getContext(), new PermissionHelper.PermissionCallback() {
      @Override
      public void onGranted() {
        final HashMap<String, Object> params = new HashMap<>();
        // A previously accepted location is handed back to the picker. The coordinates parse back
        // into doubles because setLocation produced them with String.valueOf of doubles.
        if(locationValid && latitude != null && longitude != null) {
          params.put("LATITUDE", Double.valueOf(latitude));
          params.put("LONGITUDE", Double.valueOf(longitude));
          params.put("ADDRESS_NAME", poiName);
          params.put("ADDRESS_DETAIL", address);
        }
        ActivityRouter.open(getActivity(), ActivityRoutes.LOCATION_PICKER, params, 501);
      }

      @Override
      public void onDenied() {

      }
    });
  }

  /**
   * Sending is possible when there are images, a video or an attached voice file, or when the
   * trimmed text is non-empty and the recorder holds no recording. For example, text made only of
   * spaces with no media leaves the button disabled.
   */
  private void updatePublishState() {
    String content = contentEdit.getText().toString().trim();
    ArrayList<Media> images = imageGrid.getImages();
    if((!recorder.hasRecording() && !TextUtils.isEmpty(content)) || (images != null && images.size() > 0)
      || isVideo || !TextUtils.isEmpty(voicePath)) {
      // Selected and enabled are always set together, so the appearance matches whether the button
      // can be clicked.
      publishButton.setSelected(true);
      publishButton.setEnabled(true);
    } else {
      publishButton.setSelected(false);
      publishButton.setEnabled(false);
    }
  }

  /**
   * Shows a menu that removes the selected video.
   * @return always true
   */
  private boolean showClearImagesDialog() {
    ViewUtils.hideKeyboard(getActivity());
    final BottomMenuPopup menu = new BottomMenuPopup(getActivity());
    menu.addItem("", true, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        menu.dismiss();
        // Resets all three video fields and empties the grid together, so no branch later sees a
        // half-cleared video.
        firstFramePath = null;
        isVideo = false;
        videoPath = null;
        imageGrid.setImageInfo(null);
        updatePublishState();
      }
    });
    menu.show(imageGrid);
    return true;
  }

  /**
   * Uses request code 1000, whose result branch does nothing; the chosen mood is applied by Event
   * when a MOOD_INFO message arrives.
   */
  private void openMoodPicker() {
    Intent pickerIntent = new Intent(getActivity(), MoodActivity.class);
    pickerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    startActivityForResult(pickerIntent, 1000);
  }

  /**
   * Runs after restoreState, so a mood from the intent is already set; the presenter loads a mood
   * only when none is set and the login check passes.
   */
  private void initPresenter() {
    presenter = new PublishDataPresenter(getContext());
    presenter.attachView(this);
    if((mood == null || mood.mood_id == 0) && LoginChecker.checkLoginAndPrompt(getContext(), false)) {
      presenter.loadMood();
    }
  }

  /**
   * Must run before restoreState and initPresenter, because both read these fields. It also
   * registers for EventBus, which onDestroy undoes.
   */
  private void initViews(View v) {
    closeButton = v.findViewById(IdRes2.publish_close);
    closeButton.setOnClickListener(clickListener);
    publishButton = v.findViewById(IdRes2.publish_send);
    publishButton.setOnClickListener(clickListener);
    contentEdit = v.findViewById(IdRes2.publish_content);
    contentEdit.setColors(0x663271A8, 0xFF636CB7);
    contentEdit.addTextChangedListener(textWatcher);
    recordEntry = v.findViewById(IdRes2.publish_record_entry);
    recordEntry.setOnClickListener(clickListener);
    voicePlayLayout = v.findViewById(IdRes2.publish_voice_layout);
    voicePlayer = v.findViewById(IdRes2.publish_voice_player);
    deleteVoiceButton = v.findViewById(IdRes2.publish_voice_delete);
    deleteVoiceButton.setOnClickListener(clickListener);
    recordMask = v.findViewById(IdRes2.publish_record_mask);
    recordMask.setOnClickListener(clickListener);
    recorder = v.findViewById(IdRes2.publish_recorder);
    // Consumes clicks so they do not reach the mask behind the recorder
    recorder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });
    // The callback keeps the send button current: a new recording can disable it, and a confirmed
    // one attaches the voice file, hides the mask and shows the player.
    recorder.setOnRecorderCallback(new PublishRecorder.RecordCallback() {
      @Override
      public void onRecordStart() {
        updatePublishState();
      }

      @Override
      public void onRecordConfirm(String path, int duration) {
        StatHelper.onEventRes(getContext(), StringRes2.stat_publish_record_done);
        recordMask.setVisibility(View.GONE);
        voicePlayLayout.setVisibility(View.VISIBLE);
        recordEntry.setVisibility(View.GONE);
        voicePath = path;
        voiceDuration = duration;
        voicePlayer.setVoiceFile(path);
        updatePublishState();
        ViewUtils.hideInput(contentEdit);
      }
    });
    imageGrid = v.findViewById(IdRes2.publish_image_grid);
    imageGrid.setOnPictureSeeClickListener(new DragGridView.OnPictureSeeClickListener() {
      @Override
      public void onAddClick(View view, boolean b) {
        StatHelper.onEventRes(getContext(), StringRes2.stat_publish_add_media);

        Context context = getContext();
        if (context == null) {
          return;
        }

        Intent path = new Intent();
        // The album screen is reached through an implicit action built from this app's package
        // name. Its result comes back with request code 13, which onActivityResult handles.
        path.setAction(context.getApplicationInfo().packageName + ".sociality.action.album");
        // When the flag is false, the current selection is passed along, together with the image
        // type marker if it is non-empty; when true, no selection is sent.
        if (!b) {
          ArrayList<Media> medias = imageGrid.getImages();
          if (medias != null && medias.size() > 0) {
            path.putExtra(SocialCenterExtras.publishTypeKey, SocialCenterExtras.imageTypeAlias);
          }
          path.putExtra(SocialCenterExtras.publishMediasKey, medias);
        }
        path.putExtra(SocialCenterExtras.requestCodeKey, 13);

        ComponentActivity activity = getActivity();
        if (activity != null) {
          // Started on the host activity, so the result first reaches the activity with request
          // code 13.
          activity.startActivityForResult(path, 13);
        }
      }

      @Override
      public void onPictureClick(View view, final ArrayList<Media> list, int index) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("imgs", list);
        params.put("index", index);
        // The preview screen returns its edited list with request code 503, which replaces the
        // grid's images.
        ActivityRouter.openWithAnimation(getActivity(), ActivityRoutes.IMAGE_PREVIEW, params, 503, 1);
      }
    });
    imageGrid.setOnVideoPlayClickListener(new DragGridView.OnVideoPlayClickListener() {
      @Override
      public void onVideoPlayClick(View v, String mFirstFramePath, String mVideoPath) {
        // Plays only when both paths are set and the video file still exists; the width, height
        // and rotation probed from the file are passed to the player.
        if(!TextUtils.isEmpty(mFirstFramePath) && !TextUtils.isEmpty(mVideoPath) && new File(mVideoPath).exists()) {
          AVInfo avinfo = VideoCompressor.probeInfo(mVideoPath, false);
          VideoPlayInfo info = new VideoPlayInfo();
          info.mVideoPath = mVideoPath;
          info.mFirstFramePath = mFirstFramePath;
          info.mVideoWidth = avinfo.width;
          info.mVideoHeight = avinfo.height;
          info.mVideoRotation = avinfo.videoRotation;
          ViewUtils.playVideoWithRequest(PublishFragment.this.getActivity(), info, 1003);
        }
      }
    });
    imageGrid.setOnVideoLongClickDelectListener(new DragGridView.OnVideoLongClickListener() {
      @Override
      public void onLongClick2() {
        PublishFragment.this.showClearImagesDialog();
      }
    });
    topicRecycler = v.findViewById(IdRes2.publish_topic_list);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    topicRecycler.setLayoutManager(linearLayoutManager);
    topicAdapter = new PublishRecommendTopicAdapter(getContext());
    // A tapped recommended topic goes through insertTopic, so it is subject to the same limit and
    // delay as a searched topic.
    topicAdapter.setOnItemClickListener(new PublishRecommendTopicAdapter.OnTopicClickListener() {
      @Override
      public void onTopicClick(PublishRecommendTopicAdapter.RecommendTopic topic) {
        insertTopic(topic.text);
      }
    });
    topicRecycler.setAdapter(topicAdapter);
    atLayout = v.findViewById(IdRes2.publish_add_topic);
    atLayout.setOnClickListener(clickListener);
    moodLayout = v.findViewById(IdRes2.publish_mood_layout);
    moodLayout.setOnClickListener(clickListener);
    moodIcon = v.findViewById(IdRes2.publish_mood_icon);
    moodName = v.findViewById(IdRes2.publish_mood_name);
    locationLayout = v.findViewById(IdRes2.publish_location_layout);
    locationIcon = v.findViewById(IdRes2.publish_location_icon);
    locationName = v.findViewById(IdRes2.publish_location_name);
    locationLayout.setOnClickListener(clickListener);

    tipsView = v.findViewById(IdRes2.publish_tips_view);
    tipsLayout = v.findViewById(IdRes2.publish_tips_layout);
    tipsLayout.setOnClickListener(clickListener);
    EventBus.getDefault().register(this);
  }

  /**
   * Builds the post from the current fields and hands it off. The type is 2 for a video, 1 when
   * processed images exist and 0 otherwise, and video wins over images.
   */
  private void publish() {
    ViewUtils.hideKeyboard(getActivity());
    if(isVideo) {
      publishInfo.type = 2;
      publishInfo.video_path = videoPath;
      publishInfo.cover_img_url = firstFramePath;
      // Cover and video dimensions are measured from the files; they travel with their upload
      // tasks as ImageRect tags.
      Point2 coverSize = ViewUtils.getMediaSize(getContext(), firstFramePath, 1);
      publishInfo.cover_width = coverSize.x;
      publishInfo.cover_height = coverSize.y;
      Point2 videoSize = ViewUtils.getMediaSize(getContext(), videoPath, 2);
      publishInfo.video_width = videoSize.x;
      publishInfo.video_height = videoSize.y;

    } else if(processedImages != null && processedImages.size() > 0){
      publishInfo.type = 1;
      publishInfo.multi_img = new ArrayList<>();
      publishInfo.multi_img.addAll(processedImages);

    } else {
      publishInfo.type = 0;
    }

    // Topics are replaced only when links exist; otherwise publishInfo.topics keeps whatever it
    // already held.
    String content = contentEdit.getText().toString();
    List<LinkItem> links = contentEdit.getObjects();
    if(links != null && links.size() > 0) {
      ArrayList<String> topics = new ArrayList<>();
      for (LinkItem link : links) {
        if(!TextUtils.isEmpty(link.getText())) {
          topics.add(link.getText());
        }
      }
      publishInfo.topics = topics;
    }
    publishInfo.content = content == null ? "" : content;
    // Status "1" means an accepted location and "2" means none. Coordinates are copied either way,
    // but the label and address are sent only when valid.
    publishInfo.loca_status = locationValid ? "1" : "2";
    publishInfo.latitude = latitude;
    publishInfo.longitude = longitude;
    if(locationValid) {
      // The label is the displayed text built by setLocation, such as a city name joined to a POI
      // name.
      publishInfo.loca_summary = locationName.getText().toString();
      publishInfo.loca_description = address;
    }
    final PostOpusManagerV2.PostOpusInfo opusInfo = new PostOpusManagerV2.PostOpusInfo();
    opusInfo.info = publishInfo;
    opusInfo.moodInfo = mood;
    opusInfo.type = publishInfo.type;
    // The current time in milliseconds serves as the post's local id.
    opusInfo.id = System.currentTimeMillis();
    opusInfo.content = publishInfo.content;
    opusInfo.isPublishByApp = publishByApp;
    opusInfo.voicePath = voicePath;
    opusInfo.voiceDucation = voiceDuration;
    final List<EditImageInfo> changedImgInfos = new ArrayList<>();
    final AliyunUploader.UploadBatch uploadData = new AliyunUploader.UploadBatch();
    uploadData.scene = "article";
    uploadData.files = new ArrayList<>();
    // The voice task is added first with 3 retries, so it comes before any image or video tasks in
    // the batch. A text-only post with voice still carries a batch.
    if(!TextUtils.isEmpty(voicePath)) {
      publishInfo.voice_path = voicePath;
      publishInfo.voice_time = voiceDuration;
      UploadTask task = new UploadTask();
      task.retryCount = 3;
      task.fileKey = opusInfo.voicePath;
      uploadData.files.add(task);
      opusInfo.uploadData = uploadData;
    }
    // Each processed image becomes one upload task with 1 retry and its size as a tag, plus an
    // EditImageInfo of type 1 that uses the same path for the image and the clip. The first image
    // becomes the post's preview path.
    if (publishInfo.type == 1) {
      if (publishInfo.multi_img.size() > 0) {
        for (int i = 0; i < publishInfo.multi_img.size() ; i++) {
          UploadTask task = new UploadTask();
          task.retryCount = 1;
          task.fileKey = publishInfo.multi_img.get(i).path;
          ImageRect rect = new ImageRect();
          rect.width = publishInfo.multi_img.get(i).width;
          rect.height = publishInfo.multi_img.get(i).height;
          task.tag = rect;
          uploadData.files.add(task);
          EditImageInfo editImageInfo = new EditImageInfo();
          editImageInfo.imgPath = publishInfo.multi_img.get(i).path;
          editImageInfo.clipImagePath = publishInfo.multi_img.get(i).path;
          editImageInfo.rect = rect;
          editImageInfo.type = 1;
          changedImgInfos.add(editImageInfo);
        }
        opusInfo.imgPath = publishInfo.multi_img.get(0).path;
        opusInfo.imgs = changedImgInfos;
        opusInfo.uploadData = uploadData;
        PostOpusManagerV2.getInstance(getContext()).dispatch(opusInfo);
      } else {
        return;
      }
    } else if (publishInfo.type == 2) {
      UploadTask task = new UploadTask();
      task.retryCount = 1;
      task.fileKey = publishInfo.cover_img_url;
      ImageRect rect = new ImageRect();
      rect.width = publishInfo.cover_width;
      rect.height = publishInfo.cover_height;
      task.tag = rect;
      uploadData.files.add(task);
      UploadTask videotask = new UploadTask();
      videotask.retryCount = 2;
      videotask.fileKey = publishInfo.video_path;
      ImageRect videoRect = new ImageRect();
      videoRect.width = publishInfo.video_width;
      videoRect.height = publishInfo.video_height;
      videotask.tag = videoRect;
      uploadData.files.add(videotask);
      opusInfo.uploadData = uploadData;
      EditImageInfo editImageInfo = new EditImageInfo();
      editImageInfo.imgPath = publishInfo.cover_img_url;
      editImageInfo.clipImagePath = publishInfo.cover_img_url;
      editImageInfo.videoUrl = publishInfo.video_path;
      editImageInfo.rect = rect;
      editImageInfo.type = 3;
      changedImgInfos.add(editImageInfo);
      opusInfo.imgs = changedImgInfos;
      opusInfo.imgPath = publishInfo.cover_img_url;
      PostOpusManagerV2.getInstance(getContext()).startPost(getContext(), opusInfo);
    } else {
      PostOpusManagerV2.getInstance(getContext()).dispatch(opusInfo);
    }
    StatHelper.onEventRes(getContext(), StringRes2.stat_publish_send);
    // Every path that reaches this line broadcasts the post with the fromTopic flag and then
    // closes the host activity.
    EventBus.getDefault().post(new EventMessage(EventId.PUBLISH_INFO, opusInfo, fromTopic));
    finishPublish();
    getActivity().finish();
  }

  /**
   * Stretches the icon to its parent's height, then pulses it from scale 1 to 1.5 and back over
   * 600 ms, starting after 300 ms.
   */
  private void animateMoodIcon() {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moodIcon.getLayoutParams();
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    moodIcon.setLayoutParams(layoutParams);

    AnimatorSet set = new AnimatorSet();
    ObjectAnimator animator = ObjectAnimator.ofFloat(moodIcon, "scaleX", 1, 1.5F, 1);
    animator.setDuration(600);
    animator.setRepeatCount(0);
    animator.setRepeatMode(ObjectAnimator.REVERSE);
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(moodIcon, "scaleY", 1, 1.5F, 1);
    animator2.setDuration(600);
    animator2.setRepeatCount(0);
    animator2.setRepeatMode(ObjectAnimator.REVERSE);
    set.playTogether(animator, animator2);
    set.setStartDelay(300);
    set.start();
  }

  /**
   * Delivered on the main thread. For MOOD_INFO, args[0] is the chosen MoodInfo; it replaces the
   * mood, icon, label and mood_id without the zero-id check that showMood applies.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void Event(EventMessage message) {
    EventId eventId = message.getEventId();
    Object[] args = message.getArgs();
    if(eventId == EventId.MOOD_INFO) {
      StatHelper.onEventRes(getContext(), StringRes2.stat_publish_mood_selected);
      MoodInfo info = ((MoodInfo) args[0]);
      mood = info;
      Glide.with(getContext()).load(info.mood_url).into(moodIcon);
      publishInfo.mood_id = info.mood_id;
      // A named mood is shown in the highlight color; an unnamed one gets an empty label in the
      // default color. restoreState and showMood follow the same rule.
      if (!TextUtils.isEmpty(mood.mood_name)) {
        moodName.setTextColor(0xFF9175E8);
        moodName.setText(mood.mood_name);
      } else {
        moodName.setTextColor(0xFF222222);
        moodName.setText("");
      }
      animateMoodIcon();
    }
  }

  @Override
  public void showMood(MoodInfo info) {
    // A null result or a mood id of 0 is ignored, so a presenter load without a mood leaves the
    // current state untouched.
    if(info == null || info.mood_id == 0) {
      return;
    }
    mood = info;
    moodIcon.setVisibility(View.VISIBLE);
    if (!TextUtils.isEmpty(mood.mood_name)) {
      moodName.setTextColor(0xFF9175E8);
      moodName.setText(mood.mood_name);
    } else {
      moodName.setTextColor(0xFF222222);
      moodName.setText("");
    }
    Glide.with(moodIcon.getContext()).load(mood.mood_url).into(moodIcon);
    publishInfo.mood_id = mood.mood_id;
  }

  @Override
  public void showError(String err) {

  }

  /**
   * Opens a bottom menu anchored to the close button whose only item finishes the host activity.
   * It always returns true.
   */
  public boolean showExitDialog() {
    ViewUtils.hideKeyboard(getActivity());
    final BottomMenuPopup menu = new BottomMenuPopup(getContext());
    menu.addItem("", true, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        menu.dismiss();
        StatHelper.onEventRes(getContext(), StringRes2.stat_publish_exit);
        getActivity().finish();
      }
    });
    menu.show(closeButton);
    return true;
  }

  /**
   * The menu's item stops playback, swaps the player back for the record entry and clears
   * voicePath, so later checks treat the post as having no voice.
   */
  public void showDeleteVoiceDialog() {
    ViewUtils.hideKeyboard(getActivity());
    final BottomMenuPopup menu = new BottomMenuPopup(getContext());
    menu.addTitle("");
    menu.addItem("", true, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        menu.dismiss();
        voicePlayLayout.setVisibility(View.GONE);
        recordEntry.setVisibility(View.VISIBLE);
        voicePlayer.stop();
        voicePath = null;
        updatePublishState();
      }
    });
    menu.show(deleteVoiceButton);
  }

  /**
   * Two sources fill the state. A saved bundle restores the voice, video or photos. Otherwise the
   * launching intent supplies the mood, media, topic and flags, and the one-time tip may appear.
   */
  public void restoreState(Bundle savedInstanceState) {
    if(savedInstanceState != null) {
      voicePath = savedInstanceState.getString(recordPathKey);
      voiceDuration = savedInstanceState.getInt(recordDurationKey);
      publishInfo = new PublishInfo();
      if(!TextUtils.isEmpty(voicePath)) {
        recordEntry.setVisibility(View.GONE);
        voicePlayLayout.setVisibility(View.VISIBLE);
        voicePlayer.setVoiceFile(voicePath);
      }
      // The flag is stored only when true, so a bundle saved in image mode reads the default false
      // here.
      isVideo = savedInstanceState.getBoolean(isVideoKey);
      if(isVideo) {
        videoPath = savedInstanceState.getString(videoUrlKey);
        firstFramePath = savedInstanceState.getString(firstFramePathKey);
        imageGrid.showVideoPreview(videoPath, firstFramePath);
      } else {
        // The photo list is applied only when it is non-empty; otherwise the grid keeps whatever
        // it had.
        ArrayList<Media> images = (ArrayList<Media>) savedInstanceState.getSerializable(photosKey);
        if(images != null && images.size() > 0) {
          imageGrid.setImageInfo(images);
        }

      }

    } else {
      Intent intent = getActivity().getIntent();
      mood = (MoodInfo) intent.getSerializableExtra("moodinfo");
      isVideo = intent.getBooleanExtra("isVideo", false);
      videoPath = intent.getStringExtra("videoUrl");
      firstFramePath = intent.getStringExtra("firstFramePath");
      publishByApp = intent.getBooleanExtra("isPublishByApp", false);
      fromTopic = intent.getBooleanExtra("isFromTopic", false);
      ArrayList<Media> mediaInfo = (ArrayList<Media>) intent.getSerializableExtra("checkPictureInfos");
      String topic = intent.getStringExtra("topic");
      // A null topic extra is ignored by insertTopic; a present one is inserted before any user
      // edit.
      insertTopic(topic);
      publishInfo = new PublishInfo();
      if(mood != null && mood.mood_id != 0) {
        moodIcon.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mood.mood_name)) {
          moodName.setTextColor(0xFF9175E8);
          moodName.setText(mood.mood_name);
        } else {
          moodName.setTextColor(0xFF222222);
          moodName.setText("");
        }
        Glide.with(moodIcon.getContext()).load(mood.mood_url).into(moodIcon);
        publishInfo.mood_id = mood.mood_id;
      }
      if(isVideo) {
        imageGrid.showVideoPreview(videoPath, firstFramePath);
      } else {
        imageGrid.setImageInfo(mediaInfo);
      }

      // The tip is shown only until the user dismisses it once; its scale-in starts 500 ms after
      // the layout becomes visible.
      if(UserPrefs.isHelpNotShown(getContext(), "publishPageAddRecordTipsFlag")) {
        tipsLayout.setVisibility(View.VISIBLE);
        tipsView.postDelayed(new Runnable() {
          @Override
          public void run() {
            tipsView.scaleIn(0.5F, 1);
          }
        }, 500L);
      }
    }
    // Recomputes the button after either branch, because restored media or voice can make the post
    // sendable.
    updatePublishState();
  }

  /**
   * Accepts a picked location or falls back to the hidden state. A null bean or flag -100, which
   * is also the default when the stateCode extra is missing, marks the location invalid.
   */
  public void setLocation(LocationBean bean, int publicInfoFlag) {
    if (bean == null || publicInfoFlag == -100) {
      locationIcon.setImageResource(DrawableIds.publish_location_normal);
      locationName.setTextColor(0xFF000000);
      locationName.setText(StringRes2.location_hidden);
      locationValid = false;
      return;
    }
    locationValid = true;
    // If reading the coordinates throws, the trace is printed and the previous coordinate strings
    // stay in place.
    try {
      latitude = String.valueOf(bean.getLatitude());
      longitude = String.valueOf(bean.getLongitude());
    } catch (Exception e) {
      e.printStackTrace();
    }
    poiName = bean.getPoiName();
    address = bean.getAddress();

    boolean isLocationNameNull = ViewUtils.isBlank(poiName);

    if (!isLocationNameNull) {
      String cityName = "";
      // The city is prepended only when it differs from the POI name, with no separator. For
      // example, city "Hangzhou" and POI "West Lake" give "HangzhouWest Lake", while city equal to
      // POI gives just the POI.
      if (bean.getCity() != null && !bean.getCity().equals(poiName)) {
        cityName = bean.getCity() + "" + poiName;
      } else {
        cityName = poiName;
      }
      locationIcon.setImageResource(DrawableIds.publish_location_selected);
      locationName.setTextColor(0xFF9175E8);
      locationName.setText(cityName);
    } else {
      // A blank POI name marks the location invalid even though its coordinates were stored.
      locationIcon.setImageResource(DrawableIds.publish_location_normal);
      locationName.setTextColor(0xFF000000);
      locationName.setText(StringRes2.location_name_empty);
      locationValid = false;
    }
  }

  /**
   * Only RESULT_OK results are handled, and each branch reads extras from data. After any handled
   * result the send button is rechecked.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(resultCode == Activity.RESULT_OK) {
      if (requestCode == 13) {
        // The album result decides between video and images. Choosing images clears the video
        // fields so publish does not take the video branch.
        isVideo = data.getBooleanExtra("isVideo", false);
        if (!isVideo) {
          ArrayList<Media> medias = (ArrayList<Media>) data.getSerializableExtra("check_imgs");
          firstFramePath = null;
          videoPath = null;
          imageGrid.setImageInfo(medias);
        } else {
          firstFramePath = data.getStringExtra("firstFramePath");
          videoPath = data.getStringExtra("videoUrl");
          imageGrid.showVideoPreview(videoPath, firstFramePath);
        }

      } else if (requestCode == 501) {
        // A missing stateCode defaults to -100, which setLocation treats as no location.
        int publicInfoFlag = data.getIntExtra("stateCode", -100);
        LocationBean bean = (LocationBean) data.getSerializableExtra("location");
        setLocation(bean, publicInfoFlag);

      } else if(requestCode == 8007) {
        // Posts event 8015 to SocialCenterManager and reloads the mood through the presenter.
        SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(null, 8015));
        presenter.loadMood();

      } else if(requestCode == 1000) {
        // nothing to do for the mood picker result

      } else if (requestCode == 502) {
        String topic = data.getStringExtra("topic");
        insertTopic(topic);

      } else if (requestCode == 503) {
        ArrayList<Media> medias = (ArrayList<Media>) data.getSerializableExtra("result_imgs");
        imageGrid.setImageInfo(medias);

      } else if (requestCode == 504) {
        // The recorded file's duration arrives as a long and is narrowed to int for the recorder.
        String path = data.getStringExtra("path");
        long duration = data.getLongExtra("duration", 0L);
        recorder.setRecordedFile(path, (int) duration);
      }
      updatePublishState();
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(ResourceIds.fragment_publish, null);
  }

  /**
   * The order matters: views first, then state that fills them, then the presenter, which relies
   * on the mood set by restoreState.
   */
  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
    restoreState(savedInstanceState);
    initPresenter();

    presenter.loadRecommendTopics();
  }

  /**
   * A null list is treated as empty, so the adapter is cleared; every topic title starts
   * unselected.
   */
  @Override
  public void showTopics(ArrayList<TopicSearchInfo> topics) {
    if (topics != null) {
      topics.size();
    }

    ArrayList<PublishRecommendTopicAdapter.RecommendTopic> tmp = new ArrayList<>();
    for (TopicSearchInfo topic : topics == null ? new ArrayList<TopicSearchInfo>() : topics) {
      tmp.add(new PublishRecommendTopicAdapter.RecommendTopic(topic.title, false));
    }

    topicAdapter.setTopics(tmp);
    topicAdapter.notifyDataSetChanged();
  }

  /**
   * In video mode the video fields are saved; otherwise the grid's current image list is saved.
   * restoreState reads the same keys.
   */
  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    outState.putString(recordPathKey, voicePath);
    outState.putInt(recordDurationKey, voiceDuration);
    if(isVideo) {
      outState.putBoolean(isVideoKey, isVideo);
      outState.putString(videoUrlKey, videoPath);
      outState.putString(firstFramePathKey, firstFramePath);
    } else {
      outState.putSerializable(photosKey, imageGrid.getImages());
    }
    super.onSaveInstanceState(outState);
  }

  /**
   * Detaches the presenter, releases the recorder and player, drops the text watcher and
   * unregisters from EventBus to pair with initViews.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if(presenter != null) {
      presenter.detachView();
    }
    if(recorder != null) {
      recorder.release();
    }
    if (voicePlayer != null) {
      voicePlayer.stop();
    }
    if(contentEdit != null) {
      contentEdit.removeTextChangedListener(textWatcher);
      textWatcher = null;
      contentEdit = null;
    }
    EventBus.getDefault().unregister(this);
  }

  /**
   * Playback stops when the fragment leaves the foreground, but only while the player is
   * displayed.
   */
  @Override
  public void onPause() {
    super.onPause();
    if(voicePlayer != null && voicePlayer.isShown()) {
      voicePlayer.stop();
    }
  }

  /**
   * Takes the grid's media list as params[0] and re-encodes each image into a new file before
   * publishing. A spinner that cannot be cancelled blocks input until onPostExecute.
   */
  class ImageProcessTask extends AsyncTask<Object, Void, Boolean> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(PublishFragment.this.getActivity());
      progressDialog.setMessage("正在生成发布信息...");
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // A failure while dismissing is caught and printed, so the result is still acted on.
      super.onPostExecute(result);
      try {
        if(progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Success publishes. Failure shows a toast and leaves the screen open so the user can remove
      // the missing images.
      if(result) {
        publish();
      } else {
        ToastUtils.show(PublishFragment.this.getActivity(), "部分图片无法找到，请删除再上传", Toast.LENGTH_SHORT);
      }

    }

    @Override
    protected Boolean doInBackground(Object... params) {
      ArrayList<Media> medias = (ArrayList<Media>) params[0];
      // Reset before any check, so a previous attempt's items never leak into this one.
      processedImages = new ArrayList<>();
      // Null or empty input yields false.
      if(medias == null || medias.size() <= 0) {
        return false;
      }
      for (int i = 0; i < medias.size(); i++) {
        Media media = medias.get(i);
        File file = new File(media.path);
        // The first missing file stops processing and returns false, leaving the list partly
        // filled.
        if(!file.exists()) {
          return false;
        }
        // Each image is decoded at its measured size, saved under a timestamped path, and recorded
        // with the decoded bitmap's width and height before the bitmap is recycled.
        Point2 imageSize2 = ViewUtils.getImageSize(PublishFragment.this.getActivity(), media.path);
        Bitmap bitmap = Utils.DecodeFinalImage(true, PublishFragment.this.getActivity(), media.path, imageSize2.x, imageSize2.y);
        ImageItem item = new ImageItem();
        item.path = ViewUtils.saveBitmapWithTimestamp(bitmap);
        item.width = bitmap.getWidth();
        item.height = bitmap.getHeight();
        processedImages.add(item);
        bitmap.recycle();
      }
      return true;
    }
  }

  private void finishPublish() {
  }
}
