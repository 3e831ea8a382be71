/*
 * Combines a main image effect and a list of styled child effects into one layer that shares a
 * single time slot. Setting the start or end time, updating and resetting are each forwarded to
 * the main effect and to every child, so all members play against the same slot. The group's
 * length is the longest among its own keyframes and its members.
 */
package cn.garmevio.character.special_effect.info;

import android.content.Context;

import java.util.ArrayList;

public class GroupEffectInfo extends EffectInfo {
    public ArrayList<StyledEffectInfo> children;
    public ImageEffectInfo mainEffect;
    public int playMode = 0;
    ArrayList<TextEffectInfo> textItems = new ArrayList<>();
    private boolean finished = false;

    public GroupEffectInfo() {
        loopMode = 0;//组合都不做循环
        // Display mode 0 makes the base update and clearTransform act on the group only when it
        // has its own keyframes, though update still forwards to the members.
        displayMode = 0;
    }

    private boolean hasRepeat(ImageEffectInfo imageInfo) {
        return imageInfo != null && (imageInfo.dirty || imageInfo.cached);
    }

    @Override
    public boolean isActive() {
        // Play mode 1 counts as active regardless of alpha. Otherwise a hidden group is inactive,
        // and a visible one is active only if some child is; the main effect is not checked.
        if (playMode == 1) {
            return true;
        }
        if (alpha == 0) {
            return false;
        }
        if (children != null) {
            for (StyledEffectInfo info : this.children) {
                if (info.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public long computeTotalTime(Context context) {
        // Takes the maximum, so own keyframes of 2000 ms, a main effect of 3000 ms and children of
        // 1000 and 4000 ms give 4000.
        long duration = this.computeDuration(context);
        if (mainEffect != null) {
            long subDuration = mainEffect.computeTotalTime(context);
            if (duration <= subDuration) {
                duration = subDuration;
            }
        }
        if (children != null) {
            for (StyledEffectInfo info : this.children) {
                long subDuration = info.computeTotalTime(context);
                if (duration > subDuration) {
                    continue;
                }
                duration = subDuration;
            }
        }
        return duration;
    }


    @Override
    public void reset() {
        // Resets every member and clears the text items and the finished flag. Unlike the base
        // reset, it leaves the group's own keyframe list and load flag as they are.
        if (mainEffect != null) {
            mainEffect.reset();
        }
        if (children != null) {
            for (StyledEffectInfo info : this.children) {
                info.reset();
            }
        }
        finished = false;
        textItems.clear();
    }


    @Override
    public void update(Context context, long timeMills, int width, int height) {
        // The group's own transform is computed first, then each child's, then the main effect's,
        // all from the same global time.
        super.update(context, timeMills, width, height);
        if (children != null) {
            for (StyledEffectInfo info : this.children) {
                info.update(context, timeMills, width, height);
            }
        }
        if (mainEffect != null) {
            mainEffect.update(context, timeMills, width, height);
        }
    }

    @Override
    public void setEndTime(long endTime) {
        super.setEndTime(endTime);
        if (children != null) {
            for (StyledEffectInfo info : this.children) {
                info.setEndTime(endTime);
            }
        }
        if (mainEffect != null) {
            mainEffect.setEndTime(endTime);
        }
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        if (children != null) {
            for (StyledEffectInfo info : this.children) {
                info.setStartTime(startTime);
            }
        }
        if (mainEffect != null) {
            mainEffect.setStartTime(startTime);
        }
    }

    public boolean hasRepeatingChild() {
        // Checks the main effect first, then the background of each text child, and stops at the
        // first one whose dirty or cached flag is set.
        boolean hasDirty = hasRepeat(mainEffect);
        if (!hasDirty && children != null) {
            for (StyledEffectInfo child : children) {
                if (child instanceof TextEffectInfo) {
                    hasDirty = hasRepeat(((TextEffectInfo) child).backgroundInfo);
                    if (hasDirty) {
                        break;
                    }
                }
            }
        }
        return hasDirty;
    }
}
