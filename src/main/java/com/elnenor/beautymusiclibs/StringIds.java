/*
 * Maps nine string resources to constants with the same names. Renaming a resource breaks
 * compilation here until the matching line is changed.
 */
package com.elnenor.beautymusiclibs;

import com.elnenor.camera21.R;

/**
 * Aliases for generated string resource ids, so callers don't reference R directly.
 */
public final class StringIds {
    public static final int allEmptyText = R.string.allEmptyText;
    public static final int buttonText = R.string.buttonText;
    public static final int cancel = R.string.cancel;
    public static final int copyright = R.string.copyright;
    public static final int finish = R.string.finish;
    public static final int labelTitle = R.string.labelTitle;
    public static final int localEmptyText = R.string.localEmptyText;
    public static final int nullButtonText = R.string.nullButtonText;
    public static final int prompt = R.string.prompt;
}
