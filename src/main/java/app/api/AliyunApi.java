/*
 * Wraps the app's server calls for upload credentials, profile data, the address list and device
 * reporting. getAliyunConfig and getMqttAliyunConfig add user_id and access_token to the caller's
 * param. They reuse credentials from UserPrefs or AliyunTokenStore while all six values are
 * present and unexpired, and otherwise fetch them through the upload-token endpoint and save them
 * to the same store. They then ask the file-name endpoint for upload info with that same param.
 * String endpoints go through postSignedRequest, which wraps the param in a signed envelope. The
 * profile methods run Retrofit calls synchronously with execute() and save what they receive into
 * UserPrefs, AppCache or SayHiManager, so every method here blocks its calling thread.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationManagerCompat;

import app.dialog.AppCache;
import app.social.common.dialog.DeviceInfo;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.aliyun.AliyunUploadInfo;
import com.elnenor.socialitylib.aliyun.BaseOssResult;
import com.elnenor.socialitylib.aliyun.OssResult;
import com.elnenor.socialitylib.bean.BaseModel;
import com.elnenor.socialitylib.bean.friendfieldinfo.FriendFieldInfo;
import com.elnenor.socialitylib.bean.mine.MineInfo;
import com.elnenor.socialitylib.bean.register.AppSideUserInfo;
import com.elnenor.socialitylib.bean.register.RegisterBannerInfo;
import com.elnenor.socialitylib.eventbus.EventId;
import com.elnenor.socialitylib.eventbus.EventMessage;
import com.elnenor.socialitylib.mqttchat.AliyunTokenStore;
import com.elnenor.socialitylib.sayhi.SayHiManager;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Description: 阿里云api
 */
public class AliyunApi {
    /**
     * Each endpoint is a two-element array: index 0 is the full URL and index 1 the HTTP method,
     * both handed to postSignedRequest.
     */
    private static final String[] uploadTokenUrl = new String[]{ApiConfig.baseUrl + "?r=1.8.0/common/aliyun/get-upload-token", "POST"};
    private static final String[] uploadFileNameUrl = new String[]{ApiConfig.baseUrl + "?r=1.8.0/common/aliyun/get-upload-file-name", "POST"};
    private static final String[] uploadStatusUrl = new String[]{ApiConfig.baseUrl + "common/AliyunUploadStatus", "GET"};
    /**
     * 更新或添加地址列表
     */
    private static final String[] addressListUrl = new String[]{ApiConfig.baseUrl + "?r=1.8.0/user/address-list/add-or-update-address-list", "POST"};

    /**
     * 获取上传配置 - 缓存中获取
     */
    public static OssResult getAliyunConfigFromCache(Context context) {
        // Each stored value goes into the same OssResult field that requestAliyunConfig fills from
        // the matching server key. So bucketName carries the access key id, objectKey the secret,
        // endpoint2 the security token, remark the expiration, accessUrl the bucket name and token
        // the endpoint.
        OssResult result = new OssResult("");
        result.bucketName = UserPrefs.getAccessKeyId(context);
        result.objectKey = UserPrefs.getAccessKeySecret(context);
        result.endpoint2 = UserPrefs.getSecurityToken(context);
        result.remark = UserPrefs.getExpiration(context);
        result.accessUrl = UserPrefs.getBucketName(context);
        result.token = UserPrefs.getEndpoint(context);
        return result;
    }

    /**
     * 获取上传配置 - 缓存中获取
     */
    public static OssResult getAliyunConfigFromMqtt(Context context) {
        // Uses the same field mapping as getAliyunConfigFromCache, but reads from
        // AliyunTokenStore, which requestMqttAliyunConfig fills.
        OssResult result = new OssResult("");
        result.bucketName = AliyunTokenStore.getAccessKeyId(context);
        result.objectKey = AliyunTokenStore.getAccessKeySecret(context);
        result.endpoint2 = AliyunTokenStore.getSecurityToken(context);
        result.remark = AliyunTokenStore.getExpiration(context);
        result.accessUrl = AliyunTokenStore.getBucketName(context);
        result.token = AliyunTokenStore.getEndpoint(context);
        return result;
    }

    /**
     * 检查阿里云文件上传配置信息是否有效
     */
    public static boolean hasCachedAliyunConfig(Context context) {
        // All six values must be non-empty. If any one is missing, getAliyunConfig requests a
        // fresh set from the server instead of reusing this one.
        if (TextUtils.isEmpty(UserPrefs.getAccessKeyId(context))
                || TextUtils.isEmpty(UserPrefs.getAccessKeySecret(context))
                || TextUtils.isEmpty(UserPrefs.getExpiration(context))
                || TextUtils.isEmpty(UserPrefs.getSecurityToken(context))
                || TextUtils.isEmpty(UserPrefs.getBucketName(context))
                || TextUtils.isEmpty(UserPrefs.getEndpoint(context))) {
            return false;
        }
        String expirationStr = UserPrefs.getExpiration(context);
        long current = System.currentTimeMillis();
        // The stored expiration string is parsed by ViewUtils.parseTime and compared with the
        // current clock. A time equal to now counts as expired, so the credentials are valid only
        // strictly before that moment.
        long expire = ViewUtils.parseTime(expirationStr);
        return current < expire;
    }

    /**
     * 检查MQTT存储中的阿里云配置信息是否有效
     */
    public static boolean hasMqttAliyunConfig(Context context) {
        // Same check as hasCachedAliyunConfig, but against AliyunTokenStore, so the two stores
        // expire and refresh independently.
        if (TextUtils.isEmpty(AliyunTokenStore.getAccessKeyId(context))
                || TextUtils.isEmpty(AliyunTokenStore.getAccessKeySecret(context))
                || TextUtils.isEmpty(AliyunTokenStore.getExpiration(context))
                || TextUtils.isEmpty(AliyunTokenStore.getSecurityToken(context))
                || TextUtils.isEmpty(AliyunTokenStore.getBucketName(context))
                || TextUtils.isEmpty(AliyunTokenStore.getEndpoint(context))) {
            return false;
        }
        String expirationStr = AliyunTokenStore.getExpiration(context);
        long current = System.currentTimeMillis();
        long expire = ViewUtils.parseTime(expirationStr);
        return current < expire;
    }

    /**
     * 获取上传信息
     */
    private static AliyunUploadInfo parseUploadInfo(JSONObject param) {
        // The param already carries user_id and access_token, added by the caller. An empty
        // response, or a response whose data field is empty, yields null, and that makes the whole
        // config call return null.
        String infoJson = postSignedRequest(uploadFileNameUrl[0], param, uploadFileNameUrl[1]);
        if (TextUtils.isEmpty(infoJson)) {
            return null;
        }
        AliyunUploadInfo info = new AliyunUploadInfo(infoJson);
        if (TextUtils.isEmpty(info.data)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(info.data);
            if (jsonObject.has("domain")) {
                info.domain = jsonObject.getString("domain");
            }
            if (jsonObject.has("fileNames")) {
                JSONArray callbackArray = jsonObject.getJSONArray("fileNames");
                int size = callbackArray.length();
                // The loop stops at the first empty entry, so later entries are not added. For
                // example, ["a.jpg", "", "b.jpg"] leaves only "a.jpg" in fileNames. The fileUrls
                // loop below follows the same rule.
                for (int i = 0; i < size; i++) {
                    String item = callbackArray.optString(i);
                    if (TextUtils.isEmpty(item)) {
                        break;
                    }
                    info.fileNames.add(item);
                }
            }
            if (jsonObject.has("fileUrls")) {
                JSONArray callbackArray = jsonObject.getJSONArray("fileUrls");
                int size = callbackArray.length();
                for (int i = 0; i < size; i++) {
                    String item = callbackArray.optString(i);
                    if (TextUtils.isEmpty(item)) {
                        break;
                    }
                    info.fileUrls.add(item);
                }
            }
            // thumbConfigs is optional, and within it sizeA and sizeB are read only when present.
            // Otherwise the thumb sizes keep whatever AliyunUploadInfo set at construction.
            if (jsonObject.has("thumbConfigs")) {
                JSONObject thumbConfigs = jsonObject.getJSONObject("thumbConfigs");
                if (thumbConfigs.has("sizeA")) {
                    info.thumbSizeA = thumbConfigs.getString("sizeA");
                }
                if (thumbConfigs.has("sizeB")) {
                    info.thumbSizeB = thumbConfigs.getString("sizeB");
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 获取阿里云文件上传配置信息
     */
    public static OssResult getAliyunConfig(JSONObject param, Context context) {
        try {
            // This mutates the caller's JSONObject. The same object is then sent to both the token
            // endpoint and the file-name endpoint, so both requests carry the user's id and token.
            // A failed put is only printed and the request still goes out.
            param.put("user_id",  UserPrefs.getUserId(context));
            param.put("access_token",  UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OssResult ossResult;
        // 检查本地配置是否有效
        if (hasCachedAliyunConfig(context)) {
           ossResult = getAliyunConfigFromCache(context);
        } else {
            ossResult = requestAliyunConfig(param, context);
        }
        // A null credential result skips the file-name request. When credentials exist but upload
        // info fails, the method also returns null, so any non-null result always has its callback
        // set.
        if (ossResult != null) {
            // 设置阿里云文件上传信息
            AliyunUploadInfo uploadInfo = parseUploadInfo(param);
            if (uploadInfo == null) {
                return null;
            }
            ossResult.callback = uploadInfo;
        }
        return ossResult;
    }

    /**
     * 获取上传配置 - 从网络更新
     */
    private static OssResult requestAliyunConfig(JSONObject param, Context context) {
        OssResult ossResult = null;
        // Fetches a fresh credential set. Each field is saved to UserPrefs as soon as it is read,
        // so the next hasCachedAliyunConfig check can reuse it.
        String json = postSignedRequest(uploadTokenUrl[0], param, uploadTokenUrl[1]);
        if (!TextUtils.isEmpty(json)) {
            OssResult result = new OssResult(json);
            try {
                // An empty data field returns null. Keys missing from data leave both the result
                // field and the stored preference unchanged, so the stored set can mix new values
                // with older ones.
                if (!TextUtils.isEmpty(result.data)) {
                    JSONObject jsonObject = new JSONObject(result.data);
                    if (jsonObject.has("accessKeyId")) {
                        result.bucketName = jsonObject.getString("accessKeyId");
                        UserPrefs.setAccessKeyId(context, result.bucketName);
                    }
                    if (jsonObject.has("accessKeySecret")) {
                        result.objectKey = jsonObject.getString("accessKeySecret");
                        UserPrefs.setAccessKeySecret(context, result.objectKey);
                    }
                    if (jsonObject.has("securityToken")) {
                        result.endpoint2 = jsonObject.getString("securityToken");
                        UserPrefs.setSecurityToken(context, result.endpoint2);
                    }
                    if (jsonObject.has("expiration")) {
                        result.remark = jsonObject.getString("expiration");
                        UserPrefs.setExpiration(context, result.remark);
                    }
                    if (jsonObject.has("bucketName")) {
                        result.accessUrl = jsonObject.getString("bucketName");
                        UserPrefs.setBucketName(context, result.accessUrl);
                    }
                    if (jsonObject.has("endpoint")) {
                        result.token = jsonObject.getString("endpoint");
                        UserPrefs.setEndpoint(context, result.token);
                    }
                    ossResult = result;
                }
            } catch (Exception ignored) {
            }
        }
        return ossResult;
    }


    /**
     * 获取阿里云文件上传配置信息
     */
    public static OssResult getMqttAliyunConfig(JSONObject param, Context context) {
        // Identical flow to getAliyunConfig, except the credential cache is AliyunTokenStore. It
        // still takes user_id and access_token from UserPrefs.
        try {
            param.put("user_id",  UserPrefs.getUserId(context));
            param.put("access_token",  UserPrefs.getToken(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OssResult ossResult;
        // 检查本地配置是否有效
        if (hasMqttAliyunConfig(context)) {
            ossResult = getAliyunConfigFromMqtt(context);
        } else {
            ossResult = requestMqttAliyunConfig(param, context);
        }
        if (ossResult != null) {
            // 设置阿里云文件上传信息
            AliyunUploadInfo uploadInfo = parseUploadInfo(param);
            if (uploadInfo == null) {
                return null;
            }
            ossResult.callback = uploadInfo;
        }
        return ossResult;
    }


    /**
     * Requests the same upload-token endpoint as requestAliyunConfig, but saves each returned
     * value into AliyunTokenStore and leaves UserPrefs untouched. Missing keys and exceptions are
     * handled the same way: a partial save is kept and null is returned.
     */
    public static OssResult requestMqttAliyunConfig(JSONObject param, Context context) {
        OssResult ossResult = null;
        String json = postSignedRequest(uploadTokenUrl[0], param, uploadTokenUrl[1]);
        if (!TextUtils.isEmpty(json)) {
            OssResult result = new OssResult(json);
            try {
                if (!TextUtils.isEmpty(result.data)) {
                    JSONObject jsonObject = new JSONObject(result.data);
                    if (jsonObject.has("accessKeyId")) {
                        result.bucketName = jsonObject.getString("accessKeyId");
                        AliyunTokenStore.setAccessKeyId(context, result.bucketName);
                    }
                    if (jsonObject.has("accessKeySecret")) {
                        result.objectKey = jsonObject.getString("accessKeySecret");
                        AliyunTokenStore.setAccessKeySecret(context, result.objectKey);
                    }
                    if (jsonObject.has("securityToken")) {
                        result.endpoint2 = jsonObject.getString("securityToken");
                        AliyunTokenStore.setSecurityToken(context, result.endpoint2);
                    }
                    if (jsonObject.has("expiration")) {
                        result.remark = jsonObject.getString("expiration");
                        AliyunTokenStore.setExpiration(context, result.remark);
                    }
                    if (jsonObject.has("bucketName")) {
                        result.accessUrl = jsonObject.getString("bucketName");
                        AliyunTokenStore.setBucketName(context, result.accessUrl);
                    }
                    if (jsonObject.has("endpoint")) {
                        result.token = jsonObject.getString("endpoint");
                        AliyunTokenStore.setEndpoint(context, result.token);
                    }
                    ossResult = result;
                }
            } catch (Exception ignored) {
            }
        }
        return ossResult;
    }

    public static ArrayList<RegisterBannerInfo> getRegisterBanners(Context context) {
        JSONObject param = new JSONObject();
        // Sends an empty param through the Retrofit client and runs it synchronously on the
        // calling thread.
        Call<BaseModel<ArrayList<RegisterBannerInfo>>> call = RetrofitClient.getInstance2(context).getApi().registerBanners(ApiConfig.buildMultipartBody(param));
        try {
            BaseModel<ArrayList<RegisterBannerInfo>> mBaseModel = call.execute().body();
            if (mBaseModel != null) {
                // Returns the banner list from the body. A missing body or any exception yields
                // null, so callers cannot tell an empty server answer from a failure.
                return mBaseModel.getData();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传配置公共参数
     */
    public static String postSignedRequest(String url, JSONObject param, String type) {
        JSONObject req = new JSONObject();
        try {
            // The signature is built from param.toString() at this moment, wrapped in a fixed
            // prefix and suffix and hashed. The param must therefore not change between signing
            // and sending, or the embedded copy will no longer match the signature.
            String signCodeTemp = ViewUtils.md5HexUtf8("poco_" + param.toString() + "_app");
            // Trims 5 characters from the front and 8 from the end of the digest. For a
            // 32-character hex digest this keeps characters 5 through 23, which is 19 characters.
            String signCode = signCodeTemp.substring(5, signCodeTemp.length() - 8);
            req.put("version", "1.8.0");
            req.put("os_type", "android");
            req.put("device", AppConfig.deviceModel);
            req.put("ctime", System.currentTimeMillis());
            req.put("app_name", AppConfig.appName);
            req.put("is_enc", 0);
            req.put("sign_code", signCode);
            req.put("imei", AppConfig.secretKey);
            req.put("come_from", AppConfig.commonParams);
            req.put("param", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reqStr = req.toString();
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        // The whole envelope travels as one form field named "req". Callers treat an empty
        // returned string as failure.
        list.add(new Pair<>("req", reqStr));
        return HttpHelper.getInstance().execute2(url, type, list);
    }

    /**
     * Requests the full profile. Each info_attr name asks the server to include that section, and
     * the sections used below (displayConfig, datingField, intercalate, cartoonIcon, ban_talk,
     * match) are read only if present.
     */
    public static MineInfo fetchMineInfo(Context context,String userId, String accessToken) {
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);
            ArrayList<String> list = new ArrayList<>();
            list.add("user_info");
            list.add("login_time_difference");
            list.add("vip");
            list.add("grade");
            list.add("popularity");
            list.add("media_images");
            list.add("user_tags");
            list.add("topic");
            list.add("match");
            list.add("displayConfig");//强制更新用户信息
            list.add("voiceIntroduce");//自我介绍
            list.add("datingField");//交友领域
            list.add("intercalate");// 卡通设置
            list.add("cartoonIcon");// 卡通形象
            list.add("ban_talk");//舆情
            JSONArray array = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i));
            }
            param.put("info_attr", array);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Call<BaseModel<MineInfo>> call = RetrofitClient.getInstance2(context).getApi().mineInfo(ApiConfig.buildMultipartBody(param));
        MineInfo mine = null;
        try {
            Response<BaseModel<MineInfo>> response = call.execute();
            // When ViewUtils.handleAuthError reports the status code as an auth failure, the
            // method returns null before reading the body.
            if (ViewUtils.handleAuthError(response.code())) {
                return null;
            }
            BaseModel<MineInfo> mBaseModel = response.body();
            if (mBaseModel != null) {
                mine = mBaseModel.getData();
                if (mine != null) {
                    // user_id and token are saved only after the server has returned data for
                    // them, so a failed login attempt leaves the previous account in UserPrefs.
                    UserPrefs.setUserId(context, userId);
                    UserPrefs.setToken(context, accessToken);
                    // mine.user_info is used without a null check. If it is null, the generic
                    // catch handles the exception and the already assigned mine is still returned,
                    // with only the preferences written before that point updated.
                    UserPrefs.setUserIcon(context, mine.user_info.user_icon);
                    UserPrefs.setUsername(context, mine.user_info.nickname);
                    UserPrefs.setVipLevel(context, mine.vip);
                    UserPrefs.setVip(context, mine.is_vip == 1);
                    UserPrefs.setVipExpireTime(context, mine.vip_expire_time);
                    UserPrefs.setUserSexual(context, mine.user_info.sex);
                    // Sex code 1 and 2 map to the two stored labels. Any other code leaves the
                    // previously stored label in place, though the raw code is still saved above.
                    if (mine.user_info.sex == 1) {
                        UserPrefs.setUserSex(context, "男");
                    } else if (mine.user_info.sex == 2) {
                        UserPrefs.setUserSex(context, "女");
                    }
                    UserPrefs.setMicroState(context, mine.user_info.voice_call);
                    if (mine.displayConfig != null) {
                        UserPrefs.setFillInfo(context, !mine.displayConfig.requireComplement);// 是否引导补全个人资料
                        UserPrefs.setHasVirtualAvatar(context, !mine.displayConfig.requireCtIcon);// 是否需要引导生成卡通形象
                    }
                    // The friend-field flag is true when at least one dating field exists. A null
                    // or empty list stores false.
                    UserPrefs.setFillFriendField(context, mine.dating_field != null && mine.dating_field.size() > 0);// 是否需要引导填写交友领域
                    String authenticate_status = mine.user_info.authenticate_status;
                    // An empty status is stored as 3. A non-numeric status makes Integer.valueOf
                    // throw, which the generic catch handles, leaving the remaining preferences
                    // unwritten.
                    UserPrefs.setIdentifyState(context, TextUtils.isEmpty(authenticate_status) ? 3 : Integer.valueOf(authenticate_status));
                    // State 3 also clears the only-certify flag. Other states leave that flag as
                    // it was.
                    if (UserPrefs.getIdentifyState(context) == 3) {
                        UserPrefs.setOnlyCertify(context, false);
                    }
                    if (mine.displayConfig != null) {
                        UserPrefs.setNeedIdentify(context, mine.displayConfig.compulsoryCertification);// 是否强制认证
                        UserPrefs.setAvatarIllegal(context, mine.displayConfig.mainImageIllegal);
                        // The illegal avatar URL is reset to an empty string when the avatar is
                        // legal, so an older URL does not keep the warning showing.
                        if (mine.displayConfig.mainImageIllegal) {
                            UserPrefs.setIllegalAvatarUrl(context, mine.displayConfig.illegalIconUrl);
                        } else {
                            UserPrefs.setIllegalAvatarUrl(context, "");
                        }
                    }

                    if (mine.intercalate != null) {
                        UserPrefs.setShowCartoonState(context, mine.intercalate.show_ct_icon == 1);//卡通设置 卡通页是否显示入口
                    }
                    if (mine.cartoonIcon != null) {
                        UserPrefs.setCartoonIcon(context, mine.cartoonIcon.url);
                        UserPrefs.setCartoonIconWithoutBg(context, mine.cartoonIcon.without_bg);
                    }
                    if (mine.ban_talk != null) {
                        UserPrefs.setBanTalk(context, mine.ban_talk.is_ban);//是否是舆情中
                        // ban_talk.data is stored as its string form, and as an empty string when
                        // absent.
                        UserPrefs.setBanTalkInfo(context, mine.ban_talk.data != null ? mine.ban_talk.data.toString() : "");
                    }
                    //缓存今日sayhi总剩余次数
                    if (mine.match != null) {
                        SayHiManager.getInstance().setSayHiCount(mine.match.sayhi_total_num);
                    }

                    float finishPercent = ViewUtils.getProfileCompleteness(mine);
                    // Each successful fetch with data posts the profile completeness percentage on
                    // the default EventBus, whatever its value.
                    EventBus.getDefault().post(new EventMessage(EventId.MINE_INFO_NOT_COMPLETE, finishPercent));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mine;
    }

    public static MineInfo.CartoonInfo fetchCartoonInfo(Context context,String userId, String accessToken) {
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blocking call, like fetchMineInfo. An auth failure returns null before the body is read.
        Call<BaseModel<MineInfo.CartoonInfo>> call = RetrofitClient.getInstance2(context).getApi().cartoonInfo(ApiConfig.buildMultipartBody(param));
        MineInfo.CartoonInfo data = null;
        try {
            Response<BaseModel<MineInfo.CartoonInfo>> response = call.execute();
            if (ViewUtils.handleAuthError(response.code())) {
                return null;
            }
            BaseModel<MineInfo.CartoonInfo> mBaseModel = response.body();
            if (mBaseModel != null) {
                data = mBaseModel.getData();
                if (null != data) {
                    //保存数据
                    AppCache.saveCartoonIconInfo(context, data);

                    UserPrefs.setCartoonIcon(context, data.url);
                    UserPrefs.setCartoonIconWithoutBg(context, data.without_bg);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }





    public static FriendFieldInfo fetchDatingField(Context context,String userId, String accessToken) {
        // Any cached first friend field is returned without a network call. Only a fresh fetch
        // with a non-empty list fills that cache, so an empty answer is retried next time.
        FriendFieldInfo cache = AppCache.getFirstFriendField(context);
        if (cache != null) {
            return cache;
        }

        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);

            JSONArray array = new JSONArray();
            array.put("datingField");
            param.put("info_attr", array);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Call<BaseModel<MineInfo>> call = RetrofitClient.getInstance2(context).getApi().datingField(ApiConfig.buildMultipartBody(param));
        try {
            Response<BaseModel<MineInfo>> response = call.execute();
            if (ViewUtils.handleAuthError(response.code())) {
                return null;
            }
            BaseModel<MineInfo> mBaseModel = response.body();
            if (mBaseModel != null) {
                MineInfo data = mBaseModel.getData();
                // Only the first dating field is cached and returned. Null data, a null list or an
                // empty list all fall through to return null.
                if (null != data && null != data.dating_field && data.dating_field.size() > 0) {
                    AppCache.saveFirstFriendField(context, data.dating_field.get(0));
                    return data.dating_field.get(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AppSideUserInfo fetchAppSideUserInfo(Context context,String userId, String accessToken) {
        JSONObject param = new JSONObject();
        try {
            param.put("user_id", userId);
            param.put("access_token", accessToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blocking call for the lighter app-side profile. It writes a subset of the preferences
        // that fetchMineInfo writes.
        Call<BaseModel<AppSideUserInfo>> call = RetrofitClient.getInstance2(context).getApi().appSideUserInfo(ApiConfig.buildMultipartBody(param));
        AppSideUserInfo data = null;
        try {
            Response<BaseModel<AppSideUserInfo>> response = call.execute();
            if (ViewUtils.handleAuthError(response.code())) {
                return null;
            }
            BaseModel<AppSideUserInfo> mBaseModel = response.body();
            if (mBaseModel != null) {
                data = mBaseModel.getData();
                if (null != data) {
                    UserPrefs.setUserId(context, userId);
                    UserPrefs.setToken(context, accessToken);
                    UserPrefs.setUserIcon(context, data.user_icon);
                    UserPrefs.setUsername(context, data.nickname);
                    UserPrefs.setUserSexual(context, data.sexual);
                    UserPrefs.setFillInfo(context, !data.needToEdit);// 是否引导补全个人资料
                    // The friend-field flag is true only when selectedDatingField equals 1. Any
                    // other value stores false.
                    UserPrefs.setFillFriendField(context, data.selectedDatingField == 1);// 是否需要引导填写交友领域

                    // Without iconIllegal, the stored avatar-illegal flag and URL keep their
                    // earlier values.
                    if (null != data.iconIllegal) {
                        UserPrefs.setAvatarIllegal(context, data.iconIllegal.mainImageIllegal);
                        if (data.iconIllegal.mainImageIllegal) {
                            UserPrefs.setIllegalAvatarUrl(context, data.iconIllegal.illegalIconUrl);
                        } else {
                            UserPrefs.setIllegalAvatarUrl(context, "");
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 更新地址列表
     */
    public static boolean addOrUpdateAddress(JSONObject param) {
        // The raw response is logged at verbose level under the tag "contract" before it is
        // checked.
        String json = postSignedRequest(addressListUrl[0], param, addressListUrl[1]);
        Log.v("contract", "result--->"+json);

        // Success requires a non-empty response whose parsed code is 0. Any other code, or an
        // empty string, returns false.
        return !TextUtils.isEmpty(json) && new BaseOssResult(json).code == 0;
    }

    public static void reserved(JSONObject param) {

    }



    /**
     * 上传客户端数据
     */
    public static boolean reportDeviceInfo(Context context) {
        JSONObject param = new JSONObject();
        try {
            param.put("uid", DeviceInfo.getDeviceId(context));
            param.put("phone_type", DeviceInfo.getPhoneModel());
            param.put("client_ver", AppConfig.version);
            // Screen size is sent as width x height from the two array entries, for example 1080
            // and 2340 give "1080x2340".
            param.put("screen", DeviceInfo.getScreenSize(context)[0] + "x" + DeviceInfo.getScreenSize(context)[1]);
            param.put("os", "Android");
            // The memory value is divided by 1024³ and suffixed with GB. If the value is in bytes,
            // 4294967296 becomes "4.0GB".
            param.put("memory", DeviceInfo.getTotalMemory(context) * 1.0f / (1024 * 1024 * 1024) + "GB");
            param.put("os_ver", DeviceInfo.getOsVersion());
            param.put("client_ip", DeviceInfo.getIpAddress(context));
            param.put("client_time", System.currentTimeMillis());
            // Reports 1 when notifications are enabled for the app and 0 otherwise.
            param.put("inform_set", NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ViewUtils.appendAuthParams adds the user's auth fields to the device data before the
        // multipart body is built.
        Call<BaseModel<Object>> call = RetrofitClient.getInstance2(context).getApi().reportDeviceInfo(ApiConfig.buildMultipartBody(ViewUtils.appendAuthParams(param, context)));
        try {
            Response<BaseModel<Object>> response = call.execute();
            if (ViewUtils.handleAuthError(response.code())) {
                return false;
            }
            BaseModel<Object> mBaseModel = response.body();
            // Returns true only for a body with code 0. Auth failures, other codes, a missing body
            // and exceptions all return false.
            if (mBaseModel != null
                    && mBaseModel.getCode() == 0
                ) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
