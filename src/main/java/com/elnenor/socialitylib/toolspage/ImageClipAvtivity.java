/*
 * Lets the user crop the image file named by the clip_path extra. The file is decoded off the main
 * thread within 2048 by 2048 and handed to the clip view through the main-thread handler. Confirm
 * does nothing until that bitmap arrives; then it clips, saves with a timestamped name and returns
 * the saved path under out_path. The handler field doubles as a destroyed flag: onDestroy sets it
 * to null, and the loader checks it before posting and again when the post runs.
 */
package com.elnenor.socialitylib.toolspage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import cn.garmevio.imagecore.Utils;

import com.elnenor.socialitylib.base.BaseActivity;
import com.elnenor.socialitylib.ui.widget.clipview.ImageClipViewV2;

import java.io.File;

public class ImageClipAvtivity extends BaseActivity implements View.OnClickListener
{
	// 布局
	ImageClipViewV2 clipView;
	TextView cancelButton;
	TextView confirmButton;
	ImageView loadingIcon;

	boolean imageLoaded = false;
	/**
	 * Public extra keys: callers put the source path under clipPathKey and read the saved path
	 * back under outPathKey.
	 */
	public static String clipPathKey = "clip_path";
	public static String outPathKey = "out_path";
	Handler handler = new Handler();

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		//全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.activity_image_clip);
		// 裁剪控件
		clipView = (ImageClipViewV2) findViewById(IdRes2.clip_view);
		// 加载图片
		Intent data = getIntent();
		loadImage(data);
		// 取消按钮
		cancelButton = (TextView) findViewById(IdRes2.tv_cancel);
		cancelButton.setOnClickListener(this);
		cancelButton.getPaint().setFakeBoldText(true);
		cancelButton.setOnTouchListener(ViewUtils.createAlphaPressListener());
		// 确认按钮
		confirmButton = (TextView) findViewById(IdRes2.tv_confirm);
		confirmButton.setOnClickListener(this);
		confirmButton.getPaint().setFakeBoldText(true);
		confirmButton.setOnTouchListener(ViewUtils.createAlphaPressListener());
		// 加载中图标
		loadingIcon = (ImageView) findViewById(IdRes2.iv_loading);
		showLoading();
	}

	@Override
	protected void onDestroy()
	{
		// 销毁控件引用
		handler.removeCallbacksAndMessages(null);
		// Pending posts are dropped first. The null handler then tells the loader thread not to
		// post, or, if its post slipped in, to recycle the bitmap instead of showing it.
		handler = null;
		loadingIcon.setImageBitmap(null);
		// 释放裁剪控件资源
		if (clipView != null)
		{
			clipView.recycleImage();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view)
	{
		if (view == cancelButton)
		{
			onBackPressed();
		}
		else if (view == confirmButton)
		{
			// If the decode has not finished, or clipping returns null, the tap does nothing and
			// the screen stays open.
			if (imageLoaded)
			{
				Bitmap clipResult = clipView.getClippedBitmap(2048);
				if (clipResult != null)
				{
					String outPath = ViewUtils.saveBitmapWithTimestamp(clipResult);
					// The clipped bitmap is not needed once it is written, so it is recycled
					// before the result is returned.
					clipResult.recycle();
					Intent data = new Intent();
					data.putExtra(outPathKey, outPath);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		}
	}

	private void showLoading()
	{
		loadingIcon.setVisibility(View.VISIBLE);
		RotateAnimation spinAnimation = ViewUtils.createDefaultSpinAnimation();
		loadingIcon.startAnimation(spinAnimation);
	}

	private void hideLoading()
	{
		loadingIcon.clearAnimation();
		loadingIcon.setVisibility(View.INVISIBLE);
	}

	private void loadImage(Intent data)
	{
		if (data != null)
		{
			final String clipPath = data.getStringExtra(clipPathKey);
			// An empty path, or a file that no longer exists, shows a toast and leaves through
			// onBackPressed without starting the loader.
			if (TextUtils.isEmpty(clipPath) || !new File(clipPath).exists())
			{
				ToastUtils.show(this, "文件已经被删除", Toast.LENGTH_SHORT);
				onBackPressed();
				return;
			}
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					final Bitmap bitmap = Utils.DecodeFinalImage(true, ImageClipAvtivity.this, clipPath, 2048, 2048);
					// The field is read once into a local; null means the activity was destroyed
					// during the decode, so nothing is posted.
					Handler handler = ImageClipAvtivity.this.handler;
					if (handler != null)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (ImageClipAvtivity.this.handler == null)
								{
									if (bitmap != null)
									{
										bitmap.recycle();
									}
									return;
								}
								hideLoading();
								imageLoaded = true;
								clipView.setImageBitmap(bitmap);
							}
						});
					}
				}
			}).start();
		}
	}
}
