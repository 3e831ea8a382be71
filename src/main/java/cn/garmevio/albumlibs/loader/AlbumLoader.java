/*
 * Builds the album list with one grouped query on MediaStore's Files table that returns a row per
 * bucket with its item count. Rows are filtered by the configured media type and a non-zero size,
 * and sorted newest first. Rows become Album objects, Camera and DCIM are moved to the front, and
 * when the config asks for it a synthetic all-album is inserted at index 0 with the summed count
 * and the path of the first row as its cover.
 */
package cn.garmevio.albumlibs.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import cn.garmevio.albumlibs.MediaCenter;
import cn.garmevio.albumlibs.model.Album;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册列表加载器
 */
public final class AlbumLoader
{
    // 相册图片数量的列名
    public static final String COLUMN_COUNT = "count";

    // 使用Files表同时查询图片和视频
    private static final Uri contentUri = MediaStore.Files.getContentUri("external");
    /**
     * COUNT(*) is aliased so the HAVING clause and readers of the cursor can use the name
     * COLUMN_COUNT.
     */
    private static final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            "COUNT(*) AS " + COLUMN_COUNT
    };
    /**
     * Bound to the two placeholders of the all-types selection, image type first and then video
     * type.
     */
    private static final String[] defaultSelectionArgs = new String[]{
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
    };

    /**
     * Supplies the single type placeholder used by the image-only and video-only selections.
     */
    private static String[] mediaTypeArgs(int mediaType) {
        return new String[]{
                String.valueOf(mediaType)
        };
    }

    /**
     * 加载图片相册列表
     *
     * @param albumConfig 相册配置
     * @return 相册列表，如配置需要则在首位添加全部相册
     */
    @NonNull
    public static List<Album> loadAlbum(Context context, MediaCenter.AlbumConfig albumConfig)
    {
        final List<Album> albums = new ArrayList<>();

        // 按配置的媒体类型查询，并按相册分组统计数量
        String selection;
        String[] selectionArgs;
        if(albumConfig.onlyShowImages())
        {
            // The text closes the parenthesis that the resolver wraps around a selection, adds
            // GROUP BY bucket and HAVING count>(0, and leaves that last parenthesis for the
            // wrapper to close. This only works if the provider pastes the selection into its
            // WHERE clause unchanged.
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0" +
                    ") GROUP BY (" + MediaStore.MediaColumns.BUCKET_ID + ") HAVING " +
                    AlbumLoader.COLUMN_COUNT + ">(" + 0;
            selectionArgs = mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        else if(albumConfig.onlyShowVideos())
        {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0" +
                    ") GROUP BY (" + MediaStore.MediaColumns.BUCKET_ID + ") HAVING " +
                    AlbumLoader.COLUMN_COUNT + ">(" + 0;
            selectionArgs = mediaTypeArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        else
        {
            // Uses the same grouping trick, but accepts either media type.
            selection = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
                    + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0" +
                    ") GROUP BY (" + MediaStore.MediaColumns.BUCKET_ID + ") HAVING " +
                    AlbumLoader.COLUMN_COUNT + ">(" + 0;
            selectionArgs = defaultSelectionArgs;
        }

        Cursor cursor = context.getContentResolver().query(contentUri, projection,
                selection, selectionArgs, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");

        String firstImagePath = "";
        int albumImagesTotalCount = 0;

        final boolean addAllAlbums = albumConfig.isAddAllAlbum();

        if(cursor != null)
        {
            while(cursor.moveToNext())
            {
                // One Album per bucket row, in the query's newest-first order before sortAlbums
                // reorders it.
                albums.add(Album.valueOf(cursor));
            }

            // 调整“DCIM”、“Camera”显示在前面
            sortAlbums(albums);

            if(addAllAlbums)
            {
                for(Album album : albums)
                {
                    // Summed from the per-bucket counts before the all-album is added, so no item
                    // is counted twice.
                    albumImagesTotalCount += album.getCount();
                }
                // The first row of the grouped result supplies the cover path; with no rows, the
                // initial value is kept.
                if(cursor.moveToFirst())
                {
                    firstImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                }
            }
            cursor.close();
        }

        // 是否需要所有图片聚合成一个相册
        if(addAllAlbums)
        {
            // Added even when the cursor was null or returned no rows, in which case its count is
            // 0.
            albums.add(0,
                new Album(Album.ALBUM_ID_ALL, firstImagePath,
                    albumConfig.getAllAlbumName(), albumImagesTotalCount));
        }
        return albums;
    }

    /**
     * Moves DCIM and then Camera to index 0, leaving Camera first and DCIM second. If a name
     * occurs more than once, only its last occurrence is moved.
     */
    private static void sortAlbums(List<Album> albums)
    {
        if(albums.isEmpty())
        {
            return;
        }
        int cameraIndex = -1;
        int dcimIndex = -1;

        for(int index = 0; index < albums.size(); index++)
        {
            Album temp = albums.get(index);
            String name = temp.getDisplayName();
            if("Camera".equals(name))
            {
                cameraIndex = index;
            }
            else if("DCIM".equals(name))
            {
                dcimIndex = index;
            }
        }
        if(dcimIndex>-1)
        {
            Album temp = albums.get(dcimIndex);
            albums.remove(dcimIndex);
            albums.add(0,temp);
        }
        if(cameraIndex>-1)
        {
            // If Camera sat before DCIM, moving DCIM to the front shifted it by one place: Camera
            // at 2 and DCIM at 5 leaves Camera at 3. If Camera sat after DCIM, the removal and
            // reinsertion cancel out and its index is unchanged.
            if(cameraIndex<dcimIndex)
            {
                cameraIndex+=1;
            }
            Album temp = albums.get(cameraIndex);
            albums.remove(cameraIndex);
            albums.add(0,temp);
        }

    }
}
