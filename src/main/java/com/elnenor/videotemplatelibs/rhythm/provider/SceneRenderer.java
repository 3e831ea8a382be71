/*
 * Turns a timestamp into a RenderData frame by finding the main scene that covers it and pulling
 * frames from that scene, from the next scene during a transition, from active foreground scenes
 * and from the background. Decoders are managed as a sliding window: the scene before the current
 * one is released, and the current scene plus the next two get decoders. A frame counter, advanced
 * by every render that finds a scene, supplies the timestamp when a negative one is passed, and
 * seekTo moves that counter. Every public method except getDuration is synchronized, so renders,
 * seeks, resets and data changes never interleave.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import android.content.Context;

import app.video.decode.FrameDecoder;

import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameInfo;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RenderData;
import com.elnenor.videotemplatelibs.rhythm.provider.data.RhythmData;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SceneRenderer {

    private Context context;

    /**
     * The lookups take the first scene whose end lies after the timestamp, so this list has to be
     * ordered by time.
     */
    private List<FragmentScene> scenes;
    private List<FragmentScene> fgScenes;
    private FragmentScene bgScene;
    private int filterId;


    private int frameIndex = 0;
    private int frameRate = 30;
    /**
     * Recomputed in setData from the rate; for example, 30 fps gives about 33.33.
     */
    private float frameDuration = 1000.f / frameRate;

    private int lastDecodeValue;

    private int duration;

    public SceneRenderer(Context context) {
        this.context = context;
        filterId = -1;
    }


    /**
     * Returns the first scene ending after pts, or null when pts lies past every scene.
     */
    private FragmentScene findSceneAt(int pts) {
        if (scenes != null) {
            for (FragmentScene item : scenes) {
                if (item.getSceneEnd() > pts) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 转场动画过渡时长内，有两个场景，优先显示后者
     */
    private int findTransitionSceneIndex(int pts) {
        // A scene that draws a transition is tested as if pts were one frame later, so the frame
        // where its transition ends already belongs to the next scene. Example at 30 fps: pts 967
        // against a transition end of 1000 gives (int) 1000.33 = 1000, which is not greater than
        // 1000, so the next scene is chosen.
        if (scenes != null) {
            for (int i = 0; i < scenes.size(); ++i) {
                FragmentScene scene = scenes.get(i);
                int index = (int) (pts + (scene.needDrawTransition() ? frameDuration : 0));
                if (scene.getTransitionEndTime() > index) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the fraction lost when 1000 is divided by the rate in integers; at 30 fps, 33.333 -
     * 33 = 0.333.
     */
    private float frameDurationError() {
        if (frameRate > 0) {
            final float exactDuration = 1000.0f / frameRate;
            final int wholeDuration = 1000 / frameRate;
            return exactDuration - wholeDuration;
        }
        return 0;
    }

    /**
     * Multiplies the whole-millisecond frame duration by the index and adds the rounded
     * accumulated fraction, so timestamps do not drift. At 30 fps, frame 3 is 99 + 1 = 100 and
     * frame 10 is 330 + 3 = 333.
     */
    private int toPts(int frameIndex) {
        int pts = Math.round(frameDurationError() * frameIndex);
        return (int) frameDuration * frameIndex + pts;
    }

    private int ptsToFrameIndex(int pts) {
        // Rounds up to the first frame at or after pts; at 30 fps, pts 50 gives frame 2, whose
        // timestamp is 67.
        return (int) Math.ceil((double) pts / frameDuration);
    }

    public int getDuration() {
        return duration;
    }

    public synchronized RenderData renderFrame(int pts) {
        if (scenes == null) {
            return null;
        }
        final int rpts = toPts(frameIndex);
        if (pts < 0) {
            pts = rpts;
        }
        final int index = findTransitionSceneIndex(pts);
        // Returns null once pts is past the transition end of every scene.
        if (index < 0 || index >= scenes.size()) {
            return null;
        }
        final int next = index + 1;
        final int last = index - 1;
        final int end = scenes.size() - 1;
        // True only when the last of two or more scenes is current.
        final boolean looping = (index == end && scenes.size() > 1);

        if (last >= 0) {
            FragmentScene scene = scenes.get(last);
            if (scene != null) {
                // The previous scene is only reset, not released, when exactly two scenes exist
                // and the second is current, because the previous scene is then scene 0, which is
                // needed for wrapping around.
                if (last > 0 || !looping) {
                    scene.releaseDecoder();
                } else {
                    scene.resetDecoder();
                }
            }
        }

        // Prepares decoders for the current scene and the next two that exist.
        for (int i = 0; i < 3; ++i) {
            int j = index + i;
            if (j < scenes.size()) {
                FragmentScene scene = scenes.get(j);
                if (scene != null) {
                    scene.createDecoder(context);
                }
            }
        }
        if (looping) {
            FragmentScene scene = scenes.get(0);
            if (scene != null) {
                scene.createDecoder(context);
            }
        }


        RenderData data = new RenderData();
        FragmentScene currentScene = scenes.get(index);
        if (currentScene != null) {
            currentScene.createDecoder(context);
            if (currentScene.isVideo()) {
                Object params = currentScene.getDecodeParams();
                if (params instanceof FrameDecoder.DecodeOptions) {
                    lastDecodeValue = ((FrameDecoder.DecodeOptions) params).startTime;
                }
            }
            // The scene's reference object travels with its frame.
            data.current = currentScene.nextFrameInfo(pts);
            if (data.current != null) {
                data.current.ref = currentScene.mRefObject;
            }
            if (data.current == null || data.current.data == null) {
                DebugLog.log("vvv", "** frame data is null");
            }
            FragmentScene nextScene = (next < scenes.size()) ? scenes.get(next) : null;

            // During a transition the next scene's frame is added. Progress is measured from the
            // transition start; for example, start 4000, duration 500 and pts 4250 give 0.5.
            if (nextScene != null && currentScene.needDrawTransition()) {
                if (currentScene.isDrawTransition(pts)) {
                    nextScene.createDecoder(context);
                    data.next = nextScene.nextFrameInfo(pts);
                    if (data.next != null) {
                        data.next.ref = nextScene.mRefObject;
                    }
                    float progress = ((float) (pts - currentScene.getTransitionStartTime())) / ((float) currentScene.getTransitionDuration());
                    data.transitionId = currentScene.transitionId;
                    data.transitionProgress = progress;
                }
            }

            if (fgScenes != null) {
                if (data.fgs == null) {
                    data.fgs = new ArrayList<FrameInfo>();
                }
                for (FragmentScene scene : fgScenes) {
                    // A foreground counts when pts lies within its start and end, both inclusive;
                    // frames without data are dropped.
                    if (!(scene.getSceneEnd() < pts || scene.getSceneStart() > pts)) {
                        scene.createDecoder(context);
                        FrameInfo fi = scene.nextFrameInfo(pts);
                        if (fi != null && (fi.data != null)) {
                            data.fgs.add(fi);
                        }
                    }
                }
            }

            // The background is drawn from its start onward and only behind normal fragments; its
            // border ratio is copied onto the frame.
            if (bgScene != null && bgScene.getSceneStart() <= pts && currentScene.isNormalFragment()) {
                bgScene.createDecoder(context);
                FrameInfo fi = bgScene.nextFrameInfo(pts);
                if (fi != null && (fi.data != null)) {
                    fi.borderRatio = bgScene.getBorderRatio();
                    data.bg = fi;
                }
            }
            // The filter applies only to normal fragments; every other kind of fragment gets -1.
            data.filterId = currentScene.isNormalFragment() ? filterId : -1;
            data.pts = pts;
            // Playback counts as ended at the total duration or when the current scene returns no
            // frame.
            data.end = (pts >= duration || data.current == null);
            // The counter advances even when the caller passed an explicit pts, so a later
            // renderFrame(-1) continues from the counter rather than from that pts.
            frameIndex++;
        }


        return data;
    }

    public synchronized void releaseAll() {
        // Scene lists are kept, so a later render creates decoders again on demand.
        frameIndex = 0;
        if (scenes != null) {
            for (FragmentScene scene : scenes) {
                if (scene != null) {
                    scene.releaseDecoder();
                }
            }
        }
        if (fgScenes != null) {
            for (FragmentScene scene : fgScenes) {
                scene.releaseDecoder();
            }
        }
        if (bgScene != null) {
            bgScene.releaseDecoder();
        }
    }

    public synchronized void resetAll() {
        frameIndex = 0;
        // With no main scenes, nothing is reset, including the foregrounds and the background.
        if (scenes == null) return;
        for (FragmentScene scene : scenes) {
            if (scene != null) {
                scene.resetDecoder();
            }
        }
        if (fgScenes != null) {
            for (FragmentScene scene : fgScenes) {
                scene.resetDecoder();
            }
        }
        if (bgScene != null) {
            bgScene.resetDecoder();
        }
    }

    public synchronized boolean seekTo(int pts) {
        // Timestamps within two frames of the end are pulled back to five frames before it.
        // Example: duration 10000 at 30 fps turns 9950 into 9833, and negative results become 0.
        if (pts + frameDuration * 2 >= getDuration()) {
            pts = (int) (getDuration() - frameDuration * 5);
        }
        if (pts < 0) pts = 0;
        boolean ret = false;
        final FragmentScene scene = findSceneAt(pts);

        if (scene != null) {
            scene.createDecoder(context);
            ret = scene.seekTo(pts - scene.getSceneStart());
        }
        // The frame counter moves only when the main scene's seek succeeded.
        if (ret) {
            frameIndex = ptsToFrameIndex(pts);
        }
        // Every other main scene is reset so that it starts fresh when playback reaches it.
        if (scenes != null && scenes.size() > 0) {
            for (FragmentScene fragmentScene : scenes) {
                if (fragmentScene != null && fragmentScene != scene) {
                    fragmentScene.resetDecoder();
                }
            }
        }

        // Foregrounds and the background seek to their local time while pts is before their end.
        // Each of these seeks overwrites ret, so the result reflects the last seek performed.
        if (fgScenes != null) {
            for (FragmentScene fragmentScene : fgScenes) {
                if (pts < fragmentScene.getSceneEnd()) {
                    fragmentScene.createDecoder(context);
                    ret = fragmentScene.seekTo(pts - fragmentScene.getSceneStart());
                }
            }
        }

        if (bgScene != null) {
            if (pts < bgScene.getSceneEnd()) {
                bgScene.createDecoder(context);
                ret = bgScene.seekTo(pts - bgScene.getSceneStart());
            }
        }
        return ret;
    }

    public synchronized void setData(RhythmData dataSet, int frameRate) {
        if (dataSet != null) {
            this.scenes = dataSet.scenes;
            // A non-positive rate keeps the previous one, and the frame duration is always
            // recomputed from the rate that results.
            this.frameRate = frameRate > 0 ? frameRate : this.frameRate;
            this.frameDuration = 1000.0f / this.frameRate;
            this.fgScenes = dataSet.foregrounds;
            this.filterId = dataSet.filterId;
            this.bgScene = dataSet.background;
            this.duration = dataSet.getDuration();
        } else {
            scenes = null;
            frameRate = 33;
            frameDuration = 30.f;
            fgScenes = null;
            bgScene = null;
            filterId = 0;
            duration = 0;
        }
    }

    public synchronized void setFilterId(int filterId) {
        this.filterId = filterId;
    }
}
