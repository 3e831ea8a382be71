/*
 * Wraps the WeChat open SDK for login and sharing. The constructor creates an IWXAPI and
 * subscribes a listener to EventHub, which turns hub event 10242 into ShareCallback result codes.
 * Login runs in order: sendAuthRequest, then setAuthCode with the returned code, then
 * fetchAccessToken, which fills the token, openid, refresh token and expiry, then fetchUserInfo,
 * which uses those to get the union id. Each share method checks its input and the app state,
 * records a failure in lastErrorCode and returns false, or else builds a WXMediaMessage with a
 * JPEG thumbnail and sends it.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import app.config.BackendConfig;

import androidx.core.content.FileProvider;

import cn.garmevio.framework.EventHub;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.BitmapUtils;
import cn.garmevio.tianutils.FileUtils3;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WeChatShare
{
	public static String authState = "pcamera";
	private String appId = BlogConstants.weixinAppId;
	private String appSecret = BlogConstants.weixinAppSecret;
	private Context context;
	private String authCode;
	private String accessToken;
	private String openId;
	private String unionId;
	private String refreshToken;
	private String expiresIn;
	public int lastErrorCode;
	private IWXAPI api;
	private ShareCallback callback;
	/**
	 * Maps the first event parameter to a callback code: 0 gives 1, -2 gives 2 and -3 gives 0. Any
	 * other value is ignored, and an event with no parameters reports 2. The cast needs params[0]
	 * to be an Integer.
	 */
	EventHub.HubListener listener = new EventHub.HubListener() {
		@Override
		public void onHubEvent(int id, Object[] params) {
			if(id == 10242) {
				if(params != null && params.length > 0) {
					switch((int)params[0]) {
						case 0:
							if(callback != null) callback.onResult(1);
							break;
						case -2:
							if(callback != null) callback.onResult(2);
							break;
						case -3:
							if(callback != null) callback.onResult(0);
							break;
					}
				}else {
					if(callback != null) callback.onResult(2);
				}
			}
		}
	};

	public WeChatShare(Context context) {
		this.context = context;
		// The API is only created here, not registered; createApi, isAppReady, shareImage and
		// shareWebpage call registerApp themselves.
		api = WXAPIFactory.createWXAPI(context, appId);
		EventHub.addListener(listener);
	}

	/**
	 * Clears context as well as api, so a later createApi returns at once and the share methods
	 * fail with the no-API code.
	 */
	public void release() {
		if (api != null) {
			api.detach();
		}
		unregisterListener();
		api = null;
		context = null;
	}

	public void createApi() {
		if(context == null) return;
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}

	public void unregisterListener() {
		EventHub.removeListener(listener);
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * Exchanges authCode for tokens and returns true only when all four fields parse. It returns
	 * false on an empty response or on an error object carrying errcode. A missing field makes
	 * getString throw, which is caught, but fields assigned before it keep their new values.
	 */
	public boolean fetchAccessToken()
	{
		boolean ret = false;
		FileUtils3 fileUtils3 = new FileUtils3();
		byte[] buf = null;
		String content = null;
		buf = fileUtils3.downloadBytes(BackendConfig.url("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + BaseShare.urlEncode(appId) + "&secret=" + BaseShare.urlEncode(appSecret) + "&code=" + BaseShare.urlEncode(authCode) + "&grant_type=authorization_code"));
		content = ShareUtils.bytesToString(buf);
		if (content != null && !content.equals("")) {
			try {
				JSONObject jsonObj = (JSONObject) new JSONTokener(content).nextValue();
				if(jsonObj.has("errcode")) {
				}else{
					accessToken = jsonObj.getString("access_token");
					openId = jsonObj.getString("openid");
					refreshToken = jsonObj.getString("refresh_token");
					expiresIn = jsonObj.getString("expires_in");
					ret = true;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public void sendAuthRequest() {
		if(api == null) return;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = authState;
		api.sendReq(req);
	}

	public String getExpiresIn() {
		return expiresIn;
	}



	/**
	 * Builds a FileProvider content URI under the authority package name plus ".wechatShare" and
	 * grants read access on it to the WeChat package. Returns null when the file is null or
	 * missing. The authority must match a provider declared in the manifest, or FileProvider
	 * throws.
	 */
	public String getShareFileUri(Context context, File file)
	{
		String ret = null;
		if(file != null && file.exists()) {
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".wechatShare", file);
			context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			ret = uri.toString();
		}
		return ret;
	}

	public String getOpenId()
	{
		return openId;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getUnionId() {
		return unionId;
	}

	/**
	 * Needs accessToken and openId from a successful fetchAccessToken. An error object or a
	 * response without unionid leaves unionId unchanged and returns false.
	 */
	public boolean fetchUserInfo()
	{
		boolean ret = false;
		FileUtils3 fileUtils3 = new FileUtils3();
		byte[] buf = null;
		String content = null;
		buf = fileUtils3.downloadBytes(BackendConfig.url("https://api.weixin.qq.com/sns/userinfo?access_token=" + BaseShare.urlEncode(accessToken) + "&openid=" + BaseShare.urlEncode(openId)));
		content = ShareUtils.bytesToString(buf);
		if(content != null && !content.equals(""))
		{
			try
			{
				JSONObject jsonObj = (JSONObject) new JSONTokener(content).nextValue();
				if(jsonObj.has("errcode"))
				{
				}
				else
				{
					unionId = jsonObj.getString("unionid");
					ret = true;
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return ret;
	}

	public boolean isAppReady() {
		if (api == null) {
			lastErrorCode = 16386;
			return false;
		}
		// WeChat must pass both the package manager check and the SDK check; only then is the app
		// registered and true returned.
		if (!ShareUtils.isPackageInstalled(context, "com.tencent.mm") || !api.isWXAppInstalled()) {
			lastErrorCode = 20496;
			return false;
		}
		api.registerApp(appId);
		return true;
	}

	public interface ShareCallback {
		void onResult(int code);
	}

	/**分享本地图片
	 * FAlAGS: Intent.FLAG_GRANT_READ_URI_PERMISSION
	 * @param filePath local image file path
	 * @param thumb thumb
	 * @param isSession if share to a chat session instead of the time line
	 * @return if sned req is success
	 */
	public boolean shareImage(String filePath, Bitmap thumb, boolean isSession)
	{
		// The checks run in this order, so the first failing one decides lastErrorCode: path,
		// file, API, installed app, then timeline support (only when isSession is false).
		if(filePath == null || filePath.length() <= 0) {
			lastErrorCode = 20500;
			return false;
		}
		File file = new File(filePath);
		if(!file.exists())
		{
			lastErrorCode = 20500;
			return false;
		}
		if (api == null) {
			lastErrorCode = 16386;
			return false;
		}
		if (!api.isWXAppInstalled()) {
			lastErrorCode = 20496;
			return false;
		}
		if (!isSession && api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
			lastErrorCode = 20498;
			return false;
		}
		// 初始化一个 WXImageObject 对象，填写图片路径
		WXImageObject imgObj = new WXImageObject();
		// On SDK 30 and above WeChat gets a content URI with read permission granted, below that
		// the plain file path.
		if (Build.VERSION.SDK_INT >= 30) {
			imgObj.setImagePath(getShareFileUri(context, file));
		}else {
			imgObj.setImagePath(filePath);
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		int widthLimit = 250;
		int heightLimit = 250;
		// The thumb argument is overwritten here. The thumbnail is decoded from the file within
		// 250x250, scaled to fit that box and sent as JPEG at quality 90.
		Bitmap scale = BitmapScaler.decodeFile(context, filePath, 0, -1.0f, widthLimit, heightLimit, Bitmap.Config.ARGB_8888);
		thumb = BitmapUtils.scaleBitmap(scale, widthLimit, heightLimit, -1.0f, 0, Bitmap.Config.ARGB_8888);
		byte[] jpg = ImageUtils.JpgEncode(thumb, 90);
		msg.thumbData = jpg;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction 用于唯一标识一个请求
		req.transaction = ShareUtils.withTimestamp("img");
		req.message = msg;
		// WXSceneSession 是分享给朋友
		// WXSceneTimeline 是分享到朋友圈
		req.scene = isSession? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.registerApp(appId);
		api.sendReq(req);
		// Runs after sendReq, once the decoded thumbnail is no longer referenced.
		System.gc();
		return true;
	}

	/**分享网页和大部分的文字
	 * FAlAGS: Intent.FLAG_GRANT_READ_URI_PERMISSION
	 *
	 * @param url
	 * @param title
	 * @param description
	 * @param thumb
	 * @param isSession
	 * @return if sned req is success
	 */
	public boolean shareWebpage(String url, String title, String description, Bitmap thumb, boolean isSession)
	{
		// The caller must pass a live thumbnail of at most 250 pixels on each side.
		if (thumb == null || thumb.isRecycled() || thumb.getWidth() > 250 || thumb.getHeight() > 250) {
			lastErrorCode = 20499;
			return false;
		}
		if (api == null) {
			lastErrorCode = 16386;
			return false;
		}
		if (!api.isWXAppInstalled()) {
			lastErrorCode = 20496;
			return false;
		}
		if(url == null || url.length() <= 0) {
			lastErrorCode = 20501;
			return false;
		}
		if (!isSession && api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
			lastErrorCode = 20498;
			return false;
		}
		// 初始化一个 WXWebpageObject，填写 URL
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = url;
		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(webObj);
		msg.mediaObject = webObj;
		if(title != null && title.length() > 0) {
			msg.title = title;
		}else {
			// With no title the URL is shown instead, and a null description becomes an empty
			// string.
			msg.title = url;
		}
		if(description == null)
		{
			msg.description = "";
		}else
		{
			msg.description = description;
		}
		byte[] jpg = ImageUtils.JpgEncode(thumb, 100);
		// A thumbnail over 32768 bytes at quality 100 is re-encoded from quality 90 downward in
		// steps of 5 until it is under 32768 bytes. For example, 40000 bytes at 100, 35000 at 90
		// and 30000 at 85 sends the quality 85 result. A null encode ends the search and fails the
		// call.
		if(jpg == null || jpg.length > 32768) {
			//大于32K需要压缩压质量
			int quality = 90;
			int hit = 0;
			if (jpg == null) {
			} else {
				while(true) {
					jpg = ImageUtils.JpgEncode(thumb, quality);
					if (jpg == null) {
						break;
					}
					if (jpg.length < 32768) {
						hit = 1;
						break;
					}
					quality -= 5;
				}
			}
			if (hit == 0) {
				lastErrorCode = 20499;
				return false;
			}
		}
		msg.thumbData = jpg;
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = ShareUtils.withTimestamp("webpage");
		req.message = msg;
		req.scene = isSession? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.registerApp(appId);
		api.sendReq(req);
		return true;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	/**
	 * Only the most recent callback receives hub results.
	 */
	public void setCallback(ShareCallback listener) {
		callback = null;
		callback = listener;
	}

	public boolean shareMiniProgram(String username,String path, int type, String webpageUrl, String title, String description, Bitmap bmp) {
		if (bmp == null || bmp.isRecycled()) {
			lastErrorCode = 20499;
			return false;
		}
		if (api == null) {
			lastErrorCode = 16386;
			return false;
		}
		if (!api.isWXAppInstalled()) {
			lastErrorCode = 20496;
			return false;
		}
		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
		miniProgramObj.miniprogramType = type;// 正式版:0，测试版:1，体验版:2
		miniProgramObj.userName = username;     // 小程序原始id
		miniProgramObj.path = path;            //小程序页面路径;
		WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		msg.title = title;                    // 小程序消息title
		msg.description = description;               // 小程序消息desc
		byte[] jpg = ImageUtils.JpgEncode(bmp, 100);
		// Same search as for web pages but with a 128 KiB limit: if quality 100 gives more than
		// 131072 bytes, quality drops from 90 in steps of 5 until under 131072 bytes. A null first
		// encode fails.
		if(jpg == null || jpg.length > 128 * 1024){
			int quality = 90;
			boolean isHit = false;
			if(jpg != null){
				while(jpg.length >= 128 * 1024){
					jpg = ImageUtils.JpgEncode(bmp, quality);
					if(jpg == null) break;
					if(jpg.length < 128 * 1024){
						isHit = true;
						break;
					}
					quality -= 5;
				}
			}
			if(!isHit){
				lastErrorCode = 20499;
				return false;
			}
		}
		msg.thumbData = jpg;  // 小程序消息封面图片，小于128k
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = ShareUtils.withTimestamp("miniProgram");
		req.message = msg;
		// Mini program cards always go to a chat session, so no timeline support check is made.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
		return true;
	}
}
