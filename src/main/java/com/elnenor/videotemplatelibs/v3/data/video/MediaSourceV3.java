/*
 * Describes one video source item: the Image it plays, transitions at both ends, loop, speed and
 * null-video flags, and an id that is fixed for each instance. Media info is looked up lazily from
 * AVInfoCache by the image's source path. getClipDuration uses that info when the image gives no
 * positive clip length.
 */
package com.elnenor.videotemplatelibs.v3.data.video;

import com.elnenor.media.AVInfo;
import com.elnenor.videotemplatelibs.player.AVInfoCache;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;

import java.io.Serializable;
import java.util.UUID;

public class MediaSourceV3 implements Serializable {
    private static final long serialVersionUID = 1466243112882955629L;
    /**
     * Generated once per instance and final, with no setter; deserialization restores the stored
     * value.
     */
    private final String uuid = UUID.randomUUID().toString();
    private volatile AVInfo avInfo;

    private Object ref;
    private int startTransitionId;
    private int startTransitionDuration;
    private int endTransitionId;
    private int endTransitionDuration;
    private boolean isLoop = false;
    private boolean isNullVideo = false;
    private float speedRate = 1.0f;

    private Image src;
    /**
     * The first call fetches from AVInfoCache with src's path and later calls reuse the result;
     * src must be set before the first call.
     */
    public synchronized AVInfo getAvInfo() {
        if (avInfo == null) {
            avInfo = AVInfoCache.getAvInfo(src.getSourcePath());
        }
        return avInfo;
    }

    public int getClipDuration() {
        // A positive clip duration on src wins; otherwise the media length minus the start is
        // used, so duration 12000 and start 2000 give 10000; no src gives 0.
        return src != null ? src.getClipDuration() > 0 ? src.getClipDuration() : (getAvInfo().duration - src.getStart()) : 0;
    }

    public int getEndTransitionDuration() {
        return endTransitionDuration;
    }

    public int getEndTransitionId() {
        return endTransitionId;
    }

    public Object getRef() {
        return ref;
    }

    public float getSpeedRate() {
        return speedRate;
    }

    public Image getSrc() {
        return src;
    }

    public int getStartTransitionDuration() {
        return startTransitionDuration;
    }

    public int getStartTransitionId() {
        return startTransitionId;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public boolean isNullVideo() {
        return isNullVideo;
    }

    public void setAvInfo(AVInfo avInfo) {
        this.avInfo = avInfo;
    }

    public void setEndTransitionDuration(int endTransitionDuration) {
        this.endTransitionDuration = endTransitionDuration;
    }

    public void setEndTransitionId(int endTransitionId) {
        this.endTransitionId = endTransitionId;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public void setNullVideo(boolean value) {
        isNullVideo = value;
    }

    public void setRef(Object ref) {
        this.ref = ref;
    }

    public void setSpeedRate(float speedRate) {
        this.speedRate = speedRate;
    }

    public void setSrc(Image src) {
        this.src = src;
    }

    public void setStartTransitionDuration(int startTransitionDuration) {
        this.startTransitionDuration = startTransitionDuration;
    }

    public void setStartTransitionId(int startTransitionId) {
        this.startTransitionId = startTransitionId;
    }


}
