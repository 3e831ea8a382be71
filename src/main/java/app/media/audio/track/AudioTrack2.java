/*
 * Adapts a single audio track to the player controller interface by delegating playback to an
 * AudioSceneController. openSource converts the track's linked chain of AudioInfoV3 entries into
 * ordered scenes, filling gaps with silent placeholder scenes. It then hands them to the
 * controller and seeks to the requested time. Frame requests and seeks pass straight through to
 * the controller.
 */
package app.media.audio.track;

import android.content.Context;

import app.media.transition.SceneTransition;
import app.media.audio2.AvAudioSource;

import com.elnenor.media.AVInfo;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.player.control.SinglePlayerController;
import com.elnenor.videotemplatelibs.player.entry.PlayerStatus;
import com.elnenor.videotemplatelibs.player.entry.SingleAudioTrackData;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.VideoResult;
import com.elnenor.videotemplatelibs.v3.audio.scene.AudioFragmentSceneV3;
import com.elnenor.videotemplatelibs.v3.data.AudioFragmentTrack;
import com.elnenor.videotemplatelibs.v3.data.AudioInfoV3;

import java.util.ArrayList;
import java.util.List;

public class AudioTrack2 implements SinglePlayerController<SingleAudioTrackData> {
    protected final AudioSceneController controller;

    protected AudioFragmentTrack trackData;

    public AudioTrack2(Context context) {
        controller = new AudioSceneController(context);
    }

    @Override
    public Frame seekFrame(int timestamp) {
        controller.seekTo(timestamp);
        // Seeks first, then returns the next frame from the new position.
        return getKeyFrame(timestamp);
    }

    @Override
    public Frame getKeyFrame(int nextT) {
        // The requested time is ignored; frames come strictly in sequence from the controller's
        // position.
        return controller.nextFrame();
    }

    @Override
    public int getDuration() {
        return controller.getTotalDuration();
    }

    @Override
    public float getFrameRate() {
        // Reports the truncated millisecond length of 4096 bytes, the same step used for silent
        // frames.
        return (int) AvAudioSource.bytesToMillis(4096, 2, 44100);
    }

    /**
     * Returns null when there is no track data. Fade lengths are stored in index and trackType,
     * where AudioSceneController reads them.
     */
    protected AudioFragmentTrack toSceneData(SingleAudioTrackData data) {
        if (data == null || data.getTracksData() == null)
            return null;
        AudioFragmentTrack trackData = new AudioFragmentTrack();
        trackData.fragments = new ArrayList<>();
        trackData.index = data.getFadeOutDuration();
        trackData.trackType = data.getFadeInDuration();
        SceneTransition scene;
        AudioInfoV3 audioInfo = data.getTracksData();
        AudioInfoV3 emptyInfo;
        int startTime = 0;
        int sceneStart;
        while (audioInfo != null) {
            // The gap between the end of the previous scene and this entry's own start time.
            sceneStart = audioInfo.getStartTime() - startTime;
            // fill the gap before this track with an empty scene
            if (sceneStart > 0) {
                emptyInfo = new AudioInfoV3();
                emptyInfo.setNullAudio(true);
                emptyInfo.setVolume(audioInfo.getVolume());
                emptyInfo.setStartTime(startTime);
                emptyInfo.setClipDuration(audioInfo.getStartTime() - startTime);
                emptyInfo.setPath("empty");
                scene = createScene(emptyInfo, startTime);
                ((List) trackData.fragments).add(scene);
                startTime = scene.getDisplayFragmentEndTime();

            }
            scene = createScene(audioInfo, startTime);
            startTime = scene.getDisplayFragmentEndTime();
            ((List) trackData.fragments).add(scene);
            // Entries form a singly linked chain through getNext, walked in order.
            audioInfo = audioInfo.getNext();
        }
        return trackData;
    }

    @Override
    public VideoResult openSource(SingleAudioTrackData data, int millis) {
        if (data == null) {
            return null;
        }
        PlayerStatus result = new PlayerStatus();
        trackData = toSceneData(data);
        controller.setTrackData(trackData);
        // An empty or missing fragment list is reported as error -1; the seek is performed either
        // way.
        boolean err = trackData == null || trackData.fragments == null || trackData.fragments.size() <= 0;
        result.setError(err ? -1 : 0);
        result.setEnd(!err);
        result.setFrame(seekFrame(millis));
        return result;
    }

    /**
     * The scene spans from sceneStart for sceneTime, or for the clip duration when sceneTime is 0
     * or less.
     */
    public AudioFragmentSceneV3 createScene(AudioInfoV3 audioInfo, int sceneStart) {
        int sceneTime = audioInfo.getSceneTime();
        int duration;
        AudioFragmentSceneV3 scene = new AudioFragmentSceneV3(audioInfo.getUuid());
        if (audioInfo.getClipDuration() > 0) {// explicit clip duration
            duration = audioInfo.getClipDuration();
        } else {
            AVInfo info = audioInfo.getAvInfo();
            if (info == null) {
                info = AVInfoCache.getAvInfo(audioInfo.getPath());
            }
            audioInfo.setAvInfo(info);
            // Example: audioDuration 10000, clipStart 2000 and speedRate 0.5 give 4000. The value
            // is stored back as the clip duration, so later calls skip this lookup.
            duration = (int) ((info.audioDuration - audioInfo.getClipStart()) * audioInfo.getSpeedRate());
            audioInfo.setClipDuration(duration);
        }
        scene.setTransitionId(audioInfo.getStartTransitionId(), audioInfo.getEndTransitionId());
        scene.setTransitionDuration(audioInfo.getStartTransitionDuration(), audioInfo.getEndTransitionDuration());
        scene.setSource(audioInfo);
        scene.setSceneTime(sceneStart, (sceneTime <= 0 ? duration : sceneTime) + sceneStart);
        return scene;
    }

    @Override
    public void onDestroy() {
        controller.release();
    }

    @Override
    public void reset() {
        controller.rewind();
    }

    @Override
    public void release() {

    }
}
