/*
 * Decodes an image from a file path, a resource id or a byte array into a bitmap sized to a
 * requested area and a memory budget. File images are also rotated by their EXIF orientation.
 * decodeScaled first reads only the bounds and picks a power-of-two sample size with
 * computeSampleSize. It raises that size if the sampled bitmap would exceed memoryRatio of the
 * heap, then decodes, raising the sample size again after each OutOfMemoryError. A final matrix
 * pass uses scaleRatio to rotate the result and shrink it toward the requested area.
 */
package app.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import app.dialog.ViewUtils;

//采样率缩放
public class BitmapLoader
{
    //加载图片的内存比例
    static public float memoryRatio = 0.2f;

    /**
     * Doubles the sample size while both halved dimensions, divided by it, still reach the wanted
     * size. For 4000x3000 wanting 1000x1000, the halves are 2000 and 1500: size 1 passes, size 2
     * gives 1000 and 750, so 2 is returned. An image already within the wanted size in both
     * directions gets 1.
     */
    static public int computeSampleSize(BitmapFactory.Options options, int wantWidth, int wantHeight)
    {
        int size = 1;

        //原图的长宽
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > wantHeight || width > wantWidth)
        {
            // 长宽采样率
            int subSampleHeight = height/2;
            int subSampleWidth = width/2;


            // 如果缩小过之后的长和宽依然不小于预定义的值，就继续加大采样率
            while (subSampleHeight / size >= wantHeight && subSampleWidth/ size >= wantWidth)
            {
                size *= 2;
            }
        }

        return size;
    }
    /**
     * 缩放比
     */
    public static float scaleRatio(int rawWidth, int rawHeight, int targetWidth, int targetHeight)
    {
        // The square root of the area ratio brings the raw area down to the target area, and the
        // cap at 1 means it never enlarges. Raw 2000x1500 against a 1000x750 target gives
        // sqrt(0.25) = 0.5.
        float ratio = (float) Math.min(Math.sqrt(((float) targetWidth * targetHeight)/rawWidth/rawHeight),1);
        return ratio;
    }

    /**
     * pathResIdBytes must be a String path, an Integer resource id or a byte[]. A null source
     * returns null, and any other type leaves the bounds at zero. context is only used for
     * resource ids.
     */
    static public Bitmap decodeScaled(Context context, Object pathResIdBytes, int bmpWidthReal, int bmpHeightReal)
    {
        Bitmap ret = null;

        if(pathResIdBytes != null)
        {
            int rotation = 0;//图片旋转角度
            //调整宽高顺序于旋转角度一致
            //以inJustDecodeBounds短暂加载图片以获得图片的宽高
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;

            if(pathResIdBytes instanceof String)
            {
                String path = (String)pathResIdBytes;
                ViewUtils.decodeBitmapWithRotation(path, ops, false);

                //判断图片类型
                if(ops.outMimeType == null || ops.outMimeType.equals("image/jpeg"))
                {
                    //获取图片方向信息
                    rotation = ViewUtils.readExifRotation(path);
                }
            }
            else if(pathResIdBytes instanceof Integer)
            {
                BitmapFactory.decodeResource(context.getResources(), (Integer)pathResIdBytes, ops);
            }
            else if(pathResIdBytes instanceof byte[])
            {
                byte[] bytes = (byte[])pathResIdBytes;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, ops);
            }

            int origWidth = ops.outWidth;
            int origHeight = ops.outHeight;

            //修改宽高
            rotation = (rotation / 90) * 90; //修正为90的倍数值

            // Rotation is first rounded down to a multiple of 90, so 100 becomes 90 and 45 becomes
            // 0. A quarter turn then swaps the sides through their sum: for 4000x3000, temp is
            // 7000, height becomes 4000 and width 3000.
            if(rotation%180 != 0)
            {
                int temp = origWidth + origHeight;
                origHeight = temp - origHeight;
                origWidth = temp - origHeight;
            }

            ops.inSampleSize = computeSampleSize(ops, bmpWidthReal, bmpHeightReal);

            //判断内存要求，以决定压缩
            long maxMemory = Runtime.getRuntime().maxMemory();
            long needMemory = (long)origWidth * origHeight * 4; //内存占用
            long maxAllowMemory = (long)(maxMemory * memoryRatio);

            // Checks the sampled size against the budget. With a 256 MB heap the budget is about
            // 51 MB, and a 4000x3000 image at sample 2 needs 2000*1500*4 = 12,000,000 bytes, so it
            // passes. When the check fails, the sample size is replaced by the square root of the
            // full-size need over the budget, rounded up.
            if((origWidth / ops.inSampleSize * origHeight / ops.inSampleSize * 4) > maxAllowMemory)
            {
                int size = (int)Math.ceil(Math.sqrt(((double)needMemory) / maxAllowMemory));

                ops.inSampleSize = size;
            }

            //开始加载
            ops.inJustDecodeBounds = false;
            ops.inPreferredConfig = Bitmap.Config.ARGB_8888;

            boolean ok = false;

            // Each OutOfMemoryError raises the sample size by one and retries. The loop ends at
            // the first decode that does not throw, even if it returns null.
            do
            {
                try {
                    if(pathResIdBytes instanceof String)
                        ret = ViewUtils.decodeBitmapWithRotation((String)pathResIdBytes, ops, false);
                    else if(pathResIdBytes instanceof Integer)
                        ret = BitmapFactory.decodeResource(context.getResources(), (Integer)pathResIdBytes, ops);
                    else if(pathResIdBytes instanceof byte[])
                    {
                        byte[] bytes = (byte[])pathResIdBytes;
                        ret = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, ops);
                    }

                    ok = true;
                }catch (OutOfMemoryError e)
                {
                    ops.inSampleSize++;
                    ok = false;
                }
            }while (!ok);

            if(ret != null)
            {
                //调整大小
                if(rotation != 0 || (ret.getWidth()*ret.getHeight()>bmpWidthReal*bmpHeightReal))
                {
                    // Makes at most three attempts, and each OutOfMemoryError halves the requested
                    // width and height so the next factor is smaller. If all three fail, the
                    // decoded bitmap is returned unrotated and unscaled.
                    int oomNumber = 0;
                    do {
                        try {

                            float sr = scaleRatio(ret.getWidth(),ret.getHeight(), bmpWidthReal,bmpHeightReal);

                            Matrix matrix = new Matrix();
                            matrix.postRotate((float) rotation);
                            // A quarter turn keeps the area the same, so a factor computed from
                            // the unrotated size suits the rotated bitmap too.
                            matrix.postScale(sr, sr);

                            ret = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), matrix, false);

                            ok = true;
                        } catch (OutOfMemoryError e) {
                            oomNumber++;
                            ok = false;

                            bmpWidthReal = bmpWidthReal / 2;
                            bmpHeightReal = bmpHeightReal / 2;
                        }
                    } while (!ok && oomNumber <= 2);
                }
            }
        }

        return ret;
    }
}
