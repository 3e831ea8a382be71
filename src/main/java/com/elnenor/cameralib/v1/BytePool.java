/*
 * Hands out byte arrays from a fixed ring of capacity slots, moving one slot per obtain call and
 * reallocating a slot only when its length differs from the requested size.
 */
package com.elnenor.cameralib.v1;

public class BytePool {
    private byte[][] buffers;
    private int index;
    private int capacity;

    public BytePool(){
        this(5);
    }

    public BytePool(int capacity) {
        if (capacity>0){
            this.capacity = capacity;
        }else {
            this.capacity = 5;
        }
        buffers = new byte[this.capacity][];
    }

    public byte[] obtain(int needSize) {
        if (null == buffers) {
            return null;
        }
        index = (index + 1) % capacity;
        if (null == buffers[index] || buffers[index].length != needSize) {
            buffers[index] = new byte[needSize];
        }
        return buffers[index];
    }

    public void reset() {
        // With -1, the next obtain computes (-1 + 1) % capacity = 0 and starts again at the first
        // slot.
        this.index = -1;
    }
}
