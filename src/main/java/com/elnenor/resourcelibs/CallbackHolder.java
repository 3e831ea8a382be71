package com.elnenor.resourcelibs;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a manager's asynchronous result to the caller on the main thread; the event flag says
 * whether the manager also sends its event for the result.
 */
public class CallbackHolder<ResArrType> {

    public interface Callback<ResArrType> {
        void OnResult(ResArrType resArr);
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private final Callback<ResArrType> mCallback;
    private final boolean mEventFlag;

    public CallbackHolder(Callback<ResArrType> callback, boolean eventFlag) {
        mCallback = callback;
        mEventFlag = eventFlag;
    }

    public void PostMsg(final ResArrType resArr) {
        if (mCallback != null) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.OnResult(resArr);
                }
            });
        }
    }

    public boolean GetEventFlag() {
        return mEventFlag;
    }
}
