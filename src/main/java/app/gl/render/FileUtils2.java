/*
 * Static file helpers for an audio-swap step: replaceAudio passes a video and an audio file
 * through AVUtils extract, clip and replace calls using temp files in the cache dir. The smaller
 * helpers delete, move, copy and check those files. Each failure branch in replaceAudio ends by
 * moving the untouched video to saveFile, so the caller still gets an output unless that move also
 * fails.
 */
package app.gl.render;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.elnenor.media.AVUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.UUID;

/**
 * 文件工具
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class FileUtils2 {

    /**
     * 替换音频
     */
    public static void replaceAudio(Context context, String videoFile, String audioFile, String saveFile, long startTime, long endTime) {
        // A random UUID name under the cache dir gives each call its own temp file; the name has
        // no extension.
        String tmpAudioFile = context.getCacheDir().getAbsolutePath() + File.separator + UUID.randomUUID() + "";
        boolean isOk;
        //提取音频文件
        isOk = AVUtils.avAudioExtract(audioFile, tmpAudioFile);
        if (!isOk) {
            FileUtils2.deleteRecursively(tmpAudioFile);
            FileUtils2.moveFile(videoFile, saveFile);
            return;
        }
        //截取音频文件
        String tmpAudioFile1 = context.getCacheDir().getAbsolutePath() + File.separator + UUID.randomUUID() + "";
        // Clips the extracted audio between startTime and endTime; the unclipped temp file is
        // deleted right after, whether or not clipping worked.
        boolean isClipOk = AVUtils.avClip(tmpAudioFile, startTime, endTime, tmpAudioFile1);
        FileUtils2.deleteRecursively(tmpAudioFile);
        // An empty output counts as failure even when avClip reports success.
        if (!isClipOk || !FileUtils2.hasContent(tmpAudioFile1)) {//音频截取失败，则直接将视频文件移动到saveFile
            FileUtils2.deleteRecursively(tmpAudioFile1);
            FileUtils2.moveFile(videoFile, saveFile);
            return;
        }
        //音频替换视频
        isOk = AVUtils.avAudioReplace(videoFile, tmpAudioFile1, false, false, 0, false, 0, saveFile);
        //删除临时文件
        deleteRecursively(tmpAudioFile1);
        if (!isOk) {
            // Anything avAudioReplace left at saveFile is deleted before the original video is
            // moved there.
            FileUtils2.deleteRecursively(saveFile);
            FileUtils2.moveFile(videoFile, saveFile);
        }
    }

    //拷贝文件
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void copyFile(File sourceFile, File targetFile) {
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(sourceFile).getChannel();
            outputChannel = new FileOutputStream(targetFile).getChannel();
            // IOExceptions are printed and not rethrown, so the method returns normally whether or
            // not the copy completed.
            com.elnenor.album.storage.ImageFileUtils.transferAll(inputChannel, outputChannel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputChannel != null) {
                    inputChannel.close();
                }
                if (outputChannel != null) {
                    outputChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //删除文件或者文件夹
    static boolean deleteRecursively(String file) {
        // Returns false for a null or empty path and for a path that does not exist.
        if (TextUtils.isEmpty(file))
            return false;
        File directory = new File(file);
        if (!directory.exists())
            return false;
        if (directory.isDirectory()) {
            String[] files = directory.list();
            if (files != null) {
                // Children are deleted depth-first, because a non-empty directory cannot be
                // deleted; their results are ignored, so the return value reflects only the
                // top-level delete.
                for (String aFile : files) {
                    deleteRecursively(file + File.separator + aFile);
                }
            }
        }
        return directory.delete();
    }

    //移动文件
    static void moveFile(String srcFile, String destFile) {
        boolean isOk = false;
        try {
            File destPath = new File(destFile);
            // renameTo usually returns false rather than throwing, for example across file
            // systems; the copy below then runs and leaves the source file in place.
            isOk = new File(srcFile).renameTo(destPath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!isOk) {//重命名失败时改为拷贝
            FileUtils2.copyFile(new File(srcFile), new File(destFile));
        }
    }

    /**
     * 判断文件是否有内容
     */
    static boolean hasContent(String file) {
        if (TextUtils.isEmpty(file))
            return false;
        File thr = new File(file);
        // A path that exists but has length zero, such as an empty file, counts as having no
        // content.
        return thr.exists() && thr.length() > 0;
    }
}
