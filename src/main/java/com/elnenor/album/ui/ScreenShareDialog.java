/*
 * Shows a share panel with four share buttons for an image built by prepareShare. That image is a
 * poster made from a given path or, failing that, a poster made from a screenshot of the hosting
 * activity. Calls go in order: obtain, then prepareShare, which reports whether an image exists
 * and registers shareListener with ShareHelper, then show, which starts a five-second timer that
 * dismisses unless cancelled. Releasing a button calls share with a numeric target and shareImage.
 * dismiss stops the timer, deletes any screenshot file and unregisters from ShareHelper.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.share.poster.PosterGenerator;

import cn.garmevio.framework.TempFileCache;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.album.storage.ImageFileUtils;
import com.elnenor.album.storage.ScreenshotHelper;
import com.elnenor.camera21.R;
import com.elnenor.home.share.HomeConfig;
import com.elnenor.setting.CustomView.ShareHelper;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.MediaItemFactory;
import com.elnenor.utils.PressScaleTouchListener;
import com.elnenor.utils.SafeDialog;
import com.elnenor.utils.ToastUtils;
import com.elnenor.utils.DimensionScaler;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenShareDialog extends SafeDialog implements DialogInterface.OnCancelListener {

    private Context context;

    private View weixinFriendView;
    private View weixinCircleView;
    private View qqView;
    private View sinaView;

    private String screenShotPath;

    /**
     * Registered under key_share_dialog by prepareShare. A result of 1 or 2 shows a success or
     * failure toast, using built-in text when context is null; any other result is ignored.
     */
    private ShareManager.ShareCallback shareListener = new ShareManager.ShareCallback() {
        @Override
        public void onResult(int result) {

            int state = result;
            switch (state) {
                case 1:
                    String result1 = "分享成功";
                    if (context != null) result1 = context.getString(R.string.shareSuccess);
                    ToastUtils.show(context, result1);
                    break;
                case 2:
                    String result0 = "分享失败";
                    if (context != null) result0 = context.getString(R.string.shareFail);
                    ToastUtils.show(context, result0);
                    break;
            }
        }
    };

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Called from dismiss and from the timer's own main-thread callback; nulling both fields lets
     * a repeat call skip the work.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public static ScreenShareDialog obtain(Context context) {
        return new ScreenShareDialog(context);
    }

    private ScreenShareDialog(@NonNull Context context) {
        super(context, DisplayUtils.hasNotch ? R.style.Dialog_NoTitle_Notch : R.style.Dialog_NoTitle);
        this.context = context;
        initViews();
    }

    private String imagePath;

    /**
     * Runs once at construction and draws a black background with alpha 0xb2. Back or outside
     * touch cancels the dialog, and onCancel then sets cancelled.
     */
    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_screen_capture, null);
        view.setBackgroundColor(0xb2000000);
        setContentView(view);
        setCancelable(true);
        setOnCancelListener(this);

        // Sharing fires only on release; the press, move and cancel callbacks do nothing.
        PressScaleTouchListener listener = new PressScaleTouchListener() {
            @Override
            public void onPressed(View v, MotionEvent event) {

            }

            @Override
            public void onMoved(View v, MotionEvent event) {

            }

            @Override
            public void onReleased(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.sh_qq:
                        // shareImage is read when the button is released, so an image from a
                        // prepareShare made after construction is used.
                        share(5, shareImage);
                        break;
                    case R.id.sh_sina:
                        share(3, shareImage);
                        break;
                    case R.id.sh_weixin_circle:
                        share(1, shareImage);
                        break;
                    case R.id.sh_weixin_friend:
                        share(2, shareImage);
                        break;
                }
            }

            @Override
            public void onCancelled(View v, MotionEvent event) {

            }
        };

        weixinFriendView = view.findViewById(R.id.sh_weixin_friend);
        weixinFriendView.setOnTouchListener(listener);
        weixinCircleView = view.findViewById(R.id.sh_weixin_circle);
        weixinCircleView.setOnTouchListener(listener);
        qqView = view.findViewById(R.id.sh_qq);
        qqView.setOnTouchListener(listener);
        sinaView = view.findViewById(R.id.sh_sina);
        sinaView.setOnTouchListener(listener);

        // Each button gets the same base of 142, with the width scaled by fitHeight1080 and the
        // height by fitWidth1920. This happens only when the parent uses LinearLayout params;
        // otherwise the layout's size stays.
        ViewGroup.LayoutParams params = weixinFriendView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            params.width = DimensionScaler.fitHeight1080(142);
            params.height = DimensionScaler.fitWidth1920(142);
            weixinFriendView.setLayoutParams(params);
        }
        params = weixinCircleView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            params.width = DimensionScaler.fitHeight1080(142);
            params.height = DimensionScaler.fitWidth1920(142);
            weixinCircleView.setLayoutParams(params);
        }
        params = qqView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            params.width = DimensionScaler.fitHeight1080(142);
            params.height = DimensionScaler.fitWidth1920(142);
            qqView.setLayoutParams(params);
        }
        params = sinaView.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            params.width = DimensionScaler.fitHeight1080(142);
            params.height = DimensionScaler.fitWidth1920(142);
            sinaView.setLayoutParams(params);
        }
    }

    private void share(int type, String shareImage) {
        // Does nothing when no image was prepared; otherwise ShareHelper is initialised before
        // every share.
        if (TextUtils.isEmpty(shareImage))
            return;
        ShareHelper.init(context);
        ShareHelper.shareTo(context, type, shareImage);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs only while showing and when isSafeToShow allows it, but the cleanup
        // below runs on every call.
        if (isShowing() && isSafeToShow()) {
            super.dismiss();
        }
        // Makes an auto-dismiss callback already queued on the main thread skip its dismiss.
        cancelled = true;
        cancelTimer();
        shareImage = null;
        // Only the fallback screenshot is deleted; screenShotPath is set only in prepareShare's
        // screenshot branch.
        if (!TextUtils.isEmpty(screenShotPath)) {
            ImageFileUtils.deleteRecursively(screenShotPath);
        }
        ShareHelper.removeCallback("key_share_dialog");
        ShareHelper.release();
    }

    private String shareImage;

    /**
     * Builds the image to share, falling back to a screenshot of the activity.
     * Returns whether an image is ready to share.
     */
    public boolean prepareShare(String path, boolean cap) {
        // On the fallback route this is overwritten with the path of the saved screenshot.
        imagePath = path;
        // When cap is false no poster is built here, so a shareImage left from an earlier call is
        // reused; dismiss clears it.
        if (cap) {
            shareImage = PosterGenerator.savePoster(context, path, HomeConfig.shareUrl);
        }

        if (TextUtils.isEmpty(shareImage)) {
            // The context must be an Activity for this cast. The screenshot is saved at quality
            // 100 to a temp path, and the poster is made from that saved file.
            Bitmap bitmap = ScreenshotHelper.captureWindow((Activity) context);
            if (bitmap != null) {
                screenShotPath = TempFileCache.obtainNamedPath("screen_short.jpg");
                imagePath = MediaItemFactory.saveBitmap(context, bitmap, screenShotPath, 100, false);
                shareImage = PosterGenerator.savePoster(context, imagePath, HomeConfig.shareUrl);
            }
        }

        // The callback is registered only on success, matching its removal in dismiss.
        if (!TextUtils.isEmpty(shareImage)) {
            ShareHelper.putCallback("key_share_dialog", shareListener);
            return true;
        }

        return false;
    }

    private boolean cancelled = false;

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press or outside touch leads here.
        cancelled = true;
    }

    @Override
    public void show() {
        super.show();
        // When isSafeToShow is false, no timer is started after super.show.
        if (!isSafeToShow()) {
            return;
        }
        // auto-dismiss after five seconds unless cancelled
        long time = System.currentTimeMillis();
        // Example: shown at t ms, the task is scheduled for t + 5000 ms.
        time = time + 5 * 1000;
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer thread, so the dismiss is posted to the main
                // looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        cancelTimer();
                        if (!cancelled) {
                            dismiss();
                        }
                    }
                });

            }
        };
        timer.schedule(timerTask, new Date(time));
        // Reset after scheduling, so a cancel from an earlier showing does not block this one's
        // auto-dismiss, while a later cancel still does.
        cancelled = false;
    }
}
