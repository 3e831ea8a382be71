// Stand-in for the LRecyclerView library (com.github.jdsjlzx, not on Maven Central).
package com.github.jdsjlzx.interfaces;

public interface OnNetWorkErrorListener {
    void reload();
}
