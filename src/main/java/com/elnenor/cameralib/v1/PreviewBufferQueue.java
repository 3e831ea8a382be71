/*
 * Rotating pool of byte arrays for camera preview frames. Each getBuffer call moves to the next of
 * size slots and reuses that slot's array when its length matches; otherwise it replaces the
 * array.
 */
package com.elnenor.cameralib.v1;

public class PreviewBufferQueue {

    private int index;
    private int size;
    private byte[][] buffers;

    public PreviewBufferQueue() {
        this(5);
    }

    public PreviewBufferQueue(int size) {
        // A zero or negative size falls back to five slots.
        if (size > 0) {
            this.size = size;
        } else {
            this.size = 5;
        }
        buffers = new byte[this.size][];
    }

    public void reset() {
        // The next getBuffer call then returns slot 0.
        index = -1;
    }

    public byte[] getBuffer(int length) {
        // After release, every call returns null.
        if (buffers == null) {
            return null;
        }

        // Example with size 5: after slot 4 the next call wraps to slot 0. A buffer is therefore
        // handed out again five calls later and must not be held beyond that.
        index = (index + 1) % size;
        if(buffers[index] == null || buffers[index].length != length){
            buffers[index] = new byte[length];
        }
        return buffers[index];
    }

    public void release() {
        if (buffers != null) {
            for (int i = 0; i < buffers.length; i++) {
                buffers[i] = null;
            }
            buffers = null;
        }
    }

}
