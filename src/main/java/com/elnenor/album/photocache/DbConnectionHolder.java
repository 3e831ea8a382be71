/*
 * Shares one SQLiteDatabase among all DbEntityDao subclasses through static state: a PhotoDbHelper
 * for Camera21.db, a count of current users and the handle itself. Callers pair acquireDatabase
 * with releaseDatabase. The first acquire opens the handle, and the release that brings the count
 * to zero closes it.
 */
package com.elnenor.album.photocache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class DbConnectionHolder {
    protected static SQLiteDatabase sDatabase;
    protected static volatile PhotoDbHelper sHelper;
    protected static AtomicInteger sOpenCount = new AtomicInteger();
    //信号量
    protected static Semaphore sWriteLock = new Semaphore(1);

    protected DbConnectionHolder(Context context) {
        if (sHelper == null) {
            synchronized (DbConnectionHolder.class) {
                if (sHelper == null) {
                    sHelper = new PhotoDbHelper(context);
                }
            }
        }
    }

    /**
     * The class lock, not the instance lock, is what serializes the count across separate holders.
     * The closed handle stays in sDatabase until the next first acquire replaces it.
     */
    public synchronized void releaseDatabase() {
        synchronized (DbConnectionHolder.class) {
            int refCount = sOpenCount.decrementAndGet();
            if (refCount == 0 && sDatabase != null) {
                //关闭
                sDatabase.close();
            }
        }
    }

    /**
     * Returns the cached handle whenever the count ends above 1. Example: counts 0→1 open the
     * database, and 1→2 reuse it.
     */
    public synchronized SQLiteDatabase acquireDatabase() {
        synchronized (DbConnectionHolder.class) {
            int refCount = sOpenCount.incrementAndGet();
            if (refCount == 1 && sHelper != null) {
                sDatabase = sHelper.getWritableDatabase();
            }
            return sDatabase;
        }
    }
}
