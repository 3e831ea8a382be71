/*
 * Streams the zip entry by entry: it makes the folder, checks where each entry resolves, creates
 * directories, and writes each file through one reused buffer.
 */
package base.asset.zip;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks a zip shipped in the app's assets into a folder. */
public class AssetZipUtils {
    /**
     * Unpacks assets/assetPath into destDir; entries that would leave destDir are refused. Files
     * already there are replaced only when overwrite is set.
     */
    public static void unzipAsset(Context context, String assetPath, String destDir, boolean overwrite) throws IOException {
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator makes the prefix test match only paths inside dest, so for a dest
        // of /data/x, a path under /data/x2 is refused.
        String root = dest.getCanonicalPath() + File.separator;
        try (InputStream in = context.getAssets().open(assetPath);
             ZipInputStream zin = new ZipInputStream(in)) {
            ZipEntry e;
            byte[] buf = new byte[8192];
            while ((e = zin.getNextEntry()) != null) {
                File out = new File(dest, e.getName());
                // Canonical paths resolve .. and links, so an entry like ../a.txt aborts the whole
                // unzip and leaves the files already written in place.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + e.getName());
                }
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A skipped file's data is left unread; getNextEntry moves past it.
                if (out.exists() && !overwrite) {
                    continue;
                }
                // Parent folders are made here too, because a zip need not list a directory entry
                // before its files.
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // zip.
                    while ((n = zin.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
