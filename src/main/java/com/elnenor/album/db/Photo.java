/*
 * Holds one photo or video entry. DBDaoPhoto3 persists id, resUri, createDate and mimeType, while
 * the video and image flags live only in memory.
 */
package com.elnenor.album.db;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

public class Photo {
    private int id;
    private String resUri;
    /**
     * A boxed Long so that it can be null when unset. DBDaoPhoto3 fills it from a getLong read.
     */
    private Long createDate;
    /**
     * The MimeType annotation limits this to "image" or "video" for lint checks only; nothing
     * enforces it at run time.
     */
    @MimeType
    private String mimeType;
    private boolean video;
    private boolean image;

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResUri() {
        return resUri;
    }

    public void setResUri(String resUri) {
        this.resUri = resUri;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(@NonNull @MimeType String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public String toString() {
        // Formats all six fields, with the string fields wrapped in single quotes.
        return "Photo{" +
                "id=" + id +
                ", resUri='" + resUri + '\'' +
                ", createDate=" + createDate +
                ", mimeType='" + mimeType + '\'' +
                ", isVideo=" + video +
                ", isImage=" + image +
                '}';
    }

    /**
     * StringDef lets lint flag any string passed to setMimeType that is not one of these
     * constants.
     */
    @StringDef({
            MimeType.TYPE_IMAGE,
            MimeType.TYPE_VIDEO
    })
    public @interface MimeType {
        String TYPE_IMAGE = "image";
        String TYPE_VIDEO = "video";
    }
}
