/*
 * Holds one folder's values as plain text, with no parsing or checks: each getter returns its
 * field and each setter overwrites it, so writing the public field directly and going through the
 * accessor reach the same value.
 */
package cn.garmevio.cloudalbumlibs.model;

/**
 * One cloud album folder as the server sends it; every value is a string. Fields are public and
 * also have accessors, as in CloudStorageItem.
 */
public class FolderInfo {
    /**
     * Every field starts null until a decoder or caller sets it.
     */
    public String folderId;
    public String userId;
    public String categoryId;
    public String name;
    public String summary;
    /**
     * Kept as text, so comparing counts needs parsing first; as strings "10" sorts before "9".
     */
    public String photoCount;
    public String coverImgUrl;
    public String parentId;
    public String size;
    /**
     * As with photoCount, ordering folders by this value as a string gives text order, not numeric
     * order.
     */
    public String orderIndex;
    /**
     * A string, not a boolean; the accessors pass it through unchanged, so its values rest with
     * whoever fills it.
     */
    public String isPublic;
    public String status;
    public String createdTime;
    public String updatedTime;

    /**
     * Returns the field itself with no default, so it is null when never set.
     */
    public String getFolderId() {
        return folderId;
    }

    /**
     * No validation: null or empty strings are stored as given.
     */
    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(String orderIndex) {
        this.orderIndex = orderIndex;
    }

    public String getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
}
