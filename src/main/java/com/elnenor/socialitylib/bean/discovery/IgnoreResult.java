/*
 * Holds a single flag, which is false unless set, since that is the boolean default.
 */
package com.elnenor.socialitylib.bean.discovery;

public class IgnoreResult {
    public boolean matched;
}
