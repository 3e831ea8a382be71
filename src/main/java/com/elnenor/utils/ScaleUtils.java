package com.elnenor.utils;

/** The 1080 x 1920 design scaling of {@link DimenUtils}, under the name some pages import. */
public class ScaleUtils extends DimenUtils {
}
