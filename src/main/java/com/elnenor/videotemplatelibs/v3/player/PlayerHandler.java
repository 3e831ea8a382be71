/*
 * Carries results from the command thread to the main Looper and turns each message code into a
 * PlayerListener call, using the listener the controller holds when the message is handled. While
 * the controller's state is 11, calls are queued in pendingTasks instead of being made. The first
 * message handled in any other state runs the queue in arrival order before its own callback.
 * Callers use sendCommand or sendCommandWithArg, and the command thread removes older messages of
 * the same code before posting.
 */
package com.elnenor.videotemplatelibs.v3.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.LinkedList;

/**
 * 将播放回调切换到主线程
 * 消息：2 准备完成，3 开始，4 暂停，5 seek 完成，20 进度，21 播放完成
 */
public class PlayerHandler extends Handler {
    private final PlayerController controller;
    /**
     * Holds callbacks deferred while the state is 11. Each lambda captures the listener and arg1
     * as they were when its message was handled, not when it runs.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    public PlayerHandler(PlayerController controller) {
        // Bound to the main Looper, so the listener callbacks here run on the main thread
        // whichever thread posts.
        super(Looper.getMainLooper());
        this.controller = controller;
    }

    /**
     * arg1 stays 0; this is used for codes 3, 4 and 21, whose callbacks take no time.
     */
    public void sendCommand(int what) {
        Message message = new Message();
        message.what = what;
        sendMessage(message);
    }

    public void sendCommandWithArg(int what, int arg1) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        sendMessage(message);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        final PlayerListener listener = controller.getListener();
        // arg1 is copied into a local because the Looper recycles the Message after handleMessage
        // returns, so a deferred lambda cannot read it later.
        final int arg1 = msg.arg1;
        // The queue is flushed before the switch, so callbacks deferred during state 11 run ahead
        // of this message's own callback. Nothing flushes it until another message arrives after
        // the state has left 11.
        if (controller.getState() != 11) {
            runPendingTasks();
        }
        switch (msg.what) {
            // Each case follows the same rule: with state 11 it queues a lambda, otherwise it
            // calls the listener at once; a null listener drops the callback either way.
            case 2:
                if (controller.getState() == 11) {
                    synchronized (pendingTasks) {
                        pendingTasks.add(() -> {
                            if (listener != null) {
                                listener.onPrepared(arg1);
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        listener.onPrepared(msg.arg1);
                    }
                }
                break;
            case 3:
                if (controller.getState() == 11) {
                    synchronized (pendingTasks) {
                        pendingTasks.add(() -> {
                            if (listener != null) {
                                listener.onStart();
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
                break;
            case 4:
                if (controller.getState() == 11) {
                    synchronized (pendingTasks) {
                        pendingTasks.add(() -> {
                            if (listener != null) {
                                listener.onPause();
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        listener.onPause();
                    }
                }
                break;
            case 5:
                if (controller.getState() == 11) {
                    synchronized (pendingTasks) {
                        pendingTasks.add(() -> {
                            if (listener != null) {
                                listener.onSeekDone(arg1);
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        listener.onSeekDone(msg.arg1);
                    }
                }
                break;
            // Progress that arrives during state 11 is queued as well, one onProgress for each
            // message that reached this handler, and all of them are replayed later.
            case 20:
                if (controller.getState() == 11) {
                    synchronized (pendingTasks) {
                        pendingTasks.add(() -> {
                            if (listener != null) {
                                listener.onProgress(arg1);
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        listener.onProgress(msg.arg1);
                    }
                }
                break;
            case 21:
                if (controller.getState() == 11) {
                    synchronized (pendingTasks) {
                        pendingTasks.add(() -> {
                            if (listener != null) {
                                listener.onComplete();
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        listener.onComplete();
                    }
                }
                break;
        }
    }

    /**
     * Copies and clears the queue under its lock, then runs the copies without holding it, in the
     * order their messages arrived.
     */
    private void runPendingTasks() {
        LinkedList<Runnable> tasks;
        synchronized (pendingTasks) {
            tasks = new LinkedList<>(pendingTasks);
            pendingTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /**
     * PlayerHandler calls these on the main thread. For onPrepared and onSeekDone, the timestamp
     * is audioPipeline's position while it is playing, and otherwise the requested time.
     */
    public interface PlayerListener {
        void onPrepared(int timeStamp);

        void onStart();

        void onPause();

        void onSeekDone(int timeStamp);

        void onProgress(int timeStamp);

        void onComplete();
    }
}
