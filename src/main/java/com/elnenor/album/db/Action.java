/*
 * Holds one Action row for DBDaoAction3, with the photo uris and the photo ids each kept as a
 * single string.
 */
package com.elnenor.album.db;

public class Action {
    /**
     * These are stored as ordinals, so UPLOAD is 0 and DELETE is 1. Reordering the constants
     * changes how saved rows read back.
     */
    public static enum ActionType {
        UPLOAD, DELETE;
    }

    /**
     * Filled when a row is read back, and DBDaoAction3 matches rows on it when updating.
     */
    private int id;
    private ActionType type;
    private String photoUris;
    private String photoIds;
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public String getPhotoUris() {
        return photoUris;
    }

    public void setPhotoUris(String photoUris) {
        this.photoUris = photoUris;
    }

    public String getPhotoIds() {
        return photoIds;
    }

    public void setPhotoIds(String photoIds) {
        this.photoIds = photoIds;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
