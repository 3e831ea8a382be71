/*
 * Builds the app's cache and album folder paths under the root path from SysConfig, and finds the
 * device's camera and video folders in Android external storage. The path constants are computed
 * once, when the class loads. Each getter passes its folder to CommonUtils.MakeFolder before
 * returning it; for the head icon this is the enclosing edit folder. Each clear method gets its
 * folder through the matching getter and then hands it to FileUtil.deletePath. The video and
 * camera lookups depend on the manufacturer and fall back to a hand-built path when the public
 * DCIM directory is null.
 */
package com.elnenor.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.system.SysConfig;

import java.io.File;

/**
 * 文件目录，工具类
 */
public class FolderPath {

    /**
     * Album subfolder name used by getMyAlbumPath when it gets a null or empty user id.
     */
    public static final String DEFAULT_USR_ID = "default_usr_id";

    /**
     * Read once during class initialization, and every constant below is built from it, so later
     * changes to the app path do not reach these paths.
     */
    public static final String PATH_APP = SysConfig.GetAppPath();
    public static final String PATH_EDIT_FOLDER = PATH_APP + File.separator + ".EditFolder";
    public static final String PATH_SHARE_FOLDER = PATH_APP + File.separator + ".ShareFolder";
    public static final String PATH_WEBVIEW_CACHE_FOLDER = PATH_APP + File.separator + ".WEBCACHEFolder";
    /*我的相册 存放图片路径*/
    public static final String PATH_MY_ALBUM_PHOTO = PATH_APP + File.separator + ".MyAlbum";
    /*我的相册 存放数据库文件路径*/
    public static final String PATH_MY_ALBUM_DB = PATH_MY_ALBUM_PHOTO + File.separator + ".DB";
    public static final String PATH_HOME_GLASS = PATH_APP + File.separator + ".Glass";
    public static final String PATH_HOME_SCREEN_IMAGES = PATH_APP + File.separator + ".Homescreen";
    /**
     * A file path, not a folder, stored inside the edit folder.
     */
    public static final String PATH_HEAD_ICON_TEMP_FILE = PATH_EDIT_FOLDER + File.separator + "headIcon.img";

    /*--------获取文件路径------*/

    /**
     * 我的相册，以用户ID，创建对应的相册目录
     *
     * @param user_id 用户ID，为空时使用默认ID
     * @return 该用户的相册目录
     */
    public static String getMyAlbumPath(String user_id) {
        // TextUtils.isEmpty treats null and "" alike, so either one gives
        // PATH_MY_ALBUM_PHOTO/default_usr_id.
        if (TextUtils.isEmpty(user_id)) {
            user_id = DEFAULT_USR_ID;
        }
        // Each user gets one subfolder directly under the album root.
        String path = PATH_MY_ALBUM_PHOTO + File.separator + user_id;
        CommonUtils.MakeFolder(path);
        return path;
    }

    /**
     * （默认）我的相册
     *
     * @return 返回我的相册根目录
     */
    public static String getDefaultAlbumPath() {
        String path = PATH_MY_ALBUM_PHOTO;
        CommonUtils.MakeFolder(path);
        return path;
    }

    /**
     * 返回系统视频目录，vivo 与 Meizu 手机使用各自的目录
     *
     * @return 系统视频目录
     */
    public static String getSystemVideoPath() {
        String path = "";
        // Matches Build.MANUFACTURER without regard to case, and is checked before the Meizu test,
        // so vivo devices never reach that branch.
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            path = Environment.getExternalStorageDirectory().toString() + File.separator + "相机";
        } else if (FileUtil.isMeizuDevice()) {
            //得到DCIM 目录，使用其下的 Video 文件夹
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            // If DCIM is null, the same DCIM/Video path is built by hand under the external
            // storage root.
            if (file != null)
                path = file.getAbsolutePath() + File.separator + "Video";
            else
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Video";
        } else
            path = getSystemCameraPath();
        // Runs for whichever branch chose the path, including the camera fallback, which has
        // already made its own folder.
        CommonUtils.MakeFolder(path);
        return path;
    }

    /**
     * 获得编辑缓存目录
     */
    public static String getEditFolderPath() {
        CommonUtils.MakeFolder(PATH_EDIT_FOLDER);
        return PATH_EDIT_FOLDER;
    }

    /**
     * 分享缓存目录
     */
    public static String getShareFolderPath() {
        CommonUtils.MakeFolder(PATH_SHARE_FOLDER);
        return PATH_SHARE_FOLDER;
    }

    public static String getWebCacheFolderPath() {
        CommonUtils.MakeFolder(PATH_WEBVIEW_CACHE_FOLDER);
        return PATH_WEBVIEW_CACHE_FOLDER;
    }

    public static String getAlbumDBPath() {
        CommonUtils.MakeFolder(PATH_MY_ALBUM_DB);
        return PATH_MY_ALBUM_DB;
    }

    public static String getHomeGlassPath() {
        CommonUtils.MakeFolder(PATH_HOME_GLASS);
        return PATH_HOME_GLASS;
    }

    public static String getHomeScreenImagesPath() {
        CommonUtils.MakeFolder(PATH_HOME_SCREEN_IMAGES);
        return PATH_HOME_SCREEN_IMAGES;
    }

    /**
     * Only the parent edit folder is made; the head icon file itself is not created here.
     */
    public static String getTempHeadIconPath() {
        CommonUtils.MakeFolder(PATH_EDIT_FOLDER);
        return PATH_HEAD_ICON_TEMP_FILE;
    }

    /*--------清除缓存目录---*/
    public static void clearWebCacheFolder() {
        // Calling the getter first makes the folder if it is missing, and then it is deleted.
        FileUtil.deletePath(getWebCacheFolderPath());
    }

    public static void clearEditCacheFolder() {
        String path = getEditFolderPath();
        FileUtil.deletePath(path);
    }

    public static void clearHomeGlassCacheFolder() {
        FileUtil.deletePath(getHomeGlassPath());
    }

    public static void clearShareCacheFolder() {
        String path = getShareFolderPath();
        FileUtil.deletePath(path);
    }

    /**
     * 返回系统相机目录
     */
    public static String getSystemAlbumPath() {
        // Gives the same folder as getSystemCameraPath.
        return getSystemCameraPath();
    }


    /**
     * 返回系统相机目录
     */
    public static String getSystemCameraPath() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String path = "";
        if (file != null) {
            path = file.getAbsolutePath() + File.separator + "Camera";
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "Camera";
        }
        // On Meizu devices the DCIM result above is dropped and replaced by Camera directly under
        // the external storage root.
        if (FileUtil.isMeizuDevice()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Camera";
        }
        // The folder is made for the final path only, after any Meizu override.
        CommonUtils.MakeFolder(path);
        return path;
    }
}
