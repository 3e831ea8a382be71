/*
 * Profile editing screen. It shows a MineInfo passed in the intent, lets the user change each
 * field through sub-pages or pickers, and hands every change to MineEditPresenter, which submits
 * them together on save. Most rows open a page through ActivityRouter under a request code.
 * onActivityResult then updates mineInfo, the row text and a completeness percentage, which moves
 * by progressStep when a field goes between empty and filled. AvatarView media slots are filled
 * from camera, picker or clip pages; processNewMedia adds a preview item and starts an upload, and
 * onUploadSuccess records the uploaded item. An enabled saveButton marks the screen as changed,
 * and onSaveSuccess returns the updated MineInfo to the caller.
 */
package com.elnenor.socialitylib.mineedit;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import app.res.AnimRes2;
import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.geometry.Point2;
import app.ui.listener.DismissListener;
import app.permission.PermissionHelper;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.AnimUtils;
import app.social.core.util.ConstellationUtils;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.stat.StatHelper;

import cn.garmevio.imagecore.ImageProcessJni;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.EditPetList;
import com.elnenor.socialitylib.bean.mine.HotChatPostParams;
import com.elnenor.socialitylib.bean.mine.HotChatTopic;
import com.elnenor.socialitylib.bean.mine.JobsInfo;
import com.elnenor.socialitylib.bean.mine.LocationInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineCatInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.mine.TradeInfo;
import com.elnenor.socialitylib.chat.custom.CameraLauncher;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.mine.view.MineInfoView;
import com.elnenor.socialitylib.mineedit.adapter.OnItemClickListener;
import com.elnenor.socialitylib.mineedit.mvp.MineEditPresenter;
import com.elnenor.socialitylib.mineedit.mvp.MineEditView;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;
import com.elnenor.socialitylib.toolspage.VideoClipActivity;
import com.elnenor.socialitylib.ui.widget.AvatarView;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.PopupHelper;
import com.elnenor.socialitylib.ui.widget.datepicker.HeightPickerView;
import com.elnenor.socialitylib.ui.widget.datepicker.PickerDateView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves as the presenter's MineEditView, so the presenter calls back onSaveSuccess, hideLoading,
 * onUploadSuccess and onUploadFailed. A single onClick handles the header buttons, the profile
 * rows and the capture popup options by comparing the clicked view with each field, or its id with
 * an IdRes2 value.
 */
public class MineEditActivity extends BaseActivityV2 implements View.OnClickListener, MineEditView {
    Context context;
    /**
     * Slot that the next upload or retry goes to. It is set from the tapped AvatarView item, or to
     * the current list length when media comes through the add button. processNewMedia,
     * uploadAvatarImage and onUploadSuccess all read it, and slot 0 uploads under the "avatar"
     * scene while every other slot uses "media".
     */
    private int avatarIndex;
    private MineEditPresenter presenter;

    private TextView progressText;
    private ImageView saveSpinner;// loading动画
    private TextView backButton;// 返回按钮
    private TextView saveButton;// 保存按钮
    private LinearLayout nicknameRow;
    private RelativeLayout loadingLayer;
    private TextView nicknameText;
    private LinearLayout birthdayRow;
    private LinearLayout progressRow;
    private View petRow;
    private View signatureRow;
    private TextView petSummary;
    private TextView signatureSummary;
    private TextView birthdayText;
    private TextView constellationText;
    private View addMediaView;
    private NestedScrollView scrollView;
    AvatarView avatarView;

    private TextView recordVideoOption;// 录制视频
    private TextView takePhotoOption;// 拍照
    private PopupWindow optionsPopup;

    private MineInfo mineInfo;
    private MineInfoView mineInfoView;
    /**
     * progress is the completeness value, kept as a float and moved by progressStep. lastProgress
     * is where the percentage text animation last ended, and the next animation starts from it.
     */
    private float lastProgress;
    private float progress;
    /**
     * Output paths that CameraLauncher returns when a capture starts. The results for request
     * codes 17 and 10001 check that these files exist before opening a clip page.
     */
    private String photoFilePath;
    private String videoFilePath;
    /**
     * Cover path, first-frame path and local preview path of the item being uploaded. They are set
     * from a video clip result or from the item being retried, and onUploadSuccess reads them
     * again, so a later upload overwrites what an earlier one set.
     */
    private String photoUrl;
    private String rawPhotoUrl;
    private String localPhotoUrl;
    /**
     * Output ratios from the video clip page, copied into each new or retried MediaData. Only the
     * video clip result and the retry path set them, so a photo added later carries whatever
     * values were last set.
     */
    private float ratioW;
    private float ratioH;
    /**
     * True from a save tap until onSaveSuccess or hideLoading. While it is set, the scroll view
     * swallows taps and shakes the save controls.
     */
    private boolean isSaving;
    /**
     * Set when the loaded profile's displayConfig already has infoPerfectDisplay. The progress row
     * is then hidden and animateProgress returns at once.
     */
    private boolean infoPerfect;
    /**
     * placeholderColor is the grey for a row that shows its label as a placeholder;
     * filledTextColor is used once a row has a real value.
     */
    private int placeholderColor;
    private int filledTextColor;

    private final int itemTypeAvatar = 0x0;
    /**
     * Photo and video values are stored as MediaData.type and also as the retryCount of the main
     * UploadTask. onUploadSuccess reads that back as a tag: 1 for the photo or cover, 2 for the
     * video, 3 for a video's raw frame.
     */
    private final int itemTypePhoto = 0x1;
    private final int itemTypeVideo = 0x2;
    private final int itemTypeExtra = 0x3;
    private final int itemTypeLast = 0x4;
    /**
     * Uploaded MediaData keyed by the slot index it was uploaded to. Deleting a slot drops its
     * entry, and a non-empty map sets the AVATAR2OPUS result extra.
     */
    private SparseArray<MediaData> mediaMap = new SparseArray<>();
    /**
     * Share of the percentage that one field contributes. Counting from zero, nineteen steps round
     * to 100 and eighteen steps round to 95.
     */
    private float progressStep = 5.263158f;
    /**
     * Created on the activity's thread during construction and used by DelayedReopenClickListener
     * to reopen the avatar sheet. onDestroy removes its pending callbacks.
     */
    Handler uiHandler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        placeholderColor = 0xffb2b2b2;
        filledTextColor = getResources().getColor(ColorRes2.filledText);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The content and the header are inflated without a parent and placed by hand in a
        // RelativeLayout: the header at the top with a scaled fixed height, the scroll view below
        // it, and a hidden full-size loadingLayer over both.
        View scrollContent = inflater.inflate(ResourceIds.mineEditContent, null);
        View headerView = inflater.inflate(ResourceIds.mineEditHeader, null);
        // The id is set by hand because the scroll view's BELOW rule refers to IdRes2.headerView;
        // without it the scroll view would not sit under the header.
        headerView.setId(IdRes2.headerView);

        scrollView = new NestedScrollView(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                // While a save runs, an ACTION_UP is intercepted, so it goes to the scroll view
                // instead of the tapped child and no row click fires. Other events, and every
                // event when not saving, pass through as usual.
                if (isSaving && event.getAction() == MotionEvent.ACTION_UP) {
                    playShakeAnimation();
                    return true;
                }
                return super.onInterceptTouchEvent(event);
            }
        };
        scrollView.setBackgroundColor(0xffffffff);
        scrollView.addView(scrollContent);

        RelativeLayout rootFrame = new RelativeLayout(context);
        RelativeLayout.LayoutParams lpWrapper =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        ViewUtils.scaleToScreenWidth(90));
        rootFrame.addView(headerView, lpWrapper);
        // 组装父布局
        lpWrapper = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpWrapper.addRule(RelativeLayout.BELOW, IdRes2.headerView);
        rootFrame.addView(scrollView, lpWrapper);
        // 加载动画
        loadingLayer = new RelativeLayout(context);
        loadingLayer.setVisibility(View.GONE);
        // Added last so it draws above the header and the scroll view when made visible.
        rootFrame.addView(loadingLayer,
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));


        // setContentView must come before initViews, because every findViewById there looks up the
        // tree installed here.
        setContentView(rootFrame);

        StatusBarUtil.fitStatusBarLight(this);
        // The presenter must exist before bindListeners, since the listeners call it. showMineInfo
        // runs last because it fills the views and starts the progress animation on progressText.
        initViews();
        loadMineInfoFromIntent();
        initPresenter();
        bindListeners();

        showMineInfo(mineInfo);
    }

    /**
     * Shakes saveButton and saveSpinner with one shared animation. When the shake ends, the spin
     * animation is started again on saveSpinner, because startAnimation replaced the spin with the
     * shake.
     */
    private void playShakeAnimation() {
        // 控件晃动
        Animation animation = AnimUtils.shakeAnim(context);
        saveButton.startAnimation(animation);
        saveSpinner.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                saveSpinner.startAnimation(ViewUtils.createDefaultSpinAnimation());
            }
        });
    }

    /**
     * Uses the MineInfo serialized under "MINEINFO". If there is none, it starts from an empty
     * MineInfo with an empty user_info, so later code can write fields without a null check on
     * user_info.
     */
    private void loadMineInfoFromIntent() {
        MineInfo passedInfo = (MineInfo) getIntent().getSerializableExtra("MINEINFO");

        if (passedInfo != null) {
            mineInfo = passedInfo;
        } else {
            mineInfo = new MineInfo();
            mineInfo.user_info = new MineBaseInfo();
        }
    }

    public void initViews() {
        backButton = findViewById(IdRes2.backButton);
        saveSpinner = findViewById(IdRes2.saveSpinner);
        ViewUtils.tintImage(saveSpinner, getResources().getColor(ColorRes2.activeText));
        saveButton = findViewById(IdRes2.saveButton);
        // The save button is visible but disabled. The first change enables it and turns its text
        // active, and onBackPressed uses that enabled state as the unsaved-changes flag.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);

        progressText = findViewById(IdRes2.progressText);
        progressRow = findViewById(IdRes2.progressRow);

        petRow = findViewById(IdRes2.petRow);
        signatureRow = findViewById(IdRes2.signatureRow);
        petSummary = findViewById(IdRes2.petSummary);
        signatureSummary = findViewById(IdRes2.signatureSummary);

        mineInfoView = findViewById(IdRes2.mineInfoView);

        avatarView = findViewById(IdRes2.avatarView);
        GridLayout mediaContent = findViewById(IdRes2.mediaLayout);
        // On API 24 and later, the avatar grid is laid out again 20 ms after creation.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            avatarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    avatarView.requestLayout();
                }
            }, 20);
        }
        // Caps the grid at six items. The add-media handler tells the next page whether six are
        // already present.
        avatarView.setMaxItemCount(6);
        avatarView.setRootView(mediaContent);

        addMediaView = findViewById(IdRes2.addMediaView);
        // The add-media view stays visible only when ViewUtils.isStandardFlavor() is true, so its
        // click path runs only in that case.
        if (!ViewUtils.isStandardFlavor()) {
            addMediaView.setVisibility(View.GONE);
        }

        nicknameRow = findViewById(IdRes2.nicknameRow);
        nicknameText = findViewById(IdRes2.nicknameText);
        birthdayRow = findViewById(IdRes2.birthdayRow);
        birthdayText = findViewById(IdRes2.birthdayText);
        constellationText = findViewById(IdRes2.constellationText);
    }

    public void initPresenter() {
        presenter = new MineEditPresenter(context);
        presenter.attachView(this);
    }

    public void bindListeners() {
        backButton.setOnTouchListener(ViewUtils.createPressTouchListener(0.8f));
        saveButton.setOnTouchListener(ViewUtils.createPressTouchListener(0.8f));
        // Sends each new vertical scroll offset to avatarView; the null check guards a callback
        // arriving without the view.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                if (avatarView != null) {
                    avatarView.setScrollDistance(scrollY);
                }
            }
        });
        // Reordering media counts as a change, so it enables save and sends the whole reordered
        // list to the presenter.
        avatarView.setOnItemChangeListener(new AvatarView.ItemChangeListener() {

            @Override
            public void onItemMoved(int from, int to) {
                if (!saveButton.isEnabled()) {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(getResources().getColor(ColorRes2.activeText));
                }
                presenter.setMedia(avatarView.getImageList());
            }
        });
        avatarView.setOnItemClickListener(new AvatarView.ItemClickListener() {
            @Override
            public void onItemClick(View v, final int index, final boolean hasItem) {
                // The tapped slot is stored before the menu opens, because the upload, retry and
                // result paths read avatarIndex rather than the index captured here.
                avatarIndex = index;
                showAvatarMenu(index, hasItem);
            }
        });
        mineInfoView.tagsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, final int position) {
                // A tag item tap opens the tag editing page under request code 12, with the tapped
                // position and the current categories. Case 12 in onActivityResult reads the
                // result.
                HashMap<String, Object> params = new HashMap<>();
                params.put("TAGS_TYPE", getString(StringRes2.tagsType));
                params.put("POSITON", position);
                params.put("LIST", mineInfoView.tagCategories);
                ActivityRouter.open(context, ActivityRoutes.tagEditPage, params, 12);
            }
        });
        // Every view registered below goes to onClick(View), which tells them apart by identity or
        // by id.
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        mineInfoView.signatureEditRow.setOnClickListener(this);
        mineInfoView.basicInfoEditRow.setOnClickListener(this);
        addMediaView.setOnClickListener(this);
        petRow.setOnClickListener(this);
        signatureRow.setOnClickListener(this);
        mineInfoView.jobsEditRow.setOnClickListener(this);
        mineInfoView.interestEditRow.setOnClickListener(this);
        mineInfoView.photoEditRow.setOnClickListener(this);
        mineInfoView.emotionEditRow.setOnClickListener(this);
        mineInfoView.tradeEditRow.setOnClickListener(this);
        mineInfoView.statureEditRow.setOnClickListener(this);
        mineInfoView.contactEditRow.setOnClickListener(this);
        mineInfoView.petEditRow.setOnClickListener(this);
        mineInfoView.locationEditRow.setOnClickListener(this);
        mineInfoView.schoolEditRow.setOnClickListener(this);
        mineInfoView.topicContainer.setOnClickListener(this);
        mineInfoView.addTopicButton.setOnClickListener(this);
        mineInfoView.addTagButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are handled. Each request code matches one passed to
        // ActivityRouter.open or CameraLauncher in this class. Most cases update the shown text
        // and progress first, then mineInfo, then the presenter.
        if (resultCode == RESULT_OK) {
            // Makes sure mineInfo and user_info exist before any case writes into them.
            if (mineInfo == null) {
                mineInfo = new MineInfo();
                mineInfo.user_info = new MineBaseInfo();
            } else if (mineInfo.user_info == null) {
                mineInfo.user_info = new MineBaseInfo();
            }
            String info = null;
            // Any successful result counts as a change and enables saving, including capture
            // results that only open a clip page.
            if (!saveButton.isEnabled()) {
                saveButton.setEnabled(true);
                saveButton.setTextColor(getResources().getColor(ColorRes2.activeText));
            }

            switch (requestCode) {
                case 0://修改昵称
                    info = data.getStringExtra("DEFAULT");
                    // The old nickname is passed before the field is overwritten, so
                    // updateFieldAndProgress can tell empty-to-filled from a plain change.
                    updateFieldAndProgress(nicknameText, getString(StringRes2.nicknameLabel), info, mineInfo.user_info.nickname);
                    mineInfo.user_info.nickname = info;
                    presenter.putUserInfo("nickname", mineInfo.user_info.nickname);
                    break;
                case 1://位置
                    LocationInfo locationInfo = (LocationInfo) data.getSerializableExtra("LOCATIONINFO");
                    // A null location puts the label back and clears both location fields, taking
                    // one step off progress. The presenter then receives location_id 0.
                    if (locationInfo == null) {
                        progress -= progressStep;
                        animateProgress(progress);
                        setFieldText(mineInfoView.locationView, getString(StringRes2.locationLabel), placeholderColor);
                        mineInfo.user_info.location_name = null;
                        mineInfo.user_info.location_id = null;
                    } else {
                        updateFieldAndProgress(mineInfoView.locationView, getString(StringRes2.locationLabel), locationInfo.location_name, mineInfo.user_info.location_name);
                        mineInfo.user_info.location_name = locationInfo.location_name;
                        mineInfo.user_info.location_id = locationInfo.location_id;
                    }
                    presenter.putUserInfo("location_id", locationInfo == null ? 0 : locationInfo.location_id);
                    break;
                case 2://行业
                    TradeInfo tradeInfo = (TradeInfo) data.getSerializableExtra("TRADE");
                    // A null trade puts the label back and takes one step off. The null is still
                    // stored on user_info and sent to the presenter.
                    if (tradeInfo == null) {
                        progress -= progressStep;
                        animateProgress(progress);
                        setFieldText(mineInfoView.tradeView, getString(StringRes2.tradeLabel), placeholderColor);
                    } else {
                        // The old trade name is read with a null guard, so a first selection
                        // counts as empty-to-filled and adds a step.
                        updateFieldAndProgress(mineInfoView.tradeView, getString(StringRes2.tradeLabel), tradeInfo.trade_name, mineInfo.user_info.trade == null ? null : mineInfo.user_info.trade.trade_name);
                    }
                    mineInfo.user_info.trade = tradeInfo;
                    presenter.setTrade(tradeInfo);
                    break;
                case 3://工作
                    JobsInfo jobsInfo = (JobsInfo) data.getSerializableExtra("JOBS");
                    if (jobsInfo == null) {
                        progress -= progressStep;
                        animateProgress(progress);
                        setFieldText(mineInfoView.jobsView, getString(StringRes2.jobLabel), placeholderColor);
                    } else {
                        updateFieldAndProgress(mineInfoView.jobsView, getString(StringRes2.jobLabel), jobsInfo.jobs_name, mineInfo.user_info.jobs == null ? null : mineInfo.user_info.jobs.jobs_name);
                    }
                    mineInfo.user_info.jobs = jobsInfo;
                    presenter.setJobs(jobsInfo);
                    break;
                case 4://学历
                    info = data.getStringExtra("TYPE_NAME");
                    // The id defaults to 0 when the extra is absent and is stored and sent as a
                    // string. Cases 7, 8, 9 and 16 follow the same pattern.
                    int eduId = data.getIntExtra("TYPE_ID", 0);
                    updateFieldAndProgress(mineInfoView.eduLevelView, getString(StringRes2.eduLevelLabel), info, mineInfo.user_info.edu_level);
                    mineInfo.user_info.edu_level_id = String.valueOf(eduId);
                    mineInfo.user_info.edu_level = info;
                    presenter.putUserInfo("edu_level_id", mineInfo.user_info.edu_level_id);
                    break;
                case 5://学校
                    info = data.getStringExtra("TYPE_NAME");
                    updateFieldAndProgress(mineInfoView.schoolView, getString(StringRes2.schoolLabel), info, mineInfo.user_info.school);
                    mineInfo.user_info.school = info;
                    presenter.putUserInfo("graduate_institutions", mineInfo.user_info.school);
                    break;
                case 7:// 体型
                    info = data.getStringExtra("TYPE_NAME");
                    int bodyType = data.getIntExtra("TYPE_ID", 0);
                    updateFieldAndProgress(mineInfoView.bodyStampView, getString(StringRes2.bodyStampLabel), info, mineInfo.user_info.body_stamp_name);
                    mineInfo.user_info.body_stamp_id = String.valueOf(bodyType);
                    mineInfo.user_info.body_stamp_name = info;
                    presenter.putUserInfo("body_stamp_id", String.valueOf(bodyType));
                    break;
                case 8://月度等级
                    info = data.getStringExtra("TYPE_NAME");
                    int gradeType = data.getIntExtra("TYPE_ID", 0);
                    updateFieldAndProgress(mineInfoView.monthlyGradeView, getString(StringRes2.monthlyGradeLabel), info, mineInfo.user_info.monthly_grade_name);
                    mineInfo.user_info.monthly_grade = String.valueOf(gradeType);
                    mineInfo.user_info.monthly_grade_name = info;
                    presenter.putUserInfo("monthly_grade", String.valueOf(gradeType));
                    break;
                case 9://感情状况
                    info = data.getStringExtra("TYPE_NAME");
                    int emotionType = data.getIntExtra("TYPE_ID", 0);
                    updateFieldAndProgress(mineInfoView.emotionView, getString(StringRes2.emotionLabel), info, mineInfo.user_info.emotion_name);
                    mineInfo.user_info.emotion_id = String.valueOf(emotionType);
                    mineInfo.user_info.emotion_name = info;
                    presenter.putUserInfo("emotion_id", String.valueOf(emotionType));
                    break;
                case 10://个性签名
                    info = data.getStringExtra("TYPE_NAME");
                    updateFieldAndProgress(mineInfoView.extraInfoView, getString(StringRes2.signatureLabel), info, mineInfo.user_info.signature);
                    // Both views are updated before the signature is overwritten, because the
                    // progress update reads the old value.
                    setFieldText(signatureSummary, TextUtils.isEmpty(info) ? getString(StringRes2.signatureLabel) : info, TextUtils.isEmpty(info) ? placeholderColor : filledTextColor);
                    mineInfo.user_info.signature = info;
                    presenter.putUserInfo("signature", mineInfo.user_info.signature);
                    break;
                case 11://宠物
                    ArrayList<EditPetList> pets = (ArrayList<EditPetList>) data.getSerializableExtra("LIST");
                    if (pets != null && pets.size() > 0) {
                        StringBuilder petsInfo = new StringBuilder();
                        // Joins pet names with a newline and none after the last, so names A and B
                        // give "A\nB". The same text fills both pet rows.
                        for (int j = 0; j < pets.size(); j++) {
                            if (j == pets.size() - 1) {
                                petsInfo.append(pets.get(j).pet_name);
                            } else {
                                petsInfo.append(pets.get(j).pet_name).append("\n");
                            }
                        }
                        // A step is added only when the previous pet list was null or empty;
                        // replacing one list with another leaves progress unchanged.
                        if (mineInfo.user_info.pet == null || mineInfo.user_info.pet.size() <= 0) {
                            progress += progressStep;
                            animateProgress(progress);
                        }
                        setFieldText(mineInfoView.petView, petsInfo.toString(), filledTextColor);
                        setFieldText(petSummary, petsInfo.toString(), filledTextColor);
                        mineInfo.user_info.pet = pets;
                    } else {
                        // A null or empty result shows the empty-pet text on both rows, stores
                        // null and always takes one step off.
                        setFieldText(mineInfoView.petView, getString(StringRes2.petEmpty), placeholderColor);
                        setFieldText(petSummary, getString(StringRes2.petEmpty), placeholderColor);
                        mineInfo.user_info.pet = null;
                        progress -= progressStep;
                        animateProgress(progress);
                    }
                    presenter.setPets(mineInfo.user_info.pet);
                    break;
                case 12:// 添加标签
                    ArrayList<MineCatInfo> list = (ArrayList<MineCatInfo>) data.getSerializableExtra("LIST");
                    boolean showMyOneTags = false;
                    // Checks whether any returned category has sub-tags, then whether any current
                    // category has them.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).sub_tag_list != null && list.get(i).sub_tag_list.size() > 0) {
                            showMyOneTags = true;
                            break;
                        }
                    }
                    boolean showMyTwoTags = false;
                    for (int i = 0; i < mineInfoView.tagCategories.size(); i++) {
                        if (mineInfoView.tagCategories.get(i).sub_tag_list != null && mineInfoView.tagCategories.get(i).sub_tag_list.size() > 0) {
                            showMyTwoTags = true;
                            break;
                        }
                    }
                    // Going from no sub-tags to some adds one step, and the reverse takes one off.
                    // If both lists have sub-tags, or neither does, progress stays the same,
                    // though animateProgress still runs.
                    if (showMyOneTags && !showMyTwoTags) {
                        progress += progressStep;
                    } else if (!showMyOneTags && showMyTwoTags) {
                        progress -= progressStep;
                    }
                    animateProgress(progress);
                    // The shared list is cleared and refilled rather than replaced, then the
                    // adapter is told to redraw.
                    mineInfoView.tagCategories.clear();
                    mineInfoView.tagCategories.addAll(list);
                    mineInfoView.tagsAdapter.notifyDataSetChanged();
                    // The first two categories become user_tags.my and the rest become
                    // my_interests, sent with 0 and 1 respectively. subList(0, 2) needs at least
                    // two categories in the result.
                    mineInfo.user_tags.my.clear();
                    mineInfo.user_tags.my.addAll(list.subList(0, 2));
                    mineInfo.user_tags.my_interests.clear();
                    mineInfo.user_tags.my_interests.addAll(list.subList(2, list.size()));
                    // 更新标签
                    presenter.setTags(mineInfo.user_tags.my, 0);
                    presenter.setTags(mineInfo.user_tags.my_interests, 1);
                    break;
                case 14://保存交友话题
                    ArrayList topicList = (ArrayList<HotChatTopic>) data.getSerializableExtra("LIST");
                    HotChatPostParams params = new HotChatPostParams();
                    params.private_topic_list = new ArrayList<>();
                    params.common_topic_ids = new ArrayList<>();
                    // One step is added when topics go from none to some compared with
                    // mineInfo.topic, and one is removed for the reverse; any other change leaves
                    // progress as it was.
                    if (topicList != null && topicList.size() > 0 && (mineInfo.topic == null || mineInfo.topic.size() <= 0)) {
                        progress += progressStep;
                        animateProgress(progress);
                    } else if ((topicList == null || topicList.size() <= 0) && mineInfo.topic != null && mineInfo.topic.size() > 0) {
                        progress -= progressStep;
                        animateProgress(progress);
                    }
                    // A null result loops over an empty list. Topics whose is_private is "1" send
                    // their text, and the rest send topic_id parsed to an Integer.
                    for (HotChatTopic topic : topicList == null ? new ArrayList<HotChatTopic>() : (ArrayList<HotChatTopic>) topicList) {
                        if ("1".equals(topic.is_private)) {//1 个人-私密
                            params.private_topic_list.add(topic.topic_content);
                        } else {
                            params.common_topic_ids.add(Integer.valueOf(topic.topic_id));
                        }
                    }
                    mineInfo.topic = topicList;
                    mineInfoView.setTopics(topicList);
                    presenter.setHotChatTopics(params);
                    break;
                case 15://编辑交友态度
                    info = data.getStringExtra("FAVORITE_OBJECT");
                    // The old value passed on is the label for the current setting, which is never
                    // empty. So this case can remove a step when info is empty but can never add
                    // one.
                    String infoDefault = getString((mineInfo.user_info.favorite_object == mineInfo.user_info.sex)
                            ? StringRes2.sameSexLabel
                            : StringRes2.oppositeSexLabel);
                    updateFieldAndProgress(mineInfoView.favoriteView, getString(StringRes2.suffixLabel), TextUtils.isEmpty(info) ? null : (info + getString(StringRes2.suffixLabel)), infoDefault);
                    // Example: with sex 1, choosing the same-sex label stores 1 and any other text
                    // stores 2. With sex 0, favorite_object is left as it was.
                    if (mineInfo.user_info.sex != 0) {
                        int oppositeSex = mineInfo.user_info.sex == 1 ? 2 : 1;
                        mineInfo.user_info.favorite_object =
                                getString(StringRes2.sameSexLabel).equals(info)
                                        ? mineInfo.user_info.sex
                                        : oppositeSex;
                    }
                    // Becomes true once favorite_object is non-zero. After that, the
                    // addTopicButton handler refuses another edit and only shows a toast.
                    mineInfo.user_info.is_change_favorite_object =
                            (mineInfo.user_info.favorite_object == 0) ? false : true;
                    presenter.putUserInfo("sex_orientation", mineInfo.user_info.favorite_object);
                    break;
                case 16:// 编辑交友目标
                    int purposeId = data.getIntExtra("TYPE_ID", 0);

                    String purpose = data.getStringExtra("TYPE_NAME");
                    updateFieldAndProgress(mineInfoView.intendedUseView, getString(StringRes2.suffixLabel), TextUtils.isEmpty(purpose) ? null : purpose + getString(StringRes2.suffixLabel), mineInfo.user_info.intended_use);
                    mineInfo.user_info.intended_use_id = String.valueOf(purposeId);
                    mineInfo.user_info.intended_use = purpose;
                    presenter.putUserInfo("intended_use_id", mineInfo.user_info.intended_use_id);
                    break;
                case 17://拍照完成
                    // The data intent is not read here. The path saved in photoFilePath when the
                    // capture started is checked and sent to the clip page under request code 18.
                    if (!TextUtils.isEmpty(photoFilePath) &&
                            new File(photoFilePath).exists()) {
                        final String path = photoFilePath;
                        HashMap<String, Object> clipParams = new HashMap<>();
                        clipParams.put(ImageClipAvtivity.clipPathKey, path.toString());
                        ActivityRouter.open(context, ActivityRoutes.imageClipPage, clipParams, 18);
                    }
                    break;
                case 18://图片裁剪完成
                    // The clipped image path comes back under outPathKey and is added as a photo
                    // in slot avatarIndex. A missing file only shows a toast.
                    info = data.getStringExtra(ImageClipAvtivity.outPathKey);
                    if (!TextUtils.isEmpty(info) &&
                            new File(info).exists()) {
                        processNewMedia(info, itemTypePhoto);
                    } else {
                        ToastUtils.show(context, "文件已经被删除", Toast.LENGTH_SHORT);
                    }
                    break;
                case 21://视频裁剪完成
                    // Returns without handling anything when the video clip result has no data.
                    if (data == null) {
                        return;
                    }
                    info = data.getStringExtra(VideoClipActivity.videoPathKey);
                    if (!TextUtils.isEmpty(info) &&
                            new File(info).exists()) {
                        // These fields must be set before processNewMedia, which reads them for
                        // the new video item and its extra upload files.
                        rawPhotoUrl = data.getStringExtra(VideoClipActivity.firstFramePathKey);
                        photoUrl = data.getStringExtra(VideoClipActivity.path34Key);
                        ratioW = data.getFloatExtra(VideoClipActivity.outputRateXKey, 0);
                        ratioH = data.getFloatExtra(VideoClipActivity.outputRateYKey, 0);

                        processNewMedia(info, itemTypeVideo);
                    } else {
                        ToastUtils.show(context, "文件已经被删除", Toast.LENGTH_SHORT);
                    }
                    break;
                case 22:// 编辑公司
                    info = data.getStringExtra("TYPE_NAME");
                    updateFieldAndProgress(mineInfoView.companyView, getString(StringRes2.companyLabel), info, mineInfo.user_info.company);
                    mineInfo.user_info.company = info;
                    presenter.putUserInfo("company", mineInfo.user_info.company);
                    break;
                case 8002://选择的图片、视频
                    if (data != null) {
                        // The path is read under userIdKey and the type under tokenKey. An image
                        // type goes to the clip page (18), a video type goes to the video clip
                        // page (21), and any other type is ignored.
                        String path = data.getStringExtra(SocialCenterExtras.userIdKey);
                        String type = data.getStringExtra(SocialCenterExtras.tokenKey);

                        if (!TextUtils.isEmpty(path) &&
                                !TextUtils.isEmpty(type) &&
                                new File(path).exists()) {
                            if (type.equals(SocialCenterExtras.imageTypeKey)) {
                                HashMap<String, Object> clipParams = new HashMap<>();
                                clipParams.put(ImageClipAvtivity.clipPathKey, path);
                                ActivityRouter.open(context, ActivityRoutes.imageClipPage, clipParams, 18);
                            } else if (type.equals(SocialCenterExtras.videoTypeKey)) {
                                HashMap<String, Object> clipParams = new HashMap<>();
                                clipParams.put(VideoClipActivity.videoUriKey, path);
                                ActivityRouter.open(context, ActivityRoutes.videoClipPage, clipParams, 21);
                            }
                        }
                    }
                    break;
                case 8003://选择的图片、视频
                    if (data != null) {
                        String path = data.getStringExtra(SocialCenterExtras.userIdKey);
                        String type = data.getStringExtra(SocialCenterExtras.tokenKey);

                        if (!TextUtils.isEmpty(path) &&
                                !TextUtils.isEmpty(type) &&
                                new File(path).exists()) {
                            // Items added this way are appended. With three items in the list, for
                            // example, the clipped media goes into slot 3.
                            avatarIndex = avatarView.getImageList().size();
                            if (type.equals(SocialCenterExtras.imageTypeKey)) {
                                HashMap<String, Object> clipParams = new HashMap<>();
                                clipParams.put(ImageClipAvtivity.clipPathKey, path);
                                ActivityRouter.open(context, ActivityRoutes.imageClipPage, clipParams, 18);
                            } else if (type.equals(SocialCenterExtras.videoTypeKey)) {
                                HashMap<String, Object> clipParams = new HashMap<>();
                                clipParams.put(VideoClipActivity.videoUriKey, path);
                                ActivityRouter.open(context, ActivityRoutes.videoClipPage, clipParams, 21);
                            }
                        }
                    }
                    break;
                case 10001://录制视频
                    // The recorded file at videoFilePath, set when recording started, is sent to
                    // the video clip page under request code 21.
                    if (!TextUtils.isEmpty(videoFilePath) &&
                            new File(videoFilePath).exists()) {
                        String path = videoFilePath;
                        HashMap<String, Object> clipParams = new HashMap<>();
                        clipParams.put(VideoClipActivity.videoUriKey, path);
                        ActivityRouter.open(context, ActivityRoutes.videoClipPage, clipParams, 21);
                    }
                    break;
            }
        }
    }

    /**
     * Opens the picker under request code 21, so case 21 handles its result, reading videoPathKey.
     */
    public void openVideoPicker() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_PICKER_TYPE", "video/*");
        params.put("KEY_PICKER_MODE", 1);
        ActivityRouter.open(context, ActivityRoutes.mediaPickerPage, params, 21);
    }

    /**
     * Opens the picker under request code 18, so case 18 handles its result as a clipped image.
     */
    public void openImagePicker() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("KEY_PICKER_TYPE", "image/*");
        params.put("KEY_PICKER_MODE", 1);
        ActivityRouter.open(context, ActivityRoutes.mediaPickerPage, params, 18);
    }

    private void animateProgress(float progressVal) {
        if (infoPerfect) {
            return;
        }
        // Reaching 100 after rounding creates a displayConfig with infoPerfectDisplay set. The
        // save handler passes it to presenter.setFrontNotice.
        if (Math.round(progressVal) >= 100) {
            mineInfo.displayConfig = new MineInfo.DisplayConfig();
            mineInfo.displayConfig.infoPerfectDisplay = true;
        }
        // Animates whole numbers from the rounded lastProgress to the rounded target and writes
        // each value with a "%" sign.
        ValueAnimator animator = ValueAnimator.ofInt(Math.round(lastProgress), Math.round(progressVal));
        // The cast applies to the absolute difference before the multiply. One step of 5.263
        // becomes 5 and gives 750 ms; two steps of 10.53 become 10 and give 1500 ms, which is
        // capped at 1000.
        long duration = (long) Math.abs(progressVal - lastProgress) * 150;
        duration = (duration > 1000) ? 1000 : duration;
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                progressText.setText(animator.getAnimatedValue().toString() + "%");
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Stores the field progress when the animation ends, not progressVal. An animation
                // started before the previous one ends therefore starts from the older
                // lastProgress.
                lastProgress = progress;
            }
        });
        animator.start();
    }

    private void submitChanges() {
        presenter.submitInfo();
    }

    /**
     * For an empty new value, one step is removed if the old value was set, and the label is shown
     * as a grey placeholder.
     * For a non-empty new value, one step is added only if the old value was empty. Replacing one
     * value with another leaves progress unchanged.
     */
    private void updateFieldAndProgress(TextView textView, String label, String newValue, String oldValue) {
        if (TextUtils.isEmpty(newValue)) {
            if (!TextUtils.isEmpty(oldValue)) {
                progress -= progressStep;
            }
            setFieldText(textView, label, placeholderColor);
        } else {
            if (TextUtils.isEmpty(oldValue)) {
                progress += progressStep;
            }
            setFieldText(textView, newValue, filledTextColor);
        }
        // Example: going from "A" to empty with progress at 52.63 gives 47.37 and a grey label;
        // going from empty to "B" gives 57.89.
        animateProgress(progress);
    }

    private void finishWithResult() {
        // Posts event 8008 with the edited MineInfo to SocialCenterManager, then returns it as a
        // result. AVATAR2OPUS is true while any upload recorded in mediaMap is still present.
        SocialCenterManager.getInstance().handleEvent(new EventMessage(mineInfo, 8008));
        Intent intent = new Intent();
        intent.putExtra("MINEINFO", mineInfo);
        intent.putExtra("AVATAR2OPUS", mediaMap.size() > 0);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(AnimRes2.enterAnim, AnimRes2.exitAnim);
    }

    /**
     * If avatarView.canDrag(index) is false, the menu offers "重发", which uploads the slot's item
     * again, plus change-avatar for slot 0 or delete for any other slot. Otherwise a stat event is
     * logged and the photo/video action sheet is filled directly. The sheet opens anchored on
     * scrollView.
     */
    private void showAvatarMenu(final int index, final boolean hasItem) {
        final BottomMenuPopup sheet = new BottomMenuPopup(context);
        if (!avatarView.canDrag(index)) {
            sheet.addItem("重发", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaData data = avatarView.getItem(index);
                    if (data != null) {
                        uploadAvatarImage(data);
                    }
                    sheet.dismiss();
                }
            });
            // Slot 0 has no delete here. Change-avatar dismisses this sheet, and
            // DelayedReopenClickListener opens a new action sheet 400 ms later.
            if (index == 0) {
                sheet.addItem(getString(StringRes2.changeAvatar),
                        false, new DelayedReopenClickListener(this, sheet, index, hasItem));
            } else {
                sheet.addItem(getString(StringRes2.delete),
                        true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A delete counts as a change. The slot is removed from avatarView
                                // and from mediaMap under the same index, and the remaining list
                                // is sent to the presenter.
                                if (!saveButton.isEnabled()) {
                                    saveButton.setEnabled(true);
                                    saveButton.setTextColor(getResources().getColor(ColorRes2.activeText));
                                }
                                avatarView.removeItem(index);
                                if (mediaMap.get(index) != null) {
                                    mediaMap.delete(index);
                                }
                                presenter.setMedia(avatarView.getImageList());
                                sheet.dismiss();
                            }
                        });
            }
        } else {
            StatHelper.onEventRes(context, StringRes2.eventAvatarChange);
            showAvatarActionSheet(index, hasItem, sheet);
        }
        sheet.show(scrollView);
    }

    /**
     * Package-private so ReopenSheetTask can call it. Slot 0 or an empty slot gets a header and
     * three capture or pick options; a filled slot other than 0 gets delete only.
     */
    final void showAvatarActionSheet(final int index, final boolean hasItem, final BottomMenuPopup sheet) {
        if (index == 0 || !hasItem) {
            sheet.addHeaderView(LayoutInflater.from(context)
                    .inflate(
                            ResourceIds.avatarMenuHeader, null));
            String option1 = getString(StringRes2.takePhoto);
            String option2 = getString(StringRes2.pickPhoto);
            String option3 = getString(StringRes2.pickVideo);
            sheet.addViewItem(buildMenuItem(option1, index),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sheet is dismissed before the camera check, which may show a
                            // permission request or the capture popup.
                            sheet.dismiss();
                            checkCameraAndOpen();
                        }
                    });
            sheet.addViewItem(buildMenuItem(option2, index),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openImagePicker();
                            sheet.dismiss();
                        }
                    });
            sheet.addViewItem(buildMenuItem(option3, index),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openVideoPicker();
                            sheet.dismiss();
                        }
                    });
        } else {
            sheet.addItem(getString(StringRes2.delete),
                    true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sheet.dismiss();
                            if (!saveButton.isEnabled()) {
                                saveButton.setEnabled(true);
                                saveButton.setTextColor(getResources().getColor(ColorRes2.activeText));
                            }
                            avatarView.removeItem(index);
                            if (mediaMap.get(index) != null) {
                                mediaMap.delete(index);
                            }
                            presenter.setMedia(avatarView.getImageList());
                        }
                    });
        }
    }

    /**
     * Only slot 0 shows the avatarHint subtitle; for any other slot the subtitle is hidden.
     */
    private View buildMenuItem(String title, int index) {
        View item = LayoutInflater.from(context)
                .inflate(ResourceIds.avatarMenuItem, null);
        TextView itemTitle = item.findViewById(IdRes2.itemTitle);
        TextView itemSubtitle = item.findViewById(IdRes2.itemSubtitle);
        itemTitle.setText(title);
        if (index == 0) {
            itemSubtitle.setText(getResources().getString(StringRes2.avatarHint));
            itemSubtitle.setVisibility(View.VISIBLE);
        } else {
            itemSubtitle.setVisibility(View.GONE);
        }
        return item;
    }

    private void showPopupMenu() {
        // Created once and reused. onShow binds the two option views to this activity's onClick,
        // so takePhotoOption and recordVideoOption stay null until the popup first shows, and
        // before then they match no clicked view.
        if (optionsPopup == null) {
            optionsPopup = PopupHelper.createPopup(this,
                    ResourceIds.capturePopup,
                    true, android.R.style.Animation_Dialog, new PopupHelper.PopupListener() {
                        @Override
                        public void onShow(View view) {
                            takePhotoOption = view.findViewById(IdRes2.takePhotoId);
                            recordVideoOption = view.findViewById(IdRes2.recordVideoId);
                            takePhotoOption.setOnClickListener(MineEditActivity.this);
                            recordVideoOption.setOnClickListener(MineEditActivity.this);
                        }

                        @Override
                        public void onDismiss() {
                        }
                    });
        }
        PopupHelper.showPopupAtGravity(this, optionsPopup, Gravity.CENTER, 0.5f);
    }

    @Override
    public void onBackPressed() {
        StatHelper.onEventRes(context, StringRes2.eventBack);
        // An enabled save button means unsaved changes, so a confirm dialog runs first. Either way
        // the activity finishes without setting a result; only the confirmed path applies the
        // custom transition.
        if (saveButton.isEnabled()) {
            DialogUtils.showConfirmCancelDialog(context, scrollView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(AnimRes2.enterAnim, AnimRes2.exitAnim);
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            onBackPressed();
        } else if (view == saveButton) {
            StatHelper.onEventRes(context, StringRes2.eventSave);
            // Saving is blocked with a tips dialog until every media item has uploaded. After that
            // it marks the save as running, shows the spinner and loading layer, sends
            // displayConfig when progress is at 100, and submits.
            if (!avatarView.allUploaded()) {
                DialogUtils.showSimpleTipsDialog(context, scrollView);
            } else {
                isSaving = true;
                saveSpinner.setVisibility(View.VISIBLE);
                saveSpinner.startAnimation(ViewUtils.createDefaultSpinAnimation());
                loadingLayer.setVisibility(View.VISIBLE);
                if (Math.round(progress) >= 100) {
                    presenter.setFrontNotice(mineInfo.displayConfig);
                }
                submitChanges();
            }
        } else if (view == addMediaView) {
            // Works only when no drag is in progress. The event 8003 result comes back through
            // case 8003, and the flag tells the next page whether six items are already present.
            if (avatarView.isDragIdle()) {
                HashMap<String, Object> args = new HashMap<>();
                args.put("context", context);
                args.put(SocialCenterExtras.strategyStateExtra, (avatarView.getAllImageSize() >= 6));
                SocialCenterManager.getInstance().handleEvent(new EventMessage(args, 8003));
            }
        } else if (view.getId() == IdRes2.nicknameRow) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.editNicknameTitle));
            params.put("DEFAULT", mineInfo.user_info.nickname);
            params.put("HINT", getString(StringRes2.nicknameHint));
            // Opens the nickname editor under request code 0, prefilled with the current nickname.
            ActivityRouter.open(context, ActivityRoutes.nicknameEditPage, params, 0);
        } else if (view.getId() == IdRes2.locationRow) {
            HashMap<String, Object> params = new HashMap<>();
            if (mineInfo.user_info != null) {
                params.put("CHECKITEM", mineInfo.user_info.location_name);
            }
            ActivityRouter.open(context, ActivityRoutes.locationPage, params, 1);
        } else if (view.getId() == IdRes2.birthdayRow) {
            final PickerDateView dateView = new PickerDateView(context);
            // A stored year that is non-empty and not "0" preloads the stored date, parsed with
            // Integer.parseInt; otherwise the picker starts at a fixed default date.
            if (mineInfo != null &&
                    mineInfo.user_info != null &&
                    !TextUtils.isEmpty(mineInfo.user_info.birthday_year) &&
                    !"0".equals(mineInfo.user_info.birthday_year)) {
                dateView.setCyclic(false)
                        .setDate(Integer.parseInt(mineInfo.user_info.birthday_year), Integer.parseInt(mineInfo.user_info.birthday_month), Integer.parseInt(mineInfo.user_info.birthday_day));
            } else {
                dateView.setCyclic(false)
                        .setDate(1996, 1, 1);
            }
            CallbackPopup datePopup = new CallbackPopup(this);
            dateView.setDateListener(new PickerDateView.DateSelectListener() {
                @Override
                public void onDateSelected(int year, int month, int day) {
                    if (mineInfo.user_info == null) {
                        mineInfo.user_info = new MineBaseInfo();
                    }
                    // A stored year that is empty or "0" counts as the field going from empty to filled.
                    if (TextUtils.isEmpty(mineInfo.user_info.birthday_year) ||
                            "0".equals(mineInfo.user_info.birthday_year)) {
                        progress += progressStep;
                        animateProgress(progress);
                    }
                    mineInfo.user_info.birthday_year = String.valueOf(year);
                    mineInfo.user_info.birthday_month = String.valueOf(month);
                    mineInfo.user_info.birthday_day = String.valueOf(day);
                    // The constellation comes from the month and day and is stored, shown and sent
                    // along with the three date parts. Month and day are shown without zero
                    // padding.
                    String constellation = ConstellationUtils.getConstellation(month, day);
                    mineInfo.user_info.constellation = constellation;
                    constellationText.setText(constellation);
                    setFieldText(birthdayText, year + "-" + month + "-" + day, filledTextColor);
                    presenter.putUserInfo("birthday_year", mineInfo.user_info.birthday_year);
                    presenter.putUserInfo("birthday_month", mineInfo.user_info.birthday_month);
                    presenter.putUserInfo("birthday_day", mineInfo.user_info.birthday_day);
                    presenter.putUserInfo("constellation", mineInfo.user_info.constellation);
                    if (!saveButton.isEnabled()) {
                        saveButton.setEnabled(true);
                        saveButton.setTextColor(getResources().getColor(ColorRes2.activeText));
                    }
                }

            });
            dateView.setOnViewActionCallBack(new DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            datePopup.show2(view, dateView);
        } else if (view == mineInfoView.jobsEditRow) {//行业
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.tradeTitle));
            if (mineInfo.user_info.trade != null && !TextUtils.isEmpty(mineInfo.user_info.trade.trade_name)) {
                params.put("CHECKITEM", mineInfo.user_info.trade.trade_name);
            }
            ActivityRouter.open(context, ActivityRoutes.tradePage, params, 2);
        } else if (view == mineInfoView.interestEditRow) {//工作
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.jobsTitle));
            if (mineInfo.user_info.jobs != null && !TextUtils.isEmpty(mineInfo.user_info.jobs.jobs_name)) {
                params.put("CHECKITEM", mineInfo.user_info.jobs.jobs_name);
            }
            ActivityRouter.open(context, ActivityRoutes.jobsPage, params, 3);
        } else if (view == mineInfoView.photoEditRow) {//公司
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.companyTitle));
            params.put("DEFAULT", mineInfo.user_info.company);
            params.put("HINT", "公司简称");
            ActivityRouter.open(context, ActivityRoutes.companyEditPage, params, 22);
        } else if (view == mineInfoView.emotionEditRow) {//学历
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.eduTitle));
            params.put("VISIBILITY", View.GONE);
            if (!TextUtils.isEmpty(mineInfo.user_info.edu_level)) {
                params.put("CHECKITEM", mineInfo.user_info.edu_level);
            }
            ActivityRouter.open(context, ActivityRoutes.eduLevelPage, params, 4);
        } else if (view == mineInfoView.tradeEditRow) {//学校
            HashMap<String, Object> params = new HashMap<>();
            if (!TextUtils.isEmpty(mineInfo.user_info.school)) {
                params.put("DEFAULT", mineInfo.user_info.school);
            }
            ActivityRouter.open(context, ActivityRoutes.schoolPage, params, 5);
        } else if (view == mineInfoView.contactEditRow) {//体型
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.bodyStampTitle));
            params.put("VISIBILITY", View.GONE);
            if (!TextUtils.isEmpty(mineInfo.user_info.body_stamp_name)) {
                params.put("CHECKITEM", mineInfo.user_info.body_stamp_name);
            }
            ActivityRouter.open(context, ActivityRoutes.bodyStampPage, params, 7);
        } else if (view == mineInfoView.petEditRow) {//月度等级
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.monthlyGradeTitle));
            params.put("VISIBILITY", View.GONE);
            if (!TextUtils.isEmpty(mineInfo.user_info.monthly_grade_name)) {
                params.put("CHECKITEM", mineInfo.user_info.monthly_grade_name);
            }
            ActivityRouter.open(context, ActivityRoutes.monthlyGradePage, params, 8);
        } else if (view == mineInfoView.locationEditRow) {//感情状况
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.emotionTitle));
            params.put("VISIBILITY", View.GONE);
            if (!TextUtils.isEmpty(mineInfo.user_info.emotion_name)) {
                params.put("CHECKITEM", mineInfo.user_info.emotion_name);
            }
            ActivityRouter.open(context, ActivityRoutes.emotionPage, params, 9);
        } else if (view == mineInfoView.schoolEditRow) {//个性签名
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.signatureTitle));
            params.put("DEFAULT", mineInfo.user_info.signature);
            params.put("HINT", "填写扩列宣言很重要哦(`･ω･´)ゞ");
            ActivityRouter.open(context, ActivityRoutes.signatureEditPage, params, 10);
        } else if (view == mineInfoView.signatureEditRow) {//宠物
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.petTitle));
            params.put("LIST", mineInfo.user_info.pet);
            ActivityRouter.open(context, ActivityRoutes.petEditPage, params, 11);
        } else if (view == mineInfoView.statureEditRow) {//身高
            final HeightPickerView heightView = new HeightPickerView(context);
            // With no stature stored, the picker starts at 170; otherwise the stored string is
            // parsed with Integer.parseInt.
            if (TextUtils.isEmpty(mineInfo.user_info.stature)) {
                heightView.setCyclic(false)
                        .setSelectedHeight(170);
            } else {
                heightView.setCyclic(false)
                        .setSelectedHeight(Integer.parseInt(mineInfo.user_info.stature));
            }
            heightView.setHeightListener(new HeightPickerView.HeightSelectListener() {
                @Override
                public void onHeightSelected(int height) {
                    if (!saveButton.isEnabled()) {
                        saveButton.setEnabled(true);
                        saveButton.setTextColor(getResources().getColor(ColorRes2.activeText));
                    }
                    setFieldText(mineInfoView.statureView, height + "cm", filledTextColor);
                    if (mineInfo.user_info == null) {
                        mineInfo.user_info = new MineBaseInfo();
                    }
                    // A stature that is empty or "0" counts as empty, so the first selection adds
                    // a step. Later selections only replace the value.
                    if (TextUtils.isEmpty(mineInfo.user_info.stature) ||
                            "0".equals(mineInfo.user_info.stature)) {
                        progress += progressStep;
                        animateProgress(progress);
                    }
                    mineInfo.user_info.stature = String.valueOf(height);
                    presenter.putUserInfo("stature", mineInfo.user_info.stature);
                }
            });
            heightView.setOnViewActionCallBack(new DismissListener() {
                @Override
                public void onDismiss() {
                }
            });
            CallbackPopup popup = new CallbackPopup(context);
            popup.show2(view, heightView);
        } else if (view == mineInfoView.topicContainer) {//交友话题
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", context.getString(StringRes2.topicTitle));
            params.put("LIST", mineInfo.topic);
            ActivityRouter.open(context, ActivityRoutes.topicEditPage, params, 14);
        } else if (view == mineInfoView.addTopicButton) {//交友态度
            // The favorite-object page opens only while is_change_favorite_object is false,
            // preselecting the label for the current setting. Once it is true, only a toast is
            // shown.
            if (!mineInfo.user_info.is_change_favorite_object) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("PAGETITLE", context.getString(StringRes2.favoriteTitle));
                params.put("CHECKITEM", getString((mineInfo.user_info.favorite_object == mineInfo.user_info.sex)
                        ? StringRes2.sameSexLabel
                        : StringRes2.oppositeSexLabel));
                params.put("VISIBILITY", View.GONE);
                ActivityRouter.open(context, ActivityRoutes.favoriteObjectPage, params, 15);
            } else {
                ToastUtils.show(context, "每月只能修改一次", Toast.LENGTH_SHORT);
            }

        } else if (view == mineInfoView.addTagButton) {//编辑交友目标
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", context.getString(StringRes2.intendedUseTitle));
            params.put("CHECKITEM", mineInfo.user_info.intended_use);
            params.put("VISIBILITY", View.GONE);
            ActivityRouter.open(context, ActivityRoutes.intendedUsePage, params, 16);
        } else if (view == petRow) {//编辑宠物
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.petTitle));
            params.put("LIST", mineInfo.user_info.pet);
            ActivityRouter.open(context, ActivityRoutes.petEditPage, params, 11);
        } else if (view == signatureRow) {//编辑个性签名
            HashMap<String, Object> params = new HashMap<>();
            params.put("PAGETITLE", getString(StringRes2.signatureTitle));
            params.put("DEFAULT", mineInfo.user_info.signature);
            params.put("HINT", "填写扩列宣言很重要哦(`･ω･´)ゞ");
            ActivityRouter.open(context, ActivityRoutes.signatureEditPage, params, 10);
        } else if (view == takePhotoOption) {//拍照
            // Taking a photo dismisses the popup before launching the camera, while recording a
            // video launches first and dismisses afterwards.
            optionsPopup.dismiss();
            launchPhotoCapture();
        } else if (view == recordVideoOption) {//录制视频
            launchVideoCapture();
            optionsPopup.dismiss();
        }
    }

    /**
     * Turns a local photo or clipped video into an upload. It builds an UploadBatch, adds a
     * preview MediaData at avatarIndex, and hands the batch to the presenter; onUploadSuccess
     * finishes the item.
     */
    private void processNewMedia(String fileNameInfo, int media) {
        AliyunUploader.UploadBatch uploadBatch = new AliyunUploader.UploadBatch();
        uploadBatch.files = new ArrayList<>();
        UploadTask task = new UploadTask();
        task.fileKey = fileNameInfo;
        // The main file's retryCount holds the media type, 1 or 2, which onUploadSuccess reads
        // back as the file's tag.
        task.retryCount = media;
        uploadBatch.files.add(task);
        if (avatarIndex == 0) {
            uploadBatch.scene = "avatar";
        } else {
            uploadBatch.scene = "media";
        }
        MediaData mediaData = new MediaData();
        Bitmap bitmap = null;
        // A video item keeps the cover, first-frame and video paths. The batch gets the cover (tag
        // 1) and raw frame (tag 3) after the video (tag 2), and doneCount and errorCount take the
        // raw frame's width and height.
        if (media == itemTypeVideo) {
            mediaData.raw_photo_url = rawPhotoUrl;
            mediaData.photo_url = photoUrl;
            mediaData.local_photo_url = photoUrl;
            mediaData.video_url = fileNameInfo;
            UploadTask photoUploadTask = new UploadTask();
            photoUploadTask.fileKey = photoUrl;
            photoUploadTask.retryCount = 1;

            UploadTask rawPhotoUploadTask = new UploadTask();
            rawPhotoUploadTask.fileKey = rawPhotoUrl;
            rawPhotoUploadTask.retryCount = 3;

            uploadBatch.files.add(photoUploadTask);
            uploadBatch.files.add(rawPhotoUploadTask);
            bitmap = BitmapFactory.decodeFile(photoUrl);
            Point2 imageSize = ViewUtils.getImageSize(rawPhotoUrl);
            uploadBatch.doneCount = imageSize.x;
            uploadBatch.errorCount = imageSize.y;
        } else {
            // For a photo, both photo fields hold the clipped file, and the decoded bitmap's width
            // and height go into doneCount and errorCount.
            mediaData.photo_url = fileNameInfo;
            mediaData.local_photo_url = fileNameInfo;
            bitmap = BitmapFactory.decodeFile(fileNameInfo);
            if (bitmap != null) {
                uploadBatch.doneCount = bitmap.getWidth();
                uploadBatch.errorCount = bitmap.getHeight();
            }
        }

        // If decoding fails (the cover, for a video), a toast is shown and the method returns
        // before anything is added to avatarView or uploaded.
        if (bitmap == null) {
            ToastUtils.show(context, "解析图片失败", Toast.LENGTH_SHORT);
            return;
        }
        // The image is scaled to 300 by 400, and a mutable ARGB_8888 copy goes to
        // ImageProcessJni.fakeGlass. The scaled bitmap can therefore be recycled at once, and the
        // result is saved to a timestamped file used as fake_url.
        Bitmap scaledBitmap = ViewUtils.createScaledBitmap(bitmap, 300, 400, bitmap.getConfig());
        Bitmap glassBitmap = ImageProcessJni.fakeGlass(scaledBitmap.copy(Bitmap.Config.ARGB_8888, true), 0x66000000);
        scaledBitmap.recycle();
        String info = ViewUtils.saveBitmapWithTimestamp(glassBitmap);

        mediaData.type = media;
        mediaData.fake_url = info;
        mediaData.uploadState = 2;
        mediaData.ratio_w = ratioW;
        mediaData.ratio_h = ratioH;
        // The preview item is inserted before the upload starts. localPhotoUrl is set here because
        // onUploadSuccess copies it into the final item.
        avatarView.addMedia(mediaData, avatarIndex);
        localPhotoUrl = media == itemTypeVideo ? photoUrl : fileNameInfo;

        presenter.uploadMedia(uploadBatch);
    }

    private void launchVideoCapture() {
        // Records under request code 10001 and keeps the returned output path for that result.
        videoFilePath = CameraLauncher.recordVideo(this, 10001, 15);
    }

    private void launchPhotoCapture() {
        // Captures under request code 17 and keeps the returned output path for that result.
        photoFilePath = CameraLauncher.takePhoto(this, 17);
    }

    private void setFieldText(TextView textView, String text, int textColor) {
        // Empty or null text leaves the view untouched, keeping its old text and color. That is
        // why callers pass a label for the empty case.
        if (!TextUtils.isEmpty(text)) {
            textView.setTextColor(textColor);
            textView.setText(text);
        }
    }

    @Override
    public void onSaveSuccess(BaseModel model) {
        // The saving flag and loading layer are cleared whatever code the model carries. The VIP
        // toast appears when 100 is reached on a profile that did not start as complete.
        isSaving = false;
        loadingLayer.setVisibility(View.GONE);
        if (!infoPerfect && Math.round(progress) >= 100) {
            ToastUtils.show(context, "已成功获取30天VIP特权", Toast.LENGTH_SHORT);
        }
        // Only code 0 continues to finishing. A warning toast is shown if some media still has not
        // uploaded.
        if (model.getCode() == 0) {
            if (!avatarView.allUploaded()) {
                ToastUtils.show(context, "保存成功(未完成上传的头像将会被自动删除)", Toast.LENGTH_SHORT);
            }
            UserPrefs.setInfoEdited(context, true);
            UserPrefs.setEmotionId(context, mineInfo.user_info.emotion_id);
            // 首张头像已更换
            if (avatarView.getImageList().size() > 0 && mineInfo.media_images.size() > 0
                    && avatarView.getImageList().get(0).photo_url != null
                    && !avatarView.getImageList().get(0).photo_url.equals(mineInfo.media_images.get(0).photo_url)) {
                // Reached when the first slot's photo_url differs from the first image that was
                // loaded.
                UserPrefs.setAvatarChecked(context, false);
            }
            // The loaded list is replaced before finishWithResult, so the result carries the
            // current grid.
            mineInfo.media_images = avatarView.getImageList();
            finishWithResult();
        }
    }

    @Override
    public void hideLoading() {
        // Also stops and hides the spinner, which onSaveSuccess leaves as it is.
        isSaving = false;
        loadingLayer.setVisibility(View.GONE);
        saveSpinner.clearAnimation();
        saveSpinner.setVisibility(View.GONE);
    }

    public void showMineInfo(MineInfo mineInfo) {
        if (mineInfo == null) {
            return;
        }

        this.mineInfo = mineInfo;

        // A complete profile hides the progress row and leaves progress at its default. Otherwise
        // completeness comes from ViewUtils.getProfileCompleteness and animates up from the
        // initial lastProgress of 0.
        if (mineInfo.displayConfig != null && mineInfo.displayConfig.infoPerfectDisplay) {
            infoPerfect = true;
            progressRow.setVisibility(View.GONE);
        } else {
            progressRow.setVisibility(View.VISIBLE);
            progress = ViewUtils.getProfileCompleteness(mineInfo);
            animateProgress(progress);
        }

        MineBaseInfo myInfo = mineInfo.user_info;

        // setData receives mineInfo before a missing user_info is replaced.
        mineInfoView.setData(mineInfo);

        if (myInfo == null) {
            this.mineInfo.user_info = new MineBaseInfo();
        } else {
            setFieldText(nicknameText, myInfo.nickname, filledTextColor);
            constellationText.setText(myInfo.constellation);
            if (!TextUtils.isEmpty(myInfo.birthday_year) && !TextUtils.isEmpty(myInfo.birthday_month)) {
                setFieldText(birthdayText, myInfo.birthday_year + "-" + myInfo.birthday_month + "-" + myInfo.birthday_day, filledTextColor);
            }
        }
        // After this, media_images is never null, which onSaveSuccess and onUploadSuccess rely on.
        if (mineInfo.media_images != null && mineInfo.media_images.size() > 0) {
            avatarView.setImage(this.mineInfo.media_images);
        } else {
            this.mineInfo.media_images = new ArrayList<>();
        }
    }

    @Override
    public void onUploadFailed() {
        avatarView.markUploading();
    }

    /**
     * Uploads an existing item again for its slot. Files are tagged photo (1), raw frame (3) and
     * video (2) in that order. The item's paths and ratios are copied into the shared fields,
     * because onUploadSuccess builds the new item from them.
     */
    private void uploadAvatarImage(MediaData mediaData) {
        AliyunUploader.UploadBatch uploadBatch = new AliyunUploader.UploadBatch();
        uploadBatch.files = new ArrayList<>();
        UploadTask task = new UploadTask();
        task.fileKey = mediaData.photo_url;
        task.retryCount = 1;
        uploadBatch.files.add(task);
        if (avatarIndex == 0) {
            uploadBatch.scene = "avatar";
        } else {
            uploadBatch.scene = "media";
        }
        Bitmap bitmap = null;
        // Type 2 equals itemTypeVideo, so a video item also sends its raw frame and video file.
        if (mediaData.type == 2) {
            UploadTask task2 = new UploadTask();
            task2.fileKey = mediaData.raw_photo_url;
            task2.retryCount = 3;
            UploadTask task3 = new UploadTask();
            task3.fileKey = mediaData.video_url;
            task3.retryCount = 2;
            uploadBatch.files.add(task2);
            uploadBatch.files.add(task3);
            bitmap = BitmapFactory.decodeFile(mediaData.photo_url);
            Point2 imageSize = ViewUtils.getImageSize(mediaData.raw_photo_url);
            uploadBatch.doneCount = imageSize.x;
            uploadBatch.errorCount = imageSize.y;
        } else {
            bitmap = BitmapFactory.decodeFile(mediaData.photo_url);
            if (bitmap != null) {
                uploadBatch.doneCount = bitmap.getWidth();
                uploadBatch.errorCount = bitmap.getHeight();
            }
        }
        if (bitmap == null) {
            ToastUtils.show(context, "解析图片失败", Toast.LENGTH_SHORT);
            return;
        }

        photoUrl = mediaData.photo_url;
        localPhotoUrl = mediaData.local_photo_url;
        rawPhotoUrl = mediaData.raw_photo_url;
        ratioW = mediaData.ratio_w;
        ratioH = mediaData.ratio_h;
        // Marks slot avatarIndex as uploading before the batch is sent.
        avatarView.beginUpload(avatarIndex);
        presenter.uploadMedia(uploadBatch);
    }

    @Override
    public void onUploadSuccess(AliyunUploader.UploadBatch uploadBatch) {

        int type = 1;
        String photoFileNameInfo = null;
        String videoFileNameInfo = null;
        String rawPhotoFileNameInfo = null;

        // The loop keeps the tag of the last file, with 3 mapped to 2. A new video batch ends with
        // the raw frame (3 → 2), a retried video ends with the video (2), and a photo batch has
        // one file (1).
        for (int i = 0; i < uploadBatch.files.size(); i++) {
            type = uploadBatch.files.get(i).retryCount;
            if (type == 1) {
                photoFileNameInfo = uploadBatch.files.get(i).fileName;
            } else if (type == 2) {
                videoFileNameInfo = uploadBatch.files.get(i).fileName;
            } else if (type == 3) {
                rawPhotoFileNameInfo = uploadBatch.files.get(i).fileName;
                type = 2;
            }
        }
        MediaData mediaData = new MediaData();
        mediaData.type = type;
        mediaData.recognition_status = 1;
        mediaData.local_photo_url = localPhotoUrl;
        mediaData.video_url = videoFileNameInfo;
        mediaData.width = uploadBatch.doneCount;
        mediaData.height = uploadBatch.errorCount;
        mediaData.ratio_w = ratioW;
        mediaData.ratio_h = ratioH;
        if (type == 2) {
            mediaData.photo_url = photoFileNameInfo;
            mediaData.raw_photo_url = rawPhotoFileNameInfo;
        } else {
            mediaData.photo_url = photoFileNameInfo;
        }

        // Recorded under the slot that was uploaded to. Deleting that slot removes the entry
        // again.
        mediaMap.put(avatarIndex, mediaData);

        avatarView.finishUpload(mediaData);
        presenter.setMedia(avatarView.getImageList());
        // A step is added when mineInfo.media_images, the list loaded at start, is empty. That
        // list is replaced only on save.
        if (mineInfo.media_images == null || mineInfo.media_images.size() <= 0) {
            progress += progressStep;
            animateProgress(progress);
        }
        if (!saveButton.isEnabled()) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(getResources().getColor(ColorRes2.activeText));
        }
    }

    private void checkCameraAndOpen() {
        // Without camera permission, the permission is requested and, once granted, this
        // activity's capture popup appears; a denial does nothing. With permission, event 8002 is
        // sent, and its result comes back through case 8002.
        if (!ViewUtils.hasCameraPermission()) {
            PermissionHelper.request(new String[]{Manifest.permission.CAMERA}, context, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    showPopupMenu();
                }

                @Override
                public void onDenied() {

                }
            });
        } else {
            HashMap<String, Object> args = new HashMap<>();
            args.put(SocialCenterExtras.cameraEntryExtra, SocialCenterExtras.avatarEntryKey);
            args.put(SocialCenterExtras.contextKey, context);
            SocialCenterManager.getInstance().handleEvent(new EventMessage(args, 8002));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks are removed before context is set to null, so no queued
        // ReopenSheetTask can build a sheet from a null context.
        uiHandler.removeCallbacksAndMessages(null);
        Glide.get(context).clearMemory();
        presenter.detachView();
        ViewUtils.deleteFile(PathConfig.avatarCachePath);
        mineInfoView.tagCategories.clear();
        mediaMap.clear();
        context = null;
    }

}
