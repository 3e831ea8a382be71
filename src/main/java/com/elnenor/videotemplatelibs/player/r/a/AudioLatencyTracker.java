/*
 * Converts AudioTrack frame counts to microseconds so the player can estimate how much PCM has
 * been heard and how much is still queued. onWrite adds each written buffer's frames,
 * setSampleRate sets the rate used by every conversion, and getLatencyUs subtracts half the
 * track's reported latency from the head position. reset zeroes the counters whenever the track is
 * flushed.
 */
package com.elnenor.videotemplatelibs.player.r.a;

import android.media.AudioTrack;

import java.lang.reflect.Method;
import java.util.LinkedList;

public class AudioLatencyTracker {
    private int writtenFrames;//已写入音频帧数
    private long startTime;
    private double ratio;
    private final LinkedList<Double> latencyHistory = new LinkedList<>();
    private int sampleRate = 44100;
    private int frameSize = 1024;//软件解码帧数
    private long basePosition = 0;
    private Method latencyMethod;

    public AudioLatencyTracker() {
        try {
            // Looked up by reflection; if the lookup fails the field stays null and getLatencyUs
            // applies no latency correction.
            latencyMethod = AudioTrack.class.getMethod("getLatency");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private synchronized void clearHistory() {
        latencyHistory.clear();
    }

    /**
     * Multiplies before dividing to keep precision: 1024 frames at 44100 Hz gives
     * 1024*1000000/44100 = 23219 us.
     */
    private long framesToMicros(long frameCount) {
        return frameCount * 1000000 / sampleRate;
    }

    public long getBufferDurationUs() {
        return framesToMicros(frameSize);
    }

    /**
     * 获取已播放时间，单位us
     * 扣除了硬件播放延迟
     */
    public long getLatencyUs(AudioTrack audioTrack) {
        long positionUs = framesToMicros(audioTrack.getPlaybackHeadPosition());
        long pastUs = 0;
        if (latencyMethod != null) {
            try {
                // The reported latency in milliseconds becomes microseconds and is halved, so 100
                // ms removes 50000 us; any invocation failure drops the method for all later
                // calls.
                pastUs = (long) ((Integer) latencyMethod.invoke(audioTrack)) * 1000L / 2;
                if (pastUs < 0) pastUs = 0;
            } catch (Exception e) {
                latencyMethod = null;
            }
        }
        return Math.max(0, positionUs - pastUs);
    }

    /**
     * 获取所有音频帧的播放时间单位us
     * <p>
     * 还剩多少没播放,每个音频数据播放都需要时间，这里获取所有音频帧的播放时间
     */
    public long getUnplayedUs(AudioTrack audioTrack) {
        int positionUs = audioTrack.getPlaybackHeadPosition();
        // Frames written minus frames played are the frames still queued in the track.
        return framesToMicros(writtenFrames - positionUs);
    }

    //Track重置，需要重新初始化
    public void reset() {
        writtenFrames = 0;
        startTime = 0;
        ratio = 0;
        basePosition = 0;
        clearHistory();
    }

    //正在播放采样率
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    //软件解码的音频buff字节数
    public void onWrite(byte[] buffer, int frameBytes) {
        // frameBytes is bytes per frame, so 4096 bytes of 16-bit stereo (4 bytes a frame) is 1024
        // frames; the latest buffer's size also sets getBufferDurationUs.
        frameSize = buffer.length / frameBytes;
        writtenFrames += frameSize;
    }
}
