/*
 * Decodes JPEG bytes into a rotated, optionally mirrored bitmap that is cropped along its longer
 * side to a requested aspect, and can re-encode the result as JPEG. decodeScaled first reads only
 * the bounds, then picks an integer sample size from the longer side and maxBoundLength. It
 * decodes through ImageUtils.DecodeJpg, applies rotation and mirror in one matrix pass, and then
 * crops. encodeScaledJpg passes that result to ImageUtils.JpgEncode.
 */
package com.elnenor.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.garmevio.imagecore.ImageUtils;

/**
 * 图片解码、旋转与裁切的统一封装。
 */
public class ImageScaler {


    /**
     * 把 JPEG 数据解码为指定比例的 Bitmap。
     * <ul>
     *     <li>先 inJustDecodeBounds 只读尺寸，算出 inSampleSize 控制是否需要降采样；</li>
     *     <li>再 DecodeJpg 并根据 w_h（目标宽高比）和 pos_ratio（裁切起点）裁剪；</li>
     *     <li>orienMirror/orien 处理镜像和旋转。</li>
     * </ul>
     *
     * @param data           JPEG 二进制
     * @param orienMirror    是否左右镜像
     * @param orien          旋转角度
     * @param w_h            目标宽高比
     * @param pos_ratio      裁切起点比例
     * @param maxBoundLength 降采样限制，-1 表示不限制
     * @return 处理后的 Bitmap；失败时返回 null
     */
    public static Bitmap decodeScaled(byte[] data, boolean orienMirror, int orien,
                                      float w_h, float pos_ratio, int maxBoundLength) {
        if (data == null) return null;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.RGB_565;
        option.inJustDecodeBounds = true;
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(data, 0, data.length, option);

        option.inJustDecodeBounds = false;
        int src_w = option.outWidth;
        int src_h = option.outHeight;
        int scaledLength = src_h;

        int scale = 1;
        float ratio;
        if (src_w > scaledLength) {
            scaledLength = src_w;
        }
        // This is the source aspect as long side over short side, so it is at least 1; a 4000x3000
        // image gives 1.3333334.
        ratio = (float) src_h * 1.0F / (float) src_w;
        if (ratio < 1.0F) {
            ratio = 1.0F / ratio;
        }
        if (w_h > ratio) {
            scaledLength = src_h;
            if (src_w > scaledLength) {
                scaledLength = src_w;
            }

            if (maxBoundLength == -1) {
                maxBoundLength = scaledLength;
            }

            // This uses integer division. A 4000-pixel long side with a bound of 1500 gives scale
            // 2, and a bound larger than the image gives 0, which is reset to 1.
            scale = scaledLength / maxBoundLength;
            if (scale <= 0) {
                scale = 1;
            }

            if (src_w / scale * (src_h / scale) * 4 > Runtime.getRuntime().maxMemory() * 0.25F) {
                scaledLength = (option.outWidth > option.outHeight) ? option.outWidth : option.outHeight;
            }
        }
        // A value of -1 means no bound, so the bound becomes the long side and the scale stays 1.
        if (maxBoundLength == -1) {
            maxBoundLength = scaledLength;
        }
        // Only a long side above the bound raises the sample size, again by integer division, so
        // 2999 over 1500 still samples by 1.
        if (scaledLength > maxBoundLength) {
            scale = scaledLength / maxBoundLength;
        }
        if (scale < 1) {
            scale = 1;
        }
        option.inSampleSize = scale;
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap source = ImageUtils.DecodeJpg(data, option.inSampleSize);
        if (source != null && !source.isRecycled()) {
            Matrix sm = new Matrix();
            // Rotation is applied first and the mirror after it, so the flip is horizontal in the
            // rotated image's frame.
            sm.postRotate((float) orien);
            if (orienMirror) {
                sm.postScale(-1.0F, 1.0F);
            }

            Bitmap source2 = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), sm, true);
            if (source2 != null && !source2.isRecycled()) {
                ratio = 1.0F;
                int targetW = source2.getWidth();
                int targetH = source2.getHeight();
                int clipX;
                int clipY;
                // The crop runs along the longer side. In portrait the height is cut to width
                // times w_h, starting at height times pos_ratio. For example, 1500x2000 with w_h
                // 1.0 and pos_ratio 0.125 gives a 1500x1500 crop from y = 250.
                if (targetH > targetW) {
                    ratio = (float) targetH * 1.0F / (float) targetW;
                    clipY = Math.round((float) targetH * pos_ratio);
                    targetH = Math.round((float) targetW * w_h);
                    clipX = 0;
                } else if (targetH < targetW) {
                    ratio = (float) targetW * 1.0F / (float) targetH;
                    clipX = Math.round((float) targetW * pos_ratio);
                    targetW = Math.round((float) targetH * w_h);
                    clipY = 0;
                } else {
                    clipX = 0;
                    clipY = 0;
                }

                // An image already at exactly the target aspect is returned uncropped.
                if (ratio != w_h) {
                    // A start past the edge falls back to 0, and the width and height are then
                    // trimmed so the crop stays inside the bitmap.
                    if (clipX > source2.getWidth()) clipX = 0;
                    if (clipY > source2.getHeight()) clipY = 0;
                    Bitmap clipped = Bitmap.createBitmap(source2, clipX, clipY,
                            clipX + targetW > source2.getWidth() ? source2.getWidth() - clipX : targetW,
                            clipY + targetH > source2.getHeight() ? source2.getHeight() - clipY : targetH);
                    // createBitmap can return the same instance when the region covers the whole
                    // bitmap. The rotated bitmap is therefore recycled only when a separate crop
                    // was made.
                    if (!source2.isRecycled() && clipped != source2) {
                        source2.recycle();
                    }
                    return clipped;
                }
                return source2;
            }
        }
        return null;
    }


    /**
     * 解码、旋转并裁切后，将结果编码为 JPEG 字节流。
     */
    public static byte[] encodeScaledJpg(byte[] data, boolean orienMirror, int orien,
                                         float w_h, float pos_ratio,
                                         int maxBoundLength, int quality) {
        Bitmap bmp = decodeScaled(data, orienMirror, orien, w_h, pos_ratio, maxBoundLength);
        // Returns null whenever decoding gives nothing, including when data is null.
        if (bmp == null || bmp.isRecycled()) return null;
        return ImageUtils.JpgEncode(bmp, quality);
    }
}
