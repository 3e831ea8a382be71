package app.permission.callback;

import androidx.annotation.NonNull;

import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

/**
 * Callback interface for handling permission request denied.
 *
 */
public interface PermissionDeniedCallback {

    /**
     * @param deniedList Denied permission list, never be null.
     */
    void onDenied(@NonNull ForwardScope scope, @NonNull List<String> deniedList);

}
