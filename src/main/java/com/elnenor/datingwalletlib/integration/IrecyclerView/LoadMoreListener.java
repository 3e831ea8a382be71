/*
 * Single-method callback interface, onLoadMore, taking no arguments and returning nothing.
 */
package com.elnenor.datingwalletlib.integration.IrecyclerView;

public interface LoadMoreListener {
    void onLoadMore();
}
