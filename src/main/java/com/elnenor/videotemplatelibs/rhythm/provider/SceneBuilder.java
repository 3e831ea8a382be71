/*
 * Splits one template Scene into consecutive FragmentScene pieces, each filled with a source from
 * a SourceProvider, until the pieces cover the scene's duration on the given track. Each build()
 * call requests one source and appends it as a fragment whose time range is shifted by offset and
 * clamped to the source scene's end. Only the first piece may carry the scene's speed effect, and
 * the piece that completes coverage receives the scene's transition. build() has to be repeated
 * until isFinished() is true, because getScenes() returns null before then.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import com.elnenor.videotemplatelibs.rhythm.provider.data.ImageSource;
import com.elnenor.videotemplatelibs.rhythm.provider.data.TransitionDurations;
import com.elnenor.videotemplatelibs.template.bean.info.Scene;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据配置拆分为多个场景
 */
public class SceneBuilder {


    public List<FragmentScene> scenes = new ArrayList<>();

    private Scene sourceScene;
    /**
     * Portion of the source scene's duration already covered by appended fragments; it sets the
     * next fragment's start and drives the finished test.
     */
    private int consumedDuration;
    private int frameRate;
    private int offset;
    private boolean finished = false;
    private int trackIndex;

    public SceneBuilder(Scene sourceScene, int frameRate, int offset, int trackIndex) {
        this.frameRate = frameRate;
        this.sourceScene = sourceScene;
        this.offset = offset;
        this.trackIndex = trackIndex;
    }

    private void appendFragment(ImageSource imageSource, int duration, boolean speed) {
        if (imageSource != null && imageSource.getImage() != null) {
            Scene scene = new Scene();
            // Example: with scene start 2000, end 5000, offset 0, consumedDuration 1000 and
            // duration 2500, the fragment gets start 3000 and end 5500, and the end is then
            // clamped to 5000.
            int sceneStart = sourceScene.getSceneStart() + offset;
            int sceneEnd = sceneStart + consumedDuration + duration;
            sceneStart += consumedDuration;

            sceneEnd = sceneEnd > sourceScene.getSceneEnd() + offset ? sourceScene.getSceneEnd() + offset : sceneEnd;
            scene.setSceneTime(sceneStart, sceneEnd);
            scene.filters = sourceScene.filters;
            // The speed type is kept only on the piece where build() decided to apply speed; every
            // other piece gets 0.
            scene.speedType = speed ? sourceScene.speedType : 0;
            scene.reverseType = sourceScene.reverseType;

            consumedDuration += duration;
            finished = (consumedDuration >= sourceScene.getSceneDuration(trackIndex));
            // True when, after this piece, less than 1000 of the scene's duration is still
            // uncovered.
            boolean isLastPart = consumedDuration + 1000 >= sourceScene.getSceneDuration(trackIndex);
            int frameRate = 0;
            // A short remainder after a video piece is absorbed into that piece instead of
            // requesting another source. The local frameRate becomes an adjustment proportional to
            // remain/duration and is added to the base rate. Example: base 30, duration 2000 and
            // remain 500 give fix 0.25 and round(7.5) = 8, so the fragment plays at 38.
            if (!finished && imageSource.isVideo() && isLastPart) {
                final int remain = sourceScene.getSceneDuration(trackIndex) - consumedDuration;
                final float fix = remain / (float) (duration);
                frameRate = Math.round(this.frameRate * fix);
                consumedDuration += remain;
                DebugLog.log("***", "********************fix frameRate******************** " + frameRate);
            }
            // The second argument is true only for the first fragment this builder creates.
            FragmentScene fragmentScene = new FragmentScene(scene, scenes.size() == 0);
            fragmentScene.setSource(imageSource, this.frameRate + frameRate);
            scenes.add(fragmentScene);
        }
        // Recomputed after the remainder absorption above; once coverage is complete, the
        // transition settings go on the last fragment.
        finished = (consumedDuration >= sourceScene.getSceneDuration(trackIndex));
        if (finished && scenes.size() > 0) {
            FragmentScene last = scenes.get(scenes.size() - 1);
            last.setTransitionId(sourceScene.getTransitionId());
            last.setTransitionDuration(sourceScene.getTransitionDuration());
        }
    }

    public void build(SourceProvider provider) {
        if (provider == null || sourceScene == null) {
            return;
        }
        boolean first = scenes.size() == 0; //第一个片段
        // The first request asks for the track's source duration and later ones ask for what is
        // still uncovered, each with 100 added. The flags passed to nextSource make it prefer
        // items not yet handed out and pick among them in shuffled order.
        ImageSource imageSource = provider.nextSource(
                (first ? sourceScene.getSourceDuration(trackIndex) : sourceScene.getSceneDuration(trackIndex) - consumedDuration) + 100,
                first, true);
        if (imageSource != null) {
            boolean applySpeed = false;
            int duration = imageSource.getDuration();
            // Speed is considered only for the first piece. It applies when the source is long
            // enough for the speed type and the scene draws speed, and then the fragment's
            // duration comes from subtractTransitionDuration instead of the source's own duration.
            if (first && sourceScene.speedType > 0) {
                applySpeed = TransitionDurations.hasEnoughDuration(sourceScene.speedType, imageSource.getDuration()) && sourceScene.drawSpeed();
                if (applySpeed) {
                    duration = TransitionDurations.subtractTransitionDuration(sourceScene.speedType, imageSource.getDuration());
                }
            }
            appendFragment(imageSource, duration, applySpeed);
        }
    }

    public List<FragmentScene> getScenes() {
        // Returns null until the pieces cover the whole scene duration.
        if (!isFinished()) return null;
        return scenes;
    }

    public boolean isFinished() {
        return finished;
    }
}
