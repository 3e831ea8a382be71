/*
 * Shape data for male faces. The male feature strength and radius come from the sub-entry of the
 * current special face, when that face is a SpecialFaceHolder. The feature type comes from the
 * special shape type.
 */
package com.elnenor.beauty.data;

import com.elnenor.beauty.data.base.ShapeArgs2;

/**
 * 型男美型数据：男性特征取自当前的型男脸型(SpecialFaceHolder)
 */
public class ShapeDataMale2 extends ShapeData2 {
    private static final long serialVersionUID = 1L;

    /**
     * Null when the special face is missing or is a plain SpecialFace, so the getters below fall
     * back to 0.
     */
    private ShapeArgs2 maleArgs() {
        FaceShapeArgs face = getSpecialFace();
        return face instanceof SpecialFaceHolder ? ((SpecialFaceHolder) face).getSubShapeArgs() : null;
    }

    @Override
    public float getMaleFeature() {
        ShapeArgs2 args = maleArgs();
        return args != null ? args.getStrength() : 0f;
    }

    @Override
    public float getMaleFeatureRadius() {
        ShapeArgs2 args = maleArgs();
        return args != null ? args.getRadius() : 0f;
    }

    /** 50 is the round male face, 51 the angular one; any other type has no male feature. */
    @Override
    public float getMaleFeatureType() {
        switch (getSpecialShapeType()) {
            case 50:
                return FeatureType.male_circle.type;
            case 51:
                return FeatureType.male_angular.type;
            default:
                return FeatureType.normal.type;
        }
    }

    @Override
    public ShapeDataMale2 Clone() {
        // Narrows the result of ShapeData2.Clone to this type.
        return (ShapeDataMale2) super.Clone();
    }
}
