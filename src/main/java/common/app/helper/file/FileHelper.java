package common.app.helper.file;

/** Existence of files for the effect loaders. */
public class FileHelper {

    public static boolean exists(String path) {
        return path != null && new java.io.File(path).exists();
    }
}
