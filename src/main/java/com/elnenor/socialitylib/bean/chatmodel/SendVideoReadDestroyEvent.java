package com.elnenor.socialitylib.bean.chatmodel;

/**
 * Posted by the video send page: the video and its first frame, its size, and whether it is
 * burn-after-reading; the chat sends it.
 */
public class SendVideoReadDestroyEvent {
    private boolean readDestroy;
    private final String firstFramePath;
    private final String videoPath;
    private final int width;
    private final int height;

    public SendVideoReadDestroyEvent(boolean readDestroy, String firstFramePath, String videoPath, int width, int height) {
        this.readDestroy = readDestroy;
        this.firstFramePath = firstFramePath;
        this.videoPath = videoPath;
        this.width = width;
        this.height = height;
    }

    public boolean isReadDestroy() {
        return readDestroy;
    }

    public void setReadDestroy(boolean readDestroy) {
        this.readDestroy = readDestroy;
    }

    public String getFirstFramePath() {
        return firstFramePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
