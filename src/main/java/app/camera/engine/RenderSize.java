/*
 * Holds an immutable width and height, built from raw numbers or from a Camera.Size, and derives
 * area, aspect ratio and the long and short sides from them.
 */
package app.camera.engine;

import android.hardware.Camera;

/**
 * 预览 / 拍照尺寸
 */
public class RenderSize {
    private final int width;
    private final int height;

    public RenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public RenderSize(Camera.Size size) {
        this(size.width, size.height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getArea() {
        return width * height;
    }

    /** Pixel count; an NV21 frame of this size takes 1.5 times as many bytes. */
    public int getFrameBytes() {
        return width * height;
    }

    /** Width over height. */
    public float getRatio() {
        // A zero height yields 0 instead of a division by zero. For example, 1920x1080 gives
        // 1920/1080 ≈ 1.778.
        return height == 0 ? 0f : width * 1f / height;
    }

    public int getLongSide() {
        // The result ignores orientation: 1080x1920 and 1920x1080 both give 1920 here and 1080
        // from getShortSide.
        return Math.max(width, height);
    }

    public int getShortSide() {
        return Math.min(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
