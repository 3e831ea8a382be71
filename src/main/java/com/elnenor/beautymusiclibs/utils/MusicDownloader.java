package com.elnenor.beautymusiclibs.utils;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.j.PlaybackCallback;

import java.io.File;

/**
 * Brings a music row's file to the device and reports to the row's playback callback. Hosts
 * subclass it (resource download); {@link DefaultDownloader} serves files that are already local.
 */
public abstract class MusicDownloader {
    private MusicAdapter adapter;
    private final int position;
    private PlaybackCallback callback;

    public MusicDownloader(MusicAdapter adapter, int position, PlaybackCallback callback) {
        this.adapter = adapter;
        this.position = position;
        this.callback = callback;
    }

    public abstract MusicDownloader start();

    public MusicAdapter getAdapter() {
        return adapter;
    }

    public int getPosition() {
        return position;
    }

    public PlaybackCallback getCallback() {
        return callback;
    }

    public void release() {
        adapter = null;
        callback = null;
    }

    /** Plays a row whose file is on the device: ready, source set, start. Other rows are left. */
    public static class DefaultDownloader extends MusicDownloader {
        public DefaultDownloader(MusicAdapter adapter, int position, PlaybackCallback callback) {
            super(adapter, position, callback);
        }

        @Override
        public MusicDownloader start() {
            MusicAdapter a = getAdapter();
            PlaybackCallback cb = getCallback();
            if (a != null && cb != null && a.getFilePath() != null && new File(a.getFilePath()).exists()) {
                cb.onAdapterReady(a);
                cb.onSourceSet(a.getFilePath());
                cb.onProgress(100);
                cb.onStart();
            }
            return this;
        }
    }
}
