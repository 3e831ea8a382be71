/*
 * Supplies ItemViewHolder instances through createHolder, typed by the holder class it returns.
 */
package com.elnenor.home.holder;

public interface ViewHolderFactory<VH extends ItemViewHolder> {
    VH createHolder();
}
