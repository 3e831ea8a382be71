package cn.garmevio.holder;

import android.os.Handler;

/** Holds a callback and hands it messages, on a handler's thread when one is set. */
public interface IMessageHolder<T, C extends IMessageHolder.Callback<T>> extends IHolder<C> {

    interface Callback<T> {
        void OnHandlerRun(T msg);
    }

    void SetHandler(Handler handler);

    void PostMsg(T msg);
}
