/*
 * Describes one serializable audio item of a template: source path, clip window, fades, volume,
 * speed, loop and silence flags, start and end transitions, and links to neighbouring items
 * through next and prev. AudioFragmentSceneV3.setSource copies most of these values into a decoder
 * config. The uuid comes from the caller or is randomly generated.
 */
package com.elnenor.videotemplatelibs.v3.data;

import com.elnenor.media.AVInfo;

import java.io.Serializable;
import java.util.UUID;

public class AudioInfoV3 implements Serializable {

    /**
     * Only setNext writes this, giving the following item this index plus one.
     */
    private int index;

    private static final long serialVersionUID = -5852527378384115318L;

    private String uuid;
    private String path;

    private float volume = 1;

    private int clipStart;
    /**
     * Stays -1 until set; setSource in AudioFragmentSceneV3 copies it unchanged into the decode
     * duration, so an unset value arrives there as -1.
     */
    private int clipDuration = -1;

    private int fadeOutDuration;
    private int fadeInDuration;

    private boolean isLoop;
    private boolean isNullAudio = false;

    private float speedRate = 1.0f;


    private int startTransitionId;
    private int startTransitionDuration;

    private int endTransitionId;
    private int endTransitionDuration;

    private int startTime;

    private int fragmentCount;

    /**
     * Transient, so after deserialization it is null until setAvInfo is called again.
     */
    private transient AVInfo avInfo;

    /**
     * Neighbours in a two-way chain; setNext and setPrev are separate calls, so linking in both
     * directions needs both.
     */
    private AudioInfoV3 next;
    private AudioInfoV3 prev;

    /**
     * Stays -1 until setSceneTime is called.
     */
    private int sceneTime = -1; //本Audio所在的scene起始时刻;

    public AudioInfoV3(String uuid) {
        this.uuid = uuid;
    }

    public AudioInfoV3() {
        this.uuid = UUID.randomUUID().toString();
    }

    public AVInfo getAvInfo() {
        return avInfo;
    }

    public int getClipDuration() {
        return clipDuration;
    }

    public int getClipStart() {
        return clipStart;
    }

    public int getEndTransitionDuration() {
        return endTransitionDuration;
    }

    public int getEndTransitionId() {
        return endTransitionId;
    }

    public int getFadeInDuration() {
        return fadeInDuration;
    }

    public int getFadeOutDuration() {
        return fadeOutDuration;
    }

    public int getFragmentCount() {
        return fragmentCount;
    }

    public AudioInfoV3 getNext() {
        return next;
    }

    public String getPath() {
        // For null audio a fixed non-empty text is returned instead of the stored path, so an
        // empty-path check still treats the item as having a source.
        return isNullAudio ? "empty" : path;
    }

    public AudioInfoV3 getPrev() {
        return prev;
    }

    public int getSceneTime() {
        return sceneTime;
    }

    public float getSpeedRate() {
        return speedRate;
    }

    public int getStartTime() {
        return startTime;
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

    public float getVolume() {
        return volume;
    }

    public void setVideo(boolean isVideo){

    }

    public boolean isLoop() {
        return isLoop;
    }

    public boolean isNullAudio() {
        return isNullAudio;
    }

    public void setAvInfo(AVInfo avInfo) {
        this.avInfo = avInfo;
    }

    public void setClipDuration(int clipDuration) {
        this.clipDuration = clipDuration;
    }

    public void setClipStart(int clipStart) {
        this.clipStart = clipStart;
    }

    public void setEndTransitionDuration(int endTransitionDuration) {
        this.endTransitionDuration = endTransitionDuration;
    }

    public void setEndTransitionId(int endTransitionId) {
        this.endTransitionId = endTransitionId;
    }

    public void setFadeInDuration(int fadeInDuration) {
        this.fadeInDuration = fadeInDuration;
    }

    public void setFadeOutDuration(int fadeOutDuration) {
        this.fadeOutDuration = fadeOutDuration;
    }

    public void setFragmentCount(int fragmentCount) {
        this.fragmentCount = fragmentCount;
    }

    public void setLoop(boolean loop) {
        this.isLoop = loop;
    }

    public void setNext(AudioInfoV3 next) {
        // Writes into the given item, so next must not be null, and this item's index should be
        // final before linking because it is copied plus one.
        next.index = index + 1;
        this.next = next;
    }

    public void setNullAudio(boolean nullAudio) {
        this.isNullAudio = nullAudio;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPrev(AudioInfoV3 prev) {
        this.prev = prev;
    }

    public void setSceneTime(int sceneTime) {
        this.sceneTime = sceneTime;
    }

    public void setSpeedRate(float speedRate) {
        this.speedRate = speedRate;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStartTransitionDuration(int startTransitionDuration) {
        this.startTransitionDuration = startTransitionDuration;
    }

    public void setStartTransitionId(int startTransitionId) {
        this.startTransitionId = startTransitionId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVolume(float volume) {
        // Clamps to 0..1: 1.5 becomes 1 and -0.2 becomes 0.
        volume = Math.min(1, Math.max(0, volume));
        this.volume = volume;
    }

}
