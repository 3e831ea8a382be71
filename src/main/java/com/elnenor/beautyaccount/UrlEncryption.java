/*
 * Hashes passwords and signs request parameters. Encrypt turns a string into a 32-character
 * lowercase hex MD5 digest. getUrl and getUrl1 join a map into key=value&... text via getUrlEncode
 * or getUrlEncode1, URL-encode it, sign it with HMACSHA256, and URL-encode the Base64 signature.
 * getUrl sorts the keys first, while getUrl1 keeps the map's insertion order.
 */
package com.elnenor.beautyaccount;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UrlEncryption {

	/***
	 *  @param pwd 需要加密的密码
	 *  @return 返回一个加密的字符
	 */
	public static String Encrypt(String pwd) {
		String mw = "";
		try {
			// Hashes pwd.getBytes() in the platform default charset. Any failure, including a null
			// pwd, is caught and leaves the empty string as the result.
			MessageDigest digester = MessageDigest.getInstance("MD5");
			digester.update(pwd.getBytes());
			mw = toHexString(digester.digest());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mw;
	}


	/**
	 * 使用 HMAC-SHA256 加密
	 */
	public static String HMACSHA256(byte[] data, byte[] key) {
		try {
			SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);
			// Base64.DEFAULT ends its output with a newline, which trim removes. On a crypto
			// exception null is returned.
			String sign = Base64.encodeToString(mac.doFinal(data), Base64.DEFAULT);
			sign = sign.trim();
			return sign;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String toHexString(byte[] b) {
		// Two lowercase hex chars per byte, hence the doubled capacity. The & 0x0f masks undo sign
		// extension: byte 0xA3 becomes int -93, (-93 >>> 4) & 0x0f is 10 giving 'a', and -93 &
		// 0x0f is 3, so the output is "a3".
		StringBuffer buffer = new StringBuffer(b.length << 1);
		for (int i = 0; i < b.length; i++) {
			buffer.append(HEX_CHARS[(b[i] >>> 4) & 0x0f]);
			buffer.append(HEX_CHARS[b[i] & 0x0f]);
		}
		return buffer.toString();
	}

	private static final char HEX_CHARS[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',};


	public static String getUrl1(LinkedHashMap<String, String> map) {
		//拼接参数内容
		String jsonString = getUrlEncode1(map);
		//产生签名
		String authen = HMACSHA256(jsonString.getBytes(), "YOUR_SIGN_KEY".getBytes());
		//编码
		String urlString = "";
		try {
			// The Base64 signature may contain +, / and =, so it is URL-encoded before use.
			urlString = URLEncoder.encode(authen, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return urlString;
	}



	//生成参数签名并进行URL编码
	public static String getUrl(Map<String, Object> map) {
		//拼接参数内容
		String jsonString = UrlEncryption.getUrlEncode(map);

		//产生签名
		String authen = HMACSHA256(jsonString.getBytes(), "YOUR_SIGN_KEY".getBytes());

		//编码
		String urlString = "";
		try {
			urlString = URLEncoder.encode(authen, "UTF-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return urlString;
	}

	/**
	 * Needs a non-empty map: the trailing & is dropped by substring, which throws on empty text.
	 */
	public static String getUrlEncode1(LinkedHashMap<String, String> map) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
			String key = stringStringEntry.getKey();
			String value = stringStringEntry.getValue();

			builder.append(key.trim());
			builder.append("=");
			builder.append(value);
			builder.append("&");
		}
		String mString = builder.toString();
		mString = mString.substring(0, mString.length() - 1);
		if (CharSetUtil.p.matcher(mString).find()) {
			mString = CharSetUtil.decodeUnicode(mString);
		}

		String mString_OK = "";
		//字符编码
		try {
			mString_OK = URLEncoder.encode(mString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mString_OK = mString_OK.replace("%20", "+");
		// URLEncoder leaves * unescaped, so it is replaced with %2A here.
		mString_OK = mString_OK.replace("*", "%2A");

		return mString_OK;
	}

	public static String getUrlEncode(Map<String, Object> paramsMap) {
		StringBuilder builder = new StringBuilder();
		// Needs a non-empty map, since sortMapByKey returns null for an empty one.
		Set<String> keys = sortMapByKey(paramsMap).keySet();

		for (String key : keys) {
			builder.append(key.trim());
			builder.append("=");
			builder.append(paramsMap.get(key));
			builder.append("&");
		}
		String mString = builder.toString();
		mString = mString.substring(0, mString.length() - 1);
		if (CharSetUtil.p.matcher(mString).find()) {
			mString = CharSetUtil.decodeUnicode(mString);
		}

		String mString_OK = "";
		//字符编码
		try {
			mString_OK = URLEncoder.encode(mString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mString_OK = mString_OK.replace("%20", "+");
		mString_OK = mString_OK.replace("*", "%2A");

		return mString_OK;
	}

	/** 对 Map 根据key进行升序排序 */
	public static Map<String, Object> sortMapByKey(Map<String, Object> paramsMap) {
		if (paramsMap == null || paramsMap.isEmpty()) {
			return null;
		}
		Map<String, Object> resultMap = new TreeMap<>(new UrlEncryption.MapKeyComparator());
		resultMap.putAll(paramsMap);
		return resultMap;
	}

	public static class MapKeyComparator implements Comparator<String> {
		@Override
		public int compare(String str1, String str2) {
			return str1.compareTo(str2);
		}
	}
}
