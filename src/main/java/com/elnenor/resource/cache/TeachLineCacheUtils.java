/*
 * Stores and reloads teach lines through the shared object store in one kind folder, keyed by the
 * line's id.
 */
package com.elnenor.resource.cache;

import androidx.annotation.Nullable;

import com.elnenor.resource.TeachLineRes2;

/** Remembers downloaded teach lines (video scripts) by id. */
public final class TeachLineCacheUtils {
    private static final String KIND = "teach_line";

    private TeachLineCacheUtils() {
    }

    public static void saveRes(TeachLineRes2 res) {
        if (res != null) {
            ResObjectStore.save(KIND, res.m_id, res);
        }
    }

    @Nullable
    public static TeachLineRes2 getRes(int id) {
        Object obj = ResObjectStore.read(KIND, id);
        // Null when nothing is saved, the file cannot be read, or it holds another type.
        return obj instanceof TeachLineRes2 ? (TeachLineRes2) obj : null;
    }
}
