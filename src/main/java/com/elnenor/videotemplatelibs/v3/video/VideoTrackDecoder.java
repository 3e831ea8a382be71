/*
 * Adapts one VideoSourceDecoder to the ResettablePlayer interface for a single track. openSource()
 * turns the track's source list into a timeline of back-to-back scenes, passes it to the decoder
 * and seeks to the start timestamp; later seeks and frame requests go straight to the decoder. The
 * mode setters must run before openSource(), because createScene() reads them when the scenes are
 * built and openSource() passes saveMode to the decoder as its reverse flag.
 */
package com.elnenor.videotemplatelibs.v3.video;

import android.content.Context;
import android.opengl.EGLContext;

import androidx.annotation.NonNull;

import com.elnenor.videotemplatelibs.player.control.ResettablePlayer;
import com.elnenor.videotemplatelibs.player.entry.PlayerResult;
import com.elnenor.videotemplatelibs.player.port.AudioResult;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.v3.data.video.MediaSourceV3;
import com.elnenor.videotemplatelibs.v3.data.video.SourceDataV3;
import com.elnenor.videotemplatelibs.v3.data.video.VideoFragmentTrack;
import com.elnenor.videotemplatelibs.v3.video.scene.VideoFragmentSceneV3;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class VideoTrackDecoder implements ResettablePlayer<SourceDataV3> {

    protected VideoFragmentTrack trackData;

    protected final VideoSourceDecoder player;
    // 存储模式
    private boolean saveMode = false;
    //软解模式
    private boolean softwareMode = false;
    //是否是GPU 或者是CPU
    private boolean useHardware;

    public VideoTrackDecoder(Context context, boolean useHardware) {
        this.useHardware = useHardware;
        this.player = new VideoSourceDecoder(context);
    }

    @Override
    public Frame seekFrame(int timestamp) {
        long s = System.currentTimeMillis();
        player.seekTo(timestamp);
        return getKeyFrame(timestamp);
    }

    @Override
    public Frame getKeyFrame(int timestamp) {
        return player.nextRenderData();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public float getFrameRate() {
        return 1000.0F / getFrameRate2();
    }

    @Override
    public void setCancelFlag(AtomicBoolean cancel) {
        player.setCancelFlag(cancel);
    }

    /**
     * Scenes are chained, so each starts at the previous scene's display end time; for example, if
     * the first scene ends at 3000, the second starts at 3000. Null data or a null source list
     * yields null, and an empty list yields a timeline with no fragments.
     */
    protected synchronized VideoFragmentTrack buildTimeline(SourceDataV3 videoTrackData) {
        if (videoTrackData == null || videoTrackData.sourceList == null)
            return null;
        VideoFragmentTrack timeline = new VideoFragmentTrack();
        timeline.fragments = new ArrayList<>();
        int startTime = 0;
        for (MediaSourceV3 source : videoTrackData.sourceList) {
            VideoFragmentSceneV3 scene = createScene(source, startTime);
            scene.ref = source.getRef();
            startTime = scene.getDisplayFragmentEndTime();
            timeline.fragments.add(scene);
        }
        timeline.index = videoTrackData.filterId;
        return timeline;
    }

    public int getFrameRate2() {
        return player.getFrameRate();
    }

    @Override
    public AudioResult openSource(SourceDataV3 videoTrackData, int timestamp) {
        if (videoTrackData == null)
            return null;
        PlayerResult result = new PlayerResult();
        trackData = buildTimeline(videoTrackData);
        player.setReverse(saveMode);
        player.setSceneData(trackData);
        // A missing or empty timeline sets error to -1, and end is set only when error is 0. The
        // seek still runs in both cases.
        boolean isEmpty = trackData == null || (trackData.fragments == null || trackData.fragments.size() <= 0);
        int error = isEmpty ? -1 : 0;
        result.setError(error);
        result.setEnd(error >= 0);
        result.setFrame(seekFrame(timestamp));
        return result;
    }

    public void pause() {
        // Does nothing until a timeline has been built.
        if (trackData == null || player == null) return;
        player.releaseOtherDecoders();
    }

    public void resume() {
        if (trackData == null || player == null) return;
        player.releaseAllDecoders();
    }

    public void cancel() {
        player.cancel();
    }

    /**
     * The four setters cover every combination of the save and software flags.
     */
    public void setNormalHardwareMode() {
        softwareMode = false;
        saveMode = false;
    }

    public void setNormalSoftwareMode() {
        softwareMode = true;
        saveMode = false;
    }

    public void setSaveHardwareMode() {
        saveMode = true;
        softwareMode = false;
    }

    public void setSaveSoftwareMode() {
        saveMode = true;
        softwareMode = true;
    }

    /**
     * Ignored unless this decoder was built with useHardware set.
     */
    public void shareEglContext(@NonNull final AtomicReference<EGLContext> mEGLContext) {
        if (useHardware) {
            player.onSurfaceCreated(mEGLContext);
        }
    }

    public VideoFragmentSceneV3 createScene(MediaSourceV3 videoSource, int startTime) {
        VideoFragmentSceneV3 scene = new VideoFragmentSceneV3(videoSource.getUuid(), useHardware,
            !softwareMode, saveMode, player.getRenderer(), player.getCancelFrame());
        scene.setTransitionId(videoSource.getStartTransitionId(), videoSource.getEndTransitionId());
        scene.setTransitionDuration(videoSource.getStartTransitionDuration(), videoSource.getEndTransitionDuration());
        // An explicit clip duration takes priority. Otherwise, the length remaining after the
        // start offset is scaled by speed and truncated; for example, a duration of 10000, a start
        // of 2000 and a speed of 0.5 give 4000.
        int sourceDuration = videoSource.getSrc().getClipDuration() > 0 ? videoSource.getSrc().getClipDuration() :
            (int) ((videoSource.getAvInfo().duration - videoSource.getSrc().getStart()) * videoSource.getSpeedRate());
        VideoFragmentSceneV3.SourceParams source = new VideoFragmentSceneV3.SourceParams();
        source.setRotate(videoSource.getSrc().getRotate());
        source.setPath(videoSource.getSrc().getPath());
        source.setVideo(videoSource.getSrc().isVideo());
        source.setStartTime(videoSource.getSrc().getStart());
        source.setDuration(sourceDuration);
        source.setLoop(videoSource.isLoop());
        source.setSpeed(videoSource.getSpeedRate());
        // The scene spans startTime to startTime plus sourceDuration, but buildTimeline chains the
        // next scene from the display end time.
        scene.setSceneTime(startTime, startTime + sourceDuration);
        scene.setSource(source);
        return scene;
    }

    @Override
    public void release() {
    }

    @Override
    public void onDestroy() {
        player.release();
        trackData = null;
    }

    @Override
    public void reset() {
        player.reset();
    }
}
