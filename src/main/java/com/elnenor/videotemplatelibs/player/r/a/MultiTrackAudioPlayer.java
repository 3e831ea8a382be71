/*
 * Keeps one AudioTrackPlayer per audio track index, created on first request by getPlayer, and
 * releases them all together. Its own FrameOutput methods only log, and getTimestamp always
 * returns -1, so callers drive each per-track player directly.
 */
package com.elnenor.videotemplatelibs.player.r.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.videotemplatelibs.player.AVPluginPlayer;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 按音轨序号管理多个AudioTrackPlayer，自身的输出接口只是空壳
 */
public class MultiTrackAudioPlayer implements AVPluginPlayer.FrameOutput {
    /**
     * Keyed by audio index and accessed only in the synchronized getPlayer and release.
     */
    private final Map<Integer, AudioTrackPlayer> trackPlayers = new HashMap<>();

    @Override
    public void queueFrame(@Nullable Frame frame) {
        DebugLog.logDefault("不用MultiAudioTrackDecoderProxy，不要调用这个 onPlayAudio，这只是空壳");
    }

    @Override
    public void setTimestamp(int ts) {
        DebugLog.logDefault("不用MultiAudioTrackDecoderProxy，不要调用这个 seek，这只是空壳");
    }

    @Override
    public void setFrame(Frame size) {
        DebugLog.logDefault("不用MultiAudioTrackDecoderProxy，不要调用这个 onDecodePrepared，这只是空壳");
    }

    @NonNull
    public synchronized AudioTrackPlayer getPlayer(int audioIndex) {
        // A missing index gets a new player, stored so later calls with the same index return the
        // same instance.
        if (trackPlayers.get(audioIndex) == null) {
            AudioTrackPlayer player = new AudioTrackPlayer();
            trackPlayers.put(audioIndex, player);
            return player;
        }
        return trackPlayers.get(audioIndex);
    }

    @Override
    public void pause() {
        DebugLog.logDefault("不用MultiAudioTrackDecoderProxy，不要调用这个 pause，这只是空壳");
    }

    @Override
    public synchronized void release() {
        // Each player frees its AudioTrack before the map is cleared, so a later getPlayer builds
        // fresh players.
        for (AudioTrackPlayer player : trackPlayers.values()) {
            player.release();
        }
        trackPlayers.clear();
    }

    @Override
    public int getTimestamp() {
        return -1;
    }
}
