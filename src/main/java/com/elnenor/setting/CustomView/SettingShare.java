/*
 * Wraps a shared ShareTools instance in static methods that send URLs, app info or images to the
 * social targets numbered by the SHARE_ constants. init must run before any begin method, because
 * those methods use context and shareTools without a null check. clear drops both when sharing is
 * done. Targets that need an account binding check it first; if the account is unbound, they bind
 * and then send from the success callback. Each send that takes a listener reports through one
 * internal listener, which forwards the result code to every listener registered by guid.
 */
package com.elnenor.setting.CustomView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.cloudalbumlibs.utils.NetWorkUtils;
import cn.garmevio.imagecore.Utils;

import com.elnenor.camera21.R;
import com.elnenor.home.info.AppConfigInfo;
import com.elnenor.share.ShareTools;
import com.elnenor.utils.FolderPath;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class SettingShare
{
	public static final String KEY_WEBPAGE = "key_web_page";
	public static final String KEY_H5_WEBVIEW = "key_h5_webview";
	public static final String KEY_PREVIEW_SHARE = "key_preview_share";
	public static final String KEY_FAKE_GLASS_SHARE = "key_fake_glass_share";
	public static final String KEY_SETTING_PAGE = "key_setting_page";
	public static final String KEY_SHARE_DIALGO = "key_share_dialog";

	/**
	 * Target codes read by the switch statements; a code that a method does not handle falls
	 * through, and nothing is sent or reported.
	 */
	public static final int SHARE_TO_WEIXIN_CIRCLE = 1;
	public static final int SHARE_TO_WEIXIN_FRIEND = 2;
	public static final int SHARE_TO_SINA = 3;
	public static final int SHARE_TO_QQ_ZONE = 4;
	public static final int SHARE_TO_QQ = 5;
	public static final int SHARE_INSTAGRAM = 6;
	public static final int SHARE_TWITTER = 7;
	public static final int SHARE_CIRCLE = 8;

	private static Context context;
	private static ShareTools shareTools;
	/**
	 * Copied from AppConfigInfo once, when the class initializes; later changes to the
	 * AppConfigInfo fields do not reach these, while assigning these fields directly changes what
	 * beginToShareAPPInfo sends.
	 */
	public static String WEIXIN_TITLE = AppConfigInfo.WEIXIN_TITLE;
	public static String WEIXIN_SUBTITLE = AppConfigInfo.WEIXIN_SUBTITLE;
	public static String WEIBO_TITLE = AppConfigInfo.WEIBO_TITLE;
	public static String QQ_TITLE = AppConfigInfo.QQ_TITLE;
	public static String QQ_SUBTITLE = AppConfigInfo.QQ_SUBTITLE;
	public static String WAP_URL = AppConfigInfo.mShare_app_ur;
	/**
	 * Shared by the app-info shares; the bind success callbacks read this field when they run, so
	 * they send whatever path was stored last.
	 */
	private static String imagePath;

	/**
	 * Keyed by caller guid so each caller can register and remove its own listener; iteration
	 * order is unspecified.
	 */
	private static HashMap<String, ShareTools.SendCompletedListener> completeListeners = new HashMap<String, ShareTools.SendCompletedListener>();

	/**
	 * Passed to the sends that take a listener; it forwards each result code unchanged to all
	 * registered listeners.
	 */
	private static ShareTools.SendCompletedListener sendCompletedListener = new ShareTools.SendCompletedListener()
	{
		@Override
		public void result(int resultCode)
		{
			// Listeners must not add or remove entries from inside result, since the map is being
			// iterated at that moment.
			Iterator<ShareTools.SendCompletedListener> listeners = completeListeners.values().iterator();
			while (listeners.hasNext())
			{
				ShareTools.SendCompletedListener listener = listeners.next();
				listener.result(resultCode);
			}
		}
	};

	/**
	 * 在对应的activity里调用一下
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Does nothing before init or after clear, when shareTools is null.
		if (shareTools != null)
		{
			shareTools.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * target 分享目标
	 * url   跳转url
	 * title  分享标题
	 * desc   描述
	 * thumbnail_url 图标
	 */
	public static void beginToShareUrl(int target, final String url, final String title, final String desc, final String thumbnail_url)
	{
		// Chooses the send call by target; WeChat circle gets an empty thumbnail and false, while
		// WeChat friend gets thumbnail_url and true.
		switch (target)
		{
			case SHARE_TO_WEIXIN_CIRCLE:
				shareTools.sendUrlToWeiXin(url, title, desc, "", false, sendCompletedListener);
				break;
			case SHARE_TO_WEIXIN_FRIEND://微信分享
				shareTools.sendUrlToWeiXin(url, title, desc, thumbnail_url, true, sendCompletedListener);
				break;
			case SHARE_TO_SINA: //新浪
				// If Sina is not bound, binding runs first and the send happens only from the
				// success callback; on failure nothing is sent and no result reaches the
				// listeners.
				if (ShareTools.checkSinaBindingStatus(context))
				{
					// Sina receives one text made of desc followed by title, e.g. desc "New" and
					// title "Cam" give "NewCam".
					shareTools.sendToSina(url, desc + title, sendCompletedListener);
				}
				else
				{
					shareTools.bindSina(new ShareTools.BindCompleteListener()
					{

						@Override
						public void success()
						{
							// Checked because the callback may arrive after clear has set
							// shareTools to null.
							if(shareTools != null)
							{
								shareTools.sendToSina(url, desc + title, sendCompletedListener);
							}
						}

						@Override
						public void fail()
						{
							return;
						}
					});
				}
				break;
			case SHARE_TO_QQ: // qq 好友
				// The QQ call takes its arguments in the order desc, thumbnail, url, title.
				shareTools.sendUrlToQQ(desc, thumbnail_url, url, title, sendCompletedListener);
				break;
			case SHARE_TO_QQ_ZONE: // qq 空间
				if (ShareTools.checkQzoneBindingStatus(context))
				{
					shareTools.sendUrlToQzone(thumbnail_url, url, desc, title, sendCompletedListener);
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
								shareTools.sendUrlToQzone(thumbnail_url, url, desc, title, sendCompletedListener);
							}
						}

						@Override

						public void fail()
						{
							return;
						}
					});
				}
				break;
			case SHARE_CIRCLE:
				shareTools.sendToCircle(url, desc + title, sendCompletedListener);
				break;
		}
	}

	/**
	 * 分享app一些基本信息
	 */
	public static void beginToShareAPPInfo(int target)
	{
		// Shares the fixed app link WAP_URL with bundled pictures; unlike beginToSharePic, no
		// network check happens here.
		switch (target)
		{
			case SHARE_TO_WEIXIN_CIRCLE:
				// WeChat takes the drawable resource id directly, so no file is written for the
				// two WeChat targets.
				shareTools.sendUrlToWeiXin(R.drawable.ic_share_small_pic, SettingShare.WAP_URL, WEIXIN_TITLE, "", false, sendCompletedListener);
				break;

			case SHARE_TO_WEIXIN_FRIEND:
				shareTools.sendUrlToWeiXin(R.drawable.ic_share_small_pic, SettingShare.WAP_URL, WEIXIN_TITLE, WEIXIN_SUBTITLE, true, sendCompletedListener);
				break;

			case SHARE_TO_SINA:
				// Sina needs a file, so the long picture is decoded and saved as a JPEG at quality
				// 100 under the edit folder, named by a millisecond timestamp. That path is then
				// sent with WEIBO_TITLE followed by WAP_URL.
				Bitmap weiboLongPic = Utils.DecodeImage(context, R.drawable.ic_weibo_long_pic, 0, -1, -1, -1);
				imagePath = FolderPath.getEditFolderPath() + File.separator + System.currentTimeMillis() + ".jpg";
				com.elnenor.utils.Utils.SaveImg(context, weiboLongPic, imagePath, 100, false);
				if (ShareTools.checkSinaBindingStatus(context))
				{
					shareTools.sendToSina(imagePath, SettingShare.WEIBO_TITLE + SettingShare.WAP_URL, sendCompletedListener);
				}
				else
				{
					shareTools.bindSina(new ShareTools.BindCompleteListener()
					{
						@Override
						public void success()
						{
							if(shareTools != null)
							{
								shareTools.sendToSina(imagePath, WEIBO_TITLE + WAP_URL, sendCompletedListener);
							}
						}

						@Override
						public void fail()
						{
							return;
						}
					});
				}
				break;

			case SHARE_TO_QQ_ZONE:
				Bitmap smallPic = Utils.DecodeImage(context, R.drawable.ic_share_small_pic, 0, -1, -1, -1);
				imagePath = FolderPath.getEditFolderPath() + File.separator + System.currentTimeMillis() + ".jpg";
				com.elnenor.utils.Utils.SaveImg(context, smallPic, imagePath, 100, false);
				if (ShareTools.checkQzoneBindingStatus(context))
				{
					// The Qzone call takes subtitle, image path, title and link in that order.
					shareTools.sendUrlToQzone(SettingShare.QQ_SUBTITLE, imagePath, SettingShare.QQ_TITLE, SettingShare.WAP_URL, sendCompletedListener);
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
								shareTools.sendUrlToQzone(QQ_SUBTITLE, imagePath, QQ_TITLE, WAP_URL, sendCompletedListener);
							}
						}

						@Override
						public void fail()
						{
							return;
						}
					});
				}
				break;

			case SHARE_TO_QQ:
				Bitmap qq = Utils.DecodeImage(context, R.drawable.ic_share_small_pic, 0, -1, -1, -1);
				imagePath = FolderPath.getEditFolderPath() + File.separator + System.currentTimeMillis() + ".jpg";
				com.elnenor.utils.Utils.SaveImg(context, qq, imagePath, 100, false);
				// QQ is sent without a binding check, after the same decode-and-save step.
				shareTools.sendUrlToQQ(SettingShare.QQ_TITLE, SettingShare.QQ_SUBTITLE, imagePath, SettingShare.WAP_URL, sendCompletedListener);
				break;
		}
	}

	/**
	 * 分享图片
	 *
	 * @param shareTo   分享目标
	 * @param imagePath 图片路径
	 */
	public static void beginToSharePic(int shareTo, final String imagePath)
	{
		// A failed network check shows a toast and returns before any target is tried; no result
		// reaches the listeners.
		if (!NetWorkUtils.isNetworkConnected(context))
		{
			Toast.makeText(context, "网络不好，请检查你的网络设置", Toast.LENGTH_SHORT).show();
			return;
		}
		// A null or empty path is skipped silently, also without a result.
		if (!TextUtils.isEmpty(imagePath))
		{
			switch (shareTo)
			{
				case SHARE_TO_WEIXIN_CIRCLE:
					shareTools.sendToWeiXin(imagePath, false, sendCompletedListener);
					break;
				case SHARE_TO_WEIXIN_FRIEND:
					shareTools.sendToWeiXin(imagePath, true, sendCompletedListener);
					break;
				case SHARE_TO_SINA:
					if (ShareTools.checkSinaBindingStatus(context))
					{
						shareTools.sendToSina(imagePath, sendCompletedListener);
					}
					else
					{

						shareTools.bindSina(new ShareTools.BindCompleteListener()
						{
							@Override
							public void success()
							{
								if(shareTools != null)
								{
									shareTools.sendToSina(imagePath, sendCompletedListener);
								}
							}

							@Override
							public void fail()
							{
								return;
							}
						});
					}
					break;
				case SHARE_TO_QQ_ZONE:
					if (ShareTools.checkQzoneBindingStatus(context))
					{
						shareTools.sendToQzone(imagePath, sendCompletedListener);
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
									shareTools.sendToQzone(imagePath, sendCompletedListener);
								}
							}

							@Override
							public void fail()
							{
								// Unlike the other bind failures, a failed Qzone binding here
								// reports result code 2 to all listeners.
								sendCompletedListener.result(2);
								return;
							}
						});
					}
					break;
				case SHARE_TO_QQ:
					shareTools.sendToQQ(imagePath, sendCompletedListener);
					break;
				case SHARE_INSTAGRAM:
					// Instagram and Twitter take no completion listener, so registered listeners
					// hear nothing from these two targets.
					shareTools.sendToInstagram(imagePath);
					break;
				case SHARE_TWITTER:
					// Twitter gets its caption from the app's string resources.
					shareTools.sendToTwitter(imagePath, context.getResources().getString(R.string.viaCamHomme));
					break;
				case SHARE_CIRCLE:
					shareTools.sendToCircle(imagePath, null, sendCompletedListener);
					break;
			}
		}
	}

	/**
	 * 添加分享结果监听器，根据guid
	 */
	public static void addCompleteListener(String guid, ShareTools.SendCompletedListener listener)
	{
		// A guid already present keeps its first listener; a second add with the same guid is
		// ignored rather than replacing it.
		if (!completeListeners.containsKey(guid))
		{
			completeListeners.put(guid, listener);
		}
	}

	/**
	 * 删除分享结果监听器
	 */

	public static void removeCompleteListener(String guid)
	{
		// Removing an absent guid is a no-op.
		if (completeListeners.containsKey(guid))
		{
			completeListeners.remove(guid);
		}
	}

	/**
	 * 初始化
	 * 使用前先调用一次
	 */
	public static void init(Context c)
	{
		// Calling it again replaces the stored context and fetches the ShareTools instance for the
		// new context.
		context = c;
		shareTools = ShareTools.instance(context);
		ShareTools.initBlogConfig(c);
	}

	/**
	 * 所有关于分享的操作结束后调用
	 */
	public static void clear()
	{
		// Registered listeners are not removed here; each caller removes its own by guid.
		context = null;
		shareTools = null;
	}


}
