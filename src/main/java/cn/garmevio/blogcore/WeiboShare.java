/*
 * Shares images, web pages and video to the installed Weibo app through the Weibo SDK, and signs
 * users in with it. The constructor creates the IWBAPI client, registers it with the app key,
 * redirect URL and permission scopes, and subscribes listener to EventHub; release must later
 * unsubscribe it. authorize runs the SDK's client sign-in, fetches the profile on a worker thread
 * and reports back on the calling thread. The share methods only hand a WeiboMultiMessage to the
 * SDK; the outcome reaches shareCallback once, from onActivityResult or a hub event. Failures
 * leave a code in the inherited errorCode.
 */
package cn.garmevio.blogcore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.garmevio.framework.EventHub;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.BitmapUtils;
import cn.garmevio.tianutils.FileUtils2;
import com.elnenor.utils.NetworkUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MediaObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WeiboShare extends BaseShare
{
	/**
	 * When true, authorize shows a non-cancelable dialog while the profile is fetched.
	 */
	public boolean showProgress = true;

	public WeiboShare(Context context)
	{
		super(context);
		this.shareType = 1;

		// appKey and redirectUrl are field initializers, which run before this constructor body,
		// so they are already set here.
		this.api = WBAPIFactory.createWBAPI(context);
		this.api.registerApp(context, new AuthInfo(context, this.appKey, this.redirectUrl,
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog," + "invitation_write"));

		// The listener stays registered, holding this object, until release removes it.
		EventHub.addListener(this.listener);
	}

	// Returns gif files as they are; other images are re-encoded as JPEG and shrunk until they fit the size limit.
	private byte[] compressImage(String filePath)
	{
		BitmapFactory.Options options;
		Bitmap bitmap = null;
		byte[] imageBytes = null;

		if (filePath == null || filePath.length() <= 0)
		{
			this.errorCode = 20500;
			return null;
		}

		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only decode fills outMimeType without pixels; no type means an unreadable
		// file and code 20500.
		BitmapFactory.decodeFile(filePath, options);
		if (options.outMimeType == null || options.outMimeType.length() <= 0)
		{
			this.errorCode = 20500;
			return null;
		}

		// GIF files are returned byte for byte and skip the size limit.
		if (options.outMimeType.equals("image/gif"))
			return FileUtils2.readFileBytes(filePath);

		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null || bitmap.isRecycled())
		{
			this.errorCode = 20500;
			return null;
		}

		// Decoding may not give the preferred config, so the bitmap is copied to ARGB_8888 before
		// JPEG encoding.
		if (bitmap.getConfig() != Bitmap.Config.ARGB_8888)
			bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		if (bitmap == null || bitmap.isRecycled())
		{
			this.errorCode = 20500;
			return null;
		}

		imageBytes = ImageUtils.JpgEncode(bitmap, 90);
		// The JPEG at quality 90 must be under 501760 bytes. Each loop pass scales both sides to
		// 80% and re-encodes, so 1000x800 becomes 800x640, then 640x512, until it fits; an encode
		// returning null at any point gives 20482.
		if (imageBytes == null || imageBytes.length >= 501760)
		{
			boolean isCst = imageBytes == null;
			if (imageBytes != null)
			{
				while (true)
				{
					bitmap = BitmapUtils.scaleBitmap(bitmap, (int) (bitmap.getWidth() * 0.8f), (int) (bitmap.getHeight() * 0.8f), -1.0f, 0, Bitmap.Config.ARGB_8888);

					imageBytes = ImageUtils.JpgEncode(bitmap, 90);
					if (imageBytes == null)
					{
						isCst = true;
						break;
					}

					if (imageBytes.length < 501760)
						break;
				}
			}

			if (isCst)
			{
				this.errorCode = 20482;
				return null;
			}
		}

		return imageBytes;
	}

	protected String uid;
	protected String screenName;
	protected String name;
	protected String expiresTime;

	// Maps Weibo API error codes to local result codes.
	protected int mapErrorCode(int errorCode)
	{
		switch (errorCode)
		{
			case 20005:
				return 20481;
			case 20006:
				return 20482;
			case 20008:
				return 20483;
			case 20012:
			case 20013:
				return 20484;
			case 20015:
				return 20485;
			case 20019:
				return 20489;
			case 20021:
				return 20485;
			case 20020:
				return 20486;
			case 20016:
				return 20487;
			case 20032:
				return 12289;
			case 21314:
			case 21315:
			case 21316:
			case 21317:
			case 21332:
				return 20488;
		}
		return 16386;
	}

	public static interface AuthCallback
	{
		/**
		 * onSuccess receives the token, its expiry time as a string, and the profile names fetched
		 * after sign-in; onCancel2 covers cancel, error and every failed check, with the reason
		 * left in errorCode.
		 */
		void onSuccess(String accessToken, String expiresIn, String uid, String name, String screenName);
		void onCancel2();
	}

	private ProgressDialog progressDialog;
	/**
	 * Closes the dialog, drops both callbacks so late results are ignored, and removes the hub
	 * listener added by the constructor.
	 */
	public void release()
	{
		if(this.progressDialog != null)
		{
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}

		this.callback = null;
		this.shareCallback = null;

		EventHub.removeListener(this.listener);

		System.gc();
	}

	/**
	 * GETs the profile for the stored uid and token; authorize calls it from a worker thread. An
	 * empty body, a JSON error_code, a missing field or any parse failure returns null with
	 * errorCode set.
	 */
	public UserInfo fetchUserInfo()
	{
		UserInfo userInfo = null;
		String userInfoUrl = null;
		String retString = null;
		String error_code = null;

		userInfoUrl = "https://api.weibo.com/2/users/show.json";
		userInfoUrl += "?source=" + BaseShare.urlEncode(this.appKey);
		userInfoUrl += "&access_token=" + BaseShare.urlEncode(this.getAccessToken());
		userInfoUrl += "&uid=" + BaseShare.urlEncode(this.getUid());

		retString = ShareUtils.bytesToString(HttpClient.get(userInfoUrl));
		if (retString == null || retString.equals(""))
		{
			this.errorCode = 16386;
			return null;
		}
		try
		{
			JSONObject obj = (JSONObject) new JSONTokener(retString).nextValue();
			if (obj.has("error_code"))
			{
				// Only the numeric code is read and mapped; the rest of an error response is
				// ignored.
				error_code = "" + obj.getInt("error_code");
				this.errorCode = mapErrorCode(Integer.parseInt(error_code));
				return null;
			}
			userInfo = new UserInfo();
			userInfo.uid = obj.getString("id");
			userInfo.screenName = obj.getString("screen_name");
			userInfo.name = obj.getString("name");
			userInfo.profileImageUrl = obj.getString("profile_image_url");
			userInfo.shareType = this.shareType;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			this.errorCode = 16386;
			return null;
		}

		return userInfo;
	}

	private IWBAPI api;
	private String appKey = BlogConstants.sinaAppKey;
	private String appSecret = BlogConstants.sinaAppSecret;
	private String redirectUrl = BlogConstants.redirectUrl;
	private AuthCallback callback;
	public void authorize(AuthCallback callback)
	{
		// The callback is stored before the checks so each early failure can still reach
		// onCancel2.
		this.callback = callback;

		if (!NetworkUtils.isNetworkAvailable(this.context) || this.appKey == null || this.appKey.length() <= 0)
		{
			this.errorCode = 16386;
			if (this.callback != null)
			{
				this.callback.onCancel2();
			}
			return;
		}

		if (!this.isWeiboInstalled())
		{
			this.errorCode = 20496;
			if (this.callback != null)
			{
				this.callback.onCancel2();
			}
			return;
		}

		// The Handler binds to the calling thread's Looper, so authorize must run on a thread that
		// has one, normally the main thread; the result is posted back there.
		final Handler handler = new Handler();

		this.api.authorizeClient(new WbAuthListener()
		{
			@Override
			public void onComplete(Oauth2AccessToken token)
			{
				// With no callback the token is dropped and nothing is fetched.
				if (WeiboShare.this.callback != null)
				{
					if (showProgress)
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						progressDialog = new ProgressDialog(context);
						progressDialog.setCancelable(false);
						progressDialog.setMessage("绑定中...");
						progressDialog.show();
					}

					// Token values are kept on this object so fetchUserInfo, getUid and the final
					// check can read them.
					WeiboShare.this.accessToken = token.getAccessToken();
					WeiboShare.this.expiresTime = token.getExpiresTime() + "";
					WeiboShare.this.uid = token.getUid();

					new Thread()
					{
						@Override
						public void run()
						{
							// Only the name and screen name from the fetched profile are copied
							// into the fields.
							final UserInfo userInfo = WeiboShare.this.fetchUserInfo();
							if (userInfo != null)
							{
								WeiboShare.this.name = userInfo.name;
								WeiboShare.this.screenName = userInfo.screenName;
							}

							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (showProgress && progressDialog != null)
									{
										progressDialog.dismiss();
										progressDialog = null;
									}

									boolean isCst = false;
									// Success needs all five values non-empty; a failed profile
									// fetch leaves name and screenName unchanged, which fails this
									// check unless earlier values remain.
									if (accessToken == null || accessToken.length() <= 0 || expiresTime == null || expiresTime.length() <= 0 || uid == null || uid.length() <= 0 || name == null || name.length() <= 0 || screenName == null || screenName.length() <= 0)
										isCst = true;

									if (!isCst && WeiboShare.this.callback != null)
									{
										WeiboShare.this.callback.onSuccess(accessToken, expiresTime, uid, name, screenName);
									}
									else
									{
										errorCode = 16386;
										if (WeiboShare.this.callback != null)
										{
											WeiboShare.this.callback.onCancel2();
										}
									}
								}
							});
						}
					}.start();
				}
			}
			@Override
			public void onCancel()
			{
				// A user cancel and an SDK error both end in onCancel2 and differ only by
				// errorCode: 20497 here, 16386 for errors.
				errorCode = 20497;
				if (WeiboShare.this.callback != null)
				{
					WeiboShare.this.callback.onCancel2();
				}
			}
			@Override
			public void onError(UiError e)
			{
				errorCode = 16386;
				if (WeiboShare.this.callback != null)
				{
					WeiboShare.this.callback.onCancel2();
				}
			}
		});
	}

	public boolean isWeiboInstalled()
	{
		if (this.context != null)
		{
			try
			{
				// Weibo counts as installed only when its version code is at least 498; an absent
				// package gives false.
				return this.context.getPackageManager().getPackageInfo("com.sina.weibo", 0).versionCode >= 498;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	public String getUid()
	{
		return this.uid;
	}

	public String follow(String uid, String token)
	{
		// An empty uid or token gives null without a request; otherwise the response text is
		// returned, or null when its body is null.
		if (uid == null || uid.length() <= 0 || token == null || token.length() <= 0)
			return null;

		HashMap<String, String> map = new HashMap<String, String>();
		// The token is URL-encoded into the map while the uid is put as it is.
		map.put("access_token", BaseShare.urlEncode(token));
		map.put("uid", uid);

		return ShareUtils.bytesToString(HttpClient.post("https://api.weibo.com/2/friendships/create.json", map, null));
	}

	public IWBAPI getApi()
	{
		return this.api;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, int exception)
	{
		// resultCode is compared with SinaBlog.SINA_REQUEST_CODE. A share result carries
		// send_success and response extras; it goes to shareCallback once, the callback is
		// cleared, and the intent is marked sent without reaching the SDK.
		if (resultCode == SinaBlog.SINA_REQUEST_CODE && data != null)
		{
			Bundle bundle = data.getExtras();
			if (bundle != null)
			{
				Object sendSuccess = bundle.get("send_success");
				Object response = bundle.get("response");

				if (sendSuccess != null && response != null)
				{
					if (this.shareCallback != null)
					{
						shareCallback.onResult((Boolean) sendSuccess, (Integer) response);
						this.shareCallback = null;
					}

					data.putExtra("send_success", true);
					return;
				}
			}
		}

		// Anything else, including sign-in results, goes to the SDK so the listener given to
		// authorizeClient fires.
		this.getApi().authorizeCallback(requestCode, resultCode, data);
	}

	public static interface ShareCallback
	{
		void onResult(boolean succeed, int errCode);
	}

	private ShareCallback shareCallback;
	public void setShareCallback(ShareCallback callback)
	{
		this.shareCallback = callback;
	}

	/**
	 * Returns true once the message is handed to the SDK; whether the post succeeded arrives later
	 * through shareCallback.
	 */
	public boolean shareImage(String filePath)
	{
		if (!this.isWeiboInstalled())
		{
			this.errorCode = 20496;
			return false;
		}

		if (filePath == null || filePath.length() <= 0 || !new File(filePath).exists())
		{
			this.errorCode = 20500;
			return false;
		}

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = null;

		bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap != null)
		{
			// The decoded bitmap is set first; for anything but a GIF, imageData is then replaced
			// by the compressed JPEG bytes, and a failed compression returns false with
			// compressImage's code.
			imageObject.setImageData(bitmap);
		}

		if (!ShareUtils.isGifFile(filePath))
		{
			byte[] imageBytes = this.compressImage(filePath);
			if (imageBytes == null)
				return false;
			imageObject.imageData = imageBytes;
		}

		weiboMessage.imageObject = imageObject;

		this.api.shareMessage(weiboMessage, true);

		return true;
	}

	public boolean shareWebpage(String text, String imagePath, String title, String description, Bitmap bitmap, String url)
	{
		if (!this.isWeiboInstalled())
		{
			this.errorCode = 20496;
			return false;
		}

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();

		// Empty text is sent as a single space.
		if (text != null && text.length() > 0)
			textObject.text = text;
		else
			textObject.text = " ";

		weiboMessage.textObject = textObject;

		if (imagePath != null && imagePath.length() > 0 && new File(imagePath).exists())
		{
			ImageObject imageObject = new ImageObject();
			Bitmap imageBitmap = null;

			imageBitmap = BitmapFactory.decodeFile(imagePath);
			if (imageBitmap != null)
			{
				imageObject.setImageData(imageBitmap);
			}

			if (!ShareUtils.isGifFile(imagePath))
			{
				byte[] imageBytes = this.compressImage(imagePath);
				if (imageBytes == null)
					return false;
				imageObject.imageData = imageBytes;
			}

			weiboMessage.imageObject = imageObject;
		}

		// A link share uses the bitmap argument, not the image at imagePath, as its thumbnail: it
		// must be usable (else 20500) and encode to JPEG under 32768 bytes, else 20482 for a
		// failed encode or 20499 if too large. It is never scaled down.
		if (url != null && url.length() > 0)
		{
			byte[] bytes = null;
			MediaObject mediaObject = null;

			if (bitmap == null || bitmap.isRecycled())
			{
				this.errorCode = 20500;
				return false;
			}

			if (bitmap.getConfig() != Bitmap.Config.ARGB_8888)
			{
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}

			bytes = ImageUtils.JpgEncode(bitmap, 90);
			if (bytes == null)
			{
				this.errorCode = 20482;
				return false;
			}
			if (bytes.length >= 32768)
			{
				this.errorCode = 20499;
				return false;
			}

			mediaObject = new WebpageObject();
			// A random UUID gives each web page object its own identifier.
			mediaObject.identify = UUID.randomUUID().toString();

			if (title != null && title.length() > 0)
				mediaObject.title = title;
			else
				mediaObject.title = "网页分享";

			if (description != null && description.length() > 0)
				mediaObject.description = description;
			else
				mediaObject.description = "网页内容";

			mediaObject.thumbData = bytes;
			mediaObject.actionUrl = url;

			weiboMessage.mediaObject = mediaObject;

			// For link shares the text becomes the title, or the description when the title is
			// empty, replacing the text argument.
			textObject.text = TextUtils.isEmpty(title) ? description : title;
			weiboMessage.textObject = textObject;
		}

		this.api.shareMessage(weiboMessage, true);

		return true;
	}

	public boolean shareVideo(String title, String videoPath)
	{
		if (!this.isWeiboInstalled())
		{
			this.errorCode = 20496;
			return false;
		}

		// A null, empty or nonexistent path fails with 20502; the file is passed to the SDK as a
		// file URI.
		if (videoPath != null && videoPath.length() > 0 && new File(videoPath).exists())
		{
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			TextObject textObject = new TextObject();

			if (title != null && title.length() > 0)
				textObject.text = title;
			else
				textObject.text = " ";
			weiboMessage.textObject = textObject;

			VideoSourceObject videoSourceObject = new VideoSourceObject();
			videoSourceObject.videoPath = Uri.fromFile(new File(videoPath));
			weiboMessage.videoSourceObject = videoSourceObject;

			this.api.shareMessage(weiboMessage, true);

			return true;
		}
		else
		{
			this.errorCode = 20502;
		}

		return false;
	}

	EventHub.HubListener listener = new EventHub.HubListener()
	{
		@Override
		public void onHubEvent(int id, Object[] params)
		{
			switch (id)
			{
				// Event 10241 carries a Boolean and an Integer, passed to shareCallback once and
				// then cleared, as in onActivityResult; events with fewer than two params are
				// ignored.
				case 10241:
					if(shareCallback != null)
					{
						if(params != null)
						{
							if(params.length > 1)
							{
								boolean needShowToast = (Boolean)params[0];
								int errCode = (Integer)params[1];
								shareCallback.onResult(needShowToast, errCode);
								shareCallback = null;
							}
						}
					}
					break;
			}
		}
	};
}
