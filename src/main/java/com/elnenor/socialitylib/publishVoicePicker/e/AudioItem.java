/*
 * Holds one audio row from the media store, filled field by field through setters after
 * construction. The position given to the constructor is the item's row index in the full query
 * result, and the paging source uses it as the key. Equality and hashing use only the media id and
 * path.
 */
package com.elnenor.socialitylib.publishVoicePicker.e;

public class AudioItem {

    /**
     * 媒体库中唯一的 id
     */
    private long mediaId;
    /**
     * 音频的标题
     */
    private String title;
    /**
     * 音频文件名称
     */
    private String displayName;
    /**
     * 音频路径
     */
    private String path;
    /**
     * 专辑id
     */
    private long albumId;
    /**
     * 专辑名
     */
    private String album;
    /**
     * 专辑封面
     */
    private String albumArt;
    /**
     * 艺术家
     */
    private String artist;
    /**
     * 音频时长
     */
    private long duration;
    /**
     * 文件大小
     */
    private long size;
    /**
     * 添加日期
     */
    private long dateAdded;
    /**
     * 音频的索引位置
     */
    public final int position;
    /**
     * hash
     */
    private int cachedHash;

    /**
     * constructor
     *
     * @param position 音频的索引位置
     */
    public AudioItem(int position) {
        this.position = position;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AudioItem)) {
            return false;
        }
        AudioItem tar = (AudioItem) obj;
        // Two items are equal when both media id and path match; other fields such as title or
        // duration are ignored.
        return mediaId == tar.mediaId && path.equals(tar.path);
    }

    @Override
    public int hashCode() {
        // The hash is computed once and then reused, so mediaId and path must be set before the
        // first hashCode call. A computed value of exactly 0 is recomputed on every call.
        if (cachedHash == 0) {
            int result = 17;
            // Folds the 64-bit id into 32 bits by XOR of its high and low halves.
            result = 31 * result + (int) (mediaId ^ (mediaId >>> 32));
            result = 31 * result + path.hashCode();
            cachedHash = result;
        }
        return cachedHash;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
