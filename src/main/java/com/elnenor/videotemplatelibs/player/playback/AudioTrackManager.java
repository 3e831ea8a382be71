/*
 * Plays PCM audio for several sources at once, with one streaming AudioTrack for each entry of a
 * FrameQueue. setFrame resizes the channel list to match the queue and reconfigures each channel
 * by position: sample rate, channel layout, source id and volume. queueFrame then writes each
 * entry's bytes to the channel at the same index, but only when that channel's id matches the
 * entry's source. All list changes and writes run under one lock, and a null frame or an empty
 * queue releases every channel.
 */
package com.elnenor.videotemplatelibs.player.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.entry.FrameQueue;
import com.elnenor.videotemplatelibs.player.entry.MediaFrame;
import com.elnenor.videotemplatelibs.player.port.Frame;

import java.util.ArrayList;

public class AudioTrackManager implements AVPluginPlayer.FrameOutput {
    private final Object lock = new Object();

    /**
     * Channel i belongs to entry i of the latest FrameQueue; the list is created lazily on the
     * first setFrame and only changed while holding lock.
     */
    private volatile ArrayList<AudioChannel> tracks;

    @Override
    public void setFrame(Frame frame) {
        if (frame instanceof FrameQueue) {
            FrameQueue queue = (FrameQueue) frame;
            synchronized (lock) {
                if (tracks == null) {
                    tracks = new java.util.ArrayList<>();
                }
                int frameCount = queue.frames.size();
                // Example: 2 channels and 5 entries give 3, so three channels are appended; 5
                // channels and 2 entries give -3, so the last three are reset and removed.
                int tracksDifs = frameCount - tracks.size();
                if (tracksDifs > 0) {
                    for (int i = 0; i < tracksDifs; i++) {
                        tracks.add(new AudioChannel());
                    }
                } else if (frameCount <= 0) {
                    // Reached only for an empty queue; release takes the same lock again, which
                    // Java monitors allow.
                    release();
                } else if (tracksDifs < 0) {
                    int abs = Math.abs(tracksDifs);
                    // Removes from the tail, so channels 0 to frameCount-1 keep their AudioTracks
                    // and only the surplus is released.
                    loop:
                    do {
                        AudioChannel channel = tracks.get(tracks.size() - 1);
                        channel.reset();
                        tracks.remove(channel);
                        if (--abs <= 0) {
                            break loop;
                        }
                    } while (tracks.size() > 0);
                }
                for (int i = 0; i < frameCount; i++) {
                    MediaFrame channelFrame = queue.frames.get(i);
                    // MediaFrame.size is passed as the sample rate and format as the channel
                    // count; configure ignores non-positive values and keeps the existing track
                    // when both match. Volume is set afterwards because it only reaches a track
                    // that already exists.
                    tracks.get(i).configure(channelFrame.size, channelFrame.format);
                    tracks.get(i).setTrackId(channelFrame.source);
                    tracks.get(i).setVolume(channelFrame.volume);
                }
            }
        } else if (frame == null) {
            release();
        }
    }

    @Override
    public void setTimestamp(int timestamp) {
        /* 音频轨不处理时间戳回调 */
    }

    @Override
    public int getTimestamp() {
        /* 音频轨不需要获取时间戳 */
        return -1;
    }

    @Override
    public void queueFrame(@Nullable Frame frame) {
        synchronized (lock) {
            // Writes run under the lock, and AudioTrack.write with a byte array blocks in stream
            // mode, so setFrame and release wait until it returns. Entries beyond the channel
            // count, and channels whose id differs from the entry's source, get no data.
            if (frame instanceof FrameQueue && tracks != null) {
                int tracksSize = tracks.size();
                for (int i = 0; i < tracksSize; i++) {
                    if (((FrameQueue) frame).frames != null &&
                            i < ((FrameQueue) frame).frames.size()) {
                        MediaFrame mediaFrame = ((FrameQueue) frame).frames.get(i);
                        AudioChannel audioChannel = tracks.get(i);
                        if (mediaFrame != null &&
                                audioChannel != null &&
                                audioChannel.matchesTrackId(mediaFrame.source)) {
                            audioChannel.writePcm(mediaFrame.data);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置音轨的音量
     */
    public void setTrackVolume(String source, @FloatRange(from = 0f, to = 1f) float volume) {
        synchronized (lock) {
            // Every channel whose id equals source gets the volume, so duplicate ids all change;
            // an empty source or no channels does nothing. The inner synchronized re-enters the
            // lock already held.
            if (tracks != null && !TextUtils.isEmpty(source)) {
                synchronized (lock) {
                    int size = tracks.size();
                    ArrayList<AudioChannel> chanels = this.tracks;
                    for (int i = 0; i < size; i++) {
                        AudioChannel channel = chanels.get(i);
                        if (channel != null && channel.getTrackId() != null && channel.getTrackId().equals(source)) {
                            channel.setVolume(volume);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
        /* 本地音轨不需要暂停 */
    }

    @Override
    public void release() {
        synchronized (lock) {
            if (tracks != null) {
                int size = tracks.size();
                for (int i = 0; i < size; i++) {
                    tracks.get(i).reset();
                }
                tracks.clear();
            }
        }
    }

    /**
     * Keeps one AudioTrack together with the rate and channel count it was built with, so
     * configure can skip rebuilding when neither changed.
     */
    private static class AudioChannel {
        private volatile AudioTrack audioTrack;
        private volatile int sampleRate;
        private volatile int channelCount;
        private volatile String trackId;

        private void writePcm(byte[] buffer) {
            if (buffer != null && buffer.length > 0) {
                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrack.write(buffer, 0, buffer.length);
                    // play follows every write, so a track starts once its first buffer is queued.
                    audioTrack.play();
                }

            }
        }

        private void setTrackId(String trackId) {
            this.trackId = trackId;
        }

        public String getTrackId() {
            return trackId;
        }

        public void configure(int sampleRate, int channelCount) {
            if (sampleRate > 0 && channelCount > 0) {
                // Example: configure(44100, 2) twice builds one track, and the second call returns
                // here; changing either value releases the old track first.
                if (this.sampleRate == sampleRate && this.channelCount == channelCount) return;
                this.sampleRate = sampleRate;
                this.channelCount = channelCount;
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
                // The buffer is twice the platform minimum for 16-bit PCM, stereo when
                // channelCount is above 1 and mono otherwise.
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                        channelCount > 1 ?
                                AudioFormat.CHANNEL_OUT_STEREO :
                                AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                        channelCount > 1 ?
                                AudioFormat.CHANNEL_OUT_STEREO :
                                AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2,
                        AudioTrack.MODE_STREAM);
            }
        }

        public boolean matchesTrackId(String oTrackId) {
            // A null or empty id on either side never matches, so a channel without an id receives
            // no PCM.
            return !TextUtils.isEmpty(oTrackId) && !TextUtils.isEmpty(trackId) && this.trackId.equals(oTrackId);
        }

        public void reset() {
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            // Zeroing the stored format makes the next configure rebuild the track even with the
            // same values.
            this.sampleRate = 0;
            this.channelCount = 0;
        }

        public void setVolume(@FloatRange(from = 0f, to = 1f) float volume) {
            if (audioTrack != null) {
                audioTrack.setVolume(volume);
            }
        }
    }
}
