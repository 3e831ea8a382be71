/*
 * Root of the range items: it records only the shape type an item belongs to, and makes clone
 * public.
 */
package com.elnenor.beauty.data.base;

import java.io.Serializable;

/**
 * 美型参数项基类：只记录所属的美型类型
 */
public abstract class AbstractShapeItem implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private int shapeType;

    public AbstractShapeItem(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    @Override
    public AbstractShapeItem clone() {
        try {
            // This class implements Cloneable, so Object.clone does not throw here; the catch
            // exists only to satisfy the compiler.
            return (AbstractShapeItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
