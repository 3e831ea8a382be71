/*
 * Base of the shape and makeup parameter sets: a SparseArray of args keyed by shape type. On top
 * of it sit keyed getters and setters, UI conversion, deep copying and hand-written serialization.
 * The keyed setters change only existing entries and return false otherwise; the getters read 0
 * for a missing key. Subclasses define how two sets differ, how values are copied between them and
 * how they clone.
 */
package com.elnenor.beauty.data.base;

import android.util.SparseArray;

import com.elnenor.beauty.data.ArgsCollection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 一组美型参数，按美型类型存放
 */
public abstract class BaseShapeData<T extends ShapeArgsBase> implements ArgsCollection, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so default serialization skips it; writeObject and readObject store and restore
     * it by hand.
     */
    protected transient SparseArray<T> mData = new SparseArray<>();

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Writes the count, then each key and value in index order; readObject must read them back
        // in the same order.
        int size = mData.size();
        out.writeInt(size);
        for (int i = 0; i < size; i++) {
            out.writeInt(mData.keyAt(i));
            out.writeObject(mData.valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int size = in.readInt();
        // Deserialization runs neither this class's constructor nor its field initializers, so
        // without this line mData would be null.
        mData = new SparseArray<>();
        for (int i = 0; i < size; i++) {
            int key = in.readInt();
            mData.put(key, (T) in.readObject());
        }
    }

    public BaseShapeData() {
        // Runs before any subclass field initializers, so an initData override can rely on mData
        // but not on its own fields.
        initData();
    }

    /** Fills the default entries. */
    public void initData() {
    }

    public SparseArray<T> getData() {
        return mData;
    }

    public void setData(SparseArray<T> data) {
        // A null argument installs an empty array, so mData is never null after this call.
        mData = data != null ? data : new SparseArray<T>();
    }

    public T getArgs(int shapeType) {
        return mData.get(shapeType);
    }

    public void setArgs(int shapeType, T args) {
        // Null removes the key instead of storing a null value.
        if (args == null) {
            mData.remove(shapeType);
        } else {
            mData.put(shapeType, args);
        }
    }

    public float getStrength(int shapeType) {
        T args = mData.get(shapeType);
        // A missing key reads as 0, the same as a zero strength.
        return args != null ? args.getStrength() : 0f;
    }

    public boolean setStrength(int shapeType, float strength) {
        T args = mData.get(shapeType);
        // Does not create an entry; false tells the caller the key is absent.
        if (args == null) return false;
        args.setStrength(strength);
        return true;
    }

    public float getRadius(int shapeType) {
        T args = mData.get(shapeType);
        return args != null ? args.getRadius() : 0f;
    }

    public boolean setRadius(int shapeType, float radius) {
        T args = mData.get(shapeType);
        if (args == null) return false;
        args.setRadius(radius);
        return true;
    }

    /** UI value of the entry's strength, plus addition; 0 when there is no entry. */
    public float getArgs_UI_Value(int shapeType, float addition) {
        T args = mData.get(shapeType);
        if (args == null) return 0f;
        // addition is added after the conversion, to the UI value, not to the strength.
        return args.getUI4Value(args.getStrength()) + addition;
    }

    /** Sets the entry's strength from a UI value and returns the strength; 0 when there is no entry. */
    public float setArgs_Strength_Value_4_UI(int shapeType, float uiValue) {
        T args = mData.get(shapeType);
        if (args == null) return 0f;
        // The value is converted once, then both stored and returned, so the caller sees exactly
        // what was set.
        float strength = args.getValue4UI(uiValue);
        args.setStrength(strength);
        return strength;
    }

    /** Deep copy of the entries. */
    @SuppressWarnings("unchecked")
    protected SparseArray<T> cloneData() {
        SparseArray<T> copy = new SparseArray<>();
        for (int i = 0, size = mData.size(); i < size; i++) {
            T args = mData.valueAt(i);
            // Each value is copied through its own Clone; null values stay null and keys keep
            // their order.
            copy.put(mData.keyAt(i), args != null ? (T) args.Clone() : null);
        }
        return copy;
    }

    /** Rounds to one decimal place, for comparing strengths. */
    protected static float formatFloat(float value) {
        // Math.round rounds halves toward positive infinity: 0.25 gives 0.3, while -0.25 gives
        // -0.2.
        return Math.round(value * 10f) / 10f;
    }

    /** True when sd2 holds different values. */
    public abstract boolean HasDiff4Data(BaseShapeData sd2);

    /** Copies this object's values into sd2 and returns it. */
    public abstract BaseShapeData UpdateAllDataTo(BaseShapeData sd2);

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares mData until a subclass replaces it, as the Clone methods do
        // with cloneData.
        return super.clone();
    }

    @Override
    public abstract BaseShapeData Clone();
}
