/*
 * Full-screen sheet for replacing the user's avatar: it shows the current icon, slides up a bottom
 * panel, and offers a camera option and an album option. The album option opens an image picker
 * with request code 13. onActivityResult then starts the presenter's upload and shows a spinner
 * until onUploadSuccess or onUploadFailed arrives. The camera option instead leaves, either for
 * the real-avatar flow or for a certify screen. The activity finishes only from playExitAnimation,
 * which builds the result from hasNewAvatar and newAvatarPath.
 */
package com.elnenor.socialitylib.realavatarupload;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.permission.PermissionHelper;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.stat.StatHelper;

import com.elnenor.socialitylib.aliyun.AliyunUploader;
import com.elnenor.socialitylib.aliyun.UploadTask;
import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ReloadAvatarActivity extends BaseActivity implements View.OnClickListener, AvatarUploadView {

    private RelativeLayout takePhotoLayout;
    private RelativeLayout albumLayout;
    private Context activityContext;
    private AvatarUploadPresenter presenter;
    private RoundedImageView avatarImage;
    /**
     * Set once an upload succeeds; playExitAnimation uses it to choose between RESULT_OK with the
     * new path and RESULT_CANCELED.
     */
    private boolean hasNewAvatar = false;
    private String newAvatarPath = null;
    private ImageView loadingView;
    private RelativeLayout backgroundLayout;
    private RelativeLayout bottomLayout;
    /**
     * Guards playExitAnimation so a second tap cannot start another exit animation or call finish
     * twice.
     */
    private boolean isExiting;
    /**
     * 1 when the new avatar passed the face check, else 0; it picks the value written with
     * setAvatarIllegal.
     */
    private int recognitionStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.reloadAvatarLayout);
        activityContext = this;
        StatusBarUtil.setTransparentFlags(this);
        initViews();
        initPresenter();
        bindClickListeners();
        initExtras();
        // Posting delays the enter animation until after layout, so bottomLayout.getHeight() gives
        // the measured height to slide from instead of 0.
        backgroundLayout.post(new Runnable() {
            @Override
            public void run() {
                // 启动进入动画
                playEnterAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    private void initExtras() {

    }

    private void initViews() {
        takePhotoLayout = findViewById(IdRes2.takePhotoLayout);
        albumLayout = findViewById(IdRes2.albumLayout);
        avatarImage = findViewById(IdRes2.avatarImage);
        backgroundLayout = findViewById(IdRes2.backgroundLayout);
        bottomLayout = findViewById(IdRes2.bottomLayout);
        loadingView = findViewById(IdRes2.loadingView);
        // Shows the stored icon first; onUploadSuccess later replaces it with the new local file.
        String userIcon = UserPrefs.getUserIcon(this);
        Glide.with(this).load(userIcon).into(avatarImage);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        RotateAnimation animation = ViewUtils.createDefaultSpinAnimation();
        loadingView.startAnimation(animation);
    }

    public void hideLoading() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    private void initPresenter() {
        presenter = new AvatarUploadPresenter(activityContext);
        presenter.attachView(this);
    }

    private void bindClickListeners() {
        takePhotoLayout.setOnTouchListener(ViewUtils.getPressTouchListener());
        takePhotoLayout.setOnClickListener(this);
        albumLayout.setOnTouchListener(ViewUtils.getPressTouchListener());
        albumLayout.setOnClickListener(this);
    }

    @Override
    public void onUploadFailed() {
        // hasNewAvatar is left as it was, so after an earlier success a later failed upload still
        // returns that earlier path on exit.
        ToastUtils.show(activityContext, "上传头像失败，请重新上传", Toast.LENGTH_SHORT);
        hideLoading();
    }

    @Override
    public void onUploadSuccess(String localPhotoUrl) {
        // The local path becomes both the exit result and the saved user icon; the server
        // photo_url is not kept here.
        newAvatarPath = localPhotoUrl;
        UserPrefs.setUserIcon(activityContext, localPhotoUrl);
        hasNewAvatar = true;
        // Stops the spinner the same way hideLoading does.
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        Glide.with(this).load(localPhotoUrl).into(avatarImage);
        // Example: with recognition disabled the status is 0 even if a face is present, so the
        // avatar is marked illegal. With recognition enabled and a face found, the status is 1 and
        // the avatar is marked legal.
        if (ViewUtils.isRecognitionEnabled() && ViewUtils.hasFace(activityContext, localPhotoUrl)) {
            recognitionStatus = 1;
        } else {
            recognitionStatus = 0;
        }
        if (recognitionStatus == 1) {
            UserPrefs.setAvatarIllegal(activityContext, false);
        } else {
            UserPrefs.setAvatarIllegal(activityContext, true);
        }
        // Saved in both cases, so the stored illegal-avatar URL is always the latest upload.
        UserPrefs.setIllegalAvatarUrl(activityContext, localPhotoUrl);
        // Posted after the prefs above are written, so a subscriber that reads them gets the new
        // values.
        EventBus.getDefault().post(new EventMessage(EventId.UPDATE_MAIN_AVATAR));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13 is the code the album branch of onClick passes to the picker. Other codes, including
        // 21 from the certify screen, fall through untouched.
        if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                String videoPath = data.getStringExtra(ImageClipAvtivity.outPathKey);
                // An empty path or a file that no longer exists shows a toast and returns before
                // showLoading, so no spinner is left running.
                if (TextUtils.isEmpty(videoPath) || (!new File(videoPath).exists())) {
                    ToastUtils.show(activityContext, "文件已经被删除", Toast.LENGTH_SHORT);
                    return;
                }
                showLoading();
                // 开始准备上传
                uploadLocalVideo(videoPath);
            }
        }
    }

    private void uploadLocalVideo(String localPath) {
        AliyunUploader.UploadBatch batch = new AliyunUploader.UploadBatch();
        batch.files = new ArrayList<>();
        UploadTask file = new UploadTask();
        file.fileKey = localPath;
        // UploadSuccessRunnable reads retryCount back as the MediaData type, so this 1 is the type
        // sent to the server.
        file.retryCount = 1;
        batch.files.add(file);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Decodes only the header to read the pixel size without allocating a bitmap. If decoding
        // fails, BitmapFactory sets outWidth and outHeight to -1.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, o);
        // doneCount and errorCount carry the width and height; UploadSuccessRunnable reads them
        // back as MediaData width and height.
        batch.doneCount = o.outWidth;
        batch.errorCount = o.outHeight;
        presenter.uploadFile((batch), localPath);
    }

    @Override
    public void onClick(View v) {
        if (v == takePhotoLayout) {
            // When the avatar is flagged illegal (onUploadSuccess sets the flag when no face is
            // found), the user goes to the real-avatar flow with no camera request here.
            if (UserPrefs.isAvatarIllegal(activityContext)) {
                PermissionChecker2.startRealAvatar(activityContext);
                playExitAnimation();
            } else {
                // Both permission outcomes close the sheet, and only a grant opens the certify
                // screen.
                PermissionHelper.request(new String[]{Manifest.permission.CAMERA}, activityContext, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        playExitAnimation();
                        StatHelper.onEventRes(activityContext, StringRes2.certifyEvent);
                        Intent intent = new Intent();
                        // The implicit action is prefixed with this app's package name, e.g.
                        // com.example gives com.example.sociality.action.certify.
                        intent.setAction(activityContext.getApplicationInfo().packageName + ".sociality.action.certify");
                        startActivityForResult(intent, 21);
                    }

                    @Override
                    public void onDenied() {
                        playExitAnimation();
                    }
                });
            }
        } else if (v == albumLayout) {
            // The picker asks for images only in mode 1; the chosen path comes back in
            // onActivityResult under ImageClipAvtivity.outPathKey.
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("KEY_PICKER_TYPE", "image/*");
            parameters.put("KEY_PICKER_MODE", 1);
            ActivityRouter.openForResult(activityContext, ActivityRoutes.imagePicker, parameters, 13);
        }
    }

    private void playEnterAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // With the ArgbEvaluator set below, the value blends channel by channel, so the backdrop
        // fades from transparent 0 to the mask color instead of counting through plain integers.
        ValueAnimator backAnimator = ValueAnimator.ofInt(0, getResources().getColor(ColorRes2.maskColor));
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                backgroundLayout.setBackgroundColor(color);
            }
        });
        backAnimator.setEvaluator(new ArgbEvaluator());
        // Slides the panel up from one full height below its position to its laid-out place, in
        // step with the fade over 300 ms.
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", bottomLayout.getHeight(), 0);
        animatorSet.playTogether(backAnimator, bottomAnimator);
        animatorSet.start();
    }

    private void playExitAnimation() {
        if (isExiting) return;
        isExiting = true;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(200);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        ValueAnimator backAnimator = ValueAnimator.ofInt(Integer.MIN_VALUE, 0);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int color = (int) animation.getAnimatedValue();
                backgroundLayout.setBackgroundColor(color);
            }
        });
        backAnimator.setEvaluator(new ArgbEvaluator());
        // Reverses the enter slide, moving the panel down by its own height over 200 ms.
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0, bottomLayout.getHeight());
        animatorSet.playTogether(backAnimator, bottomAnimator);
        animatorSet.start();
        // The result is set and finish is called only when the animation ends, so the sheet plays
        // its exit fully before closing.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Example: with no successful upload the caller gets RESULT_CANCELED. After a
                // success it gets RESULT_OK, with uploadImgPath set to the local path saved in
                // onUploadSuccess.
                if (!hasNewAvatar) {
                    setResult(Activity.RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    data.putExtra("uploadImgPath", newAvatarPath);
                    setResult(Activity.RESULT_OK, data);
                }
                finish();
                // Passing zero for both animations skips the window transition, since the sheet
                // has already animated itself out.
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * In this class, the camera option is the only path that reaches playExitAnimation and closes
     * the sheet.
     */
    @Override//屏蔽返回键
    public void onBackPressed() {

    }
}
