/*
 * Supplies static resources for the photo edit pages: a frosted background bitmap and the
 * crop-ratio option lists. The two init methods zip parallel arrays of ratio values, title
 * strings, selected and unselected drawables and ratio labels into ClipScaleRes entries.
 * getResPositionByClipRatio looks a ratio back up in such a list. RatioType and RatioTypeText pair
 * each crop ratio with its label, and AdjustData pairs a BeautyAdjustType with a value.
 */
package com.elnenor.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.support.annotation.FloatDef;
import android.support.annotation.StringDef;

import cn.garmevio.tianutils.MakeBmp;

import com.elnenor.camera.util.BeautyAdjustType;
import com.elnenor.camera21.R;
import com.elnenor.edit.resBean.ClipScaleRes;
import com.elnenor.image.filter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class BeautifyResMgr {
    /**
     * 生成编辑页面的背影Bitmap
     *
     * @param src 编辑页面的背影原图
     * @param r   输出宽度
     * @param b   输出高度
     * @return 输出Bitmap
     */
    public static Bitmap MakeBkBmp(Bitmap src, int r, int b) {
        // Default tints are 0x60FFFFFF for the overlay and 0x90FFFFFF for the glass pass, both
        // white with partial alpha.
        return MakeBkBmp(src, r, b, 0x60FFFFFF, 0x90FFFFFF);

    }
    public static Bitmap MakeBkBmp(Bitmap src, int r, int b, int bmpBg, int glassBg) {
        if (src != null) {
            // Requests a half-size bitmap with aspect r/b. Example: r=1080 and b=1920 ask for 540
            // by 960 with aspect 0.5625, so the result is half the requested width and height.
            Bitmap temp = MakeBmp.CreateBitmap(src, r / 2, b / 2, (float) r / b, 0, Bitmap.Config.ARGB_8888);
            // The glass effect runs first, and drawColor then blends bmpBg over the whole result.
            filter.fakeGlass(temp, glassBg);
            Canvas canvas = new Canvas(temp);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(bmpBg);
            return temp;

        }
        // A null source gives null, so callers must handle a missing background.
        return null;
    }


    /**
     * 获取裁剪res资源data
     */
    public static ArrayList<ClipScaleRes> initClipResData() {
        ArrayList<ClipScaleRes> datas = new ArrayList<>();
        // The five arrays are parallel and must keep the same length and order. The loop indexes
        // all of them by values.length, so a shorter array throws ArrayIndexOutOfBoundsException.
        float[] values = new float[]{
                RatioType.RATIO_FREE,
                RatioType.RATIO_4_3, RatioType.RATIO_3_2, RatioType.RATIO_16_9,
                RatioType.RATIO_1_1,
                RatioType.RATIO_3_4, RatioType.RATIO_2_3, RatioType.RATIO_9_16
        };

        int[] titles = new int[]{
                R.string.照片裁剪_剪裁_free,
                R.string.照片裁剪_剪裁_4_3, R.string.照片裁剪_剪裁_3_2, R.string.照片裁剪_剪裁_16_9,
                R.string.照片裁剪_剪裁_1_1,
                R.string.照片裁剪_剪裁_3_4, R.string.照片裁剪_剪裁_2_3, R.string.照片裁剪_剪裁_9_16
        };
        int[] sels = new int[]{
                R.drawable.beauty_clip_free_over,
                R.drawable.beauty_clip_4_3_over, R.drawable.beauty_clip_3_2_over, R.drawable.beauty_clip_16_9_over,
                R.drawable.beauty_clip_1_1_over,
                R.drawable.beauty_clip_3_4_over, R.drawable.beauty_clip_2_3_over, R.drawable.beauty_clip_9_16_over
        };
        int[] unSels = new int[]{
                R.drawable.beauty_clip_free_out,
                R.drawable.beauty_clip_4_3_out, R.drawable.beauty_clip_3_2_out, R.drawable.beauty_clip_16_9_out,
                R.drawable.beauty_clip_1_1_out,
                R.drawable.beauty_clip_3_4_out, R.drawable.beauty_clip_2_3_out, R.drawable.beauty_clip_9_16_out
        };
        String[] ratioTitles = new String[]{
                RatioTypeText.RATIO_FREE,
                RatioTypeText.RATIO_4_3,
                RatioTypeText.RATIO_3_2,
                RatioTypeText.RATIO_16_9,
                RatioTypeText.RATIO_1_1,
                RatioTypeText.RATIO_3_4,
                RatioTypeText.RATIO_2_3,
                RatioTypeText.RATIO_9_16
        };
        for (int i = 0; i < values.length; i++) {
            float value = values[i];
            int title = titles[i];
            int sel = sels[i];
            int unSel = unSels[i];
            String ratioTitle = ratioTitles[i];
            datas.add(new ClipScaleRes(value, title, sel, unSel,ratioTitle));
        }
        return datas;
    }

    /**
     * Smaller set of three options, 4:3, 1:1 and 3:4, with no free option; it is built the same
     * way.
     */
    public static ArrayList<ClipScaleRes> initActivityClipResData() {
        ArrayList<ClipScaleRes> datas = new ArrayList<>();
        float[] values = new float[]{
                RatioType.RATIO_4_3,
                RatioType.RATIO_1_1,
                RatioType.RATIO_3_4
        };

        int[] titles = new int[]{
                R.string.照片裁剪_剪裁_4_3,
                R.string.照片裁剪_剪裁_1_1,
                R.string.照片裁剪_剪裁_3_4
        };
        int[] sels = new int[]{
                R.drawable.beauty_clip_4_3_over,
                R.drawable.beauty_clip_1_1_over,
                R.drawable.beauty_clip_3_4_over
        };
        int[] unSels = new int[]{
                R.drawable.beauty_clip_4_3_out,
                R.drawable.beauty_clip_1_1_out,
                R.drawable.beauty_clip_3_4_out
        };
        String[] ratioTitles = new String[]{
                RatioTypeText.RATIO_4_3,
                RatioTypeText.RATIO_1_1,
                RatioTypeText.RATIO_3_4
        };
        for (int i = 0; i < values.length; i++) {
            float value = values[i];
            int title = titles[i];
            int sel = sels[i];
            int unSel = unSels[i];
            String ratioTitle = ratioTitles[i];
            datas.add(new ClipScaleRes(value, title, sel, unSel,ratioTitle));
        }
        return datas;
    }




    @FloatDef({RatioType.RATIO_FREE, RatioType.RATIO_4_3, RatioType.RATIO_3_2,
            RatioType.RATIO_16_9, RatioType.RATIO_1_1, RatioType.RATIO_3_4,
            RatioType.RATIO_2_3, RatioType.RATIO_9_16})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RatioType {
        // Values are width over height. -1 marks free cropping and lies outside the positive range
        // of real ratios.
        float RATIO_FREE = -1f;//自由裁剪
        // Sides are based on 480, e.g. 480/360 = 1.333…; the ratio is compared exactly in
        // getResPositionByClipRatio.
        float RATIO_4_3 = (480f / 360f);//4:3
        float RATIO_3_2 = (480f / 320f);//3:2
        float RATIO_16_9 = (480f / 270f);//16:9
        float RATIO_1_1 = 480f / 480f;//1:1
        float RATIO_3_4 = 360f / 480f;//3:4
        float RATIO_2_3 = 320f / 480f;//2:3
        float RATIO_9_16 = 270f / 480f;//9:16
    }


    /**
     * Each label matches the RatioType constant of the same name and becomes the ratioTitle of a
     * ClipScaleRes.
     */
    @StringDef({RatioTypeText.RATIO_FREE, RatioTypeText.RATIO_4_3, RatioTypeText.RATIO_3_2,
            RatioTypeText.RATIO_16_9, RatioTypeText.RATIO_1_1, RatioTypeText.RATIO_2_3,
            RatioTypeText.RATIO_3_4, RatioTypeText.RATIO_9_16})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RatioTypeText {
        String RATIO_FREE = "Free";//自由裁剪
        String RATIO_4_3 = "4:3";//4:3
        String RATIO_3_2 = "3:2";//3:2
        String RATIO_16_9 = "16:9";//16:9
        String RATIO_1_1 = "1:1";// 1:1
        String RATIO_2_3 = "2:3";//2:3
        String RATIO_3_4 = "3:4";//3:4
        String RATIO_9_16 = "9:16";//9:16
    }

    /**
     * Linear search for the first entry whose getM_ex equals ratio under float ==. Returns -1 for
     * a null list or no match, and null entries are skipped. initClipResData lists RATIO_1_1
     * fifth, at index 4.
     */
    public static int getResPositionByClipRatio(ArrayList<ClipScaleRes> mRatioRes, @RatioType float ratio) {
        int position = -1;
        if (mRatioRes != null) {
            int len = mRatioRes.size();
            for (int i = 0; i < len; i++) {
                ClipScaleRes res = mRatioRes.get(i);
                if (res != null && res.getM_ex() == ratio) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Pairs an adjustment type with its value in public, mutable fields. The constructor always
     * overwrites the 0 default of m_value.
     */
    public static class AdjustData {
        public BeautyAdjustType m_type;
        public float m_value = 0;

        public AdjustData(BeautyAdjustType type, float value) {
            m_type = type;
            m_value = value;
        }
    }
}
