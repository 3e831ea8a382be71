/*
 * A female special face: shape entries that each hold a native strength range and a UI range. One
 * UI value drives all of them. Ranges are set first through setStrengthArea and setUIArea, which
 * create entries on demand. setStrength(float) then converts that single UI value through each
 * entry's own ranges. The FaceShapeArgs getters read strengths under fixed keys. shapeType is -1
 * until set.
 */
package com.elnenor.beauty.data;

import android.util.SparseArray;

import com.elnenor.beauty.data.base.AbstractShapeItem;
import com.elnenor.beauty.data.base.BaseShapeData;
import com.elnenor.beauty.data.base.ShapeArea;
import com.elnenor.beauty.data.base.ShapeArgs2;
import com.elnenor.beauty.data.base.UIArea;

/**
 * 异型脸(女)：一组带强度范围与 UI 范围的美型项，整体跟随一个 UI 强度
 * 键：37 整体瘦脸，0 瘦脸，2 削脸，8 颧骨，5 下巴，7 额头，65 下颚骨
 */
public class SpecialFace extends BaseShapeData<ShapeArgs2> implements FaceShapeArgs {
    private static final long serialVersionUID = 1L;

    private int shapeType = -1;

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    /**
     * Returns the entry under key; when there is none, it creates and stores an empty ShapeArgs2,
     * so the range setters work on a new key.
     */
    private ShapeArgs2 obtain(int key) {
        ShapeArgs2 args = mData.get(key);
        if (args == null) {
            args = new ShapeArgs2(key);
            mData.put(key, args);
        }
        return args;
    }

    /** Sets the native strength range of the entry under key, creating the entry if needed. */
    public void setStrengthArea(int key, AbstractShapeItem area) {
        // Any area that is not a ShapeArea, null included, stores a null range.
        obtain(key).setArea(area instanceof ShapeArea ? (ShapeArea) area : null);
    }

    /** Sets the UI range of the entry under key, creating the entry if needed. */
    public void setUIArea(int key, AbstractShapeItem area) {
        // Any area that is not a UIArea, null included, stores a null UI range.
        obtain(key).setUIArea(area instanceof UIArea ? (UIArea) area : null);
    }

    /** Sets every entry's strength from one UI value. */
    public void setStrength(float uiValue) {
        // Every entry converts the same UI value through its own ranges, so one slider position
        // yields a different strength for thin face than for chin. Null entries are skipped.
        for (int i = 0, size = mData.size(); i < size; i++) {
            ShapeArgs2 args = mData.valueAt(i);
            if (args != null) {
                args.setStrength(args.getValue4UI(uiValue));
            }
        }
    }

    @Override
    public boolean HasDiff4Data(BaseShapeData sd2) {
        // Only strengths are compared, each rounded by formatFloat; keys present on just one side
        // are ignored.
        if (!(sd2 instanceof SpecialFace)) return false;
        SparseArray<ShapeArgs2> other = ((SpecialFace) sd2).getData();
        for (int i = 0, size = mData.size(); i < size; i++) {
            ShapeArgs2 args = mData.valueAt(i);
            ShapeArgs2 o = other.get(mData.keyAt(i));
            if (args != null && o != null && formatFloat(args.getStrength()) != formatFloat(o.getStrength())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseShapeData UpdateAllDataTo(BaseShapeData sd2) {
        if (sd2 instanceof SpecialFace) {
            SpecialFace target = (SpecialFace) sd2;
            for (int i = 0, size = mData.size(); i < size; i++) {
                ShapeArgs2 args = mData.valueAt(i);
                if (args != null) {
                    // Uses the keyed setStrength, which skips keys that sd2 lacks instead of
                    // adding them; ranges are not copied.
                    target.setStrength(mData.keyAt(i), args.getStrength());
                }
            }
        }
        return sd2;
    }

    @Override
    public SpecialFace Clone() {
        try {
            // clone() carries over shapeType; the entries are then deep-copied so the two faces do
            // not share mData.
            SpecialFace face = (SpecialFace) clone();
            face.setData(cloneData());
            return face;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public float getWholeFace() {
        // A key with no entry reads as 0 through getStrength.
        return getStrength(37);
    }

    @Override
    public float getShaveFace() {
        return getStrength(2);
    }

    @Override
    public float getThinFace() {
        return getStrength(0);
    }

    @Override
    public float getSlimFace() {
        // No entry feeds slim face here, so it is always 0.
        return 0f;
    }

    @Override
    public float getForehead() {
        return getStrength(7);
    }

    @Override
    public float getChin() {
        return getStrength(5);
    }

    @Override
    public float getLowJaw() {
        return getStrength(65);
    }

    @Override
    public float getCheekBones() {
        return getStrength(8);
    }
}
