/*
 * Hands an image, text or video to the installed Twitter app through an ACTION_SEND intent. Each
 * share method returns false on failure and leaves a code in the inherited errorCode, which
 * showError then turns into a toast; release dismisses any dialog and drops the callback.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import cn.garmevio.bloglibs.R;

import java.io.File;
import java.util.ArrayList;

public class TwitterShare extends BaseShare
{
	public static interface TwitterCallback
	{
	}

	protected String text = null;


	private String appKey = BlogConstants.twitterKey;
	private String appSecret = BlogConstants.twitterSecret;
	private String callbackUrl = BlogConstants.twitterCallback;

	private TwitterCallback callback;

	private ProgressDialog progressDialog;

	public TwitterShare(Context context)
	{
		super(context);
		this.shareType = 64;
	}

	public void release()
	{
		if(this.progressDialog != null)
		{
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}

		this.callback = null;

		System.gc();
	}

	public boolean shareToTwitter(String filePath, String title)
	{
		boolean hasImage = false;
		boolean hasText = false;
		Intent intent = null;
		ArrayList<String> list;
		String activityName;

		if (!ShareUtils.isPackageInstalled(this.context, "com.twitter.android"))
		{
			this.errorCode = 20496;
			return false;
		}

		if (filePath == null || filePath.length() <= 0 || !new File(filePath).exists())
		{
			hasImage = false;
		}
		else
		{
			hasImage = true;
		}

		if (title != null && title.length() > 0)
		{
			hasText = true;
		}

		if (hasImage == false && hasText == false)
		{
			this.errorCode = 20483;
			return false;
		}

		intent = new Intent();

		// The composer is found by name: the first JPEG share handler in the Twitter package whose
		// class name contains "composer". Without one the share fails with 16386 before any intent
		// is sent.
		list = ShareUtils.listActivityNames(this.context, "com.twitter.android");
		activityName = ShareUtils.findContaining(list, "composer");
		if (activityName == null)
		{
			this.errorCode = 16386;
			return false;
		}

		intent.setComponent(new ComponentName("com.twitter.android", activityName));
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		if (hasText)
		{
			intent.putExtra(Intent.EXTRA_TEXT, title);
		}

		if (hasImage)
		{
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		}

		try
		{
			this.context.startActivity(intent);
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			// If launching throws, the same 16386 is reported as for a missing composer.
			this.errorCode = 16386;
			return false;
		}

		return true;
	}

	public void showError(Context context, int errorCode)
	{
		if (context == null)
		{
			return;
		}

		// Codes with no case here show nothing; 20502 is the code WeiboShare.shareVideo sets for a
		// missing video file.
		switch (errorCode)
		{
			case 20496:
				// Only 20496 takes its text from a string resource; the other cases show fixed
				// strings.
				Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.share_toast_twitter_no_twitter), Toast.LENGTH_LONG).show();
				break;
			case 16386:
				Toast.makeText(context.getApplicationContext(), "发送到Twitter失败", Toast.LENGTH_LONG).show();
				break;
			case 20483:
				Toast.makeText(context.getApplicationContext(), "内容不能为空。", Toast.LENGTH_LONG).show();
				break;
			case 20502:
				Toast.makeText(context.getApplicationContext(), "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * Sends the video (and text) to the Twitter app's composer; the same failure codes as
	 * shareToTwitter (20496 no app, 20483 no file, 16386 no composer).
	 */
	public boolean sendVideoToTwitter(String videoPath, String text)
	{
		if (!ShareUtils.isPackageInstalled(this.context, "com.twitter.android"))
		{
			this.errorCode = 20496;
			return false;
		}
		if (videoPath == null || !new File(videoPath).exists())
		{
			this.errorCode = 20483;
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// No composer lookup is done here: setPackage lets the system pick the Twitter activity,
		// so 16386 comes only from startActivity throwing.
		intent.setPackage("com.twitter.android");
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
		if (text != null && text.length() > 0)
		{
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		try
		{
			this.context.startActivity(intent);
		}
		catch (RuntimeException e)
		{
			this.errorCode = 16386;
			return false;
		}
		return true;
	}
}
