/*
 * Keeps a single RtcEngine for the process, behind a lazily created singleton, and forwards its
 * events to any number of registered EngineListener objects. initEngine creates the engine once
 * for each app id. It must run before joinChannel, leaveChannel, mute, speaker or audio calls take
 * effect; until then those calls do nothing. The engine reports events to the shared eventHandler,
 * which calls super and then passes each event to every non-null listener, in the order they were
 * registered.
 */
package com.elnenor.socialitylib.chat.voice;

import android.content.Context;
import android.text.TextUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceEngineManager {

    private RtcEngine rtcEngine;
    private String appId;
    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile VoiceEngineManager instance;
    private CopyOnWriteArrayList<EngineListener> listeners;

    private VoiceEngineManager() {
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static VoiceEngineManager getInstance() {
        if (instance == null) {
            synchronized (VoiceEngineManager.class) {
                if (instance == null) {
                    instance = new VoiceEngineManager();
                }
            }
        }
        return instance;
    }

    //添加
    public void addListener(EngineListener listener) {
        // The listener list is always set by the constructor. Adding the same listener twice makes
        // it receive every event twice, and each remove call takes out only one of those entries.
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    //移除
    public void removeListener(EngineListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }


    public void initEngine(Context context, String appId) {
        // Returns early for a null context, an empty appId, or an engine that already exists for
        // the same appId. For example, initEngine(ctx, "a") twice creates one engine, and a later
        // initEngine(ctx, "b") creates another one and replaces the field.
        if (context == null || TextUtils.isEmpty(appId) || (rtcEngine != null && appId.equals(this.appId))) {
            return;
        }
        try {
            // The application context is used so that the long-lived singleton does not keep a
            // caller's Activity alive.
            rtcEngine = RtcEngine.create(context.getApplicationContext(), appId, eventHandler);
            // appId is stored only after create succeeds, so if create throws, a later call with
            // the same appId tries again instead of being skipped.
            this.appId = appId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without an engine, that is before initEngine or after a failed create, this and the control
     * methods below do nothing.
     */
    public void joinChannel(String channelName, String token) {
        if (rtcEngine != null) {
            rtcEngine.joinChannel(channelName, token, null, 0);
        }
    }

    public void leaveChannel() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    public void muteLocalAudio(boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(mute);
        }
    }

    public void setSpeakerphoneEnabled(boolean enabled) {
        if (rtcEngine != null) {
            rtcEngine.setEnableSpeakerphone(enabled);
        }
    }

    public void enableAudio() {
        if (rtcEngine != null) {
            rtcEngine.enableAudio();
            // After audio is enabled, the default route is set away from the speakerphone;
            // setSpeakerphoneEnabled can switch it later.
            rtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
        }
    }

    //EngineListener,用来将RtcEngine的回调转发出去
    public interface EngineListener {
        void onError2(int error);

        void onUserOffline2(int uid, int reason);

        void onUserJoined2(int uid, int elapsed);

        void onJoinChannelSuccess2(String channel, int uid, int elapsed);

        void onNetworkQuality2(int uid, int txQuality, int rxQuality);

        /**
         * The RtcStats that the engine reports on leaving are not passed on to listeners.
         */
        void onLeaveChannel2();
    }

    /**
     * This handler is passed to RtcEngine.create, so every engine this class creates reports to
     * this single instance.
     */
    private IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            // Listeners may add or remove themselves from inside these callbacks, because each
            // callback iterates over the copy that the list hands out.
            for (EngineListener listener : listeners) {
                if (listener != null) {
                    listener.onJoinChannelSuccess2(channel, uid, elapsed);
                }
            }
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            super.onUserOffline(uid, reason);
            for (EngineListener listener : listeners) {
                if (listener != null) {
                    listener.onUserOffline2(uid, reason);
                }
            }
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            for (EngineListener listener : listeners) {
                if (listener != null) {
                    listener.onUserJoined2(uid, elapsed);
                }
            }
        }

        @Override
        public void onNetworkQuality(int uid, final int txQuality, final int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            for (EngineListener listener : listeners) {
                if (listener != null) {
                    listener.onNetworkQuality2(uid, txQuality, rxQuality);
                }
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            for (EngineListener listener : listeners) {
                if (listener != null) {
                    listener.onLeaveChannel2();
                }
            }
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            for (EngineListener listener : listeners) {
                if (listener != null) {
                    listener.onError2(err);
                }
            }
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            // Remote audio stats reach only the base handler and are not forwarded to any
            // listener.
            super.onRemoteAudioStats(stats);
        }
    };
}
