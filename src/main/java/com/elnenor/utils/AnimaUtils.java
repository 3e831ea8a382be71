package com.elnenor.utils;

/** The animations of {@link AnimUtils}, under the name the older camera page uses. */
public class AnimaUtils extends AnimUtils {
}
