package com.elnenor.utils;

/** The icon tint of {@link BitmapUtils#setTintColor}, under the name some views use. */
public class TintUtils extends BitmapUtils {
}
