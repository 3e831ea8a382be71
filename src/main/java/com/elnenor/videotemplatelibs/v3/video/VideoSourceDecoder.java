package com.elnenor.videotemplatelibs.v3.video;

import android.content.Context;
import android.opengl.EGLContext;

import androidx.annotation.NonNull;

import app.media.audio.AudioDecoder;
import app.media.audio.DualFlag;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RenderData;
import com.elnenor.videotemplatelibs.v3.data.FrameInfoV3;
import com.elnenor.videotemplatelibs.v3.data.video.VideoFragmentTrack;
import com.elnenor.videotemplatelibs.v3.video.decode.GlRenderManager;
import com.elnenor.videotemplatelibs.v3.video.scene.VideoFragmentSceneV3;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Plays a video track (its scenes in time order) as RenderData frames at a fixed frame rate. The
 * scene under the play position is current; inside its end transition the next scene's frame is
 * added with the transition id and progress. Only the current scene and the one after it keep
 * decoders; the others are released as the position moves.
 */
public class VideoSourceDecoder {
    private final Context context;
    private final GlRenderManager renderer;
    private DualFlag cancelFrame;
    private AtomicBoolean cancelFlag;
    private final int frameRate = 30;
    private VideoFragmentTrack track;
    private List<VideoFragmentSceneV3> scenes = new ArrayList<>();
    private float position;
    private int currentIndex = -1;
    private boolean reverse;

    public VideoSourceDecoder(Context context) {
        this.context = context;
        this.renderer = new GlRenderManager();
        this.cancelFlag = new AtomicBoolean(false);
        this.cancelFrame = new DualFlag(cancelFlag);
    }

    /** Builds the decoders of new scenes from matching decoders of the old ones; unmatched old ones are released. */
    public synchronized void setSceneData(VideoFragmentTrack track) {
        List<VideoFragmentSceneV3> next = track != null && track.fragments != null ? track.fragments : new ArrayList<>();
        List<AudioDecoder> reuse = new ArrayList<>();
        for (VideoFragmentSceneV3 scene : scenes) {
            if (scene.getDecoder() != null && scene.getDecodeParams() != null) reuse.add(scene.getDecoder());
        }
        for (VideoFragmentSceneV3 scene : next) {
            if (scene.getDecodeParams() == null) continue;
            for (AudioDecoder decoder : reuse) {
                if (decoder.matches(scene.getDecodeParams())) {
                    scene.setDecoder(decoder);
                    reuse.remove(decoder);
                    break;
                }
            }
        }
        for (AudioDecoder decoder : reuse) decoder.release();
        this.track = track;
        this.scenes = next;
        this.currentIndex = -1;
        for (VideoFragmentSceneV3 scene : scenes) scene.setCancelFrame(cancelFrame);
    }

    /** Save (export) mode flag from the track decoder; the scenes get it when they are built. */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public synchronized void setCancelFlag(AtomicBoolean cancel) {
        if (cancel == null) return;
        this.cancelFlag = cancel;
        this.cancelFrame = new DualFlag(cancel);
        for (VideoFragmentSceneV3 scene : scenes) scene.setCancelFrame(cancelFrame);
    }

    public DualFlag getCancelFrame() {
        return cancelFrame;
    }

    public GlRenderManager getRenderer() {
        return renderer;
    }

    public void onSurfaceCreated(@NonNull AtomicReference<EGLContext> eglContext) {
        renderer.startEgl(eglContext);
    }

    public int getFrameRate() {
        return frameRate;
    }

    public synchronized int getDuration() {
        return track != null ? track.getDuration() : 0;
    }

    private int sceneIndexAt(int time) {
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).getSceneEnd() > time) return i;
        }
        return scenes.isEmpty() ? -1 : scenes.size() - 1;
    }

    private void activate(int index) {
        if (index == currentIndex || index < 0) return;
        currentIndex = index;
        for (int i = 0; i < scenes.size(); i++) {
            VideoFragmentSceneV3 scene = scenes.get(i);
            if (i == index || i == index + 1) {
                scene.createDecoder(context, frameRate);
                if (i != index) scene.resetDecoder();
            } else {
                scene.releaseDecoder();
            }
        }
    }

    public synchronized void seekTo(int time) {
        position = Math.max(0, time);
        int index = sceneIndexAt((int) position);
        if (index < 0) return;
        currentIndex = -1;
        activate(index);
        VideoFragmentSceneV3 scene = scenes.get(index);
        scene.seekTo((int) position - scene.getSceneStart());
    }

    /** The frame at the play position, then the position moves one frame on; null when the track is empty. */
    public synchronized Frame nextRenderData() {
        int time = (int) position;
        int index = sceneIndexAt(time);
        if (index < 0 || cancelFlag.get()) return null;
        activate(index);
        VideoFragmentSceneV3 scene = scenes.get(index);
        RenderData data = new RenderData();
        data.pts = time;
        data.preFragmentsPts = scene.getSceneStart();
        data.filterId = track != null ? track.index : 0;
        FrameInfoV3 current = scene.nextFrameInfo();
        if (current != null) current.uuid = scene.getUUID();
        data.current = current;
        if (scene.isNeedEndTransition(time) && index + 1 < scenes.size()) {
            VideoFragmentSceneV3 nextScene = scenes.get(index + 1);
            FrameInfoV3 next = nextScene.nextFrameInfo();
            if (next != null) next.uuid = nextScene.getUUID();
            data.next = next;
            data.transitionId = scene.getEndTransitionId();
            data.transitionProgress = scene.getEndTransitionProgress(time);
        }
        position += 1000f / frameRate;
        data.end = position >= getDuration();
        return data;
    }

    /** Releases the decoders of every scene but the current one. */
    public synchronized void releaseOtherDecoders() {
        for (int i = 0; i < scenes.size(); i++) {
            if (i != currentIndex) scenes.get(i).releaseDecoder();
        }
    }

    /** Releases every decoder; the next frame or seek creates them again. */
    public synchronized void releaseAllDecoders() {
        for (VideoFragmentSceneV3 scene : scenes) scene.releaseDecoder();
        currentIndex = -1;
    }

    public void cancel() {
        cancelFlag.set(true);
    }

    public synchronized void reset() {
        cancelFrame.reset();
        for (VideoFragmentSceneV3 scene : scenes) scene.resetDecoder();
        position = 0;
        currentIndex = -1;
    }

    public synchronized void release() {
        releaseAllDecoders();
        renderer.quit();
    }
}
