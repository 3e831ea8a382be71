/*
 * Static rules that tie transition ids to timing. Ids 1 and 2 each map to a fixed SpeedSegment and
 * a minimum duration; every other id maps to a default segment and never has enough duration.
 */
package com.elnenor.videotemplatelibs.rhythm.provider.data;

import video.clip.SpeedSegment;

public class TransitionDurations {

    /**
     * 从时长中扣除转场时长，未知的转场返回原时长
     */
    public static int subtractTransitionDuration(int transitionId, int duration) {
        // Only ids 1 and 2 are subtracted. Other ids, which addTransitionDuration still extends by
        // the default segment, leave the duration unchanged here.
        int value = duration;
        if (transitionId == 1) {
            value = duration - new SpeedSegment(6, 500).getLength();
        } else if (transitionId == 2) {
            value = duration - new SpeedSegment(0.5f, 1000).getLength();
        }
        return value;
    }

    /**
     * 返回时长加上转场时长，结果不大于0时返回原时长
     */
    public static int addTransitionDuration(int transitionId, int duration) {
        // Unknown ids still add the length of the default SpeedSegment(1, 1000). If the sum is 0
        // or less, for example from a negative input or int overflow, the input is returned
        // unchanged.
        int value = duration + getTransitionConfig(transitionId).getLength();
        return value > 0 ? value : duration;
    }

    /**
     * 获取转场的配置
     *
     * @param transitionId
     * @return
     */
    public static SpeedSegment getTransitionConfig(int transitionId) {
        SpeedSegment ss;
        if (transitionId == 1) {
            ss = new SpeedSegment(6, 500);
        } else if (transitionId == 2) {
            ss = new SpeedSegment(0.5f, 1000);
        } else {
            ss = new SpeedSegment(1, 1000);
        }
        return ss;
    }

    /**
     * 检查时长是否满足转场的要求
     *
     * @param transitionId
     * @param duration
     * @return
     */
    public static boolean hasEnoughDuration(int transitionId, int duration) {
        // Id 1 needs at least 3000 and id 2 at least 1000; for example, id 1 with 2999 gives
        // false. Any other id is always rejected.
        boolean validate = false;
        if (transitionId == 1) {
            validate = duration >= 3000;
        } else if (transitionId == 2) {
            validate = duration >= 1000;
        }
        return validate;
    }
}
