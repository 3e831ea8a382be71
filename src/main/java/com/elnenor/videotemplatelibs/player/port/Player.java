/*
 * Joins the seven provider interfaces with fixed AVPluginPlayer types, so one object hands out
 * both decoders and six callbacks. It adds attach to a Context and release.
 */
package com.elnenor.videotemplatelibs.player.port;

import android.content.Context;

import com.elnenor.videotemplatelibs.player.AVPluginPlayer;

public interface Player
        extends LifecycleProvider<AVPluginPlayer.SurfaceSink>,
        DecoderPair<VideoDecoder, AudioDecoder>,
        ControllerProvider<AVPluginPlayer.FrameOutput>,
        TimingProvider<AVPluginPlayer.PlaybackListener>,
        SettingsProvider<AVPluginPlayer.SeekListener>,
        OutputProvider<AVPluginPlayer.ConnectionListener>,
        EventProvider<AVPluginPlayer.ErrorListener> {
    void attach(Context context);
    void release();

}
