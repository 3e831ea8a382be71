/*
 * Turns one page of folder photos into PhotoInfo objects: DecodeMyData walks the ret_data array in
 * order, copies each entry's keys through the setters and appends the result to mPhotoInfos.
 */
package cn.garmevio.cloudalbumlibs.api;

import cn.garmevio.cloudalbumlibs.model.PhotoInfo;
import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of a folder's photos: ret_data is the list of photos, add_date and create_date in
 * yyyyMMdd form.
 */
public class FolderImgInfo extends AbsBaseInfo
{
	/**
	 * DecodeMyData never clears this list, so decoding twice on one instance adds the second page
	 * after the first.
	 */
	public List<PhotoInfo> mPhotoInfos = new ArrayList<>();

	@Override
	protected boolean DecodeMyData(Object data) throws Throwable
	{
		// Throws when ret_data is missing or not an array; an empty array leaves the list as it
		// was.
		JSONArray arr = ((JSONObject)data).getJSONArray("ret_data");
		for(int i = 0; i < arr.length(); i++)
		{
			// A non-object entry throws here, after the entries before it were already added.
			JSONObject obj = arr.getJSONObject(i);
			PhotoInfo info = new PhotoInfo();
			info.setId(obj.optString("photo_id"));
			info.setUserId(obj.optString("user_id"));
			info.setFolderId(obj.optString("folder_id"));
			info.setUrl(obj.optString("photo_url"));
			info.setBigUrl(obj.optString("big_url"));
			info.setCoverUrl(obj.optString("cover_url"));
			info.setSourceUrl(obj.optString("source_url"));
			info.setVolume(obj.optString("photo_volume"));
			info.setWidth(obj.optString("width"));
			info.setHeight(obj.optString("height"));
			info.setIsPublic(obj.optString("is_open"));
			info.setCreateAt(obj.optString("create_at"));
			info.setAddTime(obj.optString("add_time"));
			info.setUpdateTime(obj.optString("update_time"));
			info.setCreateDate(obj.optString("create_date"));
			info.setAddDate(obj.optString("add_date"));
			mPhotoInfos.add(info);
		}
		return true;
	}
}
