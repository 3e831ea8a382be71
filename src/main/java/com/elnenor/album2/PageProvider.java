/*
 * Supplies pager pages by position, reports the page count, and is told when a page is removed.
 */
package com.elnenor.album2;

import android.view.View;

public abstract class PageProvider {
    abstract void removePage(int position);

    abstract int getPageCount();

    abstract View createPage(int position);
}
