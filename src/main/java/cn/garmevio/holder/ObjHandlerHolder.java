/*
 * An Android Handler that also stores one object through the IHolder methods; unlike MsgHolder,
 * its set, get and clear are not synchronized.
 */
package cn.garmevio.holder;

import android.os.Handler;

public class ObjHandlerHolder<T> extends Handler implements IHolder<T>
{
    protected T mObj;

    public ObjHandlerHolder()
    {
    }

    public ObjHandlerHolder(T obj)
    {
        SetObj(obj);
    }

    @Override
    public void SetObj(T obj)
    {
        mObj = obj;
    }

    @Override
    public T GetObj()
    {
        return mObj;
    }

    @Override
    public void Clear()
    {
        mObj = null;
    }
}
