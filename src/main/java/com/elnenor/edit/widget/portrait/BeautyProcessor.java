/*
 * Static bitmap passes used by the portrait editor. The two reshaping methods flatten a list of
 * LineData strokes into parallel arrays for a native filter call, and return the input untouched
 * when the list is null or empty. The smoothing and skin-tone methods skip a null or recycled
 * bitmap. They swallow any Throwable from the filter, so on failure the caller gets back the same
 * bitmap it passed in.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;

import cn.garmevio.image.PocoFaceInfo;

import com.elnenor.image.PocoBeautyFilter;
import com.elnenor.image.filter;
import com.elnenor.utils.FileUtil;

import java.util.ArrayList;

public class BeautyProcessor
{

    /**
     * 手动瘦身
     */
    public static Bitmap Slim(Context context, Bitmap org, ArrayList<LineData> list)
    {
        // Returns the very same org object, not a copy, when the list is null or empty. Otherwise
        // the filter's result is returned.
        Bitmap 转 = null;
        if(list != null)
        {
            int ld_num = list.size();
            if(ld_num > 0)
            {
                float[] r = new float[ld_num];
                // p and dp are interleaved x,y arrays: stroke i fills slots 2i and 2i+1. For
                // example, three strokes give r of length 3 and p and dp of length 6.
                float[] p = new float[ld_num * 2];
                float[] dp = new float[ld_num * 2];
                LineData temp;
                for(int i = 0; i < ld_num; i++)
                {
                    temp = list.get(i);
                    r[i] = temp.m_r;

                    p[i * 2] = temp.m_x;
                    p[i * 2 + 1] = temp.m_y;

                    dp[i * 2] = temp.m_x2;
                    dp[i * 2 + 1] = temp.m_y2;
                }

                转 = filter.manualThinBodyContinuous(org, r, p, dp, ld_num);

            }
            else
            {
                转 = org;
            }
        }
        else
        {
            转 = org;
        }
        return 转;
    }

    /**
     * 瘦身工具，液化处理
     */
    public static Bitmap SlimTool(Context context, Bitmap org, ArrayList<LineData> list)
    {
        // Same null and empty handling as Slim: the org object itself comes back.
        Bitmap 转 = null;
        if(list != null)
        {
            int ld_num = list.size();
            if(ld_num > 0)
            {
                LineData temp;
                int[] r = new int[ld_num];
                float[] p = new float[ld_num * 2];
                float[] dp = new float[ld_num * 2];

                // Sized by list.size(), which equals ld_num. Every entry is set to the same type
                // code 4.
                int[] types = new int[list.size()];
                for(int i = 0; i < ld_num; i++)
                {
                    temp = list.get(i);
                    types[i] = 4;
                    // Unlike Slim, m_r is scaled by the bitmap width and truncated to int. For
                    // example, m_r 0.05 on a 1080-pixel-wide image gives radius 54.
                    r[i] = (int)(org.getWidth() * temp.m_r);

                    p[i * 2] = temp.m_x;
                    p[i * 2 + 1] = temp.m_y;

                    dp[i * 2] = temp.m_x2;
                    dp[i * 2 + 1] = temp.m_y2;
                }

                转 = filter.liquefyContinuous(org, r, p, dp, types, ld_num);
            }
            else
            {
                转 = org;
            }
        }
        else
        {
            转 = org;
        }
        return 转;
    }

    /**
     * 处理磨皮
     *
     * @param php  人脸特征点
     * @param dst 图片
     * @param level 值
     * @return 图片
     */
    public static Bitmap ProcessSmoothBeauty(Context context,PocoFaceInfo[] php, Bitmap dst, float level)
    {
        if(dst != null && !dst.isRecycled())
        {
            // The float level is truncated to int, mapped to a radius and rounded. For example,
            // level 50 gives 10 + 45 = 55. If CameraSmoothBeauty throws, dst keeps the input
            // bitmap.
            try
            {
                // 磨皮
                dst = PocoBeautyFilter.CameraSmoothBeauty(dst, php, Math.round(smoothLevelToRadius((int)level)), false);
            }catch (Throwable throwable){}
        }
        return dst;
    }
    /**
     * 处理美肤
     *
     * @param dst 图片
     * @param level 值
     * @return 图片
     */
    public static Bitmap ProcessSkinBeauty(Context context, Bitmap dst, float level)
    {
        if(dst != null && !dst.isRecycled())
        {
            try
            {
                // 美肤
                byte[] table = FileUtil.getAssetsByte(context,"skinStyle/level_table_1");
                // The lookup table is read from assets on every call. The level is truncated to
                // int, and any failure, including a missing asset, returns the input unchanged.
                dst = PocoBeautyFilter.CameraSkinBeauty(dst, table, (int)level);
            }catch (Throwable throwable){}
        }
        return dst;
    }
    /**
     * Linear mapping from level to radius: level 0 gives 10, and level 100 gives 100.
     */
    private static float smoothLevelToRadius(int level) {
        return 10 + level * 0.9f;
    }
}
