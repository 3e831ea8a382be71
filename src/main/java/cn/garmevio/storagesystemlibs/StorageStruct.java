package cn.garmevio.storagesystemlibs;

/**
 * One file of the older storage API: mPath is uploaded under the key the token gives plus
 * mFileSuffix (the path's own suffix when null); mMyUrl is where it is served once uploaded.
 */
public class StorageStruct
{
	public String mPath;
	public boolean mIsAlbum;
	public String mFileSuffix;
	public String mMyUrl;
}
