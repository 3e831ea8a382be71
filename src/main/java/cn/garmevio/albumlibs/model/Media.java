/*
 * Models one image or video row from a media query, linked to its Album and to its position in
 * that album's query order; the type checks go by MIME prefix, and identity is the store id plus
 * the file path.
 */
package cn.garmevio.albumlibs.model;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

import cn.garmevio.albumlibs.loader.MediaLoader;

/**
 * 相册中的一张图片或一段视频，由 MediaLoader 的查询结果生成
 */
public class Media implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The fields are public as well as having getters, so code may change them directly without
     * going through the setters.
     */
    public long id;
    public String mimeType;
    public String path;
    public long size;
    public long duration;
    private Album album;
    // 在所属相册中的位置（查询顺序）
    public int albumIndex;

    public Media(long id, String mimeType, String path, long size, long duration, Album album, int albumIndex)
    {
        this.id = id;
        this.mimeType = mimeType;
        this.path = path;
        this.size = size;
        this.duration = duration;
        this.album = album;
        this.albumIndex = albumIndex;
    }

    /**
     * 读取 MediaLoader 查询的一行：_ID、MIME_TYPE、DATA、SIZE、DURATION
     */
    public static Media valueOf(Album album, int albumIndex, Cursor cursor)
    {
        // The duration column is looked up first because a query may leave it out; a missing
        // column gives -1, and the duration then falls back to 0.
        int durationIndex = cursor.getColumnIndex(MediaLoader.COLUMN_DURATION);
        return new Media(
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)),
                durationIndex >= 0 ? cursor.getLong(durationIndex) : 0,
                album, albumIndex);
    }

    public long getId()
    {
        return id;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public long getSize()
    {
        return size;
    }

    public long getDuration()
    {
        return duration;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public Album getAlbum()
    {
        return album;
    }

    public int getAlbumIndex()
    {
        return albumIndex;
    }

    public boolean isImage()
    {
        // A prefix test on the MIME type: for example, "image/jpeg" passes, and null gives false.
        return mimeType != null && mimeType.startsWith("image");
    }

    public boolean isVideo()
    {
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof Media)) return false;
        Media other = (Media)o;
        // Album and albumIndex are left out, so the same file listed under two albums compares
        // equal.
        return id == other.id && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into 32 bits by XOR of its two halves, then adds the path hash,
        // matching the fields that equals compares.
        int result = (int)(id ^ (id >>> 32));
        return 31 * result + (path != null ? path.hashCode() : 0);
    }

    @Override
    public String toString()
    {
        return "Media{id=" + id + ", mime=" + mimeType + ", path=" + path + ", index=" + albumIndex + "}";
    }

    /**
     * An empty slot of a media grid: no file and no media type.
     */
    public boolean isNone()
    {
        // True for a placeholder whose path is null or empty and whose type is neither image nor
        // video; a row with a path but an unknown MIME type is not none.
        return (getPath() == null || getPath().isEmpty()) && !isImage() && !isVideo();
    }
}
