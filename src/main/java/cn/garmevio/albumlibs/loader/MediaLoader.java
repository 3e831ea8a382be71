/*
 * Runs MediaStore Files-table queries for media items. loadMedia pages through one album, or
 * across all buckets for the all-album, with a selection built from the album and AlbumConfig, and
 * getMedia looks up a single item by file path the same way. The scanning loops skip rows whose
 * file is missing or empty, and loadMedia and getFirstMedia also drop videos whose duration is not
 * positive. The static getFirst helpers return the newest existing image, video or media item
 * without needing an album. Every query exception is printed and treated as no result.
 */
package cn.garmevio.albumlibs.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.albumlibs.model.Album;
import cn.garmevio.albumlibs.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片加载器
 */
public class MediaLoader
{

    public static final String COLUMN_DURATION = MediaStore.Video.VideoColumns.DURATION;

    // 使用Files表同时查询图片和视频
    private static final Uri contentUri = MediaStore.Files.getContentUri("external");
    /**
     * Shared by loadMedia, getFirstMedia and getMedia, so Media.valueOf always receives cursors
     * with the same columns.
     */
    private static final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            COLUMN_DURATION
    };
    /**
     * Fills the two type placeholders, image type first and then video type.
     */
    private static final String[] defaultSelectionArgs = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };
    /**
     * Its four entries match the four mime_type=? placeholders in each MP4 selection, so changing
     * its length requires changing those selections too.
     */
    private static final String[] videoMimeTypes = {
            "video/avc",
            "video/mp4v-es",
            "video/mp4",
            "video/3gpp"
    };

    private static String[] mediaTypeArgs(int mediaType) {
        return new String[]{
                String.valueOf(mediaType)
        };
    }

    /**
     * The order image, video, bucket follows the "(type OR type) AND bucket" selection.
     */
    private static String[] mediaTypeArgsWithBucket(String bucketId)
    {
        return new String[]{
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                bucketId
        };
    }

    /**
     * The order type then bucket matches the single-type bucket selections.
     */
    private static String[] mediaTypeAndBucketArgs(int mediaType,String bucketId) {
        return new String[]{
                String.valueOf(mediaType),
                bucketId
        };
    }

    // 图片类型、视频类型加上视频MIME类型
    private static String[] mediaTypeAndMp4Args() {
        // Image type, video type, then the MIME types, in the order their placeholders appear in
        // the MP4 all-album selection.
        String[] projection = new String[videoMimeTypes.length+2];
        projection[0] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        projection[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        System.arraycopy(videoMimeTypes,0,projection,2,videoMimeTypes.length);
        return projection;
    }

    // 相册id、图片类型、视频类型加上视频MIME类型
    private static String[] bucketAndMp4Args(String bucketId) {
        // The bucket id comes first because the MP4 bucket selection starts with bucket_id=?.
        String[] projection = new String[videoMimeTypes.length+3];
        projection[0] = bucketId;
        projection[1] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        projection[2] = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        System.arraycopy(videoMimeTypes,0,projection,3,videoMimeTypes.length);
        return projection;
    }

    private static String[] mp4MimeTypes() {
        // Returns the shared array itself, which is passed straight to the query as its arguments.
        return videoMimeTypes;
    }

    // 相册id加上视频MIME类型
    private static String[] bucketAndMimeArgs(String bucketId) {
        // The bucket id comes first, followed by the MIME types, for the videos-only MP4 bucket
        // query whose media type is written into the selection.
        String[] projection = new String[videoMimeTypes.length+1];
        projection[0] = bucketId;
        System.arraycopy(videoMimeTypes,0,projection,1,videoMimeTypes.length);
        return projection;
    }

    /**
     * 查询相册的图片列表，分页获取
     *
     * @param album       相册实例
     * @param offset      偏移位置，如果limit不为-1，表示每次偏移多少加载
     * @param limit       itemCount，如果是-1，则表示一次性查完，否则为添加limit参数
     * @param albumConfig 图片配置
     */
    @NonNull
    public static List<Media> loadMedia(@NonNull Context context, @NonNull Album album,
        int offset, int limit,
        MediaCenter.AlbumConfig albumConfig)
    {
        List<Media> medias = new ArrayList<>();

        String selection = "";
        String[] selectionArgs = null;

        // The all-album filters by type only; every other album adds bucket_id=? bound to the
        // album's id.
        if(album.isAll())
        {
            if(albumConfig.onlyShowImages())
            {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=? AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            }
            else if(albumConfig.onlyShowVideos())
            {
                if (albumConfig.onlyShowMp4()) {
                    // The media type is written into the string here, so selectionArgs carry only
                    // the four MIME types.
                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "=3 AND " + MediaStore.MediaColumns.SIZE + ">0 AND (mime_type=? OR mime_type=? OR mime_type=? OR mime_type=?)";
                    selectionArgs = mp4MimeTypes();
                }else {
                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "=? AND " + MediaStore.MediaColumns.SIZE + ">0";
                    selectionArgs = mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                }

            }
            else
            {
                if (albumConfig.onlyShowMp4()) {
                    // Images pass whatever their MIME type; only videos are limited to the listed
                    // MIME types.
                    selection = "("+ MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "=? OR (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND (mime_type=? OR mime_type=? OR mime_type=? OR mime_type=?))) AND " + MediaStore.MediaColumns.SIZE + ">0";
                    selectionArgs = mediaTypeAndMp4Args();
                }else {
                    selection = "("+ MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "=? OR "+ MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0";
                    selectionArgs = defaultSelectionArgs;
                }
            }
        }
        else
        {
            if(albumConfig.onlyShowImages()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=? AND  "+MediaStore.MediaColumns.BUCKET_ID + "=? AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = mediaTypeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,album.getId());
            }
            else if(albumConfig.onlyShowVideos()) {
                if (albumConfig.onlyShowMp4()) {
                    // As in the all-album case, the type is inlined and only the bucket id and
                    // MIME types are bound.
                    selection =MediaStore.Files.FileColumns.MEDIA_TYPE + "=3 AND  "+MediaStore.MediaColumns.BUCKET_ID + "=? AND " + MediaStore.MediaColumns.SIZE + ">0 AND (mime_type=? OR mime_type=? OR mime_type=? OR mime_type=?)";
                    selectionArgs = bucketAndMimeArgs(album.getId());
                }else {
                    selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND  "+MediaStore.MediaColumns.BUCKET_ID + "=? AND " + MediaStore.MediaColumns.SIZE + ">0";
                    selectionArgs = mediaTypeAndBucketArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,album.getId());
                }

            }
            else {
                if (albumConfig.onlyShowMp4()) {
                    // Images from the bucket pass unfiltered, while videos from the bucket must
                    // have one of the listed MIME types.
                    selection =MediaStore.MediaColumns.BUCKET_ID + "=? AND ("+ MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "=? OR (" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND (mime_type=? OR mime_type=? OR mime_type=? OR mime_type=?))) AND " + MediaStore.MediaColumns.SIZE + ">0";
                    selectionArgs = bucketAndMp4Args(album.getId());
                }else {
                    selection = "("+ MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "=? OR "+ MediaStore.Files.FileColumns.MEDIA_TYPE
                            + "=?) AND  "+MediaStore.MediaColumns.BUCKET_ID + "=? AND " +MediaStore.MediaColumns.SIZE + ">0";
                    selectionArgs = mediaTypeArgsWithBucket(album.getId());
                }
            }
        }

        Cursor cursor = null;
        try
        {
            // The sort order string also carries the LIMIT and OFFSET clauses; see sortOrder.
            cursor = context.getContentResolver().query(contentUri, projection,
                selection, selectionArgs, sortOrder(offset, limit));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // A failed or null query yields an empty list rather than an exception.
        if(cursor != null)
        {
            // Starts one before offset so the first row gets index offset. For example, with
            // offset 100 the rows get 100, 101, 102, and if row 101's file is missing the next
            // kept item is still 102. That keeps the positions MediaCenter compares equal to query
            // positions.
            int currentIndex = offset - 1;
            int pathColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            while(cursor.moveToNext())
            {
                String filePath = cursor.getString(pathColumnIndex);

                // 文件不存在时也计入索引，保证索引与查询结果中的位置一致
                currentIndex = currentIndex + 1;
                if(!isFileExist(filePath))
                {
                    continue;
                }

                Media media = Media.valueOf(album, currentIndex, cursor);
                // 过滤时长无效的视频
                if(media.isVideo() && media.duration <= 0)
                {
                    continue;
                }
                medias.add(media);
            }
            cursor.close();
        }
        return medias;
    }

    /**
     * Appends LIMIT and OFFSET to the ORDER BY text, which relies on the resolver placing the sort
     * order at the end of the SQL. For example, limit 101 and offset 10 gives "date_added DESC
     * limit 101 offset 10". A limit of -1 returns every row and ignores offset.
     */
    private static String sortOrder(int offset, int limit)
    {
        if(limit == -1)
        {
            return MediaStore.Files.FileColumns.DATE_ADDED + " DESC";
        }
        return MediaStore.Files.FileColumns.DATE_ADDED + " DESC limit " + limit + " offset " + offset;
    }

    public static boolean isFileExist(String filePath)
    {
        if(TextUtils.isEmpty(filePath))
        {
            return false;
        }
        File file = new File(filePath);
        // A zero-length file is treated as absent, so such items are skipped like missing ones.
        return file.exists() && file.length() > 0;
    }

    /**
     * Walks images newest first and returns the first whose file exists, or null if none does or
     * the query failed.
     */
    public static String getFirstImage(Context context)
    {
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        String path = null;
        if(cursor != null)
        {
            while(cursor.moveToNext())
            {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                if(isFileExist(filePath))
                {
                    path = filePath;
                    break;
                }
            }
            cursor.close();
        }
        return path;
    }

    public static String getFirstVideo(Context context)
    {
        // The images DATA constant names the same data column as the video table, so it reads
        // paths from the video query as well.
        String[] columns = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null,
                    MediaStore.Video.Media.DATE_ADDED + " DESC");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        String path = null;
        if(cursor != null)
        {
            while(cursor.moveToNext())
            {
                String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // Besides existing, the file must end in .mp4 or .3gp.
                if(isFileExist(filePath)&&hasVideoExtension(filePath))
                {
                    path = filePath;
                    break;
                }
            }
            cursor.close();
        }
        return path;
    }
    /**
     * Compares the text after the last dot, ignoring case: "clip.MP4" passes, while "clip." and
     * names without a dot fail.
     */
    private static boolean hasVideoExtension(String path) {

        boolean result =  false;
        int res = path.lastIndexOf('.');
        if (res >= 0 && res + 1 < path.length()) {
            String extension = path.substring(res + 1);
            result = "mp4".equalsIgnoreCase(extension)
                    || "3gp".equalsIgnoreCase(extension);
        }

        return result;
    }

    /**
     * 查询最新添加的媒体信息
     */
    @Nullable
    public static Media getFirstMedia(Context context)
    {
        Cursor cursor = null;
        // Uses the same all-types filter as loadMedia applies to the all-album, with no paging and
        // no MP4 filter.
        String selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE
                + "=? OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE
                + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0";
        try
        {
            cursor = context.getContentResolver().query(contentUri, projection,
                    selection, defaultSelectionArgs,
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        Media media = null;
        if(cursor != null)
        {
            int pathColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            while(cursor.moveToNext())
            {
                String filePath = cursor.getString(pathColumnIndex);

                if(!isFileExist(filePath))
                {
                    continue;
                }
                // Built with a null album and index 0, since this item is not tied to any loaded
                // window.
                media = Media.valueOf(null, 0, cursor);
                if(media.isVideo() && media.duration <= 0)
                {
                    // Cleared so that a rejected video is not returned if the loop then runs out
                    // of rows.
                    media = null;
                    continue;
                }
                break;
            }
            cursor.close();
        }
        return media;
    }

    /**
     * The argument order image, video, path follows the all-types path lookup.
     */
    private static String[] mediaTypeArgsWithPath(String path)
    {
        return new String[]{
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                path
        };
    }

    /**
     * Type then path, for the single-type all-album lookup.
     */
    private static String[] mediaTypeAndPathArgs(int mediaType,String path) {
        return new String[]{
                String.valueOf(mediaType),
                path
        };

    }

    /**
     * Image, video, bucket, path, in the order of the all-types bucket lookup's placeholders.
     */
    private static String[] mediaTypeBucketAndPathArgs(String bucketId,String path) {
        return new String[]{
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO),
                bucketId,
                path
        };
    }

    /**
     * Type, bucket, path, in the order of the single-type bucket lookup.
     */
    private static String[] typeBucketAndPathArgs(int mediaType,String bucketId,String path) {
        return new String[]{
                String.valueOf(mediaType),
                bucketId,
                path
        };
    }


    /**
     * Uses the same album and type branching as loadMedia plus data=? on the exact path, but
     * applies no MP4 filter and makes no file-existence check of its own. Returns null when no row
     * matches or the query fails.
     */
    @Nullable
    public static Media getMedia(Context context, Album album, String filePath, MediaCenter.AlbumConfig albumConfig)
    {
        String selection ="";
        String[] selectionArgs = null;
        if(album.isAll())
        {
            if(albumConfig.onlyShowImages())
            {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + "=?" +" AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = mediaTypeAndPathArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,filePath);
            }
            else if(albumConfig.onlyShowVideos())
            {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.DATA + "=?" +" AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = mediaTypeAndPathArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,filePath);

            }
            else
            {
                selection = "("+ MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=? OR "+ MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=?) AND " + MediaStore.MediaColumns.DATA + "=?" +" AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = mediaTypeArgsWithPath(filePath);
            }

        }else {
            if(albumConfig.onlyShowImages()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=? AND  "+MediaStore.MediaColumns.BUCKET_ID + "=? AND " + MediaStore.MediaColumns.DATA + "=?" +" AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = typeBucketAndPathArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,album.getId(),filePath);
            }
            else if(albumConfig.onlyShowVideos()) {
                selection = MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=? AND  "+MediaStore.MediaColumns.BUCKET_ID + "=? AND " + MediaStore.MediaColumns.DATA + "=?" +" AND " + MediaStore.MediaColumns.SIZE + ">0";
                selectionArgs = typeBucketAndPathArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,album.getId(),filePath);

            }
            else {
                selection = "("+ MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=? OR "+ MediaStore.Files.FileColumns.MEDIA_TYPE
                        + "=?) AND  "+MediaStore.MediaColumns.BUCKET_ID + "=? AND " + MediaStore.MediaColumns.DATA + "=?" +" AND " + MediaStore.MediaColumns.SIZE + ">0";

                selectionArgs = mediaTypeBucketAndPathArgs(album.getId(),filePath);
            }
        }

        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(contentUri, projection,
                selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        Media media = null;
        if(cursor != null)
        {
            if(cursor.moveToFirst())
            {
                // If the path matches several rows, the newest by date added is used because of
                // the sort order.
                media = Media.valueOf(null, 0, cursor);
            }
            cursor.close();
        }
        return media;
    }

}
