/*
 * Changes existing table layouts on upgrade. It either rebuilds a table with a new column list and
 * copies over the data of the columns it shares with the old one, or it appends columns in place.
 * Both paths return quietly on a blank table name or on column and type arrays that are empty or
 * differ in length, and they log SQL errors instead of throwing.
 */
package com.elnenor.resource.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnenor.datingwalletlib.frame.util.log.Logger2;

public class DatabaseMigrator {
    private static final String TAG = "com.elnenor.resource.l.f";
    private static boolean isEmptyArray(Object[] array) {
        return array == null || array.length == 0;
    }

    private static boolean hasMismatchedLengths(Object[] first, Object[] second) {
        return isEmptyArray(first) || isEmptyArray(second) || first.length != second.length;
    }

    /**
     * Runs only when db is non-null and newVersion is above oldVersion. The rename, create, copy
     * and drop steps share one transaction, and rows keep data only in columns whose names appear
     * in both layouts, so a renamed column loses its values.
     */
    public static void migrateColumns(SQLiteDatabase db, int oldVersion, int newVersion,
                                      String tableName, String[] newColumns, String[] newColumnTypes) {
        if (!isUpgrade(db, oldVersion, newVersion)) {
            return;
        }

        if (TextUtils.isEmpty(tableName) || hasMismatchedLengths(newColumns, newColumnTypes)) {
            return;
        }

        // The old table is parked under this name while the new one takes the original name; for
        // example, "filter" becomes "filter_TEMP".
        String tempTblName = tableName + "_TEMP";
        try {
            db.beginTransaction();
            //1.修改表名
            TableHelper.renameTable(db, tableName, tempTblName);
            //2.创建新的表
            TableHelper.createTable(db, tableName, newColumns, newColumnTypes);
            //3.从temp表中复制公共字段 到新的表中
            String[] oldTableColNames = TableHelper.getColumnNames(db, tempTblName);
            TableHelper.copyCommonColumns(db, tempTblName, oldTableColNames, tableName, newColumns);
            //4.删除temp表
            TableHelper.dropTable(db, tempTblName);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // On failure, if the parked table still exists, any half-built new table is dropped
            // and the parked one is renamed back, which restores the original name and data.
            db.beginTransaction();
            try {
                if(TableHelper.tableExists(db, tempTblName)){
                    if(TableHelper.tableExists(db, tableName)){
                        TableHelper.dropTable(db, tableName);
                    }
                    TableHelper.renameTable(db, tempTblName, tableName);
                }
            } catch (SQLException sql) {
                Logger2.logError(TAG, sql.getMessage());
            } finally {
                db.endTransaction();
            }
            Logger2.logError(TAG, e.getMessage());
        } finally {
            db.endTransaction();
            Logger2.logInfo(TAG, "migrate columns success");
        }
    }

    public static void upgradeAddColumns(SQLiteDatabase db, String tableName,
                                         String[] newColumns, String[] newColumnTypes) {
        if (TextUtils.isEmpty(tableName) || hasMismatchedLengths(newColumns, newColumnTypes)) {
            return;
        }

        try {
            // Pairs with an empty name or type are skipped. The first SQL error ends the loop, so
            // the columns after it are not added.
            for (int index = 0; index < newColumns.length; index ++) {
                if (!TextUtils.isEmpty(newColumns[index]) && !TextUtils.isEmpty(newColumnTypes[index])) {
                    TableHelper.addColumn(db, tableName, newColumns[index], newColumnTypes[index]);
                }
            }
        } catch (SQLiteException exception) {
            Logger2.logError(TAG, exception.getMessage());
        } finally {
            Logger2.logInfo(TAG, "upgrade: add columns success");
        }
    }

    private static boolean isUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        return db != null && newVersion > oldVersion;
    }
}
