/*
 * Deprecated forwarding wrappers. Each one reorders its arguments so that Context comes first and
 * then calls the matching RSFilterUtils method, returning its result unchanged.
 */
package com.elnenor.rslibs;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * @deprecated 已停用，请参考 RSFilterUtils
 *
 */
@Deprecated
public class FilterUtil {
    /**
     * mode becomes the composite operation, and alpha is a percentage from 0 to 100. The result is
     * baseBmp itself, changed in place.
     */
    public static Bitmap Composite_RS(Bitmap baseBmp, Bitmap addBmp, int mode, int alpha,
                                      Context context) {
        return RSFilterUtils.composite(context, baseBmp, addBmp, mode, alpha);
    }

    /**
     * Forwards to the table remap, which also writes into baseBmp and returns it.
     */
    public static Bitmap LookTable_RS(Bitmap baseBmp, Bitmap lookTableBmp, Context context) {
        return RSFilterUtils.lookupTable(context, baseBmp, lookTableBmp);
    }
}
