/*
 * Routes account binding and share requests from one Context to per-platform client objects,
 * choosing the platform by the runtime subclass of ShareBaseData through an instanceof chain in
 * each of sharePicture, sharePictureAndText, shareUrl, shareVideo, shareFile and shareEmoji. Each
 * client is created lazily on first use, kept in a field and reused by later calls until clear
 * sets the fields back to null. Platform callbacks and immediate send failures are turned into a
 * ShareResult whose code is 1, 2, 3 or 4, platforms a method does not handle report 4 straight
 * away, and several branches return with no callback at all when a required path or link is null.
 * onActivityResult passes the host activity's results to the QQ/Qzone and Facebook clients when
 * they exist, and setBlogConfig copies a ShareLicenses into BlogConfig's static fields, so those
 * values are process-wide rather than per instance.
 */
package cn.garmevio.shareTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.blogcore.FacebookBlog;
import cn.garmevio.blogcore.InstagramBlog;
import cn.garmevio.blogcore.PocoBlog;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.Tools;
import cn.garmevio.blogcore.TwitterShare;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.bloglibs.R;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.shareActivity.SinaRequestActivity;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.MakeBmpV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class ShareTools
{
	/**
	 * Copies every field of lic_data into the matching static BlogConfig field, one assignment
	 * each, with no checks; because the targets are static, the values are shared by all
	 * ShareTools instances and stay until this is called again, and a null lic_data throws
	 * NullPointerException on the first read.
	 */
	public static void setBlogConfig(ShareLicenses lic_data)
	{
		BlogConfig.POCO_TYPE_NUMBER = lic_data.typeNum;

		BlogConfig.DOUBAN_CALLBACK_URL = lic_data.douBanCallBackUrl;
		BlogConfig.DOUBAN_CONSUMER_KEY = lic_data.douBanAppKey;
		BlogConfig.DOUBAN_CONSUMER_SECRET = lic_data.douBanAppSecret;

		BlogConfig.FACEBOOK_CALLBACK_URL = lic_data.faceBookCallBackUrl;
		BlogConfig.FACEBOOK_CONSUMER_KEY = lic_data.faceBookAppKey;
		BlogConfig.FACEBOOK_CONSUMER_SECRET = lic_data.faceBookAppSecret;

		BlogConfig.QZONE_CALLBACK_URL = lic_data.QzoneCallBackUrl;
		BlogConfig.QZONE_CONSUMER_KEY = lic_data.QzoneAppKey;

		BlogConfig.RENREN_CALLBACK_URL = lic_data.renrenCallBackUrl;
		BlogConfig.RENREN_CONSUMER_KEY = lic_data.renrenAppKey;
		BlogConfig.RENREN_CONSUMER_SECRET = lic_data.renrenAppSecret;

		BlogConfig.SINA_UID = lic_data.sinaUid;
		BlogConfig.SINA_CALLBACK_URL = lic_data.sinaCallBackUrl;
		BlogConfig.SINA_CONSUMER_KEY = lic_data.sinaAppKey;
		BlogConfig.SINA_CONSUMER_SECRET = lic_data.sinaAppSecret;

		BlogConfig.TENGXUN_CALLBACK_URL = lic_data.tengxunCallBackUrl;
		BlogConfig.TENGXUN_CONSUMER_KEY = lic_data.tengxunAppKey;
		BlogConfig.TENGXUN_CONSUMER_SECRET = lic_data.tengxunAppSecret;

		BlogConfig.TUMBLR_CALLBACK_URL = lic_data.tumblrCallBackUrl;
		BlogConfig.TUMBLR_CONSUMER_KEY = lic_data.tumblrAppKey;
		BlogConfig.TUMBLR_CONSUMER_SECRET = lic_data.tumblrAppSecret;

		BlogConfig.TWITTER_CALLBACK_URL = lic_data.twitterCallBackUrl;
		BlogConfig.TWITTER_CONSUMER_KEY = lic_data.twitterAppKey;
		BlogConfig.TWITTER_CONSUMER_SECRET = lic_data.twitterAppSecret;

		BlogConfig.WEIXIN_CONSUMER_KEY = lic_data.weixinAppKey;
		BlogConfig.WEIXIN_CONSUMER_SECRET = lic_data.weixinAppSecret;
		BlogConfig.WEIXIN_LOGIN_KEY = lic_data.weixinLoginKey;
		BlogConfig.WEIXIN_LOGIN_SECRET = lic_data.weixinLoginSecret;

		BlogConfig.YIXIN_CONSUMER_KEY = lic_data.yixinAppID;
	}

	/**
	 * Builds the toast from the application context rather than the passed one; a null context is
	 * ignored without error, so every error-message helper below can be called with a context that
	 * might be null.
	 */
	private static void showToast(final Context context, final String msg, final int time)
	{
		if(context != null)
		{
			Toast.makeText(context.getApplicationContext(), msg, time).show();
		}
	}

	/**
	 * Short-duration form used for in-branch input errors such as a missing link or an empty mini
	 * program id.
	 */
	private static void showShortToast(final Context context, final String msg)
	{
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	// ShareResult.code: 1 成功, 2 失败, 3 取消, 4 不支持
	public interface SendCompletedListener
	{
		void result(ShareResult result);
	}

	/**
	 * The context is handed to every client constructor and used for dialogs and toasts; the Sina
	 * branches and the direct WeChat video path cast it to Activity, so it must be an Activity for
	 * those paths or the cast throws ClassCastException.
	 */
	public ShareTools(Context context)
	{
		this.context = context;
	}

	private Context context;
	private PocoBlog pocoBlog;
	private SinaBlog sinaBlog;
	private QzoneBlog2 qzoneBlog;
	private WeiXinBlog weiXinBlog;
	private TwitterShare twitterBlog;
	private FacebookBlog facebookBlog;
	private InstagramBlog instagramBlog;
	private ProgressDialog progressDialog;
	/**
	 * Bound to the main looper so that work posted from the Poco upload thread, including
	 * dismissing the progress dialog, runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Binds a Sina Weibo account through SSO, creating the client on first use; on success the
	 * listener gets the token, user id, name, avatar URL and avatar path, and on failure it
	 * receives the client's LAST_ERROR.
	 */
	public void bindSina(final BindCompleteListener listener)
	{
		if(sinaBlog == null) sinaBlog = new SinaBlog(context);
		sinaBlog.bindSinaWithSSO(new SinaBlog.BindSinaCallback()
		{
			@Override
			public void success(String sinaToken, String userId, String name, String headImgUrl, String headImgPath)
			{
				if(listener != null) listener.success(sinaToken, userId, name, headImgUrl, headImgPath);
				// Started only after the listener has been told of success, on its own thread, so
				// the listener never waits on this call and its outcome is not reported anywhere;
				// it uses BlogConfig.SINA_UID as set by setBlogConfig together with the freshly
				// issued token.
				new Thread(new Runnable() // flower camera
				{
					@Override
					public void run()
					{
						sinaBlog.flowerCameraSinaWeibo(BlogConfig.SINA_UID, sinaToken);
					}
				}).start();
			}

			@Override
			public void fail()
			{
				if(listener != null) listener.fail(sinaBlog.LAST_ERROR);
			}
		});
	}

	/**
	 * Binds a QQ/Qzone account through the SDK client; showDialog is stored on the client before
	 * binding starts, so it applies to this bind and stays set on the cached client afterwards.
	 */
	public void bindQzone(boolean showDialog, final BindCompleteListener listener)
	{
		if(qzoneBlog == null) qzoneBlog = new QzoneBlog2(context);
		qzoneBlog.showDialog = showDialog;
		qzoneBlog.bindQzoneWithSDK(new QzoneBlog2.BindQzoneCallback()
		{
			@Override
			public void success(String tencent_token, String user_id, String name, String user_avater)
			{
				// Qzone supplies only one avatar value, so icon_url is passed as null and the
				// avatar string goes in the icon_path slot of BindCompleteListener.
				if(listener != null) listener.success(tencent_token, user_id, name, null, user_avater);
			}

			@Override
			public void fail()
			{
				// For LAST_ERROR 20496 an alert asking the user to install the latest mobile QQ is
				// shown first, and only while the context is not a finishing or destroyed
				// activity; the listener receives the failure code in every case.
				if(qzoneBlog.LAST_ERROR == 20496)
				{
					if(!CheckContextIsFinish(context))
					{
						AlertDialog dlg = new AlertDialog.Builder(context).create();
						dlg.setTitle("提示");
						dlg.setMessage("还没有安装最新手机QQ，需要安装后才能绑定");
						dlg.setButton(AlertDialog.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener)null);
						dlg.show();
					}
				}
				if(listener != null) listener.fail(qzoneBlog.LAST_ERROR);
			}
		});
	}

	/**
	 * Registers the app with WeChat, which shows the matching error toast if registration fails,
	 * and then asks the client for an authorization code; nothing is returned, so the outcome must
	 * be observed through the WeChat client.
	 */
	public void bindWeiXin(boolean sceneSession)
	{
		if(weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);
		registerWeiXin(sceneSession); // 向微信注册
		weiXinBlog.getCode(); // 获取code
	}

	/**
	 * Returns the client's registration result; on failure the toast for LAST_ERROR is shown, and
	 * sceneSession only matters for code 20498, where it chooses between the two low-version
	 * messages.
	 */
	public boolean registerWeiXin(boolean sceneSession)
	{
		if(weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);
		if(weiXinBlog.registerWeiXin()) //向微信注册
		{
			return true;
		}
		else
		{
			showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, sceneSession);
			return false;
		}
	}

	/**
	 * @return 微信是否注册成功
	 */
	public boolean isWXRegisted()
	{
		// Unlike registerWeiXin this shows no message on failure; each call runs the client's
		// registration again rather than returning a stored flag.
		if(weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);
		return weiXinBlog.registerWeiXin();
	}

	/**
	 * Shares one image. Douban, RenRen, TengXun and Tumblr report 4 at once; Sina goes through
	 * SinaRequestActivity, Poco uploads on a background thread, and the QQ, Qzone, WeChat and
	 * Facebook branches report 2 synchronously when the client's send call returns false and
	 * otherwise wait for the client's callback. Instagram and Twitter report 1 as soon as their
	 * send call returns true.
	 */
	public void sharePicture(ShareBaseData shareData, final SendCompletedListener listener)
	{
		// A null shareData reports 2 immediately; the listener is called here without a null
		// check, so it must be non-null on this path.
		if(shareData == null)
		{
			ShareResult result = new ShareResult();
			result.code = 2;
			listener.result(result);
			return;
		}
		if(shareData instanceof SinaShareData)
		{
			// Sharing to Sina needs the Weibo app installed; without it an install prompt is shown
			// (only for a live context) and no result is reported to the listener.
			if(Tools.checkApkExist(context, "com.sina.weibo"))
			{
				String url = shareData.picPath;
				// A null picture path ends the call with no callback and no message.
				if(url == null) return;
				if(sinaBlog == null) sinaBlog = new SinaBlog(context);
				sinaBlog.setSendSinaResponse(new SinaBlog.SendSinaResponse()
				{
					@Override
					public void response(boolean isOK, int errCode)
					{
						if(isOK)
						{
							// With isOK true, errCode 0 maps to 1, 1 to 3, and 2 or -10086 to 2;
							// any other errCode reports nothing. With isOK false the result is
							// always 2.
							switch(errCode)
							{
								case 0:
								{
									ShareResult result = new ShareResult();
									result.code = 1;
									if(listener != null) listener.result(result);
								}
								break;

								case 1:
								{
									ShareResult result = new ShareResult();
									result.code = 3;
									if(listener != null) listener.result(result);
								}
								break;

								case 2:
								case -10086:
								{
									ShareResult result = new ShareResult();
									result.code = 2;
									if(listener != null) listener.result(result);
								}
								break;
							}
						}
						else
						{
							ShareResult result = new ShareResult();
							result.code = 2;
							if(listener != null) listener.result(result);
						}
					}
				});
				// The image path travels to SinaRequestActivity as the "pic" extra, started for
				// result with SINA_REQUEST_CODE; the result is later delivered through the
				// response object set just above.
				Intent intent = new Intent(context, SinaRequestActivity.class);
				intent.putExtra("pic", url);
				((Activity)context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
			}
			else
			{
				if(!CheckContextIsFinish(context))
				{
					AlertDialog dlg = new AlertDialog.Builder(context).create();
					dlg.setTitle(context.getResources().getString(R.string.tip));
					dlg.setMessage(context.getResources().getString(R.string.installSinaWeiboTips));
					dlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), (DialogInterface.OnClickListener)null);
					dlg.show();
				}
			}
		}
		else if(shareData instanceof QQShareData)
		{
			if(qzoneBlog == null) qzoneBlog = new QzoneBlog2(context);
			// The completion listener maps type 1001 to 1, 1002 to 3 and 1003 to 2; any other type
			// reports a ShareResult whose code keeps the int default of 0.
			qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener()
			{
				@Override
				public void sendComplete(int type)
				{
					ShareResult result = new ShareResult();
					if(type == 1001) result.code = 1;
					else if(type == 1002) result.code = 3;
					else if(type == 1003) result.code = 2;
					if(listener != null) listener.result(result);
				}
			});
			String picPath = shareData.picPath;
			// A false return means the QQ request did not start: the toast for LAST_ERROR is shown
			// and 2 is reported right away, and the completion listener above is then not expected
			// to fire for this attempt.
			if(!qzoneBlog.sendToQQ(picPath))
			{
				showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof QzoneShareData)
		{
			if(qzoneBlog == null) qzoneBlog = new QzoneBlog2(context);
			qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener()
			{
				@Override
				public void sendComplete(int type)
				{
					ShareResult result = new ShareResult();
					if(type == 1001) result.code = 1;
					else if(type == 1002) result.code = 3;
					else if(type == 1003) result.code = 2;
					if(listener != null) listener.result(result);
				}
			});
			// The first argument is 1 with an image path here, whereas sharePictureAndText passes
			// 0 with text and shareVideo passes 2 with a video path.
			if(!qzoneBlog.sendToPublicQzone(1, shareData.picPath))
			{
				showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof WXShareData)
		{
			WXShareData wxShareData = (WXShareData)shareData;
			boolean isShareMiniPro = wxShareData.shareToMiniPro;
			boolean WXSceneSession = wxShareData.WXSceneSession;
			String picPath = shareData.picPath;
			Bitmap thumb = shareData.thumb;
			// Pictures of 10240 KB or more are first rescaled to about 4,000,000 pixels and
			// written as JPEG to cachePath (or next to the source); smaller, empty or missing
			// paths come back unchanged.
			picPath = scaleImage4WX(picPath, wxShareData.cachePath, 10 * 1024);
			if(weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);
			// Without a supplied thumb one is decoded from the possibly rescaled picture and
			// fitted to 150 x 150, or 400 x 400 for a mini program share; if both thumb and
			// picPath are null the thumb stays null.
			if(thumb == null && picPath != null)
			{
				int w = 150;
				int h = 150;
				if(isShareMiniPro)
				{
					w = 400;
					h = 400;
				}
				Bitmap img = Utils.DecodeImage(context, picPath, 0, -1, w, h);
				thumb = MakeBmp.CreateBitmap(img, w, h, -1, 0, Bitmap.Config.ARGB_8888);
			}
			else if(thumb != null && !thumb.isMutable())
			{
				thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
			}
			// The client's response 0 maps to 2, 1 to 1 and 2 to 3, and other values report
			// nothing; this listener is called without a null check, so WeChat shares need a
			// non-null listener.
			weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse()
			{
				@Override
				public void response(int result)
				{
					if(result == 0)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 2;
						listener.result(result1);
					}
					else if(result == 1)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 1;
						listener.result(result1);
					}
					else if(result == 2)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 3;
						listener.result(result1);
					}
				}
			});
			if(isShareMiniPro)
			{
				String miniProId = wxShareData.miniProId;
				String miniProPath = wxShareData.miniProPath;
				int MiniProType = wxShareData.miniProType;
				// The mini program call reuses the generic link slots: url supplies the title,
				// urlTitle the description and urlDescription the image URL passed to
				// shareMiniProgramToWeiXin.
				String miniTitle = shareData.url;
				String miniDescription = wxShareData.urlTitle;
				String miniImageUrl = wxShareData.urlDescription;


				// An empty or null miniProId only shows a short parameter-error toast and reports
				// nothing to the listener.
				if(!TextUtils.isEmpty(miniProId))
				{
					if(!weiXinBlog.shareMiniProgramToWeiXin(miniProId, miniProPath, MiniProType, miniTitle, miniDescription, miniImageUrl, thumb))
					{
						showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
						ShareResult result = new ShareResult();
						result.code = 2;
						if(listener != null) listener.result(result);
					}
				}
				else
				{
					showShortToast(context, "参数错误");
				}
			}
			else
			{
				// WXSceneSession is passed straight to sendToWeiXin, and on failure to
				// showWeiXinErrorMessage as its third argument before 2 is reported.
				if(!weiXinBlog.sendToWeiXin(picPath, thumb, WXSceneSession))
				{
					showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
					ShareResult result = new ShareResult();
					result.code = 2;
					if(listener != null) listener.result(result);
				}
			}
		}
		else if(shareData instanceof FaceBookShareData)
		{
			if(facebookBlog == null) facebookBlog = new FacebookBlog(context);
			String imagePath = shareData.picPath;
			if(imagePath == null) return;
			// The Facebook SDK path takes a decoded Bitmap, so a file that decodeFile cannot read
			// ends the call with no result and no message.
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			if(bmp == null) return;
			if(!facebookBlog.sendPhotoToFacebookBySDK(bmp, new FacebookBlog.FaceBookSendCompleteCallback()
			{
				@Override
				public void sendComplete(int result, String errorStr)
				{
					// A non-empty errorStr from the SDK is shown as a long toast first; result 0
					// maps to 1, 1 to 3 and 2 to 2, and any other value reports code 0.
					if(errorStr != null && errorStr.length() > 0) showToast(context, errorStr, Toast.LENGTH_LONG);
					ShareResult result1 = new ShareResult();
					switch(result)
					{
						case 0:
							result1.code = 1;
							break;
						case 1:
							result1.code = 3;
							break;
						case 2:
							result1.code = 2;
							break;
					}
					if(listener != null) listener.result(result1);
				}
			}))
			{
				// A false return means the SDK request did not start, so the error toast for
				// LAST_ERROR is shown before 2 is reported.
				showFaceBookErrorMessageToast(context, facebookBlog.LAST_ERROR);
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}
			}
		}
		else if(shareData instanceof DouBanShareData)
		{
			// Douban has no picture share here and reports 4 when a listener is given.
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof InstagramShareData)
		{
			if(instagramBlog == null) instagramBlog = new InstagramBlog(context);
			String filePath = shareData.picPath;
			if(filePath == null) return;
			// The return of sendToInstagram alone decides the result: false reports 2 and then
			// shows the client's own error toast, true reports 1 immediately, since this client
			// gets no completion callback here.
			if(!instagramBlog.sendToInstagram(filePath))
			{
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}
				instagramBlog.showErrorMessageToast(context, instagramBlog.LAST_ERROR);
			}
			else if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 1;
				listener.result(result);
			}
		}
		else if(shareData instanceof PocoShareData)
		{
			// The dialog cannot be cancelled by the user; only dismissProgressDialog closes it.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在分享到Poco...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// The progress dialog is already showing at this point, so every early exit below must
			// call dismissProgressDialog.
			PocoShareData pocoShareData = (PocoShareData)shareData;
			final String pocoId = pocoShareData.pocoId;
			final String pwd = pocoShareData.pwd;
			final String picPath = shareData.picPath;
			// A null picture path closes the dialog and returns without reporting a result.
			if(picPath == null)
			{
				dismissProgressDialog();
				return;
			}
			final String content = shareData.content;
			final Float lat;
			final Float lon;
			try
			{
				// Latitude and longitude arrive as text: null or empty gives null, "31.2" becomes
				// 31.2f, and unparsable text such as "abc" throws NumberFormatException, which
				// closes the dialog and reports 2 before any upload starts.
				if(pocoShareData.lat != null && pocoShareData.lat.length() > 0) lat = Float.valueOf(pocoShareData.lat);
				else lat = null;
				if(pocoShareData.lon != null && pocoShareData.lon.length() > 0) lon = Float.valueOf(pocoShareData.lon);
				else lon = null;
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
				dismissProgressDialog();
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
				return;
			}

			// The upload runs on a new thread; each outcome is posted through handler so the
			// listener runs on the main thread, and the finally block requests the dialog's
			// dismissal whether the send succeeded, failed or threw.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// A fresh PocoBlog is built for each upload and stored in pocoBlog,
						// replacing any earlier one; the credentials come from the share data, not
						// from BlogConfig.
						pocoBlog = new PocoBlog(context);
						pocoBlog.setUserId(pocoId);
						pocoBlog.setPassword(pwd);
						// Success needs both a non-null return from SendMsg and LAST_ERROR equal
						// to 12289; anything else, including a null return, reports 2.
						if(pocoBlog.SendMsg(content, picPath, lon, lat) != null && pocoBlog.LAST_ERROR == 12289)
						{
							String workId = pocoBlog.getPocoId();
							// The works id is looked up on the worker thread from getPocoId and
							// held in a final local so the posted Runnable can place it in
							// result.workId.
							final String worksId = pocoBlog.getWorksId(workId);
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									ShareResult result = new ShareResult();
									result.code = 1;
									result.workId = worksId;
									if(listener != null) listener.result(result);
								}
							});
						}
						else
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									ShareResult result = new ShareResult();
									result.code = 2;
									if(listener != null) listener.result(result);
								}
							});
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								ShareResult result = new ShareResult();
								result.code = 2;
								if(listener != null) listener.result(result);
							}
						});
					}
					finally
					{
						// dismissProgressDialog posts the real dismiss to the main thread, so
						// calling it here from the worker thread leaves the UI work to handler.
						dismissProgressDialog();
					}
				}
			}).start();
		}
		else if(shareData instanceof RenRenShareData)
		{
			// RenRen, TengXun and Tumblr, like Douban, have no picture share and report 4 when a
			// listener is given.
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TengXunShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TumblrShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TwitterShareData)
		{
			if(twitterBlog == null) twitterBlog = new TwitterShare(context);
			String picPath = shareData.picPath;
			if(picPath == null) return;
			// shareToTwitter receives the picture path and null; false reports 2 and then shows
			// the error for twitterBlog.errorCode, true reports 1 immediately.
			if(!twitterBlog.shareToTwitter(picPath, null))
			{
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}
				twitterBlog.showError(context, twitterBlog.errorCode);
			}
			else
			{
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 1;
					listener.result(result);
				}
			}
		}
	}

	/**
	 * Same dispatch as sharePicture, with the text in content also carried where the platform call
	 * takes it: Sina adds a "content" extra, Qzone posts the text when there is no picture, and
	 * Poco uploads it with the image. The QQ, WeChat, Facebook, Instagram and Twitter calls
	 * receive the same arguments as in sharePicture, and the WeChat thumb is 150 x 150 even for
	 * mini program shares.
	 */
	public void sharePictureAndText(ShareBaseData shareData, final SendCompletedListener listener)
	{
		// As in sharePicture, null shareData reports 2 at once and needs a non-null listener.
		if(shareData == null)
		{
			ShareResult result = new ShareResult();
			result.code = 2;
			listener.result(result);
			return;
		}
		if(shareData instanceof SinaShareData)
		{
			if(Tools.checkApkExist(context, "com.sina.weibo"))
			{
				String url = shareData.picPath;
				if(url == null) return;
				// The text is captured before the client is set up and sent as the "content" extra
				// next to "pic"; the response mapping matches sharePicture.
				final String content = shareData.content;

				if(sinaBlog == null) sinaBlog = new SinaBlog(context);
				sinaBlog.setSendSinaResponse(new SinaBlog.SendSinaResponse()
				{
					@Override
					public void response(boolean isOK, int errCode)
					{
						if(isOK)
						{
							switch(errCode)
							{
								case 0:
								{
									ShareResult result = new ShareResult();
									result.code = 1;
									if(listener != null) listener.result(result);
								}
								break;

								case 1:
								{
									ShareResult result = new ShareResult();
									result.code = 3;
									if(listener != null) listener.result(result);
								}
								break;

								case 2:
								case -10086:
								{
									ShareResult result = new ShareResult();
									result.code = 2;
									if(listener != null) listener.result(result);
								}
								break;
							}
						}
						else
						{
							ShareResult result = new ShareResult();
							result.code = 2;
							if(listener != null) listener.result(result);
						}
					}
				});
				Intent intent = new Intent(context, SinaRequestActivity.class);
				intent.putExtra("pic", url);
				intent.putExtra("content", content);
				((Activity)context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
			}
			else
			{
				if(!CheckContextIsFinish(context))
				{
					AlertDialog dlg = new AlertDialog.Builder(context).create();
					dlg.setTitle(context.getResources().getString(R.string.tip));
					dlg.setMessage(context.getResources().getString(R.string.installSinaWeiboTips));
					dlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), (DialogInterface.OnClickListener)null);
					dlg.show();
				}
			}
		}
		else if(shareData instanceof QQShareData)
		{
			final String picPath = shareData.picPath;
			// Unlike sharePicture, a null picPath returns here before the client is created, with
			// no callback.
			if(picPath == null) return;
			final String content = shareData.content;

			if(qzoneBlog == null) qzoneBlog = new QzoneBlog2(context);
			qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener()
			{
				@Override
				public void sendComplete(int type)
				{
					ShareResult result = new ShareResult();
					if(type == 1001) result.code = 1;
					else if(type == 1002) result.code = 3;
					else if(type == 1003) result.code = 2;
					if(listener != null) listener.result(result);
				}
			});
			if(!qzoneBlog.sendToQQ(picPath))
			{
				showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof QzoneShareData)
		{
			final String picPath = shareData.picPath;
			final String content = shareData.content;

			if(qzoneBlog == null) qzoneBlog = new QzoneBlog2(context);
			qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener()
			{
				@Override
				public void sendComplete(int type)
				{
					ShareResult result = new ShareResult();
					if(type == 1001) result.code = 1;
					else if(type == 1002) result.code = 3;
					else if(type == 1003) result.code = 2;
					if(listener != null) listener.result(result);
				}
			});
			// sendSuccess starts false, so when both picPath and content are null nothing is sent
			// and the failure path shows the toast for whatever LAST_ERROR the client holds and
			// reports 2; with both set, only the picture is posted.
			boolean sendSuccess = false;
			if(picPath != null)
			{
				sendSuccess = qzoneBlog.sendToPublicQzone(1, picPath);
			}
			else if(content != null)
			{
				sendSuccess = qzoneBlog.sendToPublicQzone(0, content);
			}
			if(!sendSuccess)
			{
				showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof WXShareData)
		{
			WXShareData wxShareData = (WXShareData)shareData;
			boolean isShareMiniPro = wxShareData.shareToMiniPro;
			boolean WXSceneSession = wxShareData.WXSceneSession;
			String picPath = shareData.picPath;
			Bitmap thumb = shareData.thumb;
			// Same 10240 KB threshold and rescaling as sharePicture, writing to cachePath when it
			// is set.
			picPath = scaleImage4WX(picPath, wxShareData.cachePath, 10 * 1024);
			if(weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);
			// The generated thumb is 150 x 150 in this method whether or not a mini program is
			// being shared.
			if(thumb == null && picPath != null)
			{
				Bitmap img = Utils.DecodeImage(context, picPath, 0, -1, 150, 150);
				thumb = MakeBmp.CreateBitmap(img, 150, 150, -1, 0, Bitmap.Config.ARGB_8888);
			}
			else if(thumb != null && !thumb.isMutable())
			{
				thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
			}
			weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse()
			{
				@Override
				public void response(int result)
				{
					if(result == 0)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 2;
						listener.result(result1);
					}
					else if(result == 1)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 1;
						listener.result(result1);
					}
					else if(result == 2)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 3;
						listener.result(result1);
					}
				}
			});
			if(isShareMiniPro)
			{
				String miniProId = wxShareData.miniProId;
				String miniProPath = wxShareData.miniProPath;
				int MiniProType = wxShareData.miniProType;
				// As in sharePicture, url, urlTitle and urlDescription fill the mini program
				// title, description and image URL.
				String miniTitle = shareData.url;
				String miniDescription = wxShareData.urlTitle;
				String miniImageUrl = wxShareData.urlDescription;


				if(!TextUtils.isEmpty(miniProId))
				{
					if(!weiXinBlog.shareMiniProgramToWeiXin(miniProId, miniProPath, MiniProType, miniTitle, miniDescription, miniImageUrl, thumb))
					{
						showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
						ShareResult result = new ShareResult();
						result.code = 2;
						if(listener != null) listener.result(result);
					}
				}
				else
				{
					showShortToast(context, "参数错误");
				}
			}
			else
			{

				// Failure to start the WeChat share shows the message for LAST_ERROR, with
				// WXSceneSession as the variant flag, and reports 2.
				if(!weiXinBlog.sendToWeiXin(picPath, thumb, WXSceneSession))
				{
					showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
					ShareResult result = new ShareResult();
					result.code = 2;
					if(listener != null) listener.result(result);
				}
			}
		}
		else if(shareData instanceof FaceBookShareData)
		{
			if(facebookBlog == null) facebookBlog = new FacebookBlog(context);
			String imagePath = shareData.picPath;
			if(imagePath == null) return;
			// Only the decoded image goes to Facebook; content is not part of this call, and an
			// unreadable file returns with no result.
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			if(bmp == null) return;
			if(!facebookBlog.sendPhotoToFacebookBySDK(bmp, new FacebookBlog.FaceBookSendCompleteCallback()
			{
				@Override
				public void sendComplete(int result, String errorStr)
				{
					if(errorStr != null && errorStr.length() > 0) showToast(context, errorStr, Toast.LENGTH_LONG);
					ShareResult result1 = new ShareResult();
					switch(result)
					{
						case 0:
							result1.code = 1;
							break;
						case 1:
							result1.code = 3;
							break;
						case 2:
							result1.code = 2;
							break;
					}
					if(listener != null) listener.result(result1);
				}
			}))
			{
				showFaceBookErrorMessageToast(context, facebookBlog.LAST_ERROR);
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}
			}
		}
		else if(shareData instanceof DouBanShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof InstagramShareData)
		{
			if(instagramBlog == null) instagramBlog = new InstagramBlog(context);
			String filePath = shareData.picPath;
			if(filePath == null) return;
			// Instagram receives only the file path, so content is not sent; true reports 1 at
			// once and false reports 2 and then the error toast.
			if(!instagramBlog.sendToInstagram(filePath))
			{
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}
				instagramBlog.showErrorMessageToast(context, instagramBlog.LAST_ERROR);
			}
			else if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 1;
				listener.result(result);
			}
		}
		else if(shareData instanceof PocoShareData)
		{
			// The same non-cancelable dialog as in sharePicture; it closes only through
			// dismissProgressDialog.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("正在分享到Poco...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();

			PocoShareData pocoShareData = (PocoShareData)shareData;
			final String pocoId = pocoShareData.pocoId;
			final String pwd = pocoShareData.pwd;
			final String picPath = shareData.picPath;
			if(picPath == null)
			{
				dismissProgressDialog();
				return;
			}
			final String content = shareData.content;
			final Float lat;
			final Float lon;
			try
			{
				// Same location parsing as sharePicture: empty text means no coordinate,
				// unparsable text fails with 2 before the thread starts.
				if(pocoShareData.lat != null && pocoShareData.lat.length() > 0) lat = Float.valueOf(pocoShareData.lat);
				else lat = null;
				if(pocoShareData.lon != null && pocoShareData.lon.length() > 0) lon = Float.valueOf(pocoShareData.lon);
				else lon = null;
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
				dismissProgressDialog();
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
				return;
			}

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						pocoBlog = new PocoBlog(context);
						pocoBlog.setUserId(pocoId);
						pocoBlog.setPassword(pwd);
						// Here the listener is invoked directly on the upload thread rather than
						// through handler; only the dialog dismissal in finally is posted to the
						// main thread.
						if(pocoBlog.SendMsg(content, picPath, lon, lat) != null && pocoBlog.LAST_ERROR == 12289)
						{
							String workId = pocoBlog.getPocoId();
							ShareResult result = new ShareResult();
							result.code = 1;
							// workId is filled only on this success branch, so a failure result
							// always carries a null workId.
							result.workId = pocoBlog.getWorksId(workId);
							if(listener != null) listener.result(result);
						}
						else
						{
							ShareResult result = new ShareResult();
							result.code = 2;
							if(listener != null) listener.result(result);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						ShareResult result = new ShareResult();
						result.code = 2;
						if(listener != null) listener.result(result);
					}
					finally
					{
						dismissProgressDialog();
					}
				}
			}).start();
		}
		else if(shareData instanceof RenRenShareData)
		{
			// Platforms without a picture-and-text share report 4 when a listener is given.
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TengXunShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TumblrShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TwitterShareData)
		{
			if(twitterBlog == null) twitterBlog = new TwitterShare(context);
			String picPath = shareData.picPath;
			if(picPath == null) return;
			// Twitter gets only the picture path and null, so the text in content is not passed
			// on.
			if(!twitterBlog.shareToTwitter(picPath, null))
			{
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}
				twitterBlog.showError(context, twitterBlog.errorCode);
			}
			else
			{
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 1;
					listener.result(result);
				}
			}
		}
	}

	/**
	 * Shares a link. Sina, QQ and Qzone need both a picture path and a url, while WeChat and
	 * Facebook need only url; a null url shows a short toast and reports nothing. Instagram, Poco,
	 * Douban, RenRen, TengXun, Tumblr and Twitter report 4.
	 */
	public void shareUrl(ShareBaseData shareData, final SendCompletedListener listener)
	{
		if(shareData == null)
		{
			ShareResult result = new ShareResult();
			result.code = 2;
			listener.result(result);
			return;
		}
		if(shareData instanceof SinaShareData)
		{
			if(Tools.checkApkExist(context, "com.sina.weibo"))
			{
				String url = shareData.picPath;
				if(url == null) return;

				// For Sina the generic fields are renamed on the way into the intent: content
				// becomes the "content" extra, url "link", urlTitle "link_title" and
				// urlDescription "link_content".
				final String type = shareData.content;
				final String urlTitle = shareData.urlTitle;
				final String urlDescription = shareData.urlDescription;
				final String urlTarget = shareData.url;
				// The picture check above runs first, so a null picPath returns silently even when
				// url is also null; only a present picture with a missing link gets the toast.
				if(urlTarget == null)
				{
					showShortToast(context, "链接为空");
					return;
				}

				if(sinaBlog == null) sinaBlog = new SinaBlog(context);
				sinaBlog.setSendSinaResponse(new SinaBlog.SendSinaResponse()
				{
					@Override
					public void response(boolean isOK, int errCode)
					{
						if(isOK)
						{
							switch(errCode)
							{
								case 0:
								{
									ShareResult result = new ShareResult();
									result.code = 1;
									if(listener != null) listener.result(result);
								}
								break;

								case 1:
								{
									ShareResult result = new ShareResult();
									result.code = 3;
									if(listener != null) listener.result(result);
								}
								break;

								case 2:
								case -10086:
								{
									ShareResult result = new ShareResult();
									result.code = 2;
									if(listener != null) listener.result(result);
								}
								break;
							}
						}
						else
						{
							ShareResult result = new ShareResult();
							result.code = 2;
							if(listener != null) listener.result(result);
						}
					}
				});
				Intent intent = new Intent(context, SinaRequestActivity.class);
				intent.putExtra("pic", url);
				intent.putExtra("content", type);
				intent.putExtra("link", urlTarget);
				intent.putExtra("link_title", urlTitle);
				intent.putExtra("link_content", urlDescription);
				((Activity)context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
			}
			else
			{
				if(!CheckContextIsFinish(context))
				{
					AlertDialog dlg = new AlertDialog.Builder(context).create();
					dlg.setTitle(context.getResources().getString(R.string.tip));
					dlg.setMessage(context.getResources().getString(R.string.installSinaWeiboTips));
					dlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), (DialogInterface.OnClickListener)null);
					dlg.show();
				}
			}
		}
		else if(shareData instanceof QQShareData)
		{
			String picPath = shareData.picPath;
			if(picPath == null) return;

			// For QQ, content is used as the app name and urlTitle as the summary; sendUrlToQQ
			// receives picture, summary, app name and link in that order.
			final String appName = shareData.content;
			final String summary = shareData.urlTitle;
			String targetUri = shareData.url;
			if(targetUri == null)
			{
				showShortToast(context, "链接为空");
				return;
			}

			if(qzoneBlog == null) qzoneBlog = new QzoneBlog2(context);
			qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener()
			{
				@Override
				public void sendComplete(int type)
				{
					ShareResult result = new ShareResult();
					if(type == 1001) result.code = 1;
					else if(type == 1002) result.code = 3;
					else if(type == 1003) result.code = 2;
					if(listener != null) listener.result(result);
				}
			});
			// A false return shows the QQ error toast and reports 2; otherwise the completion
			// listener's 1001/1002/1003 mapping delivers the result.
			if(!qzoneBlog.sendUrlToQQ(picPath, summary, appName, targetUri))
			{
				showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof QzoneShareData)
		{
			String picPath = shareData.picPath;
			if(picPath == null) return;
			final String content = shareData.content;
			final String urlTitle = shareData.urlTitle;
			// The Qzone link post needs both a picture path and a url; sendToQzone2 receives
			// content, picture, urlTitle and link in that order.
			String targetUri = shareData.url;
			if(targetUri == null)
			{
				showShortToast(context, "链接为空");
				return;
			}

			if(qzoneBlog == null) qzoneBlog = new QzoneBlog2(context);
			qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener()
			{
				@Override
				public void sendComplete(int type)
				{
					ShareResult result = new ShareResult();
					if(type == 1001) result.code = 1;
					else if(type == 1002) result.code = 3;
					else if(type == 1003) result.code = 2;
					if(listener != null) listener.result(result);
				}
			});
			if(!qzoneBlog.sendToQzone2(content, picPath, urlTitle, targetUri))
			{
				showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof WXShareData)
		{
			// The picture is not rescaled here: it only feeds the 150 x 150 thumb, and with no
			// thumb and no picPath the thumb passed on is null.
			String picPath = shareData.picPath;
			Bitmap thumb = shareData.thumb;
			String urlTitle = shareData.urlTitle;
			String urlDescription = shareData.urlDescription;
			String urlTarget = shareData.url;
			if(urlTarget == null)
			{
				showShortToast(context, "链接为空");
				return;
			}

			// The cast is checked by the instanceof above, so only the scene flag is read from the
			// WeChat-specific fields for a link share.
			boolean WXSceneSession = ((WXShareData)shareData).WXSceneSession;
			if(weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);
			if(thumb == null && picPath != null)
			{
				Bitmap img = Utils.DecodeImage(context, picPath, 0, -1, 150, 150);
				thumb = MakeBmp.CreateBitmap(img, 150, 150, -1, 0, Bitmap.Config.ARGB_8888);
			}
			else if(thumb != null && !thumb.isMutable())
			{
				thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
			}
			weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse()
			{
				@Override
				public void response(int result)
				{
					if(result == 0)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 2;
						listener.result(result1);
					}
					else if(result == 1)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 1;
						listener.result(result1);
					}
					else if(result == 2)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 3;
						listener.result(result1);
					}
				}
			});

			// sendUrlToWeiXin receives link, title, description, thumb and the scene flag; the
			// mini program fields are not used for link shares.
			if(!weiXinBlog.sendUrlToWeiXin(urlTarget, urlTitle, urlDescription, thumb, WXSceneSession))
			{
				showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof FaceBookShareData)
		{
			if(facebookBlog == null) facebookBlog = new FacebookBlog(context);

			// The Facebook post text comes from urlDescription, not content, and picPath is not
			// used for links.
			String content = shareData.urlDescription;
			String urlTitle = shareData.urlTitle;
			String urlTarget = shareData.url;
			if(urlTarget == null)
			{
				showShortToast(context, "链接为空");
				return;
			}
			// Result mapping is the same as for Facebook pictures: 0 to 1, 1 to 3, 2 to 2, with
			// any SDK error text shown first.
			if(!facebookBlog.sendUrlToFacebookBySDK(urlTitle, content, urlTarget, new FacebookBlog.FaceBookSendCompleteCallback()
			{
				@Override
				public void sendComplete(int result, String errorStr)
				{
					if(errorStr != null && errorStr.length() > 0) showToast(context, errorStr, Toast.LENGTH_LONG);
					ShareResult result1 = new ShareResult();
					switch(result)
					{
						case 0:
							result1.code = 1;
							break;
						case 1:
							result1.code = 3;
							break;
						case 2:
							result1.code = 2;
							break;
					}
					if(listener != null) listener.result(result1);
				}
			}))
			{
				showFaceBookErrorMessageToast(context, facebookBlog.LAST_ERROR);
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}
			}
		}
		else if(shareData instanceof DouBanShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof InstagramShareData)
		{
			// Instagram, Poco, Douban, RenRen, TengXun, Tumblr and Twitter have no link share here
			// and report 4 when a listener is given.
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof PocoShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof RenRenShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TengXunShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TumblrShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TwitterShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
	}

	/**
	 * Shares a video file. Sina checks for the Weibo app and then for support of its newer API,
	 * Qzone posts with type 2, Facebook, Instagram and Twitter pass the path to their clients, and
	 * WeChat either launches its share screen directly or only opens the app. QQ, Douban, Poco,
	 * RenRen, TengXun, Tumblr and any subclass not listed report 4.
	 */
	public void shareVideo(ShareBaseData shareData, final SendCompletedListener listener)
	{
		if(shareData == null)
		{
			ShareResult result = new ShareResult();
			result.code = 2;
			listener.result(result);
			return;
		}
		if(shareData instanceof SinaShareData)
		{
			if(Tools.checkApkExist(context, "com.sina.weibo"))
			{
				String videoPath = shareData.videoPath;
				// A null videoPath returns before the Weibo client is created, with no callback.
				if(videoPath == null) return;
				final String content = shareData.content;

				if(sinaBlog == null) sinaBlog = new SinaBlog(context);
				// With the newer Weibo API the path goes to SinaRequestActivity as the "video"
				// extra; otherwise the user is asked to open Weibo and pick the video from the
				// album there.
				if(sinaBlog.checkSupportNewApi())
				{
					sinaBlog.setSendSinaResponse(new SinaBlog.SendSinaResponse()
					{
						@Override
						public void response(boolean isOK, int errCode)
						{
							if(isOK)
							{
								switch(errCode)
								{
									case 0:
									{
										ShareResult result = new ShareResult();
										result.code = 1;
										if(listener != null) listener.result(result);
									}
									break;

									case 1:
									{
										ShareResult result = new ShareResult();
										result.code = 3;
										if(listener != null) listener.result(result);
									}
									break;

									case 2:
									case -10086:
									{
										ShareResult result = new ShareResult();
										result.code = 2;
										if(listener != null) listener.result(result);
									}
									break;
								}
							}
							else
							{
								ShareResult result = new ShareResult();
								result.code = 2;
								if(listener != null) listener.result(result);
							}
						}
					});
					Intent intent = new Intent(context, SinaRequestActivity.class);
					intent.putExtra("video", videoPath);
					intent.putExtra("content", content);
					((Activity)context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
				}
				else
				{
					if(!CheckContextIsFinish(context))
					{
						AlertDialog dlg = new AlertDialog.Builder(context).create();
						dlg.setTitle(context.getResources().getString(R.string.tip));
						dlg.setMessage("请打开新浪微博后在相册内选择你要分享的视频");
						dlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// This intent carries only the text; no "video" extra is added, so
								// the file path is not handed to Weibo on this path.
								Intent intent = new Intent(context, SinaRequestActivity.class);
								intent.putExtra("content", content);
								((Activity)context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
							}
						});
						dlg.show();
					}
				}
			}
			else
			{
				if(!CheckContextIsFinish(context))
				{
					AlertDialog dlg = new AlertDialog.Builder(context).create();
					dlg.setTitle(context.getResources().getString(R.string.tip));
					dlg.setMessage(context.getResources().getString(R.string.installSinaWeiboTips));
					dlg.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), (DialogInterface.OnClickListener)null);
					dlg.show();
				}
			}
		}
		else if(shareData instanceof QQShareData)
		{
			// QQ has no video share here, so 4 is reported at once.
			ShareResult result = new ShareResult();
			result.code = 4;
			if(listener != null) listener.result(result);
		}
		else if(shareData instanceof QzoneShareData)
		{
			if(qzoneBlog == null) qzoneBlog = new QzoneBlog2(context);
			qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener()
			{
				@Override
				public void sendComplete(int type)
				{
					ShareResult result = new ShareResult();
					if(type == 1001) result.code = 1;
					else if(type == 1002) result.code = 3;
					else if(type == 1003) result.code = 2;
					if(listener != null) listener.result(result);
				}
			});
			// The first argument is 2 for a video path, as against 1 for pictures and 0 for text
			// elsewhere in this class; a false return shows the QQ error toast and reports 2.
			if(!qzoneBlog.sendToPublicQzone(2, shareData.videoPath))
			{
				showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof WXShareData)
		{
			boolean shareVideoDirect = ((WXShareData)shareData).shareVideoDirect;
			if(shareVideoDirect)
			{
				String videoPath = shareData.videoPath;
				if(videoPath != null && videoPath.length() > 0)
				{
					File videoFile = new File(videoPath);
					if(videoFile.exists())
					{
						Intent it = new Intent();
						it.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
						it.setAction(Intent.ACTION_SEND);
						String videoType = "video/*";
						it.setType(videoType);
						Uri uri = Uri.fromFile(videoFile);
						it.putExtra(Intent.EXTRA_STREAM, uri);
						// FLAG_ACTIVITY_NEW_TASK starts the target in its own task, and 1 is
						// reported as soon as startActivity returns, without waiting for the user
						// to send.
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity)context).startActivity(it);

						ShareResult result = new ShareResult();
						result.code = 1;
						if(listener != null) listener.result(result);
					}
				}
			}
			else
			{
				// Without direct sharing the video path is not used: an installed WeChat is only
				// opened through openWeiXinWithSDK with no result reported, and a missing one
				// shows the not-installed message (code 20496) and reports 4.
				if(weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);
				if(weiXinBlog.isWXAppInstalled())
				{
					weiXinBlog.openWeiXinWithSDK();
				}
				else
				{
					showWeiXinErrorMessage(context, 20496, true);
					ShareResult result = new ShareResult();
					result.code = 4;
					if(listener != null) listener.result(result);
				}
			}
		}
		else if(shareData instanceof FaceBookShareData)
		{
			if(facebookBlog == null) facebookBlog = new FacebookBlog(context);
			String videoPath = shareData.videoPath;
			if(videoPath == null) return;
			// The Facebook client takes the video path itself rather than a decoded file; its
			// callback uses the same 0/1/2 mapping as the picture share.
			if(!facebookBlog.sendVideoToFacebookBySDK(videoPath, new FacebookBlog.FaceBookSendCompleteCallback()
			{
				@Override
				public void sendComplete(int result, String errorStr)
				{
					if(errorStr != null && errorStr.length() > 0) showToast(context, errorStr, Toast.LENGTH_LONG);
					ShareResult result1 = new ShareResult();
					switch(result)
					{
						case 0:
							result1.code = 1;
							break;
						case 1:
							result1.code = 3;
							break;
						case 2:
							result1.code = 2;
							break;
					}
					if(listener != null) listener.result(result1);
				}
			}))
			{
				showFaceBookErrorMessageToast(context, facebookBlog.LAST_ERROR);
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}

			}
		}
		else if(shareData instanceof DouBanShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof InstagramShareData)
		{
			if(instagramBlog == null) instagramBlog = new InstagramBlog(context);
			String videoPath = shareData.videoPath;
			if(videoPath == null) return;
			// Instagram's video send follows the picture rules: false reports 2 and then shows the
			// error toast, true reports 1 at once.
			if(!instagramBlog.sendVideoToInstagram(videoPath))
			{
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}
				instagramBlog.showErrorMessageToast(context, instagramBlog.LAST_ERROR);
			}
			else if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 1;
				listener.result(result);
			}
		}
		else if(shareData instanceof PocoShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof RenRenShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TengXunShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TumblrShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TwitterShareData)
		{
			if(twitterBlog == null) twitterBlog = new TwitterShare(context);
			String videoPath = shareData.videoPath;
			if(videoPath == null) return;
			// sendVideoToTwitter receives the path and null; the outcome is reported synchronously
			// from its return value.
			if(!twitterBlog.sendVideoToTwitter(videoPath, null))
			{
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 2;
					listener.result(result);
				}
				twitterBlog.showError(context, twitterBlog.errorCode);
			}
			else
			{
				if(listener != null)
				{
					ShareResult result = new ShareResult();
					result.code = 1;
					listener.result(result);
				}
			}
		}
		else
		{
			// Any ShareBaseData subclass not matched above, including a plain ShareBaseData,
			// reports 4.
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
	}

	/**
	 * Shares a document file; only WeChat handles it, sending filePath with content as the title
	 * and a thumb built the same way as in the other WeChat branches. Each other listed platform
	 * reports 4, and an unlisted subclass gets no result because there is no final else.
	 */
	public void shareFile(ShareBaseData shareData, final SendCompletedListener listener)
	{
		if(shareData == null)
		{
			ShareResult result = new ShareResult();
			result.code = 2;
			listener.result(result);
			return;
		}
		if(shareData instanceof SinaShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof QQShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof QzoneShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof WXShareData)
		{
			WXShareData wxShareData = (WXShareData)shareData;
			String imagePath = shareData.picPath;
			String filePath = wxShareData.filePath;
			String title = shareData.content;
			Bitmap thumb = shareData.thumb;
			if(weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);
			// The thumb comes from picPath when none is supplied; filePath itself is never
			// decoded, so a file without a picture and without a thumb is sent with a null thumb.
			if(thumb == null && imagePath != null)
			{
				Bitmap img = Utils.DecodeImage(context, imagePath, 0, -1, 150, 150);
				thumb = MakeBmp.CreateBitmap(img, 150, 150, -1, 0, Bitmap.Config.ARGB_8888);
			}
			else if(thumb != null && !thumb.isMutable())
			{
				thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
			}
			weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse()
			{
				@Override
				public void response(int result)
				{
					if(result == 0)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 2;
						listener.result(result1);
					}
					else if(result == 1)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 1;
						listener.result(result1);
					}
					else if(result == 2)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 3;
						listener.result(result1);
					}
				}
			});

			// Failures always use the variant flag true; code 20503 selects the
			// share_error_file_is_null message in showWeiXinErrorMessage.
			if(!weiXinBlog.sendFileToWeiXin(filePath, title, thumb))
			{
				showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, true);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof FaceBookShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof DouBanShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof InstagramShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof PocoShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof RenRenShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TengXunShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TumblrShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TwitterShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
	}

	/**
	 * Shares an emoji file, again only through WeChat: EmojiPath and an optional thumb go to
	 * sendEmojiToWeiXin. Every other listed platform reports 4, and an unlisted subclass gets no
	 * result.
	 */
	public void shareEmoji(ShareBaseData shareData, final SendCompletedListener listener)
	{
		if(shareData == null)
		{
			ShareResult result = new ShareResult();
			result.code = 2;
			listener.result(result);
			return;
		}
		if(shareData instanceof SinaShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof QQShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof QzoneShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof WXShareData)
		{
			WXShareData wxShareData = (WXShareData)shareData;
			String emojiPath = wxShareData.EmojiPath;
			Bitmap thumb = shareData.thumb;
			if(weiXinBlog == null) weiXinBlog = new WeiXinBlog(context);

			// Unlike the other WeChat branches no thumb is generated here; a supplied immutable
			// bitmap is only copied to a mutable one and a null thumb stays null.
			if(thumb != null && !thumb.isMutable())
			{
				thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
			}

			weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse()
			{
				@Override
				public void response(int result)
				{
					if(result == 0)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 2;
						listener.result(result1);
					}
					else if(result == 1)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 1;
						listener.result(result1);
					}
					else if(result == 2)
					{
						ShareResult result1 = new ShareResult();
						result1.code = 3;
						listener.result(result1);
					}
				}
			});

			// Failure shows the message for LAST_ERROR with the variant flag true and reports 2;
			// success waits for the response mapping above.
			if(!weiXinBlog.sendEmojiToWeiXin(emojiPath, thumb))
			{
				showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, true);
				ShareResult result = new ShareResult();
				result.code = 2;
				if(listener != null) listener.result(result);
			}
		}
		else if(shareData instanceof FaceBookShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof DouBanShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof InstagramShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof PocoShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof RenRenShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TengXunShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TumblrShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
		else if(shareData instanceof TwitterShareData)
		{
			if(listener != null)
			{
				ShareResult result = new ShareResult();
				result.code = 4;
				listener.result(result);
			}
		}
	}

	/**
	 * The host activity forwards its results here, and each is handed to whichever of the QQ/Qzone
	 * and Facebook clients exist, in that order; clients never created are skipped, Sina is not
	 * forwarded, and Facebook receives -1 as an extra argument.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(qzoneBlog != null)
		{
			qzoneBlog.onActivityResult(requestCode, resultCode, data);
		}
		if(facebookBlog != null)
		{
			facebookBlog.onActivityResult(requestCode, resultCode, data, -1);
		}
	}

	/**
	 * Maps a Facebook client error code to a long toast; a null context or a code not listed shows
	 * nothing. The messages are fixed Chinese text except for 20496, which uses the
	 * installFacebookTips string resource.
	 */
	public void showFaceBookErrorMessageToast(Context context, int errorCode)
	{
		if(context == null) return;
		switch(errorCode)
		{
			case 20483:
				showToast(context, "内容不能为空。", Toast.LENGTH_LONG);
				break;
			case 16386:
				showToast(context, "唤起Facebook客户端失败，请确认Facebook处于启动状态后再重试发送。", Toast.LENGTH_LONG);
				break;
			case 20499:
				showToast(context, "缩略图出现问题。", Toast.LENGTH_LONG);
				break;
			case 20500:
				showToast(context, "图片不存在，请检查图片路径。", Toast.LENGTH_LONG);
				break;
			case 20501:
				showToast(context, "URL地址出现问题。", Toast.LENGTH_LONG);
				break;
			case 20502:
				showToast(context, "视频不存在，请检查视频路径。", Toast.LENGTH_LONG);
				break;
			case 20496:
				showToast(context, context.getResources().getString(R.string.installFacebookTips), Toast.LENGTH_LONG);
				break;
		}
	}

	/**
	 * Maps a WeChat client error code to a long toast built from string resources; for 20498,
	 * isWXSceneTimeline true picks share_weixin_error_client_version_low1 and false picks
	 * share_weixin_error_client_version_low2. A null context or an unlisted code shows nothing.
	 */
	public void showWeiXinErrorMessage(Context context, int errorCode, boolean isWXSceneTimeline)
	{
		if(context == null) return;
		switch(errorCode)
		{
			case 20483:
				showToast(context, context.getResources().getString(R.string.share_error_context_is_null), Toast.LENGTH_LONG);
				break;
			case 20496:
				showToast(context, context.getResources().getString(R.string.share_weixin_error_client_no_install), Toast.LENGTH_LONG);
				break;
			case 20498:
				if(isWXSceneTimeline) showToast(context, context.getResources().getString(R.string.share_weixin_error_client_version_low1), Toast.LENGTH_LONG);
				else showToast(context, context.getResources().getString(R.string.share_weixin_error_client_version_low2), Toast.LENGTH_LONG);
				break;
			case 20499:
				showToast(context, context.getResources().getString(R.string.share_error_thumb), Toast.LENGTH_LONG);
				break;
			case 20500:
				showToast(context, context.getResources().getString(R.string.share_error_image_is_null), Toast.LENGTH_LONG);
				break;
			case 20501:
				showToast(context, context.getResources().getString(R.string.share_error_url), Toast.LENGTH_LONG);
				break;
			case 20503:
				showToast(context, context.getResources().getString(R.string.share_error_file_is_null), Toast.LENGTH_LONG);
				break;
		}
	}

	/**
	 * Maps a QQ/Qzone client error code to a long toast from string resources; it shares the 20483
	 * and 20499 to 20501 messages with the WeChat variant and adds 20502 for a missing video,
	 * while unlisted codes show nothing.
	 */
	public void showQQErrorMessageToast(Context context, int errorCode)
	{
		if(context == null) return;
		switch(errorCode)
		{
			case 20483:
				showToast(context, context.getResources().getString(R.string.share_error_context_is_null), Toast.LENGTH_LONG);
				break;
			case 20496:
				showToast(context, context.getResources().getString(R.string.share_qq_error_clinet_no_install), Toast.LENGTH_LONG);
				break;
			case 20499:
				showToast(context, context.getResources().getString(R.string.share_error_thumb), Toast.LENGTH_LONG);
				break;
			case 20500:
				showToast(context, context.getResources().getString(R.string.share_error_image_is_null), Toast.LENGTH_LONG);
				break;
			case 20501:
				showToast(context, context.getResources().getString(R.string.share_error_url), Toast.LENGTH_LONG);
				break;
			case 20502:
				showToast(context, context.getResources().getString(R.string.share_error_video_is_null), Toast.LENGTH_LONG);
				break;
		}
	}

	/**
	 * isShowing is checked on the calling thread, while the dismiss and the clearing of the field
	 * run later on the main thread through handler; once the field is null a later call does
	 * nothing.
	 */
	private void dismissProgressDialog()
	{
		if(progressDialog != null && progressDialog.isShowing())
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			});
		}
	}

	/**
	 * Returns the file length in bytes from the file's channel, or 0 for an empty path, a missing
	 * file, a directory or any exception while opening; the channel is closed in finally when it
	 * was obtained.
	 */
	public static long getFileSize3(String path)
	{
		if(TextUtils.isEmpty(path)) return 0;
		File file = new File(path);
		FileChannel fc = null;
		long fileSizes = 0;
		try
		{
			if(file.exists() && file.isFile())
			{
				FileInputStream fis = new FileInputStream(file);
				fc = fis.getChannel();
				fileSizes = fc.size();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fc != null)
			{
				try
				{
					fc.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return fileSizes;
	}

	/**
	 * Only files whose size in KB (bytes / 1024 with integer division) reaches the bytes argument
	 * are rescaled: with 10 * 1024 passed, a 10,485,760-byte file (10240 KB) qualifies and a
	 * 10,485,759-byte one (10239 KB) does not. Every other case, including an empty or missing
	 * srcPath, returns srcPath unchanged.
	 */
	public static String scaleImage4WX(String srcPath, String cachePath, int bytes)
	{
		if(!TextUtils.isEmpty(srcPath) && new File(srcPath).exists() && getFileSize3(srcPath) / 1024 >= bytes)
		{
			// 按约400万像素缩放图片宽高
			int newWidth = 2000;
			int newHeight = 2000;

			// If decoding returns null the default 2000 x 2000 target is kept.
			Bitmap bmp_in = Utils.DecodeFile(true, srcPath, null, true);
			if(bmp_in != null)
			{
				int width = bmp_in.getWidth();
				int height = bmp_in.getHeight();
				// The scale is the square root of the pixel count divided by 4,000,000, applied to
				// both sides so the aspect ratio holds: a 4000 x 3000 image gives sqrt(3), about
				// 1.732, and becomes 2309 x 1732 after truncation, about 4.0 million pixels.
				double scale = Math.sqrt((double)(width * height) / 4000000);
				newWidth = (int)(width / scale);
				newHeight = (int)(height / scale);
			}

			Bitmap img = MakeBmpV2.CreateBitmapV2(bmp_in, 0, 0, -1, newWidth, newHeight, Bitmap.Config.ARGB_8888);

			// Without a cachePath the output sits next to the source with _temp added to the base
			// name, so /storage/img/photo1.jpg becomes /storage/img/photo1_temp.jpg.
			String destPath = cachePath;
			if(destPath == null || destPath.length() == 0)
			{
				String fileName = srcPath.substring(srcPath.lastIndexOf("/") + 1, srcPath.lastIndexOf("."));
				destPath = srcPath.replace(fileName, fileName + "_temp");
			}

			ImageUtils2Java.WriteJpgAndCount(img, 96, destPath);

			// The returned path is the one written to, so callers send the rescaled JPEG instead
			// of the original.
			return destPath;
		}
		return srcPath;
	}

	/**
	 * Treats a null context as finished and any non-Activity context as alive; the dialog-showing
	 * branches use it so that no dialog is shown for a finishing or destroyed activity.
	 */
	public static boolean CheckContextIsFinish(Context context)
	{
		if(context == null) return true;
		if(context instanceof Activity) return CheckActivityIsFinish((Activity)context);
		return false;
	}

	public static boolean CheckActivityIsFinish(Activity activity)
	{
		// Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older releases check
		// isFinishing alone.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return activity == null || activity.isDestroyed() || activity.isFinishing();
		}
		else
		{
			return activity == null || activity.isFinishing();
		}
	}

	/**
	 * Drops each of the seven cached clients: Sina, Qzone, WeChat and Facebook get clear() and
	 * Twitter release() first, while Poco and Instagram are only dereferenced. Later share or bind
	 * calls create fresh clients; the context, handler and progress dialog are left as they are.
	 */
	public void clear()
	{
		if(pocoBlog != null) pocoBlog = null;
		if(sinaBlog != null)
		{
			sinaBlog.clear();
			sinaBlog = null;
		}
		if(qzoneBlog != null)
		{
			qzoneBlog.clear();
			qzoneBlog = null;
		}
		if(weiXinBlog != null)
		{
			weiXinBlog.clear();
			weiXinBlog = null;
		}
		if(twitterBlog != null)
		{
			twitterBlog.release();
			twitterBlog = null;
		}
		if(facebookBlog != null)
		{
			facebookBlog.clear();
			facebookBlog = null;
		}
		if(instagramBlog != null)
		{
			instagramBlog = null;
		}
	}

	public interface BindCompleteListener
	{
		/**
		 * Sina fills all five arguments, while Qzone passes null for icon_url and its avatar value
		 * as icon_path.
		 */
		void success(String token, String uid, String user_name, String icon_url, String icon_path);

		/**
		 * Receives the client's LAST_ERROR at the moment of failure.
		 */
		void fail(int errCode);
	}



	/** Result of a share: code 1 success, 2 failure, 3 cancelled, 4 not supported; workId of a posted work. */
	public static class ShareResult
	{
		public int code;
		/**
		 * Set only by a successful Poco upload, from getWorksId; every other result leaves it
		 * null.
		 */
		public String workId;
	}

	/** The keys and callback addresses of the platforms (see setBlogConfig). */
	public static class ShareLicenses
	{
		/**
		 * Copied to BlogConfig.POCO_TYPE_NUMBER by setBlogConfig.
		 */
		public String typeNum;
		public String douBanCallBackUrl;
		public String douBanAppKey;
		public String douBanAppSecret;
		public String faceBookCallBackUrl;
		public String faceBookAppKey;
		public String faceBookAppSecret;
		public String QzoneCallBackUrl;
		public String QzoneAppKey;
		public String renrenCallBackUrl;
		public String renrenAppKey;
		public String renrenAppSecret;
		public String sinaUid;
		public String sinaCallBackUrl;
		public String sinaAppKey;
		public String sinaAppSecret;
		public String tengxunCallBackUrl;
		public String tengxunAppKey;
		public String tengxunAppSecret;
		public String tumblrCallBackUrl;
		public String tumblrAppKey;
		public String tumblrAppSecret;
		public String twitterCallBackUrl;
		public String twitterAppKey;
		public String twitterAppSecret;
		public String weixinAppKey;
		public String weixinAppSecret;
		public String weixinLoginKey;
		public String weixinLoginSecret;
		public String yixinAppID;
	}

	/** What to share; the subclass names the platform. */
	public static class ShareBaseData
	{
		/**
		 * Its role depends on the call: post text in most branches, the app name for QQ in
		 * shareUrl, and the file title for WeChat in shareFile.
		 */
		public String content;
		/**
		 * Image path; for QQ, Qzone and Sina link shares it is also required, and for WeChat it is
		 * the source of the generated thumb.
		 */
		public String picPath;
		/**
		 * Optional prepared thumbnail; WeChat branches copy an immutable bitmap to a mutable
		 * ARGB_8888 one before use.
		 */
		public Bitmap thumb;
		/**
		 * Link target for shareUrl; WeChat mini program shares read it as the title instead.
		 */
		public String url;
		/**
		 * Link title; it becomes the QQ summary in shareUrl and the description of a WeChat mini
		 * program.
		 */
		public String urlTitle;
		/**
		 * Link description; WeChat mini program shares read it as the image URL.
		 */
		public String urlDescription;
		/**
		 * Video path read only by shareVideo.
		 */
		public String videoPath;
	}

	/**
	 * Empty marker subclasses: only their runtime type selects the branch in each share method.
	 */
	public static class SinaShareData extends ShareBaseData {}

	public static class QQShareData extends ShareBaseData {}

	public static class QzoneShareData extends ShareBaseData {}

	public static class FaceBookShareData extends ShareBaseData {}

	public static class DouBanShareData extends ShareBaseData {}

	public static class InstagramShareData extends ShareBaseData {}

	public static class RenRenShareData extends ShareBaseData {}

	public static class TengXunShareData extends ShareBaseData {}

	public static class TumblrShareData extends ShareBaseData {}

	public static class TwitterShareData extends ShareBaseData {}

	/** A WeChat share: to a chat (WXSceneSession) or the moments, or as a mini program. */
	public static class WXShareData extends ShareBaseData
	{
		/**
		 * True by default and passed as the scene flag to the WeChat send calls and their error
		 * messages.
		 */
		public boolean WXSceneSession = true;
		/**
		 * Switches picture shares to shareMiniProgramToWeiXin, which then needs a non-empty
		 * miniProId.
		 */
		public boolean shareToMiniPro;
		public String miniProId;
		public String miniProPath;
		public int miniProType;
		/**
		 * Output path for rescaled large pictures; null or empty writes next to the source with
		 * _temp added to the name.
		 */
		public String cachePath;
		/**
		 * Document path read only by shareFile.
		 */
		public String filePath;
		/**
		 * Emoji file path read only by shareEmoji.
		 */
		public String EmojiPath;
		/**
		 * When true, shareVideo sends the file to WeChat through an ACTION_SEND intent instead of
		 * only opening the app.
		 */
		public boolean shareVideoDirect;
	}

	/** A post to the app's own community: account, password and place (as text). */
	public static class PocoShareData extends ShareBaseData
	{
		/**
		 * Account and password are set on a new PocoBlog for each upload rather than stored in
		 * BlogConfig.
		 */
		public String pocoId;
		public String pwd;
		/**
		 * Parsed with Float.valueOf together with lon; null or empty means no coordinate, and
		 * unparsable text fails the share with 2.
		 */
		public String lat;
		public String lon;
	}
}
