/*
 * Wraps each cloud album web call as a static method that builds a JSONObject of request fields,
 * always starting with user_id and access_token, and hands it to PocoWebUtils.Get or
 * PocoWebUtils.Post. The IAlbum argument supplies the endpoint URL through one of its getters and
 * is also passed through as the last argument of that call. The class keeps no state, so calls can
 * be made in any order. Every method catches any Throwable, prints it and returns null in that
 * case.
 */
package cn.garmevio.cloudalbumlibs.utils;

import cn.garmevio.cloudalbumlibs.api.AlbumFolderInfo;
import cn.garmevio.cloudalbumlibs.api.CloudStorageInfo;
import cn.garmevio.cloudalbumlibs.api.CreateCloudAlbumInfo;
import cn.garmevio.cloudalbumlibs.api.DeleteFolderInfo;
import cn.garmevio.cloudalbumlibs.api.DeletePhotoInfo;
import cn.garmevio.cloudalbumlibs.api.FolderImgInfo;
import cn.garmevio.cloudalbumlibs.api.IAlbum;
import cn.garmevio.cloudalbumlibs.api.MovePhotoInfo;
import cn.garmevio.cloudalbumlibs.api.UpdateFolderInfo;
import cn.garmevio.pocointerfacelibs.PocoWebUtils;

import org.json.JSONObject;

public class AlbumUtils
{
	/**
	 * Requests one page of a folder's photo list. The page and pageCount strings are sent as
	 * given, without parsing or range checks.
	 */
	public static FolderImgInfo GetFolderImg(String userId, String accessToken, String folderId, String page, String pageCount, IAlbum i)
	{
		FolderImgInfo info = null;
		// Catching Throwable means even runtime errors end here: the stack trace is printed and
		// null is returned, so every caller must check for null.
		try
		{
			JSONObject jd = new JSONObject();
			// JSONObject.put with a null value removes the key, so any null argument is left out
			// of the request rather than sent as a null field.
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("folder_id", folderId);
			jd.put("page", page);
			jd.put("page_count", pageCount);
			info = PocoWebUtils.Get(FolderImgInfo.class, i.GetFolderImgListUrl(), false, jd, null, i);
		}

		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Moves photos from one folder to another, sent with Post. photo_ids is one string passed
	 * through unchanged; it is not split or joined here.
	 */
	public static MovePhotoInfo MovePhoto(String userId, String accessToken, String old_folder_id, String new_folder_id, String photo_ids, IAlbum i)
	{
		MovePhotoInfo info = null;
		try
		{
			JSONObject jd = new JSONObject();
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("old_folder_id", old_folder_id);
			jd.put("new_folder_id", new_folder_id);
			jd.put("photo_ids", photo_ids);
			info = PocoWebUtils.Post(MovePhotoInfo.class, i.GetMovePhotoUrl(), false, jd, null, null, i);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Deletes photos from one folder with a Get request to the delete-photo URL; photo_ids is
	 * passed as one string.
	 */
	public static DeletePhotoInfo DeletePhoto(String userId, String accessToken, String folderId, String photo_ids, IAlbum i)
	{
		DeletePhotoInfo info = null;
		try
		{
			JSONObject jd = new JSONObject();
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("folder_id", folderId);
			jd.put("photo_ids", photo_ids);
			info = PocoWebUtils.Get(DeletePhotoInfo.class, i.GetDeletePhotoUrl(), false, jd, null, i);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Deletes a folder by id with a Get request to the delete-folder URL.
	 */
	public static DeleteFolderInfo DeleteFolder(String userId, String accessToken, String folderId, IAlbum i)
	{
		DeleteFolderInfo info = null;
		try
		{
			JSONObject jd = new JSONObject();
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("folder_id", folderId);
			info = PocoWebUtils.Get(DeleteFolderInfo.class, i.GetDeleteFolderUrl(), false, jd, null, i);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Sends all six folder fields with Get to the update-folder URL. It differs from
	 * updateCloudAlbumFolder by its URL, its request method, the extra summary and is_open fields,
	 * and its result type.
	 */
	public static UpdateFolderInfo UpdateFolder(String userId, String accessToken, String folder_id, String cat_id, String name, String summary, String cover_img_url, String is_open, IAlbum i)
	{
		UpdateFolderInfo info = null;
		try
		{
			JSONObject jd = new JSONObject();
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("folder_id", folder_id);
			jd.put("cat_id", cat_id);
			jd.put("name", name);
			jd.put("summary", summary);
			jd.put("cover_img_url", cover_img_url);
			jd.put("is_open", is_open);
			info = PocoWebUtils.Get(UpdateFolderInfo.class, i.GetUpdateFolderUrl(), false, jd, null, i);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The int offset is sent unchanged under "page" and limit under "page_count", as JSON numbers
	 * rather than the strings GetFolderImg sends.
	 */
	public static AlbumFolderInfo getFolderList(String userId, String accessToken, int offset, int limit, IAlbum i)
	{
		JSONObject jd = new JSONObject();
		AlbumFolderInfo info = null;
		try
		{
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("page", offset);
			jd.put("page_count", limit);
			info = PocoWebUtils.Get(AlbumFolderInfo.class, i.GetAlbumFolderList(), false, jd, null, i);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Builds the same request as getFolderList and sends it to the same GetAlbumFolderList URL, so
	 * both return the same kind of result for the same arguments.
	 */
	public static AlbumFolderInfo updateFolderList(String userId, String accessToken, int offset, int limit, IAlbum i)
	{
		JSONObject jd = new JSONObject();
		AlbumFolderInfo info = null;
		try
		{
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("page", offset);
			jd.put("page_count", limit);
			info = PocoWebUtils.Get(AlbumFolderInfo.class, i.GetAlbumFolderList(), false, jd, null, i);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Creates a folder with Post to the CreateAlbumFolder URL and returns the parsed result or
	 * null.
	 */
	public static CreateCloudAlbumInfo createCloudAlbumFolder(String userId, String accessToken, String name, String catId, String coverImgUrl, IAlbum i)
	{
		JSONObject jd = new JSONObject();
		CreateCloudAlbumInfo info = null;
		try
		{
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("name", name);
			jd.put("cat_id", catId);
			jd.put("cover_img_url", coverImgUrl);
			info = PocoWebUtils.Post(CreateCloudAlbumInfo.class, i.CreateAlbumFolder(), false, jd, null, null, i);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Sends the same fields as createCloudAlbumFolder plus folder_id, with Post to the
	 * updateAlbumFolder URL, and reads the reply as CreateCloudAlbumInfo.
	 */
	public static CreateCloudAlbumInfo updateCloudAlbumFolder(String userId, String accessToken, String name, String catId, String coverImgUrl, String folderId, IAlbum i)
	{
		JSONObject jd = new JSONObject();
		CreateCloudAlbumInfo info = null;
		try
		{
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("name", name);
			jd.put("cat_id", catId);
			jd.put("cover_img_url", coverImgUrl);
			jd.put("folder_id", folderId);

			info = PocoWebUtils.Post(CreateCloudAlbumInfo.class, i.updateAlbumFolder(), false, jd, null, null, i);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Fetches storage figures, with volumeUnit passed through as volume_unit.
	 */
	public static CloudStorageInfo getCloudStorageInfo(String userId, String accessToken, String volumeUnit, IAlbum i)
	{
		JSONObject jd = new JSONObject();
		CloudStorageInfo info = null;
		try
		{
			jd.put("user_id", userId);
			jd.put("access_token", accessToken);
			jd.put("volume_unit", volumeUnit);
			info = PocoWebUtils.Get(CloudStorageInfo.class, i.GetCloudAlbumStorage(), false, jd, null, i);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return info;
	}
}
