/*
 * Stateless static helpers for item IDs and makeup arguments. They classify an ID into groups
 * (category 17 or 18, special feature, makeup style, face shape), derive a default strength from
 * those groups, map sub-type IDs into 30–35, and compare or write MakeUpArgs values. Strength
 * comparisons count two values as equal when they match exactly or when the source equals the
 * destination rounded to an integer, so roundToInt runs through most checks. getDefaultStrength is
 * built on getCategory via isFaceType, so editing a case in getCategory also shifts default
 * strengths.
 */
package com.elnenor.beauty.data;

import android.annotation.SuppressLint;

import com.elnenor.beauty.data.base.BaseShapeData;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpBlusherArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpEyeBrowArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpLipArgs;
import com.elnenor.beauty.data.base.MakeUpsArgs.MakeUpShadowArgs;

import java.math.BigDecimal;

/**
 * 美颜数据 — 通用工具函数。
 */
public class BeautyUtils
{
    /**
     * 读取参数的 UI 显示值。
     *
     * @param args          当前参数
     * @param fixedFormType 项 ID
     * @return UI 显示值；参数为空或项 ID 为 -1 时返回 0
     */
    public static float readUiValue(BaseShapeData args, int fixedFormType)
    {
        // -1 is the no-item sentinel, also returned by mapToSubType. A null args or a -1 ID gives
        // 0 without touching args.
        if (args == null || fixedFormType == -1)
        {
            return 0;
        }
        return args.getArgs_UI_Value(fixedFormType, 0);
    }

    /** 同 {@link #readUiValue}。 */
    public static float readUiValueChecked(BaseShapeData args, int fixedFormType)
    {
        // Uses the same guard and call as readUiValue, so both return the same value for every
        // input.
        if (args == null || fixedFormType == -1)
        {
            return 0;
        }
        return args.getArgs_UI_Value(fixedFormType, 0);
    }

    /** 判断 MakeUpArgs 是否需要更新（类型不同 / strength 不同）。 */
    public static boolean needsMakeUpUpdate(MakeUpArgs source, MakeUpArgs dst)
    {
        // A null on either side means an update. So does any pair not matched by one of the four
        // same-class branches, such as a blusher against a lip, through the final return true.
        if (source == null || dst == null)
        {
            return true;
        }
        if (source instanceof MakeUpBlusherArgs && dst instanceof MakeUpBlusherArgs)
        {
            boolean sameType = source.getMakeUpsTypeIndex() == dst.getMakeUpsTypeIndex();
            float srcStrength = source.getStrength();
            float dstStrength = dst.getStrength();
            // Only dst is rounded, so the test is one-sided. For src 50 and dst 50.4, the rounded
            // dst is 50 and the strengths match. For src 50.4 and dst 50, they do not match.
            boolean sameStrength = srcStrength == dstStrength || srcStrength == roundToInt(dstStrength);
            // Returns true when the strength differs. With equal strength it returns true only if
            // the types differ and both strengths are nonzero. For types 1 and 2 at strength 0 the
            // result is false. At strength 40 the result is true.
            return (!sameType || !sameStrength) && (!sameStrength || (srcStrength != 0 && dstStrength != 0));
        }
        if (source instanceof MakeUpLipArgs && dst instanceof MakeUpLipArgs)
        {
            boolean sameType = source.getMakeUpsTypeIndex() == dst.getMakeUpsTypeIndex();
            float srcStrength = source.getStrength();
            float dstStrength = dst.getStrength();
            boolean sameStrength = srcStrength == dstStrength || srcStrength == roundToInt(dstStrength);
            // Same rule and traces as the blusher branch.
            return (!sameType || !sameStrength) && (!sameStrength || (srcStrength != 0 && dstStrength != 0));
        }
        if (source instanceof MakeUpEyeBrowArgs && dst instanceof MakeUpEyeBrowArgs)
        {
            boolean sameType = source.getMakeUpsTypeIndex() == dst.getMakeUpsTypeIndex();
            float srcStrength = source.getStrength();
            float dstStrength = dst.getStrength();
            boolean sameStrength = srcStrength == dstStrength || srcStrength == roundToInt(dstStrength);
            // Same rule and traces as the blusher branch.
            return (!sameType || !sameStrength) && (!sameStrength || (srcStrength != 0 && dstStrength != 0));
        }
        if (source instanceof MakeUpShadowArgs && dst instanceof MakeUpShadowArgs)
        {
            float srcStrength = source.getStrength();
            float dstStrength = dst.getStrength();
            // The type index is ignored here, and only strength counts. For src 30 and dst 30.2
            // the result is false because the rounded dst equals src. For src 30 and dst 31 the
            // result is true.
            return srcStrength != dstStrength && srcStrength != roundToInt(dstStrength);
        }
        return true;
    }

    /** 判断 fixedFormType 是否属于大类 18（见 {@link #getCategory}）。 */
    public static boolean isFaceType(int fixedFormType)
    {
        return getCategory(fixedFormType) == 18;
    }

    /** 判断妆容是否有效（strength 不为 0）。 */
    public static boolean hasStrength(MakeUpArgs args)
    {
        // The raw check runs first, so any nonzero strength counts, even 0.3. A null args gives
        // false.
        return args != null && (args.getStrength() != 0 || roundToInt(args.getStrength()) != 0);
    }

    /** 把选中的妆容应用到 dst 上（覆盖 makeUpsTypeIndex / strength）。 */
    public static void applyMakeUp(MakeUpArgs dst, int makeUpsIndex, float strength, int fixedFormType)
    {
        // fixedFormType only gates the write and is never stored in dst.
        if (dst == null || fixedFormType == -1)
        {
            return;
        }
        dst.setMakeUpsTypeIndex(makeUpsIndex);
        dst.setStrength(strength);
    }

    /** 保留 N 位小数（HALF_UP）。 */
    public static float roundToScale(float value, int scale)
    {
        // Float.toString gives the shortest decimal form, so a decimal ending in 5 rounds up even
        // when it is stored slightly low. 0.125f at scale 2 gives 0.13.
        BigDecimal b = new BigDecimal(Float.toString(value));
        // HALF_UP rounds halves away from zero, so -1.25f at scale 1 gives -1.3.
        return b.setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** 四舍五入到整数。 */
    public static float roundToInt(float value)
    {
        // Math.round(float) rounds halves toward positive infinity and returns an int: 2.5 gives 3
        // and -2.5 gives -2. Multiplying by 1.0F turns the result back into a float.
        return Math.round(value) * 1.0F;
    }

    /**
     * 按 fixedFormType 返回大类：列出的项返回 18，其余返回 17。
     */
    public static int getCategory(int fixedFormType)
    {
        // Only 18 is tested elsewhere, through isFaceType. Every other ID, including -1, gets 17.
        switch (fixedFormType)
        {
            case 5:   // 下巴
            case 6:   // 嘴巴
            case 7:   // 额头
            case 21:  // 鼻尖
            case 66:  // 型男肤色
            case 9:   // 眼角
            case 10:  // 眼距
            case 11:  // 鼻翼
            case 12:  // 鼻高
            case 13:  // 嘴巴整体高度
            case 23:  // 丰唇
            case 24:  // 嘴宽
            case 25:  // 鼻梁
            case 26:  // 唇彩
            case 27:  // 腮红
            case 28:  // 眉毛
                return 18;

            default:
                return 17;
        }
    }

    /**
     * 子类型 ID（4097、4099–4103）→ fixedFormType（30–35）映射。
     * 返回 -1 表示未知子类型。
     */
    public static int mapToSubType(int subClassFixedFormType)
    {
        // This is not a fixed offset. Subtracting 4069 works only for 4099–4102, while 4097 maps
        // to 34 and 4103 to 35. Any other ID, such as 4098, gives -1.
        switch (subClassFixedFormType)
        {
            case 4099:
                return 30;
            case 4100:
                return 31;
            case 4101:
                return 32;
            case 4102:
                return 33;
            case 4097:
                return 34;
            case 4103:
                return 35;
            default:
                return -1;
        }
    }

    /** 判断 fixedFormType 是否是特殊功能（美肤 / 美牙 / 肤色 / 清晰 / 亮眼 / 祛眼袋 / 鼻子立体 / 型男肤色）。 */
    @SuppressLint("SwitchIntDef")
    public static boolean isSpecialFeature(int fixedFormType)
    {
        // 66 is both a special feature and in category 18, which is why getDefaultStrength checks
        // it on its own.
        switch (fixedFormType)
        {
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 66:
                return true;
            default:
                return false;
        }
    }

    /** 判断 fixedFormType 是否是妆容类型（26-36）。 */
    @SuppressLint("SwitchIntDef")
    public static boolean isMakeUpStyle(int type)
    {
        // Within this range, only 26, 27 and 28 are also in category 18.
        switch (type)
        {
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                return true;
            default:
                return false;
        }
    }

    /** 判断是否是脸型项（39-51）。 */
    public static boolean isFaceShapeType(int type)
    {
        // Equivalent to 39 <= type <= 51. The order of the comparisons does not matter.
        return type == 39
                || type == 41
                || type == 40
                || type == 42
                || type == 43
                || type == 44
                || type == 45
                || type == 46
                || type == 47
                || type == 48
                || type == 49
                || type == 50
                || type == 51;
    }

    /**
     * 取 fixedFormType 的默认强度。
     */
    public static float getDefaultStrength(int fixedFormType)
    {
        // 不属于大类 18：默认值 0
        if (!isFaceType(fixedFormType))
        {
            // Every ID outside category 18 gets 0 here, including the special features 15–20 and
            // the face shapes.
            return 0;
        }

        // 妆容类型：默认值 0
        if (isMakeUpStyle(fixedFormType))
        {
            // Reached only by 26, 27 and 28.
            return 0;
        }

        // 型男肤色：默认值 0
        if (fixedFormType == 66)
        {
            // Traces: 5 is in category 18, is not makeup and is not 66, so it gets 50. 26 stops at
            // the makeup check with 0. 15 stops at the first check with 0.
            return 0;
        }

        // 其余项：默认值 50
        return 50;
    }
}
