/*
 * Mutable, serializable record of one media item implementing IMedia, filled field by field
 * through its setters. Identity rests on the numeric id, the path and the album's id. equals
 * compares those three, and hashCode combines them once and caches the result. isImage and isVideo
 * classify the item by the prefix of its mime type.
 */
package com.elnenor.mediastore.model;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.Serializable;

public final class Media implements IMedia, Serializable {
    private static final long serialVersionUID = -2693082663958771981L;
    private long id;
    private String mimeType;
    private String path;
    private double longitude;
    private double latitude;
    private long size;
    private int width;
    private int height;
    private long duration;
    /**
     * Starts at -1, so an item whose rotation was never set reports -1; MediaUtils.getAspectRatio
     * treats that like 0.
     */
    private int rotation = -1;
    private long dateAdded;
    private long lastModified;
    private String displayName;
    private IAlbum album;
    private String relativePath;
    private int mediaIndex;
    private boolean isExist;

    /**
     * Set on the first hashCode call; no setter clears it, so the cached value reflects id, path
     * and album as they were at that call.
     */
    private int hashCode;

    public Media() {

    }

    /**
     * Reads the duration metadata string and parses it as a long; a source that cannot be opened
     * or a missing value throws, is caught, and yields 0.
     */
    private static long getDurationFromVideo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // release is tried in every case; the catch covers the IOException that release
            // declares.
            try { retriever.release(); } catch (java.io.IOException ignored) { }
        }
        return 0;
    }

    private static boolean isFileExist(String path) {
        // True only for a non-empty path naming a file that exists and has at least one byte.
        if (TextUtils.isEmpty(path)) return false;
        File file = new File(path);
        return file.exists() && file.length() > 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof Media) {
            Media other = (Media) obj;
            // Requires path and album to be set on both objects, since they are dereferenced
            // directly; albums match by id alone, so two different album objects with equal ids
            // count as the same.
            return id == other.id
                    && path.equals(other.path)
                    && album.getId().equals(other.album.getId());
        }
        return false;
    }

    @Override
    @Nullable
    public IAlbum getAlbum() {
        return album;
    }

    @Override
    public long getDateAdded() {
        return dateAdded;
    }

    @NonNull
    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getLastModified() {
        return lastModified;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public int getMediaIndex() {
        return mediaIndex;
    }

    @NonNull
    @Override
    public String getMimeType() {
        return mimeType;
    }

    @NonNull
    @Override
    public String getPath() {
        return path;
    }

    @NonNull
    @Override
    public String getRelativePath() {
        return relativePath;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        if (hashCode == 0) {
            int result = 17;
            // Folds the 64-bit id into 32 bits by xoring its halves, as Long.hashCode does; id 5
            // contributes 5, and id 1L<<32 contributes 1.
            result = 31 * result + (int) (id ^ (id >>> 32));
            result = 31 * result + path.hashCode();
            result = 31 * result + album.getId().hashCode();
            hashCode = result;
        }
        return hashCode;
    }

    public boolean isImage() {
        // A null or empty mime type is neither image nor video; otherwise only the prefix is
        // checked, so "image/png" and "image/jpg" both pass.
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image/");
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video/");
    }

    @Override
    public void setAlbum(IAlbum album) {
        this.album = album;
    }

    @Override
    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public void setDisplayName(@NonNull String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setMediaIndex(int mediaIndex) {
        this.mediaIndex = mediaIndex;
    }

    @Override
    public void setMimeType(@NonNull String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public void setPath(@NonNull String path) {
        this.path = path;
    }

    @Override
    public void setRelativePath(@NonNull String relativePath) {
        this.relativePath = relativePath;
    }

    @Override
    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "Media(" +
                "id: " + id +
                ", mimeType: " + mimeType +
                ", path: " + path +
                ", size: " + size +
                ", duration: " + duration + ")";
    }
}
