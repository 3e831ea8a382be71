/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into callbacks on registered KeyListener objects.
 * onReceive maps the intent's reason extra, compared case-insensitively, to an internal code.
 * dispatchKey then calls the matching method on each listener in a static list that all receiver
 * instances share and that LOCK guards.
 */
package com.elnenor.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class KeyBroadCastReceiver extends BroadcastReceiver {

    private static final Object LOCK = new Object();
    private static ArrayList<KeyListener> listeners = new ArrayList<>();


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("reason");
        if (intent.getAction() == null) {
            return;
        }
        // Other actions, a missing reason, or any reason besides the three below are ignored.
        if ((intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) && (action != null)) {
            if (action.equalsIgnoreCase("globalactions")) {
                dispatchKey(2);
            } else if (action.equalsIgnoreCase("homekey")) {
                dispatchKey(3);
            } else if (action.equalsIgnoreCase("recentapps")) {
                dispatchKey(4);
            }
        }
    }

    // 2: global actions, 3: home key, 4: recent apps
    private void dispatchKey(int keyCode) {
        if (listeners == null) {
            return;
        }
        // Listeners are called while LOCK is held, so register and unregister from other threads
        // wait until dispatch ends.
        synchronized (LOCK) {
            for (KeyListener listener : listeners) {
                if (listener == null) {
                    continue;
                }
                switch (keyCode) {
                    case 2:
                        listener.onGlobalActions();
                        break;
                    case 3:
                        listener.onHomeKey();
                        break;
                    case 4:
                        listener.onRecentApps();
                        break;
                    default:
                        break;
                }
            }
        }
    }


    public static void registerListener(KeyListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        synchronized (LOCK) {
            // Duplicates are not filtered: a listener added twice is called twice, and one
            // unregister removes only one copy.
            listeners.add(listener);
        }
    }

    public static void unregisterListener(KeyListener listener) {
        if (listeners == null) {
            return;
        }
        synchronized (LOCK) {
            listeners.remove(listener);
        }
    }

    public interface KeyListener {
        void onHomeKey();

        void onRecentApps();

        void onGlobalActions();
    }


}
