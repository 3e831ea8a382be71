/*
 * Holds the timing, transform and keyframe data for one effect layer, and turns a playback time
 * into transform values. update maps a global time in milliseconds to a local animation time
 * inside the startTime to endTime slot. It then either applies a keyframe, with keyframes taken as
 * 40 ms apart, or passes the time to the subclass's applyImageFrame. Keyframes are loaded lazily
 * through EffectCache on first use and kept until reset, and subclasses report the animation
 * length through computeTotalTime.
 */
package cn.garmevio.character.special_effect.info;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import cn.garmevio.character.special_effect.render.EffectCache;
import cn.garmevio.character.videotext.Keyframe;

import java.io.File;
import java.util.ArrayList;

public abstract class EffectInfo {
    public String resourceTag;
    public String folderPath;
    public String fileName;
    public int displayMode;
    public int defaultDuration = 1000 * 3;
    /**
     * Computed once at construction from the initial defaultDuration, so it is 3000 / 40 = 75, and
     * later changes to defaultDuration do not update it. applyFrame uses it as the index of the
     * reference keyframe.
     */
    public int frameStep = defaultDuration / 40;
    public RectF bounds;
    public float zoom = 2;

    protected long startTime;
    protected long endTime;
    protected long currentTime;

    public ArrayList<Keyframe> frames = new ArrayList<>();
    public int layerIndex;

    public float scaleX = 1f;
    public float scaleY = 1f;
    public float rotation = 0;
    public float offsetX = 0;
    public float offsetY = 0;
    public int alpha = 255;
    public float originX;
    public float originY;
    public float pivotX;
    public float pivotY;
    public int loopMode = 0;//0 不循环，1 循环

    /**
     * True while a load attempt is still allowed; loadFrames clears it after one attempt and reset
     * sets it again.
     */
    private boolean framesLoaded = true;


    /**
     * Picks keyframe currentTime / 40, so 1000 ms gives index 25, and copies its scale, rotation
     * and alpha into the fields. The offsets are measured against keyframe frameStep and
     * multiplied by the given factors, which update passes as the view width and height.
     */
    protected void applyFrame(Context context, long currentTime, float scaleX, float scaleY) {
        int from = (int) (currentTime / 40);
        ArrayList<Keyframe> frames = loadFrames(context);
        int frameCount = frames.size();
        Keyframe fromFrame = null;
        Keyframe toFrame = null;
        if (from >= 0 && from < frameCount) {
            fromFrame = frames.get(from);
        } else {
            // Outside the list the layer is hidden, unless the list is too short to hold the
            // reference frame; in that case the branch below sets alpha back to 255.
            alpha = 0;
        }
        if (frameStep < frameCount) {
            toFrame = frames.get(frameStep);
        }

        if (toFrame != null) {
            if (fromFrame != null) {
                //相对第 frameStep 帧的位移
                this.offsetX = (fromFrame.x - toFrame.x) * scaleX;
                this.offsetY = (fromFrame.y - toFrame.y) * scaleY;
                this.scaleX = fromFrame.scaleX;
                this.scaleY = fromFrame.scaleY;
                this.rotation = fromFrame.rotation;
                this.alpha = fromFrame.alpha;
            }
        } else {
            this.alpha = 255;
        }
    }

    public long getDuration() {
        long result = endTime - startTime;
        if (result <= 0) result = 0;
        return result;
    }

    public long getCurrentTime() {
        return currentTime;
    }


    public long computeDuration(Context context) {
        long duration = 0;
        ArrayList<Keyframe> frames = this.loadFrames(context);
        if (frames != null) {
            // Counts keyframes at 25 per second and truncates, so 50 frames give 2000 ms, and an
            // empty or null list gives 0.
            int frameDuration = (int) ((1.0f * frames.size() / 25.0f) * 1000);
            duration += frameDuration;
        }
        return duration;
    }

    protected ArrayList<Keyframe> loadFrames(Context context) {
        // Loads at most once between resets, and only when the list is empty. The flag is cleared
        // even if fileName is empty or the load yields nothing, so the lookup is not retried on
        // every frame.
        if (framesLoaded && (frames == null || frames.size() == 0)) {
            if (!TextUtils.isEmpty(fileName)) {
                frames = EffectCache.getInstance().load(context, folderPath + File.separator + fileName);
            }
            framesLoaded = false;
        }
        return frames;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }


    protected boolean hasContent(Context context) {
        if (hasFrames(context)) {
            return true;
        }
        if (hasOwnFrames()) {
            return true;
        }
        return false;
    }

    protected boolean hasOwnFrames() {
        return false;
    }

    protected boolean hasFrames(Context context) {
        ArrayList<Keyframe> list = loadFrames(context);
        return list != null && !list.isEmpty();
    }

    public ArrayList<Keyframe> getFrames(Context context) {
        return loadFrames(context);
    }

    public void reset() {
        // Dropping the list and re-arming the flag makes the next loadFrames read the file again.
        frames = null;
        framesLoaded = true;
    }


    public void clearTransform(Context context) {
        if (displayMode == 0 && !hasContent(context)) {
            return;
        }
        alpha = 0;
        scaleX = 1f;
        scaleY = 1f;
        rotation = 0;
        offsetX = 0;
        offsetY = 0;
    }

    public void update(Context context, long timeMills, int width, int height) {
        if (displayMode != 0 || hasContent(context)) {
            long duration = getDuration();
            currentTime = timeMills;
            if (timeMills < startTime || timeMills > endTime) {
                currentTime = 0;
            }
            long framesDuration = this.computeTotalTime(context);
            // A non-looping animation longer than its slot is sped up to fit. With start 0, end
            // 2000 and a 4000 ms animation, time 1000 maps to 2000.
            if (duration > 0 && framesDuration > duration && loopMode == 0) {
                currentTime = (int) (startTime + ((timeMills - startTime) * framesDuration) / duration);
            }
            // Spare slot time left after the animation ends, passed to applyImageFrame as its tail
            // time; it is 0 when the animation fills the slot.
            long keyframe = getDuration() - framesDuration;
            if (keyframe <= 0) keyframe = 0;
            long floatFrame = currentTime - startTime;
            long realTimeMills = Math.min(framesDuration, 1000 * 3);
            // When the slot outlasts the animation, the first part (up to 3000 ms) plays from the
            // start, the rest is aligned to the slot's end, and the frame in between is held.
            // Example, a 5000 ms animation in a 10000 ms slot: elapsed 1000 plays 1000, elapsed
            // 5000 holds 3000, elapsed 9000 plays 4000, and 10000 or later gives 0. Looping layers
            // play the elapsed time modulo the animation length instead.
            if (duration > framesDuration) {
                if (floatFrame >= duration) {
                    realTimeMills = 0;
                } else if (loopMode == 1) {
                    realTimeMills = floatFrame % (framesDuration);
                } else if (floatFrame >= duration - (framesDuration - realTimeMills)) {
                    realTimeMills = framesDuration - (duration - floatFrame);
                } else if (floatFrame <= realTimeMills) {
                    realTimeMills = floatFrame;
                }
            } else {
                realTimeMills = floatFrame;
            }
            if (hasFrames(context)) {
                applyFrame(context, realTimeMills, width, height);
            } else {
                applyImageFrame(context, realTimeMills, keyframe, width, height);
            }
        }
    }

    public void setEndTime(long endTime) {
        if (endTime < 0) {
            endTime = 0;
        }
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        if (startTime < 0) {
            startTime = 0;
        }
        this.startTime = startTime;
    }


    /**
     * 无关键帧数据时按时间更新画面，返回是否有可绘制内容
     */
    protected boolean applyImageFrame(Context context, long frameTimeMills, long tailAlphaFrameTime, int width, int height) {
        return false;
    }


    public boolean isActive() {
        return false;
    }


    public abstract long computeTotalTime(Context context);



}
