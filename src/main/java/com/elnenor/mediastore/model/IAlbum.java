/*
 * Album contract shared by the model classes: id, name, cover path and count accessors, plus the
 * id that Album.isAll treats as meaning all media.
 */
package com.elnenor.mediastore.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public interface IAlbum extends Serializable {

    @NonNull String ALBUM_ID_ALL = "-1";

    int getCount();

    @NonNull
    String getId();

    @NonNull String getName();

    @NonNull String getPath();

    void setCount(int count);

    void setId(@NonNull String id);

    void setName(@NonNull String name);

    void setPath(@NonNull String path);
}
