/*
 * Shows a full-screen mask with a bottom panel that slides in, where the user picks and uploads a
 * new avatar. The screen sizes its panels at startup and closes itself as soon as an upload
 * succeeds. onCreate binds and sizes the views, attaches an AvatarUploadPresenter with this
 * activity as its AvatarUploadView, shows the avatar from the illegalIconUrl extra and posts the
 * enter animation. Both the upload button and the avatar open the image picker with request code
 * 13. onActivityResult passes the clipped file to uploadFile. onUploadSuccess saves the URL and
 * the illegal-avatar flag, broadcasts an avatar update and starts the exit, and playExitAnimation
 * returns the result and finishes.
 */
package com.elnenor.socialitylib.realavatarupload;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.res.ColorRes2;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class RealAvatarNewActivity extends BaseActivity implements View.OnClickListener, AvatarUploadView {
    private RelativeLayout backgroundLayout;
    private ImageView cameraButton;
    private Context context;
    private LinearLayout formLayout;
    private boolean isAnimating;
    private AvatarUploadPresenter uploader;
    private RelativeLayout uploadButton;
    /**
     * URL from the last successful upload; playExitAnimation returns it as uploadImgPath when
     * uploaded is true.
     */
    private String uploadedPath = null;
    /**
     * Set by onUploadSuccess just before it starts the exit animation, so that exit returns
     * RESULT_OK.
     */
    private boolean uploaded = false;
    private RelativeLayout bottomPanel;
    private RoundedImageView avatarView;
    private ImageView loadingView;
    private LinearLayout tipLayout;
    /**
     * 1 when the flavor check and the face check both pass, otherwise 0; it is written and read
     * only inside onUploadSuccess.
     */
    private int pickerResult = 0;

    /**
     * Builds a one-task batch for the picked file, with retryCount 1 and the image width and
     * height from a bounds-only decode, and hands it to the presenter.
     */
    private void uploadFile(String path) {
        android.graphics.BitmapFactory.Options options;
        AliyunUploader.UploadBatch batch = new AliyunUploader.UploadBatch();
        batch.files = new ArrayList<>();
        UploadTask t = new UploadTask();
        t.fileKey = path;
        t.retryCount = 1;
        batch.files.add(t);
        // Decode only the bounds to get the image size
        options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The width goes into doneCount and the height into errorCount; BitmapFactory leaves both
        // at -1 when the file cannot be decoded.
        batch.doneCount = options.outWidth;
        batch.errorCount = options.outHeight;
        this.uploader.uploadFile(batch, path);
    }

    /**
     * Over 300 ms, fades the mask from transparent 0 to mask_bg while the bottom container slides
     * up from its own height to 0.
     */
    private void playEnterAnimation() {
        AnimatorSet s = new AnimatorSet();
        s.setDuration(300L);
        s.setInterpolator(new AccelerateDecelerateInterpolator());
        ValueAnimator bgAnim = ValueAnimator.ofInt(0, getResources().getColor(ColorRes2.mask_bg));
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                RealAvatarNewActivity.this.backgroundLayout.setBackgroundColor(((Integer) anim.getAnimatedValue()).intValue());
            }
        });
        // ArgbEvaluator interpolates each colour channel separately; stepping the raw int would
        // mix the channels.
        bgAnim.setEvaluator(new ArgbEvaluator());
        s.playTogether(bgAnim, ObjectAnimator.ofFloat(this.bottomPanel, "translationY", (float) this.bottomPanel.getHeight(), 0.0f));
        s.start();
    }

    /**
     * The isAnimating guard lets the success path, the close button and back presses all call this
     * safely, since only the first call animates and finishes.
     */
    private void playExitAnimation() {
        if (!this.isAnimating) {
            this.isAnimating = true;
            AnimatorSet s = new AnimatorSet();
            s.setDuration(200L);
            s.setInterpolator(new AccelerateInterpolator());
            // The colour runs as ARGB from Integer.MIN_VALUE to 0 (transparent), in step with the
            // panel sliding down.
            ValueAnimator bgAnim = ValueAnimator.ofInt(Integer.MIN_VALUE, 0);
            bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    RealAvatarNewActivity.this.backgroundLayout.setBackgroundColor(((Integer) anim.getAnimatedValue()).intValue());
                }
            });
            bgAnim.setEvaluator(new ArgbEvaluator());
            s.playTogether(bgAnim, ObjectAnimator.ofFloat(this.bottomPanel, "translationY", 0.0f, (float) this.bottomPanel.getHeight()));
            s.start();
            s.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Unlike the older screen, the illegal-avatar prefs are not touched here,
                    // because onUploadSuccess has already written them.
                    if (RealAvatarNewActivity.this.uploaded) {
                        Intent intent = new Intent();
                        intent.putExtra("uploadImgPath", RealAvatarNewActivity.this.uploadedPath);
                        RealAvatarNewActivity.this.setResult(RESULT_OK, intent);
                    } else {
                        RealAvatarNewActivity.this.setResult(RESULT_CANCELED);
                    }
                    RealAvatarNewActivity.this.finish();
                    // No window transition, because the custom slide-out already hid the panel.
                    RealAvatarNewActivity.this.overridePendingTransition(0, 0);
                }
            });
        }
    }

    private void loadIconFromIntent() {
        Intent s = getIntent();
        if (s != null) {
            loadAvatar(s.getStringExtra("illegalIconUrl"));
        }
    }

    /**
     * The avatar is clickable too, so tapping it opens the picker the same way the upload button
     * does.
     */
    private void bindListeners() {
        this.uploadButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        this.uploadButton.setOnClickListener(this);
        this.cameraButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        this.cameraButton.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
    }

    private void initUploader() {
        this.uploader = new AvatarUploadPresenter(this.context);
        this.uploader.attachView(this);
    }

    /**
     * Besides binding views, overrides three layout sizes; the casts need each view's parent to be
     * a RelativeLayout, or they throw ClassCastException.
     */
    private void bindViews() {
        this.formLayout = (LinearLayout) findViewById(IdRes2.form_layout);
        this.uploadButton = (RelativeLayout) findViewById(IdRes2.upload_button);
        this.cameraButton = (ImageView) findViewById(IdRes2.camera_button);
        this.avatarView = (RoundedImageView) findViewById(IdRes2.avatar_image);
        this.tipLayout = (LinearLayout) findViewById(IdRes2.tip_layout);
        this.backgroundLayout = (RelativeLayout) findViewById(IdRes2.background_layout);
        this.bottomPanel = (RelativeLayout) findViewById(IdRes2.bottom_container);
        this.loadingView = (ImageView) findViewById(IdRes2.loading_view);
        this.loadingView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams formLayoutParams = (RelativeLayout.LayoutParams) this.formLayout.getLayoutParams();
        formLayoutParams.height = ViewUtils.scaleToScreenWidth(868);
        this.formLayout.setLayoutParams(formLayoutParams);
        RelativeLayout.LayoutParams bottomPanelParams = (RelativeLayout.LayoutParams) this.bottomPanel.getLayoutParams();
        // This height is what getHeight() returns to the enter and exit slides, so it also sets
        // how far the panel moves.
        bottomPanelParams.height = ViewUtils.scaleToScreenWidth(918);
        this.bottomPanel.setLayoutParams(bottomPanelParams);
        RelativeLayout.LayoutParams avatarParams = (RelativeLayout.LayoutParams) this.avatarView.getLayoutParams();
        avatarParams.height = ViewUtils.scaleToScreenWidth(320);
        avatarParams.width = ViewUtils.scaleToScreenWidth(240);
        this.avatarView.setLayoutParams(avatarParams);
    }

    public void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.startAnimation(ViewUtils.createDefaultSpinAnimation());
        this.uploadButton.setEnabled(false);
        // The avatar is disabled along with the button, since both start a new pick.
        this.avatarView.setEnabled(false);
    }

    public void loadAvatar(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this.context).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(this.avatarView);
            // The tip is hidden only when a URL is given; with an empty or null URL the layout
            // stays as inflated.
            this.tipLayout.setVisibility(View.GONE);
        }
    }

    public void resetUploadState() {
        this.uploadButton.setEnabled(true);
        this.avatarView.setEnabled(true);
        this.loadingView.clearAnimation();
        this.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onUploadSuccess(String url) {
        this.uploadedPath = url;
        UserPrefs.setUserIcon(this.context, url);
        this.uploaded = true;
        this.loadingView.clearAnimation();
        this.loadingView.setVisibility(View.GONE);
        // A face counts only if ViewUtils.isStandardFlavor() is true and ViewUtils.hasFace finds
        // one, so when the flavor check fails the avatar is always flagged illegal.
        if (ViewUtils.isStandardFlavor() && ViewUtils.hasFace(this.context, url)) {
            this.pickerResult = 1;
        } else {
            this.pickerResult = 0;
        }
        if (this.pickerResult == 1) {
            UserPrefs.setAvatarIllegal(this.context, false);
        } else {
            UserPrefs.setAvatarIllegal(this.context, true);
        }
        // The URL is stored as the illegal-avatar URL whatever the face check gave.
        UserPrefs.setIllegalAvatarUrl(this.context, url);
        EventBus.getDefault().post(new EventMessage(EventId.UPDATE_MAIN_AVATAR));
        // The exit returns RESULT_OK because uploaded was set above; finish only runs when the 200
        // ms animation ends, so the next call runs while the activity is still open.
        playExitAnimation();
        PermissionChecker2.startReloadAvatar(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 13 matches both picker launches in onClick; the clipped path is read from
        // the ImageClipAvtivity.outPathKey extra.
        if (requestCode == 13 && resultCode == RESULT_OK) {
            String clippedPath = data.getStringExtra(ImageClipAvtivity.outPathKey);
            // An empty path or a deleted file gives a toast, and no loading or upload starts.
            if (TextUtils.isEmpty(clippedPath) || !new File(clippedPath).exists()) {
                ToastUtils.showToast(this.context, "文件已经被删除", Toast.LENGTH_SHORT);
            } else {
                showLoading();
                uploadFile(clippedPath);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == this.uploadButton) {
            StatHelper.onEventRes(this.context, StringRes2.stat_new_avatar_upload);
            HashMap<String, Object> route = new HashMap<>();
            route.put("KEY_PICKER_TYPE", "image/*");
            route.put("KEY_PICKER_MODE", 1);
            ActivityRouter.navigate(this.context, ActivityRoutes.IMAGE_PICKER, route, 13);
        } else if (view == this.cameraButton) {
            StatHelper.onEventRes(this.context, StringRes2.stat_new_avatar_close);
            playExitAnimation();
        } else if (view == this.avatarView) {
            StatHelper.onEventRes(this.context, StringRes2.stat_new_avatar_upload);
            HashMap<String, Object> route2 = new HashMap<>();
            route2.put("KEY_PICKER_TYPE", "image/*");
            route2.put("KEY_PICKER_MODE", 1);
            ActivityRouter.navigate(this.context, ActivityRoutes.IMAGE_PICKER, route2, 13);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_real_avatar_new);
        // Records a page-view stat before any view is bound.
        StatHelper.onEventRes(this, StringRes2.stat_new_avatar_page);
        this.context = this;
        StatusBarUtil.setTransparentFlags(this);
        bindViews();
        initUploader();
        bindListeners();
        loadIconFromIntent();
        // Posting waits until after layout, so the bottom container's height is known when the
        // slide starts.
        this.backgroundLayout.post(new Runnable() {
            @Override
            public void run() {
                RealAvatarNewActivity.this.playEnterAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the attachView in initUploader.
        this.uploader.detachView();
    }

    @Override
    public void onUploadFailed() {
        ToastUtils.showToast(this.context, "上传头像失败，请重新上传", Toast.LENGTH_SHORT);
        // After a failure the user sees a toast, and the button and avatar are enabled again;
        // uploaded stays false, so a later close returns RESULT_CANCELED.
        resetUploadState();
    }
}
