/*
 * Watches one screenshot folder for finished file writes and passes each new file's Uri and
 * absolute path to a listener. The two public folder paths end with a slash, so the path plus the
 * file name forms the full file. It suppresses a name equal, ignoring case, to the one it last
 * reported.
 */
package com.elnenor.home.customview;

import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;

public class ScreenshotFileObserver extends FileObserver {

    public static String screenshotDirPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Screenshots/";
    public static String screenshotDirDcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Screenshots/";
    private static String TAG = "ScreenshotObserver1";
    private ScreenshotListener listener;
    private String path;
    private String lastFileName;

    public ScreenshotFileObserver(ScreenshotListener listener, String screenshotDir) {
        // CREATE and OPEN are also subscribed, but onEvent drops every event except CLOSE_WRITE.
        super(screenshotDir, FileObserver.CREATE | FileObserver.OPEN | FileObserver.CLOSE_WRITE);
        this.path = screenshotDir;
        this.listener = listener;
    }

    public void startObserving() {
        super.startWatching();
    }

    public void stopObserving() {
        super.stopWatching();
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public void onEvent(int event, String fileName) {
        if (fileName == null) {
            return;
        }
        /* 只处理文件写入完成的事件 */
        if (event != FileObserver.CLOSE_WRITE) {
            return;
        }
        // Only the most recent name is remembered, so a repeat is skipped only when no other file
        // came in between.
        if (lastFileName != null && fileName.equalsIgnoreCase(lastFileName)) {
            return;
        }
        if (fileName.startsWith(".")) {
            // Only the first character is removed. For example, ".a.png" becomes "a.png", and
            // "..a" becomes ".a".
            fileName = fileName.substring(fileName.indexOf(".") + 1);
        }
        // The stored name has the dot already stripped, so a later write of the same name without
        // the dot is treated as a repeat.
        lastFileName = fileName;
        File file = new File(path + fileName);
        listener.onScreenshotTaken(Uri.fromFile(file), file.getAbsolutePath());
    }

    public interface ScreenshotListener {
        void onScreenshotTaken(Uri uri, String path);
    }

}
