package cn.garmevio.storagesystemlibs;

/** An uploaded photo to be entered into a cloud album folder. */
public class UpdateInfo
{
	public String mUserId;
	public String mAccessToken;
	public String mFolderId;
	public String mPhotoUrl;
	public String mPhotoPath;
}
