/*
 * Builds MediaStore selections for one album or for all albums and runs them against the external
 * files table to count rows, fetch every row or fetch one page. buildSelection picks one of the
 * static condition builders from the album id and the config's mode and flags. The sort order
 * comes from the label stored for the album id, falling back to date_added descending. Each query
 * method catches any failure and returns null, or 0 for the count, so callers must handle a
 * missing cursor.
 */
package com.elnenor.mediastore.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.mediastore.config.AlbumLabels;
import com.elnenor.mediastore.config.MediaConfig;
import com.elnenor.mediastore.model.IAlbum;

public class AlbumMediaQueries extends MediaFilters {

    /**
     * Columns read back by the media data source; columnPath is RELATIVE_PATH from Android Q and
     * DATA before, so on newer releases file paths are rebuilt from RELATIVE_PATH and
     * DISPLAY_NAME.
     */
    public static final String[] projection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            columnPath,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT
    };

    private static final String[] countProjection = {"COUNT(*)"};

    /**
     * Video rows in bucket key whose MIME type is one of the four listed formats, with a positive
     * size and a DURATION strictly above timeStamp; videosInAlbumLongerThan drops only the MIME
     * restriction.
     */
    public static SqlCondition videoFormatsInAlbumLongerThan(String key, long timeStamp) {
        SqlCondition condition = new AndClause(videoMediaType(),
                videoMimeTypes(),
                nonEmptySize(),
                bucketFilter(key),
                durationGreaterThan(timeStamp));
        return condition;
    }

    public static SqlCondition videosInAlbumLongerThan(String key, long timeStamp) {
        SqlCondition condition = new AndClause(videoMediaType(),
                nonEmptySize(),
                bucketFilter(key),
                durationGreaterThan(timeStamp));
        return condition;
    }

    public static SqlCondition nonEmptyImages() {
        return new AndClause(imageMediaType(), nonEmptySize());
    }

    /**
     * Images of any type, or videos in the listed formats longer than timeStamp, with the size
     * condition applied to both alternatives.
     */
    public static SqlCondition imagesOrLongVideoFormats(long timeStamp) {
        SqlCondition img = imageMediaType();
        SqlCondition video = new AndClause(
                videoMediaType(),
                videoMimeTypes(),
                durationGreaterThan(timeStamp));
        SqlCondition allImages = new OrClause(img, video);
        return new AndClause(allImages, nonEmptySize());
    }

    /**
     * The static variants add the GIF and WebP exclusions to the image side only; videos are
     * unaffected.
     */
    public static SqlCondition staticImagesOrLongVideoFormats(long timeStamp) {
        SqlCondition img = new AndClause(imageMediaType(), excludeGif(), excludeWebp());
        SqlCondition video = new AndClause(
                videoMediaType(),
                videoMimeTypes(),
                durationGreaterThan(timeStamp));
        SqlCondition allImages = new OrClause(img, video);
        return new AndClause(allImages, nonEmptySize());
    }

    public static SqlCondition imagesOrLongVideos(long timeStamp) {
        SqlCondition img = imageMediaType();
        SqlCondition video = new AndClause(
                videoMediaType(),
                durationGreaterThan(timeStamp));
        SqlCondition allImages = new OrClause(img, video);
        return new AndClause(allImages, nonEmptySize());
    }

    public static SqlCondition staticImagesOrLongVideos(long timeStamp) {
        SqlCondition img = new AndClause(imageMediaType(), excludeGif(), excludeWebp());
        SqlCondition video = new AndClause(
                videoMediaType(),
                durationGreaterThan(timeStamp));
        SqlCondition allImages = new OrClause(img, video);
        return new AndClause(allImages, nonEmptySize());
    }

    public static SqlCondition staticImagesNonEmpty() {
        return new AndClause(
                imageMediaType(),
                excludeGif(),
                excludeWebp(),
                nonEmptySize());
    }

    public static SqlCondition videoFormatsNonEmptyLongerThan(long timeStamp) {
        return new AndClause(
                videoMediaType(),
                videoMimeTypes(),
                nonEmptySize(),
                durationGreaterThan(timeStamp)
        );
    }

    public static SqlCondition videosNonEmptyLongerThan(long timeStamp) {
        return new AndClause(
                videoMediaType(),
                nonEmptySize(),
                durationGreaterThan(timeStamp)
        );
    }

    /**
     * Condition on BUCKET_ID with the given key, used to limit a selection to one album.
     */
    public static SqlCondition bucketFilter(String key) {
        return new SqlCondition(MediaStore.Files.FileColumns.BUCKET_ID, key);
    }

    /**
     * Counts matching rows by fetching them with a null projection and reading the cursor's row
     * count. The cursor is closed here, and a failed query gives 0, the same result as an empty
     * album.
     */
    public static int countMedia(@NonNull Context context, @NonNull IAlbum album, @NonNull MediaConfig config, @NonNull AlbumLabels labels) {
        SqlCondition selection = buildSelection(album, config, labels);
        // A label of exactly two whitespace-separated words becomes the primary sort; anything
        // else gives date_added descending. A null album reads the label stored for "-1".
        SortOrder sortOrder = parseSortOrder(labels.getLabel(album != null ? album.getId() : "-1"));

        Cursor cursor = null;
        try {
            cursor = new MediaQuery.Builder()
                    .setUri(filesUri)
                    .setProjection(null)
                    .setSelection(selection)
                    .setOptions(sortOrder)
                    .build()
                    .query2(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int result = 0;
        if (cursor != null) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * Returns every matching row with the full projection; the caller owns the cursor and must
     * close it, and null means the query failed.
     */
    @Nullable
    public static Cursor queryAlbumMedia(@NonNull Context context, @NonNull IAlbum album, @NonNull MediaConfig config, @NonNull AlbumLabels labels) {
        SqlCondition selection = buildSelection(album, config, labels);
        SortOrder sortOrder = parseSortOrder(labels.getLabel(album != null ? album.getId() : "-1"));

        Cursor cursor = null;
        try {
            cursor = new MediaQuery.Builder()
                    .setUri(filesUri)
                    .setProjection(projection)
                    .setSelection(selection)
                    .setOptions(sortOrder)
                    .build()
                    .query2(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Id "-1", which a null album also maps to, selects across all albums, and any other id adds a
     * BUCKET_ID filter. Photo mode (mode 1) yields images only, video mode (mode 2) videos only,
     * and any other mode a mix. Every branch requires a positive size, and every branch that
     * includes videos applies the config's duration bound.
     */
    public static SqlCondition buildSelection(@NonNull IAlbum album, @NonNull MediaConfig config, @NonNull AlbumLabels labels) {
        String id = album != null ? album.getId() : "-1";
        SqlCondition selection;
        long debounceMillis = config.getDebounceMillis();
        if ("-1".equals(id)) {
            // In photo mode, the includeVideos flag switches to static images, leaving GIF and
            // WebP out, rather than adding videos.
            if (config.isPhotoMode()) {
                if (config.isIncludeVideos()) {
                    selection = staticImagesNonEmpty();
                } else {
                    selection = nonEmptyImages();
                }
            } else if (config.isVideoMode()) {
                // In video mode, the image flag narrows videos to the four listed MIME formats
                // instead of adding images.
                if (config.isImageIncluded()) {
                    selection = videoFormatsNonEmptyLongerThan(debounceMillis);
                } else {
                    selection = videosNonEmptyLongerThan(debounceMillis);
                }
            } else {
                // Mixed mode combines the flags: both set gives static images plus listed video
                // formats, only includeVideos gives static images plus any video, only the image
                // flag gives all images plus listed formats, and neither gives all images plus any
                // video. For example, with both flags false and the default 500 ms bound, a 300 ms
                // video is excluded while every non-empty image is kept.
                if (config.isImageIncluded() && config.isIncludeVideos()) {
                    selection = staticImagesOrLongVideoFormats(debounceMillis);
                } else if (config.isIncludeVideos()) {
                    selection = staticImagesOrLongVideos(debounceMillis);
                } else if (config.isImageIncluded()) {
                    selection = imagesOrLongVideoFormats(debounceMillis);
                } else {
                    selection = imagesOrLongVideos(debounceMillis);
                }
            }
        } else {
            // These are the same choices as above, each with the album's bucket filter added.
            if (config.isPhotoMode()) {
                if (config.isIncludeVideos()) {
                    selection = staticImagesInAlbum(id);
                } else {
                    selection = nonEmptyImagesInAlbum(id);
                }
            } else if (config.isVideoMode()) {
                if (config.isImageIncluded()) {
                    selection = videoFormatsInAlbumLongerThan(id, debounceMillis);
                } else {
                    selection = videosInAlbumLongerThan(id, debounceMillis);
                }
            } else {
                if (config.isImageIncluded() && config.isIncludeVideos()) {
                    selection = staticImagesOrLongVideoFormatsInAlbum(id, debounceMillis);
                } else if (config.isIncludeVideos()) {
                    selection = staticImagesOrLongVideosInAlbum(id, debounceMillis);
                } else if (config.isImageIncluded()) {
                    selection = imagesOrLongVideoFormatsInAlbum(id, debounceMillis);
                } else {
                    selection = imagesOrLongVideosInAlbum(id, debounceMillis);
                }
            }
        }
        return selection;
    }

    /**
     * Like queryAlbumMedia, but limit and startPosition are stored on the sort order. SortOrder
     * writes them into the SQL only below Android Q; from Q on they are left out of the SQL and
     * kept only on the SortOrder object. Example: limit 20 and startPosition 40 give "date_added
     * DESC LIMIT 20 OFFSET 40" on older releases.
     */
    public static Cursor queryAlbumPage(@NonNull Context context, @NonNull IAlbum album, @NonNull MediaConfig config, @NonNull AlbumLabels labels, int limit, int startPosition) {
        SqlCondition selection = buildSelection(album, config, labels);
        SortOrder sortOrder = sortOrderWithLimit(labels.getLabel(album != null ? album.getId() : "-1"), limit, startPosition);

        Cursor cursor = null;
        try {
            cursor = new MediaQuery.Builder()
                    .setUri(filesUri)
                    .setProjection(projection)
                    .setSelection(selection)
                    .setOptions(sortOrder)
                    .build()
                    .query2(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    public static SqlCondition nonEmptyImagesInAlbum(String id) {
        return new AndClause(
                imageMediaType(),
                nonEmptySize(),
                bucketFilter(id));
    }

    public static SqlCondition imagesOrLongVideoFormatsInAlbum(String id, long timeStamp) {
        SqlCondition img = imageMediaType();
        SqlCondition video = new AndClause(
                videoMediaType(),
                videoMimeTypes(),
                durationGreaterThan(timeStamp));
        SqlCondition allImages = new OrClause(img, video);
        return new AndClause(allImages,
                nonEmptySize(),
                bucketFilter(id));
    }

    public static SqlCondition staticImagesOrLongVideoFormatsInAlbum(String id, long timeStamp) {
        SqlCondition img = new AndClause(imageMediaType(), excludeGif(), excludeWebp());
        SqlCondition video = new AndClause(
                videoMediaType(),
                videoMimeTypes(),
                durationGreaterThan(timeStamp));
        SqlCondition allImages = new OrClause(img, video);
        return new AndClause(allImages,
                nonEmptySize(),
                bucketFilter(id));
    }

    public static SqlCondition imagesOrLongVideosInAlbum(String id, long timeStamp) {
        SqlCondition img = imageMediaType();
        SqlCondition video = new AndClause(
                videoMediaType(),
                durationGreaterThan(timeStamp));
        SqlCondition allImages = new OrClause(img, video);
        return new AndClause(allImages,
                nonEmptySize(),
                bucketFilter(id));
    }

    public static SqlCondition staticImagesOrLongVideosInAlbum(String id, long timeStamp) {
        SqlCondition img = new AndClause(imageMediaType(), excludeGif(), excludeWebp());
        SqlCondition video = new AndClause(
                videoMediaType(),
                durationGreaterThan(timeStamp));
        SqlCondition allImages = new OrClause(img, video);
        return new AndClause(allImages,
                nonEmptySize(),
                bucketFilter(id));
    }

    /**
     * Album form of staticImagesNonEmpty: non-empty images other than GIF and WebP in one bucket.
     */
    public static SqlCondition staticImagesInAlbum(String id) {
        return new AndClause(
                imageMediaType(),
                nonEmptySize(),
                excludeGif(),
                excludeWebp(),
                bucketFilter(id));
    }
}
