/*
 * Runs a list of SQL statements, handed in after construction, as its create step, and
 * DbContextWrapper supplies that list right after building it. Version changes in either direction
 * leave the schema as it is.
 */
package com.elnenor.album.photocache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;

/**
 * 自定义数据库建立帮助类
 */
public class SqlScriptOpenHelper extends SQLiteOpenHelper {

    private ArrayList<String> sqlStatements;

    public SqlScriptOpenHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    /**
     * Must be set before the first open of a new file. onCreate is its only reader, and a null
     * list creates no tables.
     */
    public void setCreateStatements(ArrayList<String> statements) {
        sqlStatements = statements;
    }

    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Empty statements are skipped. A failing statement is rethrown, so creation is rolled
        // back and the database is not marked as created.
        try {
            if (sqlStatements != null) {
                for (String sql : sqlStatements) {
                    if (!TextUtils.isEmpty(sql)) {
                        sqLiteDatabase.execSQL(sql);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * The default onDowngrade throws on a lower version. This empty override lets a lower-version
     * build open the file unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
