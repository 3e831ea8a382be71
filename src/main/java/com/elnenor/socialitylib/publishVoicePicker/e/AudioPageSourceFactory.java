/*
 * Creates paging sources for one title keyword, and each source reads a cursor into AudioItem
 * objects, skipping unplayable rows. The paged-data wrapper calls create each time a source is
 * invalidated, so every call returns a new source with the same context and keyword.
 */
package com.elnenor.socialitylib.publishVoicePicker.e;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;

import java.util.ArrayList;
import java.util.List;

class AudioPageSourceFactory extends DataSource.Factory<Integer, AudioItem> {

    /** Application 的 Context */
    @NonNull
    private Context appContext;
    /** 音频搜索标题 key */
    private String key;

    /**
     * constructor
     *
     * @param appContext Application 的 Context
     */
    AudioPageSourceFactory(@NonNull Context appContext, String key) {
        this.appContext = appContext;
        this.key = key;
    }

    @Override
    public DataSource<Integer, AudioItem> create() {
        return new AudioPageSource(appContext, key) {
            @Override
            @NonNull
            protected List<AudioItem> parseCursor(@NonNull Cursor cursor, int start) {
                // index counts every cursor row, kept or skipped, so each item's position is its
                // row index in the full result. Example: start 40 with the second row unplayable
                // gives positions 40, 42, 43 and so on.
                int index = start - 1;
                List<AudioItem> items = new ArrayList<>();
                while (cursor.moveToNext()) {
                    index++;
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    // A row that fails the check uses up an index but produces no item, which is
                    // why a page can come back shorter than its cursor.
                    if (!AudioListManager.isPlayableAudio(path, duration)) {
                        continue;
                    }
                    AudioItem audioItem = new AudioItem(index);
                    audioItem.setMediaId(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                    audioItem.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                    audioItem.setDisplayName(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
                    audioItem.setPath(path);
                    audioItem.setAlbumId(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                    // Album art is looked up with a separate media-store query for each kept row.
                    audioItem.setAlbumArt(AudioListManager.queryAlbumArt(appContext, cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))));
                    audioItem.setAlbum(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
                    audioItem.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                    audioItem.setDuration(duration);
                    audioItem.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)));
                    audioItem.setDateAdded(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED)));
                    items.add(audioItem);
                }
                return items;
            }
        };
    }
}
