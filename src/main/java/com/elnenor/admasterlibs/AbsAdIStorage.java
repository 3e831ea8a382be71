/*
 * Fetches temporary cloud storage credentials for an upload: GetUploadInfo posts the upload
 * channel to the token address with the version and key from the IStorage methods and the
 * subclass's app name, then copies the reply's ret_data into an UploadInfo.
 */
package com.elnenor.admasterlibs;

import android.content.Context;

import cn.garmevio.protocol.PocoProtocol;
import cn.garmevio.storagesystemlibs.IStorage;
import cn.garmevio.storagesystemlibs.StorageStruct;
import cn.garmevio.storagesystemlibs.UploadInfo;

import com.elnenor.admasterlibs.data.UploadData;

import org.json.JSONObject;

public abstract class AbsAdIStorage implements IStorage
{
	protected Context mContext;
	protected UploadData mData;

	public AbsAdIStorage(Context context, UploadData data)
	{
		mContext = context;
		mData = data;
	}

	public abstract String GetUploadInfoAppName();

	@Override
	public UploadInfo GetUploadInfo(StorageStruct struct, int type)
	{
		UploadInfo out = null;
		try
		{
			JSONObject post = new JSONObject();
			{
				post.put("channel", mData.mChannelValue);
			}

			String json = new String(PocoProtocol.Get(GetTokenUrl(), GetAppVer(), GetUploadInfoAppName(), false, GetMKey(), post, null));
			JSONObject jobj = new JSONObject(json);
			// The reply must hold data.ret_data with every field read below; a missing field,
			// network error or bad JSON lands in the catch and returns null. One key and one url
			// are returned whatever struct or type is passed.
			JSONObject data = jobj.getJSONObject("data").getJSONObject("ret_data");
			out = new UploadInfo();
			out.mAccessKeyId = data.getString("access_key_id");
			out.mAccessKeySecret = data.getString("access_key_secret");
			out.mSecurityToken = data.getString("security_token");
			out.mBucketName = data.getString("bucket_name");
			out.mEndpoint = data.getString("endpoint");
			out.mExpire = data.getString("expire_in");

			String key = data.getString("file_base_name");
			String url = data.getString("file_base_name_url");

			out.mKeys = new String[]{
					key
			};

			out.mUrls = new String[]{
					url
			};
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			out = null;
		}
		return out;
	}
}
