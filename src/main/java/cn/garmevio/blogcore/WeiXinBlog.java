/*
 * Wraps the WeChat open SDK for an Android app: it registers the app, shares text, images, links,
 * files, emoji, mini programs and video, answers WeChat's own picture requests, launches mini
 * programs, and runs the OAuth login that yields tokens and a unionid. Each share method that
 * builds a SendMessageToWX request first checks its inputs and the installed WeChat. On any failed
 * check it stores a code in LAST_ERROR and returns false, and showErrorMessageToast turns several
 * of those codes into messages. Share results come back through EventCenter to the listener added
 * in the constructor, which passes them to the SendWXResponse callback. Login runs in this order:
 * getCode, setCode, getAccessTokenAndOpenid, then getUserUnionid.
 */
package cn.garmevio.blogcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.NetCore2;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WeiXinBlog
{
	/**
	 * The token fields stay null until getAccessTokenAndOpenid succeeds, and unionid stays null
	 * until getUserUnionid succeeds.
	 */
	private String accessToken;
	private String openid;
	private String refreshToken;
	private String expiresIn;
	private String unionid;
	/**
	 * Authorization code supplied through setCode; getAccessTokenAndOpenid puts it into the token
	 * request, so it must be set before that call.
	 */
	private String code;

	/**
	 * Written only when a method fails and never cleared on success, so it holds the code of the
	 * latest failure; read it right after a false return.
	 */
	public int LAST_ERROR;
	/**
	 * Sent as the state of the login request in getCode.
	 */
	public static String WX_LOGIN = "pcamera";
	private IWXAPI wxApi;
	private Context context;
	public static final String WX_PACKAGE_NAME = "com.tencent.mm";
	/**
	 * App id passed to the SDK factory and to registerApp, and sent with appSecret in the token
	 * request.
	 */
	private String appKey = BlogConfig.WEIXIN_CONSUMER_KEY;
	private String appSecret = BlogConfig.WEIXIN_CONSUMER_SECRET;

	/**
	 * Receives 1 when WeChat reports success, 0 for a send failure, and 2 for a user cancel or an
	 * event with no arguments.
	 */
	public interface SendWXResponse
	{
		public void response(int data);
	}

	private SendWXResponse sendResponse;

	/**
	 * Creates the SDK API without registering it; registration happens in registerWeiXin, in
	 * backToSendStatus, or just before most sends. The event listener added here stays in
	 * EventCenter until clear() is called.
	 */
	public WeiXinBlog(Context context)
	{
		this.context = context;
		wxApi = WXAPIFactory.createWXAPI(this.context, appKey);
		EventCenter.addListener(eventListener);
	}

	public void setSendWXResponse(SendWXResponse sendResponse)
	{
		this.sendResponse = null;
		this.sendResponse = sendResponse;
	}

	/**
	 * Rebuilds the API object and registers it again; it does nothing once ClearAll has nulled the
	 * context.
	 */
	public void backToSendStatus()
	{
		if(context == null)
		{
			return;
		}
		wxApi = WXAPIFactory.createWXAPI(context, appKey);
		wxApi.registerApp(appKey);
	}

	/**
	 * 向微信注册应用的ID
	 */
	public boolean registerWeiXin()
	{
		// Registration needs both the package check in Tools and the SDK's own installed check to
		// pass; otherwise LAST_ERROR gets 20496, whose toast says WeChat is not installed.
		if(wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}
		if(Tools.checkApkExist(context, WX_PACKAGE_NAME) && wxApi.isWXAppInstalled())
		{
			wxApi.registerApp(appKey);
			return true;
		}
		else
		{
			LAST_ERROR = 20496;
			return false;
		}
	}


	public void unregisterWeiXin()
	{
		if(wxApi == null)
		{
			return;
		}
		wxApi.unregisterApp();
	}

	public boolean isWXAppInstalled()
	{
		if(wxApi == null)
		{
			return false;
		}
		return wxApi.isWXAppInstalled();
	}

	/**
	 * 向微信完成文本的分享
	 *
	 * @param share_text 分享的文本
	 * @param isoString 是否向会话发送（false为发送到朋友圈）
	 */
	public boolean sendTextToWeiXin(String share_text, boolean isoString)
	{
		if(share_text == null || share_text.length() <= 0)
		{
			LAST_ERROR = 20483;
			return false;
		}
		if(wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}
		if(!wxApi.isWXAppInstalled())
		{
			LAST_ERROR = 20496;
			return false;
		}
		// Only the timeline scene (isoString false) needs the SDK support level to reach
		// 0x21020001; session sends skip this check.
		if(!isoString && (wxApi.getWXAppSupportAPI() < 0x21020001))
		{
			LAST_ERROR = 20498;
			return false;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = share_text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = share_text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene = isoString ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = Tools.buildTransaction("text");
		req.message = msg;
		// Registers again right before sending, so the send does not depend on an earlier
		// registerWeiXin call.
		wxApi.registerApp(appKey);
		wxApi.sendReq(req);
		System.gc();
		return true;
	}

	/**
	 * 向微信完成图片的分享
	 *
	 * @param imgPath 图片路径
	 * @param isoString 是否向会话发送（false为发送到朋友圈）
	 */
	public boolean sendToWeiXin(String imgPath, Bitmap shareBitmap, boolean isoString)
	{
		// An empty path and a missing file both fail with 20500, the code whose toast says the
		// picture does not exist.
		if(imgPath == null || imgPath.length() <= 0)
		{
			LAST_ERROR = 20500;
			return false;
		}
		File file = new File(imgPath);
		if(!file.exists())
		{
			LAST_ERROR = 20500;
			return false;
		}
		if(wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}
		if(!wxApi.isWXAppInstalled())
		{
			LAST_ERROR = 20496;
			return false;
		}
		if(!isoString && (wxApi.getWXAppSupportAPI() < 0x21020001))
		{
			LAST_ERROR = 20498;
			return false;
		}

		// WeChat reads the full image from the path; only the thumbnail is encoded into the
		// message itself.
		WXImageObject imageObj = new WXImageObject();
		imageObj.setImagePath(imgPath);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imageObj;
		// 缩略图由图片文件解码得到
		Bitmap thumb = MakeBmp.CreateBitmap(MakeBmpV2.DecodeImage(context, imgPath, 0, -1, 250, 250, Bitmap.Config.ARGB_8888), 250, 250, -1, 0, Bitmap.Config.ARGB_8888);

		// The thumbnail is stored as JPEG at quality 90 with no size check, unlike the link, file,
		// emoji and mini program shares.
		msg.thumbData = ImageUtils.JpgEncode(thumb, 90);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.scene = isoString ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = Tools.buildTransaction("img");
		req.message = msg;
		wxApi.registerApp(appKey);
		wxApi.sendReq(req);
		System.gc();
		return true;
	}

	/**
	 * 分享链接
	 *
	 * @param url
	 * @param title
	 * @param desc
	 * @param drawable        分享图片
	 * @param session_timeine 是否分享到会话（false为分享到朋友圈）
	 */
	public boolean sendUrlToWeiXin(String url, String title, String desc, Bitmap drawable, boolean session_timeine)
	{
		// The caller must supply a thumbnail no larger than 250 pixels on either side; a null,
		// recycled or larger bitmap fails with 20499 before any other check.
		if(drawable == null || drawable.isRecycled())
		{
			LAST_ERROR = 20499;
			return false;
		}
		if(drawable.getWidth() > 250 || drawable.getHeight() > 250)
		{
			LAST_ERROR = 20499;
			return false;
		}
		if(wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}

		if(!wxApi.isWXAppInstalled())
		{
			LAST_ERROR = 20496;
			return false;
		}
		// The URL is checked only after the WeChat checks, so a missing app is reported before a
		// missing URL.
		if(url == null || url.length() <= 0)
		{
			LAST_ERROR = 20501;
			return false;
		}
		if(!session_timeine && (wxApi.getWXAppSupportAPI() < 0x21020001))
		{
			LAST_ERROR = 20498;
			return false;
		}

		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.mediaObject = webPage;
		// An empty title falls back to the URL itself, and a null description becomes an empty
		// string.
		if(title != null && title.length() > 0)
		{
			msg.title = title;
		}
		else
		{
			msg.title = url;
		}

		if(desc == null)
		{
			msg.description = "";
		}
		else
		{
			msg.description = desc;
		}

		byte[] scaledByte = null;

		// Quality 100 is tried first. If that exceeds 32 KB, the loop retries at 90, 85, 80 and so
		// on until an encode comes in under 32768 bytes. For example, 40 KB at 100, 34 KB at 90
		// and 30 KB at 85 stops at 85. Exactly 32768 bytes passes at quality 100 but not inside
		// the loop, which needs strictly less.
		scaledByte = ImageUtils.JpgEncode(drawable, 100);
		if(scaledByte == null || scaledByte.length > 32 * 1024)
		{
			if(scaledByte == null)
			{
				LAST_ERROR = 20499;
				return false;
			}
			boolean result = false;
			// The loop has no lower bound of its own; it stops only when the encoder returns null
			// or the output is small enough.
			for(int i = 90; ; i -= 5)
			{
				scaledByte = ImageUtils.JpgEncode(drawable, i);
				if(scaledByte == null)
				{
					break;
				}
				if(scaledByte.length < 32 * 1024)
				{
					result = true;
					break;
				}
			}
			if(!result)
			{
				LAST_ERROR = 20499;
				return false;
			}
		}
		msg.thumbData = scaledByte;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Tools.buildTransaction("webpage");
		req.message = msg;
		req.scene = session_timeine ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.registerApp(appKey);
		wxApi.sendReq(req);
		return true;
	}

	/**
	 * 分享文件至微信
	 *
	 * @param FilePath 文件路径
	 * @param fileName 文件名称
	 * @param drawable 分享缩略图，大小应小于32KB 尺寸不应大于 250*250
	 */
	public boolean sendFileToWeiXin(String FilePath, String fileName, Bitmap drawable)
	{
		// Uses the same 250-pixel thumbnail rule and 32 KB compression loop as sendUrlToWeiXin;
		// fileName is used only as the message title.
		if(drawable == null || drawable.isRecycled())
		{
			LAST_ERROR = 20499;
			return false;
		}
		if(drawable.getWidth() > 250 || drawable.getHeight() > 250)
		{
			LAST_ERROR = 20499;
			return false;
		}
		if(wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}

		if(!wxApi.isWXAppInstalled())
		{
			LAST_ERROR = 20496;
			return false;
		}
		if(FilePath == null || FilePath.length() <= 0)
		{
			LAST_ERROR = 20503;
			return false;
		}
		WXFileObject fileObject = new WXFileObject();
		fileObject.setFilePath(FilePath);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = fileObject;
		msg.title = fileName;
		byte[] scaledByte = ImageUtils.JpgEncode(drawable, 100);
		if(scaledByte == null || scaledByte.length > 32 * 1024)
		{
			if(scaledByte == null)
			{
				LAST_ERROR = 20499;
				return false;
			}
			boolean result = false;
			for(int i = 90; ; i -= 5)
			{
				scaledByte = ImageUtils.JpgEncode(drawable, i);
				if(scaledByte == null)
				{
					break;
				}
				if(scaledByte.length < 32 * 1024)
				{
					result = true;
					break;
				}
			}
			if(!result)
			{
				LAST_ERROR = 20499;
				return false;
			}
		}
		msg.thumbData = scaledByte;


		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Tools.buildTransaction("file");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;  //分享到会话
		wxApi.registerApp(appKey);
		wxApi.sendReq(req);
		return true;
	}

	/**
	 * 分享表情至微信
	 *
	 * @param FilePath 表情文件路径，尺寸不应大于 240*240
	 * @param drawable 分享缩略图，大小应小于32KB
	 */
	public boolean sendEmojiToWeiXin(String FilePath, Bitmap drawable)
	{
		// Unlike the link and file shares, the thumbnail's pixel size is not checked here; only
		// the emoji file itself is limited.
		if(drawable == null || drawable.isRecycled())
		{
			LAST_ERROR = 20499;
			return false;
		}
		if(wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}

		if(!wxApi.isWXAppInstalled())
		{
			LAST_ERROR = 20496;
			return false;
		}
		if(FilePath == null || FilePath.length() <= 0)
		{
			LAST_ERROR = 20503;
			return false;
		}
		// Reads only the image header. A null or empty MIME type means BitmapFactory could not
		// read the file as an image, which is reported as 20500.
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(FilePath, bfo);
		if(bfo.outMimeType == null || bfo.outMimeType.length() <= 0)
		{
			LAST_ERROR = 20500;
			return false;
		}

		// A file wider or taller than 240 pixels fails with 20482, a code for which
		// showErrorMessageToast has no message.
		if(bfo.outWidth > 240 || bfo.outHeight > 240)
		{
			LAST_ERROR = 20482;
			return false;
		}

		WXEmojiObject emojiObject = new WXEmojiObject();
		emojiObject.emojiPath = FilePath;
		WXMediaMessage msg = new WXMediaMessage(emojiObject);


		byte[] scaledByte = ImageUtils.JpgEncode(drawable, 100);
		if(scaledByte == null || scaledByte.length > 32 * 1024)
		{
			if(scaledByte == null)
			{
				LAST_ERROR = 20499;
				return false;
			}
			boolean result = false;
			for(int i = 90; ; i -= 5)
			{
				scaledByte = ImageUtils.JpgEncode(drawable, i);
				if(scaledByte == null)
				{
					break;
				}
				if(scaledByte.length < 32 * 1024)
				{
					result = true;
					break;
				}
			}
			if(!result)
			{
				LAST_ERROR = 20499;
				return false;
			}
		}
		msg.thumbData = scaledByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Tools.buildTransaction("emoji");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;  //分享到会话
		wxApi.registerApp(appKey);
		wxApi.sendReq(req);
		return true;
	}


	/**
	 * 分享小程序
	 *
	 * @param webpageUrl       低版本网页链接
	 * @param miniprogramType  正式版:0，测试版:1，体验版:2
	 * @param userName         小程序 原始ID
	 * @param path             小程序页面路径，例如index?title=123
	 * @param title            小程序消息title
	 * @param description      小程序消息desc
	 * @param drawable         小程序消息封面图，小于128k
	 */
	public boolean shareMiniProgramToWeiXin(String userName, String path, int miniprogramType
		, String webpageUrl, String title, String description, Bitmap drawable)
	{
		// The cover limit is 128 KB rather than 32 KB, with the same stepwise quality loop. No SDK
		// support check is made, and the request always goes to the timeline scene.
		if(drawable == null || drawable.isRecycled())
		{
			LAST_ERROR = 20499;
			return false;
		}

		if(wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}
		if(!wxApi.isWXAppInstalled())
		{
			LAST_ERROR = 20496;
			return false;
		}

		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		miniProgramObj.webpageUrl = webpageUrl;
		miniProgramObj.miniprogramType = miniprogramType;// 正式版:0，测试版:1，体验版:2
		miniProgramObj.userName = userName;     // 小程序原始id
		miniProgramObj.path = path;            //小程序页面路径
		WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		msg.title = title;                    // 小程序消息title
		msg.description = description;               // 小程序消息desc

		byte[] scaledByte = ImageUtils.JpgEncode(drawable, 100);
		if(scaledByte == null || scaledByte.length > 128 * 1024)
		{
			if(scaledByte == null)
			{
				LAST_ERROR = 20499;
				return false;
			}
			boolean result = false;
			for(int i = 90; ; i -= 5)
			{
				scaledByte = ImageUtils.JpgEncode(drawable, i);
				if(scaledByte == null)
				{
					break;
				}
				if(scaledByte.length < 128 * 1024)
				{
					result = true;
					break;
				}
			}
			if(!result)
			{
				LAST_ERROR = 20499;
				return false;
			}
		}
		msg.thumbData = scaledByte;                      // 小程序消息封面图片，小于128k


		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Tools.buildTransaction("miniProgram");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
		return true;
	}


	public boolean sendVideoToWeiXinByIntent(String videoPath)
	{
		// Bypasses the SDK: an explicit ACTION_SEND intent targets WeChat's share activity with a
		// file URI. A missing or empty path gives 20502, for which showErrorMessageToast shows
		// nothing.
		if(videoPath != null && videoPath.length() > 0)
		{
			File file = new File(videoPath);
			if(!file.exists())
			{
				LAST_ERROR = 20502;
				return false;
			}
		}
		else
		{
			LAST_ERROR = 20502;
			return false;
		}

		if(wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}

		if(!wxApi.isWXAppInstalled())
		{
			LAST_ERROR = 20496;
			return false;
		}
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		intent.setComponent(comp);
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("video/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
		// Starting the activity can throw, for example ActivityNotFoundException when that
		// component is absent; the failure is reported as 16386, the same code used for a null
		// API.
		try
		{
			context.startActivity(intent);
			return true;
		}
		catch(RuntimeException e)
		{
			e.printStackTrace();
			LAST_ERROR = 16386;
			return false;
		}
	}

	/**
	 * 响应微信的请求，回传图片
	 *
	 * @param shareBitmap 回传的图片
	 * @param bundle      微信请求的参数
	 */
	public boolean requestToWeiXin(Bitmap shareBitmap, Bundle bundle)
	{
		// Answers a GetMessageFromWX request from WeChat, and all three failures use 20500. The
		// full bitmap is sent as the image, and a version at most 150 pixels on its longer side is
		// sent as the thumbnail.
		if(wxApi == null)
		{
			LAST_ERROR = 20500;
			return false;
		}
		if(shareBitmap == null || shareBitmap.isRecycled())
		{
			LAST_ERROR = 20500;
			return false;
		}
		if(bundle == null)
		{
			LAST_ERROR = 20500;
			return false;
		}

		WXImageObject image = new WXImageObject(shareBitmap);
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = image;
		message.thumbData = Tools.bmpToByteArray(makeWeiXinSendThumb(shareBitmap), true);

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		// The reply carries the transaction read back from the request bundle, so the response
		// matches the request it answers.
		resp.transaction = getTransaction(bundle);
		resp.message = message;
		wxApi.sendResp(resp);
		System.gc();
		return true;
	}

	/**
	 * Rebuilds the request from the bundle only to read its transaction.
	 */
	private String getTransaction(Bundle bundle)
	{
		final GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		return req.transaction;
	}

	/**
	 * 完整的打开微信的方法
	 */
	public void openWeiXinWithIntent()
	{
		// Uses the package manager's launch intent for WeChat rather than the SDK; an exception
		// during the lookup is only printed.
		final PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent();
		try
		{
			intent = packageManager.getLaunchIntentForPackage(WX_PACKAGE_NAME);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		context.startActivity(intent);
	}

	public void openWeiXinWithSDK()
	{
		if(wxApi == null)
		{
			return;
		}
		wxApi.openWXApp();
	}

	/**
	 * Fits the longer side to 150 pixels and keeps the aspect ratio. For 600x300 the longer side
	 * is 600 and the scale is 150/600 = 0.25, giving a filtered 150x75 bitmap. A 120x80 image is
	 * not scaled but copied as a mutable ARGB_8888 bitmap. A null or recycled input returns null.
	 */
	public Bitmap makeWeiXinSendThumb(Bitmap shareBitmap)
	{
		if(shareBitmap == null || shareBitmap.isRecycled())
		{
			return null;
		}

		int width = shareBitmap.getWidth();
		int height = shareBitmap.getHeight();
		int targetWidth = width;
		if(width >= height)
		{
			targetWidth = width;
		}
		else
		{
			targetWidth = height;
		}

		Bitmap thumbBmp = null;

		int targetMax = 150;
		if(targetWidth > targetMax)
		{
			float scale = (float)targetMax / (float)targetWidth;
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			shareBitmap = Bitmap.createBitmap(shareBitmap, 0, 0, width, height, matrix, true);
			thumbBmp = shareBitmap;
		}
		else
		{
			thumbBmp = shareBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}

		return thumbBmp;
	}

	/**
	 * Shows a long toast for known LAST_ERROR codes; other codes, such as 16386, 20482 and 20502,
	 * show nothing.
	 */
	public static void showErrorMessageToast(Context context, int errorCode, boolean error_toast)
	{
		if(context == null)
		{
			return;
		}
		switch(errorCode)
		{
			case 20483:
				Toast.makeText(context.getApplicationContext(), "文本出现问题。", Toast.LENGTH_LONG).show();
				break;
			case 20500:
				Toast.makeText(context.getApplicationContext(), "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
				break;
			case 20501:
				Toast.makeText(context.getApplicationContext(), "URL地址出现问题。", Toast.LENGTH_LONG).show();
				break;
			case 20499:
				Toast.makeText(context.getApplicationContext(), "缩略图出现问题。", Toast.LENGTH_LONG).show();
				break;
			case 20498:
				Toast.makeText(context.getApplicationContext(), "微信版本低请更新到最新版本。", Toast.LENGTH_LONG).show();
				break;
			case 20496:
				Toast.makeText(context.getApplicationContext(), "还没有安装微信，需要安装后才能分享。", Toast.LENGTH_LONG).show();
				break;
			case 20503:
				Toast.makeText(context.getApplicationContext(), "文件路径不能为空", Toast.LENGTH_LONG).show();
				break;
			case 20504:
				Toast.makeText(context.getApplicationContext(), "请您升级到最新的微信版本，当前版本不支持打开小程序", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
	}

	/**
	 * Starts login by asking for the userinfo scope with state WX_LOGIN. The code WeChat returns
	 * for this request must be passed to setCode before getAccessTokenAndOpenid.
	 */
	public void getCode()
	{
		if(wxApi == null)
		{
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = WX_LOGIN;
		wxApi.sendReq(req);
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	/**
	 * Exchanges the code for tokens with a GET to the WeChat OAuth endpoint, each parameter passed
	 * through BaseBlog.Encode. A reply containing errcode, a null or empty body, a missing key or
	 * a parse error all give false. On the errcode path no field changes, but a key missing
	 * partway through can leave earlier fields already updated.
	 */
	public boolean getAccessTokenAndOpenid()
	{
		NetCore2 nc = new NetCore2();
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + BaseBlog.Encode(appKey) + "&secret=" +
			BaseBlog.Encode(appSecret) + "&code=" + BaseBlog.Encode(code) + "&grant_type=authorization_code";
		String json = Tools.networkResponseToString(nc.HttpGet(url));
		try
		{
			if(json != null && !json.equals(""))
			{
				Object obj = new JSONTokener(json).nextValue();
				JSONObject jo = (JSONObject)obj;
				if(jo.has("errcode"))
				{
					return false;
				}
				accessToken = jo.getString("access_token");
				openid = jo.getString("openid");
				refreshToken = jo.getString("refresh_token");
				expiresIn = jo.getString("expires_in");
				return true;
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Needs accessToken and openid from a successful getAccessTokenAndOpenid. It takes only
	 * unionid from the user info reply, with the same false cases.
	 */
	public boolean getUserUnionid()
	{
		NetCore2 nc = new NetCore2();
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + BaseBlog.Encode(accessToken) +
			"&openid=" + BaseBlog.Encode(openid);
		String json = Tools.networkResponseToString(nc.HttpGet(url));
		try
		{
			if(json != null && !json.equals(""))
			{
				Object obj = new JSONTokener(json).nextValue();
				JSONObject jo = (JSONObject)obj;
				if(jo.has("errcode"))
				{
					return false;
				}
				unionid = jo.getString("unionid");
				return true;
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return false;
	}

	// 低版本微信不支持拉起小程序
	public boolean launchMiniProgram(String userName, String path, int miniProType)
	{
		if(wxApi == null)
		{
			LAST_ERROR = 16386;
			return false;
		}

		if(!wxApi.isWXAppInstalled())
		{
			LAST_ERROR = 20496;
			return false;
		}
		// Launching needs a support level of at least 0x25010500; below that, LAST_ERROR becomes
		// 20504, whose toast asks for a newer WeChat.
		if(wxApi.getWXAppSupportAPI() < 0x25010500)
		{
			LAST_ERROR = 20504;
			return false;
		}

		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.miniprogramType = miniProType;
		req.userName = userName;  // 填小程序原始id
		req.path = path;                  //拉起小程序页面的可带参路径
		wxApi.sendReq(req);
		return true;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public String getOpenid()
	{
		return openid;
	}

	public String getRefreshToken()
	{
		return refreshToken;
	}

	public String getUnionid()
	{
		return unionid;
	}

	public String getExpiresin()
	{
		return expiresIn;
	}

	/**
	 * Removes the event listener only, leaving the API and context in place, while ClearAll
	 * releases those two and leaves the listener registered; call both when finished.
	 */
	public void clear()
	{
		EventCenter.removeListener(eventListener);
	}
	/**
	 * Afterwards, methods that check wxApi return early or report an error.
	 */
	public void ClearAll()
	{
		if (wxApi != null) {
			wxApi.detach();
		}
		wxApi = null;
		context = null;
	}

	/**
	 * Handles only event type 10242 and unboxes args[0] as an Integer SDK error code. An empty
	 * event reports 2, and codes other than OK, sent failed and user cancel produce no callback.
	 */
	EventCenter.OnEventListener eventListener = new EventCenter.OnEventListener()
	{
		@Override
		public void onEvent(int type, Object[] args)
		{
			if(type == 10242)
			{
				if(args == null || args.length <= 0)
				{
					if(sendResponse != null)
					{
						sendResponse.response(2);
					}
				}
				else
				{
					int resultCode = (int)args[0];
					switch(resultCode)
					{
						case BaseResp.ErrCode.ERR_OK:
							if(sendResponse != null)
							{
								sendResponse.response(1);
							}
							break;
						case BaseResp.ErrCode.ERR_SENT_FAILED:
							if(sendResponse != null)
							{
								sendResponse.response(0);
							}
							break;
						case BaseResp.ErrCode.ERR_USER_CANCEL:
							if(sendResponse != null)
							{
								sendResponse.response(2);
							}
							break;
					}
				}
			}
		}
	};
}
