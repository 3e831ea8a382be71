/*
 * Runs a profile completion page where the user fills six sections (media, nickname, sex,
 * birthday, emotion and favorite object) and submits them through MineInfoPresenter. Each filled
 * section adds a key to completedItems, and the save calls run only when that list holds six
 * entries and avatarView reports every item uploaded. Media comes from the camera, the host camera
 * event or the pickers, passes through onActivityResult into the clip pages, then into
 * addPickedMedia, which shows a placeholder and starts the upload; onUploadSuccess turns the
 * upload result into a MediaData item. The panel slides in after creation, can be dragged down to
 * leave, and on exit caches the draft in AppCache when a nickname is set.
 */
package com.elnenor.socialitylib.mineedit;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import app.res.AnimRes2;
import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.geometry.Point2;
import app.ui.listener.DismissListener;
import app.permission.PermissionHelper;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.AppCache;
import app.dialog.DialogUtils;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import cn.garmevio.imagecore.ImageProcessJni;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.base.BaseActivityV2;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.mine.Emotion;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.bean.mine.MineBaseInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.chat.custom.CameraLauncher;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.mineedit.mvp.MineInfoPresenter;
import com.elnenor.socialitylib.mineedit.mvp.MineInfoView2;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;
import com.elnenor.socialitylib.toolspage.VideoClipActivity;
import com.elnenor.socialitylib.ui.widget.AvatarView;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.PopupHelper;
import com.elnenor.socialitylib.ui.widget.datepicker.PickerDateView;
import com.google.android.material.internal.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CompletionInfoActvity extends BaseActivityV2 implements View.OnClickListener, MineInfoView2 {
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private ImageView closeView;
    AvatarView avatarView;
    private TextView nicknameView;
    private LinearLayout nicknameRow;
    private ImageView selectedSexView;
    private RelativeLayout bottomLayout;
    private TextView mediaLabel, nicknameLabel, sexLabel, birthdayLabel, emotionLabel, favoriteObjectLabel;
    private RelativeLayout birthdayRow;
    private FlowLayout emotionLayout;
    private TextView birthdayView;
    private MineInfoPresenter infoPresenter;
    /**
     * Color ints, not resource ids: defaultTextColor paints the birthday hint and titleTextColor
     * paints filled values; both are set in initDefaults.
     */
    private int defaultTextColor, titleTextColor;

    /**
     * Draft being edited; every section writes into its user_info, so onActivityResult and
     * showMineInfo create a MineBaseInfo whenever it is missing.
     */
    private MineInfo mineInfo;
    /**
     * infoChanged decides whether leaving asks for confirmation in onBackPressed; favoriteSameSex
     * records which favorite option was last selected and is turned into favorite_object by
     * syncFavoriteObject.
     */
    private boolean infoChanged, favoriteSameSex;
    /**
     * Holds the keys media, nickname, sex, birthday, emotion and favoriteObject as sections get
     * filled; validateRequiredFields allows submitting only when the size is exactly 6, and
     * scrollToFirstMissingField reads the same keys.
     */
    private ArrayList<String> completedItems;
    /**
     * selectedFavoriteView and selectedEmotionView point at the option that is currently
     * highlighted, or null, so a second tap on the same option can deselect it.
     */
    private TextView favoriteOptionOne, favoriteOptionTwo, selectedFavoriteView, selectedEmotionView;
    private TextView submitView;
    private GridLayout mediaGrid;
    private ImageView femaleIcon, maleIcon;
    /**
     * Created once in showPhotoSourceDialog and reused; takePhotoView and recordVideoView are
     * looked up from it in onShow and matched in onClick.
     */
    private PopupWindow optionPopup;
    private TextView takePhotoView, recordVideoView;
    /**
     * photoPath and videoPath hold the camera output files until results 17 and 10001 arrive.
     * photoUrl, rawPhotoUrl and the ratios hold the last video clip result until addPickedMedia
     * and onUploadSuccess read them.
     */
    private String photoPath, videoPath, photoUrl, rawPhotoUrl, localPhotoUrl;
    /**
     * Index of the last tapped media slot: 0 sends uploads with scene avatar and inserts the
     * result at the front of media_images, any other index uses scene media and appends.
     */
    private int currentMediaIndex;
    private final int defaultValue = 0;
    private float ratioW, ratioH;
    /**
     * Last item built by onUploadSuccess, replaced on each upload result.
     */
    private MediaData mediaData;
    Context context;

    /**
     * 同性别
     */
    private void setSameSexFavorite(boolean isChecked) {
        // Only the selected branch writes favoriteSameSex; deselecting repaints the option and
        // leaves the flag as it was.
        if (isChecked) {
            favoriteSameSex = true;
            // 设置TextView背景、文本颜色和边框颜色
            favoriteOptionOne.setBackgroundResource(DrawableIds.selectedBackground);
            favoriteOptionOne.setTextColor(Color.WHITE);
            // 根据主题色设置背景颜色
            ViewUtils.tintBackground(favoriteOptionOne,context.getResources().getColor(ColorRes2.accentColor));
            // The label color is reset only on the first selection, so repeat selections do not
            // add the key twice.
            if (!this.completedItems.contains("favoriteObject")) {
                this.completedItems.add("favoriteObject");
                this.favoriteObjectLabel.setTextColor(-13421773);
            }
        } else {
            // 设置TextView背景、文本颜色和边框颜色
            favoriteOptionOne.setBackgroundResource(DrawableIds.unselectedBackground);
            favoriteOptionOne.setTextColor(context.getResources().getColor(ColorRes2.accentColor));
        }
    }

    /**
     * 异性别
     */
    private void setOppositeSexFavorite(boolean isChecked) {
        // Mirror of setSameSexFavorite for the second option; selecting it sets favoriteSameSex to
        // false.
        if (isChecked) {
            favoriteSameSex = false;
            // 设置TextView背景、文本颜色和边框颜色
            favoriteOptionTwo.setBackgroundResource(DrawableIds.selectedBackground);
            favoriteOptionTwo.setTextColor(Color.WHITE);
            // 根据主题色设置背景颜色
            ViewUtils.tintBackground(favoriteOptionTwo,context.getResources().getColor(ColorRes2.accentColor));
            if (!this.completedItems.contains("favoriteObject")) {
                this.completedItems.add("favoriteObject");
                this.favoriteObjectLabel.setTextColor(-13421773);
            }
        } else {
            // 设置TextView背景、文本颜色和边框颜色
            favoriteOptionTwo.setBackgroundResource(DrawableIds.unselectedBackground);
            favoriteOptionTwo.setTextColor(context.getResources().getColor(ColorRes2.accentColor));
        }
    }

    /**
     * Derives favorite_object from the chosen sex and the same/opposite sex option.
     */
    private void syncFavoriteObject() {
        // Example: sex 1 with the same-sex option gives favorite_object 1; sex 2 with the opposite
        // option gives 1; sex 1 with the opposite option gives 2.
        MineBaseInfo baseInfo = this.mineInfo.user_info;
        int sex = baseInfo.sex;
        // With no sex chosen (0) favorite_object is left untouched, since the opposite value
        // cannot be worked out.
        if (sex != 0) {
            if (favoriteSameSex) {
                baseInfo.favorite_object = sex;
            } else {
                baseInfo.favorite_object = sex == 1 ? 2 : 1;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from calling back into this destroyed view.
        infoPresenter.detachView();
        // Drops the delayed slideInIntro runnable if the page is closed within its 300 ms delay.
        handler.removeCallbacksAndMessages(null);
        scrollView = null;
        // Removes the avatar cache file at PathConfig.avatarCachePath when the page goes away.
        ViewUtils.deleteFile(PathConfig.avatarCachePath);
    }

    /**
     * Raw Y where the current downward drag started; reset to 0 when the finger lifts.
     */
    float touchStartY;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child pages change nothing.
        if (resultCode != RESULT_OK) return;
        // Guarantees mineInfo.user_info exists before any case below writes into it.
        if (mineInfo == null) {
            mineInfo = new MineInfo();
            mineInfo.user_info = new MineBaseInfo();
        } else if (mineInfo.user_info == null) {
            mineInfo.user_info = new MineBaseInfo();
        }

        // Request code flow: 17 (camera photo) and 8002 (host camera image) go to clipping with
        // 18. 10001 (camera video) and 8002 video go to clipping with 19. 18 and 19 start the
        // upload. Only case 0 falls through to set infoChanged; media marks it later in
        // onUploadSuccess.
        switch (requestCode) {
            // The nickname page returns the name under DEFAULT, the same key onClick uses to send
            // the current one; the nickname key is added once and its label recolored.
            case 0:
                String rawName = data.getStringExtra("DEFAULT");
                nicknameView.setText(rawName);
                setColoredText(nicknameView, rawName, titleTextColor);
                mineInfo.user_info.nickname = rawName;
                if (!completedItems.contains("nickname")) {
                    completedItems.add("nickname");
                    nicknameLabel.setTextColor(getResources().getColor(ColorRes2.filledLabelColor));
                }
                break;
            // Request 18 is used both by the image clip page and by openImagePicker, so both
            // results are read with ImageClipAvtivity.outPathKey; a missing or deleted file only
            // shows a toast.
            case 18:
                String clippedImage = data.getStringExtra(ImageClipAvtivity.outPathKey);
                if (TextUtils.isEmpty(clippedImage) || !new File(clippedImage).exists()) {
                    ToastUtils.show(context, "文件已经被删除", Toast.LENGTH_SHORT);
                    return;
                }
                addPickedMedia(clippedImage, 1);
                return;
            case 19:
                // Request 19 comes from the video clip page or openVideoPicker; an empty or
                // missing video path stops here before any field is overwritten.
                if (data == null) return;
                String clippedVideo = data.getStringExtra(VideoClipActivity.videoPathKey);
                if (TextUtils.isEmpty(clippedVideo) || !new File(clippedVideo).exists()) {
                    ToastUtils.show(context, "文件已经被删除", Toast.LENGTH_SHORT);
                    return;
                }
                // The first frame, cover and output ratios are kept in fields because
                // addPickedMedia and onUploadSuccess read them, not the intent.
                rawPhotoUrl = data.getStringExtra(VideoClipActivity.firstFramePathKey);
                photoUrl = data.getStringExtra(VideoClipActivity.path34Key);
                ratioW = data.getFloatExtra(VideoClipActivity.outputRateXKey, 0.0f);
                ratioH = data.getFloatExtra(VideoClipActivity.outputRateYKey, 0.0f);
                addPickedMedia(clippedVideo, 2);
                return;
            // photoPath was filled by takePhoto before the camera started; if the camera wrote
            // nothing the result is dropped without opening the clip page.
            case 17:
                if (TextUtils.isEmpty(photoPath) || !new File(photoPath).exists()) return;
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put(ImageClipAvtivity.clipPathKey, photoPath.toString());
                ActivityRouter.startForResult(context, ActivityRoutes.imageClipPage, hashMap, 18);
                return;
            // videoPath was filled by recordVideo; the video goes to the clip page, whose result
            // comes back as 19.
            case 10001:
                if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
                    String videoPath = this.videoPath;
                    HashMap<String, Object> videoClipMap = new HashMap<>();
                    videoClipMap.put(VideoClipActivity.videoUriKey, videoPath);
                    ActivityRouter.startForResult(context, ActivityRoutes.videoClipPage, videoClipMap, 19);
                }
                return;
            // The host camera result carries a path and a media type; image types go to image
            // clipping (18), video types to video clipping (19), and any other type is ignored.
            case 8002:
                if (data != null) {
                    String path = data.getStringExtra(SocialCenterExtras.cameraExtra);
                    String extraData = data.getStringExtra(SocialCenterExtras.mediaTypeExtra);
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        if (SocialCenterExtras.imageTypeKey.equals(extraData)) {
                            HashMap<String, Object> imageMap = new HashMap<>();
                            imageMap.put(ImageClipAvtivity.clipPathKey, path);
                            ActivityRouter.startForResult(context, ActivityRoutes.imageClipPage, imageMap, 18);
                        } else if (SocialCenterExtras.videoTypeKey.equals(extraData)) {
                            HashMap<String, Object> videoMap = new HashMap<>();
                            videoMap.put(VideoClipActivity.videoUriKey, path);
                            ActivityRouter.startForResult(context, ActivityRoutes.videoClipPage, videoMap, 19);
                        }
                    }
                }
                return;
        }
        // Reached only by case 0, since every other case returns; unknown request codes with
        // RESULT_OK also fall through and mark the page changed.
        infoChanged = true;
    }

    private void initDefaults() {
        // The hint color is a literal color int, unlike the title color read from resources.
        this.defaultTextColor = -5066062;
        this.titleTextColor = getResources().getColor(ColorRes2.titleColor);
        // Starts with an empty draft and no completed sections; loadSavedInfo may replace both, so
        // this must run before it, as onCreate does.
        this.mineInfo = new MineInfo();
        this.mineInfo.user_info = new MineBaseInfo();
        this.completedItems = new ArrayList();
        // Needs scrollView, so bindViews must have run first.
        this.scrollView.setBackgroundResource(DrawableIds.pageBackground);
    }

    private void scrollToFirstMissingField() {
        // The order of checks matches the page order, so the first missing section is the one
        // flashed. The first three sections scroll to the top. Later
        // ones scroll to half the view height.
        if (!this.completedItems.contains("media")) {
            this.scrollView.fullScroll(View.FOCUS_UP);
            this.flashErrorText(this.mediaLabel);
        } else if (!this.completedItems.contains("nickname")) {
            this.scrollView.fullScroll(View.FOCUS_UP);
            this.flashErrorText(this.nicknameLabel);
        } else if (!this.completedItems.contains("sex")) {
            this.scrollView.fullScroll(View.FOCUS_UP);
            this.flashErrorText(this.sexLabel);
        } else if (!this.completedItems.contains("birthday")) {
            this.scrollView.smoothScrollTo(0, this.scrollView.getHeight() / 2);
            this.flashErrorText(this.birthdayLabel);
        } else if (!this.completedItems.contains("emotion")) {
            this.scrollView.smoothScrollTo(0, this.scrollView.getHeight() / 2);
            this.flashErrorText(this.emotionLabel);
        } else if (!this.completedItems.contains("favoriteObject")) {
            this.scrollView.smoothScrollTo(0, this.scrollView.getHeight() / 2);
            this.flashErrorText(this.favoriteObjectLabel);
        }
    }

    /**
     * 提交个人信息时检查
     */
    private boolean validateRequiredFields() {
        // Only the count is checked, so the list must hold each of the six keys exactly once for
        // this to mean every section is filled.
        if( this.completedItems.size()==6){
            return true;
        }else{
            // Each label is rebuilt from its resource string, so repeated failed submits keep one
            // asterisk rather than stacking them.
            this.nicknameLabel.setText(getString(StringRes2.nicknameTitle) + "*");
            this.sexLabel.setText(getString(StringRes2.sexTitle) + "*");
            this.birthdayLabel.setText(getString(StringRes2.birthdayTitle) + "*");
            this.emotionLabel.setText(getString(StringRes2.emotionTitle) + "*");
            this.favoriteObjectLabel.setText(getString(StringRes2.favoriteObjectTitle) + "*");
            this.scrollToFirstMissingField();
            return false;
        }
    }

    /**
     * 选择照片
     */
    private void requestMediaPicker() {
        // With the camera permission held, the request goes out as event 8002, and the result
        // returns through onActivityResult case 8002. Otherwise the camera permission is asked
        // first.
        if (ViewUtils.hasCameraPermission()) {
            // The map tells the host that the request comes from the avatar entry and carries this
            // context; the host answers as request 8002 in onActivityResult.
            HashMap map = new HashMap<>();
            map.put(SocialCenterExtras.cameraEntryExtra, SocialCenterExtras.avatarEntryKey);
            map.put(SocialCenterExtras.contextKey, context);
            SocialCenterManager.getInstance().handleEvent(new EventMessage<>(map, 8002));
        } else {
            String[] permissions = {Manifest.permission.CAMERA};
            PermissionHelper.request(permissions, context, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // After the permission is granted, the local popup with take photo and record
                    // video opens instead of the host event.
                    showPhotoSourceDialog();

                }

                @Override
                public void onDenied() {
                }

            });
        }
    }

    /**
     * 展示图片视屏选择弹窗
     */
    final void showMediaActionMenu(int index, boolean removable, BottomMenuPopup menu) {
        // For a removable item other than the first, the menu offers only deletion; the first slot
        // and non-removable items get the header plus the camera, image and video choices.
        if (index != 0 && removable) {
            menu.addItem(this.getString(StringRes2.deleteMedia), true, new View.OnClickListener() {
                public void onClick(View view) {
                    menu.dismiss();
                    avatarView.removeItem(index);

                }
            });
        } else {
            // Camera and picker items set no index; the result uses currentMediaIndex, which the
            // item click stored before this menu opened.
            View headerView = LayoutInflater.from(this.context).inflate(ResourceIds.mediaMenuHeader, null);
            menu.addHeaderView(headerView);
            menu.addItem(this.getString(StringRes2.takeWithCamera), false, new View.OnClickListener() {
                public void onClick(View view) {
                    menu.dismiss();
                    requestMediaPicker();

                }
            });
            menu.addItem(this.getString(StringRes2.pickImage), false, new View.OnClickListener() {
                public void onClick(View view) {
                    openImagePicker();
                    menu.dismiss();

                }
            });
            menu.addItem(this.getString(StringRes2.pickVideo), false, new View.OnClickListener() {
                public void onClick(View view) {
                    openVideoPicker();
                    menu.dismiss();

                }
            });
        }
    }

    public void bindViews() {
        this.bottomLayout = (RelativeLayout) this.findViewById(IdRes2.bottomLayout);
        this.scrollView = (NestedScrollView) this.findViewById(IdRes2.scrollView);
        this.avatarView = (AvatarView) this.findViewById(IdRes2.avatarView);
        this.mediaGrid = (GridLayout) this.findViewById(IdRes2.mediaGrid);
        // The media grid shows at most 3 items and lays them out inside mediaGrid.
        avatarView.setMaxItemCount(3);
        avatarView.setRootView(mediaGrid);
        // On API 24 and later the avatar grid is laid out again 20 ms after binding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            avatarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    avatarView.requestLayout();
                }
            }, 20L);

        }
        this.nicknameView = (TextView) this.findViewById(IdRes2.nicknameText);
        this.nicknameRow = (LinearLayout) this.findViewById(IdRes2.nicknameRow);
        this.femaleIcon = (ImageView) this.findViewById(IdRes2.femaleIcon);
        this.maleIcon = (ImageView) this.findViewById(IdRes2.maleIcon);
        this.birthdayRow = (RelativeLayout) this.findViewById(IdRes2.birthdayRow);
        this.birthdayView = (TextView) this.findViewById(IdRes2.birthdayText);
        this.mediaLabel = (TextView) this.findViewById(IdRes2.mediaLabel);
        this.nicknameLabel = (TextView) this.findViewById(IdRes2.nicknameLabel);
        this.sexLabel = (TextView) this.findViewById(IdRes2.sexLabel);
        this.birthdayLabel = (TextView) this.findViewById(IdRes2.birthdayLabel);
        this.emotionLabel = (TextView) this.findViewById(IdRes2.emotionLabel);
        this.favoriteObjectLabel = (TextView) this.findViewById(IdRes2.favoriteObjectLabel);
        this.favoriteOptionOne = (TextView) this.findViewById(IdRes2.favoriteOptionOne);
        LinearLayout.LayoutParams favoriteOneParams = (LinearLayout.LayoutParams) this.favoriteOptionOne.getLayoutParams();
        // Sizes pass through ViewUtils.scaleToScreenWidth so the option buttons scale with the
        // screen width.
        favoriteOneParams.width = ViewUtils.scaleToScreenWidth(308);
        favoriteOneParams.height = ViewUtils.scaleToScreenWidth(86);
        this.favoriteOptionOne.setLayoutParams(favoriteOneParams);
        this.favoriteOptionTwo = (TextView) this.findViewById(IdRes2.favoriteOptionTwo);
        LinearLayout.LayoutParams favoriteTwoParams = (LinearLayout.LayoutParams) this.favoriteOptionTwo.getLayoutParams();
        favoriteTwoParams.width = ViewUtils.scaleToScreenWidth(308);
        favoriteTwoParams.height = ViewUtils.scaleToScreenWidth(86);
        favoriteTwoParams.leftMargin = ViewUtils.scaleToScreenWidth(38);
        this.favoriteOptionTwo.setLayoutParams(favoriteTwoParams);
        this.emotionLayout = (FlowLayout) this.findViewById(IdRes2.emotionLayout);
        this.submitView = (TextView) this.findViewById(IdRes2.submitButton);
        RelativeLayout.LayoutParams submitParams = (RelativeLayout.LayoutParams) this.submitView.getLayoutParams();
        submitParams.width = ViewUtils.scaleToScreenWidth(676);
        submitParams.height = ViewUtils.scaleToScreenWidth(94);
        this.submitView.setLayoutParams(submitParams);
        // The bottom bar starts pushed down by the scaled 139 so slideInIntro can raise it to 0;
        // slideOutAndFinish pushes it back to the same value.
        this.bottomLayout.setTranslationY((float) ViewUtils.scaleToScreenWidth(139));
        this.contentLayout = (LinearLayout) this.findViewById(IdRes2.contentLayout);
        this.closeView = (ImageView) this.findViewById(IdRes2.closeButton);
    }

    public void bindListeners() {

        // Lets the user drag the whole panel down when the scroll view is at its top; the drag
        // only starts once the finger is more than 10 px below touchStartY.
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isDragging = false;
                        touchStartY = 0;
                        // Releasing above a third of the screen's short side springs back,
                        // anything further closes: on a short side of 1080 the threshold is 360
                        // px, so 300 px snaps back and 400 px triggers onBackPressed.
                        if (contentLayout.getTranslationY() < ViewUtils.getScreenShortSide() / 3.0f) {
                            slideInPanel();
                        } else {
                            onBackPressed();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // On the first qualifying move touchStartY is re-based to the current Y,
                        // so the panel moves from 0 instead of jumping by the finger's absolute
                        // position.
                        if (event.getRawY() - touchStartY > 10 && scrollView.getScrollY() == 0) {
                            if (!isDragging) {
                                isDragging = true;
                                touchStartY = event.getRawY();
                            }
                            Log.i("onTouch", "ACTION_MOVE:" + (event.getRawY() - touchStartY));
                            float translationY = event.getRawY() - touchStartY;
                            contentLayout.setTranslationY(translationY);
                            // The content follows the finger without limit, while the close button
                            // and bottom bar stop at maxDragDistance.
                            float i = translationY > maxDragDistance ? maxDragDistance : translationY;
                            closeView.setTranslationY(i);
                            bottomLayout.setTranslationY(i);
                            // Alpha fades linearly over maxDragDistance and is clamped at 0: a 175
                            // px drag gives (350 - 175) / 350 = 0.5, a 400 px drag gives 0.
                            closeView.setAlpha((maxDragDistance - translationY) / maxDragDistance < 0 ? 0 : (maxDragDistance - translationY) / maxDragDistance);
                            return true;
                        }
                        break;
                }
                // Returning false on other events leaves normal scrolling to the NestedScrollView.
                return false;
            }
        });
        this.avatarView.setOnItemClickListener(new AvatarView.ItemClickListener() {
            @Override
            public void onItemClick(View srcView, int index, boolean canDrag) {
                // Stored before the menu opens because the upload paths and onUploadSuccess read
                // the index from this field later.
                currentMediaIndex = index;
                showMediaMenu(index, canDrag);
            }
        });
        this.nicknameRow.setOnClickListener(this);
        this.birthdayRow.setOnClickListener(this);
        this.femaleIcon.setOnClickListener(this);
        this.maleIcon.setOnClickListener(this);
        this.favoriteOptionOne.setOnClickListener(this);
        this.favoriteOptionTwo.setOnClickListener(this);
        this.closeView.setOnClickListener(this);
        this.submitView.setOnClickListener(this);

    }

    public void loadSavedInfo() {

        // The presenter is attached before any request so its callbacks reach this activity.
        this.infoPresenter = new MineInfoPresenter(this.context);
        this.infoPresenter.attachView(this);
        // Emotions are requested before the draft is restored; showEmotions marks a chip as
        // selected by matching its name against mineInfo at the time it runs.
        this.infoPresenter.loadEmotions();
        // A draft cached on an earlier exit is shown first; only without one is the presenter
        // asked for user_info and media_images.
        MineInfo savedInfo = (MineInfo) AppCache.getCompletionMineInfo(this.context);
        if (savedInfo != null && savedInfo.user_info != null) {
            this.mineInfo = savedInfo;
            this.showMineInfo(savedInfo);
        } else {
            this.mineInfo = new MineInfo();
            this.mineInfo.user_info = new MineBaseInfo();
            ArrayList<String> attrs = new ArrayList<>();
            attrs.add("user_info");
            attrs.add("media_images");
            this.infoPresenter.updateInfoAttrs(attrs);
        }

    }

    private void recordVideo() {
        // The returned output path is kept in videoPath for request 10001 in onActivityResult.
        this.videoPath = CameraLauncher.recordVideo(this, 10001, 15);
    }

    public void openImagePicker() {
        HashMap<String, Object> imagePickerParams = new HashMap<>();
        imagePickerParams.put("KEY_PICKER_TYPE", "image/*");
        imagePickerParams.put("KEY_PICKER_MODE", 1);
        // The picker answers with request 18, the same code as the image clip page, so picked
        // images skip clipping.
        ActivityRouter.startForResult(this, ActivityRoutes.mediaPickerPage, imagePickerParams, 18);
    }

    public void openVideoPicker() {
        HashMap<String, Object> videoPickerParams = new HashMap<>();
        videoPickerParams.put("KEY_PICKER_TYPE", "video/*");
        videoPickerParams.put("KEY_PICKER_MODE", 1);
        // Picked videos come back as request 19 and take the same path as clipped ones.
        ActivityRouter.startForResult(this, ActivityRoutes.mediaPickerPage, videoPickerParams, 19);
    }

    @Override
    public void showMineInfo(MineInfo mineInfo) {
        if (mineInfo == null) {
            return;
        }
        MineBaseInfo baseInfo;
        // The passed object becomes the draft, so sections restored here are the ones later saved
        // or cached.
        this.mineInfo = mineInfo;
        if (mineInfo.user_info != null) {
            baseInfo = this.mineInfo.user_info;
            if (!TextUtils.isEmpty(baseInfo.nickname)) {
                String mineNickname = mineInfo.user_info.nickname;
                this.setColoredText(this.nicknameView, mineNickname, this.titleTextColor);
                // Each restored section adds its key to completedItems so the count in
                // validateRequiredFields reflects it.
                this.completedItems.add("nickname");
            }
            // sex 1 selects male and 2 female through setSex; any other value leaves both icons
            // unselected.
            if (mineInfo.user_info.sex == 1) {
                this.setSex(true);
            } else if (mineInfo.user_info.sex == 2) {
                this.setSex(false);
            }
            // A favorite_object equal to the user's sex means the same-sex option, any other
            // non-zero value the opposite one.
            if (mineInfo.user_info.favorite_object != 0) {
                if (mineInfo.user_info.favorite_object == mineInfo.user_info.sex) {
                    setSameSexFavorite(true);
                } else {
                    setOppositeSexFavorite(true);
                }
            }
            // An empty year or "0" means no birthday, so the hint is shown and birthday is not
            // marked complete.
            if (TextUtils.isEmpty(mineInfo.user_info.birthday_year) || "0".equals(mineInfo.user_info.birthday_year)) {
                this.setColoredText(this.birthdayView, this.getString(StringRes2.birthdayHint), this.defaultTextColor);
            } else {
                this.setColoredText(this.birthdayView, mineInfo.user_info.birthday_year + "-" + mineInfo.user_info.birthday_month + "-" + mineInfo.user_info.birthday_day, Color.BLACK);
                this.completedItems.add("birthday");
            }
        } else {
            mineInfo.user_info = new MineBaseInfo();
        }
        // Media counts as complete once any item exists; otherwise an empty list is set so later
        // add calls have a list to work on.
        if (mineInfo.media_images != null && mineInfo.media_images.size() > 0) {
            this.avatarView.setImage(mineInfo.media_images);
            this.completedItems.add("media");
        } else {
            this.mineInfo.media_images = new ArrayList();
        }
    }

    @Override
    public void onLoadFailed() {
        // On a failed load the avatar view is put in its uploading state and the page is treated
        // as changed.
        avatarView.markUploading();
        this.infoChanged = true;
    }

    @Override
    public void showEmotions(ArrayList<Emotion> emotions) {
        if (emotions == null) {
            return;
        }
        // Chips are rebuilt from scratch so a second call does not duplicate them.
        emotionLayout.removeAllViews();
        for (int i = 0; i < emotions.size(); i++) {
            final TextView emotionTextView = new TextView(context);
            emotionTextView.getPaint().setFakeBoldText(true);
            emotionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            emotionTextView.setGravity(Gravity.CENTER);
            // The chip whose name matches the draft's emotion_name starts selected, which also
            // marks emotion complete.
            if (mineInfo.user_info != null && emotions.get(i).emotion_name.equals(mineInfo.user_info.emotion_name)) {
                emotionTextView.setTextColor(Color.WHITE);
                emotionTextView.setBackgroundResource(DrawableIds.selectedBackground);

                ViewUtils.tintBackground(emotionTextView, context.getResources().getColor(ColorRes2.emotionSelectedColor));
                selectedEmotionView = emotionTextView;
                completedItems.add("emotion");
            } else {
                // 设置TextView背景、文本颜色和边框颜色
                emotionTextView.setTextColor(context.getResources().getColor(ColorRes2.emotionNormalColor));
                emotionTextView.setBackgroundResource(DrawableIds.emotionUnselectedBackground);
            }
            emotionTextView.setText(emotions.get(i).emotion_name);
            // Each chip is sized with the same scaled 308 width as the favorite options.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewUtils.scaleToScreenWidth(308), ViewUtils.scaleToScreenWidth(87));
            emotionLayout.addView(emotionTextView, params);
            final int finalI = i;
            emotionTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any tap on a chip counts as a change, including deselecting.
                    infoChanged = true;
                    // Clears the previously selected chip first so at most one chip looks
                    // selected.
                    if (selectedEmotionView != null && selectedEmotionView != emotionTextView) {
                        // 设置TextView背景、文本颜色和边框颜色

                        selectedEmotionView.setTextColor(context.getResources().getColor(ColorRes2.emotionNormalColor));
                        selectedEmotionView.setBackgroundResource(DrawableIds.emotionUnselectedBackground);

                        selectedEmotionView = null;
                    }

                    // White text is the only selected flag for a chip, so changing the selected
                    // text color would break this toggle.
                    if (emotionTextView.getCurrentTextColor() == Color.WHITE) {
                        // 设置TextView背景、文本颜色和边框颜色

                        emotionTextView.setTextColor(context.getResources().getColor(ColorRes2.emotionNormalColor));
                        emotionTextView.setBackgroundResource(DrawableIds.emotionUnselectedBackground);

                        selectedEmotionView = null;
                        mineInfo.user_info.emotion_name = "";
                        if (completedItems.contains("emotion")) {
                            completedItems.remove("emotion");
                        }
                    } else {
                        // Selecting copies the emotion's id and name into the draft; the id is
                        // stored as a string.
                        emotionTextView.setTextColor(Color.WHITE);
                        emotionTextView.setBackgroundResource(DrawableIds.selectedBackground);

                        ViewUtils.tintBackground(emotionTextView, context.getResources().getColor(ColorRes2.emotionSelectedColor));
                        selectedEmotionView = emotionTextView;
                        if (!completedItems.contains("emotion")) {
                            completedItems.add("emotion");
                            emotionLabel.setTextColor(-13421773);
                        }
                        mineInfo.user_info.emotion_id = String.valueOf(emotions.get(finalI).emotion_id);
                        mineInfo.user_info.emotion_name = emotions.get(finalI).emotion_name;

                    }
                }
            });
        }

    }

    private void showMediaMenu(final int index, boolean removable) {
        final BottomMenuPopup bottomMenuPopup = new BottomMenuPopup(this.context);
        // Items for which canDrag is false get retry upload plus replace (slot 0) or delete (other
        // slots); other items get the normal action menu.
        if (!this.avatarView.canDrag(index)) {
            bottomMenuPopup.addItem(this.getString(StringRes2.retryUpload), false, new View.OnClickListener() {
                public void onClick(View v) {
                    MediaData mediaData = avatarView.getItem(index);
                    if (mediaData != null) {
                        uploadAvatarMedia(mediaData);
                    }
                    bottomMenuPopup.dismiss();
                }
            });
            // Replacing goes through RetryItemClickListener, which closes this menu and opens the
            // full action menu after a delay.
            if (index == 0) {
                bottomMenuPopup.addItem(this.getString(StringRes2.replaceAvatar), false, new RetryItemClickListener(this, bottomMenuPopup, index, removable));
            } else {
                bottomMenuPopup.addItem(this.getString(StringRes2.deleteMedia), true, new View.OnClickListener() {
                    public void onClick(View view) {
                        avatarView.removeItem(index);
                        // Deleting the last remaining item takes media out of completedItems so
                        // submitting is blocked again.
                        if (avatarView.getImageList().size() <= 0) {
                            if (completedItems.contains("media")) {
                                completedItems.remove("media");
                            }
                        }
                        bottomMenuPopup.dismiss();
                    }
                });
            }
        } else {
            this.showMediaActionMenu(index, removable, bottomMenuPopup);
        }
        // The popup is anchored on the scroll view.
        bottomMenuPopup.show(this.scrollView);
    }

    private void slideInPanel() {
        // Springs the panel, close button and bottom bar back to rest after a short drag and
        // restores the close button's alpha, all in 200 ms.
        ObjectAnimator layoutSlideUp = ObjectAnimator.ofFloat(this.contentLayout, "translationY", this.contentLayout.getTranslationY(), 0);
        layoutSlideUp.setDuration(200);
        layoutSlideUp.setInterpolator(new DecelerateInterpolator());
        layoutSlideUp.start();
        ObjectAnimator closeViewSlideUp = ObjectAnimator.ofFloat(this.closeView, "translationY", this.closeView.getTranslationY(), 0);
        closeViewSlideUp.setDuration(200);
        closeViewSlideUp.setInterpolator(new DecelerateInterpolator());
        closeViewSlideUp.start();
        ObjectAnimator closeViewFadeIn = ObjectAnimator.ofFloat(this.closeView, "alpha", this.closeView.getAlpha(), 1.0f);
        closeViewFadeIn.setDuration(200);
        closeViewFadeIn.setInterpolator(new DecelerateInterpolator());
        closeViewFadeIn.start();
        ObjectAnimator bottomLayoutSlideUp = ObjectAnimator.ofFloat(this.bottomLayout, "translationY", this.closeView.getTranslationY(), 0);
        bottomLayoutSlideUp.setDuration(200);
        bottomLayoutSlideUp.setInterpolator(new DecelerateInterpolator());
        bottomLayoutSlideUp.start();
    }

    /**
     * 保存信息，退出界面
     */
    private void slideOutAndFinish() {
        // Scrolling to the top first makes the slide-down start from the top of the content.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
        // The content and close button slide down by the screen's short side, the bottom bar
        // returns to its scaled 139 offset, and the close button fades out.
        ObjectAnimator slideDownAnimator = ObjectAnimator.ofFloat(this.contentLayout, "translationY", this.contentLayout.getTranslationY(), ViewUtils.getScreenShortSide());
        ObjectAnimator slideDownAnimator2 = ObjectAnimator.ofFloat(this.bottomLayout, "translationY", this.bottomLayout.getTranslationY(), ViewUtils.scaleToScreenWidth(139));
        ObjectAnimator bottomLayoutSlideDownAnimator = ObjectAnimator.ofFloat(this.closeView, "translationY", this.closeView.getTranslationY(), ViewUtils.getScreenShortSide());
        ObjectAnimator closeViewFadeAnimator = ObjectAnimator.ofFloat(this.closeView, "alpha", this.closeView.getAlpha(), 0.0f);
        AnimatorSet slideDownAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animatorList = new ArrayList<>();
        animatorList.add(slideDownAnimator);
        animatorList.add(slideDownAnimator2);
        animatorList.add(bottomLayoutSlideDownAnimator);
        animatorList.add(closeViewFadeAnimator);
        slideDownAnimatorSet.playTogether(animatorList);
        slideDownAnimatorSet.setDuration(200L);
        slideDownAnimatorSet.setInterpolator(new DecelerateInterpolator());
        slideDownAnimatorSet.start();
        slideDownAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Runs when the slide-down finishes: the current grid items are copied into the
                // draft before it is cached.
                mineInfo.media_images = avatarView.getImageList();
                // A draft without a nickname is not cached.
                if (!TextUtils.isEmpty(mineInfo.user_info.nickname)) {
                    // 缓存 mineinfo
                    AppCache.saveCompletionMineInfo(context, mineInfo);
                }
                // needsRefresh is set only by a successful onSaveResult, so the follow-up page
                // with request 15 opens only after a save.
                if (needsRefresh) {
                    needsRefresh = false;
                    HashMap map = new HashMap<>();
                    ActivityRouter.startForResult(context, ActivityRoutes.afterCompletionPage, map, 15);
                }
                finish();
                overridePendingTransition(AnimRes2.enterAnim, AnimRes2.exitAnim);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without changes the page closes at once; otherwise favorite_object is synced so a cached
        // draft holds it, and a two-action dialog decides.
        if (!this.infoChanged) {
            this.slideOutAndFinish();
        } else {
            this.syncFavoriteObject();
            // The first action and dismissing the dialog spring the panel back; the second action
            // slides out and finishes.
            DialogUtils.showTwoActionDialog(this.context, this.scrollView, new View.OnClickListener() {
                public void onClick(View view) {
                    slideInPanel();
                }
            }, new View.OnClickListener() {
                public void onClick(View view) {
                    CompletionInfoActvity.this.slideOutAndFinish();
                }
            }, new DismissListener() {
                public void onDismiss() {
                    slideInPanel();
                }
            });
        }

    }

    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        // takePhotoView and recordVideoView stay null until the popup's onShow has run, so these
        // branches match only after showPhotoSourceDialog.
        if (v == this.takePhotoView) {
            this.optionPopup.dismiss();
            this.takePhoto();
        } else if (v == this.recordVideoView) {
            this.optionPopup.dismiss();
            this.recordVideo();
        } else if (viewId == IdRes2.birthdayRow) {
            PickerDateView datePicker = new PickerDateView(this.context);
            // A stored birthday is parsed back into numbers, so month and day must hold digits
            // whenever a year other than "0" is set.
            if (this.mineInfo.user_info != null && !TextUtils.isEmpty(this.mineInfo.user_info.birthday_year) && !"0".equals(this.mineInfo.user_info.birthday_year)) {
                datePicker.setCyclic(false).setDate(Integer.parseInt(this.mineInfo.user_info.birthday_year), Integer.parseInt(this.mineInfo.user_info.birthday_month), Integer.parseInt(this.mineInfo.user_info.birthday_day));
            } else {
                // With no birthday the picker opens at 1996-1-1.
                datePicker.setCyclic(false).setDate(1996, 1, 1);
            }
            CallbackPopup popup = new CallbackPopup(this);
            datePicker.setDateListener(new PickerDateView.DateSelectListener() {
                public void onDateSelected(int year, int month, int day) {
                    infoChanged = true;
                    // The picked date is stored as three strings and shown as year-month-day, for
                    // example 1998-7-3.
                    setColoredText(birthdayView, year + "-" + month + "-" + day, titleTextColor);
                    mineInfo.user_info.birthday_day = String.valueOf(day);
                    mineInfo.user_info.birthday_month = String.valueOf(month);
                    mineInfo.user_info.birthday_year = String.valueOf(year);
                    if (!completedItems.contains("birthday")) {
                        completedItems.add("birthday");
                        birthdayLabel.setTextColor(getResources().getColor(ColorRes2.filledLabelColor));
                    }
                }
            });
            datePicker.setOnViewActionCallBack(new DismissListener() {
                public void onDismiss() {
                }
            });
            popup.show(v, datePicker);
        } else if (v != this.femaleIcon && v != this.maleIcon) {
            if (v == this.nicknameRow) {
                HashMap<String, Object> nicknameParams = new HashMap<>();
                if (this.mineInfo != null && this.mineInfo.user_info != null) {
                    // The current nickname is passed under DEFAULT so the edit page starts from
                    // it.
                    nicknameParams.put("DEFAULT", this.mineInfo.user_info.nickname);
                } else {
                    nicknameParams.put("DEFAULT", this.getString(StringRes2.defaultNickname));
                }
                nicknameParams.put("ISCOMPLETION", true);
                nicknameParams.put("PAGETITLE", this.getString(StringRes2.nicknamePageTitle));
                ActivityRouter.startForResult(this, ActivityRoutes.nicknameEditPage, nicknameParams, 0);
            } else if (v == this.favoriteOptionOne) {
                // While is_change_favorite_object is set, taps change nothing and only show a
                // toast.
                if (!mineInfo.user_info.is_change_favorite_object) {
                    infoChanged = true;
                    // A second tap on the selected option clears it and removes favoriteObject;
                    // tapping the other option switches the selection.
                    if (this.selectedFavoriteView == this.favoriteOptionOne) {
                        this.setSameSexFavorite(false);
                        this.selectedFavoriteView = null;
                        if (this.completedItems.contains("favoriteObject")) {
                            this.completedItems.remove("favoriteObject");
                        }
                    } else {
                        // The other option is repainted as unselected before this one is selected,
                        // so only one looks chosen.
                        this.setOppositeSexFavorite(false);
                        this.setSameSexFavorite(true);
                        this.selectedFavoriteView = this.favoriteOptionOne;
                    }
                } else {
                    ToastUtils.show(context, "每月只能修改一次", Toast.LENGTH_SHORT);
                }
            } else if (v == this.favoriteOptionTwo) {
                if (!mineInfo.user_info.is_change_favorite_object) {
                    infoChanged = true;
                    if (this.selectedFavoriteView == this.favoriteOptionTwo) {
                        this.setOppositeSexFavorite(false);
                        this.selectedFavoriteView = null;
                        if (this.completedItems.contains("favoriteObject")) {
                            this.completedItems.remove("favoriteObject");
                        }
                    } else {
                        this.setSameSexFavorite(false);
                        this.setOppositeSexFavorite(true);
                        this.selectedFavoriteView = this.favoriteOptionTwo;
                    }
                } else {
                    ToastUtils.show(context, "每月只能修改一次", Toast.LENGTH_SHORT);
                }
            } else if (v == this.submitView) {
                // Failed validation has already marked labels and scrolled to the first gap, so
                // nothing else happens here.
                if (validateRequiredFields()) {
                    if (!avatarView.allUploaded()) {
                        // While uploads are pending, a different dialog is shown when the first
                        // item is a video (type 2).
                        if (avatarView.getImageList() != null && avatarView.getImageList().size() > 0 && avatarView.getImageList().get(0).type == 2) {
                            DialogUtils.showAcknowledgeDialog(this.context, this.scrollView, null);
                        } else {
                            DialogUtils.showSimpleTipsDialog(this.context, this.scrollView);
                        }

                    } else {

                        // favorite_object is derived and the grid items copied into the draft
                        // before the presenter gets them; saveInfo is called last, and its answer
                        // arrives in onSaveResult.
                        this.syncFavoriteObject();
                        this.mineInfo.media_images = avatarView.getImageList();
                        infoPresenter.saveMedia(this.avatarView.getImageList());
                        infoPresenter.saveBaseInfo(this.mineInfo.user_info);
                        infoPresenter.saveInfo();
                    }
                }
            } else if (v == this.closeView) {
                this.onBackPressed();
            }
        } else {
            infoChanged = true;
            // Tapping the selected icon shows both as unselected, drops the sex key and clears
            // selectedSexView.
            if (this.selectedSexView == v) {
                this.maleIcon.setImageResource(DrawableIds.maleUnselectedIcon);
                this.femaleIcon.setImageResource(DrawableIds.femaleUnselectedIcon);
                if (this.completedItems.contains("sex")) {
                    this.completedItems.remove("sex");
                }
                this.selectedSexView = null;
            } else {
                // Choosing a sex first shows a dialog, then setSex records 1 for male and 2 for
                // female.
                DialogUtils.showSimpleCustomDialog(this.context, this.scrollView);
                this.setSex(v == this.maleIcon);
                this.selectedSexView = (ImageView) v;
            }
        }

    }

    /**
     * The returned output path is kept in photoPath for request 17 in onActivityResult.
     */
    private void takePhoto() {
        //拍照
        photoPath = CameraLauncher.takePhoto(this, 17);
    }

    /**
     * 弹出拍照框
     */
    private void showPhotoSourceDialog() {
        // The popup is built only once; later calls show the same instance.
        if (optionPopup == null) {
            optionPopup = PopupHelper.createPopup(this, ResourceIds.photoSourcePopup, true, android.R.style.Animation_Dialog, new PopupHelper.PopupListener() {
                @Override
                public void onShow(View contentView) {
                    takePhotoView = (TextView) contentView.findViewById(IdRes2.takePhotoButton);
                    recordVideoView = (TextView) contentView.findViewById(IdRes2.recordVideoButton);
                    // Both buttons report to this activity's onClick, which tells them apart by
                    // the stored views.
                    takePhotoView.setOnClickListener(CompletionInfoActvity.this);
                    recordVideoView.setOnClickListener(CompletionInfoActvity.this);
                }

                @Override
                public void onDismiss() {

                }
            });
        }
        // Shown centered with a 0.5 value passed to PopupHelper.
        PopupHelper.showPopupAtGravity(this, optionPopup, Gravity.CENTER, 0.5f);
    }

    /**
     * 性别选择
     */
    private void setSex(boolean isMale) {
        if (isMale) {
            this.maleIcon.setImageResource(DrawableIds.maleSelectedIcon);
            this.femaleIcon.setImageResource(DrawableIds.femaleUnselectedIcon);
            // The sex is also written to UserPrefs as the localized male or female text.
            this.mineInfo.user_info.sex = 1;
            UserPrefs.setUserSex(context, getString(StringRes2.maleText));
        } else {
            this.maleIcon.setImageResource(DrawableIds.maleUnselectedIcon);
            this.femaleIcon.setImageResource(DrawableIds.femaleSelectedIcon);
            this.mineInfo.user_info.sex = 2;
            UserPrefs.setUserSex(context, getString(StringRes2.femaleText));
        }
        // The key is added and the label recolored only on the first choice.
        if (!this.completedItems.contains("sex")) {
            this.completedItems.add("sex");
            this.sexLabel.setTextColor(this.getResources().getColor(ColorRes2.filledLabelColor));
        }
    }

    @Override
    public void onSaveResult(BaseModel response) {
        // Only response code 0 counts as success; any other code leaves the page open and
        // unchanged.
        if (response.getCode() == 0) {
            this.needsRefresh = true;
            Intent fillInfoSuccessIntent = new Intent();
            // The completed draft is returned to the caller as the result and sent to
            // SocialCenterManager as event 8008.
            fillInfoSuccessIntent.putExtra(SocialCenterExtras.completeUserInfoExtra, this.mineInfo);
            this.setResult(RESULT_OK, fillInfoSuccessIntent);
            UserPrefs.setFillInfo(context, true);
            SocialCenterManager.getInstance().handleEvent(new EventMessage<>(this.mineInfo, 8008));
            UserPrefs.setEmotionId(context, mineInfo.user_info.emotion_id);
            if (mineInfo.media_images != null && mineInfo.media_images.size() > 0) {
                UserPrefs.setUserIcon(context, mineInfo.media_images.get(0).photo_url);
            }
            // The cached draft is cleared before sliding out; slideOutAndFinish then caches the
            // draft again whenever a nickname is set.
            AppCache.clearCompletionMineInfo(context);
            this.slideOutAndFinish();
        }
    }

    @Override
    public void dismissLoading() {
    }

    @Override
    public void onAvatarSaved(BaseModel baseModel) {
    }

    @Override
    public void onUploadSuccess(AliyunUploader.UploadBatch batch) {
        String uploadedPhoto = null, uploadedVideo = null, uploadedRaw = null;
        int uploadedType = 1;
        // Each task's retryCount carries its file kind: 1 photo, 2 video, 3 raw first frame.
        for (int i = 0; i < batch.files.size(); i++) {
            // The final type comes from the last file, with kind 3 also counted as video: a video
            // batch [2, 1, 3] ends as 2, a photo batch [1] ends as 1.
            uploadedType = batch.files.get(i).retryCount;
            if (uploadedType == 1) {
                uploadedPhoto = batch.files.get(i).fileName;
            } else if (uploadedType == 2) {
                uploadedVideo = batch.files.get(i).fileName;
                uploadedType = 2;
            } else if (uploadedType == 3) {
                uploadedRaw = batch.files.get(i).fileName;
                uploadedType = 2;
            }
        }
        // A finished upload counts as a change, so leaving afterwards asks for confirmation.
        infoChanged = true;
        mediaData = new MediaData();
        mediaData.type = uploadedType;
        // The local path, ratios and sizes come from fields and batch counters set by
        // addPickedMedia or uploadAvatarMedia, not from the upload result.
        mediaData.local_photo_url = localPhotoUrl;
        mediaData.video_url = uploadedVideo;
        // doneCount and errorCount were loaded with the image width and height before the upload.
        mediaData.width = batch.doneCount;
        mediaData.height = batch.errorCount;
        mediaData.ratio_w = ratioW;
        mediaData.ratio_h = ratioH;
        if (uploadedType == 2) {
            mediaData.photo_url = uploadedPhoto;
            mediaData.raw_photo_url = uploadedRaw;
        } else {
            mediaData.photo_url = uploadedPhoto;
        }
        if (mineInfo.media_images == null) {
            mineInfo.media_images = new ArrayList<>();
        }
        if (currentMediaIndex == 0) {
            // For slot 0 in the standard flavor, the video's raw first frame or the local photo is
            // checked for a face, and recognition_status is set to 1 when one is found.
            if (ViewUtils.isStandardFlavor()) {
                String checkPhoto = uploadedType == 2 ? rawPhotoUrl : localPhotoUrl;
                if (ViewUtils.hasFace(context, checkPhoto)) {
                    mediaData.recognition_status = 1;
                }
            }
            // Slot 0 results go to the front of media_images, others to the end.
            mineInfo.media_images.add(0, mediaData);
        } else {
            mineInfo.media_images.add(mediaData);
        }
        // Replaces the placeholder in the grid with the uploaded item.
        avatarView.finishUpload(mediaData);
        // The first uploaded item marks media complete and recolors its label.
        if (!completedItems.contains("media")) {
            completedItems.add("media");
            mediaLabel.setTextColor(-5658199);
        }
    }

    private void addPickedMedia(String url, int type) {
        // Builds the upload batch and a local placeholder item. The item is shown at once, and
        // onUploadSuccess replaces it when the upload finishes.
        AliyunUploader.UploadBatch batch = new AliyunUploader.UploadBatch();
        batch.files = new ArrayList<>();
        UploadTask uploadTask = new UploadTask();
        uploadTask.fileKey = url;
        // retryCount carries the file kind, as onUploadSuccess reads it: 1 photo, 2 video, 3 raw
        // first frame.
        uploadTask.retryCount = type;
        batch.files.add(uploadTask);
        // Slot 0 uploads under scene avatar, every other slot under media.
        if (currentMediaIndex == 0) {
            batch.scene = "avatar";
        } else {
            batch.scene = "media";
        }
        Bitmap uploadBitmap;
        MediaData data = new MediaData();
        // Videos upload three files: the clip, the cover from photoUrl and the raw first frame,
        // all read from fields set in onActivityResult case 19.
        if (type == 2) {
            data.raw_photo_url = rawPhotoUrl;
            data.photo_url = photoUrl;
            data.local_photo_url = photoUrl;
            data.video_url = url;
            UploadTask coreTask = new UploadTask();
            coreTask.fileKey = photoUrl;
            coreTask.retryCount = 1;
            UploadTask coverTask = new UploadTask();
            coverTask.fileKey = rawPhotoUrl;
            coverTask.retryCount = 3;
            batch.files.add(coreTask);
            batch.files.add(coverTask);
            // The placeholder is drawn from the cover, while the stored size comes from
            // readImageSize on the video path.
            uploadBitmap = BitmapFactory.decodeFile(photoUrl);
            Point2 photoSize = ViewUtils.readImageSize(url);
            // doneCount and errorCount carry width and height through to onUploadSuccess.
            batch.doneCount = photoSize.x;
            batch.errorCount = photoSize.y;
        } else {
            data.photo_url = url;
            data.local_photo_url = url;
            uploadBitmap = BitmapFactory.decodeFile(url);
            if (uploadBitmap != null) {
                batch.doneCount = uploadBitmap.getWidth();
                batch.errorCount = uploadBitmap.getHeight();
            }
        }
        // A file that cannot be decoded stops here, so no placeholder appears and nothing is
        // uploaded.
        if (uploadBitmap == null) {
            ToastUtils.show(context, "解析图片失败", Toast.LENGTH_SHORT);
            return;
        }
        String fakeUrl;
        //设置封面
        add:
        {
            int fakeWidth = 300;
            int fakeHeight = 400;
            // The placeholder is built from a 300 x 400 copy of the image.
            uploadBitmap = ViewUtils.createScaledBitmap(uploadBitmap, fakeWidth, fakeHeight, uploadBitmap.getConfig());
            // A mutable ARGB_8888 copy goes to ImageProcessJni.fakeGlass, so the scaled bitmap can
            // be recycled right after; the saved JPEG path becomes fake_url.
            Bitmap fakeBitmap = ImageProcessJni.fakeGlass(uploadBitmap.copy(Bitmap.Config.ARGB_8888, true), 0x66000000);
            uploadBitmap.recycle();
            fakeUrl = ViewUtils.saveJpegToAlbumDir(fakeBitmap);
        }
        data.type = type;
        data.fake_url = fakeUrl;
        // uploadState 2 and fake_url are what the grid shows until finishUpload replaces the item.
        data.uploadState = 2;
        data.ratio_w = ratioW;
        data.ratio_h = ratioH;
        avatarView.addMedia(data, currentMediaIndex);
        // The local path is saved for onUploadSuccess, which runs only after the upload completes.
        localPhotoUrl = type == 2 ? photoUrl : url;
        infoPresenter.uploadMedia(batch);
    }

    /**
     * Re-uploads an existing grid item from its stored paths, using the same kinds as
     * addPickedMedia: photo 1, raw frame 3, video 2.
     */
    private void uploadAvatarMedia(MediaData data) {
        AliyunUploader.UploadBatch batch = new AliyunUploader.UploadBatch();
        batch.files = new ArrayList<>();
        UploadTask uploadTask = new UploadTask();
        uploadTask.fileKey = data.photo_url;
        uploadTask.retryCount = 1;
        batch.files.add(uploadTask);
        // The scene again follows currentMediaIndex, set when the item was tapped.
        if (currentMediaIndex == 0) {
            batch.scene = "avatar";
        } else {
            batch.scene = "media";
        }
        Bitmap uploadBitmap;
        // For a video, width and height come from the raw first frame, and the cover at photo_url
        // only has to decode.
        if (data.type == 2) {
            UploadTask coreTask = new UploadTask();
            coreTask.fileKey = data.raw_photo_url;
            coreTask.retryCount = 3;
            UploadTask coverTask = new UploadTask();
            coverTask.fileKey = data.video_url;
            coverTask.retryCount = 2;
            batch.files.add(coreTask);
            batch.files.add(coverTask);
            uploadBitmap = BitmapFactory.decodeFile(data.photo_url);
            Point2 photoSize = ViewUtils.readImageSize(data.raw_photo_url);
            batch.doneCount = photoSize.x;
            batch.errorCount = photoSize.y;
        } else {
            uploadBitmap = BitmapFactory.decodeFile(data.photo_url);
            if (uploadBitmap != null) {
                batch.doneCount = uploadBitmap.getWidth();
                batch.errorCount = uploadBitmap.getHeight();
            }
        }
        // If the stored image can no longer be decoded, a toast is shown and the item stays as it
        // was.
        if (uploadBitmap == null) {
            ToastUtils.show(context, "解析图片失败", Toast.LENGTH_SHORT);
            return;
        }
        // Restores the shared fields from the item, since onUploadSuccess builds the new MediaData
        // from them.
        photoUrl = data.photo_url;
        localPhotoUrl = data.local_photo_url;
        rawPhotoUrl = data.raw_photo_url;
        ratioW = data.ratio_w;
        ratioH = data.ratio_h;
        // The slot is put back into its uploading state before the upload starts.
        avatarView.beginUpload(currentMediaIndex);
        infoPresenter.uploadMedia(batch);
    }

    /**
     * True between the first qualifying ACTION_MOVE and the finger lifting; while set, touchStartY
     * is not re-based.
     */
    boolean isDragging = false;
    /**
     * Pixel distance over which the close button fades out, and the limit for how far it and the
     * bottom bar follow a drag.
     */
    float maxDragDistance = 350.0F;

    /**
     * Created on the main thread with the activity; its only job is the delayed intro, removed in
     * onDestroy.
     */
    private Handler handler = new Handler();

    /**
     * Set by a successful save and cleared at the end of the slide-out once the follow-up page has
     * been started.
     */
    private boolean needsRefresh = false;

    /**
     * The third argument is a color value passed straight to setTextColor, not a resource id.
     */
    private void setColoredText(TextView textView, String uploadFilter, int colorResource) {
        textView.setTextColor(colorResource);
        textView.setText(uploadFilter);
    }

    private void slideInIntro() {
        this.contentLayout.setVisibility(View.VISIBLE);
        // The content rises from the scaled 1920 offset and the bottom bar from its bindViews
        // offset to 0 together in 600 ms.
        ObjectAnimator contentSlideUp = ObjectAnimator.ofFloat(this.contentLayout, "translationY", ViewUtils.scaleToScreenWidth(1920), 0);
        ObjectAnimator bottomLayoutSlideUp = ObjectAnimator.ofFloat(this.bottomLayout, "translationY", this.bottomLayout.getTranslationY(), 0);
        AnimatorSet slideUpAnimatorSet = new AnimatorSet();
        ArrayList<Animator> animatorList = new ArrayList<>();
        animatorList.add(contentSlideUp);
        animatorList.add(bottomLayoutSlideUp);
        slideUpAnimatorSet.playTogether(animatorList);
        slideUpAnimatorSet.setDuration(600L);
        slideUpAnimatorSet.setInterpolator(new DecelerateInterpolator());
        slideUpAnimatorSet.start();
    }

    private void flashErrorText(TextView textView) {
        // The label stays red after the shake until filling its section sets another color.
        textView.setTextColor(Color.RED);
        Animation shakeAnimation = AnimationUtils.loadAnimation(context, AnimRes2.shakeAnim);
        shakeAnimation.setDuration(400);
        // CycleInterpolator(2) makes the shake run two back-and-forth cycles within its 400 ms.
        shakeAnimation.setInterpolator(new CycleInterpolator(2));
        textView.startAnimation(shakeAnimation);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceIds.activityCompletionInfo);
        // context is set before the helpers below, since loadSavedInfo and the listeners pass it
        // on.
        this.context = this;
        StatusBarUtil.setTransparentFlags(this);
        bindViews();
        // The order matters: initDefaults needs the views from bindViews, and loadSavedInfo needs
        // the empty completedItems list from initDefaults.
        initDefaults();
        bindListeners();
        loadSavedInfo();
        // The intro starts 300 ms after creation; onDestroy removes this runnable if the page
        // closes earlier.
        handler.postDelayed(new Runnable() {
            public void run() {
                slideInIntro();
            }
        }, 300L);
    }

}
