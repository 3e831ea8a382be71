/*
 * Shows a modal loading indicator: a translucent, title-less, fullscreen window whose content is
 * built in code as a centered rounded box holding a spinner and a line of text. The message and
 * the cancelable flag are kept in fields and applied in onCreate, so they must be set before the
 * dialog is first shown to appear in its first build. While the dialog has focus, the volume keys
 * change the music stream and report the new level to an optional listener.
 */
package com.elnenor.socialitylib.publishVoicePicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.res.DrawableIds;

import cn.garmevio.tianutils.DisplayUtils;
import cn.garmevio.tianutils.MathUtils2;

/**
 * 自定义加载圈dialog
 */

public class LoadingDialog extends Dialog {
    /**
     * Read only in onCreate, so calling setMessage after the dialog has been created does not
     * change messageView.
     */
    private String message;
    /**
     * Defaults to false, so the dialog cannot be cancelled with back unless setCancelable(true) is
     * called. The value is kept so onCreate can re-apply it.
     */
    private boolean cancelable=false;
    private TextView messageView;
    public void setMessage(String msg) {
        this.message = msg;
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);  // 设置窗口背景为透明色
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        FrameLayout layout=new FrameLayout(getContext());
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        this.setContentView(layout);

        LinearLayout holder=new LinearLayout(getContext());
        holder.setGravity(Gravity.CENTER);
        // Draws a 300 by 120 scaled-pixel semi-transparent black rounded rectangle into a bitmap,
        // the same size as holderParams, so the background is not stretched.
        Bitmap bitmap= MathUtils2.createRoundRectBitmap(0xb3000000,DisplayUtils.scalePx(300),DisplayUtils.scalePx(120),10);
        holder.setBackgroundDrawable(new BitmapDrawable(bitmap));
        FrameLayout.LayoutParams holderParams=new FrameLayout.LayoutParams(
                DisplayUtils.scalePx(300),
                DisplayUtils.scalePx(120));
        holderParams.gravity=Gravity.CENTER;
        holder.setLayoutParams(holderParams);
        layout.addView(holder);


        LinearLayout.LayoutParams spinnerParams=new LinearLayout.LayoutParams(DisplayUtils.scalePx(40),DisplayUtils.scalePx(40));
        spinnerParams.gravity= Gravity.CENTER;
        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setIndeterminateDrawable(getContext().getResources().getDrawable(DrawableIds.loading_progress));
        spinner.setLayoutParams(spinnerParams);
        holder.addView(spinner);

        messageView = new TextView(getContext());
        // Falls back to a fixed default text when no message was set.
        if(message==null){
            messageView.setText("使用");
        }else {
            messageView.setText(message);
        }messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        messageView.setTextColor(0xFFFFFFFF);
        LinearLayout.LayoutParams messageParams=new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                ,FrameLayout.LayoutParams.WRAP_CONTENT);
        // The left margin separates the text from the spinner inside the horizontal holder.
        messageParams.leftMargin= DisplayUtils.scalePx(25);
        messageView.setLayoutParams(messageParams);
        holder.addView(messageView);
        // Applies the stored flag now that the window exists; the override also rewrites the
        // field, so the stored value stays the same.
        setCancelable(this.cancelable);
    }
    /**
     * 设置滑动音量监听器
     */
    protected VolumeListener volumeListener;
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        AudioManager mAudioManager;
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // The stream moves one step before the listener is asked, so a listener that
                // returns true only stops further key handling and does not undo the change.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                // The level is reported as a fraction: with a maximum of 15 and a current level of
                // 9, the listener receives 0.6.
                float max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (volumeListener!=null && volumeListener.onVolumeChanged(current/max)) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (volumeListener!=null && volumeListener.onVolumeChanged(current/max)) {
                    return true;
                }
                break;
        }
        // Other keys, and volume keys the listener did not consume, fall through to the default
        // Dialog handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 滑动音量监听器
     */
    public interface VolumeListener {
        /** 音量更改回调
         * @param progress 当前音量百分比
         * @return true 表示手动处理音量大小
         */
        boolean onVolumeChanged(float progress);
    }

    /**
     * Keeps the field in step with the Dialog so that onCreate re-applies the latest value.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        this.cancelable=flag;
    }
}
