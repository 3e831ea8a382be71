/*
 * Keeps one scene's time span and the ids and durations of the transitions into and out of it, and
 * answers per-time questions about them. An id of zero or less means no transition, and a positive
 * id is classed as blend or not by GPUTransitionFilterType. A blend end transition overlaps the
 * next scene, so this scene's display ends early and the next scene's frames are needed. Blend
 * start transitions are never reported as active here. Non-blend transitions are split into
 * halves: the end progress runs from 0 to 0.5 and the start progress from 0.5 back to 0.
 */
package app.media.transition;

import com.elnenor.videotemplatelibs.gles.filter.GPUTransitionFilterType;

public class SceneTransition {

    private int mSceneStart;
    private int mSceneEnd;
    private int mStartTransitionDuration = 0;
    private int mEndTransitionDuration = 0;
    private int mStartTransitionId;
    private int mEndTransitionId;

    private int mDecodeDuration = 0;
    private int mSceneDuration = 0;


    public int getDecodeDuration() {
        return mDecodeDuration;
    }

    /**
     * With a blend end transition, the scene stops showing its own content when the transition
     * begins: end 10000 and duration 1000 give 9000.
     */
    public int getDisplayFragmentEndTime() {
        if (mEndTransitionId > 0 && isBlendTransition(mEndTransitionId)) {
            return getSceneEnd() - getEndTransitionDuration();
        }

        return getSceneEnd();
    }

    public int getEndTransitionDuration() {
        return mEndTransitionDuration;
    }

    public int getEndTransitionId() {
        return mEndTransitionId;
    }

    public float getEndTransitionProgress(int currentTime) {
        // Returning early on a zero duration also keeps the division below from running with a
        // zero divisor.
        if (getEndTransitionDuration() == 0)
            return 0;

        if (mEndTransitionId > 0) {
            // Fraction of the end window elapsed, clamped to 0..1. Example: end 10000, duration
            // 1000, time 9500 gives 0.5; a non-blend transition reports half that, 0.25.
            float progress = Math.min(Math.max(0, 1.0f * (currentTime - (getSceneEnd() - getEndTransitionDuration())) / getEndTransitionDuration()), 1);
            return isBlendTransition(mEndTransitionId) ? progress : progress / 2;
        }

        return 0;
    }

    public int getSceneEnd() {
        return mSceneEnd;
    }

    public int getSceneStart() {
        return mSceneStart;
    }

    public int getStartTransitionDuration() {
        return mStartTransitionDuration;
    }

    public int getStartTransitionId() {
        return mStartTransitionId;
    }

    public float getStartTransitionProgress(int currentTime) {
        if (getStartTransitionDuration() == 0)
            return 0;

        if (mStartTransitionId > 0 && !isBlendTransition(mStartTransitionId)) {
            // Falls from 0.5 to 0 across the start window. Example: start 0, duration 1000, time
            // 250 gives 0.5 - 0.25 / 2 = 0.375.
            return 0.5f - Math.min(Math.max(0, 1.0f * (currentTime - getSceneStart()) / getStartTransitionDuration()), 1) / 2;
        }

        return 0;
    }



    /**
     * 混合转场
     */
    public boolean isBlendTransition(int id) {
        return GPUTransitionFilterType.isBlendTransition(id);
    }

    public boolean isNeedEndTransition(int currentTime) {
        // Both window bounds are inclusive.
        return mEndTransitionId > 0 && currentTime >= getSceneEnd() - getEndTransitionDuration() && currentTime <= getSceneEnd();
    }


    public boolean isNeedNextFrame() {
        return mEndTransitionId > 0 && isBlendTransition(mEndTransitionId);
    }

    public boolean isNeedStartTransition(int currentTime) {
        // Blend start transitions are excluded, and both window bounds are inclusive.
        return mStartTransitionId > 0 && !isBlendTransition(mStartTransitionId) && currentTime >= getSceneStart() && currentTime <= getSceneStart() + getStartTransitionDuration();
    }

    public void setDecodeDuration(int durataion) {
        mDecodeDuration = durataion;
    }

    public void setEndTransitionDuration(int duration) {
        mEndTransitionDuration = duration;
    }

    public void setSceneTime(int start, int end) {
        mSceneStart = start;
        mSceneEnd = end;
    }

    public void setStartTransitionDuration(int duration) {
        mStartTransitionDuration = duration;
    }

    public void setTransitionDuration(int startDuration, int endDuration) {
        mStartTransitionDuration = startDuration;
        mEndTransitionDuration = endDuration;
    }

    public void setTransitionId(int startId, int endId) {
        mStartTransitionId = startId;
        mEndTransitionId = endId;
    }
}
