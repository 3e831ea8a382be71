/*
 * Holds one cloud photo as strings, plus a selection flag. Accessors read and write the fields
 * directly, with no checks or conversion.
 */
package cn.garmevio.cloudalbumlibs.model;

public class PhotoInfo {
    /**
     * Width, height and volume are Strings too, so callers must parse them before doing any
     * arithmetic or layout with them.
     */
    private String mId;
    private String mUserId;
    private String mUrl;
    private String mVolume;
    private String mWidth;
    private String mHeight;
    private String mIsPublic;
    /**
     * mCreateAt and mCreateDate are separate fields, as are mAddTime and mAddDate. Setting one
     * never fills in the other, so each must be set on its own.
     */
    private String mCreateAt;
    private String mAddTime;
    private String mUpdateTime;
    private String mFolderId;
    /**
     * The four URL fields (mUrl, mBigUrl, mSourceUrl, mCoverUrl) are independent. An unset one
     * stays null rather than falling back to another.
     */
    private String mBigUrl;
    private String mSourceUrl;
    private String mCoverUrl;
    private String mAddDate;
    private String mCreateDate;
    /**
     * The only non-String field. It starts false until setSelect is called.
     */
    private boolean mSelect;
    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        // The parameter has the same name as the field, so this. is what makes the assignment
        // reach the field.
        this.mId = mId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String mVolume) {
        this.mVolume = mVolume;
    }

    public String getWidth() {
        return mWidth;
    }

    public void setWidth(String mWidth) {
        this.mWidth = mWidth;
    }

    public String getHeight() {
        return mHeight;
    }

    public void setHeight(String mHeight) {
        this.mHeight = mHeight;
    }

    public String getIsPublic() {
        return mIsPublic;
    }

    public void setIsPublic(String mIsPublic) {
        this.mIsPublic = mIsPublic;
    }

    public String getCreateAt() {
        return mCreateAt;
    }

    public void setCreateAt(String mCreateAt) {
        this.mCreateAt = mCreateAt;
    }

    public String getAddTime() {
        return mAddTime;
    }

    public void setAddTime(String mAddTime) {
        this.mAddTime = mAddTime;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(String mUpdateTime) {
        this.mUpdateTime = mUpdateTime;
    }

    public String getBigUrl() {
        return mBigUrl;
    }

    public void setBigUrl(String mBigUrl) {
        this.mBigUrl = mBigUrl;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String mCoverUrl) {
        this.mCoverUrl = mCoverUrl;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public void setSourceUrl(String mSourceUrl) {
        this.mSourceUrl = mSourceUrl;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String mCreateDate) {
        this.mCreateDate = mCreateDate;
    }

    public String getAddDate() {
        return mAddDate;
    }

    public void setAddDate(String mAddDate) {
        this.mAddDate = mAddDate;
    }

    public String getFolderId() {
        return mFolderId;
    }

    public void setFolderId(String mFolderId) {
        this.mFolderId = mFolderId;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean mSelect) {
        this.mSelect = mSelect;
    }

}
