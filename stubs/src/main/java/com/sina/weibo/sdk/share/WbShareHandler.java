// Stand-in for the Sina Weibo SDK (old API): Weibo is not reachable here. Each message handed over is kept
// (messages), and Weibo comes back to the page that shared with an intent carrying its answer, as a test's own
// call set it (setNextShareAnswer, setNextShareFailed), by default not shared; doResultIntent reads the answer from that intent.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.ArrayList;
import java.util.List;

public class WbShareHandler {
    private static final String ANSWER = "_weibo_resp_errcode"; // 0 shared, 1 cancelled, 2 failed
    private static final List<WeiboMultiMessage> messages = new ArrayList<>();
    private static int nextAnswer = 1;
    private final Activity activity;

    /** Test hook: the answer of the next share only (true: shared, false: the user left without sending). */
    public static synchronized void setNextShareAnswer(boolean shared) {
        nextAnswer = shared ? 0 : 1;
    }

    /** Test hook: Weibo fails to send the next share. */
    public static synchronized void setNextShareFailed() {
        nextAnswer = 2;
    }

    /** The messages Weibo received, oldest first. */
    public static synchronized List<WeiboMultiMessage> messages() {
        return new ArrayList<>(messages);
    }

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return false;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent answer = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        synchronized (WbShareHandler.class) {
            messages.add(message);
            answer.putExtra(ANSWER, nextAnswer);
            nextAnswer = 1;
        }
        activity.startActivity(answer);
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        int answer = data.getIntExtra(ANSWER, 2); // 2: no answer, failed
        if (answer == 0) {
            callback.onWbShareSuccess();
        } else if (answer == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
