/*
 * Runs a profile editing screen. It loads a MineInfo from the MINEINFO extra, binds it into the
 * views, and keeps a completeness percentage that moves by progressStep whenever a field or a
 * media item switches between empty and filled. Each field row opens a sub-screen with a request
 * code, and onActivityResult writes the result into mineInfo, updates the row's label and passes
 * the change to the presenter. Avatar and grid media go through pick or capture, clip,
 * uploadMedia, and then onUploadSuccess or onUploadFailed; pickingIcon and avatarMode decide
 * whether the result goes to the main icon or to the grid slot held in currentIndex. Saving is
 * refused while uploads are unfinished; otherwise the presenter submits, and onSaveSuccess returns
 * the updated profile as the activity result.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.ui.listener.DismissListener;
import app.geometry.Point2;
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

import com.elnenor.socialitylib.aliyun.AliyunUploader.UploadBatch;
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
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mine.view.MineInfoView;
import com.elnenor.socialitylib.mineedit.adapter.OnItemClickListener;
import com.elnenor.socialitylib.mineedit.mvp.MineEditPresenter;
import com.elnenor.socialitylib.mineedit.mvp.MineEditView;
import com.elnenor.socialitylib.socialcenter.SocialCenterExtras;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;
import com.elnenor.socialitylib.toolspage.VideoClipActivity;
import com.elnenor.socialitylib.ui.widget.AvatarViewV3;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.elnenor.socialitylib.ui.widget.CallbackPopup;
import com.elnenor.socialitylib.ui.widget.PopupHelper;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.elnenor.socialitylib.ui.widget.datepicker.HeightPickerView;
import com.elnenor.socialitylib.ui.widget.datepicker.PickerDateView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the click listener for most rows, dispatching by view identity or id in onClick. It is
 * also the MineEditView that receives the presenter's upload and save callbacks.
 */
public class MineEditNewActivity extends BaseActivityV2 implements View.OnClickListener, MineEditView {
    private MineEditPresenter presenter;
    /**
     * Set to this in onCreate and nulled at the end of onDestroy, after the handler's pending
     * callbacks have been removed.
     */
    Context context;

    private TextView backButton, cameraButton, albumButton, saveButton, nicknameView, birthdayView, constellationView;
    private ImageView progressIcon, playIcon, loadingIcon;
    private RoundedImageView avatarImage, cartoonImage;
    /**
     * Package-visible so that DelayedMenuRunnable can anchor its popup on it. It holds the media
     * grid, which findViews caps at 5 items and which excludes the main icon entry.
     */
    AvatarViewV3 avatarView;
    private LinearLayout infoLayout, nicknameRow, birthdayRow;
    private TextView progressText, petView, signatureView, avatarHint, avatarPlaceholder;
    private MineInfoView infoView;
    private NestedScrollView scrollView;
    private View petRow, signatureRow;
    private CheckBox showAgeCheckBox;
    private RelativeLayout maskLayout, avatarLayout, avatarContainer;

    /**
     * Working copy of the profile. Pickers and onActivityResult write into it, and it is returned
     * as the MINEINFO result after a successful save.
     */
    private MineInfo mineInfo;
    /**
     * mainMedia is the main icon entry, and saveProfile includes it only when its uploadState is
     * 0. pendingMedia is the last item prepared by uploadMedia; the retry item in
     * showAvatarOptions uses it, and onUploadSuccess clears it.
     */
    private MediaData mainMedia, pendingMedia;
    /**
     * currentPhotoUrl, rawUrl, localUrl, ratioW and ratioH carry the last chosen media from
     * onActivityResult through uploadMedia into onUploadSuccess, so these fields describe only one
     * upload at a time. cameraPath and pendingPhotoPath hold the capture targets for request codes
     * 10001 and 17.
     */
    private String cameraPath, pendingPhotoPath, currentPhotoUrl, localUrl, rawUrl;
    String tempPath;

    /**
     * Uploaded media keyed by the grid index that was current at upload time. Delete items remove
     * entries, and a non-empty map sets the boolean result extra in finishWithResult.
     */
    private SparseArray<MediaData> mediaMap = new SparseArray<>();
    /**
     * mainIconSet, hasMediaExtra, hasTags and hasHotTopics record whether that item's completeness
     * step is counted at the moment. pickingIcon is set by showAvatarPicker and cleared by
     * showMediaDeleteOptions, and it sends clipped results and upload successes to the icon or to
     * the grid. When perfectDisplay is true, animateProgress does nothing.
     */
    private boolean hasHotTopics, hasTags, mainIconSet, pickingIcon, hasMediaExtra, showAge = true, perfectDisplay;
    /**
     * Copied from pickingIcon when a clipped file arrives in case 18 or 21. It selects the upload
     * scene and whether uploadMedia, applyMediaData and onUploadFailed act on the main icon or on
     * the grid.
     */
    boolean avatarMode = false;
    /**
     * currentIndex is the grid slot tapped most recently, and uploads and mediaMap use it as their
     * target. mediaCount counts grid media so that the grid step is removed once the count reaches
     * zero.
     */
    private int defaultColor, highlightColor, currentIndex, mediaCount;
    /**
     * progress is the completeness score in percent, moved in units of progressStep (5).
     * lastProgress is the value the next label animation starts from.
     */
    private float ratioW, ratioH, progress, progressStep = 5.0F, lastProgress;
    private PopupWindow popup;
    private ArrayList<MediaData> mediaList = new ArrayList<>();

    /**
     * Set after a failed icon upload; the next avatar tap then offers retry and delete in
     * showAvatarOptions instead of the picker.
     */
    private boolean iconEditing;
    /**
     * Set after the icon is deleted; showAvatarOptions then opens the picker without its delete
     * entry until a pick or retry clears it.
     */
    private boolean iconPending;

    /**
     * Created on the UI thread together with the activity. DelayedDismissClickListener posts on
     * it, and onDestroy removes all of its callbacks.
     */
    Handler handler = new Handler();
    /**
     * True from saveProfile until onSaveSuccess or hideLoading. While it is set, the scroll view
     * consumes ACTION_UP touches and shakes the save views.
     */
    private boolean saving;


    /**
     * Animates the percentage label from lastProgress to target. The duration is 150 ms per point,
     * capped at 1000 ms: 40→45 takes 750 ms, and 40→55 would take 2250 ms, so it is capped to
     * 1000. The long cast applies before the multiply, so a 2.5-point change becomes 2 × 150 = 300
     * ms.
     */
    private void animateProgress(float target) {
        if (perfectDisplay) {
            return;
        }
        // Rounding means 99.5 already counts as complete. A fresh DisplayConfig replaces any
        // existing one, and saveProfile sends it through setFrontNotice when the score still
        // rounds to 100.
        if (Math.round(target) >= 100) {
            mineInfo.displayConfig = new MineInfo.DisplayConfig();
            mineInfo.displayConfig.infoPerfectDisplay = true;
        }
        /*给进度赋值之动画*/
        ValueAnimator va = ValueAnimator.ofInt(Math.round(lastProgress), Math.round(target));
        long duration = (long) Math.abs(target - lastProgress) * 150;
        va.setDuration(duration > 1000 ? 1000 : duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                progressText.setText(va.getAnimatedValue().toString() + "%");
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Stores the progress field, not this call's target, so the next animation starts
                // from the newest score even when several animations overlapped.
                lastProgress = progress;
            }
        });
        va.start();
    }

    /**
     * Re-uploads a MediaData that was already prepared; the retry items in the avatar and grid
     * menus call this. It builds an UploadBatch in which retryCount serves as a kind tag that
     * onUploadSuccess reads back: 1 for photo_url, 3 for raw_photo_url and 2 for video_url. It
     * then restores the shared path and ratio fields from the media, so onUploadSuccess records
     * the right values.
     */
    private void applyMediaData(MediaData media) {
        UploadBatch batch = new UploadBatch();
        batch.files = new ArrayList<>();
        UploadTask url = new UploadTask();
        url.fileKey = media.photo_url;
        url.retryCount = 1;
        batch.files.add(url);
        if (avatarMode) {
            batch.scene = "avatar";
        } else {
            batch.scene = "media";
        }
        Bitmap bitmap;
        // For a video (type 2), the first-frame and video tasks are added, and the size comes from
        // the raw frame file. The cover bitmap is decoded only for the null check below.
        if (media.type == 2) {
            UploadTask url2 = new UploadTask();
            url2.fileKey = media.raw_photo_url;
            url2.retryCount = 3;
            UploadTask url3 = new UploadTask();
            url3.fileKey = media.video_url;
            url3.retryCount = 2;
            batch.files.add(url2);
            batch.files.add(url3);
            bitmap = BitmapFactory.decodeFile(media.photo_url);
            Point2 imageSize = ViewUtils.getImageSize(media.raw_photo_url);
            // doneCount and errorCount carry width and height here; onUploadSuccess copies them
            // into MediaData width and height.
            batch.doneCount = imageSize.x;
            batch.errorCount = imageSize.y;
        } else {
            bitmap = BitmapFactory.decodeFile(media.photo_url);
            if (bitmap != null) {
                batch.doneCount = bitmap.getWidth();
                batch.errorCount = bitmap.getHeight();
            }
        }
        // A missing or unreadable cover file ends the retry here with a toast, before any field
        // changes or any upload starts.
        if (bitmap == null) {
            ToastUtils.showToast(context, "", Toast.LENGTH_SHORT);
            return;
        }

        currentPhotoUrl = media.photo_url;
        localUrl = media.local_photo_url;
        rawUrl = media.raw_photo_url;
        ratioW = media.ratio_w;
        ratioH = media.ratio_h;

        // An icon retry shows the spinning state icon again; a grid retry asks avatarView to
        // restart slot currentIndex.
        if (avatarMode) {
            showMainIconFlip();
        } else {
            avatarView.startReupload(currentIndex);
        }
        presenter.uploadMedia(batch);
    }

    /**
     * Starts an upload for a newly clipped image (type 1, path is the image) or video (type 2,
     * path is the video). For a video, the cover and first frame come from currentPhotoUrl and
     * rawUrl, which case 21 sets. It builds the same tagged batch as applyMediaData and makes a
     * blurred preview. The new MediaData becomes pendingMedia with uploadState 2, and it is placed
     * on the icon or in the grid according to avatarMode.
     */
    private void uploadMedia(String path, int type) {
        UploadBatch batch = new UploadBatch();
        batch.files = new ArrayList<>();
        UploadTask url = new UploadTask();
        url.fileKey = path;
        // The type value becomes the main file's tag, so an image is uploaded as tag 1 and a video
        // file as tag 2.
        url.retryCount = type;
        batch.files.add(url);

        if (avatarMode) {
            batch.scene = "avatar";
        } else {
            batch.scene = "media";
        }

        MediaData mediaData = new MediaData();
        Bitmap bitmap;
        if (type == 2) {
            mediaData.raw_photo_url = rawUrl;
            mediaData.local_photo_url = currentPhotoUrl;
            mediaData.photo_url = currentPhotoUrl;
            mediaData.video_url = path;
            UploadTask url2 = new UploadTask();
            url2.fileKey = currentPhotoUrl;
            url2.retryCount = 1;
            UploadTask url3 = new UploadTask();
            url3.fileKey = rawUrl;
            url3.retryCount = 3;
            batch.files.add(url2);
            batch.files.add(url3);
            bitmap = BitmapFactory.decodeFile(currentPhotoUrl);
            Point2 imageSize = ViewUtils.getImageSize(rawUrl);
            batch.doneCount = imageSize.x;
            batch.errorCount = imageSize.y;
        } else {
            mediaData.photo_url = path;
            mediaData.local_photo_url = path;
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                batch.doneCount = bitmap.getWidth();
                batch.errorCount = bitmap.getHeight();
            }
        }
        // An unreadable image or cover stops here, before the preview is made, pendingMedia
        // changes or the score moves.
        if (bitmap == null) {
            ToastUtils.showToast(context, "", Toast.LENGTH_SHORT);
            return;
        }

        //生成毛玻璃效果的预览图
        Bitmap scaled = ViewUtils.createScaledBitmap(bitmap, 300, 400, bitmap.getConfig());
        // The blur works on a mutable ARGB_8888 copy, so the 300×400 scaled bitmap can be recycled
        // right after. The saved file path becomes fake_url and the avatar preview.
        Bitmap result = ImageProcessJni.fakeGlass(scaled.copy(Bitmap.Config.ARGB_8888, true), 0x66000000);
        scaled.recycle();
        String fakePath = ViewUtils.saveBitmapWithTimestamp(result);

        mediaData.type = type;
        mediaData.fake_url = fakePath;
        // uploadState 2 marks the item as in progress. saveProfile refuses to save while
        // mainMedia's state is non-zero, onUploadSuccess gives the icon state 0, and
        // onUploadFailed sets 1.
        mediaData.uploadState = 2;
        mediaData.ratio_w = ratioW;
        mediaData.ratio_h = ratioH;
        pendingMedia = mediaData;

        if (avatarMode) {
            // The first icon adds one step, for example 60 to 65; mainIconSet stops later
            // replacements from adding it again.
            if (!mainIconSet) {
                progress += progressStep;
                animateProgress(progress);
                mainIconSet = true;
            }
            Glide.with(context).load(fakePath).into(avatarImage);
            showMainIconFlip();
            mainMedia = mediaData;
        } else {
            // On the grid path, avatarView shows the item uploading at currentIndex and mediaCount
            // grows. Only the first grid media adds a step, which hasMediaExtra records.
            avatarView.startUploading(mediaData, currentIndex);
            mediaCount++;
            if (!hasMediaExtra) {
                progress += progressStep;
                animateProgress(progress);
                hasMediaExtra = true;
            }
        }

        // onUploadSuccess stores localUrl as the local path and, for images, runs face detection
        // on it; for a video it is the cover path.
        localUrl = type == 2 ? currentPhotoUrl : path;

        presenter.uploadMedia(batch);
    }

    /**
     * Builds the menu for a tap on the main avatar. After a failed upload (iconEditing) it offers
     * retry and delete. After a delete (iconPending) it opens the picker without a delete entry.
     * Otherwise addFilter decides the delete entry, and onClick passes true only when a cartoon
     * icon URL and user_icon both exist.
     */
    private void showAvatarOptions(boolean addFilter) {
        BottomMenuPopup menuPopup = new BottomMenuPopup(context);
        if (iconEditing) {
            menuPopup.addItem("", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    // Retries the prepared item and clears iconPending, so the next tap goes back
                    // to the normal picker flow.
                    applyMediaData(pendingMedia);
                    iconPending = false;
                }
            });

            menuPopup.addItem(getString(StringRes2.delete), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any delete counts as an unsaved change, so save is enabled and recoloured.
                    if (!saveButton.isEnabled()) {
                        saveButton.setEnabled(true);
                        saveButton.setTextColor(getResources().getColor(ColorRes2.accent));
                    }
                    // Clears both icon records and resets the avatar views to the empty state.
                    // This branch leaves progress and mainIconSet as they are.
                    pendingMedia = null;
                    mainMedia = null;
                    avatarImage.setImageResource(DrawableIds.avatarEmpty);
                    avatarHint.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    avatarPlaceholder.setVisibility(View.GONE);
                    loadingIcon.setVisibility(View.GONE);
                    iconEditing = false;
                    iconPending = true;
                    menuPopup.dismiss();
                }
            });
            menuPopup.show(scrollView);
        } else if (iconPending) {
            showAvatarPicker(false);
        } else {
            showAvatarPicker(addFilter);
        }
    }

    /**
     * Builds the menu for a tapped grid slot. When avatarView.isUploadedAt(index) is false, it
     * offers retry plus either a replace item (slot 0) or a delete item (other slots). Otherwise
     * the menu is filled by showMediaDeleteOptions.
     */
    private void showMediaItemOptions(final int index, final boolean isUploaded) {
        BottomMenuPopup menuPopup = new BottomMenuPopup(context);
        if (!avatarView.isUploadedAt(index)) {
            menuPopup.addItem("", false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MediaData mediaData = avatarView.getMediaData(index);
                    if (mediaData != null) {
                        applyMediaData(mediaData);
                    }
                    menuPopup.dismiss();
                }
            });
            if (index == 0) {
                // Replace closes this menu and, 400 ms later, opens a new one filled by
                // showMediaDeleteOptions with the same index and isUploaded flag.
                menuPopup.addItem(getString(StringRes2.replaceMedia), false, new DelayedDismissClickListener(this, menuPopup, index, isUploaded));
            } else {
                menuPopup.addItem(getString(StringRes2.delete), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!saveButton.isEnabled()) {
                            saveButton.setEnabled(true);
                            saveButton.setTextColor(getResources().getColor(ColorRes2.accent));
                        }
                        // Removes the slot and its mediaMap record, if any; this branch leaves
                        // mediaCount and the score unchanged.
                        avatarView.removeItem(index);

                        if (mediaMap.get(index) != null) {
                            mediaMap.delete(index);
                        }
                        menuPopup.dismiss();
                    }
                });
            }
        } else {
            showMediaDeleteOptions(index, isUploaded, menuPopup);
        }
        menuPopup.show(scrollView);
    }

    /**
     * Shows the failure icon and stops the spinner. iconEditing makes the next avatar tap offer
     * retry and delete.
     */
    private void showIconUploadFailed() {
        iconEditing = true;
        loadingIcon.setImageResource(DrawableIds.uploadFailed);
        clearIconAnimation();
    }

    /**
     * Shows the success icon and stops the spinner. After 1 s it fades the icon out over 300 ms
     * and then shows the avatar tag. Fill-after keeps the icon transparent until it is set to
     * GONE.
     */
    private void stopIconLoading() {
        iconEditing = false;
        loadingIcon.setImageResource(DrawableIds.uploadSuccess);
        clearIconAnimation();
        loadingIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
                alpha.setDuration(300);
                alpha.setFillAfter(true);
                loadingIcon.startAnimation(alpha);
                alpha.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        loadingIcon.setVisibility(View.GONE);
                        avatarPlaceholder.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }, 1000);
    }

    /**
     * Inflates a menu row that shows only the title; the description view is hidden.
     */
    private View createMenuItem(String title) {
        View item = LayoutInflater.from(context).inflate(ResourceIds.menuItem, null);
        TextView text = (TextView) item.findViewById(IdRes2.menuTitle);
        TextView desc = (TextView) item.findViewById(IdRes2.menuDesc);
        text.setText(title);
        desc.setVisibility(View.GONE);
        return item;
    }

    /**
     * Runs one shake animation on both the save button and the spinner. startAnimation replaces
     * the spinner's rotation, so the rotation is restarted when the shake ends.
     */
    private void shakeViews() {
        Animation shake = AnimUtils.createShakeAnimation(context);
        saveButton.startAnimation(shake);
        progressIcon.startAnimation(shake);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                progressIcon.startAnimation(ViewUtils.createDefaultSpinAnimation());
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reads the MINEINFO extra or starts from an empty profile, then sets the avatar views and the
     * media flags from media_images. setMineInfo runs later and, unless perfectDisplay is set,
     * replaces progress with getProfileCompleteness, so the additions here mostly start
     * animations. The flags and mediaCount set here stay in effect.
     */
    private void initData() {
        Intent intent = getIntent();
        MineInfo info = (MineInfo) intent.getSerializableExtra("MINEINFO");
        if (info != null) {
            mineInfo = info;
        } else {
            mineInfo = new MineInfo();
            mineInfo.user_info = new MineBaseInfo();
        }

        if (mineInfo.media_images != null && mineInfo.media_images.size() > 0) {
            MediaData firstMedia = mineInfo.media_images.get(0);
            // A first item with is_icon 1 is the main icon: it counts one step, plus one more for
            // grid media when more items follow.
            if (firstMedia.is_icon == 1) {
                mainIconSet = true;
                avatarImage.setImageResource(ColorRes2.placeholder);
                Glide.with(context).load(firstMedia.photo_url).into(avatarImage);
                avatarHint.setVisibility(View.GONE);
                avatarPlaceholder.setVisibility(View.VISIBLE);
                if (firstMedia.type == 1) {
                    playIcon.setVisibility(View.GONE);
                } else if (firstMedia.type == 2) {
                    playIcon.setVisibility(View.VISIBLE);
                }
                progress += progressStep;
                animateProgress(progress);
                if (mineInfo.media_images.size() > 1) {
                    progress += progressStep;
                    animateProgress(progress);
                    hasMediaExtra = true;
                    // For example, three items with the first as icon give mediaCount 2 and both
                    // flags set.
                    mediaCount = mineInfo.media_images.size() - 1;
                }
            } else {
                mainIconSet = false;
                avatarHint.setVisibility(View.VISIBLE);
                avatarPlaceholder.setVisibility(View.GONE);
                progress += progressStep;
                animateProgress(progress);
                hasMediaExtra = true;
                // Without an icon every item counts as grid media; for example, two items give
                // mediaCount 2.
                mediaCount = mineInfo.media_images.size();
            }
        }
        if (mineInfo.cartoonIcon != null) {
            // An empty cartoon URL falls back to the default drawable. A null cartoonIcon leaves
            // the view as it was inflated.
            if (!TextUtils.isEmpty(mineInfo.cartoonIcon.url)) {
                Glide.with(context).load(mineInfo.cartoonIcon.url).centerCrop()
                        .into(cartoonImage);
            } else {
                cartoonImage.setImageResource(DrawableIds.cartoonDefault);
            }
        }
    }

    /**
     * Saves the profile. It refuses with a tips dialog while avatarView reports unfinished uploads
     * or the icon's uploadState is non-zero. Otherwise it sets saving, shows the spinner and the
     * full-screen mask, and hands the presenter the media, the show-age flag and, at 100, the
     * completeness notice before submitInfo. The outcome arrives in onSaveSuccess or hideLoading.
     */
    private void saveProfile() {
        StatHelper.onEventRes(context, StringRes2.statSave);
        if (!avatarView.allUploaded() || (mainMedia != null && mainMedia.uploadState != 0)) {
            DialogUtils.showSimpleTipsDialog(context, scrollView);
            return;
        }

        saving = true;
        progressIcon.setVisibility(View.VISIBLE);
        progressIcon.startAnimation(ViewUtils.createDefaultSpinAnimation());
        maskLayout.setVisibility(View.VISIBLE);

        if (Math.round(progress) >= 100) {
            presenter.setFrontNotice(mineInfo.displayConfig);
        }

        // This local list hides the mediaList field. The icon goes first only when its upload
        // finished, followed by the grid items in avatarView's order.
        ArrayList<MediaData> mediaList = new ArrayList<>();
        if (mainMedia != null && mainMedia.uploadState == 0) {
            mediaList.add(mainMedia);
        }
        mediaList.addAll(avatarView.getImageList());
        presenter.setMedia(mediaList);
        presenter.setShowAge(showAge);
        presenter.submitInfo();
    }

    /**
     * With camera permission, it sends event 8002 to SocialCenterManager with the avatar entry key
     * and this context, and case 8002 handles the captured file. Without permission, it requests
     * CAMERA and, once granted, opens the local photo/video popup instead; denial does nothing.
     */
    private void openCameraPicker() {
        if (ViewUtils.hasCameraPermission()) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(SocialCenterExtras.cameraEntryExtra, SocialCenterExtras.avatarEntryKey);
            map.put(SocialCenterExtras.contextKey, context);
            SocialCenterManager.getInstance().handleEvent(new com.elnenor.socialitylib.socialcenter.EventMessage<>(map, 8002));
        } else {
            PermissionHelper.request(new String[]{Manifest.permission.CAMERA}, context, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    showCameraDialog();
                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    /**
     * Sets pickingIcon, so the clipped result and the upload success go to the main icon. Both
     * variants offer take photo, pick image and pick video, and each clears iconPending. When
     * showCartoon is true, a delete item is added.
     */
    private void showAvatarPicker(boolean showCartoon) {
        pickingIcon = true;
        BottomMenuPopup menuPopup = new BottomMenuPopup(context);

        final String text1 = getString(StringRes2.takePhoto);
        final String text2 = getString(StringRes2.pickImage);
        final String text3 = getString(StringRes2.pickVideo);

        if (showCartoon) {
            menuPopup.addViewItem(createMenuItem(text1), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconPending = false;
                    menuPopup.dismiss();
                    openCameraPicker();
                }
            });
            menuPopup.addViewItem(createMenuItem(text2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconPending = false;
                    pickImage();
                    menuPopup.dismiss();
                }
            });
            menuPopup.addViewItem(createMenuItem(text3), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconPending = false;
                    pickVideo();
                    menuPopup.dismiss();
                }
            });
            // Delete empties the icon and marks the form changed. It removes the icon step only
            // when that step was counted; for example, a score of 60 drops to 55.
            menuPopup.addItem(getString(StringRes2.delete), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    if (!saveButton.isEnabled()) {
                        saveButton.setEnabled(true);
                        saveButton.setTextColor(getResources().getColor(ColorRes2.accent));
                    }
                    mainMedia = null;
                    avatarImage.setImageResource(DrawableIds.avatarEmpty);
                    avatarHint.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    avatarPlaceholder.setVisibility(View.GONE);
                    loadingIcon.setVisibility(View.GONE);
                    iconEditing = false;
                    iconPending = true;
                    if (mainIconSet) {
                        progress = progress - progressStep;
                        animateProgress(progress);
                        mainIconSet = false;
                    }
                }
            });
        } else {
            menuPopup.addViewItem(createMenuItem(text1), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconPending = false;
                    menuPopup.dismiss();
                    openCameraPicker();
                }
            });
            menuPopup.addViewItem(createMenuItem(text2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconPending = false;
                    pickImage();
                    menuPopup.dismiss();
                }
            });
            menuPopup.addViewItem(createMenuItem(text3), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iconPending = false;
                    pickVideo();
                    menuPopup.dismiss();
                }
            });
        }
        menuPopup.show(scrollView);
    }

    /**
     * Opens the topic editor with the current topics; its result is handled by case 14 in
     * onActivityResult.
     */
    private void openTopicEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", context.getString(StringRes2.topicTitle));
        map.put("LIST", mineInfo.topic);
        ActivityRouter.open(context, ActivityRoutes.topicEdit, map, 14);
    }

    /**
     * Opens the intended-use choice with the current item preselected; case 16 reads the result.
     */
    private void openIntendedUseEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", context.getString(StringRes2.intendedUseTitle));
        map.put("CHECKITEM", mineInfo.user_info.intended_use);
        map.put("VISIBILITY", View.GONE);
        ActivityRouter.open(context, ActivityRoutes.intendedUseSelect, map, 16);
    }

    /**
     * Opens the nickname text editor with request code 0; case 0 reads DEFAULT from its result.
     */
    private void openNicknameEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.nicknameTitle));
        map.put("DEFAULT", mineInfo.user_info.nickname);
        map.put("HINT", getString(StringRes2.nicknameHint));
        ActivityRouter.open(context, ActivityRoutes.nicknameEdit, map, 0);
    }

    /**
     * Fills a menu for a grid slot and clears pickingIcon, so later results go to the grid.
     * showMediaItemOptions and DelayedMenuRunnable call it, and the caller shows the menu. For an
     * uploaded slot, it adds delete. Otherwise it adds a header and the take, pick image and pick
     * video items.
     */
    final void showMediaDeleteOptions(final int index, boolean isUploaded, BottomMenuPopup menuPopup) {
        pickingIcon = false;
        if (isUploaded) {
            menuPopup.addItem(getString(StringRes2.delete), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    if (!saveButton.isEnabled()) {
                        saveButton.setEnabled(true);
                        saveButton.setTextColor(getResources().getColor(ColorRes2.accent));
                    }
                    avatarView.removeItem(index);

                    if (mediaMap.get(index) != null) {
                        mediaMap.delete(index);
                    }
                    // The grid step is removed only when the count reaches zero while it is
                    // counted. For example, mediaCount 1 becomes 0, and the score drops by 5.
                    mediaCount--;
                    if (mediaCount <= 0 && hasMediaExtra) {
                        progress = progress - progressStep;
                        animateProgress(progress);
                        hasMediaExtra = false;
                    }
                }
            });
        } else {
            View header = LayoutInflater.from(context).inflate(ResourceIds.menuHeader, null);
            menuPopup.addHeaderView(header);

            final String text1 = getString(StringRes2.takePhoto);
            final String text2 = getString(StringRes2.pickImage);
            final String text3 = getString(StringRes2.pickVideo);

            menuPopup.addViewItem(createMenuItem(text1), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPopup.dismiss();
                    openCameraPicker();
                }
            });
            menuPopup.addViewItem(createMenuItem(text2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImage();
                    menuPopup.dismiss();
                }
            });
            menuPopup.addViewItem(createMenuItem(text3), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickVideo();
                    menuPopup.dismiss();
                }
            });
        }
    }

    /**
     * Opens the media picker in mode 1 for images with code 18. Case 18 reads
     * ImageClipAvtivity.outPathKey from its result and uploads the file as type 1.
     */
    public void pickImage() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_PICKER_TYPE", "image/*");
        map.put("KEY_PICKER_MODE", 1);
        ActivityRouter.open(context, ActivityRoutes.mediaPicker, map, 18);
    }

    /**
     * Opens the same picker for videos with code 21. Case 21 expects the video path, first frame,
     * cover and ratios in the result.
     */
    public void pickVideo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("KEY_PICKER_TYPE", "video/*");
        map.put("KEY_PICKER_MODE", 1);
        ActivityRouter.open(context, ActivityRoutes.mediaPicker, map, 21);
    }

    /**
     * Keeps the path CameraLauncher returns, so case 17 can check that the file exists and send it
     * to the clipper.
     */
    private void takeAvatarPhoto() {
        pendingPhotoPath = CameraLauncher.takePhoto(this, 17);
    }

    /**
     * Records a video with code 10001 and keeps the target path. Case 10001 sends the file to the
     * video clipper.
     */
    private void takeCameraPhoto() {
        cameraPath = CameraLauncher.recordVideo(this, 10001, 15);
    }

    /**
     * Opens the company editor with code 22; case 22 reads TYPE_NAME.
     */
    private void openCompanyEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.companyTitle));
        map.put("DEFAULT", mineInfo.user_info.company);
        map.put("HINT", "");
        ActivityRouter.open(context, ActivityRoutes.companyEdit, map, 22);
    }

    private void openEducationEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.eduTitle));
        map.put("VISIBILITY", View.GONE);
        // CHECKITEM is sent only when a level is stored, so an empty level opens with nothing
        // preselected. The emotion, body stamp, monthly grade, school, trade and jobs openers
        // follow the same pattern.
        if (TextUtils.isEmpty(mineInfo.user_info.edu_level)) {
        } else {
            map.put("CHECKITEM", mineInfo.user_info.edu_level);
        }
        ActivityRouter.open(context, ActivityRoutes.eduLevelSelect, map, 4);
    }

    private void openEmotionEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.emotionTitle));
        map.put("VISIBILITY", View.GONE);
        if (TextUtils.isEmpty(mineInfo.user_info.emotion_name)) {
        } else {
            map.put("CHECKITEM", mineInfo.user_info.emotion_name);
        }
        ActivityRouter.open(context, ActivityRoutes.emotionSelect, map, 9);
    }

    /**
     * Allowed only while is_change_favorite_object is false; otherwise a toast refuses. The
     * preselected item is the same-sex string when favorite_object equals sex, otherwise the
     * opposite string. can_save_default is true only when favorite_object is still 0.
     */
    private void openFavoriteObjectEditor() {
        if (!mineInfo.user_info.is_change_favorite_object) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("PAGETITLE", context.getString(StringRes2.favoriteTitle));
            map.put("CHECKITEM", getString(mineInfo.user_info.favorite_object == mineInfo.user_info.sex ? StringRes2.favoriteSame : StringRes2.favoriteOpposite));
            map.put("VISIBILITY", View.GONE);
            map.put("can_save_default", mineInfo.user_info.favorite_object == 0);
            ActivityRouter.open(context, ActivityRoutes.favoriteObjectSelect, map, 15);
        } else {
            ToastUtils.showToast(context, "每月只能修改一次", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Looks up the views and sets their starting state. The save button is visible but disabled
     * until something changes, the avatar area is fixed at 208 dp with 24 dp vertical padding, and
     * the grid is capped at 5 items.
     */
    public void findViews() {
        backButton = (TextView) findViewById(IdRes2.back);
        progressIcon = (ImageView) findViewById(IdRes2.saveLoading);
        ViewUtils.tintImage(progressIcon, getResources().getColor(ColorRes2.accent));
        saveButton = (TextView) findViewById(IdRes2.save);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        progressText = (TextView) findViewById(IdRes2.progressText);
        infoLayout = (LinearLayout) findViewById(IdRes2.progressLayout);

        petRow = findViewById(IdRes2.petRow);
        signatureRow = findViewById(IdRes2.signatureRow);

        petView = (TextView) findViewById(IdRes2.petText);
        signatureView = (TextView) findViewById(IdRes2.signatureText);

        infoView = (MineInfoView) findViewById(IdRes2.mineInfoView);

        avatarImage = (RoundedImageView) findViewById(IdRes2.avatarImage);
        avatarContainer = (RelativeLayout) findViewById(IdRes2.cartoonLayout);
        cartoonImage = (RoundedImageView) findViewById(IdRes2.cartoonImage);
        avatarLayout = (RelativeLayout) findViewById(IdRes2.avatarLayout);
        avatarHint = (TextView) findViewById(IdRes2.avatarHint);
        playIcon = (ImageView) findViewById(IdRes2.playIcon);
        loadingIcon = (ImageView) findViewById(IdRes2.uploadStateIcon);

        showAgeCheckBox = (CheckBox) findViewById(IdRes2.showAgeCheck);
        avatarPlaceholder = (TextView) findViewById(IdRes2.avatarTag);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarLayout.getLayoutParams();
        params.height = ViewUtils.dpToPx(208);
        avatarLayout.setLayoutParams(params);
        avatarLayout.setPadding(0, ViewUtils.dpToPx(24), 0, ViewUtils.dpToPx(24));
        avatarView = (AvatarViewV3) findViewById(IdRes2.avatarView);
        // On API 24 and later, avatarView asks for another layout pass 20 ms after setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            avatarView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    avatarView.requestLayout();
                }
            }, 20);
        }

        avatarView.setMaxItemCount(5);
        GridLayout grid = (GridLayout) findViewById(IdRes2.avatarGrid);
        avatarView.setRootView(grid);

        nicknameRow = (LinearLayout) findViewById(IdRes2.nicknameRow);
        nicknameView = (TextView) findViewById(IdRes2.nicknameText);
        birthdayRow = (LinearLayout) findViewById(IdRes2.birthdayRow);
        birthdayView = (TextView) findViewById(IdRes2.birthdayText);
        constellationView = (TextView) findViewById(IdRes2.constellationText);
    }

    /**
     * Binds a profile into the views; null input changes nothing. When displayConfig has
     * infoPerfectDisplay, the percentage bar is hidden and perfectDisplay freezes animateProgress.
     * Otherwise progress is recomputed by getProfileCompleteness. It also sets hasTags and
     * hasHotTopics, so later edits add or remove those steps only on a change, and it splits
     * media_images into mainMedia and the grid list.
     */
    public void setMineInfo(MineInfo mineInfo) {
        if (mineInfo == null) return;
        this.mineInfo = mineInfo;

        if (mineInfo.displayConfig != null && mineInfo.displayConfig.infoPerfectDisplay) {
            perfectDisplay = true;
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            progress = ViewUtils.getProfileCompleteness(mineInfo);
            animateProgress(progress);
        }
        MineBaseInfo baseInfo = mineInfo.user_info;

        infoView.setData(mineInfo);

        boolean hasSub = false;
        if (mineInfo.user_tags != null && mineInfo.user_tags.my != null) {
            for (int i = 0; i < mineInfo.user_tags.my.size(); i++) {
                if (mineInfo.user_tags.my.get(i).sub_tag_list != null && mineInfo.user_tags.my.get(i).sub_tag_list.size() > 0) {
                    hasSub = true;
                    break;
                }
            }
        }
        // The tag categories already held by infoView are checked as well, so a non-empty
        // sub_tag_list in either source sets hasTags.
        for (int i = 0; i < infoView.tagCategories.size(); i++) {
            if (infoView.tagCategories.get(i).sub_tag_list != null && infoView.tagCategories.get(i).sub_tag_list.size() > 0) {
                hasSub = true;
                break;
            }
        }
        if (hasSub) {
            hasTags = true;
        }

        if (mineInfo.topic != null && mineInfo.topic.size() > 0) {
            hasHotTopics = true;
        }

        if (baseInfo.pet != null && baseInfo.pet.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Joins pet names with newlines and no trailing separator; for example, two pets show
            // as two lines.
            for (int i = 0; i < baseInfo.pet.size(); i++) {
                if (i == baseInfo.pet.size() - 1) {
                    sb.append(baseInfo.pet.get(i).pet_name);
                } else {
                    sb.append(baseInfo.pet.get(i).pet_name).append("\n");
                }
            }
            setTextIfPresent(petView, sb.toString(), highlightColor);
        }

        String signatureProxy = getString(StringRes2.signatureHint);
        // Passing the stored signature as both the new and the current value leaves progress
        // unchanged; only the label or the hint is set.
        updateFieldValue(signatureView, signatureProxy, baseInfo.signature, mineInfo.user_info.signature);

        setTextIfPresent(nicknameView, baseInfo.nickname, highlightColor);
        constellationView.setText(baseInfo.constellation);

        // The birthday is shown only when year and month are set. The parts are joined as stored,
        // for example 1996-1-1.
        if (!TextUtils.isEmpty(baseInfo.birthday_year) && !TextUtils.isEmpty(baseInfo.birthday_month)) {
            setTextIfPresent(birthdayView, baseInfo.birthday_year + "-" + baseInfo.birthday_month + "-" + baseInfo.birthday_day, highlightColor);
        }

        if (mineInfo.media_images != null && mineInfo.media_images.size() > 0) {
            if (mineInfo.media_images.get(0).is_icon == 1) {
                mainMedia = mineInfo.media_images.get(0);
            }

            // The mediaList field is rebuilt from media_images without the leading icon entry. For
            // example, three items with an icon first give a grid of two.
            mediaList.clear();
            mediaList.addAll(mineInfo.media_images);
            if (mediaList.get(0).is_icon == 1) {
                mediaList.remove(mediaList.get(0));
            }
            avatarView.setImage(mediaList);
        } else {
            // An empty list replaces null, so onSaveSuccess can read its size.
            mineInfo.media_images = new ArrayList<>();
        }

        // show_age 0 means the age is shown and 1 means hidden. Any other value leaves showAge and
        // the checkbox unchanged.
        if (mineInfo.intercalate != null) {
            if (mineInfo.intercalate.show_age == 0) {
                showAge = true;
                showAgeCheckBox.setChecked(true);
            } else if (mineInfo.intercalate.show_age == 1) {
                showAge = false;
                showAgeCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Creates the presenter and attaches this activity as its view; onDestroy detaches it.
     */
    public void createPresenter() {
        presenter = new MineEditPresenter(context);
        presenter.attachView(this);
    }

    /**
     * Acts only on code 0; any other code just clears saving and hides the mask. On success it
     * saves preferences and rebuilds media_images with the finished icon first. Without a finished
     * icon, it clears user_icon and the stored avatar URLs and sets show_ct_icon to 1. It then
     * posts UPDATE_MAIN_AVATAR and finishes with the result.
     */
    @Override
    public void onSaveSuccess(BaseModel model) {
        saving = false;
        maskLayout.setVisibility(View.GONE);
        int code = model.getCode();
        switch (code) {
            case 0:
                if (!avatarView.allUploaded()) {
                    ToastUtils.showToast(context, "保存成功(未完成上传的头像将会被自动删除)", Toast.LENGTH_SHORT);
                }
                UserPrefs.setFillInfo(context, true);
                UserPrefs.setEmotionId(context, mineInfo.user_info.emotion_id);
                UserPrefs.setFavoriteId(context, mineInfo.user_info.favorite_object);

                ArrayList<MediaData> mediaList = new ArrayList<>();
                if (mainMedia != null && mainMedia.uploadState == 0) {
                    mediaList.add(mainMedia);
                } else {
                    mineInfo.intercalate.show_ct_icon = 1;
                    mineInfo.user_info.user_icon = "";
                    UserPrefs.setUserIcon(context, "");
                    UserPrefs.setIllegalAvatarUrl(context, "");
                }

                // 头像作为第一张
                mediaList.addAll(avatarView.getImageList());

                // 更换真实头像，list 第一个为icon
                if (mediaList.size() > 0 && mineInfo.media_images.size() > 0
                        && mediaList.get(0).is_icon == 1 && mediaList.get(0).photo_url != null
                        && !mediaList.get(0).photo_url.equals(mineInfo.media_images.get(0).photo_url)) {
                    // 更换真实头像时，判断头像状态
                    if (mediaList.get(0).recognition_status == 1) {
                        // 头像通过
                        UserPrefs.setAvatarIllegal(context, false);
                    } else {
                        UserPrefs.setAvatarIllegal(context, true);
                    }
                    // 现在icon相当于0张media的信息
                    mineInfo.user_info.user_icon = mainMedia.photo_url;
                }
                // 保存个人资料后，更新media_images
                mineInfo.media_images = mediaList;
                // Notifies EventBus subscribers that the main avatar may have changed before the
                // screen closes.
                EventBus.getDefault().post(new EventMessage(EventId.UPDATE_MAIN_AVATAR));
                finishWithResult();
                break;
        }
    }

    /**
     * Sends the profile to SocialCenterManager as event 8008, then returns it as MINEINFO with
     * RESULT_OK. A boolean extra is true while mediaMap still holds an uploaded item.
     */
    private void finishWithResult() {
        com.elnenor.socialitylib.socialcenter.EventMessage<MineInfo> eventMsg = new com.elnenor.socialitylib.socialcenter.EventMessage<>(mineInfo, 8008);
        SocialCenterManager.getInstance().handleEvent(eventMsg);

        Intent intent = new Intent();
        intent.putExtra("MINEINFO", mineInfo);
        intent.putExtra("", mediaMap.size() > 0);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Presenter callback that ends the save state without finishing. Clearing saving lets touches
     * through again; the mask is hidden and the spinner stopped.
     */
    @Override
    public void hideLoading() {
        saving = false;
        maskLayout.setVisibility(View.GONE);
        progressIcon.clearAnimation();
        progressIcon.setVisibility(View.GONE);
    }

    /**
     * Wires the press effects and click handlers. A grid tap is refused during a call; otherwise
     * it stores currentIndex before opening the menu, so a later upload targets that slot. A tag
     * tap opens the tag editor on code 12 with the current categories.
     */
    public void bindListeners() {
        backButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
        saveButton.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));

        avatarContainer.setOnTouchListener(ViewUtils.createDefaultPressListener());
        avatarView.setOnItemClickListener(new AvatarViewV3.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int index, boolean isUploaded) {
                if (VoiceCallManager.getInstance(context).isInCall()) {
                    ToastUtils.showToast(context, getResources().getString(StringRes2.inCall), Toast.LENGTH_SHORT);
                    return;
                }
                currentIndex = index;
                showMediaItemOptions(index, isUploaded);
            }
        });

        infoView.tagsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("TAGS_TYPE", getString(StringRes2.tagsType));
                map.put("POSITON", position);
                map.put("LIST", infoView.tagCategories);
                ActivityRouter.open(context, ActivityRoutes.tagsEdit, map, 12);
            }
        });

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        nicknameRow.setOnClickListener(this);
        birthdayRow.setOnClickListener(this);
        infoView.basicInfoEditRow.setOnClickListener(this);
        infoView.signatureEditRow.setOnClickListener(this);
        petRow.setOnClickListener(this);
        signatureRow.setOnClickListener(this);
        avatarContainer.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        infoView.jobsEditRow.setOnClickListener(this);
        infoView.interestEditRow.setOnClickListener(this);
        infoView.photoEditRow.setOnClickListener(this);
        infoView.emotionEditRow.setOnClickListener(this);
        infoView.tradeEditRow.setOnClickListener(this);
        infoView.statureEditRow.setOnClickListener(this);
        infoView.contactEditRow.setOnClickListener(this);
        infoView.petEditRow.setOnClickListener(this);
        infoView.locationEditRow.setOnClickListener(this);
        infoView.topicContainer.setOnClickListener(this);
        infoView.addTopicButton.setOnClickListener(this);
        infoView.addTagButton.setOnClickListener(this);

        // setMineInfo runs after this listener is bound, so its setChecked calls arrive here too.
        // Because it sets showAge first, they do not enable save. A user change enables save when
        // it differs from showAge, and it is stored in both showAge and intercalate.show_age (0
        // shown, 1 hidden).
        showAgeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StatHelper.onEventRes(context, StringRes2.statShowAge);
                if (showAge != isChecked) {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(getResources().getColor(ColorRes2.accent));
                }
                if (isChecked) {
                    showAge = true;
                    mineInfo.intercalate.show_age = 0;
                } else {
                    showAge = false;
                    mineInfo.intercalate.show_age = 1;
                }
            }
        });
    }

    /**
     * Shows the uploading icon spinning over the avatar; stopIconLoading and showIconUploadFailed
     * end the spin.
     */
    public void showMainIconFlip() {
        loadingIcon.setImageResource(DrawableIds.uploading);
        loadingIcon.setVisibility(View.VISIBLE);

        RotateAnimation rotate = ViewUtils.createDefaultSpinAnimation();
        loadingIcon.startAnimation(rotate);
    }

    /**
     * Cancels, resets and detaches the current animation. It returns early when no animation is
     * attached, so repeated calls do nothing extra.
     */
    public void clearIconAnimation() {
        if (loadingIcon.getAnimation() == null) {
            return;
        }
        loadingIcon.getAnimation().cancel();
        loadingIcon.getAnimation().reset();
        loadingIcon.clearAnimation();
    }

    /**
     * Dispatches by view identity, or by id for the nickname, location and birthday rows. Follow
     * this table rather than the row names: for example, jobsEditRow opens the trade editor,
     * tradeEditRow the school editor, and addTopicButton the favorite-object editor.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == saveButton) {
            saveProfile();
        } else if (v.getId() == IdRes2.nicknameRow) {
            openNicknameEditor();
        } else if (v.getId() == IdRes2.locationRow) {
            openLocationEditor();
        } else if (v.getId() == IdRes2.birthdayRow) {
            showBirthdayPicker(v);
        } else if (v == infoView.jobsEditRow) {
            openTradeEditor();
        } else if (v == infoView.interestEditRow) {
            openJobEditor();
        } else if (v == infoView.photoEditRow) {
            openCompanyEditor();
        } else if (v == infoView.emotionEditRow) {
            openEducationEditor();
        } else if (v == infoView.tradeEditRow) {
            openSchoolEditor();
        } else if (v == infoView.contactEditRow) {
            openBodyStampEditor();
        } else if (v == infoView.petEditRow) {
            openMonthlyGradeEditor();
        } else if (v == infoView.locationEditRow) {
            openEmotionEditor();
        } else if (v == infoView.statureEditRow) {
            showHeightPicker(v);
        } else if (v == infoView.topicContainer) {
            openTopicEditor();
        } else if (v == infoView.addTopicButton) {
            openFavoriteObjectEditor();
        } else if (v == infoView.addTagButton) {
            openIntendedUseEditor();
        } else if (v == petRow) {
            openPetEditor();
        } else if (v == signatureRow) {
            openSignatureEditor();
        } else if (v == avatarContainer) {
            StatHelper.onEventRes(context, StringRes2.statCartoon);
            // Opens the cartoon avatar screen on page 3. Its result comes back as code 23, the
            // only code that does not enable save.
            Intent intent = new Intent(this, RegisterAvatarActivity.class);
            intent.putExtra("page", 3);
            startActivityForResult(intent, 23);
        } else if (v == cameraButton) {
            popup.dismiss();
            takeAvatarPhoto();
        } else if (v == albumButton) {
            takeCameraPhoto();
            popup.dismiss();
        } else if (v == avatarImage) {
            StatHelper.onEventRes(context, StringRes2.statAvatar);

            // Refused while a minimized call is active.
            if (VoiceCallManager.getInstance(context).isMinimized()) {
                ToastUtils.showToast(context, getResources().getString(StringRes2.inCall), Toast.LENGTH_SHORT);
                return;
            }

            // The picker's delete entry is offered only when both a cartoon icon URL and user_icon
            // are present.
            boolean ctIconReady = false;
            if (mineInfo.cartoonIcon != null && !TextUtils.isEmpty(mineInfo.cartoonIcon.url) && !TextUtils.isEmpty(mineInfo.user_info.user_icon)) {
                ctIconReady = true;
            }
            showAvatarOptions(ctIconReady);
        }
    }

    /**
     * Opens the pet list editor with code 11; case 11 reads LIST.
     */
    private void openPetEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.petTitle));
        map.put("LIST", mineInfo.user_info.pet);
        ActivityRouter.open(context, ActivityRoutes.petEdit, map, 11);
    }

    /**
     * Opens the signature text editor with code 10; case 10 reads TYPE_NAME.
     */
    private void openSignatureEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.signatureTitle));
        map.put("DEFAULT", this.mineInfo.user_info.signature);
        map.put("HINT", "");
        ActivityRouter.open(context, ActivityRoutes.signatureEdit, map, 10);
    }

    private void openBodyStampEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.bodyStampTitle));
        map.put("VISIBILITY", View.GONE);
        if (TextUtils.isEmpty(mineInfo.user_info.body_stamp_name)) {
        } else {
            map.put("CHECKITEM", mineInfo.user_info.body_stamp_name);
        }
        ActivityRouter.open(context, ActivityRoutes.bodyStampSelect, map, 7);
    }

    private void openMonthlyGradeEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.monthlyGradeTitle));
        map.put("VISIBILITY", View.GONE);
        if (TextUtils.isEmpty(mineInfo.user_info.monthly_grade_name)) {
        } else {
            map.put("CHECKITEM", mineInfo.user_info.monthly_grade_name);
        }
        ActivityRouter.open(context, ActivityRoutes.monthlyGradeSelect, map, 8);
    }

    /**
     * The school editor gets no title, only the current name when one is stored; code 5.
     */
    private void openSchoolEditor() {
        HashMap<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(mineInfo.user_info.school)) {
        } else {
            map.put("DEFAULT", mineInfo.user_info.school);
        }
        ActivityRouter.open(context, ActivityRoutes.schoolEdit, map, 5);
    }

    private void openTradeEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.tradeTitle));
        if (mineInfo.user_info.trade == null || TextUtils.isEmpty(mineInfo.user_info.trade.trade_name)) {
        } else {
            map.put("CHECKITEM", mineInfo.user_info.trade.trade_name);
        }
        ActivityRouter.open(context, ActivityRoutes.tradeSelect, map, 2);
    }

    private void openJobEditor() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("PAGETITLE", getString(StringRes2.jobsTitle));
        if (mineInfo.user_info.jobs == null || TextUtils.isEmpty(mineInfo.user_info.jobs.jobs_name)) {
        } else {
            map.put("CHECKITEM", mineInfo.user_info.jobs.jobs_name);
        }
        ActivityRouter.open(context, ActivityRoutes.jobsSelect, map, 3);
    }

    /**
     * The stored location name is passed as CHECKITEM when user_info exists, even if the name is
     * null; code 1.
     */
    private void openLocationEditor() {
        HashMap<String, Object> map = new HashMap<>();
        if (mineInfo.user_info != null) {
            map.put("CHECKITEM", mineInfo.user_info.location_name);
        }
        ActivityRouter.open(context, ActivityRoutes.locationSelect, map, 1);
    }

    /**
     * A failed icon upload gets uploadState 1, which blocks saveProfile, and the avatar menu
     * switches to retry/delete. A grid failure is passed to avatarView.markLastUploading.
     */
    @Override
    public void onUploadFailed() {
        if (avatarMode) {
            mainMedia.uploadState = 1;
            showIconUploadFailed();
        } else {
            avatarView.markLastUploading();
        }
    }

    /**
     * Creates the photo/video popup once and reuses it. Its two buttons route back to onClick,
     * which dismisses the popup and starts the chosen capture.
     */
    private void showCameraDialog() {
        if (popup == null) {
            popup = PopupHelper.createPopup(this, ResourceIds.recordPopup, true, android.R.style.Animation_Dialog, new PopupHelper.PopupListener() {
                @Override
                public void onShow(View view) {
                    cameraButton = (TextView) view.findViewById(IdRes2.recordPhoto);
                    albumButton = (TextView) view.findViewById(IdRes2.recordVideo);

                    cameraButton.setOnClickListener(MineEditNewActivity.this);
                    albumButton.setOnClickListener(MineEditNewActivity.this);
                }

                @Override
                public void onDismiss() {

                }
            });
        }
        PopupHelper.showPopupAtGravity(this, popup, Gravity.CENTER, 0.5f);
    }

    /**
     * Single return point for every sub-screen, keyed by request code; results other than
     * RESULT_OK are ignored. Field cases update the label through updateFieldValue or
     * setTextIfPresent, which also move progress, then write mineInfo and pass the change to the
     * presenter. Media cases chain: 17 and 8002 lead to the clipper (18) or the video clipper
     * (21), 10001 leads to 21, and 18 and 21 call uploadMedia.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Guarantees a non-null user_info for every case below.
        if (mineInfo == null) {
            mineInfo = new MineInfo();
            mineInfo.user_info = new MineBaseInfo();
        } else if (mineInfo.user_info == null) {
            mineInfo.user_info = new MineBaseInfo();
        }
        // Any result except the cartoon screen (23) counts as an unsaved change.
        if (!saveButton.isEnabled() && requestCode != 23) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(getResources().getColor(ColorRes2.accent));
        }
        switch (requestCode) {
            case 1:
                LocationInfo location = (LocationInfo) data.getSerializableExtra("LOCATIONINFO");
                // A cleared location removes one step, shows the hint, clears both location fields
                // and sends location_id 0.
                if (location == null) {
                    progress = progress - progressStep;
                    animateProgress(progress);
                    setTextIfPresent(infoView.locationView, getString(StringRes2.locationHint), defaultColor);
                    mineInfo.user_info.location_name = null;
                    mineInfo.user_info.location_id = null;
                } else {
                    updateFieldValue(infoView.locationView, getString(StringRes2.locationHint), location.location_name, mineInfo.user_info.location_name);
                    mineInfo.user_info.location_name = location.location_name;
                    mineInfo.user_info.location_id = location.location_id;
                }
                presenter.putUserInfo("location_id", location == null ? 0 : location.location_id);
                break;
            case 0: {
                // An empty nickname still replaces the stored one; updateFieldValue then shows the
                // empty-nickname text and removes a step if a nickname existed.
                String inputString = data.getStringExtra("DEFAULT");
                String nickLabel = getString(StringRes2.nicknameEmpty);
                updateFieldValue(nicknameView, nickLabel, inputString, mineInfo.user_info.nickname);
                mineInfo.user_info.nickname = inputString;
                presenter.putUserInfo("nickname", inputString);
            }
            break;
            case 2: {
                TradeInfo trade = (TradeInfo) data.getSerializableExtra("TRADE");
                // A null trade removes one step and shows the hint. The null is stored and sent to
                // the presenter as well. Case 3 treats jobs the same way.
                if (trade == null) {
                    progress = progress - progressStep;
                    animateProgress(progress);
                    setTextIfPresent(infoView.tradeView, getString(StringRes2.tradeHint), defaultColor);
                } else {
                    updateFieldValue(infoView.tradeView, getString(StringRes2.tradeHint), trade.trade_name, mineInfo.user_info.trade == null ? null : mineInfo.user_info.trade.trade_name);
                }
                mineInfo.user_info.trade = trade;
                presenter.setTrade(trade);
                break;
            }
            case 3: {
                JobsInfo jobs = (JobsInfo) data.getSerializableExtra("JOBS");
                if (jobs == null) {
                    progress = progress - progressStep;
                    animateProgress(progress);
                    setTextIfPresent(infoView.jobsView, getString(StringRes2.jobsHint), defaultColor);
                } else {
                    updateFieldValue(infoView.jobsView, getString(StringRes2.jobsHint), jobs.jobs_name, mineInfo.user_info.jobs == null ? null : mineInfo.user_info.jobs.jobs_name);
                }
                mineInfo.user_info.jobs = jobs;
                presenter.setJobs(jobs);
                break;
            }
            case 5: {
                String schoolName = data.getStringExtra("TYPE_NAME");
                updateFieldValue(infoView.schoolView, getString(StringRes2.schoolHint), schoolName, mineInfo.user_info.school);
                mineInfo.user_info.school = schoolName;
                presenter.putUserInfo("graduate_institutions", schoolName);
                break;
            }
            case 4: {
                String eduName = data.getStringExtra("TYPE_NAME");
                int eduId = data.getIntExtra("TYPE_ID", 0);
                updateFieldValue(infoView.eduLevelView, getString(StringRes2.eduHint), eduName, mineInfo.user_info.edu_level);
                // The id is stored as a string; a missing TYPE_ID gives "0". Cases 9, 8 and 7
                // store their id and name the same way.
                mineInfo.user_info.edu_level_id = String.valueOf(eduId);
                mineInfo.user_info.edu_level = eduName;
                presenter.putUserInfo("edu_level_id", mineInfo.user_info.edu_level_id);
                break;
            }
            case 9: {
                String emotionLabel = data.getStringExtra("TYPE_NAME");
                int emotionId = data.getIntExtra("TYPE_ID", 0);
                updateFieldValue(infoView.emotionView, getString(StringRes2.emotionHint), emotionLabel, mineInfo.user_info.emotion_name);
                mineInfo.user_info.emotion_id = String.valueOf(emotionId);
                mineInfo.user_info.emotion_name = emotionLabel;
                presenter.putUserInfo("emotion_id", mineInfo.user_info.emotion_id);
                break;
            }
            case 15:
                String favoriteName = data.getStringExtra("FAVORITE_OBJECT");
                TextView favoriteView = infoView.favoriteView;
                String suffix = getString(StringRes2.choiceSuffix);
                // The current value passed here is the suffix itself, so when the suffix text is
                // non-empty, updateFieldValue can only remove a step. The step is added below
                // instead, when favorite_object was still 0.
                updateFieldValue(favoriteView, suffix, TextUtils.isEmpty(favoriteName) ? null : favoriteName + suffix, suffix);
                if (mineInfo.user_info.favorite_object == 0) {
                    progress += progressStep;
                    animateProgress(progress);
                }
                if (mineInfo.user_info.sex != 0) {
                    // Derived from sex: choosing the same-sex string keeps sex, otherwise the
                    // other of 1 and 2. For example, sex 1 with the opposite choice gives 2. With
                    // sex 0 the value is left as it was.
                    mineInfo.user_info.favorite_object = getString(StringRes2.favoriteSame).equals(favoriteName) ? mineInfo.user_info.sex : (mineInfo.user_info.sex == 1 ? 2 : 1);
                }
                // Any non-zero choice sets is_change_favorite_object, and openFavoriteObjectEditor
                // then refuses further edits.
                mineInfo.user_info.is_change_favorite_object = mineInfo.user_info.favorite_object == 0 ? false : true;
                presenter.putUserInfo("sex_orientation", mineInfo.user_info.favorite_object);
                break;
            case 8:
                String gradeName = data.getStringExtra("TYPE_NAME");
                int gradeId = data.getIntExtra("TYPE_ID", 0);
                updateFieldValue(infoView.monthlyGradeView,
                        getString(StringRes2.monthlyGradeHint),
                        gradeName,
                        mineInfo.user_info.monthly_grade_name);
                mineInfo.user_info.monthly_grade = String.valueOf(gradeId);
                mineInfo.user_info.monthly_grade_name = gradeName;
                presenter.putUserInfo("monthly_grade", String.valueOf(gradeId));
                break;
            case 7:
                String stampName = data.getStringExtra("TYPE_NAME");
                int stampId = data.getIntExtra("TYPE_ID", 0);
                updateFieldValue(infoView.bodyStampView,
                        getString(StringRes2.bodyStampHint),
                        stampName,
                        mineInfo.user_info.body_stamp_name);
                mineInfo.user_info.body_stamp_id = String.valueOf(stampId);
                mineInfo.user_info.body_stamp_name = stampName;
                presenter.putUserInfo("body_stamp_id", String.valueOf(stampId));
                break;
            case 10:
                String topicName = data.getStringExtra("TYPE_NAME");
                // Signature result; an empty value shows the literal hint and removes the step if
                // a signature existed.
                updateFieldValue(signatureView,
                        "偷偷告诉你可以这样写...",
                        topicName,
                        mineInfo.user_info.signature);
                mineInfo.user_info.signature = topicName;
                presenter.putUserInfo("signature", topicName);
                break;
            case 17:
                // A missing capture file returns without a toast; an existing file goes to the
                // clipper, whose output returns as case 18.
                if (TextUtils.isEmpty(pendingPhotoPath) || !new File(pendingPhotoPath).exists()) {
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put(ImageClipAvtivity.clipPathKey, pendingPhotoPath);
                ActivityRouter.open(context, ActivityRoutes.imageClip, map, 18);
                break;
            case 18:
                tempPath = data.getStringExtra(ImageClipAvtivity.outPathKey);
                if (TextUtils.isEmpty(tempPath) || !new File(tempPath).exists()) {
                    ToastUtils.showToast(context, "文件已经被删除", Toast.LENGTH_SHORT);
                    return;
                }
                // pickingIcon decides the target. For the icon, the play icon and hint are hidden
                // before the upload starts.
                if (pickingIcon) {
                    avatarMode = true;
                    playIcon.setVisibility(View.GONE);
                    avatarHint.setVisibility(View.GONE);
                } else {
                    avatarMode = false;
                }
                uploadMedia(tempPath, 1);
                break;
            case 21:
                if (data == null) {
                    return;
                }
                String videoPath = data.getStringExtra(VideoClipActivity.videoPathKey);
                if (TextUtils.isEmpty(videoPath) || !new File(videoPath).exists()) {
                    ToastUtils.showToast(context, "文件已经被删除", Toast.LENGTH_SHORT);
                    return;
                }
                // The first-frame path, cover path and output ratios must be stored before
                // uploadMedia, which reads them from these fields.
                rawUrl = data.getStringExtra(VideoClipActivity.firstFramePathKey);
                currentPhotoUrl = data.getStringExtra(VideoClipActivity.path34Key);

                ratioW = data.getFloatExtra(VideoClipActivity.outputRateXKey, 0);
                ratioH = data.getFloatExtra(VideoClipActivity.outputRateYKey, 0);
                if (pickingIcon) {
                    avatarMode = true;
                    avatarHint.setVisibility(View.GONE);
                } else {
                    avatarMode = false;
                }
                uploadMedia(videoPath, 2);
                break;
            case 22: {
                String companyName = data.getStringExtra("TYPE_NAME");
                updateFieldValue(infoView.companyView, getString(StringRes2.companyHint), companyName, mineInfo.user_info.company);
                mineInfo.user_info.company = companyName;
                presenter.putUserInfo("company", companyName);
                break;
            }
            case 23:
                String cartoonUrl = data.getStringExtra("cartoonUrl");
                if (cartoonUrl != null) {
                    // A new cartoon URL clears requireCtIcon when a displayConfig exists; a null
                    // URL only resets the image to the default.
                    if (mineInfo.displayConfig != null) mineInfo.displayConfig.requireCtIcon = false;
                    Glide.with(context).load(cartoonUrl).centerCrop().into(cartoonImage);
                } else {
                    cartoonImage.setImageResource(DrawableIds.cartoonDefault);
                }
                break;
            case 11:
                ArrayList<EditPetList> petLists = (ArrayList<EditPetList>) data.getSerializableExtra("LIST");
                if (petLists != null && petLists.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < petLists.size(); i++) {
                        if (i == petLists.size() - 1) {
                            sb.append(petLists.get(i).pet_name);
                        } else {
                            sb.append(petLists.get(i).pet_name).append("\n");
                        }
                    }

                    // A step is added only when the stored pet list was empty before. An empty
                    // result clears the pets and always removes a step.
                    if (mineInfo.user_info.pet == null || mineInfo.user_info.pet.size() <= 0) {
                        progress += progressStep;
                        animateProgress(progress);
                    }
                    setTextIfPresent(petView, sb.toString(), highlightColor);
                    mineInfo.user_info.pet = petLists;
                } else {
                    setTextIfPresent(petView, getString(StringRes2.petHint), defaultColor);
                    mineInfo.user_info.pet = null;
                    progress -= progressStep;
                    animateProgress(progress);
                }
                presenter.setPets(mineInfo.user_info.pet);
                break;
            case 12:
                ArrayList<MineCatInfo> list = (ArrayList<MineCatInfo>) data.getSerializableExtra("LIST");
                boolean hasSubTag = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).sub_tag_list != null && list.get(i).sub_tag_list.size() > 0) {
                        hasSubTag = true;
                        break;
                    }
                }
                // The first list with any sub-tags adds a step. A list without sub-tags removes
                // one and clears hasTags.
                if (hasSubTag) {
                    if (!hasTags) {
                        progress = progress + progressStep;
                        animateProgress(progress);
                        hasTags = true;
                    }
                } else {
                    progress = progress - progressStep;
                    animateProgress(progress);
                    hasTags = false;
                }
                infoView.tagCategories.clear();
                infoView.tagCategories.addAll(list);
                infoView.tagsAdapter.notifyDataSetChanged();

                // Requires at least two categories for subList(0, 2). The first two become
                // user_tags.my and the rest my_interests; for example, five categories split 2 and
                // 3, sent with types 0 and 1.
                mineInfo.user_tags.my.clear();
                mineInfo.user_tags.my.addAll(list.subList(0, 2));

                mineInfo.user_tags.my_interests.clear();
                mineInfo.user_tags.my_interests.addAll(list.subList(2, list.size()));

                presenter.setTags(mineInfo.user_tags.my, 0);
                presenter.setTags(mineInfo.user_tags.my_interests, 1);
                break;
            case 14:
                ArrayList<HotChatTopic> topics = (ArrayList<HotChatTopic>) data.getSerializableExtra("LIST");
                HotChatPostParams params = new HotChatPostParams();
                params.private_topic_list = new ArrayList<>();
                params.common_topic_ids = new ArrayList<>();

                // hasHotTopics keeps the step in line with whether any topics remain; for example,
                // clearing the last topic drops 5 points once.
                if (topics == null || topics.size() <= 0) {
                    if (hasHotTopics) {
                        progress = progress - progressStep;
                        animateProgress(progress);
                        hasHotTopics = false;
                    }
                } else {
                    if (!hasHotTopics) {
                        progress = progress + progressStep;
                        animateProgress(progress);
                        hasHotTopics = true;
                    }
                }

                // A null list is iterated as empty. Private topics (is_private "1") are sent as
                // their text, and the others as topic_id values.
                for (HotChatTopic topic : topics == null ? new ArrayList<HotChatTopic>() : topics) {
                    if ("1".equals(topic.is_private)) {
                        // 私密话题
                        params.private_topic_list.add(topic.topic_content);
                    } else {
                        // 公共话题
                        params.common_topic_ids.add(Integer.valueOf(topic.topic_id));
                    }
                }
                mineInfo.topic = topics;
                infoView.setTopics(topics);
                presenter.setHotChatTopics(params);
                break;
            case 16:
                String intendedName = data.getStringExtra("TYPE_NAME");
                int intendedId = data.getIntExtra("TYPE_ID", 0);
                TextView intendedView = infoView.intendedUseView;
                String answerText = getString(StringRes2.choiceSuffix);
                // The shown text is the name plus the suffix, and it is compared with the stored
                // intended_use, so a step moves only when the field switches between empty and
                // set.
                updateFieldValue(intendedView,
                        answerText,
                        TextUtils.isEmpty(intendedName) ? null : intendedName + answerText,
                        mineInfo.user_info.intended_use);
                mineInfo.user_info.intended_use_id = String.valueOf(intendedId);
                mineInfo.user_info.intended_use = intendedName;
                presenter.putUserInfo("intended_use_id", mineInfo.user_info.intended_use_id);
                break;
            case 10001:
                // A recorded video whose file exists goes to the video clipper with code 21;
                // otherwise nothing happens.
                if (!TextUtils.isEmpty(cameraPath) && new File(cameraPath).exists()) {
                    HashMap<String, Object> videoMap = new HashMap<>();
                    videoMap.put(VideoClipActivity.videoUriKey, cameraPath);
                    ActivityRouter.open(context, ActivityRoutes.videoClip, videoMap, 21);
                }
                break;
            case 8002:
                // A capture from SocialCenterManager is routed by media type: images to the
                // clipper (18), videos to the video clipper (21). Missing data, path, type or file
                // does nothing.
                if (data != null) {
                    String capturedPath = data.getStringExtra(SocialCenterExtras.cameraExtra);
                    String mediaType = data.getStringExtra(SocialCenterExtras.mediaTypeExtra);
                    if (!TextUtils.isEmpty(capturedPath) && !TextUtils.isEmpty(mediaType)
                            && new File(capturedPath).exists()) {
                        if (mediaType.equals(SocialCenterExtras.imageTypeKey)) {
                            HashMap<String, Object> map0 = new HashMap<>();
                            map0.put(ImageClipAvtivity.clipPathKey, capturedPath);
                            ActivityRouter.open(context, ActivityRoutes.imageClip, map0, 18);
                        } else if (mediaType.equals(SocialCenterExtras.videoTypeKey)) {
                            HashMap<String, Object> map1 = new HashMap<>();
                            map1.put(VideoClipActivity.videoUriKey, capturedPath);
                            ActivityRouter.open(context, ActivityRoutes.videoClip, map1, 21);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows the date picker, starting at 1996-1-1 when no year is stored or the year is "0",
     * otherwise at the stored date. Stored parts go through parseInt, so they must be numeric. On
     * selection it stores the date, derives the constellation from month and day, shows it as
     * year-month-day (for example 2000-5-9), passes four fields to the presenter and enables save.
     */
    private void showBirthdayPicker(final View anchor) {
        PickerDateView pickerDateView = new PickerDateView(context);
        if (mineInfo == null || mineInfo.user_info == null || TextUtils.isEmpty(mineInfo.user_info.birthday_year) ||
                "0".equals(mineInfo.user_info.birthday_year)) {
            pickerDateView.setCyclic(false).setDate(1996, 1, 1);
        } else {
            pickerDateView.setCyclic(false).setDate(Integer.parseInt(mineInfo.user_info.birthday_year),
                    Integer.parseInt(mineInfo.user_info.birthday_month), Integer.parseInt(mineInfo.user_info.birthday_day));
        }
        CallbackPopup callbackPopup = new CallbackPopup(this);
        pickerDateView.setDateListener(new PickerDateView.DateSelectListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                if (mineInfo.user_info == null) {
                    mineInfo.user_info = new MineBaseInfo();
                }
                // The step is added only when the year was unset, so picking a different date
                // later does not raise the score again.
                if (TextUtils.isEmpty(mineInfo.user_info.birthday_year) || "0".equals(mineInfo.user_info.birthday_year)) {
                    progress = progress + progressStep;
                    animateProgress(progress);
                }
                mineInfo.user_info.birthday_year = String.valueOf(year);
                mineInfo.user_info.birthday_month = String.valueOf(month);
                mineInfo.user_info.birthday_day = String.valueOf(day);

                String constellation = ConstellationUtils.getConstellation(month, day);
                mineInfo.user_info.constellation = constellation;
                constellationView.setText(constellation);
                setTextIfPresent(birthdayView, year + "-" + month + "-" + day, highlightColor);
                presenter.putUserInfo("birthday_year", mineInfo.user_info.birthday_year);
                presenter.putUserInfo("birthday_month", mineInfo.user_info.birthday_month);
                presenter.putUserInfo("birthday_day", mineInfo.user_info.birthday_day);
                presenter.putUserInfo("constellation", mineInfo.user_info.constellation);
                if (!saveButton.isEnabled()) {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(getResources().getColor(ColorRes2.accent));
                }
            }
        });
        pickerDateView.setOnViewActionCallBack(new DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        callbackPopup.show2(anchor, pickerDateView);
    }

    /**
     * Shows the height picker at 170 when no stature is stored; a stored value must parse as an
     * integer. A selection adds a step only when stature was empty or "0", then stores it and
     * passes it to the presenter.
     */
    private void showHeightPicker(final View anchor) {
        HeightPickerView heightPickerView = new HeightPickerView(context);
        if (TextUtils.isEmpty(mineInfo.user_info.stature)) {
            heightPickerView.setCyclic(false).setSelectedHeight(170);
        } else {
            heightPickerView.setCyclic(false).setSelectedHeight(Integer.parseInt(mineInfo.user_info.stature));
        }

        heightPickerView.setHeightListener(new HeightPickerView.HeightSelectListener() {
            @Override
            public void onHeightSelected(int height) {
                if (!saveButton.isEnabled()) {
                    saveButton.setEnabled(true);
                    saveButton.setTextColor(getResources().getColor(ColorRes2.accent));
                }
                setTextIfPresent(infoView.statureView, height + "", highlightColor);
                if (mineInfo.user_info == null) {
                    mineInfo.user_info = new MineBaseInfo();
                }
                if (TextUtils.isEmpty(mineInfo.user_info.stature) || "0".equals(mineInfo.user_info.stature)) {
                    progress = progress + progressStep;
                    animateProgress(progress);
                }
                mineInfo.user_info.stature = String.valueOf(height);
                presenter.putUserInfo("stature", mineInfo.user_info.stature);
            }
        });
        heightPickerView.setOnViewActionCallBack(new DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        CallbackPopup callbackPopup = new CallbackPopup(context);
        callbackPopup.show2(anchor, heightPickerView);
    }

    /**
     * Shared by text and choice results. It moves progress by one step only when the field
     * switches between empty and filled, then animates. For example, empty to a value adds 5, a
     * value to empty removes 5 and shows defStr in defaultColor, and a value to another value
     * leaves the score unchanged.
     */
    private void updateFieldValue(TextView label, String defStr, String newValue, String curValue) {
        if (TextUtils.isEmpty(newValue)) {
            if (!TextUtils.isEmpty(curValue)) {
                progress = progress - progressStep;
            }
            setTextIfPresent(label, defStr, defaultColor);
        } else {
            if (TextUtils.isEmpty(curValue)) {
                progress = progress + progressStep;
            }
            setTextIfPresent(label, newValue, highlightColor);
        }
        animateProgress(progress);
    }

    /**
     * Empty text leaves the view untouched, so callers that need a hint must pass the hint text
     * themselves.
     */
    private void setTextIfPresent(TextView tv, String text, int color) {
        if (!TextUtils.isEmpty(text)) {
            tv.setTextColor(color);
            tv.setText(text);
        }
    }

    /**
     * An enabled save button marks unsaved changes. In that case a confirm dialog must close the
     * screen with the back transition; otherwise the screen finishes directly.
     */
    @Override
    public void onBackPressed() {
        StatHelper.onEventRes(context, StringRes2.statBack);
        if (saveButton.isEnabled()) {
            DialogUtils.showConfirmCancelDialog(context, scrollView, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MineEditNewActivity.this.finish();
                    overridePendingTransition(AnimRes2.backEnter, AnimRes2.backExit);
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Builds the view tree in code: a 90 dp header, the scroll view below it and a full-screen
     * mask above both, hidden until saving. findViews must run before initData, which writes to
     * the avatar views. setMineInfo runs last, after bindListeners, so its checkbox calls reach
     * the listener with showAge already set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        defaultColor = 0xffb2b2b2;
        highlightColor = getResources().getColor(ColorRes2.textHighlight);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(ResourceIds.mineEditContent, null);
        View headerView = inflater.inflate(ResourceIds.mineEditTitle, null);
        // The header needs this id for the scroll view's BELOW rule.
        headerView.setId(IdRes2.titleBar);

        // While saving, this consumes ACTION_UP and shakes the save views, so taps do not reach
        // the content until the save ends.
        scrollView = new NestedScrollView(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (saving && ev.getAction() == MotionEvent.ACTION_UP) {
                    shakeViews();
                    return true;
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        scrollView.setBackgroundColor(0xffffffff);
        scrollView.addView(contentView);

        RelativeLayout rootView = new RelativeLayout(context);
        rootView.addView(headerView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(90)));
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollParams.addRule(RelativeLayout.BELOW, IdRes2.titleBar);
        rootView.addView(scrollView, scrollParams);

        // Added last so it draws above the header and the scroll view; saveProfile and the save
        // callbacks toggle its visibility.
        maskLayout = new RelativeLayout(context);
        maskLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(maskLayout, maskParams);
        setContentView(rootView);
        StatusBarUtil.fitStatusBarLight(this);
        findViews();
        initData();
        createPresenter();
        bindListeners();
        setMineInfo(mineInfo);
    }

    /**
     * Cancels pending delayed menus, clears Glide's memory cache, detaches the presenter, deletes
     * the avatar cache path and empties the shared collections. context is nulled last because the
     * calls before it use it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        Glide.get(context).clearMemory();
        presenter.detachView();
        ViewUtils.deleteFile(PathConfig.avatarCachePath);

        infoView.tagCategories.clear();
        mediaMap.clear();
        context = null;
    }

    /**
     * Rebuilds a MediaData from the uploaded names using the retryCount tag: 1 gives the photo
     * URL, 2 the video URL, and 3 the raw frame plus type 2. The last task's tag sets the type: an
     * image batch ends as 1, and both video batch orders end as 2. Size comes from doneCount and
     * errorCount. The item is stored under currentIndex and then goes to the icon or the grid
     * according to pickingIcon.
     */
    @Override
    public void onUploadSuccess(UploadBatch batch) {
        String url = null;
        String videoUrl = null;
        String rawUrl = null;
        int type = 1;

        for (int i = 0; i < batch.files.size(); i++) {
            type = batch.files.get(i).retryCount;

            if (type == 1) {
                url = batch.files.get(i).fileName;
            } else if (type == 2) {
                videoUrl = batch.files.get(i).fileName;
            } else if (type == 3) {
                rawUrl = batch.files.get(i).fileName;
                type = 2;
            }
        }
        MediaData mediaData = new MediaData();
        mediaData.type = type;
        // this.rawUrl is the field holding the local first-frame path, while the local rawUrl
        // holds the uploaded name. Recognition status is 1 only when recognition is enabled and a
        // face is found.
        if (ViewUtils.isRecognitionEnabled() && ViewUtils.hasFace(context, type == 2 ? this.rawUrl : localUrl)) {
            mediaData.recognition_status = 1;
        } else {
            mediaData.recognition_status = 0;
        }
        mediaData.local_photo_url = localUrl;
        mediaData.video_url = videoUrl;
        mediaData.width = batch.doneCount;
        mediaData.height = batch.errorCount;
        mediaData.ratio_w = ratioW;
        mediaData.ratio_h = ratioH;
        if (type == 2) {
            mediaData.photo_url = url;
            mediaData.raw_photo_url = rawUrl;
        } else {
            mediaData.photo_url = url;
        }
        mediaMap.put(currentIndex, mediaData);
        // An icon gets is_icon 1 and uploadState 0, which lets saveProfile proceed. The success
        // animation runs, and a video icon shows the play mark.
        if (pickingIcon) {
            mediaData.is_icon = 1;
            mediaData.uploadState = 0;
            mainMedia = mediaData;
            stopIconLoading();
            Glide.with(context).load(url).into(avatarImage);
            if (type == 2) {
                playIcon.setVisibility(View.VISIBLE);
            }
        } else {
            avatarView.finishUpload(mediaData);
            avatarPlaceholder.setVisibility(View.GONE);
        }
        // A finished upload counts as an unsaved change, so save is enabled.
        if (!saveButton.isEnabled()) {
            saveButton.setEnabled(true);
            saveButton.setTextColor(getResources().getColor(ColorRes2.accent));
        }
        pendingMedia = null;
    }
}
