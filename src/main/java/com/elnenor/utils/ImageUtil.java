package com.elnenor.utils;

/** The display decoding of {@link SkinColorUtils#getShowBitmap}, under the name the portrait editor uses. */
public class ImageUtil extends SkinColorUtils {
}
