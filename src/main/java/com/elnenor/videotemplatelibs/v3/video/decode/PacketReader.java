/*
 * Adapts a VPacketReader to the MediaExtractor-like calls MediaReader needs, for one video track.
 * The native reader's times are scaled by 1000 in both directions: packet time 40 is reported as
 * 40000 µs, and seekTo(2000000) seeks the reader to 2000. After open, seekTo or release, a pending
 * flag makes the next readSample fetch a packet first, so reading can start without calling
 * advance. The MediaFormat is built lazily from cached AV info plus the current packet's extra
 * data, and the cached copy is dropped on open and release.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

import android.media.MediaFormat;

import com.elnenor.media.AVInfo;
import com.elnenor.media.VPacketReader;
import com.elnenor.media.format.ExtraDataParser;
import com.elnenor.videotemplatelibs.player.AVInfoCache;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketReader {
    private final VPacketReader reader;
    private boolean opened;
    private String path;
    private boolean pendingSeek;
    private MediaFormat format;

    public PacketReader() {
        this.reader = new VPacketReader();
        this.opened = false;
        this.path = null;
        this.pendingSeek = false;
        this.format = null;
    }

    public boolean advance() {
        if (!this.opened) {
            return false;
        } else if (!this.reader.hasPacketData()) {
            // Fetches a new packet only while the reader reports no packet data; with data still
            // present this returns false without moving.
            return this.reader.nextPacket();
        } else {
            return false;
        }
    }

    public long getTimeUs() {
        return !this.opened ? 0L : this.reader.getPacketTime() * 1000L;
    }

    public MediaFormat getFormat() {
        if (!this.opened) {
            return new MediaFormat();
        } else {
            if (this.format == null) {
                this.format = this.buildFormat();
            }

            return this.format;
        }
    }

    public MediaFormat buildFormat() {
        if (!this.opened) {
            return new MediaFormat();
        } else {
            AVInfo info = AVInfoCache.getQuickAvInfo(this.path);
            return ExtraDataParser.getMediaInfo(info.videoCodecId, info.width, info.height, this.reader.getPacketExtraData());
        }
    }

    public int readSample(ByteBuffer buffer) {
        if (!this.opened) {
            return -1;
        } else {
            // Clearing the flag here means only the first read after open, seekTo or release loads
            // a packet before reading.
            if (this.pendingSeek) {
                this.pendingSeek = false;
                this.reader.nextPacket();
            }

            return (int)this.reader.readPacket(buffer);
        }
    }

    public int getTrackCount() {
        return 1;
    }

    public void release() {
        this.pendingSeek = true;
        this.reader.release();
        this.format = null;
    }

    public void seekTo(long timeUs) {
        if (this.opened) {
            this.pendingSeek = true;
            this.reader.seek(timeUs / 1000L);
        }
    }

    public void open(String path) throws IOException {
        this.opened = this.reader.create(path);
        this.path = path;
        this.pendingSeek = true;
        this.format = null;
    }
}
