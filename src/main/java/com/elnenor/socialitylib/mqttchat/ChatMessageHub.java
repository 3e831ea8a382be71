/*
 * Tracks outgoing chat messages and passes their send progress and outcome on to registered
 * listeners. getSession gives out one MessageSender per id. Each send runs on its own thread,
 * which adds the message to sendingMessages and removes it once the client's send call returns.
 * Image and location sends are queued and run one at a time across all senders, because the queue
 * and busy flag are static; other types start immediately.
 */
package com.elnenor.socialitylib.mqttchat;

import com.imsdk.mqtt.entity.ChatMessage;
import com.imsdk.mqtt.entity.SendResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;

import app.im.chat.ChatManager;

public class ChatMessageHub {

    /**
     * Progress is reported with total before uploaded, matching the order in which the senders
     * pass the values.
     */
    public interface MessageListener {
        void onSendProgress(ChatMessage message, int total, int uploaded);

        void onSendFinished(ChatMessage message, boolean success);
    }

    /**
     * Messages whose send is in flight. The list is synchronized because send threads remove
     * entries while other threads add them.
     */
    public static List<ChatMessage> sendingMessages = Collections.synchronizedList(new ArrayList<ChatMessage>());
    public static ArrayList<String> pendingIds = new ArrayList<>();

    public static class MessageSender {
        // image and location messages are sent one at a time through this queue
        private static boolean busy = false;
        /**
         * Static, so image and location sends from every session share one slot and one FIFO
         * queue.
         */
        private static Queue<Thread> pendingUploads = new LinkedList<>();

        /** Clears busy, so a thread offered later can start, and starts any thread already waiting. */
        static synchronized void releaseSlot() {
            busy = false;
            startNext();
        }

        private static synchronized void offer(Thread thread) {
            pendingUploads.offer(thread);
            // Starts the thread at once only when it is the sole entry and no send holds the slot;
            // otherwise it waits for releaseSlot to poll it. Example: while A runs, B is offered
            // (size 1 but busy) and waits; A's releaseSlot then starts B.
            if (pendingUploads.size() == 1 && !busy) {
                startNext();
            }
        }

        private static synchronized void startNext() {

            Thread thread = pendingUploads.poll();

            if (thread != null) {

                // busy is set before start, so an offer that arrives while this thread runs queues
                // behind it.
                busy = true;

                thread.start();

            }
        }

        /** The message went out: kept as sent (sendStatus 1). */
        public void markSent(ChatMessage message) {
            message.sendStatus = 1;
            sendingMessages.remove(message);
            ImClient.getInstance().saveMessage(message);
        }

        /** The message did not go out: kept as failed (sendStatus 0), to be resent. */
        public void markUnsent(ChatMessage message) {
            message.sendStatus = 0;
            sendingMessages.remove(message);
            ImClient.getInstance().saveMessage(message);
        }

        public void sendMessage(final ChatMessage message) {

            sendingMessages.add(message);

            // The thread is created up front and then started either at once or through the queue,
            // depending on the message type.
            Thread tempThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    ImClient.getInstance().sendMessage(message, new ChatManager.SendListener() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            if (listeners != null) {
                                for (MessageListener listener : listeners) {
                                    listener.onSendProgress(message, (int) total, (int) uploaded);
                                }
                            }
                        }

                        @Override
                        public void onSendSuccess(SendResult result, ChatMessage message) {
                            // In these callbacks message is the callback's own parameter, which
                            // shadows the outer one, so listeners get the instance the client
                            // reports.
                            if (listeners != null) {
                                for (MessageListener listener : listeners) {
                                    listener.onSendFinished(message, true);
                                }
                            }
                        }

                        @Override
                        public void onSendFailure(SendResult result, ChatMessage message) {
                            if (listeners != null) {
                                for (MessageListener listener : listeners) {
                                    listener.onSendFinished(message, false);
                                }
                            }
                        }
                    });
                    // Runs after ImClient.sendMessage returns; for image and location messages it
                    // frees the slot for the next queued send.
                    sendingMessages.remove(message);
                    if (message.type.equals("image") || message.type.equals("location")) {

                        releaseSlot();

                    }
                }
            });

            if (message.type.equals("image") || message.type.equals("location")) {

                offer(tempThread);

            } else {

                tempThread.start();

            }
        }

        public void sendMediaMessage(final ChatMessage message) {

            sendingMessages.add(message);

            Thread tempThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Same flow as sendMessage, but it goes through saveAndSend on the client.
                    ImClient.getInstance().saveAndSend(message, new ChatManager.SendListener() {
                        @Override
                        public void onProgress(long uploaded, long total) {
                            if (listeners != null) {
                                for (MessageListener listener : listeners) {
                                    listener.onSendProgress(message, (int) total, (int) uploaded);
                                }
                            }
                        }

                        @Override
                        public void onSendSuccess(SendResult result, ChatMessage message) {
                            if (listeners != null) {
                                for (MessageListener listener : listeners) {
                                    listener.onSendFinished(message, true);
                                }
                            }
                        }

                        @Override
                        public void onSendFailure(SendResult result, ChatMessage message) {
                            if (listeners != null) {
                                for (MessageListener listener : listeners) {
                                    listener.onSendFinished(message, false);
                                }
                            }
                        }
                    });
                    sendingMessages.remove(message);
                    if (message.type.equals("image") || message.type.equals("location")) {

                        releaseSlot();

                    }
                }
            });

            if (message.type.equals("image") || message.type.equals("location")) {

                offer(tempThread);

            } else {

                tempThread.start();

            }
        }
    }

    /**
     * Copy-on-write, so the loops in the send callbacks iterate a snapshot, and adding or removing
     * a listener during a callback does not disturb them.
     */
    private static CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private static Hashtable<String, MessageSender> sessions = new Hashtable<>();

    public static void addListener(MessageListener listener) {
        if (listener == null)
            return;
        // addIfAbsent keeps each listener only once, so registering twice does not duplicate
        // callbacks.
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(MessageListener listener) {
        if (listener == null)
            return;
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Returns null for a null id. Otherwise it returns the sender stored for that id, creating and
     * storing one on the first request, so later calls with the same id get the same instance.
     */
    public static MessageSender getSession(String id) {
        if (id == null) return null;
        if (sessions.containsKey(id)) {
            return sessions.get(id);
        }
        if (!sessions.containsKey(id)) {
            sessions.put(id, new MessageSender());
            return sessions.get(id);
        }
        return null;
    }
}
