/*
 * Keeps a single reference that can be set, read and cleared from several threads; every access
 * locks the holder, so each call sees the latest value.
 */
package cn.garmevio.holder;

/** Holds one object; access is synchronized. */
public class ObjHolder<T> implements IHolder<T> {

    protected T mObj;

    public ObjHolder() {
    }

    public ObjHolder(T obj) {
        mObj = obj;
    }

    @Override
    public synchronized void SetObj(T obj) {
        mObj = obj;
    }

    @Override
    public synchronized T GetObj() {
        return mObj;
    }

    @Override
    public synchronized void Clear() {
        mObj = null;
    }
}
