/*
 * Decodes the storage answer into a fresh CloudStorageItem by copying each key of ret_data across,
 * text values with optString and volumes with optLong.
 */
package cn.garmevio.cloudalbumlibs.api;

import cn.garmevio.cloudalbumlibs.model.CloudStorageItem;
import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONObject;

/** The user's cloud storage: ret_data holds the counts and volumes (format_* in the unit asked). */
public class CloudStorageInfo extends AbsBaseInfo
{
	public CloudStorageItem storageItem;

	@Override
	protected boolean DecodeMyData(Object data) throws Throwable
	{
		// Throws when ret_data is missing or not an object, before storageItem is replaced.
		JSONObject obj = ((JSONObject)data).getJSONObject("ret_data");
		storageItem = new CloudStorageItem();
		// An absent key gives the empty string, never null.
		storageItem.userId = obj.optString("user_id");
		storageItem.photoCount = obj.optString("photo_count");
		storageItem.usedVolume = obj.optString("used_volume");
		storageItem.folderCount = obj.optString("folder_count");
		storageItem.createdTime = obj.optString("add_time");
		storageItem.updatedTime = obj.optString("update_time");
		// An absent or non-numeric value gives 0.
		storageItem.freeVolume = obj.optLong("free_volume");
		storageItem.maxVolume = obj.optLong("max_volume");
		storageItem.formatUsedVolume = obj.optLong("format_used_volume");
		storageItem.formatFreeVolume = obj.optLong("format_free_volume");
		storageItem.formatMaxVolume = obj.optLong("format_max_volume");
		return true;
	}
}
