/*
 * Describes one media bucket read from a grouped cursor row, with a sentinel id for the combined
 * all-images album; equals and hashCode use all four fields, so two rows for the same bucket with
 * different counts or covers are unequal.
 */
package cn.garmevio.albumlibs.model;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;

import cn.garmevio.albumlibs.loader.AlbumLoader;

/**
 * 相册（一个 bucket），由 AlbumLoader 按 BUCKET_ID 分组查询得到
 */
public class Album implements Serializable
{
    private static final long serialVersionUID = 1L;

    // 全部图片聚合相册的id
    public static final String ALBUM_ID_ALL = String.valueOf(-1);

    private String id;
    private String coverPath;
    private String displayName;
    private int count;

    public Album(String id, String coverPath, String displayName, int count)
    {
        // A null id becomes ""; setId does no such mapping, so id can still become null later.
        this.id = id == null ? "" : id;
        this.coverPath = coverPath;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * 从 AlbumLoader 的分组查询结果中读取一个相册
     */
    public static Album valueOf(Cursor cursor)
    {
        // Columns are read by name, so the cursor must carry BUCKET_ID, DATA, BUCKET_DISPLAY_NAME
        // and AlbumLoader.COLUMN_COUNT; the DATA column serves as the cover path.
        return new Album(
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME)),
                cursor.getInt(cursor.getColumnIndex(AlbumLoader.COLUMN_COUNT)));
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getCoverPath()
    {
        return coverPath;
    }

    public void setCoverPath(String coverPath)
    {
        this.coverPath = coverPath;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public boolean isAll()
    {
        // True only for the id "-1" given by ALBUM_ID_ALL; a null id gives false.
        return ALBUM_ID_ALL.equals(id);
    }

    @Override
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof Album)) return false;
        Album other = (Album)o;
        return count == other.count && eq(id, other.id) && eq(displayName, other.displayName)
                && eq(coverPath, other.coverPath);
    }

    private static boolean eq(Object a, Object b)
    {
        // Null-aware equality: two nulls match, but null and non-null do not.
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode()
    {
        // Mixes the same fields that equals compares, in a fixed order with the multiplier 31, so
        // equal albums get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (coverPath != null ? coverPath.hashCode() : 0);
        return 31 * result + count;
    }

    @Override
    public String toString()
    {
        return "Album{id=" + id + ", name=" + displayName + ", cover=" + coverPath + ", count=" + count + "}";
    }
}
