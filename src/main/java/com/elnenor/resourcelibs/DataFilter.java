package com.elnenor.resourcelibs;

import java.util.HashMap;

/**
 * What a resource manager is asked for (kind, ids, user mode ...), handed through to its read
 * and decode steps; managers that need nothing pass null.
 */
public class DataFilter {
    public final HashMap<String, Object> params = new HashMap<>();

    public DataFilter put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Object get(String key) {
        return params.get(key);
    }
}
