/*
 * Fans one video source out to several decode tasks, each on its own max-priority HandlerThread,
 * when the player's video renderer is a MultiPlayerManager; otherwise it keeps a single task.
 * prepare releases the old tasks, sizes the slot list to the manager's player count and rebuilds
 * every task. Slot 0 shares the proxy's frameSource and callback, while each later slot gets its
 * own SyncedPlayerClock and a ProxyDecodeCallback that writes frames into the player directly. The
 * inherited single-task calls drive only slot 0, the ExtraTasks methods drive the other slots, and
 * setSuspended and releaseAll reach all of them; prepare and every forwarding method are
 * synchronized on the proxy.
 */
package com.elnenor.videotemplatelibs.player;

import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.elnenor.videotemplatelibs.player.control.MultiPlayerManager;
import com.elnenor.videotemplatelibs.player.port.VideoResult;
import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.player.port.ILife;
import com.elnenor.videotemplatelibs.player.port.MediaSource2;
import com.elnenor.videotemplatelibs.player.port.PlayerControl;

import java.util.LinkedList;

public class MultiVideoDecodeTaskProxy extends VideoDecodeTask implements ILife {
    /**
     * Pairs a decode thread with the task that runs on its looper; task is null from the moment
     * prepare releases it until the rebuild loop assigns a new one.
     */
    private static class TaskSlot {
        private HandlerThread decodeThread;
        private VideoDecodeTask task;
    }

    /**
     * Callback for the extra slots: it writes frames straight into the player and blanks the shown
     * frame whenever the player is busy or the latest frame or result carried an error. bindTask
     * must run before any callback fires, since player, task and playState are null until then;
     * prepare binds it right after creating the task.
     */
    private static class ProxyDecodeCallback implements DecodeCallback<VideoResult> {
        private AVPluginPlayer player;
        private SingleVideoDecodeTask task;
        /**
         * Holds the error code of the latest frame or result; each callback that receives one
         * overwrites it, and a null input resets it to 0.
         */
        private volatile AVPluginPlayer.ErrorState playState;

        public ProxyDecodeCallback() {

        }

        @Override
        public void onFrameReady(Frame frame, boolean playing) {
            boolean end;
            // A null frame counts as the end of the stream and clears the error code.
            if (frame != null) {
                long pos = frame.getTimestamp();
                end = frame.isEnd();
                playState.setErrorCode(frame.getError());
            } else {
                playState.setErrorCode(0);
                end = true;
            }

            // End frames leave the shown frame unchanged. Otherwise the frame is shown and the
            // next decode requested only when the player is idle, its action is none or play, and
            // no error was reported; any other action blanks the display.
            if (!end) {
                AVPluginPlayer.Action action = player.getAction();
                boolean started = action != AVPluginPlayer.Action.none && action != AVPluginPlayer.Action.play;
                if (player.isBusy() || started || playState.hasError()) {
                    player.setCurrentFrame(null);
                } else {
                    player.setCurrentFrame(frame);
                    task.decodeIfPlaying();
                }
            }
        }

        @Override
        public void onReplay(Frame frame) {
            if (player.isBusy() || playState.hasError()) {
                player.setCurrentFrame(null);
            } else {
                player.setCurrentFrame(frame);
            }
        }

        @Override
        public void onSeekDone(Frame frame, boolean updateFrame, int gen) {
            if (player.isBusy() || playState.hasError()) {
                player.setCurrentFrame(null);
            } else {
                player.setCurrentFrame(frame);
            }
        }

        @Override
        public void onFrameDecoded(VideoResult result) {
            AVPluginPlayer.VideoSync sync = new AVPluginPlayer.VideoSync();
            // Ready results mark the sync active and ready, not-ready ones mark it buffering and
            // paused, so the four flags always move together.
            if (result != null) {
                boolean ready = result.isReady();
                sync.setActive(ready);
                sync.setBuffering(!ready);
                sync.setPaused(!ready);
                sync.setReady(ready);
                sync.setSource(result.getFrame());

                playState.setErrorCode(result.getError());
            } else {
                playState.setErrorCode(0);
            }

            if (player.isBusy() || playState.hasError()) {
                player.setCurrentFrame(null);
            } else {
                player.setCurrentFrame(sync.getSource());
            }
        }

        /**
         * A fresh error state is created on each binding, so a rebound callback starts without an
         * error, and the player is taken from the task itself.
         */
        public void bindTask(SingleVideoDecodeTask task) {
            this.playState = new AVPluginPlayer.ErrorState();
            this.player = task.player;
            this.task = task;
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        /**
         * Release, destroy and error each blank the player's shown frame, while pause, resume and
         * stop do nothing.
         */
        @Override
        public void onReleased() {
            player.setCurrentFrame(null);
        }

        @Override
        public void onDestroy() {
            player.setCurrentFrame(null);
        }

        @Override
        public void onError() {
            player.setCurrentFrame(null);
        }

        @Override
        public void onStopped() {

        }
    }

    // Slot 0 uses the proxy's own control and callback; the other slots get their own.
    private final LinkedList<TaskSlot> decodeSlots;

    MultiVideoDecodeTaskProxy(Looper displayLooper, AVPluginPlayer player, PlayerControl control,
                              DecodeCallback<VideoResult> callback) {
        super(displayLooper, player, control, callback);
        decodeSlots = new LinkedList<>();
        // Slot 0 exists before the first prepare, so the single-task calls reach a task right
        // after construction.
        createInitialSlot();
    }

    private void createInitialSlot() {
        HandlerThread decodeThread0 = new HandlerThread("Video_decode_thread_" + 0 + (Math.random() * 1000));
        decodeThread0.setPriority(Thread.MAX_PRIORITY);
        decodeThread0.start();
        TaskSlot slot = new TaskSlot();
        slot.decodeThread = decodeThread0;
        slot.task = new SingleVideoDecodeTask(0, slot.decodeThread.getLooper(), player, frameSource, callback);
        decodeSlots.add(slot);
    }

    @Override
    public synchronized void prepare(@Nullable MediaSource2 source, int startTimeUs) {
        // Every current task is released first, but the threads stay alive so the rebuilt tasks
        // can reuse their loopers.
        for (TaskSlot slot : decodeSlots) {
            slot.task.releaseAll();
            slot.task = null;
        }

        // Without a MultiPlayerManager renderer exactly one slot is kept. With one, the count is
        // the manager's player count for this source, raised to at least 1, and the source is
        // opened at 0 before any task is built.
        int count = 1;
        if (player.getVideoRenderer() instanceof MultiPlayerManager) {
            MultiPlayerManager manager = (MultiPlayerManager) player.getVideoRenderer();
            int players = manager.countPlayers(source);
            if (players < 1) {
                players = 1;
            }

            count = players;

            manager.openSource(source, 0);
        }

        // Surplus slots are trimmed from the end and their threads quit; for example 3 slots with
        // a count of 1 removes slots 2 and 1 and keeps slot 0. Growing adds slots whose tasks stay
        // null until the loop below; after releaseAll the list is empty, so this branch recreates
        // every thread.
        if (decodeSlots.size() > count) {
            int delta = decodeSlots.size() - count;
            for (int i = 0; i < delta; i++) {
                TaskSlot slot = decodeSlots.pollLast();
                if (slot != null) {
                    slot.decodeThread.quitSafely();
                }
            }
        } else {
            int delta = count - decodeSlots.size();
            for (int i = 0; i < delta; i++) {
                HandlerThread t = new HandlerThread("Video_decode_thread_" + i + (Math.random() * 1000));
                t.setPriority(Thread.MAX_PRIORITY);
                t.start();
                TaskSlot slot = new TaskSlot();
                slot.decodeThread = t;
                decodeSlots.add(slot);
            }
        }


        // Tasks are rebuilt in slot order, so index i is both the task's stream index and the
        // manager player chosen for it below.
        for (int i = 0; i < decodeSlots.size(); i++) {
            TaskSlot slot = decodeSlots.get(i);
            VideoDecodeTask task;
            if (i == 0) {
                task = new SingleVideoDecodeTask(i, slot.decodeThread.getLooper(), player, frameSource, callback);
            } else {
                SyncedPlayerClock control = new SyncedPlayerClock();
                ProxyDecodeCallback proxyCallback = new ProxyDecodeCallback();
                SingleVideoDecodeTask t = new SingleVideoDecodeTask(i, slot.decodeThread.getLooper(), player, control, proxyCallback);
                proxyCallback.bindTask(t);
                task = t;
            }
            slot.task = task;

            // Without a manager every task prepares the same source; with one, slot i prepares the
            // manager's player i for this source.
            if (!(player.getVideoRenderer() instanceof MultiPlayerManager)) {
                task.prepare(source, startTimeUs);
            } else {
                MultiPlayerManager manager = (MultiPlayerManager) player.getVideoRenderer();
                if (manager != null) {
                    task.prepare(manager.getPlayer(source, i), startTimeUs);
                }
            }
        }
    }

    /**
     * Each ExtraTasks method skips slot 0 and any slot without a task, so it does nothing when
     * only one slot exists.
     */
    public synchronized void pauseExtraTasks() {
        for (int i = 0; i < decodeSlots.size(); i++) {
            if (i == 0) {
                continue;
            }
            TaskSlot slot = decodeSlots.get(i);
            if (slot.task == null) {
                continue;
            }
            slot.task.onPause();
        }
    }

    public synchronized void resumeExtraTasks() {
        for (int i = 0; i < decodeSlots.size(); i++) {
            if (i == 0) {
                continue;
            }
            TaskSlot slot = decodeSlots.get(i);
            if (slot.task == null) {
                continue;
            }
            // The task's frameSource is prepared before it resumes; seek, error, close and destroy
            // do the same, while pause, stop, play and start forward directly.
            slot.task.frameSource.prepare();
            slot.task.onResume();
        }
    }

    public synchronized void seekExtraTasks(int gen, int timeUs, boolean play) {
        for (int i = 0; i < decodeSlots.size(); i++) {
            if (i == 0) {
                continue;
            }
            TaskSlot slot = decodeSlots.get(i);
            if (slot.task == null) {
                continue;
            }
            slot.task.frameSource.prepare();
            slot.task.seek(gen, timeUs, play);
        }
    }

    public synchronized void prepareExtraTasks() {
        for (int i = 0; i < decodeSlots.size(); i++) {
            if (i == 0) {
                continue;
            }
            TaskSlot slot = decodeSlots.get(i);
            if (slot.task == null) {
                continue;
            }
            slot.task.requestStop();
        }
    }

    public synchronized void reportErrorToExtraTasks() {
        for (int i = 0; i < decodeSlots.size(); i++) {
            if (i == 0) {
                continue;
            }
            TaskSlot slot = decodeSlots.get(i);
            if (slot.task == null) {
                continue;
            }
            slot.task.frameSource.prepare();
            slot.task.reportError();
        }
    }

    public synchronized void playExtraTasks() {
        for (int i = 0; i < decodeSlots.size(); i++) {
            if (i == 0) {
                continue;
            }
            TaskSlot slot = decodeSlots.get(i);
            if (slot.task == null) {
                continue;
            }
            slot.task.decodeNow();
        }
    }

    public synchronized void closeExtraTasks() {
        for (int i = 0; i < decodeSlots.size(); i++) {
            if (i == 0) {
                continue;
            }
            TaskSlot slot = decodeSlots.get(i);
            if (slot.task == null) {
                continue;
            }
            slot.task.frameSource.prepare();
            slot.task.requestRelease();
        }
    }

    public synchronized void destroyExtraTasks() {
        for (int i = 0; i < decodeSlots.size(); i++) {
            if (i == 0) {
                continue;
            }
            TaskSlot slot = decodeSlots.get(i);
            if (slot.task == null) {
                continue;
            }
            slot.task.frameSource.prepare();
            slot.task.onDestroy();
        }
    }

    /**
     * Unlike the other forwarding calls, suspension reaches every slot including slot 0.
     */
    @Override
    synchronized void setSuspended(boolean suspended) {
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                continue;
            }
            slot.task.setSuspended(suspended);
        }
    }

    public synchronized void startExtraTasks() {
        for (int i = 0; i < decodeSlots.size(); i++) {
            if (i == 0) {
                continue;
            }
            TaskSlot slot = decodeSlots.get(i);
            if (slot.task == null) {
                continue;
            }
            slot.task.requestStart();
        }
    }

    // The single-task calls below only drive the first slot; nothing happens when its task is missing.
    @Override
    public synchronized void decodeNow() {
        // Each of these loops reads only the first slot and then breaks; with an empty list, as
        // after releaseAll, the call does nothing.
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                break;
            }
            slot.task.decodeNow();
            break;

        }
    }

    @Override
    public synchronized void requestRelease() {
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                break;
            }
            slot.task.frameSource.prepare();
            slot.task.requestRelease();
            break;
        }
    }

    @Override
    public synchronized void releaseAll() {
        // Every task is released, then all threads are quit and the list emptied, so the
        // single-slot calls do nothing until prepare rebuilds the slots.
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                continue;
            }
            slot.task.frameSource.start();
            slot.task.frameSource.start();
            slot.task.releaseAll();
        }

        // Threads are quit only after all tasks are released; quitSafely still runs messages that
        // are already due before the looper stops.
        for (TaskSlot slot : decodeSlots) {
            slot.decodeThread.quitSafely();
        }
        decodeSlots.clear();
    }

    @Override
    public synchronized void requestStart() {
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                break;
            }
            slot.task.requestStart();
            break;
        }
    }

    @Override
    public synchronized void onDestroy() {
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                break;
            }
            slot.task.frameSource.prepare();
            slot.task.onDestroy();
            break;
        }
    }

    @Override
    public synchronized void reportError() {
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                break;
            }
            slot.task.frameSource.prepare();
            slot.task.reportError();
            break;
        }
    }

    @Override
    public synchronized void requestStop() {
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                break;
            }
            slot.task.requestStop();
            break;
        }
    }

    @Override
    public synchronized void seek(int gen, int timeUs, boolean play) {
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                break;
            }
            slot.task.frameSource.prepare();
            slot.task.seek(gen, timeUs, play);
            break;
        }
    }

    @Override
    public synchronized void onPause() {
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                break;
            }
            slot.task.onPause();
            break;
        }
    }

    @Override
    public synchronized void onResume() {
        for (TaskSlot slot : decodeSlots) {
            if (slot.task == null) {
                break;
            }
            slot.task.frameSource.prepare();
            slot.task.onResume();
            break;
        }
    }
}
