/*
 * Steps through a media file packet by packet via a native decoder handle. Call create first, then
 * nextPacket before querying or reading each packet; handle -1 means not open and packet id -1
 * means no current packet, and in those states methods return false, null, 0 or -1.
 */
package com.elnenor.media;

import java.nio.ByteBuffer;

public class VPacketReader {
    protected int mId = -1;
    
    protected long mPacketId = -1;
    
    public boolean create(String filename) {
        mId = AVNative.AVDecoderCreate(filename, 0, false);
        if (mId != -1) {
            return true;
        }
        return false;
    }
    
    public byte[] getPacketExtraData() {
        if (mId != -1) {
            return AVNative.AVDecoderGetPacketExtraData(mId);
        }
        return null;
    }
    
    public long getPacketTime() {
        if (mId != -1 && mPacketId > 0) {
            return AVNative.AVDecoderGetPacketTime(mId, mPacketId);
        }
        return 0;
    }
    
    public boolean hasPacketData() {
        if (mId != -1 && mPacketId > 0) {
            return AVNative.AVDecoderHasPacketData(mId, mPacketId);
        }
        return false;
    }
    
    public boolean nextPacket() {
        // Clearing the id first leaves no stale packet for later reads when advancing fails.
        mPacketId = -1;
        if (mId != -1) {
            mPacketId = AVNative.AVDecoderNextPacket(mId);
            if (mPacketId > 0) {
                return true;
            }
        }
        return false;
    }
    
    public long readPacket(ByteBuffer buffer) {
        if (mId != -1 && mPacketId > 0) {
            return AVNative.AVDecoderReadPacket(mId, mPacketId, buffer);
        }
        return -1;
    }

    public void release() {
        if (mId != -1) {
            AVNative.AVDecoderRelease(mId);
            // Resetting the handle makes a second release do nothing.
            mId = -1;
        }
    }
    
    public boolean seek(long timeUs) {
        if (mId != -1) {
            // The time is cast to int for the native call; any non-negative result counts as
            // success.
            int ret = AVNative.AVDecoderSeek(mId, (int)timeUs, true);
            if (ret >= 0) return true;
        }
        return false;
    }
}
