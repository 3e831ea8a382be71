/*
 * Declares the single callback that receives a PermissionX ForwardScope, the permissions to
 * forward, and whether to forward to settings.
 */
package app.permission.callback;

import androidx.annotation.NonNull;

import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

/**
 * Callback interface for handling permission request forward.
 *
 */
public interface PermissionForwardCallback {

    void onForward(@NonNull ForwardScope scope,
                   @NonNull List<String> forwardList,
                   boolean shouldForwardToSettings);

}
