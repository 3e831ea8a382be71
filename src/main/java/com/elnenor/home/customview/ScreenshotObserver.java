/*
 * Watches one folder for files that have finished being written and reports each new file's Uri
 * and absolute path to a listener. The folder path is joined directly to the event name, so it
 * must end with a separator, as both Screenshots constants do.
 */
package com.elnenor.home.customview;

import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;

import java.io.File;

public class ScreenshotObserver extends FileObserver{

    public static String PATH_UNDER_PICTURES = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/Screenshots/";
    public static String PATH_UNDER_DCIM = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM + "/Screenshots/";
    private String folderPath;
    private OnScreenshotTakenListener listener;
    private String lastFileName;
    private static  String tag = "ScreenshotObserver1";

    public ScreenshotObserver(OnScreenshotTakenListener listener,String path){
        super(path, FileObserver.CLOSE_WRITE | OPEN | CREATE);
        folderPath = path;
        this.listener = listener;
    }

    @Override
    public void onEvent(int event, String path) {

        if (path == null) {
            return;
        }
        // The mask also asks for OPEN and CREATE, but only an event equal to CLOSE_WRITE, meaning
        // a file closed after writing, is passed on.
        if (event != FileObserver.CLOSE_WRITE) {
            return;
        }
        // The repeat check uses the name as received, while the name stored below has its first
        // character removed when it is a dot; for example, .a.png is stored as a.png.
        if(lastFileName!=null&&path.equalsIgnoreCase(lastFileName)){
            return;
        }

        //过滤
        if (path.startsWith(".")) {
            path = path.substring(path.indexOf(".")+1);
        }
        lastFileName = path;
        File file = new File(folderPath+path);
        listener.onScreenshotTaken(Uri.fromFile(file),file.getAbsolutePath());
    }

    public void start(){
        super.startWatching();
    }

    public void stop(){
        super.stopWatching();
    }

    public void unRegisterListener(){
        listener = null;
    }

    public interface OnScreenshotTakenListener {
        public void onScreenshotTaken(Uri uri, String path);
    }
}
