/*
 * Hosts a CutVideoPage as the whole screen and returns the video path and first-frame path that
 * the page reports back to the caller. onCreate builds the page first, then reads the intent
 * extras and registers the page callback. Both of those steps use cutVideoPage, so the page must
 * exist before they run. The activity lifecycle pauses, resumes and releases the page's playback.
 */
package com.elnenor.socialitylib.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.dialog.StatusBarUtil;
import app.dialog.ToastUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.bean.discovery.MoodInfo;
import com.elnenor.socialitylib.publish.widget.CutVideoPage;

public class CutVideoActivity extends BaseActivity {

    private CutVideoPage cutVideoPage;
    private String videoUrl;
    private boolean fromApp;
    private String topic;
    private boolean fromTopic;
    private MoodInfo moodInfo;

    @Override
    public void onBackPressed() {
        // The page gets the first chance at the back key, and the activity only finishes normally
        // when the page returns false.
        if (!cutVideoPage.handleBackPressed())
            super.onBackPressed();
    }

    private void bindCallbacks() {
        cutVideoPage.setOnCallBackListener(new CutVideoPage.PageCallback() {


            @Override
            public void onComplete(String videoPath, String firstFramePath) {

                // Both paths are required. If either is empty, a toast is shown and the activity
                // stays open, so the caller receives no result yet.
                if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(firstFramePath)) {
                    ToastUtils.showToast(CutVideoActivity.this, "视频无效", Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent();
                    // The caller reads the extras under these keys: "videoUrl", "isVideo" and
                    // "firstFramePath".
                    intent.putExtra("videoUrl", videoPath);
                    intent.putExtra("isVideo", true);
                    intent.putExtra("firstFramePath", firstFramePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onClose() {
                // Closing the page reports cancellation with no data.
                setResult(Activity.RESULT_CANCELED, null);
                finish();
            }

        });
    }

    private void loadIntentData() {
        StatusBarUtil.setFullScreen(this);

        moodInfo = (MoodInfo) getIntent().getSerializableExtra("moodinfo");
        topic = getIntent().getStringExtra("topic");
        fromTopic = getIntent().getBooleanExtra("isFromTopic", false);
        videoUrl = getIntent().getStringExtra("videoUrl");
        fromApp = getIntent().getBooleanExtra("isfromApp", false);
        // The URL is passed through as read and is null when the extra is absent.
        cutVideoPage.setVideoUrl(videoUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cutVideoPage = new CutVideoPage(this);
        setContentView(cutVideoPage);

        loadIntentData();
        bindCallbacks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page's resources are released when the activity is destroyed.
        cutVideoPage.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback follows visibility: it pauses here and resumes in onResume.
        cutVideoPage.pauseVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cutVideoPage.resumeVideo();
    }

}
