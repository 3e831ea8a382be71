/*
 * Pairs a flag with an array of image paths.
 */
package com.elnenor.socialitylib.bean.chatmodel;

public class SendPictureReadDestroyEvent {

    private boolean isReadDestroy;
    private String[] imgPath;

    /**
     * The array is stored as passed, not copied, so the caller and every reader of getImgPath
     * share it, and later writes to its elements show through.
     */
    public SendPictureReadDestroyEvent(boolean isReadDestroy, String[] imgPath) {
        this.isReadDestroy = isReadDestroy;
        this.imgPath = imgPath;
    }

    public String[] getImgPath() {
        return imgPath;
    }

    public boolean isReadDestroy() {
        return isReadDestroy;
    }

    public void setImgPath(String[] imgPath) {
        this.imgPath = imgPath;
    }

    public void setReadDestroy(boolean readDestroy) {
        isReadDestroy = readDestroy;
    }
}
