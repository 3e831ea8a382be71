/*
 * Wraps two demuxers behind one MediaExtractor-style API: Android's MediaExtractor, or the
 * packet-based PacketReader, chosen once in the constructor and never switched. Every call
 * forwards to exactly one of them. With the custom reader the extra MediaExtractor arguments are
 * dropped: track index, seek mode and buffer offset are ignored, and selectTrack does nothing,
 * since that reader exposes a single track.
 */
package com.elnenor.videotemplatelibs.v3.video.decode;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaReader {
    private MediaExtractor extractor;
    private PacketReader packetReader;
    /**
     * Fixed at construction; both readers are created either way, but only the chosen one is
     * opened, read and released.
     */
    private boolean useCustomReader;

    public MediaReader(boolean useCustomReader) {
        this.extractor = new MediaExtractor();
        this.packetReader = new PacketReader();
        this.useCustomReader = useCustomReader;
    }

    public boolean advance() {
        return this.useCustomReader ? this.packetReader.advance() : this.extractor.advance();
    }

    public long getSampleTime() {
        return this.useCustomReader ? this.packetReader.getTimeUs() : this.extractor.getSampleTime();
    }

    public int getTrackCount() {
        return this.useCustomReader ? this.packetReader.getTrackCount() : this.extractor.getTrackCount();
    }

    public MediaFormat getTrackFormat(int index) {
        return this.useCustomReader ? this.packetReader.getFormat() : this.extractor.getTrackFormat(index);
    }

    /**
     * On the custom path offset is not used, and -1 comes back when the reader was never opened.
     */
    public int readSampleData(ByteBuffer buffer, int offset) {
        return this.useCustomReader ? this.packetReader.readSample(buffer) : this.extractor.readSampleData(buffer, offset);
    }

    public void release() {
        if (this.useCustomReader) {
            this.packetReader.release();
        } else {
            this.extractor.release();
        }

    }

    public void seekTo(long timeUs, int mode) {
        if (this.useCustomReader) {
            this.packetReader.seekTo(timeUs);
        } else {
            this.extractor.seekTo(timeUs, mode);
        }

    }

    public void selectTrack(int index) {
        if (!this.useCustomReader) {
            this.extractor.selectTrack(index);
        }

    }

    public void setDataSource(String path) throws IOException {
        if (this.useCustomReader) {
            this.packetReader.open(path);
        } else {
            this.extractor.setDataSource(path);
        }

    }
}
