package common.base.io.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Streams of effect files: absolute paths are files, other paths are app assets. */
public class FileStreamUtils {

    public static boolean isLocalFile(String path) {
        return path != null && path.startsWith("/");
    }

    public static InputStream openFile(String path) {
        try {
            return path != null ? new FileInputStream(path) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static InputStream openResource(Context context, String path) {
        try {
            return context != null && path != null ? context.getAssets().open(path) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
