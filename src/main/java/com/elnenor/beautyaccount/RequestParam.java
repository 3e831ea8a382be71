/*
 * Builds the signed JSON request bodies for login, third-party and one-tap login, SMS,
 * registration, phone binding, profile, password and account calls. Most public builders put their
 * fields into a key-sorted TreeMap and pass the JSONObject to buildSignedJson. Along the way they
 * MD5-hash passwords with UrlEncryption.Encrypt or AES-encrypt phone numbers. buildSignedJson
 * wraps the fields in an envelope of app name, version, OS type, timestamp and optional device id,
 * and signs the same values through UrlEncryption.getUrl. The avatar upload sends that envelope as
 * multipart form fields instead. convertSortedJsonString and encrypt produce a separate signature
 * over a recursively sorted JSON object.
 */
package com.elnenor.beautyaccount;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParam {
	/**
	 * Orders keys by String.compareTo, the same order a TreeMap uses by default, so every
	 * builder's map iterates keys ascending by UTF-16 code unit, e.g. "accessToken" before
	 * "userId".
	 */
	private static class MyComparator implements Comparator<String> {
		@Override
		public int compare(String o1, String o2) {
			return o1.compareTo(o2);
		}
	}

	/**
	 * The signature covers a flat map in which param is the JSON text of params, while the
	 * returned envelope carries params as a nested object. ctime is read once and used in both, so
	 * the signed timestamp equals the sent one. deviceMark goes into both only when a device id is
	 * set, keeping the signed and sent field sets identical. HashMap order doesn't matter because
	 * getUrlEncode sorts the keys before joining them.
	 */
	private static JSONObject buildSignedJson(JSONObject params) {
		long ctime = System.currentTimeMillis();
		HashMap<String, Object> signParam = new HashMap<>();
		signParam.put("param", params.toString());
		signParam.put("version", LoginConstant.appVersion);
		signParam.put("osType", "android");
		signParam.put("ctime", ctime);
		signParam.put("appName", LoginConstant.appName);
		signParam.put("isEnc", "0");
		if (!TextUtils.isEmpty(LoginConstant.deviceId)) {
			signParam.put("deviceMark", LoginConstant.deviceId);
		}
		String url_Encrypt = UrlEncryption.getUrl(signParam);

		JSONObject object = new JSONObject();
		object.put("param", params);
		object.put("version", LoginConstant.appVersion);
		object.put("osType", "android");
		object.put("ctime", ctime);
		object.put("appName", LoginConstant.appName);
		object.put("isEnc", "0");
		if (!TextUtils.isEmpty(LoginConstant.deviceId)) {
			object.put("deviceMark", LoginConstant.deviceId);
		}
		// sign is the URL-encoded Base64 HMAC from getUrl; it is added after signing and is not
		// part of the signed input.
		object.put("sign", url_Encrypt);
		return object;
	}

	/**
	 * The password is sent as the hex MD5 from UrlEncryption.Encrypt and the phone as AES
	 * ciphertext; empty or null values pass through unchanged. zoneNum is optional here, but when
	 * given it must parse as an int, e.g. "86" becomes the number 86; otherwise Integer.valueOf
	 * throws NumberFormatException.
	 */
	public static String loginParam(String zoneNum, String phone, String pwd) {
		String pwsEncrypt = pwd;
		if (!TextUtils.isEmpty(pwd)) {
			pwsEncrypt = UrlEncryption.Encrypt(pwd);
		}
		String phoneEncrypt = phone;
		if (!TextUtils.isEmpty(phone)) {
			phoneEncrypt = AES.Encrypt(phone, "YOUR_AES_KEY");
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("phone", phoneEncrypt);
		map.put("password", pwsEncrypt);
		if (!TextUtils.isEmpty(zoneNum)) {
			map.put("zoneNum", Integer.valueOf(zoneNum));
		}

		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String thirdLoginParam(String openid, String accessToken, String refreshToken, Long expiresIn, String unionid, String partner) {
		// Delegates with no display name or photo, so neither optional key appears in the body.
		return thirdLoginParam(openid, accessToken, refreshToken, expiresIn, unionid, partner, null, null);
	}

	/**
	 * @param openid       用户标识
	 * @param displayName  昵称
	 * @param photoUrl     头像
	 */
	public static String thirdLoginParam(String openid, String accessToken, String refreshToken, Long expiresIn, String unionid, String partner, String displayName, String photoUrl) {
		// openid, accessToken, expiresIn and partner are always put, even when null. The refresh
		// token, union id, display name (under the key disPlayName) and photo URL are put only
		// when non-empty.
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("openid", openid);
		map.put("accessToken", accessToken);
		if (!TextUtils.isEmpty(refreshToken)) {
			map.put("refreshToken", refreshToken);
		}
		map.put("expiresIn", expiresIn);
		if (!TextUtils.isEmpty(unionid)) {
			map.put("unionid", unionid);
		}
		map.put("partner", partner);
		if (!TextUtils.isEmpty(displayName)) {
			map.put("disPlayName", displayName);
		}
		if (!TextUtils.isEmpty(photoUrl)) {
			map.put("photoUrl", photoUrl);
		}

		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	/**
	 * @param zoneNum    区号
	 * @param phone      手机号
	 * @param verifyCode 验证码
	 * @param needType   需要的注册方式
	 */
	public static String registerParam(String zoneNum, String phone, String pwd, String verifyCode, boolean needType) {
		// The parameters are reassigned to their encrypted forms before use, and pwd is added only
		// when non-empty. zoneNum has no empty check here, so it must be a numeric string.
		// needType true adds needType=pwd; false omits the key.
		if (!TextUtils.isEmpty(phone)) {
			phone = AES.Encrypt(phone, "YOUR_AES_KEY");
		}
		if (!TextUtils.isEmpty(pwd)) {
			pwd = UrlEncryption.Encrypt(pwd);
		}
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("phone", phone);
		if (!TextUtils.isEmpty(pwd)) {
			map.put("pwd", pwd);
		}
		map.put("zoneNum", Integer.valueOf(zoneNum));
		map.put("verifyCode", verifyCode);
		if (needType) {
			// 注册方式:pwd
			map.put("needType", "pwd");
		}
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String registerParam(String zoneNum, String phone, String pwd, String verifyCode) {
		// Same request without the needType key.
		return registerParam(zoneNum, phone, pwd, verifyCode, false);
	}

	public static String sendSmsParam(String zoneNum, String phone, String type) {
		// phone is AES-encrypted when non-empty. zoneNum must be numeric, since Integer.valueOf is
		// called on it unconditionally.
		String phoneEncrypt = phone;
		if (!TextUtils.isEmpty(phone)) {
			phoneEncrypt = AES.Encrypt(phone, "YOUR_AES_KEY");
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("phone", phoneEncrypt);
		map.put("type", type);
		map.put("zoneNum", Integer.valueOf(zoneNum));

		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String checkSmsParam(String zoneNum, String phone, String verifyCode, String type) {
		// Same field set as sendSmsParam plus verifyCode, so the code is checked against the same
		// encrypted phone, type and zone.
		String phoneEncrypt = phone;
		if (!TextUtils.isEmpty(phone)) {
			phoneEncrypt = AES.Encrypt(phone, "YOUR_AES_KEY");
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("phone", phoneEncrypt);
		map.put("type", type);
		map.put("zoneNum", Integer.valueOf(zoneNum));
		map.put("verifyCode", verifyCode);

		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String bindPhoneSendSmsParam(String zoneNum, String phone, String type, long userId) {
		// Like sendSmsParam with the numeric userId added.
		String phoneEncrypt = phone;
		if (!TextUtils.isEmpty(phone)) {
			phoneEncrypt = AES.Encrypt(phone, "YOUR_AES_KEY");
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("phone", phoneEncrypt);
		map.put("type", type);
		map.put("zoneNum", Integer.valueOf(zoneNum));
		map.put("userId", userId);

		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String bindPhoneParam(String zoneNum, String phone, String verifyCode, String userId, String pwd) {
		// userId arrives as a string and is sent as a Long, so it must parse as one; zoneNum must
		// likewise parse as an int. password is put even when null.
		String phoneEncrypt = phone;
		if (!TextUtils.isEmpty(phone)) {  //如果手机不为空 进行AES加密
			phoneEncrypt = AES.Encrypt(phone, "YOUR_AES_KEY");
		}
		String pwdEncrypt = pwd;
		if (!TextUtils.isEmpty(pwd)) {   //如果密码不为空 进行MD5加密
			pwdEncrypt = UrlEncryption.Encrypt(pwd);
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("zoneNum", Integer.valueOf(zoneNum));
		map.put("phone", phoneEncrypt);
		map.put("verifyCode", verifyCode);
		map.put("userId", Long.valueOf(userId));
		map.put("password", pwdEncrypt);

		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String userInfoParam(long userId, String accessToken, String userIcon, String nickName, String pwd) {
		// Only the password is hashed; userIcon and nickName are sent as given. pwd is added only
		// when the hash is non-empty.
		String pwdEncrypt = pwd;
		if (!TextUtils.isEmpty(pwd)) {
			pwdEncrypt = UrlEncryption.Encrypt(pwd);
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		map.put("accessToken", accessToken);
		map.put("userIcon", userIcon);
		map.put("nickName", nickName);
		if (!TextUtils.isEmpty(pwdEncrypt)) {
			map.put("pwd", pwdEncrypt);
		}
		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String userInfoParam(long userId, String accessToken, String userIcon, String nickName, String sex, String birthdayYear, String birthdayMonth, String birthdayDay) {
		// Profile overload: sex and the three birthday parts are sent as strings, and each is
		// omitted when empty, so only fields the caller set reach the server.
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		map.put("accessToken", accessToken);
		map.put("userIcon", userIcon);
		map.put("nickName", nickName);
		if (!TextUtils.isEmpty(sex)) {
			map.put("sex", sex);
		}
		if (!TextUtils.isEmpty(birthdayYear)) {
			map.put("birthdayYear", birthdayYear);
		}
		if (!TextUtils.isEmpty(birthdayMonth)) {
			map.put("birthdayMonth", birthdayMonth);
		}
		if (!TextUtils.isEmpty(birthdayDay)) {
			map.put("birthdayDay", birthdayDay);
		}
		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	/**
	 * 校验密码
	 */
	public static String verifyPassWord(@NonNull String userId, @NonNull String pwd, @NonNull String accessToken) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		// NonNull doesn't stop empty strings, so any empty value makes this return null instead of
		// a body. userId stays a string in this request.
		if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(userId)) {
			//密码加密
			pwd = UrlEncryption.Encrypt(pwd);
			map.put("userId", userId);
			map.put("pwd", pwd);
			map.put("accessToken", accessToken);
			JSONObject object = new JSONObject(map);
			return buildSignedJson(object).toString();
		}
		return null;
	}

	public static String refreshTokenParam(Long userId, String refreshToken) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		map.put("refreshToken", refreshToken);
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String getUserInfoParam(Long userId, String accessToken) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		map.put("accessToken", accessToken);
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static MultipartBody uploadPicParam(long userId, String accessToken, File imgFile) {
		// Unlike the JSON builders, the envelope goes out as multipart form fields next to the
		// image, so the signature is built here by hand over the same keys and values. deviceMark
		// is always present, as an empty string when no device id is set, and it must match
		// between signParam and the form. ctime is signed as a long and sent as its decimal text,
		// and getUrlEncode renders both the same way.
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		map.put("accessToken", accessToken);

		JSONObject object = new JSONObject(map);

		long ctime = System.currentTimeMillis();
		HashMap<String, Object> signParam = new HashMap<>();
		signParam.put("param", object.toString());
		signParam.put("appName", LoginConstant.appName);
		signParam.put("deviceMark", LoginConstant.deviceId != null ? LoginConstant.deviceId : "");
		signParam.put("version", LoginConstant.appVersion);
		signParam.put("osType", "android");
		signParam.put("ctime", ctime);
		signParam.put("isEnc", "0");
		String sign = UrlEncryption.getUrl(signParam);

		// The image part is named userIcon and its media type comes from the file's decoded
		// header.
		MultipartBody build = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("userIcon", imgFile.getName(),
						RequestBody.create(MediaType.parse(getImageMimeType(imgFile.getAbsolutePath())), imgFile))
				.addFormDataPart("param", object.toString())
				.addFormDataPart("appName", LoginConstant.appName)
				.addFormDataPart("deviceMark", LoginConstant.deviceId != null ? LoginConstant.deviceId : "")
				.addFormDataPart("version", LoginConstant.appVersion)
				.addFormDataPart("osType", "android")
				.addFormDataPart("ctime", String.valueOf(ctime))
				.addFormDataPart("isEnc", "0")
				.addFormDataPart("sign", sign)
				.build();
		return build;
	}

	/**
	 * 获取图片文件的MIME-TYPE属性, 多用于判断一个文件的类型，尤其是图片类型
	 */
	private static String getImageMimeType(String fileAbsolutePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileAbsolutePath, options);
		if (null != options.outMimeType && !options.outMimeType.equals("")) {
			System.out.println(options.outMimeType);
			return options.outMimeType;
		} else {
			return "image/*";
		}
	}

	/**
	 * 递归地把 JSON 对象按 key 排序、把 JSON 数组按元素排序后转成字符串
	 */
	public static String convertSortedJsonString(Object obj) {
		// Recurses into objects and arrays and turns every leaf into a string, and null into the
		// empty string. Object keys are sorted by the TreeMap, and array elements are sorted by
		// their string form, so input order doesn't change the output. Example:
		// {"b":[10,9],"a":null} yields a = "" and b = the text ["10","9"], since "10" sorts before
		// "9" as strings; the object then serialises with a first.
		if (obj instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) obj;
			SortedMap<String, Object> sortedMap = new TreeMap<>();
			for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
				sortedMap.put(entry.getKey(), convertSortedJsonString(entry.getValue()));
			}
			return JSON.toJSONString(sortedMap);
		}
		if (obj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) obj;
			List<String> list = new ArrayList<>();
			for (Object item : jsonArray) {
				list.add(convertSortedJsonString(item));
			}
			String[] array = new String[list.size()];
			list.toArray(array);
			Arrays.sort(array);
			return JSON.toJSONString(array);
		}
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}

	/**
	 * 参数加密
	 */
	public static String encrypt(JSONObject params) {
		// The sorted JSON text is parsed back into a LinkedHashMap of strings, which keeps the
		// sorted key order for getUrl1; nested objects arrive there as their sorted JSON text. The
		// result is the URL-encoded HMAC signature, not ciphertext.
		String result = UrlEncryption.getUrl1(JSON.parseObject(convertSortedJsonString(params), new TypeReference<LinkedHashMap<String, String>>() {
		}));
		return result;
	}

	// 中国移动一键登录
	public static String getPhoneByChinaMobileParams(String token) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		// The one-tap login token is the only field.
		map.put("token", token);
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	// 中国移动一键登录
	public static String loginChinaMobileParams(String token, String openid) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		// The token and openid for the follow-up login call.
		map.put("token", token);
		map.put("openid", openid);
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	// 忘记密码
	public static String resetPwdParam(String zoneNum, String phone, String verifyCode, String pwd) {
		// zoneNum must be numeric. password is put even when null, and the phone is AES-encrypted
		// only when non-empty.
		String phoneEncrypt = phone;
		if (!TextUtils.isEmpty(phone)) {  //如果手机不为空 进行AES加密
			phoneEncrypt = AES.Encrypt(phone, "YOUR_AES_KEY");
		}
		String pwdEncrypt = pwd;
		if (!TextUtils.isEmpty(pwd)) {   //如果密码不为空 进行MD5加密
			pwdEncrypt = UrlEncryption.Encrypt(pwd);
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("phone", phoneEncrypt);
		map.put("password", pwdEncrypt);
		map.put("zoneNum", Integer.valueOf(zoneNum));
		map.put("verifyCode", verifyCode);

		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	/**
	 * Checks run in order and the first failure wins: -1 empty, -2 contains a CJK ideograph, -3
	 * length outside 8 to 20, otherwise 1. For example "abc" gives -3 and "abcdefgh" gives 1. A
	 * 5-character string containing 中 gives -2, because the character check runs before the length
	 * check.
	 */
	public static int isRightPassword(String pwd) {
		// 判断是否为空
		if (TextUtils.isEmpty(pwd)) {
			return -1;
		} else if (containsChinese(pwd)) {
			return -2;
		} else if (pwd.length() < 8 || pwd.length() > 20) {
			return -3;
		} else {
			return 1;
		}
	}

	private static boolean containsChinese(String str) {
		// Matches one char from U+4E00 to U+9FA5; find succeeds at the first such char anywhere in
		// the string.
		String regex = "[\u4e00-\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 收集用户手机号
	 */
	public static String collectPhoneNumber(long userId, String accessToken, String zoneNum, String phone) {
		String phoneEncrypt = phone;
		if (!TextUtils.isEmpty(phone)) {  //如果手机不为空 进行AES加密
			phoneEncrypt = AES.Encrypt(phone, "YOUR_AES_KEY");
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		map.put("accessToken", accessToken);
		// zoneNum must be numeric; the phone is AES-encrypted when non-empty.
		map.put("zoneNum", Integer.valueOf(zoneNum));
		map.put("phone", phoneEncrypt);

		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String checkAccountStatus(long userId, String accessToken) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		map.put("accessToken", accessToken);

		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	/**
	 * Passes through whatever keys the caller supplies. A non-empty pwdHash value is replaced in
	 * the caller's own map by its MD5 hex, so the map is changed by this call, and reusing it in a
	 * second call hashes the already hashed value. Returns null for a null or empty map.
	 */
	public static String updateUserInfoParam(Map<String, Object> paramsMap) {
		if (paramsMap == null) {
			return null;
		}

		if (paramsMap.containsKey("pwdHash")) {
			Object pwdHash = paramsMap.get("pwdHash");
			if (pwdHash != null) {
				String pwdHash_old = String.valueOf(pwdHash);
				if (!TextUtils.isEmpty(pwdHash_old)) {
					String pwdHashEncrypt = UrlEncryption.Encrypt(pwdHash_old);
					paramsMap.put("pwdHash", pwdHashEncrypt);
				}
			}
		}

		// sortParams returns null for an empty map; the empty check below returns before that null
		// could reach the JSONObject.
		Map<String, Object> treeMap = sortParams(paramsMap);

		if (paramsMap.isEmpty()) {
			return null;
		}

		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(treeMap);
		return buildSignedJson(object).toString();
	}

	/**
	 * Copies the entries into a key-sorted TreeMap and leaves the caller's map unsorted; null or
	 * empty input gives null.
	 */
	private static Map<String, Object> sortParams(Map<String, Object> paramsMap) {
		if (paramsMap == null || paramsMap.isEmpty()) {
			return null;
		}

		Map<String, Object> treeMap = new TreeMap<>(new MyComparator());
		treeMap.putAll(paramsMap);
		return treeMap;
	}

	/**
	 * 用户注销账号
	 */
	public static String delAccount(long userId, String accessToken, String details, String status) {
		// details and status are passed through as given, including null.
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		map.put("accessToken", accessToken);
		map.put("details", details);
		map.put("status", status);

		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	/**
	 * 修改密码
	 */
	public static String changePassword(Long userId, String accessToken, String pwd, String newPwd) {
		// The old and new passwords are each MD5-hashed when non-empty and sent as oldPwd and
		// newPwd.
		String pwdEncrypt = pwd;
		if (!TextUtils.isEmpty(pwd)) {  //如果旧密码不为空 进行MD5加密
			pwdEncrypt = UrlEncryption.Encrypt(pwd);
		}

		String newPwdEncrypt = newPwd;
		if (!TextUtils.isEmpty(newPwd)) {   //如果密码不为空 进行MD5加密
			newPwdEncrypt = UrlEncryption.Encrypt(newPwd);
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		map.put("accessToken", accessToken);
		map.put("oldPwd", pwdEncrypt);
		map.put("newPwd", newPwdEncrypt);

		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String yiXunParams(String token) {
		// token is the only field.
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("token", token);
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	/**
	 * 更换手机号
	 */
	public static String changeBindPhone(@NonNull String userId, @NonNull String accessToken, @NonNull String oldZoneNum, @NonNull String oldPhone, @NonNull String newZoneNum, @NonNull String newPhone, @NonNull boolean isWechat, @NonNull String sms) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());

		// Returns null if any string argument is empty. Otherwise both phones are AES-encrypted,
		// the zone numbers stay strings, and isWechat is sent under the key bCheckMobileOld.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(oldZoneNum) || TextUtils.isEmpty(oldPhone) || TextUtils.isEmpty(newPhone) || TextUtils.isEmpty(newZoneNum) || TextUtils.isEmpty(sms)) {
			return null;
		}
		// 加密操作
		oldPhone = AES.Encrypt(oldPhone, "YOUR_AES_KEY");
		newPhone = AES.Encrypt(newPhone, "YOUR_AES_KEY");

		map.put("userId", userId);
		map.put("accessToken", accessToken);
		map.put("oldZoneNum", oldZoneNum);
		map.put("oldPhone", oldPhone);
		map.put("newZoneNum", newZoneNum);
		map.put("newPhone", newPhone);
		map.put("bCheckMobileOld", isWechat);
		map.put("verifyCode", sms);  //验证码

		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	// 可以检测当前用户手机号是否已存在
	public static String checkMobileExistsParams(@NonNull String phone, @NonNull String zoneNum) {
		// The encrypted phone goes under username, and each field is omitted when empty, so two
		// empty arguments yield a signed body with an empty param object.
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		if (!TextUtils.isEmpty(phone)) {
			phone = AES.Encrypt(phone, "YOUR_AES_KEY");
			map.put("username", phone);
		}
		if (!TextUtils.isEmpty(zoneNum)) {
			map.put("zoneNum", zoneNum);
		}
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	// 老用户登陆poco检查参数
	public static String doPoCoLoginParams(@NonNull String phone, @NonNull String pwd, @NonNull String zoneNum, @NonNull String type) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());

		// type picks the key that holds the AES-encrypted identifier: name maps to username, id to
		// pocoId, email to email, and mobile to phone plus zoneNum; any other type adds no
		// identifier.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(type)) {
			// 加密操作
			phone = AES.Encrypt(phone, "YOUR_AES_KEY");

			switch (type) {
				case "name":
					map.put("username", phone);
					break;
				case "id":
					map.put("pocoId", phone);
					break;
				case "email":
					map.put("email", phone);
					break;
				case "mobile":
					map.put("phone", phone);
					map.put("zoneNum", zoneNum);
					break;
				default:
					break;
			}
			map.put("type", type);
		}

		if (!TextUtils.isEmpty(pwd)) {
			// The password is AES-encrypted here rather than MD5-hashed like in the other
			// builders.
			pwd = AES.Encrypt(pwd, "YOUR_AES_KEY");
			map.put("password", pwd);
		}

		// type is put in every case, so it is present even when phone is empty.
		map.put("type", type);

		// 排序，加密,最外边这层需要加密集合
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	// 添加用户使用app日志记录
	public static String openAppRecord(Long userId, String accessToken, String dayFirst) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		map.put("userId", userId);
		// When a device id is set, deviceMark appears inside param as well as in the envelope copy
		// added by buildSignedJson.
		if (!TextUtils.isEmpty(LoginConstant.deviceId)) {
			map.put("deviceMark", LoginConstant.deviceId);
		}
		map.put("accessToken", accessToken);
		map.put("dayFirst", dayFirst);
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	/**
	 * 获取用户信息 根据手机号查询用户信息
	 */
	public static String getUserInfoByPhoneParam(String zoneNum, String phone, Long userId, String accessToken) {
		String phoneEncrypt = phone;
		if (!TextUtils.isEmpty(phone)) {  //如果手机不为空 进行AES加密
			phoneEncrypt = AES.Encrypt(phone, "YOUR_AES_KEY");
		}

		Map<String, Object> map = new TreeMap<>(new MyComparator());
		// zoneNum must be numeric; userId and accessToken may be null and are then still put.
		map.put("zoneNum", Integer.valueOf(zoneNum));
		map.put("phone", phoneEncrypt);
		map.put("userId", userId);
		map.put("accessToken", accessToken);

		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}

	public static String checkDefaultUserParams(long userId) {
		Map<String, Object> map = new TreeMap<>(new MyComparator());
		// userId is sent as a string here, while most builders send it as a number.
		map.put("userId", String.valueOf(userId));
		JSONObject object = new JSONObject(map);
		return buildSignedJson(object).toString();
	}
}
