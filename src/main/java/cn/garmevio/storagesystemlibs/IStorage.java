package cn.garmevio.storagesystemlibs;

import cn.garmevio.pocointerfacelibs.IPOCO;

/**
 * What an upload needs from the app in the older storage API: the token URL and the upload
 * credentials for one file.
 */
public interface IStorage extends IPOCO
{
	String GetTokenUrl();

	UploadInfo GetUploadInfo(StorageStruct struct, int type);
}
