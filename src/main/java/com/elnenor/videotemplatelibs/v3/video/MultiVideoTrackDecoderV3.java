/*
 * Keeps one VideoTrackDecoder per track of a multi-track video source, in the inherited players
 * map keyed by track index. createController() builds a decoder set up for the chosen DecoderMode
 * and, when sharing is on, for a shared EGL context. countPlayers() and getPlayer() read the track
 * list, while openSource() removes players whose index no longer exists. onDestroy() destroys and
 * drops every player, whereas release() only resets them and keeps them in the map.
 */
package com.elnenor.videotemplatelibs.v3.video;

import android.content.Context;
import android.opengl.EGLContext;

import com.elnenor.videotemplatelibs.player.r.b.AbstractMultiPlayerCompat;
import com.elnenor.videotemplatelibs.player.control.ResettablePlayer;
import com.elnenor.videotemplatelibs.player.port.AudioResult;
import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.v3.data.video.MultiVideoTrackDataV3;
import com.elnenor.videotemplatelibs.v3.data.video.SourceDataV3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class MultiVideoTrackDecoderV3 extends AbstractMultiPlayerCompat<SourceDataV3, MultiVideoTrackDataV3> {

    private DecoderMode decoderMode;

    public enum DecoderMode {
        SAVE_MODE_HARDWARE, SAVE_MODE_SOFTWARE, NORMAL_MODE_SOFTWARE, NORMAL_MODE_HARDWARE
    }

    private boolean shareEglContext;

    private AtomicReference<EGLContext> sharedEglContext;

    @Override
    public synchronized ResettablePlayer<SourceDataV3> createController(Context context) {
        VideoTrackDecoder player = new VideoTrackDecoder(this.context, isShareEglContext());
        if (this.decoderMode == DecoderMode.SAVE_MODE_HARDWARE) {
            player.setSaveHardwareMode();
        } else if (this.decoderMode == DecoderMode.SAVE_MODE_SOFTWARE) {
            player.setSaveSoftwareMode();
        } else if (this.decoderMode == DecoderMode.NORMAL_MODE_SOFTWARE) {
            player.setNormalSoftwareMode();
        } else {
            player.setNormalHardwareMode();
        }
        if (shareEglContext) {
            if (sharedEglContext != null) {
                synchronized (sharedEglContext) {
                    player.shareEglContext(sharedEglContext);
                }
            }
        }
        return player;
    }

    @Override
    public synchronized int countPlayers(MultiVideoTrackDataV3 videoTrackData) {
        return videoTrackData != null && videoTrackData.getSingleVideoTrackData() != null ?
            videoTrackData.getSingleVideoTrackData().size() : 0;
    }

    public boolean isShareEglContext() {
        return shareEglContext;
    }

    @Override
    public synchronized AudioResult openSource(MultiVideoTrackDataV3 videoTrackData, int index) {
        if (null != videoTrackData) {
            List<Integer> videoSourceIndexs = new ArrayList<>();
            int count = 0;
            if (null != videoTrackData.getSingleVideoTrackData()) {
                for (int i = 0; i < videoTrackData.getSingleVideoTrackData().size(); i++) {
                    videoSourceIndexs.add(i);
                }
            }
            // Removal goes through the iterator so the map can be changed while it is being
            // walked.
            Iterator<Map.Entry<Integer, ResettablePlayer<SourceDataV3>>> iterator = players.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, ResettablePlayer<SourceDataV3>> next = iterator.next();
                if (!videoSourceIndexs.contains(next.getKey())) {
                    count++;
                    if (next.getValue() != null) {
                        next.getValue().onDestroy();
                    }
                    iterator.remove();
                }
            }
            if (count > 0) {
                DebugLog.logDefault("V 删除无用轨道 count: " + count);
            }
        }
        return null;
    }

    @Override
    public synchronized SourceDataV3 getPlayer(MultiVideoTrackDataV3 videoTrackData, int index) {
        if (videoTrackData != null && videoTrackData.getSingleVideoTrackData() != null &&
            videoTrackData.getSingleVideoTrackData().size() != 0 && index < videoTrackData.getSingleVideoTrackData().size()) {
            return videoTrackData.getSingleVideoTrackData().get(index);
        }
        return null;
    }

    @Override
    public synchronized void onDestroy() {
        for (ResettablePlayer<SourceDataV3> player : players.values()) {
            player.onDestroy();
        }
        players.clear();
    }

    @Override
    public synchronized void release() {
        for (ResettablePlayer<SourceDataV3> player : players.values()) {
            player.reset();
        }
    }
}
