/*
 * Copies, names, saves and decodes album images and videos on disk. copyFile, createNewFile and
 * createNewFileDuplicated share one naming scheme: split the name at its last dot, then probe
 * "name(1).ext", "name(2).ext" and so on until a free or matching file is found. The copy helpers
 * combine that scheme with fileChannelCopy and then a media scan or MediaStore insert so the copy
 * shows up in the gallery. The bitmap helpers use a two-pass BitmapFactory decode, bounds first
 * and then pixels, with caculateInSampleSize to shrink large images to a target size.
 */
package com.elnenor.album.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.album.storage.ImageFileUtils;
import com.elnenor.album.storage.WatermarkRenderer;
import com.elnenor.camera21.R;
import com.elnenor.utils.FolderPath;
import com.elnenor.utils.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.UUID;

public class AlbumFileUtils {

    /**
     * 如果存在大小相等的文件，不进行复制
     *
     * @param rename     用于同名文件是否重命名，如果不重命名则直接返回目标路径
     */
    public static String copyFile(String folderPath, File srcFile, String name, String suffix, boolean rename) {
        // The folder is created first so the exists() probes and the copy run against a real
        // directory.
        CommonUtils.MakeFolder(folderPath);
        long oldLen = srcFile.length();
        File dstFile = new File(folderPath, name);
        String fileName = name;
        String fileSuffix = suffix;
        // The name's own extension wins over the suffix argument, but only when a dot exists and
        // is not the last character; for example "clip.mp4" splits into "clip" and "mp4", while
        // "clip" or "clip." keep the whole name and fall back to suffix.
        int index = name.lastIndexOf('.');
        if (index > -1 && index < name.length() - 1) {
            fileName = name.substring(0, index);
            fileSuffix = name.substring(index + 1);
        }
        int i = 1;
        // With rename false, an existing file of the same byte length counts as the same file and
        // its path is returned with no copy; for example, if "a.jpg" exists with another length
        // and "a(1).jpg" has the source's length, that path is returned. With rename true, the
        // loop always ends on an unused name.
        while (dstFile.exists()) {
            long len = dstFile.length();
            if (len == oldLen && !rename) {
                return dstFile.getAbsolutePath();
            }
            name = fileName + "(" + i++ + ")." + fileSuffix;
            dstFile = new File(folderPath, name);
        }
        // Copy failures are printed inside fileChannelCopy and not rethrown, so the chosen
        // destination path is returned either way.
        fileChannelCopy(srcFile, dstFile);
        return dstFile.getAbsolutePath();
    }

    /**
     * Opens both files as streams and hands their channels to ImageFileUtils.transferAll for the
     * byte copy. An IOException is printed, not thrown, and the channels opened so far are closed
     * in the finally block.
     */
    public static void fileChannelCopy(File s, File t) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(s);
            in = fi.getChannel();//得到对应的文件通道
            fo = new FileOutputStream(t);
            out = fo.getChannel();//得到对应的文件通道
            ImageFileUtils.transferAll(in, out);//连接两个通道，并且从in通道读取，然后写入out通道
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getNameFromUrl(String url) {
        if (url.startsWith("http:")) {
            return url.substring(url.lastIndexOf("/") + 1);
        }
        return null;
    }

    /**
     * Returns the last path segment without its extension, or null for a null or empty path; for
     * example "/dcim/photo.jpg" gives "photo".
     */
    public static String getNameNoSuffix(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int start = path.lastIndexOf("/") + 1;
        int end = path.lastIndexOf(".");
        // 文件名中没有后缀时取到末尾
        if (end < start) {
            // A dot that sits before the last slash belongs to a folder, not the file; for
            // "/dir.v2/file" start is 8 and end is 4, so end moves to the length and "file" is
            // returned.
            end = path.length();
        }
        return path.substring(start, end);
    }

    /**
     * 创建新文件
     * 同名文件，默认生成名加上"(1)"，如果"(1)"的文件仍然不符合要求，使用"(n)"，n的顺序生成
     *
     * @param newPath     目标父目录
     * @param newFileName 新文件名
     * @param oldFileLen  要生成的新文件长度
     * @return 新文件；如果已经存在长度一样的文件，返回null
     */
    public static File createNewFile(String newPath, String newFileName, long oldFileLen) {
        // Uses the same probing as copyFile, but defaults the extension to "jpg" when the name has
        // none. It returns null as soon as any probed name already holds a file whose length
        // equals oldFileLen, so callers can skip a copy that looks like a duplicate.
        CommonUtils.MakeFolder(newPath);
        File newFile = new File(newPath, newFileName);
        String fileName = newFileName;
        String fileSuffix = "jpg";
        int index = newFileName.lastIndexOf('.');
        if (index > -1 && index < newFileName.length() - 1) {
            fileName = newFileName.substring(0, index);
            fileSuffix = newFileName.substring(index + 1);
        }
        int i = 1;
        while (newFile.exists()) {
            long len = newFile.length();
            if (len == oldFileLen) {
                return null;
            }
            newFileName = fileName + "(" + i++ + ")." + fileSuffix;
            newFile = new File(newPath, newFileName);
        }
        return newFile;
    }

    /**
     * 创建新文件
     * 同名文件，默认生成名加上"(1)"，如果"(1)"的文件仍然存在，使用"(n)"，n的顺序生成
     *
     * @param newPath     目标父目录
     * @param newFileName 新文件名
     * @param oldFileLen  要生成的新文件长度
     * @return 新文件
     */
    public static File createNewFileDuplicated(String newPath, String newFileName, long oldFileLen) {
        // oldFileLen is never read here, so a same-length file does not stop the search; the first
        // unused "name(n).ext" is always returned, and nothing is created on disk.
        CommonUtils.MakeFolder(newPath);
        File newFile = new File(newPath, newFileName);
        String fileName = newFileName;
        String fileSuffix = "jpg";
        int index = newFileName.lastIndexOf('.');
        if (index > -1 && index < newFileName.length() - 1) {
            fileName = newFileName.substring(0, index);
            fileSuffix = newFileName.substring(index + 1);
        }
        int i = 1;
        while (newFile.exists()) {
            newFileName = fileName + "(" + i++ + ")." + fileSuffix;
            newFile = new File(newPath, newFileName);
        }
        return newFile;
    }

    ////////////////////album middleware-icon/////////////////////////////////////
    public static String fileCopyAndScanDuplicated(Context context, String srcPath) {
        // Copies the file into the system album folder under a free name, then passes the new path
        // to Utils.FileScan and returns it.
        File oldFile = new File(srcPath);
        File newFile = createNewFileDuplicated(FolderPath.getSystemAlbumPath(), oldFile.getName(), oldFile.length());
        if (newFile != null) {
            AlbumFileUtils.fileChannelCopy(oldFile, newFile);
            Utils.FileScan(context, newFile.getAbsolutePath());
            return newFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Only delegates; no MediaStore insert is done here beyond what fileCopyAndScanDuplicated
     * does.
     */
    public static String fileCopyScanAndInsertDuplicated(Context context, String srcPath) {
        return fileCopyAndScanDuplicated(context, srcPath);
    }

    public static String justCopyPictureDuplicated(Context context, String oldPath, String newPath) {
        // Null context or empty paths return null before any file work; no scan is done after this
        // copy.
        if (context == null || TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return null;
        }
        File oldFile = new File(oldPath);
        File newFile = createNewFileDuplicated(newPath, oldFile.getName(), oldFile.length());
        if (newFile != null) {
            fileChannelCopy(oldFile, newFile);
            return newFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * The file name comes from oldPath, but the bytes written are the bitmap passed in, encoded by
     * Utils.SaveImg; the return value is whatever SaveImg returns for the new path.
     */
    public static String saveBitmapDuplicated(Context context, Bitmap bitmap, String oldPath, String newFolder, boolean resetOrientation) {
        if (context == null || TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newFolder)) {
            return null;
        }
        File oldFile = new File(oldPath);
        File newFile = createNewFileDuplicated(newFolder, oldFile.getName(), oldFile.length());
        if (newFile != null) {
            return Utils.SaveImg(context, bitmap, newFile.getAbsolutePath(), 100, resetOrientation);
        }
        return null;
    }

    /**
     * Copies the video into the system album folder and registers it through fileScanVideo; empty
     * paths or a null context do nothing.
     */
    public static void copyVideoAndScan(Context context, String srcPath) {
        if (TextUtils.isEmpty(srcPath) || context == null) {
            return;
        }
        String folderPath = FolderPath.getSystemAlbumPath();
        CommonUtils.MakeFolder(folderPath);
        fileScanVideo(context, folderPath, srcPath);
    }

    public static void fileScanVideo(Context context, String video_path, String str) {
        CommonUtils.MakeFolder(video_path);
        String new_path = null;
        File file = new File(str);
        if (file.exists()) {
            // rename is true, so an existing file of the same length still gets a new "name(n)"
            // copy; "mp4" is used only when the source name has no extension.
            new_path = copyFile(video_path, file, file.getName(), "mp4", true);
        } else {
            return;
        }
        file = new File(new_path);
        long size = file.length();
        String name = file.getName();

        // MediaStore expects DATE_TAKEN in milliseconds but DATE_MODIFIED and DATE_ADDED in
        // seconds, hence the division; for example 5,432 ms is stored as 5 s.
        long createDate = System.currentTimeMillis();
        ContentValues v = new ContentValues(7);
        v.put(MediaStore.Video.Media.DATA, new_path);
        v.put(MediaStore.Video.Media.TITLE, name);
        v.put(MediaStore.Video.Media.SIZE, size);
        v.put(MediaStore.Video.Media.DATE_TAKEN, createDate);
        v.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        v.put(MediaStore.Video.Media.DATE_MODIFIED, createDate / 1000L);
        v.put(MediaStore.Video.Media.DATE_ADDED, createDate / 1000L);

        Uri uri = null;
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            try {
                uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //如果返回null表示插入失败，则需要扫描文件
        if (uri == null) {
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{new_path},
                    new String[]{"video/*"},
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    }
            );
        }
    }

    public static Bitmap addWatermark(Context context, Bitmap bitmap, int waterResID) {
        if (bitmap == null || context == null) {
            return null;
        }
        // The input is copied into a mutable ARGB_8888 bitmap so the watermark can be drawn
        // without touching the caller's bitmap.
        Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A waterResID of 0 uses the default watermark drawable; any other value looks up a
        // drawable named "ic_watermark_big_" plus the number through getIdentifier.
        Bitmap watermarkBmp = WatermarkRenderer.drawWatermark(bmp, cn.garmevio.imagecore.Utils.DecodeImage(context, waterResID == 0 ? R.drawable.ic_watermark_big_1 : context.getResources().getIdentifier("ic_watermark_big_" + waterResID, "drawable", context.getPackageName()), 0, -1, -1, -1), false);
        // The working copy is recycled only when the renderer returned a different bitmap, so the
        // returned bitmap is never recycled here.
        if (watermarkBmp != bmp) {
            bmp.recycle();
        }
        return watermarkBmp;
    }

    /**
     * Writes the bitmap to the system album folder under a random 32-character name ending in
     * ".jpg" and returns Utils.SaveImg's result; a null bitmap returns null.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String filename = getUUID() + ".jpg";
        String oldPath = FolderPath.getSystemAlbumPath() + "/" + filename;
        return Utils.SaveImg(context, bitmap, oldPath, 100, false);
    }

    /**
     * A null argument is ignored, and a failing close is printed rather than thrown.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        // 去掉"-"符号
        str = str.substring(0, 8) + str.substring(9, 13) + str.substring(14, 18) + str.substring(19, 23) + str.substring(24);
        return str;
    }

    ////////////////////album middleware-icon end/////////////////////////////////////
    public static class ImageSize {
        /**
         * Pixel sizes filled by getImageViewSize and used as the decode target in
         * setPicToImageView.
         */
        int width;
        int height;
    }

    /**
     * Copies the file into the root of external storage and scans it. The copy is skipped when
     * createNewFile finds a same-length file at one of the probed names.
     */
    public static void videoCopy(Context context, String filePath) {
        File oldFile = new File(filePath);
        File newFile = createNewFile(Environment.getExternalStorageDirectory().getAbsolutePath(), oldFile.getName(), oldFile.length());
        if (newFile != null) {
            fileChannelCopy(oldFile, newFile);
            Utils.FileScan(context, newFile.getAbsolutePath());
        }
    }

    /**
     * 删除指定文件
     *
     * @param filePath 文件路径
     * @return 删除成功true;删除失败false
     */
    public static boolean deleteFile(String filePath) {
        // Children are deleted first so the directory is empty when it is deleted itself. Only the
        // result for the top-level path is returned, not the results for its children.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (file.isDirectory()) {
            for (String child : file.list()) {
                deleteFile(filePath + "/" + child);
            }
        }
        return file.delete();
    }

    public static void setPicToImageView(ImageView view, String filename) {
        // The first decode fills only outWidth and outHeight; that size and the view's size set
        // inSampleSize before the full decode.
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 只是解码原始图像的边界尺寸。
        options.inJustDecodeBounds = true;

        // options.outWidth 和 options.outHeight 是原始图像的宽和高。
        BitmapFactory.decodeFile(filename, options);

        // 得到想要的图像宽和高。
        ImageSize imageSize = getImageViewSize(view);

        // 得到图像的缩放比例。
        options.inSampleSize = caculateInSampleSize(options, imageSize.width, imageSize.height);

        // 设置 inPurgeable
        options.inPurgeable = true;

        // 现在只是解码原始图像，而不是边界尺寸。
        options.inJustDecodeBounds = false;
        // The second decode returns the subsampled pixels; the bitmap is set on the view even when
        // decoding returns null.
        Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
        view.setImageBitmap(bitmap);
    }

    /**
     * Same two-pass decode as the file version, but it reads a drawable resource and does not set
     * inPurgeable.
     */
    public static void setPicToImageView(Context context, ImageView view, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // 只是解码原始图像的边界尺寸。
        options.inJustDecodeBounds = true;

        // options.outWidth 和 options.outHeight 是原始图像的宽和高。
        BitmapFactory.decodeResource(context.getResources(), resId, options);

        // 得到想要的图像宽和高。
        ImageSize imageSize = getImageViewSize(view);

        // 得到图像的缩放比例。
        options.inSampleSize = caculateInSampleSize(options, imageSize.width, imageSize.height);

        // 现在只是解码原始图像，而不是边界尺寸。
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        view.setImageBitmap(bitmap);
    }

    /**
     * Returns 1 when the image fits both limits; otherwise it takes the smaller of the two rounded
     * ratios. For example, 4000x3000 into 1080x1920 gives round(3.70)=4 and round(1.56)=2, so 2,
     * which keeps the decoded image at least the target size on one side.
     */
    public static int caculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        if (width > reqWidth || height > reqHeight) {
            int widthRadio = Math.round(width * 1.0f / reqWidth);
            int heightRadio = Math.round(height * 1.0f / reqHeight);
            inSampleSize = Math.min(widthRadio, heightRadio);
        }
        return inSampleSize;
    }

    /**
     * Each side falls back in turn: the measured size, the layout size, the view's max size, and
     * then the screen size. For example, an unmeasured view with wrap_content width (a negative
     * layout value) and no max width gets the full screen width.
     */
    public static ImageSize getImageViewSize(ImageView imageView) {
        ImageSize imageSize = new ImageSize();
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int width = imageView.getWidth();// 获取imageview的实际宽度
        if (width <= 0) {
            width = lp.width;// 获取imageview在layout中声明的宽度
        }
        if (width <= 0) {
            width = readIntField(imageView, "mMaxWidth");
        }
        if (width <= 0) {
            width = displayMetrics.widthPixels;
        }
        int height = imageView.getHeight();// 获取imageview的实际高度
        if (height <= 0) {
            height = lp.height;// 获取imageview在layout中声明的高度
        }
        if (height <= 0) {
            height = readIntField(imageView, "mMaxHeight");
        }
        if (height <= 0) {
            height = displayMetrics.heightPixels;
        }
        imageSize.width = width;
        imageSize.height = height;
        return imageSize;
    }

    /**
     * Reads a private int field of ImageView by reflection. 0 or less, Integer.MAX_VALUE and any
     * exception all give 0, which sends getImageViewSize on to the screen size.
     */
    private static int readIntField(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = field.getInt(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * A String is decoded as a file path and an Integer as a resource id; context is used only for
     * ids. Null returns null, and any other type leaves ret null.
     */
    public static Bitmap createBitmap(Context context, Object pathOrResId, int reqWidth, int reqHeight) {
        Bitmap ret = null;
        if (pathOrResId != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            boolean isPath = pathOrResId instanceof String;
            if (isPath) {
                BitmapFactory.decodeFile((String) pathOrResId, options);
            } else if (pathOrResId instanceof Integer) {
                BitmapFactory.decodeResource(context.getResources(), (int) pathOrResId, options);
            }
            options.inSampleSize = caculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            if (isPath) {
                ret = BitmapFactory.decodeFile((String) pathOrResId, options);
            } else if (pathOrResId instanceof Integer) {
                ret = BitmapFactory.decodeResource(context.getResources(), (int) pathOrResId, options);
            }
        }
        return ret;
    }

    public static int[] getPicSize(String picPath) {
        int[] ret = new int[]{0, 0};
        File file = new File(picPath);
        // An empty path or anything that is not an existing regular file returns {0, 0}. A file
        // BitmapFactory cannot decode leaves -1 in both slots.
        if (TextUtils.isEmpty(picPath) || !file.exists() || !file.isFile()) {
            return ret;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picPath, options);
        ret[0] = options.outWidth;
        ret[1] = options.outHeight;
        return ret;
    }

}
