/*
 * Keeps one list of infos per subclass in a file named by getFileName, under a "beauty" folder of
 * the app root path. The whole list is written and read back with Java serialisation. Both methods
 * are synchronized on the manager instance, so a read and a save on the same manager never
 * overlap. Subclasses supply built-in defaults by overriding GetLocalInfoRes.
 */
package com.elnenor.beauty.mgr;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.beauty.data.BaseInfo;
import com.elnenor.config.PathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * A list of beauty or face-shape settings kept on the device (one file per list, the infos
 * serialised), with the list the app brings when nothing is saved yet.
 */
public abstract class BaseShapeResMgr<T extends BaseInfo> {

    /**
     * Each subclass needs its own name, because file() puts every list in the same folder.
     */
    protected abstract String getFileName();

    /** The list the app brings (none by default). */
    @NonNull
    public ArrayList<T> GetLocalInfoRes(Context context) {
        return new ArrayList<>();
    }

    /** The saved list (filter is unused: every item). */
    @NonNull
    public ArrayList<T> GetResArrByInfoFilter(Context context, @Nullable Object filter) {
        return SyncGetSdcardArr(context);
    }

    /**
     * Creates the folder on each call if it is absent. The mkdirs result is not checked.
     */
    private File file() {
        File dir = new File(PathConfig.getInstance().ROOT_PATH, "beauty");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, getFileName());
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public synchronized ArrayList<T> SyncGetSdcardArr(Context context) {
        File f = file();
        // A missing file, or a directory with that name, gives an empty list rather than null.
        if (f.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                Object obj = in.readObject();
                // Any other object, or a read that throws, also ends in an empty list. Element
                // types are not checked here.
                if (obj instanceof ArrayList) {
                    return (ArrayList<T>) obj;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    public synchronized boolean SyncSaveSdcardArr(Context context, ArrayList<T> arr) {
        // Null is refused without touching the file. An empty list is written and reads back as
        // empty.
        if (arr == null) {
            return false;
        }
        // Opening the stream replaces the previous contents; a failed write returns false.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
            out.writeObject(arr);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    @Nullable
    public static <I extends BaseInfo> I HasItem(ArrayList<I> list, int id) {
        if (list != null) {
            for (I item : list) {
                if (item != null && item.getId() == id) {
                    return item;
                }
            }
        }
        return null;
    }
}
