/*
 * Stores the strength and radius of each face-shaping and skin adjustment, keyed by an integer
 * shape type in the inherited mData map, together with the makeup settings: a default shadow, a
 * nose shadow, a face shadow, eyebrow, blusher and lip. Shape type 22 is not kept in mData;
 * getStrength, setStrength and the two UI conversion methods send it to the nose shadow. Several
 * face accessors add the contribution of the currently selected special face, which is the entry
 * in mSpecialFaceData whose shape type equals mSpecialFaceType (-1 selects none). HasDiff4Data
 * compares two instances, UpdateAllDataTo copies this object's values into another, and Clone
 * builds a copy whose makeup args and special faces are themselves cloned.
 */
package com.elnenor.beauty.data;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beauty.data.base.BaseShapeData;
import com.elnenor.beauty.data.base.MakeUpsArgs;
import com.elnenor.beauty.data.base.ShapeArea;
import com.elnenor.beauty.data.base.ShapeArgs;
import com.elnenor.beauty.data.base.ShapeItem;
import com.elnenor.gl.filter.data.makeup.IMakeUpBlusher;
import com.elnenor.gl.filter.data.makeup.IMakeUpEyeBrow;
import com.elnenor.gl.filter.data.makeup.IMakeUpLip;
import com.elnenor.gl.filter.data.makeup.IMakeUpShadow;

import java.util.ArrayList;

/**
 * 完美版美型 美妆数据
 * "眉型，眼影，唇妆，腮红"的类型和颜色等
 */

public class ShapeData2 extends BaseShapeData<ShapeArgs> implements IBeautyShapeDataImpl {

    private static final String TAG = "ShapeData2";
    private static final long serialVersionUID = 2118524045288742498L;
    /**
     * Defaults to oval eyes; isOvalEye compares by getValue rather than by enum identity.
     */
    private IShapeDataImpl.EyeType eyeType = IShapeDataImpl.EyeType.OvalEyes;

    /**
     * Replaced by updateAllMakeupsData when it receives a shadow with id 4097, and created again
     * by getDefaultShowData if it is ever null.
     */
    @Nullable
    protected MakeUpsArgs.MakeUpShadowArgs native_makeupShadowArgs = BeautyDataFactory.createShadowArgs6();//默认妆容 其实原生无妆 id = 4097

    /**
     * 默认没开启异型脸的话,是-1的状态,仅当开启异型脸的时候才会拿来用
     * <p>
     * 与 {@link #mSpecialFaceData}一起使用,为了取出来对应的数据用
     */
    private int mSpecialFaceType = -1;

    /**
     * 异型脸的数据
     */
    @Nullable
    private ArrayList<FaceShapeArgs> mSpecialFaceData;

    /**
     * Also reached through shape type 22, so the generic strength and UI methods treat it like a
     * slider; getNoseShadow and the setters recreate it with createShadowArgs5 when it is null.
     */
    @Nullable
    protected MakeUpsArgs.MakeUpShadowArgs nose_makeupShadowArgs = BeautyDataFactory.createShadowArgs5();//鼻影

    //脸影, id 为 4103 时表示关闭脸影
    @Nullable
    protected MakeUpsArgs.MakeUpShadowArgs face_makeupShadowArgs; //脸影

    /**
     * Stays null until updateAllMakeupsData supplies an eyebrow arg, and returns to null when that
     * method is called with no usable args.
     */
    @Nullable
    protected MakeUpsArgs.MakeUpEyeBrowArgs makeupEyebrowArgs;
    /**
     * Set only through updateAllMakeupsData and Clone, by way of the private setter.
     */
    @Nullable
    private MakeUpsArgs.MakeUpBlusherArgs makeupBlusherArgs;
    @Nullable
    private MakeUpsArgs.MakeUpLipArgs makeupLipArgs;

    /**
     * Read and written only through isNone and setNone in this class.
     */
    private boolean isNone = false;

    /**
     * The three male-feature values are fixed here: strength 0, radius 0 and the normal type code.
     */
    @Override
    public float getMaleFeature() {
        return 0;
    }

    @Override
    public float getMaleFeatureRadius() {
        return 0;
    }

    @Override
    public float getMaleFeatureType() {
        return FeatureType.normal.type;
    }

    /**
     * Maps each feature kind to the int code returned by getMaleFeatureType; normal is -1.
     */
    public enum FeatureType {
        normal(-1), male_circle(0), male_angular(1);

        public int type;

        FeatureType(int type) {
            this.type = type;
        }
    }

    @Override
    public boolean isShrinkNoseTwoWay() {
        return false;
    }

    public boolean isNone() {
        return isNone;
    }

    public void setNone(boolean none) {
        isNone = none;
    }

    /**
     * Returns true on the first difference found and false when sd2 is not a ShapeData2. Only
     * shape types present in this object's map are checked, so an entry that exists only in sd2 is
     * never compared.
     */
    @Override
    public boolean HasDiff4Data(BaseShapeData sd2) {
        if (sd2 instanceof ShapeData2) {
            ShapeData2 shapeData2 = (ShapeData2) sd2;

            SparseArray<ShapeArgs> sparseArray = getData();
            if (null != sparseArray) {
                for (int i = 0, size = sparseArray.size(); i < size; i++) {
                    ShapeArgs args = sparseArray.valueAt(i);
                    if (null != args) {
                        float strength = args.getStrength();
                        float newS = shapeData2.getStrength(args.getShapeType());

                        // A difference counts only when the raw floats differ and their
                        // formatFloat results also differ, so values that format to the same
                        // number are treated as equal.
                        if (strength != newS && formatFloat(strength) != formatFloat(newS)) {
                            return true;
                        }
                    }
                }
            }

            // The nose shadow is compared on its own because its strength lives in
            // nose_makeupShadowArgs, not in mData.
            float noseShadow = getNoseShadow();
            float newNoseShadow = shapeData2.getNoseShadow();

            if (noseShadow != newNoseShadow && formatFloat(noseShadow) != formatFloat(newNoseShadow)) {
                return true;
            }

            //异型脸判定
            ArrayList<FaceShapeArgs> baseData = getSpecialData();
            ArrayList<FaceShapeArgs> newSpecialData = shapeData2.getSpecialData();
            // Special faces are compared only when both lists exist. An empty list on either side
            // adds nothing to the check.
            if (baseData != null && newSpecialData != null) {
                for (FaceShapeArgs baseSpecialFace : baseData) {
                    if (baseSpecialFace instanceof SpecialFace) {
                        // Looks up the entry with the same shape type in sd2's list. A missing
                        // entry yields null, which fails the instanceof test, so that face is
                        // skipped.
                        FaceShapeArgs shapeArgs = shapeData2.getSpecialFace(baseSpecialFace.getShapeType());
                        if (shapeArgs instanceof SpecialFace
                                && ((SpecialFace) baseSpecialFace).HasDiff4Data((BaseShapeData) shapeArgs)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies from this object into sd2 and returns sd2. Only the shape strengths, the nose
     * shadow's strength and type index, and matching special faces are carried over. Radii and the
     * other makeup args on sd2 are left as they are.
     */
    @Override
    public BaseShapeData UpdateAllDataTo(BaseShapeData sd2) {
        if (sd2 instanceof ShapeData2) {
            ShapeData2 data = (ShapeData2) sd2;

            SparseArray<ShapeArgs> sparseArray = getData();
            SparseArray<ShapeArgs> source = data.getData();
            // Strengths are pushed only when both maps hold entries. Each entry of this map is
            // written to the target through setStrength under its own shape type.
            if (source.size() > 0 && sparseArray.size() > 0) {
                for (int i = 0, size = sparseArray.size(); i < size; i++) {
                    ShapeArgs shapeArgs = sparseArray.valueAt(i);
                    if (null != shapeArgs) {
                        data.setStrength(shapeArgs.getShapeType(), shapeArgs.getStrength());
                    }
                }
            }

            // getNoseShowData returns the field without creating one, so the instanceof checks
            // also guard against null on either side.
            IMakeUpShadow noseShadow = getNoseShowData();
            IMakeUpShadow sourceNoseShadow = data.getNoseShowData();
            if (noseShadow instanceof MakeUpsArgs.MakeUpShadowArgs && sourceNoseShadow instanceof MakeUpsArgs.MakeUpShadowArgs) {
                MakeUpsArgs.MakeUpShadowArgs shadowArgs = (MakeUpsArgs.MakeUpShadowArgs) noseShadow;
                MakeUpsArgs.MakeUpShadowArgs newNoseShadow = (MakeUpsArgs.MakeUpShadowArgs) sourceNoseShadow;

                newNoseShadow.setStrength(shadowArgs.getStrength());
                newNoseShadow.setMakeUpsTypeIndex(shadowArgs.getMakeUpsTypeIndex());
            }

            //异型脸判定
            ArrayList<FaceShapeArgs> baseData = getSpecialData();
            ArrayList<FaceShapeArgs> source2 = data.getSpecialData();
            // If either special-face list is missing or empty, the method returns here with only
            // the strengths and nose shadow updated.
            if (baseData == null || baseData.size() <= 0 || source2 == null || source2.size() <= 0) {
                //非同一个类型的 异型 对比
                return data;
            }

            // Each special face of this object updates the target's special face of the same shape
            // type through its own UpdateAllDataTo.
            for (FaceShapeArgs baseSpecialFace : baseData) {
                if (baseSpecialFace instanceof SpecialFace) {
                    FaceShapeArgs shapeArgs = data.getSpecialFace(baseSpecialFace.getShapeType());
                    if (shapeArgs instanceof SpecialFace) {
                        ((SpecialFace) baseSpecialFace).UpdateAllDataTo((BaseShapeData) shapeArgs);
                    }
                }
            }
        }
        // Reached when sd2 is not a ShapeData2, or after the special faces are updated; in both
        // cases sd2 itself is returned.
        return sd2;
    }

    @Override
    public IShapeDataImpl.EyeType getEyeType() {
        return eyeType;
    }

    @Override
    public void setEyeType(IShapeDataImpl.EyeType eyeType) {
        this.eyeType = eyeType;
    }

    @Override
    public boolean isOvalEye() {
        // A null eye type counts as not oval.
        return eyeType != null && eyeType.getValue() == IShapeDataImpl.EyeType.OvalEyes.getValue();
    }

    /**
     * 初始化shape
     */
    @Override
    public void initData() {
        // Replaces the special-face list with an empty one, then puts one ShapeArgs per shape type
        // into mData; put replaces any existing entry with the same key. Type 22 gets no entry
        // here because it is served by the nose shadow.
        mSpecialFaceData = new ArrayList<>();
        // Types 15 to 20 back smooth skin, teeth whitening, skin whitening, clarity, eye bright
        // and eye bags, as the accessors below show. Each gets a 0 to 100 area.
        ShapeArgs strengthBz2 = new ShapeArgs(15);
        strengthBz2.setArea(new ShapeArea(strengthBz2.getShapeType(), 0f, 100f));
        strengthBz2.setUIArea(createUIArea(strengthBz2.getShapeType()));
        mData.put(strengthBz2.getShapeType(), strengthBz2);

        ShapeArgs strengthBz3 = new ShapeArgs(16);
        strengthBz3.setArea(new ShapeArea(strengthBz3.getShapeType(), 0f, 100f));
        strengthBz3.setUIArea(createUIArea(strengthBz3.getShapeType()));
        mData.put(strengthBz3.getShapeType(), strengthBz3);

        ShapeArgs strengthBz5 = new ShapeArgs(17);
        strengthBz5.setArea(new ShapeArea(strengthBz5.getShapeType(), 0f, 100f));
        strengthBz5.setUIArea(createUIArea(strengthBz5.getShapeType()));
        mData.put(strengthBz5.getShapeType(), strengthBz5);

        ShapeArgs strengthBz6 = new ShapeArgs(18);
        strengthBz6.setArea(new ShapeArea(strengthBz6.getShapeType(), 0f, 100f));
        strengthBz6.setUIArea(createUIArea(strengthBz6.getShapeType()));
        mData.put(strengthBz6.getShapeType(), strengthBz6);

        ShapeArgs strengthBz8 = new ShapeArgs(19);
        strengthBz8.setArea(new ShapeArea(strengthBz8.getShapeType(), 0f, 100f));
        strengthBz8.setUIArea(createUIArea(strengthBz8.getShapeType()));
        mData.put(strengthBz8.getShapeType(), strengthBz8);

        ShapeArgs strengthBz9 = new ShapeArgs(20);
        strengthBz9.setArea(new ShapeArea(strengthBz9.getShapeType(), 0f, 100f));
        strengthBz9.setUIArea(createUIArea(strengthBz9.getShapeType()));
        mData.put(strengthBz9.getShapeType(), strengthBz9);

        // Type 1 is the little-face strength and is capped at 80, as are types 2 (shave face) and
        // 4 (shrink nose).
        ShapeArgs boZhouF = new ShapeArgs(1);
        boZhouF.setArea(new ShapeArea(1, 0f, 80f));
        boZhouF.setUIArea(createUIArea(boZhouF.getShapeType()));
        mData.put(boZhouF.getShapeType(), boZhouF);

        ShapeArgs guaZhouF = new ShapeArgs(2);
        guaZhouF.setArea(new ShapeArea(2, 0f, 80f));
        guaZhouF.setUIArea(createUIArea(guaZhouF.getShapeType()));
        mData.put(guaZhouF.getShapeType(), guaZhouF);

        ShapeArgs miaoJianCuo = new ShapeArgs(3);
        miaoJianCuo.setArea(new ShapeArea(3, 0f, 100f));
        miaoJianCuo.setUIArea(createUIArea(miaoJianCuo.getShapeType()));
        mData.put(miaoJianCuo.getShapeType(), miaoJianCuo);

        ShapeArgs suoBi = new ShapeArgs(4);
        suoBi.setArea(new ShapeArea(4, 0f, 80f));
        suoBi.setUIArea(createUIArea(suoBi.getShapeType()));
        mData.put(suoBi.getShapeType(), suoBi);

        // Type 5 is the chin; getChin combines it with the special face around a midpoint of 50.
        ShapeArgs miaoJianMin = new ShapeArgs(5);
        miaoJianMin.setArea(new ShapeArea(5, 0f, 100f, 50f));
        miaoJianMin.setUIArea(createUIArea(miaoJianMin.getShapeType()));
        mData.put(miaoJianMin.getShapeType(), miaoJianMin);

        // Type 6 is the mouth, with a lower bound of 20 instead of 0.
        ShapeArgs jiangZuiHou = new ShapeArgs(6);
        jiangZuiHou.setArea(new ShapeArea(6, 20f, 100f, 50f));
        jiangZuiHou.setUIArea(createUIArea(jiangZuiHou.getShapeType()));
        mData.put(jiangZuiHou.getShapeType(), jiangZuiHou);

        ShapeArgs pingHeng = new ShapeArgs(7);
        // The forehead entry (type 7) takes its offset from getForeheadOffset before its area is
        // set.
        pingHeng.setOffset(getForeheadOffset());
        pingHeng.setArea(new ShapeArea(7, 0f, 100f, 50f));
        pingHeng.setUIArea(createUIArea(pingHeng.getShapeType()));
        mData.put(pingHeng.getShapeType(), pingHeng);

        ShapeArgs xiaChengfu = new ShapeArgs(8);
        xiaChengfu.setArea(new ShapeArea(8, 0f, 100f));
        xiaChengfu.setUIArea(createUIArea(xiaChengfu.getShapeType()));
        mData.put(xiaChengfu.getShapeType(), xiaChengfu);

        // Types 9 and 10 are canthus and eye span, both limited to 20 through 80.
        ShapeArgs yanJiaoJu = new ShapeArgs(9);
        yanJiaoJu.setArea(new ShapeArea(9, 20f, 80f, 50f));
        yanJiaoJu.setUIArea(createUIArea(yanJiaoJu.getShapeType()));
        mData.put(yanJiaoJu.getShapeType(), yanJiaoJu);

        ShapeArgs yanSuoJu = new ShapeArgs(10);
        yanSuoJu.setArea(new ShapeArea(10, 20f, 80f, 50f));
        yanSuoJu.setUIArea(createUIArea(yanSuoJu.getShapeType()));
        mData.put(yanSuoJu.getShapeType(), yanSuoJu);

        ShapeArgs biLiang = new ShapeArgs(11);
        biLiang.setArea(new ShapeArea(11, 30f, 100f, 50f));
        biLiang.setUIArea(createUIArea(biLiang.getShapeType()));
        mData.put(biLiang.getShapeType(), biLiang);

        ShapeArgs biYi = new ShapeArgs(12);
        biYi.setArea(new ShapeArea(12, 20f, 80f, 50f));
        biYi.setUIArea(createUIArea(biYi.getShapeType()));
        mData.put(biYi.getShapeType(), biYi);

        ShapeArgs zhouZhong = new ShapeArgs(13);
        // The integer 50 is widened to float by the call.
        zhouZhong.setArea(new ShapeArea(13, 20f, 100f, 50));
        zhouZhong.setUIArea(createUIArea(zhouZhong.getShapeType()));
        mData.put(zhouZhong.getShapeType(), zhouZhong);

        ShapeArgs xiaoParam = new ShapeArgs(14);
        xiaoParam.setArea(new ShapeArea(14, 0f, 100f));
        xiaoParam.setUIArea(createUIArea(xiaoParam.getShapeType()));
        mData.put(xiaoParam.getShapeType(), xiaoParam);

        ShapeArgs qianTip = new ShapeArgs(21);
        // The nose tip (type 21) starts with a radius of 34.
        qianTip.setRadius(34f);
        qianTip.setArea(new ShapeArea(21, 20f, 100f, 50f));
        qianTip.setUIArea(createUIArea(qianTip.getShapeType()));
        mData.put(qianTip.getShapeType(), qianTip);

        ShapeArgs xianBianCaiParam = new ShapeArgs(23);
        xianBianCaiParam.setArea(new ShapeArea(23, 0f, 100f, 50f));
        xianBianCaiParam.setUIArea(createUIArea(xianBianCaiParam.getShapeType()));
        mData.put(xianBianCaiParam.getShapeType(), xianBianCaiParam);

        ShapeArgs xianKuanParam = new ShapeArgs(24);
        xianKuanParam.setArea(new ShapeArea(24, 20f, 80f, 50f));
        xianKuanParam.setUIArea(createUIArea(xianKuanParam.getShapeType()));
        mData.put(xianKuanParam.getShapeType(), xianKuanParam);

        ShapeArgs bishangTiaoParam = new ShapeArgs(25);
        bishangTiaoParam.setArea(new ShapeArea(25, 30f, 100f, 50f));
        bishangTiaoParam.setUIArea(createUIArea(bishangTiaoParam.getShapeType()));
        mData.put(bishangTiaoParam.getShapeType(), bishangTiaoParam);

        ShapeArgs langJiaoParam = new ShapeArgs(65);
        // Type 65 backs the low-jaw accessors and starts with a radius of 0.
        langJiaoParam.setRadius(0f);
        langJiaoParam.setArea(new ShapeArea(65, 0f, 100f));
        langJiaoParam.setUIArea(createUIArea(langJiaoParam.getShapeType()));
        mData.put(langJiaoParam.getShapeType(), langJiaoParam);
    }

    /**
     * Face types, as judged by BeautyUtils.isFaceType, get a UI range of -5 to 5 with a third
     * value of 0. Every other type gets 0 to 10.
     */
    public static ShapeItem createUIArea(int shapeType) {
        if (BeautyUtils.isFaceType(shapeType)) {
            return new ShapeItem(shapeType, -5f, 5f, 0f);
        }
        return new ShapeItem(shapeType, 0f, 10f);
    }

    @Override
    public float getThinFace() {
        // The result is the part strength of type 0 plus the selected special face's thin-face
        // value, or plus 0 when none is selected. For example, a part of 20 and a special value of
        // 10 give 30.
        FaceShapeArgs faceShapeArgs = getSpecialFace();
        float targetBigBody = 0f;
        if (null != faceShapeArgs) {
            targetBigBody = faceShapeArgs.getThinFace();
        }

        return getThinFace_part() + targetBigBody;
    }

    @Override
    public float getThinFaceRadius() {
        return getRadius(0);
    }

    @Override
    public float getThinFace_part() {
        return getStrength(0);
    }

    @Override
    public void setThinFaceRadius(float radius) {
        setRadius(0, radius);
    }

    @Override
    public void setThinFace_part(float strength) {
        setStrength(0, strength);
    }

    @Override
    public float getShaveFace() {
        FaceShapeArgs faceShapeArgs = getSpecialFace();

        float targetBigBody = 0f;
        if (null != faceShapeArgs) {
            targetBigBody = faceShapeArgs.getShaveFace();
        }

        return getShaveFace_part() + targetBigBody;
    }

    @Override
    public float getShaveFaceRadius() {
        return getRadius(2);
    }

    @Override
    public float getShaveFace_part() {
        return getStrength(2);
    }

    @Override
    public void setShaveFaceRadius(float radius) {
        setRadius(2, radius);
    }

    @Override
    public void setShaveFace_part(float strength) {
        setStrength(2, strength);
    }

    /**
     * Comes only from the selected special face. It is 0 when no special face is selected.
     */
    @Override
    public float getWholeFace() {
        FaceShapeArgs faceShapeArgs = getSpecialFace();

        float targetBigBody = 0f;
        if (null != faceShapeArgs) {
            targetBigBody = faceShapeArgs.getWholeFace();
        }

        return targetBigBody;
    }

    /**
     * Reads getSlimFace of the selected special face, falling back to 0.
     */
    @Override
    public float getWholeFaceRadius() {
        FaceShapeArgs faceShapeArgs = getSpecialFace();

        float targetBigBody = 0f;
        if (null != faceShapeArgs) {
            targetBigBody = faceShapeArgs.getSlimFace();
        }

        return targetBigBody;
    }

    @Override
    public float getLowJaw() {
        FaceShapeArgs faceShapeArgs = getSpecialFace();

        float targetBigBody = 0f;
        if (null != faceShapeArgs) {
            targetBigBody = faceShapeArgs.getLowJaw();
        }

        return getLowJaw_part() + targetBigBody;
    }

    /**
     * Both low-jaw radius getters read the radius of type 65.
     */
    @Override
    public float getLowJawRadius() {
        return getRadius(65);
    }

    @Override
    public float getLowJawRadius_part() {
        return getRadius(65);
    }

    @Override
    public float getLowJaw_part() {
        return getStrength(65);
    }

    @Override
    public void setLowJawRadius_part(float radius) {
        setRadius(65, radius);
    }

    @Override
    public void setLowJaw_part(float strength) {
        setStrength(65, strength);
    }

    @Override
    public float getForehead() {
        // 50 is the neutral value, so the result is part + special - 50. For example, a part of 60
        // with a special value of 40 gives 50. With no special face, the same part of 60 gives 60
        // + 50 - 50 = 60.
        FaceShapeArgs faceShapeArgs = getSpecialFace();

        float targetBigBody = 50f;
        if (null != faceShapeArgs) {
            targetBigBody = faceShapeArgs.getForehead();
        }

        return (getForehead_part() + targetBigBody - 50f);
    }

    @Override
    public float getForeheadRadius() {
        return getRadius(7);
    }

    @Override
    public float getForehead_part() {
        return getStrength(7);
    }

    @Override
    public void setForeheadRadius(float radius) {
        setRadius(7, radius);
    }

    @Override
    public void setForehead_part(float strength) {
        setStrength(7, strength);
    }

    @Override
    public float getCheekBones() {
        FaceShapeArgs faceShapeArgs = getSpecialFace();

        float targetBigBody = 0f;
        if (null != faceShapeArgs) {
            targetBigBody = faceShapeArgs.getCheekBones();
        }

        return getCheekBones_part() + targetBigBody;
    }

    @Override
    public float getCheekBonesRadius() {
        return getRadius(8);
    }

    @Override
    public float getCheekBones_part() {
        return getStrength(8);
    }

    @Override
    public void setCheekBonesRadius(float radius) {
        setRadius(8, radius);
    }

    @Override
    public void setCheekBones_part(float strength) {
        setStrength(8, strength);
    }

    @Override
    public float getChin() {
        // Uses the same midpoint of 50 as getForehead, so with no special face the result equals
        // the chin part strength.
        FaceShapeArgs faceShapeArgs = getSpecialFace();

        float targetBigBody = 50f;
        if (null != faceShapeArgs) {
            targetBigBody = faceShapeArgs.getChin();
        }

        return (getChin_part() + targetBigBody - 50f);

    }

    @Override
    public float getChinRadius() {
        return getRadius(5);
    }

    @Override
    public float getChin_part() {
        return getStrength(5);
    }

    @Override
    public void setChinRadius(float radius) {
        setRadius(5, radius);
    }

    @Override
    public void setChin_part(float strength) {
        setStrength(5, strength);
    }

    /**
     * From here on, the eye, nose and mouth accessors map directly onto one shape type each, with
     * no special-face term.
     */
    @Override
    public float getEyeSpan() {
        return getStrength(10);
    }

    @Override
    public float getEyeSpanRadius() {
        return getRadius(10);
    }

    @Override
    public void setEyeSpan(float strength) {
        setStrength(10, strength);
    }

    @Override
    public void setEyeSpanRadius(float radius) {
        setRadius(10, radius);
    }

    @Override
    public float getCanthus() {
        return getStrength(9);
    }

    @Override
    public float getCanthusRadius() {
        return getRadius(9);
    }

    @Override
    public void setCanthus(float strength) {
        setStrength(9, strength);
    }

    @Override
    public void setCanthusRadius(float radius) {
        setRadius(9, radius);
    }

    @Override
    public float getNoseWing() {
        return getStrength(11);
    }

    @Override
    public float getNoseWingRadius() {
        return getRadius(11);
    }

    @Override
    public void setNoseWing(float strength) {
        setStrength(11, strength);
    }

    @Override
    public void setNoseWingRadius(float radius) {
        setRadius(11, radius);
    }

    @Override
    public float getNoseHeight() {
        return getStrength(12);
    }

    @Override
    public float getNoseHeightRadius() {
        return getRadius(12);
    }

    @Override
    public void setNoseHeight(float strength) {
        setStrength(12, strength);
    }

    @Override
    public void setNoseHeightRadius(float radius) {
        setRadius(12, radius);
    }

    @Override
    public float getMouth() {
        return getStrength(6);
    }

    @Override
    public float getMouthRadius() {
        return getRadius(6);
    }

    @Override
    public void setMouth(float strength) {
        setStrength(6, strength);
    }

    @Override
    public void setMouthRadius(float radius) {
        setRadius(6, radius);
    }

    @Override
    public float getMouthHeight() {
        return getStrength(13);
    }

    @Override
    public float getMouthHeightRadius() {
        return getRadius(13);
    }

    @Override
    public void setMouthHeight(float strength) {
        setStrength(13, strength);
    }

    @Override
    public void setMouthHeightRadius(float radius) {
        setRadius(13, radius);
    }

    @Override
    public float getSmile() {
        return getStrength(14);
    }

    @Override
    public float getSmileRadius() {
        return getRadius(14);
    }

    @Override
    public void setSmile(float strength) {
        setStrength(14, strength);
    }

    @Override
    public void setSmileRadius(float radius) {
        setRadius(14, radius);
    }

    @Override
    public float getNoseTip() {
        return getStrength(21);
    }

    @Override
    public float getNoseTipRadius() {
        return getRadius(21);
    }

    @Override
    public void setNoseTip(float strength) {
        setStrength(21, strength);
    }

    @Override
    public void setNoseTipRadius(float radius) {
        setRadius(21, radius);
    }

    /**
     * The whitening, clarity, eye-bag and eye-bright values have strength accessors only. Their
     * radii are not exposed here.
     */
    @Override
    public float getTeethWhitening() {
        return getStrength(16);
    }

    @Override
    public void setTeethWhitening(float strength) {
        setStrength(16, strength);
    }

    @Override
    public float getSkinWhitening() {
        return getStrength(17);
    }

    @Override
    public void setSkinWhitening(float strength) {
        setStrength(17, strength);
    }

    @Override
    public float getClarityAlpha() {
        return getStrength(18);
    }

    @Override
    public void setClarityAlpha(float alpha) {
        setStrength(18, alpha);
    }

    @Override
    public float getEyeBags() {
        return getStrength(20);
    }

    @Override
    public void setEyeBags(float strength) {
        setStrength(20, strength);
    }

    @Override
    public float getEyeBright() {
        return getStrength(19);
    }

    @Override
    public void setEyeBright(float strength) {
        setStrength(19, strength);
    }

    @Override
    public float getMouthThickness() {
        return getStrength(23);
    }

    @Override
    public float getMouthThicknessRadius() {
        return getRadius(23);
    }

    @Override
    public void setMouthThickness(float strength) {
        setStrength(23, strength);
    }

    @Override
    public void setMouthThicknessRadius(float radius) {
        setRadius(23, radius);
    }

    @Override
    public float getMouthWidth() {
        return getStrength(24);
    }

    @Override
    public float getMouthWidthRadius() {
        return getRadius(24);
    }

    @Override
    public void setMouthWidth(float strength) {
        setStrength(24, strength);
    }

    @Override
    public void setMouthWidthRadius(float radius) {
        setRadius(24, radius);
    }

    @Override
    public float getNoseRidge() {
        return getStrength(25);
    }

    @Override
    public float getNoseRidgeRadius() {
        return getRadius(25);
    }

    @Override
    public void setNoseRidge(float strength) {
        setStrength(25, strength);
    }

    @Override
    public void setNoseRidgeRadius(float radius) {
        setRadius(25, radius);
    }

    @Override
    public float getNoseShadow() {
        // Creates the nose shadow when it is missing, so this never dereferences null.
        if (nose_makeupShadowArgs == null) {
            nose_makeupShadowArgs = BeautyDataFactory.createShadowArgs5();
        }

        return nose_makeupShadowArgs.getStrength();
    }

    @Override
    public void setNoseShadow(float strength) {

        if (nose_makeupShadowArgs == null) {
            nose_makeupShadowArgs = BeautyDataFactory.createShadowArgs5();
        }

        // The strength is kept on the nose shadow object rather than in mData, which is why
        // getStrength and setStrength redirect type 22 here.
        nose_makeupShadowArgs.setStrength(strength);
    }

    /**
     * Type 15 is the first entry registered by initData.
     */
    @Override
    public float getSmoothSkin() {
        return getStrength(15);
    }

    @Override
    public void setSmoothSkin(float smoothSkin) {
        setStrength(15, smoothSkin);
    }

    @Override
    public float getBigEye() {
        return getStrength(3);
    }

    @Override
    public float getBigEyeRadius() {
        return getRadius(3);
    }

    @Override
    public void setBigEye(float bigEye) {
        setStrength(3, bigEye);
    }

    @Override
    public void setBigEyeRadius(float radius) {
        setRadius(3, radius);
    }

    @Override
    public float getShrinkNose() {
        return getStrength(4);
    }

    @Override
    public float getShrinkNoseRadius() {
        return getRadius(4);
    }

    @Override
    public void setShrinkNose(float shrinkNose) {
        setStrength(4, shrinkNose);
    }

    @Override
    public void setShrinkNoseRadius(float radius) {
        setRadius(4, radius);
    }

    @Override
    public float getLittleFace() {
        return getStrength(1);
    }

    @Override
    public float getLittleFaceRadius() {
        return getRadius(1);
    }

    @Override
    public void setLittleFace(float littleFace) {
        setStrength(1, littleFace);
    }

    @Override
    public void setLittleFaceRadius(float radius) {
        setRadius(1, radius);
    }

    /**
     * Keyed by the arg's own shape type, so adding a second arg of the same type replaces the
     * first.
     */
    protected void addArgs(@NonNull ShapeArgs args) {
        mData.put(args.getShapeType(), args);
    }

    protected void removeArgs(@NonNull ShapeArgs args) {
        mData.remove(args.getShapeType());
    }

    protected void removeArgs(int shapeType) {
        mData.remove(shapeType);
    }

    @Override
    @Nullable
    public ShapeArgs getArgs(int clickID) {
        return super.getArgs(clickID);
    }

    @Override
    public void setArgs(int clickID, ShapeArgs args) {
        super.setArgs(clickID, args);
    }

    /**
     * -1 means no special face is selected; getSpecialFace then returns null and the combined face
     * getters add their neutral value.
     */
    @Override
    public int getSpecialShapeType() {
        return mSpecialFaceType;
    }

    @Override
    public void setSpecialShapeType(int type) {
        mSpecialFaceType = type;
    }

    @Override
    public void setSpecialData(ArrayList<FaceShapeArgs> faceData) {
        // Stores the given list itself, so later changes to that list are seen by this object.
        mSpecialFaceData = faceData;
    }

    @Override
    @Nullable
    public ArrayList<FaceShapeArgs> getSpecialData() {
        return mSpecialFaceData;
    }

    @Override
    @Nullable
    public FaceShapeArgs getSpecialFace() {
        return getSpecialFace(mSpecialFaceType);
    }

    @Override
    @Nullable
    public FaceShapeArgs getSpecialFace(int shapeType) {
        // -1 short-circuits before the search. Otherwise the first non-null entry with a matching
        // shape type is returned, and null is returned when none matches.
        if (shapeType == -1) {
            return null;
        }
        ArrayList<FaceShapeArgs> data = mSpecialFaceData;
        if (data != null) {
            for (FaceShapeArgs args : data) {
                if (null != args && args.getShapeType() == shapeType) {
                    return args;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public FaceShapeArgs getSpecialFace(ArrayList<FaceShapeArgs> faceData, int shapeType) {
        // Same search as getSpecialFace(int), but over a list supplied by the caller instead of
        // mSpecialFaceData.
        if (shapeType == -1) {
            return null;
        }
        if (faceData != null) {
            for (FaceShapeArgs args : faceData) {
                if (null != args && args.getShapeType() == shapeType) {
                    return args;
                }
            }
        }
        return null;
    }

    @Override
    public IMakeUpShadow getDefaultShowData() {
        // Recreated with createShadowArgs6 if it was cleared, so callers always receive a shadow
        // object.
        if (native_makeupShadowArgs == null) {
            native_makeupShadowArgs = BeautyDataFactory.createShadowArgs6();
        }
        return native_makeupShadowArgs;
    }

    @Override
    public IMakeUpShadow getNoseShowData() {
        // Unlike getNoseShadow, this does not create a shadow when the field is null.
        return nose_makeupShadowArgs;
    }

    @Override
    public IMakeUpEyeBrow getEyeBrowData() {
        return makeupEyebrowArgs;
    }

    @Override
    public IMakeUpBlusher getBlusherData() {
        return makeupBlusherArgs;
    }

    @Override
    public IMakeUpLip getLipData() {
        return makeupLipArgs;
    }

    @Override
    public IMakeUpShadow getFaceShowData() {
        return face_makeupShadowArgs;
    }

    protected void setMakeupEyebrowArgs(@Nullable MakeUpsArgs.MakeUpEyeBrowArgs args) {
        makeupEyebrowArgs = args;
    }

    private void setMakeupBlusherArgs(@Nullable MakeUpsArgs.MakeUpBlusherArgs args) {
        makeupBlusherArgs = args;
    }

    private void setMakeupLipArgs(@Nullable MakeUpsArgs.MakeUpLipArgs args) {
        makeupLipArgs = args;
    }

    private void setNativeMakeupShadowArgs(@Nullable MakeUpsArgs.MakeUpShadowArgs args) {
        native_makeupShadowArgs = args;
    }

    protected void setNoseMakeupShadowArgs(@NonNull MakeUpsArgs.MakeUpShadowArgs args) {
        nose_makeupShadowArgs = args;
    }

    protected void setFaceMakeupShadowArgs(@Nullable MakeUpsArgs.MakeUpShadowArgs args) {
        face_makeupShadowArgs = args;
    }

    //就算新增有值,但是它的类型为 "无" (id = 4103),那么清空当前的脸影数据
    public void updateAllMakeupsData(@Nullable MakeUpsArgs.MakeUpArgs... mkArgs) {

        //如果更新源 为null的话,那么清空掉当前的妆容
        if (mkArgs == null || mkArgs.length == 0 || (mkArgs.length == 1 && mkArgs[0] == null)) {
            // Reached when the varargs array is null, empty, or a single null element, for example
            // updateAllMakeupsData((MakeUpsArgs.MakeUpArgs) null). Lip, blusher, eyebrow and face
            // shadow are cleared, while the default and nose shadows are kept.
            setMakeupLipArgs(null);
            setMakeupBlusherArgs(null);
            setMakeupEyebrowArgs(null);
            setFaceMakeupShadowArgs(null);
            return;
        }

        // Each non-null element is routed by its runtime type. A later element of the same kind
        // overwrites an earlier one, and kinds absent from the call keep their current value. An
        // array of two nulls therefore changes nothing.
        for (MakeUpsArgs.MakeUpArgs data : mkArgs) {
            if (data == null) {
                continue;
            }

            if (data instanceof MakeUpsArgs.MakeUpLipArgs) {
                setMakeupLipArgs((MakeUpsArgs.MakeUpLipArgs) data);
            } else if (data instanceof MakeUpsArgs.MakeUpBlusherArgs) {
                setMakeupBlusherArgs((MakeUpsArgs.MakeUpBlusherArgs) data);
            } else if (data instanceof MakeUpsArgs.MakeUpEyeBrowArgs) {
                setMakeupEyebrowArgs((MakeUpsArgs.MakeUpEyeBrowArgs) data);
            } else if (data instanceof MakeUpsArgs.MakeUpShadowArgs) {
                MakeUpsArgs.MakeUpShadowArgs shadowArgs = (MakeUpsArgs.MakeUpShadowArgs) data;

                // Shadow ids decide the target: 4097 replaces the default shadow, 4103 clears the
                // face shadow, and any other id becomes the face shadow.
                if (shadowArgs.getShadowId() == 4097) { //原生无妆 4097, 仅更新原生数据
                    setNativeMakeupShadowArgs(shadowArgs);
                } else if (shadowArgs.getShadowId() == 4103) { //id = 4103 表示关闭脸影
                    setFaceMakeupShadowArgs(null);
                } else {//全脸的脸影
                    setFaceMakeupShadowArgs(shadowArgs);
                }
            }
        }
    }

    @Override
    public float getArgs_UI_Value(int shapeType, float addition) {
        // For type 22, the nose shadow converts its own strength into a UI value. The addition
        // argument is not used on this path.
        if (shapeType == 22) {
            if (nose_makeupShadowArgs == null) {
                nose_makeupShadowArgs = BeautyDataFactory.createShadowArgs5();
            }
            return nose_makeupShadowArgs.getUI4Value(nose_makeupShadowArgs.getStrength());
        }
        return super.getArgs_UI_Value(shapeType, addition);
    }

    @Override
    public float getStrength(int shapeType) {
        if (shapeType == 22) {
            // Routes type 22 to the nose shadow so that generic callers can read it like any other
            // slider.
            return getNoseShadow();
        }

        return super.getStrength(shapeType);
    }

    @Override
    public float getRadius(int shapeType) {
        return super.getRadius(shapeType);
    }

    @Override
    public boolean setStrength(int shapeType, float strength) {

        //单独处理鼻影
        if (shapeType == 22) {
            // Returns true because the nose shadow is always created if needed and then updated.
            setNoseShadow(strength);
            return true;
        }

        return super.setStrength(shapeType, strength);
    }

    @Override
    public float setArgs_Strength_Value_4_UI(int shapeType, float uiValue) {
        // Converts the UI value with the nose shadow's getValue4UI, stores the result as its
        // strength, and returns that strength.
        if (shapeType == 22) {
            if (nose_makeupShadowArgs == null) {
                nose_makeupShadowArgs = BeautyDataFactory.createShadowArgs5();
            }

            float va = nose_makeupShadowArgs.getValue4UI(uiValue);
            nose_makeupShadowArgs.setStrength(va);
            return va;
        }
        return super.setArgs_Strength_Value_4_UI(shapeType, uiValue);
    }

    @Override
    public boolean setRadius(int shapeType, float radius) {
        return super.setRadius(shapeType, radius);
    }

    @Override
    public ShapeData2 Clone() {
        // super.clone gives a field-by-field copy. The steps below then replace the shape map, the
        // special faces and each non-null makeup arg with copies.
        ShapeData2 shapeData = null;
        try {
            shapeData = (ShapeData2) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // On the fallback path, any field that is null in this object keeps the new instance's
        // initializer value.
        if (null == shapeData) {
            shapeData = new ShapeData2();
        }

        shapeData.setEyeType(eyeType);
        // The shape map is replaced with the result of cloneData.
        shapeData.setData(cloneData());

        // The special-face list is rebuilt with cloned entries, and the selected type is copied so
        // getSpecialFace on the clone resolves to the clone's own entry.
        shapeData.setSpecialData(cloneSpecialFaceData());
        shapeData.setSpecialShapeType(getSpecialShapeType());

        if (null != native_makeupShadowArgs) {
            shapeData.native_makeupShadowArgs = native_makeupShadowArgs.Clone();
        }
        if (null != nose_makeupShadowArgs) {
            shapeData.nose_makeupShadowArgs = nose_makeupShadowArgs.Clone();
        }

        if (null != native_makeupShadowArgs) {
            shapeData.setNativeMakeupShadowArgs(native_makeupShadowArgs.Clone());
        }
        if (null != nose_makeupShadowArgs) {
            shapeData.nose_makeupShadowArgs = nose_makeupShadowArgs.Clone();
        }
        if (null != face_makeupShadowArgs) {
            shapeData.setFaceMakeupShadowArgs(face_makeupShadowArgs.Clone());
        }
        if (makeupEyebrowArgs != null) {
            shapeData.setMakeupEyebrowArgs(makeupEyebrowArgs.Clone());
        }
        if (makeupBlusherArgs != null) {
            shapeData.setMakeupBlusherArgs(makeupBlusherArgs.Clone());
        }
        if (makeupLipArgs != null) {
            shapeData.setMakeupLipArgs(makeupLipArgs.Clone());
        }

        return shapeData;
    }

    protected ArrayList<FaceShapeArgs> cloneSpecialFaceData() {
        // Returns a new list even when there is no special data. Null entries are dropped and each
        // remaining entry is copied with its Clone method.
        ArrayList<FaceShapeArgs> cloneList = new ArrayList<>();
        ArrayList<FaceShapeArgs> list = getSpecialData();
        if (list != null) {
            for (FaceShapeArgs args : list) {
                if (args != null) {
                    cloneList.add((FaceShapeArgs) args.Clone());
                }
            }
        }
        return cloneList;
    }

    /**
     * 获取螓首脸的offset偏移量
     */
    @Override
    public float getForeheadOffset() {
        // A fixed offset of 1, applied to the forehead entry (type 7) in initData.
        return 1f;
    }
}
