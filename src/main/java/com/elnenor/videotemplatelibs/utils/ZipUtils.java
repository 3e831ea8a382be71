/*
 * Extracts each entry of a zip into a destination folder, creating folders as needed and
 * overwriting existing files. Before anything is written, each entry's canonical path is checked
 * against the canonical destination.
 */
package com.elnenor.videotemplatelibs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Unpacks downloaded or copied resource zips (colour filters). */
public class ZipUtils {
    /**
     * Unpacks zipPath into destDir; entries leaving destDir are refused. deleteZip removes the
     * zip after a successful unpack.
     */
    public static boolean unzip(String zipPath, String destDir, boolean deleteZip) throws IOException {
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) return false;
        // The trailing separator stops a sibling such as "dest2" from passing the prefix check for
        // "dest".
        String root = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry e;
            byte[] buf = new byte[8192];
            while ((e = zin.getNextEntry()) != null) {
                File out = new File(dest, e.getName());
                // When this throws, entries already written stay in place and the zip is kept.
                if (!out.getCanonicalPath().startsWith(root)) throw new IOException("bad zip entry " + e.getName());
                if (e.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                if (out.getParentFile() != null) out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buf)) > 0) os.write(buf, 0, n);
                }
            }
        }
        // Reached only after every entry is extracted; the result of the delete is ignored.
        if (deleteZip) new File(zipPath).delete();
        return true;
    }
}
