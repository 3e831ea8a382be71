/*
 * Callbacks through which the presenter reports whether the avatar upload finished or failed.
 */
package com.elnenor.socialitylib.realavatarupload;

import com.elnenor.socialitylib.base.MvpView;

public interface AvatarUploadView extends MvpView {
    void onUploadSuccess(String localPhotoUrl);

    void onUploadFailed();
}
