package com.elnenor.resource;

/** The lock around the resource database's open, update and close (the same lock as ResourceMgr's). */
public final class ResourceLock {
    public static final Object LOCK = ResourceMgr.DATABASE_THREAD_LOCK;

    private ResourceLock() {
    }
}
