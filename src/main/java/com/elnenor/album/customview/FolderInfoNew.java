/*
 * Holds one folder entry: a display name, an image count, a cover path, a bucket id and a
 * last-time value, all set and read through plain accessors.
 */
package com.elnenor.album.customview;

public class FolderInfoNew {

    private String name;
    /**
     * Starts at 0; addCount() adds one, and addCount(int) adds any value, so a negative argument
     * lowers the count.
     */
    private int count = 0;
    private String cover;
    public String mBucketId;
    private long lastTime;

    public long getmLastTime() {
        return lastTime;
    }

    public void setmLastTime(long mLastTime) {
        this.lastTime = mLastTime;
    }

    public void setmBucketId(String bucketId) {
        this.mBucketId = bucketId;
    }

    public String getmBucketId() {
        return mBucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void addCount() {
        count++;
    }
    public void addCount(int value) {
        count+=value;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public String toString() {
        // The bucket id and the last time are not included.
        return "Name: " + name + ", Count: " + count + ", Cover: " + cover;
    }

}
