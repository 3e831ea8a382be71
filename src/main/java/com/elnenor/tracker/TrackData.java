package com.elnenor.tracker;

/**
 * 一帧待跟踪的图像数据及其参数
 */
public class TrackData {
    public byte[] data;
    public int width;
    public int height;
    /** Row pitch of the image data in bytes. */
    public int pitch;
    public boolean isFront;
    /** Device orientation index 0..3. */
    public int orientation;
    /** Device rotation angle in degrees. */
    public int angle;
    public int storageType;
    public boolean genderEnable;

    public void set(byte[] data, int width, int height, int pitch, boolean mirror, int orientation, int storageType) {
        this.data = data;
        this.width = width;
        this.height = height;
        this.pitch = pitch;
        this.isFront = mirror;
        this.orientation = orientation;
        this.angle = orientation * 90;
        this.storageType = storageType;
    }

    /** Drops the frame reference so the buffer is not kept alive. */
    public void clear() {
        data = null;
    }

    public boolean isValidData() {
        return data != null && width > 0 && height > 0;
    }
}
