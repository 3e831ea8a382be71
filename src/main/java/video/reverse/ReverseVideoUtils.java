/*
 * Static helpers for the reversal: a free-space lookup, the source's rotation, lazily built temp
 * paths shared by all callers, and thin wrappers over AVUtils and FileUtils2 that rotate, join and
 * delete files. createTempPath must run before clearTempDir, because only createTempPath sets the
 * tempDir field.
 */
package video.reverse;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.elnenor.videotemplatelibs.utils.TempDir;

import java.io.File;
import java.util.UUID;

public class ReverseVideoUtils {
    private static String tempDir;
    private static String rootDir;

    public static long getAvailableStorage() {
        String dirPath = Environment.getExternalStorageDirectory().getPath();
        StatFs fs;
        try {
            fs = new StatFs(dirPath);
        } catch (Throwable e) {
            e.printStackTrace();
            // If StatFs can't be created, exactly 250 MB is reported, which passes the under-250
            // MB check in ReverseVideoEncoder.
            return 1024 * 1024 * 250;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            long blockSize = fs.getBlockSizeLong();
            long blockCount = fs.getAvailableBlocksLong();
            return blockCount * blockSize;
        } else {
            int blockSize = fs.getBlockSize();
            int blockCount = fs.getAvailableBlocks();
            //长度
            return (long) blockCount * blockSize;
        }
    }

    public static int getVideoRotation(String srcPath) {
        AVInfo avInfo = new AVInfo();
        // Returns 0 when the info can't be read, which callers treat as no rotation.
        if (AVUtils.avInfo(srcPath, avInfo, false)) {
            return avInfo.videoRotation;
        }
        return 0;
    }

    public static void initDirs(Context context) {
        // Both paths are fixed on first use, so the Context passed first decides the folder for
        // the rest of the process.
        if (rootDir == null) {
            rootDir = TempDir.getTempDir(context) + ".reverse_video";
        }
        if (tempDir == null) {
            tempDir = rootDir + File.separator + "temp";
        }
    }

    public static String createTempPath(Context context, String ext) {
        initDirs(context);
        CommonUtils.makeDirs(tempDir);
        return tempDir + File.separator + UUID.randomUUID() + ext;
    }

    public static void rotateVideo(String src, int rotation, String out) {
        boolean copy = true;
        if (rotation != 0) {
            // Falls back to a plain copy when the rotation is 0 or the rotate fails, so out is
            // written in either case unless copying fails too.
            if (AVUtils.avRotate(src, rotation, false, out)) {
                copy = false;
            }
        }
        if (copy) {
            FileUtils2.copyFile(src, out);
        }
    }

    public static boolean concatVideos(String[] inPaths, String outPath) {
        return AVUtils.avConcat(inPaths, outPath);
    }

    public static void deleteFile(String srcPath) {
        FileUtils2.delete(srcPath, true);
    }

    public static void clearTempDir() {
        FileUtils2.delete(tempDir, false);
    }
}
