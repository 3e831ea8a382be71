package com.elnenor.utils;

/** The shared pool of {@link ThreadPoolManager}, under the name the camera page uses. */
public class ThreadPoolHelper {

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManager.getInstance();
    }
}
