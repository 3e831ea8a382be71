/*
 * Reads media rows from the media store Files table for one album or for the combined album, and
 * finds the newest readable image. queryMedias builds a selection from the album and the display
 * options and picks a paged query form by platform level. It then turns each row whose file exists
 * and is not empty into a Media, dropping videos whose duration is not positive. Each Media is
 * given its row offset in the sorted result, which AlbumManager compares against requested
 * positions. Each argument builder must produce values in the same order as the placeholders of
 * the selection it is paired with.
 */
package app.album.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.album.AlbumManager.DisplayConfig;
import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统相册资源历史数据查询
 */
public class MediaQuery {
	private static final Uri filesUri;
	private static final String[] mediaProjection;
	// 图片和视频的媒体类型
	private static final String[] mediaTypeIds;
	private static final String[] videoMimeTypes;


	/**
	 * Walks images newest first and returns the first path that isValidFile accepts. Returns null
	 * when the query fails, returns no cursor, or no file qualifies.
	 */
	public static String findLatestImagePath(Context context) {
		final String columnData = MediaStore.Images.ImageColumns.DATA;
		String[] projections = {columnData};
		Cursor cursor = null;
		String lastImagePath = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projections,
					null,
					null,
					MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String imagePath = cursor.getString(cursor.getColumnIndex(columnData));
				if (isValidFile(imagePath)) {
					lastImagePath = imagePath;
					break;
				}
			}
			cursor.close();
		}
		return lastImagePath;
	}

	/** From Android 11 the media provider takes limit and offset only as query arguments. */
	public static Bundle pageArgs(String selection, String[] selectionArgs, String sortOrder, int limit, int offset) {
		// Used by queryMedias on Android 11 and later when a limit is set. The sort order passed
		// here has no limit clause, since limit and offset go in their own keys.
		Bundle queryArgs = new Bundle();
		queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
		queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
		queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
		queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
		queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
		return queryArgs;
	}

	/**
	 * With limit -1 only the newest-first order is returned; otherwise limit and offset are
	 * appended to the order string, so position 10 and limit 101 give date_added DESC limit 101
	 * offset 10.
	 */
	private static String buildSortOrder(int position, int limit) {
		return limit == -1 ? MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
				: MediaStore.Files.FileColumns.DATE_ADDED + " DESC"
				+ " limit " + limit
				+ " offset " + position;
	}

	/**
	 * Order fits the bucket selection with both types: image type, video type, then bucket id.
	 */
	private static String[] typeIdsWithBucketArgs(String bucketId) {
		return new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
				String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), bucketId};
	}

	/**
	 * The bucket id comes first because the matching selection tests BUCKET_ID before the types;
	 * then come image type, video type and the four MIME types.
	 */
	private static String[] videoMimeAndBucketArgs(String bucketId) {
		final String[] videoMimeTypes = MediaQuery.videoMimeTypes;
		final String[] args = new String[3 + videoMimeTypes.length];
		args[0] = bucketId;
		args[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		args[2] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
		System.arraycopy(videoMimeTypes, 0, args, 3, videoMimeTypes.length);
		return args;
	}

	private static String[] typeAndBucketArgs(int mediaType, String bucketId) {
		return new String[]{String.valueOf(mediaType), bucketId};
	}

	private static String[] mediaAndVideoMimeArgs() {
		final String[] videoMimeTypes = MediaQuery.videoMimeTypes;
		final String[] args = new String[2 + videoMimeTypes.length];
		args[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
		args[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
		System.arraycopy(videoMimeTypes, 0, args, 2, videoMimeTypes.length);
		return args;
	}

	/**
	 * Returns the shared static array itself, not a copy, so callers must not write into it. It
	 * fits the video-only combined selection, where the type is written into the SQL.
	 */
	private static String[] videoMimeArgs() {
		return videoMimeTypes;
	}

	private static String[] mediaTypeArgs(int mediaType) {
		return new String[]{String.valueOf(mediaType)};
	}

	/**
	 * Bucket id first, then the MIME types, in the order of the video-only bucket selection that
	 * writes the type into the SQL.
	 */
	private static String[] bucketAndVideoMimeArgs(String bucketId) {
		final String[] videoMimeTypes = MediaQuery.videoMimeTypes;
		final String[] args = new String[1 + videoMimeTypes.length];
		args[0] = bucketId;
		System.arraycopy(videoMimeTypes, 0, args, 1, videoMimeTypes.length);
		return args;
	}

	/**
	 * Null or empty paths are rejected; the file must exist and hold at least one byte.
	 */
	public static boolean isValidFile(String imagePath) {
		if (TextUtils.isEmpty(imagePath)) {
			return false;
		}
		File imageFile = new File(imagePath);
		return imageFile.exists() && imageFile.length() > 0;
	}

	/***
	 * 查询画廊内的多媒体资源数据集
	 *
	 * @param context   上下文
	 * @param findAlbum 指定要查询的相册
	 * @param position  查询的指定位置
	 * @param limit     要加载的数量，为-1时加载所有满足条件的资源
	 * @return 查询到的资源集合
	 */
	@NonNull
	public static List<Media> queryMedias(@NonNull Context context, @NonNull Album findAlbum, int position, int limit, DisplayConfig config) {
		List<Media> mediaItems = new ArrayList<>();
		String selection;
		String[] arguments;
		// Each branch also requires SIZE > 0, so empty files are left out by the query as well as
		// by isValidFile.
		if (findAlbum.isAll()) {
			if (config.isImageOnly()) {
				selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0";
				arguments = mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
			} else if (config.isVideoOnly()) {
				if (config.isIncludeVideoMime()) {
					// The video type is written into the SQL here, so the arguments hold only the
					// MIME types.
					selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
							+ " AND " + MediaStore.Files.FileColumns.SIZE + ">0"
							+ " AND ("
							+ MediaStore.Files.FileColumns.MIME_TYPE + "=?"
							+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
							+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
							+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
							+ ")";
					arguments = videoMimeArgs();
				} else {
					selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0";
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
						+ ")"
						+ " AND "
						+ MediaStore.Files.FileColumns.SIZE + ">0";
				arguments = mediaAndVideoMimeArgs();
			} else {
				selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
						+ " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")" + " AND " + MediaStore.Files.FileColumns.SIZE + ">0";
				arguments = mediaTypeIds;
			}
		} else {
			// Bucket branches mirror the combined ones with a BUCKET_ID test added, and each uses
			// a builder that puts the bucket id at its placeholder.
			if (config.isImageOnly()) {
				selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
						+ " AND "
						+ " " + MediaStore.Files.FileColumns.BUCKET_ID + "=?"
						+ " AND "
						+ MediaStore.Files.FileColumns.SIZE + ">0";
				arguments = typeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, findAlbum.getId());
			} else if (config.isVideoOnly()) {
				if (config.isIncludeVideoMime()) {
					selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
							+ " AND "
							+ " " + MediaStore.Files.FileColumns.BUCKET_ID + "=?"
							+ " AND "
							+ MediaStore.Files.FileColumns.SIZE + ">0"
							+ " AND ("
							+ MediaStore.Files.FileColumns.MIME_TYPE + "=?"
							+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
							+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
							+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
							+ ")";
					arguments = bucketAndVideoMimeArgs(findAlbum.getId());
				} else {
					selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
							+ " AND "
							+ " " + MediaStore.Files.FileColumns.BUCKET_ID + "=?"
							+ " AND "
							+ MediaStore.Files.FileColumns.SIZE + ">0";
					arguments = typeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, findAlbum.getId());
				}
			} else if (!config.isIncludeVideoMime()) {
				selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
						+ " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?" + ")"
						+ " AND "
						+ " " + MediaStore.Files.FileColumns.BUCKET_ID + "=?"
						+ " AND "
						+ MediaStore.Files.FileColumns.SIZE + ">0";
				arguments = typeIdsWithBucketArgs(findAlbum.getId());
			} else {
				selection = MediaStore.Files.FileColumns.BUCKET_ID + "=?"
						+ " AND "
						+ "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
						+ " OR " + "("
						+ MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
						+ " AND ("
						+ MediaStore.Files.FileColumns.MIME_TYPE + "=?"
						+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
						+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
						+ " OR " + MediaStore.Files.FileColumns.MIME_TYPE + "=?"
						+ ")"
						+ ")"
						+ ")"
						+ " AND "
						+ MediaStore.Files.FileColumns.SIZE + ">0";
				arguments = videoMimeAndBucketArgs(findAlbum.getId());
			}
		}
		Cursor cursor = null;
		try {
			// With limit -1 the whole match is read through the string form. A set limit uses
			// query arguments on Android 11 and later, and the limit clause in the sort order
			// before that.
			if (limit != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				cursor = context.getContentResolver().query(filesUri, mediaProjection,
						pageArgs(selection, arguments, buildSortOrder(position, -1), limit, position), null);
			} else {
				cursor = context.getContentResolver().query(filesUri, mediaProjection, selection, arguments,
						buildSortOrder(position, limit));
			}
		} catch (Exception e) {
			// A failed query leaves cursor null, and the method then returns an empty list.
			e.printStackTrace();
		}
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
			// Starts one before position and rises for every row, kept or not, so each item's
			// index is its offset in the sorted match: with position 10 the first row gets 10 and
			// the third gets 12, even if the second was skipped.
			int mediaIndex = position - 1;
			while (cursor.moveToNext()) {
				// 过滤掉文件不存在或为空的记录，时长无效的视频也不加入
				String mediaPath = cursor.getString(columnIndex);
				mediaIndex += 1;
				// The result can hold fewer than limit items when rows fail these checks, and the
				// index numbers then have gaps.
				if (MediaQuery.isValidFile(mediaPath)) {
					Media mediaItem = Media.valueOf(findAlbum, mediaIndex, cursor);
					// Videos are kept only with a positive duration; images need no further check.
					if (mediaItem.isVideo()) {
						if (mediaItem.duration > 0) {
							mediaItems.add(mediaItem);
						}
					} else {
						mediaItems.add(mediaItem);
					}
				}
			}
			cursor.close();
		}
		return mediaItems;
	}

	static {
		// External volume Files table, the same one AlbumQuery uses, so one query spans images and
		// videos.
		filesUri = MediaStore.Files.getContentUri("external");
		mediaProjection = new String[]{MediaStore.Files.FileColumns._ID,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.DURATION};
		mediaTypeIds = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
		// Four MIME types, one for each MIME placeholder in the selections.
		videoMimeTypes = new String[]{"video/avc", "video/mp4v-es", "video/mp4", "video/3gpp"};
	}
}
