/*
 * Shares one writable SQLite connection among callers by counting references. openDatabase opens
 * through the helper on first use or after a full close, turns off write-ahead logging, and
 * records one reference per call. closeDatabase drops one reference and closes the helper only
 * once none are left, so every open must be paired with a close. DeleteDatabase removes the
 * database file by path and does not touch the counters.
 */
package com.elnenor.resource.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.elnenor.framework.MyApplication;

import java.io.File;
import java.util.ArrayList;

public class ResourseDatabase {
  private ResourceDatabaseHelper helper = null;
  private SQLiteDatabase database = null;
  private static ResourseDatabase instance = null;
  private boolean opened = false;
  /**
   * Works only as a counter: each entry is one open reference and only the size is read.
   */
  private ArrayList<Integer> openRefs = new ArrayList<Integer>();

  private ResourseDatabase(Context ctx) {
    helper = new ResourceDatabaseHelper(ctx);
  }

  public static synchronized ResourseDatabase getInstance(Context ctx) {
    if (instance == null) {
      synchronized (ResourseDatabase.class) {
        if (instance == null) {
          instance = new ResourseDatabase(ctx);
        }
      }
    }
    return instance;
  }

  public synchronized SQLiteDatabase openDatabase() {
    // If getWritableDatabase throws SQLException, the trace is printed and opened stays false, but
    // the reference is still counted and null can be returned, so the caller must still call
    // closeDatabase.
    if (!opened || database == null) {
      try {
        database = helper.getWritableDatabase();
        database.disableWriteAheadLogging();
        opened = true;
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }

    addRef();
    return database;
  }

  private synchronized void addRef() {
    openRefs.add(1);
  }

  // Returns true once the last open reference has been released
  private synchronized boolean releaseRef() {
    // Releasing with no references left reports true, so closeDatabase still closes the helper.
    if (openRefs.size() == 0) {
      return true;
    }
    openRefs.remove(0);
    return (openRefs.size() == 0);
  }

  public boolean DeleteDatabase() {
    boolean result = false;
    Context context = MyApplication.getInstance().getApplicationContext();
    if (context != null) {
      File f = context.getDatabasePath("Resource.db");
      if (f != null && f.exists()) {
        result = f.delete();
      }
    }
    return result;
  }

  public synchronized void closeDatabase() {
    if (releaseRef()) {
      opened = false;
      helper.close();
      database = null;
    }
  }
}
