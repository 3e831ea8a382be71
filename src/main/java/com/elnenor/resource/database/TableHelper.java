/*
 * Builds and runs the raw SQL that creates, renames and drops tables, adds columns and copies
 * rows. It also looks up a table's column names and whether a table exists. Names are joined into
 * the SQL text unquoted, so callers pass plain identifiers, and only tableExists binds its name as
 * a parameter. Migration chains these in order: rename, create, copy, then drop.
 */
package com.elnenor.resource.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableHelper {
    public static void createTable(SQLiteDatabase db, String tableName, String[] columnNames, String[] types) {
        // A null db, blank name or mismatched arrays creates nothing. Pairs with an empty name or
        // type are left out, so names ["_id","","name"] with types ["integer","text","text"]
        // produce "_id integer, name text". If every pair is left out, no statement runs.
        if (db == null || TextUtils.isEmpty(tableName) || hasMismatchedLengths(columnNames, types)) {
            return;
        }

        // single marks that no column has been written yet, so the first column gets no leading
        // comma.
        boolean single = true;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < columnNames.length; i++) {
            if (!TextUtils.isEmpty(columnNames[i]) && !TextUtils.isEmpty(types[i])) {
                // 拼接表的列属性
                if (single) {
                    builder.append(columnNames[i]).append(" ").append(types[i]);
                    single = false;
                } else {
                    builder.append(", ").append(columnNames[i]).append(" ").append(types[i]);
                }
            }
        }

        if (builder.toString().length() > 0) {
            // IF NOT EXISTS turns this into a no-op when the table already exists, even if its
            // columns differ.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "(" + builder.toString() + ")";
            db.execSQL(sql);
        }
    }

    // 删除表
    public static void dropTable(SQLiteDatabase db, String tableName) {
        String dropDatabaseSql = "DROP TABLE IF EXISTS " + tableName;
        db.execSQL(dropDatabaseSql);
    }

    private static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    private static boolean hasMismatchedLengths(Object[] first, Object[] second) {
        return isEmptyArray(first) || isEmptyArray(second) || first.length != second.length;
    }

    /**
     * Keeps left's order and any duplicates it has, matching names by exact, case-sensitive
     * equality. It returns null rather than an empty array when either side is empty or nothing
     * matches.
     */
    public static String[] intersectColumns(String[] left, String[] right) {
        if (isEmptyArray(left) || isEmptyArray(right)) {
            return null;
        }

        List<String> rightList = Arrays.asList(right);
        List<String> commonColums = new ArrayList<>();
        for (String name : left) {
            if (rightList.contains(name)) {
                commonColums.add(name);
            }
        }

        if (commonColums.size() == 0) {
            return null;
        }

        return commonColums.toArray(new String[commonColums.size()]);
    }

    // 重命名表名
    public static void renameTable(SQLiteDatabase db, String oldName, String newName) {
        String renameSql = "ALTER TABLE " + oldName + " RENAME TO " + newName;
        db.execSQL(renameSql);
    }

    // 拷贝表数据
    public static void copyRows(SQLiteDatabase db, String oldTable, String[] oldColumns, String newTable, String[] newColumns) {
        // Both lists must have the same length and order, because values pass by position from the
        // SELECT into the INSERT column list.
        String copyRowsSql = "INSERT INTO " + newTable + "(" + TextUtils.join(",", newColumns) + ") SELECT "
                + TextUtils.join(",", oldColumns) + " FROM " + oldTable;
        db.execSQL(copyRowsSql);
    }

    // 获取表结构中的所有列名
    public static String[] getColumnNames(SQLiteDatabase db, String tableName) {
        // The names come from the query's result columns, so they are returned even when the table
        // has no rows.
        String sql = "SELECT * FROM " + tableName;
        String[] names = null;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            names = cursor.getColumnNames();
            cursor.close();
        }
        return names;
    }

    // 给表添加一列
    public static void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        String addColumnSql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType;
        db.execSQL(addColumnSql);
    }

    // 拷贝两个表中的公共列数据到新表
    public static void copyCommonColumns(SQLiteDatabase db, String oldTable, String[] oldTableColumns,
                                         String newTable, String[] newTableColumns) {
        // The same common list serves both sides, so each value lands in the column of the same
        // name.
        String[] commonColumns = intersectColumns(oldTableColumns, newTableColumns);
        if (!isEmptyArray(commonColumns)) {
            copyRows(db, oldTable, commonColumns, newTable, commonColumns);
        }
    }

    // 获取表是否存在
    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        if (db != null && tableName != null) {
            Cursor cursor = null;
            try {
                String sql = "select count(*) as c from sqlite_master where type ='table' and name = ?";
                cursor = db.rawQuery(sql, new String[]{tableName.trim()});
                // Any failure, including a bad query, returns false rather than throwing, and so
                // does a null db or name.
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    return count > 0;
                }
            } catch (Exception e) {
                // swallow exception
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }
}
