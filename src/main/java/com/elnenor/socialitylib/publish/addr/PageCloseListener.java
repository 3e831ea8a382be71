/*
 * Callback that a page invokes when it closes, with an optional parameter object.
 */
package com.elnenor.socialitylib.publish.addr;

public  interface PageCloseListener {
    void close(Object params);
}
