// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a small in-process IM service that stores and delivers messages.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private TIMMessageOfflinePushSettings pushSettings;
    long uniqueId;
    long timestamp;
    String sender;
    String receiver;
    boolean self;
    boolean peerReaded;

    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public long getElementCount() {
        return elements.size();
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    /** Seconds since the epoch. */
    public long timestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isPeerReaded() {
        return peerReaded;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        this.pushSettings = settings;
    }

    public TIMMessageOfflinePushSettings getOfflinePushSettings() {
        return pushSettings;
    }

    /** The copy the other side of a conversation holds. */
    TIMMessage copyFor(String owner) {
        TIMMessage m = new TIMMessage();
        m.elements.addAll(elements);
        m.pushSettings = pushSettings;
        m.uniqueId = uniqueId;
        m.timestamp = timestamp;
        m.sender = sender;
        m.receiver = receiver;
        m.self = owner.equals(sender);
        return m;
    }
}
