/*
 * Holds pending Android Message objects in FIFO order and hands them one at a time to a Callback2
 * through processNext. Each enqueue first removes a pending message with the same what, so the
 * queue holds at most one message per what. After processNext, getLastHandledWhat reports the what
 * of the message the callback accepted, or -1. Once release is called, enqueue and removeMessages
 * do nothing.
 */
package com.elnenor.videotemplatelibs.player;

import android.os.Message;

import androidx.annotation.NonNull;

import java.util.LinkedList;

public class MessageQueue {
    private final LinkedList<Message> queue = new LinkedList<>();
    /**
     * -1 means nothing was handled since the last processNext, clear or resetLastHandledWhat.
     */
    private int lastHandledWhat;

    private Callback2 callback;
    private boolean released;

    MessageQueue(@NonNull Callback2 callback) {
        this.callback = callback;
        lastHandledWhat = -1;
    }

    public void clear() {
        int count = size();
        while (count-- > 0) {
            Message message = queue.pop();
            if (message != null) message.recycle();
        }
        lastHandledWhat = -1;
    }

    /**
     * Removes only the first match, which is enough because enqueue never leaves two pending
     * messages with the same what.
     */
    public void removeMessages(final int what) {
        if (released) return;
        int index = -1;
        int size = size();
        for (int i = 0; i < size; i++) {
            final Message message = queue.get(i);
            if (message != null && message.what == what) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            final Message message = queue.remove(index);
            if (message != null) message.recycle();
        }
    }

    public interface Callback2 {
        boolean handleMessage(Message message);
    }

    public void release() {
        released = true;
        clear();
    }

    public void resetLastHandledWhat() {
        lastHandledWhat = -1;
    }

    int getLastHandledWhat() {
        return lastHandledWhat;
    }

    int size() {
        return queue.size();
    }

    public void processNext() {
        lastHandledWhat = -1;
        Message msg = size() > 0 ? queue.pop() : null;
        if (null == msg) return;
        // The message is already popped. When the callback returns false, it is neither recycled
        // nor requeued, and what happens to it is left to the callback.
        if(callback.handleMessage(msg)){
            lastHandledWhat = msg.what;
            msg.recycle();
        }
    }

    int peekWhat() {
        Message msg = queue.peek();
        return msg!=null?msg.what:-1;
    }

    public boolean enqueue(Message message) {
        if (null == message || released) return false;
        // Replaces any pending message of the same kind and moves the newest one to the tail. With
        // [A(what 1), B(what 2)], enqueuing C(what 1) gives [B, C].
        removeMessages(message.what);
        queue.offer(message);
        return true;
    }
}
