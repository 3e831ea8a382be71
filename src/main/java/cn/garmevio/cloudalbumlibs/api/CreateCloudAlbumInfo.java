package cn.garmevio.cloudalbumlibs.api;

import cn.garmevio.cloudalbumlibs.model.FolderInfo;
import cn.garmevio.pocointerfacelibs.AbsBaseInfo;

import org.json.JSONObject;

/** Answer to creating or updating a folder: ret_data is the folder as the server now has it. */
public class CreateCloudAlbumInfo extends AbsBaseInfo
{
	public FolderInfo folderInfo;

	@Override
	protected boolean DecodeMyData(Object data) throws Throwable
	{
		folderInfo = AlbumFolderInfo.DecodeFolder(((JSONObject)data).getJSONObject("ret_data"));
		return true;
	}
}
