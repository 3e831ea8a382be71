/*
 * Manages one AudioTrack2 controller per audio track of a multi-track source, kept in the
 * inherited players map keyed by track index. openSource destroys and drops controllers whose
 * index no longer exists in the new data. getPlayer supplies the per-track data for an index.
 * onDestroy destroys every controller, while release only rewinds them and keeps them for reuse.
 * Each method locks the source.
 */
package app.media.audio.track;

import android.content.Context;

import com.elnenor.videotemplatelibs.player.r.b.AbstractMultiPlayer;
import com.elnenor.videotemplatelibs.player.control.SinglePlayerController;
import com.elnenor.videotemplatelibs.player.entry.SingleAudioTrackData;
import com.elnenor.videotemplatelibs.player.port.VideoResult;
import com.elnenor.videotemplatelibs.utils.DebugLog;
import com.elnenor.videotemplatelibs.v3.data.MultiAudioTrackDataV3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AudioTrackSource extends AbstractMultiPlayer<SingleAudioTrackData, MultiAudioTrackDataV3> {
    @Override
    public synchronized SinglePlayerController<SingleAudioTrackData> createController(Context context) {
        // The parameter is not used; the controller is built with the source's own context field.
        return new AudioTrack2(this.context);
    }

    @Override
    public synchronized int countPlayers(MultiAudioTrackDataV3 data) {
        return data != null && data.getSingleAudioTrackData() != null ? data.getSingleAudioTrackData().size() : 0;
    }

    @Override
    public synchronized VideoResult openSource(MultiAudioTrackDataV3 data, int maxVClips) {
        if (data != null) {
            List<Integer> usedTracks = new ArrayList<>();
            if (data.getSingleAudioTrackData() != null) {
                for (int i = 0; i < data.getSingleAudioTrackData().size(); i++) {
                    usedTracks.add(i);
                }
            }
            Iterator<Map.Entry<Integer, SinglePlayerController<SingleAudioTrackData>>> iterator = players.entrySet().iterator();
            int count = 0;
            while (iterator.hasNext()) {
                Map.Entry<Integer, SinglePlayerController<SingleAudioTrackData>> entry = iterator.next();
                if (!usedTracks.contains(entry.getKey())) {
                    count++;
                    if (entry.getValue() != null)
                        entry.getValue().onDestroy();
                    // Removing through the iterator allows deletion while the map is being
                    // traversed.
                    iterator.remove();
                }
            }
            // Example: with players 0 to 2 and two tracks now, key 2 is destroyed, removed and
            // logged with count 1.
            if (count > 0)
                DebugLog.logDefault("A 删除无用轨道 count: " + count);
        }
        return null;
    }

    @Override
    public synchronized SingleAudioTrackData getPlayer(MultiAudioTrackDataV3 data, int index) {
        // An index equal to or past the track count, or missing or empty data, yields null.
        if (data != null && data.getSingleAudioTrackData() != null && data.getSingleAudioTrackData().size() != 0 && index < data.getSingleAudioTrackData().size()) {
            return data.getSingleAudioTrackData().get(index);
        }
        return null;
    }

    @Override
    public synchronized void onDestroy() {
        for (SinglePlayerController<SingleAudioTrackData> player : players.values()) {
            player.onDestroy();
        }
        players.clear();
    }

    @Override
    public synchronized void release() {
        for (SinglePlayerController<SingleAudioTrackData> player : players.values()) {
            // Each player is rewound, not destroyed, so the map keeps its entries.
            player.reset();
        }
    }
}
