/*
 * Binds a Weibo account and shares content to Weibo, on top of BaseBlog. Binding runs either
 * through client SSO (bindSinaWithSSO) or through a web OAuth redirect whose result reaches
 * onActivityResult and is parsed by SetCallbackParams. Both paths then fetch the uid and user info
 * on a background thread and post the outcome to bindCallback through a Handler on the calling
 * thread. Share methods build a WeiboMultiMessage for a lazily created WbShareHandler; the result
 * comes back via onActivityResult or the EventCenter listener, both forwarding to
 * sendResponseCallback. REST methods parse JSON replies and map any error_code into LAST_ERROR
 * through GetBlogState.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.framework.EventCenter;
import cn.garmevio.imagecore.ImageUtils;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Auth state (m_accessToken, which is inherited, plus m_uid, m_code, m_userName, m_nickName and
 * m_expiresIn) is shared between the bind flows, the REST calls and the background threads. Those
 * threads write the fields, and the posted Runnables read them afterwards.
 */
public class SinaBlog extends BaseBlog{
	private String consumerKey = BlogConfig.SINA_CONSUMER_KEY;
	private String consumerSecret = BlogConfig.SINA_CONSUMER_SECRET;
	private String callbackUrl = BlogConfig.SINA_CALLBACK_URL;
	private String sendErrorMessage;

	public static final int SEND_TYPE_TEXT = 0;
	public static final int SEND_TYPE_PIC = 1;
	public static final int SEND_TYPE_TEXT_AND_PIC = 2;
	public static final int SEND_TYPE_TEXT_AND_LINK = 3;
	public static final int SEND_TYPE_VIDEO = 4;

	public static final String SINA_PACKAGE_NAME = "com.sina.weibo";

	/**
	 * onActivityResult reads this request code as the result of a share. It then forwards
	 * send_success and response to sendResponseCallback.
	 */
	public static final int SINA_REQUEST_CODE = 2016;

	/**
	 * Set only while an SSO authorization is running, and nulled in each of its three listener
	 * callbacks. onActivityResult passes any result it does not match to this handler while it is
	 * non-null.
	 */
	private SsoHandler ssoHandler;
	/**
	 * Created on the first share from m_context cast to Activity, then reused by later shares
	 * until clear() drops it. A context that is not an Activity makes the cast throw.
	 */
	private WbShareHandler shareHandler = null;
	//绑定回调
	private BindSinaCallback bindCallback;
	//分享回调
	private SendSinaResponse sendResponseCallback;

	/**
	 * Default for the response extra when the result Intent does not carry one.
	 */
	public static final int NO_RESPONSE = -10086;
	/**
	 * 标识是否显示绑定进度对话框
	 */
	public boolean showDialog = true;
	/**
	 * Shown while bind network work runs; any dialog already showing is dismissed and replaced
	 * first. It is dismissed in the Runnable posted back to the Handler's thread.
	 */
	private ProgressDialog progressDialog;

	public interface BindSinaCallback{
		void success(String accessToken, String refreshToken, String uid, String userName, String nickName);
		void fail();
	}

	public interface SendSinaResponse{
		void response(boolean success, int response);
	}

	public SinaBlog(Context context)
	{
		super(context);
		m_blogType = 1;
		// Registers the SDK with the consumer key, callback URL and scope list before any auth or
		// share call. The constructor also adds eventListener to EventCenter, which stays
		// registered until clear() removes it.
		WbSdk.install(context,new AuthInfo(context, consumerKey, callbackUrl, "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
		EventCenter.addListener(eventListener);
	}

	public void SetUID(String uid)
	{
		m_uid = uid;
	}
	
	public String GetUID()
	{
		return m_uid;
	}
	protected String m_uid;

	public void SetCode(String code)
	{
		m_code = code;
	}

	protected String m_code;
	protected String m_userName;
	protected String m_nickName;
	protected String m_expiresIn;


	/**
	 * 设置绑定sina回调
	 */
	public void setBindSinaCallback(BindSinaCallback callback){
		bindCallback = null;
		this.bindCallback = callback;
	}

	/**
	 * 设置分享内容回调
	 */
	public void setSendSinaResponse(SendSinaResponse callback){
		sendResponseCallback = null;
		sendResponseCallback = callback;
	}

	/**
	 * 判断是否有sinaapp存在
	 */
	public boolean checkSinaClientInstall(){
		// True only when the client package is installed with a versionCode of at least 498. If
		// the package is missing, the NameNotFoundException is logged and false is returned; a
		// null context also gives false.
		boolean result = false;
		if(m_context != null){
			int versionCode = 0;
			PackageManager pm = m_context.getPackageManager();
			try {
				PackageInfo info = pm.getPackageInfo("com.sina.weibo",0);
				versionCode = info.versionCode;
				if(versionCode >= 498){
					result = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	public void openSina(){
		PackageManager packageManager = m_context.getPackageManager();
		Intent intent=new Intent();
		try {
			// getLaunchIntentForPackage returns null when the package has no launch entry. In that
			// case the null check below skips starting anything.
			intent = packageManager.getLaunchIntentForPackage("com.sina.weibo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(intent != null){
			m_context.startActivity(intent);
		}
	}

	/**
	 * The given callback replaces any set one. A missing network connection, an empty consumer key
	 * or a client that fails checkSinaClientInstall all call fail() at once, with LAST_ERROR set,
	 * before any SSO starts.
	 */
	public void bindSinaWithSSO(final BindSinaCallback callback) {
		this.bindCallback = callback;
		if(NetState.IsConnectNet(m_context) && consumerKey != null && consumerKey.length() > 0) {
			if(!checkSinaClientInstall()){
				LAST_ERROR = 20496;
				if(this.bindCallback != null){
					bindCallback.fail();
				}
				return;
			}
			// SsoHandler needs an Activity, and its result arrives through that Activity's
			// onActivityResult. The final else branch there must therefore forward it to
			// authorizeCallBack, or this listener never fires.
			ssoHandler = new SsoHandler((Activity) m_context);
			ssoHandler.authorizeClientSso(new WbAuthListener() {
				@Override
				public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
					ssoHandler = null;
					// When the token is null or no callback is set, this method ends without
					// calling success or fail.
					if (oauth2AccessToken != null) {
						if(bindCallback != null){
							if(showDialog) {
								if (progressDialog != null) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								progressDialog = new ProgressDialog(m_context);
								progressDialog.setCancelable(false);
								progressDialog.setMessage("绑定中...");
								progressDialog.show();
							}
							m_accessToken = oauth2AccessToken.getToken();
							// The expiry time is turned into a string so it passes the non-empty
							// check below and travels in the same field that the web flow fills.
							m_expiresIn = oauth2AccessToken.getExpiresTime() + "";
							// The Handler binds to the thread that runs onSuccess. The dialog and
							// bindCallback are then touched only on that thread, while the
							// blocking network calls run on the new Thread.
							final android.os.Handler handler = new android.os.Handler();
							new Thread() {
								public void run() {
									// Blocks on two network requests and fills m_uid, m_userName
									// and m_nickName as a side effect. The posted Runnable reads
									// those fields once this returns.
									bindSinaBySSO(m_accessToken, m_expiresIn);
									handler.post(new Runnable() {
										@Override
										public void run() {
											if (showDialog && progressDialog != null) {
												progressDialog.dismiss();
												progressDialog = null;
											}
											// Success needs all five values non-empty and a
											// callback set. For example, if the uid lookup works
											// but GetUserInfo returns null, the names are null, so
											// fail() is called with LAST_ERROR 16386.
											if (m_accessToken != null && m_accessToken.length() > 0 && m_expiresIn != null && m_expiresIn.length() > 0 && m_uid != null && m_uid.length() > 0 && m_userName != null && m_userName.length() > 0 && m_nickName != null
													&& m_nickName.length() > 0 && bindCallback != null) {
												bindCallback.success(m_accessToken, m_expiresIn, m_uid, m_userName, m_nickName);
											} else {
												LAST_ERROR = 16386;
												if (bindCallback != null) {
													bindCallback.fail();
												}
											}
										}
									});
								}
							}.start();
						}
					}
				}

				@Override
				public void cancel() {
					LAST_ERROR = 20497;
					ssoHandler = null;
					if (bindCallback != null)
						bindCallback.fail();
				}

				@Override
				public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
					LAST_ERROR = 16386;
					ssoHandler = null;
					if (bindCallback != null)
						bindCallback.fail();
				}
			});
		}else{
			LAST_ERROR = 16386;
			if(bindCallback != null){
				bindCallback.fail();
			}
		}
	}

	/**
	 * 通过sso方式绑定新浪账号  获取uid和用户信息
	 * @param token
	 * @param refreshToken
	 */
	public void bindSinaBySSO(String token, String refreshToken){
		// Both arguments must be non-null or nothing is fetched. Results come back only through
		// the fields, and a JSONException is logged rather than thrown.
		if(token != null && refreshToken != null) {
			try {
				getSinaAuthorizeCode(token, refreshToken);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 通过sso登录返回的access_token获取uid和用户信息
	public void getSinaAuthorizeCode(String access_token, String refresh_token) throws JSONException{
		// m_uid is reset first so that a uid from an earlier bind cannot survive a failed lookup.
		// When the uid stays empty, m_userName and m_nickName are left as they were, but the
		// callers' success check still fails on the empty uid.
		String JsonStr = null;
		this.m_uid = null;
		JsonStr = getSinaUid(access_token);
		if (JsonStr != null && !TextUtils.isEmpty(JsonStr)) {
			JSONObject e;
			try {
				e = new JSONObject(JsonStr);
				if (!e.isNull("uid")) {
					this.m_uid = e.getString("uid");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if(m_uid != null && m_uid.trim().length() > 0){
			// GetUserInfo takes the token from GetAccessToken(), not from access_token. So the
			// stored token must already match it, as the SSO flow makes sure by setting
			// m_accessToken before this runs.
			UserInfo ui = GetUserInfo();
			if(ui != null){
				m_userName = ui.m_nickname;
				m_nickName = ui.m_name;
			}else{
				m_userName = null;
				m_nickName = null;
			}
		}
	}

	public String getSinaUid(String access_token) {
		StringBuilder sb = new StringBuilder();
		sb.append("https://api.weibo.com/2/account/get_uid.json");
		sb.append("?access_token=").append(Encode(access_token));
		NetCore2.NetMsg netRet = m_net.HttpGet(sb.toString());
		// Returns the reply body as Tools.networkResponseToString renders it. getSinaAuthorizeCode
		// treats null or empty as no uid.
		return Tools.networkResponseToString(netRet);
	}

	/**
	 * Posts a follow request for the given uid with the given token. It returns null, without a
	 * request, when either value is null or empty; only the token is URL-encoded.
	 */
	public String flowerCameraSinaWeibo(String uid, String token) {
		if (uid != null && uid.length() > 0) {
			if (token != null && token.length() > 0) {
				HashMap<String, String> nvps = new HashMap();
				nvps.put("access_token", Encode(token));
				nvps.put("uid", uid);
				NetCore2.NetMsg netRet = m_net.HttpPost("https://api.weibo.com/2/friendships/create.json", nvps, null);
				return Tools.networkResponseToString(netRet);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	@Override
	public String GetAuthorizeUrl(){
		// With response_type=token the redirect carries the result after '#', and DecodeUrl splits
		// there first. GetAuthorizeUrl2 asks for a code in the query string instead, which
		// getSinaAccessByCode later exchanges.
		return "https://api.weibo.com/oauth2/authorize?client_id=" + Encode(consumerKey) + "&redirect_uri=" + callbackUrl + "&response_type=token&display=mobile&forcelogin=true";
	}
	public String GetAuthorizeUrl2(){
		return "https://api.weibo.com/oauth2/authorize?client_id=" + Encode(consumerKey) + "&redirect_uri=" + callbackUrl + "&response_type=code&display=mobile&forcelogin=true";
	}
	
	@Override
	public boolean SetCallbackParams(Bundle data)
	{
		// A non-empty code wins: true is returned at once and the token fields are left alone, so
		// onActivityResult exchanges the code later. Otherwise the token, expiry and uid are
		// stored; a missing or empty token resets m_accessToken to null and returns false.
		if(data != null) {
			SetCode(data.getString("code"));
			if(m_code != null && m_code.length() > 0){
				return true;
			}
			SetAccessToken(data.getString("access_token"));
			SetExpiresIn(data.getString("expires_in"));
			SetUID(data.getString("uid"));
			if(m_accessToken != null && !m_accessToken.equals("")) {
				m_expiresIn = data.getString("expires_in");
				return true;
			}else{
				m_accessToken = null;
			}
		}
		return false;
	}
	
	public Bundle DecodeUrl(String url)
	{
		if(url != null) {
			// Only URLs that start with callbackUrl are parsed. For example,
			// callback#access_token=x&uid=1 gives DecodeParams("access_token=x&uid=1"). With no
			// '#', split returns one element, so the text after '?' is used; anything else returns
			// null.
			if (url.startsWith(callbackUrl)) {
				String[] u = url.split("#");
				if (u != null && u.length >= 2)
					return BaseBlog.DecodeParams(u[1]);
				else {
					u = url.split("\\?");
					if (u != null && u.length >= 2)
						return BaseBlog.DecodeParams(u[1]);
				}
			}
		}
		return null;
	}
	
	@Override
	public UserInfo GetUserInfo()
	{
		// Needs the token and uid to be stored first, since both come from the getters. The
		// request is synchronous, which is why the bind flows call it off the calling thread.
		String url = "https://api.weibo.com/2/users/show.json?source=" + Encode(consumerKey) + "&access_token=" + Encode(GetAccessToken()) + "&uid=" + Encode(GetUID());
		NetCore2.NetMsg netRet = m_net.HttpGet(url);
		String returnData = Tools.networkResponseToString(netRet);
		if(returnData != null && !returnData.equals("")) {
			try {
				// A reply that is not a JSON object, or that lacks one of the four keys, throws.
				// The catch-all handler turns that into LAST_ERROR 16386 and a null result.
				Object json = new JSONTokener(returnData).nextValue();
				JSONObject jsonObject = (JSONObject)json;
				if(jsonObject.has("error_code")){
					int code = jsonObject.getInt("error_code");
					LAST_ERROR = GetBlogState(code);
					return null;
				}else {
					UserInfo info = new UserInfo();
					info.m_id = jsonObject.getString("id");
					info.m_name = jsonObject.getString("screen_name");
					info.m_nickname = jsonObject.getString("name");
					info.m_headUrl = jsonObject.getString("profile_image_url");
					info.m_blogType = m_blogType;
					return info;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		LAST_ERROR = 16386;
		return null;
	}
	
	@Override
	public String SendMsg(String content, String data, Float longitude, Float latitude)
	{
		// Null content becomes the text "test". An image path that exists switches to the upload
		// endpoint and adds a multipart part named pic. A path that does not exist is dropped, and
		// a text-only update is sent.
		if(content == null)
			content = "test";
		
		String url = "https://api.weibo.com/2/statuses/update.json";
		if(data != null){
			File file = new File(data);
			if(file.exists()) {
				url = "https://upload.api.weibo.com/2/statuses/upload.json";
			}else{
				data = null;
			}
		}
		HashMap<String, String> nvps = new HashMap<String, String>();
		nvps.put("source", Encode(consumerKey));
		nvps.put("access_token", Encode(GetAccessToken()));
		nvps.put("status", Encode(content));
		// The coordinates are sent only when both are given; one alone is ignored.
		if(longitude != null && latitude != null) {
			nvps.put("long", longitude.toString());
			nvps.put("lat", latitude.toString());
		}
		ArrayList<NetCore2.FormData> datas = null;
		if(data != null)
		{
			datas = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData imgData = new NetCore2.FormData();
			imgData.m_name = "pic";
			imgData.m_filename = NetCore2.GetSubFileName(data);
			imgData.m_data = data;
			datas.add(imgData);
		}
		NetCore2.NetMsg netRet = m_net.HttpPost(url, nvps, datas);
		String returnData = Tools.networkResponseToString(netRet);
		if(returnData != null && !returnData.equals("")) {
			try {
				Object json = new JSONTokener(returnData).nextValue();
				JSONObject jsonObject = (JSONObject)json;
				if(jsonObject.has("error_code")){
					int code = jsonObject.getInt("error_code");
					LAST_ERROR = GetBlogState(code);
					// GetBlogState maps Weibo code 20032 to 12289, the same value set for a plain
					// success below. A reply with that error_code is therefore returned as a
					// success, and other codes store the reply's error text and return null.
					if(LAST_ERROR == 12289){
						return returnData;
					}else {
						sendErrorMessage = getSendErrorMessage(returnData);
						return null;
					}
				}else {
					LAST_ERROR = 12289;
					return returnData;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		LAST_ERROR = 16386;
		return null;
	}

	/**
	 * Reads the reply's error field. A body that is not JSON, or has no such key, gives null after
	 * the exception is logged.
	 */
	public String getSendErrorMessage(String msg){
	  	String error_msg = null;
		try {
			JSONObject jsonObject = new JSONObject(msg);
			error_msg = jsonObject.getString("error");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		return error_msg;
	}

	public String getSendErrorMessage(){return sendErrorMessage;}

	/**
	 * 获取关注列表
	 * @param fromIndex
	 * @param count
	 */
	@Override
	public IdolInfos GetIdolList(int fromIndex, int count)
	{
		// fromIndex is sent as the cursor and count as the page size. m_currentIndex below echoes
		// fromIndex, not a next cursor taken from the reply.
		String url = "https://api.weibo.com/2/friendships/friends.json?source=" + Encode(consumerKey) + "&access_token=" + Encode(GetAccessToken()) + "&uid=" + Encode(GetUID()) + "&count=" + count + "&cursor=" + fromIndex;
		
		NetCore2.NetMsg netRet = m_net.HttpGet(url);
		String returnData = Tools.networkResponseToString(netRet);
		if(returnData != null && !returnData.equals("")) {
			try {
				Object json = new JSONTokener(returnData).nextValue();
				JSONObject jsonObject = (JSONObject)json;
				if(jsonObject.has("error_code")){
					int code = jsonObject.getInt("error_code");
					LAST_ERROR = GetBlogState(code);
					return null;
				}
				else
				{
					IdolInfos ret = new IdolInfos();
					ret.m_currentIndex = fromIndex;
					ret.m_total = jsonObject.getInt("total_number");
					ret.m_infos = new ArrayList<UserInfo>();
					JSONArray array = jsonObject.getJSONArray("users");
					int len = array.length();
					for(int i = 0; i < len; i++)
					{
						JSONObject item = array.getJSONObject(i);
						UserInfo info = new UserInfo();
						info.m_blogType = m_blogType;
						info.m_headUrl = item.getString("profile_image_url");
						info.m_id = item.getString("id");
						info.m_name = item.getString("screen_name");
						info.m_nickname = item.getString("name");
						ret.m_infos.add(info);
					}
					return ret;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		LAST_ERROR = 16386;
		return null;
	}
	
	/**
	 * At least one of uid or nickname must be given; both null set LAST_ERROR 16386 with no
	 * request sent. When both are given, both go into the same follow request.
	 */
	public String AddIdol(String uid, String nickname)
	{
		if(uid != null || nickname != null) {
			HashMap<String, String> nvps = new HashMap<String, String>();
			nvps.put("source", Encode(consumerKey));
			nvps.put("access_token", Encode(GetAccessToken()));
			if (uid != null)
				nvps.put("uid", Encode(uid));
			if (nickname != null)
				nvps.put("screen_name", Encode(nickname));
			NetCore2.NetMsg netRet = m_net.HttpPost("https://api.weibo.com/2/friendships/create.json", nvps, null);
			String returnData = Tools.networkResponseToString(netRet);
			if(returnData != null && !returnData.equals("")) {
				try {
					Object json = new JSONTokener(returnData).nextValue();
					JSONObject jsonObject = (JSONObject)json;
					if(jsonObject.has("error_code")){
						int code = jsonObject.getInt("error_code");
						LAST_ERROR = GetBlogState(code);
						return null;
					}else {
						return returnData;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		LAST_ERROR = 16386;
		return null;
	}
	
	/**
	 * Exchanges an authorization code for a token, with the client secret, over POST. An empty
	 * code returns false without touching LAST_ERROR.
	 */
	public boolean getSinaAccessByCode(String code) {
		if (code != null && code.length() > 0) {
			HashMap<String, String> nvps = new HashMap();
			nvps.put("client_id", Encode(consumerKey));
			nvps.put("client_secret", Encode(consumerSecret));
			nvps.put("grant_type", Encode("authorization_code"));
			nvps.put("code", Encode(code));
			nvps.put("redirect_uri", Encode(callbackUrl));
			NetCore2.NetMsg netRet = m_net.HttpPost("https://api.weibo.com/oauth2/access_token", nvps, null);
			String returnData = Tools.networkResponseToString(netRet);
			if (returnData != null && returnData.length() > 0) {
				try {
					JSONObject e = (JSONObject) (new JSONTokener(returnData)).nextValue();
					if (e.has("error_code")) {
						int i = e.getInt("error_code");
						this.LAST_ERROR = this.GetBlogState(i);
						return false;
					}
					// LAST_ERROR becomes 12289 before the reads below. If a key is missing, the
					// exception falls through to 16386 and false. Once all three keys are read,
					// the method returns true.
					this.LAST_ERROR = 12289;
					this.SetAccessToken(e.getString("access_token"));
					this.SetExpiresIn(e.getString("expires_in"));
					this.SetUID(e.getString("uid"));
					if (this.m_accessToken != null && !this.m_accessToken.equals("")) {
						this.m_expiresIn = e.getString("expires_in");
					}
					return true;
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}

			this.LAST_ERROR = 16386;
			return false;
		} else {
			return false;
		}
	}

	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param requestCodeOut  调用方法页面的  requestcode
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, int requestCodeOut){
		 // The branches are tested in order. First comes the web auth result: a matching request
		 // code, resultCode 12289 and blog type 1. data is dereferenced here, so this branch
		 // expects a non-null Intent. If requestCodeOut equals SINA_REQUEST_CODE, this branch
		 // wins.
		 if(requestCode == requestCodeOut && resultCode == 12289 && data.getIntExtra("_BLOG_TYPE_", 0) == 1){
			 if(SetCallbackParams(data.getExtras()))
			 {
				 if(showDialog){
					 if (progressDialog != null) {
						 progressDialog.dismiss();
						 progressDialog = null;
					 }
					 progressDialog = new ProgressDialog(m_context);
					 progressDialog.setCancelable(false);
					 progressDialog.setMessage("绑定中...");
					 progressDialog.show();
				 }
				 final android.os.Handler handler = new android.os.Handler();
				 new Thread(new Runnable() {
					 @Override
					 public void run() {
						 // A stored code is exchanged first, which sets the token and uid.
						 // GetUserInfo then runs with whatever token and uid are stored, so the
						 // token-fragment path skips the exchange and goes straight to the lookup.
						 if (m_code != null && m_code.length() > 0) {
							 getSinaAccessByCode(m_code);
						 }
						 UserInfo ui = GetUserInfo();
						 if (ui != null) {
							 m_userName = ui.m_nickname;
							 m_nickName = ui.m_name;
						 } else {
							 m_userName = null;
							 m_nickName = null;
						 }
						 handler.post(new Runnable() {
							 @Override
							 public void run() {
								 if(showDialog && progressDialog != null){
									 progressDialog.dismiss();
									 progressDialog = null;
								 }
								 // Uses the same five-value check as the SSO path. A failed
								 // exchange or lookup leaves a field empty, so fail() is called
								 // with 16386.
								 if (m_accessToken != null && m_accessToken.length() > 0 && m_expiresIn != null && m_expiresIn.length() > 0 && m_uid != null && m_uid.length() > 0 && m_userName != null && m_userName.length() > 0 && m_nickName != null && m_nickName.length() > 0 && bindCallback != null) {
									 bindCallback.success(m_accessToken, m_expiresIn, m_uid, m_userName, m_nickName);
								 }else{
									 LAST_ERROR = 16386;
									 if (bindCallback != null) {
										 bindCallback.fail();
									 }
								 }
							 }
						 });
					 }
				 }).start();
			 }else {
				 LAST_ERROR = 16386;
				 if (bindCallback != null) {
					 bindCallback.fail();
				 }
			 }
		}else if(requestCode == SINA_REQUEST_CODE){
			if( sendResponseCallback != null){
				if(data != null){
					// A missing send_success extra counts as success. A null Intent is reported as
					// success with response 1.
					boolean b = data.getBooleanExtra("send_success", true);
					int response = data.getIntExtra("response", NO_RESPONSE);
					sendResponseCallback.response(b, response);
				}else {
					sendResponseCallback.response(true, 1);
				}
			}
		}else {
			// Any other request code goes to the SSO handler, but only while an SSO authorization
			// is running.
			if(ssoHandler != null){
				 ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			 }
		 }
	}

	/**
	 * 分享图片
	 * @param path
	 */
	public boolean sendBitmapToWeibo(String path){
		// The client check comes first, then the file must exist. Paths that Tools.isGifPath
		// accepts are shared by path only. Other images are re-encoded by encodeImageForWeibo,
		// whose failure returns false with LAST_ERROR already set there.
		if(!checkSinaClientInstall()){
			LAST_ERROR = 20496;
			return false;
		}
		if(path != null && path.length() > 0){
			File file = new File(path);
			if(file.exists()){
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				ImageObject imageObject = new ImageObject();
				imageObject.imagePath = path;
				if(!Tools.isGifPath(path)){
					byte[] bytes = encodeImageForWeibo(path);
					if(bytes == null){
						return false;
					}
					imageObject.imageData = bytes;
				}
				weiboMessage.imageObject = imageObject;
				if(shareHandler == null) {
					shareHandler = new WbShareHandler((Activity) m_context);
				}
				shareHandler.registerApp();
				shareHandler.shareMessage(weiboMessage, true);
				return true;
			}
		}
		LAST_ERROR = 20500;
		return false;
	}


	/**
	 * 将url分享到微博
	 * @param title
	 * @param description
	 * @param bitmap
	 * @param actionUrl
	 */
	public boolean sendUrlToWeibo(String title, String description, Bitmap bitmap, String actionUrl){
		// The URL and a live thumbnail are both required. An empty URL sets 20501, and a null or
		// recycled bitmap sets 20499.
		if(!checkSinaClientInstall()){
			LAST_ERROR = 20496;
			return false;
		}
		if (actionUrl != null && actionUrl.length() > 0){
			if(bitmap != null && !bitmap.isRecycled()){
				// Non-ARGB_8888 bitmaps are copied to that config before JPEG encoding; the
				// caller's bitmap is not changed.
				if(bitmap.getConfig() != Bitmap.Config.ARGB_8888){
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				byte[] bitmapBytes = ImageUtils.JpgEncode(bitmap, 90);
				if(bitmapBytes == null){
					LAST_ERROR = 20482;
					return false;
				}
				// The JPEG at quality 90 must be under 32768 bytes. For example, a 40000-byte
				// thumbnail sets 20499 and the share is not sent.
				if(bitmapBytes.length >=  1024 * 32){
					LAST_ERROR = 20499;
					return false;
				}else {
					WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
					WebpageObject webPageObject = new WebpageObject();
					// Each share gets a fresh GUID as its identify value.
					webPageObject.identify= Utility.generateGUID();
					if(title != null && title.length() > 0){
						webPageObject.title = title;
					}else {
						// An empty title or description is sent as a single space, not left null.
						webPageObject.title = " ";
					}
					if(description != null && description.length() > 0){
						webPageObject.description = description;
					}else {
						webPageObject.description = " ";
					}
					webPageObject.thumbData = bitmapBytes;
					webPageObject.actionUrl = actionUrl;
					weiboMessage.mediaObject = webPageObject;
					if (shareHandler == null) {
						shareHandler = new WbShareHandler((Activity) m_context);
					}
					shareHandler.registerApp();
					shareHandler.shareMessage(weiboMessage, true);
					return true;
				}
			}else {
				LAST_ERROR = 20499;
				return false;
			}
		}else {
			LAST_ERROR = 20501;
			return false;
		}
	}

	/**
	 * 分享文字，图片，url
	 * @param text
	 * @param imagePath
	 * @param title
	 * @param description
	 * @param bitmap
	 * @param actionUrl
	 */
	public boolean sendMultiMessage(String text, String imagePath,String title, String description, Bitmap bitmap, String actionUrl){
		// Text is always attached, as a space when empty. A missing image file is skipped without
		// error, but an image that exists and fails to encode aborts the share. A URL is optional;
		// when given, it needs a live thumbnail or 20500 is set.
		if(!checkSinaClientInstall() ){
			LAST_ERROR = 20496;
			return false;
		}
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		if(text != null && text.length() > 0){
			textObject.text = text;
		}else {
			textObject.text = " ";
		}
		weiboMessage.textObject = textObject;

		if(imagePath != null && imagePath.length() > 0 ){
			File file = new File(imagePath);
			if(file.exists() ){
				ImageObject imageObject = new ImageObject();
				imageObject.imagePath = imagePath;
				if(!Tools.isGifPath(imagePath)){
					byte[] bytes = encodeImageForWeibo(imagePath);
					if(bytes == null){
						return false;
					}
					imageObject.imageData = bytes;
				}
				weiboMessage.imageObject = imageObject;
			}
		}
		if(actionUrl != null && actionUrl.length() > 0){
			if(bitmap != null && !bitmap.isRecycled()){
				if(bitmap.getConfig() != Bitmap.Config.ARGB_8888){
					bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				byte[] bitmapBytes = ImageUtils.JpgEncode(bitmap, 90);
				if(bitmapBytes == null){
					LAST_ERROR = 20482;
					return false;
				}
				if(bitmapBytes.length >=  1024 * 32){
					LAST_ERROR = 20499;
					return false;
				}else {
					WebpageObject webPageObject = new WebpageObject();
					webPageObject.identify= Utility.generateGUID();
					if(title != null && title.length() > 0){
						webPageObject.title = title;
					}else {
						// The defaults here are fixed Chinese labels, unlike the single space that
						// sendUrlToWeibo uses.
						webPageObject.title = "网页分享";
					}
					if(description != null && description.length() > 0){
						webPageObject.description = description;
					}else {
						webPageObject.description = "网页内容";
					}
					webPageObject.thumbData = bitmapBytes;
					webPageObject.actionUrl = actionUrl;
					weiboMessage.mediaObject = webPageObject;
				}
			}else {
				LAST_ERROR = 20500;
				return false;
			}
		}

		// Reached with at least the text object set, so a share can go out with text alone.
		if (shareHandler == null) {
			shareHandler = new WbShareHandler((Activity) m_context);
		}
		shareHandler.registerApp();
		shareHandler.shareMessage(weiboMessage, true);
		return true;
	}

	/**
	 * 分享文字和单张图片
	 * @param text_1
	 * @param text_2
	 * @param imagePath
	 */
	public boolean sendSinglePicMessage(String text_1, String text_2,String imagePath){
		// There is no client install check here. The two texts are joined with no separator, for
		// example "ab" and "cd" give "abcd". The image file must exist, or 20500 is set and
		// nothing is shared.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		String text = "";
		if(text_1 != null && text_1.length() > 0){
			text += text_1;
		}
		if(text_2 != null && text_2.length() > 0){
			text += text_2;
		}
		TextObject textObject = new TextObject();
		textObject.text = text;
		weiboMessage.textObject = textObject;

		if(imagePath != null && imagePath.length() > 0){
			File file = new File(imagePath);
			if(file.exists()){
				ImageObject imageObject = new ImageObject();
				imageObject.imagePath = imagePath;
				if(!Tools.isGifPath(imagePath)){
					byte[] bytes = encodeImageForWeibo(imagePath);
					if(bytes == null){
						return false;
					}
					imageObject.imageData = bytes;
				}
				weiboMessage.imageObject = imageObject;
				if(shareHandler == null){
					shareHandler = new WbShareHandler((Activity) m_context);
				}
				shareHandler.registerApp();
				shareHandler.shareMessage(weiboMessage, true);
				return true;
			}
		}

		LAST_ERROR = 20500;
		return false;
	}

	/**
	 * 发送视频
	 * @param text
	 * @param videoPath
	 */
	public boolean sendVideo(String text, String videoPath){
		if(!checkSinaClientInstall() ){
			LAST_ERROR = 20496;
			return false;
		}
		// The video is passed as a file Uri. An empty path or a missing file sets 20502.
		if(videoPath != null && videoPath.length() > 0){
			File file = new File(videoPath);
			if(file.exists()){
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				TextObject textObject = new TextObject();
				if(text != null && text.length() > 0){
					textObject.text = text;
				}else {
					textObject.text = " ";
				}
				weiboMessage.textObject = textObject;
				VideoSourceObject videoObject = new VideoSourceObject();
				Uri uri = Uri.fromFile(new File(videoPath));
				videoObject.videoPath = uri;
				weiboMessage.videoSourceObject = videoObject;
				if (shareHandler == null) {
					shareHandler = new WbShareHandler((Activity) m_context);
				}
				shareHandler.registerApp();
				shareHandler.shareMessage(weiboMessage, true);
				return true;
			}else {
				LAST_ERROR = 20502;
				return false;
			}
		}else {
			LAST_ERROR = 20502;
			return false;
		}
	}

	/**
	 * sina是否支持新的分享
	 */
	public boolean checkSupportNewApi(){
		// Requires an installed client, then defers to the SDK's multi-image support check.
		if(!checkSinaClientInstall() ){
			return false;
		}
		return WbSdk.supportMultiImage(m_context);
	}


	// 读取图片并压缩为jpg数据，超过大小时逐步缩小；gif直接读取原文件
	private byte[] encodeImageForWeibo(String path){
		int result_code = 20482;
		if(path != null && path.length() > 0) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, op);
			if (op.outMimeType != null && op.outMimeType.length() > 0) {
				if (op.outMimeType.equals("image/gif")) {
					byte[] data = null;
					data = CommonUtils.ReadFile(path);
					return data;
				} else {
					// The second decode loads full pixels in ARGB_8888 into the same Options
					// object, reusing it after the bounds pass.
					op.inJustDecodeBounds = false;
					op.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bitmap = BitmapFactory.decodeFile(path, op);
					if(bitmap != null && !bitmap.isRecycled()) {
						if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
							bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						}
						if(bitmap != null && !bitmap.isRecycled()) {
							byte[] data = null;
							data = ImageUtils.JpgEncode(bitmap, 90);
							if (data != null && data.length < 1024 * 490) {
								return data;
							}else if (data != null) {
								boolean isSuciess = false;
								// Each pass shrinks the current bitmap to 0.8 of each side and
								// encodes it again, so the area drops to 0.64 per pass. For
								// example, 4000x3000 goes to 3200x2400, then 2560x1920, until the
								// JPEG fits. A null encode breaks out and sets 20482.
								do {
									// Sizes are truncated to int; for example, a width of 1001
									// becomes 800.
									bitmap = MakeBmp.CreateBitmap(bitmap, (int) (bitmap.getWidth() * 0.8f), (int) (bitmap.getHeight() * 0.8f), -1.0F, 0, Bitmap.Config.ARGB_8888);
									data = ImageUtils.JpgEncode(bitmap, 90);
									if (data == null) {
										break;
									}
									if (data.length < 1024 * 490) {
										isSuciess = true;
										break;
									}
								} while (true);
								if (isSuciess) {

									return data;
								} else {
									result_code = 20482;
								}
							}
						} else {
							result_code = 20500;
						}
					} else {
						result_code = 20500;
					}
				}
			} else {
				result_code = 20500;
			}
		}else {
			result_code = 20500;
		}
		LAST_ERROR = result_code;
		return null;
	}

	/**
	 * 打印提示信息
	 * @param context
	 * @param code
	 */
	public void showErrorMessageToast(Context context, int code){
		if(context == null){
			return;
		}
		// Codes not listed here show no toast. The codes are the LAST_ERROR values that this class
		// sets on its share and bind paths.
		switch (code){
			case 20496:
				Toast.makeText(context.getApplicationContext(), "还没有安装新浪微博客户端", Toast.LENGTH_LONG).show();
				break;
			case 20500:
				Toast.makeText(context.getApplicationContext(), "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
				break;
			case 20502:
				Toast.makeText(context.getApplicationContext(), "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
				break;
			case 20501:
				Toast.makeText(context.getApplicationContext(), "URL地址出现问题。", Toast.LENGTH_LONG).show();
				break;
			case 20499:
				Toast.makeText(context.getApplicationContext(), "缩略图出现问题。", Toast.LENGTH_LONG).show();
				break;
			case 20483:
				Toast.makeText(context.getApplicationContext(), "内容不能为空。", Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * Drops callbacks and handlers, dismisses any dialog and unregisters eventListener. A bind
	 * thread still running then posts to a null bindCallback, so neither success nor fail fires.
	 * System.gc only requests a collection.
	 */
	public void clear(){
		ssoHandler = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		bindCallback = null;
		sendResponseCallback = null;
		shareHandler = null;
		EventCenter.removeListener(eventListener);
		System.gc();
	}
	
	/**
	 * Maps Weibo error_code values to this library's states, and any code not listed gives 16386.
	 * For example, 21315 gives 20488, and 20032 gives 12289, the same value used for success.
	 */
	protected int GetBlogState(int blogState)
	{
		//转换微博返回的状态码
		int state = 16386;
		switch(blogState)
		{
		case 20032:
			state = 12289;
			break;
		case 20005:
			state = 20481;
			break;
		case 20006:
			state = 20482;
			break;
		case 20008:
			state = 20483;
			break;

		case 20019:
			state = 20489;
			break;
		case 21314:
		case 21315:
		case 21316:
		case 21317:
		case 21332:
			state = 20488;
			break;
		case 20012:
		case 20013:
			state = 20484;
			break;
		case 20015:
		case 20021:
			state = 20485;
			break;
		case 20016:
			state = 20487;
			break;
		case 20020:
			state = 20486;
			break;
		default:
			break;
		}
		return state;
	}
	/**
	 * Registered in the constructor. Event 10241 with at least two arguments must carry a Boolean
	 * and an Integer, or the casts throw. Fewer arguments are reported as success with result 1.
	 */
	EventCenter.OnEventListener eventListener = new EventCenter.OnEventListener() {
		@Override
		public void onEvent(int eventID, Object[] args) {
			if (eventID == 10241) {
				if(sendResponseCallback != null){
					if(args != null && args.length > 1){
						boolean b = (Boolean)args[0];
						int result = (Integer)args[1];
						sendResponseCallback.response(b, result);
					}else {
						sendResponseCallback.response(true, 1);
					}
				}
			}
		}
	};
}
