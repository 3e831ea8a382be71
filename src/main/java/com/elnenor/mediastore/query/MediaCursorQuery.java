/*
 * Queries the external MediaStore files table across all albums, returning id, bucket id and name,
 * path and display name, newest first by date_added. The selection follows the config's mode and
 * flags in the same way as the all-albums branch of the album queries, but without the
 * positive-size condition. A failed query is logged and null is returned; otherwise the caller
 * owns the cursor and must close it.
 */
package com.elnenor.mediastore.query;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elnenor.mediastore.config.MediaConfig;

public class MediaCursorQuery extends MediaFilters {

    public static final String[] projection = new String[]{
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            columnPath,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
    };

    public static Cursor queryMedia(Context context, MediaConfig config) {
        Cursor cursor = null;
        SqlCondition selection;
        long debounceMillis = config.getDebounceMillis();
        // Photo mode (mode 1): the includeVideos flag picks static images without GIF and WebP
        // rather than adding videos. Video mode (mode 2): the image flag narrows videos to the
        // four listed MIME types. Every other mode mixes images with videos longer than the
        // config's bound, and that bound is strict, so with the default 500 a video of exactly 500
        // ms is left out.
        if (config.isPhotoMode()) {
            if (config.isIncludeVideos()) {
                selection = staticImages();
            } else {
                selection = imageTypeCondition();
            }
        } else if (config.isVideoMode()) {
            if (config.isImageIncluded()) {
                selection = videoFormatsLongerThan(debounceMillis);
            } else {
                selection = videosLongerThan(debounceMillis);
            }
        } else {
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
        // The sort order here is always date_added descending; no album label is consulted and no
        // limit is set.
        try {
            cursor = new MediaQuery.Builder()
                    .setUri(filesUri)
                    .setProjection(projection)
                    .setSelection(selection)
                    .setOptions(defaultSortOrder())
                    .build()
                    .query2(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    public static SqlCondition imageTypeCondition() {
        return imageMediaType();
    }

    /**
     * These helpers return the plain image/video alternative, while the same-named ones in the
     * album query class also require a positive size; a zero-size image matches here but not
     * there.
     */
    public static SqlCondition imagesOrLongVideoFormats(long debounceMillis) {
        SqlCondition img = imageMediaType();
        SqlCondition video = new AndClause(
                videoMediaType(),
                videoMimeTypes(),
                durationGreaterThan(debounceMillis));
        return new OrClause(img, video);
    }

    public static SqlCondition staticImagesOrLongVideoFormats(long debounceMillis) {
        SqlCondition img = new AndClause(imageMediaType(), excludeGif(), excludeWebp());
        SqlCondition video = new AndClause(
                videoMediaType(),
                videoMimeTypes(),
                durationGreaterThan(debounceMillis));
        return new OrClause(img, video);
    }

    public static SqlCondition imagesOrLongVideos(long debounceMillis) {
        SqlCondition img = imageMediaType();
        SqlCondition video = new AndClause(
                videoMediaType(),
                durationGreaterThan(debounceMillis));
        return new OrClause(img, video);
    }

    public static SqlCondition staticImagesOrLongVideos(long debounceMillis) {
        SqlCondition img = new AndClause(imageMediaType(), excludeGif(), excludeWebp());
        SqlCondition video = new AndClause(
                videoMediaType(),
                durationGreaterThan(debounceMillis));
        return new OrClause(img, video);
    }

    public static SqlCondition staticImages() {
        return new AndClause(
                imageMediaType(),
                excludeGif(),
                excludeWebp());
    }

    public static SqlCondition videoFormatsLongerThan(long timeStamp) {
        return new AndClause(
                videoMediaType(),
                videoMimeTypes(),
                durationGreaterThan(timeStamp)
        );
    }

    public static SqlCondition videosLongerThan(long timeStamp) {
        return new AndClause(
                videoMediaType(),
                durationGreaterThan(timeStamp)
        );
    }
}
