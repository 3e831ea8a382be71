/*
 * Full-screen screen that trims one local video with CutVideoView. The source path arrives under
 * videoUriKey. On completion, the output video, first-frame image, 3_4 file and the two output
 * rates are returned with RESULT_OK under the other key constants; cancelling returns
 * RESULT_CANCELED, and both close the screen. Lifecycle hooks release the player on pause and
 * restore it on later starts and resumes.
 */
package com.elnenor.socialitylib.toolspage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ToastUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.ui.widget.cutvideoview.CutVideoView;

import java.io.File;

/**
 * 视频剪切页面
 */
public class VideoClipActivity extends BaseActivity
{
    public static String videoUriKey = "videoUri";
    public static String videoPathKey = "videoPath";
    public static String firstFramePathKey = "firstFramePath";
    public static String path34Key = "3_4_Path";
    public static String outputRateXKey = "Output_rateX";
    public static String outputRateYKey = "Output_rateY";

    /**
     * Both flags skip the restore calls on the first onStart and onResume, since the video is set
     * up in onCreate at that point.
     */
    boolean firstResume = true;
    boolean firstStart = true;
    CutVideoView cutVideoView;
    public static boolean isActive = false;

    //初始化剪辑组件
    private void setupCutView()
    {
        // Must run before loadVideoFromIntent, which hands the path to cutVideoView.
        cutVideoView = (CutVideoView) findViewById(IdRes2.cutVideoViewId);
        cutVideoView.setOnCompAndClipListener(new CutVideoView.OnClipStateListener()
        {

            @Override
            public void onClipStateChanged(boolean clipState)
            {
            }
        });
        cutVideoView.setOnCompleteListener(new CutVideoView.OnClipCompleteListener()
        {

            @Override
            public void onComplete(String outFile, String coverOutFile, String file_34, float rateX, float rateY)
            {
                // The keys are the public constants, so callers can read the result with the same
                // names.
                Intent intent = new Intent();
                intent.putExtra(videoPathKey, outFile);
                intent.putExtra(firstFramePathKey, coverOutFile);
                intent.putExtra(path34Key, file_34);
                intent.putExtra(outputRateXKey, rateX);
                intent.putExtra(outputRateYKey, rateY);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onCancel()
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void loadVideoFromIntent(Intent intent)
    {
        if (intent != null)
        {
            // The value stored under videoUriKey is used as a plain file path.
            setVideoPath(intent.getStringExtra(videoUriKey));
        }
    }

    
    public void setVideoPath(String path)
    {
        // A null, empty or missing path shows the same toast and leaves through onBackPressed, so
        // the screen is left without a video loaded.
        if(!TextUtils.isEmpty(path))
        {
            if(new File(path).exists())
            {
                cutVideoView.setVideoUrl(path);
            }
            else
            {
                ToastUtils.showToast(this,"文件已经被删除",Toast.LENGTH_SHORT);
                onBackPressed();
            }
        }
        else
        {
            ToastUtils.showToast(this,"文件已经被删除",Toast.LENGTH_SHORT);
            onBackPressed();
        }
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // requestWindowFeature has to come before setContentView, so the window setup comes before
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.videoClipLayout);
        setupCutView();
        loadVideoFromIntent(this.getIntent());
    }

    @Override
    protected void onDestroy()
    {
        // Clears the static isActive flag and releases the cut view before the activity goes away.
        isActive = false;
        if (cutVideoView != null)
        {
            cutVideoView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // The player is released on every pause; onResume and onStart bring it back on the next
        // return.
        cutVideoView.releasePlayer();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        if (firstResume)
        {
            firstResume = false;
        }
        else
        {
            cutVideoView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onStart()
    {
        if (firstStart)
        {
            firstStart = false;
        }
        else
        {
            cutVideoView.restoreTexture();
        }
        super.onStart();
    }
}
