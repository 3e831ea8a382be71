/*
 * Turns a tree of conditions, a sort order with limit and offset, and a content URI into one
 * ContentResolver query. When build runs, the Builder renders the condition tree into a selection
 * string. On Android Q and later it uses placeholders with a separate argument array, and before Q
 * it writes the values inline. query2 then issues the query with a Bundle of query arguments on Q
 * and later, or through the older five-argument query otherwise.
 */
package com.elnenor.mediastore.query;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MediaQuery {

    private android.net.Uri uri;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortOrder;
    /**
     * -1 marks limit and offset as unset; query2 sends a limit only when it is above 0, and an
     * offset only alongside a limit.
     */
    private int limit = -1;
    private int offset = -1;

    public static class Builder {

        private android.net.Uri uri;
        private List<String> projection;
        private SqlCondition selection;
        private SortOrder options;

        /**
         * setOptions must be called before build, because applyOptions calls methods on the
         * options without checking for null.
         */
        public MediaQuery build() {
            MediaQuery query = new MediaQuery();
            applyUri(query);
            copyProjection(query);
            applySelection(query);
            applyOptions(query);
            return query;
        }

        public Builder setOptions(SortOrder options) {
            this.options = options;
            return this;
        }

        public Builder setUri(android.net.Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setSelection(SqlCondition selection) {
            this.selection = selection;
            return this;
        }

        public Builder setProjection(String[] projection) {
            return this;
        }

        private void copyProjection(MediaQuery query) {
            // With no stored projection list the query's projection stays null.
            if (projection != null) {
                query.projection = projection.toArray(new String[0]);
            }
        }

        /**
         * Walks the condition tree depth first. And and Or groups join the non-null results of
         * their children with AND or OR inside parentheses. A group whose children all yield null
         * returns null, and its parent skips it. Leaves render as column, operator and ?, with the
         * value appended to args, or with the value inline. For example And(mime_type=image/jpeg,
         * Or(size>0, bucket=5)) gives "(mime_type=? AND (size>? OR bucket=?))" with args
         * image/jpeg, 0, 5, in the same order as the marks.
         */
        private String buildSelection(boolean withPlaceholders, SqlCondition node, List<String> args) {
            String sql = null;
            if (node != null) {
                if (node instanceof AndClause) {
                    List<SqlCondition> children = ((AndClause) node).getClauses();
                    if (children != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < children.size(); i++) {
                            String part = buildSelection(withPlaceholders, children.get(i), args);
                            if (part != null) {
                                if (sb.length() > 0) sb.append(" AND ");
                                sb.append(part);
                            }
                        }
                        if (sb.length() > 0) {
                            sql = "(" + sb.toString() + ")";
                        }
                    }
                } else if (node instanceof OrClause) {
                    List<SqlCondition> children = ((OrClause) node).getClauses();
                    if (children != null) {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < children.size(); i++) {
                            String part = buildSelection(withPlaceholders, children.get(i), args);
                            if (part != null) {
                                if (sb.length() > 0) sb.append(" OR ");
                                sb.append(part);
                            }
                        }
                        if (sb.length() > 0) {
                            sql = "(" + sb.toString() + ")";
                        }
                    }
                } else {
                    if (withPlaceholders) {
                        sql = node.toPlaceholder();
                        if (args != null) args.add(node.getArgument());
                    } else {
                        sql = node.toSql();
                    }
                }
            }
            return sql;
        }

        private void applySelection(MediaQuery query) {
            // The two branches match SqlCondition.setCondition, which quotes mime-type values only
            // below Q, where they are written into the SQL text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                List<String> args = new ArrayList<>();
                query.selection = buildSelection(true, this.selection, args);
                // No conditions gives an empty argument array, not null.
                query.selectionArgs = args.toArray(new String[args.size()]);
            } else {
                query.selection = buildSelection(false, this.selection, null);
                query.selectionArgs = null;
            }
        }

        private void applyOptions(MediaQuery query) {
            query.sortOrder = options.toSql();
            query.limit = options.getLimit();
            query.offset = options.getOffset();
        }

        private void applyUri(MediaQuery query) {
            query.uri = uri;
        }
    }

    public MediaQuery() {
    }

    /**
     * Returns the resolver's Cursor, which the caller must close; below Q limit and offset are not
     * passed at all, so every matching row comes back.
     */
    public Cursor query2(Context context) throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bundle query = new Bundle();
            query.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            query.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
            query.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
            if (limit > 0) {
                query.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
                if (offset >= 0) {
                    query.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
                }
            }
            return context.getContentResolver().query(uri, projection, query, null);
        } else {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }
}
