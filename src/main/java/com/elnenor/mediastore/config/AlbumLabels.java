/*
 * Holds labels keyed by album id; getLabel returns null when no map is set or the id is absent.
 */
package com.elnenor.mediastore.config;

import java.util.HashMap;

public class AlbumLabels {
    private int version = 0;

    private HashMap<String, String> labels;

    public String getLabel(String id) {
        return labels != null ? labels.get(id) : null;
    }

    public int getVersion() {
        return version;
    }
}
