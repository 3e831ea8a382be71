/*
 * Reads the picture and video tables of the media store into ImageInfo records, skipping rows
 * whose file is gone, and merges them newest first. getFolders builds on getImages. It makes a
 * first "all" folder holding every item, then one FolderInfo per parent directory name, in the
 * order the names are first met, so folders follow their newest item. Every call queries the media
 * store afresh; nothing is cached.
 */
package com.elnenor.PhotoPicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/** The phone's pictures and videos from the media store, newest first, and their folders. */
public class ImageStore {

    public static class ImageInfo implements Cloneable {
        public int id;
        /** Path of the file. */
        public String image;
        /** Name of the folder the file lies in. */
        public String folder;
        public String mimeType;
        public String mPicUrl;
        public boolean selected;
        public boolean isVideo;
        public long lastModified;
        public long fileSize;
        public long duration;
        public int rotation;
        public double latitude;
        public double longitude;

        /**
         * Shallow copy: the copy shares its String fields with the original. The catch cannot
         * fire, since the class implements Cloneable.
         */
        @Override
        public ImageInfo clone() {
            try {
                return (ImageInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class FolderInfo {
        public String folder;
        public ArrayList<ImageInfo> imgs = new ArrayList<>();
        public int queryType;
        /**
         * In getFolders this is 0 for the "all" folder and 1, 2, ... for the others, in the order
         * they are listed.
         */
        public int folderIndex;
        public long lastModified;

        public FolderInfo() {
        }

        public FolderInfo(int queryType, int folderIndex) {
            this.queryType = queryType;
            this.folderIndex = folderIndex;
        }

        public String getName() {
            return folder;
        }

        public int getCount() {
            return imgs.size();
        }

        /** Path of the newest item, or null for an empty folder. */
        public String getCover() {
            return imgs.isEmpty() ? null : imgs.get(0).image;
        }
    }

    /** Every picture and video, newest first (empty without storage permission). */
    public static ArrayList<ImageInfo> getImages(Context context) {
        ArrayList<ImageInfo> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        // Pictures are read first and videos appended, then both are sorted together.
        query(context.getContentResolver(), false, list);
        query(context.getContentResolver(), true, list);
        // Newest first by lastModified. The sort is stable, so a picture and a video with the same
        // time keep the picture first.
        java.util.Collections.sort(list, (a, b) -> Long.compare(b.lastModified, a.lastModified));
        return list;
    }

    /** The folders holding pictures or videos; the first one ("all") holds every item. */
    public static ArrayList<FolderInfo> getFolders(Context context) {
        ArrayList<ImageInfo> all = getImages(context);
        ArrayList<FolderInfo> folders = new ArrayList<>();
        FolderInfo allFolder = new FolderInfo(0, 0);
        allFolder.folder = "all";
        allFolder.imgs.addAll(all);
        folders.add(allFolder);
        LinkedHashMap<String, FolderInfo> byName = new LinkedHashMap<>();
        for (ImageInfo info : all) {
            // Items are grouped by the directory's name alone, so same-named directories in
            // different places share one folder. A null name groups under the empty string.
            String name = info.folder != null ? info.folder : "";
            FolderInfo f = byName.get(name);
            if (f == null) {
                // Index 0 is taken by "all", so these folders count from 1.
                f = new FolderInfo(0, byName.size() + 1);
                f.folder = name;
                byName.put(name, f);
            }
            f.imgs.add(info);
        }
        folders.addAll(byName.values());
        return folders;
    }

    private static void query(ContentResolver cr, boolean video, ArrayList<ImageInfo> out) {
        String[] projection = video
                ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.ORIENTATION};
        Cursor c = null;
        try {
            // The query already asks for rows newest first, though getImages sorts again after
            // merging the two tables.
            c = cr.query(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            while (c != null && c.moveToNext()) {
                // Column numbers follow the projection order: 0 id, 1 path, 2 mime type, 3
                // modified time, 4 size, 5 duration for videos or orientation for pictures.
                String path = c.getString(1);
                // Rows without a path, or whose file no longer exists, are left out.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImageInfo info = new ImageInfo();
                info.id = c.getInt(0);
                info.image = path;
                File parent = new File(path).getParentFile();
                info.folder = parent != null ? parent.getName() : "";
                info.mimeType = c.getString(2);
                // The media store keeps the modified time in seconds; multiplying by 1000 gives
                // milliseconds, so 5 s becomes 5000 ms.
                info.lastModified = c.getLong(3) * 1000L;
                info.fileSize = c.getLong(4);
                info.isVideo = video;
                if (video) {
                    info.duration = c.getLong(5);
                } else {
                    info.rotation = c.getInt(5);
                }
                out.add(info);
            }
        } catch (RuntimeException e) {
            // no permission or no media store: nothing to list
        } finally {
            // The cursor is closed whether the loop ends normally or throws. Items read before a
            // failure stay in the list.
            if (c != null) {
                c.close();
            }
        }
    }
}
