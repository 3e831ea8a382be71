/*
 * Reports screenshots to one listener through three watchers started together: file observers on
 * the Pictures and DCIM Screenshots folders, and a MediaStore observer on external images. Call
 * startToObserver before stop. stop unregisters all three, clears the listener and nulls the
 * resolver. After stop, a late media change finds a null resolver and skips its query.
 */
package com.elnenor.home.customview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.elnenor.home.customview.ScreenshotFileObserver.ScreenshotListener;

public class ScreenshotDetector {

    /**
     * Kept as a string so incoming change URIs can be matched with a substring test rather than by
     * equality.
     */
    private static final String externalImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();

    /**
     * The query asks for only the name, file path and time-added columns.
     */
    private static final String[] imageColumns = {MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};

    private ContentResolver resolver;
    private ScreenshotListener listener;
    private ScreenshotFileObserver picturesObserver;
    private ScreenshotFileObserver dcimObserver;

    public ScreenshotDetector(Context context) {
        this.resolver = context.getContentResolver();
    }

    static String getExternalImageUri() {
        return externalImageUri;
    }

    public void stop() {
        if (picturesObserver != null) {
            picturesObserver.stopObserving();
            picturesObserver.clearListener();
            picturesObserver = null;
        }
        if (dcimObserver != null) {
            dcimObserver.stopObserving();
            dcimObserver.clearListener();
            dcimObserver = null;
        }
        listener = null;
        if (resolver != null) {
            resolver.unregisterContentObserver(mediaObserver);
            resolver = null;
        }
    }

    /**
     * The same listener is passed to both file observers and is also kept for the media observer,
     * so it can get callbacks from any of the three sources.
     */
    public void startToObserver(ScreenshotListener listener) {
        this.listener = listener;
        this.picturesObserver = new ScreenshotFileObserver(listener, ScreenshotFileObserver.screenshotDirPictures);
        this.dcimObserver = new ScreenshotFileObserver(listener, ScreenshotFileObserver.screenshotDirDcim);
        this.picturesObserver.startObserving();
        this.dcimObserver.startObserving();
        /* 注册监听截屏图片库内容变化 */
        this.resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    /**
     * It is built with no Handler, so onChange is not posted to a looper and can run off the main
     * thread.
     */
    private final ContentObserver mediaObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Changes outside the external images collection are passed to the base class without
            // a query.
            if (!uri.toString().contains(getExternalImageUri())) {
                super.onChange(selfChange, uri);
                return;
            }
            Cursor cursor = null;
            try {
                // The query is sorted newest first, so moveToFirst reads the most recently added
                // row for the changed URI.
                if (resolver != null && (cursor = resolver.query(uri, imageColumns, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) != null && cursor.moveToFirst()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    // Divided by 1000 because DATE_ADDED is stored in seconds. Example: an image
                    // added at 1000 and seen at 1008 differs by 8, so it passes the 10-second
                    // test.
                    long dateTaken = System.currentTimeMillis() / 1000;  //当前时间（秒）

                    /* 路径包含screenshot且在10秒内添加的图片视为截屏 */
                    if ((path.toLowerCase().contains("screenshot") &&
                            Math.abs(dateTaken - dateAdded) <= 10) && listener != null) {
                        // Only the file path is reported here; the Uri argument is null.
                        listener.onScreenshotTaken(null, path);
                    }
                }
            } catch (Exception e) {
                // Any failure in the query or column lookup is printed and ignored, and the cursor
                // is still closed below.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            super.onChange(selfChange, uri);
        }
    };
}
