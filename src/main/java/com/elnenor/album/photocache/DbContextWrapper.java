/*
 * Lets a subclass keep its SQLite file in a directory of its choosing. As a ContextWrapper it
 * overrides getDatabasePath and both openOrCreateDatabase forms. When the subclass resolves a
 * file, the SqlScriptOpenHelper is built on this wrapper instead of the base context, so the
 * helper's file lookups pass through those overrides. Subclasses supply the name, version,
 * directory, file resolution and create statements.
 */
package com.elnenor.album.photocache;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 包含自定义数据库目录帮助类
 */
public abstract class DbContextWrapper<T> extends ContextWrapper {
    private volatile SQLiteDatabase database;
    private volatile SqlScriptOpenHelper helper;
    protected AtomicInteger openCount;

    public DbContextWrapper(Context base) {
        super(base);
        initHelper(base);
    }

    /**
     * Runs during construction, before any subclass field initializer, so the abstract getters it
     * calls must not depend on subclass fields.
     */
    private void initHelper(Context base) {
        openCount = new AtomicInteger();
        if (helper == null) {
            synchronized (DbContextWrapper.class) {
                if (helper == null) {
                    String dbName = getDbName();
                    int version = getDbVersion();
                    String dir = getDbDirectory();
                    File file = resolveDbFile(dir, dbName);
                    // A null file, for example when PhotoDatabase finds no mounted external
                    // storage, keeps the helper on the base context's default database location.
                    if (file != null) {
                        //自定义数据库
                        helper = new SqlScriptOpenHelper(this, dbName, null, version);
                    } else {
                        helper = new SqlScriptOpenHelper(base, dbName, null, version);
                    }
                    // Must be set before the first open, because onCreate reads this list when the
                    // file is new.
                    helper.setCreateStatements(getInitialStatements());
                }
            }

        }
    }

    public void closeDatabase() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        database = null;
    }


    public File getDatabasePath(String name) {
        String dir = getDbDirectory();
        if (TextUtils.isEmpty(dir)) {
            return super.getDatabasePath(name);
        }
        return resolveDbFile(dir, name);
    }

    /**
     * openCount is only incremented, so the helper is asked for a handle on the first call alone
     * and later calls return the cached field. After closeDatabase that field stays null for the
     * rest of this instance's life.
     */
    public synchronized SQLiteDatabase getWritableDb() {
        int count = openCount.incrementAndGet();
        if (count == 1 && helper != null) {
            database = helper.getWritableDatabase();
        }
        return database;
    }


    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        String dir = getDbDirectory();
        // Both overloads redirect only when a directory is set and resolveDbFile yields a file. In
        // that case the mode, cursor factory and error handler are not passed on.
        if (!TextUtils.isEmpty(dir) && resolveDbFile(dir, name) != null) {
            //自定义目录的创建
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        }
        return super.openOrCreateDatabase(name, mode, factory);
    }


    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        String dir = getDbDirectory();
        if (!TextUtils.isEmpty(dir) && resolveDbFile(dir, name) != null) {
            //自定义目录的创建
            return SQLiteDatabase.openDatabase(getDatabasePath(name).getPath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return super.openOrCreateDatabase(name, mode, factory, errorHandler);
    }


    /**
     * 解析文件
     *
     * @param dbDirectory 数据库目录
     * @param name        文件名
     */
    @Nullable
    public abstract File resolveDbFile(String dbDirectory, String name);

    @NonNull
    public abstract ArrayList<String> getInitialStatements();

    @NonNull
    public abstract String getDbName();

    public abstract int getDbVersion();

    /**
     * database directory
     */
    @Nullable
    public abstract String getDbDirectory();
}
