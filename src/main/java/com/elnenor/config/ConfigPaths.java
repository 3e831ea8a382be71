/*
 * Holds process-wide static paths for the app's working directories, along with the app context
 * and the resource config. Before setup the directory fields are relative, for example vlog/.edit.
 * setup prefixes each field with the chosen root, hands the video-template directory to TempDir
 * and marks the class as initialized. Each getter creates its directory before returning the path.
 * clearTempDirs deletes the edit directory and the TempDir directory without blocking the main
 * thread.
 */
package com.elnenor.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elnenor.resource.ResourceUtils;
import com.elnenor.utils.FileUtil;
import com.elnenor.videotemplatelibs.utils.TempDir;

import cn.garmevio.tianutils.FileUtils2;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ConfigPaths {
    private static IResourceConfig config;
    private static Context appContext;
    private static AtomicBoolean initialized = new AtomicBoolean(false);
    // 基准目录
    private static String rootDir = "vlog";
    // 编辑中间文件目录
    private static String editDir = rootDir + "/.edit";
    // 人脸识别目录
    private static String faceDir = rootDir + "/.face";
    // 隐藏文字目录
    private static String hiddenTextDir = rootDir + "/.text";
    // 可见文字目录
    private static String textDir = rootDir + "/text";
    // 视频尾页目录
    private static String endDir = rootDir + "/.end";
    // 漫画目录
    private static String cartoonDir = rootDir + "/.cartoon";
    // 视频模板目录
    private static String videoLibsDir = rootDir + "/.video_libs";

    // 异步清除temp目录
    public static void clearTempDirs(Context context) {
        Runnable run = () -> {
            FileUtil.deletePath(editDir);
            FileUtil.deletePath(TempDir.getTempDir(context));
        };
        // On a worker thread the deletion runs inline, so a background caller waits until it
        // finishes.
        if (FileUtils2.isMainThread()) {
            new Thread(run).start();
        } else {
            run.run();
        }
    }


    public synchronized static void setup(@NonNull Context context,
                                          @NonNull String rootDir) {
        appContext = context.getApplicationContext();
        // The root is replaced only when the current root does not already contain the given name.
        // For example, "vlog" leaves the default root alone, while "app" becomes "/app".
        if (!ConfigPaths.rootDir.contains(rootDir)) {
            if (rootDir.startsWith(File.separator)) {
                ConfigPaths.rootDir = rootDir;
            } else {
                ConfigPaths.rootDir = File.separator + rootDir;
            }
        }

        ConfigPaths.rootDir = ResourceUtils.ensureDirPath(ConfigPaths.rootDir);
        // Each subdirectory field still holds its relative default, which already starts with the
        // original vlog root, and is appended to the new root here.
        ConfigPaths.editDir = ConfigPaths.rootDir + editDir;
        ConfigPaths.faceDir = ConfigPaths.rootDir + faceDir;
        ConfigPaths.hiddenTextDir = ConfigPaths.rootDir + hiddenTextDir;
        ConfigPaths.textDir = ConfigPaths.rootDir + textDir;
        ConfigPaths.endDir = ConfigPaths.rootDir + endDir;
        ConfigPaths.cartoonDir = ConfigPaths.rootDir + cartoonDir;
        ConfigPaths.videoLibsDir = ConfigPaths.rootDir + videoLibsDir;
        // Temporary files go under videoLibsDir, which clearTempDirs later deletes through
        // TempDir.
        TempDir.setTempDir(ConfigPaths.videoLibsDir);


        initialized.set(true);
    }

    /**
     * Shares the class lock with setup, so the two never interleave.
     */
    public synchronized static void setConfig(@NonNull IResourceConfig config) {
        ConfigPaths.config = config;
    }

    /**
     * Null until setup has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static IResourceConfig getConfig() {
        return config;
    }

    // 配置方法

    public static String getCartoonDir() {
        // Creates the directory on every call, so callers can write to the returned path right
        // away; the other getters below do the same.
        FileUtils2.makeDirs(cartoonDir);
        return cartoonDir;
    }

    public static String getEndDir() {
        FileUtils2.makeDirs(endDir);
        return endDir;
    }

    public static String getTextDir() {
        FileUtils2.makeDirs(textDir);
        return textDir;
    }

    public static String getHiddenTextDir() {
        FileUtils2.makeDirs(hiddenTextDir);
        return hiddenTextDir;
    }

    public static String getEditDir() {
        FileUtils2.makeDirs(editDir);
        return editDir;
    }

    public static String getFaceDir() {
        FileUtils2.makeDirs(faceDir);
        return faceDir;
    }
}
