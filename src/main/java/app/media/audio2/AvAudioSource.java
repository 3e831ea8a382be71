/*
 * Wraps a native audio decoder as an AudioDecoder that yields PCM frames timed against a play
 * window of startTime plus duration. open stores the config and derives the window, fades, sample
 * rate and channel count through applyConfig. It then creates the decoder and seeks it to the
 * window start. nextFrame pulls a decoded frame, or a block of silence when the config is silent,
 * the decoder is not ready or the stream has ended. It advances the shared position clock by the
 * frame's byte length and scales its 16-bit samples by volume and any fade. seek and reset move
 * that clock and the decoder together and clear the end flag.
 */
package app.media.audio2;

import android.content.Context;
import android.text.TextUtils;

import app.media.audio.AudioDecoder;
import app.media.audio.DecodeParams;

import com.elnenor.media.AVAudioDecoder;
import com.elnenor.media.AVFrameInfo;
import com.elnenor.videotemplatelibs.player.entry.MediaFrame;
import com.elnenor.videotemplatelibs.utils.FileUtils2;

public class AvAudioSource implements AudioDecoder {
    private final Context context;
    /**
     * Current parameters; supports can replace this with the caller's object.
     */
    private AudioConfig config;
    private AVAudioDecoder decoder;
    private int sampleRate;
    private int channels;
    /**
     * Only ever set to zero here, so readDecodedFrame's position check and open's seek reduce to
     * the play window.
     */
    private int startOffset;
    private int playStart;
    private int playEnd;
    private int fadeInLength;
    private int fadeOutLength;

    private AVFrameInfo frameInfo = new AVFrameInfo();

    /**
     * Playback clock in milliseconds, advanced in nextFrame2 by the duration each frame's bytes
     * represent; frame timestamps are taken from it rather than from the decoder.
     */
    private double position;
    private float volume = 1.0f;

    private boolean ready;
    /**
     * Set once the decoder returns no data; readDecodedFrame then stops calling it until seek
     * clears the flag.
     */
    private boolean reachedEnd;

    public AvAudioSource(Context context, AudioConfig config) {
        this.context = context;
        open(config);
    }

    private void applyConfig(AudioConfig config) {
        // Negative start times are clamped to zero, and the window end is that start plus
        // duration: startTime 2000 and duration 5000 give 2000 to 7000.
        this.playStart = Math.max(config.startTime, 0);
        this.playEnd = playStart + config.duration;

        if (this.config.fadeOutDuration < 0) {
            this.config.fadeOutDuration = 0;
        }

        this.fadeOutLength = Math.max(this.config.fadeOutDuration, 0);
        this.fadeInLength = Math.max(this.config.fadeInDuration, 0);

        // Rates of 1000 or less fall back to 44100 and non-positive channel counts to stereo, so
        // the decoder gets a usable format.
        this.sampleRate = config.sampleRate > 1000 ? config.sampleRate : 44100;
        this.channels = config.channels <= 0 ? 2 : config.channels;
        if (decoder != null) {
            this.decoder.setSpeed(config.speed);
        }

        this.config.speed = config.speed;
    }

    @Override
    public boolean seek(int time) {
        // Targets before the window start are pulled up to it; the clock and end flag are updated
        // even with no ready decoder, in which case false is returned.
        int seek = Math.max(playStart, time);
        reachedEnd = false;
        position = seek;
        if (decoder != null && ready) {
            return this.decoder.seek(seek);
        }
        return false;
    }

    @Override
    public boolean supports(DecodeParams params) {
        if (config == null || TextUtils.isEmpty(config.path) || params == null) {
            return false;
        }

        // An argument that is not an AudioConfig throws ClassCastException here.
        AudioConfig audioConfig = (AudioConfig) params;
        if (!config.path.equals(audioConfig.path)
                || config.silent != audioConfig.silent
                || config.channels != audioConfig.channels
                || config.sampleRate != audioConfig.sampleRate) {
            return false;
        }

        // Unlike matches, a match here adopts the caller's config, so duration, start, fades and
        // speed can change without reopening the decoder.
        this.config = audioConfig;
        applyConfig(audioConfig);

        return true;
    }

    @Override
    public boolean matches(DecodeParams params) {
        if (config == null || TextUtils.isEmpty(config.path) || params == null) {
            return false;
        }

        AudioConfig audioConfig = (AudioConfig) params;
        return config.path.equals(audioConfig.path)
                && config.silent == audioConfig.silent
                && config.channels == audioConfig.channels
                && config.sampleRate == audioConfig.sampleRate;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        release();
    }

    @Override
    public int getStartPos() {
        return playStart;
    }

    @Override
    public MediaFrame nextFrame() {
        MediaFrame frame = nextFrame2();

        frame.volume = volume;
        int fadeMode = 0;
        // Fade-out is tested first and wins where both windows overlap. Example: playEnd 7000,
        // fadeOutLength 1000, timestamp 6500 gives (7000 - 6500) / 1000 = 0.5, halving the volume;
        // times past playEnd clamp to zero.
        if (isInFadeOut(frame.timestamp)) {
            float fadeOutVolumeProgress = (float) (playEnd - frame.timestamp) / fadeOutLength;

            if (fadeOutVolumeProgress >= 1.0f) {
                fadeOutVolumeProgress = 1.0f;
            } else if (fadeOutVolumeProgress <= 0.0f) {
                fadeOutVolumeProgress = 0.0f;
            }
            frame.volume *= fadeOutVolumeProgress;
            fadeMode = -1;
        } else if (isInFadeIn(frame.timestamp)) {
            // Example: playStart 2000, fadeInLength 1000, timestamp 2250 gives 0.25; timestamps
            // before playStart clamp to zero.
            float fadeInVolumeProgress = (float) (frame.timestamp - playStart) / fadeInLength;

            if (fadeInVolumeProgress >= 1.0f) {
                fadeInVolumeProgress = 1.0f;
            } else if (fadeInVolumeProgress <= 0.0f) {
                fadeInVolumeProgress = 0.0f;
            }
            frame.volume *= fadeInVolumeProgress;
            fadeMode = 1;
        }

        frame.data = applyVolumeFade(fadeMode, frame.data, frame.volume);

        return frame;
    }

    public boolean open(AudioConfig config) {
        // Marks the frame info as holding no valid frame before any early return; a null config or
        // a missing file returns false and leaves earlier fields as they were.
        frameInfo.pts = -1;

        if (config == null) {
            return false;
        }

        if (FileUtils2.fileExists(config.path) == false) {
            return false;
        }

        this.config = config;

        // Silent sources need no decoder, because nextFrame2 generates silence from the clock
        // alone, so this reports success without creating one.
        if (config.silent) {
            startOffset = 0;
            applyConfig(config);
            return true;
        }

        startOffset = 0;
        applyConfig(config);

        // The previous decoder is released before being replaced, so reopening does not keep two
        // alive.
        if (this.decoder != null) {
            this.decoder.release();
        }
        this.decoder = new AVAudioDecoder();

        decoder.setCacheSize(3);
        decoder.setDataReusable(true);

        // ready gates every later decoder call in seek and readDecodedFrame; if creation fails,
        // the source plays silence.
        ready = decoder.create(config.path, 0, sampleRate, channels);

        decoder.setSpeed(config.speed);

        if (ready) {
            // startOffset is zero and playStart is nonnegative, so this seeks to playStart.
            int startTime = Math.max(startOffset, playStart);
            decoder.seek(startTime);
        }

        return ready;
    }

    public void setVolume(float volume) {
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 1) {
            volume = 1;
        }
        this.volume = volume;
    }

    @Override
    public void release() {
        if (decoder != null) {
            decoder.release();
            decoder = null;
        }
    }

    @Override
    public boolean reset() {
        return seek(playStart);
    }

    private boolean isInFadeIn(int offset) {
        if (fadeInLength <= 0) {
            return false;
        }
        // Only the upper bound is checked, so timestamps before playStart also enter here and
        // nextFrame clamps them to zero volume.
        return playEnd > 0 && offset <= playStart + fadeInLength;
    }

    private boolean isInFadeOut(int offset) {
        if (fadeOutLength <= 0) {
            return false;
        }

        return playEnd > 0 && offset >= playEnd - fadeOutLength && offset >= 0;
    }

    private MediaFrame readDecodedFrame() {
        if (reachedEnd || !ready) {
            frameInfo.pts = -1;
            return null;
        }

        if (position < startOffset) {
            frameInfo.pts = -1;
            return null;
        }

        // A null result marks the end of the stream; later calls return null without touching the
        // decoder.
        byte[] data = (byte[]) decoder.nextSpeedFrame(frameInfo);
        if (data == null) {
            reachedEnd = true;
            frameInfo.pts = -1;
            return null;
        }

        MediaFrame frame = new MediaFrame();
        frame.timestamp = frameInfo.pts;
        frame.data = data;
        // format carries the channel count and size the sample rate, which nextFrame2 passes to
        // bytesToMillis.
        frame.format = frameInfo.channels;
        frame.size = frameInfo.sampleRate;
        frame.source = config.path;
        frame.end = false;

        return frame;
    }

    /**
     * Treats samples as 16-bit, so bytes / 2 / channels gives sample frames, which are then
     * divided by the rate. Example: 4096 bytes, 2 channels, 44100 Hz gives 4096000 / 2 / 2 /
     * 44100, about 23.22 ms; non-positive inputs give 0.
     */
    public static double bytesToMillis(int length, int channels, int sampleRate) {
        if (length <= 0 || channels <= 0 || sampleRate <= 0) {
            return 0.0f;
        }
        return length * 1000.0f / 2.0f / channels / sampleRate;
    }

    private MediaFrame nextFrame2() {
        if (config != null && config.silent) {
            int formatChannel = 2;
            int sampleRate = 44100;
            // Silent sources advance the clock by one 1024-sample stereo 44100 Hz block, about
            // 23.22 ms, and emit zeros stamped with the new position.
            position += bytesToMillis(1024 * formatChannel * 2, formatChannel, sampleRate);
            return createSilence(formatChannel, sampleRate, (int) position);
        }

        MediaFrame frame = readDecodedFrame();
        if (frame != null) {
            position += bytesToMillis(frame.data.length, frame.format, frame.size);
            // The timestamp is the clock after adding this frame's duration, not the decoder's
            // pts, so it marks the frame's end.
            frame.timestamp = (int) position;
            frame.setEnd(false);

            return frame;
        }

        // Reached when the decoder is not ready, has ended, or the clock is before startOffset, so
        // playback time keeps moving through silence.
        int formatChannel = 2;
        int sampleRate = 44100;
        position += bytesToMillis(1024 * formatChannel * 2, formatChannel, sampleRate);

        return createSilence(formatChannel, sampleRate, (int) position);
    }

    public static MediaFrame createSilence(int format, int sampleRate, int timestamp) {
        MediaFrame frame = new MediaFrame();
        int samples = 1024;
        // 1024 samples per channel at 2 bytes each, zero-filled.
        frame.data = new byte[format * samples * 2];
        frame.size = sampleRate;
        frame.format = format;
        frame.timestamp = timestamp;
        frame.setEnd(false);
        return frame;
    }

    private byte[] applyVolumeFade(int fade, byte[] data, float volume) {
        // Null or empty data gives a null result rather than an empty array.
        if (data == null || data.length == 0) {
            return null;
        }

        if (volume > 1) {
            volume = 1;
        }
        if (volume < 0) {
            volume = 0;
        }

        // Reads each little-endian signed 16-bit sample, scales it by the clamped volume and
        // writes it back in place; an odd trailing byte is left untouched.
        for (int i = 0; i + 1 < data.length; i += 2) {
            short s = (short) (data[i] & 0xFF | data[i + 1] << 8);
            s = (short) (s * volume);
            data[i] = (byte) (s & 0xFF);
            data[i + 1] = (byte) (s >> 8);
        }

        return data;
    }

    public static class AudioConfig implements DecodeParams {
        public String path;
        public int sampleRate;
        public int duration;
        public int startTime;
        public boolean silent;
        public int fadeInDuration;
        public int fadeOutDuration;
        public float speed = 1.0f;
        public boolean enabled;
        public int channels;
    }
}
