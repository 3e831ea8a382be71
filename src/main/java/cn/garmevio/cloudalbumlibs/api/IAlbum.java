package cn.garmevio.cloudalbumlibs.api;

import cn.garmevio.pocointerfacelibs.IPOCO;

/**
 * What the cloud album needs from the app: the URL of each cloud album endpoint, and the app's
 * name, version and key that every request is signed with.
 */
public interface IAlbum extends IPOCO
{
	String GetFolderImgListUrl();

	String GetMovePhotoUrl();

	String GetDeletePhotoUrl();

	String GetDeleteFolderUrl();

	String GetUpdateFolderUrl();

	String GetAlbumFolderList();

	String CreateAlbumFolder();

	String updateAlbumFolder();

	String GetCloudAlbumStorage();
}
