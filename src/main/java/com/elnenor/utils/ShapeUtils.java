package com.elnenor.utils;

/** The rounded backgrounds of {@link DrawableUtils}, under the name the camera head uses. */
public class ShapeUtils extends DrawableUtils {
}
