package com.elnenor.utils;

/** The shared pool of {@link ThreadPoolManager}, under the name some pages use. */
public class ThreadPoolManager2 {

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManager.getInstance();
    }
}
