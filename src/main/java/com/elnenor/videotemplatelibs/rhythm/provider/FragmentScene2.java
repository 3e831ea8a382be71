/*
 * A transition fragment whose timing and frames extend across the transition. A non-blend
 * transition is centred on the scene end, so the fragment runs half the transition duration past
 * getSceneEnd. nextFrameInfo freezes the picture outside the body: before the scene start it
 * returns a cached first frame, and in the last 25 ticks it keeps returning the last frame it
 * decoded.
 */
package com.elnenor.videotemplatelibs.rhythm.provider;

import com.elnenor.videotemplatelibs.rhythm.provider.data.FrameInfo;

import java.io.Serializable;

/**
 * 转场片段
 */

public class FragmentScene2 extends FragmentScene implements Serializable {
    private static final long serialVersionUID = 8749412091332959239L;
    private FrameInfo mFirstFrame;
    private FrameInfo mLastFrame;

    @Override
    public int getSceneDuration(int offset) {
        // The offset is ignored; the duration runs from the scene start to the transition end.
        return getTransitionEndTime() - getSceneStart();
    }

    @Override
    public int getTransitionStartTime() {
        //开始转场时间
        int transitionStartTime = 0;
        // Example: scene end 3000, transition 1000. A blend transition covers 2000 to 3000; any
        // other covers 2500 to 3500. When transitionId is not positive, start and end both equal
        // the scene end.
        if (transitionId > 0) {
            if (isBlendTransition) {
                transitionStartTime = getSceneEnd() - getTransitionDuration();
            } else {
                transitionStartTime = getSceneEnd() - getTransitionDuration() / 2;
            }
        } else {
            transitionStartTime = getSceneEnd();
        }

        return transitionStartTime;
    }

    @Override
    public int getTransitionEndTime() {
        //结束转场时间
        int transitionEndTime = 0;
        if (transitionId > 0) {
            if (isBlendTransition) {
                transitionEndTime = getSceneEnd();
            } else {
                transitionEndTime = getSceneEnd() + getTransitionDuration() / 2;
            }
        } else {
            transitionEndTime = getSceneEnd();
        }
        return transitionEndTime;
    }

    public boolean isBlendTransition() {
        return isBlendTransition;
    }

    public void setIsBlendTransition(boolean isBlendTransition) {
        this.isBlendTransition = isBlendTransition;
    }

    @Override
    public FrameInfo nextFrameInfo(int tick) {
        // Before the scene start, the fragment seeks to 0 once, caches the first frame and returns
        // it on every such call.
        if (tick < getSceneStart()) {
            if (mFirstFrame == null) {
                seekTo(0);
                mFirstFrame = super.nextFrameInfo(tick);
            }
            return mFirstFrame;
        }
        // Near the end, the fragment holds mLastFrame. That field is also set on the normal path,
        // so it repeats the last frame decoded in the body rather than decoding new ones.
        if (tick >= getSceneEnd() - 25) {
            if (mLastFrame == null) {
                mLastFrame = super.nextFrameInfo(tick);
            }
            return mLastFrame;
        }
        // Dropping the cached first frame makes a later tick before the start seek back to 0 and
        // decode again.
        mFirstFrame = null;
        mLastFrame = super.nextFrameInfo(tick);
        return mLastFrame;
    }
}
