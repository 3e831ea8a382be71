/*
 * Holds one photo, filled either from a Photo table row or from album media. Only path, createDate
 * and mime type are written back to the table.
 */
package com.elnenor.album.photocache;

import androidx.annotation.NonNull;

//普通单条content
public class PhotoItem implements AlbumMedia {
    private String resPath;       // 图片路径
    /**
     * Boxed so an unset date can be stored as NULL. Items mapped from album media leave it null.
     */
    private Long createDate;  // 创建时间
    private long photoId;      // 主键
    private String mimeType;
    /**
     * Selection state is kept in memory only; no column stores it.
     */
    private boolean selected;

    public Long getCreateDate() {
        return createDate;
    }

    public long getId() {
        return photoId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getResPath() {
        return resPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public void setId(long id) {
        this.photoId = id;
    }

    public void setMimeType(@NonNull String mimeType) {
        this.mimeType = mimeType;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Photo{" +
                "id=" + photoId +
                ", resUri='" + resPath + '\'' +
                ", createDate=" + createDate +
                ", mimeType='" + mimeType + '\'' +
                '}';
    }
}
