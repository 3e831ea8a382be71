/*
 * A FrameLayout cell for one ViewPager page that stacks a centered ProgressBar under a full-size
 * ZoomImageView. Both views are built in the constructor, and mCurrentActiveView starts out as the
 * image view.
 */
package com.elnenor.album.customview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 用于 ViewPager中单个图片需要的控件
 */
public class ViewPagerCell extends FrameLayout
{
	public ProgressBar mProgressBar;
	public ZoomImageView mImageView;
	//选中的View
	public View mCurrentActiveView;
	private Context context;
	public ViewPagerCell(@NonNull Context context)
	{
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews()
	{
		//进度条
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
		// The progress bar is added first, so the image view, added after it, is drawn above it in
		// the FrameLayout.
		this.addView(mProgressBar, flp);

		//图片
		flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mImageView = new ZoomImageView(context);
		this.addView(mImageView, flp);

		setActiveView(mImageView);
	}

	private void setActiveView(View v)
	{
		mCurrentActiveView = v;
	}
}
