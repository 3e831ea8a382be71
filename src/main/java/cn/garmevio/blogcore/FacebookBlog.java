/*
 * Wraps Facebook login, Graph API requests and Facebook SDK share dialogs behind the BaseBlog
 * interface. Binding starts at the URL from GetAuthorizeUrl. onActivityResult then reads the token
 * from the result Intent through SetCallbackParams, fetches the profile with GetUserInfo on a
 * worker thread, and reports through BindFacebookCallback on the thread that created its Handler.
 * GetUserInfo, SendMsg and GetIdolList block on HTTP and record Graph failures in LAST_ERROR
 * through GetBlogState. The three send...BySDK methods register a fresh callback with the one
 * CallbackManager, so the hosting Activity must forward its results to onActivityResult before any
 * FaceBookSendCompleteCallback fires; showErrorMessageToast turns the LAST_ERROR values they set
 * into messages.
 */
package cn.garmevio.blogcore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.garmevio.tianutils.NetCore2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FacebookBlog extends BaseBlog
{
	/**
	 * State values that the share callbacks pass as the first argument of
	 * FaceBookSendCompleteCallback.sendComplete: success, user cancel, or SDK error.
	 */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_FAIL = 2;
	
	/**
	 * The key is URL-decoded before it goes into the authorize URL; callbackUrl is both the
	 * redirect_uri sent there and the prefix DecodeUrl requires.
	 */
	private String consumerKey = BlogConfig.FACEBOOK_CONSUMER_KEY;
	private String consumerSecret = BlogConfig.FACEBOOK_CONSUMER_SECRET;
	private String callbackUrl = BlogConfig.FACEBOOK_CALLBACK_URL;

    /**
     * Package name that Tools.checkApkExist looks for before any share dialog is shown; when it is
     * absent the send methods set LAST_ERROR to 20496 and return false.
     */
    public static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";

    /**
     * shareDialog and shareCallback are replaced on every send call, while callbackManager is
     * created once in the constructor and shared by all dialogs until clear nulls it.
     */
    private ShareDialog shareDialog;	////facebook分享
    private FacebookCallback<Sharer.Result> shareCallback;
    private CallbackManager callbackManager;

    /**
     * Shown only while onActivityResult fetches the profile during binding; it is dismissed on the
     * Handler's thread.
     */
    private ProgressDialog progressDialog;	////网络等待提示框
    private BindFacebookCallback bindFacebookCallback;	////facebook绑定自己写的回调函数

	/**
	 * Set by the binding worker thread from the fetched profile and passed to
	 * BindFacebookCallback.success together with userId.
	 */
	protected String m_userName;

	/**
	 * Also overwritten by every successful GetUserInfo call, not only during binding.
	 */
	private String userId;	////用户id
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	public String getUserId()
	{
		return userId;
	}

	/**
	 * Holds the Graph "error.message" of the last SendMsg that failed; a later successful send
	 * leaves it in place.
	 */
	private String sendErrorMessage;
    /**
     * One-shot: SendMsg sends it as "tags" and then nulls it, so it applies only to the next post.
     */
    private String atPeople;	////@人

    /**
     * 设置Facebook绑定成功与否的回调函数
     */
    public void setBindFacebookCallback(BindFacebookCallback c)
    {
        bindFacebookCallback = null;
        bindFacebookCallback = c;
    }

    public void setAtPeople(String users)
    {
        this.atPeople = users;
    }

    /***
     * Facebook构造函数
     */
	public FacebookBlog(Context context)
	{
		super(context);
        // 32 is the value onActivityResult matches against the "_BLOG_TYPE_" extra, and it is
        // copied into every UserInfo this class builds.
        m_blogType = 32;
        // The SDK is initialised with the application context before the CallbackManager is
        // created, so the instance does not hold on to an Activity through the SDK.
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
	}

	@Override
	public String GetAuthorizeUrl()
	{
		// response_type=token asks for the token in the redirect's fragment, which is what
		// DecodeUrl splits on; the scope requests publish_actions.
		String url = "https://www.facebook.com/dialog/oauth?client_id=" + URLDecoder.decode(consumerKey) + "&redirect_uri=" + callbackUrl + "&response_type=token&scope=publish_actions";

        Log.i("FacebookBlog","authorize:" + url);
		return (url);
	}

	/**
	 * Returns null unless the URL starts with callbackUrl and contains '#'. For
	 * "<callbackUrl>#access_token=abc&expires_in=3600", the text between the first and second '#'
	 * goes to BaseBlog.DecodeParams.
	 */
	public Bundle DecodeUrl(String url)
	{
        Log.i("FacebookBlog","decode url:" + url);

        if(url != null && url.startsWith(callbackUrl))
        {
            String[] urls = url.split("#");
            if(urls != null && urls.length >= 2)
            {
                return(BaseBlog.DecodeParams(urls[1]));
            }
        }

        return null;
	}
	
	@Override
	public boolean SetCallbackParams(Bundle bundle)
	{
		// A null bundle skips the setters, so the token already stored is what gets checked below.
		if(bundle != null)
		{
			SetAccessToken(bundle.getString("access_token"));
			SetExpiresIn(bundle.getString("expires_in"));
		}

		// An empty token is treated as missing and reset to null, so callers see false and no
		// half-set token.
		if (m_accessToken == null || m_accessToken.equals(""))
		{
			m_accessToken = null;
			return (false);
		}

		return (true);
	}

	@Override
	public UserInfo GetUserInfo()
	{
		// The stored token is appended as-is, and the profile comes back as JSON from the "me"
		// endpoint.
		String urlStr = "https://graph.facebook.com/me?access_token="+ GetAccessToken();
		NetCore2.NetMsg msg = m_net.HttpGet(urlStr);
		String ret = Tools.networkResponseToString(msg);

        if(ret != null && !ret.equals(""))
        {
            try
            {
                JSONTokener jsonParser = new JSONTokener(ret);
                JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
                if(jsonObj.has("error"))
                {
                    // A Graph error object makes the method return null with LAST_ERROR set from
                    // the mapped "error.code".
                    LAST_ERROR = GetBlogState(jsonObj.getJSONObject("error").getInt("code"));
                }
                else
                {
                    UserInfo out = new UserInfo();

                    out.m_blogType = m_blogType;
                    // getString throws when "id", "name" or "link" is missing; the catch below
                    // then sets LAST_ERROR to 16386 and null is returned.
                    out.m_id = jsonObj.getString("id");
                    setUserId(jsonObj.getString("id"));
                    out.m_name = jsonObj.getString("name");
                    // The profile "link" field is used as the head URL.
                    out.m_headUrl = jsonObj.getString("link");

                    return(out);
                }
            }
            catch(Throwable e)
            {
                Log.e("FacebookBlog", "JsonException", e);
                LAST_ERROR = 16386;
            }
        }
        else
        {
            LAST_ERROR = 16386;
        }


		return (null);
	}

	@Override
	public String SendMsg(String content, String path, Float longitude, Float latitude)
	{
		if(content == null)
        {
            // A null message is replaced with the literal "facebook", so the post always carries
            // text.
            content = "facebook";
        }
		
		String url = "https://graph.facebook.com/me/photos";
		HashMap<String, String> params = new HashMap<String, String>();	
		// The stored token is URL-decoded before it is sent as a form field.
		params.put("access_token", URLDecoder.decode(GetAccessToken()));
		params.put("message", content);
        if (atPeople != null && atPeople.length() > 0)
        {
            params.put("tags", atPeople);
            atPeople = null;
        }

		ArrayList<NetCore2.FormData> formDataList = new ArrayList<NetCore2.FormData>();
		NetCore2.FormData temp;

		//// 添加照片部分
		if(path != null)
		{
			// With a path, the file goes as the multipart "source" part, named by
			// NetCore2.GetSubFileName; without one, only the text fields are posted.
			temp = new NetCore2.FormData();
			temp.m_name = "source";
			temp.m_data = path;
			temp.m_filename = NetCore2.GetSubFileName(path);
			formDataList.add(temp);
		}

		NetCore2 net = new NetCore2();
		NetCore2.NetMsg msg = net.HttpPost(url, params, formDataList);
		String ret = null;
		if(msg != null)
		{
		    ret = Tools.networkResponseToString(msg);

            if(ret != null && !ret.equals(""))
            {
                try
                {
                    JSONTokener jsonParser = new JSONTokener(ret);
                    JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
                    // On a Graph error the method returns null and keeps the message for
                    // getSendErrorMessage; otherwise the raw JSON response string is returned.
                    if(jsonObj.has("error"))
                    {
                        int errorCode = jsonObj.getJSONObject("error").getInt("code");
                        sendErrorMessage = jsonObj.getJSONObject("error").getString("message");
                        LAST_ERROR = GetBlogState(errorCode);
                        ret = null;
                    }
                }
                catch(Throwable e)
                {
                    // A response that is not JSON is returned unchanged, and LAST_ERROR is not
                    // touched.
                    e.printStackTrace();
                }
            }
		}
		else
        {
            // Only a null network message sets 16386 here; an empty response body returns the
            // empty string.
            LAST_ERROR = 16386;
        }

		return (ret);
	}

    public String getSendErrorMessage()
    {
        return(sendErrorMessage);
    }
	
	@Override
	public IdolInfos GetIdolList(int page, int pageLimit)
	{
		IdolInfos out = null;
		// The request asks for at most pageLimit friends, with picture data embedded in each
		// entry.
		String urlStr = "https://graph.facebook.com/me/friends?fields=id,first_name,name,username,picture&limit=" + pageLimit + "&access_token=" + GetAccessToken();
		NetCore2 net = new NetCore2();
		NetCore2.NetMsg msg = net.HttpGet(urlStr);
		String ret = Tools.networkResponseToString(msg);
		Log.i("FacebookBlog","friednsInfo:" + ret);
        // An empty response returns null without setting LAST_ERROR.
        if(ret != null && !ret.equals(""))
        {
            try
            {
                JSONTokener jsonParser = new JSONTokener(ret);
                JSONObject jsonObj = (JSONObject)jsonParser.nextValue();
                if(jsonObj.has("error"))
                {
                    LAST_ERROR = GetBlogState(jsonObj.getJSONObject("error").getInt("code"));
                }
                else
                {
                    out = new IdolInfos();

                    out.m_infos = new ArrayList<UserInfo>();
                    // Every entry must have id, name, username and picture.data.url; one missing
                    // field throws, and the whole result becomes null instead of a partial list.
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    for(int i = 0; i < jsonArray.length(); i ++)
                    {
                        UserInfo userInfo = new UserInfo();
                        JSONObject data = (JSONObject)jsonArray.get(i);
                        userInfo.m_id = data.getString("id");
                        userInfo.m_name = data.getString("name");
                        userInfo.m_nickname = data.getString("username");
                        userInfo.m_headUrl = data.getJSONObject("picture").getJSONObject("data").getString("url");
                        userInfo.m_blogType = m_blogType;
                        out.m_infos.add(userInfo);
                        Log.i("FacebookBlog","id:" + userInfo.m_id + "name:" + userInfo.m_name + "nickName:" + userInfo.m_nickname + "headUrl" + userInfo.m_headUrl);
                    }
                }
            }
            catch(Throwable e)
            {
                Log.e("FacebookBlog", "JsonObject", e);
                out = null;
            }
        }

		return out;
	}

    /***
     * Facebook的回调函数
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data, int wRequestCode)
    {
        // A result counts as a bind result only when the request code equals wRequestCode, the
        // result code is 12289 and the "_BLOG_TYPE_" extra is 32. Every other result goes to
        // callbackManager, which delivers share-dialog outcomes to the registered shareCallback.
        if(requestCode == wRequestCode && resultCode == 12289 && data.getIntExtra("_BLOG_TYPE_", 0) == 32)
        {
            //// 回调失败的话，走一般的绑定回调
            if(!SetCallbackParams(data.getExtras()))
            {
                LAST_ERROR = 16386;
                if(bindFacebookCallback != null)
                {
                    bindFacebookCallback.fail();
                }
                return;
            }

            //// 回调成功的话，取出用户id后，再走绑定回调
            if(progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(m_context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("绑定中...");
            progressDialog.show();

            // The Handler binds to the calling thread's Looper, so the posted Runnable below runs
            // dialog and callback code back on that thread, not on the worker.
            final Handler handler = new Handler();
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // GetUserInfo makes a blocking HTTP request, so it runs on the worker thread.
                    // On failure it returns null, and userId and m_userName are cleared.
                    final UserInfo tmpUserInfo = GetUserInfo();

                    if(tmpUserInfo != null)
                    {
                        userId = tmpUserInfo.m_id;
                        m_userName = tmpUserInfo.m_name;
                    }
                    else
                    {
                        userId = null;
                        m_userName = null;
                    }

                    // Reporting is posted back so the ProgressDialog is dismissed and
                    // BindFacebookCallback runs on the Handler's thread.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(progressDialog != null)
                            {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                            // Success needs a non-empty token, userId and name. With no callback
                            // registered this branch only sets LAST_ERROR.
                            if(m_accessToken == null || m_accessToken.length() <= 0 || userId == null || userId.length() <= 0 || m_userName == null || m_userName.length() <= 0 || bindFacebookCallback == null)
                            {
                                LAST_ERROR = 16386;

                                ////自己的回调
                                if(bindFacebookCallback != null)
                                {
                                    bindFacebookCallback.fail();
                                }
                            }else{
                                ////自己的回调
                                if(bindFacebookCallback != null)
                                {
                                    bindFacebookCallback.success(m_accessToken, userId, m_userName);
                                }
                            }
                        }
                    });
                }
            });
            t.start();
        }else{

            if(callbackManager != null)
            {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 调用FacebookSDK发送图片
     * @param showPic 待发送的图片
     * @param f FacebookBlog的回调接口
     */
    public boolean sendPhotoToFacebookBySDK(Bitmap showPic, final FaceBookSendCompleteCallback f)
    {
        // A null or recycled bitmap is rejected with LAST_ERROR 20500 before any SDK object is
        // built.
        if(showPic != null && !showPic.isRecycled())
        {
            //// 释放掉原来的callback对象，重新实例化一个
            shareCallback = null;
            // A new callback that captures f is built for each call, so only the latest send's f
            // receives the dialog's result.
            shareCallback = new FacebookCallback<Sharer.Result>(){
                @Override
                public void onError(FacebookException error)
                {
                    if(f != null)
                    {
                        f.sendComplete(RESULT_FAIL, error.toString());
                    }
                }

                @Override
                public void onSuccess(Sharer.Result result)
                {
                    if(f != null)
                    {
                        f.sendComplete(RESULT_SUCCESS, null);
                    }
                }

                @Override
                public void onCancel()
                {
                    if(f != null)
                    {
                        f.sendComplete(RESULT_CANCEL, null);
                    }
                }
            };

            // m_context must be an Activity; any other Context makes this cast throw
            // ClassCastException.
            shareDialog = new ShareDialog((Activity)m_context);
            // Results reach shareCallback only when the Activity forwards onActivityResult here
            // and the call falls through to callbackManager.
            shareDialog.registerCallback(callbackManager, shareCallback);
            SharePhoto photo = new SharePhoto.Builder().setBitmap(showPic).build();
            ArrayList<SharePhoto> list = new ArrayList<>();
            list.add(photo);
            SharePhotoContent content = new SharePhotoContent.Builder().setPhotos(list).build();

            // The install check comes before canShow, so a missing app always reports 20496, even
            // if the dialog could be shown.
            if(Tools.checkApkExist(m_context, FACEBOOK_PACKAGE_NAME))
            {
                if(ShareDialog.canShow(SharePhotoContent.class))
                {
                    shareDialog.show(content);
                    return true;
                }
                //// 无法显示分享对话框
                else
                {
                    //// 释放callback对象
                    shareCallback = null;
                    // The SDK can't show a photo dialog here; the callback is dropped and 16386 is
                    // reported.
                    LAST_ERROR = 16386;
                }
                return false;
            }
            //// 没有安装facebook客户端
            else
            {
                LAST_ERROR = 20496;
                return false;
            }
        }
        else
        {
            LAST_ERROR = 20500;
            return false;
        }
    }

    /**
     * 调用FacebookSDK发送URL
     * @param title 标题
     * @param description 描述
     * @param url URL地址
     * @param f FacebookBlog的回调接口
     */
    public boolean sendUrlToFacebookBySDK(String title, String description, String url, final FaceBookSendCompleteCallback f)
    {
        // Title and URL are required and the description may be null; a failed check reports
        // 20483.
        if(url != null && url.length() > 0 && title != null && title.length() > 0)
        {
            //// 释放掉原来的callback对象，重新实例化一个
            shareCallback = null;
            shareCallback = new FacebookCallback<Sharer.Result>(){
                @Override
                public void onError(FacebookException error)
                {
                    if(f != null)
                    {
                        f.sendComplete(RESULT_FAIL, error.toString());
                    }
                }

                @Override
                public void onSuccess(Sharer.Result result)
                {
                    if(f != null)
                    {
                        f.sendComplete(RESULT_SUCCESS, null);
                    }
                }

                @Override
                public void onCancel()
                {
                    if(f != null)
                    {
                        f.sendComplete(RESULT_CANCEL, null);
                    }
                }
            };

            shareDialog = new ShareDialog((Activity)m_context);
            shareDialog.registerCallback(callbackManager, shareCallback);

            // The URL is only parsed with Uri.parse, not validated, before it goes into the link
            // content.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setContentUrl(Uri.parse(url)).build();

            if(Tools.checkApkExist(m_context, FACEBOOK_PACKAGE_NAME))
            {
                if(ShareDialog.canShow(ShareLinkContent.class))
                {
                    shareDialog.show(content);
                    return true;
                }
                //// 无法显示分享对话框
                else
                {
                    //// 释放掉callback对象
                    shareCallback = null;
                    // The SDK can't show a link dialog, so the callback is dropped and 16386 is
                    // reported.
                    LAST_ERROR = 16386;
                }
                return false;
            }
            ////没有安装facebook客户端
            else
            {
                LAST_ERROR = 20496;
                return false;
            }
        }
        else
        {
            LAST_ERROR = 20483;
            return false;
        }
    }

    /**
     * 调用FacebookSDK发送视频
     * @param videoPath 待发送的视频路径
     * @param f FacebookBlog的回调接口
     */
    public boolean sendVideoToFacebookBySDK(String videoPath, final FaceBookSendCompleteCallback f)
    {
        // An empty path and a missing file both report 20502, so callers can't tell them apart.
        if(videoPath != null && videoPath.length() > 0)
        {
            File file = new File(videoPath);
            if(file.exists())
            {
                //// 释放掉原来的callback对象，重新实例化一个
                shareCallback = null;
                shareCallback = new FacebookCallback<Sharer.Result>(){
                    @Override
                    public void onError(FacebookException error)
                    {
                        if(f != null)
                        {
                            f.sendComplete(RESULT_FAIL, error.toString());
                        }
                    }

                    @Override
                    public void onSuccess(Sharer.Result result)
                    {
                        if(f != null)
                        {
                            f.sendComplete(RESULT_SUCCESS, null);
                        }
                    }

                    @Override
                    public void onCancel()
                    {
                        if(f != null)
                        {
                            f.sendComplete(RESULT_CANCEL, null);
                        }
                    }
                };

                shareDialog = new ShareDialog((Activity)m_context);
                shareDialog.registerCallback(callbackManager, shareCallback);
                // The existence check above uses the raw path, while the SDK gets the Uri that
                // Tools.decodePath builds from it.
                ShareVideo video = new ShareVideo.Builder().setLocalUrl(Tools.decodePath(videoPath)).build();
                ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();

                if(Tools.checkApkExist(m_context, FACEBOOK_PACKAGE_NAME))
                {
                    if(ShareDialog.canShow(ShareVideoContent.class))
                    {
                        shareDialog.show(content);
                        return true;
                    }
                    //// 无法显示分享对话框
                    else
                    {
                        //// 释放callback对象
                        shareCallback = null;
                        LAST_ERROR = 16386;
                    }
                    return false;
                }
                //// 没有安装facebook客户端
                else
                {
                    LAST_ERROR = 20496;
                    return false;
                }
            }
            else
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
    }


    /**
     * 显示Toast错误提示
     */
    public void showErrorMessageToast(Context c, int errorCode)
    {
        // With no context no toast is shown.
        if(c == null)
        {
            return;
        }

        // Codes without a case here, such as 16385, 20488 and 20489 from GetBlogState, show
        // nothing. The application context keeps the toast from holding an Activity.
        switch(errorCode)
        {
            case 16386:
                Toast.makeText(c.getApplicationContext(), "唤起Facebook客户端失败，请确认Facebook处于启动状态后再重试发送。", Toast.LENGTH_LONG).show();
                break;
            case 20496:
                Toast.makeText(c.getApplicationContext(), "还没有安装Facebook客户端，需要安装后才能分享。", Toast.LENGTH_LONG).show();
                break;
            case 20502:
                Toast.makeText(c.getApplicationContext(), "视频不存在，请检查视频路径。", Toast.LENGTH_LONG).show();
                break;
            case 20499:
                Toast.makeText(c.getApplicationContext(), "缩略图出现问题。", Toast.LENGTH_LONG).show();
                break;
            case 20501:
                Toast.makeText(c.getApplicationContext(), "URL地址出现问题。", Toast.LENGTH_LONG).show();
                break;
            case 20500:
                Toast.makeText(c.getApplicationContext(), "图片不存在，请检查图片路径。", Toast.LENGTH_LONG).show();
                break;
			case 20483:
				Toast.makeText(c.getApplicationContext(), "内容不能为空。", Toast.LENGTH_LONG).show();
				break;
        }
    }

    //// 释放一下资源
    public void clear()
    {
        if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        bindFacebookCallback = null;
        // After clear, onActivityResult no longer forwards non-bind results, because the
        // constructor is the only place that creates callbackManager.
        callbackManager = null;
        shareCallback = null;
        // System.gc is only a hint to the runtime; it does not force a collection.
        System.gc();
    }

    /**
     * Facebook的错误码转换
     */
    public int GetBlogState(int facebookErrorCode)
    {
        // Maps a Graph "error.code" to a LAST_ERROR value. For example, 190 gives 20488, 2500
        // gives 16385, and any unlisted code such as 100 falls through to 16386.
        switch(facebookErrorCode)
        {
            case 2500:
                return	16385;

            case 21315:
            case 21314:
            case 190:
            case 21332:
            case 21317:
                return	20488;

            case 506:
                return 20489;
        }

        return 16386;
    }

    /**
     * The second argument is filled only on failure, with the FacebookException's toString;
     * success and cancel pass null.
     */
    public interface FaceBookSendCompleteCallback
    {
        void			sendComplete(int state, String fbPostId);
    }

    /**
     * success receives a token, user id and name that are all non-empty; fail is called when the
     * token is rejected or the profile fetch leaves any of them missing.
     */
    public interface BindFacebookCallback
    {
        void			success(String token, String userId, String userName);
        void			fail();
    }
}
