/*
 * Contract for one media item: database id, path, mime type, size, dimensions, rotation, duration,
 * timestamps, location and its album, each with a getter and setter. Media implements it, and
 * MediaUtils fills instances created through a factory.
 */
package com.elnenor.mediastore.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

public interface IMedia extends Serializable {

    /**
     * Redeclaring equals adds no duty, as every class inherits one from Object; Media overrides
     * it.
     */
    @Override
    boolean equals(Object obj);

    /**
     * Nullable: implementations may return no album.
     */
    @Nullable
    IAlbum getAlbum();

    long getDateAdded();

    @NonNull
    String getDisplayName();

    long getDuration();

    int getHeight();

    long getId();

    long getLastModified();

    double getLatitude();

    double getLongitude();

    int getMediaIndex();

    @NonNull
    String getMimeType();

    @NonNull
    String getPath();

    @NonNull
    String getRelativePath();

    int getRotation();

    long getSize();

    int getWidth();

    void setAlbum(IAlbum album);

    void setDateAdded(long dateAdded);

    void setDisplayName(@NonNull String displayName);

    void setDuration(long duration);

    void setHeight(int height);

    void setId(long id);

    void setLastModified(long lastModified);

    void setLatitude(double latitude);

    void setLongitude(double longitude);

    void setMediaIndex(int mediaIndex);

    void setMimeType(@NonNull String mimeType);

    void setPath(@NonNull String path);

    void setRelativePath(@NonNull String relativePath);

    void setRotation(int rotation);

    void setSize(long size);

    void setWidth(int width);
}
