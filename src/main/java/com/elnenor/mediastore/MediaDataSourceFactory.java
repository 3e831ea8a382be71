/*
 * Builds paging data sources that read one album's MediaStore rows into media objects created by a
 * caller-supplied factory. configure stores the config, labels and album, and setLoaded(true) must
 * also be called; create returns null until both have happened, then hands each new source the
 * stored query. Each source turns cursor rows into media, dropping rows whose file is missing,
 * videos without a positive duration, and rows that fail the aspect-ratio or orientation checks.
 * reset clears the flag and the query.
 */
package com.elnenor.mediastore;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;

import com.elnenor.mediastore.config.AlbumLabels;
import com.elnenor.mediastore.config.MediaConfig;
import com.elnenor.mediastore.model.IAlbum;
import com.elnenor.mediastore.model.IMedia;
import com.elnenor.mediastore.query.MediaFilters;
import com.elnenor.mediastore.util.MediaUtils;

import java.util.ArrayList;
import java.util.List;

class MediaDataSourceFactory<ALBUM extends IAlbum, MEDIA extends IMedia> extends DataSource.Factory<Integer, MEDIA> {

    @NonNull
    private final Context context;

    @NonNull
    private final MediaLoader.MediaFactory<ALBUM, MEDIA> mediaFactory;

    @NonNull
    private MediaConfig config;

    @NonNull
    private AlbumLabels labels;

    @NonNull
    private ALBUM album;

    /**
     * Volatile so a value written on one thread is seen by readers on other threads.
     */
    private volatile boolean loaded;

    MediaDataSourceFactory(@NonNull Context context, @NonNull MediaLoader.MediaFactory<ALBUM, MEDIA> mediaFactory) {
        this.context = context;
        this.mediaFactory = mediaFactory;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * After this, create returns null until configure and setLoaded(true) are called again.
     */
    public void reset() {
        loaded = false;
        config = null;
        labels = null;
        album = null;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @NonNull
    @Override
    public DataSource<Integer, MEDIA> create() {
        // Any missing piece gives null rather than a source built on an incomplete query.
        if (!loaded || config == null || labels == null || album == null) {
            return null;
        }
        MediaDataSource<ALBUM, MEDIA> source = new CursorMediaDataSource<>(context, mediaFactory);
        source.setQuery(config, labels, album);
        return source;
    }

    public void configure(@NonNull MediaConfig config, @NonNull AlbumLabels labels, @NonNull ALBUM album) {
        this.config = config;
        this.labels = labels;
        this.album = album;
    }

    static class CursorMediaDataSource<ALBUM extends IAlbum, MEDIA extends IMedia> extends MediaDataSource<ALBUM, MEDIA> {

        private MediaLoader.MediaFactory<ALBUM, MEDIA> mediaFactory;

        public CursorMediaDataSource(@NonNull Context context, MediaLoader.MediaFactory<ALBUM, MEDIA> mediaFactory) {
            super(context);
            this.mediaFactory = mediaFactory;
        }

        /**
         * The file rebuilt from the row's path columns must exist, and a video also needs a
         * positive duration, taken from DURATION or, when that is zero or below, read from the
         * file itself. Other rows pass once the file exists.
         */
        @Override
        boolean isMediaRow(@NonNull Cursor cursor, @NonNull ALBUM album) {
            String path = MediaFilters.getFilePath(cursor);
            if (!MediaUtils.isFileExists(path)) return false;
            String mime = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
            if (MediaUtils.isVideoMimeType(mime)) {
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                if (duration <= 0) {
                    duration = MediaUtils.getVideoDuration(path);
                }
                return duration > 0L;
            }
            return true;
        }

        /**
         * Each media index is startPosition plus the row's offset. limit is true only when the
         * cursor holds more rows than both loadSize and startPosition; reading then starts at row
         * startPosition and stops after loadSize rows. Example: 100 rows, loadSize 20 and
         * startPosition 40 read rows 40 to 59, breaking when j reaches 60. Otherwise every row
         * from the first is read, so 15 rows with startPosition 40 get indexes 40 to 54.
         */
        @NonNull
        @Override
        protected List<MEDIA> buildMediaList(@NonNull Cursor cursor, @NonNull ALBUM album, int loadSize, int startPosition) {
            List<MEDIA> mediaList = new ArrayList<>();
            int j = startPosition - 1;
            int count = cursor.getCount();
            boolean limit = count > loadSize && count > startPosition;
            if (limit ? cursor.moveToPosition(startPosition) : cursor.moveToFirst()) {
                do {
                    j++;
                    if ((j - startPosition) >= loadSize && limit) {
                        break;
                    }
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                    // A null from the factory skips the row; j has already advanced, so later
                    // indexes still follow cursor position.
                    MEDIA media = mediaFactory.createMedia(mimeType);
                    if (media != null) {
                        media.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                        media.setMimeType(mimeType);
                        media.setPath(MediaFilters.getFilePath(cursor));
                        int relativeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.RELATIVE_PATH);
                        if (relativeIndex >= 0) {
                            media.setRelativePath(cursor.getString(relativeIndex));
                        }
                        int nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                        if (nameIndex >= 0) {
                            media.setDisplayName(cursor.getString(nameIndex));
                        }
                        media.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
                        media.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)));
                        // The projection has no location columns, so both values are set to zero.
                        media.setLongitude(0);
                        media.setLatitude(0);
                        media.setLastModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)));
                        media.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)));
                        media.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH)));
                        media.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT)));
                        media.setAlbum(album);
                        media.setMediaIndex(j);
                        int orientation = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
                        if (orientation >= 0) {
                            media.setRotation(cursor.getInt(orientation));
                        }
                        if (MediaUtils.isFileExists(media.getPath())) {
                            if (MediaUtils.isVideoMimeType(media.getMimeType()) && media.getDuration() <= 0) {
                                media.setDuration(MediaUtils.getVideoDuration(media.getPath()));
                            }
                            if (!MediaUtils.isVideoMimeType(media.getMimeType()) || media.getDuration() > 0) {
                                // Uses continue, which in a do-while still runs moveToNext. With a
                                // max ratio of 3, a 4000x1000 image has a width/height ratio of
                                // 4.0 and is left out; both ratios are tested, so portrait and
                                // landscape are treated alike. A zero width or height skips the
                                // check, which also avoids dividing by zero.
                                if (mediaFilter.isMultiSelect() && media.getWidth() != 0 && media.getHeight() != 0) {
                                    float w_h_ratio = media.getWidth() / (float) media.getHeight();
                                    float h_w_ratio = media.getHeight() / (float) media.getWidth();
                                    if (w_h_ratio > mediaFilter.getMaxAspectRatio() || h_w_ratio > mediaFilter.getMaxAspectRatio()) {
                                        continue;
                                    }
                                }
                                // The orientation check runs only for media the factory accepts: a
                                // version of 0 lets every orientation through, and any other
                                // version keeps only media whose computed orientation equals it.
                                // Media the factory does not accept reach the list without this
                                // check.
                                if (mediaFactory.accept(media)) {
                                    int orientationType = MediaUtils.getOrientation(media.getWidth(),
                                            media.getHeight(), media.getRotation());
                                    int version = mediaSort.getVersion();
                                    if (version != 0 && version != orientationType) {
                                        continue;
                                    }
                                }
                                mediaList.add(media);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            return mediaList;
        }
    }
}
