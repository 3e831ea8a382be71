package app.permission.callback;

import androidx.annotation.NonNull;

import com.permissionx.guolindev.request.c_2;

import java.util.List;

/**
 * Callback interface for handling permission request denied.
 *
 */
public interface PermissionDeniedCallback {

    /**
     * @param deniedList Denied permission list, never be null.
     */
    void onDenied(@NonNull c_2 scope, @NonNull List<String> deniedList);

}
