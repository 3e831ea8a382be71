/*
 * Holds the app's storage directory paths as mutable static strings, each initially under
 * "/Sociality". setRootDir replaces rootPath and prepends the new root to every other path except
 * aliyunUploadDirPath, so for root "Demo" appDataPath becomes "/Demo/Sociality/appdata". Code
 * should read these fields after setRootDir has run, since a value read earlier keeps the
 * unprefixed form.
 */
package com.elnenor.socialitylib.configure;

/**
 * 本地路径配置
 */

public class PathConfig
{
    /**
     * Each default already starts with "/Sociality"; setRootDir keeps that part and only adds its
     * root in front.
     */
    public static String checkoutPath = "/Sociality/local/checkout";
    public static String localTempPath = "/Sociality/local/temp";
    public static String localCachePath = "/Sociality/local/cache";
    public static String localPageImgCachePath = "/Sociality/local/pageimgcache";
    public static String localPageVideoCachePath = "/Sociality/local/.nomedia/pagevideocache";
    public static String localPageCachePath = "/Sociality/local/pagecache";
    public static String pluginPath = "/Sociality/appdata/plugin";
    public static String localWebCachePath = "/Sociality/local/webcache";
    public static String webCachePath = "/Sociality/appdata/webcache";
    public static String localPath = "/Sociality/local";
    public static String rootPath = "/Sociality";
    public static String appDataPath = "/Sociality/appdata";
    public static String tempPath = "/Sociality/appdata/temp";
    public static String atListPath = "/Sociality/appdata/atList";
    /**
     * Paths containing ".nomedia" place their files under a directory of that name, and
     * avatarCachePath nests inside cachePath.
     */
    public static String cachePath = "/Sociality/appdata/.nomedia/cache";
    public static String avatarCachePath = "/Sociality/appdata/.nomedia/cache/avatar";
    public static String shareCachePath = "/Sociality/appdata/share_cache";
    public static String recePath = "/Sociality/Rece";
    public static String thumbsPath = "/Sociality/appdata/thumbs";
    public static String imPath = "/Sociality/appdata/im";
    public static String userIconPath = "/Sociality/appdata/user/icon";
    public static String userRecordPath = "/Sociality/appdata/user/.record";
    public static String ambientSoundPath = "/Sociality/appdata/user/.ambient_sound";
    /**
     * Left out of setRootDir, so this one keeps its "/Sociality" form whatever root is set.
     */
    public static String aliyunUploadDirPath = "/Sociality/appdata/aliyun_resumble_upload_dir";
    /**
     * videoDirPath and giftsPath end with "/", unlike the other paths, so appending a file name to
     * them needs no separator.
     */
    public static String videoDirPath = "/Sociality/appdata/.nomedia/video/";
    public static String chatRecPath = "/Sociality/appdata/.nomedia/chatrec";
    public static String publishRecordPath = "/Sociality/appdata/.nomedia/publishRecord";
    public static String giftsPath = "/Sociality/gifts/";
    public static String voicePath = "/Sociality/appdata/voice";
    public static String imageCachePath = "/Sociality/appdata/imageCache";
    public static String cardPath = "/Sociality/card";
    public static String cameraImageCachePath = "/Sociality/appdata/cameraImageCache";
    public static String webImgCachePath = "/Sociality/appdata/webimgcache";
    public static String networkImagePath = "/Sociality/appdata/network_image";
    public static String circleMapPath = "/Sociality/appdata/circle_map";
    public static String appVideoPath = "/Sociality/appdata/video";
    public static String mediaCachePath = "/Sociality/appdata/.nomedia/media";
    public static String dataCachePath = "/Sociality/appdata/.nomedia/data";


    /**
     * 设置根目录，并将其作为前缀加到各路径上（aliyunUploadDirPath除外）
     * @param root 根目录，可不以"/"开头
     */
    public static void setRootDir(String root)
    {
        // Early return when root is already part of rootPath: with the default "/Sociality", both
        // "Sociality" and "/Sociality" stop here and leave every path unchanged. A root that is
        // only a substring, such as "Soc", stops here as well.
        if (rootPath.contains(root)) {
            return;
        }
        // Adds a leading slash when missing, so "Demo" and "/Demo" both give rootPath "/Demo".
        if (root.startsWith("/")) {
            rootPath = root;
        } else {
            rootPath = "/" + root;
        }

        // Each assignment prepends to the current value, so a second call with a different root
        // stacks prefixes: after "Demo" then "Other", appDataPath is
        // "/Other/Demo/Sociality/appdata".
        appDataPath = rootPath + appDataPath;
        tempPath = rootPath + tempPath;
        atListPath = rootPath + atListPath;
        cachePath = rootPath + cachePath;
        shareCachePath = rootPath + shareCachePath;
        recePath = rootPath + recePath;
        thumbsPath = rootPath + thumbsPath;
        imPath = rootPath + imPath;
        userIconPath = rootPath + userIconPath;
        videoDirPath = rootPath + videoDirPath;
        publishRecordPath = rootPath + publishRecordPath;
        chatRecPath = rootPath + chatRecPath;
        voicePath = rootPath + voicePath;
        imageCachePath = rootPath + imageCachePath;
        cardPath = rootPath + cardPath;
        cameraImageCachePath = rootPath + cameraImageCachePath;
        webImgCachePath = rootPath + webImgCachePath;
        networkImagePath = rootPath + networkImagePath;
        circleMapPath = rootPath + circleMapPath;
        appVideoPath = rootPath + appVideoPath;
        checkoutPath = rootPath + checkoutPath;
        localTempPath = rootPath + localTempPath;
        localCachePath = rootPath + localCachePath;
        localPageImgCachePath = rootPath + localPageImgCachePath;
        localPageVideoCachePath = rootPath + localPageVideoCachePath;
        localPageCachePath = rootPath + localPageCachePath;
        pluginPath = rootPath + pluginPath;
        localWebCachePath = rootPath + localWebCachePath;
        webCachePath = rootPath + webCachePath;
        giftsPath = rootPath + giftsPath;
        avatarCachePath = rootPath + avatarCachePath;
        ambientSoundPath = rootPath + ambientSoundPath;
        userRecordPath = rootPath + userRecordPath;
        // The local* paths hold their own full strings and are not built from localPath, so the
        // order of these assignments does not change any result.
        localPath = rootPath + localPath;
        mediaCachePath = rootPath + mediaCachePath;
        dataCachePath = rootPath + dataCachePath;
    }
}
