package app.permission.callback;

import androidx.annotation.NonNull;

import com.permissionx.guolindev.request.d_2;

import java.util.List;

/**
 * Callback interface for handling permission explain.
 *
 */
public interface PermissionExplainCallback {

    /**
     * @param deniedList Denied permission list, never be null.
     */
    void onExplain(@NonNull d_2 scope, @NonNull List<String> deniedList);

}
