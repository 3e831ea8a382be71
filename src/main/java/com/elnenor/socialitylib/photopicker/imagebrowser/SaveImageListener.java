/*
 * Receives a long-press save request with the photo url and page state.
 */
package com.elnenor.socialitylib.photopicker.imagebrowser;

public interface SaveImageListener
{
    void onSaveImage(String url, boolean loaded, boolean closed);
}
