/*
 * Holds one segmentation mask as a byte array with its width and height; the constructor stores
 * the array itself and the getter returns that same array.
 */
package app.storage2.segment;

/**
 * 人像分割结果：单通道掩码数据与其宽高
 */
public class SegmentInfo {
    private byte[] data;
    private int width;
    private int height;

    public SegmentInfo(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
