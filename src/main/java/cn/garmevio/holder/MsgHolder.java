/*
 * Delivers each message to the held callback, either by posting a Runnable to the Android Handler
 * set through SetHandler or, when no handler is set, by calling the callback at once on the
 * caller's thread. Every method here is synchronized on the instance.
 */
package cn.garmevio.holder;

import android.os.Handler;

/**
 * 带消息操作的ObjHolder
 * @param <T>
 */
public class MsgHolder<T> extends ObjHolder<IMessageHolder.Callback<T>> implements IMessageHolder<T, IMessageHolder.Callback<T>>
{
    protected Handler mHandler;

    @Override
    public synchronized void SetHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    public synchronized void PostMsg(final T msg)
    {
        if (mHandler != null)
        {
            mHandler.post(new Runnable() {
                @Override
                public void run()
                {
                    // The callback is read when the Runnable runs, not when it is posted, so a
                    // callback replaced or cleared in between decides whether and where this
                    // message is delivered.
                    final Callback callback = GetObj();
                    if (callback != null)
                    {
                        callback.OnHandlerRun(msg);
                    }
                }
            });
        }
        else
        {
            final Callback<T> callback = GetObj();
            if (callback != null)
            {
                callback.OnHandlerRun(msg);
            }
        }
    }

    @Override
    public synchronized void Clear()
    {
        super.Clear();
        mHandler = null;
    }
}
