package com.elnenor.utils;

/** The main-thread helpers of {@link ThreadUtils}, under the name some pages use. */
public class MainThreadUtils extends ThreadUtils {
}
