/*
 * Shows a full-screen mask with a bottom panel that slides in, lets the user pick an image,
 * uploads it as the new avatar and returns the resulting URL to the caller. onCreate binds the
 * views, attaches an AvatarUploadPresenter with this activity as its AvatarUploadView, shows the
 * avatar from the illegalIconUrl extra and posts the enter animation. The upload button opens the
 * image picker with request code 13. onActivityResult passes the clipped path to uploadFile, and
 * the presenter reports back through onUploadSuccess or onUploadFailed. Back, a tap on the mask,
 * the camera button, or the upload button after a success all go through playExitAnimation, which
 * sets the result and finishes.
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
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.res.ColorRes2;
import app.res.DrawableIds;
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

public class RealAvatarActivity extends BaseActivity implements View.OnClickListener, AvatarUploadView {
    LinearLayout bottomPanel;
    RelativeLayout uploadButton;
    RoundedImageView avatarView;
    ImageView tipIcon;
    ImageView loadingView;
    ImageView cameraButton;
    RelativeLayout backgroundLayout;
    AvatarUploadPresenter uploader;
    LinearLayout successLayout;
    LinearLayout failLayout;
    TextView titleText;
    TextView statusText;
    private Context context;
    /**
     * Set only by showUploadSuccess; it switches the upload button into a "done" button and makes
     * the exit return RESULT_OK.
     */
    boolean uploaded = false;
    /**
     * URL from the last successful upload, sent back as the uploadImgPath extra; null until
     * onUploadSuccess runs.
     */
    String uploadedPath = null;
    /**
     * Set once by playExitAnimation and never cleared, so repeated taps or back presses during the
     * exit start only one animation and one finish.
     */
    boolean isAnimating;

    /**
     * Wraps the picked file in a one-task batch, with the image size read from the file header,
     * and hands it to the presenter, which answers through onUploadSuccess or onUploadFailed.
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
        // The width goes into doneCount and the height into errorCount; if the file cannot be
        // decoded, BitmapFactory leaves both at -1.
        batch.doneCount = options.outWidth;
        batch.errorCount = options.outHeight;
        this.uploader.uploadFile(batch, path);
    }

    /**
     * Runs for 300 ms and fades the background from 0 (fully transparent) to the mask_bg color
     * while the panel slides up from one panel height below its place to 0.
     */
    private void playEnterAnimation() {
        AnimatorSet s = new AnimatorSet();
        s.setDuration(300L);
        s.setInterpolator(new AccelerateDecelerateInterpolator());
        ValueAnimator bgAnim = ValueAnimator.ofInt(0, getResources().getColor(ColorRes2.mask_bg));
        bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RealAvatarActivity.this.backgroundLayout.setBackgroundColor(((Integer) animation.getAnimatedValue()).intValue());
            }
        });
        // Without ArgbEvaluator, ofInt would step the packed int linearly and mix the colour
        // channels; this evaluator interpolates alpha, red, green and blue separately.
        bgAnim.setEvaluator(new ArgbEvaluator());
        // The start offset comes from getHeight(), which is why onCreate posts this call until
        // after layout; a height of 0 would give no slide.
        s.playTogether(bgAnim, ObjectAnimator.ofFloat(this.bottomPanel, "translationY", (float) this.bottomPanel.getHeight(), 0.0f));
        s.start();
    }

    /**
     * Mirrors the enter animation in 200 ms, then reports the result and closes the activity once
     * the animation ends.
     */
    private void playExitAnimation() {
        if (!this.isAnimating) {
            this.isAnimating = true;
            AnimatorSet s = new AnimatorSet();
            s.setDuration(200L);
            s.setInterpolator(new AccelerateInterpolator());
            // The background colour is interpolated as ARGB from Integer.MIN_VALUE down to 0,
            // which is fully transparent.
            ValueAnimator bgAnim = ValueAnimator.ofInt(Integer.MIN_VALUE, 0);
            bgAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    RealAvatarActivity.this.backgroundLayout.setBackgroundColor(((Integer) animation.getAnimatedValue()).intValue());
                }
            });
            bgAnim.setEvaluator(new ArgbEvaluator());
            // Slides the panel from its place down by its own height, so it leaves the screen.
            s.playTogether(bgAnim, ObjectAnimator.ofFloat(this.bottomPanel, "translationY", 0.0f, (float) this.bottomPanel.getHeight()));
            s.start();
            s.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After an upload, send RESULT_OK with the uploaded URL under
                    // uploadImgPath and clear the stored illegal-avatar flag and URL. Otherwise
                    // send RESULT_CANCELED.
                    if (RealAvatarActivity.this.uploaded) {
                        Intent intent = new Intent();
                        intent.putExtra("uploadImgPath", RealAvatarActivity.this.uploadedPath);
                        RealAvatarActivity.this.setResult(RESULT_OK, intent);
                        UserPrefs.setAvatarIllegal(RealAvatarActivity.this.context, false);
                        UserPrefs.setIllegalAvatarUrl(RealAvatarActivity.this.context, "");
                    } else {
                        RealAvatarActivity.this.setResult(RESULT_CANCELED);
                    }
                    RealAvatarActivity.this.finish();
                    // Passing 0 for both animations turns off the window transition, because the
                    // custom slide-out has already played.
                    RealAvatarActivity.this.overridePendingTransition(0, 0);
                }
            });
        }
    }

    /**
     * If the extra is missing, getStringExtra gives null and loadAvatar leaves the layout's image
     * in place.
     */
    private void loadIconFromIntent() {
        Intent s = getIntent();
        if (s != null) {
            loadAvatar(s.getStringExtra("illegalIconUrl"));
        }
    }

    /**
     * Must run after onCreate assigns context, since the presenter is built with it.
     */
    private void initUploader() {
        this.uploader = new AvatarUploadPresenter(this.context);
        this.uploader.attachView(this);
    }

    /**
     * Disables the upload button so a second pick cannot start during an upload; showUploadSuccess
     * and resetUploadState enable it again.
     */
    public void showLoading() {
        this.loadingView.setVisibility(View.VISIBLE);
        this.loadingView.startAnimation(ViewUtils.createDefaultSpinAnimation());
        this.uploadButton.setEnabled(false);
    }

    public void bindListeners() {
        this.uploadButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
        this.uploadButton.setOnClickListener(this);
        this.cameraButton.setOnTouchListener(ViewUtils.createPressScaleListener(0.8f));
        this.cameraButton.setOnClickListener(this);
        this.backgroundLayout.setOnClickListener(this);
    }

    /**
     * Needs setContentView to have run first, or every findViewById returns null.
     */
    public void bindViews() {
        this.titleText = (TextView) findViewById(IdRes2.title_text);
        this.successLayout = (LinearLayout) findViewById(IdRes2.success_layout);
        this.failLayout = (LinearLayout) findViewById(IdRes2.fail_layout);
        this.backgroundLayout = (RelativeLayout) findViewById(IdRes2.background_layout);
        this.uploadButton = (RelativeLayout) findViewById(IdRes2.upload_button);
        this.cameraButton = (ImageView) findViewById(IdRes2.camera_button);
        this.statusText = (TextView) findViewById(IdRes2.status_text);
        this.bottomPanel = (LinearLayout) findViewById(IdRes2.bottom_panel);
        this.avatarView = (RoundedImageView) findViewById(IdRes2.avatar_view);
        this.tipIcon = (ImageView) findViewById(IdRes2.tip_icon);
        this.loadingView = (ImageView) findViewById(IdRes2.loading_view);
        this.loadingView.setVisibility(View.GONE);
        // uploadButton has to be bound before this line, because setButtonColor reads its
        // background.
        setButtonColor(-175775);
        // Re-sets the title text with the given substring coloured through
        // ViewUtils.highlightChars.
        this.titleText.setText(ViewUtils.highlightChars(this.titleText.getText().toString(), "无法得到配对", -48284, false));
    }

    public void loadAvatar(String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this.context).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(this.avatarView);
        }
    }

    /**
     * Requires the button background to be a GradientDrawable; any other drawable throws
     * ClassCastException.
     */
    public void setButtonColor(int color) {
        ((GradientDrawable) this.uploadButton.getBackground()).setColor(color);
    }

    /**
     * Called from onUploadSuccess after uploadedPath is stored, so a later exit has the URL to
     * return.
     */
    public void showUploadSuccess(String avatarUrl) {
        this.uploadButton.setEnabled(true);
        this.uploaded = true;
        this.loadingView.clearAnimation();
        this.loadingView.setVisibility(View.GONE);
        this.successLayout.setVisibility(View.VISIBLE);
        this.failLayout.setVisibility(View.GONE);
        this.statusText.setText(getResources().getString(StringRes2.upload_success_tip));
        this.tipIcon.setImageResource(DrawableIds.ic_upload_success);
        setButtonColor(getResources().getColor(ColorRes2.button_success));
        Glide.with(this.context).load(avatarUrl).transition(DrawableTransitionOptions.withCrossFade()).into(this.avatarView);
        // Posts UPDATE_MAIN_AVATAR on the default EventBus so subscribers can refresh the avatar
        // they show.
        EventBus.getDefault().post(new EventMessage(EventId.UPDATE_MAIN_AVATAR));
    }

    /**
     * Clears only the loading state; uploaded stays as it was, so after a failure the button still
     * opens the picker.
     */
    public void resetUploadState() {
        this.uploadButton.setEnabled(true);
        this.loadingView.clearAnimation();
        this.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onUploadSuccess(String url) {
        this.uploadedPath = url;
        // Saves the new URL as the user's icon in UserPrefs before the success UI is shown.
        UserPrefs.setUserIcon(this.context, url);
        showUploadSuccess(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 13 is the request code onClick passes to ActivityRouter.navigate; the clipped file path
        // comes back under ImageClipAvtivity.outPathKey.
        if (requestCode == 13 && resultCode == RESULT_OK) {
            String clippedPath = data.getStringExtra(ImageClipAvtivity.outPathKey);
            // An empty path or a file that no longer exists only shows a toast, and no upload
            // starts.
            if (TextUtils.isEmpty(clippedPath) || !new File(clippedPath).exists()) {
                ToastUtils.showToast(this.context, "文件已经被删除", Toast.LENGTH_SHORT);
            } else {
                showLoading();
                uploadFile(clippedPath);
            }
        }
    }

    @Override
    public void onBackPressed() {
        playExitAnimation();
    }

    @Override
    public void onClick(View view) {
        // The three branches compare view identity against the fields set up in bindListeners; any
        // other view does nothing.
        if (view == this.backgroundLayout) {
            playExitAnimation();
        } else if (view == this.uploadButton) {
            // After a success the same button acts as "done": it records a stat and exits with
            // RESULT_OK.
            if (this.uploaded) {
                StatHelper.onEventRes(this.context, StringRes2.stat_avatar_done);
                playExitAnimation();
                return;
            }
            StatHelper.onEventRes(this.context, StringRes2.stat_avatar_upload);
            HashMap<String, Object> route = new HashMap<>();
            route.put("KEY_PICKER_TYPE", "image/*");
            route.put("KEY_PICKER_MODE", 1);
            ActivityRouter.navigate(this.context, ActivityRoutes.IMAGE_PICKER, route, 13);
        } else if (view == this.cameraButton) {
            StatHelper.onEventRes(this.context, StringRes2.stat_avatar_close);
            playExitAnimation();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.activity_real_avatar);
        this.context = this;
        StatusBarUtil.setTransparentFlags(this);
        bindViews();
        initUploader();
        bindListeners();
        loadIconFromIntent();
        // Posting defers the enter animation to a later message, after the first layout, so
        // bottomPanel.getHeight() is measured.
        this.backgroundLayout.post(new Runnable() {
            @Override
            public void run() {
                RealAvatarActivity.this.playEnterAnimation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in initUploader.
        this.uploader.detachView();
    }

    @Override
    public void onUploadFailed() {
        // After a failure a toast asks the user to upload again, and the button is enabled so they
        // can retry.
        ToastUtils.showToast(this.context, "上传头像失败，请重新上传", Toast.LENGTH_SHORT);
        resetUploadState();
    }
}
