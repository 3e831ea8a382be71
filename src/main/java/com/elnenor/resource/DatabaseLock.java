package com.elnenor.resource;

/** The lock around the resource database's open, read and close (the same lock as ResourceMgr's). */
public final class DatabaseLock {
    public static final Object LOCK = ResourceMgr.DATABASE_THREAD_LOCK;

    private DatabaseLock() {
    }
}
