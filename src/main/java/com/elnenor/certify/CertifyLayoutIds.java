/*
 * Holds one layout resource id, assigned once in a static initializer and exposed as a public
 * constant.
 */
package com.elnenor.certify;

public final class CertifyLayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2131558433;
    }
}
