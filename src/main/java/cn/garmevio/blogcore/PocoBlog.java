/*
 * Talks to a photo-sharing backend over HTTP to log in, register, bind accounts, look up works and
 * post an image with text. Outcomes come back through listener callbacks, return values, or the
 * inherited LAST_ERROR field. Most request URLs start with a host prefix from chooseServer, which
 * picks one by whether the active network is Wi-Fi and whether the call uploads, and stores that
 * pick in the static serverHost. Most responses are XML-like text read by searching for substrings
 * between an opening and a closing tag, either through getNodeText or inline copies of that logic.
 * Two exceptions are getBindPocoItem, which reads JSON, and getBindPocoItem2, which uses a SAX
 * handler. Bind data is packed as JSON, enciphered by the int-block encrypt routines, then Base64-
 * and URL-encoded.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;
import android.util.Base64;

import cn.garmevio.tianutils.NetCore2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PocoBlog extends BaseBlog {
	public static final String SERVER_IMG_M = "https://img-m";
	public static final String SERVER_IMG_MUP = "https://img-mup";
	public static final String SERVER_IMG_WIFI = "https://img-wifi2";
	public static final String SERVER_IMG_WIFIUP = "https://img-wifiup";
	/**
	 * Shared by all instances and overwritten on every chooseServer call, so it only reflects the
	 * most recent choice.
	 */
	private static String serverHost = SERVER_IMG_M;
	/**
	 * Built once at class load with the non-Wi-Fi prefix rather than per network; getPocoBindInfo
	 * posts here unless setPocoBindPocoURL replaces it.
	 */
	private static String bindPocoUrl = SERVER_IMG_M+".snapshare.example/myshare/mtmpfile/API/share_camera/sns/bind_account.php";
	/**
	 * Target of getPocoBindInfo2, replaceable through setPocoBindPocoURL2.
	 */
	private static String bindPocoUrl2 = SERVER_IMG_M+".snapshare.example/myshare/mtmpfile/API/partner_login/create_bind_account.php";

	public static void setPocoBindPocoURL2(String url)
	{
		bindPocoUrl2 = url;
	}
	public static void setPocoBindPocoURL(String url)
	{
		bindPocoUrl = url;
	}
	public interface OnLoginListener {
		/**
		 * status is "ok" or "err"; the other strings are empty when the response lacked the
		 * matching tag.
		 */
		void onLogin(String status, String message, String pocoId, String nickname);
	}

	public interface OnRegisterPocoIdListener {
		/**
		 * status is "ok" only when a poco-id longer than one character was parsed.
		 */
		void onRegisterPocoId(String status, String message, String pocoId);
	}

	private String pocoType = BlogConfig.POCO_TYPE_NUMBER;
	protected String m_uid;
	protected String m_pass;
	protected String m_pocoId = null;
	/**
	 * -1 marks the effect as unset; SendMsg sends the effect fields only when both values are zero
	 * or more.
	 */
	private int effect = -1;
	private int effectValue = -1;

	public PocoBlog(Context context){
		super(context);
		m_blogType = 4;
	}

	public void setUserId(String uid){
		m_uid = uid;
	}

	public String getUserId(){
		return m_uid;
	}

	public void setPassword(String password){
		m_pass = password;
	}

	public void setEffect(int effect, int effect_value) {
		this.effect = effect;
		this.effectValue = effect_value;
	}

	public String getPassword(){
		return m_pass;
	}

	public String getPocoId() {
		return m_pocoId;
	}
	/**
	 * Runs the request on the calling thread and calls the listener before returning, not
	 * asynchronously. The credentials travel in the GET query string, each escaped by Encode.
	 */
	public void login(final String uid, final String name, final String password,final boolean isMD5, final OnLoginListener listener){
		String result = "err";
		String mess = "";
		String pocoId = "";
		String name_ = "";

		String url = chooseServer(m_context,false) + ".snapshare.example/myshare/mtmpfile/MobileAPI/User/login.php?uid=" + Encode(uid) + "&name=" + Encode(name) + "&pass=" + Encode(password);
		if(isMD5){
			url += "&p_type=md5";
		}
		// The random ran value makes every URL unique, so an earlier cached response is not
		// reused.
		url +="&ran=" + Math.random();

		URL realUrl = null;
		try {
			realUrl = new URL(url);
		} catch (MalformedURLException e) {
			mess = e.getMessage();
		}
		// A malformed URL leaves result "err" with the exception message, and the listener is
		// still called below.
		if(realUrl == null){

		}else{
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) realUrl.openConnection();
				conn.setDoInput(true);
				conn.setConnectTimeout(30000);
				conn.setRequestMethod("GET");

				conn.connect();          //连接

				InputStream is = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader buff = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();
				String line = "";
				while ((line = buff.readLine()) != null) {
					sb.append(line);
					sb.append("\n");
				}
				buff.close();
				isr.close();
				is.close();
				conn.disconnect();

				int index1;
				int index2;
				// Success is a literal substring match, so a response with spaces inside the
				// result tag counts as "err" even if the code is 0000.
				if(sb.indexOf("<result>0000</result>") != -1) {
					result = "ok";
				}
				// Each field runs from the first opening tag to the first closing tag, e.g.
				// "<nick>Ann</nick>" gives "Ann"; tags that are absent leave the empty default.
				index1 = sb.indexOf("<message>");
				index2 = sb.indexOf("</message>");
				if(index1 != -1 && index2 != -1){
					mess = sb.substring(index1 + "<message>".length(), index2);
				}
				index1 = sb.indexOf("<poco-id>");
				index2 = sb.indexOf("</poco-id>");
				if(index1 != -1 && index2 != -1){
					pocoId = sb.substring(index1 + "<poco-id>".length(), index2);
				}
				index1 = sb.indexOf("<nick>");
				index2 = sb.indexOf("</nick>");
				if(index1 != -1 && index2 != -1){
					name_ = sb.substring(index1 + "<nick>".length(), index2);
				}
			}catch (IOException e) {
				// Any IOException, including the one getInputStream throws on an error status,
				// replaces the message with a fixed network-failure text.
				mess = "网络连接失败";
			}finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		if(listener != null) {
			listener.onLogin(result, mess, pocoId,name_);
		}
	}


	@RequiresPermission(allOf = {android.Manifest.permission.ACCESS_NETWORK_STATE})
	public static String chooseServer(Context context,boolean up) {
		if(context == null){
			return null;
		}

		serverHost = SERVER_IMG_M;
		if(up){
			serverHost = SERVER_IMG_MUP;
		}

		ConnectivityManager BMan=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo NInfo = BMan.getActiveNetworkInfo();
		if(NInfo != null && NInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			if(!up){
				serverHost = SERVER_IMG_WIFI;
			}

			else{
				serverHost = SERVER_IMG_WIFIUP;
			}

		}
		return serverHost;
	}

	/**
	 * Calls register on the calling thread. A thrown exception's message is kept as the message
	 * unless the response body supplies its own message tag.
	 */
	public void registerPocoId(final String email, final String pass, final OnRegisterPocoIdListener listener){
		String result = "err";
		String mess = "";
		String pocoid = "";

		String s = "";
		try {
			s = register(email,pass);
		} catch (Exception e) {
			mess = e.getMessage();
		}
		// register() 在响应码非 200 时返回 null
		if(s == null){
			s = "";
		}
		int index1;
		int index2;
		index1 = s.indexOf("<message>");
		index2 = s.indexOf("</message>");
		if(index1 != -1 && index2 != -1){
			mess = s.substring(index1 + "<message>".length(), index2);
		}
		index1 = s.indexOf("<poco-id>");
		index2 = s.indexOf("</poco-id>");
		if(index1 != -1 && index2 != -1){
			pocoid = s.substring(index1 + "<poco-id>".length(), index2);
		}

		// A one-character id counts as failure: "7" leaves result "err", while "12" gives "ok".
		if(pocoid != null && pocoid.length() > 1){
			result = "ok";
		}

		if(listener != null) {
			listener.onRegisterPocoId(result, mess, pocoid);
		}
	}

	/**
	 * Posts a form with email, password, verify_tag=1, and a token made of the substring at
	 * indexes 6 to 21 of Tools.md5sum over username, password and a salt. Returns the body with
	 * line breaks removed, or null for any status other than 200. The finally block disconnects in
	 * both cases.
	 */
	protected String register(String username, String password) throws Exception{
		String path =  chooseServer(m_context,false) + ".snapshare.example/myshare/mtmpfile/MobileAPI/User/registe1208.php";
		byte[] data = null;
		String temp = "email=" + URLEncoder.encode(username,"UTF-8");
		temp += "&pass=" + URLEncoder.encode(password, "UTF-8") + "&verify_tag=" + "1";
		temp += "&token=" + Tools.md5sum(username + password + "YOUR_REGISTER_SALT").substring(6, 22);
		// getBytes uses the platform charset; the values were URL-encoded above, so the body is
		// plain ASCII.
		data = temp.getBytes();

		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		try {

		conn.setRequestMethod("POST");
		conn.setConnectTimeout(60000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", String.valueOf(data.length));
		OutputStream outStream = conn.getOutputStream();
		outStream.write(data);
		outStream.flush();
		outStream.close();

		if(conn.getResponseCode() == 200){
			InputStream inStream = conn.getInputStream();

			InputStreamReader isr = new InputStreamReader(inStream, "UTF-8");
			BufferedReader buff = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = "";
			while ((line = buff.readLine()) != null) {
				sb.append(line);
			}

			buff.close();
			isr.close();


			inStream.close();
			return sb.toString();
		}
		} finally {
			conn.disconnect();
		}

		return null;
	}

	/**
	 * Adds each of the three account blocks only when all of its parameters are non-empty. With no
	 * block it returns "", and on any exception it returns null. Otherwise the JSON text is
	 * enciphered, Base64-encoded and URL-encoded, so the result can go straight into a form body.
	 */
	public String makeBindPocoAccount(String weiboToken, String weiboOpenId, String weiboUserId, String sinaToken, String sinaUserId, String qqSpaceToken, String qqSpaceUserId){
		String result = "";
		try {
			JSONObject jo = new JSONObject();
			if(sinaToken != null && sinaToken.length() > 0 &&
					sinaUserId != null && sinaUserId.length() > 0){
				JSONObject jo1 = new JSONObject();
				jo1.put("uid",sinaUserId);
				jo1.put("access_token",sinaToken);
				jo1.put("access_token_secret",sinaToken);
				jo.put("sinaweibo2", jo1);
			}

			if(weiboToken != null && weiboToken.length() > 0 &&
					weiboUserId != null && weiboUserId.length() > 0 &&
					weiboOpenId != null && weiboOpenId.length() > 0){
				JSONObject jo1 = new JSONObject();
				jo1.put("uid",weiboUserId);
				jo1.put("access_token",weiboToken);
				jo1.put("access_token_secret",weiboToken);
				jo1.put("ver","2");
				jo1.put("openid",weiboOpenId);
				jo.put("qqweibo", jo1);
			}

			if(qqSpaceToken != null && qqSpaceUserId != null &&
					qqSpaceToken.length() > 0 && qqSpaceUserId.length() > 0){
				JSONObject jo1 = new JSONObject();
				jo1.put("uid",qqSpaceUserId);
				jo1.put("access_token",qqSpaceToken);
				jo1.put("access_token_secret",qqSpaceToken);
				jo.put("qzone",jo1);
			}

			if(jo.length() > 0){
				result = jo.toString();
				String key = "YOUR_BIND_ACCOUNT_KEY";
				// Key bytes are packed into ints. A key shorter than four ints is zero-padded
				// inside encrypt, and the cipher only ever indexes key words 0 to 3, so bytes past
				// the sixteenth are ignored.
				byte[] bs = encrypt(result.getBytes(),key.getBytes());

				// Base64.DEFAULT wraps lines with newlines, which the URL encoding below turns
				// into %0A.
				byte[] temp = Base64.encode(bs,Base64.DEFAULT);
				result = new String(temp);

				result = URLEncoder.encode(result, "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * A non-static inner class, so instances can only be created through an enclosing PocoBlog.
	 */
	public class BindPocoItem{
		public String pocoID; // 账号ID
		public String nickName; // 昵称
		public String iconURL;  // 头像
		public String tips;   // 提示消息
		public String pocoPassword;
	}

	/**
	 * Keys and values are joined as they are, without encoding here, so callers must pass values
	 * that are already escaped. A null or empty map sends an empty body. Returns null for any
	 * status other than 200 and for any exception, including a JSON error in getBindPocoItem.
	 */
	public BindPocoItem getPocoBindInfo(HashMap<String, String> params){
		HttpURLConnection conn = null;
		try {

			StringBuilder sb = new StringBuilder("");
			if(params != null && params.isEmpty() == false)
			{
				Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
				Map.Entry<String, String> item = null;
				while(it.hasNext())
				{
					item = it.next();
					sb.append(item.getKey());
					sb.append('=');
					sb.append(item.getValue());
					sb.append('&');
				}
				// Drops the trailing '&' added after the last pair.
				sb.deleteCharAt(sb.length() - 1);
			}
			byte[] data = sb.toString().getBytes();
			URL realURL = new URL(bindPocoUrl);
			conn = (HttpURLConnection) realURL.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);
			outStream.flush();
			outStream.close();

			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();

				InputStreamReader isr = new InputStreamReader(inStream, "UTF-8");
				BufferedReader buff = new BufferedReader(isr);
				StringBuilder sb2 = new StringBuilder();
				String line = "";
				while ((line = buff.readLine()) != null) {
					sb2.append(line);
				}
				buff.close();
				conn.disconnect();
				return getBindPocoItem(sb2.toString());
			}
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Returns null unless result is "0000". getString throws JSONException if any of the six keys
	 * is missing, even on success.
	 */
	public BindPocoItem getBindPocoItem(String data) throws JSONException {
		JSONObject jo = new JSONObject(data);
		BindPocoItem item = null;
		if (jo.getString("result").equals("0000"))
		{
			item = new BindPocoItem();
			item.pocoID = jo.getString("poco-id");
			item.pocoPassword = jo.getString("password");
			item.iconURL = jo.getString("icon");
			item.nickName = jo.getString("nickname");
			item.tips = jo.getString("tips");
		}
		return item;
	}

	/**
	 * Empty input is returned unchanged. Otherwise the bytes are packed little-endian with the
	 * byte count appended as one more int, and that whole block is enciphered. For example, 5
	 * bytes become 2 data ints plus 1 length int, giving 12 output bytes. The length word is
	 * enciphered too and emitted, because intsToBytes is called with false.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		if (0 == data.length) {
			return data;
		}
		return PocoBlog.intsToBytes(PocoBlog.encrypt(PocoBlog.bytesToInts(data, true), PocoBlog.bytesToInts(key, false)), false);
	}

	// XXTEA 加密，直接修改并返回 data
	public static int[] encrypt(int[] data, int[] key) {
		// n is the index of the last word. Arrays of 0 or 1 word come back untouched; the byte
		// path always supplies at least two.
		int n = data.length - 1;
		if (n < 1) {
			return data;
		}
		if (key.length < 4) {
			int[] fullKey = new int[4];
			System.arraycopy(key, 0, fullKey, 0, key.length);
			key = fullKey;
		}
		int z = data[n];
		// Fewer words get more rounds. For 3 words n is 2, so 52/3 + 6 = 23 rounds.
		int rounds = 52 / (n + 1) + 6;
		int sum = 0;
		while (rounds-- > 0) {
			sum -= 1640531527;
			// Two bits of the running sum combine with the word position to pick one of the four
			// key words.
			int e = sum >>> 2 & 3;
			int p;
			for (p = 0; p < n; p++) {
				int y = data[p + 1];
				// Each word is mixed with the just-updated previous word z and the not-yet-updated
				// next word y. The int arithmetic wraps at 32 bits, and data is modified in place.
				z = data[p] + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum) + (z ^ key[p & 3 ^ e]));
				data[p] = z;
			}
			int y = data[0];
			// The last word wraps around, using data[0] as its next word; here p equals n after
			// the loop.
			z = data[n] + ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum) + (key[e ^ p & 3] ^ z));
			data[n] = z;
		}
		return data;
	}

	private static int[] bytesToInts(byte[] data, boolean includeLength) {
		// Allocates ceil(length/4) ints, e.g. 5 bytes give 2. Byte i lands in int i/4 at bit
		// offset 8*(i%4), and masking with 255 stops negative bytes from sign-extending across the
		// word.
		int[] result = (data.length & 3) == 0 ? new int[data.length >>> 2] : new int[(data.length >>> 2) + 1];
		int n = data.length;
		for (int i = 0; i < n; ++i) {
			int index = i >>> 2;
			result[index] = result[index] | (255 & data[i]) << ((3 & i) << 3);
		}
		if (includeLength) {
			int[] withLength = new int[result.length + 1];
			System.arraycopy(result, 0, withLength, 0, result.length);
			withLength[result.length] = data.length;
			result = withLength;
		}
		return result;
	}

	private static byte[] intsToBytes(int[] data, boolean includeLength) {
		// With includeLength, the last int is taken as the byte count, and null is returned if it
		// exceeds the bytes available; this file only calls it with false.
		int n = data.length << 2;
		if (includeLength) {
			int length = data[data.length - 1];
			if (length > n) {
				return null;
			}
			n = length;
		}
		byte[] result = new byte[n];
		for (int i = 0; i < n; ++i) {
			// Inverse of bytesToInts: takes byte i from bits 8*(i%4) of int i/4.
			result[i] = (byte)(255 & data[i >>> 2] >>> ((i & 3) << 3));
		}
		return result;
	}

	/**
	 * Builds the same raw form body as getPocoBindInfo but posts to bindPocoUrl2 and parses the
	 * reply as an XML stream. The stream is closed in the inner finally before the outer finally
	 * disconnects.
	 */
	public BindPocoItem getPocoBindInfo2(HashMap<String, String> params){
		HttpURLConnection conn = null;
		try {

			StringBuilder sb = new StringBuilder("");
			if(params != null && params.isEmpty() == false)
			{
				Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
				Map.Entry<String, String> item = null;
				while(it.hasNext())
				{
					item = it.next();
					sb.append(item.getKey());
					sb.append('=');
					sb.append(item.getValue());
					sb.append('&');
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			byte[] data = sb.toString().getBytes();
			URL realURL = new URL(bindPocoUrl2);
			conn = (HttpURLConnection) realURL.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);
			outStream.flush();
			outStream.close();

			if (conn.getResponseCode() == 200){
				InputStream inStream = conn.getInputStream();
				try {
					return getBindPocoItem2(inStream);
				} finally {
					inStream.close();
				}
			}
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Creates an item only when the handler reports a poco ID. iconURL and tips stay null here.
	 * Every parse failure is printed and swallowed, which gives null.
	 */
	public BindPocoItem getBindPocoItem2(InputStream is) throws JSONException {
		BindPocoItem item = null;
		SAXParserFactory spf = null;
		SAXParser sp = null;
		try {
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			XMLBindPocoHandler handler = new XMLBindPocoHandler();
			sp.parse(is, handler);

			if(handler.getPocoID() != null)
			{
				item = new BindPocoItem();
				item.pocoID = handler.getPocoID();
				item.pocoPassword = handler.getPassword();
				item.nickName = handler.getNickname();
			}
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
		}
		catch (IOException e){
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public String SendMsg(String text, String img_path, Float lng, Float lat) {
		if(text == null){
			text = "test";
		}
		if(img_path != null){
			File file = new File(img_path);
			if(file != null && file.exists()){

			}else{
				LAST_ERROR = 20500;
				return null;
			}
		}else{
			LAST_ERROR = 20500;
			return null;
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ctype", Encode(pocoType));
		params.put("uid", Encode(getUserId()));
		params.put("content", text);
		// Latitude comes first: lat 22.5 and lng 113.9 give "22.5,113.9".
		if(lng != null && lat != null) {
			StringBuffer buff = new StringBuffer();
			buff.append(lat);
			buff.append(",");
			buff.append(lng);
			params.put("gps",buff.toString());
		}

		if(m_pass != null && m_pass.length() > 0){
			params.put("pass", Encode(m_pass));
		}

		if(effect >= 0 && effectValue >= 0){
			params.put("effect", String.valueOf(effect));
			params.put("effectValue", String.valueOf(effectValue));
		}

		MessageDigest messageDigest = null;
		try {
			messageDigest  = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// The cid is the MD5 hex of uid, text and path concatenated, so repeating the same post
		// produces the same cid; a null uid joins as the text "null".
		messageDigest.update((m_uid + text + img_path).getBytes());

		params.put("cid", Encode(md5ToHexString(messageDigest.digest())));
		// Milliseconds since the epoch, formatted as a decimal integer.
		params.put("stime", Encode(String.format("%d",(new Date()).getTime())));
		params.put("ttime", "");

		// 文件上传处理
		ArrayList<NetCore2.FormData> fd_list = null;
		if(img_path != null){
			fd_list = new ArrayList<NetCore2.FormData>();
			NetCore2.FormData fd = new NetCore2.FormData();
			fd.m_name = "pic";
			fd.m_filename = NetCore2.GetSubFileName(img_path);
			fd.m_data = img_path;
			fd_list.add(fd);
		}

		// Always uses the Wi-Fi upload prefix, without consulting chooseServer.
		String uploadUrl = SERVER_IMG_WIFIUP + ".snapshare.example/myshare/mtmpfile/MobileAPI/TinyBlog/send_blog.php";
		String responExt = Tools.networkResponseToString(m_net.HttpPost(uploadUrl, params, fd_list, true));

		if(responExt == null || responExt.equals("")){
			LAST_ERROR = 16386;
			return null;
		}
		try {
			// parseResponse always returns a map, so an absent result tag yields code "" and takes
			// the failure branch. m_pocoId takes the blog-id value, or "" when it is absent.
			params= parseResponse(responExt);
			if(params != null){
				String code = params.get("code");
				m_pocoId = params.get("id");
				if (!code.equals("0000")) {
					LAST_ERROR = 16386;
					return params.get("msg");
				} else {
					LAST_ERROR = 12289;
					return code;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		LAST_ERROR = 16386;
		return null;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first; byte 0x3F gives "3f". Masking
	 * before the shift keeps negative bytes in range, so 0xFF gives "ff".
	 */
	public String md5ToHexString(byte data[]) {
		char hexDigits[]={'0','1','2','3','4','5','6','7','8','9',
				'a','b','c','d','e','f' };//用来将字节转换成 16 进制表示的字符
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(hexDigits[(data[i] & 0xf0) >>> 4 ]);
			sb.append(hexDigits[ data[i] & 0x0f]);
		}

		return sb.toString();
	}

	/**
	 * Each value is "" when its tag is missing, never null.
	 */
	private HashMap<String, String> parseResponse(String xml) throws Exception {
		HashMap<String, String>params = new HashMap<String, String>();
		String code = getNodeText(xml, "result");
		String message = getNodeText(xml, "message");
		String idSN = getNodeText(xml, "blog-id");
		params.put("code", code);
		params.put("msg", message);
		params.put("id", idSN);
		return params;
	}

	/**
	 * Finds only the first occurrence of each tag and does not track nesting: for
	 * "<a>1</a><a>2</a>" with node "a" it returns "1". Null content or a missing tag gives "".
	 */
	public static String getNodeText(String content, String node) {
		if(content == null){
			return "";
		}
		String tag1 = "<"+node+">";
		String tag2 = "</"+node+">";
		int index1;
		int index2;
		index1 = content.indexOf(tag1);
		index2 = content.indexOf(tag2);
		if(index1 != -1 && index2 != -1){
			return content.substring(index1 + tag1.length(), index2);
		}else{
			return "";
		}
	}


	@Override
	public String GetAuthorizeUrl() {
		return null;
	}

	@Override
	public boolean SetCallbackParams(Bundle params) {
		return false;
	}

	@Override
	public UserInfo GetUserInfo(){
		return null;
	}

	@Override
	public IdolInfos GetIdolList(int start, int num) {
		return null;
	}

	/**
	 * Posts case_ids with content_id unencoded. It then reads at most 10 partner blocks in order,
	 * keeping the actid of the last one found. Returns null when there is no block or the status
	 * is not 200, and "" when the last block has no actid.
	 */
	public String getWorksId(String content_id){
		HttpURLConnection conn = null;
		try {
			String poco_url = chooseServer(m_context,false) + ".snapshare.example/myshare/mtmpfile/API/share_agent/get_case_info.php";
			String params = "case_ids=" + content_id;
			byte[] data = params.getBytes();
			URL realURL = new URL(poco_url);
			conn = (HttpURLConnection) realURL.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Length", String.valueOf(data.length));
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(data);
			dos.flush();
			dos.close();

			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();

				InputStreamReader isr = new InputStreamReader(inStream, "UTF-8");
				BufferedReader buff = new BufferedReader(isr);
				StringBuilder sb2 = new StringBuilder();
				String line = "";
				while ((line = buff.readLine()) != null) {
					sb2.append(line);
				}
				final String KEY_PARTNER_NODE = "<partner>";

				String json = sb2.toString();
				int index1 = 0;
				int index2 = 0;
				int index3 = 0;
				String result = "";
				String id = null;
				// 取最后一个 partner 节点中的 actid
				for(int i = 0; i < 10; i++){
					index2 = json.indexOf(KEY_PARTNER_NODE, index1);
					// When index2 is -1, indexOf treats the negative start as 0, but the check
					// below still rejects the match.
					index3 = json.indexOf("</partner>", index2);
					if(index2 != -1 && index3 != -1){
						// Moves the search start past this opening tag so the next pass finds the
						// following block.
						index1 = index2 + KEY_PARTNER_NODE.length();
						result = json.substring(index1, index3);
						id = getNodeText(result, "actid");
					}else{
						break;
					}
				}

				return id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Appends content_id unencoded to a fixed page address; null or empty ids give null.
	 */
	public static String getWorksUrl(String content_id){
		if(content_id != null && content_id.length() > 0){
			return "http://mobile.snapshare.example/world/page.php?art_id=" + content_id;
		}
		return null;
	}
}
