/*
 * Each object is written with Java serialisation to a file named by its id plus .obj, in a folder
 * per kind under the root path. Save, read and delete all lock on the class, so calls through
 * these methods run one at a time.
 */
package com.elnenor.resource.cache;

import androidx.annotation.Nullable;

import com.elnenor.config.PathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps resource objects (downloaded music, teach lines, themes) as serialised files, one per
 * kind and id, under the app's resource-cache folder.
 */
final class ResObjectStore {

    private ResObjectStore() {
    }

    static File dir(String kind) {
        // Built on every call and created on first use; if creation fails, a save returns false
        // and a read returns null.
        File dir = new File(PathConfig.getInstance().ROOT_PATH + File.separator + "res_cache" + File.separator + kind);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static synchronized boolean save(String kind, int id, Serializable obj) {
        File file = new File(dir(kind), id + ".obj");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(obj);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            // Drops a partly written file so no broken object is read later; saving the same id
            // again overwrites.
            file.delete();
            return false;
        }
    }

    @Nullable
    static synchronized Object read(String kind, int id) {
        File file = new File(dir(kind), id + ".obj");
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Throwable t) {
            // Any failure, such as a stored class that no longer matches, gives null as if nothing
            // were saved.
            t.printStackTrace();
            return null;
        }
    }

    static synchronized void delete(String kind, int id) {
        new File(dir(kind), id + ".obj").delete();
    }
}
