package com.elnenor.utils;

/** Files of the music and video code (see {@link FileUtil}). */
public class FileHelper {

    public static boolean exists(String path) {
        return FileUtil.isExistingPath(path);
    }

    /** Deletes the file, or empties the folder (alsoDeleteSelf also removes the folder). */
    public static boolean delete(String path, boolean alsoDeleteSelf) {
        return FileUtil.deletePathOptionally(path, alsoDeleteSelf);
    }
}
