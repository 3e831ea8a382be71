// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a small in-process IM service that stores and delivers messages.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager.getInstance().send(peer, msg, true, callBack);
    }

    /** Delivered only to a receiver online now; not stored. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager.getInstance().send(peer, msg, false, callBack);
    }

    /**
     * Up to count stored messages older than lastMsg (all when null), newest first.
     */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        TIMManager manager = TIMManager.getInstance();
        if (manager.getLoginUser() == null) {
            manager.post(() -> callBack.onError(6014, "not logged in"));
            return;
        }
        List<TIMMessage> all = manager.history(peer);
        List<TIMMessage> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
            TIMMessage m = all.get(i);
            if (lastMsg != null && m.getMsgUniqueId() >= lastMsg.getMsgUniqueId()) continue;
            out.add(m);
        }
        manager.post(() -> callBack.onSuccess(out));
    }

    public TIMMessage getLastMsg() {
        List<TIMMessage> all = TIMManager.getInstance().history(peer);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Marks the peer's messages read and tells the peer (read receipt). */
    public void setReadMessage(TIMMessage upTo, TIMCallBack callBack) {
        TIMManager.getInstance().markRead(peer);
        if (callBack != null) TIMManager.getInstance().post(callBack::onSuccess);
    }

    public void deleteLocalMessage(TIMCallBack callBack) {
        TIMManager.getInstance().clearLocal(peer);
        if (callBack != null) TIMManager.getInstance().post(callBack::onSuccess);
    }
}
