/*
 * Keeps a process-wide cache of device photos, their folders and a local album list, plus flags
 * and scroll positions shared across screens. init has to run first. It records whether storage
 * can be read, loads photos and folders through ImageStore and the local album through
 * AlbumDBUtil, and places a 系统相册 folder holding the whole photo list at index 0. It then registers
 * an ImageContentObserver over those same lists. Later calls add photos at the front, prune
 * entries whose files are gone, or clear the lists in place; the getters return these live lists
 * rather than copies.
 */
package com.elnenor.album.customview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.elnenor.PhotoPicker.ImageStore;
import com.elnenor.album.tool.AlbumDBUtil;
import com.elnenor.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoStore {

    /**
     * init also makes this the imgs list of its 系统相册 folder, so changes made through either
     * reference show up in both.
     */
    private static ArrayList<ImageStore.ImageInfo> photoInfos;
    private static ArrayList<ImageStore.FolderInfo> folderInfos;
    private static boolean initialized;
    private static Context appContext;


    public static ImageContentObserver sImageContentObserver;
    /**
     * Starts as an empty list, so add and remove calls made before init do not hit null;
     * loadLocalAlbum replaces it with whatever AlbumDBUtil returns.
     */
    private static List<ImageStore.ImageInfo> localAlbumPhotos = new ArrayList<ImageStore.ImageInfo>();

    /**
     * 是否有取文件的权限
     */
    public static boolean mIsGetAuthority = true;
    /**
     * 本地相册是否为空
     */
    public static boolean mIsLocalAlbumEmpty = false;

    /**
     * init sets this only when storage is readable but ImageStore returns no list;
     * addPhotoToSystemAlbum clears it.
     */
    public static boolean s_isPhoneNoImgs = false;

    public static int s_lastShowPosition = 0;
    public static int s_lastShowOffset = 0;
    public static int s_lastShowTab;

    public static int sLastFolderIndex;


    public static void init(Context context) {
        if (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mIsGetAuthority = false;
        } else {
            mIsGetAuthority = true;
        }

        appContext = context.getApplicationContext();

        try {
            photoInfos = ImageStore.getImages(appContext);
            folderInfos = ImageStore.getFolders(appContext);

            loadLocalAlbum(context);

        } catch (Exception e) {
            // 读取图片失败时视为没有权限
            e.printStackTrace();
            // Any exception during loading, not only a permission error, marks storage as
            // unreadable, so init returns before the folder setup and the observer registration.
            mIsGetAuthority = false;

        }
        if (mIsGetAuthority && (photoInfos == null)) {
            s_isPhoneNoImgs = true;
        }

        if (!mIsGetAuthority) {
            return;
        }
        if (null == photoInfos) {
            photoInfos = new ArrayList<ImageStore.ImageInfo>();
        }
        //系统相册应排在最前面，已存在则不再添加
        if (null != folderInfos && !folderInfos.isEmpty() && folderInfos.get(0).folder.equals("系统相册")) {
        } else {
            if (null == folderInfos) {
                folderInfos = new ArrayList<ImageStore.FolderInfo>();
            }
            ImageStore.FolderInfo f = new ImageStore.FolderInfo();
            f.folder = "系统相册";
            // With no photos, the folder is stamped with the current time; otherwise it takes the
            // first photo's lastModified.
            long lastmoditiedTmp = System.currentTimeMillis();
            if (!photoInfos.isEmpty()) {
                lastmoditiedTmp = photoInfos.get(0).lastModified;
            }
            f.lastModified = lastmoditiedTmp;
            // Assigns the photo list itself, so this folder and getPhotoInfos share one list.
            f.imgs = photoInfos;
            folderInfos.add(0, f);
        }
        initialized = true;

        // Registered last, so the observer's baseline count comes from the lists built above.
        registerImageObserver(context.getApplicationContext());
    }

    private static void registerImageObserver(Context context) {
        sImageContentObserver = new ImageContentObserver(null, context);
        // Passing the live lists lets the observer lock and read the same photoInfos object that
        // refreshAllImgs prunes.
        sImageContentObserver.setData(photoInfos, folderInfos);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, sImageContentObserver);
    }


    /**
     * 加载本地相册
     */
    private static void loadLocalAlbum(Context context) {
        localAlbumPhotos = AlbumDBUtil.getDefaultMyAlbumList(context);

        if (null != localAlbumPhotos && localAlbumPhotos.size() > 0) {//如果有图片
            mIsLocalAlbumEmpty = false;
        } else {
            mIsLocalAlbumEmpty = true;
        }
    }


    /**
     * 本地相册 批量移除
     */
    public static void removeLocalAlbumList(List<ImageStore.ImageInfo> selectArea) {
        if (null != selectArea && selectArea.size() > 0) {
            // Matches entries through ImageInfo.equals, without the id fallback that
            // removeLocalAlbum uses; this method can only set the empty flag, never clear it.
            localAlbumPhotos.removeAll(selectArea);
            if (localAlbumPhotos.size() == 0) {
                mIsLocalAlbumEmpty = true;
            }
        }
    }

    /**
     * 本地相册单个移除
     */
    public static void removeLocalAlbum(ImageStore.ImageInfo selectArea) {
        if (null != selectArea) {

            if (localAlbumPhotos.contains(selectArea)) {
                localAlbumPhotos.remove(selectArea);
            } else {
                //找不到同一对象时，按id移除
                for (int i = 0; i < localAlbumPhotos.size(); i++) {
                    ImageStore.ImageInfo localInfo = localAlbumPhotos.get(i);
                    // Removes only the first entry whose id matches.
                    if (localInfo.id == selectArea.id) {
                        localAlbumPhotos.remove(localInfo);
                        break;
                    }
                }

            }

            if (localAlbumPhotos.size() == 0) {
                mIsLocalAlbumEmpty = true;
            }
        }
    }


    /**
     * 删除不存在的文件
     */
    public static void refreshAllImgs() {
        File file = null;
        if (photoInfos != null) {
            // Each list is pruned under its own lock; null entries and entries whose file is
            // missing are removed through the iterator, so the loop stays valid.
            synchronized (photoInfos) {
                if (photoInfos != null && photoInfos.size() > 0) {
                    for (Iterator<ImageStore.ImageInfo> iterator = photoInfos.iterator(); iterator.hasNext(); ) {
                        ImageStore.ImageInfo imageInfo = iterator.next();
                        if (imageInfo == null) {
                            iterator.remove();
                            continue;
                        }
                        file = new File(imageInfo.image);
                        if (!file.exists()) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        if (folderInfos != null) {
            synchronized (folderInfos) {
                if (folderInfos != null && folderInfos.size() > 0) {
                    for (Iterator<ImageStore.FolderInfo> iterator = folderInfos.iterator(); iterator.hasNext(); ) {
                        ImageStore.FolderInfo f = iterator.next();
                        if (f.imgs != null && f.imgs.size() > 0) {
                            for (Iterator<ImageStore.ImageInfo> iterator1 = f.imgs.iterator(); iterator1.hasNext(); ) {
                                ImageStore.ImageInfo imgs = iterator1.next();
                                if (imgs == null) {
                                    iterator1.remove();
                                    continue;
                                }
                                file = new File(imgs.image);
                                if (!file.exists()) {
                                    iterator1.remove();
                                }
                            }
                        }
                        // A folder is dropped once its list is empty, whether it was emptied here
                        // or was already empty; folders with a null list are kept. The 系统相册 folder
                        // is removed the same way when no photos remain.
                        if (f.imgs != null && f.imgs.size() == 0) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        if (localAlbumPhotos != null) {
            synchronized (localAlbumPhotos) {
                if (localAlbumPhotos != null && localAlbumPhotos.size() > 0) {
                    for (Iterator<ImageStore.ImageInfo> iterator = localAlbumPhotos.iterator(); iterator.hasNext(); ) {
                        ImageStore.ImageInfo l = iterator.next();
                        file = new File(l.image);
                        if (!file.exists()) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
    }


    public static void addPhotoToSystemAlbum(Context context, ImageStore.ImageInfo imgInfo, String path, boolean needScan) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        int start = path.lastIndexOf("/");
        // The folder name is the last path segment: /sdcard/Pictures/Shots gives Shots. A path
        // with no slash is used whole, because lastIndexOf returns -1.
        String folder = path.substring(start + 1);

        ImageStore.FolderInfo folderInfo = null;
        boolean put2CompleteAddSys = false;
        if (folderInfos != null && folderInfos.size() > 0) {
            // Index 0 is treated as the system folder without checking its name, and the image
            // goes to the front of its list.
            folderInfo = folderInfos.get(0);
        }
        if (folderInfos == null) {
            folderInfos = new ArrayList<ImageStore.FolderInfo>();
        }

        //add into default system folder
        if (folderInfo == null || folderInfo.imgs == null) {
            folderInfo = new ImageStore.FolderInfo();
            folderInfo.folder = "系统相册";
            folderInfo.lastModified = System.currentTimeMillis();
            folderInfo.imgs.add(0, imgInfo);
            folderInfos.add(folderInfo);
        } else {
            folderInfo.imgs.add(0, imgInfo);
        }

        //add into common folder
        for (ImageStore.FolderInfo f : folderInfos) {
            // The name match also checks index 0, and only the first matching folder receives the
            // image.
            if (!TextUtils.isEmpty(f.folder) && f.folder.equals(folder)) {
                if (f.imgs == null) {
                    f.imgs = new ArrayList<ImageStore.ImageInfo>();
                }
                f.imgs.add(0, imgInfo);
                put2CompleteAddSys = true;
                break;
            }
        }

        //create new folder
        if (!put2CompleteAddSys) {
            // A new folder is appended at the end with only its name and this one image set.
            ImageStore.FolderInfo mFolder = new ImageStore.FolderInfo();
            mFolder.folder = folder;
            mFolder.imgs = new ArrayList<ImageStore.ImageInfo>();
            mFolder.imgs.add(imgInfo);
            folderInfos.add(mFolder);
        }

        //scan
        String realPhotoPath = imgInfo.image;
        // Scans imgInfo.image, not the path argument, and only when needScan is true.
        if (!TextUtils.isEmpty(realPhotoPath) && needScan) {
            Utils.FileScan(context, realPhotoPath);
        }
        if (s_isPhoneNoImgs) {
            s_isPhoneNoImgs = false;
        }
    }


    /**
     * 本地相册添加图片
     */
    public static void addPhotoToLocalAlbum(int photoId, String path) {
        // Builds a fresh entry stamped with the current time and marked unselected, then puts it
        // first so the most recent addition is at the top.
        ImageStore.ImageInfo imgInfo = new ImageStore.ImageInfo();
        imgInfo.id = photoId;
        imgInfo.image = path;
        imgInfo.lastModified = System.currentTimeMillis();
        imgInfo.selected = false;
        //添加到集合中
        localAlbumPhotos.add(0, imgInfo);
        //设置为false
        mIsLocalAlbumEmpty = false;
    }

    public static List<ImageStore.ImageInfo> getPhotoInfos() {
        // Returns the live list, which is null until init assigns it.
        return photoInfos;
    }

    public static List<ImageStore.FolderInfo> getFolderInfos() {
        return folderInfos;
    }

    public static List<ImageStore.ImageInfo> getLocalAlbumPhotos() {
        return localAlbumPhotos;
    }

    public static boolean getAlbumPermission() {
        return mIsGetAuthority;
    }

    /**
     * Empties the lists in place, so the 系統相册 folder and the registered observer see empty lists
     * too; apart from resetting mIsGetAuthority to true, localAlbumPhotos, the other flags and the
     * observer registration are left as they are.
     */
    public static void clear() {
        appContext = null;
        if (folderInfos != null) {
            folderInfos.clear();
        }
        if (photoInfos != null) {
            photoInfos.clear();
        }
        mIsGetAuthority = true;
    }

}
