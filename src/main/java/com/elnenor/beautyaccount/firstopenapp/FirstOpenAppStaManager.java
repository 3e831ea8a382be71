/*
 * Reports the first app open and the first login to a backend, and fetches a stored first-open
 * record. firstOpenApp and firstLogin check a SharedPreferences flag and, while it is unset, call
 * sendFirstOpen, which picks the OkHttp client, fixes the first-open timestamp and hands off to
 * postFirstOpen for a signed JSON POST. Only a server reply with code 200 or 50239 sets the flag,
 * so each call before that sends again. The static appContext must be set by one of those two
 * entry points before any flag or time is read; getFirstOpenAppTime sends a signed GET and answers
 * through CallBack.
 */
package com.elnenor.beautyaccount.firstopenapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beautyaccount.LoginConstant;
import com.elnenor.beautyaccount.UrlEncryption;
import com.elnenor.beautyaccount.firstopenapp.bean.FirstOpenApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstOpenAppStaManager {

	/**
	 * Every host passes through BackendConfig.url; requests choose DEBUG_HOST or HOST by
	 * LoginConstant.isDebug, while DEVELOP_HOST only seeds the initial values of getTimeUrl and
	 * url.
	 */
	public static final String DEBUG_HOST  = app.config.BackendConfig.url("http://member-dev.example/");
	public static final String HOST = app.config.BackendConfig.url("https://openapi.example/");
	public static final String DEVELOP_HOST = app.config.BackendConfig.url("http://192.168.4.101:18001/");

	//查询首次打开app时间 GET
	public static final String GET_TIME_SERVICE = "services/member/getFirstTimeInfo";

	//   增加或者更新首次打开app时间 POST
	public static final String ADD_TIME_SERVICE = "services/member/addOrUpdateFirstTimeInfo";

	/**
	 * Cached by the first firstLogin or firstOpenApp call; readFlag, saveFlag, readTime and
	 * saveTime all dereference it, so they need one of those calls to have run first.
	 */
	private static Context appContext;

	public static final String USER_FIRST_LOGIN = "userFirstLogin";
	/**
	 * Shared by every request; a client passed to firstLogin or firstOpenApp replaces it for all
	 * later requests, including getFirstOpenAppTime.
	 */
	public static OkHttpClient sOkHttpClient;
	public static final String TAG = FirstOpenAppStaManager.class.getSimpleName();

	/**
	 * Both are rebuilt from the debug-or-formal host on each request, so these initial values are
	 * overwritten before this class sends anything.
	 */
	public static String getTimeUrl = DEVELOP_HOST + GET_TIME_SERVICE;
	public static String url = DEVELOP_HOST + ADD_TIME_SERVICE;

	public static void firstLogin(Context context, String appName, String version, String isEnc,
								  String deviceMark, @NonNull Long userId, @Nullable OkHttpClient okHttpClient) {
		// deviceMark is not checked here; a null value reaches postFirstOpen, where
		// TextUtils.isEmpty leaves the device fields out.
		if (context == null || appName == null || version == null || isEnc == null) {
			return;
		}
		Log.i(TAG, "firstLogin: ");
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}

		// readFlag yields false until a successful POST for the LOGIN action has been recorded, so
		// every call until then posts again.
		Boolean isFirstLogin = readFlag(USER_FIRST_LOGIN);
		if (!isFirstLogin) {
			sendFirstOpen(context, appName, version, isEnc, deviceMark, userId, okHttpClient, Action.LOGIN);
		}
	}


	public static void firstOpenApp(Context context, String appName, String version, String isEnc,
									@Nullable Long userId, @Nullable OkHttpClient okHttpClient) {
		// An empty deviceMark makes postFirstOpen omit device and deviceMark from both the
		// signature and the body.
		firstOpenApp(context, appName, version, isEnc, "", userId, okHttpClient);
	}

	public static void firstOpenApp(Context context, String appName, String version, String isEnc,
									String deviceMark, @Nullable Long userId, @Nullable OkHttpClient okHttpClient) {
		if (context == null || appName == null || version == null || isEnc == null || deviceMark == null) {
			return;
		}
		Log.i(TAG, "firstOpenApp: ");
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		Boolean isFirstOpenApp = readFlag(KEY_FIRST_OPEN_APP);
		if (!isFirstOpenApp) {
			sendFirstOpen(context, appName, version, isEnc, deviceMark, userId, okHttpClient, Action.OPEN_APP);
		}
	}

	private static final String KEY_FIRST_OPEN_APP = "userFirstOpenApp";
	private static final String SP_FIRST_OPEN_APP = "firstOpenApp";

	private static Boolean readFlag(String key) {
		SharedPreferences sharedPreferences;
		// Flags live in separate preference files for debug and formal builds, so switching
		// LoginConstant.isDebug starts from unset flags; timestamps use SP_FIRST_OPEN_APP in both
		// modes.
		String spName = LoginConstant.isDebug ? "firstOpenAppDebug" : "firstOpenAppFormal";
		sharedPreferences = appContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(key, false);
	}

	private static void saveFlag(String key, Boolean value) {
		String spName = LoginConstant.isDebug ? "firstOpenAppDebug" : "firstOpenAppFormal";
		SharedPreferences sharedPreferences = appContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putBoolean(key, value);
		// apply writes to disk asynchronously, but the new value is visible to readFlag at once.
		edit.apply();
	}

	private static void initHttpClient() {
		// Built lazily on first need, with 10-second connect, write and read timeouts.
		OkHttpClient okhttpClient = new OkHttpClient.Builder()
				.connectTimeout(10000, TimeUnit.MILLISECONDS)
				.writeTimeout(10000, TimeUnit.MILLISECONDS)
				.readTimeout(10000, TimeUnit.MILLISECONDS)
				.build();
		sOkHttpClient = okhttpClient;
	}

	//获取第一次打开app的时间
	public static String getFirstOpenAppTime(@NonNull Long userId, String projectName, final CallBack callBack) {
		// The sign covers userId and projectName as strings, matching the values placed unencoded
		// in the query below; the result comes only through callBack on OkHttp's callback thread,
		// and the method always returns null.
		HashMap<String, Object> params = new HashMap<>();
		params.put("userId", String.valueOf(userId));
		params.put("projectName", projectName);
		String sign = UrlEncryption.getUrl(params);
		final String host = LoginConstant.isDebug ? DEBUG_HOST : HOST;
		getTimeUrl = host + GET_TIME_SERVICE;
		Request request = new Request.Builder()
				.url(app.config.BackendConfig.url(getTimeUrl + "?" + "userId=" + userId + "&projectName=" + projectName + "&sign=" + sign))
				.get()
				.build();
		if (sOkHttpClient == null) {
			initHttpClient();
		}
		Log.i("getFirstOpenAppTime", "getFirstOpenAppTime: " + getTimeUrl + "?" + "userId=" + userId + "&projectName=" + projectName + "&sign=" + sign);
		sOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callBack.onFailure(e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// Failure is reported when the HTTP status is not 200, when the body's own
					// code is not 200 (passing the server msg), or on a JSON or read error.
					if (response.code() == 200 ) {
						String string = response.body().string();
						if(string != null) {
							Log.i("getFirstOpenAppTime", "onResponse:    responseString" + string);
							JSONObject jsonObject = new JSONObject(string);
							// optInt gives 0 when "code" is missing, which falls into the failure
							// branch.
							int code = jsonObject.optInt("code");
							if(code == 200){
								// The opt getters fill missing fields with 0 or an empty string
								// instead of throwing.
								JSONObject data = jsonObject.optJSONObject("data");
								int id = data.optInt("id");
								String deviceMark = data.optString("deviceMark");
								long userId = data.optLong("userId");
								long firstTime = data.optLong("firstTime");
								long updateTime = data.optLong("updateTime");
								String projectName = data.optString("projectName");
								String appName = data.optString("appName");
								FirstOpenApp firstOpenApp = new FirstOpenApp();
								firstOpenApp.setId(id);
								firstOpenApp.setDeviceMark(deviceMark);
								firstOpenApp.setUserId(userId);
								firstOpenApp.setFirstTime(firstTime);
								firstOpenApp.setUpdateTime(updateTime);
								firstOpenApp.setProjectName(projectName);
								firstOpenApp.setAppName(appName);
								Log.i("getFirstOpenAppTime", "onResponse:       firstOpenApp" + firstOpenApp);
								callBack.onResponse(firstOpenApp);
							}else {
								String msg = jsonObject.optString("msg");
								callBack.onFailure(msg);
							}
						} else {
							callBack.onFailure("response.body()为空");
						}
					} else {
						// Only this branch closes explicitly; body().string() consumes and closes
						// the body in the success path.
						response.close();
						callBack.onFailure("网络请求失败");
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
					callBack.onFailure(e.getMessage());
				}
			}
		});
		return null;
	}

	private static void sendFirstOpen(Context context, String appName, String version, String isEnc, String deviceMark, @Nullable Long userId, OkHttpClient okHttpClient, Action action) {
		// A caller-supplied client always wins and becomes the shared one; otherwise the existing
		// shared client is reused or a default is built.
		if (okHttpClient != null) {
			sOkHttpClient = okHttpClient;
		} else {
			if (sOkHttpClient == null) {
				initHttpClient();
			}
		}
		Long firstOpenTime = System.currentTimeMillis();
		// readTime returns 0 when nothing is stored, so the time of the first send attempt is
		// saved and reused afterwards, and both actions share it. Example: a first open at 1000
		// fails, then a login at 5000 still posts ctime 1000.
		if(readTime(KEY_FIRST_OPEN_APP_TIME) == 0){
			saveTime(KEY_FIRST_OPEN_APP_TIME, firstOpenTime);
		}else {
			firstOpenTime = readTime(KEY_FIRST_OPEN_APP_TIME);
		}
		String system = "android";
		postFirstOpen(appName, version, system, firstOpenTime, isEnc, deviceMark, userId, action);
	}

	//保存首次打开app的时间戳
	private static void saveTime(String key, Long value) {
		SharedPreferences sharedPreferences = appContext.getSharedPreferences(SP_FIRST_OPEN_APP, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putLong(key, value);
		edit.apply();
	}

	//读取首次打开app的时间戳
	private static Long readTime(String key) {
		SharedPreferences sharedPreferences;
		sharedPreferences = appContext.getSharedPreferences(SP_FIRST_OPEN_APP, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(key, 0);
	}

	private static final String KEY_FIRST_OPEN_APP_TIME = "userFirstOpenApptIME";

	/**
	 * Signs the same fields the body carries, with ctime and userId as strings, then adds the
	 * signature as "sign"; the send is asynchronous and errors are only logged.
	 */
	private static void postFirstOpen(String appName, String version, String osType, Long ctime, String isEnc,
									  String deviceMark, @Nullable Long userId, final Action action) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("appName", appName);
		if (!TextUtils.isEmpty(deviceMark)) {
			params.put("device", deviceMark);
			params.put("deviceMark", deviceMark);
		}
		params.put("version", version);
		params.put("osType", osType);
		params.put("ctime", String.valueOf(ctime));
		params.put("isEnc", isEnc);
		if (userId != null) {
			params.put("userId", String.valueOf(userId));
		}
		String sign = UrlEncryption.getUrl(params);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appName", appName);
			if (!TextUtils.isEmpty(deviceMark)) {
				jsonObject.put("device", deviceMark);
				jsonObject.put("deviceMark", deviceMark);
			}
			jsonObject.put("version", version);
			jsonObject.put("osType", osType);
			// The body holds ctime and userId as JSON numbers, while the signature above used
			// their string forms.
			jsonObject.put("ctime", ctime);
			jsonObject.put("isEnc", isEnc);
			if (userId != null) {
				jsonObject.put("userId", userId);
			}
			jsonObject.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "firstOpenApp:      jsonObject:" + jsonObject.toString());


		final String host = LoginConstant.isDebug ? DEBUG_HOST : HOST;
		url = host + ADD_TIME_SERVICE;
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8")
				, jsonObject.toString());
		final Request request = new Request.Builder()
				.url(app.config.BackendConfig.url(url))
				.post(requestBody)
				.build();
		sOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, "onFailure: ", e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					if (response.code() == 200) {
						String responseString = response.body().string();
						Log.i(TAG, "onResponse: " + responseString);
						if (responseString != null) {
							JSONObject jsonObject = new JSONObject(responseString);
							int code = jsonObject.optInt("code");
							// Codes 200 and 50239 both mark the action done so later calls skip
							// it; any other code, a non-200 HTTP status or a network error leaves
							// the flag unset and the next call retries.
							if (code == 200) {
								switch (action) {
									case OPEN_APP:
										saveFlag(KEY_FIRST_OPEN_APP, true);
										break;
									case LOGIN:
										saveFlag(USER_FIRST_LOGIN, true);
										break;
									default:
										break;
								}
							} else if (code == 50239) {
								switch (action) {
									case OPEN_APP:
										saveFlag(KEY_FIRST_OPEN_APP, true);
										break;
									case LOGIN:
										saveFlag(USER_FIRST_LOGIN, true);
										break;
									default:
										break;
								}
								Log.e(TAG, "onResponse: code:" + code + "\tmsg:" + jsonObject.optString("msg"));
							} else {
								Log.e(TAG, "onResponse: code:" + code + "\tmsg:" + jsonObject.optString("msg"));
							}
						}
					} else {
						response.close();
					}
				} catch (JSONException | IOException e) {
					e.printStackTrace();
					Log.e(TAG, "onResponse: ", e);
				}
			}
		});
	}

	/**
	 * Implemented by callers of getFirstOpenAppTime; its methods run on OkHttp's background
	 * thread, so UI work must be moved to the main thread.
	 */
	public interface CallBack {
		void onResponse(FirstOpenApp firstOpenApp);
		void onFailure(String msg);
	}

	/**
	 * Chooses which flag postFirstOpen sets once the server accepts the send.
	 */
	public enum Action {
		OPEN_APP,
		LOGIN
	}
}
