/*
 * Hooks that receive a Context at each host lifecycle stage, from attach through visibility
 * changes to destroy.
 */
package com.elnenor.beautymusiclibs.j;

import android.content.Context;

public interface LifecycleCallback {
    void onAttach(Context activity);
    
    void onInit(Context activity);
    
    void onStart(Context activity);
    
    void onPause2(Context activity);
    
    void onVisibilityChanged(Context activity, boolean visible);
    
    void onDestroy(Context activity);
}
