package cn.garmevio.holder;

/** Holds one object that can be set, read and let go. */
public interface IHolder<T> {
    void SetObj(T obj);

    T GetObj();

    void Clear();
}
