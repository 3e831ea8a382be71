package com.elnenor.beauty.data;

import com.elnenor.beauty.data.base.ShapeArgs2;

/**
 * 型男脸型：与 SpecialFace 相同的结构，另有一个以自身类型为键的子项(男性特征)
 */
public class SpecialFaceHolder extends SpecialFace {
    private static final long serialVersionUID = 1L;

    /** The entry keyed by this holder's own shape type, or null. */
    public ShapeArgs2 getShapeArgs() {
        return mData.get(getShapeType());
    }

    /** Same entry as getShapeArgs, as the base type. */
    public ShapeArgs2 getSubShapeArgs() {
        return getShapeArgs();
    }

    /** Sets every entry's strength from one UI value. */
    public void setHolderStrength(float uiValue) {
        setStrength(uiValue);
    }

    @Override
    public SpecialFaceHolder Clone() {
        return (SpecialFaceHolder) super.Clone();
    }
}
