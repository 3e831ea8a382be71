/*
 * Shared building blocks for MediaStore queries: the external files URI, a path column chosen by
 * Android release, single-column conditions on media type, MIME type, size and duration, sort
 * orders, and rebuilding a file path from cursor columns. Conditions are plain objects that
 * callers combine with the and/or groupings.
 */
package com.elnenor.mediastore.query;

import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class MediaFilters {

    public static final Uri filesUri = MediaStore.Files.getContentUri("external");

    /**
     * RELATIVE_PATH from Android Q and DATA before; the projections use this as their path column.
     */
    public static final String columnPath =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? MediaStore.Files.FileColumns.RELATIVE_PATH
                    : MediaStore.Files.FileColumns.DATA;

    public static SqlCondition excludeGif() {
        return mimeTypeNot("image/gif");
    }

    public static SqlCondition mimeTypeNot(String gif) {
        return new SqlCondition(MediaStore.Files.FileColumns.MIME_TYPE, "!=", gif);
    }

    public static SqlCondition excludeWebp() {
        return mimeTypeNot("image/webp");
    }

    /**
     * A strict bound; the long is passed as its decimal text, so 500 becomes "500".
     */
    public static SqlCondition durationGreaterThan(long timeStampMs) {
        return new SqlCondition(MediaStore.Video.VideoColumns.DURATION, ">", timeStampMs + "");
    }

    public static String getDisplayName(Cursor cursor) {
        if (cursor == null) return null;
        int index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
        return index >= 0 ? cursor.getString(index) : null;
    }

    /**
     * Builds a path ending in the DISPLAY_NAME value.
     */
    public static String getFilePath(Cursor cursor) {
        return resolvePath(cursor, MediaStore.Files.FileColumns.DISPLAY_NAME);
    }

    /**
     * Prefers a non-empty DATA value as it is. Otherwise RELATIVE_PATH is placed under the
     * external storage root, and a present, non-empty suffix column is appended with one
     * separator. Example: RELATIVE_PATH "DCIM/Camera/" and DISPLAY_NAME "a.jpg" give
     * "<root>/DCIM/Camera/a.jpg"; without the trailing slash, the separator is added. If neither
     * column has a value, an empty or null path is returned.
     */
    private static String resolvePath(Cursor cursor, String suffix) {
        if (cursor == null) return null;
        String path = null;
        int index;
        if ((index = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)) >= 0) {
            path = cursor.getString(index);
        }
        if (TextUtils.isEmpty(path) &&
                (index = cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH)) >= 0) {
            path = cursor.getString(index);
            if (!TextUtils.isEmpty(path)) {
                try {
                    // If the storage directory cannot be read, a fixed root is used instead, so a
                    // path is still produced.
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
                } catch (Exception e) {
                    e.printStackTrace();
                    path = "/storage/emulated/0" + File.separator + path;
                }
                if ((index = cursor.getColumnIndex(suffix)) >= 0) {
                    String suffixPath = cursor.getString(index);
                    if (!TextUtils.isEmpty(suffixPath)) {
                        if (path.endsWith("/")) {
                            path += suffixPath;
                        } else {
                            path += File.separator + suffixPath;
                        }
                    }
                }
            }

        }
        return path;
    }

    public static SqlCondition imageMediaType() {
        return new SqlCondition(
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + "");
    }

    /**
     * Matches any one of the four listed video MIME types.
     */
    public static SqlCondition videoMimeTypes() {
        SqlCondition mp4 = new SqlCondition(MediaStore.Files.FileColumns.MIME_TYPE, "video/avc");
        SqlCondition mp4_v = new SqlCondition(MediaStore.Files.FileColumns.MIME_TYPE, "video/mp4v-es");
        SqlCondition avc = new SqlCondition(MediaStore.Files.FileColumns.MIME_TYPE, "video/mp4");
        SqlCondition dd = new SqlCondition(MediaStore.Files.FileColumns.MIME_TYPE, "video/3gpp");
        return new OrClause(mp4, mp4_v, avc, dd);
    }

    public static SortOrder defaultSortOrder() {
        return new SortOrder(new String[][]{{"date_added", "DESC"}});
    }

    // Expects "column direction"; anything else falls back to the default order.
    public static SortOrder parseSortOrder(String sortOrder) {
        if (sortOrder != null) {
            String[] split = sortOrder.split("\\s+");
            if (split != null && split.length == 2) {
                // The label's column becomes the first key and date_added descending the second;
                // for example "date_modified DESC" sorts by date_modified descending, then
                // date_added descending.
                return toSortOrder(split);
            }
        }
        return defaultSortOrder();
    }

    /**
     * Adds paging to the parsed order; SortOrder writes it into the SQL only below Android Q.
     */
    public static SortOrder sortOrderWithLimit(String sortOrder, int limit, int offset) {
        SortOrder order = parseSortOrder(sortOrder);
        order.setLimitOffset(limit, offset);
        return order;
    }

    public static SortOrder toSortOrder(String[] split) {
        return new SortOrder(split, new String[]{MediaStore.Files.FileColumns.DATE_ADDED, "DESC",});
    }

    public static SqlCondition nonEmptySize() {
        return new SqlCondition(MediaStore.Files.FileColumns.SIZE, ">", "0");
    }

    public static SqlCondition videoMediaType() {
        return new SqlCondition(
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + "");
    }
}
