// Stand-in for the Agora RTC voice SDK (io.agora.rtc): the native engine cannot load here; this one joins and leaves channels locally and reports it (engines of this process in one channel see each other join, leave and mute), carrying no audio; its speakerphone is the device's.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RtcEngine {
    /** The engines in each channel, in this process: each one sees the others join and leave, as the service reports remote users. */
    private static final java.util.Map<String, java.util.Map<RtcEngine, Integer>> CHANNELS = new java.util.HashMap<>();
    private final IRtcEngineEventHandler handler;
    private final android.media.AudioManager audio;
    private int uid;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private long joinedAt;
    private boolean muted;
    private boolean speakerphone;
    private boolean audioEnabled;

    private RtcEngine(Context context, IRtcEngineEventHandler handler) {
        this.handler = handler;
        this.audio = (android.media.AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("context and appId are required");
        }
        return new RtcEngine(context, handler);
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) return -2;
        channel = channelName;
        joinedAt = System.currentTimeMillis();
        final int uid = optionalUid != 0 ? optionalUid : (int) (Math.random() * Integer.MAX_VALUE) + 1;
        final String joined = channelName;
        this.uid = uid;
        if (handler != null) main.post(() -> handler.onJoinChannelSuccess(joined, uid, 0));
        synchronized (CHANNELS) {
            java.util.Map<RtcEngine, Integer> members = CHANNELS.computeIfAbsent(channelName, k -> new java.util.LinkedHashMap<>());
            for (java.util.Map.Entry<RtcEngine, Integer> other : members.entrySet()) {
                final RtcEngine peer = other.getKey();
                final int peerUid = other.getValue();
                if (peer.handler != null) main.post(() -> peer.handler.onUserJoined(uid, 0));
                if (handler != null) main.post(() -> handler.onUserJoined(peerUid, 0));
            }
            members.put(this, uid);
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        synchronized (CHANNELS) {
            java.util.Map<RtcEngine, Integer> members = CHANNELS.get(channel);
            if (members != null) {
                members.remove(this);
                final int left = uid;
                for (final RtcEngine peer : members.keySet()) {
                    if (peer.handler != null) main.post(() -> peer.handler.onUserOffline(left, 0));
                }
                if (members.isEmpty()) CHANNELS.remove(channel);
            }
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        if (handler != null) main.post(() -> handler.onLeaveChannel(stats));
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        this.muted = muted;
        synchronized (CHANNELS) { // the others in the channel hear that it is muted
            for (final RtcEngine peer : channel == null ? java.util.Collections.<RtcEngine>emptySet() : CHANNELS.get(channel).keySet()) {
                if (peer != this && peer.handler != null) main.post(() -> peer.handler.onUserMuteAudio(uid, muted));
            }
        }
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        this.speakerphone = enabled;
        audio.setSpeakerphoneOn(enabled); // the device plays the call on its speaker
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }
}
