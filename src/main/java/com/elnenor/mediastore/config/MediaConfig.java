/*
 * Holds the options that choose which MediaStore rows are queried and kept: the media mode, the
 * image and video flags, the aspect-ratio bound and the minimum video duration.
 */
package com.elnenor.mediastore.config;

import androidx.annotation.FloatRange;

public class MediaConfig {

    private boolean enabled = true;

    private String albumName = "Albums";

    private boolean multiSelect;

    private boolean includeVideos;

    private boolean includeImages;

    /**
     * Integer.MAX_VALUE as a float, so by default no aspect ratio is large enough to be filtered
     * out.
     */
    private float maxAspectRatio = Integer.MAX_VALUE;

    // bit 1: images, bit 2: videos
    private int mode = 3;

    /**
     * Used by the query builders as a strict lower bound on video DURATION, so by default videos
     * of 500 ms or less are excluded.
     */
    private long debounceMillis = 500;

    public String getAlbumName() {
        return albumName;
    }

    public float getMaxAspectRatio() {
        return maxAspectRatio;
    }

    public int getMode() {
        return mode;
    }

    public long getDebounceMillis() {
        return debounceMillis;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isIncludeVideos() {
        return includeVideos;
    }

    public boolean isIncludeImages() {
        return includeImages;
    }

    /**
     * Exact comparisons: the default mode 3 is neither photo mode nor video mode and takes the
     * mixed branches of the query builders, while includesImages and includesVideos test single
     * bits and are both true for 3.
     */
    public boolean isPhotoMode() {
        return mode == 1;
    }

    public boolean isImageIncluded() {
        return includeImages;
    }

    public boolean isVideoMode() {
        return mode == 2;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setIncludeVideos(boolean includeVideos) {
        this.includeVideos = includeVideos;
    }

    public void setMaxAspectRatio(@FloatRange(from = 1.0) float maxAspectRatio) {
        this.maxAspectRatio = maxAspectRatio;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setIncludeImages(boolean includeImages) {
        this.includeImages = includeImages;
    }

    public boolean includesImages() {
        return (mode & 1) != 0;
    }

    public boolean includesVideos() {
        return (mode & 2) != 0;
    }
}
