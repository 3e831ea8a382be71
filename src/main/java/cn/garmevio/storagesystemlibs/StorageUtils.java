/*
 * Builds requests for the storage service. One posts user credentials and a requested file count
 * to the token URL and parses the reply into UploadInfo. The other describes an uploaded photo's
 * size, pixel dimensions and capture time in the protocol format. Both catch any Throwable and
 * return null, so callers must check for null.
 */
package cn.garmevio.storagesystemlibs;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import cn.garmevio.pocointerfacelibs.PocoWebUtils;
import cn.garmevio.protocol.PocoProtocol;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class StorageUtils
{
	/**
	 * 获取上传TOKEN信息
	 *
	 * @param uId              用户ID
	 * @param accessToken      access token
	 * @param resulbleCount    创建文件数量
	 * @param bBeautyBackgroud 特殊命名
	 * @param iStorage         配置信息
	 */
	public static UploadInfo GetTokenInfo(String uId, String accessToken, int resulbleCount, boolean bBeautyBackgroud, IStorage iStorage)
	{
		UploadInfo uploadInfo = null;
		try
		{
			JSONObject json = new JSONObject();
			json.put("user_id", uId);
			json.put("access_token", accessToken);
			json.put("file_base_name_count", resulbleCount);
			json.put("b_beauty_space", bBeautyBackgroud);
			// IStorage supplies the endpoint and is also passed to Post; anything thrown leaves
			// uploadInfo null.
			uploadInfo = PocoWebUtils.Post(UploadInfo.class, iStorage.GetTokenUrl(), false, json, null, null, iStorage);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		
		return uploadInfo;
	}
	
	public static String EncodeUpdateData(UpdateInfo data, IStorage iStorage)
	{
		if(data != null)
		{
			try
			{
				JSONObject json = new JSONObject();
				json.put("user_id", data.mUserId);
				json.put("access_token", data.mAccessToken);
				json.put("folder_id", data.mFolderId);
				json.put("photo_url", data.mPhotoUrl);
				File f = new File(data.mPhotoPath);
				// The file's modification time is the fallback capture time; java.io.File reports
				// 0 for it and for length when the file is missing.
				long time = f.lastModified();
				json.put("photo_volume", f.length());

				//获取图片分辨率信息
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Only the header is read, so no pixel memory is allocated; on a decode error,
				// outWidth and outHeight are -1.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(data.mPhotoPath, opts);
				json.put("width", opts.outWidth);
				json.put("height", opts.outHeight);
				
				//获取图片拍摄时间
				try
				{
					// A missing, empty or unparsable EXIF date keeps the file time, because this
					// inner catch lets the outer build go on.
					ExifInterface exif = new ExifInterface(data.mPhotoPath);
					String t = exif.getAttribute(ExifInterface.TAG_DATETIME);
					if(t != null && t.length() > 0)
					{
						// EXIF dates are colon-separated local time, parsed here in the device's
						// default time zone.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
						Date d = sdf.parse(t);
						time = d.getTime();
					}
				}
				catch(Throwable e){e.printStackTrace();}
				// Converts milliseconds to whole seconds by integer division, so 1699 becomes 1.
				json.put("create_at", time / 1000);

				// The body is sent as a req form parameter; the wrapper is given the app version,
				// name and key from IStorage.
				return "req=" + PocoProtocol.MakeProtocolJson(iStorage.GetAppVer(), iStorage.GetAppName(), false, iStorage.GetMKey(), json);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}
}
