// Stand-in for the Sina Weibo SDK (old API): Weibo is not reachable here. Each message handed over is kept
// (messages), and Weibo answers it as a test's own call set it (setNextShareAnswer), by default not shared;
// doResultIntent gives the last share's answer.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.List;

public class WbShareHandler {
    private static final List<WeiboMultiMessage> messages = new ArrayList<>();
    private static boolean nextShare;
    private static boolean lastShared;

    /** Test hook: the answer of the next share only (true: shared, false: the user left without sending). */
    public static synchronized void setNextShareAnswer(boolean shared) {
        nextShare = shared;
    }

    /** The messages Weibo received, oldest first. */
    public static synchronized List<WeiboMultiMessage> messages() {
        return new ArrayList<>(messages);
    }

    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        synchronized (WbShareHandler.class) {
            messages.add(message);
            lastShared = nextShare;
            nextShare = false;
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        synchronized (WbShareHandler.class) {
            if (lastShared) {
                callback.onWbShareSuccess();
            } else {
                callback.onWbShareCancel();
            }
        }
    }
}
