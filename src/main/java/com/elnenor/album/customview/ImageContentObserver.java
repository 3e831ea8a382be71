/*
 * Keeps a baseline of the MediaStore external image row count and, on each change notification,
 * reacts only when that count has grown. PhotoStore creates it, passes in its shared photo and
 * folder lists through setData and then registers it, so setData seeds the count before any
 * notification. onChange re-queries the whole table, turns the top row into an ImageInfo, fills in
 * a missing folder from the file path, filters the row, and passes it to compareWithFirst. That
 * method reads the head of the shared photo list while holding the list's lock.
 */
package com.elnenor.album.customview;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Watches external images in MediaStore. When the row count grows, it reads only the newest row by
 * _ID.
 */
public class ImageContentObserver extends ContentObserver {
    private Context context;
    private ArrayList<ImageStore.ImageInfo> imageInfos;
    private ArrayList<ImageStore.FolderInfo> folderInfos;

    /**
     * The order of these columns is fixed: onChange reads positions 0 to 7 of this array by index,
     * so reordering the entries would put values into the wrong fields.
     */
    String[] projection = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.LATITUDE,
            MediaStore.Images.Media.LONGITUDE,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media._ID
    };
    /**
     * The row count seen at the last check; a query that returns more rows than this is treated as
     * an addition.
     */
    private int imageCount = 0;

    public ImageContentObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    public void setData(ArrayList<ImageStore.ImageInfo> imageInfos, ArrayList<ImageStore.FolderInfo> folderInfos) {
        this.imageInfos = imageInfos;
        this.folderInfos = folderInfos;
        // A null or empty list leaves the previous count in place, which is 0 for a new observer,
        // so the next change with any rows counts as growth.
        if (this.imageInfos != null && imageInfos.size() > 0) {
            imageCount = this.imageInfos.size();
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.ImageColumns._ID + " desc ");


        if (cursor != null) {
            int tempCount = cursor.getCount();
            if (tempCount > imageCount) {
                // The cursor is sorted highest _ID first, so only one image is read even if
                // several were added at once.
                if (cursor.moveToFirst()) {
                    ImageStore.ImageInfo info = new ImageStore.ImageInfo();
                    info.image = cursor.getString(cursor.getColumnIndex(projection[0]));
                    info.folder = cursor.getString(cursor.getColumnIndex(projection[1]));
                    info.lastModified = cursor.getLong(cursor.getColumnIndex(projection[2]));
                    info.rotation = cursor.getInt(cursor.getColumnIndex(projection[3]));
                    info.latitude = cursor.getDouble(cursor.getColumnIndex(projection[4]));
                    info.longitude = cursor.getDouble(cursor.getColumnIndex(projection[5]));
                    info.fileSize = cursor.getLong(cursor.getColumnIndex(projection[6]));
                    info.id = cursor.getInt(cursor.getColumnIndex(projection[7]));

                    //get folder name
                    if (info.folder == null && info.image != null) {
                        int lastSeparator = info.image.lastIndexOf('/');
                        // Takes the name of the last directory: /storage/DCIM/Camera/a.jpg gives
                        // Camera. A path with one slash, such as /a.jpg, has no earlier slash, so
                        // folder stays null and the filter below drops the row.
                        int preLastSeparator = lastSeparator != -1 ? info.image.lastIndexOf('/', lastSeparator - 1) : -1;
                        if (preLastSeparator != -1 && lastSeparator != -1 && preLastSeparator < lastSeparator) {
                            info.folder = info.image.substring(preLastSeparator + 1, lastSeparator);
                        }
                    }
                    // Skips rows from a folder named tmp, rows with no path, and rows whose file
                    // FileUtil.isExistingFile rejects.
                    if ( !TextUtils.isEmpty(info.folder) && !info.folder.equals("tmp")
                            && !TextUtils.isEmpty(info.image) && FileUtil.isExistingFile(info.image)) {
                        compareWithFirst(info);

                    }
                }
            }
            cursor.close();
            // Updated after every query, shrinks included, so a deletion lowers the baseline and
            // the next insert is still seen as growth.
            imageCount = tempCount;
        }
    }

    private void compareWithFirst(ImageStore.ImageInfo info) {
        if (imageInfos != null && imageInfos.size() > 0) {
            // Locks the same list object that PhotoStore.refreshAllImgs locks, so the head entry
            // is not read while that method is removing entries.
            synchronized (imageInfos) {
                ImageStore.ImageInfo first = imageInfos.get(0);

                File firstFile = new File(first.image);
                File infoFile = new File(info.image);
                    if (first.image.equalsIgnoreCase(info.image)) {
                        int result = 0;
                        long size1 = firstFile.length();
                        long size2 = infoFile.length();
                        if (size1 < size2)
                            result = -1;
                        else if (size1 == size2)
                            result = 0;
                        else
                            result = 1;
                    }
            }

        }
    }
}
