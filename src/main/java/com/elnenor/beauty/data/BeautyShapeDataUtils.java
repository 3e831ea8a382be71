/*
 * Static helpers that move face-shape and skin-beauty settings between a flat default array,
 * ShapeData and BeautyData objects, and slider positions. An int type code selects the setting: 0
 * to 14 address the fifteen ShapeData features, each stored as a radius and a value, and 15 to 18
 * address the four BeautyData values. The getters, setters, default checks and diff checks all
 * switch on that code. The default and diff checks count two values as equal when they match
 * exactly or when one matches the other rounded to a whole number. For slider display,
 * GetSeekbarType picks a zero-at-left or zero-in-the-middle scale and GetCovertArea gives the
 * type's window inside 0 to 100; CoverUIRate4Real and CoverReal4UIRate then map between that
 * window and a display level of 0 to 10 or -5 to 5. The class keeps no mutable state, so only the
 * objects passed in are modified.
 */
package com.elnenor.beauty.data;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import java.math.BigDecimal;

/**
 * Default shape arrays used here hold 30 floats as 15 radius/value pairs: type k has its radius at
 * index 2k and its value at index 2k+1, so the value for type 6 sits at index 13.
 */
public class BeautyShapeDataUtils {
    //ui显示一级级别
    public static final int COVER_UI_RATE_MAX=10;

    /**
     * 设置美型数据
     *
     * @param shapeData
     * @param defData
     * @return
     */
    public static final ShapeData SetShapeData(@Size(30) @NonNull float[] defData, @NonNull ShapeData shapeData) {
        // Only a non-null array of exactly 30 floats is applied. Anything else leaves shapeData
        // untouched, and the same reference is returned, null included. The @NonNull and @Size
        // annotations are lint hints only and do not stop such calls at run time.
        if (shapeData != null && defData != null && defData.length == 30) {
            // Each pair writes the radius before the value, reading defData[2k] and defData[2k+1]
            // for type k. For example, big eye (type 3) reads indices 6 and 7.
            shapeData.setThinFace_radius(defData[0]);
            shapeData.setThinFace(defData[1]);

            shapeData.setLittleFace_radius(defData[2]);
            shapeData.setLittleFace(defData[3]);

            shapeData.setShavedFace_radius(defData[4]);
            shapeData.setShavedFace(defData[5]);

            shapeData.setBigEye_radius(defData[6]);
            shapeData.setBigEye(defData[7]);

            shapeData.setShrinkNose_radius(defData[8]);
            shapeData.setShrinkNose(defData[9]);

            shapeData.setChin_radius(defData[10]);
            shapeData.setChin(defData[11]);

            shapeData.setMouth_radius(defData[12]);
            shapeData.setMouth(defData[13]);

            shapeData.setForehead_radius(defData[14]);
            shapeData.setForehead(defData[15]);

            shapeData.setCheekbones_radius(defData[16]);
            shapeData.setCheekbones(defData[17]);

            shapeData.setCanthus_radius(defData[18]);
            shapeData.setCanthus(defData[19]);

            shapeData.setEyeSpan_radius(defData[20]);
            shapeData.setEyeSpan(defData[21]);

            shapeData.setNosewing_radius(defData[22]);
            shapeData.setNosewing(defData[23]);

            shapeData.setNoseHeight_radius(defData[24]);
            shapeData.setNoseHeight(defData[25]);

            shapeData.setMouseHeight_radius(defData[26]);
            shapeData.setMouseHeight(defData[27]);

            shapeData.setSmile_radius(defData[28]);
            shapeData.setSmile(defData[29]);
        }
        return shapeData;
    }

    /**
     * 获取默认美型数据的第二个值(默认值)
     *
     * @param shapeData
     * @param type
     * @return
     */
    public static float GetShapeDataDefValue(float[] shapeData, int type) {
        // Returns the value half of the pair for the given shape type, defData[2*type+1]: type 4
        // reads index 9 and type 14 reads index 29. A null or wrongly sized array, or a type
        // outside 0 to 14 such as a BeautyData code, yields 0, which a caller cannot tell apart
        // from a real default of 0.
        float ret = 0f;
        if (shapeData == null || shapeData.length != 30)
            return ret;
        switch (type) {
            case 0:
                ret = shapeData[1];
                break;
            case 1:
                ret = shapeData[3];
                break;
            case 2:
                ret = shapeData[5];
                break;
            case 3:
                ret = shapeData[7];
                break;
            case 4:
                ret = shapeData[9];
                break;
            case 5:
                ret = shapeData[11];
                break;
            case 6:
                ret = shapeData[13];
                break;
            case 7:
                ret = shapeData[15];
                break;
            case 8:
                ret = shapeData[17];
                break;
            case 9:
                ret = shapeData[19];
                break;
            case 10:
                ret = shapeData[21];
                break;
            case 11:
                ret = shapeData[23];
                break;
            case 12:
                ret = shapeData[25];
                break;
            case 13:
                ret = shapeData[27];
                break;
            case 14:
                ret = shapeData[29];
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Reads one BeautyData value by code: 15 smooth skin, 16 teeth whitening, 17 skin whitening,
     * 18 clarity, the same order UpdateBeautyData writes. Shape codes 0 to 14, any other code and
     * a null object all give 0.
     */
    public static float GetBeautyData(BeautyData beautyData, int type) {
        if (beautyData == null)
            return 0;
        float ret = 0f;
        switch (type) {
            case 15:
                ret = beautyData.getSmoothSkin();
                break;
            case 16:
                ret = beautyData.getTeethWhitening();
                break;
            case 17:
                ret = beautyData.getSkinWhitening();
                break;
            case 18:
                ret = beautyData.getClarityAlpha();
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * 根据当前美颜类型type获取实际美型数据
     *
     * @param beautyData
     * @param type
     * @return
     */
    public static float GetShapeData(ShapeData beautyData, int type) {
        // Reads the current value, never the radius, of shape type 0 to 14, in the same order
        // GetShapeDataDefValue reads defaults. A null object or any other code, including the
        // BeautyData codes 15 to 18, gives 0.
        if (beautyData == null)
            return 0;
        float ret = 0f;
        switch (type) {
            case 0:
                ret = beautyData.getThinFace();
                break;
            case 1:
                ret = beautyData.getLittleFace();
                break;
            case 2:
                ret = beautyData.getShaveFace();
                break;
            case 3:
                ret = beautyData.getBigEye();
                break;
            case 4:
                ret = beautyData.getShrinkNose();
                break;
            case 5:
                ret = beautyData.getChin();
                break;
            case 6:
                ret = beautyData.getMouth();
                break;
            case 7:
                ret = beautyData.getForehead();
                break;
            case 8:
                ret = beautyData.getCheekBones();
                break;
            case 9:
                ret = beautyData.getCanthus();
                break;
            case 10:
                ret = beautyData.getEysSpan();
                break;
            case 11:
                ret = beautyData.getNoseWing();
                break;
            case 12:
                ret = beautyData.getNoseHeight();
                break;
            case 13:
                ret = beautyData.getMouthHeight();
                break;
            case 14:
                ret = beautyData.getSmile();
                break;
            default:
                break;
        }
        return ret;
    }


    /**
     * 检查当前设置的美颜数据是否是该美颜id的默认数据
     *
     * @param beautyData
     * @param shapeValue
     * @param type
     * @return
     */
    public static boolean IsShapeDataDefValue(ShapeData beautyData, float[] shapeValue, int type) {
        // Answers true when the current value of the type matches its default from the 30-float
        // array, either exactly or after the default is rounded to a whole number: a default of
        // 32.6 matches a current 32.6 or 33, but not 32. Null input, a wrongly sized array, codes
        // 15 to 17 and any code without a case all count as default, because ret starts true.
        if (beautyData == null || shapeValue == null || shapeValue.length != 30)
            return true;
        boolean ret = true;
        switch (type) {
            case 0: {
                float defValue = shapeValue[1];
                float value = beautyData.getThinFace();
                // Rounding is applied to the default only, so a current value of 32.6 against a
                // default of 33 is reported as not default.
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 1: {
                float defValue = shapeValue[3];
                float value = beautyData.getLittleFace();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 2: {
                float defValue = shapeValue[5];
                float value = beautyData.getShaveFace();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 3: {
                float defValue = shapeValue[7];
                float value = beautyData.getBigEye();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 4: {
                float defValue = shapeValue[9];
                float value = beautyData.getShrinkNose();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 5: {
                float defValue = shapeValue[11];
                float value = beautyData.getChin();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 6: {
                float defValue = shapeValue[13];
                float value = beautyData.getMouth();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 7: {
                float defValue = shapeValue[15];
                float value = beautyData.getForehead();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 8: {
                float defValue = shapeValue[17];
                float value = beautyData.getCheekBones();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 9: {
                float defValue = shapeValue[19];
                float value = beautyData.getCanthus();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 15:
                break;
            case 17:
                break;
            case 16:
                break;
            case 10: {
                float defValue = shapeValue[21];
                float value = beautyData.getEysSpan();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 11: {
                float defValue = shapeValue[23];
                float value = beautyData.getNoseWing();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 12: {
                float defValue = shapeValue[25];
                float value = beautyData.getNoseHeight();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 13: {
                float defValue = shapeValue[27];
                float value = beautyData.getMouthHeight();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
            case 14: {
                float defValue = shapeValue[29];
                float value = beautyData.getSmile();
                if (value == formatHalfUp(defValue) || value == defValue) {
                    ret = true;
                } else
                    ret = false;
            }
            break;
        }
        return ret;
    }

    /**
     * Reports whether a BeautyData value has any effect. It is false only for a null object, a
     * code outside 15 to 18, or a value of exactly 0. Because the test needs the raw value itself
     * to be 0, a value of 0.3 still counts as valid even though it rounds to 0.
     */
    public static boolean IsBeautyDataValidValue(BeautyData beautyData, int type) {
        if (beautyData == null)
            return false;
        boolean ret = true;
        float ivalue = 0f;
        switch (type) {
            case 15:
                ivalue = beautyData.getSmoothSkin();
                break;
            case 17:
                ivalue = beautyData.getSkinWhitening();
                break;
            case 16:
                ivalue = beautyData.getTeethWhitening();
                break;
            case 18:
                ivalue = beautyData.getClarityAlpha();
                break;
        }
        float value = formatHalfUp(ivalue);
        if (ivalue == 0f && value == 0f) {
            ret = false;
        }
        return ret;
    }

    /**
     * 验证当前美型数据是否是非默认值， 即是否有效果
     *
     * @param beautyData
     * @param type
     * @return
     */
    public static boolean IsShapeDataValidValue(ShapeData beautyData, int type) {
        // Reports whether a shape value differs from its neutral point, which is 0 on zero-at-left
        // sliders and 50 on centred ones (seekbar code 18). Only an exact match counts as neutral.
        // For the centred chin type 5, 50 gives false but 50.4 gives true; for thin face type 0, 0
        // gives false. Null, the BeautyData codes 15 to 17, and codes without a case, whose value
        // stays 0 on a zero-at-left scale, all give false.
        if (beautyData == null)
            return false;
        boolean ret = true;
        float ivalue = 0f;
        switch (type) {
            case 0:
                ivalue = beautyData.getThinFace();
                break;
            case 1:
                ivalue = beautyData.getLittleFace();
                break;
            case 2:
                ivalue = beautyData.getShaveFace();
                break;
            case 3:
                ivalue = beautyData.getBigEye();
                break;
            case 4:
                ivalue = beautyData.getShrinkNose();
                break;
            case 5:
                ivalue = beautyData.getChin();
                break;
            case 6:
                ivalue = beautyData.getMouth();
                break;
            case 7:
                ivalue = beautyData.getForehead();
                break;
            case 8:
                ivalue = beautyData.getCheekBones();
                break;
            case 9:
                ivalue = beautyData.getCanthus();
                break;
            case 15:
                return false;
            case 17:
                return false;
            case 16:
                return false;
            case 10:
                ivalue = beautyData.getEysSpan();
                break;
            case 11:
                ivalue = beautyData.getNoseWing();
                break;
            case 12:
                ivalue = beautyData.getNoseHeight();
                break;
            case 13:
                ivalue = beautyData.getMouthHeight();
                break;
            case 14:
                ivalue = beautyData.getSmile();
                break;
        }
        // The int seekbar code is widened into a float here; only the value 18 moves the neutral
        // point to 50.
        float mType = GetSeekbarType(type);
        float middleValue = 0f;
        // 中间为0的seekbar，默认值为50
        if (mType == 18) {
            middleValue = 50f;
        }
        float value = formatHalfUp(ivalue);
        if (ivalue == middleValue && value == middleValue) {
            ret = false;
        } else
            ret = true;

        return ret;
    }

    /**
     * 比较两个美型数据是否有差别
     *
     * @param src
     * @param dsc
     * @return true:有差别，false：无差别
     */
    public static boolean HasDiff4ShapeData(ShapeData src, ShapeData dsc, int type) {
        // Compares one shape type between src and dsc and returns true when they differ. Null
        // objects and codes outside 0 to 14 are reported as different, so the BeautyData codes 15
        // to 18 always report a difference.
        if (src == null || dsc == null || type < 0 || type > 14)
            return true;

        boolean ret = false;
        switch (type) {
            case 0:
                float thinface = dsc.getThinFace();
                float value = src.getThinFace();
                // Equal means src matches dsc exactly or matches dsc rounded to a whole number.
                // Rounding is applied to dsc only, so src 33 against dsc 32.6 is no difference,
                // while src 32.6 against dsc 33 is one.
                if (value != thinface && value != formatHalfUp(thinface)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 1:
                float littleface = dsc.getLittleFace();
                value = src.getLittleFace();
                if (value != littleface && value != formatHalfUp(littleface)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 2:
                float shaveface = dsc.getShaveFace();
                value = src.getShaveFace();
                if (value != shaveface && value != formatHalfUp(shaveface)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 3:
                float bigeye = dsc.getBigEye();
                value = src.getBigEye();
                if (value != bigeye && value != formatHalfUp(bigeye)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 4:
                float shrinknose = dsc.getShrinkNose();
                value = src.getShrinkNose();
                if (value != shrinknose && value != formatHalfUp(shrinknose)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 5:
                float chin = dsc.getChin();
                value = src.getChin();
                if (value != chin && value != formatHalfUp(chin)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 6:
                float mount = dsc.getMouth();
                value = src.getMouth();
                if (value != mount && value != formatHalfUp(mount)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 7:
                float forehead = dsc.getForehead();
                value = src.getForehead();
                if (value != forehead && value != formatHalfUp(forehead)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 8:
                float cheekbones = dsc.getCheekBones();
                value = src.getCheekBones();
                if (value != cheekbones && value != formatHalfUp(cheekbones)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 9:
                float canthus = dsc.getCanthus();
                value = src.getCanthus();
                if (value != canthus && value != formatHalfUp(canthus)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 15:
            case 17:
            case 16:
                return true;
            case 10:
                float eysSpan = dsc.getEysSpan();
                value = src.getEysSpan();
                if (value != eysSpan && value != formatHalfUp(eysSpan)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 12:
                float noseHeight = dsc.getNoseHeight();
                value = src.getNoseHeight();
                if (value != noseHeight && value != formatHalfUp(noseHeight)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 11:
                float noseWing = dsc.getNoseWing();
                value = src.getNoseWing();
                if (value != noseWing && value != formatHalfUp(noseWing)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 13:
                float mouthHeight = dsc.getMouthHeight();
                value = src.getMouthHeight();
                if (value != mouthHeight && value != formatHalfUp(mouthHeight)) {
                    ret = true;
                } else
                    ret = false;
                break;
            case 14:
                float smile = dsc.getSmile();
                value = src.getSmile();
                if (value != smile && value != formatHalfUp(smile)) {
                    ret = true;
                } else
                    ret = false;
                break;
        }
        return ret;
    }

    /**
     * 比较两个美型数据是否有差别
     *
     * @param src
     * @param dsc
     * @return true:有差别，false：无差别
     */
    public static boolean HasDiff4ShapeData(ShapeData src, ShapeData dsc) {
        // Compares all fifteen shape values one by one, returning true at the first pair that
        // differs and false only when every pair matches. Radii and the eyes type are not
        // compared. Each test uses the same rule as the single-type overload: src must equal dsc
        // exactly or equal dsc rounded to a whole number.
        if (src == null || dsc == null)
            return true;

        boolean ret = true;
        float thinface = dsc.getThinFace();
        float value = src.getThinFace();
        if (value == thinface || value == formatHalfUp(thinface))
            ret = true;
        else
            ret = false;
        // ret means "this pair matches", so false here signals a difference and ends the scan
        // early.
        if (!ret)
            return true;

        float littleface = dsc.getLittleFace();
        value = src.getLittleFace();
        if (value == littleface || value == formatHalfUp(littleface))
            ret = true;
        else
            ret = false;
        if (!ret)
            return true;

        float shaveface = dsc.getShaveFace();
        value = src.getShaveFace();
        if (value == shaveface || value == formatHalfUp(shaveface))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float bigeye = dsc.getBigEye();
        value = src.getBigEye();
        if (value == bigeye || value == formatHalfUp(bigeye))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float shrinknose = dsc.getShrinkNose();
        value = src.getShrinkNose();
        if (value == shrinknose || value == formatHalfUp(shrinknose))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float chin = dsc.getChin();
        value = src.getChin();
        if (value == chin || value == formatHalfUp(chin))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float mount = dsc.getMouth();
        value = src.getMouth();
        if (value == mount || value == formatHalfUp(mount))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float forehead = dsc.getForehead();
        value = src.getForehead();
        if (value == forehead || value == formatHalfUp(forehead))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float cheekbones = dsc.getCheekBones();
        value = src.getCheekBones();
        if (value == cheekbones || value == formatHalfUp(cheekbones))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float canthus = dsc.getCanthus();
        value = src.getCanthus();
        if (value == canthus || value == formatHalfUp(canthus))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float eysSpan = dsc.getEysSpan();
        value = src.getEysSpan();
        if (value == eysSpan || value == formatHalfUp(eysSpan))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float noseHeight = dsc.getNoseHeight();
        value = src.getNoseHeight();
        if (value == noseHeight || value == formatHalfUp(noseHeight))
            ret = true;
        else
            ret = false;
        if (!ret)
            return true;
        float noseWing = dsc.getNoseWing();
        value = src.getNoseWing();
        if (value == noseWing || value == formatHalfUp(noseWing))
            ret = true;
        else
            ret = false;
        if (!ret)
            return true;

        float mouthHeight = dsc.getMouthHeight();
        value = src.getMouthHeight();
        if (value == mouthHeight || value == formatHalfUp(mouthHeight))
            ret = true;
        else
            ret = false;
        if (!ret)
            return true;
        float smile = dsc.getSmile();
        value = src.getSmile();
        if (value == smile || value == formatHalfUp(smile))
            ret = true;
        else
            ret = false;

        // Reaching this point means every earlier pair matched, so the result rests on the smile
        // pair alone, inverted to read true when it differs.
        return !ret;
    }


    /**
     * 比较两个美颜数据是否有差别
     *
     * @param src
     * @param dsc
     * @return true:有差别，false：无差别
     */
    public static boolean HasDiff4BeautyData(BeautyData src, BeautyData dsc) {
        // Checks the four BeautyData values (smooth skin, skin whitening, teeth whitening,
        // clarity) and returns true at the first difference. As in the shape checks, src must
        // equal dsc exactly or equal dsc rounded to a whole number. So src 1 against dsc 0.6
        // matches, but src 0.6 against dsc 1 does not.
        if (src == null || dsc == null)
            return true;

        boolean ret = true;
        float thinface = src.getSmoothSkin();
        float value = dsc.getSmoothSkin();
        if (thinface == value || thinface == formatHalfUp(value))
            ret = true;
        else
            ret = false;
        if (!ret)
            return true;

        float littleface = src.getSkinWhitening();
        value = dsc.getSkinWhitening();
        if (littleface == value || littleface == formatHalfUp(value))
            ret = true;
        else
            ret = false;
        if (!ret)
            return true;

        float shaveface = src.getTeethWhitening();
        value = dsc.getTeethWhitening();
        if (shaveface == value || shaveface == formatHalfUp(value))
            ret = true;
        else
            ret = false;

        if (!ret)
            return true;

        float bigeye = src.getClarityAlpha();
        value = dsc.getClarityAlpha();
        if (bigeye == value || bigeye == formatHalfUp(value))
            ret = true;
        else
            ret = false;

        // Inverts the last match flag, so the result is false only when all four values matched.
        return !ret;
    }


    /**
     * 更新美颜数据
     *
     * @param svrData
     * @param each
     */
    public static void UpdateBeautyData(BeautyData svrData, float value, int each) {
        // Sets the single BeautyData value selected by code 15 to 18, the same codes GetBeautyData
        // reads. Any other code, and a null object, change nothing.
        if (svrData == null)
            return;
        switch (each) {
            case 15:
                svrData.setSmoothSkin(value);
                break;
            case 16:
                svrData.setTeethWhitening(value);
                break;
            case 17:
                svrData.setSkinWhitening(value);
                break;
            case 18:
                svrData.setClarityAlpha(value);
                break;
        }
    }

    /**
     * 更新美型数据
     *
     * @param svrData 美型数据对象
     * @param type    美型类型
     * @param value   美型属性值
     */
    public static void UpdateShapeData(ShapeData svrData, int type, float value) {
        // Writes only the value of the selected shape type and leaves its radius as it was. Codes
        // outside 0 to 14 and a null object change nothing. UpdateAllShapeData and SetShapeData
        // are the paths that also write radii.
        if (svrData == null)
            return;
        switch (type) {
            case 0:
                svrData.setThinFace(value);
                break;
            case 1:
                svrData.setLittleFace(value);
                break;
            case 2:
                svrData.setShavedFace(value);
                break;
            case 3:
                svrData.setBigEye(value);
                break;
            case 4:
                svrData.setShrinkNose(value);
                break;
            case 5:
                svrData.setChin(value);
                break;
            case 6:
                svrData.setMouth(value);
                break;
            case 7:
                svrData.setForehead(value);
                break;
            case 8:
                svrData.setCheekbones(value);
                break;
            case 9:
                svrData.setCanthus(value);
                break;
            case 10:
                svrData.setEyeSpan(value);
                break;
            case 11:
                svrData.setNosewing(value);
                break;
            case 12:
                svrData.setNoseHeight(value);
                break;
            case 13:
                svrData.setMouseHeight(value);
                break;
            case 14:
                svrData.setSmile(value);
                break;
        }

    }

    /**
     * Copies every radius/value pair, plus the eyes type, from src into dsc field by field. dsc
     * stays the same object, so anything holding it sees the new settings. The diff checks ignore
     * the eyes type even though it is copied here. Nothing happens when either side is null.
     */
    public static void UpdateAllShapeData(ShapeData src, ShapeData dsc) {
        if (src == null || dsc == null)
            return;

        dsc.setThinFace_radius(src.getThinFaceRadius());
        dsc.setThinFace(src.getThinFace());

        dsc.setLittleFace_radius(src.getLittleFaceRadius());
        dsc.setLittleFace(src.getLittleFace());

        dsc.setShavedFace_radius(src.getShaveFaceRadius());
        dsc.setShavedFace(src.getShaveFace());

        dsc.setBigEye_radius(src.getBigEyeRadius());
        dsc.setBigEye(src.getBigEye());

        dsc.setShrinkNose_radius(src.getShrinkNoseRadius());
        dsc.setShrinkNose(src.getShrinkNose());

        dsc.setChin_radius(src.getChinRadius());
        dsc.setChin(src.getChin());

        dsc.setMouth_radius(src.getMouthRadius());
        dsc.setMouth(src.getMouth());

        dsc.setForehead_radius(src.getForeheadRadius());
        dsc.setForehead(src.getForehead());

        dsc.setCheekbones_radius(src.getCheekBonesRadius());
        dsc.setCheekbones(src.getCheekBones());

        dsc.setCanthus_radius(src.getCanthusRadius());
        dsc.setCanthus(src.getCanthus());

        dsc.setEyeSpan_radius(src.getEysSpanRadius());
        dsc.setEyeSpan(src.getEysSpan());

        dsc.setNosewing_radius(src.getNoseWingRadius());
        dsc.setNosewing(src.getNoseWing());

        dsc.setNoseHeight_radius(src.getNoseHeightRadius());
        dsc.setNoseHeight(src.getNoseHeight());

        dsc.setMouseHeight_radius(src.getMouthHeightRadius());
        dsc.setMouseHeight(src.getMouthHeight());

        dsc.setSmile_radius(src.getSmileRadius());
        dsc.setSmile(src.getSmile());

        dsc.setEyes_type(src.getEyes_type());
    }

    /**
     * Copies the four BeautyData values from src into dsc field by field; a null on either side
     * leaves dsc unchanged.
     */
    public static void UpdateAllBeautyData(BeautyData src, BeautyData dsc) {
        if (src == null || dsc == null)
            return;
        dsc.setSmoothSkin(src.getSmoothSkin());
        dsc.setSkinWhitening(src.getSkinWhitening());
        dsc.setTeethWhitening(src.getTeethWhitening());
        dsc.setClarityAlpha(src.getClarityAlpha());
    }

    /**
     * 获取美型seekbar类型,18为中间位置为0的，17为起始位置为0的
     *
     * @param type
     * @return
     */
    public static int GetSeekbarType(int type) {
        // Maps a shape type to a slider code. The centred types 5, 6, 7, 9, 10, 11, 12 and 13,
        // whose neutral point is the middle, give 18. Every other input gives 17, including types
        // 0 to 4, 8 and 14, the BeautyData codes and out-of-range values. The returned numbers are
        // slider codes, distinct from the type codes that share those values.
        boolean isSpecial = false;
        if (type == 5
                || type == 13
                || type == 6
                || type == 7
                || type == 11
                || type == 9
                || type == 10
                || type == 12
        ) {
            isSpecial = true;
        }
        if (isSpecial) {
            return 18;
        } else {
            return 17;
        }
    }

    /**
     * 给定度数uiRate，将其转化为实际值返回，保留一位小数
     *
     * @param coverLevelRange
     * @param uiRate
     * @return
     */
    private static float uiRateToReal(int coverLevelRange, float uiRate, boolean isSpecial) {
        // Scales a percentage onto a level range: a zero-at-left scale gives uiRate/100*range, and
        // a centred scale subtracts half the range. With range 10, uiRate 70 gives 7.0, or 2.0
        // when centred. The result is rounded half up to one decimal. coverLevelRange / 2 is
        // integer division, which is exact for COVER_UI_RATE_MAX.
        float realRate = 0f;
        if (isSpecial) {
            realRate = (uiRate / 100 * coverLevelRange) - coverLevelRange / 2;
        } else
            realRate = uiRate / 100 * coverLevelRange;//默认
        realRate = roundToDecimals(realRate, 1);// 留一位小数
        return realRate;
    }

    /**
     * 获取实际值的ui显示级别
     *
     * @param type
     * @return
     */
    public static float GetUIRate4Real(float realRate, int type) {
        // Turns a position in 0 to 100 into the type's display level. It looks up the slider shape
        // and the type's window and hands both to CoverUIRate4Real, giving 0 to 10 or -5 to 5. For
        // type 0 (window 0 to 80, zero at left), a position of 40 becomes level 5.0.
        float coverUiRate = 0f;
        int seekbarType = GetSeekbarType(type);
        boolean isSpecial = (seekbarType == 18) ? true : false;
        float[] coverAreas = GetCovertArea(type);
        if (coverAreas != null) {
            coverUiRate = CoverUIRate4Real(coverAreas, realRate, isSpecial);
        } else//默认以0为最小值
        {
            coverUiRate = uiRateToReal(COVER_UI_RATE_MAX, realRate, isSpecial);//默认
        }
        return coverUiRate;
    }


    /**
     * 获取ui显示级别对应的实际值
     *
     * @param type
     * @return
     */
    public static float GetReal4UIRate(float uiRate, int type) {
        // Turns a display level back into a position in 0 to 100 through CoverReal4UIRate, the
        // reverse of GetUIRate4Real. For centred type 5 (window 20 to 80), level 2.5 becomes 65.0
        // and level -2.5 becomes 35.0, and GetUIRate4Real maps those back to 2.5 and -2.5.
        float realRate = 0f;
        int seekbarType = GetSeekbarType(type);
        boolean isSpecial = (seekbarType == 18) ? true : false;
        float[] coverAreas = GetCovertArea(type);
        if (coverAreas != null) {
            realRate = CoverReal4UIRate(coverAreas, uiRate, isSpecial);
        } else//默认以0为最小值
        {
            realRate = realToUiRate(COVER_UI_RATE_MAX, uiRate, isSpecial);//默认
        }
        return realRate;
    }


    /**
     * Reverses uiRateToReal: on centred scales it adds half the range back, then divides by the
     * range, scales to 100 and rounds to one decimal. With range 10, level 2 gives 20.0 on a
     * zero-at-left scale and 70.0 when centred.
     */
    private static float realToUiRate(int coverAreas, float realRate, boolean isSpecial) {

        float uiRate = 0f;
        if (isSpecial) {
            uiRate = (realRate + coverAreas / 2) / coverAreas * 100;
        } else
            uiRate = realRate / coverAreas * 100;//默认
        uiRate = roundToDecimals(uiRate, 1);// 留一位小数
        return uiRate;
    }

    /**
     * n位小数
     *
     * @param srcVlaue
     * @param decimails
     * @return
     */
    private static float roundToDecimals(float srcVlaue, int decimails) {
        // The BigDecimal is built from the exact binary value of the float, so HALF_UP works on
        // that value rather than on its shortest decimal text. For example, 12.34 becomes 12.3 and
        // 2.25, which is exact in binary, becomes 2.3. NaN or an infinite input makes the
        // BigDecimal constructor throw NumberFormatException.
        BigDecimal bigDecimal = new BigDecimal(srcVlaue);
        return bigDecimal.setScale(decimails, BigDecimal.ROUND_HALF_UP).floatValue();
    }


    /**
     * 四舍五入取整
     *
     * @param value
     * @return
     */
    public static float formatHalfUp(float value) {
        // Rounds to the nearest whole number through Math.round, with halves going toward positive
        // infinity, and returns it as a float: 2.5 gives 3, -2.5 gives -2 and 32.4 gives 32.
        // Math.round returns an int, so NaN gives 0 and values beyond the int range clamp to its
        // bounds.
        return (float) Math.round(value) * 1f;
    }

    /**
     * 获取ui转实际值覆盖区域
     *
     * @param type
     * @return
     */
    protected static float[] GetCovertArea(int type) {
        // Returns a new two-element window [min, max] inside 0 to 100 that a type's slider maps
        // onto; a fresh array is allocated on every call, so callers may change it. Zero-at-left
        // types 0 to 4 and 8 stop below 100, for example 0 to 80 for type 0. Centred types 5 to 7
        // get 20 to 80, and centred types 9 to 13 get 30 to 80.
        float[] covertAreas = new float[2];
        switch (type) {
            case 0://左侧均为0
            {
                covertAreas[0] = 0;
                covertAreas[1] = 80;
            }
            break;
            case 1: {
                covertAreas[0] = 0;
                covertAreas[1] = 60;
            }
            break;

            case 2: {
                covertAreas[0] = 0;
                covertAreas[1] = 75;
            }
            break;

            case 3: {
                covertAreas[0] = 0;
                covertAreas[1] = 70;
            }
            break;

            case 4: {
                covertAreas[0] = 0;
                covertAreas[1] = 60;
            }
            break;

            case 5://中间均为0
            {
                // 20 to 80 is symmetric around 50, so each half of the centred scale covers 30
                // points and level 2.5 lands at 65.
                covertAreas[0] = 20;
                covertAreas[1] = 80;
            }
            break;
            case 6: {
                covertAreas[0] = 20;
                covertAreas[1] = 80;
            }
            break;

            case 7: {
                covertAreas[0] = 20;
                covertAreas[1] = 80;
            }
            break;

            case 8: {
                covertAreas[0] = 0;
                covertAreas[1] = 80;
            }
            break;
            case 9://中间0位
            {

                // 30 to 80 is lopsided around 50: the negative half covers only 20 points and the
                // positive half 30. So level -2.5 lands at 40 while 2.5 lands at 65.
                covertAreas[0] = 30;
                covertAreas[1] = 80;
            }
            break;
            case 10: {
                covertAreas[0] = 30;
                covertAreas[1] = 80;
            }
            break;
            case 12: {
                covertAreas[0] = 30;
                covertAreas[1] = 80;
            }
            break;
            case 11: {
                covertAreas[0] = 30;
                covertAreas[1] = 80;
            }
            break;
            case 13: {
                covertAreas[0] = 30;
                covertAreas[1] = 80;
            }
            break;
            // Uses the full range, the same as the fallback for types without their own range.
            case 14: {
                covertAreas[0] = 0;
                covertAreas[1] = 100;
            }
            break;
            case 15:
            {
                covertAreas[0] = 0;
                covertAreas[1] = 100;
            }
            break;
            case 17:
            {
                covertAreas[0] = 0;
                covertAreas[1] = 100;
            }
            break;
            case 16: {
                covertAreas[0] = 0;
                covertAreas[1] = 100;
            }
            break;

            case 18: {
                covertAreas[0] = 0;
                covertAreas[1] = 100;
            }
            break;
            default:
                covertAreas[0] = 0;
                covertAreas[1] = 100;
                break;
        }

        return covertAreas;


    }

    /**
     * 依据美型给定值的覆盖范围计算该值在ui区间所占的u位度
     *
     * @param coverAreas [0]:覆盖区间最小值，[1]:覆盖区间最大值
     * @param shapeData  美型给定具体值
     * @param isSpecial  true:中间为0，false:左边为0
     * @return ui区间具体对应值 [0,100]
     */
    public static float CoverShapeData(@Size(2) @NonNull float[] coverAreas, float shapeData, boolean isSpecial) {
        // Maps a raw shape value in 0 to 100 into the type's window; coverAreas must hold at least
        // two elements, or the reads throw. On a centred scale, 50 stays 50 and each side is
        // squeezed toward its bound: with window 20 to 80, 75 becomes 50 + 25/50*30 = 65 and 25
        // becomes 35. A centred window that does not contain 50 leaves the result at 0. On a
        // zero-at-left scale, 0 maps to the window minimum, a positive value to value/100 times
        // the window width, and a negative value to 0. For example, 50 in window 0 to 80 gives 40.
        float coverMinShaps = coverAreas[0];//覆盖范围最小值
        float coverMaxShaps = coverAreas[1];//覆盖范围最大值
        float ret = 0f;
        if (isSpecial) {
            if (shapeData == 50f) {
                ret = 50f;
            } else if (coverMaxShaps >= 50f && coverMinShaps <= 50f) {
                if (shapeData > 50f) {
                    ret = 50f + (shapeData - 50f) / 50f * (coverMaxShaps - 50);
                } else if (shapeData < 50f) {
                    ret = 50 - (50f - shapeData) / 50 * (50 - coverMinShaps);
                }
            }
        } else {
            if (shapeData == 0f) {
                ret = coverMinShaps;
            } else if (shapeData > 0f) {
                ret = (shapeData / 100) * (coverMaxShaps - coverMinShaps);
            }
        }

        return ret;
    }


    /**
     * 覆盖实际美颜数值
     *
     * @param coverAreas 覆盖覆盖区间
     * @param realRate   实际值
     * @param isSpecial  true:中间为0，false:左边为0
     * @return 对应美颜区间 [0,10]转化 [0,100]
     */

    public static float CoverReal4UIRate(@Size(2) @NonNull float[] coverAreas, float realRate, boolean isSpecial) {

        // Converts a display level into a position in the window, the reverse of CoverUIRate4Real.
        // Centred scales take levels -5 to 5, with 0 giving 50; zero-at-left scales take 0 to 10,
        // with 0 giving the minimum. Levels beyond these ranges are not clamped and extrapolate
        // past the window: level 7 in centred window 20 to 80 gives 92.
        float coverMinShaps = coverAreas[0];//覆盖范围最小值
        float coverMaxShaps = coverAreas[1];//覆盖范围最大值
        float ret = 0f;
        if (isSpecial) {
            if (realRate == 0)
                ret = 50f;
            else {
                // The exact end levels return the window bounds directly, with no arithmetic or
                // rounding on the way.
                if (realRate == -5f)//下边界特殊处理
                {
                    ret = coverMinShaps;
                } else if (realRate == 5f) {
                    ret = coverMaxShaps;
                } else {
                    // Positive levels scale the upper half: in window 20 to 80, level 2.5 gives 50
                    // + 2.5/5*30 = 65.0.
                    if (realRate > 0) {
                        ret = 50f + realRate / 5 * (coverMaxShaps - 50f);
                        ret = roundToDecimals(ret, 1);
                    } else {
                        // Negative levels get this 0 for now; the block below overwrites it.
                        ret = 0;
                    }
                    // 计算小于0的值，相对往下拉，同大于0 的计算
                    if (realRate < 0) {
                        // Measures up from the window minimum: level -2.5 in window 20 to 80 gives
                        // (2.5/5)*30 + 20 = 35.0.
                        ret = (realRate + 5) / 5 * (50f - coverMinShaps) + coverMinShaps;
                        ret = roundToDecimals(ret, 1);
                    }
                }

            }
        } else {
            if (realRate == 0) {
                ret = coverMinShaps;
            } else {
                // The top level returns the maximum directly, with no arithmetic or rounding.
                if (realRate == COVER_UI_RATE_MAX) {//上边界特殊处理
                    ret = coverMaxShaps;
                } else {
                    // Linear from the minimum: for type 0 (window 0 to 80), level 5 gives 40.0,
                    // rounded to one decimal.
                    ret = coverMinShaps + (realRate / COVER_UI_RATE_MAX) * (coverMaxShaps - coverMinShaps);//保留一位小数
                    ret = roundToDecimals(ret, 1);
                }
            }
        }
        return ret;
    }


    /**
     * 将ui区间的值转化为ui显示级别
     *
     * @param coverAreas 覆盖覆盖区间
     * @param realRate   ui区间的值 [0,100]
     * @param isSpecial  true:中间为0，false:左边为0
     * @return ui显示级别 [0,10] 或 [-5,5]
     */

    protected static float CoverUIRate4Real(@Size(2) @NonNull float[] coverAreas, float realRate, boolean isSpecial) {

        // Converts a position in 0 to 100 into a display level, clamping at the window bounds. On
        // a centred scale, anything at or above the maximum gives 5 and anything at or below the
        // minimum gives -5; on a zero-at-left scale the bounds give 10 and 0. A window with equal
        // ends always gives 10. A centred window with an end at 50 always gives 0, which also
        // keeps a zero-width half out of the divisions below.
        float coverMinShaps = coverAreas[0];//覆盖范围最小值
        float coverMaxShaps = coverAreas[1];//覆盖范围最大值
        float ret = 0f;
        if (isSpecial) {
            if (coverMaxShaps == coverMinShaps) {
                ret = COVER_UI_RATE_MAX;
            } else {
                //如果覆盖范围有一端是中间值50，比如[0,50]，直接返回0
                if (coverMaxShaps == 50f || coverMinShaps == 50f)
                    return 0f;
                if (realRate >= coverMaxShaps) {
                    return 5f;
                } else if (realRate <= coverMinShaps) {
                    return -5f;
                } else {
                    // realRate为中间值50时直接返回0
                    if (realRate == 50f)
                        return 0f;
                    if (realRate > 50f) {
                        // The upper half maps onto 0 to 5 over the distance from 50 to the
                        // maximum: in window 20 to 80, position 65 gives 15/30*5 = 2.5.
                        ret = ((realRate - 50f) / (coverMaxShaps - 50f)) * 5;
                        ret = roundToDecimals(ret, 1);
                    } else if (realRate < 50f) {
                        // The lower half gives a negative level over the distance from the minimum
                        // to 50: in window 30 to 80, position 40 gives -(10/20)*5 = -2.5.
                        ret = ((50f - realRate) / (50f - coverMinShaps)) * (-5);
                        ret = roundToDecimals(ret, 1);
                    }

                }
            }

        } else {
            if (coverMaxShaps == coverMinShaps) {
                ret = COVER_UI_RATE_MAX;
            } else {
                if (realRate >= coverMaxShaps) {
                    ret = COVER_UI_RATE_MAX;
                } else if (realRate <= coverMinShaps) {
                    ret = 0f;
                } else {
                    // Linear between the bounds: for window 0 to 60 (types 1 and 4), position 45
                    // gives 45/60*10 = 7.5.
                    ret = ((realRate - coverMinShaps) / (coverMaxShaps - coverMinShaps)) * COVER_UI_RATE_MAX;// 保留一位小数
                    ret = roundToDecimals(ret, 1);
                }
            }
        }
        return ret;
    }


}
