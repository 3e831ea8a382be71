/*
 * Plays one video full screen. onCreate sets up a bare RelativeLayout and reads the serialized
 * VideoPlayInfo, and the first onResume builds an AutoPlayVideoView from it and adds it to that
 * layout. On later pauses and resumes the same view is paused and resumed, with audio focus
 * dropped and taken again around them, and onDestroy releases the view.
 */
package com.elnenor.socialitylib.toolspage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.res.AnimRes2;
import app.dialog.ToastUtils;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.floatview.AudioFocusManager;
import com.elnenor.socialitylib.ui.widget.videoplay.AutoPlayVideoView;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;

//自动播放的，封装
public class AutoPlayActivity extends BaseActivity
{
	Context context;
	Intent intent;
	VideoPlayInfo videoInfo;//视频源信息bean
	AutoPlayVideoView videoView;
	RelativeLayout container;
	RelativeLayout.LayoutParams layoutParams;
	AudioFocusManager floatHelper = new AudioFocusManager();

	@Override
	public void onBackPressed()
	{
		// Back goes to the video view only; super is not called, so the default finish does not
		// run here.
		if (videoView != null)
		{
			videoView.close();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		//横竖屏切换时
		if (videoView != null)
		{
			// This runs only when the activity handles the configuration change itself; the view
			// gets the raw Configuration orientation constant.
			videoView.changeOrientation(newConfig.orientation);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		//全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window feature and the fullscreen flag are set before super.onCreate and
		// setContentView, because requestWindowFeature must run before any content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		context = this;

		DisplayUtils.setStatusBarStyle(this, false, Color.WHITE, false, DisplayUtils.statusBarColor);

		container = new RelativeLayout(context);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(layoutParams);
		setContentView(container);
		intent = getIntent();
		if (intent != null)
		{
			// If the extra is missing, videoInfo stays null and the first onResume shows an error
			// toast and finishes instead of building a view.
			videoInfo = (VideoPlayInfo) intent.getSerializableExtra("VIDEOINFO");
		}
	}

	@Override
	protected void onDestroy()
	{
		if (videoView != null)
		{
			videoView.release();
			// Cleared so that no later callback touches the released view.
			videoView = null;
		}
		floatHelper = null;
		context = null;
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Focus is abandoned on every pause and requested again in onResume.
		floatHelper.abandonFocus();
		//休眠视频
		if (videoView != null)
		{
			videoView.pause();
		}
		super.onPause();
	}

	boolean firstResume = true;

	@Override
	protected void onResume()
	{
		// The video view is built on the first resume only; later resumes resume the existing view.
		floatHelper.requestFocus(this);
		if (firstResume)
		{
			firstResume = false;
			//设置默认信息
			if (videoInfo != null)
			{//初始化视频播放
				videoView = new AutoPlayVideoView(context);
				//seek初始化
				videoView.setSlideSeek(intent != null && intent.getBooleanExtra("SLIDE_SEEK", false));
				videoView.setVideoInfo(videoInfo);
				//添加到主界面
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				container.addView(videoView, layoutParams);
			}
			else
			{//提示错误并退出
				ToastUtils.show(context, "无法找到视频源", Toast.LENGTH_SHORT);
				finish();
				// Replaces the closing transition with no enter animation and the app's exit
				// animation.
				overridePendingTransition(0, AnimRes2.anim_exit);
			}
		}
		else if (videoView != null)
		{
			videoView.resume();
		}
		super.onResume();
	}
}
