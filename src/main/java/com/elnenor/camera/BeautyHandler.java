/*
 * Runs BeautyGL on the thread of the given looper. A message with what 24 that carries a BeautyMsg
 * is processed, and the same msg is posted back to the target handler under what 24. A missing or
 * wrong payload is answered with null instead.
 */
package com.elnenor.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BeautyHandler extends Handler {
    private Handler targetHandler;
    private Context context;

    public BeautyHandler(Looper looper, Context context, Handler handler) {
        super(looper);
        this.context = context;
        this.targetHandler = handler;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch(what) {
            case 24:
                Object obj = msg.obj;
                if(obj == null || !(obj instanceof BeautyMsg)) {
                    sendResult(24, null);
                }else{
                    msg.obj = null;
                    BeautyMsg bbm = (BeautyMsg) obj;
                    dispatchExecute(context, 24, bbm);
                }
                break;
            default:
                break;
        }
    }

    private void dispatchExecute(Context context, int what, BeautyMsg msg) {
        if(msg == null){
            sendResult(what, null);
        }else{
            sendResult(what, BeautyGL.Execute(context, msg));
        }
    }

    private void sendResult(int what, BeautyMsg msg) {
        if(targetHandler != null){
            targetHandler.obtainMessage(what, msg).sendToTarget();
        }
    }

    /**
     * After clear, results are dropped because sendResult finds no target. The context is released
     * too, so later messages pass a null context into BeautyGL.
     */
    public void clear() {
        this.targetHandler = null;
        this.context = null;
    }
}
