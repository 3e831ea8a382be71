package com.elnenor.media;

/** Receives the wave buffer that {@link AVUtils#avAudioWave} builds. */
public interface AVWaveProgress {
    void onBufferCreated(byte[] waveBuffer);

    void onBufferUpdated(int filled);
}
