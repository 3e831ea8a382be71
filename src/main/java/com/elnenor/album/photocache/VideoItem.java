/*
 * Holds one video from album media, with its path, id, mime type and duration.
 */
package com.elnenor.album.photocache;

import androidx.annotation.NonNull;

public class VideoItem implements AlbumMedia {
    private String resPath;       // 图片路径
    private Long createDate;  // 创建时间
    /**
     * Holds the id copied from the album media, set through setId.
     */
    private long id;      // 主键
    private long duration;  //视频时长
    private String mimeType;

    public long getDuration() {
        return duration;
    }

    public String getResPath() {
        return resPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMimeType(@NonNull String mimeType) {
        this.mimeType = mimeType;
    }

    public void setResPath(String resPath) {
        this.resPath = resPath;
    }

    @Override
    public String toString() {
        return "Video{" +
                "id=" + id +
                ", resUri='" + resPath + '\'' +
                ", createDate=" + createDate +
                ", mimeType='" + mimeType + '\'' +
                ", duration=" + duration +
                '}';
    }
}
