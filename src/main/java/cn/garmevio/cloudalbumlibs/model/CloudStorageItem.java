/*
 * Holds a user's cloud storage figures. Every field is public and also has a getter and setter.
 */
package cn.garmevio.cloudalbumlibs.model;

public class CloudStorageItem {
    /**
     * The fields are public, so code can assign them directly. The setters add no checks, so both
     * routes behave the same.
     */
    public String userId;
    public String photoCount;
    //已使用的云存储空间
    public String usedVolume;
    //云相册目录数量
    public String folderCount;
    public String createdTime;
    public String updatedTime;
    public long freeVolume;
    public long maxVolume;
    /**
     * The format* values are separate fields from the raw volumes. Setting one does not update the
     * other, so each pair has to be kept in step by whoever fills this object.
     */
    public long formatUsedVolume;
    public long formatFreeVolume;
    public long formatMaxVolume;
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public String getUsedVolume() {
        return usedVolume;
    }

    public void setUsedVolume(String usedVolume) {
        this.usedVolume = usedVolume;
    }

    public String getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(String folderCount) {
        this.folderCount = folderCount;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getFreeVolume() {
        return freeVolume;
    }

    public void setFreeVolume(long freeVolume) {
        this.freeVolume = freeVolume;
    }

    public long getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(long maxVolume) {
        this.maxVolume = maxVolume;
    }

    public long getFormatUsedVolume() {
        return formatUsedVolume;
    }

    public void setFormatUsedVolume(long formatUsedVolume) {
        this.formatUsedVolume = formatUsedVolume;
    }

    public long getFormatFreeVolume() {
        return formatFreeVolume;
    }

    public void setFormatFreeVolume(long formatFreeVolume) {
        this.formatFreeVolume = formatFreeVolume;
    }

    public long getFormatMaxVolume() {
        return formatMaxVolume;
    }

    public void setFormatMaxVolume(long formatMaxVolume) {
        this.formatMaxVolume = formatMaxVolume;
    }
}
