// Stand-in for the com.yueus.audio voice library: records microphone PCM into a WAV file, plays and measures voice files.
package com.yueus.audio;

public interface AudioDataListener {
    void onStart();

    void onDataChunk(byte[] samples, int len, int beats);

    void onData(byte[] samples);

    void onClose();
}
