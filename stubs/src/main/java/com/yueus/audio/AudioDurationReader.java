// Stand-in for the com.yueus.audio voice library: records microphone PCM into a WAV file, plays and measures voice files.
package com.yueus.audio;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;

public class AudioDurationReader {
    private String source;

    public void setSource(String path) {
        this.source = path;
    }

    /** Milliseconds; 0 when unknown. */
    public int getDuration() {
        if (source == null || !new File(source).exists()) return 0;
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(source);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) return Integer.parseInt(d);
        } catch (Exception ignore) {
        } finally {
            try {
                r.release();
            } catch (Exception ignore) {
            }
        }
        // a WAV written by RecordTask: data length / byte rate
        try (RandomAccessFile f = new RandomAccessFile(source, "r")) {
            if (f.length() > 44) {
                f.seek(28);
                int byteRate = Integer.reverseBytes(f.readInt());
                if (byteRate > 0) return (int) ((f.length() - 44) * 1000 / byteRate);
            }
        } catch (Exception ignore) {
        }
        return 0;
    }
}
