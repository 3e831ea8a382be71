/*
 * Plays one audio track's PCM through a single AudioTrack, with every entry point serialized by a
 * ReentrantLock. setFrame creates or reconfigures the inner AudioTrackState from a MediaFrame,
 * passing its size as sample rate and its format as channel count, or releases everything for any
 * other frame. queueFrame writes each frame's bytes and starts playback, setTimestamp flushes and
 * rebases the clock, and getTimestamp reports the rebased latency-corrected position.
 * AudioTrackState owns the AudioTrack and an AudioLatencyTracker and rebuilds the track only when
 * rate or channel count changes.
 */
package com.elnenor.videotemplatelibs.player.r.a;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.entry.MediaFrame;
import com.elnenor.videotemplatelibs.player.port.Frame;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 用一个AudioTrack播放一条音轨的音频数据
 */
public class AudioTrackPlayer implements AVPluginPlayer.FrameOutput {
    /**
     * Guards track for all callers; getTimestamp uses tryLock so a reader never waits on a
     * blocking write.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private AudioTrackState track;


    @Override
    public void queueFrame(@Nullable Frame frame) {
        lock.lock();
        // Volume and label are refreshed on each frame before writing; frames arriving before
        // setFrame, or with no data, are dropped.
        if (frame instanceof MediaFrame) {
            final MediaFrame mediaFrame = (MediaFrame) frame;
            if (track != null && mediaFrame.data != null) {
                track.setVolume(mediaFrame.volume);
                track.setInfo(mediaFrame.getLabel());
                track.writeAudio(mediaFrame.data);
            }
        }
        lock.unlock();
    }


    //把音频播放位置重置到指定时间
    @Override
    public void setTimestamp(int timestampUs) {
        lock.lock();
        if (track != null) {
            // The value becomes startOffset, which getTimestamp adds to the time played since this
            // flush.
            track.resetToOffset(timestampUs);
        }
        lock.unlock();
    }

    @Override
    public void setFrame(Frame frame) {
        try {
            lock.lock();
            if (frame instanceof MediaFrame) {
                final MediaFrame mediaFrame = (MediaFrame) frame;
                // The state object is reused across calls, so configure only rebuilds the
                // AudioTrack when the format actually changes.
                if (track == null) {
                    track = new AudioTrackState();
                }
                track.configure(mediaFrame.size, mediaFrame.format);
                track.setSourceName((mediaFrame).source);
                track.setVolume(mediaFrame.volume);
                track.setInfo(mediaFrame.getLabel());
            } else {
                // release takes the lock again, which ReentrantLock allows because this thread
                // already holds it.
                release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }

    //获取当前播放时间，拿不到锁时返回-2
    @Override
    public int getTimestamp() {
        // Returns -2 while another thread holds the lock and 0 when no track exists.
        int position = -2;
        if (lock.tryLock()) {
            position = 0;
            if (track != null) {
                position = track.getPlaybackPosition();
            }
            lock.unlock();
        }
        return position;
    }

    @Override
    public void pause() {
        lock.lock();
        if (track != null) {
            // Only pendingTime is cleared here; the AudioTrack itself is not paused.
            track.resetPendingTime();
        }
        lock.unlock();
    }

    @Override
    public void release() {
        lock.lock();
        if (track != null) {
            track.releaseTrack();
            track = null;
        }
        lock.unlock();
    }

    /**
     * Holds the AudioTrack, its format and the clock state; every method is called with the outer
     * lock held.
     */
    private static class AudioTrackState {
        private volatile int sampleRate;
        private volatile int channelCount;
        private volatile AudioTrack audioTrack;
        private volatile String sourceName;
        private final AudioLatencyTracker latencyTracker = new AudioLatencyTracker();
        private float volume = 1;//外部设定音量
        private float baseVolume = 1;//基础音量
        /**
         * Last volume sent to the AudioTrack, equal to baseVolume times volume, kept to skip
         * repeated setVolume calls.
         */
        private float appliedVolume = 1;
        private long pendingTime;
        private int lastPosition;
        /**
         * Time set by the last resetToOffset, added to the played time since that flush.
         */
        private int startOffset;
        private String info;

        /**
         * ~~~~~~~~~~~~获取播放时间~~~~~~~~~~~~~~~~
         */
        // 已播放时间
        private int getPositionMs() {
            if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                return 0;
            }
            return (int) (latencyTracker.getLatencyUs(audioTrack) / 1000);
        }

        // 跟随视频的播放时间
        private int getPlaybackPosition() {
            if (audioTrack == null || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                return lastPosition;
            }
            // Played milliseconds since the last flush plus startOffset: offset 5000 and 1200 ms
            // played returns 6200.
            int position = (int) (latencyTracker.getLatencyUs(audioTrack) / 1000);
            if (position < lastPosition) {
                lastPosition = position + 1;
            }
            lastPosition = position;
            return startOffset + position;
        }

        /**
         * =========初始化============
         */
        //只有文件的音频格式(采样率,通道数)变化才重新初始化AudioTrack
        private void configure(int sampleRate, int channelCount) {
            // Non-positive rate or channel count is ignored and the current track is kept.
            if (sampleRate <= 0 || channelCount <= 0) {
                return;
            }
            // releaseTrack zeroes both fields, so the first configure after it always builds a new
            // track.
            if (this.sampleRate != sampleRate || this.channelCount != channelCount) {
                this.sampleRate = sampleRate;
                this.channelCount = channelCount;
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
                int streamType = AudioManager.STREAM_MUSIC;
                // More than one channel maps to stereo, otherwise mono; output is always 16-bit
                // PCM in streaming mode.
                int channel = channelCount > 1
                        ? AudioFormat.CHANNEL_OUT_STEREO
                        : AudioFormat.CHANNEL_OUT_MONO;
                int minSize = AudioTrack.getMinBufferSize(sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT);
                // The buffer is twice the platform minimum, so a minimum of 7000 bytes gives
                // 14000.
                int bufferSize = minSize * 2;
                audioTrack = new AudioTrack(streamType, sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize, AudioTrack.MODE_STREAM);
            }
            // Volume is reset to 1 on every configure so appliedVolume matches the track;
            // setFrame's following setVolume then applies the frame's volume.
            if (audioTrack != null) {
                audioTrack.setVolume(1);
                appliedVolume = 1;
            }
            // The tracker's rate is updated even when the existing track is kept.
            latencyTracker.setSampleRate(sampleRate);
        }

        private void resetPendingTime() {
            pendingTime = 0;
        }

        /**
         * ===============播放==================
         */
        private void writeAudio(byte[] data) {
            if (data == null || data.length <= 0 || audioTrack == null
                    || audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                return;
            }
            // channelCount * 2 is the byte size of one 16-bit frame; frames are counted before the
            // write so unplayed time includes this buffer.
            latencyTracker.onWrite(data, channelCount * 2);
            audioTrack.write(data, 0, data.length);
            // play() follows every write, so playback starts as soon as the first buffer is
            // queued.
            audioTrack.play();
            //音频缓冲时间
            int pendingTimeUs = (int) (latencyTracker.getUnplayedUs(audioTrack) / 1000);
            int intendTimeMs;
            if (latencyTracker.getBufferDurationUs() > 10000) {
                intendTimeMs = (int) (latencyTracker.getBufferDurationUs() / 1000);
            } else {
                intendTimeMs = 22;
            }
            long diff = pendingTimeUs - (intendTimeMs * 2);
            if (getPositionMs() != 0 && diff != intendTimeMs * 3) {// 比较结果未被使用
            }
        }

        /**
         * =============释放音轨，下次configure时重新初始化================
         */
        private void releaseTrack() {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            // Zeroing the format forces the next configure to see a change and create a new track.
            sampleRate = 0;
            channelCount = 0;
        }


        //重置音轨播放状态，播放位置归0
        private void resetState() {
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                // Pausing then flushing discards queued audio, and resetting the tracker restarts
                // its written-frame count to match.
                audioTrack.pause();
                audioTrack.flush();
            }
            latencyTracker.reset();
            startOffset = lastPosition = 0;
            pendingTime = 0;
        }

        //重置到timeMs
        private void resetToOffset(int timeMs) {
            resetState();
            // resetState cleared startOffset, so it is set only after that call.
            startOffset = timeMs;
            pendingTime = lastPosition = 0;
        }

        /**
         * volume is stored even when unchanged; the track is touched only if the product with
         * baseVolume differs from the last applied value.
         */
        private void setVolume(@FloatRange(from = 0.0, to = 1.0) float volume) {
            this.volume = volume;
            float appliedVolume = this.baseVolume * volume;
            if (appliedVolume == this.appliedVolume) {
                return;
            }
            this.appliedVolume = appliedVolume;
            if (audioTrack != null
                    && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.setVolume(appliedVolume);
            }
        }

        private void setSourceName(String name) {
            this.sourceName = name;
        }

        private void setInfo(String info) {
            this.info = info;
        }
    }


}
