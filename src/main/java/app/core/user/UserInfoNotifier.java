/*
 * Keeps a shared list of listeners and calls each of them when notifyUserInfoChanged is invoked.
 */
package app.core.user;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the pages that show the signed-in user's profile that it was saved anew.
 */
public class UserInfoNotifier {

    public interface Listener {
        void onUserInfoChanged();
    }

    private static final UserInfoNotifier instance = new UserInfoNotifier();

    private final List<Listener> listeners = new ArrayList<>();

    public static UserInfoNotifier getInstance() {
        return instance;
    }

    public synchronized void addListener(Listener listener) {
        // Null listeners and ones already added (by equals) are skipped, so a page is called once
        // per change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyUserInfoChanged() {
        List<Listener> copy;
        // The copy is taken under the lock and the callbacks run outside it, on the caller's
        // thread, so a listener may add or remove listeners while it is being called.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (Listener l : copy) {
            l.onUserInfoChanged();
        }
    }
}
