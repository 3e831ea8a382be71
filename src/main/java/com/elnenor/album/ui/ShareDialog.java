/*
 * Shows a dialog with four share buttons for a QR image built from a screenshot, and closes it by
 * itself five seconds after show. setmCapturePath must run before sharing. Unless a QR result
 * already exists, it captures the screen with the status bar, saves it as a JPEG, builds the QR
 * image and registers the share-result listener under "key_share_dialog". dismiss undoes that
 * registration, clears the QR result and deletes the saved screenshot. Releasing a button passes
 * the QR path to SettingShare with that button's platform code.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.album.AlbumUtil;
import com.elnenor.camera21.R;
import com.elnenor.home.customview.CircleBorder;
import com.elnenor.setting.CustomView.SettingShare;
import com.elnenor.share.ShareTools;
import com.elnenor.specialActivity.utils.QrcodeBitmapUtil;
import com.elnenor.utils.FolderPath;
import com.elnenor.utils.OnManTouchListener;
import com.elnenor.utils.ToastUtil;
import com.elnenor.utils.Utils;
import com.baidu.mobstat.StatService;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ShareDialog extends Dialog implements DialogInterface.OnCancelListener
{
    public static final String MARKET_DOWNLOAD_URL = "http://download.example";
    private Context context;
    private CircleBorder btnWeixinFriend;
    private CircleBorder btnWeixinCircle;
    private CircleBorder btnQq;
    private CircleBorder btnSina;
    /**
     * Cleared by show and set by dismiss or cancel; the timer callback reads it so it dismisses
     * only an open dialog.
     */
    private boolean isDismissed = false;
    private String capturePath;
    private String qrCodeUrl;
    private String screenPath;

    private ShareDialog(@NonNull Context context) {
        this(context, 0);
    }
    /**
     * The no-title dialog style is used regardless of themeResId.
     */
    private ShareDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.Dialog_NoTitle);
        this.context = context;
        initViews();
    }

    /**
     * Returns true only when a QR result exists; the stat event is recorded in that case. When a
     * capture happens, the path argument is overwritten by the saved screenshot's path. Capturing
     * requires the context to be an Activity.
     */
    public boolean setmCapturePath(String path) {
        this.capturePath = path;
        if(TextUtils.isEmpty(qrCodeUrl)){
            Bitmap result = AlbumUtil.captureWithStatusBar((Activity) context);
            if (result != null) {
                // The current time in milliseconds makes each screenshot file name distinct.
                screenPath = FolderPath.getEditFolderPath() + File.separator + "screen_" + System.currentTimeMillis() + ".jpg";
                capturePath = Utils.SaveImg(context, result, screenPath,100, false);
                qrCodeUrl = QrcodeBitmapUtil.CreateCaptrueQRCode(context, capturePath, MARKET_DOWNLOAD_URL);
            }
        }

        if (!TextUtils.isEmpty(qrCodeUrl)) {
            SettingShare.addCompleteListener("key_share_dialog", shareListener);
            StatService.onEvent(context, String.valueOf(context.getResources().getInteger(R.integer.截屏)),
                    context.getResources().getResourceEntryName(R.integer.截屏));
            return true;
        }
        return false;
    }

    private void initViews()
    {
        View parent = LayoutInflater.from(context).inflate(R.layout.dialog_screen_capture, null);
        setContentView(parent);
        setCancelable(true);
        setOnCancelListener(this);
        // Only the release of a touch triggers sharing; the other touch callbacks do nothing.
        OnManTouchListener touchListener = new OnManTouchListener() {
            @Override
            public void onActionDown(View v, MotionEvent event) {

            }

            @Override
            public void onActionMove(View v, MotionEvent event) {

            }

            @Override
            public void onActionUp(View v, MotionEvent event) {
                switch (v.getId()) {
                    case R.id.sh_qq:
                        shareTo(5, qrCodeUrl);
                        break;
                    case R.id.sh_sina:
                        shareTo(3, qrCodeUrl);
                        break;
                    case R.id.sh_weixin_circle:
                        shareTo(1, qrCodeUrl);
                        break;
                    case R.id.sh_weixin_friend:
                        shareTo(2, qrCodeUrl);
                        break;

                }
            }

            @Override
            public void onActionClick(View v, MotionEvent event) {

            }

            @Override
            public void onActionOnCancel(View v, MotionEvent event) {

            }
        };
        btnWeixinFriend = parent.findViewById(R.id.sh_weixin_friend);
        btnWeixinFriend.setOnTouchListener(touchListener);
        btnWeixinCircle = parent.findViewById(R.id.sh_weixin_circle);
        btnWeixinCircle.setOnTouchListener(touchListener);
        btnQq = parent.findViewById(R.id.sh_qq);
        btnQq.setOnTouchListener(touchListener);
        btnSina = parent.findViewById(R.id.sh_sina);
        btnSina.setOnTouchListener(touchListener);
    }

    private void shareTo(int platformType, String qrUrl)
    {
        // Nothing is shared without a QR result, for example after dismiss has cleared it.
        if (TextUtils.isEmpty(qrUrl)) {
            return;
        }
        SettingShare.beginToSharePic(platformType, qrUrl);
    }

    @Override
    public void show() {
        super.show();
        // Fires once 5000 ms after show: shown at time t, the dialog closes at t + 5000 unless it
        // was closed earlier. The task runs on the Timer thread, so it posts to the main looper
        // before touching the dialog.
        long time = System.currentTimeMillis();
        Date date = new Date(time + 5000);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelTimer();
                        if (!isDismissed) {
                            dismiss();
                        }

                    }
                });
            }
        };
        timer.schedule(timerTask, date);
        isDismissed = false;
    }
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Safe to call repeatedly; both dismiss and the timer callback call it.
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

    @Override
    public void dismiss() {
        // Each dismiss deletes the saved screenshot when one was taken and clears the QR result,
        // so the next setmCapturePath captures again.
        super.dismiss();
        cancelTimer();
        isDismissed = true;
        qrCodeUrl = null;
        if (!TextUtils.isEmpty(screenPath)) {
            AlbumFileUtils.deleteFile(screenPath);
        }
        SettingShare.removeCompleteListener("key_share_dialog");
    }

    private ShareTools.SendCompletedListener shareListener = new ShareTools.SendCompletedListener() {
            @Override
            public void result(int result) {
                // Each result code 0, 1 and 2 shows its own toast; any other code shows nothing.
                switch (result) {
                    case 0:
                        ToastUtil.show(context, "分享成功");
                        break;
                    case 1:
                        ToastUtil.show(context, "分享取消");
                        break;
                    case 2:
                        ToastUtil.show(context, "分享失败");
                        break;
                }
            }
        };

    /**
     * Creates a new dialog on every call rather than returning a shared one.
     */
    public static ShareDialog getInstance(Context context)
    {
        return new ShareDialog(context);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        isDismissed = true;
    }
}
