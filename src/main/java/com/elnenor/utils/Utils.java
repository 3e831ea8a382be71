package com.elnenor.utils;

/** The picture helpers of {@link cn.garmevio.imagecore.Utils}, under the name some pages import. */
public class Utils extends cn.garmevio.imagecore.Utils {
}
