/*
 * Callback interface that receives the new AppUserMode when the user mode changes.
 */
package com.elnenor.setting;

import androidx.annotation.NonNull;

public interface UserModeListener {
    void onUserModeChanged(@NonNull AppUserMode userMode);
}
