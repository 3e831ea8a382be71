/*
 * Reads JPEG files into bitmaps and writes bitmaps as JPEG or PNG through ImageUtils. Android's
 * BitmapFactory is used only to probe a file's MIME type. Both save methods follow the same order:
 * they return -1 for a null bitmap or an unusable path, create the parent directories, and then
 * hand ImageUtils an ARGB_8888 bitmap.
 */
package app.media.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.imagecore.ImageUtils;

import java.io.File;

public class BitmapIo
{
	/**
	 * Returns null for any file whose probed type is not image/jpeg, including unreadable files
	 * that report no type. A subSample below 1, such as 0 or -3, is passed on as 1.
	 */
	static public Bitmap loadJpeg(String path, int subSample)
    {
        Bitmap bmp = null;
        //以inJustDecodeBounds短暂加载图片以获得图片的宽高
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, ops);

        if(ops.outMimeType != null && !ops.outMimeType.equals(""))
        {
            //判断图片类型
            if (ops.outMimeType.equals("image/jpeg"))
            {
                //设置采样率
                bmp = ImageUtils.ReadJpg(path, subSample < 1 ? 1 : subSample);

            }
        }

        return bmp;
    }

    //保存jpg
    static public int saveJpeg(Bitmap bmp, int quality, String path)
    {
        int state = -1;
        if(bmp != null)
        {
            // A path ending in the separator names a directory rather than a file, so it is
            // rejected along with null and empty paths, and -1 is returned.
            if(path != null && !path.equals("") && !path.endsWith(File.separator))
            {
                File dir = (new File(path)).getParentFile();
                if(dir != null)
                    dir.mkdirs();

                // A bitmap in any other config is copied to ARGB_8888 before writing, and the copy
                // is what gets written.
                if(bmp.getConfig() != Bitmap.Config.ARGB_8888)
                    bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

                state = ImageUtils.WriteJpg(bmp, quality, path);
            }
        }

        return state;
    }

    //保存png
    static public int savePng(Bitmap bmp, int quality, String path)
    {
        int state = -1;
        if(bmp != null)
        {
            if(path != null && !path.equals("") && !path.endsWith(File.separator))
            {
                File dir = (new File(path)).getParentFile();
                if(dir != null)
                    dir.mkdirs();

                if(bmp.getConfig() != Bitmap.Config.ARGB_8888)
                    bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

                state = ImageUtils.WritePng(bmp, quality, path);
            }
        }

        return state;
    }
}
