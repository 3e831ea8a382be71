/*
 * Uploads an image with a text post as a multipart form and reads back a tagged reply, and
 * separately looks up an activity id for given case ids. send collects the user id, the optional
 * password, the content type, the optional effect and the GPS into form fields. It adds an MD5
 * content id, posts the image through HttpClient.postForm, then pulls the result, message and
 * blog-id tags out with extractTag, storing blogId and errorCode. getCaseActId picks a host with
 * getUploadHost from the active network type, POSTs the case ids and scans partner blocks for an
 * actid. userId should be set before send, since it feeds both the uid field and the digest.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.RequiresPermission;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import cn.garmevio.tianutils.FileUtils3;
import cn.garmevio.tianutils.FileUtils3.UploadFile;

/**
 * 小广播
 */
public class BlogPoster extends BaseShare

{
	protected String userId;
	protected String password;
	/**
	 * Overwritten from the blog-id tag whenever a non-empty reply is parsed, becoming "" if the
	 * tag is absent; stays null until then.
	 */
	protected String blogId = null;
	private String contentType = BlogConstants.DEFAULT_CONTENT_TYPE;

	/**
	 * Static and rewritten by every getUploadHost call, so it holds whichever host the last caller
	 * chose.
	 */
	private static String sHost = "http://img-m"; /*默认下载*/

	public BlogPoster(Context context)
	{
		super(context);
		this.shareType = 4;
	}

	@RequiresPermission(allOf = "android.permission.ACCESS_NETWORK_STATE")
	public static String getUploadHost(Context context, boolean isUpload)
	{
		if(context == null)
		{
			return null;
		}
		// Reset first so a previous call's Wi-Fi choice cannot carry over; e.g. upload on Wi-Fi
		// gives img-wifiup, upload on mobile or with no active network gives img-mup, download on
		// Wi-Fi gives img-wifi2.
		sHost = "http://img-m";
		if(isUpload)
		{
			sHost = "http://img-mup";
		}
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if(info != null)
		{
			if(info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				if(!isUpload)
				{
					sHost = "http://img-wifi2";
				}
				else
				{
					sHost = "http://img-wifiup";
				}
			}
		}
		return sHost;
	}

	/**
	 * Uses the first opening and first closing tag, e.g. ("<a>x</a><a>y</a>", "a") gives "x";
	 * returns "" when either tag is missing.
	 */
	public static String extractTag(String str, String tagName)
	{
		if(str == null)
		{
			return "";
		}
		String sta = "<" + tagName + ">";
		String end = "</" + tagName + ">";
		int idx1 = str.indexOf(sta);
		int idx2 = str.indexOf(end);
		if(idx1 != -1 && idx2 != -1)
		{
			return str.substring(idx1 + sta.length(), idx2);
		}
		else
		{
			return "";
		}
	}

	private HashMap<String, String> parseResponse(String str) throws Exception
	{
		HashMap<String, String> params = new HashMap<String, String>();
		// A missing tag is stored as "" rather than null.
		params.put("code", extractTag(str, "result"));
		params.put("msg", extractTag(str, "message"));
		params.put("id", extractTag(str, "blog-id"));
		return params;
	}

	/**
	 * -1 leaves the effect fields out of the form; both must be zero or more to send them.
	 */
	private int effect = -1;
	private int effectValue = -1;

	/**
	 * Returns "0000" on success, the server's message on a rejected reply, and null when the image
	 * is missing or the reply is empty or unreadable; errorCode is set on every path.
	 */
	public String send(String text, String imgpath, Float longi, Float lati)
	{
		String url;

		if(text == null)
		{
			text = "test";
		}
		// Checked before any network work, so a bad path costs no request.
		if(imgpath == null || !new File(imgpath).exists())
		{
			this.errorCode = 20500;
			return null;
		}
		{
			url = "https://img-wifiup.photoshare.example/myshare/mtmpfile/MobileAPI/TinyBlog/send_blog.php";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ctype", encode(this.contentType));
			params.put("uid", encode(this.getUserId()));
			params.put("content", text);
			// Sent latitude first, e.g. lati 31.2 and longi 121.5 give "31.2,121.5"; only when
			// both are non-null.
			if(longi != null && lati != null) params.put("gps", new StringBuffer().append(lati).append(",").append(longi).toString());
			if(this.password != null && this.password.length() > 0) params.put("pass", encode(this.password));
			if(this.effect >= 0 && this.effectValue >= 0)
			{
				params.put("effect", String.valueOf(this.effect));
				params.put("effectValue", String.valueOf(this.effectValue));
			}
			MessageDigest md = null;
			try
			{
				md = MessageDigest.getInstance("MD5");
			}
			catch(NoSuchAlgorithmException e)
			{
				e.printStackTrace();
			}
			// Identical user, text and image path always give the same cid.
			md.update((this.userId + text + imgpath).getBytes());
			String cid = toHex(md.digest());
			params.put("cid", encode(cid));
			// Current time in epoch milliseconds as a decimal string.
			params.put("stime", encode(String.format("%d", (new Date()).getTime())));
			params.put("ttime", "");

			ArrayList<UploadFile> files = new ArrayList<UploadFile>();
			UploadFile f = new UploadFile();
			f.fieldName = "pic";
			f.fileName = FileUtils3.getFileName(imgpath);
			f.filePath = imgpath;
			files.add(f);

			byte[] rspns = HttpClient.postForm(url, params, files, true);

			String r = ShareUtils.bytesToString(rspns);
			if(r != null && !r.equals(""))
			{
				try
				{
					HashMap<String, String> m = parseResponse(r);
					if(m != null)
					{
						String code = m.get("code");
						// Stored before the code check, so a rejected reply also replaces blogId.
						this.blogId = m.get("id");
						if(code.equals("0000"))
						{
							this.errorCode = 12289;
							return code;
						}
						else
						{
							this.errorCode = 16386;
							return m.get("msg");
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			this.errorCode = 16386;
			return null;
		}
	}

	public String getBlogId()
	{
		return blogId;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getCaseActId(String cases)
	{
		String actid = null;
		String r = null;
		// Uses the download host, not the upload one.
		String url = getUploadHost(this.context, false) + ".photoshare.example/myshare/mtmpfile/API/share_agent/get_case_info.php";
		String param = "case_ids=" + cases;
		byte[] bytes = param.getBytes();
		int length = bytes.length;
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// Length in bytes of the form body, which is written unencoded.
			conn.setRequestProperty("Content-Length", String.valueOf(length));
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(bytes);
			out.flush();
			out.close();
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream is = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is, "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line;
				// readLine drops line breaks, so the lines are joined with no separator.
				while((line = br.readLine()) != null)
				{
					sb.append(line);
				}
				r = sb.toString();
				// the last of at most 10 <partner> blocks wins
				int begin = 0;
				int end = 0;
				for(int i = 0; i < 10; i++)
				{
					begin = r.indexOf("<partner>", begin);
					end = r.indexOf("</partner>", begin);
					if(begin == -1 || end == -1)
					{
						break;
					}
					// Moving past the opening tag lets the next indexOf find the following block.
					begin += "<partner>".length();
					actid = extractTag(r.substring(begin, end), "actid");
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Any failure, even after blocks were read, returns null.
			actid = null;
		}
		finally
		{
			if(conn != null)
			{
				conn.disconnect();
			}
		}
		return actid;
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first; e.g. byte -1 gives "ff" because
	 * the masks drop sign extension, and 0x3f gives "3f".
	 */
	public String toHex(byte[] bytes)
	{
		final char HEX[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for(int i = 0; i < bytes.length; i++)
		{
			sb.append(HEX[(bytes[i] & 0xf0) >>> 4]);
			sb.append(HEX[bytes[i] & 0xf]);
		}
		return sb.toString();
	}

	public void setPassword(String pass)
	{
		this.password = pass;
	}

	public void setUserId(String uid)
	{
		this.userId = uid;
	}
}
