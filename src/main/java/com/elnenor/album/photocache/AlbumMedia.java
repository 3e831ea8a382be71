package com.elnenor.album.photocache;

/**
 * {@link PhotoItem} and {@link VideoItem} interface
 */
public interface AlbumMedia {
}
