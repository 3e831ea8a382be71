/*
 * Supplies the crop screen's two inputs: a blurred, color-overlaid background bitmap, and the list
 * of crop-ratio options. scaleAndFill works on a half-size copy of the input. getClipRatios zips
 * five parallel arrays by index into one EditInfo per option.
 */
package com.elnenor.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import cn.garmevio.tianutils.BitmapUtils;

import com.elnenor.camera21.R;
import com.elnenor.edit.model.EditInfo;
import com.elnenor.image.ImageBlur;

import java.util.ArrayList;

public class ClipUtils
{
    // Scales the bitmap down to half size, blurs it and draws the given color over it.
    public static Bitmap scaleAndFill(Bitmap bitmap, int w, int h, int color, int radius)
    {
        // A null input bitmap skips all work and returns null.
        Bitmap res = null;
        if (bitmap != null)
        {
            // The target aspect ratio as width over height, for example 1080 by 1920 gives 0.5625.
            float scale = (float) w / (float) h;
            res = BitmapUtils.scaleBitmap(bitmap, w / 2, h / 2, scale, 0, Bitmap.Config.ARGB_8888);
            ImageBlur.blur(res, radius);
            Canvas canvas = new Canvas(res);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // drawColor blends over the blurred pixels, so a translucent color tints the image
            // while a fully opaque one hides it completely.
            canvas.drawColor(color);
        }
        return res;
    }

    public static ArrayList<EditInfo> getClipRatios()
    {
        ArrayList<EditInfo> res = new ArrayList<>();
        // The first entry, -1, marks the free ratio; the rest are width divided by height, for
        // example 4:3 gives 1.3333334.
        float[] heights = {-1.0f, 1.3333334f, 1.5f, 1.7777778f, 1.0f, 0.75f, 0.6666667f, 0.5625f};
        // The "over" drawables go into EditInfo's width slot and the "out" ones into its height
        // slot. ClipScaleRecyclerAdapter shows getWidth() for unselected entries and getHeight()
        // for the selected one.
        int[] widthIds = {
                R.drawable.beauty_clip_free_over,
                R.drawable.beauty_clip_4_3_over,
                R.drawable.beauty_clip_3_2_over,
                R.drawable.beauty_clip_16_9_over,
                R.drawable.beauty_clip_1_1_over,
                R.drawable.beauty_clip_3_4_over,
                R.drawable.beauty_clip_2_3_over,
                R.drawable.beauty_clip_9_16_over
        };
        int[] heightIds = {
                R.drawable.beauty_clip_free_out,
                R.drawable.beauty_clip_4_3_out,
                R.drawable.beauty_clip_3_2_out,
                R.drawable.beauty_clip_16_9_out,
                R.drawable.beauty_clip_1_1_out,
                R.drawable.beauty_clip_3_4_out,
                R.drawable.beauty_clip_2_3_out,
                R.drawable.beauty_clip_9_16_out
        };
        String[] paths = {"Free", "4:3", "3:2", "16:9", "1:1", "3:4", "2:3", "9:16"};
        // The loop is bounded by heights only, so every other array needs at least as many entries
        // or indexing throws.
        for (int i = 0; i < heights.length; i++)
        {
            EditInfo info = new EditInfo(heights[i], 0, widthIds[i], heightIds[i], paths[i]);
            res.add(info);
        }
        return res;
    }
}
