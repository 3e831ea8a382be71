package com.elnenor.mediastore.query;

import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds ORDER BY text from column/direction pairs in insertion order. A repeated column keeps its
 * first position but takes the later direction.
 */
public class SortOrder {
    private Map<String, String> orderClauses;

    /**
     * -1 for both limit and offset means no paging is added.
     */
    private int limit = -1;

    private int offset = -1;

    public SortOrder(String[]... clauses) {
        orderClauses = new LinkedHashMap<>();
        addOrder(clauses);
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    public String toSql() {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, String> entry : orderClauses.entrySet()) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(entry.getKey()).append(" ").append(entry.getValue());
            i++;
        }
        // Below Android Q the result looks like "date_added DESC LIMIT 20 OFFSET 40". From Q
        // onward toSql leaves paging out, and the values are only available through getLimit and
        // getOffset.
        // Paging is written only when at least one order column was added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && limit > 0 && !orderClauses.isEmpty()) {
            builder.append(" LIMIT ").append(limit);
            // OFFSET is written only after a positive LIMIT; an offset of 0 still produces "OFFSET
            // 0".
            if (offset >= 0) {
                builder.append(" OFFSET ").append(offset);
            }
        }
        return builder.toString();
    }

    public void setLimitOffset(int limit, int offset) {
        this.limit = limit;
        this.offset = offset;
    }

    public void addOrder(String[]... clauses) {
        if (clauses != null) {
            for (String[] cl : clauses) {
                // Arrays with fewer than two entries are ignored, and any entries after the second
                // are unused.
                if (cl != null && cl.length >= 2) {
                    orderClauses.put(cl[0], cl[1]);
                }
            }
        }
    }
}
