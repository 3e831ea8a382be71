/*
 * Hands face lists from the tracker thread to the render thread as one process-wide object.
 * setFaceData only stages a copy of the list, and checkAndConvertData publishes it, so a frame
 * reads one stable list. Call checkAndConvertData once per frame before getFaceSize or getFace.
 * changeFace picks the index that getFace reads, and every method locks on the instance.
 */
package com.elnenor.gl.face;

import com.elnenor.face.IFace;

import java.util.ArrayList;

/**
 * 当前帧的人脸数据(渲染线程共用)；changeFace 选出一张，getFace 读它
 */
public class FaceDataHelper {

    private static final FaceDataHelper instance = new FaceDataHelper();

    private ArrayList<IFace> faces;
    private ArrayList<IFace> pending;
    private boolean dirty;
    private int index;

    public static FaceDataHelper getInstance() {
        return instance;
    }

    /** Data set from the tracker thread; it is taken over at the next checkAndConvertData. */
    public synchronized void setFaceData(ArrayList<IFace> data) {
        // The list is copied, but the IFace objects inside it are shared. A null list stages "no
        // faces".
        pending = data == null ? null : new ArrayList<>(data);
        dirty = true;
    }

    public synchronized void checkAndConvertData() {
        // Example: after setFaceData with two faces, getFaceSize still gives the old count, such
        // as 0, until this runs.
        if (dirty) {
            faces = pending;
            dirty = false;
        }
    }

    public synchronized int getFaceSize() {
        return faces == null ? 0 : faces.size();
    }

    public synchronized FaceDataHelper changeFace(int faceIndex) {
        index = faceIndex;
        return this;
    }

    public synchronized IFace getFace() {
        // An out-of-range or negative index gives null rather than an exception.
        return faces != null && index >= 0 && index < faces.size() ? faces.get(index) : null;
    }

    public synchronized void clearAll() {
        faces = null;
        pending = null;
        dirty = false;
        index = 0;
    }
}
