/*
 * Shows a chosen or captured picture and publishes it as an entry in a topic activity. onEnter
 * copies its optional arguments into fields and then builds the views. A tap on the bottom button
 * runs BeautyProcessor on a background HandlerThread, and its MSG_PROCESS messages come back to
 * BeautyHandler. When processing reports completion, the resulting CompositionLine is uploaded
 * through SpecialMgr. specialMgrCallback then shows dialogs, records statistics, bumps the cached
 * article count and calls navigateNext, which picks the next page from the static layoutMode and
 * extraParams of MaleSolicitationOrderPage2. Three flags are shared by all of these: processing
 * blocks back and home while a job runs, clickLocked stops repeated publish taps, and closed makes
 * late callbacks return once the page is closed.
 */
package com.elnenor.specialActivity.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.account.SlideClosePage;
import com.elnenor.account.util.AccountUtils;
import com.elnenor.album.tool.AlbumDBManager;
import com.elnenor.album.ui.ManDialog;
import com.elnenor.camera.CameraCacheUtils;
import com.elnenor.camera.widget.BeautyProcessor;
import com.elnenor.camera21.R;
import com.elnenor.content.widget.BottomButtonView;
import cn.garmevio.framework2.BaseFrameworkActivity;
import com.elnenor.framework.FrameworkUtils;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.specialActivity.bean.ActivityImageInfo;
import com.elnenor.specialActivity.bean.ActivitySetInfoBeen;
import com.elnenor.specialActivity.bean.CompositionLine;
import com.elnenor.specialActivity.bean.SpecialDetailBean;
import com.elnenor.specialActivity.site.MaleSolicitationOrderPageSite;
import com.elnenor.specialActivity.site.ConfirmJoinActivityPageSite;
import com.elnenor.specialActivity.net.SpecialMgr;
import com.elnenor.specialActivity.weight.ReleaseSuccessView;
import com.elnenor.statistics.MyBeautyStat;
import com.elnenor.theme.ThemeColors;
import com.elnenor.utils.AnimUtils;
import com.elnenor.utils.AnimationClickListener;
import com.elnenor.utils.DimenUtils;
import com.elnenor.utils.FileUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

//确认参与主题活动
public class ConfirmJoinActivityPage extends SlideClosePage {

    /**
     * Set once in the constructor and used for every navigation this page makes: back, home, login
     * and the follow-up activity pages.
     */
    private ConfirmJoinActivityPageSite activitySite;
    private RelativeLayout topBar;
    private ImageView backButton;
    private ImageView indexButton;
    private BottomButtonView bottomButton;

    /**
     * onEnter sets at most one of detailBean and topicInfo. When both are set, the upload uses
     * detailBean, but onSuccess takes the topic branch because it tests topicInfo first.
     */
    private SpecialDetailBean.DataBean.ResultBean.DetailBean detailBean;
    /**
     * When present, its article id goes into the upload and the statistics record the "挑战ta"
     * action instead of "立即参加".
     */
    private SpecialDetailBean.DataBean.ResultBean.ArticleListBean pkArticleBean;
    private ActivitySetInfoBeen topicInfo;
    /**
     * Required for publishing, because the bottom button ignores taps while it is empty. It is
     * also the source the processor works on.
     */
    private String picturePath;
    /**
     * Passed to the processor and matched exactly against 1/1, 3/4 and 4/3 when the clip type is
     * chosen for statistics.
     */
    private float pictureRate;
    /**
     * When set, it is shown in place of loading picturePath and gives the image size without
     * decoding the file.
     */
    private Bitmap pictureBitmap;

    /**
     * Read from "key_from_preview_page" and used only to pick the PicFrom value in statistics.
     * fromPreviewPage below comes from a different key.
     */
    private boolean fromPreview;//是否来自预览页
    /**
     * A value of 2 marks the entry as DIY in the join statistics.
     */
    private int jumpType;

    ArrayList<ActivityImageInfo> imageInfos = new ArrayList<>();

    /**
     * Created on the thread that constructs the page. It is handed to every SpecialMgr upload call
     * together with specialMgrCallback.
     */
    private Handler mainHandler = new Handler();
    private long startTime;
    private BeautyHandler beautyHandler;
    private BeautyProcessor beautyProcessor;
    /**
     * Started in initViews and quit in onPageClose. Its looper drives beautyProcessor.
     */
    private HandlerThread beautyThread;

    private ManDialog networkErrorDialog;//网络差提示
    private ReleaseSuccessView successView;//发布进度圈
    private ManDialog publishFailDialog;//发布失败提示框
    private ManDialog topicSuccessDialog;//发布成功提示框
    private ManDialog loginDialog;//登录提示框
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Forwarded as "from_preview_page" in the arguments when navigateNext opens the topic page.
     */
    private boolean fromPreviewPage = false;
    /**
     * Set in onPageClose. After that, BeautyHandler and the upload callbacks return without
     * touching views or dialogs.
     */
    private boolean closed = false;
    /**
     * True from the start of processing until the upload reports success, error, failure or
     * completion. While it is true, the back and home buttons do nothing.
     */
    private boolean processing = false;
    private boolean needSaveAnim = true;
    /**
     * Set by a publish tap and cleared whenever the progress overlay is dropped or the flow moves
     * on, so only one publish runs at a time.
     */
    private boolean clickLocked = false;

    /**
     * Views are not built here. onEnter builds them after it has read the arguments they depend
     * on.
     */
    public ConfirmJoinActivityPage(Context context, BaseSite site) {
        super(context, site);
        // The site must be a ConfirmJoinActivityPageSite, or this cast throws.
        activitySite = (ConfirmJoinActivityPageSite) site;
        this.setBackgroundColor(ThemeColors.getBackgroundColor());
    }

    /**
     * Every key is optional, and any key that is missing leaves its field at the default. A value
     * of the wrong type makes its cast throw. A present key with a null value makes the primitive
     * unboxing throw. A null map still builds the views, with needSaveAnim left true.
     */
    @Override
    public void onEnter(HashMap<String, Object> mData) {
        if (mData != null) {
            // The else-if means "otherway_activity_data" is ignored whenever "activity_data" is
            // present.
            if (mData.containsKey("activity_data")) {
                detailBean = (SpecialDetailBean.DataBean.ResultBean.DetailBean) mData.get("activity_data");
            } else if (mData.containsKey("otherway_activity_data")) {
                topicInfo = (ActivitySetInfoBeen) mData.get("otherway_activity_data");
            }
            if (mData.containsKey("pk_data")) {
                pkArticleBean = (SpecialDetailBean.DataBean.ResultBean.ArticleListBean) mData.get("pk_data");
            }
            if (mData.containsKey("key_from_preview_page")) {
                fromPreview = (boolean) mData.get("key_from_preview_page");
            }
            if (mData.containsKey("key_current_show_picture_path")) {
                picturePath = (String) mData.get("key_current_show_picture_path");
            }
            if (mData.containsKey("key_current_show_picture_rate")) {
                pictureRate = (float) mData.get("key_current_show_picture_rate");
            }
            if (mData.containsKey("key_current_show_bitmap")) {
                pictureBitmap = (Bitmap) mData.get("key_current_show_bitmap");
            }
            if (mData.containsKey("key_jump_type")) {
                jumpType = (int) mData.get("key_jump_type");
            }
            if (mData.containsKey("from_preview_page")) {
                fromPreviewPage = (boolean) mData.get("from_preview_page");
            }
            if (mData.containsKey("key_is_need_save_anim")) {
                needSaveAnim = (boolean) mData.get("key_is_need_save_anim");
            }
        }
        // Must run after the fields are read, because the layout depends on needSaveAnim,
        // pictureBitmap and picturePath.
        initViews();
    }

    //重置相机状态
    private void resetCameraState() {
        // Called once processing has finished. It restores the cached camera settings if there are
        // any, otherwise it stores a settings record with every level at "0".
        if (CameraCacheUtils.getCacheInfo(false) != null) {
            CameraCacheUtils.restoreCacheInfo(false);
        } else {
            MyBeautyStat.CameraStatInfo cameraSettingInfo = new MyBeautyStat.CameraStatInfo();
            cameraSettingInfo.beautyLevel = "0";
            cameraSettingInfo.shapeLevel = "0";
            cameraSettingInfo.filterLevel = "0";
            cameraSettingInfo.makeupLevel = "0";
            CameraCacheUtils.setCacheInfo(cameraSettingInfo);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        beautyHandler = new BeautyHandler();
        beautyThread = new HandlerThread("beauty_thread");
        // The thread must be started before getLooper is called, or there is no looper yet to bind
        // the processor to.
        beautyThread.start();
        beautyProcessor = new BeautyProcessor(beautyThread.getLooper(), getContext(), beautyHandler);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        LinearLayout rootLayout = new LinearLayout(getContext());
        // On notched screens, the column is pushed down by the status bar height so the top bar
        // stays visible.
        if (ShareData.m_HasNotch) {
            rootLayout.setPadding(0, ShareData.GetStatusBarHeight2((Activity) getContext()), 0, 0);
        }
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        addView(rootLayout, rootParams);

        // This one params field is reassigned before each child is added, so no two children share
        // the same params object.
        layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleByHeight(132));
        topBar = new RelativeLayout(getContext());
        rootLayout.addView(topBar, layoutParams);

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.leftMargin = DimenUtils.scaleByWidth(30);
        backButton = new ImageView(getContext());
        ThemeColors.tintIcon(getContext(), backButton);
        backButton.setOnTouchListener(clickListener);
        backButton.setImageResource(R.drawable.ic_back);
        topBar.addView(backButton, backParams);

        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView tipTv = new TextView(getContext());
        tipTv.setTextColor(ThemeColors.getTextColor());
        tipTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipTv.setText(getResources().getString(R.string.picture_has_save));
        topBar.addView(tipTv, tipParams);

        // The saved hint stays visible for 2000 ms, then fades and slides up by 174 scaled units
        // over 150 ms. When no animation is wanted, it is hidden at once.
        if (needSaveAnim) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    //动画向上移动并渐变消失
                    AnimUtils.alphaTranslateY(tipTv, 150, 1, 0, 0, -DimenUtils.scaleByHeight(174), null);
                }
            }, 2000);
        } else {
            tipTv.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams indexParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        indexParams.addRule(RelativeLayout.CENTER_VERTICAL);
        indexParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        indexParams.rightMargin = DimenUtils.scaleByWidth(30);
        indexButton = new ImageView(getContext());
        ThemeColors.tintIcon(getContext(), indexButton);
        indexButton.setOnTouchListener(clickListener);
        indexButton.setImageResource(R.drawable.ic_index);
        topBar.addView(indexButton, indexParams);

        layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DimenUtils.scaleByHeight(150));
        layoutParams.leftMargin = DimenUtils.scaleByWidth(40);
        TextView titleTv = new TextView(getContext());
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        titleTv.setId(R.id.title_tv);
        titleTv.setText(getResources().getString(R.string.take_activity));
        titleTv.setGravity(Gravity.CENTER_VERTICAL);
        titleTv.setTextColor(ThemeColors.getTextColor());
        rootLayout.addView(titleTv, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = DimenUtils.scaleByWidth(40);
        TextView tipContent = new TextView(getContext());
        tipContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipContent.setTextColor(getResources().getColor(R.color.black_40));
        tipContent.setText(getResources().getString(R.string.dialog_face_and_create_composition_line));
        rootLayout.addView(tipContent, layoutParams);

        // The picture box is 1000 width units by 1333 height units, minus the device navigation
        // bar height. FIT_CENTER keeps the picture's aspect ratio inside that box.
        int picW = DimenUtils.scaleByWidth(1000);
        int picH = DimenUtils.scaleByHeight(1333) - ShareData.getDeviceNavigationBarHeight(getContext());
        layoutParams = new LinearLayout.LayoutParams(picW, picH);
        layoutParams.topMargin = DimenUtils.scaleByHeight(52);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView pictureImg = new ImageView(getContext());
        pictureImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A passed bitmap wins over the path. If neither is set, the box stays empty.
        if (pictureBitmap != null) {
            pictureImg.setImageBitmap(pictureBitmap);
        } else if (!TextUtils.isEmpty(picturePath)) {
            Glide.with(getContext()).asBitmap().load(picturePath).into(pictureImg);
        }
        rootLayout.addView(pictureImg, layoutParams);

        // The button is added to the page itself rather than to the column, so with bottom gravity
        // it overlays the bottom edge. Its height is scaled by width, not by height.
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimenUtils.scaleByWidth(150));
        buttonParams.gravity = Gravity.BOTTOM;
        bottomButton = new BottomButtonView(getContext());
        bottomButton.setOnTouchListener(clickListener);
        bottomButton.setBackgroundColor(ThemeColors.getMainColor());
        bottomButton.setText(getResources().getString(R.string.immediately_release));
        bottomButton.setTextSize(15);
        bottomButton.setTextColor(Color.WHITE);
        bottomButton.setLayoutParams(buttonParams);
        addView(bottomButton);
    }

    /**
     * Runs on the thread that created it and receives MSG_PROCESS messages from the processor. An
     * arg1 below 101 is progress. Any arg1 of 101 or more means done, with the CompositionLine in
     * obj.
     */
    private class BeautyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == BeautyProcessor.MSG_PROCESS) {
                if (closed) {
                    return;
                }
                // Processing fills only the first half of the circle: progress 0 to 100 is scaled
                // by 0.005, so 60 gives 0.3 and 100 gives 0.5. The upload's onProgress fills the
                // rest.
                if (msg.arg1 < 101) {
                    if (successView != null) {
                        successView.getLoadingView().setCurrentProgress(msg.arg1 * 0.005F);
                    }

                } else {
                    resetCameraState();
                    // Camera state is reset before the upload starts, whatever the upload's
                    // outcome turns out to be.
                    CompositionLine cl = (CompositionLine) msg.obj;

                    // An upload happens only with stored login info and either detailBean or
                    // topicInfo. Otherwise processing is cleared so the back and home buttons
                    // respond again, and the progress view is dropped and the button unlocked.
                    String[] saveDatas = AccountUtils.getLoginInfo(getContext());
                    if (saveDatas != null) {
                        if (detailBean != null) {
                            // The pk article id is passed only when this page was entered with
                            // "pk_data". Otherwise null is sent in its place.
                            if (pkArticleBean == null) {
                                SpecialMgr.uploadCompositionLine(getContext(), saveDatas[0], saveDatas[1], cl, detailBean.getLabel(), detailBean.getTopicId(), null, mainHandler, specialMgrCallback);
                            } else {
                                SpecialMgr.uploadCompositionLine(getContext(), saveDatas[0], saveDatas[1], cl, detailBean.getLabel(), detailBean.getTopicId(), pkArticleBean.getArtId(), mainHandler, specialMgrCallback);
                            }
                        } else if (topicInfo != null) {
                            if (pkArticleBean == null) {
                                SpecialMgr.uploadCompositionLine(getContext(), saveDatas[0], saveDatas[1], cl, topicInfo.getLabel(), topicInfo.getTopic_id(), null, mainHandler, specialMgrCallback);
                            } else {
                                SpecialMgr.uploadCompositionLine(getContext(), saveDatas[0], saveDatas[1], cl, topicInfo.getLabel(), topicInfo.getTopic_id(), pkArticleBean.getArtId(), mainHandler, specialMgrCallback);
                            }
                        } else {
                            processing = false;
                            resetPublishState();
                        }
                    } else {
                        processing = false;
                        resetPublishState();
                    }
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Zeroes the progress, removes the overlay and drops the reference, so the next publish tap
     * builds a fresh overlay. It then unlocks the button.
     */
    private void resetPublishState() {
        if (successView != null) {
            successView.getLoadingView().setCurrentProgress(0);
            removeView(successView);
            successView = null;
        }
        clickLocked = false;
    }

    /**
     * One listener serves the back, home and publish buttons and tells them apart by comparing
     * views. A single tap can only match one of the three checks.
     */
    private OnAnimationClickListener clickListener = new AnimationClickListener() {

        @Override
        public void onAnimationClick(View v) {
            // The lock is taken before any other work, so a second tap during this handler or
            // while processing runs is ignored.
            if (v == bottomButton && !clickLocked && !TextUtils.isEmpty(picturePath)) {
                clickLocked = true;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // The overlay is added before the login check, so it also appears behind the login
                // dialog until that dialog is confirmed or cancelled.
                if (successView == null) {
                    successView = new ReleaseSuccessView(getContext());
                    addView(successView, params);
                }
                if (AccountUtils.isLogin(getContext())) {
                    ActivityImageInfo info = new ActivityImageInfo();
                    info.setImageUrl(picturePath);
                    int width = 0;
                    int height = 0;
                    // The size comes from the bitmap when one was passed. Otherwise only the file
                    // header is decoded, because inJustDecodeBounds fills outWidth and outHeight
                    // without allocating pixels. If the file does not exist, both values stay 0.
                    if (pictureBitmap != null) {
                        width = pictureBitmap.getWidth();
                        height = pictureBitmap.getHeight();
                    } else {
                        if (FileUtils.isFileExists(picturePath)) {
                            try {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(picturePath, options);
                                width = options.outWidth;
                                height = options.outHeight;
                                options.inJustDecodeBounds = false;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    info.setImageH(height);
                    info.setImageW(width);
                    imageInfos.add(info);
                    startTime = System.currentTimeMillis();
                    // Set before processing starts, so back and home are blocked from this point
                    // on.
                    processing = true;
                    beautyProcessor.process(picturePath, pictureRate);
                } else {
                    if (loginDialog == null) {
                        loginDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_TAKE_ACTIVITY);
                        loginDialog.setTipForTakeActivity();
                        loginDialog.setDialogItemClickListener(dialogListener);
                    }
                    if (FrameworkUtils.getCurrentPage(getContext()) instanceof ConfirmJoinActivityPage) {
                        loginDialog.show();
                        clickLocked = false;
                    }
                }
            }
            // Back and home are ignored while a publish is in progress, so the processor and the
            // upload are not cut off by leaving the page.
            if (v == backButton) {
                if (processing) {
                    return;
                }
                onBack();
            }
            if (v == indexButton) {
                if (processing) {
                    return;
                }
                // Going home resets layoutMode to 0, which navigateNext later treats as the
                // fresh-entry state.
                MaleSolicitationOrderPage2.layoutMode = 0;
                activitySite.ToHome(getContext(), null);
            }
        }
    };

    /**
     * Every handler that touches state returns first when the page is closed. Handlers with empty
     * bodies ignore their events.
     */
    SpecialMgr.UploadListener specialMgrCallback = new SpecialMgr.UploadListener() {

        @Override
        public void onLoginRequired() {
        }

        @Override
        public void onProgress(float progress) {
            if (closed) {
                return;
            }
            // Only values above 0.5 are applied, because the first half of the circle belongs to
            // processing progress. An upload value of 0.3, for example, would otherwise make the
            // circle jump backwards.
            if (progress > 0.5f) {
                if (successView != null) {
                    successView.getLoadingView().setCurrentProgress(progress);
                }
            }
        }

        @Override
        public void onSuccess(Object obj) {
            if (closed) {
                return;
            }
            processing = false;
            MyBeautyStat.ClipType mClipType = null;
            // This is an exact float comparison. pictureRate must equal (float) 3 / 4, which is
            // 0.75f, for instance. Any other rate leaves mClipType null in the statistics.
            if (pictureRate == (float) 1 / 1) {
                mClipType = MyBeautyStat.ClipType._1_1;
            } else if (pictureRate == (float) 3 / 4) {
                mClipType = MyBeautyStat.ClipType._3_4;
            } else if (pictureRate == (float) 4 / 3) {
                mClipType = MyBeautyStat.ClipType._4_3;
            }
            Boolean isDIY;
            if (jumpType == 2) {
                isDIY = true;
            } else {
                isDIY = false;
            }
            // In the topic path, navigation waits for the success dialog: confirm calls
            // navigateNext and cancel drops the overlay. The topic's article count is raised by
            // one both in memory and in the album database.
            if (topicInfo != null) {
                if (topicSuccessDialog == null) {
                    topicSuccessDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_ACTIVITY_UPLOAD_SUCC);
                    topicSuccessDialog.setDialogItemClickListener(dialogListener);
                }
                if (FrameworkUtils.getCurrentPage(getContext()) instanceof ConfirmJoinActivityPage) {
                    topicSuccessDialog.show();
                }
                topicInfo.article_num = topicInfo.article_num + 1;
                //缓存
                AlbumDBManager.update(getContext(), topicInfo);
                if (fromPreview) {
                    MyBeautyStat.onJoinActivity(MyBeautyStat.ActivityEntry.分享页, "立即参加", MyBeautyStat.PicFrom.拍摄, mClipType, isDIY);
                } else {
                    MyBeautyStat.onJoinActivity(MyBeautyStat.ActivityEntry.分享页, "立即参加", MyBeautyStat.PicFrom.相册选图, mClipType, isDIY);
                }
            } else {
                // In the detail path, statistics are recorded and navigation follows immediately,
                // with no dialog.
                if (fromPreview) {
                    if (pkArticleBean != null) {
                        MyBeautyStat.onJoinActivity(MyBeautyStat.ActivityEntry.侧栏页, "挑战ta", MyBeautyStat.PicFrom.拍摄, mClipType, isDIY);
                    } else {
                        MyBeautyStat.onJoinActivity(MyBeautyStat.ActivityEntry.侧栏页, "立即参加", MyBeautyStat.PicFrom.拍摄, mClipType, isDIY);
                    }
                } else {
                    if (pkArticleBean != null) {
                        MyBeautyStat.onJoinActivity(MyBeautyStat.ActivityEntry.侧栏页, "挑战ta", MyBeautyStat.PicFrom.相册选图, mClipType, isDIY);
                    } else {
                        MyBeautyStat.onJoinActivity(MyBeautyStat.ActivityEntry.侧栏页, "立即参加", MyBeautyStat.PicFrom.相册选图, mClipType, isDIY);
                    }
                }
                if (detailBean != null) {
                    // This local variable shadows the field. The cached topic is looked up by id,
                    // and nothing is written if it is not in the database.
                    ActivitySetInfoBeen topicInfo = AlbumDBManager.getActivityByTopicID(getContext(), detailBean.getTopicId());
                    if (topicInfo != null) {
                        topicInfo.article_num = topicInfo.article_num + 1;
                        AlbumDBManager.update(getContext(), topicInfo);
                    }
                }
                navigateNext();
            }
        }

        @Override
        public void onError(int index, String hint) {
            if (closed) {
                return;
            }
            // The fail dialog is built once. Its dismissal runs dismissListener, which clears the
            // overlay reference and unlocks the button. If another page is current, the dialog is
            // not shown and the overlay and lock stay in place.
            processing = false;
            if (publishFailDialog == null) {
                publishFailDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_ACTIVITY_UPLOAD_FAIL);
                publishFailDialog.setTitleTip(ResourceUtils.getString(getContext(), R.string.the_article_publish_fail));
                publishFailDialog.setOnDismissListener(dismissListener);
            }
            if (FrameworkUtils.getCurrentPage(getContext()) instanceof ConfirmJoinActivityPage) {
                publishFailDialog.show();
                removeView(successView);
                clickLocked = false;
            }
        }

        @Override
        public void onFailure() {
            if (closed) {
                return;
            }
            // Handled the same way as onError, with the same reused fail dialog.
            processing = false;
            if (publishFailDialog == null) {
                publishFailDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_ACTIVITY_UPLOAD_FAIL);
                publishFailDialog.setTitleTip(ResourceUtils.getString(getContext(), R.string.the_article_publish_fail));
                publishFailDialog.setOnDismissListener(dismissListener);
            }
            if (FrameworkUtils.getCurrentPage(getContext()) instanceof ConfirmJoinActivityPage) {
                publishFailDialog.show();
                removeView(successView);
                clickLocked = false;
            }
        }

        @Override
        public void onUploadFailed() {
        }

        @Override
        public void onFileProgress(int index, String filePath, float currentProgress) {
        }

        @Override
        public void onTotalProgress(float number) {
        }

        @Override
        public void onFilesReady(String[] urls) {
            if (closed) {
                return;
            }
            if (successView != null) {
                // Fills the circle once the uploaded file URLs are ready.
                successView.getLoadingView().setCurrentProgress(1.f);
            }
        }

        @Override
        public void onFileSuccess(int index, String filePath, String target) {
            if (closed) {
                return;
            }
        }

        @Override
        public void onFileError(int index, String hint) {
        }

        @Override
        public void onComplete() {
            if (closed) {
                return;
            }
            // Ends the publish like a failure, but with the network hint dialog. Its dismissal
            // also goes through dismissListener.
            processing = false;
            if (networkErrorDialog == null) {
                networkErrorDialog = ManDialog.getInstance(getContext(), ManDialog.DIALOG_TYPE_CONTENT_CENTER);
                networkErrorDialog.setTitleTip(getContext().getString(R.string.network_worse));
                networkErrorDialog.setOnDismissListener(dismissListener);
            }
            if (FrameworkUtils.getCurrentPage(getContext()) instanceof ConfirmJoinActivityPage) {
                networkErrorDialog.show();
                removeView(successView);
                clickLocked = false;
            }
        }
    };

    /**
     * Shared by the login dialog and the topic success dialog, which are told apart by identity.
     */
    ManDialog.OnDialogItemClick dialogListener = new ManDialog.OnDialogItemClick() {
        @Override
        public void onConfirm(ManDialog dialog) {
            // Confirming login drops the overlay, opens the login page with a reason key and
            // unlocks the button.
            if (dialog == loginDialog) {
                if (successView != null) {
                    successView.getLoadingView().setCurrentProgress(0);
                    removeView(successView);
                    successView = null;
                }
                HashMap<String, Object> params = new HashMap<>();
                params.put("key_login_for_what_type", "thumbs_up");
                activitySite.toLogin(getContext(), params);
                clickLocked = false;
            }
            if (dialog == topicSuccessDialog) {
                navigateNext();
            }
        }

        @Override
        public void onCancel(ManDialog dialog) {
            // Cancelling either dialog drops the overlay. clickLocked is cleared only if an
            // overlay was still present.
            if (dialog == topicSuccessDialog) {
                if (successView != null) {
                    successView.getLoadingView().setCurrentProgress(0);
                    removeView(successView);
                    successView = null;
                    clickLocked = false;
                }
            }
            if (dialog == loginDialog) {
                if (successView != null) {
                    successView.getLoadingView().setCurrentProgress(0);
                    removeView(successView);
                    successView = null;
                    clickLocked = false;
                }
            }
        }
    };

    /**
     * Chooses and opens the page to show after a successful publish, then unlocks the button. For
     * example, layoutMode 0 with no topicInfo becomes 3 and returns to the order page. layoutMode
     * 1 with a first site of another type sends a non-topic success into the branch that reopens
     * the saved topic arguments.
     */
    private void navigateNext() {
        boolean needReturnSpecialSite = true;
        // A layoutMode of 1 sends the flow back to the special site only when the first site list
        // is empty or starts with a MaleSolicitationOrderPageSite.
        if (MaleSolicitationOrderPage2.layoutMode == 1) {
            // Assumes the context is a BaseFrameworkActivity, or this cast throws. A null or empty
            // site list keeps needReturnSpecialSite true.
            ArrayList<BaseSite> activityList = ((BaseFrameworkActivity) getContext()).getPageManager().getSiteList();
            if (activityList != null && activityList.size() > 0) {
                if (activityList.get(0) instanceof MaleSolicitationOrderPageSite) {
                    needReturnSpecialSite = true;
                } else {
                    needReturnSpecialSite = false;
                }
            }
        }
        // Before backToActivity, layoutMode moves from 1 to 2 or from 0 to 3. Any other value is
        // left as it is.
        if (topicInfo == null && needReturnSpecialSite) {
            if (MaleSolicitationOrderPage2.layoutMode == 1) {
                MaleSolicitationOrderPage2.layoutMode = 2;
            }
            if (MaleSolicitationOrderPage2.layoutMode == 0) {
                MaleSolicitationOrderPage2.layoutMode = 3;
            }
            // Returns to the existing order page and passes no arguments.
            activitySite.BackToMaleSolicitationOrderPage(getContext(), null);
        } else {
            HashMap<String, Object> args = new HashMap<>();
            // Without topicInfo, the args saved by the last topic open are copied into a fresh
            // map. They are then reopened with layoutMode set to 2.
            if (topicInfo == null) {
                MaleSolicitationOrderPage2.layoutMode = 2;

                args.putAll(MaleSolicitationOrderPage2.extraParams);

                activitySite.ToMaleSolicitationOrderPage(getContext(), args);
            } else {
                // These args are stored in extraParams so a later non-topic success can reopen the
                // same topic page with them.
                MaleSolicitationOrderPage2.layoutMode = 1;
                args.put("key_topic_been", topicInfo);
                if (fromPreviewPage) {
                    args.put("from_preview_page", true);
                }
                MaleSolicitationOrderPage2.extraParams.clear();
                MaleSolicitationOrderPage2.extraParams.putAll(args);
                activitySite.ToMaleSolicitationOrderPageNew(getContext(), args);
            }
        }
        // Runs on every path, so the button is unlocked after navigation even though no overlay
        // cleanup happens here.
        clickLocked = false;
    }

    /**
     * Attached to the fail dialog and the network dialog. Closing either one by any means removes
     * the overlay and unlocks the button.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (successView != null) {
                successView.getLoadingView().setCurrentProgress(0);
                removeView(successView);
                successView = null;
                clickLocked = false;
            }
        }
    };

    /**
     * super.onBack runs even while processing. Only the site's back navigation is held back until
     * the publish ends.
     */
    @Override
    public void onBack() {
        super.onBack();
        if (processing) {
            return;
        }
        activitySite.onBack(getContext(), null);
    }

    @Override
    protected void onSlideClosed() {
        // A slide-to-close goes through onBack, so it is blocked during processing in the same
        // way.
        onBack();
    }

    @Override
    public void onPageClose() {
        // closed is set before the thread is stopped, so any message or upload callback that
        // arrives afterwards returns early.
        super.onPageClose();
        closed = true;
        processing = false;
        if (beautyThread != null) {
            // Quitting the looper stops further processing work. Pending MSG_PROCESS messages are
            // then removed from both the processor and the handler.
            beautyThread.quit();
        }
        if (beautyProcessor != null) {
            beautyProcessor.removeMessages(BeautyProcessor.MSG_PROCESS);
        }
        if (beautyHandler != null) {
            beautyHandler.removeMessages(BeautyProcessor.MSG_PROCESS);
        }
        // The cached camera settings are cleared, whether or not resetCameraState restored them
        // earlier.
        CameraCacheUtils.clearCache();
    }

    @Override
    public boolean onPageResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 65281 are consumed here and never reach the superclass.
        if (requestCode == 65281) {
            return true;
        }
        return super.onPageResult(requestCode, resultCode, data);
    }

    /**
     * Nothing needs to happen when the page becomes ready, because the views are built in onEnter.
     */
    @Override
    public void onPageReady() {
    }
}
