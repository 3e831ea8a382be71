/*
 * Connects the app to QQ and Qzone in two ways: Tencent SDK calls that hand off to the installed
 * QQ client (login for binding, sharing and publishing), and direct HTTPS requests to graph.qq.com
 * made through the inherited m_net helper, whose JSON replies are parsed here. bindQzoneWithSDK
 * fills m_accessToken, m_expiresIn, m_openId and m_nickName; the cached m_openId then lets
 * getOpenid skip its own lookup in later REST calls such as GetUserInfo, SendMsg and uploadBitmap.
 * Every SDK request stores its listener in the shared uiListener field, and the hosting activity
 * must pass its results to onActivityResult so that listener is reached. Failures set the
 * inherited LAST_ERROR code and return null or false, or call a fail callback;
 * showErrorMessageToast turns some of those codes into user messages.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class QzoneBlog2 extends BaseBlog
{
	/**
	 * SDK handle created in the constructor; bindQzoneWithSDK checks it for null, and clear() sets
	 * it to null.
	 */
	private Tencent tencent;
	//发送到信息
	public static final int SEND_SUCCESS = 1001;
	/**
	 * SEND_SUCCESS, SEND_CANCEL and SEND_FAIL are the only states the share listeners below pass
	 * to sendListener.sendComplete.
	 */
	public static final int SEND_CANCEL = 1002;
	public static final int SEND_FAIL = 1003;

	/**
	 * Listener of the most recent SDK request. onActivityResult forwards results to whatever this
	 * holds, so a result for an earlier request that arrives after a new bind or share has started
	 * goes to the newer listener.
	 */
	private IUiListener uiListener;
	//QQ包名
	public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

	//分享消息监听
	private SendQQorQzoneCompletelistener sendListener;

	/**
	 * A null value makes getOpenid fetch the openid over the network. setOpenId and a successful
	 * bind fill it.
	 */
	protected String m_openId = null;
	protected String m_nickName;
	/**
	 * Profile loaded during binding, returned by getUserInfoInBlog without a request. It stays
	 * null until a bind succeeds, or if that profile fetch failed.
	 */
	protected UserInfo userInfo;

	/**
	 * Copied from BlogConfig in the constructor. consumerKey serves both as the SDK app id and as
	 * the client_id / oauth_consumer_key request parameter.
	 */
	private String consumerKey;
	private String consumerSecret;
	private String callbackUrl;
	/**
	 * Kept as a string because it is filled either from the SDK's numeric expiry, converted with
	 * "" +, or from the expires_in field of the login response.
	 */
	protected String m_expiresIn;

	/**
	 * Spinner shown while a bind runs with showDialog set. Every ending of the bind flow dismisses
	 * it and sets it back to null.
	 */
	private ProgressDialog progressDialog;
	private BindQzoneCallback bindCallback;

	/**
	 * Read again inside the bind callbacks, so changing it while a bind is running changes whether
	 * those callbacks dismiss the dialog.
	 */
	public boolean showDialog = true;
	/**
	 * Comma-separated scope passed to tencent.login. GetAuthorizeUrl asks only for upload_pic.
	 */
	public static final String PERMISS_SCOPE = "get_simple_userinfo,get_user_info,list_album,add_album,upload_pic,add_topic";


	public QzoneBlog2(Context context)
	{
		super(context);

		// This type value is copied into every UserInfo that GetUserInfo builds.
		this.m_blogType = 16;

		consumerKey = BlogConfig.QZONE_CONSUMER_KEY;
		consumerSecret = BlogConfig.QZONE_CONSUMER_SECRET;
		callbackUrl = BlogConfig.QZONE_CALLBACK_URL;
		// The SDK instance is bound to the constructor's context. Login and share calls later
		// require that context to be an Activity and check this at call time.
		tencent = Tencent.createInstance(consumerKey, m_context);
	}

	/**
	 * Receives one of the SEND_* states when an SDK share or publish finishes.
	 */
	public interface SendQQorQzoneCompletelistener
	{
		public void sendComplete(int state);
	}

	public interface SendQzoneListener
	{
		public void uploadSuccess();

		public void uploadFail();
	}

	public void setSendQQorQzoneCompletelistener(SendQQorQzoneCompletelistener listener)
	{
		sendListener = listener;
	}

	public void setOpenId(String openId)
	{
		m_openId = openId;
	}

	/**
	 * success receives the four values that the bind flow checked to be non-empty. fail is called
	 * after LAST_ERROR has been set.
	 */
	public interface BindQzoneCallback
	{
		void success(String accessToken, String expiresIn, String openid, String name);

		void fail();
	}

	public void bindQzoneWithSDK(BindQzoneCallback callback)
	{
		bindQzoneWithSDK("绑定QQ空间中...", callback);
	}

	/**
	 * Posts through the handler so that LAST_ERROR is set and fail is called on the handler's
	 * thread, not on the worker thread that caught the exception.
	 */
	private void postBindFail(Handler h)
	{
		h.post(new Runnable()
		{
			@Override
			public void run()
			{
				LAST_ERROR = 16386;
				if (bindCallback != null)
				{
					bindCallback.fail();
				}
			}
		});
	}

	/**
	 * 判断qq客户端是否安装
	 */
	public boolean checkQQClientInstall()
	{
		// A null m_context gives false without consulting Tools.
		boolean result = false;
		if (m_context != null)
		{
			result = Tools.checkApkExist(m_context, QQ_PACKAGE_NAME);
		}
		if (result)
		{
			return true;
		}
		return false;

	}

	/**
	 * 打开qq
	 */
	public void openQQ()
	{
		// getLaunchIntentForPackage returns null when QQ is not installed or has no launcher
		// entry; the null check then skips startActivity.
		PackageManager packageManager = m_context.getPackageManager();
		Intent intent = new Intent();
		try
		{
			intent = packageManager.getLaunchIntentForPackage(QQ_PACKAGE_NAME);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (intent != null)
		{
			m_context.startActivity(intent);
		}
	}

	/*
	 * 使用qzone sdk进行 qzone的绑定
	 */
	public void bindQzoneWithSDK(String title, BindQzoneCallback callback)
	{
		// Stored before the guards so the early failures and the asynchronous listener all report
		// to the same callback. A second bind replaces the callback of the first.
		bindCallback = callback;
		// These guards fail synchronously. showErrorMessageToast reports 20496 as QQ not being
		// installed.
		if (!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			if (bindCallback != null)
			{
				bindCallback.fail();
			}
			return;
		}

		//需要activity content
		if (!(m_context instanceof Activity))
		{
			// The cast to Activity in tencent.login below depends on this check.
			LAST_ERROR = 16386;
			if (bindCallback != null)
			{
				bindCallback.fail();
			}
			return;
		}

		if (tencent != null)
		{
			// Any earlier spinner is dismissed first so that a repeated bind does not leave one on
			// screen.
			if (showDialog)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				progressDialog = ProgressDialog.show(m_context, "", title);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			uiListener = null;
			// onCancel and onError clean up and fail on the calling thread. onComplete moves the
			// work to a new thread because GetUserInfo makes a network request.
			uiListener = new IUiListener()
			{

				@Override
				public void onCancel()
				{
					//取消
					if (showDialog)
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					LAST_ERROR = 20497;
					if (bindCallback != null)
					{
						bindCallback.fail();
					}
				}

				@Override
				public void onComplete(final Object response)
				{
					// Created on the thread that runs onComplete, so the Runnables posted below
					// run on that thread's looper instead of the worker.
					final Handler h = new Handler();
					Thread t = new Thread()
					{
						public void run()
						{
							try
							{
								// The SDK's stored session is preferred only when all three values
								// are present and the expiry is above zero. Otherwise the response
								// is read as JSON, and getString throws JSONException for any
								// missing key, which ends in postBindFail.
								if (tencent.getAccessToken() != null
										&& tencent.getAccessToken().length() > 0
										&& tencent.getOpenId() != null
										&& tencent.getOpenId().length() > 0
										&& tencent.getExpiresIn() > 0)
								{
									m_accessToken = tencent.getAccessToken();
									m_expiresIn = "" + tencent.getExpiresIn();
									m_openId = tencent.getOpenId();
								}
								else
								{
									JSONObject json = (JSONObject)response;
									m_accessToken = json.getString("access_token");
									m_expiresIn = json.getString("expires_in");
									m_openId = json.getString("openid");
								}

								// GetUserInfo sees the m_openId just set, so getOpenid returns it
								// without a request. The fallback nickname "qzone" keeps a failed
								// profile fetch from failing the bind.
								userInfo = GetUserInfo();
								if (userInfo != null)
								{
									m_nickName = userInfo.m_nickname;
								}
								else
								{
									m_nickName = "qzone";
								}

								// Success needs all four fields non-empty and a callback. The
								// session is then written back into the SDK so that later share
								// calls use the same token.
								h.post(new Runnable()
								{

									@Override
									public void run()
									{
										if (m_accessToken != null && m_accessToken.length() > 0 && m_expiresIn != null && m_expiresIn.length() > 0
												&& m_openId != null && m_openId.length() > 0 && m_nickName != null && m_nickName.length() > 0
												&& bindCallback != null)
										{
											tencent.setOpenId(m_openId);
											tencent.setAccessToken(m_accessToken, m_expiresIn + "");
											bindCallback.success(m_accessToken, m_expiresIn, m_openId, m_nickName);
										}
										else
										{
											LAST_ERROR = 16386;
											if (bindCallback != null)
											{
												bindCallback.fail();
											}
										}
									}
								});

							}
							catch (JSONException e)
							{
								e.printStackTrace();
								postBindFail(h);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								postBindFail(h);
							}
							finally
							{
								// Runs whether parsing succeeded or failed, after the result has
								// been posted, so the spinner goes away in every outcome of the
								// worker.
								if (showDialog && progressDialog != null)
								{
									progressDialog.dismiss();
									progressDialog = null;
								}
							}
						}
					};
					t.start();
				}

				@Override
				public void onError(UiError error)
				{
					if (showDialog)
					{
						if (progressDialog != null)
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
					LAST_ERROR = 16386;
					if (bindCallback != null)
					{
						bindCallback.fail();
					}
				}
			};
			// The login result reaches uiListener only through onActivityResult.
			tencent.login((Activity)m_context, PERMISS_SCOPE, uiListener);
		}
		else
		{
			// Reached when tencent is null, for example after clear().
			LAST_ERROR = 16386;
			if (bindCallback != null)
			{
				bindCallback.fail();
			}
		}
	}


	/// ///////////////////////////////////////////////////////////////////////////////QZone API/////////////////////////////////////////////////////////////////////////////////////
	protected String getOpenid(String token)
	{
		// The token argument is only used when no openid is cached. The me endpoint answers in a
		// wrapped form; the JSON between the first '(' and the last ')' is parsed. For example,
		// callback( {"openid":"A1"} ); yields  {"openid":"A1"} , JSONTokener skips the spaces, and
		// "A1" is cached and returned.
		if (m_openId == null)
		{
			String openidUrl = "https://graph.qq.com/oauth2.0/me?access_token=" + Encode(token);
			byte[] openBs = dataOf(m_net.HttpGet(openidUrl));
			String openIdInfo = Tools.networkResponseToString(openBs);

			//如果获取到的openIdInfo不为空
			if (openIdInfo != null && openIdInfo.length() > 0)
			{
				//QZone返回的openId格式为 callback( {"client_id":"YOUR_APPID","openid":"YOUR_OPENID"} );
				//是为了从中取得合法的json字符串。
				//从括号中取出json。要考虑下返回内容的长度大于最小值(13个字符)
				int jsonStart = openIdInfo.indexOf('(');
				int jsonEnd = openIdInfo.lastIndexOf(')');

				// Replies of 13 characters or fewer, or without both brackets, fall through to the
				// generic 16386 failure.
				if (openIdInfo.length() > 13 && jsonStart >= 0 && jsonEnd > 0)
				{
					openIdInfo = openIdInfo.substring(jsonStart + 1, jsonEnd);
					JSONObject jo = null;
					try
					{
						jo = (JSONObject)new JSONTokener(openIdInfo).nextValue();
						// A reply carrying "ret" is an error; its code is mapped by GetBlogState
						// and nothing is cached.
						if (jo.has("ret"))
						{
							LAST_ERROR = GetBlogState(jo.getInt("ret"));
							return null;
						}
						m_openId = jo.getString("openid");
						return m_openId;
					}
					catch (Throwable e)
					{
						e.printStackTrace();
					}
				}
			}
			LAST_ERROR = 16386;
			return null;
		}
		else
		{
			return m_openId;
		}
	}

	@Override
	public String GetAuthorizeUrl()
	{
		// response_type=token puts the token in the fragment of the redirect URL, which DecodeUrl
		// reads. client_id is encoded, while callbackUrl is appended as stored.
		StringBuilder sb = new StringBuilder();

		sb.append("https://openmobile.qq.com/oauth2.0/m_authorize?");
		sb.append("response_type=token");
		sb.append("&display=mobile");
		sb.append("&scope=upload_pic");
		sb.append("&client_id=");
		sb.append(Encode(consumerKey));
		sb.append("&redirect_uri=");
		sb.append(callbackUrl);

		return sb.toString();
	}

	/**
	 * Only URLs that begin with callbackUrl are decoded, and only the part after the first '#'.
	 * For example, callbackUrl + "#access_token=T&expires_in=3600" passes
	 * "access_token=T&expires_in=3600" to DecodeParams. Anything else returns null.
	 */
	public Bundle DecodeUrl(String url)
	{
		Bundle bundle = null;
		if (url != null && url.startsWith(callbackUrl))
		{
			String str = url;
			String[] arr = str.split("#");
			if (arr.length >= 2)
			{
				bundle = BaseBlog.DecodeParams(arr[1]);
			}
		}
		return bundle;
	}

	public UserInfo getUserInfoInBlog()
	{
		return userInfo;
	}

	@Override
	public UserInfo GetUserInfo()
	{
		// getOpenid may make its own request before this one when m_openId is null; the bind flow
		// calls this method from a worker thread.
		String urlString = "https://graph.qq.com/user/get_user_info?access_token=" + Encode(GetAccessToken()) + "&oauth_consumer_key=" + Encode(consumerKey) + "&openid=" + Encode(getOpenid(GetAccessToken()));
		byte[] bytes = dataOf(m_net.HttpGet(urlString));
		String str = Tools.networkResponseToString(bytes);

		if (str != null && !str.equals(""))
		{
			JSONObject jo = null;
			try
			{
				jo = (JSONObject)new JSONTokener(str).nextValue();
				// A missing "ret" throws, is caught, and yields 16386. A nonzero ret is mapped
				// through GetBlogState instead.
				int errcode = jo.getInt("ret");
				if (errcode != 0)
				{
					LAST_ERROR = GetBlogState(jo.getInt("ret"));
					return null;
				}
				UserInfo userInfo = new UserInfo();
				// m_id is always left empty; the user's id is kept in m_openId instead.
				userInfo.m_id = "";
				userInfo.m_nickname = jo.getString("nickname");
				userInfo.m_headUrl = jo.getString("figureurl_2");
				userInfo.m_headUrl2 = jo.getString("figureurl_qq_2");
				userInfo.m_blogType = m_blogType;
				return userInfo;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		LAST_ERROR = 16386;
		return null;
	}

	@Override
	public IdolInfos GetIdolList(int pageIndex, int pageCount)
	{
		return null;
	}

	/**
	 * Maps a fixed set of server ret values to 20488 and every other value to 16386. For example,
	 * 100014 gives 20488, and 1 gives 16386.
	 */
	protected int GetBlogState(int state)
	{
		switch (state)
		{
			case -23:
			case 100007:
			case 100013:
			case 100014:
			case 100015:
			case 100016:
				return 20488;
		}
		return 16386;
	}

	@Override
	public String SendMsg(String message, String imgPath, Float lon, Float lat)
	{
		// A null message is sent as the photo description "test".
		if (message == null)
		{
			message = "test";
		}
		// Key, token and openid go through Encode; photodesc and the coordinates are added as
		// given, with lon as x and lat as y.
		HashMap<String, String> sArray = new HashMap<String, String>();
		sArray.put("oauth_consumer_key", Encode(consumerKey));
		sArray.put("access_token", Encode(GetAccessToken()));
		sArray.put("openid", Encode(getOpenid(GetAccessToken())));
		sArray.put("photodesc", message);
		if (lon != null && lat != null)
		{
			sArray.put("x", lon.toString());
			sArray.put("y", lat.toString());
		}

		ArrayList<NetCore2.FormData> fileArrays;
		// With no imgPath the post is sent without a picture part. Otherwise the form entry
		// carries the path in m_data and the name derived from it by GetSubFileName.
		if (imgPath != null)
		{
			fileArrays = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData f = new NetCore2.FormData();
			f.m_name = "picture";
			f.m_filename = NetCore2.GetSubFileName(imgPath);
			f.m_data = imgPath;
			fileArrays.add(f);
		}
		else
		{
			fileArrays = null;
		}

		byte[] bytes = dataOf(m_net.HttpPost("https://graph.qq.com/photo/upload_pic", sArray, fileArrays));
		String str = Tools.networkResponseToString(bytes);

		if (str != null && !str.equals(""))
		{
			try
			{
				JSONObject jo = null;
				jo = (JSONObject)new JSONTokener(str).nextValue();
				// ret 0 returns the raw JSON body. A nonzero ret sets LAST_ERROR from
				// GetBlogState, and a body that cannot be parsed falls through to 16386.
				if (jo.getInt("ret") != 0)
				{
					LAST_ERROR = GetBlogState(jo.getInt("ret"));
					if (LAST_ERROR == 12289)
					{
						return str;
					}
					return null;
				}
				return str;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		LAST_ERROR = 16386;
		return null;
	}

	@Override
	public boolean SetCallbackParams(Bundle bundle)
	{
		// The return value depends only on m_accessToken afterwards, so a null bundle still gives
		// true if a token was already held. An empty token is reset to null.
		if (bundle != null)
		{
			SetAccessToken(bundle.getString("access_token"));
			SetExpiresIn(bundle.getString("expires_in"));
		}

		if (m_accessToken != null && !m_accessToken.equals(""))
		{
			return true;
		}
		else
		{
			m_accessToken = null;
			return false;
		}
	}

	/**
	 * Shares imgUrl through sendToPublicQzone as a local image (type 1), so it must name an
	 * existing file. The boolean result is dropped, leaving failures only in LAST_ERROR.
	 */
	public void SendMsgWithSDK(String summary, String imgUrl, String localPath, String appName, SendQzoneListener listener)
	{
		sendToPublicQzone(1, imgUrl);
	}

	/**
	 * <p>
	 *
	 * @param summary 分享的内容
	 * @param imgUrl  网络图片地址,如果该地址是空可以直接传入一张默认图片。
	 * @param appName 显示该分享消息的appname
	 * @param imgpath 点击该消息的跳转链接
	 */
	public void SendMsgWithSDK(String summary, String imgUrl, String webUrl, String appName, String imgpath, SendQzoneListener listener)
	{
		// imgpath is passed in sendToQzone's link slot, which is its last parameter.
		sendToQzone(summary, imgUrl, appName, imgpath);
	}

	public void SendMsgWithSDK2(String summary, String imgUrl, String webUrl, String appName, String imgpath, SendQzoneListener listener)
	{
		sendToQzone(summary, imgUrl, appName, imgpath);
	}

	/**
	 * Same upload as SendMsg, but with the fixed description "upload", an optional albumid and no
	 * coordinates.
	 */
	public String uploadBitmap(String fileName, String qzoneAlbumId)
	{
		HashMap<String, String> sArray = new HashMap<String, String>();
		sArray.put("oauth_consumer_key", Encode(consumerKey));
		sArray.put("access_token", Encode(GetAccessToken()));
		sArray.put("openid", Encode(getOpenid(GetAccessToken())));
		sArray.put("photodesc", "upload");
		if (qzoneAlbumId != null && qzoneAlbumId.length() > 0)
		{
			sArray.put("albumid", qzoneAlbumId);
		}

		ArrayList<NetCore2.FormData> fileArrays;
		if (fileName != null)
		{
			fileArrays = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData f = new NetCore2.FormData();
			f.m_name = "picture";
			f.m_filename = NetCore2.GetSubFileName(fileName);
			f.m_data = fileName;
			fileArrays.add(f);
		}
		else
		{
			fileArrays = null;
		}

		byte[] bytes = dataOf(m_net.HttpPost("https://graph.qq.com/photo/upload_pic", sArray, fileArrays));
		String str = Tools.networkResponseToString(bytes);

		if (str != null && !str.equals(""))
		{
			try
			{
				JSONObject jo = null;
				jo = (JSONObject)new JSONTokener(str).nextValue();
				if (jo.getInt("ret") != 0)
				{
					LAST_ERROR = GetBlogState(jo.getInt("ret"));
					if (LAST_ERROR == 12289)
					{
						return str;
					}
					return null;
				}
				return str;
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}

		LAST_ERROR = 16386;
		return null;

	}

	/**
	 * Filled by parseAlbumList; type holds the album's priv value.
	 */
	public class Album
	{
		public String albumid;//专辑id
		public String name;//专辑名
		public String picnum;//专辑大小
		public String type;//专辑类型
	}

	/**
	 * 根据专辑name 查找专辑，不存在时创建一个专辑  然后返回专辑id
	 *
	 * @throws JSONException
	 */
	public String creatQzoneAlbum(String name, String token, String pf, String openId) throws JSONException
	{
		// Finds the first album whose name matches case-insensitively, and creates one if there is
		// none. It returns null if the list fetch or the create request returns null, or if the
		// create reply lacks albumid. Parse errors in the list, or a create reply that is not
		// JSON, throw JSONException to the caller.
		String id = null;
		//list_album拿到专辑列表
		String result = getQzoneAlbumList(token, pf, openId);
		if (result != null)
		{
			ArrayList<Album> array = parseAlbumList(result);
			for (int i = 0; i < array.size(); i++)
			{
				Album album = array.get(i);
				if (album.name.equalsIgnoreCase(name))
				{
					id = album.albumid;
					break;
				}
			}
			if (id == null)
			{
				String re = creatAlbum(name, token, pf, openId);
				if (re == null)
				{
					return null;
				}
				JSONObject obj = new JSONObject(re);
				try
				{
					id = obj.getString("albumid");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return id;
	}

	//add_album   http post 方式
	public String creatAlbum(String name, String token, String pf, String openId)
	{
		// pf is sent as oauth_consumer_key. The raw response body is returned unparsed for
		// creatQzoneAlbum to read.
		HashMap<String, String> sArray = new HashMap<String, String>();
		sArray.put("oauth_consumer_key", Encode(pf));
		sArray.put("access_token", Encode(token));
		sArray.put("openid", Encode(openId));
		sArray.put("format", "json");//返回json
		sArray.put("albumname", name);
		sArray.put("albumdesc", "来自" + name);
		sArray.put("priv", "1");

		byte[] bytes = dataOf(m_net.HttpPost("https://graph.qq.com/photo/add_album", sArray, null));
		return Tools.networkResponseToString(bytes);
	}

	//list_album   http get 方式
	public String getQzoneAlbumList(String token, String pf, String openId)
	{
		// Returns the raw body; parseAlbumList turns it into Album objects.
		String statusesUrl = "https://graph.qq.com/photo/list_album?access_token=" + Encode(token) + "&oauth_consumer_key=" + Encode(pf) + "&openid=" + Encode(openId) + "&format=json";
		byte[] bytes = dataOf(m_net.HttpGet(statusesUrl));
		return Tools.networkResponseToString(bytes);
	}

	/**
	 * 解析返回来的相册数组
	 *
	 * @throws JSONException
	 */
	public ArrayList<Album> parseAlbumList(String result) throws JSONException
	{
		ArrayList<QzoneBlog2.Album> array = null;
		// A missing "album" array, or any entry lacking one of the four fields, throws and fails
		// the whole parse. An empty array gives an empty list.
		JSONObject json = new JSONObject(result);
		JSONArray jsonarray = json.getJSONArray("album");
		array = new ArrayList<Album>();
		for (int i = 0; i < jsonarray.length(); i++)
		{
			JSONObject album = jsonarray.getJSONObject(i);
			QzoneBlog2.Album A = new QzoneBlog2.Album();
			A.albumid = album.getString("albumid");
			A.name = album.getString("name");
			A.picnum = album.getString("picnum");
			A.type = album.getString("priv");
			array.add(A);
		}
		return array;
	}

	/// ///////////////////////////////////////////////////////////////////////////////QZone SDK API/////////////////////////////////////////////////////////////////////////////////////

	/**
	 * <p>
	 *
	 * @param summary 分享的内容
	 * @param imgUrl  网络图片地址，如果该地址为空，可以直接传入一张默认图片。
	 * @param webUrl  点击该消息的跳转链接
	 * @param appName 显示该分享消息的appname
	 */
	public boolean sendToQzone(String summary, String imgUrl, String appName, String webUrl)
	{
		// True means the request was handed to the SDK. The outcome arrives later through
		// sendListener; false means a guard failed and LAST_ERROR says which.
		if (!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			return false;
		}
		//需要activity content
		if (!(m_context instanceof Activity))
		{
			LAST_ERROR = 16386;
			return false;
		}

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		//分享的标题。
		String title = " ";
		// An empty appName leaves the title as a single space.
		if (appName != null && appName.length() > 0)
		{
			title = "来自" + appName + "的分享";
		}
		params.putString("title", title);
		//分享的消息摘要。
		params.putString("summary", summary);
		//需要跳转的链接。URL字符串。这条分享消息被好友点击后的跳转URL。
		if (webUrl != null && webUrl.length() > 0)
		{
			// Without a webUrl the image URL doubles as the click target.
			params.putString("targetUrl", webUrl);
		}
		else
		{
			params.putString("targetUrl", imgUrl);
		}

		//分享的图片URL。
		ArrayList<String> imgArr = new ArrayList<String>();
		// imgUrl is added even when null.
		imgArr.add(imgUrl);
		params.putStringArrayList("imageUrl", imgArr);


		uiListener = null;
		// onError shows the SDK's message and detail in a toast, then reports SEND_FAIL.
		// onComplete reports success only when the response has ret 0 and m_context is set.
		// onCancel reports SEND_CANCEL.
		uiListener = new IUiListener()
		{
			public void onError(UiError e)
			{
				if (m_context != null)
				{
					String error = "errorMsg:" + e.errorMessage
							+ "errorDetail:" + e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_FAIL);
				}

			}

			public void onComplete(Object o)
			{
				int ret = -1;
				// ret stays -1 when the key is absent, which is reported as SEND_FAIL.
				JSONObject obj = (JSONObject)o;
				try
				{
					ret = obj.getInt("ret");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (ret == 0 && m_context != null)
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_SUCCESS);
					}
				}
				else
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}

			public void onCancel()
			{
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_CANCEL);
				}
			}
		};
		tencent.shareToQzone((Activity)m_context, params, uiListener);
		return true;
	}

	/**
	 * 更新Qzone状态
	 *
	 * @param summary 分享的内容
	 * @param imgUrl  网络图片地址，如果该地址为空，可以直接传入一张默认图片。
	 * @param webUrl  点击该消息的跳转链接
	 * @param appName 显示该分享消息的appname
	 */

	public boolean sendToQzone2(String summary, String imgUrl, String appName, String webUrl)
	{
		// Unlike sendToQzone, this requires webUrl (failing with 20501) and uses appName unchanged
		// as the title.
		if (!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			return false;
		}
		if (webUrl == null || webUrl.length() <= 0)
		{
			LAST_ERROR = 20501;
			return false;
		}
		//需要activity content
		if (!(m_context instanceof Activity))
		{
			LAST_ERROR = 16386;
			return false;
		}

		final Bundle params = new Bundle();

		params.putInt("req_type", 1);
		//分享的标题。
		String title = " ";
		if (appName != null && appName.length() > 0)
		{
			title = appName;
		}
		params.putString("title", title);
		//分享的消息摘要。
		params.putString("summary", summary);
		//需要跳转的链接。URL字符串。这条分享消息被好友点击后的跳转URL。
		params.putString("targetUrl", webUrl);

		//分享的图片URL。
		ArrayList<String> imgArr = new ArrayList<String>();
		imgArr.add(imgUrl);
		params.putStringArrayList("imageUrl", imgArr);

		uiListener = null;
		// Same outcome handling as in sendToQzone.
		uiListener = new IUiListener()
		{
			public void onError(UiError e)
			{
				if (m_context != null)
				{
					String error = "errorMsg:" + e.errorMessage
							+ "errorDetail:" + e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_FAIL);
				}

			}

			public void onComplete(Object o)
			{
				int ret = -1;
				JSONObject obj = (JSONObject)o;
				try
				{
					ret = obj.getInt("ret");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (ret == 0 && m_context != null)
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_SUCCESS);
					}
				}
				else
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}

			public void onCancel()
			{
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_CANCEL);
				}
			}
		};
		tencent.shareToQzone((Activity)m_context, params, uiListener);
		return true;
	}

	/**
	 * shareType 0 sends shareData as text, 1 as a local image path and 2 as a local video path.
	 * Types 1 and 2 first check the file exists, using codes 20500 and 20502. Any other shareType
	 * publishes with an empty bundle.
	 */
	public boolean sendToPublicQzone(int shareType, String shareData)
	{
		if (!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			return false;
		}
		if (shareData == null || shareData.length() <= 0)
		{
			LAST_ERROR = 20483;
			return false;
		}

		//需要activity content
		if (!(m_context instanceof Activity))
		{
			LAST_ERROR = 16386;
			return false;
		}

		final Bundle params = new Bundle();
		switch (shareType)
		{
			case 0: //文字
				params.putInt("req_type", 3);
				params.putString("summary", shareData);
				break;
			case 1: //本地图片
			{
				File file = new File(shareData);				//图片不存在
				if (!file.exists())
				{
					LAST_ERROR = 20500;
					return false;
				}
				params.putInt("req_type", 3);
				ArrayList<String> imgArr = new ArrayList<String>();
				imgArr.add(shareData);
				params.putStringArrayList("imageUrl", imgArr);
				break;
			}
			case 2: //videoPath 类型String 表示分享的本地视频路径。
			{
				File file = new File(shareData);
				if (!file.exists())
				{
					//视频不存在
					LAST_ERROR = 20502;
					return false;
				}
				params.putInt("req_type", 4);
				params.putString("videoPath", shareData);
				break;
			}
		}
		uiListener = null;
		uiListener = new IUiListener()
		{
			public void onError(UiError e)
			{
				if (m_context != null)
				{
					String error = "errorMsg:" + e.errorMessage
							+ "errorDetail:" + e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_FAIL);
				}

			}

			public void onComplete(Object o)
			{
				int ret = -1;
				JSONObject obj = (JSONObject)o;
				try
				{
					ret = obj.getInt("ret");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (ret == 0 && m_context != null)
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_SUCCESS);
					}
				}
				else
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}

			public void onCancel()
			{
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_CANCEL);
				}
			}
		};
		// Uses publishToQzone, unlike the share methods above, which use shareToQzone.
		tencent.publishToQzone((Activity)m_context, params, uiListener);

		return true;
	}

	//分享本地图片到QQ
	public boolean sendToQQ(String imagePath)
	{
		// Shares one local image to QQ chat under the imageLocalUrl key; the file must already
		// exist.
		if (!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			return false;
		}

		//需要检测图片是否存在。
		if (imagePath == null || imagePath.length() < 0 || !(new File(imagePath).exists()))
		{
			LAST_ERROR = 20500;
			return false;
		}

		//需要activity content
		if (!(m_context instanceof Activity))
		{
			LAST_ERROR = 16386;
			return false;
		}

		final Bundle params = new Bundle();

		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", imagePath);


		uiListener = null;
		// Same outcome handling as the other share listeners.
		uiListener = new IUiListener()
		{
			public void onError(UiError e)
			{
				if (m_context != null)
				{
					String error = "errorMsg:" + e.errorMessage
							+ "errorDetail:" + e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_FAIL);
				}

			}

			public void onComplete(Object o)
			{
				int ret = -1;
				JSONObject obj = (JSONObject)o;
				try
				{
					ret = obj.getInt("ret");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (ret == 0 && m_context != null)
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_SUCCESS);
					}
				}
				else
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}

			public void onCancel()
			{
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_CANCEL);
				}
			}
		};
		tencent.shareToQQ((Activity)m_context, params, uiListener);
		return true;
	}

	//分享网络图片或者本地图片到QQ
	public boolean sendUrlToQQ(String imageUrl, String title, String summary, String targetUrl)
	{

		if (!Tools.checkApkExist(m_context, QQ_PACKAGE_NAME))
		{
			LAST_ERROR = 20496;
			return false;
		}
		//需要activity content
		if (!(m_context instanceof Activity))
		{
			LAST_ERROR = 16386;
			return false;
		}

		final Bundle params = new Bundle();

		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);

		// Values beginning with "http", which includes https, are sent as a network image and
		// anything else as a local path. Null or empty sends no image, while title, summary and
		// targetUrl are put in as given, even when null.
		if (imageUrl != null && imageUrl.length() > 0)
		{
			if (imageUrl.startsWith("http"))
			{
				params.putString("imageUrl", imageUrl);
			}
			else
			{
				params.putString("imageLocalUrl", imageUrl);
			}
		}


		uiListener = null;
		// Same outcome handling as the other share listeners.
		uiListener = new IUiListener()
		{
			public void onError(UiError e)
			{
				if (m_context != null)
				{
					String error = "errorMsg:" + e.errorMessage
							+ "errorDetail:" + e.errorDetail;
					Toast.makeText(m_context.getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_FAIL);
				}

			}

			public void onComplete(Object o)
			{
				int ret = -1;
				JSONObject obj = (JSONObject)o;
				try
				{
					ret = obj.getInt("ret");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				if (ret == 0 && m_context != null)
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_SUCCESS);
					}
				}
				else
				{
					if (sendListener != null)
					{
						sendListener.sendComplete(SEND_FAIL);
					}
				}
			}

			public void onCancel()
			{
				if (sendListener != null)
				{
					sendListener.sendComplete(SEND_CANCEL);
				}
			}
		};
		tencent.shareToQQ((Activity)m_context, params, uiListener);
		return true;
	}

	/**
	 * 需在activity的onActivityResult（）方法中调用，否则SDK内部的监听不会生效
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the three listed request codes are forwarded, and always with the current
		// uiListener, so the request started last receives the result.
		switch (requestCode)
		{
			case 10103:
			case 10104:
			case 11101:
				break;
			default:
				return;
		}
		Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
	}


	/**
	 * Codes without a case here, such as 16386 or 20488, show no toast.
	 */
	public void showErrorMessageToast(Context context, int bindError)
	{
		if (context == null)
		{
			return;
		}
		switch (bindError)
		{
			case 20496:
				Toast.makeText(context.getApplicationContext(), "还没有安装手机QQ，需要安装后才能分享。", Toast.LENGTH_LONG).show();
				break;
			case 20499:
				Toast.makeText(context.getApplicationContext(), "缩略图出现问题。", Toast.LENGTH_LONG).show();
				break;
			case 20500:
				Toast.makeText(context.getApplicationContext(), "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
				break;
			case 20483:
				Toast.makeText(context.getApplicationContext(), "内容不能为空。", Toast.LENGTH_LONG).show();
				break;
			case 20501:
				Toast.makeText(context.getApplicationContext(), "URL地址出现问题。", Toast.LENGTH_LONG).show();
				break;
			case 20502:
				Toast.makeText(context.getApplicationContext(), "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * Dismisses the spinner and drops the SDK handle and both callbacks; uiListener and the cached
	 * session fields are kept. Later binds take the tencent-is-null failure branch.
	 */
	public void clear()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}

		tencent=null;
		bindCallback = null;
		sendListener = null;
		System.gc();
	}
}
