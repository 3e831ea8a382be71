/*
 * Routes numbered messages on its Looper to a weakly held RenderThread. Request methods enqueue
 * ids, dispatch maps each id to one RenderThread call, and ids from 4176 on carry RenderTask
 * objects. A released flag stops new commands and tasks once message 4101 is sent or detach is
 * called; detach also drops the thread reference, after which dispatch handles nothing. Two
 * counters bound how many 4104 and 4105 messages can pile up, and immediate tasks and resizes
 * flush those queued messages.
 */
package com.elnenor.render;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 后台渲染消息处理
 */
public class RenderHandler extends Handler {
    private final boolean logging = false;
    private final int maxCount = 10;
    /**
     * A weak reference does not keep the RenderThread reachable; once it is cleared, dispatch
     * returns false.
     */
    private WeakReference<RenderThread> managerRef;
    private volatile boolean released;
    /**
     * Next task slot, 0..19, turned into message id taskIndex + 4176.
     */
    private int taskIndex;
    /**
     * Number of queued 4104 messages not yet dispatched; pendingCountB does the same for 4105.
     */
    private int pendingCountA;
    private int pendingCountB;

    public RenderHandler(RenderThread renderThread) {
        managerRef = new WeakReference<>(renderThread);
        released = false;
        taskIndex = 0;
        pendingCountA = 0;
        pendingCountB = 0;
    }


    private RenderThread getManager() {
        WeakReference<RenderThread> weakReference = managerRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    /**
     * 0 clears both counters and their queued messages, 1 only the 4104 side, 2 only the 4105
     * side.
     */
    private void resetPending(int i) {
        if (i == 0 || i == 1) {
            pendingCountA = 0;
            removeMessages(4104);
        }
        if (i == 0 || i == 2) {
            pendingCountB = 0;
            removeMessages(4105);
        }
    }

    /**
     * Returns the id when sent and -1 once released. Sending 4101 sets released first and empties
     * the queue, so quit is the last command this method accepts.
     */
    private int sendCommand(int id) {
        if (!released) {
            if (id == 4101) {
                released = true;
                resetPending(0);
                removeCallbacksAndMessages(null);
            }
            sendEmptyMessage(id);
            return id;
        }
        return -1;
    }

    public void detach() {
        released = true;
        managerRef = null;
    }

    public boolean dispatch(Message message) {
        RenderThread manager = getManager();
        // After detach, or once the RenderThread has been collected, the message is reported
        // unhandled.
        if (manager == null) {
            return false;
        }
        switch (message.what) {
            case 4097:
                manager.attachSurfaceTexture();
                return true;
            case 4098:
                manager.initRender();
                return true;
            case 4099:
                manager.onSurfaceChanged(message.arg1, message.arg2);
                return true;
            case 4100:
                manager.onIdle();
                return true;
            case 4101:
                manager.quit(true);
                return true;
            case 4112:
                manager.onIdleRequested();
                return true;
            default:
                switch (message.what) {
                    case 4103:
                        manager.updateAspect(message.arg1, message.arg2);
                        return true;
                    case 4104:
                        int countA = pendingCountA;
                        if (countA > 0) {
                            pendingCountA = countA - 1;
                        }
                        manager.updateFrameTexture();
                        return true;
                    case 4105:
                        int countB = pendingCountB;
                        if (countB > 0) {
                            pendingCountB = countB - 1;
                        }
                        manager.drawFrame();
                        return true;
                    default:
                        // ids 4176..4196 carry render tasks queued by postTaskDelayed
                        if (message.what >= 4176 && message.what <= 4196) {
                            // An object that is not a RenderTask is ignored, but the message still
                            // counts as handled.
                            if (message.obj != null && (message.obj instanceof RenderTask)) {
                                ((RenderTask) message.obj).run(manager, manager.getRenderManager());
                            }
                            return true;
                        }
                        return false;
                }
        }
    }

    public void requestResize(int width, int height) {
        // Only the newest size survives: earlier resize messages and every queued texture-update
        // and draw message are dropped, then width and height travel in arg1 and arg2.
        removeMessages(4099);
        resetPending(0);
        sendMessage(obtainMessage(4099, width, height));
    }

    public void requestDraw() {
        // Sends 4098, which dispatch maps to initRender.
        sendCommand(4098);
    }

    public void requestStart() {
        // Sends 4101, which marks the handler released, empties the queue and makes dispatch call
        // quit(true).
        sendCommand(4101);
    }

    @Override
    public void handleMessage(Message message) {
        dispatch(message);
    }

    public int postTask(RenderTask task) {
        return postTaskDelayed(task, 0);
    }

    /**
     * Returns the message id, or -1 when released or task is null. Example: the 21st task finds
     * taskIndex 20, wraps to 0 and reuses id 4176. A zero delay first drops all queued 4104 and
     * 4105 messages.
     */
    public int postTaskDelayed(RenderTask task, int delay) {
        if (released || task == null) {
            return -1;
        }
        // task message ids cycle through 4176..4195
        if (taskIndex >= 20) {
            taskIndex = 0;
        }
        int id = taskIndex + 4176;
        if (delay == 0) {
            resetPending(0);
        }
        sendMessageDelayed(obtainMessage(taskIndex + 4176, task), delay);
        taskIndex++;
        return id;
    }

    public void requestIdle() {
        sendCommand(4112);
    }

    public void postCallbackB() {
        // Caps the backlog: with 11 unhandled 4105 messages the count is 11 > 10, so they are all
        // removed and the count restarts at 0 before this one is sent and counted as 1. The count
        // grows only when sendCommand accepts the message.
        if (pendingCountB > 10) {
            resetPending(2);
        }
        if (sendCommand(4105) > 0) {
            pendingCountB++;
        }
    }

    public void postCallbackA() {
        // Same cap for 4104 messages, which dispatch turns into updateFrameTexture.
        if (pendingCountA > 10) {
            resetPending(1);
        }
        if (sendCommand(4104) > 0) {
            pendingCountA++;
        }
    }
}
