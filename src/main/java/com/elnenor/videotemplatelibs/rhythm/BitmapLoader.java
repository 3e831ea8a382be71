/*
 * Loads a Bitmap from an asset path, a file path or a resource ID. File and resource images are
 * downsampled by an integer factor when a side is at least twice maxRadius, or when the decoded
 * pixels would not fit a share of the heap. Both of those branches first read only the bounds,
 * pick inSampleSize from them and then decode for real. File images may then be rescaled to a
 * target size. A failure, a missing file or an unsupported source type yields null.
 */
package com.elnenor.videotemplatelibs.rhythm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.videotemplatelibs.gles.util.GlUtils;
import com.elnenor.videotemplatelibs.utils.FileUtils;

public class BitmapLoader {
    /**
     * Returns null when context or bitmapSrc is null, or when bitmapSrc is neither a String nor an
     * Integer; maxRadius is not applied to asset images.
     */
    public static Bitmap loadBitmap(Context context, Object bitmapSrc, int maxRadius) {
        Bitmap bmp = null;
        if (context != null && bitmapSrc != null) {
            // Bounds-only pass: with inJustDecodeBounds set, the decode calls fill outWidth and
            // outHeight without allocating pixels.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = true;

            if (bitmapSrc instanceof String) {
                String path = (String) bitmapSrc;
                if (path.startsWith("file:///android_asset/")) {
                    context.getAssets();
                    try {
                        // Exceptions from the asset load are printed and leave bmp null.
                        bmp = GlUtils.loadBitmapFromAssets(context, ((String) bitmapSrc).replace("file:///android_asset/", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if(FileUtils.exists(path)){
                        // The target size is read before decoding; if both values are zero, no
                        // final rescale happens.
                        int[] resize = FileUtils2.getTargetSize(path);
                        int resizeWidth = resize[0];
                        int resizeHeight = resize[1];

                        BitmapFactory.decodeFile(path, opts);
                        if (opts.outWidth > maxRadius || opts.outHeight > maxRadius) {
                            // The sample factor is the larger side ratio, truncated: a 3000x2000
                            // image with maxRadius 1000 gives scale 3 and inSampleSize 3. Ratios
                            // under 2 drop to 1, so a 1500x800 image is decoded at full size.
                            float scale = Math.max(opts.outWidth / (float) maxRadius,
                                    opts.outHeight / (float)maxRadius);
                            if (scale < 2) {
                                scale = 1;
                            }
                            opts.inSampleSize = (int) scale;
                        }

                        long maxMemory = (long) (Runtime.getRuntime().maxMemory() * BitmapScaler.maxMemoryRatio);
                        // Estimated size is width times height over the sample factor squared,
                        // times 4 bytes per pixel. If that exceeds the heap share, the factor is
                        // recomputed from the full size: 48,000,000 bytes against a 12,000,000
                        // limit gives ceil(sqrt(4)) = 2.
                        if (opts.outWidth / opts.inSampleSize * opts.outHeight / opts.inSampleSize * 4 > maxMemory) {
                            opts.inSampleSize = (int) Math.ceil(Math.sqrt(((long) opts.outWidth * (long) opts.outHeight * 4L) / (double) maxMemory));
                        }
                        opts.inJustDecodeBounds = false;
                        bmp = BitmapFactory.decodeFile(path, opts);
                        // Rescale only when getTargetSize gave a nonzero width or height; the
                        // result is forced to ARGB_8888.
                        if(resizeWidth != 0 || resizeHeight != 0)
                            bmp = BitmapScaler.scaleBitmap(bmp, resizeWidth, resizeHeight, -1, -1, -1, Bitmap.Config.ARGB_8888);
                    }
                }
            } else if (bitmapSrc instanceof Integer) {
                // Resource IDs use the same two-pass sampling but are never rescaled to a target
                // size.
                BitmapFactory.decodeResource(context.getResources(), (int) bitmapSrc, opts);

                if (opts.outWidth > maxRadius || opts.outHeight > maxRadius) {
                    float scale = Math.max(opts.outWidth / (float) maxRadius,
                            opts.outHeight / (float) maxRadius);
                    if (scale < 2) {
                        scale = 1;
                    }
                    opts.inSampleSize = (int) scale;
                }

                long maxMemory = (long) (Runtime.getRuntime().maxMemory() * BitmapScaler.maxMemoryRatio);
                if (opts.outWidth / opts.inSampleSize * opts.outHeight / opts.inSampleSize * 4 > maxMemory) {
                    opts.inSampleSize = (int) Math.ceil(Math.sqrt(((long) opts.outWidth * (long) opts.outHeight * 4L) / (double) maxMemory));
                }
                opts.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeResource(context.getResources(), (int) bitmapSrc, opts);
            }
        }
        return bmp;
    }
}
