/*
 * Hands out integer ids for MediaExtractor instances, each opened on one track, and reads
 * compressed packets through them. A caller creates a handle, calls AVDecoderNextPacket to get a
 * packet id, then asks for that packet's time, data presence or bytes with the id; AVDecoderSeek
 * restarts the numbering and AVDecoderRelease frees the extractor. The map and id counter are
 * shared by every handle, so the methods that touch them are synchronized.
 */
package com.elnenor.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Decoder handles over the platform MediaExtractor: packet reading and seeking work; software
 * frame-to-texture decoding has no codec here, so it reports no frame.
 */
public class AVNative {
    /**
     * Ids start at 1 and only grow; -1 is returned for failures.
     */
    private static final Map<Integer, Handle> handles = new HashMap<>();
    private static int nextId = 1;

    private static class Handle {
        MediaExtractor extractor;
        /**
         * 0 means no packet has been taken since create or seek.
         */
        long packetId;
        long packetTime;
        boolean hasData;
    }

    public static synchronized int AVDecoderCreate(String path, int stream, boolean audio) {
        if (!AVUtils.isFileExist(path)) return -1;
        MediaExtractor e = new MediaExtractor();
        try {
            e.setDataSource(path);
            int t = AVUtils.findTrack(e, audio ? "audio/" : "video/");
            if (t < 0) {
                e.release();
                return -1;
            }
            e.selectTrack(t);
        } catch (Exception ex) {
            e.release();
            return -1;
        }
        Handle h = new Handle();
        h.extractor = e;
        int id = nextId++;
        handles.put(id, h);
        return id;
    }

    public static synchronized byte[] AVDecoderGetPacketExtraData(int id) {
        Handle h = handles.get(id);
        if (h == null) return null;
        // getSampleTrackIndex is -1 once the data is exhausted, and the format of track 0 is used
        // then.
        MediaFormat f = h.extractor.getTrackFormat(h.extractor.getSampleTrackIndex() < 0 ? 0 : h.extractor.getSampleTrackIndex());
        ByteBuffer csd = f.containsKey("csd-0") ? f.getByteBuffer("csd-0") : null;
        if (csd == null) return null;
        byte[] out = new byte[csd.remaining()];
        // Copying through a duplicate leaves the format's buffer position untouched, so a later
        // call returns the same bytes.
        csd.duplicate().get(out);
        return out;
    }

    public static synchronized long AVDecoderNextPacket(int id) {
        Handle h = handles.get(id);
        if (h == null) return -1;
        // The first call reads the current sample without advancing and returns 1, the next
        // advances and returns 2; when advance fails at the end, -1 is returned.
        if (h.packetId > 0 && !h.extractor.advance()) return -1;
        long t = h.extractor.getSampleTime();
        if (t < 0) return -1;
        // Microseconds to milliseconds.
        h.packetTime = t / 1000;
        h.hasData = true;
        return ++h.packetId;
    }

    public static synchronized long AVDecoderGetPacketTime(int id, long packetId) {
        Handle h = handles.get(id);
        // Returns the time of the latest packet, whichever packetId is passed.
        return h == null ? 0 : h.packetTime;
    }

    public static synchronized boolean AVDecoderHasPacketData(int id, long packetId) {
        Handle h = handles.get(id);
        return h != null && h.hasData && h.packetId == packetId;
    }

    public static synchronized long AVDecoderReadPacket(int id, long packetId, ByteBuffer buffer) {
        Handle h = handles.get(id);
        // Only the latest packet can be read; an older id gives -1.
        if (h == null || h.packetId != packetId) return -1;
        return h.extractor.readSampleData(buffer, 0);
    }

    public static synchronized int AVDecoderSeek(int id, int timeMs, boolean previousKey) {
        Handle h = handles.get(id);
        if (h == null) return -1;
        h.extractor.seekTo(timeMs * 1000L, previousKey ? MediaExtractor.SEEK_TO_PREVIOUS_SYNC : MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // Resetting the count makes the next AVDecoderNextPacket read the sample at the seek point
        // without advancing and number it 1.
        h.packetId = 0;
        h.hasData = false;
        return 0;
    }

    /** No software decoder: no frame (0). */
    public static long AVDecoderNextFrameTexture1(int id, AVFrameInfo info) {
        return 0;
    }

    public static boolean AVDecoderNextFrameTexture2(int id, long ts, int y, int cb, int cr) {
        return false;
    }

    public static synchronized void AVDecoderRelease(int id) {
        // Removing the handle makes later calls with this id find nothing and return their failure
        // values.
        Handle h = handles.remove(id);
        if (h != null) h.extractor.release();
    }
}
