package com.elnenor.utils;

/** The design scaling of {@link ScreenUtils}, under the name some pages import. */
public class PercentUtil extends ScreenUtils {
}
