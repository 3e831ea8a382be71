/*
 * Turns a folder-list reply into FolderInfo objects: DecodeMyData walks the ret_data array and
 * passes each element to DecodeFolder. Each decoded folder is added to folderList.
 */
package cn.garmevio.cloudalbumlibs.api;

import cn.garmevio.cloudalbumlibs.model.FolderInfo;
import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** One page of the user's cloud album folders: ret_data is the list of folders. */
public class AlbumFolderInfo extends AbsBaseInfo
{
	/**
	 * Decoding appends to this list and never clears it.
	 */
	public List<FolderInfo> folderList = new ArrayList<>();

	@Override
	protected boolean DecodeMyData(Object data) throws Throwable
	{
		// getJSONArray throws when ret_data is missing or is not an array. The throw leaves
		// DecodeMyData, since it is declared to throw Throwable.
		JSONArray arr = ((JSONObject)data).getJSONArray("ret_data");
		for(int i = 0; i < arr.length(); i++)
		{
			folderList.add(DecodeFolder(arr.getJSONObject(i)));
		}
		return true;
	}

	/** The server's folder fields, as UpdateFolderInfo reads them, plus cat_id. */
	static FolderInfo DecodeFolder(JSONObject obj)
	{
		FolderInfo info = new FolderInfo();
		// optString gives "" for a missing key, so every field is set to a string and never to
		// null. Numbers such as photo_count stay as text.
		info.setFolderId(obj.optString("folder_id"));
		info.setUserId(obj.optString("user_id"));
		info.setCategoryId(obj.optString("cat_id"));
		info.setName(obj.optString("name"));
		info.setSummary(obj.optString("summary"));
		info.setPhotoCount(obj.optString("photo_count"));
		info.setCoverImgUrl(obj.optString("cover_img_url"));
		info.setParentId(obj.optString("parent_id"));
		info.setSize(obj.optString("size"));
		info.setOrderIndex(obj.optString("order_index"));
		// The server's is_open field is stored as isPublic.
		info.setIsPublic(obj.optString("is_open"));
		info.setStatus(obj.optString("status"));
		info.setCreatedTime(obj.optString("add_time"));
		info.setUpdatedTime(obj.optString("update_time"));
		return info;
	}
}
