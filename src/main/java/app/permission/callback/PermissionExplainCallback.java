package app.permission.callback;

import androidx.annotation.NonNull;

import com.permissionx.guolindev.request.ExplainScope;

import java.util.List;

/**
 * Callback interface for handling permission explain.
 *
 */
public interface PermissionExplainCallback {

    /**
     * @param deniedList Denied permission list, never be null.
     */
    void onExplain(@NonNull ExplainScope scope, @NonNull List<String> deniedList);

}
