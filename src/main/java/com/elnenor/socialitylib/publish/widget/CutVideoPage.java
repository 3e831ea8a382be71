/*
 * Full-screen trimming page that wraps a CutVideoViewV2 under a top bar with exit and save
 * buttons. Save starts the view's export. The view reports its export state into the exporting
 * flag and passes the finished video and cover on to the registered PageCallback. Exit and back
 * presses are swallowed while an export or the discard prompt is active; otherwise they pause
 * playback and raise that prompt, whose confirm item finishes the hosting Activity, so the page
 * needs an Activity context.
 */
package com.elnenor.socialitylib.publish.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.geometry.AppMarker;
import app.ui.listener.DismissListener;

import com.elnenor.socialitylib.ui.widget.BottomPopupView;

import java.io.File;

/**
 * 视频裁剪页面
 */
public class CutVideoPage extends RelativeLayout{
    Context context;

    LayoutInflater inflater;
    View rootView;
    LinearLayout.LayoutParams layoutParams;
    RelativeLayout topContainer;
    CutVideoViewV2 videoView;
    BottomPopupView popup;
    PageCallback callback;
    TextView exitButton;
    TextView saveButton;

    int width = ViewGroup.LayoutParams.MATCH_PARENT;
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Mirrors the child view's export state. It is true from export start until completion or
     * error, and while true it blocks back handling.
     */
    boolean exporting = false;
    /**
     * Static, so every page shares it. The child view sets it when an export starts, and release()
     * clears it.
     */
    public static boolean editing;

    public static int OPEN_TYPE_EDIT = 1;
    public static int defaultOpenType;
    /**
     * Makes the first resumeVideo() call a no-op, which leaves the first start of playback to the
     * player's prepare callback.
     */
    boolean firstLoad = true;
    boolean initialized = true;
    boolean dialogShowing = false;
    /**
     * Copied from the static default when the page is constructed, so later changes to
     * defaultOpenType affect only pages built afterwards.
     */
    int openType = defaultOpenType;
    String videoUrl;

    private void finishActivity() {
        ((Activity)getContext()).finish();
    }

    public CutVideoPage(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews(){
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(ResourceIds.layoutCutVideoPage,null);
        // Both dimensions use the width field, which holds MATCH_PARENT, so the inflated layout
        // fills the page.
        layoutParams = new LinearLayout.LayoutParams(width,width);
        addView(rootView,layoutParams);
        topContainer = (RelativeLayout) rootView.findViewById(IdRes2.topBar);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topContainer.getLayoutParams();
        int marginTop = ViewUtils.getStatusBarHeight(getContext());
        // Pushes the top bar below the status bar by editing its params object in place before the
        // first layout pass.
        lp.topMargin = marginTop;
        videoView = (CutVideoViewV2)findViewById(IdRes2.cutVideoView);
        videoView.setOnCompAndClipListener(new CutVideoViewV2.ExportStateListener() {
            @Override
            public void onExportStateChanged(boolean isExporting) {
                exporting = isExporting;
            }
        });
        videoView.setOnCompleteListener(new CutVideoViewV2.CompleteListener() {
            @Override
            public void onComplete(String output, String thumbnail) {
                exporting = false;
                if (callback != null){
                    callback.onComplete(output,thumbnail);
                }
            }
        });

        exitButton = (TextView)rootView.findViewById(IdRes2.exitButton);
        // The background drawable must be a GradientDrawable for the color cast on the next line
        // to succeed.
        exitButton.setBackgroundResource(DrawableIds.buttonBackground);
        ((GradientDrawable)exitButton.getBackground()).setColor(0xff0d0d0d);
        exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same path as the back key, so the export and prompt guards apply here
                // too.
                handleBackPressed();
            }
        });

        exitButton.setOnTouchListener(ViewUtils.createAlphaPressListener());

        saveButton = (TextView)rootView.findViewById(IdRes2.saveButton);
        saveButton.setBackgroundResource(DrawableIds.buttonBackground);
        ((GradientDrawable)saveButton.getBackground()).setColor(0xff0d0d0d);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The child checks the clip length and may refuse with a toast, in which case no
                // state changes on this page.
                videoView.startExport();
            }
        });
        saveButton.setOnTouchListener(ViewUtils.createAlphaPressListener());
    }




    private void showDiscardDialog(){
        // Pauses so the video stays still while the prompt is up; the dismiss listener resumes it.
        videoView.pause();
        dialogShowing = true;
        popup = new BottomPopupView(getContext());
        popup.setTitle("是否放弃编辑视频");
        popup.addItem("放弃",true,new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
                if (callback != null){
                    callback.onClose();
                }

                if (openType == OPEN_TYPE_EDIT){
                    onDiscard();
                }

            }
        });
        popup.setOnDialogDismissListener(new DismissListener() {
            @Override
            public void onDismiss() {
                // The popup was added as a child of this page, so it is removed on dismissal.
                // videoView is null after release(), hence the check.
                removeView(popup);
                dialogShowing = false;
                if (videoView != null){
                    videoView.resumePlayback();
                }

            }
        });
        addView(popup);
        popup.show();
    }

    private void onDiscard(){

    }


    /**
     * Returns true on every path, so the caller always treats back as consumed. The prompt opens
     * only when neither an export nor a prompt is in progress.
     */
    public boolean handleBackPressed(){
        if(exporting){
            return true;
        }
        if (dialogShowing){
            return true;
        }
        showDiscardDialog();
        return true;
    }

    public void release() {
        // After this videoView is null, so pauseVideo, a non-first resumeVideo and setVideoUrl
        // must not follow.
        videoView.release();
        videoView = null;
        editing = false;
    }

    public void pauseVideo() {
        videoView.pause();
    }

    public void resumeVideo(){
        // Skips the first call. Later calls go through the child's delayed resume, which does
        // nothing until the player is prepared.
        if (firstLoad){
            firstLoad = false;
        }else {
            videoView.resumePlayback();
        }

    }


    public interface PageCallback{
        void onComplete(String video,String cover);
        void onClose();
    }

    public void setOnCallBackListener(PageCallback listener){
        this.callback = listener;
    }

    public void setOpenType(int openType){
        this.openType = openType;
    }

    public void setLoginInfo(AppMarker marker){

    }

    String topic;

    public void setTopic(String topic){
        this.topic = topic;
    }

    public void setVideoUrl(String videoUrl) {
        // An empty path or one naming no existing file shows a toast and finishes the Activity.
        // Only an existing file reaches the player and is stored.
        if (!TextUtils.isEmpty(videoUrl)){
            Log.i("setVideoUrl","url："+videoUrl);
            File file = new File(videoUrl);
            if (file.exists()){
                this.videoView.setVideoUrl(videoUrl);
                this.videoUrl = videoUrl;
            }else {
                ToastUtils.showToast(getContext(),"无法裁剪该视频，请检查视频路径",Toast.LENGTH_SHORT);
                finishActivity();
            }
        }else {
            ToastUtils.showToast(getContext(),"无法裁剪该视频，请检查视频路径",Toast.LENGTH_SHORT);
            finishActivity();
        }


    }
}
