package com.elnenor.edit.preview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;

import com.elnenor.camera21.R;
import com.elnenor.share.ShareTools;

/**
 * Sends an image file path to the share target chosen by an int type, and reports results through
 * SendCompletedCB. The callback receives the type of the most recent beginToSharePic call. The
 * owner must forward onActivityResult so ShareTools can finish its flows. After release, every
 * share request does nothing, because shareTools is null.
 */
public class PreviewShareTools
{
	/**
	 * Holds -1 until the first share. A newer share overwrites it, so a late result is reported
	 * with the newer type.
	 */
	private int shareType = -1;
	private ShareTools shareTools;
	private SendCompletedCB completedCallback;
	private ShareTools.SendCompletedListener sendListener;

	public PreviewShareTools(Context context, SendCompletedCB cb)
	{
		shareTools = new ShareTools(context);
		this.completedCallback = cb;
		sendListener = new ShareTools.SendCompletedListener()
		{
			@Override
			public void result(int i)
			{
				if(completedCallback != null)
				{
					completedCallback.result(shareType, i);
				}
			}
		};
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(shareTools != null)
		{
			shareTools.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void beginToSharePic(Context context, int type, final String path)
	{
		shareType = type;
		// When offline, only a toast is shown, and the callback is not called.
		if(!NetWorkUtils.isNetworkConnected(context))
		{
			Toast.makeText(context, "网络不好，请检查你的网络设置", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// An empty path, or a call after release, does nothing.
			if(!TextUtils.isEmpty(path) && shareTools != null)
			{
				switch(type)
				{
					case 1://微信
						shareTools.sendToWeiXin(path, false, sendListener);
						break;
					case 2://朋友圈
						shareTools.sendToWeiXin(path, true, sendListener);
						break;
					case 3://新浪
					{
						// If the account is not bound, binding runs first and the send follows
						// only on success. A failed bind ends silently.
						if(ShareTools.checkSinaBindingStatus(context))
						{
							shareTools.sendToSina(path, sendListener);
						}
						else
						{
							shareTools.bindSina(new ShareTools.BindCompleteListener()
							{
								@Override
								public void success()
								{
									// Checked again because release may run while binding is still
									// in progress.
									if(shareTools != null)
									{
										shareTools.sendToSina(path, sendListener);
									}
								}

								@Override
								public void fail()
								{

								}
							});
						}
					}
					break;
					case 4://空间
					{
						if(ShareTools.checkQzoneBindingStatus(context))
						{
							shareTools.sendToQzone(path, sendListener);
						}
						else
						{
							shareTools.bindQzone(false, new ShareTools.BindCompleteListener()
							{
								@Override
								public void success()
								{
									if(shareTools != null)
									{
										shareTools.sendToQzone(path, sendListener);
									}
								}

								@Override
								public void fail()
								{

								}
							});
						}
					}
					break;
					case 5://qq
						shareTools.sendToQQ(path, sendListener);
						break;
					case 6://instagram
						// Types 6 and 7 do not take sendListener, so no result reaches the
						// callback for them. Types outside 1 to 8 match no case.
						shareTools.sendToInstagram(path);
						break;
					case 7://Twitter
						shareTools.sendToTwitter(path, context.getResources().getString(R.string.viaCamHomme));
						break;
					case 8:// 朋友..
						shareTools.sendToCircle(path, null, sendListener);
						break;
				}
			}
		}
	}

	public void release()
	{
		shareTools = null;
		sendListener = null;
	}

	public interface SendCompletedCB
	{
		/**
		 *
		 * @param type 分享类型
		 * @param result 分享状态
		 */
		void result(int type, int result);
	}
}
