/*
 * Builds the album list from the media store Files table with one query for images and videos that
 * match the display options, newest first, then groups the rows by bucket id. Each bucket becomes
 * an album whose cover is its newest existing file and whose count is its number of such rows.
 * Camera and DCIM buckets are moved to the front. When showAll is set, a combined album with the
 * overall newest cover and the summed count goes first.
 */
package app.album.query;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.album.AlbumManager.DisplayConfig;
import cn.garmevio.albumlibs.model.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统相册资源历史数据查询
 */
public final class AlbumQuery {
	private static final Uri filesUri;
	private static final String[] albumProjection;
	// 图片和视频的媒体类型
	private static final String[] imageMediaTypes;
	/**
	 * Exactly four entries, one for each of the four MIME placeholders in the selections that use
	 * them.
	 */
	private static final String[] videoMimeTypes;


	/**
	 * Argument order follows the combined selection: image type, video type, then the MIME types.
	 */
	private static String[] mediaAndVideoMimeArgs() {
		final String[] videoMimeTypes = AlbumQuery.videoMimeTypes;
		final String[] args = new String[2 + videoMimeTypes.length];
		args[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		args[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
		System.arraycopy(videoMimeTypes, 0, args, 2, videoMimeTypes.length);
		return args;
	}

	private static String[] mediaTypeArgs(int mediaType) {
		return new String[]{String.valueOf(mediaType)};
	}

	/**
	 * Argument order for video only: the media type first, then the MIME types.
	 */
	private static String[] mediaTypeAndVideoMimeArgs(int mediaType) {
		final String[] videoMimeTypes = AlbumQuery.videoMimeTypes;
		final String[] args = new String[1 + videoMimeTypes.length];
		args[0] = String.valueOf(mediaType);
		System.arraycopy(videoMimeTypes, 0, args, 1, videoMimeTypes.length);
		return args;
	}

	/***
	 * 查询设备中的相册列表
	 *
	 * @param context 上下文
	 * @return 相册列表
	 */
	@NonNull
	public static List<Album> queryAlbums(Context context, DisplayConfig config) {
		List<Album> results = new ArrayList<>();
		String selection;
		String[] arguments;
		// Only mediaType 1 and 2 get their own branch; any other value reads both images and
		// videos.
		if (config.isImageOnly()) {
			selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
			arguments = mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		} else if (config.isVideoOnly()) {
			if (config.isIncludeVideoMime()) {
				selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
						+ " AND ("
						+ MediaStore.Files.FileColumns.MIME_TYPE + "=?"
						+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
						+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
						+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
						+ ")";
				arguments = mediaTypeAndVideoMimeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
			} else {
				selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
				arguments = mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
			}
		} else if (config.isIncludeVideoMime()) {
			selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
					+ " OR "
					+ "("
					+ MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
					+ " AND ("
					+ MediaStore.Files.FileColumns.MIME_TYPE + "=?"
					+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
					+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
					+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
					+ ")"
					+ ")"
					+ ")";
			arguments = mediaAndVideoMimeArgs();
		} else {
			selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
					+ " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")";
			// Both type ids, one for each of the two placeholders in the plain image-or-video
			// selection.
			arguments = imageMediaTypes;
		}
		Cursor cursor = context.getContentResolver().query(filesUri, albumProjection,
				selection,
				arguments, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					Album cameraAlbum = null;
					Album dcimAlbum = null;
					// 综合相册封面
					Album albumAll = null;
					String id;
					String bucketId;
					String lastImagePath;
					String bucketName;
					// 相册封面图集合
					Map<String, Album> bucketMap = new LinkedHashMap<>();
					do {
						id = cursor.getString(cursor.getColumnIndexOrThrow(albumProjection[0]));
						bucketId = cursor.getString(cursor.getColumnIndexOrThrow(albumProjection[1]));
						bucketName = cursor.getString(cursor.getColumnIndexOrThrow(albumProjection[2]));
						lastImagePath = cursor.getString(cursor.getColumnIndexOrThrow(albumProjection[3]));
						// 过滤掉文件已不存在的记录
						if (new File(lastImagePath).exists()) {
							// 当相册名称为空时，过滤掉该条数据
							if (TextUtils.isEmpty(bucketName)) {
								// In a do-while, continue jumps to moveToNext, so the row is
								// skipped and the loop goes on.
								continue;
							}
							// 只获取第一个最新的图片路径
							if (albumAll == null) {
								// Created from the first kept row, so its cover is the newest
								// existing file in a named bucket; its count starts at 0 and is
								// summed later.
								albumAll = new Album(Album.ALBUM_ID_ALL, lastImagePath, config.getAllAlbumName(), 0);
							}
							if (!bucketMap.containsKey(bucketId)) {
								Album cover = new Album(bucketId, lastImagePath, bucketName, 1);
								// 优先显示照相机和DCIM相关的相册
								if (bucketName.equals("Camera")) {
									if (cameraAlbum == null) {
										cameraAlbum = cover;
									}
								} else if (bucketName.equals("DCIM")) {
									if (dcimAlbum == null) {
										dcimAlbum = cover;
									}
								}
								bucketMap.put(bucketId, cover);
							} else {
								Album findAlbum = bucketMap.get(bucketId);
								// Each further row of a known bucket adds one to that album's
								// count, and the cover stays the newest path.
								findAlbum.setCount(findAlbum.getCount() + 1);
							}
						}
					} while (cursor.moveToNext());
					cursor.close();
					results.addAll(bucketMap.values());
					// Camera is moved first and DCIM after it, so when both exist DCIM ends up
					// ahead of Camera.
					if (cameraAlbum != null) {
						results.remove(cameraAlbum);
						results.add(0, cameraAlbum);
					}
					if (dcimAlbum != null) {
						results.remove(dcimAlbum);
						results.add(0, dcimAlbum);
					}
					// The sum runs before the combined album is inserted, so it does not count
					// itself; with albums of counts 3 and 5 it gets 8.
					if (config.isShowAll() && albumAll != null) {
						for (Album cover : results) {
							albumAll.setCount(albumAll.getCount() + cover.getCount());
						}
						results.add(0, albumAll);
					}
				}
			}catch (Exception ex){
				// A failure while reading is printed and the list is returned as it stands. A
				// failure inside the loop leaves it empty, since buckets are added only after the
				// loop.
				ex.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return results;
	}

	static {

		// Files table of the external volume, which holds both images and videos, so one query
		// covers both kinds.
		filesUri = MediaStore.Files.getContentUri("external");
		albumProjection = new String[]{MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.BUCKET_ID,
				MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Files.FileColumns.DATA};
		imageMediaTypes = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
				, String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
		videoMimeTypes = new String[]{"video/avc", "video/mp4v-es", "video/mp4", "video/3gpp"};
	}
}
