package com.elnenor.utils;

/** The design scaling of {@link DimenUtils}, under the name the heighten view uses. */
public class SizeUtils extends DimenUtils {
}
