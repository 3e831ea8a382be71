/*
 * Tracks one image in an upload or download list: its names, path, target folder, status and a
 * progress value. Progress is stored and broadcast separately: setProgress only records the
 * number, and updateProgress passes the stored value to the single listener, if any.
 */
package cn.garmevio.cloudalbumlibs.model;

public class TransportImgInfo {
    private String mImgName;
    private String mImgPath;
    private String mToAlbumName;
    private String mImgVolume;
    private boolean mSelect;
    private float mProgress;
    private int mAcid;
    private String mFolderId;
    private String mUrl;
    private int mStatus;
    /**
     * A new item starts editable and not stopped. mSelect and mProgress start at false and 0.
     */
    private boolean mCanEdit = true;
    private boolean mStop = false;
    public String getImgPath() {
        return mImgPath;
    }

    public void setImgPath(String mImgPath) {
        this.mImgPath = mImgPath;
    }

    public String getImgName() {
        return mImgName;
    }

    public void setImgName(String mImgName) {
        this.mImgName = mImgName;
    }

    public String getToAlbumName() {
        return mToAlbumName;
    }

    public void setToAlbumName(String mToAlbumName) {
        this.mToAlbumName = mToAlbumName;
    }

    public String getImgVolume() {
        return mImgVolume;
    }

    public void setImgVolume(String mImgVolume) {
        this.mImgVolume = mImgVolume;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean mSelect) {
        this.mSelect = mSelect;
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Does not notify the listener. Call updateProgress afterwards for the new value to be seen.
     */
    public void setProgress(float mProgress) {
        this.mProgress = mProgress;
    }

    public int getAcid() {
        return mAcid;
    }

    public void setAcid(int mAcid) {
        this.mAcid = mAcid;
    }
    /**
     * Holds one listener only. A second setProgressListener call replaces the first, and passing
     * null turns notifications off.
     */
    private onProgressListener mListener;
    public interface onProgressListener{
        void updateProgress(float progress);
    }
    /**
     * Reports the last value stored by setProgress, or 0 if it was never set. It does nothing when
     * no listener is attached.
     */
    public void updateProgress(){
        if (mListener != null){
            mListener.updateProgress(mProgress);
        }
    }
    public void setProgressListener(onProgressListener listener){
        this.mListener = listener;
    }

    public String getFolderId() {
        return mFolderId;
    }

    public void setFolderId(String mFolderId) {
        this.mFolderId = mFolderId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public boolean isCanEdit() {
        return mCanEdit;
    }

    public void setCanEdit(boolean mCanEdit) {
        this.mCanEdit = mCanEdit;
    }

    public boolean isStop() {
        return mStop;
    }

    public void setStop(boolean mStop) {
        this.mStop = mStop;
    }
}
