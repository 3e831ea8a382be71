/*
 * Wraps one audio clip of a template as a scene. setSource turns an AudioInfoV3 into a stereo
 * 44100 Hz AvAudioSource.AudioConfig, and createDecoder later builds the decoder from that config,
 * so setSource has to run first. nextFrameInfo pulls frames one at a time and adds up the playback
 * time they cover. That running time drives looping: once it passes a whole multiple of the decode
 * duration, the decoder goes back to the clip start. seekTo maps a timeline time onto a position
 * inside the clip, offset by the decoder's start position, and keeps both counters consistent with
 * nextFrameInfo.
 */
package com.elnenor.videotemplatelibs.v3.audio.scene;

import android.content.Context;
import android.text.TextUtils;

import app.media.audio.AudioDecoder;
import app.media.audio2.AvAudioSource;
import app.media.transition.SceneTransition;

import com.elnenor.videotemplatelibs.player.entry.MediaFrame;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.v3.data.AudioInfoV3;
import com.elnenor.videotemplatelibs.v3.video.decoder.FrameDecoder;

import java.io.Serializable;

public class AudioFragmentSceneV3 extends SceneTransition implements Serializable {

    private static final long serialVersionUID = 8749412091332959239L;

    public Object ref;

    /**
     * 关联的音频解码对象
     */
    protected AudioDecoder mDecoder;
    protected AvAudioSource.AudioConfig mParams;

    /**
     * Milliseconds of audio handed out since the last setSource, seek, reset or release;
     * nextFrameInfo adds each frame's length to it.
     */
    private float mCurFrameTime;
    private double mFrameTime = 23.0;

    private float mVolume = 1;
    private boolean mIsLoop = false;
    /**
     * Number of whole clip lengths already passed; only seekTo sets it above 0, and resetDecoder
     * puts it back to 0.
     */
    private int mLoopIndex = 0;
    private final String mUUID;

    public AudioFragmentSceneV3(String uuid) {
        mUUID = uuid;
    }

    public boolean canReuse(FrameDecoder.Config config) {
        return mDecoder.matches(config);
    }

    /**
     * Builds a decoder only when none exists and setSource left a non-empty path, so a second call
     * does nothing; releaseDecoder clears mDecoder so this can build a fresh one.
     */
    public void createDecoder(Context context) {
        if (mDecoder == null && mParams != null && !TextUtils.isEmpty(mParams.path)) {
            AvAudioSource decoder = new AvAudioSource(context, mParams);
            decoder.setVolume(mVolume);
            mDecoder = decoder;
        }
    }

    public AvAudioSource.AudioConfig getDecodeParams() {
        return mParams;
    }

    public AudioDecoder getDecoder() {
        return mDecoder;
    }

    public String getUUID() {
        return mUUID;
    }

    public boolean isNullAudio() {
        return mParams == null || mParams.silent;
    }

    public MediaFrame nextFrameInfo() {
        // The loop index is the elapsed time divided by the clip duration,
        // using integer division. When the index changes, resetDecoder runs, and that also sets
        // mCurFrameTime and the index back to 0.
        if (mIsLoop && mDecoder != null && getDecodeDuration() != 0) {    //循环逻辑
            // Example: with a 10000 ms clip and mLoopIndex 0, an elapsed 10010 ms gives 1, which
            // differs from 0 and triggers the reset.
            int loopIndex = (int) mCurFrameTime / getDecodeDuration();
            if (mLoopIndex != loopIndex) {
                resetDecoder();
            }
        }
        MediaFrame frame = nextFrame();
        if (frame != null && frame.data != null) {
            mFrameTime = AvAudioSource.bytesToMillis(frame.data.length, 2, 44100);
        } else {
            mFrameTime = AvAudioSource.bytesToMillis(4096, 2, 44100);
        }
        mCurFrameTime += mFrameTime;
        return frame;
    }

    private MediaFrame nextFrame() {
        if (mDecoder == null) {
            return null;
        }

        Frame frame = mDecoder.nextFrame();
        return frame instanceof MediaFrame ? (MediaFrame) frame : null;
    }

    public void releaseDecoder() {
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
        mCurFrameTime = 0;
    }

    public void resetDecoder() {
        if (mDecoder != null) {
            mDecoder.reset();
        }
        mCurFrameTime = 0;
        mLoopIndex = 0;
    }

    public boolean seekTo(int time) {
        if (mDecoder != null) {
            int seekTime = time + mDecoder.getStartPos();
            mCurFrameTime = time;
            mLoopIndex = 0;
            // The wrap runs only when time is strictly past the duration: with a 10000 ms clip and
            // time 25000, the seek goes to 5000 plus the start position and mLoopIndex becomes 2,
            // which matches what nextFrameInfo computes from 25000, so no reset follows; at
            // exactly 10000 the index stays 0 and the next nextFrameInfo resets to the start.
            if (mIsLoop && time > getDecodeDuration()) {    //循环逻辑
                int startTime = (getDecodeDuration() == 0 ? 0 : (time % getDecodeDuration()));
                mLoopIndex = (getDecodeDuration() == 0 ? 0 : (time / getDecodeDuration()));
                seekTime = startTime + mDecoder.getStartPos();
            }
            return mDecoder.seek(seekTime);

        }
        return false;
    }

    /**
     * Releases any previous decoder first, then reapplies the stored volume to the new one;
     * setVolume passes volume only to AvAudioSource instances.
     */
    public void setDecoder(AudioDecoder decoder) {
        if (mDecoder != null) mDecoder.release();
        this.mDecoder = decoder;
        setVolume(mVolume);
        decoder.supports(mParams);
    }

    public void setSource(AudioInfoV3 sceneAudio) {
        if (sceneAudio != null) {
            AvAudioSource.AudioConfig config = new AvAudioSource.AudioConfig();
            // For a null-audio item, getPath returns fixed non-empty text, so createDecoder's
            // empty-path check lets it through; silent is also set for it.
            config.path = sceneAudio.getPath();
            config.startTime = sceneAudio.getClipStart();
            config.duration = sceneAudio.getClipDuration();
            config.silent = sceneAudio.isNullAudio();
            config.fadeOutDuration = sceneAudio.getFadeOutDuration();
            config.fadeInDuration = sceneAudio.getFadeInDuration();
            config.channels = 2;
            config.sampleRate = 44100;
            // The loop flag is stored both in config.enabled and in mIsLoop; the clip duration
            // becomes the decode duration that nextFrameInfo and seekTo use as the loop length.
            config.enabled = sceneAudio.isLoop();
            config.speed = sceneAudio.getSpeedRate();
            mParams = config;
            mVolume = sceneAudio.getVolume();
            mIsLoop = config.enabled;
            setDecodeDuration(config.duration);
        } else {
            // A decode duration of 0 turns off the loop handling in nextFrameInfo and the wrap
            // arithmetic in seekTo.
            setDecodeDuration(0);
            mParams = null;
            mIsLoop = false;
        }
        mCurFrameTime = 0;
    }

    /**
     * 设置音量
     *
     * @param volume 音量，0~1
     */
    public void setVolume(float volume) {
        // No clamping happens here; values that come through AudioInfoV3 were already limited to
        // 0..1 by its setVolume.
        mVolume = volume;
        if (mDecoder != null && mDecoder instanceof AvAudioSource) {
            ((AvAudioSource) mDecoder).setVolume(volume);
        }
    }
}
