/*
 * Plays one audio track made of consecutive scenes, each with its own decoder, and returns PCM
 * frames one at a time. setTrackData installs the scenes and fade lengths and moves decoders from
 * old scenes to matching new ones. nextFrame finds the scene under the play position and activates
 * it, which creates decoders only for nearby scenes and releases the rest. It then reads a frame,
 * advances the position, and applies the fades. seekTo and rewind move the position, and all of
 * these methods share the scene list under the object lock.
 */
package app.media.audio.track;

import android.content.Context;

import app.media.audio.AudioDecoder;
import app.media.audio2.AvAudioSource;

import com.elnenor.videotemplatelibs.player.entry.MediaFrame;
import com.elnenor.videotemplatelibs.v3.audio.scene.AudioFragmentSceneV3;
import com.elnenor.videotemplatelibs.v3.data.AudioFragmentTrack;

import java.util.ArrayList;
import java.util.List;

public class AudioSceneController {
    private final Context context;
    // 总时长
    private int totalDuration;
    // 已经播放时长
    private float playedPosition;

    /**
     * Only setTrackData sets this true and only rewind clears it; while false, nextFrame returns
     * null.
     */
    private boolean started = false;

    private List<AudioFragmentSceneV3> scenes;
    /**
     * Index of the scene whose decoder neighbourhood is currently built; -1 forces a rebuild on
     * the next activateScene.
     */
    private int currentIndex = -1;
    /**
     * Time of 1024 bytes as bytesToMillis computes it; seekTo keeps targets at least this far
     * before the end.
     */
    private int seekOffset;
    private float volume = 1.0f;
    private int fadeInLength;
    private int fadeOutLength;

    public AudioSceneController(Context context) {
        this.context = context;
        seekOffset = (int) AvAudioSource.bytesToMillis(1024, 2, 44100);
    }

    /**
     * Called with the object lock held. Old decoders that have decode params form a pool, and each
     * new scene with params takes the first pooled decoder that matches it.
     */
    private synchronized void setScenes(List<AudioFragmentSceneV3> scenes) {
        // hand the old scenes' decoders over to matching new scenes
        if (this.scenes != null) {
            List<AudioDecoder> reuseDecoders = new ArrayList<>();
            for (AudioFragmentSceneV3 scene : this.scenes) {
                if (scene.getDecoder() != null && scene.getDecodeParams() != null)
                    reuseDecoders.add(scene.getDecoder());
            }
            if (reuseDecoders.size() > 0) {
                for (AudioFragmentSceneV3 scene : scenes) {
                    if (scene.getDecodeParams() != null) {
                        for (AudioDecoder decoder : reuseDecoders) {
                            if (decoder.matches(scene.getDecodeParams())) {
                                scene.setDecoder(decoder);
                                // Removing the match and breaking at once means a decoder goes to
                                // at most one new scene and the loop never continues over a
                                // changed list.
                                reuseDecoders.remove(decoder);
                                break;
                            }
                        }
                    }
                }
            }
            for (AudioDecoder data : reuseDecoders) {//多余的解码器释放掉
                data.release();
            }
        }
        this.scenes = scenes;
    }

    /**
     * Fade-out is tested first, so where the two ranges overlap the fade-out gain wins. The data
     * is scaled in place.
     */
    private void applyFade(byte[] data, int position) {
        if (data == null)
            return;
        if (isInFadeOut(position)) {
            // Example: totalDuration 10000, fadeOutLength 2000, position 9000 gives
            // (10000-9000)/2000 = 0.5 gain.
            float fade = ((float) (totalDuration - position)) / fadeOutLength;
            if (fade >= 1)
                fade = 1;
            else if (fade <= 0)
                fade = 0;
            scaleVolume(data, fade);
        } else if (isInFadeIn(position)) {
            float fade = ((float) position) / fadeInLength;
            if (fade >= 1)
                fade = 1;
            else if (fade <= 0)
                fade = 0;
            scaleVolume(data, fade);
        }
    }

    private boolean isInFadeIn(int position) {
        if (fadeInLength <= 0)
            return false;
        // With fadeInLength 1000, position 250 is in range and applyFade uses gain 0.25.
        return totalDuration > 0 && position <= fadeInLength && position >= 0;
    }

    private boolean isInFadeOut(int position) {
        if (fadeOutLength <= 0)
            return false;
        return totalDuration > 0 && position >= (totalDuration - fadeOutLength) && position >= 0;
    }

    /**
     * Returns the first scene whose end lies past the position, which assumes scenes are ordered
     * by end time. It returns -1 past the last end or with no scenes.
     */
    private int sceneIndexAt(int position) {
        if (scenes != null)
            for (int i = 0; i < scenes.size(); i++) {
                if (scenes.get(i).getSceneEnd() > position) {
                    return i;
                }
            }
        return -1;
    }

    /**
     * Runs only when the index changes. It keeps the current scene plus neighbours on each side,
     * up to and including the first one that is not null-audio. Only these cached scenes keep
     * decoders.
     */
    private synchronized void activateScene(int index) {
        if (scenes.size() == 0 || index < 0 || index >= scenes.size())
            return;
        if (currentIndex != index) {
            currentIndex = index;
            List<AudioFragmentSceneV3> cache = new ArrayList<>();
            AudioFragmentSceneV3 current = scenes.get(currentIndex);
            cache.add(current);
            // keep the neighbouring scenes up to the next non-empty one
            if (currentIndex > 0) {
                for (int i = currentIndex - 1; i >= 0; i--) {
                    if (!cache.contains(scenes.get(i)))
                        cache.add(scenes.get(i));
                    if (!scenes.get(i).isNullAudio())
                        break;
                }
            }
            if (currentIndex + 1 < scenes.size()) { // scene has other scene after it
                for (int i = currentIndex + 1; i < scenes.size(); i++) {
                    if (!cache.contains(scenes.get(i))) {
                        cache.add(scenes.get(i));
                    }
                    if (!scenes.get(i).isNullAudio())
                        break;
                }
            } else if (!cache.contains(scenes.get(0))) {
                // When the current scene is last, scene 0 is kept ready as well.
                cache.add(scenes.get(0));
            }
            // create decoder
            for (AudioFragmentSceneV3 scene : cache) {
                scene.createDecoder(context);
            }
            // reset decoder
            for (AudioFragmentSceneV3 scene : cache) {
                // Neighbours are reset so they start from their beginning, while the current scene
                // keeps its read position.
                if (scene != current)
                    scene.resetDecoder();
            }
            // release decoder
            for (AudioFragmentSceneV3 sce : scenes) {
                // Every scene outside the cache gives up its decoder, so at most the neighbourhood
                // holds decoders.
                if (!cache.contains(sce)) {
                    sce.releaseDecoder();
                }
            }
        }
    }

    private void releaseRange(int start, int end) {
        for (int i = start; i < end; i++) {
            scenes.get(i).releaseDecoder();
        }
    }

    /**
     * Treats the bytes as little-endian signed 16-bit samples. An odd trailing byte is left as it
     * is.
     */
    private byte[] scaleVolume(byte[] data, float vol) {
        if (data == null)
            return null;
        if (vol > 1)
            vol = 1;
        if (vol < 0)
            vol = 0;
        for (int i = 0; i + 1 < data.length; i += 2) {
            int v = (data[i + 1] << 8) | (data[i] & 0xff);//get short (16bit) pcm
            // The int is truncated after scaling. For example, sample 4096 (bytes 0x00,0x10) at
            // 0.5 becomes 2048 (0x00,0x08).
            v *= vol;
            data[i] = (byte) (v & 0xff);
            data[i + 1] = (byte) (v >> 8);
        }
        return data;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    /**
     * Returns null when there are no scenes or the controller is not started. Otherwise it returns
     * a frame stamped with the position after the frame, or a silent end frame when no audio is
     * available.
     */
    public synchronized MediaFrame nextFrame() {
        MediaFrame info = null;
        if (scenes != null && started) {
            // The fractional position is truncated only for lookups; playedPosition itself keeps
            // the fraction.
            int position = (int) playedPosition;
            int index = sceneIndexAt(position);
            if (index >= 0 && index < scenes.size()) {
                activateScene(index);
                // The post-increment makes index point at the following scene, which is used as
                // next.
                AudioFragmentSceneV3 scene = scenes.get(index++);
                AudioFragmentSceneV3 next = null;
                if (scene != null) {
                    info = scene.nextFrameInfo();
                    byte[] audio = info != null ? info.data : null;
                    if (audio != null) {
                        // The position advances by the duration of the bytes actually decoded, so
                        // frames of any size keep the time correct.
                        playedPosition += AvAudioSource.bytesToMillis(info.data.length, 2, 44100);
                        info.timestamp = (int) (playedPosition);
                        info.setLabel(scene.getUUID());
                        // The end flag is set once the advanced position reaches totalDuration.
                        info.setEnd(playedPosition >= totalDuration);
                        if (index < scenes.size())
                            next = scenes.get(index);
                        // Inside an end transition the next scene's frame replaces this one, which
                        // also moves the next decoder forward so it is already in step when its
                        // own scene begins.
                        if (!scene.isNeedStartTransition(position) && scene.isNeedEndTransition(position) && next != null && scene.isNeedNextFrame()) {
                            MediaFrame nextInfo = next.nextFrameInfo();
                            if (nextInfo != null && nextInfo.data != null) {
                                // take the next scene's audio during the end transition
                                info.data = nextInfo.data;
                                info.volume = nextInfo.volume;
                            }
                        }
                        // Fades use the position before the advance, the same one used to pick the
                        // scene.
                        applyFade(info.data, position);
                        return info;
                    }
                }
            }
            // no audio available: emit a silent frame
            info = AvAudioSource.createSilence(2, 44100, (int) (playedPosition += AvAudioSource.bytesToMillis(4096, 2, 44100)));
            // The silent frame moves the position forward by 4096 bytes' worth, so playback still
            // reaches the end when decoders yield nothing.
            info.end = true;
        }
        return info;
    }

    /**
     * Drops scenes and decoders but leaves started and totalDuration as they were.
     */
    public synchronized void release() {
        if (scenes != null) {
            for (AudioFragmentSceneV3 scene : scenes) {
                if (scene != null)
                    scene.releaseDecoder();
            }
        }
        scenes = null;
        currentIndex = -1;
        volume = 1;
    }

    /**
     * Clears started, so nextFrame returns null until setTrackData is called again.
     */
    public synchronized void rewind() {
        if (scenes == null) return;
        started = false;
        if (scenes != null && currentIndex < scenes.size() && currentIndex >= 0) {
            scenes.get(currentIndex).resetDecoder();
        }
        playedPosition = 0;
        currentIndex = -1;
        volume = 1;
    }

    /**
     * Returns the scene's own seek result, or false when no scene covers the target. The decoder
     * set is rebuilt later by nextFrame.
     */
    public synchronized boolean seekTo(int millis) {
        if (scenes == null || scenes.size() == 0)
            return false;
        // Example: with total 5000, a seek to 5000 becomes 5000 minus seekOffset. If total is
        // below seekOffset, the result turns negative and is then clamped to 0.
        if (millis + seekOffset >= getTotalDuration())
            millis = getTotalDuration() - seekOffset;
        if (millis < 0) {
            millis = 0;
        }
        playedPosition = millis;
        boolean status = false;
        int index = sceneIndexAt(millis);
        AudioFragmentSceneV3 scene = (index >= 0 && index < scenes.size()) ? scenes.get(index) : null;
        if (scene != null) {
            scene.createDecoder(context);
            // Scene decoders take times relative to their scene start.
            status = scene.seekTo(millis - scene.getSceneStart());
            index++;
            AudioFragmentSceneV3 next = index < scenes.size() ? scenes.get(index) : null;
            // inside the end transition the next scene is seeked as well
            if (scene.isNeedEndTransition(millis)) {
                if (next != null && scene.isNeedNextFrame()) {
                    next.seekTo(millis - next.getSceneStart());
                }
            }
        }
        volume = 1;
        return status;
    }

    /**
     * A null track releases every decoder and leaves duration 0. Either path re-arms playback and
     * forces activateScene to rebuild the neighbourhood.
     */
    public synchronized void setTrackData(AudioFragmentTrack trackData) {
        if (trackData != null) {
            // Fade-in length travels in trackType and fade-out in index, as filled by
            // AudioTrack2.toSceneData.
            fadeInLength = trackData.trackType;
            fadeOutLength = trackData.index;
            setScenes(trackData.fragments);
            totalDuration = trackData.getDuration();
        } else {
            if (scenes != null)
                releaseRange(0, scenes.size());
            totalDuration = 0;
            scenes = null;
        }
        started = true;
        currentIndex = -1;
    }
}
