package cn.garmevio.storagesystemlibs;

import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload credentials from the token URL: the STS key, the bucket and its endpoint, and one key
 * (file base name) with its URL for each file to create.
 */
public class UploadInfo extends AbsBaseInfo
{
	public String mAccessKeyId;
	public String mAccessKeySecret;
	public String mSecurityToken;
	public String mBucketName;
	public String mEndpoint;
	public String mExpire;
	public String[] mKeys;
	public String[] mUrls;

	@Override
	protected boolean DecodeMyData(Object data) throws Throwable
	{
		JSONObject ret = ((JSONObject)data).getJSONObject("ret_data");
		mAccessKeyId = ret.getString("access_key_id");
		mAccessKeySecret = ret.getString("access_key_secret");
		mSecurityToken = ret.getString("security_token");
		mBucketName = ret.getString("bucket_name");
		mEndpoint = ret.getString("endpoint");
		mExpire = ret.getString("expire_in");
		mKeys = GetStrings(ret.get("file_base_name"));
		mUrls = GetStrings(ret.get("file_base_name_url"));
		return true;
	}

	/** One name is a string, several are an array. */
	protected static String[] GetStrings(Object value) throws Throwable
	{
		if(value instanceof JSONArray)
		{
			JSONArray arr = (JSONArray)value;
			String[] out = new String[arr.length()];
			for(int i = 0; i < out.length; i++)
			{
				out[i] = arr.getString(i);
			}
			return out;
		}
		return new String[]{String.valueOf(value)};
	}
}
