/*
 * Copies the bundled ending clip from assets to a fixed file on a background thread, and exposes
 * its path only after the file is confirmed to exist.
 */
package com.elnenor.vlog.previewedit.data;

import android.content.Context;

import com.elnenor.config.ConfigPaths;

import com.elnenor.videotemplatelibs.utils.FileUtils2;

import java.io.File;

public class EndVideoManager
{

    private static String endFileName = "vlog_end.mp4";
    private static String endFilePath = ConfigPaths.getEndDir() + File.separator + "end.mp4";
    private static boolean endReady;

    public static String getEndVideoPath()
    {
        // Null until the copy thread has run and the file exists.
        if (endReady) {
            return endFilePath;
        }
        return null;
    }

    public static void prepareEndVideo(Context context)
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!endReady) {
                    if (!new File(endFilePath).exists()) {
                        //拷贝片尾视频
                        if (!FileUtils2.copyAsset(context, endFileName, endFilePath, true)) {
                            // Removes a partly written file after a failed copy, so the existence
                            // check below does not mark it as ready.
                            new File(endFilePath).delete();
                        }
                    }
                }
                // Set from whether the file is present rather than from the copy result, so a file
                // left from an earlier run also counts as ready.
                endReady = new File(endFilePath).exists();
            }
        });
        t.start();
    }
}
