/*
 * Resolves and creates the app's working folders. A lazily built singleton holds four dot-named
 * folder paths under the root from ConfigStorage.getExternalDir. The paths are computed once, on
 * first use. Each getter runs FileUtils2.ensureDir before returning, so callers get a folder that
 * exists, and the clear methods empty a folder through FileUtil.deletePath. The camera and video
 * lookups work from public storage instead: they try brand-specific and localized folder names
 * before falling back to DCIM/Camera.
 */
package com.elnenor.utils;

import android.os.Environment;
import android.text.TextUtils;

import app.config.ConfigStorage;

import cn.garmevio.tianutils.FileUtils2;

import com.elnenor.framework.MyApplication;

import java.io.File;

public class AppDirs {
    private static AppDirs instance;
    private final String editFolder;
    private final String webCacheFolder;
    private final String albumFolder;
    private final String imageCacheFolder;

    /**
     * The root is read only once, so a root change after the first getInstance call is not seen;
     * the paths stay fixed in final fields.
     */
    private AppDirs() {
        String rootDir = ConfigStorage.getExternalDir(MyApplication.getApp());
        editFolder = rootDir + File.separator + ".EditFolder";
        webCacheFolder = rootDir + File.separator + ".WEBCACHEFolder";
        albumFolder = rootDir + File.separator + ".MyAlbum";
        imageCacheFolder = rootDir + File.separator + ".Imgcache";
    }

    /**
     * deletePath removes the folder's contents and keeps the folder; going through getEditDir
     * first creates the folder if it is absent.
     */
    public static void clearEditFolder() {
        FileUtil.deletePath(getEditDir());
    }

    /**
     * Uses the field directly, so unlike the other clear methods it does not create the folder
     * first.
     */
    public static void clearImageCache() {
        FileUtil.deletePath(getInstance().imageCacheFolder);
    }

    public static void clearWebCache() {
        FileUtil.deletePath(getWebCacheDir());
    }

    public static String getAlbumDir() {
        String ret = getInstance().albumFolder;
        FileUtils2.ensureDir(ret);
        return ret;
    }

    public static String getEditDir() {
        String ret= getInstance().editFolder;
        FileUtils2.ensureDir(ret);
        return ret;
    }

    /**
     * A blank name falls back to the current time in milliseconds, so two calls in the same
     * millisecond get the same path.
     */
    public static String getEditFilePath(String fileName) {
        if (TextUtils.isEmpty(fileName))
            fileName = System.currentTimeMillis() + "";
        return getEditDir() + File.separator + fileName;
    }

    public static String getImageCacheDir() {
        String ret = getInstance().imageCacheFolder;
        FileUtils2.ensureDir(ret);
        return ret;
    }

    public static AppDirs getInstance() {
        if (instance == null) {
            instance = new AppDirs();
        }
        return instance;
    }

    public static String getCameraDir()
    {
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        baseDir += File.separator;

        //根据品牌判断相机文件夹
        String cameraPath = null;
        String candidate = null;

        if (FileUtil.isMeizuDevice())
            candidate = baseDir + "Camera";

        //不存在则尝试"相机"文件夹
        if (FileUtil.isExistingPath(candidate) || FileUtil.isExistingPath(candidate = baseDir + "相机"))
            cameraPath = candidate;

        //仍不存在：
        if (cameraPath == null) {
            // Uses the public DCIM folder, or builds storage-root/DCIM/Camera by hand when that
            // call returns null; the chosen path is then created by ensureDir.
            File dCIM_DIRECTORY = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if (dCIM_DIRECTORY != null) {
                cameraPath = dCIM_DIRECTORY.getAbsolutePath() + File.separator + "Camera";
            } else {
                cameraPath = baseDir + "DCIM" + File.separator + "Camera";
            }
        }
        FileUtils2.ensureDir(cameraPath);
        return cameraPath;
    }

    public static String getCameraPath() {
        return getCameraDir();
    }

    public static String getVideoDir() {
        String dcimDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        dcimDir += File.separator;

        File dCIM_DIRECTORY = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        //根据品牌判断相机文件夹
        String cameraPath = null;
        String candidate = null;

        //判断为魅族device
        if (FileUtil.isMeizuDevice()) {
            if (dCIM_DIRECTORY != null) {
                candidate = dCIM_DIRECTORY.getAbsolutePath() + File.separator + "Video";
            } else {
                candidate = dcimDir + "DCIM" + File.separator + "Video";
            }
        }

        //不存在则尝试"相机"文件夹
        if (FileUtil.isExistingPath(candidate) || FileUtil.isExistingPath(candidate = dcimDir + "相机"))
            cameraPath = candidate;

        //仍不存在：
        if (cameraPath == null) {
            if (dCIM_DIRECTORY != null)
                cameraPath = dCIM_DIRECTORY.getAbsolutePath() + File.separator + "Camera";
            else
                cameraPath = dcimDir + "DCIM" + File.separator + "Camera";
        }
        FileUtils2.ensureDir(cameraPath);
        return cameraPath;
    }

    public static String getWebCacheDir() {
        String ret = getInstance().webCacheFolder;
        FileUtils2.ensureDir(ret);
        return ret;
    }
}
