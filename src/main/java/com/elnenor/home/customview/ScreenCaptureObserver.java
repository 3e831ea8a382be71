/*
 * Detects new screenshots through two channels that report to one listener. Two ScreenshotObserver
 * instances watch the Screenshots folders under Pictures and DCIM, and a MediaStore
 * ContentObserver inspects the newest image after each change to external images. getInstance
 * builds one process-wide instance. startToObserver stores the listener and starts all three
 * watchers, while destroyObserver stops them, unregisters them and drops the instance so that a
 * later getInstance builds a fresh one. Both channels can see the same file, so a listener may be
 * called twice for one capture: the folder watchers pass a Uri and the MediaStore path passes a
 * null Uri.
 */
package com.elnenor.home.customview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;


public class ScreenCaptureObserver {
    private static ScreenCaptureObserver instance;
    private ScreenshotObserver picturesObserver;
    private ScreenshotObserver dcimObserver;
    private Context context;
    private ScreenshotObserver.OnScreenshotTakenListener listener;
    private ContentResolver contentResolver;
    private static final String externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private static final String[] projection = new String[]{MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};

    /**
     * The Handler is null, so onChange runs on a binder thread rather than the main thread, and
     * the listener is called on that thread too.
     */
    final ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // A change reported on the collection URI itself or on an item URI under it (with an
            // id appended) passes.
            if(uri.toString().startsWith(externalContentUri)) {
                Cursor cursor = null;
                try {
                    // Sorting by date_added in descending order puts the most recently added image
                    // under the changed URI in the first row.
                    cursor = contentResolver.query(uri, projection, null,
                            null, "date_added DESC");
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String filePath;
                            long dateAdded;
                            String contentPath = cursor.getString(
                                    cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            dateAdded = cursor.getLong(
                                    cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                            filePath = contentPath;

                            // DATE_ADDED is in seconds since the epoch, so the clock is divided by
                            // 1000 to compare like units. For example, an image added at second
                            // 1000 passes when now is 1008 (difference 8) but not when now is 1011
                            // (difference 11).
                            long now = System.currentTimeMillis() / 1000;
                            if (filePath.toLowerCase().contains("screenshot") && Math.abs(now - dateAdded) <= 10) {
                                if(listener!=null){
                                    listener.onScreenshotTaken(null,filePath);
                                }
                            }
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();

                    }
                }
            }
            super.onChange(selfChange, uri);
        }
    };

    /**
     * The Context is read only when the instance is first created; later calls return the existing
     * instance and ignore the argument until destroyObserver clears it.
     */
    public static ScreenCaptureObserver getInstance(Context context){
        if(instance==null){
            instance = new ScreenCaptureObserver(context);
        }
        return instance;
    }
    private ScreenCaptureObserver(Context context){

        contentResolver = context.getContentResolver();
    }

    public void startToObserver(ScreenshotObserver.OnScreenshotTakenListener l){
        listener = l;
        picturesObserver = new ScreenshotObserver(l,ScreenshotObserver.PATH_UNDER_PICTURES);
        dcimObserver = new ScreenshotObserver(l,ScreenshotObserver.PATH_UNDER_DCIM);
        picturesObserver.start();
        dcimObserver.start();
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);

    }

    public void destroyObserver(){
        if(picturesObserver!=null){
            picturesObserver.stop();
            picturesObserver.unRegisterListener();
            picturesObserver = null;
        }
        if(dcimObserver!=null){
            dcimObserver.stop();
            dcimObserver.unRegisterListener();
            dcimObserver = null;
        }
        context = null;
        listener = null;
        if(contentResolver!=null){
            contentResolver.unregisterContentObserver(contentObserver);
        }
        instance = null;
    }
}
