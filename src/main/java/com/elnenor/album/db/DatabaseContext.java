/*
 * Wraps a Context so that database files resolve to PhotoDatabaseHelper.DB_DIR on external storage
 * instead of the app's private database folder. getDatabasePath creates the directory and an empty
 * file on demand, and yields null when storage is not mounted or the file cannot be made. Both
 * openOrCreateDatabase overrides turn that null into a SQLiteException and open the file directly.
 */
package com.elnenor.album.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class DatabaseContext extends ContextWrapper {
    public DatabaseContext(Context base) {
        super(base);
    }

    @Override
    public File getDatabasePath(String name) {
        return createSdDatabaseFile(name);
    }

    /**
     * Returns the file whether it already existed or was just created. If mkdirs fails,
     * createNewFile throws, the error is printed and null comes back.
     */
    public static File createSdDatabaseFile(final String dbName) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        String dbdir = PhotoDatabaseHelper.DB_DIR;
        String dbpath = dbdir + File.separator + dbName;
        File dir = new File(dbdir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        boolean result = false;
        File dbfile = new File(dbpath);
        if (!dbfile.exists()) {
            try {
                result = dbfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            result = true;
        }
        if (result) {
            return dbfile;
        }
        return null;
    }

    public void DeleteDB(final String name) {
        // getDatabasePath creates a missing file before this line deletes it.
        File dbf = this.getDatabasePath(name);
        if (dbf != null) {
            dbf.delete();
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        File dbFile = getDatabasePath(name);
        if (dbFile == null) {
            throw new SQLiteException("Cannot open or create database " + name);
        }
        return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        File dbFile = getDatabasePath(name);
        if (dbFile == null) {
            throw new SQLiteException("Cannot open or create database " + name);
        }
        // Opens the file with creation allowed and with no localized collators.
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}
