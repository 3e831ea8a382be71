/*
 * Lets the user pick a mood from a three-column grid and, when opened for publishing, go on to a
 * publish flow that carries that mood. In onCreate the is_publish extra sets isPublishMode. After
 * that, initViews builds the grid and schedules the entrance animation, bindListeners wires up
 * taps, and initPresenter attaches a MoodPresenter. Tapping a grid item asks the presenter to like
 * that mood, and the presenter reports back through showLikedMood or showMood. Every exit goes
 * through onBackPressed: the back button, system back, showMood and a returned media result.
 * onBackPressed plays animateOut, which finishes the activity with RESULT_OK.
 */
package com.elnenor.socialitylib.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.ActivityRouter;
import app.dialog.AnimUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.router.ActivityRoutes;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.discovery.MoodAESource;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.discovery.adapter.MoodAdapter;
import com.elnenor.socialitylib.discovery.view.MoodPresenter;
import com.elnenor.socialitylib.discovery.view.MoodView;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.util.recyclerviewanim.BounceItemAnimator;
import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MoodActivity extends BaseActivityV2 implements MoodView, View.OnClickListener {

  /**
   * Compared with the code passed to onActivityResult; results that carry any other request code
   * are ignored.
   */
  private final int requestCode = 100;
  private MoodAdapter adapter;
  /**
   * Gives grid items horizontal offsets that even out across columns, plus vertical gaps. The span
   * count is read from the GridLayoutManager that initViews installs.
   */
  RecyclerView.ItemDecoration spacingDecoration = new RecyclerView.ItemDecoration() {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      int horizontalSpacing = ViewUtils.scaleToScreenWidth(28);
      int verticalSpacing = ViewUtils.scaleToScreenWidth(20);
      RecyclerView.LayoutManager manager = parent.getLayoutManager();
      int count = 0;
      if (manager instanceof GridLayoutManager) {
        count = ((GridLayoutManager) manager).getSpanCount();
      }
      int pos = parent.getChildAdapterPosition(view);
      // Worked example with 3 spans and spacing h. Column 0 gets left h and right h/3. Column 1
      // gets 2h/3 on each side. Column 2 gets left h/3 and right h. Every item's side offsets add
      // up to 4h/3, and two neighbours leave h between them (h/3 + 2h/3), the same as the outer
      // margins.
      int index = pos % count;
      outRect.left = horizontalSpacing - (horizontalSpacing * index / count);
      outRect.right = horizontalSpacing * (index + 1) / count;
      // Only the first row gets a top offset; after that, each row is separated once by its bottom
      // offset.
      if (pos < count) outRect.top = verticalSpacing;
      outRect.bottom = verticalSpacing;
    }

  };
  private ImageView backButton;
  /**
   * 标志是否之前 是为了发布心情而进入
   */
  private boolean isPublishMode;
  /**
   * Set only by showLikedMood in publish mode. If present, it is sent along with the publish
   * event.
   */
  private MoodInfo selectedMood;
  private Context context;
  private RelativeLayout publishButton;
  private LottieAnimationView moodAnimation;
  private RelativeLayout overlay;
  private LinearLayout frontPanel;
  private LinearLayout backPanel;
  private RecyclerView moodList;
  private MoodPresenter presenter;
  private TextView tipText;

  /**
   * Flips in two stages. First the front panel fades to 0.3 and shrinks to 0.8 over 150 ms. When
   * that ends, the front panel is hidden and the back panel is shown, growing from the same 0.8
   * scale with an overshoot so the swap looks continuous.
   */
  private void flipPanels() {
    ObjectAnimator animator0 = ObjectAnimator.ofFloat(frontPanel, "alpha", 1f, 0.3f);
    ObjectAnimator animator1 = ObjectAnimator.ofFloat(frontPanel, "scaleX", 1f, 0.8f);
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(frontPanel, "scaleY", 1f, 0.8f);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.setDuration(150);
    animatorSet.playTogether(animator0, animator1, animator2);
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.start();
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        frontPanel.setVisibility(View.INVISIBLE);
        backPanel.setVisibility(View.VISIBLE);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(backPanel, "alpha", 0.3f, 1f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(backPanel, "scaleX", 0.8f, 1f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(backPanel, "scaleY", 0.8f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(150);
        animatorSet.playTogether(animator3, animator4, animator5);
        animatorSet.setInterpolator(new OvershootInterpolator(2));
        animatorSet.start();
      }
    });
  }

  /**
   * Animates from the current offsets back to zero, so frontPanel and backButton must already be
   * shifted (initViews does this). The overlay is made visible before its fade starts.
   */
  private void animateIn() {
    overlay.setVisibility(View.VISIBLE);
    Animator animator0 = AnimUtils.fadeAnimator(overlay, true);
    Animator animator1 = ObjectAnimator.ofFloat(frontPanel, "alpha", 0f, 1f);
    Animator animator2 = ObjectAnimator.ofFloat(frontPanel, "translationY", frontPanel.getTranslationY(), 0);
    Animator animator3 = ObjectAnimator.ofFloat(backButton, "translationY", backButton.getTranslationY(), 0);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(animator0, animator1, animator2, animator3);
    animatorSet.setDuration(350);
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.start();
  }

  private void animateOut() {
    // Each view slides down by its own bottom coordinate while fading, which carries it below its
    // laid-out position.
    ObjectAnimator animator0 = ObjectAnimator.ofFloat(frontPanel, "translationY", 0, frontPanel.getBottom());
    ObjectAnimator animator1 = ObjectAnimator.ofFloat(backPanel, "translationY", 0, backPanel.getBottom());
    ObjectAnimator animator2 = ObjectAnimator.ofFloat(backButton, "translationY", 0, backButton.getBottom());
    ObjectAnimator animator3_1 = ObjectAnimator.ofFloat(frontPanel, "alpha", 1f, 0);
    ObjectAnimator animator3_2 = ObjectAnimator.ofFloat(backPanel, "alpha", 1f, 0);
    ObjectAnimator animator3_3 = ObjectAnimator.ofFloat(backButton, "alpha", 1f, 0);
    Animator animator4 = AnimUtils.fadeAnimator(overlay, false);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(animator4, animator3_1, animator3_2, animator3_3, animator0, animator1, animator2);
    animatorSet.setDuration(300);
    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    animatorSet.start();
    animatorSet.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // The activity finishes only when the animation ends, so the exit animation is seen.
        // Passing zero transitions stops a system animation from playing on top of it.
        setResult(Activity.RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
      }
    });
  }

  /**
   * Maps the nine known mood ids to a Lottie json asset and its image folder. Any other id returns
   * a MoodAESource whose fields stay as its constructor left them.
   */
  private MoodAESource getMoodSource(int moodid) {
    MoodAESource info = new MoodAESource();
    switch (moodid) {
      case 10001:
        info.assetName = "mood/big/b1kaixin.json";
        info.imageAssetsFolder = "mood/big/imagesb1";
        break;
      case 10002:
        info.assetName = "mood/big/b2diluo.json";
        info.imageAssetsFolder = "mood/big/imagesb2";
        break;
      case 10003:
        info.assetName = "mood/big/b3xinfen.json";
        info.imageAssetsFolder = "mood/big/imagesb3";
        break;
      case 10004:
        info.assetName = "mood/big/b4manzu.json";
        info.imageAssetsFolder = "mood/big/imagesb4";
        break;
      case 10005:
        info.assetName = "mood/big/b5gudan.json";
        info.imageAssetsFolder = "mood/big/imagesb5";
        break;
      case 10006:
        info.assetName = "mood/big/b6pingjing.json";
        info.imageAssetsFolder = "mood/big/imagesb6";
        break;
      case 10007:
        info.assetName = "mood/big/b7ganga.json";
        info.imageAssetsFolder = "mood/big/imagesb7";
        break;
      case 10008:
        info.assetName = "mood/big/b8jiaolv.json";
        info.imageAssetsFolder = "mood/big/imagesb8";
        break;
      case 10009:
        info.assetName = "mood/big/b9zhaukuang.json";
        info.imageAssetsFolder = "mood/big/imagesb9";
        break;
    }
    return info;
  }

  /**
   * Opens the mood page through the router in a new task, passing ispublish as the is_publish
   * extra that onCreate reads.
   */
  public static void startMoodPublish(Context context, boolean ispublish) {
    Map<String, Object> params = new HashMap<>();
    params.put("is_publish", ispublish);
    ActivityRouter.startWithFlags(context, ActivityRoutes.MOOD_PAGE, params, -1, Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  private void routeSelectedImages(ArrayList<Media> data) {
    data.get(0).isVideo();
    Map<String, Object> params = new HashMap<>();
    // Image selections are always routed with isVideo false and the media list under
    // checkPictureInfos.
    params.put("isVideo", false);
    params.put("checkPictureInfos", data);
    ActivityRouter.start(context, ActivityRoutes.PUBLISH_PAGE, params);
  }

  private void routeSelectedVideo(Intent data) {
    Map<String, Object> params = new HashMap<>();
    // The video path and first-frame path are copied from the result Intent's extras.
    params.put("videoUrl", data.getStringExtra("videoUrl"));
    params.put("isVideo", true);
    params.put("firstFramePath", data.getStringExtra("firstFramePath"));
    ActivityRouter.start(context, ActivityRoutes.PUBLISH_PAGE, params);
  }

  @Override
  public void showError(String error) {
    ToastUtils.show(context, error, Toast.LENGTH_SHORT);
  }

  /**
   * Both buttons shrink to 0.9 while touched and share this activity's onClick. Grid taps go to
   * the presenter, which reports back through showLikedMood.
   */
  public void bindListeners() {
    backButton.setOnTouchListener(ViewUtils.scaleOnTouch(0.9f));
    publishButton.setOnTouchListener(ViewUtils.scaleOnTouch(0.9f));
    backButton.setOnClickListener(this);
    publishButton.setOnClickListener(this);
    adapter.setOnItemClickListener(new MoodAdapter.MoodItemClickListener() {
      @Override
      public void onItemClick(View v, MoodInfo mood) {
        presenter.likeMood(mood);
      }
    });
  }

  public void initPresenter() {
    presenter = new MoodPresenter(context);
    presenter.attachView(this);
  }

  public void initViews() {
    overlay = findViewById(IdRes2.mood_overlay);
    // Kept gone until animateIn makes it visible.
    overlay.setVisibility(View.GONE);

    frontPanel = findViewById(IdRes2.mood_front_panel);
    RelativeLayout.LayoutParams frontPanelParams = (RelativeLayout.LayoutParams)frontPanel.getLayoutParams();
    frontPanelParams.width = ViewUtils.scaleToScreenWidth(670);
    frontPanel.setLayoutParams(frontPanelParams);


    backPanel = findViewById(IdRes2.mood_back_panel);
    RelativeLayout.LayoutParams backPanelParams = (RelativeLayout.LayoutParams)backPanel.getLayoutParams();
    backPanelParams.width = ViewUtils.scaleToScreenWidth(670);
    backPanelParams.height = ViewUtils.scaleToScreenWidth(728);
    backPanel.setLayoutParams(backPanelParams);

    moodAnimation = findViewById(IdRes2.mood_animation);
    tipText = findViewById(IdRes2.mood_tip_text);
    publishButton = findViewById(IdRes2.mood_publish_button);

    moodList = findViewById(IdRes2.mood_list);
    moodList.setItemAnimator(new BounceItemAnimator());
    moodList.addItemDecoration(spacingDecoration);
    // Three columns; the spacing decoration's per-column math reads this span count.
    moodList.setLayoutManager(new GridLayoutManager(context, 3));
    adapter = new MoodAdapter(context);
    moodList.setAdapter(adapter);

    backButton = findViewById(IdRes2.mood_back_button);
    // After 100 ms, both views are pushed down by 30 screen-scaled units, and animateIn then
    // slides them back up to zero.
    overlay.postDelayed(new Runnable() {
      @Override
      public void run() {
        frontPanel.setTranslationY(ViewUtils.scaleToScreenWidth(30));
        backButton.setTranslationY(ViewUtils.scaleToScreenWidth(30));
        animateIn();
      }
    }, 100);
  }

  @Override
  public void showMood(MoodInfo info) {
    // Broadcasts the mood to EventBus subscribers under MOOD_INFO. Outside publish mode the page
    // then closes; in publish mode it stays open.
    EventBus.getDefault().post(new EventMessage(EventId.MOOD_INFO, info));
    if (!isPublishMode) onBackPressed();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The closing animation starts first, and the publish page is routed right after. The isVideo
    // extra chooses between the serialized image list under check_imgs and the video extras.
    if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
      onBackPressed();
      if (!data.getBooleanExtra("isVideo", false)) {
        ArrayList<Media> checkedData = (ArrayList<Media>)data.getSerializableExtra("check_imgs");
        routeSelectedImages(checkedData);
      } else {
        routeSelectedVideo(data);
      }
    }
  }

  @Override
  public void onBackPressed() {
    animateOut();
  }

  @Override
  public void onClick(View v) {
    if (v == backButton) {
      onBackPressed();
    } else if (v == publishButton) {
      // Publishing is blocked, with a toast, while a voice call is active.
      if (VoiceCallManager.getInstance(context).isInCall()) {
        ToastUtils.show(context, context.getResources().getString(StringRes2.in_voice_call_tip), Toast.LENGTH_SHORT);
        return;
      }
      Map<String, Object> info = new HashMap<>();
      info.put("context", context);
      if (selectedMood != null) info.put("moodinfo", selectedMood);
      // Sends the request to SocialCenterManager as event 8010. It carries this context and, if a
      // mood was liked, the selected mood.
      SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(info, 8010));
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIds.activity_mood);
    StatusBarUtil.applyStyle(this);
    // Order matters here. The context must be set before initViews, which uses it for the grid's
    // layout manager and adapter. bindListeners in turn needs the adapter that initViews creates.
    this.context = this;
    if (getIntent() != null) {
      isPublishMode = getIntent().getBooleanExtra("is_publish", false);
    }
    initViews();
    bindListeners();
    initPresenter();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The presenter is detached first so its callbacks stop reaching this view. The remaining
    // steps clear Glide's memory cache and remove the grid's decoration and listeners.
    presenter.detachView();
    Glide.get(context).clearMemory();
    if (moodAnimation != null) moodAnimation.clearAnimation();
    moodList.removeItemDecoration(spacingDecoration);
    moodList.clearOnScrollListeners();
    moodList.clearOnChildAttachStateChangeListeners();
    adapter.setOnItemClickListener(null);
  }

  @Override
  public void showLikedMood(MoodInfo mood) {
    // Moods are reloaded in either mode. Only in publish mode does the code keep the mood, release
    // the visible holders, fill in the tip, loop the mood's Lottie animation forever and flip to
    // the back panel.
    if (mood == null) return;
    presenter.loadMood();
    if (isPublishMode) {
      selectedMood = mood;
      adapter.releaseHolders(moodList);
      SpannableStringBuilder ssb = new SpannableStringBuilder();
      ssb.append("今日有");
      // sameCount is formatted by ViewUtils and coloured 0xff1d1d1d inside the tip sentence.
      ssb.append(ViewUtils.colorText(ViewUtils.formatCount(mood.sameCount), 0xff1d1d1d));
      ssb.append("人和你心情相同，快来分享此刻动态，发现新的朋友吧");
      tipText.setText(ssb);
      MoodAESource source = getMoodSource(mood.mood_id);
      moodAnimation.setAnimation(source.assetName);
      moodAnimation.setImageAssetsFolder(source.imageAssetsFolder);
      moodAnimation.setVisibility(View.VISIBLE);
      moodAnimation.setRepeatCount(ValueAnimator.INFINITE);
      moodAnimation.playAnimation();
      flipPanels();
    }
  }
}
