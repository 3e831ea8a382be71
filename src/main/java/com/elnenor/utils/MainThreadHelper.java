package com.elnenor.utils;

/** The main-thread helpers of {@link ThreadUtils}, under the name the save helper uses. */
public class MainThreadHelper extends ThreadUtils {
}
