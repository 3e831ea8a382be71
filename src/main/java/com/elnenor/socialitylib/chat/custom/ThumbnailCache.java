/*
 * Produces small thumbnails for local photos and videos and keeps them as JPEG bytes in memory and
 * on disk. loadThumbnail first decodes a bitmap: a centre-cropped video frame, the embedded EXIF
 * thumbnail, or a sampled and rotated decode of the file. It scales that bitmap to fit a 320-pixel
 * square, compresses it into the request's data array, and appends the request to a memory list
 * bounded by a quarter of the heap. The same request is queued for a background thread that writes
 * the bytes to the thumbnail directory. All state is static and shared, and the memory list and
 * the write queue are each locked on themselves.
 */
package com.elnenor.socialitylib.chat.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.configure.PathConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ThumbnailCache {
    /**
     * Requests are held in insertion order with the oldest at index 0, so eviction removes from
     * the front.
     */
    private static ArrayList<ThumbnailRequest> memoryCache = new ArrayList();
    private static ArrayList<PathEntry> pathEntries = new ArrayList();
    /**
     * Minimum short side for an accepted EXIF thumbnail, side of the video crop, and the divisor
     * used to choose a sample size.
     */
    private static int thumbSize = 210;
    /**
     * Side of the square that loadThumbnail scales the final bitmap to fit.
     */
    private static int targetSize = 320;
    /**
     * Memory budget of one quarter of the maximum heap, compared against cacheBytes, which is the
     * sum of the data lengths of the requests in memoryCache.
     */
    private static long maxCacheBytes = Runtime.getRuntime().maxMemory() / 4L;
    private static long cacheBytes = 0L;
    private static int jpegQuality = 85;
    private static String cacheDir;
    /**
     * aspectMismatch and needsSwap are only ever set to true, so once decodeBitmap sets them they
     * hold for every later request in the process.
     */
    private static boolean aspectMismatch = false;
    private static boolean needsSwap = false;
    private static boolean enabled = false;
    private static ArrayList<ThumbnailCache.ThumbnailRequest> pendingWrites = new ArrayList();
    /**
     * True while a writer thread is alive. startDiskWriter starts one only when this is false, and
     * the writer clears it when the queue is empty or the thread is interrupted.
     */
    private static boolean writerRunning = false;
    // Drains pendingWrites to disk on a background thread
    private static Runnable diskWriter = new Runnable() {
        public void run() {
            while (true) {
                ThumbnailRequest request = null;
                synchronized (pendingWrites) {
                    if (pendingWrites.size() == 0) {
                        ThumbnailCache.writerRunning = false;
                        return;
                    }

                    // The oldest request is taken under the lock and written outside it, so
                    // loadThumbnail can keep queuing while a file is being written.
                    request = pendingWrites.get(0);
                    pendingWrites.remove(0);
                }
                // A request whose data was nulled by eviction before its turn is skipped and never
                // written.
                if (request != null && request.data != null) {
                    writeToDisk(request);
                }

                // Pauses 1 ms between writes. An interrupt ends the thread with the flag cleared,
                // leaving any remaining items for the next startDiskWriter call.
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException e) {
                    ThumbnailCache.writerRunning = false;
                    return;
                }
            }
        }
    };

    public static Bitmap loadThumbnail(Context ctx, ThumbnailCache.ThumbnailRequest request) {
        if (ctx == null) {
            return null;
        } else {
            Bitmap bmp = decodeBitmap(request);
            if (targetSize > 0 && bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                float scaleWidth = (float) targetSize * 1.0F / (float) width;
                float scaleHeight = (float) targetSize * 1.0F / (float) height;
                // The smaller ratio keeps the aspect ratio inside the targetSize square. For
                // example, 640×480 gives a scale of 0.5 and a 320×240 result, and smaller images
                // are enlarged the same way, so 210×210 becomes 320×320.
                float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;
                int newWidth = (int) ((float) width * scale);
                int newHeight = (int) ((float) height * scale);
                // Redrawn into an RGB_565 bitmap with bitmap filtering; that format has no alpha
                // channel, so any transparency is lost.
                Bitmap scaledBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(scaledBmp);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                canvas.drawBitmap(bmp, matrix, null);
                bmp = scaledBmp;
            }

            if (bmp != null) {
                // Caching comes before queuing the write because the writer needs request.data,
                // which addToMemoryCache fills.
                addToMemoryCache(bmp, request);
                synchronized (pendingWrites) {
                    pendingWrites.add(request);
                }

                startDiskWriter();
            }

            return bmp;
        }
    }

    private static Bitmap readExifThumbnail(ThumbnailCache.ThumbnailRequest request) {
        if (request == null) {
            return null;
        } else {
            try {
                // Any exception while reading the EXIF data ends in the catch and yields null,
                // which makes decodeBitmap fall back to decoding the file itself.
                ExifInterface exif = new ExifInterface(request.filePath);
                byte[] thumbData = exif.getThumbnail();
                if (thumbData != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode comes first, so an embedded thumbnail whose short side
                    // is below thumbSize (210) is rejected without being allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length, options);
                    options.inJustDecodeBounds = false;
                    int w = options.outWidth;
                    int h = options.outHeight;
                    int minDim = w < h ? w : h;
                    if (minDim < thumbSize) {
                        return null;
                    } else {
                        Bitmap thumbnail = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
                        if (thumbnail != null) {
                            int orientation = exif.getAttributeInt("Orientation", 1);
                            int degrees = 0;
                            // EXIF orientation values 3, 6 and 8 map to 180, 90 and 270 degrees;
                            // any other value leaves the thumbnail unrotated.
                            switch (orientation) {
                                case 3:
                                    degrees = 180;
                                    break;
                                case 6:
                                    degrees = 90;
                                    break;
                                case 8:
                                    degrees = 270;
                            }

                            if (degrees != 0) {
                                Matrix matrix = new Matrix();
                                matrix.setRotate((float) degrees);
                                thumbnail = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, false);
                            }
                        }

                        return thumbnail;
                    }
                }
            } catch (Exception e) {
                // no usable EXIF thumbnail
            }
            return null;
        }
    }

    private static Bitmap decodeBitmap(ThumbnailRequest request) {
        // For video, one frame decoded by ViewUtils is centre-cropped to a thumbSize square, and
        // OPTIONS_RECYCLE_INPUT recycles the full frame.
        if (request.isVideo) {
            Bitmap rawBitmap = ViewUtils.decodeVideoFrame(request.filePath);
            return ThumbnailUtils.extractThumbnail(rawBitmap, thumbSize, thumbSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } else {
            Bitmap exifThumb = readExifThumbnail(request);
            if (exifThumb != null) {
                return exifThumb;
            } else {
                // This is the path registered for request.resourceId in pathEntries, or null when
                // none matches. The aspect check and the decode of that file are attempted only
                // when it exists.
                String originalPath = findPathById(request.resourceId);
                int rotation = ViewUtils.readExifRotation(request.filePath);
                int rotationNormalized = rotation % 360;
                // A one-time check, made only for a rotated image while aspectMismatch is still
                // false. rawRatio is width over height and quickRatio is height over width of the
                // same bounds. For 4000×3000, rawRatio is 1.333 and quickRatio is 0.75. That is
                // more than 0.05 from 1, so aspectMismatch is set, and also more than 0.05 from
                // rawRatio, so needsSwap is set. A near-square image sets neither flag.
                if (originalPath != null && !aspectMismatch && rotationNormalized != 0) {
                    BitmapFactory.Options rawOpts = new BitmapFactory.Options();
                    rawOpts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(originalPath, rawOpts);
                    BitmapFactory.Options quickOpts = new BitmapFactory.Options();
                    quickOpts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(originalPath, quickOpts);
                    if (rawOpts.outWidth > 0 && rawOpts.outHeight > 0 && quickOpts.outHeight > 0 && quickOpts.outWidth > 0) {
                        float rawRatio = (float) rawOpts.outWidth / (float) rawOpts.outHeight;
                        float quickRatio = (float) quickOpts.outHeight / (float) quickOpts.outWidth;
                        if (Math.abs(quickRatio - 1.0F) > 0.05F) {
                            if (Math.abs(rawRatio - quickRatio) > 0.05F) {
                                needsSwap = true;
                            }

                            aspectMismatch = true;
                        }
                    }
                }

                Bitmap resultBitmap;
                // The registered file is used when the flag is latched or there is no rotation. It
                // is decoded sampled against thumbSize * 2 (420) and rotated only when needsSwap
                // is set. A null result falls back to decodeSampled on request.filePath.
                if (originalPath != null && (aspectMismatch || rotation % 360 == 0)) {
                    resultBitmap = ViewUtils.decodeSampledBitmap(originalPath, thumbSize * 2);
                    if (resultBitmap != null && needsSwap && rotation % 360 != 0) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate((float) rotation);
                        resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, false);
                    }

                    if (resultBitmap == null) {
                        resultBitmap = decodeSampled(request, rotation);
                    }
                } else {
                    resultBitmap = decodeSampled(request, rotation);
                }

                return resultBitmap;
            }
        }
    }

    private static Bitmap decodeSampled(ThumbnailCache.ThumbnailRequest request, int rotation) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(request.filePath, opts);
        opts.inJustDecodeBounds = false;
        // A file whose bounds cannot be read leaves non-positive dimensions, and null is returned.
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            int minDim = opts.outWidth < opts.outHeight ? opts.outWidth : opts.outHeight;
            float aspectRatio = (float) opts.outWidth / (float) opts.outHeight;
            if (aspectRatio > 1.0F) {
                aspectRatio = 1.0F / aspectRatio;
            }

            int maxDim = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
            if (maxDim > 1024 && (double) aspectRatio < 0.3D) {
                // very long images are sampled from their long side
                minDim = (int) ((float) maxDim / (20.0F * aspectRatio));
            }

            // The sample size is the short side divided by thumbSize, so 4000×3000 gives 3000 /
            // 210 = 14. For 1080×8000 the ratio 0.135 is below 0.3, so minDim becomes 8000 / 2.7 =
            // 2962 and the size is again 14. Images shorter than 210 give 0, which BitmapFactory
            // treats as 1.
            opts.inSampleSize = minDim / thumbSize;
            boolean decoded = false;

            // Repeats until a decode returns without OutOfMemoryError; a null bitmap from a failed
            // decode also ends the loop.
            do {
                try {
                    bitmap = BitmapFactory.decodeFile(request.filePath, opts);
                    decoded = true;
                } catch (OutOfMemoryError e) {
                    // retry with a coarser sample size
                    opts.inSampleSize++;
                    decoded = false;
                }
            } while (!decoded);

            if (bitmap != null && rotation % 360 != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate((float) rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            }
        }

        return bitmap;
    }

    private static void addToMemoryCache(Bitmap bmp, ThumbnailCache.ThumbnailRequest request) {
        // Runs only when the request has no bytes yet, so a request that already holds data is
        // neither recompressed nor counted twice.
        if (bmp != null && request.data == null) {
            try {
                if (maxCacheBytes > 0L) {
                    // evict the oldest entries until the cache fits its budget
                    synchronized (memoryCache) {
                        // Eviction runs before the new entry is added, so the total can exceed the
                        // budget by the newest entry until the next call. Evicted requests lose
                        // their data, which also drops them from any pending disk write.
                        while (cacheBytes > maxCacheBytes && memoryCache.size() > 0) {
                            ThumbnailCache.ThumbnailRequest oldestRequest = memoryCache.get(0);
                            if (oldestRequest != null && oldestRequest.data != null) {
                                cacheBytes -= (long) oldestRequest.data.length;
                                oldestRequest.data = null;
                            }

                            memoryCache.remove(0);
                        }
                    }
                }

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // Compressed at jpegQuality 85; the compressed byte length, not the bitmap's
                // memory size, is what counts toward cacheBytes.
                bmp.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outputStream);
                request.data = outputStream.toByteArray();
                outputStream.close();
                synchronized (memoryCache) {
                    cacheBytes += (long) request.data.length;
                    memoryCache.add(request);
                }
            } catch (Exception e) {
            }

        }
    }

    private static String baseName(String path) {
        // 47 and 46 are the character codes of '/' and '.'. The name between the last slash and
        // the last dot is returned, so /sdcard/DCIM/IMG_1.jpg gives IMG_1. Without a slash, or
        // with no dot after it, the path comes back unchanged.
        int lastSlash = path.lastIndexOf(47);
        int lastDot = path.lastIndexOf(46);
        if (lastSlash != -1 && lastDot > lastSlash) {
            path = path.substring(lastSlash + 1, lastDot);
        }

        return path;
    }

    private static String findPathById(int id) {
        int size = pathEntries.size();

        for (int i = 0; i < size; ++i) {
            ThumbnailCache.PathEntry entry = pathEntries.get(i);
            if (entry.id == id) {
                return entry.path;
            }
        }

        return null;
    }

    public static String buildDiskPath(ThumbnailCache.ThumbnailRequest request) {
        if (request == null) {
            return null;
        } else {
            String base = baseName(request.filePath);
            // Example: a filePath ending in IMG_1.jpg with cacheKey 42 gives the thumbnail
            // directory followed by /IMG_1_thumb_42.jpg. An empty base name gives null.
            return base != null && base.length() > 0 ? ensureCacheDir() + "/" + base + "_thumb_" + request.cacheKey + ".jpg" : null;
        }
    }

    private static String ensureCacheDir() {
        // Resolved only while cacheDir is null and a storage root exists. If the directory cannot
        // be created, cacheDir is reset to null so a later call tries again.
        if (cacheDir == null && ViewUtils.getStorageRoot() != null) {
            cacheDir = PathConfig.thumbsPath;
            File directory = new File(cacheDir);
            if (!directory.exists() && !directory.mkdirs()) {
                cacheDir = null;
            }
        }

        return cacheDir;
    }

    private static void writeToDisk(ThumbnailCache.ThumbnailRequest request) {
        // Skipped when there are no bytes, no source path, or skipDiskWrite is set. Write failures
        // are ignored, leaving the thumbnail only in memory.
        if (request.data != null && request.filePath != null && !request.skipDiskWrite) {
            ensureCacheDir();
            if (cacheDir != null) {
                String diskPath = buildDiskPath(request);
                if (diskPath != null) {
                    try {
                        FileOutputStream outputStream = new FileOutputStream(diskPath);
                        try {
                            outputStream.write(request.data);
                        } finally {
                            outputStream.close();
                        }
                    } catch (Exception e) {
                    }

                }
            }
        }
    }

    private static void startDiskWriter() {
        if (!writerRunning) {
            writerRunning = true;
            (new Thread(diskWriter)).start();
        }

    }

    public static class Extras {
    }

    public static class ThumbnailRequest {
        public int resourceId;
        public String filePath;
        /**
         * Becomes part of the disk file name built by buildDiskPath.
         */
        public long cacheKey;
        public boolean isVideo = false;
        public int sampleSize = 0;
        public boolean loaded = false;
        public boolean failed = false;
        public int orientation = -1;
        public int rotation = 0;
        /**
         * JPEG bytes of the thumbnail, set by addToMemoryCache and cleared when the request is
         * evicted from memoryCache.
         */
        public byte[] data;
        public boolean cacheable = true;
        public boolean skipDiskWrite = false;
        public Extras extras = new Extras();

        public ThumbnailRequest() {
        }
    }

    private static class PathEntry {
        public int id;
        public String path;

        private PathEntry() {
        }
    }
}
