/*
 * Gives access to a pager view of type V and a release hook for teardown.
 */
package com.elnenor.album2;

import android.view.View;

public interface PagerHost<V extends View> {

    void release();

    V getPager();
}
